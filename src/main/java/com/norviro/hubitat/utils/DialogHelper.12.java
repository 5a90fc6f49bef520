package com.norviro.hubitat.utils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogColorPickerBinding;
import com.norviro.hubitat.databinding.DialogDeviceOptionsBinding;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;
import com.norviro.hubitat.ui.views.settings.SettingStepperView;
import com.norviro.hubitat.ui.views.settings.SettingView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for showing dialogs
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public interface FavoriteColorListener {
        void onColorSelected(int color);
    }

    public static void showSliderDialog(Context context, int titleId, int hintId, int labelId, String valueStr, int iconId, int progress, int max, SettingSliderView.SliderListener sliderListener, AppDialog.AppDialogListener dialogListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        final AlertDialog dialog = AppDialog.createDialog(context, dialogListener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, titleId, 0, dialogListener);
        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, 0, 0, dialogListener);

        // add slider for the field
        new SettingSliderView()
                .labelId(labelId)
                .value(valueStr)
                .iconId(iconId)
                .hintTextId(hintId)
                .progress(progress)
                .max(max)
                .showDivider(false)
                .sliderListener((state, progressVal) -> {
                    // Only START_MOVING is passed to the caller's listener. Every other state
                    // returns null.
                    switch (state) {
                        case START_MOVING:
                            return sliderListener.onSliderChanged(state, progressVal);

                        default:
                            break;
                    }
                    return null;
                }).add(dialogLayout.mainLayout);

        // A hint row is added only when a string resource was given; 0 means none.
        if (hintId != 0) {
            new SettingView()
                    .iconId(R.drawable.icon_help)
                    .labelId(hintId)
                    .lineWrap(true)
                    .showDivider(false).add(dialogLayout.mainLayout);
        }

        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        AppDialog.showDialog(dialog);
    }

    /**
     * change grid size dynamically
     */
    private static void showGridSizeDialog(Context context, AppDialog.AppDialogListener appDialogListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        final AlertDialog dialog = AppDialog.createDialog(context, appDialogListener);
        DialogGenericBinding dialogLayout = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, R.string.grid_size, R.drawable.icon_grid_size, appDialogListener);
        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, 0, 0, appDialogListener);

        DashboardConfig config = DashboardConfig.getInstance();
        final int numCols = config.getNumColumns(context);
        new SettingStepperView()
                .labelId(R.string.grid_size_cols)
                .value(numCols)
                .progress(numCols)
                .min(2)
                .max(config.maxColumns)
                .showDivider(false)
                .buttonListener((btnId, increase) -> {
                    // increase/decrease grid size
                    final int dir = increase ? 1 : -1;
                    // Each press moves numColumnsOffset by one. The shown column count is then
                    // read back from getNumColumns instead of being computed here.
                    final int newSize = config.numColumnsOffset + dir;
                    log.debug("showDisplayTileSizeDialog: from:{} to:{}", config.numColumnsOffset, newSize);
                    // change grid size
                    config.setNumColumnsOffset(newSize);
                    // Item size is recomputed before the reload event is posted, so the reload
                    // uses the new column count.
                    config.updateItemSize();
                    // reload data to reflect visual changes
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(true, false));
                    // The returned text is the column count after the change.
                    int updatedNumCols = config.getNumColumns(context);
                    return String.valueOf(updatedNumCols);
                })
                .add(dialogLayout.mainLayout);

        dialog.setCanceledOnTouchOutside(false);
        AppDialog.showDialog(dialog);
    }

    public static void showColorPickerDialog(Context context, @ColorInt int startingColor, boolean showWhites, DialogHelper.FavoriteColorListener onChangeListener) {
        if (!Utils.isContextValid(context)) {
            return;
        }

        // Index 2 of the HSL array is lightness. Example: 0xFFFF8080 (hue 0, saturation 1,
        // lightness 0.75) becomes 0xFFFF0000.
        if (!showWhites) {
            // strip out "whites" by setting lightness to 50%
            float[] hsv = new float[3];
            ColorUtils.colorToHSL(startingColor, hsv);
            hsv[2] = .5f;
            startingColor = ColorUtils.HSLToColor(hsv);
        }

        // strip out alpha for color picker
        startingColor = ColorUtils.setAlphaComponent(startingColor, 255);
        // sanity check: if color is white/black/transparent default to a yellow color
        if (startingColor == Color.WHITE || startingColor == Color.BLACK || startingColor == Color.TRANSPARENT) {
            startingColor = 0xFFFFFF00;
        }

        // Dismissing the dialog without a button reports Color.WHITE, while the Cancel button
        // reports 0, so callers see two different "no choice" values.
        final AlertDialog dialog = AppDialog.createDialog(context, appDialogListener -> {
            // dialog was canceled
            if (onChangeListener != null) {
                onChangeListener.onColorSelected(Color.WHITE);
            }
        });
        final DialogColorPickerBinding dialogLayout = DialogColorPickerBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(dialogLayout.getRoot());

        dialogLayout.lightnessSlider.setVisibility(showWhites ? View.VISIBLE : View.GONE);
        // Effectively final copy, because startingColor is reassigned above and lambdas cannot
        // capture it.
        int finalStartingColor = startingColor;
        // The picker gets the color only after 200 ms. The preview and hex text below are set
        // right away, so they show the color before the picker does.
        dialogLayout.colorPickerView.postDelayed(() -> {
            // set the starting color after a short delay
            dialogLayout.colorPickerView.setColor(finalStartingColor, false);
        }, 200);

        // add color filter to the background
        dialogLayout.previewLayout.getBackground().setColorFilter(finalStartingColor, PorterDuff.Mode.MULTIPLY);
        dialogLayout.hexText.setText(UiUtils.colorToHex(finalStartingColor));
        // add watcher for color changes
        final int[] pickedColor = {finalStartingColor};
        dialogLayout.colorPickerView.addOnColorChangedListener(selected -> {
            pickedColor[0] = selected;
            dialogLayout.previewLayout.getBackground().setColorFilter(selected, PorterDuff.Mode.MULTIPLY);
            dialogLayout.hexText.setText(UiUtils.colorToHex(selected));
        });
        dialogLayout.hexText.setOnClickListener((view) -> {
            // open a dialog to manually enter hex color
            new InputDialog(context)
                    .titleId(R.string.enter_color)
                    .defaultValue(dialogLayout.hexText.getText().toString())
                    .inputListener(new InputDialog.InputListener() {
                        @Override
                        public boolean isInputValid(String input) {
                            // Input may be typed without '#', e.g. "FF0000" is checked as
                            // "#FF0000". Any parse exception marks the input invalid.
                            if (!TextUtils.startsWith(input, "#")) {
                                input = "#" + input;
                            }
                            try {
                                Color.parseColor(input);
                                return true;
                            } catch (Exception ex) {
                            }
                            return false;
                        }

                        @Override
                        public void onSubmit(String input) {
                            // Same '#' prefixing as the validity check, so both accept the same
                            // strings.
                            if (!TextUtils.startsWith(input, "#")) {
                                input = "#" + input;
                            }
                            try {
                                int parsedColor = Color.parseColor(input);
                                log.debug("onSubmit: picked color: {}, {}", input, parsedColor);
                                // The picker, preview, stored color and hex text are all set
                                // directly here, and the hex text keeps the input as typed.
                                dialogLayout.colorPickerView.setColor(parsedColor, false);
                                dialogLayout.previewLayout.getBackground().setColorFilter(parsedColor, PorterDuff.Mode.MULTIPLY);
                                pickedColor[0] = parsedColor;
                                dialogLayout.hexText.setText(input);
                            } catch (Exception e) {
                                log.warn("onSubmit: invalid color:{}", input);
                            }
                        }
                    })
                    .show();
        });

        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, confirmed -> {
            // 0 is sent when the Cancel button is pressed; only OK sends the picked color.
            int color = 0;
            if (confirmed) {
                color = pickedColor[0];
            }
            if (onChangeListener != null) {
                onChangeListener.onColorSelected(color);
            }
        });
        AppDialog.showDialog(dialog);
    }


    /**
     * Show device options
     */
    public static AlertDialog showDeviceOptions(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // Returns null when the context is not usable, so callers must handle a null dialog.
        if (!Utils.isContextValid(context)) {
            return null;
        }

        final DashboardConfig config = DashboardConfig.getInstance();

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        final DialogDeviceOptionsBinding dialogLayout = DialogDeviceOptionsBinding.inflate(LayoutInflater.from(context));
        dialog.setView(dialogLayout.getRoot());

        DeviceType deviceType = config.getDeviceType(device);
        // DEBUG: show device json for debugging
        if (log.isDebugEnabled()) {
            log.debug("showDeviceOptions: {}, {}", deviceType, GsonHelper.toJson(device));
        }

        // Uses the device type's label when the device has no usable name.
        String deviceName = TextUtils.firstValid(device.getName(), context.getString(deviceType.textId));
        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, deviceName, 0, listener);

        // show device image as a preview so can see what the options will look like
        DeviceView deviceView = HubitatUtils.replaceDeviceView(context, device, dialogLayout.deviceView);
        deviceView.setListener(new DeviceView.DeviceListener() {
            @Override
            public void handleDeviceClicked(HubitatDevice device) {
                // Taps in the preview act on the real device, not only on the preview.
                HubitatUtils.toggleDeviceState(context, device, deviceType, null, null);
            }

            @Override
            public void handleDeviceLongClicked(HubitatDevice device) {
                log.debug("handleDeviceLongClicked: {}", GsonHelper.toJson(device));
                // clear last refresh and notify listeners
                device.setAttribute("lastRefresh", null);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            }

            @Override
            public void handleDeviceCommand(HubitatDevice device, HubitatDevice.HubCommand hubCommand) {
                HubitatUtils.sendDeviceCommand(context, device, hubCommand, null);
            }

            @Override
            public boolean isEnabled(HubitatDevice device) {
                // The preview is always interactive, whatever the device state.
                return true;
            }
        });

        // show a preview of the device within "large" view w/ options
        deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_POPUP_OPTIONS);
        // The preview is drawn at a fixed 3x2 span, whatever the device's span on the dashboard.
        deviceView.setColSpan(3);
        deviceView.setRowSpan(2);
        deviceView.setDevice(device);

        // show editable text options for this device
        boolean isVirtualDevice = device.isVirtualDevice();
        // Devices whose id starts with "ID_DEVICE_COPY" count as copies. They get the details and
        // activity rows even when virtual.
        boolean isDeviceCopy = TextUtils.startsWith(device.id, "ID_DEVICE_COPY");
        deviceView.addDisplayOptions(dialog, dialogLayout.mainLayout, listener);

        DelimStringBuilder statusInfo = new DelimStringBuilder();
        // Status pieces are appended only when present, so the value may be empty.
        if (!isVirtualDevice || isDeviceCopy) {
            String statusText = device.getAttributeStr("switch");
            if (TextUtils.notEmpty(statusText)) {
                statusInfo.append(statusText);
            }
            // battery level
            Float batteryLevel = HubitatUtils.getBatteryLevel(device);
            if (batteryLevel != null) {
                // The battery level is truncated, not rounded, e.g. 87.9 shows as 87.
                statusInfo.append(context.getString(R.string.battery_level, batteryLevel.intValue()));
            }
            // add thermostat readings
            String tempStr = DeviceThermostatView.getTemperatureText(device, "temperature");
            if (tempStr != null) {
                statusInfo.append(tempStr);
            }

            // show a "device details" row w/ summary info
            new SettingView()
                    .labelId(R.string.device_details)
                    .value(statusInfo.toString())
                    .iconId(R.drawable.icon_info)
                    .listener(() -> {
                        // This dialog is closed before details open. When details close, a new
                        // options dialog is built and the returned dialog is not kept.
                        dialog.dismiss();
                        showDeviceAttributesDialog(context, device, dialogClosed -> {
                            showDeviceOptions(context, device, listener);
                        });
                    })
                    .add(dialogLayout.mainLayout);
        }

        if (!isVirtualDevice || isDeviceCopy) {
            // allow user to view device event history
            new SettingView()
                    .labelId(R.string.device_activity)
                    .valueResId(R.string.device_activity_status)
                    .iconId(R.drawable.icon_list)
                    .listener(() -> {
                        // Same close-and-rebuild pattern as the details row.
                        dialog.dismiss();
                        showActivityDialog(context, device, dialogClosed -> {
                            // open previous dialog
                            showDeviceOptions(context, device, listener);
                        });
                    })
                    .add(dialogLayout.mainLayout);
        }

        // allow user to edit their item
        new SettingView()
                .labelId(R.string.edit)
                .iconId(R.drawable.icon_edit)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    // With an edit PIN set, the edit dialog opens only after a correct PIN. A
                    // wrong PIN reopens nothing, since this dialog is already dismissed.
                    if (config.hasEditPin()) {
                        showPinConfirmation(context, config.getEditPin(), isValid -> {
                            if (isValid) {
                                showEditDialog(context, device, listener);
                            }
                        });
                    } else {
                        showEditDialog(context, device, listener);
                    }
                })
                .add(dialogLayout.mainLayout);

        // Returns the dialog as shown, so the caller can dismiss it later.
        return AppDialog.showDialog(dialog);
    }

}
