/*
 * Builds and refreshes home-screen widgets that each show one hub device, and schedules their
 * periodic refresh. Each widget's settings are stored as JSON under a "WIDGET-<id>" preference and
 * mirrored into the manager's widget map. createDeviceView reads those settings, looks up the
 * device, gets the label, text and icon from getWidgetValues, and returns RemoteViews whose image
 * Glide fills in later. scheduleUpdate sets one alarm that sends ACTION_UPDATE with every current
 * widget id to WidgetService after the stored interval, using an inexact alarm when exact alarms
 * are unavailable.
 */
package com.norviro.hubitat.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetHelper {
    private static final Logger log = LoggerFactory.getLogger(WidgetHelper.class);

    // intent actions
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    /**
     * ACTION_UPDATE is sent as is, while ACTION_CLICK gets "-<widgetId>" appended before use.
     */
    public static final String ACTION_CLICK = "ACTION_CLICK";

    /**
     * Request codes passed to Utils.getIntentService: one for per-widget click intents, one for
     * the shared update alarm.
     */
    public static final int REQUEST_UPDATE = 1001;
    public static final int REQUEST_CLICK = 1002;
    /**
     * Sizes are in dp, applied with COMPLEX_UNIT_DIP; the text and label defaults seed every new
     * WidgetPrefs.
     */
    public static final int DEFAULT_WIDGET_TEXT_SIZE = 30;
    public static final int MAX_WIDGET_TEXT_SIZE = 90;
    public static final int DEFAULT_WIDGET_LABEL_SIZE = 13;

    /**
     * build DEVICE view
     */
    public static RemoteViews createDeviceView(Context context, int widgetId) {
        // With forceCreate true, a widget with no saved settings gets default WidgetPrefs with a
        // null deviceId instead of a null object.
        WidgetPrefs widgetPrefs = getWidgetPrefs(widgetId, true);
        HubitatDevice device = HubitatManager.getInstance().getDeviceById(widgetPrefs.deviceId);

        // setup click-view
        Intent clickIntent = new Intent(context, WidgetService.class);
        // Each widget gets its own action, e.g. "ACTION_CLICK-42", because Android matches pending
        // intents by action and ignores extras, so the id extra alone would not keep widgets
        // apart.
        clickIntent.setAction(ACTION_CLICK + "-" + widgetId);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent clickPending = Utils.getIntentService(context, REQUEST_CLICK, clickIntent);

        // With no matching device, a placeholder with the logo and "Configure" is shown, and
        // tapping it still sends this widget's click intent.
        if (device == null) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_single_device);
            rv.setImageViewResource(R.id.deviceImageView, R.drawable.logo);
            rv.setTextViewText(R.id.nameTextView, "Configure");
            rv.setOnClickPendingIntent(R.id.deviceView, clickPending);
            return rv;
        }
        WidgetValues widgetValues = getWidgetValues(context, device, widgetPrefs);

        RemoteViews rv;
        // Camera and image-view devices use the image layout, and every other type shares the
        // single-device layout.
        switch (widgetValues.type) {
            case WIDGET_IMAGE:
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_image);
                break;

            case WIDGET_SINGLE_DEVICE:
            default:
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_single_device);
                break;
        }

        // The same click intent is bound whichever layout was chosen.
        rv.setOnClickPendingIntent(R.id.deviceView, clickPending);

        // A label size of 7 hides the label, and any other value is used as its size in dp, e.g.
        // the default 13 draws the name at 13dp.
        boolean showLabel = (widgetPrefs.labelSize != 7);
        rv.setViewVisibility(R.id.nameTextView, showLabel ? View.VISIBLE : View.GONE);
        if (showLabel) {
            rv.setTextViewText(R.id.nameTextView, widgetValues.label);
            rv.setTextViewTextSize(R.id.nameTextView, TypedValue.COMPLEX_UNIT_DIP, widgetPrefs.labelSize);
        }

        // Value text shows only when getWidgetValues produced some and the text size isn't 7; a
        // humidity sensor with no reading leaves text null, so the text is hidden and the icon is
        // drawn at full opacity.
        boolean showText = (widgetValues.text != null && widgetPrefs.textSize != 7);
        rv.setViewVisibility(R.id.deviceText, showText ? View.VISIBLE : View.GONE);
        if (showText) {
            rv.setTextViewText(R.id.deviceText, widgetValues.text);
            rv.setTextViewTextSize(R.id.deviceText, TypedValue.COMPLEX_UNIT_DIP, widgetPrefs.textSize);

            // 'faded' color to not compete with text (0-255)
            rv.setInt(R.id.deviceImageView, "setImageAlpha", 30);
        } else {
            // 'full' color for image (0-255)
            rv.setInt(R.id.deviceImageView, "setImageAlpha", 255);
        }

        // Glide is bound to the application context so the load follows the app's lifecycle rather
        // than a short-lived component's.
        Context appContext = context.getApplicationContext();
        RequestBuilder<Bitmap> requestBuilder = null;
        // A non-empty custom image URL takes priority over the built-in icon; with no URL and
        // iconId 0, no image is loaded.
        if (TextUtils.notEmpty(widgetValues.customImageUrl)) {
            // The signature changes on every call, so Glide refetches the URL instead of reusing a
            // cached bitmap, which keeps image-device pictures current.
            ObjectKey signatureKey = new ObjectKey(String.valueOf(System.currentTimeMillis()));
            requestBuilder = Glide.with(appContext)
                    .asBitmap()
                    .signature(signatureKey)
                    .load(widgetValues.customImageUrl);
        } else if (widgetValues.iconId != 0) {
            requestBuilder = Glide.with(appContext).asBitmap().load(widgetValues.iconId);
        }

        if (requestBuilder != null) {
            // AppWidgetTarget pushes the bitmap into this widget's RemoteViews once the load
            // finishes, so the picture arrives after the views are returned and applied.
            AppWidgetTarget target = new AppWidgetTarget(context, R.id.deviceImageView, rv, widgetId);
            requestBuilder.into(target);
        }

        return rv;
    }

    public enum WidgetType {
        WIDGET_SINGLE_DEVICE, WIDGET_IMAGE,
    }

    // details associated with a single widget
    public static class WidgetValues {
        /**
         * type picks the layout; text left null hides the value line; iconId 0 means no built-in
         * drawable; a non-empty customImageUrl replaces the icon.
         */
        public WidgetType type;
        public String label;
        public String text;
        public int iconId;
        public String customImageUrl;
    }

    /**
     * get details for for given device
     */
    public static WidgetValues getWidgetValues(Context context, HubitatDevice device, WidgetPrefs widgetPrefs) {
        WidgetValues widgetData = new WidgetValues();

        // A null device yields an object with every field unset, type included.
        if (device == null) return widgetData;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        DeviceType deviceType = dashboardConfig.getDeviceType(device);

        switch (deviceType) {
            case TYPE_IMAGE_CAPTURE:
            case TYPE_IMAGEVIEW:
                widgetData.type = WidgetType.WIDGET_IMAGE;
                break;

            default:
                widgetData.type = WidgetType.WIDGET_SINGLE_DEVICE;
                break;
        }

        widgetData.label = TextUtils.firstValid(widgetPrefs.deviceName, device.getName());

        // set icon (use 'full' versions of light icons)
        boolean isOn = device.isDeviceOn(deviceType);
        // The icon follows the on/off state; the type-specific cases below may overwrite it or
        // clear it to 0.
        widgetData.iconId = isOn ? deviceType.iconOnId : deviceType.iconOffId;
        if (widgetData.iconId == R.drawable.device_light_on)
            widgetData.iconId = R.drawable.device_light_on_full;
        if (widgetData.iconId == R.drawable.device_light_off)
            widgetData.iconId = R.drawable.device_light_off_full;

        // check for custom icon
        widgetData.customImageUrl = dashboardConfig.getDeviceCustomIcon(device, isOn);

        // Image types replace any custom icon URL with the device's image URL, so a custom icon
        // never shows for them.
        switch (deviceType) {
            case TYPE_IMAGE_CAPTURE:
            case TYPE_IMAGEVIEW: {
                // use device image URL
                widgetData.customImageUrl = HubitatUtils.getDeviceImage(device);
                break;
            }

            case TYPE_TEMP_SENSOR:
            case TYPE_WEATHER:
            case TYPE_THEROMOSTAT: {
                widgetData.text = DeviceThermostatView.getTemperatureText(device, "temperature");
                break;
            }

            case TYPE_HUMIDITY_SENSOR: {
                Float humidity = device.getAttributeFloat("humidity");
                // With no humidity reading, text stays null and the widget shows only the icon.
                if (humidity != null) widgetData.text = Utils.roundFloatToString(humidity) + "%";
                break;
            }

            case TYPE_VARIABLE:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
            case TYPE_VARIABLE_BOOLEAN: {
                widgetData.text = device.getAttributeStr("variable");
                // Variables show their raw value and clear the built-in icon, so an image appears
                // only if a custom icon URL was found.
                widgetData.iconId = 0;
                break;
            }

            case TYPE_VARIABLE_DATE: {
                widgetData.text = HubitatUtils.getFormattedDateVariable(device);
                widgetData.iconId = 0;
                break;
            }

            case TYPE_LIGHT_SENSOR: {
                Float level = device.getAttributeFloat("illuminance");
                if (level != null) widgetData.text = Utils.roundFloatToString(level);
                break;
            }

            // "evening" and "night" share the night icon, and any other mode keeps the on/off icon
            // chosen earlier.
            case TYPE_MODE: {
                // show current mode
                widgetData.text = device.getAttributeStr("mode");
                // set icon
                if (TextUtils.equalsIgnoreCase(widgetData.text, "day"))
                    widgetData.iconId = R.drawable.device_mode_day;
                else if (TextUtils.equalsIgnoreCase(widgetData.text, "evening"))
                    widgetData.iconId = R.drawable.device_mode_night;
                else if (TextUtils.equalsIgnoreCase(widgetData.text, "night"))
                    widgetData.iconId = R.drawable.device_mode_night;
                else if (TextUtils.equalsIgnoreCase(widgetData.text, "away"))
                    widgetData.iconId = R.drawable.device_mode_away;
                break;
            }

            case TYPE_POWER_METER: {
                // Power is shown as the raw attribute string with no unit added.
                widgetData.text = device.getAttributeStr("power");
                break;
            }

            case TYPE_BATTERY: {
                Float battery = HubitatUtils.getBatteryLevel(device);
                // intValue truncates, e.g. 87.9 gives "87%"; the level, even when null, is still
                // passed on to pick the icon.
                if (battery != null) widgetData.text = battery.intValue() + "%";

                widgetData.iconId = HubitatUtils.getBatteryLevelIcon(battery);
                break;
            }

            case TYPE_HSM: {
                // show HSM status
                HubitatUtils.TextIconCombo textIcon = HubitatUtils.getHsmStatus(device, context);
                // HSM status replaces the label, not the value text, so the saved widget name is
                // hidden; with no status the earlier label and icon stay.
                if (textIcon != null) {
                    widgetData.label = textIcon.text;
                    widgetData.iconId = textIcon.iconId;
                }
                break;
            }

            default: {
                break;
            }
        }
        return widgetData;
    }

    // get list of all available widgets
    public static int[] getWidgetIdArr(Context context) {
        // Returns every placed widget id for WidgetProvider, whether or not it has saved settings.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        return manager.getAppWidgetIds(widget);
    }

    // update single widget
    public static void updateWidget(Context context, int widgetId) {
        // Replaces the widget's whole content; the Glide image lands in a separate update once it
        // loads.
        RemoteViews widgetView = createDeviceView(context, widgetId);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widgetId, widgetView);
    }

    /**
     * Saved as JSON by setWidgetPrefs and read back by getWidgetPrefs, so these field names form
     * the stored format.
     */
    public static class WidgetPrefs {
        public String deviceId;
        public String deviceName;
        public boolean prompt;

        // allow user to resize text
        public int labelSize = DEFAULT_WIDGET_LABEL_SIZE;
        public int textSize = DEFAULT_WIDGET_TEXT_SIZE;
    }

    /**
     * One refresh interval is shared by all widgets.
     */
    public static final String PREF_WIDGET_REFRESH_RATE = "PREF_WIDGET_REFRESH_RATE";

    // default to 5 minutes
    public static final long DEFAULT_REFRESH_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * When the stored JSON yields no object, forceCreate true returns defaults and false returns
     * null, letting scheduleUpdate tell configured widgets apart.
     */
    public static WidgetPrefs getWidgetPrefs(int widgetId, boolean forceCreate) {
        String json = PreferenceUtils.getPreferenceStr("WIDGET-" + widgetId);
        WidgetPrefs widgetPrefs = GsonHelper.fromJson(json, WidgetPrefs.class);
        if (widgetPrefs == null && forceCreate) {
            widgetPrefs = new WidgetPrefs();
        }
        return widgetPrefs;
    }

    /**
     * Writes the settings first, then records widgetId to deviceId in the manager's map so lookups
     * by widget stay in step.
     */
    public static void setWidgetPrefs(int widgetId, WidgetPrefs widgetPrefs) {
        String json = GsonHelper.toJson(widgetPrefs);
        PreferenceUtils.setPreference("WIDGET-" + widgetId, json);

        // update internal map
        HubitatManager.getInstance().getWidgetMap().put(widgetId, widgetPrefs.deviceId);
    }

    public static void removeWidget(int widgetId) {
        // Drops the saved settings and the map entry; a later getWidgetPrefs call for this id
        // returns null unless forced.
        PreferenceUtils.removePreference("WIDGET-" + widgetId);

        // update internal map
        HubitatManager.getInstance().getWidgetMap().remove(Integer.valueOf(widgetId));
    }

    // set refresh time in milliseconds
    public static void setWidgetRefresh(long widgetRefreshMs) {
        // A value of 0 makes scheduleUpdate set no alarm.
        PreferenceUtils.setPreference(PREF_WIDGET_REFRESH_RATE, widgetRefreshMs);
    }

    public static long getWidgetRefresh() {
        // Falls back to five minutes (300000 ms) when nothing is stored.
        return PreferenceUtils.getPreferenceLong(PREF_WIDGET_REFRESH_RATE, DEFAULT_REFRESH_MS);
    }

    // schedule next update based on current widgets
    public static void scheduleUpdate(Context context) {
        int[] widgetIds = WidgetHelper.getWidgetIdArr(context);

        // At least one placed widget must have saved settings; otherwise no alarm is set.
        if (widgetIds == null || widgetIds.length == 0) return;

        boolean hasWidgets = false;
        for (int widgetId : widgetIds) {
            WidgetPrefs widgetPrefs = WidgetHelper.getWidgetPrefs(widgetId, false);
            if (widgetPrefs != null) {
                hasWidgets = true;
                break;
            }
        }

        if (!hasWidgets) {
            log.debug("scheduleUpdate: no valid widget");
            return;
        }

        long nextUpdateMs = getWidgetRefresh();

        if (nextUpdateMs == 0) {
            // refresh disabled
            return;
        }

        // One alarm covers all widgets, carrying every placed id, configured or not, in
        // EXTRA_APPWIDGET_IDS.
        Intent updateIntent = new Intent(context, WidgetService.class);
        updateIntent.setAction(ACTION_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // E.g. with the default 300000 ms, the alarm fires five minutes from now.
        long nextUpdate = System.currentTimeMillis() + nextUpdateMs;
        log.info("scheduleUpdate: next update: {} (update:{}ms), ids:{}", new Date(nextUpdate), nextUpdateMs, GsonHelper.toJson(widgetIds));
        // The same request code and action are used on every call, so the new pending intent
        // matches the previous one and the alarm replaces it rather than adding another.
        PendingIntent updatePending = Utils.getIntentService(context, REQUEST_UPDATE, updateIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean didSet;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for Android 4.4 (KitKat) and higher, use setExact();
            // NOTE: on Android 12 and above, use canScheduleExactAlarms() to test if
            //       exact alarms can be scheduled
            didSet = true;
            // Below API 31 setExact is always allowed, and from API 31 canScheduleExactAlarms
            // decides; RTC alarms don't wake a sleeping device.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExact(AlarmManager.RTC, nextUpdate, updatePending);
            } else {
                didSet = false;
            }
        } else {
            didSet = false;
        }

        if (!didSet) {
            // fall back to inexact alarm
            alarmManager.set(AlarmManager.RTC, nextUpdate, updatePending);
        }
    }

}
