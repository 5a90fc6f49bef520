/*
 * Enumerates each device or tile kind the app handles. Each constant is bound at declaration to a
 * label string, on and off icons, optional on and off status strings, and a priority number.
 * getOnState and getOffState turn a type into display text, using the stored status id when it is
 * nonzero and a per-type switch otherwise. isSimilarType groups related kinds through
 * similarValue, and fromName maps a constant's name back to a type or returns null.
 */
package com.norviro.hubitat.api.models;

import android.content.Context;

import com.norviro.hubitat.R;

public enum DeviceType {
    //@formatter:off
    TYPE_EXIT_FOLDER(R.string.type_exit_folder, R.drawable.device_back, R.drawable.device_back, 0, 0, 1),
    /**
     * Arguments run: label, on icon, off icon, on status, off status, priority. A status of 0
     * means none, so the getters fall back to their switch. Priorities are not unique, since many
     * values are shared (for example 69 and 100), and declaration order does not follow them: this
     * 150 and TYPE_BLINK_API's 350 appear near the top.
     */
    TYPE_UPDATE_AVAILABLE(R.string.type_update, R.drawable.device_update, R.drawable.device_update, 0, 0, 150),
    TYPE_DATETIME(R.string.type_date, R.drawable.icon_clock, R.drawable.icon_clock, 0, 0, 5),
    TYPE_WEATHER(R.string.type_weather, R.drawable.device_thermostat_cool, R.drawable.device_thermostat_cool, 0, 0, 10),
    TYPE_RADAR(R.string.type_radar, R.drawable.device_radar, R.drawable.device_radar, 0, 0, 10),
    TYPE_HSM(R.string.type_hsm, R.drawable.device_hsm_armed_away, R.drawable.device_hsm_armed_away, 0, 0, 11),
    TYPE_LOCK(R.string.type_lock, R.drawable.device_lock_unlocked, R.drawable.device_lock_locked, R.string.status_unlocked, R.string.status_locked, 20),
    TYPE_GARAGE(R.string.garage, R.drawable.device_garage_open, R.drawable.device_garage_closed, 0, 0, 25),
    TYPE_SENSOR_DOOR(R.string.type_door, R.drawable.device_door_open, R.drawable.device_door_closed, R.string.status_open, 0, 30),
    TYPE_SENSOR_WINDOW(R.string.type_window, R.drawable.device_window_open, R.drawable.device_window_closed, R.string.status_open, 0, 30),
    /**
     * At 350, this is the largest priority of all constants, above TYPE_GENERIC's 200.
     */
    TYPE_BLINK_API(R.string.blink_api, R.drawable.device_camera_armed, R.drawable.device_camera, 0, 0, 350),
    TYPE_BLINK_CAMERA(R.string.blink_camera, R.drawable.device_camera_armed, R.drawable.device_camera, 0, 0, 36),
    TYPE_FAN(R.string.type_fan, R.drawable.device_fan_on_light_off, R.drawable.device_fan_off_light_off, 0, 0, 39),
    TYPE_LIGHT(R.string.type_light, R.drawable.device_light_on, R.drawable.device_light_off, R.string.status_on, 0, 40),
    TYPE_LIGHT_DIMMABLE(R.string.type_light_dimmable, R.drawable.device_light_on, R.drawable.device_light_off, R.string.status_on, 0, 41),
    TYPE_LIGHT_DIMMABLE_COLOR(R.string.type_light_dimmable_color, R.drawable.device_light_on, R.drawable.device_light_off, R.string.status_on, 0, 42),
    TYPE_SWITCH(R.string.type_switch, R.drawable.device_switch_on, R.drawable.device_switch_off, R.string.status_on, 0, 50),
    TYPE_REMOTE(R.string.type_remote, R.drawable.device_remote, R.drawable.device_remote, 0, 0, 51),
    TYPE_BUTTON(R.string.type_button, R.drawable.device_button, R.drawable.device_button, 0, 0, 55),
    TYPE_KEYPAD(R.string.type_keypad, R.drawable.device_keypad, R.drawable.device_keypad, 0, 0, 56),
    TYPE_THEROMOSTAT(R.string.thermostat, R.drawable.device_thermostat_cool, R.drawable.device_thermostat_cool, 0, 0, 58),
    TYPE_WINDOWSHADE(R.string.window_shade, R.drawable.device_shade_open, R.drawable.device_shade_closed, 0, 0, 58),
    TYPE_LIFE360(R.string.life_360, R.drawable.device_life360, R.drawable.device_life360, 0, 0, 60),
    TYPE_IMAGE_CAPTURE(R.string.image, R.drawable.device_image, R.drawable.device_image, 0, 0, 60),
    TYPE_SENSOR_MOTION(R.string.type_motion, R.drawable.device_motion_on, R.drawable.device_motion_off, R.string.status_active, 0, 60),
    /**
     * On maps to "away" and not present, and off maps to "home" and present, for both the icons
     * and the status strings.
     */
    TYPE_PRESENCE_SENSOR(R.string.type_presence, R.drawable.device_presence_away, R.drawable.device_presence_home, R.string.status_not_present, R.string.status_present, 61),
    TYPE_MULTI_SENSOR(R.string.custom_type, R.drawable.device_multiple_value, R.drawable.device_multiple_value, 0, 0, 62),
    TYPE_LIGHT_SENSOR(R.string.light_sensor, R.drawable.device_light_sensor, R.drawable.device_light_sensor, 0, 0, 62),
    TYPE_TEMP_SENSOR(R.string.temp_sensor, R.drawable.device_temp, R.drawable.device_temp, 0, 0, 62),
    TYPE_HUMIDITY_SENSOR(R.string.humidity_sensor, R.drawable.device_humidity, R.drawable.device_humidity, 0, 0, 63),
    /**
     * Uses wet and dry as its on and off statuses, so neither getter reaches its switch for this
     * type.
     */
    TYPE_WATER_SENSOR(R.string.water_sensor, R.drawable.device_water_on, R.drawable.device_water_off, R.string.wet, R.string.dry, 65),
    TYPE_SMOKE_DECTECTOR(R.string.smoke_detector, R.drawable.device_detector_on, R.drawable.device_detector_off, 0, 0, 66),
    TYPE_CO2_DECTECTOR(R.string.co2_detector, R.drawable.device_detector_on, R.drawable.device_detector_off, 0, 0, 67),
    TYPE_POWER_METER(R.string.power_meter, R.drawable.device_power_on, R.drawable.device_power_off, 0, 0, 68),
    TYPE_VARIABLE(R.string.variable_string, R.drawable.device_variable, R.drawable.device_variable, 0, 0, 69),
    TYPE_VARIABLE_NUM(R.string.variable_number, R.drawable.device_variable, R.drawable.device_variable, 0, 0, 69),
    TYPE_VARIABLE_DECIMAL(R.string.variable_decimal, R.drawable.device_variable, R.drawable.device_variable, 0, 0, 69),
    TYPE_VARIABLE_BOOLEAN(R.string.variable_boolean, R.drawable.icon_checked, R.drawable.icon_unchecked, 0, 0, 69),
    TYPE_VARIABLE_DATE(R.string.variable_date, R.drawable.device_variable, R.drawable.device_variable, 0, 0, 69),
    TYPE_ACCELERATION(R.string.acceleration, R.drawable.device_motion_on, R.drawable.device_motion_off, 0, 0, 69),
    TYPE_SENSOR(R.string.type_sensor, R.drawable.device_sensor_open, R.drawable.device_sensor_closed, R.string.status_open, 0, 70),
    TYPE_MOON_PHASE(R.string.type_moon_phase, R.drawable.device_moon, R.drawable.device_moon, 0, 0, 70),
    TYPE_MOBILE_DEVICE(R.string.type_mobile_device, R.drawable.device_phone_away, R.drawable.device_phone_home, 0, 0, 70),
    TYPE_MODE(R.string.type_mode, R.drawable.logo, R.drawable.logo, 0, 0, 74),
    TYPE_FOLDER(R.string.type_folder, R.drawable.device_folder_full, R.drawable.device_folder_empty, 0, 0, 75),
    TYPE_IMAGEVIEW(R.string.type_imageview, R.drawable.device_image, R.drawable.device_image, 0, 0, 76),
    TYPE_VIDEO(R.string.type_video, R.drawable.icon_play, R.drawable.icon_play, 0, 0, 76),
    TYPE_APPURL(R.string.type_app_url, R.drawable.device_android, R.drawable.device_android, 0, 0, 77),
    TYPE_CALENDAR(R.string.calendar, R.drawable.device_calendar, R.drawable.device_calendar, 0, 0, 77),
    TYPE_VALVE(R.string.type_valve, R.drawable.device_valve_on, R.drawable.device_valve_off, R.string.status_open, 0, 80),
    TYPE_MUSICPLAYER(R.string.music_player, R.drawable.device_chime_on, R.drawable.device_chime_on, 0, 0, 85),
    TYPE_CHIME(R.string.type_chime, R.drawable.device_chime_on, R.drawable.device_chime_on, R.string.status_active, 0, 90),
    TYPE_ALARM(R.string.alarm, R.drawable.device_alarm_on, R.drawable.device_alarm_off, 0, 0, 90),
    TYPE_SPEAKER(R.string.type_speaker, R.drawable.device_chime_on, R.drawable.device_chime_on, 0, 0, 100),
    TYPE_BATTERY(R.string.type_battery, R.drawable.icon_battery_level4, R.drawable.icon_battery_level4, 0, 0, 100),
    TYPE_BATTERY_MONITOR(R.string.type_battery_monitor, R.drawable.icon_battery_level4, R.drawable.icon_battery_level4, 0, 0, 100),
    TYPE_HTML(R.string.type_html, R.drawable.device_html, R.drawable.device_html, 0, 0, 100),
    TYPE_EMPTY(R.string.type_empty_tile, R.drawable.device_space, R.drawable.device_space, 0, 0, 100),
    TYPE_SECTION(R.string.section, R.drawable.device_section, R.drawable.device_section, 0, 0, 100),
    TYPE_POLLEN(R.string.type_pollen, R.drawable.device_pollen, R.drawable.device_pollen, 0, 0, 100),
    TYPE_DAD_JOKES(R.string.type_dad_jokes, R.drawable.device_joke, R.drawable.device_joke, 0, 0, 100),
    TYPE_GAMETIME_SCHEDULE(R.string.gametime_schedule, R.drawable.device_sports, R.drawable.device_sports, 0, 0, 100),
    TYPE_GENERIC(R.string.type_generic, R.drawable.device_generic, R.drawable.device_generic, 0, 0, 200);
    //@formatter:on

