/*
 * Stores the dashboard's display and behaviour settings as a lazily created singleton: scalar
 * settings sit in PreferenceUtils, often with a field mirroring them, while per-device and
 * per-device-type overrides live in two maps kept as JSON in a FilePreferences store. Icon, colour
 * and sound lookups check the device override first, then the type override, then (for colours)
 * the current theme. The scope-based setters clear matching device overrides before writing the
 * new value, then save both maps and ask HubitatManager for an auto backup. It also sizes the tile
 * grid from the screen, schedules wake and sleep alarms for the screen-on window, and writes or
 * reads the whole configuration, hub credentials and device list as a JSON text file. Importing
 * logs out of the hub, rebuilds both maps and the device list, then logs back in with the imported
 * credentials.
 */
package com.norviro.hubitat.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.core.ExcludeFromSerialization;
import com.norviro.hubitat.api.models.DeviceCapability;
import com.norviro.hubitat.api.models.DeviceCommand;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.services.MainReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setters keep a field and its stored preference in step, so code that assigns the public fields
 * directly (colSpan, itemPadding, themePref and so on) changes only this in-memory copy and loses
 * the value on the next construction.
 */
public class DashboardConfig {
    private static final Logger log = LoggerFactory.getLogger(DashboardConfig.class);

    /**
     * Backup files are named prefix + name + suffix, e.g. "dashboard-hub.txt"; exportToFile builds
     * names this way and getRestoreFiles and getRestoreFilename match on both parts, so changing
     * either hides files written under the old names.
     */
    public static final String CONFIG_FILE_PREFIX = "dashboard-";
    public static final String CONFIG_FILE_SUFFIX = ".txt";

    // version written to the exported config
    private static final int CONFIG_VERSION = 3;

    /**
     * These defaults apply when a stored value is missing and, in importFromStream, when an
     * imported value falls outside its range.
     */
    public static final int DEFAULT_ITEM_CORNER_RADIUS = 5;
    public static final int DEFAULT_NAME_TEXT_SIZE = 14;
    public static final int DEFAULT_STATUS_TEXT_SIZE = 13;
    public static final int DEFAULT_ITEM_PADDING = 4;
    /**
     * The MAX_* limits are enforced only in importFromStream; setItemPadding, setIconPadding,
     * setTextPadding and setItemCornerRadius accept any value.
     */
    public static final int MAX_ITEM_PADDING = 40;
    public static final int DEFAULT_ICON_PADDING = 6;
    public static final int MAX_ICON_PADDING = 20;
    public static final int DEFAULT_TEXT_PADDING = 4;
    public static final int MAX_TEXT_PADDING = 20;
    /**
     * importFromStream replaces an imported text size outside 7..30 with the matching default,
     * while the constructor only replaces stored values that are zero or negative.
     */
    public static final int MAX_TEXT_SIZE = 30;
    public static final int MIN_TEXT_SIZE = 7;
    // maximum corner radius in dp
    public static final int MAX_ITEM_CORNER_RADIUS = 20;

    /**
     * Polling defaults work out to 600000 ms locally and 5000 ms for the cloud; the auto-home
     * default is 30000 ms.
     */
    public static final long DEFAULT_LOCAL_POLLING_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    public static final long DEFAULT_CLOUD_POLLING_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    public static final long DEFAULT_AUTO_HOME_MS = TimeUnit.SECONDS.toMillis(30);

    // maximum alpha value
    private static final int ALPHA_MAX = 255;

    // minimum tile size
    private static final int MIN_TILE_SIZE = 50;
    /**
     * updateItemSize never settles on fewer than this many columns; it raises the offset and
     * retries instead.
     */
    private static final int MIN_COLS = 2;

    /**
     * Base column counts before numColumnsOffset is added, chosen by orientation in updateItemSize
     * and getNumColumns.
     */
    private static final int COL_SPAN_PORTRAIT = 3;
    private static final int COL_SPAN_LANDSCAPE = 6;

    /**
     * setAlarm passes these as request codes to Utils.getIntentBroadcast and also picks the action
     * from them: REQUEST_WAKEUP gives ACTION_WAKEUP, and any other code gives ACTION_SLEEP.
     */
    public static final int REQUEST_WAKEUP = 1023;
    public static final int REQUEST_SLEEP = 1024;

    // grid size
    public int colSpan;
    /**
     * Set by updateItemSize to screen width / MIN_TILE_SIZE in pixels, e.g. 1080 / 50 = 21;
     * nothing in this class reads it back.
     */
    public int maxColumns;
    /**
     * Tile height in pixels, width / colSpan from the last updateItemSize run.
     */
    public int itemHeight;
    /**
     * Added to the base column count; a negative offset gives fewer, larger tiles and a positive
     * one more, smaller tiles.
     */
    public int numColumnsOffset;

    // screen on/off times
    public SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
    /**
     * Times are epoch milliseconds from Utils.getTimeFor or from storage; configureOnOffTimes
     * treats the whole pair as unset when either value is 0.
     */
    public long screenOnTime;
    public long screenOffTime;
    /**
     * The second window is optional and counts only when both of its values are non-zero.
     */
    public long screenOnTime2;
    public long screenOffTime2;
    /**
     * Holds the result of the last configureOnOffTimes run; it stays unchanged until
     * setupAlwaysOnTime evaluates the window again.
     */
    public boolean isBetweenOnOffTimes;

    /**
     * Shared formatter for temperatures; its maximum fraction digits come from the stored
     * decimal-places preference here and in setTempDecimalPlaces.
     */
    private final NumberFormat tempNumberFormat = new DecimalFormat();

    /**
     * The context comes from MainApplication when the instance is built. It must be declared
     * before filePreferences, because field initializers run in order and that initializer reads
     * it.
     */
    @ExcludeFromSerialization
    private Context context = MainApplication.getContext();

    /**
     * Named store "config" that holds the JSON of devicePrefMap and typePrefMap under the
     * PREF_DEVICE_MAP and PREF_DEVICE_TYPE_MAP keys.
     */
    private final FilePreferences filePreferences = new FilePreferences(context, PREF_CONFIG);

    // map of device id -> prefs for that device
    private final Map<String, DevicePrefs> devicePrefMap = new HashMap<>();

    // map of device type -> prefs for that type
    private final Map<DeviceType, DeviceTypePrefs> typePrefMap = new HashMap<>();

    /**
     * Public for reading; assigning it skips persistence and the colour reset that setTheme
     * performs.
     */
    public ThemePref themePref;
    public SortOrderPref sortOrderPref;

    /**
     * Read through getClickPref and changed through setClickActionPref, which also persists it.
     */
    private PrefClickAction clickPref;
    public ScreenOnPref screenOnPref;
    private boolean isDimmerSlider;
    /**
     * Any value above 0 keeps the screen on in setupAlwaysOnTime, whatever screenOnPref says.
     */
    public long screenSaverTimeout;
    private boolean hideDimmerControls;
    private boolean useDeviceNameBeforeLabel;

    // text sizes in sp
    private int nameTextSize;
    /**
     * Like nameTextSize, this is an sp size that the constructor and importFromStream fall back to
     * a default for when it is unset or invalid.
     */
    private int statusTextSize;

    // padding between items in dp
    public int itemPadding;
    /**
     * Icon and text padding are dp values persisted by their setters and range-checked only on
     * import.
     */
    public int iconPadding;
    public int textPadding;
    public int itemCornerRadius;

    private boolean showTextDropShadow;
    private boolean showBackgroundImages;
    private String backgroundImage;
    /**
     * Tile opacity from 0 to 255; setTileAlpha clamps into that range, but the constructor loads
     * the stored value as is.
     */
    public int tileAlpha;

    /**
     * volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile DashboardConfig instance = null;

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two racing threads from each building a copy. The public constructor can still create
     * separate instances that read the same storage but do not share in-memory changes.
     */
    public static DashboardConfig getInstance() {
        if (instance == null) {
            synchronized (DashboardConfig.class) {
                if (instance == null) {
                    instance = new DashboardConfig();
                }
            }
        }
        return instance;
    }

    /**
     * restoreFilePreferences runs first so both override maps are loaded, and migrated from the
     * old shared-preference form if needed, before any scalar setting is read.
     */
    public DashboardConfig() {
        // restore preferences
        restoreFilePreferences();

        themePref = PreferenceUtils.getPreferenceEnum(PREF_THEME, ThemePref.class, ThemePref.THEME_SHOW_ON);
        sortOrderPref = PreferenceUtils.getPreferenceEnum(PREF_SORT, SortOrderPref.class, SortOrderPref.SORT_TYPE);
        numColumnsOffset = PreferenceUtils.getPreferenceInt(PREF_NUM_COLS_OFFSET);
        // handle old size pref and go with this only if it's not normal
        SizePref oldSizePref = PreferenceUtils.getPreferenceEnum(PREF_ITEM_SIZE, SizePref.class, SizePref.SIZE_NORMAL);
        if (oldSizePref != SizePref.SIZE_NORMAL) {
            PreferenceUtils.removePreference(PREF_ITEM_SIZE);
            setNumColumnsOffset(SizePref.SIZE_NORMAL.ordinal() - oldSizePref.ordinal());
        }
        // Without a stored value, the click action defaults to ACTION_PROMPT_SOME and the
        // screen-on mode to SCREEN_DISABLED.
        clickPref = PreferenceUtils.getPreferenceEnum(PREF_CLICK_ACTION, PrefClickAction.class, PrefClickAction.ACTION_PROMPT_SOME);
        screenOnPref = PreferenceUtils.getPreferenceEnum(PREF_SCREEN_ON, ScreenOnPref.class, ScreenOnPref.SCREEN_DISABLED);

        // get today's day/month/year and set the time to 8am and 10pm, respectively
        screenOnTime = PreferenceUtils.getPreferenceLong(PREF_SCREEN_ON_TIME, Utils.getTimeFor(8, 0));
        screenOffTime = PreferenceUtils.getPreferenceLong(PREF_SCREEN_OFF_TIME, Utils.getTimeFor(22, 0));

        // get 2nd on/off alarm times
        screenOnTime2 = PreferenceUtils.getPreferenceLong(PREF_SCREEN_ON_TIME2);
        // Unlike the first pair, no default is given here; configureOnOffTimes ignores the second
        // window whenever either value is 0.
        screenOffTime2 = PreferenceUtils.getPreferenceLong(PREF_SCREEN_OFF_TIME2);

        isDimmerSlider = PreferenceUtils.getPreferenceBool(PREF_IS_DIMMER_SLIDER);
        hideDimmerControls = PreferenceUtils.getPreferenceBool(PREF_HIDE_DIMMER_CONTROLS);

        // text sizes
        nameTextSize = PreferenceUtils.getPreferenceInt(PREF_NAME_TEXT_SIZE);
        // A stored size of zero or less counts as unset and becomes DEFAULT_NAME_TEXT_SIZE (14);
        // statusTextSize is handled the same way with 13.
        if (nameTextSize <= 0) {
            nameTextSize = DEFAULT_NAME_TEXT_SIZE;
        }
        statusTextSize = PreferenceUtils.getPreferenceInt(PREF_STATUS_TEXT_SIZE);
        if (statusTextSize <= 0) {
            statusTextSize = DEFAULT_STATUS_TEXT_SIZE;
        }
        // Paddings and corner radius use the DEFAULT_* constants when nothing is stored, and no
        // range check happens here.
        itemPadding = PreferenceUtils.getPreferenceInt(PREF_ITEM_PADDING, DEFAULT_ITEM_PADDING);
        iconPadding = PreferenceUtils.getPreferenceInt(PREF_ICON_PADDING, DEFAULT_ICON_PADDING);
        textPadding = PreferenceUtils.getPreferenceInt(PREF_TEXT_PADDING, DEFAULT_TEXT_PADDING);
        itemCornerRadius = PreferenceUtils.getPreferenceInt(PREF_ITEM_CORNER_RADIUS, DEFAULT_ITEM_CORNER_RADIUS);
        // Drop shadow and background images are on unless they were stored as false.
        showTextDropShadow = PreferenceUtils.getPreferenceBool(PREF_SHOW_DROP_SHADOW, true);
        showBackgroundImages = PreferenceUtils.getPreferenceBool(PREF_SHOW_BACKGROUND_IMAGES, true);
        // The stored decimal-place count is applied straight to the shared temperature formatter.
        tempNumberFormat.setMaximumFractionDigits(PreferenceUtils.getPreferenceInt(PREF_TEMP_DECIMAL_PLACES));
        backgroundImage = PreferenceUtils.getPreferenceStr(PREF_BACKGROUND_IMAGE);
        // Without a stored value the tile alpha is ALPHA_MAX (255), fully opaque.
        tileAlpha = PreferenceUtils.getPreferenceInt(PREF_TILE_ALPHA, ALPHA_MAX);
        // The screensaver timeout also drives setupAlwaysOnTime: anything above 0 keeps the window
        // awake.
        screenSaverTimeout = PreferenceUtils.getPreferenceLong(PREF_SCREENSAVER_TIMEOUT);
        useDeviceNameBeforeLabel = PreferenceUtils.getPreferenceBool(PREF_USE_NAME_BEFORE_LABEL);
    }

    /**
     * load preferences from file
     */
    private void restoreFilePreferences() {
        // check if we have any old "shared" config prefs
        String json = PreferenceUtils.getPreferenceStr(PREF_DEVICE_MAP);
        // A legacy copy of the device map in PreferenceUtils wins. If none exists, the map is read
        // from the file store; otherwise it is parsed, written to the file and the old key
        // deleted, so the move happens only once.
        if (json == null) {
            // get from file
            json = filePreferences.getValue(PREF_DEVICE_MAP);
            // restoreDevicePrefMap clears the current map before copying in the parsed entries.
            restoreDevicePrefMap(json);
            log.trace("restoreFilePreferences: restored {} device prefs", devicePrefMap.size());
        } else {
            // everything should be in this string
            restoreDevicePrefMap(json);
            log.debug("restoreFilePreferences: OLD: restored {} device prefs", devicePrefMap.size());

            // save device preferences to file and DELETE old prefs
            saveDevicePreferences(false);
            // The legacy key is removed only after saveDevicePreferences(false) has written the
            // file, so the data sits in at least one place throughout; passing false skips
            // HubitatManager.autoBackup during construction.
            PreferenceUtils.removePreference(PREF_DEVICE_MAP);
        }

        // The type map goes through the same migrate-once step as the device map, with its own
        // key.
        json = PreferenceUtils.getPreferenceStr(PREF_DEVICE_TYPE_MAP);
        if (json == null) {
            // get from file
            json = filePreferences.getValue(PREF_DEVICE_TYPE_MAP);
            restoreTypePrefMap(json);
            log.trace("restoreFilePreferences: restored {} device type prefs", typePrefMap.size());
        } else {
            restoreTypePrefMap(json);
            log.debug("restoreFilePreferences: OLD: restored {} device type prefs", typePrefMap.size());

            // save device type preferences to file and DELETE old prefs
            saveTypePreferences(false);
            PreferenceUtils.removePreference(PREF_DEVICE_TYPE_MAP);
        }
    }

