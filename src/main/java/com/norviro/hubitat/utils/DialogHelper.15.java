package com.norviro.hubitat.utils;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogLargeIconsBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.ui.activities.WidgetConfigureActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogHelper {
    private final static Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public static void openShortcut(Context context, HubitatDevice device) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        String url = device.getAttributeStr("url");
        Uri appUri = Uri.parse(url);

        if (TextUtils.startsWithAny(url, true, "http")) {
            log.debug("openShortcut: {}, {}", device.getName(), url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                // NEW_TASK lets this start from a non-Activity context; without it startActivity
                // throws there.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            } catch (Exception e) {
                log.error("openShortcut: bad url:{}, {}", url, e.getMessage());
                UiUtils.showSnackbar(context, "invalid URL: " + url, true);
            }
        } else if (TextUtils.startsWithAny(url, true, "file://")) {
            // Any file URL containing "dashboard-" anywhere is imported as a dashboard rather than
            // opened.
            if (TextUtils.containsIgnoreCase(url, "dashboard-")) {
                // import dashboard
                log.debug("openShortcut: open dashboard: {}", appUri);
                dashboardConfig.importFromUri(context, appUri);
            } else {
                // open file
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } catch (Exception e) {
                    log.error("openApplicationUrl: bad file:{}, {}", url, e.getMessage());
                    UiUtils.showSnackbar(context, "invalid file: " + url, true);
                }
            }
        } else {
            // execute activity
            String[] items = url.split("#");
            // Only the first two '#'-separated parts are used, so "pkg#pkg.Main#x" launches
            // pkg.Main. A value with no '#' gets the "invalid shortcut" message instead.
            if (items.length >= 2) {
                try {
                    // url format: <package>#<activity>
                    String activityPackage = items[0];
                    String activityName = items[1];
                    ComponentName componentName = new ComponentName(activityPackage, activityName);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(componentName);
                    // The catch covers an unknown package or activity and a non-exported activity,
                    // so a bad shortcut shows a snackbar instead of crashing.
                    context.startActivity(intent);
                } catch (Exception e) {
                    log.error("openApplicationUrl: bad url:{}, {}", url, e.getMessage());
                    UiUtils.showSnackbar(context, "invalid application: " + url, true);
                }
            } else {
                UiUtils.showSnackbar(context, "invalid shortcut: " + url, true);
            }
        }
    }

    /**
     * Zero usable widgets shows an info dialog. Exactly one opens its configuration directly. More
     * than one shows a picker.
     */
    public static void showWidgetDialog(Context context) {
        if (!Utils.isContextValid(context)) return;
        // show a list of devices
        int[] widgetIds = WidgetHelper.getWidgetIdArr(context);
        List<String> choiceList = new ArrayList<>();
        List<Integer> choiceIconList = new ArrayList<>();
        List<Integer> choiceWidgetList = new ArrayList<>();
        // Widgets without prefs, or whose device is no longer known, are skipped and cannot be
        // chosen here.
        for (int widgetId : widgetIds) {
            WidgetHelper.WidgetPrefs widgetPrefs = WidgetHelper.getWidgetPrefs(widgetId, false);
            HubitatDevice device = HubitatManager.getInstance().getDeviceById(widgetPrefs != null ? widgetPrefs.deviceId : null);
            if (device == null) {
                continue;
            }
            // The three lists are appended together so a picker index refers to the same widget in
            // each.
            choiceWidgetList.add(widgetId);
            choiceList.add(widgetPrefs.deviceName);
            DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
            int iconId = device.isDeviceOn(deviceType) ? deviceType.iconOnId : deviceType.iconOffId;
            choiceIconList.add(iconId);
        }

        if (choiceWidgetList.size() == 0) {
            // no widgets defined
            new AppDialog(context)
                    .titleId(R.string.no_widgets)
                    .messageId(R.string.no_widgets_desc)
                    .show();
        } else if (choiceWidgetList.size() == 1) {
            // only 1 widget defined - open settings
            Intent intent = WidgetConfigureActivity.createIntent(context, choiceWidgetList.get(0));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                log.error("showWidgetDialog: {}", e.getMessage());
            }
        } else {
            new OptionsDialog(context)
                    .titleId(R.string.select_widget)
                    .iconId(R.drawable.icon_edit)
                    .choiceList(choiceList)
                    .choiceIconList(choiceIconList)
                    .optionListener((optionValue) -> {
                        // A negative value means nothing was picked. Only non-negative values
                        // index into choiceWidgetList.
                        if (optionValue >= 0) {
                            int widgetId = choiceWidgetList.get(optionValue);
                            Intent intent = WidgetConfigureActivity.createIntent(context, widgetId);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                log.error("showWidgetDialog: {}", e.getMessage());
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Lists non-virtual devices that report a battery level, skipping ids stored as a JSON list in
     * this device's "batteryMonitorExclude" attribute. Long-press adds a device to that list.
     */
    public static void showBatteryMonitorDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // list of devices to exclude from list
        List<String> excludeIds = GsonHelper.stringToList(device.getAttributeStr("batteryMonitorExclude"), String.class);

        List<HubitatDevice> batteryDevices = new ArrayList<>();
        for (HubitatDevice d : HubitatManager.getInstance().getDeviceList()) {
            if (d.isVirtualDevice()) continue;
            if (excludeIds.contains(d.id)) continue;
            // add devices that have a battery level
            if (HubitatUtils.getBatteryLevel(d) != null) {
                batteryDevices.add(d);
            }
        }

        // Lowest level first; equal levels fall back to case-insensitive name order. The null
        // branch keeps the comparator total even though the filter above already requires a level.
        Collections.sort(batteryDevices, (o1, o2) -> {
            // sort first by level, then by name
            Float v1 = HubitatUtils.getBatteryLevel(o1);
            Float v2 = HubitatUtils.getBatteryLevel(o2);
            if (v1 == null || v2 == null) {
                if (v1 == v2) return 0;
                // nulls are considered 'larger' to force 'null' values last
                return v1 == null ? 1 : -1;
            }
            // if values are equal, sort next by name
            int compare = v1.compareTo(v2);
            return compare == 0 ? o1.getName().compareToIgnoreCase(o2.getName()) : compare;
        });

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.type_battery_monitor, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        SettingView lastSetting = null;
        for (HubitatDevice battDevice : batteryDevices) {
            Float battLevel = HubitatUtils.getBatteryLevel(battDevice);
            // Falls back to -1, shown as "-1%", if the level reads null now although it did not
            // while filtering.
            if (battLevel == null) battLevel = -1f;
            int iconId = HubitatUtils.getBatteryLevelIcon(battLevel);
            String valueStr = battLevel.intValue() + "%";
            lastSetting = new SettingView()
                    .iconId(iconId).label(battDevice.getName()).value(valueStr)
                    .useOriginalIconColors(true)
                    .ensureValueFits(true)
                    // show device options on tap
                    .listener(() -> showDeviceOptions(context, battDevice, listener))
                    // exclude item from list
                    .longClickListener(() -> {
                        String message = context.getString(R.string.exclude_from_list, battDevice.getName());
                        new AppDialog(context)
                                .titleId(R.string.type_battery_monitor)
                                .message(message)
                                .cancelButtonId(R.string.cancel)
                                .listener((ok) -> {
                                    if (!ok) return;
                                    // The exclusion is saved on the monitor device, not on the
                                    // excluded one. The dialog is then closed and rebuilt, so the
                                    // new list reads the updated attribute and the device
                                    // disappears.
                                    excludeIds.add(battDevice.id);
                                    device.setAttribute("batteryMonitorExclude", GsonHelper.toJson(excludeIds));
                                    HubitatManager.getInstance().saveDevice(device);
                                    dialog.dismiss();
                                    showBatteryMonitorDialog(context, device, listener);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                })
                                .show();
                    })
                    .add(binding.mainLayout);
        }
        // The last row drops its divider so the list does not end with a stray line. An empty list
        // leaves this null.
        if (lastSetting != null) {
            lastSetting.showDivider(false);
        }
        AppDialog.showDialog(dialog);
    }

    public static void showFolderListView(Context context, HubitatDevice device) {
        if (!Utils.isContextValid(context)) return;

        List<HubitatDevice> folderDevices = device.getFolderDevices();
        // An empty folder shows nothing. The sort below reorders the returned list in place.
        if (folderDevices.size() == 0) return;

        // sort by name
        Collections.sort(folderDevices, HubitatDeviceComparator::sortByName);

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, null);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, null);

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        SettingView lastSetting = null;
        for (HubitatDevice d : folderDevices) {
            DeviceType deviceType = dashboardConfig.getDeviceType(d);
            boolean deviceOn = d.isDeviceOn(deviceType);
            int iconId = deviceOn ? deviceType.iconOnId : deviceType.iconOffId;

            // A device with a toggle command gets a switch row, and long-press opens its full
            // options. Any other device gets a plain row that opens options on tap.
            boolean isToggle = d.getToggleCommand(deviceType, null) != null;
            if (isToggle) {
                lastSetting = new SettingToggleView()
                        .isEnabled(deviceOn)
                        .toggleListener((isEnabled) -> {
                            // The command is looked up again with the new switch state, so turning
                            // the switch on sends the matching on command.
                            HubitatDevice.HubCommand toggleCommand = d.getToggleCommand(deviceType, isEnabled);
                            HubitatUtils.sendDeviceCommand(context, d, toggleCommand, null);
                        })
                        .longClickListener(() -> {
                            // long-click shows full options dialog
                            showDeviceOptions(context, d, null);
                        });
            } else {
                lastSetting = new SettingView()
                        .ensureValueFits(true)
                        .listener(() -> {
                            // tap shows full options dialog
                            showDeviceOptions(context, d, null);
                        });
            }

            // update any 'original icon colors' for given types (cases are DeviceType ordinals)
            switch (deviceType.ordinal()) {
                case 13:
                case 14:
                case 15:
                case 16:
                    if (deviceOn) {
                        lastSetting.useOriginalIconColors(true);
                    }
                    break;
            }
            lastSetting.iconId(iconId)
                    .label(d.getName())
                    .add(binding.mainLayout);
        }
        if (lastSetting != null) {
            lastSetting.showDivider(false);
        }
        AppDialog.showDialog(dialog);
    }

    /**
     * Returns the shown dialog, or whatever the type-specific dialog returns. Returns null when
     * the context is invalid (after telling the listener false) or when the type has no toggle
     * action.
     */
    public static AlertDialog showTogglePrompt(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) {
            if (listener != null) listener.onDialogDismissed(false);
            return null;
        }

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        DeviceType deviceType = dashboardConfig.getDeviceType(device);

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogLargeIconsBinding binding = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());
        // hide bottom section
        binding.bottomLayout.setVisibility(View.GONE);

        int onColor = dashboardConfig.getDeviceBackgroundColor(device, true);
        int offColor = dashboardConfig.getDeviceBackgroundColor(device, false);

        // left : on
        // right: off
        int leftIcon = deviceType.iconOnId;
        int rightIcon = deviceType.iconOffId;

        int leftLabel = 0;
        int rightLabel = 0;
        boolean isOn = device.isDeviceOn(deviceType);
        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), isOn ? deviceType.iconOnId : deviceType.iconOffId, listener);

        // cases are DeviceType ordinals
        switch (deviceType.ordinal()) {
            case 1:
                return showHubUpdateDialog(context, device, listener);

            case 5:
                return showHsmDialog(context, listener);

            case 6:
                leftLabel = R.string.unlock;
                rightLabel = R.string.lock;
                break;

            case 7:
            case 49:
                leftLabel = R.string.open;
                rightLabel = R.string.close;
                break;

            case 10:
            case 11:
                leftLabel = R.string.arm;
                rightLabel = R.string.disarm;
                break;

            case 12:
                if (device.hasCapability("FanControl")) {
                    return showFanDialog(context, device, listener);
                }
                // default toggle prompt
                leftLabel = R.string.on;
                rightLabel = R.string.off;
                break;

            case 13:
            case 14:
            case 15:
            case 16:
            case 33:
            case 37:
                leftLabel = R.string.on;
                rightLabel = R.string.off;
                break;

            case 19:
                return showKeypadDialog(context, device, listener);

            case 21:
                return showWindowShadeDialog(context, device, listener);

            case 25:
                if (device.hasCommand("arrived")) {
                    // ask user to indicate departed or arrived
                    leftLabel = R.string.away;
                    rightLabel = R.string.home;
                }
                break;

            case 42:
                leftLabel = R.string.away;
                rightLabel = R.string.home;
                break;

            // custom dialog
            case 34:
            case 35:
            case 36:
                return showVariableDialog(context, device, deviceType, listener);

            case 38:
                return showVariableDateDialog(context, device, listener);

            case 43:
                return showModeDialog(context, device, listener);

            case 51:
                return showChimeDialog(context, device, listener);

            case 52:
                return showDeviceCommandsDialog(context, device, listener);
        }

        // Reached with a label still 0 for any type without a case, and for case 25 when the
        // device has no "arrived" command. Returns null without showing the dialog.
        if (leftLabel == 0 || rightLabel == 0) {
            if (log.isDebugEnabled()) {
                log.debug("showTogglePrompt: no toggle action: {}", GsonHelper.toJson(device));
            }
            return null;
        }

        AlertDialog finalDialog = dialog;
        DeviceType finalDeviceType = deviceType;
        // Left always requests the on state (true) with the on icon and on color. Right always
        // requests off. Keep the labels in the switch above in that same on/off order.
        configureBigItem(binding.topLeftLayout, leftIcon, context.getString(leftLabel), onColor,
                (v) -> {
                    finalDialog.dismiss();
                    HubitatUtils.toggleDeviceState(context, device, finalDeviceType, true, listener);
                });
        configureBigItem(binding.topRightLayout, rightIcon, context.getString(rightLabel), offColor,
                (v) -> {
                    finalDialog.dismiss();
                    HubitatUtils.toggleDeviceState(context, device, finalDeviceType, false, listener);
                });

        // focus on the option that changes the current state
        (isOn ? binding.topRightLayout : binding.topLeftLayout)
                .getRoot().requestFocus();

        return AppDialog.showDialog(dialog);
    }

    private interface PinListener {
        void onPinSet(boolean isSet, String pin);
    }

    public interface FavoriteColorListener {
        void onColorSelected(int colorRgb);
    }

    public interface OnOffTimeListener {
        void onDateTimePicked(Calendar starTime, Calendar endTime);
    }

    public interface CoordinateListener {
        void onCoordinatesSelected(boolean wasSet, GeofenceLocation location);
    }

    public interface ApplyChangeToListener {
        void onOptionSelected(ApplyChangeTo optionId);
    }

    public enum CustomIconOption implements EnumUtils.EnumDesc {
        DEFAULT_NO_CROP(R.string.default_size_no_crop),
        DEFAULT_CROP(R.string.default_size_crop),
        FILL_CROP(R.string.fill_tile_crop_icon),
        FILL_NO_CROP(R.string.fill_tile_no_crop);

        @StringRes
        public int descId;

        CustomIconOption(@StringRes int descId) {
            this.descId = descId;
        }

        /**
         * Null, empty or unmatched values fall back to DEFAULT_NO_CROP. Matching is against the
         * constant's name(), so renaming a constant stops stored values from matching.
         */
        public static CustomIconOption fromString(String value) {
            if (TextUtils.notEmpty(value)) {
                for (CustomIconOption b : CustomIconOption.values()) {
                    if (TextUtils.equals(value, b.name()))
                        return b;
                }
            }
            return DEFAULT_NO_CROP;
        }

        @Override
        public String toDesc(Context context) {
            return context.getString(descId);
        }
    }

    public enum ApplyChangeTo {
        DEVICE_ALL,
        DEVICE_ON,
        DEVICE_OFF,
        DEVICE_TYPE_ALL,
        DEVICE_TYPE_ON,
        DEVICE_TYPE_OFF,
        // special options
        ALL_DEVICES,
        ALL_DEVICES_ON,
        ALL_DEVICES_OFF;

        /**
         * True only for the three single-device options.
         */
        public boolean isDevice() {
            switch (this) {
                case DEVICE_ALL:
                case DEVICE_ON:
                case DEVICE_OFF:
                    return true;
            }
            return false;
        }

        /**
         * True for the "all states" variant at each scope. An OFF variant is neither isAll nor
         * isOn.
         */
        public boolean isAll() {
            switch (this) {
                case DEVICE_ALL:
                case DEVICE_TYPE_ALL:
                case ALL_DEVICES:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isOn() {
            switch (this) {
                case DEVICE_ON:
                case DEVICE_TYPE_ON:
                case ALL_DEVICES_ON:
                    return true;
            }
            return false;
        }

        /**
         * Builds "<scope> - <state>", for example a device named "Porch" with DEVICE_ON gives
         * "Porch - " followed by the type's on-state text.
         */
        public String getDesc(Context context, String deviceName, DeviceType deviceType) {
            switch (this) {
                case DEVICE_ALL:
                    return deviceName;
                case DEVICE_ON:
                    return deviceName + " - " + deviceType.getOnState(context);
                case DEVICE_OFF:
                    return deviceName + " - " + deviceType.getOffState(context);
                case DEVICE_TYPE_ALL:
                    return context.getString(deviceType.textId);
                case DEVICE_TYPE_ON:
                    return context.getString(deviceType.textId) + " - " + deviceType.getOnState(context);
                case DEVICE_TYPE_OFF:
                    return context.getString(deviceType.textId) + " - " + deviceType.getOffState(context);
                case ALL_DEVICES:
                    return context.getString(R.string.all_devices);
                case ALL_DEVICES_ON:
                    return context.getString(R.string.all_devices) + " - " + deviceType.getOnState(context);
                case ALL_DEVICES_OFF:
                    return context.getString(R.string.all_devices) + " - " + deviceType.getOffState(context);
            }
            // Reached only if a constant is added without a case above.
            return context.getString(R.string.all_devices);
        }
    }

    public enum ApplyChangeFor {
        BACKGROUND_COLOR,
        ICON_COLOR,
        CUSTOM_ICON,
        CUSTOM_SOUND
    }

    public interface NumberInputListener {
        void onValueSubmitted(int value);
    }

    public interface DeviceSelectionListener {
        // return TRUE to show device in list
        boolean shouldShowDevice(HubitatDevice device);

        // return TRUE to indicate device is selected
        boolean isDeviceSelected(HubitatDevice device);

        // devices that were toggled
        void onDevicesSelected(List<HubitatDevice> checkedDeviceList);
    }
}