    public static DeviceType fromName(String name) {
        // valueOf needs the exact, case-sensitive constant name: "TYPE_LIGHT" resolves, while
        // "light" throws IllegalArgumentException and yields null. A null name makes valueOf throw
        // NullPointerException, which this catch does not handle, so callers must not pass null.
        DeviceType type;
        try {
            type = DeviceType.valueOf(name);
        } catch (IllegalArgumentException e) {
            // not found
            type = null;
        }
        return type;
    }

    /**
     * The first five fields are Android resource ids; statusOnId and statusOffId are 0 when a type
     * has no fixed status string.
     */
    public final int textId;
    public final int iconOnId;
    public final int iconOffId;
    public final int statusOnId;
    public final int statusOffId;
    /**
     * Priority as passed in the declaration; ties between types are common.
     */
    public final int priority;

    public String getOnState(Context context) {
        // A nonzero statusOnId always wins, so TYPE_LOCK gives status_unlocked. Types with 0 fall
        // through to the switch: TYPE_VARIABLE_BOOLEAN gives true_str and TYPE_FAN hits default
        // and gives status_on.
        if (statusOnId != 0) return context.getString(statusOnId);
        switch (this) {
            case TYPE_SENSOR_DOOR:
            case TYPE_VALVE:
                return context.getString(R.string.open);

            case TYPE_PRESENCE_SENSOR:
                return context.getString(R.string.status_not_present);

            case TYPE_VARIABLE_BOOLEAN:
                return context.getString(R.string.true_str);

            default:
                return context.getString(R.string.status_on);
        }
    }

