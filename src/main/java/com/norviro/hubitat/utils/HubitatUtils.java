/*
 * Static helpers for a Hubitat dashboard. They parse and format device date attributes, choose the
 * DeviceView subclass for a device's dashboard type and swap it into the layout, and route taps
 * either to dialogs or to on/off commands. They also keep a persisted list of favourite colours. A
 * short tap flows handleDeviceClicked → toggleDeviceState → sendDeviceCommand → PIN dialog →
 * HubitatManager.sendCommand, and the dialog listener hears the outcome. Two pieces of state are
 * shared: a static SimpleDateFormat cache used by formatDeviceTime, and the favourite-colour
 * preference read and written by saveFavoriteColor, getFavoriteColorList and
 * configureFavoriteColors.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceUpdate;
import com.norviro.hubitat.databinding.IncludeColorFavoriteBinding;
import com.norviro.hubitat.databinding.IncludeColorFavoritesBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.device.DeviceBarGraphView;
import com.norviro.hubitat.ui.views.device.DeviceButtonView;
import com.norviro.hubitat.ui.views.device.DeviceCalendarView;
import com.norviro.hubitat.ui.views.device.DeviceFolderView;
import com.norviro.hubitat.ui.views.device.DeviceGameTimeScheduleView;
import com.norviro.hubitat.ui.views.device.DeviceHtmlView;
import com.norviro.hubitat.ui.views.device.DeviceImageView;
import com.norviro.hubitat.ui.views.device.DeviceLife360View;
import com.norviro.hubitat.ui.views.device.DeviceLightView;
import com.norviro.hubitat.ui.views.device.DeviceMultiValueView;
import com.norviro.hubitat.ui.views.device.DeviceMusicPlayerView;
import com.norviro.hubitat.ui.views.device.DevicePollenView;
import com.norviro.hubitat.ui.views.device.DeviceRadarView;
import com.norviro.hubitat.ui.views.device.DeviceRemoteControlView;
import com.norviro.hubitat.ui.views.device.DeviceSectionView;
import com.norviro.hubitat.ui.views.device.DeviceTextView;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.ui.views.device.DeviceVideoView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.device.DeviceWeatherView;
import com.norviro.hubitat.ui.views.device.DeviceWindowShadeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, so every caller shares the date-format cache and the favourite-colour
 * preference.
 */
public class HubitatUtils {
    private static final Logger log = LoggerFactory.getLogger(HubitatUtils.class);
    /**
     * getDrawableFromAppUrl strips exactly this prefix, and the rest of the string is used as a
     * package name.
     */
    public static final String APP_PREFIX = "app://";
    /**
     * getRealUrl strips this prefix and treats the remainder as a device id.
     */
    public static final String DEVICE_PREFIX = "device://";
    /**
     * Tried first by parseHubitatDate: milliseconds plus a numeric zone offset such as +0000.
     */
    public static final SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Fallback with no milliseconds or zone, so the text is read in the JVM default time zone.
     */
    public static final SimpleDateFormat sdfFullDate2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Placeholder date prefix, exactly ten characters long, which parseHubitatDate replaces with
     * today's date.
     */
    public static final String DATE_NOT_SET = "9999-99-99";

    public static final String IS_DATE = "isDate";
    /**
     * Last formatter built by formatDeviceTime; it is rebuilt only when a different pattern is
     * requested, so devices that alternate patterns rebuild it on each call.
     */
    private static SimpleDateFormat sdf;

    /**
     * Preference key whose value is a JSON array of colour ints, most recent first.
     */
    private static final String PREF_FAVORITE_COLORS = "PREF_FAVORITE_COLORS";

    /**
     * Reads "dateTime", shifts it by "hd-dateOffset" hours and formats it with the device's
     * "dateFormat". For example, a time of 14:00 with offset -5 becomes 9:00, shown as "9:00"
     * under the default "h:mm". Returns null when the attribute cannot be parsed.
     */
    public static String getFormattedDateVariable(HubitatDevice device) {
        String dateStr = device.getAttributeStr("dateTime");
        Date date = HubitatUtils.parseHubitatDate(dateStr, null);
        if (date == null) return null;

        // An offset of 0 (also the default when the attribute is absent) skips the Calendar work;
        // a shift across midnight moves the day as well.
        int offset = device.getAttributeInt("hd-dateOffset", 0);
        if (offset != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.HOUR, offset);
            date = cal.getTime();
        }

