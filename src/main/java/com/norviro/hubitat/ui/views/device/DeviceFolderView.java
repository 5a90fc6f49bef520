/*
 * Draws a dashboard tile for a folder of devices and keeps it current. setDevice sorts the
 * folder's members (leaving out empty and section entries) into FolderContents groups, merging
 * similar types when stacking is on. configureFolderContents puts up to four groups into fixed
 * slots, and setFolderItem picks each slot's icon or text from the group's first device.
 * showStatus shows the on-count and total badges from the shared counters. A member update on the
 * event bus sets hasUpdate and rebuilds the tile, and a delayed message clears the flag 2.5
 * seconds later. addEditOptions adds settings rows that write the folder's display attributes and
 * save the device.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.IncludeFolderItemBinding;
import com.norviro.hubitat.databinding.LayoutDeviceFolderBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.ArrayUtils;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceFolderView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceFolderView.class);

    /**
     * clears the recently updated indicator
     */
    private static final int MESSAGE_RECENT_UPDATE = 1002;

    /**
     * Folder-specific binding added as a child of this view; it holds the name label, four item
     * slots, the recent-update icon and the status badges.
     */
    private LayoutDeviceFolderBinding customLayout;
    /**
     * One entry per display group, in the order each group first appeared; rebuilt by every
     * setDevice call, and only the first four entries get a slot.
     */
    private List<FolderContents> deviceList; // simplified list for display
    /**
     * Number of counted members reported on; when test mode is fixed off, showStatus resets it to
     * 0 until setDevice counts again.
     */
    private int totalOn = 0;
    /**
     * Members counted for the badge and the empty-folder check, leaving out empty and section
     * placeholders.
     */
    private int totalDevices = 0;

    /** show the folder contents instead of the folder icon */
    private boolean showContents;
    /** true while a device in this folder was recently changed */
    private boolean hasUpdate;

    public DeviceFolderView(Context context) {
        super(context);
    }

    public DeviceFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceFolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        deviceList = new ArrayList<>();

        // attachToRoot is true, so the folder layout is added into this view; deviceList is
        // created first so setDevice can always clear it.
        customLayout = LayoutDeviceFolderBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    /**
     * One display group: deviceType is the type of the device that opened it, and devices holds
     * every member placed in it; setFolderItem draws only devices.get(0) and uses the list size as
     * the stack count.
     */
    private static class FolderContents {
        DeviceType deviceType;
        List<HubitatDevice> devices = new ArrayList<>();
    }

    @Override
    public void setDevice(HubitatDevice device) {
        // The base setup runs first because the name text copied below is read from the inherited
        // layout after it has been filled.
        super.setDevice(device);

        // On an invalid context this returns before regrouping, so the previous groups and
        // counters stay as they were.
        if (!Utils.isContextValid(getContext())) return;

        DashboardConfig config = DashboardConfig.getInstance();

        // Both attributes default to true when missing; the edit dialog always writes them as a
        // pair, so "off" is showFolderContents false whatever the stacked flag says.
        boolean showStacked = device.getAttributeBoolean("showFolderStacked", true);
        showContents = device.getAttributeBoolean("showFolderContents", true);

        // use our own name view
        layout.nameTextView.setVisibility(View.INVISIBLE);
        // The inherited name view is made INVISIBLE rather than GONE, so it still holds its space
        // while the custom label shows the same text.
        customLayout.nameTextView.setText(layout.nameTextView.getText());
        customLayout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getNameTextSize());

        // hide default image if we are showing device contents
        layout.deviceImageView.setVisibility(showContents ? GONE : VISIBLE);
        // show custom device folder layout if we want to show device contents
        customLayout.folderContentLayout.setVisibility(showContents ? VISIBLE : GONE);

        // list of devices which are in the folder
        deviceList.clear();
        // Counters and groups are reset on every call because onDeviceUpdatedEvent calls setDevice
        // again; otherwise totals would add up across redraws.
        totalOn = 0;
        List<HubitatDevice> folderDevices = device.getFolderDevices();
        totalDevices = 0;
        // count total number of non-blank devices in folder
        for (HubitatDevice folderDevice : folderDevices) {
            // The type comes from the dashboard config and is used both to skip placeholders and
            // to decide grouping.
            DeviceType folderDeviceType = config.getDeviceType(folderDevice);
            if (folderDeviceType == DeviceType.TYPE_EMPTY || folderDeviceType == DeviceType.TYPE_SECTION)
                continue;

            // count total number of non-blank devices
            totalDevices++;

            // Every counted member adds to totalOn, including those whose group gets no slot, so
            // the badge covers the whole folder.
            boolean isOn = folderDevice.isDeviceOn(folderDeviceType);
            if (isOn) totalOn++;

            // check if we should show stacked
            FolderContents folderContent = null;
            // With stacking off, folderContent stays null and every device gets its own group, so
            // at most four devices are drawn.
            if (showStacked) {
                // check if we can combine to single ui
                boolean combine = false;
                // Variable and date/time types show a value, so each gets its own group even when
                // stacking; all other types may join an existing group.
                switch (folderDeviceType) {
                    case TYPE_VARIABLE:
                    case TYPE_VARIABLE_BOOLEAN:
                    case TYPE_VARIABLE_DATE:
                    case TYPE_VARIABLE_DECIMAL:
                    case TYPE_VARIABLE_NUM:
                    case TYPE_DATETIME:
                        combine = false;
                        break;
                    default:
                        combine = true;
                }
                if (combine) {
                    // loop thru and see if we already have a matching type (light/switch/etc)
                    for (FolderContents dcv : deviceList) {
                        // 'Light' and 'Dimmer' can be combined
                        if (folderDeviceType.isSimilarType(dcv.deviceType)) {
                            // Each device is compared against a group's first type and joins the
                            // first match; a group's type never changes. Example: [Light A,
                            // Variable V, Dimmer D] with stacking on gives [{A, D}, {V}] when
                            // isSimilarType matches Dimmer to Light.
                            folderContent = dcv;
                            break;
                        }
                    }
                }
            }

            // No match, or no combining: a new group is appended, and the append order decides
            // which slot it takes.
            if (folderContent == null) {
                // create new sub-list
                folderContent = new FolderContents();
                folderContent.deviceType = folderDeviceType;
                deviceList.add(folderContent);
            }
            folderContent.devices.add(folderDevice);
        }

        // Drawing reads only the fields set above, so it must come after the grouping loop.
        configureFolderContents();
    }

    private void configureFolderContents() {
        // In icon mode, the slots are skipped and the total badge is requested only when the
        // folder has counted members.
        if (!showContents) {
            // show on/off status
            showStatus(totalDevices > 0, false);
            return;
        }

        // Unlike the setting in setDevice, this local turns true only when a drawn group actually
        // holds more than one device.
        boolean showStacked = false;
        int curCnt = 0;
        for (FolderContents folderContent : deviceList) {
            IncludeFolderItemBinding deviceView;
            curCnt++;
            // Groups map to slots 1–4 in order; a fifth group gets null and ends the loop with
            // curCnt at 5, which the visibility checks below treat like 4.
            switch (curCnt) {
                case 1:
                    deviceView = customLayout.deviceView1;
                    break;
                case 2:
                    deviceView = customLayout.deviceView2;
                    break;
                case 3:
                    deviceView = customLayout.deviceView3;
                    break;
                case 4:
                    deviceView = customLayout.deviceView4;
                    break;
                default:
                    deviceView = null;
            }
            // break if we are out of views
            if (deviceView == null) break;

            // Groups are never empty here, since setDevice adds a device right after creating each
            // one; the first device stands for the whole group.
            HubitatDevice dcvDevice = folderContent.devices.size() >= 1 ? folderContent.devices.get(0) : null;
            // For a multi-device group, members are counted as on with their own types and the
            // count is passed down, so the slot shows on if any member is on; a single device
            // passes 0 and its own state decides.
            if (folderContent.devices.size() > 1) {
                int dcvOnCnt = 0;
                for (HubitatDevice folderDevice : folderContent.devices) {
                    if (folderDevice.isDeviceOn(DashboardConfig.getInstance().getDeviceType(folderDevice))) {
                        dcvOnCnt++;
                    }
                }
                showStacked = true;
                setFolderItem(dcvDevice, deviceView, dcvOnCnt, folderContent.devices.size());
            } else {
                setFolderItem(dcvDevice, deviceView, 0, folderContent.devices.size());
            }
        }

        // hide unused sections
        customLayout.bottomLayout.setVisibility(curCnt > 2 ? VISIBLE : GONE);
        customLayout.deviceView2.getRoot().setVisibility(curCnt >= 2 ? VISIBLE : GONE);
        customLayout.deviceView4.getRoot().setVisibility(curCnt >= 4 ? VISIBLE : GONE);

        // single device? center the image view
        MarginLayoutParams fp = (MarginLayoutParams) customLayout.deviceView1.getRoot().getLayoutParams();
        // Layout params persist on the reused slot, so margins are written every time: 2dp top and
        // 10dp bottom for a lone group, otherwise zero.
        fp.setMargins(0, curCnt == 1 ? (int) dpToPx(2) : 0, 0, curCnt == 1 ? (int) dpToPx(10) : 0);
        customLayout.deviceView1.getRoot().setLayoutParams(fp);

        // no contents? show empty icon
        if (totalDevices == 0) {
            // With no counted members the loop drew nothing, so slot 1 is forced visible and shows
            // a plain folder icon with no stack backing and no text.
            customLayout.deviceView1.stackedImageView.setVisibility(GONE);

            customLayout.deviceView1.getRoot().setVisibility(View.VISIBLE);
            int iconTint = DashboardConfig.getInstance().getDeviceIconColor(device, false);
            customLayout.deviceView1.deviceImageView.setColor(iconTint);
            int folderDeviceIcon = R.drawable.device_folder_empty;
            // Test mode fixed on shows the full-folder icon instead of the empty one.
            if (getIsTestModeFixedOn() != null && getIsTestModeFixedOn()) {
                folderDeviceIcon = R.drawable.device_folder_full;
            }
            customLayout.deviceView1.deviceImageView.setImageResource(folderDeviceIcon);
            customLayout.deviceView1.mainText.setText(null);
            customLayout.deviceView1.deviceImageView.setAlpha(1f);
        }

        // The total badge is hidden during the update flash. Otherwise it shows when a drawn group
        // is stacked or members exceed the four slots. Example: six switches with stacking off
        // give six groups, four drawn, and 6 > 4 shows the badge.
        showStatus(!hasUpdate && (showStacked || totalDevices > 4), curCnt > 1);
    }

    /**
     * allow totalOn/totalDevices to be shown
     */
    private void showStatus(boolean showTotal, boolean showOnOff) {
        // showFolderStatusOn (default true) can only turn the badges off, never force them on.
        boolean showStatus = device.getAttributeBoolean("showFolderStatusOn", true);
        if (!showStatus) {
            // hide total/on status
            showTotal = false;
        }

        // The recent-update icon follows hasUpdate whatever the badge settings are.
        customLayout.recentImageView.setVisibility(hasUpdate ? VISIBLE : GONE);

        customLayout.totalStatusLayout.setVisibility(showTotal ? VISIBLE : GONE);
        // Test mode fixed off zeroes the on count, which hides the on badge below; the field stays
        // zero until the next setDevice.
        if (getIsTestModeFixedOn() != null && !getIsTestModeFixedOn()) {
            totalOn = 0;
        }
        // The on badge needs both a visible total badge and at least one member on.
        customLayout.onStatusLayout.setVisibility(!showTotal || totalOn <= 0 ? GONE : VISIBLE);

        // Texts are written only when shown; a hidden on badge may keep old text, but its layout
        // is GONE.
        if (showTotal) {
            if (totalOn > 0) {
                customLayout.onStatusText.setText(String.valueOf(totalOn));
            }
            customLayout.totalStatusText.setText(String.valueOf(totalDevices));
        }
    }

    /**
     * set device in a folder item
     */
    private void setFolderItem(HubitatDevice dcvDevice, IncludeFolderItemBinding dcvLayout, int dcvOnCount, int stackCount) {
        // Chooses an icon resource (defRes), a text (defText) or a custom image for one slot,
        // based on the representative's type, then sets visibility, text style and margins, and
        // finally starts one Glide load.
        DashboardConfig config = DashboardConfig.getInstance();

        // A null device hides the slot and returns before any image or text work.
        dcvLayout.getRoot().setVisibility(dcvDevice != null ? View.VISIBLE : View.GONE);
        if (dcvDevice == null) {
            return;
        }

        // textColor is passed to ReplaceColorTransformation together with the icon color; only the
        // colored-bulb branch changes it, to black.
        int defRes = 0, textColor = 0xFFFFFFFF;
        String defText = null;
        float imageAlpha = 1.0f;
        // show full text
        int maxLines = 2;
        // image was already set directly on the image view
        boolean hasCustomImage = false;

        DeviceType dcvDeviceType = config.getDeviceType(dcvDevice);

        boolean isOn = dcvDevice.isDeviceOn(dcvDeviceType);
        // Example: three lights whose first is off while another is on give dcvOnCount 1, so the
        // group shows the on icon; test mode overrides both.
        if (!isOn && dcvOnCount > 0) isOn = true;
        if (getIsTestModeFixedOn() != null)
            isOn = getIsTestModeFixedOn();

        // The on or off icon is the default; text-only types below set defRes to 0, and others
        // swap in their own icon.
        defRes = isOn ? dcvDeviceType.iconOnId : dcvDeviceType.iconOffId;
        int folderDeviceIconColor = config.getDeviceIconColor(dcvDevice, isOn);
        // When non-empty, the custom icon URL is loaded at the end in place of defRes.
        String url = config.getDeviceCustomIcon(dcvDevice, isOn);

        switch (dcvDeviceType) {
            case TYPE_TEMP_SENSOR:
                // Temperature-style types show only the formatted temperature text, with no icon.
                defText = DeviceThermostatView.getTemperatureText(dcvDevice, "temperature");
                defRes = 0;
                break;

            case TYPE_THEROMOSTAT:
                defText = DeviceThermostatView.getTemperatureText(dcvDevice, "temperature");
                defRes = 0;
                break;

            case TYPE_WEATHER:
                defText = DeviceThermostatView.getTemperatureText(dcvDevice, "temperature");
                defRes = 0;
                break;

            // Variable types show the raw "variable" attribute as text; TYPE_VARIABLE_BOOLEAN is
            // not listed, so it falls to default and keeps its on/off icon.
            case TYPE_VARIABLE:
            case TYPE_VARIABLE_NUM:
            case TYPE_VARIABLE_DECIMAL:
                defText = dcvDevice.getAttributeStr("variable");
                defRes = 0;
                break;

            case TYPE_VARIABLE_DATE:
                defText = HubitatUtils.getFormattedDateVariable(dcvDevice);
                defRes = 0;
                break;

            case TYPE_DATETIME:
                Calendar cal = Calendar.getInstance();
                // The current time is shifted by hd-dateOffset hours (default 0) before
                // formatting. Example: an offset of -5 shows the time five hours earlier.
                cal.add(Calendar.HOUR_OF_DAY, dcvDevice.getAttributeInt("hd-dateOffset", 0));
                defText = HubitatUtils.formatDeviceTime(dcvDevice, cal.getTime());
                defRes = 0;
                break;

            case TYPE_MULTI_SENSOR: {
                // check what the multi-sensor is trying to display
                List<DeviceType> displayTypes = GsonHelper.stringToList(dcvDevice.getAttributeStr("sensorItems"), DeviceType.class);
                if (displayTypes.size() > 0) {
                    DeviceType displayType = displayTypes.get(0);
                    log.debug("setFolderItem: display:{}", displayType);
                    switch (displayType) {
                        case TYPE_TEMP_SENSOR:
                            defText = DeviceThermostatView.getTemperatureText(dcvDevice, "temperature");
                            log.debug("setFolderItem: TEMP={}", defText);
                            defRes = 0;
                            break;

                        case TYPE_HUMIDITY_SENSOR: {
                            Float humidity = dcvDevice.getAttributeFloat("humidity");
                            if (humidity != null) {
                                defText = Utils.roundFloatToString(humidity) + "%";
                            }
                            defRes = 0;
                            break;
                        }
                        case TYPE_BATTERY: {
                            Float batteryLevel = HubitatUtils.getBatteryLevel(dcvDevice);
                            if (batteryLevel != null) {
                                defText = batteryLevel.intValue() + "%";
                                defRes = HubitatUtils.getBatteryLevelIcon(batteryLevel);
                            } else {
                                defRes = 0;
                            }
                            break;
                        }
                        default:
                            // Other display types show their own on/off icon with an empty,
                            // non-null text, which stops the text fallbacks below.
                            defRes = dcvDevice.isDeviceOn(displayType) ? displayType.iconOnId : displayType.iconOffId;
                            defText = "";
                            break;
                    }
                } else {
                    defRes = 0;
                }
                // no text yet - check for custom attribute
                if (defText == null) {
                    List<String> sensorAttributes = GsonHelper.stringToList(dcvDevice.getAttributeStr("sensorAttributes"), String.class);
                    if (sensorAttributes.size() > 0) {
                        defText = dcvDevice.getAttributeStr(sensorAttributes.get(0));
                    }
                }
                // still no text? see if there's a temp
                if (defText == null) {
                    defText = DeviceThermostatView.getTemperatureText(dcvDevice, "temperature");
                }
                // still no text? see if there's a current humidity
                if (defText == null) {
                    Float humidity = dcvDevice.getAttributeFloat("humidity");
                    if (humidity != null) {
                        defText = Utils.roundFloatToString(humidity) + "%";
                    }
                }
                break;
            }
            case TYPE_LIGHT_SENSOR: {
                // A light sensor keeps its type icon at 20% opacity behind the illuminance number.
                imageAlpha = .2f;
                Float illuminance = dcvDevice.getAttributeFloat("illuminance");
                if (illuminance != null) {
                    defText = Utils.roundFloatToString(illuminance);
                }
                break;
            }
            case TYPE_HUMIDITY_SENSOR: {
                Float humidity = dcvDevice.getAttributeFloat("humidity");
                if (humidity != null) {
                    defText = Utils.roundFloatToString(humidity) + "%";
                }
                defRes = 0;
                break;
            }

            case TYPE_LIGHT:
            case TYPE_SWITCH:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR:
                // show colored bulb image if there's a color background
                if (folderDeviceIconColor != Color.TRANSPARENT
                        && TextUtils.isEmpty(url)
                        && isOn) {
                    textColor = Color.BLACK;
                    if (dcvDeviceType == DeviceType.TYPE_SWITCH) {
                        defRes = R.drawable.device_switch_on_color;
                    } else {
                        defRes = R.drawable.device_light_color;
                    }
                }
                break;

            case TYPE_MODE: {
                String mode = dcvDevice.getAttributeStr("mode");
                // Mode names match case-insensitively; evening and night share one icon, and any
                // other mode shows no icon.
                if (TextUtils.equalsIgnoreCase(mode, "day")) {
                    defRes = R.drawable.device_mode_day;
                } else if (TextUtils.equalsIgnoreCase(mode, "evening") || TextUtils.equalsIgnoreCase(mode, "night")) {
                    defRes = R.drawable.device_mode_night;
                } else if (TextUtils.equalsIgnoreCase(mode, "away")) {
                    defRes = R.drawable.device_mode_away;
                } else {
                    defRes = 0;
                }
                break;
            }
            case TYPE_APPURL: {
                // attempt to show the app icon
                String appUrl = dcvDevice.getAttributeStr("url");
                // check if url is set
                if (TextUtils.notEmpty(appUrl)) {

                    // A URL starting with "http" shows the browser icon; any other value is split
                    // on '#' into package and activity names.
                    if (appUrl.startsWith("http")) {
                        defRes = R.drawable.device_browser;
                    } else {
                        // expected format: package#activity
                        String[] appSplit = appUrl.split("#");
                        if (appSplit.length >= 2) {
                            String appPkg = appSplit[0];
                            String appActivity = appSplit[1];
                            try {
                                ComponentName cn = new ComponentName(appPkg, appActivity);
                                PackageManager pm = getContext().getPackageManager();
                                Drawable icon = pm.getActivityIcon(cn);
                                // The app's own icon is set directly and defRes becomes 0, so no
                                // Glide load replaces it unless a custom icon URL exists; a
                                // missing app falls back to the generic Android icon.
                                dcvLayout.deviceImageView.setColor(0);
                                dcvLayout.deviceImageView.setImageDrawable(icon);
                                hasCustomImage = true;
                                defRes = 0;
                            } catch (PackageManager.NameNotFoundException e) {
                                log.debug("setDevice: bad url:{}, {}", appUrl, e.getMessage());
                                defRes = R.drawable.device_android;
                            }
                        } else {
                            defRes = 0;
                        }
                    }
                } else {
                    defRes = 0;
                }
                break;
            }

            case TYPE_BATTERY: {
                Float batteryLevel = HubitatUtils.getBatteryLevel(dcvDevice);
                if (batteryLevel != null) {
                    // The percent text is set only when a level is known; the icon is chosen from
                    // the level either way.
                    defText = batteryLevel.intValue() + "%";
                }
                defRes = HubitatUtils.getBatteryLevelIcon(batteryLevel);
                break;
            }

            case TYPE_HSM: {
                HubitatUtils.TextIconCombo textIconCombo = HubitatUtils.getHsmStatus(dcvDevice, getContext());
                if (textIconCombo != null) {
                    defRes = textIconCombo.iconId;
                }
                // A transparent icon color skips the color transformation, so the HSM icon keeps
                // its own colors.
                folderDeviceIconColor = Color.TRANSPARENT;
                break;
            }

            case TYPE_IMAGEVIEW: {
                // show the image itself for image urls
                DeviceImageView.UrlType urlType = DeviceImageView.getUrlType(dcvDevice);
                if (urlType == DeviceImageView.UrlType.TYPE_IMAGEVIEW) {
                    String imageUrl = dcvDevice.getAttributeStr("url");
                    // The Glide signature is built from lastRefresh, so a new refresh time makes
                    // Glide load the image again instead of reusing its cache; without the
                    // attribute the current time is used, which gives a new key on each draw.
                    long lastRefreshTime = dcvDevice.getAttributeLong("lastRefresh", System.currentTimeMillis());
                    dcvLayout.deviceImageView.setColor(0);
                    Glide.with(this)
                            .load(imageUrl)
                            .signature(new ObjectKey(String.valueOf(lastRefreshTime)))
                            .error(R.drawable.device_generic)
                            .into(dcvLayout.deviceImageView);
                    hasCustomImage = true;
                    defRes = 0;
                } else if (urlType == DeviceImageView.UrlType.TYPE_WEBVIEW) {
                    defRes = R.drawable.device_browser;
                } else {
                    // can't show anything else?
                    defRes = R.drawable.icon_play;
                }
                break;
            }

            case TYPE_FOLDER: {
                defRes = R.drawable.device_folder_empty;
                break;
            }

            default:
                // Types without a case keep their on/off icon and fall back to the generic icon
                // only when that resource is 0.
                if (defRes == 0) {
                    // generic image?
                    defRes = R.drawable.device_generic;
                }
                break;
        }

        // When both an icon and a non-empty text exist and background images are turned off, only
        // the text is shown. Example: a light sensor with an illuminance value and background
        // images off hides its faint icon.
        boolean showImage = (defRes != 0 || hasCustomImage);
        // check if we should show background's image
        if (showImage && TextUtils.notEmpty(defText) && !config.isShowBackgroundImages()) {
            showImage = false;
        }
        // A null text hides the text view, while an empty text keeps it visible and blank.
        dcvLayout.mainText.setVisibility(defText != null ? View.VISIBLE : View.GONE);
        dcvLayout.deviceImageView.setVisibility(showImage ? View.VISIBLE : View.GONE);

        if (defText != null) {
            // Text with no space after its first character stays on one line, such as a
            // temperature; text like "Good Night" may wrap to two.
            if (TextUtils.indexOf(defText, ' ') <= 0) {
                // one line only
                maxLines = 1;
            } else {
                // two lines only
                maxLines = 2;
            }
            HubitatUtils.setTextColor(dcvLayout.mainText, folderDeviceIconColor);
            dcvLayout.mainText.setMaxLines(maxLines);
            dcvLayout.mainText.setText(defText);

            // The cast applies before the division. Example: 10dp text padding at density 1.5
            // gives 15px, then 15 / 4 = 3px on each side.
            int hP = (int) UiUtils.dpToPx(getContext(), config.getTextPadding()) / 4;
            UiUtils.setMargins(dcvLayout.mainText, hP, 0, hP, 0);
        }

        // display 'stacked' background image for folder items
        dcvLayout.stackedImageView.setVisibility(stackCount > 1 ? View.VISIBLE : View.GONE);

        // apply device icon padding (if any)
        if (deviceList.size() == 1) {
            // Icon padding applies only when the folder has a single group, because one item then
            // fills the tile.
            MarginLayoutParams layoutParams = (MarginLayoutParams) dcvLayout.deviceImageView.getLayoutParams();
            if (layoutParams != null) {
                int deviceIconPadding = (int) UiUtils.dpToPx(getContext(), config.getIconPadding());
                layoutParams.topMargin = layoutParams.bottomMargin = deviceIconPadding;
            }
        }
        // needed to reset any custom color from replace transform
        dcvLayout.deviceImageView.setColor(Color.TRANSPARENT);
        // Alpha is written on every call so the light sensor's 0.2 does not carry over to a reused
        // slot.
        dcvLayout.deviceImageView.setAlpha(imageAlpha);

        // The custom URL takes priority; a resource is loaded only when the image is shown, so
        // text-only items and directly set drawables get no load.
        RequestBuilder<?> builder = null;
        if (TextUtils.notEmpty(url)) {
            builder = Glide.with(this).load(url);
        } else if (showImage && defRes != 0) {
            builder = Glide.with(this).load(defRes);
        }
        if (builder != null) {
            // Any set icon color recolors the loaded image, including custom URL icons.
            if (folderDeviceIconColor != Color.TRANSPARENT) {
                // replace background color (if we are using a default icon)
                builder = builder.transform(new ReplaceColorTransformation(textColor, folderDeviceIconColor));
            }
            builder.into(dcvLayout.deviceImageView);
        }
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup parent, AppDialog.AppDialogListener appDialogListener) {
        // Adds four rows: manage items, the display mode, the on-status toggle and the list-view
        // toggle.
        final Context context = getContext();

        new SettingView()
                .labelId(R.string.manage_folder_items)
                .iconId(R.drawable.icon_info)
                .listener(() -> {
                    // The edit dialog is dismissed first and always reopened after the folder
                    // manager closes; update and reload events are posted only when something
                    // changed.
                    dialog.dismiss();
                    // manage folder, then reload this dialog
                    DialogHelper.showManageFolderDialog(context, device, (changed) -> {
                        if (changed) {
                            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            // reload all devices to pick up changes
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        }
                        // re-open dialog
                        DialogHelper.showEditDialog(context, device, appDialogListener);
                    });
                }).add(parent);


        // Maps the attribute pair to one label: both true is stacked, contents only is tiled, and
        // contents false is off whatever the stacked flag says.
        boolean showContents = device.getAttributeBoolean("showFolderContents", true);
        boolean showStacked = device.getAttributeBoolean("showFolderStacked", true);

        int currentValueResId;
        if (showContents && showStacked) {
            currentValueResId = R.string.stacked;
        } else {
            if (showContents) {
                currentValueResId = R.string.tiled;
            } else {
                currentValueResId = R.string.off;
            }
        }
        new SettingView()
                .labelId(R.string.show_folder_contents)
                .iconId(R.drawable.device_stacked)
                .valueResId(currentValueResId)
                .listener(() -> {
                    dialog.dismiss();

                    int[] choiceIdArr = new int[]{R.string.stacked, R.string.tiled, R.string.off};

                    // selectedIndex comes from the current label's position in choiceIdArr, so the
                    // list order must match the index checks below.
                    int selectedIndex = ArrayUtils.indexOf(choiceIdArr, currentValueResId);
                    new OptionsDialog(context)
                            .titleId(R.string.show_folder_contents)
                            .choiceIdArr(choiceIdArr)
                            .selectedIndex(selectedIndex)
                            .optionListener((optionIndex) -> {
                                // Index 0 stores contents and stacked, 1 stores contents only, and
                                // 2 stores neither; a negative index saves nothing but still
                                // reopens the edit dialog.
                                if (optionIndex >= 0) {
                                    boolean folderContents = optionIndex != 2;
                                    boolean folderStacked = optionIndex == 0;
                                    device.setAttribute("showFolderContents", folderContents);
                                    device.setAttribute("showFolderStacked", folderStacked);
                                    HubitatManager.getInstance().saveDevice(device);
                                    // update UI (remove dialog)
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                DialogHelper.showEditDialog(context, device, appDialogListener);
                            }).show();
                }).add(parent);

        boolean showFolderStatusOn = device.getAttributeBoolean("showFolderStatusOn", true);
        new SettingToggleView().labelId(R.string.show_folder_on).isEnabled(showFolderStatusOn).iconId(R.drawable.icon_button_yellow).toggleListener((isEnabled) -> {
            // Stored as the strings "true"/"false" and read back with getAttributeBoolean; the
            // posted event redraws the tile.
            device.setAttribute("showFolderStatusOn", isEnabled ? "true" : "false");
            HubitatManager.getInstance().saveDevice(device);
            // update UI (remove dialog)
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        }).add(parent);

        boolean showInListView = device.getAttributeBoolean("hd-showListView");
        // This toggle saves without posting an update event, so the tile is not redrawn.
        new SettingToggleView().labelId(R.string.list_view).isEnabled(showInListView).iconId(R.drawable.icon_list).toggleListener((isEnabled) -> {
            device.setAttribute("hd-showListView", isEnabled);
            HubitatManager.getInstance().saveDevice(device);
        }).add(parent);
    }

    /**
     * device has been updated
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent event) {
        // EventBus delivers this on the main thread; the base handling runs before the folder
        // membership check.
        super.onDeviceUpdatedEvent(event);

        // check if we care about this event - check if this folder is using this device
        boolean dcvEvent = false;
        // Ids starting with "ID_" are looked up and replaced by the device's real id before the
        // comparison; an id that cannot be resolved is compared as it is.
        for (String dcvDeviceId : this.device.getFolderDeviceIdList()) {
            // Product ID? check if Real ID matches
            if (dcvDeviceId.startsWith("ID_")) {
                HubitatDevice dcvDevice = HubitatManager.getInstance().getDeviceById(dcvDeviceId);
                if (dcvDevice != null) {
                    dcvDeviceId = dcvDevice.getRealDeviceId();
                }
            }
            if (TextUtils.equals(dcvDeviceId, event.device.id)) {
                dcvEvent = true;
                break;
            }
        }

        if (!dcvEvent) {
            // not a folder item
            return;
        }

        // The flag comes from the updated member, and setDevice regroups and recounts everything
        // so icons and badges show the new state.
        hasUpdate = event.device.isRecentlyChanged;
        // A message is then queued for 2500 ms to clear the flash; several updates queue several
        // messages, and each one clears the flag and redraws.
        setDevice(device);
        // remove all status in X seconds
        sendEmptyMessageDelayed(MESSAGE_RECENT_UPDATE, 2500);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // MESSAGE_RECENT_UPDATE clears hasUpdate on the main thread and redraws from the existing
        // groups without regrouping; other codes return false as not handled.
        switch (msg.what) {
            case MESSAGE_RECENT_UPDATE:
                Utils.runOnMainThread(() -> {
                    hasUpdate = false;
                    configureFolderContents();
                });
                return true;

            default:
                return false;
        }
    }
}