    public String getOffState(Context context) {
        // Only TYPE_LOCK, TYPE_PRESENCE_SENSOR and TYPE_WATER_SENSOR set statusOffId;
        // TYPE_SENSOR_WINDOW falls through to status_closed, TYPE_SENSOR_MOTION to
        // status_inactive, and TYPE_FAN to default status_off.
        if (statusOffId != 0) return context.getString(statusOffId);
        switch (this) {
            case TYPE_SENSOR_DOOR:
            case TYPE_VALVE:
            case TYPE_SENSOR_WINDOW:
            case TYPE_SENSOR:
                return context.getString(R.string.status_closed);

            case TYPE_SPEAKER:
            case TYPE_SMOKE_DECTECTOR:
            case TYPE_CO2_DECTECTOR:
            case TYPE_SENSOR_MOTION:
                return context.getString(R.string.status_inactive);

            case TYPE_PRESENCE_SENSOR:
                return context.getString(R.string.status_present);

            case TYPE_VARIABLE_BOOLEAN:
                return context.getString(R.string.false_str);

            default:
                return context.getString(R.string.status_off);

        }
    }

    /**
     * When popular is true, an English suffix is appended to the localized label whatever the
     * locale: TYPE_SWITCH gets "es", so a label reading "Switch" becomes "Switches", and every
     * other type gets "s".
     */
    public String getDescription(Context context, boolean popular) {
        String message = context.getString(textId);
        if (popular) {
            switch (DeviceType.this) {
                case TYPE_SWITCH:
                    message += "es";
                    break;
                default:
                    message += "s";
                    break;
            }
        }

        return message;
    }

