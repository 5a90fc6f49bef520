/*
 * Models one hub device, or a tile that exists only on the dashboard, as a mutable object that
 * holds identity fields, capability and command lists, and a string attribute map, plus runtime
 * state kept out of serialization. Every attribute read goes through getAttributeStr, which
 * prefers pending values in updatingAttributes over stored ones. The numeric getters add a small
 * LRU cache of parsed numbers on top, so every write path has to drop the matching cache entry.
 * getDeviceType classifies the device by id prefix, then type string, then capabilities and
 * attributes, and remembers the result until update() clears it. isDeviceOn, getToggleCommand and
 * getPrimaryAttribute then switch on a DeviceType to read state, build a command carrying the
 * attribute values it implies, or name the attribute that drives the tile. update and updateState
 * merge fresh hub data and retire pending values once the hub confirms them.
 */
package com.norviro.hubitat.api.models;

import android.util.LruCache;

import com.norviro.hubitat.api.core.ExcludeFromSerialization;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceImageView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DelimStringBuilder;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

public class HubitatDevice {
    private static final Logger log = LoggerFactory.getLogger(HubitatDevice.class);

    //region Capabilities
    public static final String CAPABILITY_ACCELERATION = "AccelerationSensor";
    public static final String CAPABILITY_ALARM = "Alarm";
    public static final String CAPABILITY_AUDIO_VOLUME = "AudioVolume";
    public static final String CAPABILITY_BATTERY = "Battery";
    public static final String CAPABILITY_CHANGE_LEVEL = "ChangeLevel";
    public static final String CAPABILITY_CHIME = "Chime";
    public static final String CAPABILITY_CO2_DETECTOR = "CarbonMonoxideDetector";
    public static final String CAPABILITY_COLOR_CONTROL = "ColorControl";
    public static final String CAPABILITY_CONTACT_SENSOR = "ContactSensor";
    public static final String CAPABILITY_DOUBLETAPABLE_BUTTON = "DoubleTapableButton";
    public static final String CAPABILITY_FAN_CONTROL = "FanControl";
    public static final String CAPABILITY_GARAGE_DOOR_CONTROL = "GarageDoorControl";
    public static final String CAPABILITY_HOLDABLE_BUTTON = "HoldableButton";
    public static final String CAPABILITY_HUMIDITY_MEASUREMENT = "RelativeHumidityMeasurement";
    public static final String CAPABILITY_ILLUMINANCE_SENSOR = "IlluminanceMeasurement";
    public static final String CAPABILITY_IMAGE_CAPTURE = "ImageCapture";
    public static final String CAPABILITY_KEYPAD = "SecurityKeypad";
    public static final String CAPABILITY_LIGHT = "Light";
    public static final String CAPABILITY_LOCK = "Lock";
    public static final String CAPABILITY_MOTION_SENSOR = "MotionSensor";
    public static final String CAPABILITY_MUSICPLAYER = "MusicPlayer";
    public static final String CAPABILITY_POWER_METER = "PowerMeter";
    public static final String CAPABILITY_PRESENCE_SENSOR = "PresenceSensor";
    public static final String CAPABILITY_PUSHABLE_BUTTON = "PushableButton";
    public static final String CAPABILITY_RELEASEABLE_BUTTON = "ReleasableButton";
    public static final String CAPABILITY_SMOKE_DETECTOR = "SmokeDetector";
    public static final String CAPABILITY_SWITCH = "Switch";
    public static final String CAPABILITY_SWITCH_LEVEL = "SwitchLevel";
    public static final String CAPABILITY_TEMPERATURE_MEASUREMENT = "TemperatureMeasurement";
    public static final String CAPABILITY_THERMOSTAT = "Thermostat";
    public static final String CAPABILITY_THERMOSTAT_MODE = "ThermostatMode";
    public static final String CAPABILITY_VALVE = "Valve";
    public static final String CAPABILITY_VARIABLE = "Variable";
    public static final String CAPABILITY_WATER_SENSOR = "WaterSensor";
    public static final String CAPABILITY_WINDOWSHADE = "WindowShade";
    /**
     * Only getDeviceType and getPossibleDeviceTypes read this, and both map it to
     * TYPE_VARIABLE_DATE.
     */
    private static final String CAPABILITY_DATETIME = "DateTime";

    public static final String CAPABILITY_PLAY = "play";

    //endregion

    //region Commands
    public static final String COMMAND_BLINK_ENABLE_MOTION_DETECTION = "EnableMotionDetection";
    public static final String COMMAND_BLINK_GET_HOMESCREEN = "GetHomescreen";
    public static final String COMMAND_CLOSE = "close";
    public static final String COMMAND_DOUBLE_TAP = "doubleTap";
    public static final String COMMAND_HOLD = "hold";
    public static final String COMMAND_LOCK = "lock";
    public static final String COMMAND_MUTE = "mute";
    public static final String COMMAND_NOTIFICATION = "deviceNotification";
    public static final String COMMAND_OFF = "off";
    public static final String COMMAND_ON = "on";
    public static final String COMMAND_OPEN = "open";
    public static final String COMMAND_PUSH = "push";
    public static final String COMMAND_RELEASE = "release";
    public static final String COMMAND_SEND_THE_MAP = "sendTheMap";
    public static final String COMMAND_SET_COLOR = "setColor";
    public static final String COMMAND_SET_COLOR_TEMP = "setColorTemperature";
    public static final String COMMAND_SET_DATETIME = "setDateTime";
    public static final String COMMAND_SET_HSM_ARM_AWAY = "armAway";
    public static final String COMMAND_SET_HSM_ARM_HOME = "armHome";
    public static final String COMMAND_SET_HSM_ARM_NIGHT = "armNight";
    public static final String COMMAND_SET_HSM_DISARM = "disarm";
    public static final String COMMAND_SET_LEVEL = "setLevel";
    public static final String COMMAND_SET_POSITION = "setPosition";
    public static final String COMMAND_SET_SPEED = "setSpeed";
    public static final String COMMAND_SET_THERMOSTAT_MODE = "setThermostatMode";
    public static final String COMMAND_SET_VARIABLE = "setVariable";
    public static final String COMMAND_SET_VOLUME = "setVolume";
    public static final String COMMAND_UNLOCK = "unlock";
    public static final String COMMAND_UNMUTE = "unmute";

    /**
     * getToggleCommand sends these for presence tiles: departed when the new value is true,
     * arrived when it is false. This matches isDeviceOn, which treats a presence tile as on when
     * it is not present.
     */
    public static final String COMMAND_ARRIVED = "arrived";
    public static final String COMMAND_DEPARTED = "departed";
    //endregion

    //region Values
    public static final String VALUE_ACTIVE = "active";
    public static final String VALUE_ARMED = "Armed";
    public static final String VALUE_CLOSED = "closed";
    public static final String VALUE_CLOSING = "closing";
    public static final String VALUE_COOL = "cool";
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_HEAT = "heat";
    public static final String VALUE_HSM_ARMED_AWAY = "armedAway";
    public static final String VALUE_HSM_ARMED_HOME = "armedHome";
    public static final String VALUE_HSM_ARMED_NIGHT = "armedNight";
    public static final String VALUE_HSM_ARMING_AWAY = "armingAway";
    public static final String VALUE_HSM_ARMING_HOME = "armingHome";
    public static final String VALUE_HSM_ARMED_STAY_INSTANT = "armedStayInstant";
    public static final String VALUE_HSM_ARMING_STAY_INSTANT = "armingStayInstant";
    public static final String VALUE_HSM_DISARMED = "disarmed";
    public static final String VALUE_HSM_DISARMED_ALL = "allDisarmed";
    public static final String VALUE_INACTIVE = "inactive";
    public static final String VALUE_LOCKED = "locked";
    public static final String VALUE_MODE_AWAY = "away";
    public static final String VALUE_MODE_DAY = "day";
    public static final String VALUE_MODE_EVENING = "evening";
    public static final String VALUE_MODE_NIGHT = "night";
    public static final String VALUE_MUTED = "muted";
    public static final String VALUE_NOT_PRESENT = "not present";
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON = "on";
    public static final String VALUE_OPEN = "open";
    public static final String VALUE_OPENED = "opened";
    public static final String VALUE_OPENING = "opening";
    public static final String VALUE_PLAYING = "playing";
    public static final String VALUE_PRESENT = "present";
    public static final String VALUE_UNLOCKED = "unlocked";
    public static final String VALUE_UNMUTED = "unmuted";
    public static final String VALUE_WET = "wet";
    public static final String VALUE_HSM_ARMING_STAY_DELAY = "armingStayDelay";
    public static final String VALUE_HSM_ARMED_STAY = "armedStay";
    public static final String VALUE_TRUE = "true";
    /**
     * Counted as an on state for TYPE_WINDOWSHADE in isDeviceOn, together with opening and open.
     */
    public static final String VALUE_PARTIALLY_OPEN = "partially open";
    //endregion

    //region Attributes
    public static final String KEY_ACCELERATION = "acceleration";
    public static final String KEY_ALARM = "alarm";
    public static final String KEY_ARMED = "Armed";
    public static final String KEY_BATTERY = "battery";
    public static final String KEY_CITY = "city";
    public static final String KEY_COLOR_MODE = "colorMode";
    public static final String KEY_COLOR_NAME = "colorName";
    public static final String KEY_COLOR_TEMPERATURE = "colorTemperature";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_COOLING_SETPOINT = "coolingSetpoint";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_DATETIME = "dateTime";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_DOOR = "door";
    public static final String KEY_GAMETIME = "gameTime";
    public static final String KEY_HEATING_SETPOINT = "heatingSetpoint";
    public static final String KEY_HTML = "html";
    public static final String KEY_HUE = "hue";
    public static final String KEY_HUMIDITY = "humidity";
    public static final String KEY_ILLUMINANCE = "illuminance";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_LOCK = "lock";
    public static final String KEY_MOON_PHASE = "moonPhase";
    public static final String KEY_MOON_PHASE_IMG = "moonPhaseImg";
    public static final String KEY_MOTION = "motion";
    public static final String KEY_MOTION_ENABLED = "Motion Detection Enabled";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_NOTIFICATION_TEXT = "notificationText";
    public static final String KEY_NUM_BUTTONS = "numberOfButtons";
    public static final String KEY_POWER = "power";
    public static final String KEY_PRESENCE = "presence";
    public static final String KEY_POSITION = "position";
    public static final String KEY_SATURATION = "saturation";
    public static final String KEY_SCHEDULE = "schedule";
    public static final String KEY_SECURITY_KEYPAD = "securityKeypad";
    public static final String KEY_SOUND_EFFECTS = "soundEffects";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SWITCH = "switch";
    public static final String KEY_TEMPERATURE = "temperature";
    public static final String KEY_THERMOSTAT_MODE = "thermostatMode";
    public static final String KEY_THERMOSTAT_OPERATING_STATE = "thermostatOperatingState";
    public static final String KEY_THERMOSTAT_SETPOINT = "thermostatSetpoint";
    public static final String KEY_TILE = "tile";
    public static final String KEY_VALVE = "valve";
    public static final String KEY_VARIABLE = "variable";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_WATER = "water";
    public static final String KEY_WEATHER = "weather";
    public static final String KEY_WEATHER_ICONS = "weatherIcons";
    public static final String KEY_WINDOW_SHADE = "windowShade";
    //endregion

