package com.norviro.hubitat.utils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogApplyChangeToBinding;
import com.norviro.hubitat.databinding.DialogDeviceColorBinding;
import com.norviro.hubitat.databinding.DialogDeviceFullscreenBinding;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.IncludeApplyToBinding;
import com.norviro.hubitat.databinding.IncludeColorFavoritesBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.settings.SettingStepperView;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    /**
     * show a device (full-screen) popup
     */
    public static AlertDialog showDevicePopup(Context context, HubitatDevice device, DeviceType deviceType, AppDialog.AppDialogListener listener) {
        // Returns null when the context can't show a dialog, so callers must handle null.
        if (!Utils.isContextValid(context)) return null;

        // goal is to show device as a popup
        String appText = null;
        // create consistent device view
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, null);

        // most modes are full-screen dialogs, but a few are half-screen
        AppDialog.DialogSize dialogSize = AppDialog.DialogSize.FULL_SCREEN;
        // Only these types open at half height. Every other type stays full screen.
        switch (deviceType) {
            case TYPE_THEROMOSTAT:
            case TYPE_BUTTON:
            case TYPE_POLLEN:
            case TYPE_DATETIME:
            case TYPE_REMOTE:
            case TYPE_LIGHT:
            case TYPE_LIGHT_DIMMABLE:
            case TYPE_LIGHT_DIMMABLE_COLOR:
            case TYPE_DAD_JOKES:
            case TYPE_CALENDAR:
            case TYPE_GAMETIME_SCHEDULE:
                dialogSize = AppDialog.DialogSize.HALF_SCREEN;
                break;
            default:
                break;
        }

        final Context finalContext = context;

        // The popup view is rendered as a 2x3 tile in full-screen mode, regardless of the device's
        // saved spans.
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_FULLSCREEN);
        deviceView.setColSpan(2);
        deviceView.setRowSpan(3);
        deviceView.setListener(new DeviceView.DeviceListener() {
            @Override
            public void handleDeviceClicked(HubitatDevice device) {
                // device view clicks should do nothing
            }

            @Override
            public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand command) {
                // send device command
                HubitatUtils.sendDeviceCommand(finalContext, device, command, null);
            }

            @Override
            public void handleDeviceLongClicked(HubitatDevice device) {
                // clear last refresh time
                log.debug("handleDeviceLongClicked: {}", GsonHelper.toJson(device));
                // Clearing lastRefresh and posting the update event lets listeners redraw the
                // device.
                device.setAttribute("lastRefresh", null);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            }

            @Override
            public boolean isEnabled(HubitatDevice device) {
                // Every control in the popup stays interactive.
                return true;
            }
        });

        deviceView.setDevice(device);

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceFullscreenBinding binding = DialogDeviceFullscreenBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        binding.mainLayout.addView(deviceView);

        // if fullscreen; use device label for title
        if (dialogSize == AppDialog.DialogSize.FULL_SCREEN) {
            appText = device.getName();
        }
        AppDialog.setupTitle(dialog, binding.titleLayout, appText, 0, listener);

        AppDialog.showDialog(dialog, dialogSize);
        return dialog;
    }

    /**
     * Show dialog for updating a KEYPAD
     */
    public static AlertDialog showKeypadDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        int[] titleArr = {
                R.string.disarmed,
                R.string.armedAway,
                R.string.armedHome,
        };
        String attr = device.getAttributeStr("securityKeypad");
        int idx = -1;
        // Bound 3 matches titleArr and keypadCmds, which must keep the same order. The attribute
        // is compared case-insensitively with the localized label. No match leaves idx at -1, so
        // no option is preselected.
        for (int i = 0; i < 3; i++) {
            if (TextUtils.equalsIgnoreCase(attr, context.getString(titleArr[i]))) {
                idx = i;
                break;
            }
        }
        String[] keypadCmds = {"disarm", "armAway", "armHome"};

        return new OptionsDialog(context)
                .titleId(R.string.type_keypad)
                .choiceIdArr(titleArr)
                .selectedIndex(idx)
                .optionListener(choice -> {
                    // A negative choice means the options dialog closed without a pick.
                    if (choice >= 0) {
                        // send updated keypad stats
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(keypadCmds[choice]);
                        // The attribute is sent as the localized label, which is the same form the
                        // loop above matches against.
                        command.addAttribute("securityKeypad", context.getString(titleArr[choice]));
                        HubitatUtils.sendDeviceCommand(context, device, command, listener);
                    } else {
                        if (listener != null) listener.onDialogDismissed(false);
                    }
                }).show().getDialog();
    }

    /**
     * Show dialog for updating tile size for a device
     */
    public static AlertDialog showTileSizeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;

        int colSpan = device.getColSpan();
        int rowSpan = device.getRowSpan();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // width
        int maxCols = DashboardConfig.getInstance().colSpan;
        SettingStepperView widthView = new SettingStepperView()
                .labelId(R.string.tile_width)
                .value(String.valueOf(colSpan))
                .iconId(R.drawable.icon_width)
                .progress(colSpan - 1)
                .max(maxCols - 1)
                .buttonListener((progress, isPlus) -> String.valueOf(progress + 1))
                .add(binding.mainLayout);

        // height
        SettingStepperView heightView = new SettingStepperView()
                .labelId(R.string.tile_height)
                .value(String.valueOf(rowSpan))
                .iconId(R.drawable.icon_height)
                .progress(rowSpan - 1)
                .max(9)
                .showDivider(false)
                .buttonListener((progress, isPlus) -> String.valueOf(progress + 1))
                .add(binding.mainLayout);

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.tile_size, R.drawable.device_sensor_open, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                // Steppers are zero-based, so span = progress + 1. With maxCols 4, progress 0..3
                // gives widths 1..4. Height max 9 gives rows 1..10.
                int colSpan1 = widthView.getProgress() + 1;
                int rowSpan1 = heightView.getProgress() + 1;
                log.debug("showTileSizeDialog: w:{}, h:{}", colSpan1, rowSpan1);
                device.setColSpan(colSpan1);
                device.setRowSpan(rowSpan1);
                HubitatManager.getInstance().saveDevice(device);
                // Posted after saving so the dashboard reloads with the new spans.
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
            }
            // listener is used without a null check here, so callers must pass one.
            listener.onDialogDismissed(isOK);
        });

        return AppDialog.showDialog(dialog);
    }

    /**
     * Show dialog for playing chimes
     */
    public static AlertDialog showChimeDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        String soundEffects = device.getAttributeStr("soundEffects");
        // No sound list, so the generic options dialog is shown instead. The caller gets null, not
        // that dialog.
        if (TextUtils.isEmpty(soundEffects)) {
            // no soundEffects attribute; fallback to options
            showDeviceOptions(context, device, listener);
            return null;
        }

        // parse formatted string:
        // {countdown=Countdown, alarm=Alarm, chime=Chime}
        String[] labelArr = soundEffects.split(",");
        List<String> chimeLabelList = new ArrayList<>();
        List<String> chimeValueList = new ArrayList<>();
        // Example: "{countdown=Countdown, alarm=Alarm}" gives labels [countdown, alarm] and values
        // [Countdown, Alarm]. Values are shown and the matching label is sent as the command.
        // Entries without '=' are skipped from both lists, so the indexes stay aligned.
        for (String label : labelArr) {
            // "{", " ", "}" removed
            String[] keyValue = label.replaceAll("[{} ]", "").split("=");
            if (keyValue.length < 2) continue;
            chimeLabelList.add(keyValue[0]);
            chimeValueList.add(keyValue[1]);
        }

        return new OptionsDialog(context)
                .titleId(R.string.play_chime)
                .choiceList(chimeValueList)
                .optionListener(choice -> {
                    if (choice >= 0) {
                        HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(chimeLabelList.get(choice));
                        HubitatUtils.sendDeviceCommand(context, device, command, listener);
                    } else {
                        if (listener != null) listener.onDialogDismissed(false);
                    }
                }).show().getDialog();
    }

    /**
     * listener for selection of 'Apply Change To'
     */
    public interface ApplyChangeToListener {
        void onOptionSelected(@Nullable ApplyChangeTo applyChangeTo);
    }

    // what is being changed
    public enum ApplyChangeFor {
        BACKGROUND_COLOR,
        ICON_COLOR,
        CUSTOM_ICON,
        CUSTOM_SOUND
    }

    /**
     * Show 'Apply changes to' dialog
     */
    public static void showApplyChangeToDialog(Context context, HubitatDevice device, ApplyChangeFor applyChangeFor, ApplyChangeToListener listener) {
        if (!Utils.isContextValid(context)) return;
        log.debug("showApplyChangeToDialog: {}", applyChangeFor);
        // Dismissing the dialog reports null, the same as Cancel.
        AlertDialog dialog = AppDialog.createDialog(context, isOK -> {
            if (listener != null) listener.onOptionSelected(null);
        });
        DialogApplyChangeToBinding binding = DialogApplyChangeToBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // Closing from the title bar also reports null.
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.apply_to, 0, isOK -> {
            if (listener != null) listener.onOptionSelected(null);
        });

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        String applyToOnState = deviceType.getOnState(context);
        String applyToOffState = deviceType.getOffState(context);

        // same icon for on and off state; don't show on/off options
        if ((deviceType.iconOffId == deviceType.iconOnId)) {
            applyToOnState = null;
        }

        IncludeApplyToBinding[] allLayouts = {binding.thisDeviceLayout, binding.deviceTypeLayout, binding.allDevicesLayout};
        // Single-element array so the click lambdas can write the selection. It stays null until a
        // row is tapped, so OK with nothing chosen reports null.
        ApplyChangeTo[] tmpApplyToVar = {null};

        // "This Folder" vs "This Device"
        String thisDevice;
        if (deviceType == DeviceType.TYPE_FOLDER) {
            thisDevice = context.getString(R.string.this_folder, device.getName());
        } else {
            thisDevice = context.getString(R.string.this_device, device.getName());
        }
        // "This device" maps to DEVICE_ALL, so both states are selected by default.
        configureApplyToLayout(allLayouts, binding.thisDeviceLayout, thisDevice, applyToOnState, applyToOffState, tmpApplyToVar, ApplyChangeTo.DEVICE_ALL);
        configureApplyToLayout(allLayouts, binding.deviceTypeLayout, context.getString(R.string.device_type, context.getString(deviceType.textId)), applyToOnState, applyToOffState, tmpApplyToVar, ApplyChangeTo.DEVICE_TYPE_ALL);
        configureApplyToLayout(allLayouts, binding.allDevicesLayout, context.getString(R.string.all_devices), "ON/OPEN", "OFF/CLOSED", tmpApplyToVar, ApplyChangeTo.ALL_DEVICES);

        // custom icon: hide the device type divider and "All Devices"; otherwise hide the last divider
        if (applyChangeFor == ApplyChangeFor.CUSTOM_ICON) {
            binding.deviceTypeLayout.dividerLine.setVisibility(View.GONE);
            binding.allDevicesLayout.getRoot().setVisibility(View.GONE);
        } else {
            binding.allDevicesLayout.dividerLine.setVisibility(View.GONE);
        }

        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            // With no listener, the choice is dropped.
            if (listener == null) return;
            if (isOK) {
                listener.onOptionSelected(tmpApplyToVar[0]);
            } else {
                listener.onOptionSelected(null);
            }
        });

        AppDialog.showDialog(dialog);
    }

    /**
     * configure a single layout in 'Apply Change To'
     */
    private static void configureApplyToLayout(IncludeApplyToBinding[] allLayouts, IncludeApplyToBinding targetLayout, String title, String onText, String offText, ApplyChangeTo[] applyToReturn, ApplyChangeTo thisChangeTo) {
        targetLayout.applyToText.setText(title);
        if (onText != null) targetLayout.onValueText.setText(onText);
        if (offText != null) targetLayout.offValueText.setText(offText);

        // Whether the on/off options are shown depends only on onText. A null onText hides the
        // whole options row even when offText is set.
        final boolean isTextVisible = onText != null;
        targetLayout.applyToLayout.setOnClickListener(v -> {
            log.debug("configureApplyToLayout: clicked: {}", title);
            // Tapping a row makes it the only selected row. It also re-checks both of that row's
            // state checkboxes, so the result resets to the "both states" constant and any earlier
            // ON-only or OFF-only choice is dropped.
            for (IncludeApplyToBinding tmpLayout : allLayouts) {
                boolean isSelected = (tmpLayout == targetLayout);
                tmpLayout.applyToCheckbox.setChecked(isSelected);
                tmpLayout.applyToOptions.setVisibility(isSelected && isTextVisible ? View.VISIBLE : View.GONE);
                // default to BOTH on/off selected
                tmpLayout.onStateCheckbox.setChecked(isSelected);
                tmpLayout.offStateCheckbox.setChecked(isSelected);
            }

            applyToReturn[0] = thisChangeTo;
        });

        if (onText != null) {
            targetLayout.onState.setOnClickListener(v -> {
                targetLayout.onStateCheckbox.setChecked(!targetLayout.onStateCheckbox.isChecked());
                boolean onSelected = targetLayout.onStateCheckbox.isChecked();
                boolean offSelected = targetLayout.offStateCheckbox.isChecked();
                // main checkbox is checked if either state is checked
                targetLayout.applyToCheckbox.setChecked(onSelected || offSelected);
                // both on/off states selected
                if (onSelected && offSelected) {
                    // The ON and OFF variants come from ordinal arithmetic: ordinal + 1 is taken
                    // as the ON-only constant and ordinal + 2 as the OFF-only constant. This holds
                    // only while ApplyChangeTo declares each "all" constant directly followed by
                    // its ON and then its OFF variant.
                    applyToReturn[0] = thisChangeTo;
                } else if (onSelected) {
                    // ON state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 1];
                } else if (offSelected) {
                    // OFF state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 2];
                } else {
                    // BOTH ON/OFF unchecked; nothing selected
                    applyToReturn[0] = null;
                }
            });
        }

        if (offText != null) {
            targetLayout.offState.setOnClickListener(v -> {
                targetLayout.offStateCheckbox.setChecked(!targetLayout.offStateCheckbox.isChecked());
                boolean onSelected = targetLayout.onStateCheckbox.isChecked();
                boolean offSelected = targetLayout.offStateCheckbox.isChecked();
                // main checkbox is checked if either state is checked
                targetLayout.applyToCheckbox.setChecked(onSelected || offSelected);
                // both on/off states selected
                if (onSelected && offSelected) {
                    // Same ordinal rule as the on-state handler. Both handlers must stay in step,
                    // because either checkbox can be the last one toggled.
                    applyToReturn[0] = thisChangeTo;
                } else if (onSelected) {
                    // ON state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 1];
                } else if (offSelected) {
                    // OFF state selected
                    applyToReturn[0] = ApplyChangeTo.values()[thisChangeTo.ordinal() + 2];
                } else {
                    // BOTH ON/OFF unchecked; nothing selected
                    applyToReturn[0] = null;
                }
            });
        }
    }

    /**
     * show dialog for changing background color
     */
    public static void showBackgroundColorDialog(Context context, HubitatDevice device, ApplyChangeTo applyChangeTo, int currentColor, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        if (log.isDebugEnabled()) log.debug("showBackgroundColorDialog: applyTo:{}, {}", applyChangeTo, GsonHelper.toJson(device));
        final DashboardConfig config = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceColorBinding binding = DialogDeviceColorBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        DeviceType deviceType = config.getDeviceType(device);
        AppDialog.setupTitle(dialog, binding.titleLayout, applyChangeTo.getDesc(context, device.getName(), deviceType), 0, null);
        final boolean isOn = applyChangeTo.isOn();

        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, binding.deviceView);
        // Fixes the preview in the on or off state being edited, so the color is shown against
        // that state.
        deviceView.setIsTestModeFixedOn(isOn);
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        deviceView.setDevice(device);

        // show current color
        if (currentColor != 0) {
            deviceView.setTestBackgroundColor(currentColor);
        } else {
            currentColor = config.getDeviceBackgroundColor(device, isOn);
        }
        // array used so it can be used in other listener callbacks
        final int[] selectedColor = {currentColor};

        // custom color selected
        binding.favoritesLayout.favoriteViewCustom.setOnClickListener(v -> {
            // This dialog is dismissed before the picker opens. The picker callback rebuilds it
            // with the new color, or with 0 on cancel, which reloads the configured color.
            dialog.dismiss();
            showColorPickerDialog(context, selectedColor[0], true, newColor -> {
                if (newColor != 0) {
                    // save to favorites only if it was set
                    log.debug("showBackgroundColorDialog: selected color:{}", newColor);
                    HubitatUtils.saveFavoriteColor(context, newColor);
                }
                // even if cancelled; go back to dialog
                showBackgroundColorDialog(context, device, applyChangeTo, newColor, listener);
            });
        });

        // favorites layout
        IncludeColorFavoritesBinding favLayout = binding.favoritesLayout;
        // update background color for deviceView for favorite selected
        HubitatUtils.configureFavoriteColors(context, favLayout, currentColor, true, color -> {
            // no color selected: show the theme color
            log.debug("showBackgroundColorDialog: fav color selected:{}", color);
            // A favorite of 0 is stored as 0, meaning no custom color. Only the preview
            // substitutes the theme color, so OK saves 0.
            selectedColor[0] = color;
            if (color == 0) {
                color = config.getThemeBackgroundColor(deviceType, isOn);
            }
            deviceView.setTestBackgroundColor(color);
        });

        // setup button(s)
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                int color = selectedColor[0];
                log.debug("showBackgroundColorDialog: changed color: {}, {}, {}", device.getName(), color, applyChangeTo);
                // change background color
                config.setDeviceBackgroundColor(color, device, deviceType, applyChangeTo);
                // notify device(s) changed
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
            }
            if (listener != null) listener.onDialogDismissed(isOK);
        });

        AppDialog.showDialog(dialog);
    }

    /**
     * show dialog for changing Icon color
     */
    public static void showIconColorDialog(Context context, HubitatDevice device, ApplyChangeTo applyChangeTo, int currentColor, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final DashboardConfig config = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogDeviceColorBinding binding = DialogDeviceColorBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        DeviceType deviceType = config.getDeviceType(device);
        AppDialog.setupTitle(dialog, binding.titleLayout, applyChangeTo.getDesc(context, device.getName(), deviceType), 0, listener);

        // setup deviceView
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, binding.deviceView);
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        deviceView.setDevice(device);

        // The icon preview uses the on-state color for the "all" variants as well. The background
        // dialog uses only isOn().
        final boolean isOn = applyChangeTo.isOn() || applyChangeTo.isAll();

        // show current color
        if (currentColor != 0) {
            deviceView.setTestIconColor(currentColor);
        } else {
            currentColor = config.getDeviceIconColor(device, isOn);
        }
        // array used so it can be used in other listener callbacks
        final int[] selectedColor = {currentColor};

        // custom color selected
        binding.favoritesLayout.favoriteViewCustom.setOnClickListener(v -> {
            // Dismissed first and rebuilt by the picker callback. A cancel passes 0, which falls
            // back to the configured icon color.
            dialog.dismiss();
            showColorPickerDialog(context, selectedColor[0], true, newColor -> {
                if (newColor != 0) {
                    // save to favorites only if it was set
                    HubitatUtils.saveFavoriteColor(context, newColor);
                }
                // even if cancelled; go back to dialog
                showIconColorDialog(context, device, applyChangeTo, newColor, listener);
            });
        });

        // favorites layout
        HubitatUtils.configureFavoriteColors(context, binding.favoritesLayout, currentColor, true, color -> {
            log.debug("showIconColorDialog: selected favorite:{}", color);
            selectedColor[0] = color;
            // Unlike the background dialog, 0 goes straight to the preview with no theme
            // substitution.
            deviceView.setTestIconColor(color);
        });

        // setup button(s)
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, isOK -> {
            if (isOK) {
                int color = selectedColor[0];
                log.debug("showChangeBackgroundDialog: changed color: {}, {}, {}", device.getName(), color, applyChangeTo);
                // change icon color
                config.setDeviceIconColor(color, device, deviceType, applyChangeTo);
                // notify device(s) changed
                EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
            }
            if (listener != null) listener.onDialogDismissed(isOK);
        });

        AppDialog.showDialog(dialog);
    }
}
