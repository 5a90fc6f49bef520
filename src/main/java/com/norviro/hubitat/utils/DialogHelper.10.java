package com.norviro.hubitat.utils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceCapability;
import com.norviro.hubitat.api.models.DeviceCommand;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.IncludeEmptyViewBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingEventView;
import com.norviro.hubitat.ui.views.settings.SettingHeaderView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * helper methods for showing dialogs
 */
public class DialogHelper {
    /**
     * Shared by every call in this class; "h:mm aa" with Locale.US renders a timestamp as, for
     * example, "3:05 PM" whatever the device language.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);

    /**
     * show a dialog that displays a given devices attributes
     */
    public static void showDeviceAttributesDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns without calling the listener, so callers get no dismiss callback when the
        // context is no longer usable.
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // view/edit details
        new SettingHeaderView().labelId(R.string.details).add(binding.mainLayout);
        new SettingView().labelId(R.string.type)
                .value(device.type)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);

        new SettingView().labelId(R.string.name)
                .value(device.name)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);
        new SettingView().labelId(R.string.label_lowercase)
                .value(device.label)
                .iconId(R.drawable.icon_info)
                .add(binding.mainLayout);
        // Last row of the group, so its divider is hidden before the next header.
        new SettingView().labelId(R.string.room)
                .value(device.room)
                .iconId(R.drawable.icon_info)
                .showDivider(false)
                .add(binding.mainLayout);

        if (device.attributes != null) {
            // show device attributes
            new SettingHeaderView().labelId(R.string.attributes).add(binding.mainLayout);
            // sort keys
            Map<String, String> attributeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // The map sorts keys case-insensitively, so keys that differ only in case share one
            // row and the later value wins.
            for (Map.Entry<String, String> stringObjectEntry : device.attributes.attributeMap.entrySet()) {
                String val = stringObjectEntry.getValue();
                String key = stringObjectEntry.getKey();
                // prevent custom JSON values from showing up in device details
                if (HubitatUtils.isCustomAttributeKey(key)) continue;
                // Null or empty values are left out, so an attribute with no value gets no row.
                if (TextUtils.notEmpty(val)) {
                    // add to map; we'll alphabetize when displaying
                    attributeMap.put(key, val);
                }
            }
            // Holds the last row added so only that row loses its divider; it stays null when
            // nothing was shown, and the header stands alone.
            SettingView sv = null;
            for (Map.Entry<String, String> stringObjectEntry : attributeMap.entrySet()) {
                Object val = stringObjectEntry.getValue();
                sv = new SettingView().label(stringObjectEntry.getKey())
                        .value((String) val)
                        .iconId(R.drawable.icon_info)
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }

        if (device.commands != null) {
            // show device commands
            new SettingHeaderView().labelId(R.string.commands).add(binding.mainLayout);
            // sort keys
            Set<String> commands = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            // The TreeSet sorts names case-insensitively and drops duplicates, so a command listed
            // twice, or in two cases, shows once.
            for (DeviceCommand command : device.commands) {
                if (command.command != null) {
                    commands.add(command.command);
                }
            }
            SettingView sv = null;
            for (String command : commands) {
                if (command == null) continue;
                sv = new SettingView().label(command)
                        .iconId(R.drawable.icon_command)
                        .listener(() -> {
                            // This dialog is closed before the confirmation opens; cancelling
                            // builds a fresh attributes dialog from the same device instead of
                            // reshowing this one.
                            dialog.dismiss();
                            showDeviceCommandDialog(context, device, command, confirm -> {
                                // if user cancels confirmation, go back to attributes dialog
                                if (!confirm) {
                                    showDeviceAttributesDialog(context, device, listener);
                                } else {
                                    // otherwise signal callback
                                    listener.onDialogDismissed(false);
                                }
                            });
                        })
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        if (device.capabilities != null) {
            // show device capabilities
            new SettingHeaderView().labelId(R.string.capabilities).add(binding.mainLayout);
            // sort keys
            Set<String> capabilities = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            // Null capabilities and capabilities with no name are skipped.
            for (DeviceCapability capability : device.capabilities) {
                if (capability == null) continue;
                if (capability.capability != null) {
                    capabilities.add(capability.capability);
                }
            }
            SettingView sv = null;
            for (String capability : capabilities) {
                sv = new SettingView().label(capability)
                        .iconId(R.drawable.icon_info)
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        new SettingHeaderView().labelId(R.string.details).add(binding.mainLayout);
        // A value of zero or less means no update time is known, so the row is left out.
        if (device.lastUpdateTime > 0) {
            new SettingView().labelId(R.string.last_updated)
                    .value(sdf.format(device.lastUpdateTime))
                    .iconId(R.drawable.icon_clock)
                    .add(binding.mainLayout);
        }
        // Tapping this row shows the whole device object as formatted JSON.
        new SettingView().labelId(R.string.raw_details_json)
                .iconId(R.drawable.icon_dot)
                .listener(() -> {
                    // show RAW JSON object on pop-up dialog
                    UiUtils.showFormattedPopupDialog(context, device);
                })
                .add(binding.mainLayout);
        AppDialog.showDialog(dialog);
    }

    /**
     * show all commands available for a given device; there should be a "confirmation" dialog for every command
     */
    public static AlertDialog showDeviceCommandsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns null when the context is not usable, so callers must check before using the
        // result.
        if (!Utils.isContextValid(context)) return null;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, device.getName(), 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        new SettingHeaderView().labelId(R.string.commands).add(binding.mainLayout);
        SettingView sv = null;
        if (device.commands != null) {
            // sort keys
            Set<String> commands = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (DeviceCommand command : device.commands) {
                if (command.command != null) {
                    commands.add(command.command);
                }
            }
            for (String command : commands) {
                if (command == null) continue;
                sv = new SettingView().label(command)
                        .iconId(R.drawable.icon_command)
                        .listener(() -> {
                            // pop up confirmation dialog; if user cancels, show commands dialog
                            dialog.dismiss();
                            // Cancelling the confirmation rebuilds this commands dialog;
                            // confirming reports false to the original listener.
                            showDeviceCommandDialog(context, device, command, confirm -> {
                                if (!confirm) {
                                    showDeviceCommandsDialog(context, device, listener);
                                } else {
                                    listener.onDialogDismissed(false);
                                }
                            });
                        })
                        .add(binding.mainLayout);
            }
            if (sv != null) {
                sv.showDivider(false);
            }
        }
        // Returns the dialog that is shown so the caller can keep or close it.
        return AppDialog.showDialog(dialog);
    }

    private static void showDeviceCommandDialog(Context context, HubitatDevice device, String command, AppDialog.AppDialogListener listener) {
        // pop up dialog with command
        String msg = context.getString(R.string.send_command, command, device.getName());
        // The order of choices is what the option listener relies on: index 0 sends with no
        // argument, index 1 asks for one, and every later index sends its own text as the
        // argument.
        List<String> choices = new ArrayList<>();
        choices.add(context.getString(R.string.no_argument));
        choices.add(context.getString(R.string.enter_argument));
        // The previously used arguments come next, up to three with the newest last; for example,
        // saved ["50", "on"] on a setDirection command gives [no argument, enter argument, "50",
        // "on", "forward", "reverse"], and index 4 sends "forward".
        choices.addAll(GsonHelper.stringToList(PreferenceUtils.getPreferenceStr("PREF_PREV_COMMAND_ARGS"), String.class));
        // include suggested options if they exist
        DashboardConfig.getInstance().getDeviceType(device);

        // Only setDirection gets built-in suggestions; any other command offers just the two fixed
        // entries plus the saved arguments.
        switch (command) {
            case "setDirection":
                choices.add("forward");
                choices.add("reverse");
                break;
        }

        new OptionsDialog(context)
                .titleId(R.string.confirm_command)
                .message(msg)
                .choiceList(choices)
                .selectedIndex(0)
                .cancelButtonId(R.string.cancel)
                .optionListener(index -> {
                    // A negative index means the cancel button; the caller is told false so it can
                    // reopen the list it came from.
                    if (index < 0) {
                        // cancel button
                        listener.onDialogDismissed(false);
                    } else if (index == 0) {
                        // send command
                        HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand(command);
                        HubitatUtils.sendDeviceCommand(context, device, hubCommand, listener);
                    } else if (index == 1) {
                        // bring up input dialog
                        new InputDialog(context)
                                .titleId(R.string.enter_argument)
                                .inputListener(new InputDialog.TextInputListener() {
                                    @Override
                                    public void onSubmit(String argument) {
                                        if (argument != null) {
                                            // send user entered command
                                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand(command, argument);
                                            // The command goes out before the argument is saved,
                                            // so a failure while saving does not stop the send.
                                            HubitatUtils.sendDeviceCommand(context, device, hubCommand, listener);

                                            // save argument for next time
                                            List<String> prevArgs = GsonHelper.stringToList(PreferenceUtils.getPreferenceStr("PREF_PREV_COMMAND_ARGS"), String.class);
                                            // Removing before adding keeps each argument once and
                                            // moves a reused one to the end, so the end of the
                                            // list is always the most recent.
                                            prevArgs.remove(argument);
                                            prevArgs.add(argument);
                                            // only save last 3
                                            if (prevArgs.size() > 3) {
                                                // Keeps the three most recent; for example, [a, b,
                                                // c] plus d becomes [b, c, d].
                                                prevArgs = prevArgs.subList(prevArgs.size() - 3, prevArgs.size());
                                            }
                                            PreferenceUtils.setPreference("PREF_PREV_COMMAND_ARGS", GsonHelper.toJson(prevArgs));
                                        } else {
                                            // user cancelled input dialog
                                            listener.onDialogDismissed(argument != null);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // send command to hub
                        String argument = choices.get(index);
                        // Picking a saved argument sends it as is and does not change its place in
                        // the saved list.
                        HubitatUtils.sendDeviceCommand(context, device, new HubitatDevice.HubCommand(command, argument), listener);
                    }
                })
                .show();
    }

    /**
     * show 'activity' dialog for given device
     */
    private static void showActivityDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        // The "Activity - " prefix is fixed text and is not localized.
        AppDialog.setupTitle(dialog, binding.titleLayout, "Activity - " + device.getName(), R.drawable.icon_list, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // device events are fetched using the 'realDeviceId'
        String realDeviceId = device.getRealDeviceId();

        // setup loading empty view
        IncludeEmptyViewBinding emptyViewBinding = IncludeEmptyViewBinding.inflate(inflater, binding.mainLayout, true);
        emptyViewBinding.titleText.setText(R.string.loading);
        emptyViewBinding.loginProgressBar.setVisibility(View.VISIBLE);
        emptyViewBinding.logo.setVisibility(View.GONE);

        // fetch device events from Hubitat
        HubitatManager.getInstance().fetchDeviceEvents(realDeviceId, event -> {
            // The fetch callback may arrive off the main thread, so all view changes are posted to
            // it; the context is checked again because the screen may have closed while the fetch
            // was running.
            Utils.runOnMainThread(() -> {
                if (!Utils.isContextValid(context)) return;
                HubitatEvents.DeviceEventsLoadedEvent evt = (HubitatEvents.DeviceEventsLoadedEvent) event;
                // A successful fetch with no events shows the same empty view as a failure, with
                // the no-results text in place of an error.
                if (evt.isSuccess && evt.events.size() != 0) {
                    // Clears the loading view before the event rows are added.
                    binding.mainLayout.removeAllViews();

                    // The date pattern follows the device locale's order for month, day and year,
                    // for example "M/d/yy" in US English or "dd/MM/yy" in many other locales.
                    String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yy");
                    SimpleDateFormat dateDiffSdf = new SimpleDateFormat(pattern, Locale.US);
                    SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa", Locale.US);
                    String date;
                    String time;
                    for (int i = 0; i < evt.events.size(); i++) {
                        HubitatDeviceEvent deviceEvent = evt.events.get(i);
                        // check if we should show date header
                        boolean showDate = false;
                        // A date header goes before the first row and wherever the day changes
                        // from the row before; this expects events grouped by day, otherwise a day
                        // can get more than one header.
                        if (i == 0) {
                            showDate = true;
                        } else {
                            HubitatDeviceEvent prevEntry = evt.events.get(i - 1);
                            if (!Utils.isDateSameDay(deviceEvent.date, prevEntry.date)) {
                                showDate = true;
                            }
                        }
                        // add date header if needed
                        if (showDate) {
                            // Today's rows are headed with the localized "today" text instead of a
                            // date.
                            date = Utils.isDateToday(deviceEvent.date) ? context.getString(R.string.today) : dateDiffSdf.format(deviceEvent.date);
                            new SettingHeaderView()
                                    .label(date)
                                    .labelFontSize(16)
                                    .add(binding.mainLayout);
                        }
                        time = timeSdf.format(deviceEvent.date);
                        new SettingEventView().time(time)
                                .label(deviceEvent.name)
                                .value(deviceEvent.value)
                                .listener(() -> UiUtils.showPopupDialog(context, GsonHelper.gsonBuilder().setPrettyPrinting().create().toJson(deviceEvent)))
                                .add(binding.mainLayout);
                    }
                } else {
                    // show empty/error view
                    String error = evt.getErrorMessage() != null ? evt.getErrorMessage() : context.getString(R.string.no_results);
                    emptyViewBinding.titleText.setText(error);
                    emptyViewBinding.loginProgressBar.setVisibility(View.GONE);
                    emptyViewBinding.logo.setVisibility(View.VISIBLE);
                }
            });
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * show list of recent history for all devices
     */
    public static void showRecentHistoryDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // setup dialog window
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.recent_history, R.drawable.icon_history, listener);
        // Zero for both buttons, so this dialog has no buttons of its own.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        // setup loading empty view
        IncludeEmptyViewBinding emptyViewBinding = IncludeEmptyViewBinding.inflate(inflater, binding.mainLayout, true);
        emptyViewBinding.titleText.setText(R.string.loading);
        emptyViewBinding.loginProgressBar.setVisibility(View.VISIBLE);
        emptyViewBinding.logo.setVisibility(View.GONE);

        // The history list is read off the main thread and then shown on it.
        Utils.runInBackground("history", () -> {
            // load history list in background
            List<HistoryItem> historyItems = HubitatManager.getInstance().getHistoryList();
            Utils.runOnMainThread(() -> {
                        // The screen may have closed while the list was loading, so nothing is
                        // drawn for a context that is no longer usable.
                        if (!Utils.isContextValid(context)) return;
                        // An empty list keeps the empty view and swaps the loading spinner for the
                        // logo.
                        if (historyItems.size() == 0) {
                            // show empty/error view
                            String error = context.getString(R.string.no_results);
                            emptyViewBinding.titleText.setText(error);
                            emptyViewBinding.loginProgressBar.setVisibility(View.GONE);
                            emptyViewBinding.logo.setVisibility(View.VISIBLE);
                        } else {
                            binding.mainLayout.removeAllViews();

                            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yy");
                            SimpleDateFormat dateDiffSdf = new SimpleDateFormat(pattern, Locale.US);
                            SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa", Locale.US);
                            String date;
                            String time;
                            for (int i = 0; i < historyItems.size(); i++) {
                                HistoryItem historyItem = historyItems.get(i);
                                // check if we should show date header
                                boolean showDate = false;
                                // Same grouping rule as the activity dialog: a header for the
                                // first item and for each change of day.
                                if (i == 0) {
                                    showDate = true;
                                } else {
                                    HistoryItem prevItem = historyItems.get(i - 1);
                                    if (!Utils.isDateSameDay(historyItem.date, prevItem.date)) {
                                        showDate = true;
                                    }
                                }
                                // add date header if needed
                                if (showDate) {
                                    date = Utils.isDateToday(historyItem.date) ? context.getString(R.string.today) : dateDiffSdf.format(historyItem.date);
                                    new SettingHeaderView()
                                            .label(date)
                                            .labelFontSize(16)
                                            .add(binding.mainLayout);
                                }
                                time = timeSdf.format(historyItem.date);
                                new SettingEventView().time(time)
                                        .label(historyItem.desc1)
                                        .value(historyItem.desc2)
                                        .labelFontSize(15)
                                        .valueFontSize(13)
                                        .listener(() -> UiUtils.showPopupDialog(context, GsonHelper.gsonBuilder().setPrettyPrinting().create().toJson(historyItem)))
                                        .add(binding.mainLayout);
                            }
                        }
                    }
            );
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * show list of options to keep screen on; if 'between times' is chosen, show "set times" dialog
     */
    public static void showStayAwakeOptionsDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        // show all options
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        DashboardConfig.ScreenOnPref[] onOptions = DashboardConfig.ScreenOnPref.values();
        String[] onDescriptions = new String[onOptions.length];
        int[] helpArr = new int[onOptions.length];

        // Stays -1 when the saved setting matches no option, so no entry is preselected.
        int selectedIndex = -1;
        for (int i = 0; i < onOptions.length; i++) {
            DashboardConfig.ScreenOnPref option = onOptions[i];
            if (dashboardConfig.screenOnPref == option) {
                selectedIndex = i;
            }
            onDescriptions[i] = context.getString(option.textId);
            helpArr[i] = option.helpId;

            // The between-times entry shows the configured time range instead of its label.
            if (option == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES) {
                onDescriptions[i] = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOnTime)) + " - " + dashboardConfig.sdf.format(new Date(dashboardConfig.screenOffTime));
                // The second range is added only when both of its times are non-zero; a zero in
                // either means only one range is shown.
                if (dashboardConfig.screenOffTime2 != 0 && dashboardConfig.screenOnTime2 != 0) {
                    String screenOnTime2Str = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOnTime2));
                    String screenOffTime2Str = dashboardConfig.sdf.format(new Date(dashboardConfig.screenOffTime2));
                    onDescriptions[i] += ", " + screenOnTime2Str + " - " + screenOffTime2Str;
                }
            }
        }

        new OptionsDialog(context)
                .titleId(R.string.stay_awake)
                .messageId(R.string.stay_awake_help)
                .choiceArr(onDescriptions)
                .helpIdArr(helpArr)
                .selectedIndex(selectedIndex)
                .iconId(R.drawable.icon_clock)
                .optionListener(index -> {
                    if (index < 0) {
                        listener.onDialogDismissed(false);
                        return;
                    }
                    // Choices were built from ScreenOnPref.values() in the same order, so the
                    // chosen index maps straight back to its enum value.
                    DashboardConfig.ScreenOnPref pref = onOptions[index];

                    // save new setting
                    dashboardConfig.setScreenOnPref(pref);

                    // Both events are posted before the times dialog opens, so listeners react to
                    // the new mode even if the user then cancels the times dialog.
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                    EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                    if (pref == DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES) {
                        // show dialog to set times
                        showAlwaysOnTimesDialog(context, listener);
                    } else {
                        // True tells the caller a setting was changed and saved.
                        listener.onDialogDismissed(true);
                    }
                })
                .show();
    }

}