    //region Misc
    private static final String TYPE_HARMONY_HUB = "Logitech Harmony Hub Parent";
    public static final String TYPE_BLINK_API = "BlinkAPI";
    public static final String TYPE_BLINK_CHILD = "BlinkChild";
    public static final String TYPE_MOBILE_DEVICE = "Mobile App Device";
    /**
     * Unlike the other type strings, this one is compared with case-sensitive TextUtils.equals in
     * getDeviceType. The tile kind then comes from its deviceType attribute.
     */
    private static final String TYPE_HUBITAT_DASHBOARD = "Hubitat Dashboard Tile";
    /**
     * isVirtualDevice tests ids against this prefix. Every ID_ constant below starts with it, so
     * getDeviceType only reaches its id checks for those tiles.
     */
    public static final String ID_PREFIX = "ID_";
    public static final String ID_EMPTY_TILE = "ID_EMPTY_TILE";
    public static final String ID_MODE = "ID_MODE";
    public static final String ID_DATETIME = "ID_DATE";
    public static final String ID_HSM = "ID_HSM";
    public static final String ID_SECTION = "ID_SECTION";
    public static final String ID_HUB_UPDATE = "ID_HUB_UPDATE";
    public static final String ID_EXIT_FOLDER = "ID_EXIT_FOLDER";
    public static final String ID_FOLDER = "ID_FOLDER";
    /**
     * getDeviceType has no branch for this prefix. A tile whose id starts with it passes through
     * the virtual checks without a match and is then classified by its type, capabilities and
     * attributes, like a hub device.
     */
    public static final String ID_DEVICE_COPY = "ID_DEVICE_COPY";
    public static final String ID_POLLEN = "ID_POLLEN";
    public static final String ID_RADAR = "ID_RADAR";
    public static final String ID_IMAGEVIEW = "ID_IMAGEVIEW";
    public static final String ID_VIDEO = "ID_VIDEO";
    public static final String ID_APP_URL = "ID_APP_URL";
    public static final String ID_DAD_JOKES = "ID_DADJOKES";
    public static final String ID_BATTERY_MONITOR = "ID_BATTERY_MONITOR";
    public static final String ID_CALENDAR = "ID_CALENDAR";

    public static final String DEFAULT_DATETIME_FORMAT = "h:mm";
    /**
     * A format string with three integer placeholders, filled in the order hue, saturation, level.
     */
    public static final String PARAM_HSL_FORMAT = "{\"hue\":%d,\"saturation\":%d,\"level\":%d}\"";
    //endregion

    //region Virtual Device Attributes
    public static final String VKEY_AUTOPLAY_VIDEO = "hd-autoPlayVideo";
    public static final String VKEY_BATTERY_MONITOR_EXCLUDE = "batteryMonitorExclude";
    public static final String VKEY_BUTTON_HIDE = "hd-buttonHide";
    public static final String VKEY_BUTTON_IMAGE = "hd-buttonImage";
    public static final String VKEY_BUTTON_LABEL = "buttonLabel";
    public static final String VKEY_CONDITION_URL = "condition_icon_url";
    public static final String VKEY_COPY_DEVICE_ID = "copyDeviceId";
    public static final String VKEY_CROP_OPTION = "cropOption";
    public static final String VKEY_CUSTOM_BACKGROUND = "customBackground";
    public static final String VKEY_CUSTOM_ICON_CROP = "customIconCrop";
    public static final String VKEY_CUSTOM_NAME = "customName";
    public static final String VKEY_DATE_FORMAT = "dateFormat";
    public static final String VKEY_DATE_OFFSET = "hd-dateOffset";
    public static final String VKEY_DISPLAY_SPEED = "displaySpeed";
    public static final String VKEY_FOLDER_ITEMS = "folderItems";
    public static final String VKEY_FOLDER_NUM_ITEMS = "folderNumItems";
    public static final String VKEY_FORECAST_LOW = "forecastLow";
    public static final String VKEY_FORECAST_HIGH = "forecastHigh";
    public static final String VKEY_HIDE_TITLE = "hd-hideTitle";
    public static final String VKEY_HSM = "hsmStatus";
    public static final String VKEY_HTML_DISPLAY = "hd-htmlDisplay";
    public static final String VKEY_LAST_REFRESH = "lastRefresh";
    public static final String VKEY_MODE = "mode";
    public static final String VKEY_MULTI_SENSOR_ITEMS = "sensorItems";
    public static final String VKEY_MULTI_SENSOR_ATTRIBUTES = "sensorAttributes";
    public static final String VKEY_PIN = "pin";
    public static final String VKEY_PREV_POSITION_ARR = "prevPositionArr";
    public static final String VKEY_PREV_REFRESH = "prevRefresh";
    public static final String VKEY_REFRESH_INTERVAL = "refreshInterval";
    public static final String VKEY_REMOTE_BUTTONS = "hd-remoteButtons";
    public static final String VKEY_RETRY_COUNT = "retryCount";
    public static final String VKEY_SHOW_FOLDER_CONTENTS = "showFolderContents";
    public static final String VKEY_SHOW_FOLDER_STACKED = "showFolderStacked";
    public static final String VKEY_SHOW_FOLDER_STATUS_ON = "showFolderStatusOn";
    public static final String VKEY_SHOW_LIST_VIEW = "hd-showListView";
    public static final String VKEY_TEXT = "hd-text";
    public static final String VKEY_TEXT_LIST = "hd-textList";
    public static final String VKEY_TILE_HEIGHT = "tileHeight";
    public static final String VKEY_TILE_WIDTH = "tileWidth";
    public static final String VKEY_UPDATE_DETAILS = "updateDetails";
    public static final String VKEY_URL = "url";
    public static final String VKEY_URL_TYPE = "urlType";
    public static final String VKEY_VIDEO_DRIVER = "hd-videoDriver";
    //endregion

    // device id
    public String id;

    // device name
    public String name;

    // label (user defined)
    public String label;

    // room assignment
    public String room;

    // type of device
    public String type;

    // list of capabilities (Light, Switch, etc)
    public List<DeviceCapability> capabilities;

    // list of commands (on, off, etc)
    public List<DeviceCommand> commands;

    // list of attributes (state, etc)
    public DeviceAttributes attributes;

    // last time device details were updated/refreshed
    public long lastUpdateTime;

    // this device has been recently updated
    @ExcludeFromSerialization
    public boolean isRecentlyChanged;

    // cache of parsed numeric attribute values
    @ExcludeFromSerialization
    public LruCache<String, Number> cachedValueMap;

    /**
     * Set through setUpdating. It is cleared by setUpdating(false), or by removeUpdatingKey once
     * no pending attribute values remain.
     */
    @ExcludeFromSerialization
    private boolean isUpdating;

    // attribute values pending an update; these override the actual values
    @ExcludeFromSerialization
    private LruCache<String, String> updatingAttributes;

    /**
     * Memoized result of getDeviceType, where null means recompute on the next call. update()
     * resets it when anything changes. Because it is excluded from serialization, a reloaded
     * device always classifies afresh.
     */
    @ExcludeFromSerialization
    public DeviceType deviceType;

    /**
     * Leaves attributes, capabilities and commands null. This is why most methods below null-check
     * them or create them lazily.
     */
    public HubitatDevice() {
    }

    /**
     * The label starts out equal to the name, so getName returns something whichever of the two
     * the dashboard config prefers.
     */
    public HubitatDevice(String id, String name) {
        this.id = id;
        this.name = name;
        // default label to name
        this.label = name;
        init();
    }

    /**
     * Name and label stay null here, so getName falls back to the custom name attribute or to an
     * empty string.
     */
    public HubitatDevice(String id) {
        this.id = id;
        init();
    }