    /**
     * Replaces the contents but keeps the same map object, so references handed out by
     * getTypePrefMap stay valid; it does not save, so callers persist through saveTypePreferences.
     */
    public void restoreTypePrefMap(String json) {
        Map<DeviceType, DeviceTypePrefs> map = GsonHelper.stringToMap(json, DeviceType.class, DeviceTypePrefs.class);
        typePrefMap.clear();
        typePrefMap.putAll(map);
    }

    /**
     * Same replace-in-place as restoreTypePrefMap, for per-device overrides, also without saving.
     */
    public void restoreDevicePrefMap(String json) {
        Map<String, DevicePrefs> map = GsonHelper.stringToMap(json, String.class, DevicePrefs.class);
        devicePrefMap.clear();
        devicePrefMap.putAll(map);
    }

    /**
     * Stores the theme first. THEME_CUSTOM returns right after that, keeping all custom colours
     * and the grid colour; other themes set a grid colour and clear every icon and background
     * colour override.
     */
    public void setTheme(ThemePref pref) {
        themePref = pref;
        PreferenceUtils.setPreference(PREF_THEME, pref);
        if (themePref == ThemePref.THEME_CUSTOM) {
            return;
        }
        // update defaults
        int gridColor;
        // Only the two dark themes use black grid lines; every other built-in theme uses the
        // grid_color resource.
        switch (pref) {
            case THEME_DARK_GREY:
            case THEME_BLUE:
                gridColor = R.color.black;
                break;
            default:
                gridColor = R.color.grid_color;
                break;
        }
        setGridColor(context.getResources().getColor(gridColor));
        // reset all types/devices
        setDeviceIconColor(0, null, null, DialogHelper.ApplyChangeTo.ALL_DEVICES);
        setDeviceBackgroundColor(0, null, null, DialogHelper.ApplyChangeTo.ALL_DEVICES);

        // SAVE type preferences
        saveTypePreferences();
    }

    /**
     * This setter and the ones below update the field and write the same value to PreferenceUtils,
     * so the constructor restores it next time.
     */
    public void setSortOrderPref(SortOrderPref pref) {
        sortOrderPref = pref;
        PreferenceUtils.setPreference(PREF_SORT, pref);
    }

    public void setNumColumnsOffset(int offset) {
        numColumnsOffset = offset;
        PreferenceUtils.setPreference(PREF_NUM_COLS_OFFSET, offset);
    }

    public void setClickActionPref(PrefClickAction fullClickPref) {
        clickPref = fullClickPref;
        PreferenceUtils.setPreference(PREF_CLICK_ACTION, fullClickPref);
    }

    public void setScreenOnPref(ScreenOnPref screenOnPref) {
        this.screenOnPref = screenOnPref;
        PreferenceUtils.setPreference(PREF_SCREEN_ON, screenOnPref);
    }

    public void setNameTextSize(int textSize) {
        nameTextSize = textSize;
        PreferenceUtils.setPreference(PREF_NAME_TEXT_SIZE, textSize);
    }

    public void setStatusTextSize(int textSize) {
        statusTextSize = textSize;
        PreferenceUtils.setPreference(PREF_STATUS_TEXT_SIZE, textSize);
    }

    /**
     * Only stores the times; no alarm is rescheduled until setupAlwaysOnTime runs
     * configureOnOffTimes again.
     */
    public void setScreenOnTimes(long onTime, long offTime) {
        screenOnTime = onTime;
        PreferenceUtils.setPreference(PREF_SCREEN_ON_TIME, onTime);
        screenOffTime = offTime;
        PreferenceUtils.setPreference(PREF_SCREEN_OFF_TIME, offTime);
    }

    /**
     * Setting either value of the second pair to 0 turns the second window off in
     * configureOnOffTimes.
     */
    public void setScreenOnTimes2(long onTime, long offTime) {
        screenOnTime2 = onTime;
        PreferenceUtils.setPreference(PREF_SCREEN_ON_TIME2, onTime);
        screenOffTime2 = offTime;
        PreferenceUtils.setPreference(PREF_SCREEN_OFF_TIME2, offTime);
    }

