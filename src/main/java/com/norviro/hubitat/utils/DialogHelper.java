package com.norviro.hubitat.utils;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatMode;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogLargeIconsBinding;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.databinding.IncludeDialogBigItemBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build and show the app's dialogs. Each public entry point returns early,
 * without showing anything, when the context is no longer valid.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public static final String IMG_SRC = "<img src=\"/icons/preview/white/";

    private static final String PREF_PREV_COMMAND_ARGS = "PREF_PREV_COMMAND_ARGS";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
    
    public static void showHideTileDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (device == null) return;

        AppDialog appDialog = new AppDialog(context);
        // title
        appDialog.titleId(R.string.hide);

        // hide message
        appDialog.message(context.getString(R.string.hide_message, device.getName()));

        // listen for button presses - only hide device if "Hide" was pressed
        appDialog.cancelButtonId(R.string.cancel);
        appDialog.listener(confirmed -> {
            if (confirmed) {
                // hide device
                DashboardConfig.getInstance().setDeviceHidden(device.id, true);
                // refresh view
                EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
            }
        });
        appDialog.show();
    }

    public static void showDeleteTileDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (device == null) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        // The folder check is made once, before the dialog opens. The listener uses that captured
        // value even if the type changes while the dialog is showing.
        boolean isFolder = (mDashboardConfig.getDeviceType(device) == DeviceType.TYPE_FOLDER);
        AppDialog appDialog = new AppDialog(context);
        // title
        appDialog.titleId(isFolder ? R.string.delete_folder : R.string.delete_file);

        // delete message
        appDialog.message(context.getString(R.string.delete_prompt, device.getName()));

        // listen for button presses - only delete device if "Delete" was pressed
        appDialog.cancelButtonId(R.string.cancel);
        appDialog.listener(confirmed -> {
            if (confirmed) {
                // Nested devices are unhidden before the folder itself is removed.
                if (isFolder) {
                    // move all nested devices out of folder and back to root-level
                    List<HubitatDevice> deviceList = device.getFolderDevices();
                    for (HubitatDevice folderDevice : deviceList) {
                        mDashboardConfig.setDeviceHidden(folderDevice.id, false);
                    }
                }

                // delete folder device
                HubitatManager.getInstance().removeDeviceById(device.id);
            }
            // listener to refresh view
            if (listener != null) listener.onDialogDismissed(confirmed);
        });
        appDialog.show();
    }

    /**
     * change the theme
     */
    public static void showThemeDialog(Context context, boolean isDarkMode) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        // save device & tile preferences incase user cancels dialog
        String previewDevicePrefs = GsonHelper.toJson(mDashboardConfig.getDevicePrefMap());
        String previewTypePrefs = GsonHelper.toJson(mDashboardConfig.getTypePrefMap());
        DashboardConfig.ThemePref previewThemePref = mDashboardConfig.themePref;

        DashboardConfig.ThemePref[] themePrefArr = DashboardConfig.ThemePref.values();
        final String[] labelArr = new String[themePrefArr.length - 1];
        // Stays -1 when the current theme is THEME_CUSTOM, because that entry is skipped below.
        int defaultIdx = -1;
        for (int i = 0; i < themePrefArr.length; i++) {
            DashboardConfig.ThemePref theme = themePrefArr[i];
            // THEME_CUSTOM is never offered. Each label keeps its position from themePrefArr, so a
            // selected idx maps straight back with themePrefArr[idx] in the preview listener.
            if (theme == DashboardConfig.ThemePref.THEME_CUSTOM) continue;
            labelArr[i] = theme.text;
            if (theme == previewThemePref) defaultIdx = i;
        }

        // show dialog to select theme
        OptionsDialog optionsDialog = new OptionsDialog(context);
        optionsDialog.titleId(R.string.themes);
        optionsDialog.iconId(R.drawable.icon_color);
        optionsDialog.choiceArr(labelArr);
        optionsDialog.selectedIndex(defaultIdx);

        // A one-element array lets the preview lambda set a flag that the option lambda later
        // reads; a plain local would have to be effectively final.
        boolean[] updateWasPressed = {false};
        // preview listener - apply changes immediately
        optionsDialog.previewListener(idx -> {
            updateWasPressed[0] = true;
            DashboardConfig.ThemePref themePref = themePrefArr[idx];
            mDashboardConfig.setTheme(themePref);
            // apply theme to UI
            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));

        });
        // The original theme and preferences are restored only on cancel (idx < 0), and only if a
        // preview was actually applied. A non-negative idx keeps whatever theme the last preview
        // already set.
        optionsDialog.optionListener(idx -> {
            // restore previous settings if user cancels
            if (idx < 0 && updateWasPressed[0]) {
                mDashboardConfig.setTheme(previewThemePref);
                // restore previous device/tile prefs
                mDashboardConfig.restoreDevicePrefMap(previewDevicePrefs);
                mDashboardConfig.restoreTypePrefMap(previewTypePrefs);
                // apply theme to UI
                // reset theme to what it was before preview
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
            }
        });
        optionsDialog.show();
    }

    /**
     * show dialog to change the widget/theme of an existing tile
     */
    public static void showChangeDeviceType(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig mDashboardConfig = DashboardConfig.getInstance();
        DeviceType curDeviceType = mDashboardConfig.getDeviceType(device);

        // get list of possible widgets for this device type
        Set<DeviceType> possibleDeviceTypes = device.getPossibleDeviceTypes(curDeviceType);
        // sort alphabetically
        List<DeviceType> possibleDeviceList = new ArrayList<>(possibleDeviceTypes);
        // Sorted by the localized label, ignoring case, so the order follows the device language
        // rather than enum order.
        Collections.sort(possibleDeviceList, (t1, t2) ->
                context.getString(t1.textId).compareToIgnoreCase(context.getString(t2.textId))
        );

        // populate list with the names and icons
        List<String> labelList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        for (DeviceType deviceType : possibleDeviceList) {
            labelList.add(context.getString(deviceType.textId));
            iconList.add(deviceType.iconOnId);
        }

        // -1 when the current type is not among the possible types.
        int idx = possibleDeviceList.indexOf(curDeviceType);

        // show dialog to select widget
        OptionsDialog optionsDialog = new OptionsDialog(context);
        // title
        optionsDialog.titleId(R.string.change_device_type);
        optionsDialog.choiceList(labelList);
        optionsDialog.selectedIndex(idx);
        optionsDialog.choiceIconList(iconList);

        optionsDialog.optionListener(selIdx -> {
            // Any selection counts as an update, even reselecting the current type. The refresh
            // event is posted only when the type really changes.
            boolean isUpdated = selIdx >= 0;
            if (selIdx >= 0) {
                // user changed the widget for this device type
                DeviceType selectedDeviceType = possibleDeviceList.get(selIdx);
                if (selectedDeviceType != curDeviceType) {
                    DashboardConfig.getInstance().setDeviceType(device.id, selectedDeviceType);
                    // refresh
                    EventBusHelper.post(new HubitatEvents.DeviceListSyncedEvent(true, 0));
                }
            }
            // Called on both the cancel and the selection path.
            listener.onDialogDismissed(isUpdated);
        });
        optionsDialog.show();

    }

    public static void showLogoutDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogPromptBinding promptBinding = DialogPromptBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(promptBinding.getRoot());

        // title
        AppDialog.setupTitle(dialog, promptBinding.titleLayout, R.string.logout, R.drawable.icon_logout, null);

        // listen for button presses - only logout if "OK" was pressed
        AppDialog.setupButtons(dialog, promptBinding.buttonsLayout, R.string.ok, R.string.cancel, confirmed -> {
            // Settings are exported before they are reset, so the exported file still holds the
            // user's preferences. The LoginEvent is posted last, after the hub is logged out.
            if (confirmed) {
                // export settings before logging out
                DashboardConfig.getInstance().exportToFile(null);
                // remove settings
                DashboardConfig.getInstance().resetDevicePreferences();
                // logout hub
                HubitatManager.getInstance().logout();
                // switch to login screen
                EventBusHelper.post(new HubitatEvents.LoginEvent(false));
            }
        });

        // detail message
        promptBinding.detailText.setText(R.string.logout_prompt);

        AppDialog.showDialog(dialog);
    }

    /**
     * show available modes - selecting a mode prompts with the pin dialog
     */
    public static AlertDialog showModeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        List<HubitatMode> modeList = HubitatManager.getInstance().getModeList();
        // With no modes, only a snackbar is shown and null is returned; the listener is not
        // called.
        if (modeList.size() == 0) {
            UiUtils.showSnackbar(context, R.string.no_available_modes, true);
            return null;
        }
        List<String> labelList = new ArrayList<>();
        // Ends at the last mode marked active, or -1 when none is active.
        int curIdx = -1;
        for (int i = 0; i < modeList.size(); i++) {
            HubitatMode mode = modeList.get(i);
            labelList.add(mode.name);
            if (mode.active) curIdx = i;
        }

        OptionsDialog optionsDialog = new OptionsDialog(context);
        // title
        optionsDialog.titleId(R.string.type_mode);
        optionsDialog.choiceList(labelList);
        optionsDialog.selectedIndex(curIdx);

        optionsDialog.optionListener(selIdx -> {
            if (selIdx >= 0) {
                HubitatMode mode = modeList.get(selIdx);
                // Picking a mode changes nothing by itself; setMode runs only after the pin dialog
                // confirms. The listener receives the pin dialog's result.
                showPinDialog(context, device, true, confirmed -> {
                    if (confirmed) {
                        HubitatManager.getInstance().setMode(String.valueOf(mode.id));
                    }
                    if (listener != null) listener.onDialogDismissed(confirmed);

                });
            } else {
                // Cancelling the mode list reports false to the listener.
                if (listener != null) listener.onDialogDismissed(false);
            }
        });
        // The underlying AlertDialog is returned so the caller can hold or dismiss it.
        return optionsDialog.show().getDialog();

    }

    public static AlertDialog showHsmDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogLargeIconsBinding iconsBinding = DialogLargeIconsBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(iconsBinding.getRoot());

        // HSM is a single tile with the fixed id "ID_HSM". When it is missing, the listener is
        // told false and null is returned.
        HubitatDevice device = HubitatManager.getInstance().getDeviceById("ID_HSM");
        if (device == null) {
            if (listener != null) listener.onDialogDismissed(false);
            return null;
        }

        // name
        AppDialog.setupTitle(dialog, iconsBinding.titleLayout, device.getName(), 0, listener);

        // Each option pairs the status value to match for highlighting (e.g. "armedAway") with the
        // command to send (e.g. "armAway"). Keep the two strings in each call consistent.
        String hsmStatus = device.getAttributeStr("hsmStatus");
        setupHsmOption(dialog, device, iconsBinding.topLeftLayout, R.drawable.device_hsm_disarmed, R.string.disarmed, hsmStatus, "disarmed", "disarm", listener);
        setupHsmOption(dialog, device, iconsBinding.topRightLayout, R.drawable.device_hsm_armed_away, R.string.armedAway, hsmStatus, "armedAway", "armAway", listener);
        setupHsmOption(dialog, device, iconsBinding.bottomLeftLayout, R.drawable.device_hsm_armed_home, R.string.armedHome, hsmStatus, "armedHome", "armHome", listener);
        setupHsmOption(dialog, device, iconsBinding.bottomRightLayout, R.drawable.device_hsm_armed_night, R.string.armedNight, hsmStatus, "armedNight", "armNight", listener);
        return AppDialog.showDialog(dialog);
    }

    private static void setupHsmOption(AlertDialog dialog, HubitatDevice device, IncludeDialogBigItemBinding imageBinding, int imageResId, int textId, String hsmStatus, String optionStatus, String option, AppDialog.AppDialogListener listener) {
        imageBinding.deviceImageView.setImageResource(imageResId);
        imageBinding.nameTextView.setText(textId);
        // highlight current option
        if (TextUtils.equalsIgnoreCase(hsmStatus, optionStatus)) {
            imageBinding.deviceView.requestFocus();
            imageBinding.deviceView.setSelected(true);
            imageBinding.nameTextView.setTypeface(imageBinding.nameTextView.getTypeface(), Typeface.BOLD);
        }

        imageBinding.deviceView.setOnClickListener(v -> {
            // The options dialog is closed before the pin dialog opens, so only the pin prompt
            // stays on screen. setHsm is sent only after the pin is confirmed.
            dialog.dismiss();
            showPinDialog(dialog.getContext(), device, true, confirmed -> {
                if (confirmed) {
                    HubitatManager.getInstance().setHsm(option);
                }
                if (listener != null) listener.onDialogDismissed(confirmed);
            });
        });
    }

    /**
     * dialog to show optional devices to add
     */
    public static void showAddDeviceDialog(Context context) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, null);
        // content
        DialogGenericBinding genericBinding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(genericBinding.getRoot());

        // title
        AppDialog.setupTitle(dialog, genericBinding.titleLayout, R.string.add_device, 0, null);
        // listen for button presses
        AppDialog.setupButtons(dialog, genericBinding.buttonsLayout, R.string.ok, 0, null);

        HubitatManager hubitatManager = HubitatManager.getInstance();

        // Date tiles get a fresh id from the "ID_DATE" prefix, so several can exist.
        new SettingView()
                .labelId(R.string.type_date)
                .iconId(R.drawable.icon_clock)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_DATE");
                    HubitatDevice device = new HubitatDevice(nextId, context.getString(R.string.type_date));
                    // refresh every 30 seconds
                    device.setAttribute("refreshInterval", 30);
                    addDevice(context, device);
                })
                .add(genericBinding.mainLayout);

        List<HubitatDevice> weatherList = hubitatManager.getDevicesByType(DeviceType.TYPE_WEATHER, false);
        // Weather is offered only when no weather device exists. Choosing it shows a help message
        // and adds nothing.
        if (weatherList.size() == 0) {
            new SettingView()
                    .labelId(R.string.type_weather)
                    .iconId(R.drawable.icon_cloud)
                    .listener(() -> new AppDialog(context)
                            .titleId(R.string.type_weather)
                            .messageId(R.string.type_weather_help)
                            .show())
                    .add(genericBinding.mainLayout);
        }

        HubitatDevice device = hubitatManager.getDeviceById("ID_HSM");
        // HSM, mode and battery monitor use fixed ids. Each is offered only while no device with
        // that id exists, which keeps them to one tile each.
        if (device == null) {
            new SettingView()
                    .labelId(R.string.hsm_desc)
                    .iconId(R.drawable.device_hsm_disarmed)
                    .useOriginalIconColors(true)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_HSM", context.getString(R.string.hsm_desc)));
                    })
                    .add(genericBinding.mainLayout);
        }

        // mode
        device = hubitatManager.getDeviceById("ID_MODE");
        if (device == null) {
            new SettingView()
                    .labelId(R.string.type_mode)
                    .iconId(R.drawable.device_mode_day)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_MODE", context.getString(R.string.type_mode)));
                    })
                    .add(genericBinding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.type_radar)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    dialog.dismiss();
                    // Cancelling any of the follow-up dialogs reopens this list, so the user lands
                    // back on the add-device menu instead of nowhere.
                    showRadarDialog(context, null, true, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.image_tile)
                .iconId(R.drawable.device_image)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_IMAGEVIEW");
                    HubitatDevice imageDevice = new HubitatDevice(nextId);
                    showImageDialog(context, imageDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.type_video)
                .iconId(R.drawable.icon_play)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_VIDEO");
                    HubitatDevice imageDevice = new HubitatDevice(nextId);
                    // Video tiles start two tiles wide.
                    imageDevice.setAttribute("tileWidth", 2);
                    showVideoDialog(context, imageDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.web_tile)
                .iconId(R.drawable.device_browser)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_IMAGEVIEW");
                    showWebviewDialog(context, new HubitatDevice(nextId), confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.calendar)
                .iconId(R.drawable.device_calendar)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_CALENDAR");
                    showUrlOptions(context, new HubitatDevice(nextId), R.string.calendar, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.new_folder)
                .iconId(R.drawable.device_folder_empty)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_FOLDER");
                    HubitatDevice folderDevice = new HubitatDevice(nextId);
                    showEditNameDialog(context, folderDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.new_shortcut)
                .iconId(R.drawable.device_shortcut)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_APP_URL");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    showAppShortcutDialog(context, newDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.empty_tile)
                .iconId(R.drawable.device_space)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_EMPTY_TILE");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    // The name is set after construction because this constructor takes only the
                    // id.
                    newDevice.name = context.getString(R.string.empty_tile);
                    addDevice(context, newDevice);
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.section)
                .iconId(R.drawable.device_section)
                .listener(() -> {
                    // create a section tile
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_SECTION");
                    HubitatDevice newDevice = new HubitatDevice(nextId);
                    showEditNameDialog(context, newDevice, confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        // battery monitor
        device = hubitatManager.getDeviceById("ID_BATTERY_MONITOR");
        if (device == null) {
            new SettingView()
                    .labelId(R.string.type_battery_monitor)
                    .iconId(R.drawable.icon_battery_level4)
                    .listener(() -> {
                        dialog.dismiss();
                        addDevice(context, new HubitatDevice("ID_BATTERY_MONITOR", context.getString(R.string.type_battery_monitor)));
                    })
                    .add(genericBinding.mainLayout);
        }

        new SettingView()
                .labelId(R.string.type_pollen)
                .iconId(R.drawable.device_pollen)
                .listener(() -> {
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_POLLEN");
                    showPollenDialog(context, new HubitatDevice(nextId), confirmed -> {
                        if (!confirmed) {
                            showAddDeviceDialog(context);
                        }
                    });
                })
                .add(genericBinding.mainLayout);

        new SettingView()
                .labelId(R.string.type_dad_jokes)
                .iconId(R.drawable.device_joke)
                .showDivider(false)
                .listener(() -> {
                    // create a Dad Jokes device
                    dialog.dismiss();
                    String nextId = findAvailableId("ID_DADJOKES");
                    HubitatDevice newDevice = new HubitatDevice(nextId, context.getString(DeviceType.TYPE_DAD_JOKES.textId));
                    newDevice.name = context.getString(R.string.type_dad_jokes);
                    // refresh every hour
                    newDevice.setAttribute("refreshInterval", (int) TimeUnit.HOURS.toSeconds(1));
                    newDevice.setAttribute("tileWidth", 2);
                    addDevice(context, newDevice);
                })
                .add(genericBinding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    /**
     * Common path for tiles that need no further setup. Analytics is optional and skipped when
     * unavailable; the event records the device type's enum name.
     */
    private static void addDevice(Context context, HubitatDevice device) {
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getAnalytics(context);
        if (analyticsHelper != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_type", device.getDeviceType().name());
            analyticsHelper.logEvent(AnalyticsHelper.Event.EVENT_ADD_DEVICE, bundle);
        }

        // The backup runs after the add, so it includes the new tile.
        HubitatManager.getInstance().addDevice(device, true);
        HubitatManager.getInstance().autoBackup();
    }

}