    /**
     * Gives the device empty collections and stamps lastUpdateTime with the creation time.
     */
    private void init() {
        attributes = new DeviceAttributes();
        capabilities = new ArrayList<>();
        commands = new ArrayList<>();

        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    /**
     * LruCache.snapshot returns a copy, so changes by the caller do not touch the pending values.
     * The result is null when no pending value was ever set.
     */
    public Map<String, String> getUpdatingAttributes() {
        return updatingAttributes != null ? updatingAttributes.snapshot() : null;
    }

    /**
     * A customName attribute, including a pending one, wins over both fields. The DashboardConfig
     * flag then decides whether the hub name or the user label comes next; the other one is the
     * last fallback.
     */
    public String getName() {
        String name = null;
        // always use custom override as 'custom name'
        if (DashboardConfig.getInstance().isUseDeviceNameBeforeLabel()) {
            name = TextUtils.firstValid(getAttributeStr(VKEY_CUSTOM_NAME), this.name, this.label);
        } else {
            name = TextUtils.firstValid(getAttributeStr(VKEY_CUSTOM_NAME), this.label, this.name);
        }
        // Never returns null. Callers such as getDeviceType can run substring checks on the result
        // directly.
        return name != null ? name : "";
    }

    /**
     * Goes through getAttributeStr, so a key that exists only as a pending value also counts as
     * present.
     */
    public boolean hasAttribute(String key) {
        return getAttributeStr(key) != null;
    }

    /**
     * The null-key guard is needed before the cache lookup, because LruCache.get throws
     * NullPointerException for a null key.
     */
    public String getAttributeStr(String key) {
        if (key == null) return null;
        // use updated value (if available)
        if (updatingAttributes != null) {
            // A pending value masks the stored one until the hub confirms it (removeUpdatingKey)
            // or setUpdating(false) clears all pending values.
            String value = updatingAttributes.get(key);
            if (value != null) return value;
        }
        // use 'normal' attribute value
        if (attributes == null) {
            return null;
        }
        // Reached when no pending value exists for the key.
        return attributes.getAttributeStr(key);
    }

    /**
     * Returns true when the stored string changed or the key was removed. A null or empty newValue
     * removes the key and reports true even if the key was absent. Writing the same string again
     * reports false and leaves the numeric cache alone. Pending values are not touched, so a key
     * in updatingAttributes still masks what is written here.
     */
    public boolean setAttribute(String key, String newValue) {
        if (attributes == null) {
            attributes = new DeviceAttributes();
        }
        boolean hasUpdate = true;
        // An empty string is treated like null, so the map never holds empty values written
        // through this method.
        if (TextUtils.notEmpty(newValue)) {
            String value = attributes.attributeMap.get(key);
            if (!TextUtils.equals(value, newValue)) {
                attributes.attributeMap.put(key, newValue);
            } else {
                hasUpdate = false;
            }
        } else {
            // Removal also counts as an update, so the cached number for this key is dropped
            // below.
            attributes.attributeMap.remove(key);
        }
        // Drops the parsed number so the next getAttributeInt, Float or Long call parses the new
        // string instead of returning the stale value.
        if (hasUpdate && cachedValueMap != null) {
            cachedValueMap.remove(key);
        }
        return hasUpdate;
    }

    /**
     * Stores the decimal string and then primes the cache with the typed number, so a later
     * getAttributeInt skips parsing.
     */
    public boolean setAttribute(String key, int newValue) {
        // The order matters: the string setter removes the cache entry, so caching first would
        // have the fresh number wiped immediately.
        boolean changed = setAttribute(key, String.valueOf(newValue));
        setCachedValue(key, newValue);
        return changed;
    }

    public boolean setAttribute(String key, long newValue) {
        boolean changed = setAttribute(key, String.valueOf(newValue));
        setCachedValue(key, newValue);
        return changed;
    }

    /**
     * Float.toString form is stored, for example 21.5f becomes "21.5", while the Float itself goes
     * into the cache.
     */
    public boolean setAttribute(String key, float newValue) {
        boolean changed = setAttribute(key, String.valueOf(newValue));
        setCachedValue(key, newValue);
        return changed;
    }

    /**
     * The cache is created on first use with room for 20 keys. Beyond that, LruCache evicts the
     * least recently used entry, and its getter simply re-parses the string next time.
     */
    private void setCachedValue(String key, Number newValue) {
        if (cachedValueMap == null) {
            cachedValueMap = new LruCache<>(20);
        }
        cachedValueMap.put(key, newValue);
    }

    /**
     * Stored as "true" or "false" and not cached. getAttributeBoolean parses the string on every
     * call.
     */
    public boolean setAttribute(String key, boolean newValue) {
        return setAttribute(key, String.valueOf(newValue));
    }

    /**
     * Matches if any listed name equals any capability, ignoring case. An empty capability list, a
     * null list or a null argument gives false.
     */
    public boolean hasCapability(String... searchFor) {
        if (capabilities == null || capabilities.size() == 0 || searchFor == null) return false;
        for (DeviceCapability item : capabilities) {
            for (String key : searchFor) {
                if (TextUtils.equalsIgnoreCase(item.capability, key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches a single command name exactly, with case sensitivity. Unlike hasCapability, an empty
     * list just falls through the loop to false.
     */
    public boolean hasCommand(String searchFor) {
        if (commands == null || searchFor == null) return false;
        for (DeviceCommand item : commands) {
            if (TextUtils.equals(item.command, searchFor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order of precedence: fixed ids of virtual tiles, then the type string, then an if/else chain
     * over attributes, commands and capabilities. The first match wins, and the result is cached
     * in deviceType until update() clears it.
     */
    public DeviceType getDeviceType() {
        if (deviceType != null) return deviceType;
        // Resolved once through getName, so a customName attribute changes how contact sensors and
        // switches are classified by the substring tests further down.
        String name = getName();

        // check static ids first
        if (isVirtualDevice()) {
            // virtual
            if (TextUtils.equals(id, ID_MODE)) {
                deviceType = DeviceType.TYPE_MODE;
            } else if (TextUtils.startsWith(id, ID_DATETIME)) {
                deviceType = DeviceType.TYPE_DATETIME;
            } else if (TextUtils.equals(id, ID_HSM)) {
                deviceType = DeviceType.TYPE_HSM;
            } else if (TextUtils.equals(id, ID_HUB_UPDATE)) {
                deviceType = DeviceType.TYPE_UPDATE_AVAILABLE;
            } else if (TextUtils.equals(id, ID_EXIT_FOLDER)) {
                deviceType = DeviceType.TYPE_EXIT_FOLDER;
            } else if (TextUtils.startsWith(id, ID_IMAGEVIEW)) {
                // imageview tile; determine what type of image it is
                DeviceImageView.UrlType urlType = DeviceImageView.getUrlType(this);
                // Image tiles split further by what DeviceImageView.getUrlType reports for this
                // device. Three of its kinds become TYPE_VIDEO and anything else becomes
                // TYPE_IMAGEVIEW.
                switch (urlType) {
                    case TYPE_MJPGVIEW:
                    case TYPE_VIDEOVIEW:
                    case TYPE_VIDEOPLAYER:
                        deviceType = DeviceType.TYPE_VIDEO;
                        break;
                    default:
                        deviceType = DeviceType.TYPE_IMAGEVIEW;
                        break;
                }
            } else if (TextUtils.startsWith(id, ID_VIDEO)) {
                // video player
                deviceType = DeviceType.TYPE_VIDEO;
            } else if (TextUtils.startsWith(id, ID_FOLDER)) {
                deviceType = DeviceType.TYPE_FOLDER;
            } else if (TextUtils.startsWith(id, ID_EXIT_FOLDER)) {
                deviceType = DeviceType.TYPE_EXIT_FOLDER;
            } else if (TextUtils.startsWith(id, ID_APP_URL)) {
                deviceType = DeviceType.TYPE_APPURL;
            } else if (TextUtils.startsWith(id, ID_EMPTY_TILE)) {
                deviceType = DeviceType.TYPE_EMPTY;
            } else if (TextUtils.startsWith(id, ID_SECTION)) {
                deviceType = DeviceType.TYPE_SECTION;
            } else if (TextUtils.startsWith(id, ID_POLLEN)) {
                deviceType = DeviceType.TYPE_POLLEN;
            } else if (TextUtils.startsWith(id, ID_RADAR)) {
                deviceType = DeviceType.TYPE_RADAR;
            } else if (TextUtils.startsWith(id, ID_DAD_JOKES)) {
                deviceType = DeviceType.TYPE_DAD_JOKES;
            } else if (TextUtils.startsWith(id, ID_BATTERY_MONITOR)) {
                deviceType = DeviceType.TYPE_BATTERY_MONITOR;
            } else if (TextUtils.startsWith(id, ID_CALENDAR)) {
                deviceType = DeviceType.TYPE_CALENDAR;
            }
            // if we've found a match; return
            if (deviceType != null) return deviceType;
        }
        // A virtual id that matched nothing above still has deviceType null here, so it continues
        // into the type and capability checks.
        if (type != null) {
            if (TextUtils.equalsIgnoreCase(type, TYPE_BLINK_API)) {
                deviceType = DeviceType.TYPE_BLINK_API;
            } else if (TextUtils.equalsIgnoreCase(type, TYPE_BLINK_CHILD)) {
                deviceType = DeviceType.TYPE_BLINK_CAMERA;
            } else if (TextUtils.equalsIgnoreCase(type, TYPE_HARMONY_HUB)) {
                deviceType = DeviceType.TYPE_REMOTE;
            } else if (TextUtils.equalsIgnoreCase(type, TYPE_MOBILE_DEVICE)) {
                deviceType = DeviceType.TYPE_MOBILE_DEVICE;
            } else if (TextUtils.equals(type, TYPE_HUBITAT_DASHBOARD)) {
                // A dashboard tile without a deviceType attribute leaves deviceType null and falls
                // through to the capability chain below.
                if (hasAttribute(KEY_DEVICE_TYPE)) {
                    // use deviceType attribute to determine the tile type
                    String dashboardDeviceType = getAttributeStr(KEY_DEVICE_TYPE);
                    // switch on a String throws on null, but hasAttribute has just confirmed
                    // getAttributeStr returns non-null for this key. For example, "radar" gives
                    // TYPE_RADAR, while an unlisted value such as "clock" gives TYPE_MULTI_SENSOR.
                    switch(dashboardDeviceType) {
                        case "calendar":
                            deviceType = DeviceType.TYPE_CALENDAR;
                            break;
                        case "imageUrl":
                            deviceType = DeviceType.TYPE_IMAGEVIEW;
                            break;
                        case "videoUrl":
                            deviceType = DeviceType.TYPE_VIDEO;
                            break;
                        case "webUrl":
                            deviceType = DeviceType.TYPE_HTML;
                            break;
                        case "radar":
                            deviceType = DeviceType.TYPE_RADAR;
                            break;
                        case "pollen":
                            deviceType = DeviceType.TYPE_POLLEN;
                            break;
                        default:
                            // otherwise it's 'multi-sensor'
                            deviceType = DeviceType.TYPE_MULTI_SENSOR;
                            break;
                    }
                }
            }
            // if we've found a match; return
            if (deviceType != null) return deviceType;
        }

        // check for weather
        if (hasAttribute(KEY_WEATHER) || hasAttribute(VKEY_FORECAST_HIGH)) {
            // Weather wins over everything that follows. The chain is first match wins, so its
            // order sets the priority: a device with both Lock and Switch becomes TYPE_LOCK, and
            // one with ColorControl and SwitchLevel becomes TYPE_LIGHT_DIMMABLE_COLOR.
            deviceType = DeviceType.TYPE_WEATHER;
        } else if (hasCommand(COMMAND_SEND_THE_MAP)) {
            // check for life360
            deviceType = DeviceType.TYPE_LIFE360;
        } else if (hasCapability(CAPABILITY_WINDOWSHADE)) {
            deviceType = DeviceType.TYPE_WINDOWSHADE;
        } else if (hasCapability(CAPABILITY_LOCK)) {
            // check for lock
            deviceType = DeviceType.TYPE_LOCK;
        } else if (hasCapability(CAPABILITY_MUSICPLAYER)) {
            // check for music player
            deviceType = DeviceType.TYPE_MUSICPLAYER;
        } else if (hasCapability(CAPABILITY_THERMOSTAT) || hasCapability(CAPABILITY_THERMOSTAT_MODE)) {
            // check for thermostat
            deviceType = DeviceType.TYPE_THEROMOSTAT;
        } else if (hasCapability(CAPABILITY_WATER_SENSOR)) {
            // water sensor
            deviceType = DeviceType.TYPE_WATER_SENSOR;
        } else if (hasCapability(CAPABILITY_GARAGE_DOOR_CONTROL)) {
            // check for garage door
            deviceType = DeviceType.TYPE_GARAGE;
        } else if (hasCapability(CAPABILITY_KEYPAD)) {
            // check for security keypad
            deviceType = DeviceType.TYPE_KEYPAD;
        } else if (hasCapability(CAPABILITY_ALARM)) {
            // check for alarms
            deviceType = DeviceType.TYPE_ALARM;
        } else if (hasCapability(CAPABILITY_IMAGE_CAPTURE) || hasAttribute(KEY_IMAGE)) {
            // check for image capture
            deviceType = DeviceType.TYPE_IMAGE_CAPTURE;
        } else if (hasCapability(CAPABILITY_CONTACT_SENSOR)) {
            // contact sensor
            if (TextUtils.containsIgnoreCase(name, "door")) {
                // Substring tests on the resolved name, with door tested first. "Front Door" gives
                // TYPE_SENSOR_DOOR, and "Door Window Sensor" also gives the door type because that
                // branch runs first.
                deviceType = DeviceType.TYPE_SENSOR_DOOR;
            } else if (TextUtils.containsIgnoreCase(name, "window")) {
                deviceType = DeviceType.TYPE_SENSOR_WINDOW;
            } else {
                deviceType = DeviceType.TYPE_SENSOR;
            }
        } else if (hasCapability(CAPABILITY_FAN_CONTROL)) {
            // check for fan
            deviceType = DeviceType.TYPE_FAN;
        } else if (hasCapability(CAPABILITY_COLOR_CONTROL)) {
            // check for color light
            deviceType = DeviceType.TYPE_LIGHT_DIMMABLE_COLOR;
        } else if (hasCapability(CAPABILITY_SWITCH_LEVEL)) {
            // check for dimmable lights
            deviceType = DeviceType.TYPE_LIGHT_DIMMABLE;
        } else if (hasCapability(CAPABILITY_LIGHT)) {
            // check for lights
            deviceType = DeviceType.TYPE_LIGHT;
        } else if (hasCapability(CAPABILITY_CHIME)) {
            deviceType = DeviceType.TYPE_CHIME;
        } else if (hasCapability(CAPABILITY_VALVE)) {
            deviceType = DeviceType.TYPE_VALVE;
        } else if (hasCapability(CAPABILITY_AUDIO_VOLUME)) {
            deviceType = DeviceType.TYPE_SPEAKER;
        } else if (hasCommand(COMMAND_BLINK_GET_HOMESCREEN)) {
            // BlinkAPI
            deviceType = DeviceType.TYPE_BLINK_API;
        } else if (hasCommand((COMMAND_BLINK_ENABLE_MOTION_DETECTION))) {
            // Blink camera
            if (TextUtils.startsWithAny(this.name, true, "Network-", "SyncModule-")) {
                // BlinkAPI device
                deviceType = DeviceType.TYPE_BLINK_API;
            } else {
                // This test uses the raw name field rather than getName, so a custom name or label
                // does not change this decision.
                deviceType = DeviceType.TYPE_BLINK_CAMERA;
            }
        } else if (hasAttribute(KEY_GAMETIME)) {
            deviceType = DeviceType.TYPE_HTML;
        } else if (hasCapability(CAPABILITY_SWITCH)) {
            // check for plugs/switches
            if (TextUtils.containsAny(name, true, "light", "lamp")) {
                // "Fan Light" becomes TYPE_LIGHT, because the light/lamp test runs before the fan
                // test.
                deviceType = DeviceType.TYPE_LIGHT;
            } else if (TextUtils.containsIgnoreCase(name, "fan")) {
                deviceType = DeviceType.TYPE_FAN;
            } else {
                deviceType = DeviceType.TYPE_SWITCH;
            }
        } else if (hasCapability(CAPABILITY_HOLDABLE_BUTTON)
                || hasCapability(CAPABILITY_PUSHABLE_BUTTON)
                || hasCapability(CAPABILITY_RELEASEABLE_BUTTON)
                || hasCapability(CAPABILITY_DOUBLETAPABLE_BUTTON)) {
            // check for buttons
            deviceType = DeviceType.TYPE_BUTTON;
        } else if (hasCapability(CAPABILITY_SMOKE_DETECTOR)) {
            // check for smoke detectors
            deviceType = DeviceType.TYPE_SMOKE_DECTECTOR;
        } else if (hasCapability(CAPABILITY_CO2_DETECTOR)) {
            // check for co2 detectors
            deviceType = DeviceType.TYPE_CO2_DECTECTOR;
        } else if (hasCapability(CAPABILITY_MOTION_SENSOR)) {
            // check for motion sensors
            deviceType = DeviceType.TYPE_SENSOR_MOTION;
        } else if (hasCapability(CAPABILITY_TEMPERATURE_MEASUREMENT)) {
            // check for temperature sensors
            if (hasCapability(CAPABILITY_HUMIDITY_MEASUREMENT)) {
                // A device that reports both temperature and humidity is shown as a multi-sensor
                // tile. Humidity alone is caught further down as TYPE_HUMIDITY_SENSOR.
                deviceType = DeviceType.TYPE_MULTI_SENSOR;
            } else {
                deviceType = DeviceType.TYPE_TEMP_SENSOR;
            }
        } else if (hasCapability(CAPABILITY_PRESENCE_SENSOR)) {
            // check for presence sensors
            deviceType = DeviceType.TYPE_PRESENCE_SENSOR;
        } else if (hasCapability(CAPABILITY_HUMIDITY_MEASUREMENT)) {
            // check for humidity only sensor
            deviceType = DeviceType.TYPE_HUMIDITY_SENSOR;
        } else if (hasCapability(CAPABILITY_ILLUMINANCE_SENSOR)) {
            // check for light sensor
            deviceType = DeviceType.TYPE_LIGHT_SENSOR;
        } else if (hasCapability(CAPABILITY_POWER_METER)) {
            // check for energy meter
            deviceType = DeviceType.TYPE_POWER_METER;
        } else if (hasCapability(CAPABILITY_ACCELERATION)) {
            // check for accelerometer
            deviceType = DeviceType.TYPE_ACCELERATION;
        } else if (hasCapability(CAPABILITY_BATTERY)) {
            // check for battery
            deviceType = DeviceType.TYPE_BATTERY;
        } else if (hasCapability(CAPABILITY_DATETIME)) {
            // check for date/time
            deviceType = DeviceType.TYPE_VARIABLE_DATE;
        } else if (hasCapability(CAPABILITY_VARIABLE)) {
            // check for virtual device
            String deviceVariableStr = getAttributeStr(KEY_VARIABLE);
            // see if we can parse as a number
            if (TextUtils.getNumberInt(deviceVariableStr, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                // The MIN_VALUE defaults act as "did not parse" sentinels. "42" parses as an int
                // and gives NUM. "3.5" fails the int parse but succeeds as a float and gives
                // DECIMAL. "TRUE" fails both parses and gives BOOLEAN. Anything else gives
                // TYPE_VARIABLE.
                deviceType = DeviceType.TYPE_VARIABLE_NUM;
            } else if (TextUtils.getNumberFloat(deviceVariableStr, Float.MIN_VALUE) != Float.MIN_VALUE) {
                deviceType = DeviceType.TYPE_VARIABLE_DECIMAL;
            } else if (TextUtils.equalsIgnoreCaseAny(deviceVariableStr, VALUE_TRUE, VALUE_FALSE)) {
                deviceType = DeviceType.TYPE_VARIABLE_BOOLEAN;
            } else {
                deviceType = DeviceType.TYPE_VARIABLE;
            }
        } else if (hasAttribute(KEY_MOON_PHASE)) {
            // check for moon phase
            deviceType = DeviceType.TYPE_MOON_PHASE;
        } else if (hasHtmlAttribute()) {
            // check for special HTML devices
            deviceType = DeviceType.TYPE_HTML;
        }
        // Reached when nothing matched. This means getDeviceType never returns null, which the
        // switch statements in isDeviceOn and getToggleCommand depend on when callers pass its
        // result.
        if (deviceType == null) {
            // default for anything not matched above
            deviceType = DeviceType.TYPE_MULTI_SENSOR;
        }
        return deviceType;
    }

    /**
     * The first two checks short-circuit. Otherwise getHtmlAttributes scans every stored value, so
     * the cost grows with the size of the attribute map.
     */
    public boolean hasHtmlAttribute() {
        return hasAttribute(KEY_HTML) || hasAttribute(KEY_TILE) || getHtmlAttributes().size() > 0;
    }

    /**
     * allow user to switch between known device types
     */
    public Set<DeviceType> getPossibleDeviceTypes(DeviceType currDeviceType) {
        // return set of possible device types; must sort/dedupe
        Set<DeviceType> possibleTypes = new TreeSet<>();

        // TreeSet.add throws on null, hence the guard. TreeSet orders enum constants by
        // declaration order, which both sorts the list shown to the user and removes repeated
        // adds.
        if (currDeviceType != null) {
            possibleTypes.add(currDeviceType);
        }
        // Also fills the memoized deviceType as a side effect, if it was not set yet.
        possibleTypes.add(getDeviceType());

        // check if we can support various device types

        if (hasCapability(CAPABILITY_MOTION_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_SENSOR_MOTION);
        }

        if (hasCapability(CAPABILITY_FAN_CONTROL)) {
            possibleTypes.add(DeviceType.TYPE_FAN);
        }

        if (hasCapability(CAPABILITY_LOCK)) {
            possibleTypes.add(DeviceType.TYPE_LOCK);
        }
        if (hasCapability(CAPABILITY_CHANGE_LEVEL)) {
            possibleTypes.add(DeviceType.TYPE_LIGHT_DIMMABLE);
        }
        if (hasCapability(CAPABILITY_COLOR_CONTROL)) {
            possibleTypes.add(DeviceType.TYPE_LIGHT_DIMMABLE_COLOR);
        }
        if (hasCapability(CAPABILITY_KEYPAD)) {
            possibleTypes.add(DeviceType.TYPE_KEYPAD);
        }
        if (hasCapability(CAPABILITY_ALARM)) {
            possibleTypes.add(DeviceType.TYPE_ALARM);
        }
        if (hasCapability(CAPABILITY_CHIME)) {
            possibleTypes.add(DeviceType.TYPE_CHIME);
        }
        if (hasCapability(CAPABILITY_AUDIO_VOLUME)) {
            possibleTypes.add(DeviceType.TYPE_SPEAKER);
        }
        if (hasCapability(CAPABILITY_VALVE)) {
            possibleTypes.add(DeviceType.TYPE_VALVE);
        }

        // A boolean-looking value offers only the boolean tile. Any other value, including one
        // that is not a number, offers the plain, integer and decimal variants.
        if (hasCapability(CAPABILITY_VARIABLE)) {
            // check for virtual device
            String deviceVariableStr = getAttributeStr(KEY_VARIABLE);
            // see if it's a boolean value
            if (TextUtils.equalsIgnoreCaseAny(deviceVariableStr, VALUE_TRUE, VALUE_FALSE)) {
                possibleTypes.add(DeviceType.TYPE_VARIABLE_BOOLEAN);
            } else {
                // assume it's a number
                possibleTypes.add(DeviceType.TYPE_VARIABLE);
                possibleTypes.add(DeviceType.TYPE_VARIABLE_NUM);
                possibleTypes.add(DeviceType.TYPE_VARIABLE_DECIMAL);
            }
        }
        if (hasCapability(CAPABILITY_DATETIME)) {
            possibleTypes.add(DeviceType.TYPE_VARIABLE_DATE);
        }

        if (hasCapability(CAPABILITY_IMAGE_CAPTURE)) {
            possibleTypes.add(DeviceType.TYPE_IMAGE_CAPTURE);
        }
        if (hasCapability(CAPABILITY_MUSICPLAYER)) {
            possibleTypes.add(DeviceType.TYPE_MUSICPLAYER);
        }
        if (hasCapability(CAPABILITY_WINDOWSHADE)) {
            possibleTypes.add(DeviceType.TYPE_WINDOWSHADE);
        }
        if (hasCommand(COMMAND_SEND_THE_MAP)) {
            possibleTypes.add(DeviceType.TYPE_LIFE360);
        }

        if (hasCapability(CAPABILITY_PRESENCE_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_PRESENCE_SENSOR);
        }

        if (hasCapability(CAPABILITY_CONTACT_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_SENSOR);
            possibleTypes.add(DeviceType.TYPE_SENSOR_DOOR);
            possibleTypes.add(DeviceType.TYPE_SENSOR_WINDOW);
        }

        // A plain switch can be shown as any of these four tiles. getToggleCommand has an on/off
        // branch for switch, light and fan; a button tile is pushed instead.
        if (hasCapability(CAPABILITY_SWITCH)) {
            possibleTypes.add(DeviceType.TYPE_SWITCH);
            possibleTypes.add(DeviceType.TYPE_LIGHT);
            possibleTypes.add(DeviceType.TYPE_FAN);
            possibleTypes.add(DeviceType.TYPE_BUTTON);
        }

        if (hasCapability(CAPABILITY_TEMPERATURE_MEASUREMENT)) {
            possibleTypes.add(DeviceType.TYPE_TEMP_SENSOR);
        }
        if (hasCapability(CAPABILITY_HUMIDITY_MEASUREMENT)) {
            possibleTypes.add(DeviceType.TYPE_HUMIDITY_SENSOR);
        }
        if (hasCapability(CAPABILITY_WATER_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_WATER_SENSOR);
        }
        if (hasCapability(CAPABILITY_SMOKE_DETECTOR)) {
            possibleTypes.add(DeviceType.TYPE_SMOKE_DECTECTOR);
        }
        if (hasCapability(CAPABILITY_CO2_DETECTOR)) {
            possibleTypes.add(DeviceType.TYPE_CO2_DECTECTOR);
        }

        if (hasCapability(CAPABILITY_HOLDABLE_BUTTON,
                CAPABILITY_PUSHABLE_BUTTON,
                CAPABILITY_RELEASEABLE_BUTTON,
                CAPABILITY_DOUBLETAPABLE_BUTTON)) {
            possibleTypes.add(DeviceType.TYPE_BUTTON);
        }

        if (hasCapability(CAPABILITY_PRESENCE_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_PRESENCE_SENSOR);
        }
        if (hasCapability(CAPABILITY_ILLUMINANCE_SENSOR)) {
            possibleTypes.add(DeviceType.TYPE_LIGHT_SENSOR);
        }
        if (hasCapability(CAPABILITY_POWER_METER)) {
            possibleTypes.add(DeviceType.TYPE_POWER_METER);
        }

        if (hasCapability(CAPABILITY_ACCELERATION)) {
            possibleTypes.add(DeviceType.TYPE_ACCELERATION);
        }

        if (hasCapability(CAPABILITY_BATTERY)) {
            possibleTypes.add(DeviceType.TYPE_BATTERY);
        }

        // thermostat
        if (hasCapability(CAPABILITY_THERMOSTAT) || hasCapability(CAPABILITY_THERMOSTAT_MODE)) {
            possibleTypes.add(DeviceType.TYPE_THEROMOSTAT);
        }

        if (hasAttribute(KEY_IMAGE)) {
            possibleTypes.add(DeviceType.TYPE_IMAGE_CAPTURE);
        }

        if (hasAttribute(KEY_MOON_PHASE)) {
            possibleTypes.add(DeviceType.TYPE_MOON_PHASE);
        }

        // check for html
        if (hasHtmlAttribute()) {
            possibleTypes.add(DeviceType.TYPE_HTML);
        }

        // check for special gametime item
        if (TextUtils.equalsIgnoreCase(type, "GameTime Child") && hasAttribute(KEY_SCHEDULE)) {
            // The only path to TYPE_GAMETIME_SCHEDULE: getDeviceType never produces it, so it
            // exists only as a user choice.
            possibleTypes.add(DeviceType.TYPE_GAMETIME_SCHEDULE);
        }

        if (hasCommand(COMMAND_BLINK_GET_HOMESCREEN)
                || TextUtils.equalsIgnoreCase(type, TYPE_BLINK_API)) {
            possibleTypes.add(DeviceType.TYPE_BLINK_API);
        }
        if (TextUtils.equalsIgnoreCase(type, TYPE_BLINK_CHILD)) {
            possibleTypes.add(DeviceType.TYPE_BLINK_CAMERA);
        }

        // Blink camera
        if (hasCommand((COMMAND_BLINK_ENABLE_MOTION_DETECTION))) {
            // Blink camera
            if (TextUtils.startsWithAny(this.name, true, "Network-", "SyncModule-")) {
                // BlinkAPI device
                possibleTypes.add(DeviceType.TYPE_BLINK_API);
            } else {
                possibleTypes.add(DeviceType.TYPE_BLINK_CAMERA);
            }
        }

        if (TextUtils.equalsIgnoreCase(type, TYPE_MOBILE_DEVICE)) {
            possibleTypes.add(DeviceType.TYPE_MOBILE_DEVICE);
        }
        if (TextUtils.equalsIgnoreCase(type, TYPE_HARMONY_HUB)) {
            possibleTypes.add(DeviceType.TYPE_REMOTE);
        }

        // Always offered as a fallback, so the set has at least this entry plus the computed type.
        possibleTypes.add(DeviceType.TYPE_MULTI_SENSOR);

        return possibleTypes;
    }

    /**
     * Merges a freshly fetched copy into this instance and returns whether anything changed.
     * Label, name, type and room are replaced whenever they differ, including by null. The sb text
     * is used only for the trace log. It records old-to-new pairs only when an old value existed,
     * so a device's first fill is not logged.
     */
    public boolean update(HubitatDevice deviceCopy) {
        boolean hasChanges = false;
        DelimStringBuilder sb = new DelimStringBuilder();

        // update labels/name/type?
        if (!TextUtils.equals(label, deviceCopy.label)) {
            if (label != null) sb.append("label:" + label + "->" + deviceCopy.label);
            label = deviceCopy.label;
            hasChanges = true;
        }
        if (!TextUtils.equals(name, deviceCopy.name)) {
            if (name != null) sb.append("name:" + name + "->" + deviceCopy.name);
            name = deviceCopy.name;
            hasChanges = true;
        }
        if (!TextUtils.equals(type, deviceCopy.type)) {
            if (type != null) sb.append("type:" + type + "->" + deviceCopy.type);
            type = deviceCopy.type;
            hasChanges = true;
        }
        if (!TextUtils.equals(room, deviceCopy.room)) {
            if (room != null) sb.append("room:" + room + "->" + deviceCopy.room);
            room = deviceCopy.room;
            hasChanges = true;
        }

        // update attributes?
        boolean rebuildMap = false;
        // Attribute merging only adds or overwrites keys. A key that is missing from deviceCopy
        // stays on this device, so custom tile attributes survive a refresh.
        if (attributes == null) {
            attributes = new DeviceAttributes();
        }
        if (deviceCopy.attributes != null) {
            // loop through all updated attributes and see if value has changed
            for (Map.Entry<String, String> entry : deviceCopy.attributes.attributeMap.entrySet()) {
                // The old value is read through attributes directly, not getAttributeStr, so a
                // pending value does not hide a real change reported by the hub.
                String key = entry.getKey();
                String newValue = entry.getValue();
                String oldValue = attributes.getAttributeStr(key);
                // Each changed key drops its cached number so numeric getters re-parse. rebuildMap
                // then triggers the pending-value cleanup below.
                if (!TextUtils.equals(newValue, oldValue)) {
                    if (oldValue != null) sb.append("att:" + key + "=" + newValue);
                    attributes.setAttributeStr(key, newValue);
                    hasChanges = true;
                    rebuildMap = true;
                    if (cachedValueMap != null) {
                        cachedValueMap.remove(key);
                    }
                }
            }
        }
        // remove any updating attribute that has been updated
        if (rebuildMap) {
            // deviceCopy.attributes is non-null here, because rebuildMap is only set inside the
            // block that checked it. Every incoming key is offered to removeUpdatingKey, not only
            // the keys that changed.
            for (Map.Entry<String, String> entry : deviceCopy.attributes.attributeMap.entrySet()) {
                removeUpdatingKey(entry.getKey(), entry.getValue());
            }
        }

        // update commands?
        if (commands == null) {
            commands = new ArrayList<>();
        }
        if (deviceCopy.commands != null) {
            // Commands are only ever added, never removed. Membership uses List.contains, so
            // duplicates are judged by DeviceCommand.equals. Additions are logged only when the
            // list already had entries, which keeps the initial load out of the trace.
            boolean isAppendMode = commands.size() > 0;
            for (DeviceCommand newCommand : deviceCopy.commands) {
                if (newCommand.command != null) {
                    // Entries whose command name is null are skipped, so getCommands and
                    // hasCommand never see them.
                    if (!commands.contains(newCommand)) {
                        if (isAppendMode) sb.append(newCommand);
                        commands.add(newCommand);
                        hasChanges = true;
                    }
                }
            }
        }
        // update capabilities?
        if (capabilities == null) {
            capabilities = new ArrayList<>();
        }
        if (deviceCopy.capabilities != null) {
            boolean isAppendMode = capabilities.size() > 0;
            for (DeviceCapability newCapability : deviceCopy.capabilities) {
                if (newCapability.capability != null) {
                    if (!capabilities.contains(newCapability)) {
                        if (isAppendMode) sb.append(newCapability);
                        capabilities.add(newCapability);
                        hasChanges = true;
                    }
                }
            }
        }

        // Any change restamps lastUpdateTime and clears the memoized type. A new capability or
        // attribute can move the device to a different DeviceType on the next getDeviceType call.
        if (hasChanges) {
            // list of attributes or details have changed; do a full update
            lastUpdateTime = System.currentTimeMillis();
            // clear any device type; force recalculate
            deviceType = null;
            // A change with an empty log buffer, such as the first fill, updates state without
            // logging.
            if (sb.length() > 0) {
                log.trace("update: {}, {}", getName(), sb);
            }
        }

        return hasChanges;
    }

    /**
     * called when an update was received for _this_ device
     */
    public boolean updateState(HubitatDeviceUpdate deviceUpdate) {
        // Returns false without creating attributes, so an event for a device built with the
        // no-arg constructor and never filled is ignored. attributes.update decides whether the
        // event changed anything.
        if (attributes == null) return false;
        // Unlike update(), a change here does not clear the memoized deviceType. Single events
        // only move lastUpdateTime and retire pending values.
        boolean changed = attributes.update(deviceUpdate);
        if (changed) {
            // remove from list of updating attributes
            removeUpdatingKey(deviceUpdate.name, deviceUpdate.value);
            // Stamped only when a value changed, so repeated identical events leave the timestamp
            // alone.
            lastUpdateTime = System.currentTimeMillis();
        }
        return changed;
    }

    /**
     * Retires a pending value once the hub reports it. The cached number for the key is always
     * removed, and it serves as a second, numeric way to match. Because getAttributeInt and
     * getAttributeFloat parse whatever getAttributeStr returns, a pending value that has been read
     * as a number is usually what sits in the cache.
     */
    private void removeUpdatingKey(String name, String newValue) {
        // remove from list of updating attributes if:
        // - attribute has been updated (string)
        // - attribute has been updated (float)
        Number localNewValue = null;
        // LruCache.remove returns the removed value, so one call both clears the stale number and
        // keeps it for the comparison below.
        if (cachedValueMap != null) {
            localNewValue = cachedValueMap.remove(name);
        }
        if (updatingAttributes != null) {
            // Exact string match: pending "50" and hub "50" removes the entry. A pending key that
            // is absent from the cache never matches a non-null hub value this way.
            if (TextUtils.equals(updatingAttributes.get(name), newValue)) {
                updatingAttributes.remove(name);
            } else if (localNewValue != null) {
                // Numeric match, for strings that differ only in format. Pending "50" read as the
                // int 50 and hub "50.0" give 50.0f == 50.0f, so the pending entry goes. An
                // unparsable hub value becomes -1 and only matches a cached -1.
                float newFloat = TextUtils.getNumberFloat(newValue, -1);
                if (localNewValue.floatValue() == newFloat) {
                    updatingAttributes.remove(name);
                }
            }
        }
        // With no pending values left, the device is no longer updating. This also clears a flag
        // set by setUpdating(true) when no pending values were ever added.
        if (updatingAttributes == null || updatingAttributes.size() == 0) {
            isUpdating = false;
        }
    }

    /**
     * Takes the type from the caller rather than calling getDeviceType, so a user-chosen tile type
     * decides which attribute counts. Passing null throws, because Java switches on an enum
     * dereference it.
     */
    public boolean isDeviceOn(DeviceType deviceType) {
        switch (deviceType) {
            case TYPE_SPEAKER:
            case TYPE_MUSICPLAYER: {
                return TextUtils.equalsIgnoreCase(getAttributeStr(KEY_STATUS), VALUE_PLAYING);
            }
            case TYPE_ALARM: {
                // for alarm; OFF state = inactive, anything else is active
                String alarmState = getAttributeStr(KEY_ALARM);
                // Any alarm value other than off counts as on.
                return !TextUtils.equalsIgnoreCase(alarmState, VALUE_OFF);
            }
            case TYPE_MOBILE_DEVICE:
            case TYPE_PRESENCE_SENSOR:
            case TYPE_LIFE360: {
                String presence = getAttributeStr(KEY_PRESENCE);
                // On means away: any presence value other than present counts as on.
                // getToggleCommand matches this, sending departed when it turns a presence tile
                // on.
                return !TextUtils.equalsIgnoreCase(presence, VALUE_PRESENT);
            }
            case TYPE_SENSOR_MOTION: {
                // for motion sensor; 'on' if 'active'
                String motionState = getAttributeStr(KEY_MOTION);
                return TextUtils.equalsIgnoreCase(motionState, VALUE_ACTIVE);
            }
            case TYPE_GARAGE: {
                String garageState = getAttributeStr(KEY_DOOR);
                // Closing and closed both count as off. Only open and opening light the tile.
                return TextUtils.equalsIgnoreCase(garageState, VALUE_OPEN) || TextUtils.equalsIgnoreCase(garageState, VALUE_OPENING);
            }
            case TYPE_SENSOR_DOOR:
            case TYPE_SENSOR_WINDOW:
            case TYPE_SENSOR: {
                String contactState = getAttributeStr(KEY_CONTACT);
                return TextUtils.equalsIgnoreCase(contactState, VALUE_OPEN);
            }
            case TYPE_VALVE: {
                String valveState = getAttributeStr(KEY_VALVE);
                return TextUtils.equalsIgnoreCase(valveState, VALUE_OPEN);
            }
            case TYPE_WINDOWSHADE: {
                String windowState = getAttributeStr(KEY_WINDOW_SHADE);
                // Opening, open and partially open count as on. Any other shade value counts as
                // off.
                return TextUtils.equalsIgnoreCase(windowState, VALUE_OPENING) || TextUtils.equalsIgnoreCase(windowState, VALUE_OPEN) || TextUtils.equalsIgnoreCase(windowState, VALUE_PARTIALLY_OPEN);
            }
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT:
            case TYPE_SWITCH: {
                String deviceSwitch = getAttributeStr(KEY_SWITCH);
                return TextUtils.equalsIgnoreCase(deviceSwitch, VALUE_ON);
            }
            case TYPE_FAN: {
                // for fan; see if 'switch' or 'speed' is 'on'/'!off'
                String fanSwitch = getAttributeStr(KEY_SWITCH);
                // switch takes priority over speed. For example, switch "off" with speed "high"
                // gives false. A fan with no switch attribute is on for any speed other than off.
                if (fanSwitch != null) return TextUtils.equalsIgnoreCase(fanSwitch, VALUE_ON);
                String fanSpeed = getAttributeStr(KEY_SPEED);
                if (fanSpeed != null) return !TextUtils.equalsIgnoreCase(fanSpeed, VALUE_OFF);
                return false;
            }
            case TYPE_WATER_SENSOR: {
                String waterStatus = getAttributeStr(KEY_WATER);
                return TextUtils.equalsIgnoreCase(waterStatus, VALUE_WET);
            }
            case TYPE_BLINK_API:
            case TYPE_BLINK_CAMERA: {
                String armedState = getAttributeStr(KEY_ARMED);
                return TextUtils.equalsIgnoreCase(armedState, VALUE_TRUE);
            }
            case TYPE_ACCELERATION: {
                String accelerationState = getAttributeStr(KEY_ACCELERATION);
                return TextUtils.equalsIgnoreCase(accelerationState, VALUE_ACTIVE);
            }
            case TYPE_LOCK: {
                String lockState = getAttributeStr(KEY_LOCK);
                return !TextUtils.equalsIgnoreCase(lockState, VALUE_LOCKED);
            }
            case TYPE_FOLDER: {
                // if any device in "folder" is on, return true
                List<HubitatDevice> folderDevices = getFolderDevices();
                // Looked up once, outside the loop, for the per-child type overrides.
                DashboardConfig dashboardConfig = DashboardConfig.getInstance();
                for (HubitatDevice device : folderDevices) {
                    DeviceType childDeviceType = device.getDeviceType();
                    // Each child is judged by the type DashboardConfig assigns it, not its
                    // computed one. Children whose computed type is a folder are skipped, so
                    // folders nested in folders are not recursed into.
                    if (childDeviceType != DeviceType.TYPE_FOLDER && device.isDeviceOn(dashboardConfig.getDeviceType(device))) return true;
                }
                return false;
            }
            case TYPE_POWER_METER: {
                String switchState = getAttributeStr(KEY_SWITCH);
                // An empty switch value falls through to the power reading, the same as a missing
                // one.
                if (TextUtils.notEmpty(switchState)) {
                    return TextUtils.equalsIgnoreCase(switchState, VALUE_ON);
                }
                // Power "12.5" gives true and "0" gives false. An unparsable value is logged by
                // getAttributeFloat, falls back to 0, and counts as off.
                float powerState = getAttributeFloat(KEY_POWER, 0);
                return powerState > 0;
            }
            case TYPE_VARIABLE_BOOLEAN: {
                String varState = getAttributeStr(KEY_VARIABLE);
                // Boolean.parseBoolean is true only for "true" in any letter case, and false for
                // null or anything else.
                return Boolean.parseBoolean(varState);
            }
            default: {
                // for everything else; if there is a 'switch' attribute, use it
                String switchState = getAttributeStr(KEY_SWITCH);
                // Types not listed above, such as thermostats or buttons, follow a switch
                // attribute when they have one, and are off otherwise.
                if (switchState != null) return TextUtils.equalsIgnoreCase(switchState, VALUE_ON);
                return false;
            }
        }
    }

    /**
     * The cache holds whatever Number type was stored first. If getAttributeFloat has cached 21.7f
     * for a key, this returns 21 through intValue, while with no cache entry
     * Integer.parseInt("21.7") fails and this returns null. The result therefore depends on which
     * getter ran first.
     */
    public Integer getAttributeInt(String key) {
        if (cachedValueMap != null) {
            Number number = cachedValueMap.get(key);
            if (number != null) return number.intValue();
        }
        String value = getAttributeStr(key);
        if (value == null) return null;
        try {
            Integer intValue = Integer.parseInt(value);
            setCachedValue(key, intValue);
            return intValue;
        } catch (NumberFormatException ex) {
            // A failed parse is not cached, so every call on a bad value parses again and logs
            // again.
            log.warn("getAttributeInt: bad value: {} for {}", value, key);
        }
        return null;
    }

    /**
     * The default is used for a missing key and for an unparsable value alike.
     */
    public int getAttributeInt(String key, int defaultValue) {
        Integer value = getAttributeInt(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Same cache-first flow as getAttributeInt. A value first cached as Integer 50 comes back as
     * 50.0f.
     */
    public Float getAttributeFloat(String key) {
        if (cachedValueMap != null) {
            Number number = cachedValueMap.get(key);
            if (number != null) return number.floatValue();
        }

        String value = getAttributeStr(key);
        if (value == null) return null;
        try {
            // Float.parseFloat accepts integer strings, so "50" gives 50.0f and caches a Float.
            Float floatValue = Float.parseFloat(value);
            setCachedValue(key, floatValue);
            return floatValue;
        } catch (NumberFormatException ex) {
            log.warn("getAttributeFloat: bad value: {} for {}", value, key);
        }
        return null;
    }

    public float getAttributeFloat(String key, float defaultValue) {
        Float value = getAttributeFloat(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Long.parseLong rejects decimals, so "12.5" gives null unless a number is already cached, in
     * which case it is truncated through longValue.
     */
    public Long getAttributeLong(String key) {
        if (cachedValueMap != null) {
            Number number = cachedValueMap.get(key);
            if (number != null) return number.longValue();
        }

        String value = getAttributeStr(key);
        if (value == null) return null;
        try {
            Long longValue = Long.parseLong(value);
            setCachedValue(key, longValue);
            return longValue;
        } catch (NumberFormatException ex) {
            log.warn("getAttributeLong: bad value: {} for {}", value, key);
        }
        return null;
    }

    public long getAttributeLong(String key, long defaultValue) {
        Long longValue = getAttributeLong(key);
        return longValue != null ? longValue : defaultValue;
    }

    public boolean getAttributeBoolean(String key) {
        return getAttributeBoolean(key, false);
    }

    /**
     * Uses the default only when the key is missing. A present but non-boolean value such as "yes"
     * gives false, not the default.
     */
    public boolean getAttributeBoolean(String key, boolean defaultValue) {
        String value = getAttributeStr(key);
        if (value == null) return defaultValue;
        return Boolean.parseBoolean(value);
    }

    /**
     * Builds a new list of command names on each call, skipping null and empty ones. Changing the
     * result does not affect the device.
     */
    public List<String> getCommands() {
        List<String> list = new ArrayList<>();
        if (commands == null) return list;
        for (DeviceCommand command : commands) {
            if (TextUtils.notEmpty(command.command)) list.add(command.command);
        }
        return list;
    }

    /**
     * returns keys of attributes whose values contain HTML
     */
    public List<String> getHtmlAttributes() {
        // Reads attributeMap directly, so pending values are not checked. Which values count as
        // HTML is up to UiUtils.hasHtmlText.
        List<String> idList = new ArrayList<>();
        if (attributes == null || attributes.attributeMap == null) return idList;
        for (Map.Entry<String, String> entry : attributes.attributeMap.entrySet()) {
            // check value for HTML
            String value = entry.getValue();
            // Keys come back in the attribute map's own iteration order.
            if (UiUtils.hasHtmlText(value)) idList.add(entry.getKey());
        }
        return idList;
    }

    /**
     * setUpdating(true) only sets the flag, and pending values are added separately through
     * setUpdatingAttribute. setUpdating(false) throws away every pending value, their cached
     * numbers and the retry counter.
     */
    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;

        // if we're no longer updating, clear any 'updating attributes'
        if (!isUpdating) {
            if (updatingAttributes != null) {
                // remove from cache
                if (cachedValueMap != null) {
                    // The keys are taken from a snapshot before evictAll, because after eviction
                    // there would be nothing left to name the cache entries that must go.
                    Set<String> keys = updatingAttributes.snapshot().keySet();
                    for (String key : keys) {
                        cachedValueMap.remove(key);
                    }
                }
                // After this, getAttributeStr returns the stored hub values again. The retry
                // counter attribute is then removed through setAttribute with a null value.
                updatingAttributes.evictAll();
            }

            // also clear any retry count
            setAttribute(VKEY_RETRY_COUNT, null);
        }
    }

    /**
     * Registers a value that masks the stored one until confirmed or cleared. It does not set
     * isUpdating, so callers also call setUpdating(true).
     */
    public void setUpdatingAttribute(String key, String value) {
        // this value will override actual value
        if (updatingAttributes == null) {
            // Holds at most 10 keys. Adding an eleventh evicts the least recently used pending
            // value, which then stops masking the stored value.
            updatingAttributes = new LruCache<>(10);
        }
        // LruCache rejects null values, so null is handled as an explicit removal of the pending
        // value.
        if (value == null) {
            updatingAttributes.remove(key);
        } else {
            updatingAttributes.put(key, value);
        }
        // remove from cache
        if (cachedValueMap != null) {
            cachedValueMap.remove(key);
        }
    }

    /**
     * Virtual tiles live only on the dashboard, and getDeviceType checks their ids before anything
     * else.
     */
    public boolean isVirtualDevice() {
        return TextUtils.startsWith(this.id, ID_PREFIX);
    }

    /**
     * Returns false without writing when the id is already listed, so each id appears at most
     * once. Otherwise the list is written back as JSON and its size as a string. Both are written
     * together so the count matches the list.
     */
    public boolean addToFolder(String linkedDeviceId) {
        List<String> folderDeviceIds = getFolderContents();
        // getFolderContents returns an empty list for anything that is not TYPE_FOLDER.
        if (folderDeviceIds.contains(linkedDeviceId)) {
            // already added to this folder
            return false;
        }

        // add to "linked" list
        folderDeviceIds.add(linkedDeviceId);
        log.debug("addToFolder: added device:{} to folder:{}", linkedDeviceId, getName());

        // convert to json, save as tile attribute
        setAttribute(VKEY_FOLDER_ITEMS, GsonHelper.toJson(folderDeviceIds));
        // Stored as a decimal string, for example "3" after the third add.
        setAttribute(VKEY_FOLDER_NUM_ITEMS, String.valueOf(folderDeviceIds.size()));
        return true;
    }

    /**
     * Writes the list and count back even when the id was not present, so the attributes are
     * rewritten without any change.
     */
    public void removeFromFolder(String linkedDeviceId) {
        List<String> folderDeviceIds = getFolderContents();

        // List.remove(Object) removes only the first occurrence, and addToFolder keeps ids unique.
        folderDeviceIds.remove(linkedDeviceId);
        log.debug("removeFromFolder: removed device:{} from folder:{}", linkedDeviceId, getName());

        setAttribute(VKEY_FOLDER_ITEMS, GsonHelper.toJson(folderDeviceIds));
        setAttribute(VKEY_FOLDER_NUM_ITEMS, String.valueOf(folderDeviceIds.size()));
    }

    /**
     * Gated on the tile type, so callers get an empty list for non-folders even when a folderItems
     * attribute exists.
     */
    public List<String> getFolderContents() {
        if (getDeviceType() != DeviceType.TYPE_FOLDER) return new ArrayList<>();
        // parse folder items from json tile attribute
        return GsonHelper.stringToList(getAttributeStr(HubitatDevice.VKEY_FOLDER_ITEMS), String.class);
    }

    /**
     * Same parse without the type gate. getFolderDevices relies on it, so isDeviceOn's folder
     * branch works even for a tile classified by a user override.
     */
    public List<String> getFolderDeviceIdList() {
        return GsonHelper.stringToList(getAttributeStr(HubitatDevice.VKEY_FOLDER_ITEMS), String.class);
    }

    /**
     * Resolves ids through the HubitatManager singleton. Ids it does not know are handled by
     * getDevicesByIdList, not here.
     */
    public List<HubitatDevice> getFolderDevices() {
        List<String> idList = getFolderDeviceIdList();
        HubitatManager hubitatManager = HubitatManager.getInstance();
        return hubitatManager.getDevicesByIdList(idList);
    }

    /**
     * copies attributes (except custom tile attributes), missing capabilities and commands,
     * name/label/type and updating state from another device
     */
    public void copyDevice(HubitatDevice deviceCopy) {
        // copy attributes
        if (deviceCopy.attributes != null) {
            // Writes straight into attributes.attributeMap, so attributes must already exist on
            // this device. Keys are only added or overwritten, never removed.
            for (Map.Entry<String, String> entry : deviceCopy.attributes.attributeMap.entrySet()) {
                String key = entry.getKey();
                // skip virtual device attributes (ie user specified tile config, copy id, etc)
                if (HubitatUtils.isCustomAttributeKey(key)) {
                    // Skipping custom keys keeps this tile's own layout and settings, while
                    // hub-reported values come from the source.
                    continue;
                }
                attributes.attributeMap.put(key, entry.getValue());
            }
        }
        // Capabilities and commands are merged as a union using List.contains, the same way as in
        // update().
        if (deviceCopy.capabilities != null) {
            if (capabilities == null) capabilities = new ArrayList<>();
            for (DeviceCapability capability : deviceCopy.capabilities) {
                if (!capabilities.contains(capability)) capabilities.add(capability);
            }
        }
        if (deviceCopy.commands != null) {
            if (commands == null) commands = new ArrayList<>();
            for (DeviceCommand command : deviceCopy.commands) {
                if (!commands.contains(command)) commands.add(command);
            }
        }
        // copy name/label/type
        name = deviceCopy.name;
        label = deviceCopy.label;
        type = deviceCopy.type;

        // Name, label and type are copied even when null, but room is not copied. The memoized
        // deviceType is kept as it is; only update() clears it.
        isUpdating = deviceCopy.isUpdating;
        isRecentlyChanged = deviceCopy.isRecentlyChanged;

        // copy 'updating' attributes
        if (deviceCopy.updatingAttributes != null) {
            // Pending values are replaced as a whole only when the source has a cache. If the
            // source's cache is null, this device keeps its own pending values.
            if (updatingAttributes == null) {
                updatingAttributes = new LruCache<>(10);
            } else {
                updatingAttributes.evictAll();
            }
            for (Map.Entry<String, String> entry : deviceCopy.updatingAttributes.snapshot().entrySet()) {
                updatingAttributes.put(entry.getKey(), entry.getValue());
            }
        }

        // wipe cache
        if (cachedValueMap != null) {
            // Attribute strings may have changed above, so every parsed number is dropped and will
            // be re-parsed on demand.
            cachedValueMap.evictAll();
        }
    }

    /**
     * Section tiles take the configured column count and exit-folder tiles always take 1. Other
     * tiles use tileWidth, falling back to 2 when the config marks the id as wide, else 1. For
     * example, no tileWidth with wide mode on gives 2.
     */
    public int getColSpan() {
        DashboardConfig config = DashboardConfig.getInstance();

        DeviceType deviceType = getDeviceType();
        // these have custom widths
        if (deviceType == DeviceType.TYPE_SECTION) {
            // colSpan is read from the dashboard config, not from any tile attribute.
            return config.colSpan;
        } else if (deviceType == DeviceType.TYPE_EXIT_FOLDER) {
            return 1;
        }

        // use attribute SPAN value otherwise
        return getAttributeInt(VKEY_TILE_WIDTH, config.isWideMode(id) ? 2 : 1);
    }

    /**
     * The int overload stores "3" and caches 3. The config records any width of 2 or more as wide,
     * so getColSpan's fallback keeps the tile wide even if the attribute is later removed.
     */
    public void setColSpan(int value) {
        setAttribute(VKEY_TILE_WIDTH, value);
        // keep track of "wide" span
        DashboardConfig.getInstance().setWideMode(id, value >= 2);
    }

    /**
     * Same pattern as getColSpan, using tileHeight and the config's tall-tile flag. Exit-folder
     * tiles are fixed at one row.
     */
    public int getRowSpan() {
        DeviceType deviceType = getDeviceType();
        if (deviceType == DeviceType.TYPE_EXIT_FOLDER) return 1;

        // use attribute SPAN value otherwise
        // Tall tile check
        DashboardConfig config = DashboardConfig.getInstance();
        // A non-numeric tileHeight makes getAttributeInt log and return null, so the tall-tile
        // fallback applies.
        return getAttributeInt(VKEY_TILE_HEIGHT, (config.isTallTile(id) ? 2 : 1));
    }

    /**
     * Any height of 2 or more marks the tile as tall in the config.
     */
    public void setRowSpan(int value) {
        setAttribute(VKEY_TILE_HEIGHT, value);
        // keep track of "tall tile" span
        DashboardConfig.getInstance().setTallTile(id, value >= 2);
    }

    /**
     * generate a push/toggle command (as key/value pair)
     */
    public HubCommand getToggleCommand(DeviceType deviceType, Boolean newValue) {
        // if no device type specified; use "default" for device
        if (deviceType == null) {
            // A null type means the computed classification. Callers pass a type to honour a user
            // override.
            deviceType = getDeviceType();
        }

        // Without an explicit value the command inverts the current state. A switch reading "on"
        // gives isDeviceOn true, so newValue becomes false and the result is "off" with
        // switch=off.
        if (newValue == null) {
            // no new value specified; toggle current state
            boolean isCurrentOn = isDeviceOn(deviceType);
            newValue = !isCurrentOn;
        }

        String command = null;
        String param = null;
        String updateAttName = null;
        String updateAttValue = null;
        // Each branch sets the command, an optional parameter, and the attribute name and value
        // that the command should produce. Branches that set no command make the method return
        // null.
        switch (deviceType) {
            case TYPE_LIFE360:
                // if new value is true, "departed" otherwise "arrived"
                if (hasCommand(COMMAND_ARRIVED)) {
                    // Only devices that actually offer the arrived command get a presence toggle.
                    // Otherwise command stays null and the method returns null.
                    command = (newValue) ? COMMAND_DEPARTED : COMMAND_ARRIVED;
                    updateAttName = KEY_PRESENCE;
                    updateAttValue = (newValue) ? VALUE_NOT_PRESENT : VALUE_PRESENT;
                }
                break;
            case TYPE_PRESENCE_SENSOR:
                // if new value is true, "departed" otherwise "arrived"
                command = (newValue) ? COMMAND_DEPARTED : COMMAND_ARRIVED;
                // Unlike the TYPE_LIFE360 branch, this sends the commands without first checking
                // that the device offers them.
                updateAttName = KEY_PRESENCE;
                updateAttValue = (newValue) ? VALUE_NOT_PRESENT : VALUE_PRESENT;
                break;
            case TYPE_MOON_PHASE:
            case TYPE_TEMP_SENSOR:
            case TYPE_HUMIDITY_SENSOR:
            case TYPE_LIGHT_SENSOR:
            case TYPE_MULTI_SENSOR:
            case TYPE_POWER_METER:
            case TYPE_WATER_SENSOR:
            case TYPE_ACCELERATION:
            case TYPE_SMOKE_DECTECTOR:
            case TYPE_CO2_DECTECTOR:
            case TYPE_BATTERY:
            case TYPE_HTML:
            case TYPE_REMOTE:
            case TYPE_IMAGE_CAPTURE:
            case TYPE_APPURL:
            case TYPE_GAMETIME_SCHEDULE:
            case TYPE_EMPTY:
            case TYPE_VIDEO: // virtual video device
            case TYPE_IMAGEVIEW: // virtual image view
            case TYPE_ALARM:
            case TYPE_WEATHER:
            case TYPE_WINDOWSHADE:
                // these devices do not have a toggle command
                break;
            // Only a device reporting exactly one button gets a push of button "1". A missing or
            // unparsable button count yields no command.
            case TYPE_BUTTON: {
                Integer numButtons = getAttributeInt(KEY_NUM_BUTTONS);
                // only supported for single-button devices
                if (numButtons != null && numButtons == 1) {
                    // No attribute name is set, so addAttribute ignores the pair and the command
                    // carries no map of expected attribute values.
                    command = "push";
                    param = "1";
                }
                break;
            }
            case TYPE_CHIME:
            case TYPE_MOBILE_DEVICE:
            case TYPE_DAD_JOKES: {
                // these devices do not have a toggle command
                break;
            }
            // Speakers and fans are toggled through switch on/off, even though isDeviceOn judges
            // speakers by playback status.
            case TYPE_FAN:
            case TYPE_SPEAKER:
            case TYPE_LIGHT:
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_SWITCH: {
                // if new value is true, turn on
                command = (newValue) ? COMMAND_ON : COMMAND_OFF;
                // The expected attribute value mirrors the command, so callers can show the new
                // state before the hub confirms it.
                updateAttName = KEY_SWITCH;
                updateAttValue = (newValue) ? VALUE_ON : VALUE_OFF;
                break;
            }
            case TYPE_VARIABLE_BOOLEAN: {
                // The value is sent as the command parameter and also recorded as the expected
                // variable value.
                param = (newValue) ? VALUE_TRUE : VALUE_FALSE;
                updateAttValue = (newValue) ? VALUE_TRUE : VALUE_FALSE;

                command = COMMAND_SET_VARIABLE;
                updateAttName = KEY_VARIABLE;
                break;
            }
            case TYPE_LOCK: {
                // if new value is true, unlock, otherwise lock
                command = (newValue) ? COMMAND_UNLOCK : COMMAND_LOCK;
                // True means unlock, matching isDeviceOn, where any lock state other than locked
                // counts as on.
                updateAttName = KEY_LOCK;
                updateAttValue = (newValue) ? VALUE_UNLOCKED : VALUE_LOCKED;
                break;
            }
            case TYPE_GARAGE: {
                // if new value is true, open, otherwise close
                command = (newValue) ? COMMAND_OPEN : COMMAND_CLOSE;
                updateAttName = KEY_DOOR;
                updateAttValue = (newValue) ? VALUE_OPEN : VALUE_CLOSED;
                break;
            }
            case TYPE_VALVE: {
                // if new value is true, open, otherwise close
                command = (newValue) ? COMMAND_OPEN : COMMAND_CLOSE;
                updateAttName = KEY_VALVE;
                updateAttValue = (newValue) ? VALUE_OPEN : VALUE_CLOSED;
                break;
            }
            case TYPE_UPDATE_AVAILABLE:
                // nothing to update
                break;
            case TYPE_EXIT_FOLDER:
            case TYPE_SECTION:
                // nothing to update
                break;
            default:
                // no toggle command for everything else
                break;
        }

        // build the command for REST API
        if (command != null) {
            // addAttribute ignores a null name, so commands without an expected attribute get no
            // updateAttributes map.
            HubCommand pushCommand = new HubCommand(command, param);
            pushCommand.addAttribute(updateAttName, updateAttValue);
            return pushCommand;
        }
        // Null tells the caller that this tile type has no toggle, or that the device did not
        // qualify for one.
        return null;
    }

    /**
     * Lombok generates the no-arg constructor, toString and the getter for updateAttributes.
     */
    @NoArgsConstructor
    @ToString
    public static class HubCommand {
        public String command;

        // optional parameter for command
        public String param;

        // attribute to update when command is pushed
        @Getter
        private Map<String, String> updateAttributes;

        /**
         * Creates a command with no parameter, leaving param null.
         */
        public HubCommand(String command) {
            this.command = command;
        }

        public HubCommand(String command, String param) {
            this.command = command;
            this.param = param;
        }

        /**
         * Null names are ignored, and the map is created on the first real pair, so
         * updateAttributes stays null for commands with none. HashMap accepts a null value under a
         * real name.
         */
        public void addAttribute(String name, String value) {
            if (name == null) return;
            if (updateAttributes == null) {
                updateAttributes = new HashMap<>();
            }
            updateAttributes.put(name, value);
        }
    }

    /**
     * Copy tiles keep their source device's id in copyDeviceId, and it takes precedence here.
     * Otherwise the tile's own id is returned.
     */
    public String getRealDeviceId() {
        String realDeviceId = getAttributeStr(VKEY_COPY_DEVICE_ID);
        realDeviceId = TextUtils.firstValid(realDeviceId, id);
        return realDeviceId;
    }

    /**
     * Names the attribute whose value mainly decides how the tile looks, or null when there is
     * none. Passing a null type throws in the switch.
     */
    public String getPrimaryAttribute(DeviceType deviceType) {
        switch (deviceType) {
            // Folders take their state from their children in isDeviceOn, so they have no
            // attribute of their own.
            case TYPE_FOLDER:
                return null;
            // Power meters map to switch here, while isDeviceOn falls back to the power reading
            // when there is no switch value.
            case TYPE_POWER_METER:
            case TYPE_FAN:
            case TYPE_LIGHT:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_SWITCH:
                return KEY_SWITCH;
            case TYPE_GARAGE:
                return KEY_DOOR;
            case TYPE_SENSOR:
            case TYPE_SENSOR_DOOR:
            case TYPE_SENSOR_WINDOW:
                return KEY_CONTACT;
            case TYPE_PRESENCE_SENSOR:
            case TYPE_LIFE360:
                return KEY_PRESENCE;
            case TYPE_SPEAKER:
            case TYPE_MUSICPLAYER:
                return KEY_STATUS;
            case TYPE_ALARM:
                return KEY_ALARM;
            case TYPE_SENSOR_MOTION:
                return KEY_MOTION;
            case TYPE_LOCK:
                return KEY_LOCK;
            case TYPE_WATER_SENSOR:
                return KEY_WATER;
            case TYPE_BLINK_API:
            case TYPE_BLINK_CAMERA:
                return KEY_ARMED;
            case TYPE_ACCELERATION:
                return KEY_ACCELERATION;
            case TYPE_VALVE:
                return KEY_VALVE;
            case TYPE_WINDOWSHADE:
                return KEY_WINDOW_SHADE;
            case TYPE_VARIABLE:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
            case TYPE_VARIABLE_BOOLEAN:
                return KEY_VARIABLE;
            case TYPE_VARIABLE_DATE:
                return KEY_DATETIME;
            default:
                return null;
        }
    }
}
