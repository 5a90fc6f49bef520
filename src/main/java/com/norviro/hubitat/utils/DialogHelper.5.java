package com.norviro.hubitat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogDatePickerBinding;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogLargeIconsBinding;
import com.norviro.hubitat.databinding.IncludeDialogBigItemBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.fragments.LoginFragment;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the app's settings and device dialogs. In the settings dialogs, tapping a row dismisses
 * the dialog and opens an editor. The editor's callback then calls the same show method again, so
 * the rebuilt dialog rereads every stored value.
 */
public class DialogHelper {
    static private final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public interface NumberInputListener {
        void onValueSubmitted(int value);
    }

    public static void showCloudModeDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding b = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, R.string.cloud_mode, R.drawable.icon_cloud, appDialogListener);

        // setup buttons
        AppDialog.setupButtons(null, b.buttonsLayout, 0, 0, appDialogListener);

        DashboardConfig config = DashboardConfig.getInstance();

        HubitatManager.CloudMode cloudMode = HubitatManager.getCloudModePref();
        // mode
        SettingView v = new SettingView()
                .labelId(R.string.cloud_mode)
                .valueResId(cloudMode.textId)
                .listener(() -> {
                    // Dismiss first, so the options list is the only dialog shown. It reopens this
                    // dialog whether or not an option was picked.
                    dialog.dismiss();
                    // pick from options
                    HubitatManager.CloudMode[] cloudModeList = HubitatManager.CloudMode.values();
                    List<Integer> nameList = new ArrayList<>();
                    // Stays -1 if no mode matches, which leaves nothing preselected.
                    int selectedIdx = -1;
                    for (int i = 0; i < cloudModeList.length; i++) {
                        HubitatManager.CloudMode mode = cloudModeList[i];
                        nameList.add(mode.textId);
                        if (cloudMode == mode) {
                            selectedIdx = i;
                        }
                    }
                    new OptionsDialog(context)
                            .titleId(R.string.cloud_mode)
                            .choiceIdList(nameList)
                            .selectedIndex(selectedIdx)
                            .optionListener((idx) -> {
                                // A negative index means nothing was chosen, so the stored mode is
                                // left as it was.
                                if (idx >= 0) {
                                    HubitatManager.CloudMode newMode = cloudModeList[idx];
                                    log.debug("showCloudModeDialog: {}", newMode);
                                    HubitatManager.setCloudModePref(newMode);
                                    HubitatManager.getInstance().checkCloudMode();
                                }
                                showCloudModeDialog(context, appDialogListener);
                            }).show()
                    ;
                }).add(b.mainLayout);
        // With cloud mode off, only the mode row is shown. It is then the last row, so its divider
        // is hidden, and the return skips every cloud-only row.
        if (cloudMode == HubitatManager.CloudMode.MODE_OFF) {
            v.showDivider(false);
            AppDialog.showDialog(dialog);
            return;
        }

        // cloud token
        String token = HubitatManager.getCloudToken();
        new SettingView()
                .labelId(R.string.cloud_token)
                .value(token)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.cloud_token)
                            .defaultValue(token)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String token) {
                                    // A null value means the input was cancelled. Any other value,
                                    // including an empty one, is stored and cloud mode is checked
                                    // again.
                                    if (token != null) {
                                        HubitatManager.setCloudToken(token);
                                        HubitatManager.getInstance().checkCloudMode();
                                    }
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // fetch cloud token
        new SettingView()
                .labelId(R.string.fetch_cloud_token)
                .valueIconId(R.drawable.icon_circle_right)
                .valueTextColorId(R.color.black)
                .listener(() -> {
                    dialog.dismiss();
                    new AppDialog(context)
                            .titleId(R.string.fetch_cloud_token)
                            .messageId(R.string.fetch_cloud_token_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((submitted) -> {
                                if (submitted) {
                                    // The app's configure page for HubitatManager's app id, under
                                    // the fixed-up server URL. The token is extracted from its
                                    // content.
                                    String getUrl = NetworkUtils.fixUrl(HubitatManager.getServerUrl()) + "installedapp/configure/json/" + HubitatManager.getAppId();
                                    // This runs after the download. A toast reports the result
                                    // either way, then the dialog is reopened.
                                    NetworkUtils.downloadUrlToString(getUrl, (content) -> {
                                        String newToken = LoginFragment.fetchCloudToken(content);
                                        if (!TextUtils.isEmpty(newToken)) {
                                            HubitatManager.setCloudToken(newToken);
                                            HubitatManager.getInstance().checkCloudMode();
                                            UiUtils.showToast(context, R.string.cloud_token_set);
                                        } else {
                                            UiUtils.showToast(context, R.string.cloud_token_found_found);
                                        }
                                        showCloudModeDialog(context, appDialogListener);
                                    });
                                } else {
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // if location permission is not granted, ask for it now
        boolean hasPermission = DeviceUtils.hasLocationPermission(context);
        // This row only appears while location permission is missing. The system dialog is not
        // followed by a reopen here.
        if (!hasPermission) {
            new SettingView()
                    .labelId(R.string.location_permission)
                    .valueIconId(R.drawable.icon_circle_right)
                    .listener(() -> {
                        dialog.dismiss();
                        new AppDialog(context)
                                .titleId(R.string.location_permission)
                                .messageId(R.string.location_permission_desc)
                                .listener((submitted) -> {
                                    if (submitted) {
                                        if (context instanceof Activity) {
                                            // The request code 1002 comes back in the Activity's
                                            // permission result callback. If the context is not an
                                            // Activity, no request is made.
                                            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
                                        }
                                    } else {
                                        showCloudModeDialog(context, appDialogListener);
                                    }
                                }).show();
                    }).add(b.mainLayout);
        }

        // SSID
        String ssid = HubitatManager.getCloudSSID();
        // A stored SSID always wins. The device's current SSID is only read with permission, and
        // only for display; it is stored only through the rows below.
        if (hasPermission && TextUtils.isEmpty(ssid)) {
            ssid = DeviceUtils.getSSID(context);
        }
        // A final copy, so the listener lambda can capture it.
        String finalSSID = ssid;
        new SettingView()
                .labelId(R.string.ssid)
                .value(ssid)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.ssid)
                            .messageId(R.string.ssid_desc)
                            .defaultValue(finalSSID)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newSSID) {
                                    if (newSSID != null) {
                                        HubitatManager.setCloudSSID(newSSID);
                                        HubitatManager.getInstance().checkCloudMode();
                                    }
                                    showCloudModeDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // fetch SSID
        new SettingView()
                .labelId(R.string.fetch_ssid)
                .valueIconId(R.drawable.icon_circle_right)
                .valueTextColorId(R.color.black)
                .listener(() -> {
                    dialog.dismiss();
                    new AppDialog(context)
                            .titleId(R.string.fetch_ssid)
                            .messageId(R.string.fetch_ssid_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((submitted) -> {
                                if (submitted) {
                                    // Needs location permission to return a network name. An empty
                                    // result is reported as an error and leaves the stored SSID
                                    // unchanged.
                                    String newSSID = DeviceUtils.getSSID(context);
                                    if (!TextUtils.isEmpty(newSSID)) {
                                        HubitatManager.setCloudSSID(newSSID);
                                        HubitatManager.getInstance().checkCloudMode();
                                        UiUtils.showSnackbar(context, "Set SSID to \"" + newSSID + "\"", false);
                                    } else {
                                        UiUtils.showSnackbar(context, R.string.ssid_error, true);
                                    }
                                }
                                showCloudModeDialog(context, appDialogListener);
                            }).show();
                }).add(b.mainLayout);

        // cloud polling interval
        long cloudPollingInterval = config.getCloudPollingInterval();
        // Stored in milliseconds but shown in seconds, truncated: 30000 ms shows 30, and 1500 ms
        // shows 1.
        long cloudPollingSecs = TimeUnit.MILLISECONDS.toSeconds(cloudPollingInterval);
        new SettingView()
                .labelId(R.string.refresh_interval_secs)
                .value(cloudPollingSecs)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.refresh_interval_secs)
                            .messageId(R.string.refresh_interval_cloud_msg)
                            .defaultValue(cloudPollingSecs)
                            .inputListener(new InputDialog.NumberInputListener(1, 5000) {
                                @Override
                                public void onSubmit(String newIntervalSecsStr) {
                                    if (newIntervalSecsStr != null) {
                                        // An unparseable value falls back to 0, which stores 0 ms.
                                        long newIntervalSecs = TextUtils.getNumberInt(newIntervalSecsStr, 0);
                                        config.setCloudPollingInterval(TimeUnit.SECONDS.toMillis(newIntervalSecs));
                                    }
                                }
                            }).show();
                }).add(b.mainLayout);

        // more info
        new SettingView()
                .labelId(R.string.more_info)
                .iconId(R.drawable.icon_help)
                .showDivider(false)
                .listener(() -> {
                    // This row does not dismiss the dialog, so the help dialog opens on top of it.
                    new AppDialog(context)
                            .titleId(R.string.more_info)
                            .messageId(R.string.cloud_mode_help)
                            .iconId(R.drawable.icon_cloud)
                            .show();
                }).add(b.mainLayout);

        AppDialog.showDialog(dialog);

    }

    /**
     * Hub connection settings. Changing the server, app id or access token logs in again right
     * away. Empty input is ignored but still reopens this dialog.
     */
    public static void showHubDetailsDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding b = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        AppDialog.setupTitle(dialog, b.titleLayout, R.string.hub_info, R.drawable.icon_hubitat, appDialogListener);
        AppDialog.setupButtons(null, b.buttonsLayout, 0, 0, appDialogListener);

        HubitatManager hubitatMgr = HubitatManager.getInstance();
        DashboardConfig config = DashboardConfig.getInstance();

        // server
        String server = HubitatManager.getServerUrl();
        new SettingView()
                .labelId(R.string.server)
                .value(server)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.server)
                            .defaultValue(server)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newServer) {
                                    // A null or empty value leaves the server unchanged and skips
                                    // the login.
                                    if (TextUtils.notEmpty(newServer)) {
                                        HubitatManager.setServerUrl(newServer);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // appId
        String appId = HubitatManager.getAppId();
        new SettingView()
                .labelId(R.string.app_id)
                .value(appId)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.app_id)
                            .defaultValue(appId)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newAppId) {
                                    if (TextUtils.notEmpty(newAppId)) {
                                        HubitatManager.setAppId(newAppId);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // accessToken
        String token = HubitatManager.getAccessToken();
        new SettingView()
                .labelId(R.string.access_token)
                .value(token)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.access_token)
                            .defaultValue(token)
                            .inputListener(new InputDialog.TextInputListener(false) {
                                @Override
                                public void onSubmit(String newToken) {
                                    if (TextUtils.notEmpty(newToken)) {
                                        HubitatManager.setAccessToken(newToken);
                                        hubitatMgr.login();
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        // polling interval
        long localPollingInterval = config.getLocalPollingInterval();
        // Stored in milliseconds but shown in whole minutes, truncated: 90000 ms shows 1.
        int localPollingMins = (int) TimeUnit.MILLISECONDS.toMinutes(localPollingInterval);
        new SettingView()
                .labelId(R.string.refresh_interval_mins)
                .value(localPollingMins)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.refresh_interval_mins)
                            .messageId(R.string.refresh_interval_msg)
                            .defaultValue(localPollingMins)
                            .inputListener(new InputDialog.NumberInputListener(0, 5000) {
                                @Override
                                public void onSubmit(String newIntervalMinsStr) {
                                    if (TextUtils.notEmpty(newIntervalMinsStr)) {
                                        int newIntervalMins = TextUtils.getNumberInt(newIntervalMinsStr);
                                        config.setLocalPollingInterval(TimeUnit.MINUTES.toMillis(newIntervalMins));
                                    }
                                    showHubDetailsDialog(context, appDialogListener);
                                }
                            }).show();
                }).add(b.mainLayout);

        AppDialog.showDialog(dialog);

    }

    /**
     * Returns null when the context is invalid. Otherwise it returns the dialog from
     * AppDialog.showDialog.
     */
    public static AlertDialog showWindowShadeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return null;
        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogLargeIconsBinding b = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, device.getName(), R.drawable.device_shade_mixed, appDialogListener);

        // position slider
        final int MIN_SLIDER_POS = 0;
        final int MAX_SLIDER_POS = 100;
        device.getAttributeStr("windowShade");
        // Defaults to 0 when the device reports no position.
        int position = device.getAttributeInt("position", 0);
        new SettingSliderView()
                .labelId(R.string.set_position)
                .value(position + "%")
                .iconId(R.drawable.device_shade_mixed)
                .progress(position)
                .sliderListener((state, value) -> {
                    // The returned text is shown as the slider's value label.
                    String text = value + "%";
                    switch (state) {
                        case START_MOVING:
                            // While the slider is being dragged, the value is shown as overlay
                            // text. The overlay is hidden again when the slider stops.
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, text));
                            break;
                        case START_STOP:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand();
                            // The end positions send open or close instead of setPosition. They
                            // are also left out of the position history, so the shortcuts only
                            // ever offer partial positions.
                            if (value == MIN_SLIDER_POS) {
                                // helps with accuracy
                                command.command = "close";
                            } else if (value == MAX_SLIDER_POS) {
                                // will also help with accuracy
                                command.command = "open";
                            } else {
                                command.command = "setPosition";
                                command.param = String.valueOf(value);

                                // track last two position updates (stored as JSON)
                                List<Integer> prevPositionArr = GsonHelper.stringToList(device.getAttributeStr("prevPositionArr"), Integer.class);
                                // add current position to list (at start)
                                prevPositionArr.remove((Integer) value);
                                prevPositionArr.add(0, value);
                                // limit to 2 elements
                                List<Integer> newArr = prevPositionArr.size() > 2 ? prevPositionArr.subList(0, 2) : prevPositionArr;
                                // The history is saved on the device so the two shortcut buttons
                                // can read it the next time this dialog opens. The buttons in the
                                // dialog already on screen keep the values they read when it was
                                // built.
                                device.setAttribute("prevPositionArr", GsonHelper.toJson(newArr));
                                HubitatManager.getInstance().saveDevice(device);
                            }
                            // The slider keeps the dialog open and passes no listener. The four
                            // buttons below dismiss the dialog and pass appDialogListener.
                            HubitatUtils.sendDeviceCommand(context, device, command, null);
                            break;
                    }
                    return text;
                }).add(b.mainLayout);

        // last 2 positions
        List<Integer> prevPositionArr = GsonHelper.stringToList(device.getAttributeStr("prevPositionArr"), Integer.class);
        // With no stored history, the shortcuts fall back to 50% and 25%.
        int prevPos1 = (prevPositionArr.size() >= 1 ? prevPositionArr.get(0) : 50);
        int prevPos2 = (prevPositionArr.size() >= 2 ? prevPositionArr.get(1) : 25);
        int cardColor = DashboardConfig.getInstance().getDeviceBackgroundColor(device, true);
        configureBigItem(b.topLeftLayout, R.drawable.device_shade_open, context.getString(R.string.open), cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("open");
            // Sets the windowShade value expected after the command, along with the command
            // itself.
            command.addAttribute("windowShade", "open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.topRightLayout, R.drawable.device_shade_closed, context.getString(R.string.close), cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("close");
            command.addAttribute("windowShade", "closed");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.bottomLeftLayout, R.drawable.device_shade_mixed, prevPos1 + "%", cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setPosition", String.valueOf(prevPos1));
            command.addAttribute("windowShade", "partially open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });
        configureBigItem(b.bottomRightLayout, R.drawable.device_shade_mixed, prevPos2 + "%", cardColor, view -> {
            dialog.dismiss();
            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setPosition", String.valueOf(prevPos2));
            command.addAttribute("windowShade", "partially open");
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);
        });

        return AppDialog.showDialog(dialog);

    }

    /**
     * initialize common settings for big layouts
     */
    static private void configureBigItem(IncludeDialogBigItemBinding b, int iconId, String name, int cardColor, View.OnClickListener listener) {
        b.deviceImageView.setImageResource(iconId);
        b.nameTextView.setText(name);
        b.deviceView.setOnClickListener(listener);
        UiUtils.setBackgroundColor(b.deviceView, cardColor);
    }

    /**
     * show dialog for editing a VARIABLE property of type "date"
     */
    public static AlertDialog showVariableDateDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener appDialogListener) {
        // Returns null without showing anything when the context is invalid or the dateTime
        // attribute cannot be parsed.
        if (!Utils.isContextValid(context)) return null;
        boolean[] boolArr = new boolean[1];
        Date dateValue = HubitatUtils.parseHubitatDate(device.getAttributeStr("dateTime"), boolArr);
        if (dateValue == null) return null;
        // parseHubitatDate sets boolArr[0] as an extra result. When it is true the value is
        // time-only, so the date picker and its label are hidden.
        boolean showDatePicker = !boolArr[0];
        Calendar c = Calendar.getInstance();
        c.setTime(dateValue);
        // The offset is applied before the pickers are filled. The same Calendar is then written
        // back on submit, so the sent value includes it. A negative offset moves time back, and
        // the date can roll over: 22:00 plus 3 hours shows 01:00 the next day.
        int dateOffsetHrs = device.getAttributeInt("hd-dateOffset", 0);
        if (dateOffsetHrs != 0) {
            // add offset to current time
            c.add(Calendar.HOUR, dateOffsetHrs);
        }

        AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogDatePickerBinding b = DialogDatePickerBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(b.getRoot());

        // setup title
        AppDialog.setupTitle(dialog, b.titleLayout, device.getName(), R.drawable.icon_command, appDialogListener);

        b.datePicker.setVisibility((showDatePicker ? View.VISIBLE : View.GONE));
        b.dateText.setVisibility((showDatePicker ? View.VISIBLE : View.GONE));
        if (showDatePicker) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH); // Note: zero based!
            int day = c.get(Calendar.DAY_OF_MONTH);
            b.datePicker.updateDate(year, month, day);
        }

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The hour is always 0-23 here, even though the picker shows a 12-hour view.
        b.timePicker.setCurrentHour(hour);
        b.timePicker.setCurrentMinute(minute);
        b.timePicker.setIs24HourView(false);

        // setup buttons
        AppDialog.setupButtons(dialog, b.buttonsLayout, R.string.ok, R.string.cancel, submitted -> {
            // On cancel the listener is told directly. On submit it is passed to sendDeviceCommand
            // instead, so it is never called twice.
            if (!submitted) {
                // cancel
                appDialogListener.onDialogDismissed(false);
                return;
            }
            // For a time-only value the date fields stay as parsed, so only hour and minute are
            // taken from the pickers.
            if (showDatePicker) {
                int year = b.datePicker.getYear();
                int month = b.datePicker.getMonth();
                int day = b.datePicker.getDayOfMonth();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
            }
            int newHour = b.timePicker.getCurrentHour();
            int newMinute = b.timePicker.getCurrentMinute();
            c.set(Calendar.HOUR_OF_DAY, newHour);
            c.set(Calendar.MINUTE, newMinute);

            String newDateStr = HubitatUtils.sdfFullDate.format(c.getTime());
            // A time-only value gets a fixed placeholder date instead of the Calendar's date.
            if (!showDatePicker) {
                // time-only value: replace the date portion with a placeholder
                String dateStr = "9999-99-99";
                // Keeps everything from index 10 on and puts the fixed date text in front of it.
                // This assumes the first ten characters of sdfFullDate's output are the date part.
                newDateStr = dateStr + newDateStr.substring(10);
            }

            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setDateTime", newDateStr);
            // update attribute so UI displays immediately
            command.addAttribute("dateTime", newDateStr);
            HubitatUtils.sendDeviceCommand(context, device, command, appDialogListener);

        });

        return AppDialog.showDialog(dialog);
    }

}
