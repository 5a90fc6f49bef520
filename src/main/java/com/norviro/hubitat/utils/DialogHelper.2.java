package com.norviro.hubitat.utils;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubUpdateResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.manager.UpdateManager;
import com.norviro.hubitat.services.WidgetHelper;
import com.norviro.hubitat.ui.activities.DeviceLogsActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build and show the app's dialogs. Each public entry first checks
 * Utils.isContextValid and shows nothing when that fails.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public static void showEditNameDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        String current = device.getName();
        // set title based on device type
        int titleId = R.string.device_name;
        // Folders and sections get their own title. All other types keep device_name.
        if (deviceType == DeviceType.TYPE_FOLDER) {
            titleId = R.string.folder_name;
        } else if (deviceType == DeviceType.TYPE_SECTION) {
            titleId = R.string.section_name;
        }

        new InputDialog(context)
                .titleId(titleId)
                .defaultValue(current)
                .iconId(R.drawable.icon_rename)
                .inputListener(new InputDialog.InputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        // for folder/section name; require non-empty name!
                        if (deviceType == DeviceType.TYPE_FOLDER || deviceType == DeviceType.TYPE_SECTION) {
                            // Folders and sections cannot be saved with an empty name.
                            return TextUtils.notEmpty(input);
                        }
                        // Other device types accept any input, including an empty one, and it is
                        // stored as is.
                        return true;
                    }

                    @Override
                    public void onSubmit(String input) {
                        // A null input is handled as a cancel: nothing is saved and the listener
                        // gets false.
                        if (input == null) {
                            if (listener != null) listener.onDialogDismissed(false);
                            return;
                        }
                        // The new name is stored as the "customName" attribute. getName() above
                        // supplies the starting text.
                        device.setAttribute("customName", input);
                        addDevice(context, device);
                        if (listener != null) listener.onDialogDismissed(true);
                    }
                }).show();
    }

    /**
     * Offers preset SimpleDateFormat patterns as [label, pattern] pairs. The "Custom..." row has
     * an empty pattern and opens a free-text pattern prompt instead.
     */
    public static void showDateFormatDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // NOTE: must be in [label,value] pairs
        String[][] optionsArr = new String[][]{
                new String[]{"Tue, 8/04 4:08 PM", "EEE, M/dd h:mm aa"},
                new String[]{"8/04 4:08 PM", "M/dd h:mm aa"},
                new String[]{"4:08 PM", "h:mm aa"},
                new String[]{"4:08", "h:mm"},
                new String[]{"23:08", "HH:mm"},
                new String[]{"Custom...", ""},
        };

        // default selection if nothing selected
        String DEFAULT_FORMAT = "h:mm";
        String currDateFormat = device.getAttributeStr("dateFormat");
        // An unset format is treated as "h:mm", so the "4:08" row is preselected.
        if (TextUtils.isEmpty(currDateFormat)) currDateFormat = DEFAULT_FORMAT;

        // Stays -1 when the stored pattern is a custom one not in the table.
        int currSelection = -1;
        String[] choiceArr = new String[optionsArr.length];
        for (int i = 0; i < optionsArr.length; i++) {
            String[] currArr = optionsArr[i];
            choiceArr[i] = currArr[0];
            if (TextUtils.equals(currDateFormat, currArr[1])) currSelection = i;
        }

        // currDateFormat is reassigned above, so the lambdas below need this effectively final
        // copy to capture it.
        String currentFormat = currDateFormat;
        new OptionsDialog(context)
                .titleId(R.string.edit_date_format)
                .choiceArr(choiceArr)
                .selectedIndex(currSelection)
                .iconId(R.drawable.icon_clock)
                .optionListener(selectedIndex -> {
                    // A negative index means the chooser was dismissed without a pick. Nothing is
                    // saved and the listener gets false.
                    if (selectedIndex < 0) {
                        if (listener != null) listener.onDialogDismissed(false);
                        return;
                    }

                    // Only the "Custom..." row has an empty pattern. Branching on the value rather
                    // than the index lets the preset rows be reordered freely.
                    String customFormat = optionsArr[selectedIndex][1];
                    if (TextUtils.notEmpty(customFormat)) {
                        // selected pre-defined format
                        device.setAttribute("dateFormat", customFormat);
                        HubitatManager.getInstance().saveDevice(device);
                        if (listener != null) listener.onDialogDismissed(true);
                    } else {
                        // selected "custom" format
                        new InputDialog(context)
                                .titleId(R.string.edit_date_format)
                                .messageId(R.string.custom_date_msg)
                                .defaultValue(currentFormat)
                                .iconId(R.drawable.icon_rename)
                                .inputListener(new InputDialog.InputListener() {
                                    @Override
                                    public boolean isInputValid(String input) {
                                        // A pattern is valid exactly when the SimpleDateFormat
                                        // constructor accepts it. An unquoted letter that is not a
                                        // pattern letter, such as "q", makes it throw and is
                                        // rejected. Locale.US only affects the check, not the
                                        // stored string.
                                        try {
                                            // ensure this is valid
                                            new SimpleDateFormat(input, Locale.US);
                                            return true;
                                        } catch (Exception e) {
                                            return false;
                                        }
                                    }

                                    @Override
                                    public void onSubmit(String format) {
                                        // An empty submission leaves the stored format as it was
                                        // and reports false to the listener.
                                        if (TextUtils.notEmpty(format)) {
                                            device.setAttribute("dateFormat", format);
                                            HubitatManager.getInstance().saveDevice(device);
                                        }
                                        if (listener != null)
                                            listener.onDialogDismissed(TextUtils.notEmpty(format));
                                    }
                                }).show();
                    }
                }).show();
    }

    /**
     * Shows the hub update notice built from the device's "updateDetails" attribute. Returns the
     * shown dialog, or null when the context check fails or the details cannot be parsed.
     */
    public static AlertDialog showHubUpdateDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogPromptBinding promptBinding = DialogPromptBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(promptBinding.getRoot());

        AppDialog.setupTitle(dialog, promptBinding.titleLayout,
                R.string.hub_update_available, 0, null);

        StringBuilder detailBuilder = new StringBuilder();

        String detailsJson = device.getAttributeStr("updateDetails");
        HubUpdateResponse hubUpdateResponse = GsonHelper.fromJson(detailsJson, HubUpdateResponse.class);
        // When the updateDetails JSON cannot be parsed, the method returns null and the dialog it
        // created is never shown.
        if (hubUpdateResponse == null) return null;

        detailBuilder.append("Version: " + hubUpdateResponse.version + "\n\n");
        if (TextUtils.notEmpty(hubUpdateResponse.releaseNotesContent)) {
            detailBuilder.append(hubUpdateResponse.releaseNotesContent);
        }

        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N).
        // Older devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promptBinding.detailText.setText(Html.fromHtml(detailBuilder.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            promptBinding.detailText.setText(Html.fromHtml(detailBuilder.toString()));
        }

        AppDialog.setupButtons(dialog, promptBinding.buttonsLayout,
                R.string.open_browser, R.string.cancel, confirmed -> {
                    if (confirmed) {
                        String url = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "hub/platformUpdate";
                        // startActivity throws when no app can handle the VIEW intent. The error
                        // is only logged, and the listener below is still called.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            log.error("showHubUpdateDialog: url:{}, {}", url, e.getMessage());
                        }
                    }
                    // The listener receives the button result whether or not the browser actually
                    // opened.
                    if (listener != null) listener.onDialogDismissed(confirmed);
                });
        return AppDialog.showDialog(dialog);
    }

    public static void showSortDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        // hide "custom" sort order
        DashboardConfig.SortOrderPref[] prefValues = DashboardConfig.SortOrderPref.values();
        // The label array is one slot shorter than the enum and is filled at position i. This
        // requires SORT_CUSTOM to be the last SortOrderPref constant. Each chosen index is then
        // used directly as the enum position in prefValues.
        String[] labelArr = new String[prefValues.length - 1];
        int selection = -1;
        for (int i = 0; i < prefValues.length; i++) {
            DashboardConfig.SortOrderPref currPref = prefValues[i];
            // skip custom
            if (currPref == DashboardConfig.SortOrderPref.SORT_CUSTOM) continue;
            labelArr[i] = currPref.text;
            // Matches by label text. While the current preference is SORT_CUSTOM, nothing matches
            // and selection stays -1.
            if (dashboardConfig.sortOrderPref.text.equals(currPref.text)) {
                selection = i;
            }
        }
        new OptionsDialog(context)
                .titleId(R.string.sort_option)
                .choiceArr(labelArr)
                .iconId(R.drawable.icon_sort)
                .selectedIndex(selection)
                .optionListener(index -> {
                    if (index < 0) return;
                    // show confirmation dialog before switching away from custom order!
                    if (dashboardConfig.sortOrderPref == DashboardConfig.SortOrderPref.SORT_CUSTOM) {
                        new AppDialog(context)
                                .titleId(R.string.are_you_sure)
                                .messageId(R.string.reset_custom_order_msg)
                                .cancelButtonId(R.string.cancel)
                                .listener(confirmed -> {
                                    if (confirmed) {
                                        DashboardConfig.SortOrderPref sortPref = prefValues[index];
                                        dashboardConfig.setSortOrderPref(sortPref);
                                        // A reload is posted after the preference changes so the
                                        // list is rebuilt in the new order.
                                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, true));
                                    }
                                }).show();
                    } else {
                        DashboardConfig.SortOrderPref sortPref = prefValues[index];
                        dashboardConfig.setSortOrderPref(sortPref);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, true));
                    }
                }).show();
    }

    /**
     * Rows that open another dialog dismiss About first and pass a listener that reopens About, so
     * the user returns here afterwards.
     */
    public static void showAboutDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        AppDialog.setupTitle(dialog, genericBinding.titleLayout,
                R.string.about, 0, null);

        new SettingView().labelId(R.string.version).value(DeviceUtils.getAppVersionName())
                .iconId(R.drawable.icon_info)
                .add(genericBinding.mainLayout);

        String hubInfo = HubitatManager.getServerUrl();
        new SettingView().labelId(R.string.hub_info).value(hubInfo)
                .iconId(R.drawable.icon_hubitat)
                .listener(() -> {
                    dialog.dismiss();
                    showHubDetailsDialog(context, confirmed -> showAboutDialog(context));
                }).add(genericBinding.mainLayout);

        HubitatManager.CloudMode cloudMode = HubitatManager.getCloudModePref();
        String cloudText = context.getString(cloudMode.textId);
        // In AUTO mode, the connection currently in use (cloud or local) is appended after " - ".
        if (cloudMode == HubitatManager.CloudMode.MODE_AUTO) {
            // show "Cloud" or "Local" for AUTO mode
            String connectionMode = context.getString(HubitatManager.getInstance()
                    .isCloudMode() ? R.string.cloud_cloud : R.string.cloud_local);
            cloudText += " - " + connectionMode;
        }
        new SettingView().labelId(R.string.cloud_mode).value(cloudText)
                .iconId(R.drawable.icon_cloud)
                .listener(() -> {
                    dialog.dismiss();
                    showCloudModeDialog(context, confirmed -> showAboutDialog(context));
                }).add(genericBinding.mainLayout);

        if (!TextUtils.equals("google", "google")
                && !Utils.isInstalledFromAppStore(context)) {
            new SettingView().labelId(R.string.check_for_updates)
                    .iconId(R.drawable.icon_update)
                    .listener(() -> {
                        dialog.dismiss();
                        // check if there is a new version
                        UpdateManager updateManager = new UpdateManager();
                        updateManager.checkForUpdates(context);
                    }).add(genericBinding.mainLayout);
        }

        new SettingView().labelId(R.string.logs)
                .iconId(R.drawable.icon_logs)
                .listener(() -> {
                    dialog.dismiss();
                    Intent intent = DeviceLogsActivity.createIntent(context, null);
                    context.startActivity(intent);
                }).add(genericBinding.mainLayout);

        new SettingView().labelId(R.string.send_feedback)
                .iconId(R.drawable.icon_feedback)
                .listener(() -> {
                    dialog.dismiss();
                    // generate config file
                    File configFile = DashboardConfig.getInstance().exportToFile(null);
                    // share debug info (device info, latest logs, config json file)
                    FileUtils.shareFile(context, "Hubitat Dashboard Support",
                            DebugHelper.createDeviceLog(),
                            EventLogger.getInstance().getSaveFile(),
                            configFile);
                }).add(genericBinding.mainLayout);

        new SettingView().labelId(R.string.logout)
                .iconId(R.drawable.icon_logout)
                .showDivider(false)
                .listener(() -> {
                    // Unlike the other rows, this one opens the logout prompt without dismissing
                    // About first.
                    showLogoutDialog(context);
                }).add(genericBinding.mainLayout);

        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout,
                R.string.ok, 0, null);

        AppDialog.showDialog(dialog);
    }

    /**
     * Same pattern as About: a row dismisses this dialog, and its sub-dialog reopens More Settings
     * when it closes.
     */
    public static void showMoreSettings(Context context) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        AppDialog.setupTitle(dialog, genericBinding.titleLayout,
                R.string.more_settings, 0, null);

        HubitatManager hubitatManager = HubitatManager.getInstance();

        String screenLabel = context.getString(dashboardConfig.screenOnPref.textId);
        // The between-times preference shows its on and off times as a range. Every other
        // preference shows only its label.
        String screenValue = dashboardConfig.screenOnPref == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES
                ? dashboardConfig.sdf.format(dashboardConfig.screenOnTime) + " - " + dashboardConfig.sdf.format(dashboardConfig.screenOffTime)
                : screenLabel;

        new SettingView().labelId(R.string.stay_awake).hintTextId(R.string.stay_awake_help).value(screenValue)
                .iconId(R.drawable.icon_clock)
                .listener(() -> {
                    dialog.dismiss();
                    showStayAwakeOptionsDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        // Screensaver option
        String timeoutStr = Utils.formatTime(dashboardConfig.screenSaverTimeout, "Disabled", true);
        new SettingView().labelId(R.string.screensaver).value(timeoutStr)
                .iconId(R.drawable.icon_screensaver)
                .listener(() -> {
                    dialog.dismiss();
                    showScreenSaverDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        DashboardConfig.PrefClickAction clickAction = dashboardConfig.getClickPref();
        new SettingView().labelId(R.string.click_action).valueResId(clickAction.textId)
                .hintTextId(clickAction.helpId)
                .iconId(R.drawable.icon_click)
                .listener(() -> {
                    dialog.dismiss();
                    showClickActionDialog(context, confirmed -> showMoreSettings(context));
                }).add(genericBinding.mainLayout);

        // only show "full refresh" option for non-touchscreen devices
        if (!DeviceUtils.hasTouchscreenSupport(context)) {
            new SettingView().labelId(R.string.refresh_devices)
                    .iconId(R.drawable.icon_update)
                    .listener(() -> {
                        dialog.dismiss();
                        log.debug("showMoreSettings: full refresh..");
                        hubitatManager.syncDevices(true);
                    }).add(genericBinding.mainLayout);

        }

        // only show if local mode is an option
        if (!hubitatManager.isCloudMode()) {
            // Hub update checks are offered only while not in cloud mode. They default to on when
            // never set.
            boolean enabled = PreferenceUtils.getPreferenceBool("PREF_CHECK_HUB_UPDATES", true);
            new SettingToggleView().labelId(R.string.check_hub_updates)
                    .isEnabled(enabled).iconId(R.drawable.icon_update)
                    .toggleListener(checked -> {
                        // The preference is written before acting on it. Turning the option on
                        // triggers an immediate check, and turning it off removes the
                        // "ID_HUB_UPDATE" entry so no stale notice stays in the list.
                        PreferenceUtils.setPreference("PREF_CHECK_HUB_UPDATES", checked);
                        if (checked) {
                            // force check for updates
                            hubitatManager.checkHubUpdate();
                        } else {
                            // otherwise, remove the device
                            hubitatManager.removeDeviceById("ID_HUB_UPDATE");
                        }
                    }).add(genericBinding.mainLayout);
        }

        // only show if widgets available
        if (WidgetHelper.getWidgetIdArr(context).length > 0) {
            new SettingView().labelId(R.string.configure_widgets)
                    .iconId(R.drawable.icon_widget)
                    .listener(() -> {
                        dialog.dismiss();
                        showWidgetDialog(context);
                    }).add(genericBinding.mainLayout);

        }

        // only show if hidden DEVICES are available
        if (hubitatManager.getHiddenDeviceList().size() > 0) {
            new SettingView().labelId(R.string.manage_hidden_devices)
                    .iconId(R.drawable.icon_hide)
                    .listener(() -> {
                        dialog.dismiss();
                        showManageHiddenDevicesDialog(context);
                    }).add(genericBinding.mainLayout);
        }

        if (GeofenceHelper.isSupported(context)) {
            boolean enabled = GeofenceHelper.isEnabled(context);
            new SettingView().labelId(R.string.presence_tracking)
                    .iconId(R.drawable.icon_location).value(enabled ? "Enabled" : "Disabled")
                    .listener(() -> {
                        dialog.dismiss();
                        showGeofenceDialog(context, confirmed -> showMoreSettings(context));
                    }).add(genericBinding.mainLayout);
        }

        new SettingView().labelId(R.string.reset_option)
                .iconId(R.drawable.icon_reset).showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    // The reset is announced only on confirm, via FullResetEvent. Cancelling does
                    // nothing and does not reopen More Settings.
                    new AppDialog(context)
                            .titleId(R.string.reset_option)
                            .messageId(R.string.reset_option_msg)
                            .cancelButtonId(R.string.cancel)
                            .listener(confirmed -> {
                                if (confirmed) {
                                    EventBusHelper.post(new HubitatEvents.FullResetEvent());
                                }
                            }).show();
                }).add(genericBinding.mainLayout);

        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout, 0, 0, null);

        AppDialog.showDialog(dialog);
    }

    /**
     * Lets the user pick the auto-home delay. There is no context check here. Both a pick and a
     * cancel end by reopening the security dialog.
     */
    private static void showAutoHomeDialog(Context context) {
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        long autoHomeMs = dashboardConfig.getAutoHomeMs();

        String[] choiceArr = new String[]{
                "30 seconds",
                "1 minute",
                "5 minutes",
                "10 minutes",
        };
        long[] delayArr = new long[]{
                TimeUnit.SECONDS.toMillis(30),
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.MINUTES.toMillis(5),
                TimeUnit.MINUTES.toMillis(10),
        };
        // choiceArr and delayArr must stay index-aligned. The stored delay is looked up among
        // 30000, 60000, 300000 and 600000 ms, and its position becomes the preselected row.
        int selected = ArrayUtils.indexOf(delayArr, autoHomeMs);

        new OptionsDialog(context)
                .titleId(R.string.auto_home)
                .choiceArr(choiceArr)
                .selectedIndex(selected)
                .optionListener(index -> {
                    // Cancelling keeps the stored delay but still returns to the security dialog.
                    if (index >= 0) {
                        // selected new delay
                        long newDelayMs = delayArr[index];
                        dashboardConfig.setAutoHomeMs(newDelayMs);
                    }
                    // show parent dialog
                    showSecurityDialog(context, null);
                }).show();
    }
}
