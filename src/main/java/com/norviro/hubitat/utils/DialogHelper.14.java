package com.norviro.hubitat.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogPinEntryBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.ImagePickerDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and presents the app's dialogs and persists color/icon choices through {@link DashboardConfig}.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    // Type of change being applied by the "apply to" dialog
    public enum ApplyChangeFor {BACKGROUND_COLOR, ICON_COLOR, CUSTOM_ICON, CUSTOM_SOUND}

    /**
     * isSet is true on success; pin carries a value only when a new pin was confirmed twice.
     */
    private interface PinListener {
        void onPinSet(boolean isSet, String pin);
    }

    /**
     * The current dialog is dismissed first. A null scope means the user backed out, so the edit
     * dialog is shown again. After the picker closes, the edit dialog reopens whether or not an
     * image was chosen.
     */
    static void showCustomIconChoice(AlertDialog dialog, Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener, String smallUrl, DeviceType type) {
        dialog.dismiss();

        // ask what to apply to...
        showApplyChangeToDialog(context, hubitatDevice, DialogHelper.ApplyChangeFor.CUSTOM_ICON, to -> {
            // show edit dialog again
            if (to == null) {
                showEditDialog(context, hubitatDevice, appDialogListener);
                return;
            }
            new ImagePickerDialog()
                    .currentUrl(smallUrl)
                    .imageListener(resultUrl -> {
                        log.debug("showEditDialog: GOT: {}", resultUrl);
                        // A null URL means the picker was cancelled, so nothing is saved or
                        // reloaded.
                        if (resultUrl != null) {
                            DashboardConfig.getInstance().setDeviceIcon(resultUrl, hubitatDevice, type, to);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        }
                        showEditDialog(context, hubitatDevice, appDialogListener);
                    }).show(context);
        });
    }

    // show a dialog that lets the user group multiple devices into folders by type, room, or type+room
    private static void showGroupDevicesDialog(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(hubitatDevice);
        List<HubitatDevice> itemDevices = HubitatManager.getInstance().getDevicesByType(deviceType, true);

        // choiceNames and choiceTypes are parallel lists, and the dialog's index picks from both,
        // so every option must be added to both in the same order. The string resource id doubles
        // as the action key in the listener.
        List<String> choiceNames = new ArrayList<>();
        List<Integer> choiceTypes = new ArrayList<>();
        // group by type -- only for more than one device of this type
        if (itemDevices.size() > 1) {
            choiceNames.add(context.getString(R.string.group_devices_by_type, deviceType.getDescription(context, true)));
            choiceTypes.add(R.string.group_devices_by_type);
        }
        // group by room
        if (TextUtils.notEmpty(hubitatDevice.room)) {
            choiceNames.add(context.getString(R.string.group_devices_by_room, hubitatDevice.room));
            choiceTypes.add(R.string.group_devices_by_room);
        }
        // group by type AND room -- only for more than one device
        if (itemDevices.size() > 1 && TextUtils.notEmpty(hubitatDevice.room)) {
            choiceNames.add(context.getString(R.string.group_devices_by_type_and_room, hubitatDevice.room, deviceType.getDescription(context, true)));
            choiceTypes.add(R.string.group_devices_by_type_and_room);
        }

        OptionsDialog optionsDialog = new OptionsDialog(context)
                .titleId(R.string.group_devices)
                .choiceList(choiceNames)
                .optionListener(choice -> {
                    // A negative index means the dialog was dismissed; the optional listener is
                    // still told, with false.
                    if (choice >= 0) {
                        int type = choiceTypes.get(choice);
                        if (type == R.string.group_devices_by_type) {
                            groupDevicesByType(context, deviceType, itemDevices);
                        } else if (type == R.string.group_devices_by_room) {
                            groupDevicesByRoom(context, hubitatDevice);
                        } else if (type == R.string.group_devices_by_type_and_room) {
                            groupDevicesByTypeAndRoom(context, hubitatDevice, deviceType, itemDevices);
                        }
                    }
                    if (appDialogListener != null) {
                        appDialogListener.onDialogDismissed(choice >= 0);
                    }
                });
        optionsDialog.show();
    }

    private static void groupDevicesByRoom(Context context, HubitatDevice hubitatDevice) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // create folder device
        String folderRoom = hubitatDevice.room;
        log.debug("groupDevicesByRoom: {}", folderRoom);
        // An existing folder with the same name is reused, so grouping the same room twice adds to
        // one folder instead of creating a duplicate.
        HubitatDevice folderDevice = getOrCreateFolderByName(folderRoom);

        // get "hubitatDevice" device(s) for this room...
        List<HubitatDevice> roomDevices = new ArrayList<>();
        for (HubitatDevice tmpDevice : hubitatManager.getDeviceList()) {
            // skip hidden/inactive devices
            if (dashConfig.isDeviceHidden(tmpDevice.id)) {
                continue;
            }
            if (TextUtils.equals(folderRoom, tmpDevice.room)) {
                roomDevices.add(tmpDevice);
            }
        }
        // sort by type
        Collections.sort(roomDevices, HubitatDeviceComparator::sortByType);

        // add devices to folder
        for (HubitatDevice tmpDevice : roomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            // The device is hidden once it is in the folder, so it appears on the dashboard only
            // inside the folder.
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    /**
     * Unlike the room variants, this does not filter hidden devices; the list is taken as given
     * and is sorted in place, which reorders the caller's list.
     */
    private static void groupDevicesByType(Context context, DeviceType deviceType, List<HubitatDevice> roomDevices) {
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // create folder device
        HubitatDevice folderDevice = getOrCreateFolderByName(deviceType.getDescription(context, true));

        // sort by name
        Collections.sort(roomDevices, HubitatDeviceComparator::sortByName);

        // add devices to folder
        for (HubitatDevice tmpDevice : roomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    private static void groupDevicesByTypeAndRoom(Context context, HubitatDevice hubitatDevice, DeviceType deviceType, List<HubitatDevice> roomDevices) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        DashboardConfig dashConfig = DashboardConfig.getInstance();

        // get folder name ("room name" + "type")
        String folderName = hubitatDevice.room + " " + deviceType.getDescription(context, true);
        log.debug("groupDevicesByTypeAndRoom: {}", folderName);

        // create folder device
        HubitatDevice folderDevice = getOrCreateFolderByName(folderName);

        // get "hubitatDevice" device(s) for this room of this type
        List<HubitatDevice> typeAndRoomDevices = new ArrayList<>();
        for (HubitatDevice tmpDevice : hubitatManager.getDeviceList()) {
            // skip hidden/inactive devices
            if (dashConfig.isDeviceHidden(tmpDevice.id)) {
                continue;
            }
            // Restricts the room's visible devices to those in the type list; contains relies on
            // HubitatDevice equality.
            if (TextUtils.equals(hubitatDevice.room, tmpDevice.room) && roomDevices.contains(tmpDevice)) {
                typeAndRoomDevices.add(tmpDevice);
            }
        }

        // sort by name
        Collections.sort(typeAndRoomDevices, HubitatDeviceComparator::sortByName);

        // add devices to folder
        for (HubitatDevice tmpDevice : typeAndRoomDevices) {
            folderDevice.addToFolder(tmpDevice.id);
            // hide this device
            dashConfig.setDeviceHidden(tmpDevice.id, true);
        }
        addFolder(context, folderDevice);
    }

    // Locate an existing folder device by name, or create a new one with an available ID.
    private static HubitatDevice getOrCreateFolderByName(String folderName) {
        HubitatManager hubitatManager = HubitatManager.getInstance();
        HubitatDevice folderDevice = null;
        for (HubitatDevice existingFolder : hubitatManager.getDeviceList()) {
            if (TextUtils.startsWith(existingFolder.id, "ID_FOLDER")
                    && TextUtils.equals(folderName, existingFolder.name)) {
                folderDevice = existingFolder;
                break;
            }
        }
        if (folderDevice == null) {
            // create folder
            String fakeId = findAvailableId("ID_FOLDER");
            folderDevice = new HubitatDevice(fakeId);
            folderDevice.name = folderName;
        }
        return folderDevice;
    }

    // Add the folder to the dashboard (mirroring grouped device settings) and reload.
    private static void addFolder(Context context, HubitatDevice folderDevice) {
        // Copies the background color and sort order of the first device that getFolderDevices
        // returns, so the folder takes that device's look and place. For an empty folder, both are
        // left unset.
        DashboardConfig dashConfig = DashboardConfig.getInstance();
        // if the folder holds devices, copy the first device's background color and sort order
        List<HubitatDevice> folderDevices = folderDevice.getFolderDevices();
        if (folderDevices.size() > 0) {
            HubitatDevice firstDevice = folderDevices.get(0);
            int bgColorId = dashConfig.getDeviceBackgroundColor(firstDevice, false);
            dashConfig.setDeviceBackgroundColor(bgColorId, folderDevice, null, DialogHelper.ApplyChangeTo.DEVICE_ALL);

            int sortKey = dashConfig.getSortOrder(firstDevice.id);
            dashConfig.setSortOrder(folderDevice.id, sortKey);
        }
        // add folder to devices
        addDevice(context, folderDevice);
        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
    }

    public static void showMapOptions(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig.getInstance();
        // Closing the dialog this way always reports false to the listener.
        AlertDialog alertDialog = AppDialog.createDialog(context, (AppDialog.AppDialogListener) isPositive -> listener.onDialogDismissed(false));
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());
        AppDialog.setupTitle(alertDialog, binding.titleLayout, R.string.map_options, R.drawable.icon_google_maps, null);
        AppDialog.setupButtons(alertDialog, binding.buttonsLayout, R.string.ok, 0, listener);

        // zoom level
        int currentZoomLevel = hubitatDevice.getAttributeInt("MAP_ZOOM_LEVEL", 15);
        SettingSliderView zoomSetting = new SettingSliderView()
                .labelId(R.string.zoom_level)
                .value(String.valueOf(currentZoomLevel))
                .iconId(R.drawable.icon_size)
                .progress(currentZoomLevel)
                .max(20)
                .sliderListener((action, progress) -> {
                    // Only STATE_START is handled. It stores the zoom on the device object in
                    // memory and fades the dialog to 40% alpha so the map behind stays visible.
                    // Other slider actions return null.
                    String newVal = null;
                    switch (action) {
                        case STATE_START:
                            newVal = String.valueOf(progress);
                            // save in-memory only;
                            hubitatDevice.setAttribute("MAP_ZOOM_LEVEL", progress);

                            // hide title and fade dialog to show preview
                            binding.titleLayout.getRoot().setVisibility(View.INVISIBLE);
                            binding.getRoot().setAlpha(0.4f);
                            break;
                        default:
                            break;
                    }
                    return newVal;
                });
        zoomSetting.add(binding.mainLayout);

        // api key
        SettingView settingView = new SettingView()
                .labelId(R.string.maps_api_key)
                .iconId(R.drawable.icon_google_maps)
                .listener(() -> new InputDialog(context)
                        .titleId(R.string.maps_api_key)
                        .messageId(R.string.maps_api_key_desc)
                        .iconId(R.drawable.icon_google_maps)
                        .inputListener(new InputDialog.TextInputListener() {
                            @Override
                            public void onSubmit(String text) {
                                // The entered text is stored as given under this preference key.
                                PreferenceUtils.setPreference("PREF_GOOGLE_MAPS_API_KEY", text);
                            }
                        }).show()
                );
        settingView.add(binding.mainLayout);

        AppDialog.showDialog(alertDialog);
    }

    //region Update Tile/Device dialog
    private static void showEditShortcutDialog(Context context, HubitatDevice hubitatDevice, boolean deviceOn, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashConfig = DashboardConfig.getInstance();

        int[] choices = {R.string.change_background, R.string.change_icon_color, R.string.icon};
        new OptionsDialog(context)
                .titleId(R.string.change)
                .choiceIdArr(choices)
                .optionListener(choice -> {
                    if (choice < 0) {
                        // This method calls the listener without a null check, so callers must
                        // pass one.
                        appDialogListener.onDialogDismissed(false);
                        return;
                    }
                    // Edits from this menu apply only to the on or off state that the caller
                    // passed in.
                    ApplyChangeTo applyTo = deviceOn ? ApplyChangeTo.DEVICE_ON : ApplyChangeTo.DEVICE_OFF;

                    int textId = choices[choice];
                    if (textId == R.string.change_background) {
                        // pick background color
                        showBackgroundColorDialog(context, hubitatDevice, applyTo, 0, appDialogListener);
                    } else if (textId == R.string.change_icon_color) {
                        // pick icon color
                        showIconColorDialog(context, hubitatDevice, applyTo, 0, appDialogListener);
                    } else if (textId == R.string.icon) {
                        // pick a custom icon
                        DeviceType deviceType = dashConfig.getDeviceType(hubitatDevice);
                        // The current icon is looked up by isDeviceOn, but the choice is saved for
                        // applyTo, which comes from deviceOn.
                        String currentUrl = dashConfig.getDeviceCustomIcon(hubitatDevice, hubitatDevice.isDeviceOn(deviceType));
                        new ImagePickerDialog()
                                .currentUrl(currentUrl)
                                .imageListener(resultUrl -> {
                                    if (resultUrl != null) {
                                        DashboardConfig.getInstance().setDeviceIcon(resultUrl, hubitatDevice, deviceType, applyTo);
                                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                    }
                                    showEditDialog(context, hubitatDevice, appDialogListener);
                                }).show(context);
                    } else {
                        log.debug("showEditShortcutDialog: unknown option:{}", textId);
                        appDialogListener.onDialogDismissed(false);
                    }
                }).show();
    }
    //endregion

    public static void showPinDialog(Context context, HubitatDevice hubitatDevice, boolean isGlobal, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        // The device's own "pin" attribute is the default. When isGlobal is set, a non-empty
        // global command pin overrides it. If neither gives a pin, the command goes ahead with no
        // prompt.
        String correctPin = hubitatDevice.getAttributeStr("pin");
        // use the global command pin if one is set
        if (isGlobal) {
            DashboardConfig dashConfig = DashboardConfig.getInstance();
            String globalPin = dashConfig.getCommandPin();
            if (TextUtils.notEmpty(globalPin)) {
                correctPin = globalPin;
            }
        }

        // if no pin was set; allow command to continue
        if (TextUtils.isEmpty(correctPin)) {
            appDialogListener.onDialogDismissed(true);
            return;
        }
        // Only the success flag is passed on; in verify mode the pin argument is always null.
        showEditPinDialog(context, false, correctPin, (isSet, pin) -> appDialogListener.onDialogDismissed(isSet));
    }

    // confirm=false: verify entered pin against currentPin; confirm=true: enter a new pin twice
    private static void showEditPinDialog(Context context, boolean confirm, String currentPin, PinListener pinListener) {
        if (!Utils.isContextValid(context)) return;

        // Verify mode with no pin reports failure without showing anything.
        if (!confirm && TextUtils.isEmpty(currentPin)) {
            pinListener.onPinSet(false, null);
            return;
        }

        // Dismissing or cancelling reports failure with no pin.
        final AlertDialog alertDialog = AppDialog.createDialog(context, (AppDialog.AppDialogListener) e -> {
            pinListener.onPinSet(false, null);
        });
        DialogPinEntryBinding binding = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());

        int titleId = R.string.enter_pin;
        AppDialog.setupTitle(alertDialog, binding.titleLayout, titleId, R.drawable.device_keypad,
                (AppDialog.AppDialogListener) isPositive -> pinListener.onPinSet(false, null));
        // Runs once all digits are entered. In verify mode a wrong pin shows a toast and leaves
        // the dialog open for another try.
        binding.pinView.setOtpCompletionListener(s -> {
            if (!confirm) {
                if (TextUtils.equals(currentPin, s)) {
                    alertDialog.dismiss();
                    // correct pin was entered; allow caller to perform action
                    pinListener.onPinSet(true, null);
                } else {
                    UiUtils.showToast(context, R.string.pin_doesnt_match);
                }
                return;
            }
            // make sure both pins match
            alertDialog.dismiss();

            if (!Utils.isContextValid(context)) return;
            AlertDialog alertDialog2 = AppDialog.createDialog(context, (AppDialog.AppDialogListener) e -> pinListener.onPinSet(false, null));
            DialogPinEntryBinding binding2 = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
            alertDialog2.setView(binding2.getRoot());
            int titleId2 = R.string.reenter_pin;
            AppDialog.setupTitle(alertDialog2, binding2.titleLayout, titleId2, R.drawable.device_keypad,
                    (AppDialog.AppDialogListener) isPositive -> pinListener.onPinSet(false, null));
            binding2.pinView.setOtpCompletionListener(s2 -> {
                // The second entry is compared with the first entry, not with currentPin. On a
                // mismatch the second dialog stays open, and only a match returns the new pin.
                if (TextUtils.equals(s, s2)) {
                    alertDialog2.dismiss();
                    // both pins match; return the new pin
                    pinListener.onPinSet(true, s);
                } else {
                    UiUtils.showToast(context, R.string.pin_doesnt_match);
                }
            });
            AppDialog.showDialog(alertDialog2);
            UiUtils.showKeyboard(binding2.pinView);
        });
        binding.pinView.setOnClickListener(v -> UiUtils.showKeyboard(binding.getRoot()));
        AppDialog.showDialog(alertDialog);
        UiUtils.showKeyboard(binding.pinView);
    }

    /**
     * Unlike showEditPinDialog, a wrong pin reports false at once while the dialog stays open. The
     * listener can therefore fire several times, for example false, false, then true once the
     * right pin is entered.
     */
    public static void showPinConfirmation(Context context, String correctPin, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        final AlertDialog alertDialog = AppDialog.createDialog(context, appDialogListener);
        DialogPinEntryBinding binding = DialogPinEntryBinding.inflate(LayoutInflater.from(context), null, false);
        alertDialog.setView(binding.getRoot());

        int titleId = R.string.enter_pin;
        AppDialog.setupTitle(alertDialog, binding.titleLayout, titleId, 0, appDialogListener);
        binding.pinView.setOtpCompletionListener(s -> {
            if (TextUtils.equals(correctPin, s)) {
                alertDialog.dismiss();
                // correct pin was entered; allow caller to perform action
                appDialogListener.onDialogDismissed(true);
            } else {
                UiUtils.showToast(context, R.string.pin_doesnt_match);
                appDialogListener.onDialogDismissed(false);
            }
        });
        AppDialog.showDialog(alertDialog);
        UiUtils.showKeyboard(binding.pinView);
    }

    // update tile behavior
    private static void showClickActionDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return;

        DashboardConfig dashPrefs = DashboardConfig.getInstance();
        DashboardConfig.PrefClickAction currentAction = dashPrefs.getClickPref();
        List<Integer> choices = new ArrayList<>();
        List<Integer> helpMsgs = new ArrayList<>();
        // This stays -1 when the stored action matches no enum value.
        int currentIdx = -1;

        // Choices are listed in enum order without filtering, so the selected index maps straight
        // back to actionValues[idx].
        DashboardConfig.PrefClickAction[] actionValues = DashboardConfig.PrefClickAction.values();
        for (int i = 0; i < actionValues.length; i++) {
            DashboardConfig.PrefClickAction action = actionValues[i];
            choices.add(action.textId);
            helpMsgs.add(action.helpId);
            if (action == currentAction) currentIdx = i;
        }

        new OptionsDialog(context)
                .titleId(R.string.click_action)
                .messageId(R.string.click_action_desc)
                .selectedIndex(currentIdx)
                .choiceIdList(choices)
                .helpIdList(helpMsgs)
                .optionListener(idx -> {
                    if (idx >= 0) {
                        DashboardConfig.PrefClickAction newAction = actionValues[idx];
                        dashPrefs.setClickActionPref(newAction);
                    }
                    appDialogListener.onDialogDismissed(idx >= 0);
                }).show();
    }

    public static AlertDialog showFanDialog(Context context, HubitatDevice hubitatDevice, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) return null;

        AlertDialog alertDialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        alertDialog.setView(binding.getRoot());
        AppDialog.setupTitle(alertDialog, binding.titleLayout, hubitatDevice.getName(), 0, appDialogListener);
        AppDialog.setupButtons(alertDialog, binding.buttonsLayout, 0, 0, appDialogListener);

        // The slider position is the index in this list. For example, "medium" is position 3, and
        // the maximum is 5.
        String[] fan_speeds = new String[]{"off", "low", "medium-low", "medium", "medium-high", "high"};

        // speed
        String currentFanSpeed = hubitatDevice.getAttributeStr("speed");
        int progress = ArrayUtils.indexOf(fan_speeds, currentFanSpeed);
        SettingSliderView sliderSettingView = new SettingSliderView()
                .labelId(R.string.fan_speed)
                .value(currentFanSpeed)
                .iconId(R.drawable.device_fan_off_light_off)
                .progress(progress)
                .max(fan_speeds.length - 1)
                .sliderListener((action, newProg) -> {
                    // newProg indexes fan_speeds directly, which relies on the slider max being
                    // length - 1.
                    String newVal = fan_speeds[newProg];
                    switch (action) {
                        // Dragging only shows overlay text. The overlay is cleared and one
                        // setSpeed command is sent when the drag stops.
                        case START_MOVING:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, newVal));
                            break;
                        case START_STOP:
                            EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                            hubCommand.command = "setSpeed";
                            hubCommand.param = newVal;
                            // send command to hub
                            HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                            break;
                        default:
                            break;
                    }
                    return newVal;
                });
        sliderSettingView.add(binding.mainLayout);

        // light (optional)
        if (hubitatDevice.hasCapability("Light")) {
            Integer lightLevel = hubitatDevice.getAttributeInt("level");
            if (lightLevel != null) {
                SettingSliderView lightSetting = new SettingSliderView()
                        .labelId(R.string.light_dimmable)
                        .value(String.valueOf(lightLevel))
                        .iconId(R.drawable.device_light_off)
                        .progress(lightLevel)
                        .sliderListener((action, newProg) -> {
                            String newVal = null;
                            switch (action) {
                                case START_MOVING:
                                    // Text is returned only while moving; for example, 40 gives
                                    // "40%". Otherwise the result is null.
                                    newVal = newProg + "%";
                                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(true, newVal));
                                    break;
                                case START_STOP:
                                    EventBusHelper.post(new HubitatEvents.DisplayTextEvent(false, null));
                                    HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                                    // special case; 0=off
                                    if (newProg == 0) {
                                        hubCommand.command = "off";
                                        hubCommand.addAttribute("switch", "off");
                                    } else {
                                        hubCommand.command = "setLevel";
                                        hubCommand.param = String.valueOf(newProg);
                                        hubCommand.addAttribute("level", hubCommand.param);
                                    }

                                    // send command to hub
                                    HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                                    break;
                                default:
                                    break;
                            }
                            return newVal;
                        });
                lightSetting.add(binding.mainLayout);
            } else {
                String deviceSwitch = hubitatDevice.getAttributeStr("switch");
                // Any switch value other than "off", ignoring case, shows the toggle as on.
                boolean isOn = !TextUtils.equalsIgnoreCase(deviceSwitch, "off");
                SettingToggleView toggleSettingView = new SettingToggleView()
                        .labelId(R.string.light_switch)
                        .isEnabled(isOn)
                        .iconId(R.drawable.device_light_off)
                        .toggleListener(newVal -> {
                            HubitatDevice.HubCommand hubCommand = new HubitatDevice.HubCommand();
                            hubCommand.command = newVal ? "on" : "off";
                            HubitatUtils.sendDeviceCommand(context, hubitatDevice, hubCommand, null);
                        });
                toggleSettingView.add(binding.mainLayout);
            }
        }

        // Returns the shown dialog, or null when the context was invalid.
        return AppDialog.showDialog(alertDialog);
    }

}