    // check if DeviceType is similar enough to compare
    // this needs to be kept in sync when a new TYPE is added
    // ie: can I replace one of these with another if needed?
    public boolean isSimilarType(DeviceType deviceType) {
        // The identity check is a shortcut; otherwise the two types match only if similarValue
        // puts them in the same group.
        if (this == deviceType) return true;

        int v1 = similarValue(this);
        // A null argument reaches the switch in similarValue and throws NullPointerException.
        int v2 = similarValue(deviceType);
        return (v1 == v2);
    }

    /**
     * Maps each member of a group to one representative's ordinal, so TYPE_LIGHT_DIMMABLE and
     * TYPE_LIGHT_DIMMABLE_COLOR both yield TYPE_LIGHT.ordinal() and compare as similar. An
     * ungrouped type keeps its own ordinal, so TYPE_SWITCH matches only itself. Ordinals are
     * unique and each representative belongs to its own group, so two groups can never collide.
     */
    private int similarValue(DeviceType type) {
        switch (type) {
            case TYPE_BLINK_API:
            case TYPE_BLINK_CAMERA:
                return DeviceType.TYPE_BLINK_CAMERA.ordinal();

            case TYPE_LIGHT:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR:
                return DeviceType.TYPE_LIGHT.ordinal();

            case TYPE_IMAGEVIEW:
            case TYPE_IMAGE_CAPTURE:
                return DeviceType.TYPE_IMAGEVIEW.ordinal();

            case TYPE_VARIABLE:
            case TYPE_VARIABLE_BOOLEAN:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
            case TYPE_VARIABLE_DATE:
                return DeviceType.TYPE_VARIABLE.ordinal();

            default:
                return type.ordinal();
        }
    }

    /**
     * Stores the six declaration arguments in order, with no checks; a 0 status id is kept and
     * read later as "none".
     */
    DeviceType(int textId, int iconOn, int iconOff, int statusOnId, int statusOffId, int priority) {
        this.textId = textId;
        this.iconOnId = iconOn;
        this.iconOffId = iconOff;
        this.statusOnId = statusOnId;
        this.statusOffId = statusOffId;
        this.priority = priority;
    }
}