    /**
     * A device without an entry counts as visible.
     */
    public boolean isDeviceHidden(String deviceId) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        return (prefs != null && prefs.isHidden);
    }

    /**
     * Un-hiding a device that has no entry returns at once without creating an empty entry or
     * saving. Every other path stores the flag and saves, which also starts an auto backup.
     */
    public void setDeviceHidden(String deviceId, boolean isHidden) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        if (prefs == null) {
            if (!isHidden) return;
            prefs = new DevicePrefs();
            devicePrefMap.put(deviceId, prefs);
        }
        prefs.isHidden = isHidden;
        saveDevicePreferences();
    }

    /**
     * The device's URL wins, then the type's, and there is no theme fallback, so the result may be
     * null or empty. The empty check matters because importFromStream stores "" for URLs missing
     * from the file.
     */
    public String getDeviceCustomIcon(HubitatDevice device, boolean isOn) {
        DevicePrefs devicePrefs = devicePrefMap.get(device.id);
        String customIconUrl = null;
        if (devicePrefs != null) {
            // does this device have a custom icon set? (doesn't matter what the scope is)
            customIconUrl = isOn ? devicePrefs.onIconUrl : devicePrefs.offIconUrl;
        }

        // do we have a custom icon set for the type? (doesn't matter what the scope is)
        if (TextUtils.isEmpty(customIconUrl)) {
            // getDeviceType honours a user-assigned type, so a device moved to another type picks
            // up that type's icons rather than those of its reported type.
            DeviceType deviceType = getDeviceType(device);
            DeviceTypePrefs prefs = getDeviceTypePrefs(deviceType, false);
            if (prefs != null) {
                // yes! return it
                customIconUrl = isOn ? prefs.onIconUrl : prefs.offIconUrl;
            }
        }
        return customIconUrl;
    }

    /**
     * Colour lookup falls back in three steps, with 0 meaning unset at each: device override, then
     * type override, then theme colour. For example, a device with no off colour whose type has an
     * off colour returns the type's; if both are 0, getThemeBackgroundColor decides, and that can
     * also be 0.
     */
    public int getDeviceBackgroundColor(HubitatDevice device, boolean isOn) {
        // first check if this specific device has a custom background color set
        DevicePrefs devicePrefs = devicePrefMap.get(device.id);
        int color = 0;
        if (devicePrefs != null) {
            // does this device have a custom background color set? (doesn't matter what the scope is)
            color = isOn ? devicePrefs.onBackgroundColor : devicePrefs.offBackgroundColor;
        }

        // if no custom color present; do we have a custom color set for the type?
        if (color == 0) {
            DeviceType deviceType = getDeviceType(device);
            DeviceTypePrefs prefs = getDeviceTypePrefs(deviceType, false);
            if (prefs != null) {
                // yes! return it
                color = isOn ? prefs.onBackgroundColor : prefs.offBackgroundColor;
            }
            if (color == 0) {
                // nope.. go with the theme
                color = getThemeBackgroundColor(deviceType, isOn);
            }
        }
        return color;
    }

    /**
     * Same device-then-type order as the background colour, but the theme fallback comes only from
     * getThemeIconColorId, which yields a resource for THEME_BLUE alone, so under most themes the
     * result stays 0.
     */
    public int getDeviceIconColor(HubitatDevice device, boolean isOn) {
        // first check if this specific device has a custom icon color set
        DevicePrefs devicePrefs = devicePrefMap.get(device.id);
        int color = 0;
        if (devicePrefs != null) {
            // does this device have a custom icon set? (doesn't matter what the scope is)
            color = isOn ? devicePrefs.onIconColor : devicePrefs.offIconColor;
        }

        // if no custom icon present; do we have a custom icon set for the type?
        if (color == 0) {
            DeviceType deviceType = getDeviceType(device);
            DeviceTypePrefs prefs = getDeviceTypePrefs(deviceType, false);
            if (prefs != null) {
                // yes! return it
                color = isOn ? prefs.onIconColor : prefs.offIconColor;
            }
            if (color == 0) {
                // no custom; check for custom theme
                int resourceId = getThemeIconColorId(deviceType);
                if (resourceId != 0) {
                    color = context.getResources().getColor(resourceId);
                }
            }
        }
        return color;
    }

    /**
     * Sounds follow the icon-URL rule: device first, then type, empty counts as unset, and there
     * is no theme fallback.
     */
    public String getDeviceSound(HubitatDevice device, boolean isOn) {
        // first check if this specific device has a custom sound set
        DevicePrefs devicePrefs = devicePrefMap.get(device.id);
        String sound = null;
        if (devicePrefs != null) {
            // does this device have a custom sound set? (doesn't matter what the scope is)
            sound = isOn ? devicePrefs.onSound : devicePrefs.offSound;
        }

        // do we have a custom sound set for the type? (doesn't matter what the scope is)
        if (TextUtils.isEmpty(sound)) {
            DeviceType type = getDeviceType(device);
            DeviceTypePrefs prefs = getDeviceTypePrefs(type, false);
            if (prefs != null) {
                // yes! return it
                sound = isOn ? prefs.onSound : prefs.offSound;
            }
        }
        return sound;
    }

    /**
     * -1 means the device has no custom position, matching the DevicePrefs default.
     */
    public int getSortOrder(String deviceId) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        return prefs != null ? prefs.sortOrder : -1;
    }

    /**
     * A negative order for a device with no entry is a no-op. This method only changes the
     * in-memory map; nothing reaches storage until a save method runs.
     */
    public void setSortOrder(String deviceId, int sortOrder) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        if (prefs == null) {
            if (sortOrder < 0) return;
            prefs = new DevicePrefs();
            devicePrefMap.put(deviceId, prefs);
        }
        prefs.sortOrder = sortOrder;
    }

    /**
     * Always creates an entry if needed and saves; passing null removes the override so
     * getDeviceType goes back to the device's own type.
     */
    public void setDeviceType(String deviceId, DeviceType type) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        if (prefs == null) {
            prefs = new DevicePrefs();
            devicePrefMap.put(deviceId, prefs);
        }
        prefs.deviceType = type;
        saveDevicePreferences();
    }

    /**
     * A null device resolves to TYPE_GENERIC; otherwise a stored override beats the type the
     * device reports.
     */
    public DeviceType getDeviceType(HubitatDevice device) {
        if (device == null) return DeviceType.TYPE_GENERIC;
        // check for "custom" type first
        DevicePrefs prefs = getDevicePrefs(device.id, false);
        if (prefs != null && prefs.deviceType != null) {
            return prefs.deviceType;
        }

        // nope.. go with the device's type
        return device.getDeviceType();
    }

    /**
     * Resolves an id through HubitatManager's device list; an id not in that list gives a null
     * device and therefore TYPE_GENERIC.
     */
    private DeviceType getDeviceType(String deviceId) {
        HubitatDevice device = HubitatManager.getInstance().getDeviceById(deviceId);
        return getDeviceType(device);
    }

    public boolean isWideMode(String deviceId) {
        DevicePrefs prefs = getDevicePrefs(deviceId, false);
        return (prefs != null && prefs.isWide);
    }

    /**
     * Creates an entry even when isWide is false, then saves and starts an auto backup;
     * setTallTile does the same.
     */
    public void setWideMode(String deviceId, boolean isWide) {
        DevicePrefs prefs = getDevicePrefs(deviceId, true);
        prefs.isWide = isWide;
        saveDevicePreferences();
    }

    public boolean isTallTile(String deviceId) {
        DevicePrefs prefs = getDevicePrefs(deviceId, false);
        return (prefs != null && prefs.isTall);
    }

    public void setTallTile(String deviceId, boolean isTall) {
        DevicePrefs prefs = getDevicePrefs(deviceId, true);
        prefs.isTall = isTall;
        saveDevicePreferences();
    }

    /**
     * Returns the live object from the map, so changes made through it are saved only when
     * saveDevicePreferences is called later.
     */
    public DevicePrefs getDevicePrefs(String deviceId, boolean createIfMissing) {
        DevicePrefs prefs = devicePrefMap.get(deviceId);
        if (createIfMissing && prefs == null) {
            prefs = new DevicePrefs();
            devicePrefMap.put(deviceId, prefs);
        }
        return prefs;
    }

    /**
     * Saves, and so backs up, only when an entry was actually removed.
     */
    public void removeDevicePrefs(String deviceId) {
        // remove any custom preferences
        DevicePrefs prefs = devicePrefMap.remove(deviceId);
        if (prefs != null) {
            saveDevicePreferences();
        }
    }

    /**
     * Lookup used by the colour, icon and sound code; the scope setters pass true so a type gains
     * an entry the first time it is given a value.
     */
    private DeviceTypePrefs getDeviceTypePrefs(DeviceType type, boolean createIfMissing) {
        DeviceTypePrefs prefs = typePrefMap.get(type);
        if (prefs == null && createIfMissing) {
            prefs = new DeviceTypePrefs();
            typePrefMap.put(type, prefs);
        }
        return prefs;
    }

    /**
     * Full screen is not cached in a field; every call reads storage, and an unset value reads as
     * true.
     */
    public void setFullScreen(boolean isChecked) {
        PreferenceUtils.setPreference(PREF_FULL_SCREEN, isChecked);
    }

    public boolean isFullScreen() {
        return PreferenceUtils.getPreferenceBool(PREF_FULL_SCREEN, true);
    }

    public void setEditPin(String pin) {
        PreferenceUtils.setPreference(PREF_EDIT_PIN, pin);
    }

    public String getEditPin() {
        return PreferenceUtils.getPreferenceStr(PREF_EDIT_PIN);
    }

    /**
     * True only when a non-empty PIN is stored; importing a file without "editPin" stores "" and
     * so clears it.
     */
    public boolean hasEditPin() {
        return TextUtils.notEmpty(PreferenceUtils.getPreferenceStr(PREF_EDIT_PIN));
    }

    /**
     * The command PIN is stored but left out of exportToStream, so it is not part of backups.
     */
    public void setCommandPin(String pin) {
        PreferenceUtils.setPreference(PREF_COMMAND_PIN, pin);
    }

    public String getCommandPin() {
        return PreferenceUtils.getPreferenceStr(PREF_COMMAND_PIN);
    }

    public void setGridColor(int color) {
        PreferenceUtils.setPreference(PREF_GRID_COLOR, color);
    }

    /**
     * A stored 0 means no custom grid colour, and the grid_color resource is returned instead.
     */
    public int getGridColor() {
        int color = PreferenceUtils.getPreferenceInt(PREF_GRID_COLOR, 0);
        if (color == 0) {
            // no color saved; use the default
            color = context.getResources().getColor(R.color.grid_color);
        }
        return color;
    }

    public void setItemPadding(int padding) {
        itemPadding = padding;
        PreferenceUtils.setPreference(PREF_ITEM_PADDING, padding);
    }

    public void setIconPadding(int padding) {
        iconPadding = padding;
        PreferenceUtils.setPreference(PREF_ICON_PADDING, padding);
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
        PreferenceUtils.setPreference(PREF_TEXT_PADDING, padding);
    }

    public void setItemCornerRadius(int cornerRadius) {
        itemCornerRadius = cornerRadius;
        PreferenceUtils.setPreference(PREF_ITEM_CORNER_RADIUS, cornerRadius);
    }

    public void setShowDropShadow(boolean showDropShadow) {
        showTextDropShadow = showDropShadow;
        PreferenceUtils.setPreference(PREF_SHOW_DROP_SHADOW, showDropShadow);
    }

    public void setShowBackgroundImages(boolean showBackgroundImages) {
        this.showBackgroundImages = showBackgroundImages;
        PreferenceUtils.setPreference(PREF_SHOW_BACKGROUND_IMAGES, showBackgroundImages);
    }

    /**
     * Not cached; isSectionTitleCentered reads storage each time and defaults to true.
     */
    public void setSectionTitleCenered(boolean isCentered) {
        PreferenceUtils.setPreference(PREF_SECTION_TITLE_CENTERED, isCentered);
    }

    public boolean isSectionTitleCentered() {
        return PreferenceUtils.getPreferenceBool(PREF_SECTION_TITLE_CENTERED, true);
    }

    /**
     * time in milliseconds that determines how often we should poll
     */
    public long getLocalPollingInterval() {
        // Read from storage on each call and falls back to 10 minutes when unset.
        return PreferenceUtils.getPreferenceLong(PREF_LOCAL_POLLING_INTERVAL, DEFAULT_LOCAL_POLLING_INTERVAL);
    }

    public void setLocalPollingInterval(long pollingInterval) {
        PreferenceUtils.setPreference(PREF_LOCAL_POLLING_INTERVAL, pollingInterval);
    }

    /**
     * time in milliseconds that determines how often we should poll the cloud
     */
    public long getCloudPollingInterval() {
        // Same on-demand read as the local interval, falling back to 5 seconds.
        return PreferenceUtils.getPreferenceLong(PREF_CLOUD_POLLING_INTERVAL, DEFAULT_CLOUD_POLLING_INTERVAL);
    }

    public void setCloudPollingInterval(long pollingInterval) {
        PreferenceUtils.setPreference(PREF_CLOUD_POLLING_INTERVAL, pollingInterval);
    }

    public void setBackgroundImage(String imageUrl) {
        backgroundImage = imageUrl;
        PreferenceUtils.setPreference(PREF_BACKGROUND_IMAGE, imageUrl);
    }

    /**
     * Clamps into 0..255 before storing, e.g. 300 becomes 255 and -5 becomes 0.
     */
    public void setTileAlpha(int alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > ALPHA_MAX) {
            alpha = ALPHA_MAX;
        }
        tileAlpha = alpha;
        PreferenceUtils.setPreference(PREF_TILE_ALPHA, alpha);
    }

    public void setScreenSaverTimeout(long timeout) {
        screenSaverTimeout = timeout;
        PreferenceUtils.setPreference(PREF_SCREENSAVER_TIMEOUT, timeout);
    }

    /**
     * Motion wake is kept only in storage and is exported under the key's own name.
     */
    public void setWakeUsingMotion(boolean useMotion) {
        PreferenceUtils.setPreference(PREF_WAKE_USING_MOTION, useMotion);
    }

    public boolean isWakeUsingMotion() {
        return PreferenceUtils.getPreferenceBool(PREF_WAKE_USING_MOTION);
    }

    public void setUseDeviceNameBeforeLabel(boolean isChecked) {
        useDeviceNameBeforeLabel = isChecked;
        PreferenceUtils.setPreference(PREF_USE_NAME_BEFORE_LABEL, isChecked);
    }

    public boolean isUseDeviceNameBeforeLabel() {
        return useDeviceNameBeforeLabel;
    }

    /**
     * Clears both maps and returns settings to defaults. Some fields are only assigned, but their
     * keys are removed below, so the next construction also falls back to defaults; others use
     * setters that write the default value.
     */
    public void resetDevicePreferences() {
        devicePrefMap.clear();
        typePrefMap.clear();
        themePref = ThemePref.THEME_SHOW_ON;
        sortOrderPref = SortOrderPref.SORT_TYPE;
        // The column offset is written as 0 rather than removed, so a later construction reads 0.
        setNumColumnsOffset(0);
        screenOnPref = ScreenOnPref.SCREEN_DISABLED;
        screenOnTime = Utils.getTimeFor(8, 0);
        screenOffTime = Utils.getTimeFor(22, 0);
        nameTextSize = DEFAULT_NAME_TEXT_SIZE;
        statusTextSize = DEFAULT_STATUS_TEXT_SIZE;
        itemPadding = DEFAULT_ITEM_PADDING;
        setShowDropShadow(true);
        itemCornerRadius = DEFAULT_ITEM_CORNER_RADIUS;
        // Local polling is reset by writing the default value, while the cloud interval and
        // several other settings are left unchanged.
        setLocalPollingInterval(DEFAULT_LOCAL_POLLING_INTERVAL);
        setBackgroundImage(null);
        setTileAlpha(ALPHA_MAX);
        setFullScreen(true);
        setDimmerSlider(false);
        setScreenSaverTimeout(0);
        setWakeUsingMotion(false);

        // Removing the legacy map keys keeps restoreFilePreferences from treating them as data
        // still to migrate.
        PreferenceUtils.removePreference(PREF_DEVICE_MAP);
        PreferenceUtils.removePreference(PREF_DEVICE_TYPE_MAP);
        PreferenceUtils.removePreference(PREF_CLICK_ACTION);
        PreferenceUtils.removePreference(PREF_THEME);
        PreferenceUtils.removePreference(PREF_SORT);
        PreferenceUtils.removePreference(PREF_ITEM_SIZE);
        PreferenceUtils.removePreference(PREF_GRID_COLOR);
        PreferenceUtils.removePreference(PREF_SCREEN_ON);
        PreferenceUtils.removePreference(PREF_SCREEN_ON_TIME);
        PreferenceUtils.removePreference(PREF_SCREEN_OFF_TIME);
        PreferenceUtils.removePreference(PREF_ITEM_PADDING);
        PreferenceUtils.removePreference(PREF_ITEM_CORNER_RADIUS);
        PreferenceUtils.removePreference("PREF_WEATHER_IO_ID");
        PreferenceUtils.removePreference(PREF_EDIT_PIN);
        PreferenceUtils.removePreference(PREF_NAME_TEXT_SIZE);
        PreferenceUtils.removePreference(PREF_STATUS_TEXT_SIZE);
        PreferenceUtils.removePreference(PREF_SCREENSAVER_TIMEOUT);
        PreferenceUtils.removePreference(PREF_AUTO_HOME_MS);

        // null stores no backup name and, because of the null check in setBackupFile, leaves the
        // recent-backup list unchanged.
        setBackupFile(null);

        // Clears the file store, so both maps are empty on the next load as well as in memory.
        filePreferences.removeAll();
    }

    /**
     * save current preferences and backup
     */
    public void saveDevicePreferences() {
        // Always backs up; the constructor's migration and importFromStream call the boolean form
        // with false instead.
        saveDevicePreferences(true);
    }

    /**
     * save current preferences and OPTIONALLY backup
     *
     * @param doBackup - set to true to backup after setting preferences
     */
    public void saveDevicePreferences(boolean doBackup) {
        // The whole map is serialized and written each time, so the file always matches memory at
        // the moment of the call.
        filePreferences.setValue(PREF_DEVICE_MAP, GsonHelper.toJson(devicePrefMap));
        if (doBackup) {
            HubitatManager.getInstance().autoBackup();
        }
    }

    /**
     * save current preferences and backup
     */
    public void saveTypePreferences() {
        saveTypePreferences(true);
    }

    /**
     * save current preferences and OPTIONALLY backup
     *
     * @param doBackup - set to true to backup after setting preferences
     */
    public void saveTypePreferences(boolean doBackup) {
        // Same full rewrite as the device map, under the type-map key.
        filePreferences.setValue(PREF_DEVICE_TYPE_MAP, GsonHelper.toJson(typePrefMap));
        if (doBackup) {
            HubitatManager.getInstance().autoBackup();
        }
    }

    /**
     * set device icon size based on screen size and desired min/max size
     */
    public void updateItemSize() {
        // determine number of columns
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size is read in pixels; colSpan, maxColumns and itemHeight all come from these
        // numbers.
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int height = size.y;
        int width = size.x;

        // Orientation is taken from the aspect ratio: wider than tall picks the landscape base of
        // 6 columns, otherwise 3.
        if (width > height) {
            colSpan = COL_SPAN_LANDSCAPE;
        } else {
            colSpan = COL_SPAN_PORTRAIT;
        }
        // calculate maximum number of columns
        maxColumns = width / MIN_TILE_SIZE;
        // Example: portrait 1080x1920 with offset 0 gives 3 columns and itemHeight 1080 / 3 = 360.
        colSpan += numColumnsOffset;
        // Too few columns: the offset goes up by one, is persisted, and the method runs again.
        // E.g. portrait with offset -2 gives 1 column, so the offset becomes -1 and the retry
        // gives 2 columns of 540 px.
        if (colSpan < MIN_COLS) {
            // too big: increase number of columns
            log.warn("setGridSize: TOO BIG: itemHeight:{}, cols:{}, offset:{} (screen:{}x{})", itemHeight, colSpan, numColumnsOffset, width, height);
            // This log runs before itemHeight is recomputed, so it shows the value from the
            // previous run.
            setNumColumnsOffset(numColumnsOffset + 1);
            updateItemSize();
            return;
        }
        // calculate height of each grid item
        itemHeight = width / colSpan;
        // Tiles narrower than 50 px: the offset goes down by one, is persisted, and the method
        // runs again. E.g. a 400x300 landscape screen with offset 3 gives 9 columns of 44 px, and
        // the retry gives 8 columns of 50 px.
        if (itemHeight < MIN_TILE_SIZE) {
            // too small: decrease number of columns
            log.warn("setGridSize: TOO SMALL: itemHeight:{}, cols:{}, offset:{} (screen:{}x{})", itemHeight, colSpan, numColumnsOffset, width, height);
            setNumColumnsOffset(numColumnsOffset - 1);
            updateItemSize();
            return;
        }
        log.debug("setGridSize: itemHeight:{}, cols:{}, offset:{} (screen:{}x{})", itemHeight, colSpan, numColumnsOffset, width, height);
    }

    /**
     * get number of columns based on screen orientation
     */
    public int getNumColumns(Context context) {
        // default: portrait=3, landscape=6 ...plus the column offset
        int colSpan = UiUtils.isLandscape(context) ? COL_SPAN_LANDSCAPE : COL_SPAN_PORTRAIT;
        // Adds the same offset to the orientation base without the minimum-column or minimum-size
        // checks; those corrections take effect only through offsets already persisted by
        // updateItemSize.
        return colSpan + numColumnsOffset;
    }

    /**
     * set alarm to start today/later
     */
    public void setupAlwaysOnTime(Context context) {
        // screen "on" handling
        boolean isOn = false;
        // Only SCREEN_BETWEEN_TIMES evaluates the time windows, and that path also schedules the
        // next wake and sleep alarms.
        switch (screenOnPref) {
            case SCREEN_DISABLED:
                break;
            case SCREEN_ALWAYS:
                isOn = true;
                break;
            case SCREEN_BETWEEN_TIMES:
                // The field is set here as well as inside configureOnOffTimes, so it also holds
                // false when the window is unset.
                isOn = configureOnOffTimes();
                isBetweenOnOffTimes = isOn;
                break;
        }

        // if we have a screensaver - always keep awake!
        if (screenSaverTimeout > 0) {
            // A screensaver needs the window awake, so it overrides a disabled or out-of-window
            // result.
            isOn = true;
        }

        // Only an activity has a window to flag; any other context still gets its alarms
        // scheduled, but the screen flags are not changed.
        if (context instanceof FragmentActivity) {
            Window w = ((FragmentActivity) context).getWindow();
            if (w == null) return;
            if (isOn) {
                // One combined mask adds all four flags when on, and the same mask clears them
                // when off, so the flags never end up partly set.
                w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }

    /**
     * determine if we should start alarm on or off and schedule that day/time
     *
     * @return true - if current time is between "wake up" and "sleep" times
     */
    private boolean configureOnOffTimes() {
        // get current time
        Date currentTime = new Date();
        // With no first on or off time, nothing is scheduled and the screen is treated as outside
        // the window.
        if (screenOnTime == 0 || screenOffTime == 0) return false;

        // convert on/off times to calendar time
        Calendar calOn = Utils.getTime(screenOnTime);
        // Both times are turned into Calendar objects so they can be compared with now and moved
        // by whole days.
        Calendar calOff = Utils.getTime(screenOffTime);

        // if time is going to wrap around (i.e. 10pm - 8am) .. move "off" time to tomorrow
        if (calOff.getTime().before(calOn.getTime())) {
            // An off time earlier than the on time moves to the next day. E.g. on 22:00, off
            // 06:00: off becomes 06:00 tomorrow, and at 23:00 the screen counts as inside the
            // window.
            calOff.add(Calendar.DAY_OF_YEAR, 1);
        }
        // should we be ON right now (future alarms might reset this!)
        boolean isBetweenTimes = currentTime.after(calOn.getTime()) && currentTime.before(calOff.getTime());
        // The comparisons are strict, so exactly at the on or off instant the result is false.
        log.debug("configureOnOffTimes: alarm 1: on:{}, off:{}, stayAwake:{}", calOn.getTime(), calOff.getTime(),
                isBetweenTimes);

        // second set of on/off times
        if (screenOnTime2 != 0 && screenOffTime2 != 0) {
            // The second window is shifted past midnight and tested against now the same way as
            // the first.
            Calendar calOn2 = Utils.getTime(screenOnTime2);
            Calendar calOff2 = Utils.getTime(screenOffTime2);
            if (calOff2.getTime().before(calOn2.getTime())) {
                // will wrap around to "tomorrow"
                calOff2.add(Calendar.DAY_OF_YEAR, 1);
            }
            // should we be ON right now? (future alarms might reset this!)
            boolean isBetweenTimes2 = currentTime.after(calOn2.getTime()) && currentTime.before(calOff2.getTime());
            log.debug("configureOnOffTimes: alarm 2: on:{}, off:{}, stayAwake:{}", calOn2.getTime(), calOff2.getTime(),
                    isBetweenTimes2);

            // determine when our next "wake up" time will be
            if (calOn.getTime().before(currentTime)) {
                // this time already happened today - so move to tomorrow
                calOn.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Both wake times are moved past now so the earlier of the two can be picked as the
            // next wake-up.
            if (calOn2.getTime().before(currentTime)) {
                // this time already happened today - so move to tomorrow
                calOn2.add(Calendar.DAY_OF_YEAR, 1);
            }
            // from the two possible wake up times - select the next one in line
            Calendar nextAlarm = calOn.getTimeInMillis() >= calOn2.getTimeInMillis() ? calOn2 : calOn;
            // On a tie (>=) calOn2 is chosen, which makes no difference since both stand for the
            // same moment.
            setAlarm(nextAlarm, REQUEST_WAKEUP);

            // With two windows, a sleep alarm is scheduled only while inside one of them; outside
            // both, only the wake alarm is set.
            if (isBetweenTimes || isBetweenTimes2) {
                if (calOff.getTime().before(currentTime)) {
                    // this time already happened today - so move to tomorrow
                    calOff.add(Calendar.DAY_OF_YEAR, 1);
                }
                // Both off times are moved past now before the earlier one is picked as the next
                // sleep.
                if (calOff2.getTime().before(currentTime)) {
                    // this time already happened today - so move to tomorrow
                    calOff2.add(Calendar.DAY_OF_YEAR, 1);
                }
                // from the two possible "sleep" times - select the next one in line
                nextAlarm = calOff.getTimeInMillis() >= calOff2.getTimeInMillis() ? calOff2 : calOff;
                // The chosen sleep time goes through setAlarm, which again moves it if it has
                // passed and adds 5 seconds.
                setAlarm(nextAlarm, REQUEST_SLEEP);
            }
            // The screen stays on if either window covers now.
            isBetweenOnOffTimes = isBetweenTimes || isBetweenTimes2;
            return isBetweenOnOffTimes;
        }

        // single set of on/off times
        setAlarm(calOn, REQUEST_WAKEUP);
        // With one window both alarms are always scheduled. E.g. on 08:00, off 22:00 at 23:00: the
        // wake alarm goes to 08:00:05 tomorrow and the sleep alarm to 22:00:05 tomorrow, since
        // setAlarm moves past times forward.
        setAlarm(calOff, REQUEST_SLEEP);
        isBetweenOnOffTimes = isBetweenTimes;
        return isBetweenTimes;
    }

    /**
     * Changes the calendar passed in; callers do not reuse it afterwards.
     */
    private void setAlarm(Calendar calendar, int requestCode) {
        // if time happens to already have passed - add 1 day
        if (calendar.getTime().before(new Date())) {
            // A time already past moves one day ahead, so AlarmManager never gets a time in the
            // past.
            calendar.add(Calendar.DATE, 1);
        }

        // add 5 seconds
        calendar.add(Calendar.SECOND, 5);
        // The 5 seconds added just before this give the broadcast a small margin after the exact
        // on or off instant.
        long nextAlarmTime = calendar.getTimeInMillis();

        // Both alarms target MainReceiver, which tells them apart by action.
        Intent intent = new Intent(context, MainReceiver.class);
        if (requestCode == REQUEST_WAKEUP) {
            intent.setAction("ACTION_WAKEUP");
        } else {
            intent.setAction("ACTION_SLEEP");
        }

        // The request code keeps the wake and sleep PendingIntents distinct, so scheduling one
        // does not replace the other.
        PendingIntent operation = Utils.getIntentBroadcast(context, requestCode, intent);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, AlarmManager.set may be delivered late, so setExact is used there; older
        // versions use set, which is exact on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, operation);
        }
    }

    /**
     * Applies a background colour at a scope. Device overrides that the scope covers are cleared
     * first, because lookups check the device before the type and a leftover device colour would
     * hide the new type-wide value.
     */
    public void setDeviceBackgroundColor(int color, HubitatDevice device, DeviceType deviceType, DialogHelper.ApplyChangeTo scope) {
        // remove all current color settings
        for (Map.Entry<String, DevicePrefs> entry : devicePrefMap.entrySet()) {
            // Each device's type is resolved through HubitatManager, so entries for devices
            // missing from its list count as TYPE_GENERIC when matched against deviceType.
            DevicePrefs deviceColorPref = entry.getValue();
            DeviceType type = getDeviceType(entry.getKey());
            // DEVICE_* scopes fall through this switch and clear nothing; only type and all-device
            // scopes clear device overrides.
            switch (scope) {
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_ON || type == deviceType) {
                        deviceColorPref.onBackgroundColor = 0;
                    }
                    break;
                case DEVICE_TYPE_OFF:
                case ALL_DEVICES_OFF:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF || type == deviceType) {
                        deviceColorPref.offBackgroundColor = 0;
                    }
                    break;
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES || type == deviceType) {
                        deviceColorPref.onBackgroundColor = 0;
                        deviceColorPref.offBackgroundColor = 0;
                    }
                    break;
            }
        }
        // The scope decides the target: DEVICE_* writes to the device entry and needs device
        // non-null, DEVICE_TYPE_* writes to deviceType's entry, and ALL_DEVICES* writes into every
        // DeviceType entry, creating any that are missing.
        switch (scope) {
            case DEVICE_ON:
                getDevicePrefs(device.id, true).onBackgroundColor = color;
                break;
            case DEVICE_OFF:
                getDevicePrefs(device.id, true).offBackgroundColor = color;
                break;
            case DEVICE_ALL:
                // set both to the same color
                DevicePrefs colorPref = getDevicePrefs(device.id, true);
                colorPref.onBackgroundColor = color;
                colorPref.offBackgroundColor = color;
                break;
            case DEVICE_TYPE_ON:
                getDeviceTypePrefs(deviceType, true).onBackgroundColor = color;
                break;
            case DEVICE_TYPE_OFF:
                getDeviceTypePrefs(deviceType, true).offBackgroundColor = color;
                break;
            case DEVICE_TYPE_ALL:
                DeviceTypePrefs typePrefs = getDeviceTypePrefs(deviceType, true);
                typePrefs.onBackgroundColor = color;
                typePrefs.offBackgroundColor = color;
                break;
            case ALL_DEVICES_ON:
            case ALL_DEVICES_OFF:
            case ALL_DEVICES:
                // The ON and OFF variants each skip the other state, and ALL_DEVICES writes both.
                for (DeviceType itemDeviceType : DeviceType.values()) {
                    DeviceTypePrefs prefs = getDeviceTypePrefs(itemDeviceType, true);
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF) {
                        prefs.onBackgroundColor = color;
                    }
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_ON) {
                        prefs.offBackgroundColor = color;
                    }
                }
                break;
        }
        // Both maps are saved, each starting its own auto backup.
        saveDevicePreferences();
        saveTypePreferences();
    }

    /**
     * Same clear-then-assign steps as setDeviceBackgroundColor, applied to icon colours, with 0
     * meaning unset.
     */
    public void setDeviceIconColor(int color, HubitatDevice device, DeviceType deviceType, DialogHelper.ApplyChangeTo scope) {
        // remove all current color settings
        for (Map.Entry<String, DevicePrefs> entry : devicePrefMap.entrySet()) {
            DevicePrefs deviceColorPref = entry.getValue();
            DeviceType type = getDeviceType(entry.getKey());
            // Type scopes clear only devices whose resolved type equals deviceType; the
            // ALL_DEVICES* scopes clear every entry.
            switch (scope) {
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_ON || type == deviceType) {
                        deviceColorPref.onIconColor = 0;
                    }
                    break;
                case DEVICE_TYPE_OFF:
                case ALL_DEVICES_OFF:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF || type == deviceType) {
                        deviceColorPref.offIconColor = 0;
                    }
                    break;
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES || type == deviceType) {
                        deviceColorPref.onIconColor = 0;
                        deviceColorPref.offIconColor = 0;
                    }
                    break;
            }
        }
        // DEVICE_* scopes need a non-null device and DEVICE_TYPE_* scopes a deviceType, since
        // those branches read them directly.
        switch (scope) {
            case DEVICE_ON:
                getDevicePrefs(device.id, true).onIconColor = color;
                break;
            case DEVICE_OFF:
                getDevicePrefs(device.id, true).offIconColor = color;
                break;
            case DEVICE_ALL:
                // set both to the same color
                DevicePrefs colorPref = getDevicePrefs(device.id, true);
                colorPref.onIconColor = color;
                colorPref.offIconColor = color;
                break;
            case DEVICE_TYPE_ON:
                getDeviceTypePrefs(deviceType, true).onIconColor = color;
                break;
            case DEVICE_TYPE_OFF:
                getDeviceTypePrefs(deviceType, true).offIconColor = color;
                break;
            case DEVICE_TYPE_ALL:
                DeviceTypePrefs typePrefs = getDeviceTypePrefs(deviceType, true);
                typePrefs.onIconColor = color;
                typePrefs.offIconColor = color;
                break;
            case ALL_DEVICES_ON:
            case ALL_DEVICES_OFF:
            case ALL_DEVICES:
                for (DeviceType itemDeviceType : DeviceType.values()) {
                    DeviceTypePrefs prefs = getDeviceTypePrefs(itemDeviceType, true);
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF) {
                        prefs.onIconColor = color;
                    }
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_ON) {
                        prefs.offIconColor = color;
                    }
                }
                break;
        }
        // Saving both maps starts two auto backups, one per save call.
        saveDevicePreferences();
        saveTypePreferences();
    }

    /**
     * set the url of the custom icon for the device and states specified so scope
     *
     * @param onIconUrl - url to custom icon
     * @param device    - device to set icon (for scope=DEVICE)
     * @param deviceType- deviceType to set icon (for scope=DEVICE_TYPE*)
     * @param scope     - scope that determines which devices to change
     */
    public void setDeviceIcon(String onIconUrl, HubitatDevice device, DeviceType deviceType, DialogHelper.ApplyChangeTo scope) {
        // remove all current icon settings
        for (Map.Entry<String, DevicePrefs> entry : devicePrefMap.entrySet()) {
            // Clears URLs by setting them to null, which getDeviceCustomIcon treats as unset, just
            // as it does "".
            DevicePrefs deviceColorPref = entry.getValue();
            DeviceType type = getDeviceType(entry.getKey());
            switch (scope) {
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_ON || deviceType == type) {
                        deviceColorPref.onIconUrl = null;
                    }
                    break;
                case DEVICE_TYPE_OFF:
                case ALL_DEVICES_OFF:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF || deviceType == type) {
                        deviceColorPref.offIconUrl = null;
                    }
                    break;
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES || deviceType == type) {
                        deviceColorPref.onIconUrl = null;
                        deviceColorPref.offIconUrl = null;
                    }
                    break;
            }
        }

        // The one URL parameter is used for whichever states the scope names, including the off
        // icon in the *_OFF cases.
        switch (scope) {
            case DEVICE_ON:
                getDevicePrefs(device.id, true).onIconUrl = onIconUrl;
                break;
            case DEVICE_OFF:
                // The off slot also takes onIconUrl, since the method has only one URL argument.
                getDevicePrefs(device.id, true).offIconUrl = onIconUrl;
                break;
            case DEVICE_ALL:
                // set both to the same icon
                DevicePrefs iconPrefs = getDevicePrefs(device.id, true);
                iconPrefs.onIconUrl = onIconUrl;
                iconPrefs.offIconUrl = onIconUrl;
                break;
            case DEVICE_TYPE_ON:
                getDeviceTypePrefs(deviceType, true).onIconUrl = onIconUrl;
                break;
            case DEVICE_TYPE_OFF:
                getDeviceTypePrefs(deviceType, true).offIconUrl = onIconUrl;
                break;
            case DEVICE_TYPE_ALL:
                DeviceTypePrefs typePrefs = getDeviceTypePrefs(deviceType, true);
                typePrefs.onIconUrl = onIconUrl;
                typePrefs.offIconUrl = onIconUrl;
                break;
            case ALL_DEVICES_ON:
            case ALL_DEVICES_OFF:
            case ALL_DEVICES:
                // Every DeviceType gains an entry, so an all-devices icon reaches types that had
                // no settings before.
                for (DeviceType itemDeviceType : DeviceType.values()) {
                    DeviceTypePrefs prefs = getDeviceTypePrefs(itemDeviceType, true);
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF) {
                        prefs.onIconUrl = onIconUrl;
                    }
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_ON) {
                        prefs.offIconUrl = onIconUrl;
                    }
                }
                break;
        }

        saveDevicePreferences();
        saveTypePreferences();
    }

    /**
     * Same clear-then-assign steps as setDeviceIcon, applied to the on and off sound URIs, with
     * null marking a cleared value.
     */
    public void setDeviceSound(String soundUri, HubitatDevice device, DeviceType deviceType, DialogHelper.ApplyChangeTo scope) {
        // remove all current sound settings
        for (Map.Entry<String, DevicePrefs> entry : devicePrefMap.entrySet()) {
            DevicePrefs prefs = entry.getValue();
            DeviceType type = getDeviceType(entry.getKey());
            switch (scope) {
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_ON || deviceType == type) {
                        prefs.onSound = null;
                    }
                    break;
                case DEVICE_TYPE_OFF:
                case ALL_DEVICES_OFF:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF || deviceType == type) {
                        prefs.offSound = null;
                    }
                    break;
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    // only clear devices that match the current scope selection
                    if (scope == DialogHelper.ApplyChangeTo.ALL_DEVICES || deviceType == type) {
                        prefs.onSound = null;
                        prefs.offSound = null;
                    }
                    break;
            }
        }
        // As in the other scope setters, DEVICE_* cases use device.id and DEVICE_TYPE_* cases use
        // deviceType.
        switch (scope) {
            case DEVICE_ON:
                getDevicePrefs(device.id, true).onSound = soundUri;
                break;
            case DEVICE_OFF:
                getDevicePrefs(device.id, true).offSound = soundUri;
                break;
            case DEVICE_ALL:
                // set both to the same sound
                DevicePrefs soundPrefs = getDevicePrefs(device.id, true);
                soundPrefs.onSound = soundUri;
                soundPrefs.offSound = soundUri;
                break;
            case DEVICE_TYPE_ON:
                getDeviceTypePrefs(deviceType, true).onSound = soundUri;
                break;
            case DEVICE_TYPE_OFF:
                getDeviceTypePrefs(deviceType, true).offSound = soundUri;
                break;
            case DEVICE_TYPE_ALL:
                DeviceTypePrefs typePrefs = getDeviceTypePrefs(deviceType, true);
                typePrefs.onSound = soundUri;
                typePrefs.offSound = soundUri;
                break;
            case ALL_DEVICES_ON:
            case ALL_DEVICES_OFF:
            case ALL_DEVICES:
                for (DeviceType itemDeviceType : DeviceType.values()) {
                    DeviceTypePrefs prefs = getDeviceTypePrefs(itemDeviceType, true);
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_OFF) {
                        prefs.onSound = soundUri;
                    }
                    if (scope != DialogHelper.ApplyChangeTo.ALL_DEVICES_ON) {
                        prefs.offSound = soundUri;
                    }
                }
                break;
        }
        // Both maps are saved even when only one of them changed.
        saveDevicePreferences();
        saveTypePreferences();
    }

    /**
     * The dimmer options are mirrored in fields and exported and imported as booleans.
     */
    public void setDimmerSlider(boolean checked) {
        isDimmerSlider = checked;
        PreferenceUtils.setPreference(PREF_IS_DIMMER_SLIDER, checked);
    }

    public void setHideDimmerControls(boolean checked) {
        hideDimmerControls = checked;
        PreferenceUtils.setPreference(PREF_HIDE_DIMMER_CONTROLS, checked);
    }

    /**
     * Turns the theme's icon colour resource into a colour value, returning 0 when the theme has
     * none.
     */
    public int getThemeIconColor(DeviceType deviceType) {
        // check if we have a custom theme color set
        int themed = getThemeIconColorId(deviceType);
        if (themed == 0) {
            // theme has no icon color
            return 0;
        }
        return context.getResources().getColor(themed);
    }

    /**
     * Only THEME_BLUE has a theme icon colour; every other theme returns 0, so getDeviceIconColor
     * gives 0 unless a device or type colour is set.
     */
    private int getThemeIconColorId(DeviceType deviceType) {
        int resourceId;
        switch (themePref) {
            case THEME_BLUE:
                resourceId = R.color.theme_blue_icon_color;
                break;
            default:
                resourceId = 0;
                break;
        }
        return resourceId;
    }

    /**
     * 0 from the id lookup passes through as colour 0, which getDeviceBackgroundColor returns as
     * is.
     */
    public int getThemeBackgroundColor(DeviceType deviceType, boolean isOn) {
        int resourceId = getThemeBackgroundColorId(deviceType, isOn);
        int resourceColor = 0;
        if (resourceId != 0) {
            resourceColor = context.getResources().getColor(resourceId);
        }
        return resourceColor;
    }

    /**
     * Maps theme and type to a colour resource. Empty and section tiles get 0 under every theme,
     * so they show no themed background.
     */
    private int getThemeBackgroundColorId(DeviceType deviceType, boolean isOn) {
        // keep these all grey/transparent
        if (deviceType == DeviceType.TYPE_EMPTY || deviceType == DeviceType.TYPE_SECTION) {
            return 0;
        }

        int resourceId;
        switch (themePref) {
            // The festive light palette uses its own "si" resources for most types, with
            // background_si_generic for any type not listed.
            case THEME_FESTIVE_LIGHT:
                switch (deviceType) {
                    case TYPE_THEROMOSTAT:
                        resourceId = R.color.background_si_thermostat;
                        break;
                    case TYPE_SMOKE_DECTECTOR:
                        resourceId = R.color.background_si_smoke_detector;
                        break;
                    case TYPE_BUTTON:
                    case TYPE_SWITCH:
                        resourceId = R.color.background_si_button;
                        break;
                    case TYPE_MODE:
                        resourceId = R.color.background_si_mode;
                        break;
                    case TYPE_LIGHT:
                        resourceId = R.color.background_si_light;
                        break;
                    case TYPE_LIGHT_DIMMABLE:
                    case TYPE_LIGHT_DIMMABLE_COLOR:
                        resourceId = R.color.background_si_light_dimmer;
                        break;
                    case TYPE_GARAGE:
                        resourceId = R.color.background_si_garage;
                        break;
                    case TYPE_SENSOR_DOOR:
                        resourceId = R.color.background_si_door;
                        break;
                    case TYPE_SENSOR_MOTION:
                        resourceId = R.color.background_si_motion;
                        break;
                    case TYPE_TEMP_SENSOR:
                    case TYPE_HUMIDITY_SENSOR:
                    case TYPE_MULTI_SENSOR:
                    case TYPE_PRESENCE_SENSOR:
                    case TYPE_VARIABLE:
                    case TYPE_VARIABLE_NUM:
                    case TYPE_VARIABLE_DECIMAL:
                    case TYPE_VARIABLE_BOOLEAN:
                    case TYPE_VARIABLE_DATE:
                        resourceId = R.color.background_si_presence_sensor;
                        break;
                    case TYPE_WEATHER:
                        resourceId = R.color.background_si_weather;
                        break;
                    case TYPE_CO2_DECTECTOR:
                        resourceId = R.color.background_si_co2_detector;
                        break;
                    case TYPE_WATER_SENSOR:
                        resourceId = R.color.background_si_water_sensor;
                        break;
                    case TYPE_DATETIME:
                        resourceId = R.color.background_si_door;
                        break;
                    case TYPE_LOCK:
                        resourceId = R.color.background_si_lock;
                        break;
                    case TYPE_SENSOR:
                        resourceId = R.color.background_si_light_dimmer;
                        break;
                    case TYPE_VALVE:
                        resourceId = R.color.background_si_valve;
                        break;
                    case TYPE_POLLEN:
                    case TYPE_BATTERY_MONITOR:
                    case TYPE_GENERIC:
                        resourceId = R.color.background_pollen;
                        break;
                    case TYPE_WINDOWSHADE:
                        resourceId = R.color.background_window_shade;
                        break;
                    case TYPE_UPDATE_AVAILABLE:
                        resourceId = R.color.background_si_hsm;
                        break;
                    case TYPE_BLINK_CAMERA:
                        resourceId = R.color.background_si_camera;
                        break;
                    case TYPE_LIGHT_SENSOR:
                        resourceId = R.color.background_light_sensor;
                        break;
                    case TYPE_POWER_METER:
                        resourceId = R.color.background_power_meter;
                        break;
                    case TYPE_SPEAKER:
                    case TYPE_MUSICPLAYER:
                        resourceId = R.color.background_music;
                        break;
                    default:
                        resourceId = R.color.background_si_generic;
                }
                break;
            // Blue and dark grey use one colour for every tile type.
            case THEME_BLUE:
                resourceId = R.color.theme_blue_background;
                break;
            case THEME_DARK_GREY:
                resourceId = R.color.background_darkgrey;
                break;
            // The default festive palette gives most types their own colour; temperature,
            // humidity, multi and presence sensors and all variable types share one resource.
            case THEME_DEFAULT:
                switch (deviceType) {
                    case TYPE_THEROMOSTAT:
                        resourceId = R.color.background_thermostat;
                        break;
                    case TYPE_SMOKE_DECTECTOR:
                        resourceId = R.color.background_smoke_detector;
                        break;
                    case TYPE_LIGHT_SENSOR:
                        resourceId = R.color.background_light_sensor;
                        break;
                    case TYPE_CO2_DECTECTOR:
                        resourceId = R.color.background_co2_detector;
                        break;
                    case TYPE_WATER_SENSOR:
                        resourceId = R.color.background_water_sensor;
                        break;
                    case TYPE_BUTTON:
                        resourceId = R.color.background_button;
                        break;
                    case TYPE_MODE:
                        resourceId = R.color.background_mode;
                        break;
                    case TYPE_LIGHT:
                        resourceId = R.color.background_light;
                        break;
                    case TYPE_BLINK_CAMERA:
                        resourceId = R.color.background_camera;
                        break;
                    case TYPE_LIGHT_DIMMABLE:
                    case TYPE_LIGHT_DIMMABLE_COLOR:
                        resourceId = R.color.background_light_dimmer;
                        break;
                    case TYPE_GARAGE:
                        resourceId = R.color.background_garage;
                        break;
                    case TYPE_SENSOR_DOOR:
                        resourceId = R.color.background_door;
                        break;
                    case TYPE_SENSOR_MOTION:
                        resourceId = R.color.background_motion;
                        break;
                    case TYPE_SPEAKER:
                    case TYPE_MUSICPLAYER:
                        resourceId = R.color.background_music;
                        break;
                    case TYPE_TEMP_SENSOR:
                    case TYPE_HUMIDITY_SENSOR:
                    case TYPE_MULTI_SENSOR:
                    case TYPE_PRESENCE_SENSOR:
                    case TYPE_VARIABLE:
                    case TYPE_VARIABLE_NUM:
                    case TYPE_VARIABLE_DECIMAL:
                    case TYPE_VARIABLE_BOOLEAN:
                    case TYPE_VARIABLE_DATE:
                        resourceId = R.color.background_presence_sensor;
                        break;
                    case TYPE_WEATHER:
                        resourceId = R.color.background_weather;
                        break;
                    case TYPE_FAN:
                        resourceId = R.color.background_fan;
                        break;
                    case TYPE_SENSOR_WINDOW:
                        resourceId = R.color.background_door;
                        break;
                    case TYPE_SENSOR:
                        resourceId = R.color.background_light_dimmer;
                        break;
                    case TYPE_VALVE:
                        resourceId = R.color.background_valve;
                        break;
                    case TYPE_POLLEN:
                    case TYPE_BATTERY_MONITOR:
                        resourceId = R.color.background_pollen;
                        break;
                    case TYPE_SWITCH:
                        resourceId = R.color.background_button;
                        break;
                    case TYPE_LOCK:
                        resourceId = R.color.background_lock;
                        break;
                    case TYPE_DATETIME:
                        resourceId = R.color.background_door;
                        break;
                    case TYPE_ALARM:
                    case TYPE_HSM:
                        resourceId = R.color.background_hsm;
                        break;
                    case TYPE_WINDOWSHADE:
                        resourceId = R.color.background_window_shade;
                        break;
                    case TYPE_UPDATE_AVAILABLE:
                        resourceId = R.color.background_hsm;
                        break;
                    case TYPE_POWER_METER:
                        resourceId = R.color.background_power_meter;
                        break;
                    default:
                        resourceId = R.color.background_generic;
                }
                break;

            // The all-blue and all-grey themes use one colour for every type.
            case THEME_ALL_BLUE:
                resourceId = R.color.background_allblue;
                break;
            case THEME_ALL_GREY:
                resourceId = R.color.background_allgrey;
                break;

            // Controllable types share background_actionable and read-only types share
            // background_status; anything else gets background_generic.
            case THEME_ACTION_JACKSON:
                switch (deviceType) {
                    case TYPE_BUTTON:
                    case TYPE_SWITCH:
                    case TYPE_MODE:
                    case TYPE_LIGHT:
                    case TYPE_LIGHT_DIMMABLE:
                    case TYPE_LIGHT_DIMMABLE_COLOR:
                    case TYPE_GARAGE:
                    case TYPE_LOCK:
                    case TYPE_SPEAKER:
                    case TYPE_MUSICPLAYER:
                    case TYPE_ALARM:
                    case TYPE_HSM:
                    case TYPE_THEROMOSTAT:
                    case TYPE_VALVE:
                    case TYPE_WINDOWSHADE:
                    case TYPE_FOLDER:
                    case TYPE_KEYPAD:
                    case TYPE_APPURL:
                    case TYPE_BLINK_CAMERA:
                    case TYPE_BLINK_API:
                    case TYPE_UPDATE_AVAILABLE:
                        resourceId = R.color.background_actionable;
                        break;
                    case TYPE_SENSOR_DOOR:
                    case TYPE_SENSOR_WINDOW:
                    case TYPE_SENSOR_MOTION:
                    case TYPE_SMOKE_DECTECTOR:
                    case TYPE_CO2_DECTECTOR:
                    case TYPE_WATER_SENSOR:
                    case TYPE_TEMP_SENSOR:
                    case TYPE_HUMIDITY_SENSOR:
                    case TYPE_MULTI_SENSOR:
                    case TYPE_PRESENCE_SENSOR:
                    case TYPE_SENSOR:
                    case TYPE_WEATHER:
                    case TYPE_BATTERY_MONITOR:
                    case TYPE_VARIABLE:
                    case TYPE_VARIABLE_NUM:
                    case TYPE_VARIABLE_DECIMAL:
                    case TYPE_VARIABLE_BOOLEAN:
                    case TYPE_VARIABLE_DATE:
                    case TYPE_CHIME:
                    case TYPE_DATETIME:
                    case TYPE_POWER_METER:
                    case TYPE_IMAGEVIEW:
                    case TYPE_IMAGE_CAPTURE:
                        resourceId = R.color.background_status;
                        break;
                    default:
                        resourceId = R.color.background_generic;
                }
                break;

            // Only this theme depends on isOn; every other theme ignores it.
            case THEME_SHOW_ON:
                if (isOn) {
                    resourceId = R.color.showon_on;
                } else {
                    resourceId = R.color.showon_off;
                }
                break;
            // THEME_CUSTOM lands here and gets background_generic; its custom look comes from
            // device and type overrides set elsewhere.
            default:
                resourceId = R.color.background_generic;
                break;
        }
        return resourceId;
    }

    /**
     * Without a chosen backup name the hub URL is used as the file name; with neither, no file is
     * written.
     */
    public void autoBackup() {
        String backupName = getBackupFile();
        if (TextUtils.isEmpty(backupName)) {
            backupName = HubitatManager.getServerUrl();
            if (TextUtils.isEmpty(backupName)) return;
        }
        exportToFile(backupName);
    }

    public File exportToFile(String filename) {
        String hubName = HubitatManager.getServerUrl();
        if (TextUtils.isEmpty(hubName)) {
            hubName = "0.0.0.0";
        }
        if (TextUtils.isEmpty(filename)) {
            filename = hubName;
        }

        // Backups go to the app's external files directory, one of the places getRestoreFiles
        // searches.
        File file = new File(context.getExternalFilesDir(null), CONFIG_FILE_PREFIX + filename + CONFIG_FILE_SUFFIX);
        log.trace("exportToFile: {}", file);
        // Any failure while opening or writing, including a JSON error, is logged and the method
        // returns null instead of the file.
        try (FileOutputStream os = new FileOutputStream(file)) {
            exportToStream(os);
        } catch (Exception ex) {
            log.debug("exportToFile: {}, {}", filename, ex.getMessage());
            return null;
        }
        return file;
    }

    /**
     * save configuration and device preferences to specified stream
     *
     * @param os - OutputStream to save configuration to
     * @throws IOException    - unable to write to stream
     * @throws JSONException- invalid JSON format
     */
    private void exportToStream(OutputStream os) throws IOException, JSONException {
        Writer output = new BufferedWriter(new OutputStreamWriter(os));
        JSONObject configObj = new JSONObject();
        // The version number is written but importFromStream does not read it.
        configObj.put("version", CONFIG_VERSION);
        // putOpt skips null values, so settings that are unset are simply left out of the file.
        configObj.putOpt("server", HubitatManager.getServerUrl());
        configObj.putOpt("appId", HubitatManager.getAppId());
        // Hub and cloud credentials are included so importFromStream can log in to the same hub
        // straight after reading the file.
        configObj.putOpt("token", HubitatManager.getAccessToken());
        configObj.putOpt("cloudToken", HubitatManager.getCloudToken());
        configObj.putOpt("cloudModePref", HubitatManager.getCloudModePref().name());
        configObj.putOpt("cloudSsid", HubitatManager.getCloudSSID());

        // save common configuration values
        configObj.putOpt("theme", themePref);
        configObj.putOpt("sort", sortOrderPref);
        configObj.putOpt("numColumnsOffset", numColumnsOffset);
        configObj.putOpt("screenOn", screenOnPref);
        // On and off times are written as raw epoch milliseconds, matching what optLong reads
        // back.
        configObj.put("screenOnTime", screenOnTime);
        configObj.put("screenOffTime", screenOffTime);
        configObj.putOpt("editPin", getEditPin());
        configObj.putOpt("clickPref", clickPref);
        // Colours are written as hex strings and read back with UiUtils.hexToColor on import.
        configObj.putOpt("gridColor", UiUtils.colorToHex(getGridColor()));
        configObj.put("isDimmerSlider", isDimmerSlider);
        configObj.put("hideDimmerControls", hideDimmerControls);
        configObj.put("nameTextSize", nameTextSize);
        configObj.put("statusTextSize", statusTextSize);
        configObj.put("itemPadding", itemPadding);
        configObj.put("iconPadding", iconPadding);
        configObj.put("textPadding", textPadding);
        configObj.put("itemCornerRadius", itemCornerRadius);
        configObj.put("showTextDropShadow", showTextDropShadow);
        configObj.put("showBackgroundImages", showBackgroundImages);
        configObj.put("localPolling", getLocalPollingInterval());
        configObj.put("cloudPolling", getCloudPollingInterval());
        configObj.put("tempDecimalPlaces", getTempDecimalPlaces());
        configObj.putOpt("backgroundImage", getBackgroundImage());
        configObj.put("tileAlpha", tileAlpha);
        configObj.put("screenSaverTimeout", screenSaverTimeout);
        // This key is the preference constant's value rather than a literal, so renaming that
        // constant changes the backup format.
        configObj.put(PREF_WAKE_USING_MOTION, isWakeUsingMotion());
        configObj.put("useDeviceNameBeforeLabel", useDeviceNameBeforeLabel);
        // put with a null value adds no key, so an unset wake list is missing from the file and
        // import then stores "".
        configObj.put(PREF_WAKE_ON_DEVICE_LIST, PreferenceUtils.getPreferenceStr(PREF_WAKE_ON_DEVICE_LIST));
        configObj.put("autoHomeMs", getAutoHomeMs());

        // store type configuration
        JSONArray typeConfigArr = new JSONArray();
        // Only types that have an entry are written, so the array lists types with overrides.
        for (DeviceType type : DeviceType.values()) {
            DeviceTypePrefs prefs = getDeviceTypePrefs(type, false);
            if (prefs == null) continue;
            JSONObject itemObj = new JSONObject();
            itemObj.putOpt("type", type.name());
            itemObj.putOpt("onIconColor", UiUtils.colorToHex(prefs.onIconColor));
            itemObj.putOpt("offIconColor", UiUtils.colorToHex(prefs.offIconColor));
            itemObj.putOpt("onBackgroundColor", UiUtils.colorToHex(prefs.onBackgroundColor));
            itemObj.putOpt("offBackgroundColor", UiUtils.colorToHex(prefs.offBackgroundColor));
            itemObj.putOpt("onIconUrl", prefs.onIconUrl);
            itemObj.putOpt("offIconUrl", prefs.offIconUrl);
            itemObj.putOpt("onSound", prefs.onSound);
            itemObj.putOpt("offSound", prefs.offSound);
            typeConfigArr.put(itemObj);
        }
        configObj.putOpt("deviceType", typeConfigArr);

        // store device configuration
        JSONArray deviceArr = new JSONArray();
        // Devices are taken from HubitatManager's current list; an override whose device is not in
        // that list is not exported.
        for (HubitatDevice device : HubitatManager.getInstance().getDeviceList()) {
            DevicePrefs prefs = getDevicePrefs(device.id, false);
            JSONObject itemObj = new JSONObject();
            itemObj.putOpt("id", device.id);
            itemObj.putOpt("label", device.label);
            itemObj.putOpt("name", device.name);
            itemObj.putOpt("type", device.type);
            if (prefs != null) {
                JSONObject prefObj = new JSONObject();
                prefObj.put("sortOrder", prefs.sortOrder);
                prefObj.putOpt("onIconColor", UiUtils.colorToHex(prefs.onIconColor));
                prefObj.putOpt("offIconColor", UiUtils.colorToHex(prefs.offIconColor));
                prefObj.putOpt("onBackgroundColor", UiUtils.colorToHex(prefs.onBackgroundColor));
                prefObj.putOpt("offBackgroundColor", UiUtils.colorToHex(prefs.offBackgroundColor));
                // An empty string marks "no custom type"; import assigns a type only when this
                // string is non-empty.
                prefObj.putOpt("deviceType", prefs.deviceType != null ? prefs.deviceType.name() : "");
                prefObj.putOpt("onIconUrl", prefs.onIconUrl);
                prefObj.putOpt("offIconUrl", prefs.offIconUrl);
                prefObj.putOpt("onSound", prefs.onSound);
                prefObj.putOpt("offSound", prefs.offSound);
                prefObj.put("isHidden", prefs.isHidden);
                prefObj.put("isWide", prefs.isWide);
                prefObj.put("isTall", prefs.isTall);
                itemObj.putOpt("prefs", prefObj);
            }
            // backup attributes
            if (device.attributes != null) {
                // Attributes are written as a flat object and added only when at least one key
                // survives putOpt.
                JSONObject attrObj = new JSONObject();
                Map<String, String> map = device.attributes.attributeMap;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    attrObj.putOpt(entry.getKey(), entry.getValue());
                }
                if (attrObj.length() > 0) {
                    itemObj.putOpt("attributes", attrObj);
                }
            }

            // backup commands
            if (device.commands != null) {
                JSONArray cmdArr = new JSONArray();
                for (DeviceCommand cmd : device.commands) {
                    // Empty command and capability names are skipped, and an empty array is left
                    // out.
                    if (TextUtils.isEmpty(cmd.command)) continue;
                    cmdArr.put(cmd.command);
                }
                if (cmdArr.length() > 0) {
                    itemObj.putOpt("commands", cmdArr);
                }
            }

            // backup capabilities
            if (device.capabilities != null) {
                JSONArray capArr = new JSONArray();
                for (DeviceCapability cap : device.capabilities) {
                    if (TextUtils.isEmpty(cap.capability)) continue;
                    capArr.put(cap.capability);
                }
                if (capArr.length() > 0) {
                    itemObj.putOpt("capabilities", capArr);
                }
            }
            deviceArr.put(itemObj);
        }
        configObj.putOpt("device", deviceArr);

        // Indented JSON is written, and close() flushes the BufferedWriter; without it the
        // buffered text might never reach the stream.
        output.write(configObj.toString(4));
        output.close();
    }

    /**
     * Any exception, from opening the URI to parsing or logging in, is caught and reported in a
     * snackbar instead of thrown.
     */
    public void importFromUri(Context context, Uri uri) {
        // Parse json document
        try {
            ContentResolver cr = context.getContentResolver();
            // importFromStream closes this stream after reading it.
            InputStream fis = cr.openInputStream(uri);
            importFromStream(fis);
            // set current backup filename
            String backupName = getRestoreFilename(uri.getLastPathSegment());
            // The backup name is set only when the URI's last segment has the
            // "dashboard-<name>.txt" form.
            if (backupName != null) {
                setBackupFile(backupName);
            }
            UiUtils.showSnackbar(context, "Loaded dashboard: " + backupName, false);
        } catch (Exception ex) {
            log.error("importFromUri: Exception:{}", ex.getMessage());
            UiUtils.showSnackbar(context, "Import Failed: " + ex.getMessage(), true);
        }
    }

    /**
     * Same import as importFromUri; the stream is closed by try-with-resources as well as by
     * importFromStream.
     */
    public void importFromFile(Context context, File file) {
        // Parse json document
        try (InputStream fis = new FileInputStream(file)) {
            importFromStream(fis);
            // set current backup filename
            String backupName = getRestoreFilename(file.getName());
            if (backupName != null) {
                setBackupFile(backupName);
            }
            // The snackbar shows the derived backup name, or the raw file name when the name does
            // not match the pattern.
            UiUtils.showSnackbar(context, "Loaded dashboard: " + (backupName != null ? backupName : file.getName()), false);
        } catch (Exception ex) {
            log.error("importFromFile: Exception: {}, {}", file, ex.getMessage());
            UiUtils.showSnackbar(context, "Import Failed: " + ex.getMessage(), true);
        }
    }

    /**
     * restore configuration and device preferences to specified stream
     *
     * @param is - InputStream to read configuration from
     * @throws IOException    - unable to read from stream
     * @throws JSONException- invalid JSON format
     */
    public void importFromStream(InputStream is) throws IOException, JSONException {
        // The timer is used only for the elapsed time in the debug log at the end.
        Timer timer = new Timer();
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        // readLine drops line endings, so '\n' is added back; JSON does not depend on it, but it
        // keeps the text's line structure.
        while ((line = reader.readLine()) != null) {
            sb.append(line + '\n');
        }
        is.close();
        String json = sb.toString();
        // Parsing happens before logout and before the maps are cleared, so malformed JSON throws
        // while all current state is still intact.
        JSONObject configObj = new JSONObject(json);

        // log out of the current hub
        HubitatManager mgr = HubitatManager.getInstance();
        // The current hub session ends before any setting is replaced; login runs again only after
        // the new credentials are set.
        mgr.logout();

        // remove existing preferences
        typePrefMap.clear();
        // Both maps are emptied so entries missing from the file do not survive the import.
        devicePrefMap.clear();

        String stringValue;

        // save common configuration values
        stringValue = configObj.optString("theme");
        // An unknown or missing enum name keeps the current value, which is passed as the
        // fallback.
        themePref = EnumUtils.stringToEnum(stringValue, ThemePref.class, themePref);
        PreferenceUtils.setPreference(PREF_THEME, themePref);
        stringValue = configObj.optString("sort");
        sortOrderPref = EnumUtils.stringToEnum(stringValue, SortOrderPref.class, sortOrderPref);
        setSortOrderPref(sortOrderPref);
        // A missing offset reads as 0, and a legacy "size" value below may then replace it.
        setNumColumnsOffset(configObj.optInt("numColumnsOffset"));
        // handle old size pref and go with this only if it's not normal
        stringValue = configObj.optString("size");
        // Legacy backups carry a size name instead of an offset; it is converted with the same
        // ordinal difference as in the constructor.
        SizePref oldSizePref = EnumUtils.stringToEnum(stringValue, SizePref.class, SizePref.SIZE_NORMAL);
        if (oldSizePref != SizePref.SIZE_NORMAL) {
            setNumColumnsOffset(SizePref.SIZE_NORMAL.ordinal() - oldSizePref.ordinal());
        }
        stringValue = configObj.optString("clickPref");
        clickPref = EnumUtils.stringToEnum(stringValue, PrefClickAction.class, clickPref);
        setClickActionPref(clickPref);
        stringValue = configObj.optString("screenOn");
        screenOnPref = EnumUtils.stringToEnum(stringValue, ScreenOnPref.class, screenOnPref);
        setScreenOnPref(screenOnPref);
        // Missing times read as 0, which makes configureOnOffTimes treat the window as unset.
        screenOnTime = configObj.optLong("screenOnTime");
        screenOffTime = configObj.optLong("screenOffTime");
        setScreenOnTimes(screenOnTime, screenOffTime);

        stringValue = configObj.optString("gridColor");
        // The grid colour is read from hex and stored directly, with no default substituted here.
        setGridColor(UiUtils.hexToColor(stringValue));
        isDimmerSlider = configObj.optBoolean("isDimmerSlider");
        setDimmerSlider(isDimmerSlider);
        hideDimmerControls = configObj.optBoolean("hideDimmerControls");
        setHideDimmerControls(hideDimmerControls);

        // text sizes
        nameTextSize = configObj.optInt("nameTextSize");
        // Sizes outside 7..30, including the 0 read for a missing key, fall back to the defaults
        // 14 and 13.
        if (nameTextSize < MIN_TEXT_SIZE || nameTextSize > MAX_TEXT_SIZE) {
            nameTextSize = DEFAULT_NAME_TEXT_SIZE;
        }
        setNameTextSize(nameTextSize);
        statusTextSize = configObj.optInt("statusTextSize");
        if (statusTextSize < MIN_TEXT_SIZE || statusTextSize > MAX_TEXT_SIZE) {
            statusTextSize = DEFAULT_STATUS_TEXT_SIZE;
        }
        setStatusTextSize(statusTextSize);

        // icon spacing and corner radius
        itemPadding = configObj.optInt("itemPadding");
        // Paddings and radius outside 0..MAX fall back to their defaults; a missing key reads as
        // 0, which is within range and kept.
        if (itemPadding < 0 || itemPadding > MAX_ITEM_PADDING) {
            itemPadding = DEFAULT_ITEM_PADDING;
        }
        setItemPadding(itemPadding);
        iconPadding = configObj.optInt("iconPadding");
        if (iconPadding < 0 || iconPadding > MAX_ICON_PADDING) {
            iconPadding = DEFAULT_ICON_PADDING;
        }
        setIconPadding(iconPadding);
        textPadding = configObj.optInt("textPadding");
        if (textPadding < 0 || textPadding > MAX_TEXT_PADDING) {
            textPadding = DEFAULT_TEXT_PADDING;
        }
        setTextPadding(textPadding);
        itemCornerRadius = configObj.optInt("itemCornerRadius");
        if (itemCornerRadius < 0 || itemCornerRadius > MAX_ITEM_CORNER_RADIUS) {
            itemCornerRadius = DEFAULT_ITEM_CORNER_RADIUS;
        }
        setItemCornerRadius(itemCornerRadius);
        // These two default to true when missing, matching the constructor's defaults.
        showTextDropShadow = configObj.optBoolean("showTextDropShadow", true);
        setShowDropShadow(showTextDropShadow);
        showBackgroundImages = configObj.optBoolean("showBackgroundImages", true);
        setShowBackgroundImages(showBackgroundImages);

        stringValue = configObj.optString("editPin");
        // A missing PIN is stored as "", which hasEditPin reports as no PIN.
        setEditPin(stringValue);

        // -1 marks a missing key, so absent intervals keep their current values while any value of
        // 0 or more, including 0, is accepted.
        long longValue = configObj.optLong("localPolling", -1);
        if (longValue >= 0) {
            setLocalPollingInterval(longValue);
        }
        longValue = configObj.optLong("cloudPolling", -1);
        if (longValue >= 0) {
            setCloudPollingInterval(longValue);
        }
        // A missing value reads as 0 and sets the temperature formatter to no fraction digits.
        setTempDecimalPlaces(configObj.optInt("tempDecimalPlaces"));
        // optString returns "" for a missing key, so an empty image string is stored rather than
        // null.
        backgroundImage = configObj.optString("backgroundImage");
        setBackgroundImage(backgroundImage);
        // Defaults to fully opaque when missing; setTileAlpha then clamps out-of-range values.
        tileAlpha = configObj.optInt("tileAlpha", ALPHA_MAX);
        setTileAlpha(tileAlpha);
        // A missing timeout reads as 0, turning the screensaver off.
        screenSaverTimeout = configObj.optLong("screenSaverTimeout");
        setScreenSaverTimeout(screenSaverTimeout);
        setWakeUsingMotion(configObj.optBoolean(PREF_WAKE_USING_MOTION));
        setUseDeviceNameBeforeLabel(configObj.optBoolean("useDeviceNameBeforeLabel"));
        // The wake list is stored exactly as the JSON string held in the file.
        setWakeOnDeviceList(configObj.optString(PREF_WAKE_ON_DEVICE_LIST));

        // auto-home time (ms)
        setAutoHomeMs(configObj.optLong("autoHomeMs"));

        // These counts count array entries, including ones skipped below, and are used only for
        // the log.
        int cfgNumTypes = 0;
        int cfgNumDevices = 0;

        // restore type configuration
        JSONArray typeConfigArr = configObj.optJSONArray("deviceType");
        // Each type entry becomes a new DeviceTypePrefs; entries that are not objects, or whose
        // type name DeviceType.fromName does not recognise, are skipped.
        if (typeConfigArr != null) {
            cfgNumTypes = typeConfigArr.length();
            for (int i = 0; i < typeConfigArr.length(); i++) {
                JSONObject itemObj = typeConfigArr.optJSONObject(i);
                if (itemObj == null) continue;
                DeviceType type = DeviceType.fromName(itemObj.optString("type"));
                if (type == null) {
                    continue;
                }
                // Missing URL and sound keys become "", which the lookups treat the same as unset.
                DeviceTypePrefs prefs = new DeviceTypePrefs();
                prefs.onIconColor = UiUtils.hexToColor(itemObj.optString("onIconColor"));
                prefs.offIconColor = UiUtils.hexToColor(itemObj.optString("offIconColor"));
                prefs.onBackgroundColor = UiUtils.hexToColor(itemObj.optString("onBackgroundColor"));
                prefs.offBackgroundColor = UiUtils.hexToColor(itemObj.optString("offBackgroundColor"));
                prefs.onIconUrl = itemObj.optString("onIconUrl");
                prefs.offIconUrl = itemObj.optString("offIconUrl");
                prefs.onSound = itemObj.optString("onSound");
                prefs.offSound = itemObj.optString("offSound");
                typePrefMap.put(type, prefs);
            }
        }

        // restore device configuration
        List<HubitatDevice> deviceList = new ArrayList<>();
        // Entries without an id are skipped; every other entry adds a device, whether or not it
        // has prefs.
        JSONArray deviceArr = configObj.optJSONArray("device");
        if (deviceArr != null) {
            cfgNumDevices = deviceArr.length();
            for (int i = 0; i < deviceArr.length(); i++) {
                JSONObject itemObj = deviceArr.optJSONObject(i);
                if (itemObj == null) continue;
                String deviceId = itemObj.optString("id");
                if (TextUtils.isEmpty(deviceId)) continue;
                // A device without a "prefs" object gets no map entry.
                JSONObject prefs = itemObj.optJSONObject("prefs");
                if (prefs != null) {
                    // parse ALL prefs
                    DevicePrefs devicePrefs = new DevicePrefs();
                    // A missing sortOrder reads as 0 rather than the -1 meaning "none", though
                    // exportToStream always writes it.
                    devicePrefs.sortOrder = prefs.optInt("sortOrder");
                    devicePrefs.onIconColor = UiUtils.hexToColor(prefs.optString("onIconColor"));
                    devicePrefs.offIconColor = UiUtils.hexToColor(prefs.optString("offIconColor"));
                    devicePrefs.onBackgroundColor = UiUtils.hexToColor(prefs.optString("onBackgroundColor"));
                    devicePrefs.offBackgroundColor = UiUtils.hexToColor(prefs.optString("offBackgroundColor"));
                    devicePrefs.isHidden = prefs.optBoolean("isHidden");
                    devicePrefs.isWide = prefs.optBoolean("isWide");
                    devicePrefs.isTall = prefs.optBoolean("isTall");
                    String deviceType = prefs.optString("deviceType");
                    // A type name that DeviceType.fromName does not recognise leaves deviceType as
                    // whatever fromName returns.
                    if (TextUtils.notEmpty(deviceType)) {
                        devicePrefs.deviceType = DeviceType.fromName(deviceType);
                    }
                    devicePrefs.onIconUrl = prefs.optString("onIconUrl");
                    devicePrefs.offIconUrl = prefs.optString("offIconUrl");
                    devicePrefs.onSound = prefs.optString("onSound");
                    devicePrefs.offSound = prefs.optString("offSound");
                    devicePrefMap.put(deviceId, devicePrefs);
                }

                // append/replace device info
                HubitatDevice device = new HubitatDevice(deviceId);
                // Name, label and type are set only when non-empty, leaving the constructor's
                // values otherwise.
                String tmpStr = itemObj.optString("name");
                if (TextUtils.notEmpty(tmpStr)) device.name = tmpStr;
                tmpStr = itemObj.optString("label");
                if (TextUtils.notEmpty(tmpStr)) device.label = tmpStr;
                tmpStr = itemObj.optString("type");
                if (TextUtils.notEmpty(tmpStr)) device.type = tmpStr;

                // get attributes
                JSONObject attrObj = itemObj.optJSONObject("attributes");
                // Attribute values are read as strings with optString and set one key at a time.
                if (attrObj != null) {
                    Iterator<String> it2 = attrObj.keys();
                    while (it2.hasNext()) {
                        String key = it2.next();
                        String val = attrObj.optString(key);
                        device.setAttribute(key, val);
                    }
                }

                // get commands
                JSONArray cmdArr = itemObj.optJSONArray("commands");
                // Each element is cast to String, so a non-string element throws
                // ClassCastException, which leaves importFromStream with the import half done.
                if (cmdArr != null) {
                    device.commands = new ArrayList<>();
                    for (int j = 0; j < cmdArr.length(); j++) {
                        String cmd = (String) cmdArr.get(j);
                        device.commands.add(new DeviceCommand(cmd));
                    }
                }

                // get capabilities
                JSONArray cmdArrCapabilities = itemObj.optJSONArray("capabilities");
                if (cmdArrCapabilities != null) {
                    device.capabilities = new ArrayList<>();
                    for (int j = 0; j < cmdArrCapabilities.length(); j++) {
                        String cap = (String) cmdArrCapabilities.get(j);
                        device.capabilities.add(new DeviceCapability(cap));
                    }
                }
                // Each parsed device is collected and handed to HubitatManager in one addDevices
                // call.
                deviceList.add(device);
            }
            // addDevices runs only when a "device" array was present; an import without one adds
            // no devices.
            mgr.addDevices(deviceList);
        }

        // save new configs (without backup)
        saveDevicePreferences(false);
        // Both maps are written with backup off, so HubitatManager.autoBackup is not called from
        // inside the import.
        saveTypePreferences(false);

        // Missing credential keys read as "", and those empty strings are still passed to the
        // HubitatManager setters below.
        String server = configObj.optString("server");
        String appId = configObj.optString("appId");
        String accessToken = configObj.optString("token");
        String cloudToken = configObj.optString("cloudToken");
        String cloudModePref = configObj.optString("cloudModePref");
        if (TextUtils.notEmpty(cloudModePref)) {
            // valueOf throws IllegalArgumentException for an unknown mode name, stopping the
            // import before login.
            HubitatManager.CloudMode pref = HubitatManager.CloudMode.valueOf(cloudModePref);
            HubitatManager.setCloudModePref(pref);
        }
        String cloudSsid = configObj.optString("cloudSsid");
        if (TextUtils.notEmpty(cloudSsid)) {
            HubitatManager.setCloudSSID(cloudSsid);
        }
        log.debug("importFromStream: {}, devices:{}, types:{}, cols:{}", timer, cfgNumDevices, cfgNumTypes, numColumnsOffset);
        // The server, app id and tokens are all set before login so the new session uses the
        // imported hub.
        HubitatManager.setLoggedIn(true);
        HubitatManager.setServerUrl(server);
        HubitatManager.setAppId(appId);
        HubitatManager.setAccessToken(accessToken);
        HubitatManager.setCloudToken(cloudToken);
        mgr.login();

        // The grid is recomputed last so it uses the imported column offset.
        updateItemSize();
    }

    /**
     * Searches the internal and external app files directories and keeps only regular files named
     * "dashboard-*.txt".
     */
    public List<File> getRestoreFiles(Context context) {
        // check internal and external app directories
        List<File> fileList = new ArrayList<>();
        try {
            // check all app directories for backup files..
            fileList.addAll(Arrays.asList(context.getFilesDir().listFiles()));
            try {
                // A missing external directory is caught here, so internal backups are still
                // listed.
                fileList.addAll(Arrays.asList(context.getExternalFilesDir(null).listFiles()));
            } catch (Exception ex) {
                // external directory unavailable; continue with internal files
            }
            // use iterator so we can remove items inline
            for (Iterator<File> iterator = fileList.iterator(); iterator.hasNext(); ) {
                File file = iterator.next();
                String filename = file.getName();
                // The name must start with "dashboard-" and end with ".txt"; anything else,
                // including directories, is removed through the iterator.
                boolean isDeviceBackupFile = file.isFile() && TextUtils.startsWith(filename, CONFIG_FILE_PREFIX) && TextUtils.endsWith(filename, CONFIG_FILE_SUFFIX);
                // skip the debug log file
                if (isDeviceBackupFile && TextUtils.equalsIgnoreCase(filename, "debug-log.txt")) {
                    isDeviceBackupFile = false;
                }
                if (!isDeviceBackupFile) {
                    // remove any other files that aren't valid backup files
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            // ignore
        }

        // put most recent files to top of list
        Collections.sort(fileList, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        // The sort compares f2 with f1 so the newest file comes first. If the internal directory
        // cannot be listed, the outer catch leaves the list empty.
        return fileList;
    }

    /**
     * The prefix and suffix add up to 14 characters, so a length over 14 guarantees a non-empty
     * name; e.g. "dashboard-hub.txt" returns "hub", and "dashboard-.txt" returns null.
     */
    public String getRestoreFilename(String subfileName) {
        if (TextUtils.startsWith(subfileName, CONFIG_FILE_PREFIX) && TextUtils.endsWith(subfileName, CONFIG_FILE_SUFFIX) && TextUtils.length(subfileName) > 14) {
            // "dashboard-<server>.txt" -> "<server>"
            return subfileName.substring(CONFIG_FILE_PREFIX.length(), subfileName.length() - CONFIG_FILE_SUFFIX.length());
        } else {
            return null;
        }
    }

    /**
     * Persists the count and applies it at once to the shared formatter; with 1, for example,
     * 72.46 formats as 72.5.
     */
    public void setTempDecimalPlaces(int index) {
        PreferenceUtils.setPreference(PREF_TEMP_DECIMAL_PLACES, index);
        tempNumberFormat.setMaximumFractionDigits(index);
    }

    /**
     * Read from storage each time; exportToStream writes this value.
     */
    public int getTempDecimalPlaces() {
        return PreferenceUtils.getPreferenceInt(PREF_TEMP_DECIMAL_PLACES);
    }

    /**
     * Falls back to 20 when unset; it is not part of backups.
     */
    public int getMotionSensitivity() {
        return PreferenceUtils.getPreferenceInt(PREF_MOTION_SENSITIVITY, 20);
    }

    public void setMotionSensitivity(int sensitivity) {
        PreferenceUtils.setPreference(PREF_MOTION_SENSITIVITY, sensitivity);
    }

    /**
     * Falls back to 1000 when unset and is likewise not exported.
     */
    public int getMotionMinBrightness() {
        return PreferenceUtils.getPreferenceInt(PREF_MOTION_MIN_BRIGHTNESS, 1000);
    }

    public void setMotionMinBrightness(int brightness) {
        PreferenceUtils.setPreference(PREF_MOTION_MIN_BRIGHTNESS, brightness);
    }

    public ThemePref getThemePref() {
        return themePref;
    }

    public PrefClickAction getClickPref() {
        return clickPref;
    }

    /**
     * These strings are the storage keys; changing one leaves values already stored under the old
     * key unread.
     */
    public static final String PREF_THEME = "THEME_V1";
    private static final String PREF_SORT = "PREF_SORT";
    private static final String PREF_NUM_COLS_OFFSET = "PREF_NUM_COLS_OFFSET";
    private static final String PREF_ITEM_SIZE = "PREF_ITEM_SIZE";
    public static final String PREF_CLICK_ACTION = "PREF_CLICK_ACTION";
    private static final String PREF_GRID_COLOR = "PREF_GRID_COLOR";
    private static final String PREF_FULL_SCREEN = "PREF_FULL_SCREEN";
    private static final String PREF_EDIT_PIN = "PREF_EDIT_PIN";
    private static final String PREF_COMMAND_PIN = "PREF_COMMAND_PIN";
    private static final String PREF_SCREEN_ON_TIME = "PREF_SCREEN_ON_TIME";
    private static final String PREF_SCREEN_OFF_TIME = "PREF_SCREEN_OFF_TIME";
    private static final String PREF_SCREEN_ON_TIME2 = "PREF_SCREEN_ON_TIME2";
    private static final String PREF_SCREEN_OFF_TIME2 = "PREF_SCREEN_OFF_TIME2";
    private static final String PREF_SCREEN_ON = "PREF_SCREEN_ON";
    /**
     * The same key is used in PreferenceUtils for the legacy copy and in the file store for the
     * current one, which is how restoreFilePreferences finds data to migrate.
     */
    private static final String PREF_DEVICE_MAP = "DEVICE_MAP_V1";
    private static final String PREF_DEVICE_TYPE_MAP = "TYPE_MAP_V1";
    private static final String PREF_IS_DIMMER_SLIDER = "PREF_IS_DIMMER_SLIDER";
    private static final String PREF_HIDE_DIMMER_CONTROLS = "PREF_HIDE_DIMMER_CONTROLS";
    private static final String PREF_NAME_TEXT_SIZE = "PREF_NAME_TEXT_SIZE";
    private static final String PREF_STATUS_TEXT_SIZE = "PREF_STATUS_TEXT_SIZE";
    private static final String PREF_ITEM_PADDING = "PREF_ITEM_PADDING";
    private static final String PREF_ICON_PADDING = "PREF_ICON_PADDING";
    private static final String PREF_TEXT_PADDING = "PREF_TEXT_PADDING";
    private static final String PREF_ITEM_CORNER_RADIUS = "PREF_ITEM_CORNER_RADIUS";
    private static final String PREF_SHOW_DROP_SHADOW = "PREF_SHOW_DROP_SHADOW";
    private static final String PREF_SHOW_BACKGROUND_IMAGES = "PREF_SHOW_BACKGROUND_IMAGES";
    private static final String PREF_BACKGROUND_IMAGE = "PREF_BACKGROUND_IMAGE";
    private static final String PREF_TILE_ALPHA = "PREF_TILE_ALPHA";
    public static final String PREF_SECTION_TITLE_CENTERED = "PREF_SECTION_TITLE_CENTERED";
    public static final String PREF_LOCAL_POLLING_INTERVAL = "PREF_LOCAL_POLLING_INTERVAL";
    public static final String PREF_CLOUD_POLLING_INTERVAL = "PREF_CLOUD_POLLING_INTERVAL";
    private static final String PREF_SCREENSAVER_TIMEOUT = "PREF_SCREENSAVER_TIMEOUT";
    /**
     * Name of the FilePreferences store that holds both override maps.
     */
    public static final String PREF_CONFIG = "config";
    private static final String PREF_WAKE_USING_MOTION = "PREF_WAKE_USING_MOTION";
    private static final String PREF_BACKUP_FILENAME = "PREF_BACKUP_FILENAME";
    private static final String PREF_AUTO_BACKUP = "PREF_AUTO_BACKUP";
    private static final String PREF_AUTO_HOME_MS = "PREF_AUTO_HOME_MS";
    private static final String PREF_BACKUP_RECENT_LIST = "PREF_BACKUP_RECENT_LIST";
    private static final String PREF_USE_NAME_BEFORE_LABEL = "PREF_USE_NAME_BEFORE_LABEL";
    private static final String PREF_TEMP_DECIMAL_PLACES = "PREF_TEMP_DECIMAL_PLACES";
    private static final String PREF_MOTION_SENSITIVITY = "PREF_MOTION_SENSITIVITY";
    private static final String PREF_MOTION_MIN_BRIGHTNESS = "PREF_MOTION_MIN_BRIGHTNESS";
    private static final String PREF_WAKE_ON_DEVICE_LIST = "PREF_WAKE_ON_DEVICE_LIST";

    public NumberFormat getTempNumberFormat() {
        return tempNumberFormat;
    }

    /**
     * The text is the label shown for each theme; getThemeBackgroundColorId and setTheme act on
     * the constants themselves.
     */
    public enum ThemePref {
        THEME_DEFAULT("Festive"), THEME_FESTIVE_LIGHT("Festive Light"), THEME_ACTION_JACKSON("Highlight Actionable"),
        THEME_SHOW_ON("Highlight ON/OFF"), THEME_ALL_GREY("Grey"), THEME_ALL_BLUE("Blue"),
        THEME_DARK_GREY("Dark Grey"), THEME_BLUE("Dark Grey / Blue Icons"),
        THEME_CUSTOM("Custom");

        public String text;

        ThemePref(String itemText) {
            text = itemText;
        }
    }

    /**
     * Each sort option carries its display label; the chosen constant is stored by
     * setSortOrderPref.
     */
    public enum SortOrderPref {
        SORT_TYPE("Device Type"),
        SORT_NAME("Name (A-Z)"), SORT_RECENT("Last Updated"), SORT_ROOM_ASC("Room (A-Z)"),
        SORT_CUSTOM("Custom...");
        public String text;

        SortOrderPref(String itemText) {
            text = itemText;
        }
    }

    /**
     * Used only to convert the legacy size setting. Offsets are computed from ordinals relative to
     * SIZE_NORMAL, so reordering these constants changes the offsets that old settings convert to.
     */
    public enum SizePref {
        SIZE_XXXXSMALL("Infinitesimal"), SIZE_XXXSMALL("Microscopic"),
        SIZE_XXSMALL("Tiny"), SIZE_XSMALL("X-Small"),
        SIZE_SMALL("Small"), SIZE_NORMAL("Default"),
        SIZE_LARGE("Large"), SIZE_XLARGE("XL"),
        SIZE_XXLARGE("XXL");

        public String text;

        SizePref(String itemText) {
            text = itemText;
        }
    }

    /**
     * Each action holds string resource ids for its label and its help text.
     */
    public enum PrefClickAction {
        ACTION_NONE(R.string.click_none, R.string.click_none_help),
        ACTION_PROMPT_SOME(R.string.click_prompt_some, R.string.click_prompt_some_help),
        ACTION_PROMPT_ALL(R.string.click_prompt_all, R.string.click_prompt_all_help),
        ACTION_READ_ONLY(R.string.click_readonly, R.string.click_readonly_help);

        public int textId;
        public int helpId;

        PrefClickAction(int textId, int helpId) {
            this.textId = textId;
            this.helpId = helpId;
        }
    }

    /**
     * SCREEN_BETWEEN_TIMES is the only mode that makes setupAlwaysOnTime evaluate the on/off
     * windows and schedule alarms.
     */
    public enum ScreenOnPref {
        SCREEN_ALWAYS(R.string.always, R.string.always_help),
        SCREEN_BETWEEN_TIMES(R.string.between_times, R.string.between_times_help),
        SCREEN_DISABLED(R.string.disabled, R.string.disabled_help);

        public int textId;
        public int helpId;

        ScreenOnPref(int textId, int helpId) {
            this.textId = textId;
            this.helpId = helpId;
        }
    }

    public boolean isDimmerSlider() {
        return isDimmerSlider;
    }

    /**
     * The wake list is stored as a JSON string and parsed on every call.
     */
    public List<String> getWakeOnDeviceList() {
        String pref = PreferenceUtils.getPreferenceStr(PREF_WAKE_ON_DEVICE_LIST);
        return GsonHelper.stringToList(pref, String.class);
    }

    public void setWakeOnDeviceList(String jsonList) {
        PreferenceUtils.setPreference(PREF_WAKE_ON_DEVICE_LIST, jsonList);
    }

    /**
     * Serializes the list to JSON; the String overload stores text that is already JSON, as
     * importFromStream does.
     */
    public void setWakeOnDeviceList(List<String> wakeOnList) {
        PreferenceUtils.setPreference(PREF_WAKE_ON_DEVICE_LIST, GsonHelper.toJson(wakeOnList));
    }

    public boolean isHideDimmerControls() {
        return hideDimmerControls;
    }

    public int getNameTextSize() {
        return nameTextSize;
    }

    public int getStatusTextSize() {
        return statusTextSize;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public int getItemCornerRadius() {
        return itemCornerRadius;
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public int getTextPadding() {
        return textPadding;
    }

    public boolean isShowTextDropShadow() {
        return showTextDropShadow;
    }

    public boolean isShowBackgroundImages() {
        return showBackgroundImages;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getTileAlpha() {
        return tileAlpha;
    }

    /**
     * Per-device overrides: 0 colours, -1 sort order and null or empty strings mean unset, so the
     * type or theme value applies.
     */
    public static class DevicePrefs {
        // custom sort order (-1 for none)
        public int sortOrder = -1;
        // custom icon colors (use 0 for none)
        public int onIconColor;
        public int offIconColor;
        // custom background colors (use 0 for none)
        public int onBackgroundColor;
        public int offBackgroundColor;
        // custom device type (null for none)
        public DeviceType deviceType;

        public boolean isWide;
        public boolean isTall;
        // custom icon Urls (doesn't matter what the scope is)
        public String onIconUrl;
        public String offIconUrl;
        public String onSound;
        public String offSound;
        public boolean isHidden;
    }

    /**
     * Returns the live map; changes made through it persist only after saveDevicePreferences.
     */
    public Map<String, DevicePrefs> getDevicePrefMap() {
        return devicePrefMap;
    }

    /**
     * Per-type overrides used as the second step of each lookup, with the same 0 and
     * empty-means-unset rules as DevicePrefs.
     */
    public static class DeviceTypePrefs {
        public int onIconColor;
        public int offIconColor;
        public int onBackgroundColor;
        public int offBackgroundColor;
        public String onIconUrl;
        public String offIconUrl;
        public String onSound;
        public String offSound;
    }

    /**
     * Also the live map; callers must save through saveTypePreferences.
     */
    public Map<DeviceType, DeviceTypePrefs> getTypePrefMap() {
        return typePrefMap;
    }

    /**
     * Read from storage each call, and written to backups under "autoHomeMs".
     */
    public long getAutoHomeMs() {
        return PreferenceUtils.getPreferenceLong(PREF_AUTO_HOME_MS);
    }

    public void setAutoHomeMs(long ms) {
        PreferenceUtils.setPreference(PREF_AUTO_HOME_MS, ms);
    }

    /**
     * An empty result makes autoBackup fall back to the hub URL for the file name.
     */
    public String getBackupFile() {
        return PreferenceUtils.getPreferenceStr(PREF_BACKUP_FILENAME);
    }

    /**
     * Any non-null name, including "", is also added to the recent-backup list; null only clears
     * the stored name.
     */
    public void setBackupFile(String filename) {
        // null / "" indicate "auto backup to server URL"
        PreferenceUtils.setPreference(PREF_BACKUP_FILENAME, filename);
        if (filename != null) {
            // save this file so we can "quickly" restore later
            addRecentBackupName(filename);
        }
    }

    /**
     * Only a stored flag; nothing in this class reads it before backing up.
     */
    public boolean isAutoBackup() {
        return PreferenceUtils.getPreferenceBool(PREF_AUTO_BACKUP);
    }

    public void setAutoBackup(boolean checked) {
        PreferenceUtils.setPreference(PREF_AUTO_BACKUP, checked);
    }

    /**
     * Parsed from the stored JSON string on each call.
     */
    public List<String> getRecentBackupNames() {
        String pref = PreferenceUtils.getPreferenceStr(PREF_BACKUP_RECENT_LIST);
        return GsonHelper.stringToList(pref, String.class);
    }

    /**
     * Removing then appending moves an existing name to the end, so the newest name is last; the
     * list goes to TextUtils.trimList with a limit of 5 before being saved, and this relies on
     * stringToList returning a mutable list.
     */
    public void addRecentBackupName(String name) {
        // track most recent "restored" list
        List<String> recentList = getRecentBackupNames();
        recentList.remove(name);
        recentList.add(name);
        TextUtils.trimList(recentList, 5);
        PreferenceUtils.setPreference(PREF_BACKUP_RECENT_LIST, GsonHelper.toJson(recentList));
    }
}