        return HubitatUtils.formatDeviceTime(device, date);
    }

    /**
     * parse hubitat dates in any format
     *
     * @param str          date to parse
     * @param wasDateNotSet will set to true if date is 9999-99-99
     */
    @Nullable
    public static Date parseHubitatDate(String str, boolean[] wasDateNotSet) {
        // all date formats have at least one "T" character.. if not, don't even try!
        if (TextUtils.indexOf(str, "T") < 0) {
            // Text without a 'T' skips both parse attempts.
            return null;
        }

        // A value such as "9999-99-99T08:30:00" keeps its time part, and the ten-character date is
        // replaced by today's date, so the result is today at 08:30.
        boolean isDateNotSet = TextUtils.startsWith(str, DATE_NOT_SET);
        if (isDateNotSet) {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is 0-based
            int mon = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int yr = cal.get(Calendar.YEAR);
            // The startsWith check guarantees at least ten characters, so substring(10) is safe
            // and keeps everything from the 'T' onward.
            str = String.format(Locale.US, "%04d-%02d-%02d", yr, mon, day) + str.substring(10);
        }
        // return whether or not date wasn't set to current date/time
        if (wasDateNotSet != null && wasDateNotSet.length > 0) {
            // first argument is this boolean
            wasDateNotSet[0] = isDateNotSet;
        }

        // The fallback parse does not need to consume the whole string. For example,
        // "...T10:00:00.123" fails the first pattern (no zone) but parses with the second, which
        // drops the milliseconds and reads the time in local time.
        Date date = null;
        try {
            // first try that nominal case
            date = sdfFullDate.parse(str);
        } catch (Exception ignore) {
            try {
                // try without mSecs
                date = sdfFullDate2.parse(str);
            } catch (ParseException ex) {
                // Both patterns failed.
                date = null;
            }
        }
        // Null when neither pattern matched; a caller's wasDateNotSet flag has already been
        // written by this point.
        return date;
    }

    /**
     * Formats with the device's "dateFormat" attribute, or "h:mm" when it is empty, reusing the
     * shared static formatter when the pattern is unchanged.
     */
    public static String formatDeviceTime(HubitatDevice device, Date dt) {
        String pattern = device.getAttributeStr("dateFormat");
        if (TextUtils.isEmpty(pattern)) {
            pattern = "h:mm";
        }

        // toPattern gives back the pattern string the cached formatter was built from, so the
        // comparison decides whether a rebuild is needed.
        String sdfPattern = sdf != null ? sdf.toPattern() : null;
        if (!TextUtils.equals(sdfPattern, pattern)) {
            try {
                // An invalid pattern makes the SimpleDateFormat constructor throw, which sends
                // control to the catch block.
                sdf = new SimpleDateFormat(pattern, Locale.US);
            } catch (Exception ex) {
                // backup calendar format
                log.error("setDevice: bad pattern! {}, {}", pattern, ex.getMessage());
                // Writing "h:mm" back to the device means later calls use the fallback directly
                // instead of failing on the bad pattern again.
                device.setAttribute("dateFormat", "h:mm");
                sdf = new SimpleDateFormat("h:mm", Locale.US);
            }
        }
        // Output uses the formatter's default time zone and the US locale.
        return sdf.format(dt);
    }

    /**
     * Returns null for devices without the Battery capability. A reading of 255 is reported as 0,
     * and any other value, including null, passes through unchanged.
     */
    public static Float getBatteryLevel(HubitatDevice deviceAttr) {
        if (!deviceAttr.hasCapability("Battery")) {
            // no battery capability
            return null;
        }
        Float b = deviceAttr.getAttributeFloat("battery");
        // The null check must come first, because comparing with 255 unboxes the Float.
        if (b != null && b == 255) {
            b = 0f;
        }
        return b;
    }

    /**
     * Maps a battery percentage to one of five icons: null or up to 9 → level0, 10–29 → level1,
     * 30–49 → level2, 50–79 → level3, 80 and above → level4. For example, 45.7 truncates to 45 and
     * gives level2.
     */
    public static int getBatteryLevelIcon(Number batteryLevel) {
        if (batteryLevel == null) return R.drawable.icon_battery_level0;

        int battery = batteryLevel.intValue();
        if (battery <= 9) return R.drawable.icon_battery_level0;
        if (battery <= 29) return R.drawable.icon_battery_level1;
        if (battery <= 49) return R.drawable.icon_battery_level2;
        if (battery <= 79) return R.drawable.icon_battery_level3;
        return R.drawable.icon_battery_level4;
    }

    /**
     * depending on device type, replace null or existing view with correct device view
     *
     * @param context    calling context
     * @param dev        device to check
     * @param deviceView existing/null device view
     * @return view of correct type
     */
    public static DeviceView replaceDeviceView(Context context, HubitatDevice dev, DeviceView deviceView) {
        // The view class depends on the dashboard's type for the device, not on the device's raw
        // capabilities.
        DashboardConfig config = DashboardConfig.getInstance();
        DeviceView newView = null;
        DeviceType deviceType = config.getDeviceType(dev);
        // Types not listed here, such as TYPE_APPURL, TYPE_MOON_PHASE and TYPE_BATTERY_MONITOR,
        // leave newView null.
        switch (deviceType) {
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR: {
                newView = new DeviceLightView(context);
                break;
            }
            case TYPE_BUTTON: {
                newView = new DeviceButtonView(context);
                break;
            }
            case TYPE_THEROMOSTAT: {
                newView = new DeviceThermostatView(context, false);
                break;
            }
            case TYPE_TEMP_SENSOR:
            case TYPE_HUMIDITY_SENSOR:
            case TYPE_DATETIME:
            case TYPE_LIGHT_SENSOR:
            case TYPE_MODE:
            case TYPE_VARIABLE:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
            case TYPE_VARIABLE_DATE:
            case TYPE_BATTERY:
            case TYPE_VALVE:
            case TYPE_DAD_JOKES: {
                newView = new DeviceTextView(context);
                break;
            }
            case TYPE_MULTI_SENSOR: {
                newView = new DeviceMultiValueView(context);
                break;
            }
            case TYPE_IMAGEVIEW:
            case TYPE_IMAGE_CAPTURE: {
                newView = new DeviceImageView(context);
                break;
            }
            case TYPE_FOLDER: {
                newView = new DeviceFolderView(context);
                break;
            }
            case TYPE_WEATHER: {
                newView = new DeviceWeatherView(context);
                break;
            }
            case TYPE_LIFE360: {
                newView = new DeviceLife360View(context);
                break;
            }
            case TYPE_MUSICPLAYER:
            case TYPE_SPEAKER: {
                newView = new DeviceMusicPlayerView(context);
                break;
            }
            case TYPE_SECTION: {
                newView = new DeviceSectionView(context);
                break;
            }
            case TYPE_POLLEN: {
                newView = new DevicePollenView(context);
                break;
            }
            case TYPE_HTML: {
                newView = new DeviceHtmlView(context);
                break;
            }
            case TYPE_REMOTE: {
                newView = new DeviceRemoteControlView(context);
                break;
            }
            case TYPE_POWER_METER: {
                newView = new DeviceBarGraphView(context);
                break;
            }
            case TYPE_RADAR: {
                newView = new DeviceRadarView(context);
                break;
            }
            case TYPE_VIDEO: {
                newView = new DeviceVideoView(context);
                break;
            }
            case TYPE_CALENDAR: {
                newView = new DeviceCalendarView(context);
                break;
            }
            case TYPE_GAMETIME_SCHEDULE: {
                newView = new DeviceGameTimeScheduleView(context);
                break;
            }
            case TYPE_WINDOWSHADE: {
                newView = new DeviceWindowShadeView(context);
                break;
            }
        }
        // A fresh instance replaces the existing view whenever the type maps to a class, even if
        // the old view already has that class. The old view must have a ViewGroup parent for the
        // swap to work.
        if (deviceView != null && newView != null) {
            // copy existing layout params
            newView.setLayoutParams(deviceView.getLayoutParams());
            // remove old view, and add new one in it's place
            ViewGroup parent = (ViewGroup) deviceView.getParent();
            // Reinserting at the same child index keeps the new view in the old one's position
            // among its siblings.
            int index = parent.indexOfChild(deviceView);
            parent.removeViewAt(index);
            parent.addView(newView, index);
        }

        // Three outcomes: no old view and no mapping gives a plain DeviceView; a mapping gives the
        // new view, already placed in the layout if an old one existed; no mapping with an old
        // view returns the old view unchanged and still attached.
        if (deviceView == null && newView == null) {
            // just create empty device view
            return new DeviceView(context);
        } else if (newView != null) {
            return newView;
        } else {
            // just return what we were given
            return deviceView;
        }
    }

    /**
     * set text color, with optional drop shadow
     */
    public static void setTextColor(TextView view, int color) {
        // A color of 0 counts as unset and is shown as white.
        view.setTextColor(color == 0 ? Color.WHITE : color);
        boolean hasDropShadow = DashboardConfig.getInstance().isShowTextDropShadow();
        // Reading the current shadow lets the call skip setShadowLayer when nothing would change.
        int currentColor = view.getShadowColor();
        float currentRadius = view.getShadowRadius();
        // A radius of 10 draws the shadow when the dashboard setting is on, and 0 removes it; the
        // offset stays 1,1 in black either way.
        float shadowRadius = hasDropShadow ? 10.0f : 0.0f;
        if (currentColor != Color.BLACK || shadowRadius != currentRadius) {
            view.setShadowLayer(shadowRadius, 1.0f, 1.0f, Color.BLACK);
        }
    }

    /**
     * handle device click; depending on device type, will perform command (such as toggle)
     * or show device info dialog
     * returns the dialog shown, or null if none
     */
    public static AlertDialog handleDeviceClicked(Context context, HubitatDevice dev, boolean longClick, AppDialog.AppDialogListener dialogListener) {
        // Returns null without doing anything for a null device or a context that
        // Utils.isContextValid rejects.
        if (dev == null) {
            return null;
        }
        if (!Utils.isContextValid(context)) {
            return null;
        }

        DashboardConfig config = DashboardConfig.getInstance();
        DeviceType deviceType = config.getDeviceType(dev);

        // The listed types get their own popup or action on any tap, long or short, and never
        // reach the toggle logic below.
        switch (deviceType) {
            case TYPE_DAD_JOKES:
            case TYPE_MULTI_SENSOR:
            case TYPE_DATETIME:
            case TYPE_MOON_PHASE:
            case TYPE_LIFE360:
            case TYPE_MUSICPLAYER:
            case TYPE_SPEAKER:
            case TYPE_POLLEN:
            case TYPE_HTML:
            case TYPE_REMOTE:
            case TYPE_RADAR:
            case TYPE_VIDEO:
            case TYPE_CALENDAR:
            case TYPE_GAMETIME_SCHEDULE:
            case TYPE_IMAGE_CAPTURE:
            case TYPE_IMAGEVIEW: {
                // Only this branch and the toggle or option dialogs below return the dialog they
                // show.
                return DialogHelper.showDevicePopup(context, dev, deviceType, dialogListener);
            }
            case TYPE_WEATHER: {
                // The weather dialog is shown, but null is returned, so callers receive no handle
                // to it.
                WeatherDialog.show(context, dev, dialogListener);
                return null;
            }
            case TYPE_APPURL: {
                // open app shortcut
                DialogHelper.openShortcut(context, dev);
                // An app shortcut opens no dialog, so the listener is told right away that the
                // interaction finished with true.
                if (dialogListener != null) {
                    dialogListener.onDialogDismissed(true);
                }
                return null;
            }
            case TYPE_BATTERY_MONITOR: {
                DialogHelper.showBatteryMonitorDialog(context, dev, dialogListener);
                return null;
            }
        }

        // clicking on device
        log.debug("click: {}, showPrompt:{}", dev.getName(), longClick);
        // if short click and we can just handle on/off from here, do it
        // else, bring up device toggle dialog
        boolean showDialog = true;

        // A short tap asks for the opposite of the current on state. toggleDeviceState returns
        // true when the device has a toggle command, which suppresses the dialog.
        if (!longClick) {
            boolean isOn = dev.isDeviceOn(deviceType);
            // A true result only means a command was handed to sendDeviceCommand; read-only mode
            // or a declined PIN can still stop it.
            showDialog = !toggleDeviceState(context, dev, deviceType, !isOn, dialogListener);
        }
        if (showDialog) {
            // On a long tap or an untoggleable device, the toggle prompt is tried first. If it
            // returns null, a device with an "html" attribute gets the HTML popup, and any other
            // device gets the options dialog.
            AlertDialog dialog = DialogHelper.showTogglePrompt(context, dev, dialogListener);
            if (dialog != null) {
                return dialog;
            }

            if (dev.hasAttribute("html")) {
                return DialogHelper.showDevicePopup(context, dev, DeviceType.TYPE_HTML, dialogListener);
            } else {
                return DialogHelper.showDeviceOptions(context, dev, dialogListener);
            }
        }
        // Reached only after a short tap handed off a toggle command.
        return null;
    }

    /**
     * get button label for device (such as "On" or "Off", or default numeric index)
     */
    public static String getButtonLabel(HubitatDevice dev, int index) {
        // Per-button label from "buttonLabel<index>". Otherwise a Switch device gets "On" for 1
        // and "Off" for 2, and everything else gets the index. For example, index 3 on a Switch
        // gives "3", and index 1 on a non-switch gives "1".
        String label = dev.getAttributeStr("buttonLabel" + index);
        if (TextUtils.isEmpty(label)) {
            if (dev.hasCapability("Switch")) {
                if (index == 1) label = "On";
                else if (index == 2) label = "Off";
            }
            if (TextUtils.isEmpty(label)) {
                label = String.valueOf(index);
            }
        }
        return label;
    }

    /**
     * find device attribute or pass back html text to display
     */
    public static String getHtmlText(HubitatDevice dev) {
        // Two-step lookup: "hd-htmlDisplay" holds the name of the attribute whose value is the
        // HTML.
        String htmlStr = dev.getAttributeStr(dev.getAttributeStr("hd-htmlDisplay"));
        // fall back to "html", "tile" or the first html attribute
        if (TextUtils.isEmpty(htmlStr)) {
            // Fallback order is "html", then "tile", then the first entry of getHtmlAttributes.
            List<String> attrs = dev.getHtmlAttributes();
            if (attrs.contains("html")) {
                htmlStr = dev.getAttributeStr("html");
            } else if (attrs.contains("tile")) {
                htmlStr = dev.getAttributeStr("tile");
            } else if (attrs.size() > 0) {
                // get first attribute
                htmlStr = dev.getAttributeStr(attrs.get(0));
            }
        }
        // Can still be null or empty when the device has no HTML attributes.
        return htmlStr;
    }

    /**
     * returns true for custom attribute keys: keys starting with "hd-" or "buttonLabel",
     * or one of the keys listed below
     */
    public static boolean isCustomAttributeKey(String key) {
        // Matching is case-sensitive. For example, "hd-dateOffset" and "buttonLabel3" return true
        // through their prefixes, while "battery" falls through the switch and returns false.
        if (key == null) return false;

        if (TextUtils.startsWith(key, "hd-")) {
            return true;
        }
        if (TextUtils.startsWith(key, "buttonLabel")) {
            return true;
        }

        // Exact keys are checked only after both prefix tests fail.
        switch (key) {
            case "copyDeviceId":
            case "folderNumItems":
            case "tileHeight":
            case "tileWidth":
            case "updateDetails":
            case "showFolderContents":
            case "showFolderStatusOn":
            case "showFolderStacked":
            case "folderItems":
            case "customName":
            case "pin":
            case "prevPositionArr":
            case "prevRefresh":
            case "sensorItems":
            case "sensorAttributes":
            case "batteryMonitorExclude":
            case "lastRefresh":
            case "retryCount":

            case "customBackground":
            case "customIconCrop":
            case "cropOption":
            case "urlType":
            case "url":
            case "displaySpeed":
            case "dateFormat":
            case "condition_icon_url":
            case "forecastHigh":
            case "forecastLow":
            case "refreshInterval":
                return true;
        }
        return false;
    }

    /**
     * build url string for image showing either
     * "url" attribute
     * link inside "image" attribute
     */
    public static String getDeviceImage(HubitatDevice dev) {
        // check "url" attribute first
        String url = dev.getAttributeStr("url");
        // A non-empty "url" attribute wins over anything found in "image".
        if (TextUtils.notEmpty(url)) {
            return url;
        }

        // else: check "image" for url
        url = UiUtils.getUrlInText(dev.getAttributeStr("image"));
        if (TextUtils.notEmpty(url)) {
            // UiUtils.getUrlInText pulls a link out of the "image" attribute text.
            return url;
        }
        // Null when neither attribute yields a URL.
        return null;
    }

    /**
     * replace any "device://" prefix with actual image url
     */
    public static String getRealUrl(String url) {
        if (TextUtils.startsWith(url, DEVICE_PREFIX)) {
            // device://<deviceId>
            String deviceId = url.substring(DEVICE_PREFIX.length());
            // Looks up the device in HubitatManager's device set.
            HubitatDevice device = HubitatManager.getInstance().getDeviceById(deviceId);
            if (device != null) {
                url = getDeviceImage(device);
            }
        }
        return url;
    }

    /**
     * get number of buttons to display in a device
     * custom attribute: numberOfButtons
     * (default = 2 if switch capability, else 1)
     */
    public static int getNumButtons(HubitatDevice deviceInfo) {
        // A missing "numberOfButtons" defaults to 2 for Switch devices and 1 for others; an
        // explicit value is used as is, even 0.
        Integer numOfButtons = deviceInfo.getAttributeInt("numberOfButtons");
        if (numOfButtons == null) {
            //if undefined then check if device has switch capability then we will assume 2 buttons
            if (deviceInfo.hasCapability("Switch")) {
                numOfButtons = 2;
            } else {
                numOfButtons = 1;
            }

        }
        return numOfButtons;
    }

    public static Drawable getDrawableFromAppUrl(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Drawable icon;
        try {
            // "app://" prefix is followed by the package name of the application whose icon is wanted
            ApplicationInfo appInfo = packageManager.getApplicationInfo(url.substring(APP_PREFIX.length()), 0);
            icon = appInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException ex) {
            log.error("getDrawableFromAppUrl: bad url:{}, {}", url, ex.getMessage());
            icon = packageManager.getDefaultActivityIcon();
        }
        return icon;
    }

    /**
     * store favorite color choice
     */
    public static void saveFavoriteColor(Context context, int color) {
        // 0 is never stored; configureFavoriteColors uses 0 to mean "clear".
        if (color == 0) return;

        // If fewer than five colours are stored, this call first replaces them with the five
        // defaults.
        List<Integer> colors = getFavoriteColorList(context);

        // remove if it's already in list (so we don't have duplicates)
        colors.remove((Integer) color);

        // add at beginning
        colors.add(0, color);

        // keep list to just 10 items
        if (colors.size() > 10) {
            // Each save adds one entry, so dropping the last one keeps a list that started at ten
            // or fewer capped at ten.
            colors.remove(colors.size() - 1);
        }
        PreferenceUtils.setPreference(PREF_FAVORITE_COLORS, GsonHelper.toJson(colors));
    }

    /**
     * Converts a stored text-size value into its display label.
     */
    public static String getTextSize(Context context, int textSize) {
        // 7 = hidden
        if (textSize == 7) {
            // The value 7 is shown with the "hidden" string instead of a number.
            return context.getString(R.string.hidden);
        } else {
            return String.valueOf(textSize);
        }
    }

    /**
     * populate favorite colors for easy referenced
     */
    public static void configureFavoriteColors(Context context, IncludeColorFavoritesBinding binding, int currentColor, boolean showClearColor, DialogHelper.FavoriteColorListener eventListener) {
        // Slot 0 shows currentColor and marks it selected. The other slots take list entries in
        // order, skipping one entry equal to currentColor, and the number of visible slots is
        // min(list size, 10).
        binding.favoriteTitle.itemText.setText(R.string.favorite_colors);
        List<Integer> colorList = getFavoriteColorList(context);
        IncludeColorFavoriteBinding[] allBindings = new IncludeColorFavoriteBinding[]{binding.favoriteView1, binding.favoriteView2, binding.favoriteView3, binding.favoriteView4, binding.favoriteView5, binding.favoriteView6, binding.favoriteView7, binding.favoriteView8, binding.favoriteView9, binding.favoriteView10};
        int colorIndex = 0;
        for (int i = 0; i < allBindings.length; i++) {
            IncludeColorFavoriteBinding itemBinding = allBindings[i];
            // Slots beyond the list size are hidden and get no listeners.
            if (colorList.size() <= i) {
                // less than 10 total colors; hide the rest
                itemBinding.getRoot().setVisibility(View.GONE);
                continue;
            }
            int itemColor;
            if (i == 0) {
                // first entry will always be current color
                itemColor = currentColor;
                itemBinding.selectedImage.setVisibility(View.VISIBLE);
            } else {
                // For example, with list [R,G,B,Y,W] and current G, the slots show G,R,B,Y,W: at
                // slot 2, index 1 is G, so index 2 (B) is taken instead. With a current colour X
                // that is not in the list, the slots show X,R,G,B,Y, and W is not shown.
                itemColor = colorList.get(colorIndex);
                if (itemColor == currentColor) {
                    // already processed an item with this color
                    itemColor = colorList.get(++colorIndex);
                }
                colorIndex++;
            }

            // get default gradient drawable
            StateListDrawable selectorDrawable = (StateListDrawable) itemBinding.colorView.getBackground();
            // The slot background is a StateListDrawable, and its child drawables are reached
            // through the container state.
            Drawable[] drawables = ((DrawableContainer.DrawableContainerState) selectorDrawable.getConstantState()).getChildren();
            // get access to "default" and "pressed" sate drawables
            GradientDrawable buttonPressed = ((GradientDrawable) drawables[2].mutate());
            GradientDrawable buttonDefault = ((GradientDrawable) drawables[3].mutate());
            buttonPressed.setColor(itemColor);
            buttonDefault.setColor(itemColor);

            // The lambdas need an effectively final copy of the slot colour.
            final int finalItemColor = itemColor;
            // A tap marks only this slot selected and reports its colour.
            itemBinding.colorView.setOnClickListener(v -> {
                for (IncludeColorFavoriteBinding b : allBindings) {
                    b.selectedImage.setVisibility(b == itemBinding ? View.VISIBLE : View.GONE);
                }
                eventListener.onColorSelected(finalItemColor);
            });
            // show hex color value on long-press
            itemBinding.colorView.setOnLongClickListener(v -> {
                String colorHex = UiUtils.colorToHex(finalItemColor);
                UiUtils.showSnackbar(context, colorHex, false);
                return true;
            });
        }

        // show or hide "clear" color option
        binding.favoriteViewClear.setVisibility(showClearColor ? View.VISIBLE : View.GONE);
        if (showClearColor) {
            // "Clear" deselects every slot and reports 0, which saveFavoriteColor ignores.
            binding.favoriteClearImage.setOnClickListener(v -> {
                for (IncludeColorFavoriteBinding b : allBindings) {
                    b.selectedImage.setVisibility(View.GONE);
                }
                eventListener.onColorSelected(0);
            });
        }
    }

    @NonNull
    public static List<Integer> getFavoriteColorList(Context context) {
        // The parsed list is mutable, and callers modify it before saving.
        String colorsPref = PreferenceUtils.getPreferenceStr(PREF_FAVORITE_COLORS);
        List<Integer> colors = GsonHelper.stringToList(colorsPref, Integer.class);
        // A stored list with fewer than five entries, including an empty or missing preference, is
        // replaced by five resource colours and written back. The returned list therefore holds at
        // least five colours.
        if (colors.size() < 5) {
            // add some default colors
            colors.clear();
            Resources res = context.getResources();
            colors.add(res.getColor(R.color.background_allblue));
            colors.add(res.getColor(R.color.background_allgrey));
            colors.add(res.getColor(R.color.background_lock));
            colors.add(res.getColor(R.color.background_generic));
            colors.add(res.getColor(R.color.background_door));
            // Persisting the defaults means later reads find five entries and skip this branch.
            PreferenceUtils.setPreference(PREF_FAVORITE_COLORS, GsonHelper.toJson(colors));
        }
        return colors;
    }

    /**
     * Returns true when the device supplies a toggle command for the requested state; the command
     * then goes through sendDeviceCommand. Returns false for an invalid context or no command,
     * which leads handleDeviceClicked to show a dialog.
     */
    public static boolean toggleDeviceState(Context context, HubitatDevice dev, DeviceType deviceType, Boolean turnOn, AppDialog.AppDialogListener dialogListener) {
        if (!Utils.isContextValid(context)) {
            return false;
        }
        // turnOn is passed through as given.
        HubitatDevice.HubCommand command = dev.getToggleCommand(deviceType, turnOn);
        if (command != null) {
            sendDeviceCommand(context, dev, command, dialogListener);
            return true;
        }
        return false;
    }

    /**
     * Steps run in order: context check, then the read-only check, then the PIN dialog. The
     * listener hears false on the first two exits and the PIN result on the last.
     */
    public static void sendDeviceCommand(Context context, HubitatDevice dev, HubitatDevice.HubCommand command, AppDialog.AppDialogListener dialogListener) {
        if (!Utils.isContextValid(context)) {
            if (dialogListener != null) {
                dialogListener.onDialogDismissed(false);
            }
            return;
        }

        DashboardConfig config = DashboardConfig.getInstance();
        // In read-only click mode, a snackbar replaces the command and nothing is sent.
        boolean isReadOnly = config.getClickPref() == DashboardConfig.PrefClickAction.ACTION_READ_ONLY;
        if (isReadOnly) {
            UiUtils.showSnackbar(context, R.string.read_only_mode, true);
            if (dialogListener != null) {
                dialogListener.onDialogDismissed(false);
            }
            return;
        }
        // The command is sent only after the PIN dialog's callback confirms.
        DialogHelper.showPinDialog(context, dev, true, confirmed -> {
            if (confirmed) {
                HubitatManager.getInstance().sendCommand(dev, command);
            }
            if (dialogListener != null) {
                dialogListener.onDialogDismissed(confirmed);
            }
        });
    }

    /**
     * return a list of strings (device ids) from a list of devices
     */
    public static List<String> deviceListToIdList(List<HubitatDevice> devList) {
        // A null list gives null. Otherwise the ids keep the input order, including duplicates.
        if (devList == null) return null;
        List<String> idList = new ArrayList<>(devList.size());
        for (HubitatDevice dev : devList) {
            idList.add(dev.id);
        }
        return idList;
    }

    /**
     * check to see if the given event is one that we care about
     * <p>
     * if there's more than one device with this device ID, each one is checked until one matches
     *
     * @return true if this entry should wake the display (if not currently on)
     */
    public static boolean isWakeEvent(List<HubitatDevice> devList, HubitatDeviceUpdate device) {
        // Empty or null input never wakes the display.
        if (devList == null || devList.size() == 0) return false;
        if (device == null) return false;
        // The update's device id is compared with each dashboard device's getRealDeviceId.
        String deviceId = device.deviceId;

        DashboardConfig config = DashboardConfig.getInstance();
        for (HubitatDevice dev : devList) {
            if (!TextUtils.equals(deviceId, dev.getRealDeviceId())) {
                continue;
            }

            DeviceType deviceType = config.getDeviceType(dev);
            // The primary attribute depends on the device's dashboard type, so the same hub device
            // can match differently under different types.
            String dashPrimary = dev.getPrimaryAttribute(deviceType);
            // if Dashboard PRIMARY attribute doesn't match hubitat PRIMARY attribute, ignore it
            boolean isMatch = false;
            // Every device whose real id matches is checked until one wakes. The attribute name
            // is compared case-insensitively, and an unknown primary attribute wakes on any
            // change.
            if (dashPrimary == null) {
                // don't know primary attribute? show anything..
                isMatch = true;
            } else if (TextUtils.equalsIgnoreCase(dashPrimary, device.name)) {
                // primary attribute matches; we should wake (if not already on)
                isMatch = true;
            }

            // Only the log level differs between these branches.
            if (isMatch) {
                log.debug("isWakeEvent: ATTRIBUTE:{} changed:{}, device:{}", dashPrimary, device.value, dev.getName());
            } else {
                // a different attribute has changed.. no need to wake display
                log.trace("isWakeEvent: IGNORE: ATTRIBUTE:{} changed:{}, device:{}", dashPrimary, device.value, dev.getName());
            }
            // The first matching device ends the search; otherwise the loop moves on to the next
            // device with the same id.
            if (isMatch) {
                return true;
            }
        }
        return false;
    }

    /**
     * return "icon id" and "string value" of hsm status
     * (unknown status values are returned as-is with no icon)
     */
    @Nullable
    public static TextIconCombo getHsmStatus(HubitatDevice dev, Context context) {
        // Two steps: the status text is mapped to a code, then the code is mapped to a localized
        // label and icon. For example, "armingStayDelay" → 1 → the armingHome label with the home
        // icon.
        String hsmStatus = dev.getAttributeStr("hsmStatus");
        if (TextUtils.notEmpty(hsmStatus)) {
            String value = hsmStatus;
            int idx = -1;
            // An unlisted status leaves idx at -1.
            switch (hsmStatus) {
                case "armingAway":
                    idx = 8;
                    break;
                case "armingHome":
                    idx = 9;
                    break;
                case "armingStayInstant":
                    idx = 0;
                    break;
                case "armingStayDelay":
                    idx = 1;
                    break;
                case "armedAway":
                    idx = 2;
                    break;
                case "armedHome":
                    idx = 3;
                    break;
                case "armedStay":
                    idx = 4;
                    break;
                case "armedStayInstant":
                    idx = 5;
                    break;
                case "armedNight":
                    idx = 10;
                    break;
                case "allDisarmed":
                    idx = 7;
                    break;
                case "disarmed":
                    idx = 6;
                    break;
            }
            int iconId = 0;
            switch (idx) {
                case 9:
                case 0:
                case 1:
                    value = context.getString(R.string.armingHome);
                    iconId = R.drawable.device_hsm_armed_home;
                    break;
                case 8:
                    value = context.getString(R.string.armingAway);
                    iconId = R.drawable.device_hsm_armed_away;
                    break;
                case 2:
                    value = context.getString(R.string.armedAway);
                    iconId = R.drawable.device_hsm_armed_away;
                    break;
                case 3:
                case 4:
                case 5:
                    value = context.getString(R.string.armedHome);
                    iconId = R.drawable.device_hsm_armed_home;
                    break;
                case 10:
                    value = context.getString(R.string.armedNight);
                    iconId = R.drawable.device_hsm_armed_night;
                    break;
                case 7:
                case 6:
                    value = context.getString(R.string.disarmed);
                    iconId = R.drawable.device_hsm_disarmed;
                    break;
                // Codes -1 keep the raw status text with iconId 0.
                default:
                    break;
            }
            // Null is returned only when "hsmStatus" is missing or empty.
            if (value != null) {
                return new TextIconCombo(value, iconId);
            }
        }

        return null;
    }

    /**
     * Pairs display text with a drawable id; iconId 0 means no icon.
     */
    public static class TextIconCombo {
        public String text;
        public int iconId;

        public TextIconCombo(String value, int iconId) {
            this.text = value;
            this.iconId = iconId;
        }

        public TextIconCombo() {

        }
    }

    /**
     * get current color based on "hue" and "saturation"
     */
    public static int getDeviceColor(HubitatDevice dev) {
        // Hue and saturation are read as 0–100 percentages, and either one defaults to 100 when
        // missing.
        Integer hue = dev.getAttributeInt("hue");
        if (hue == null) hue = 100;
        Integer saturation = dev.getAttributeInt("saturation");
        if (saturation == null) saturation = 100;

        float[] hsv = new float[3];
        // Hue is scaled to degrees and saturation to a 0–1 fraction, and the third slot is
        // lightness fixed at 0.5. For example, hue 50 and saturation 100 give 180°, 1.0, 0.5,
        // which is cyan; the defaults give 360°, which is red.
        hsv[0] = ((float) hue / 100.0f) * 360f;
        hsv[1] = ((float) saturation / 100.0f) * 1.0f;
        hsv[2] = 0.5f;
        int color = ColorUtils.HSLToColor(hsv);
        if (color == Color.WHITE || color == Color.BLACK) {
            color = Color.YELLOW;
        }
        return color;
    }
}
