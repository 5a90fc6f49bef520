package com.norviro.hubitat.utils;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.ImagePickerAdapter;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.databinding.DialogImagePreviewBinding;
import com.norviro.hubitat.databinding.IncludeTwoIconsBinding;
import com.norviro.hubitat.databinding.LayoutManageButtonBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.ImagePickerDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    public static AlertDialog showVariableDialog(Context context, HubitatDevice device, DeviceType type, AppDialog.AppDialogListener listener) {
        // Returns null when the context can no longer show a dialog, so callers must handle a null
        // result.
        if (!Utils.isContextValid(context)) return null;
        // current variable value
        String varName = device.getAttributeStr("variable");
        int inputType = InputType.TYPE_NULL;
        if (type == DeviceType.TYPE_VARIABLE_NUM)
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        else if (type == DeviceType.TYPE_VARIABLE_DECIMAL)
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        return new InputDialog(context)
                .titleId(R.string.variable_string)
                .message(context.getString(R.string.variable_string_prompt, device.getName()))
                .defaultValue(varName)
                .inputType(inputType)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String text) {
                        // Only the numeric variable types are checked. Any other type accepts any
                        // text.
                        switch (type) {
                            case TYPE_VARIABLE_NUM: return TextUtils.isNumber(text);
                            case TYPE_VARIABLE_DECIMAL: return TextUtils.isNumberFloat(text);
                        }
                        return true;
                    }

                    @Override
                    public void onSubmit(String text) {
                        if (TextUtils.notEmpty(text)) {
                            // The entered text is sent as the setVariable argument. It is also
                            // stored on the local "variable" attribute, so the tile shows it
                            // before the hub reports back.
                            HubitatDevice.HubCommand command = new HubitatDevice.HubCommand("setVariable", text);
                            command.addAttribute("variable", text);
                            HubitatUtils.sendDeviceCommand(context, device, command, listener);
                        } else {
                            if (listener != null) {
                                listener.onDialogDismissed(false);
                            }
                        }
                    }
                })
                .show().getDialog();
    }

    public static AlertDialog showManageButtonDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        // With zero buttons, the dialog shows only its title and buttons.
        var numButtons = HubitatUtils.getNumButtons(device);
        var inflater = LayoutInflater.from(context);
        var dialog = AppDialog.createDialog(context, null);
        var binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        int titleId = R.string.manage_buttons;
        AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        // Button numbers are 1-based. Each button's image, hidden flag and label are stored in
        // device attributes under that number, e.g. "hd-buttonImage3" for the third button.
        for (int i = 0; i < numButtons; i++) {
            final int buttonNum = i + 1;
            String buttonLabel = HubitatUtils.getButtonLabel(device, buttonNum);
            var buttonImage = device.getAttributeStr("hd-buttonImage"+buttonNum);
            var buttonHide = device.getAttributeBoolean("hd-buttonHide"+buttonNum);
            LayoutManageButtonBinding buttonBinding = LayoutManageButtonBinding.inflate(inflater, binding.mainLayout, true);
            buttonBinding.buttonNumberText.setText(String.valueOf(buttonNum));
            buttonBinding.checkbox.setChecked(!buttonHide);
            // The checkbox means "shown", while the stored flag means "hidden". Each change is
            // saved and broadcast right away, not on close.
            buttonBinding.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // inverse logic (show == !hide)
                device.setAttribute("hd-buttonHide"+buttonNum, !isChecked);
                HubitatManager.getInstance().saveDevice(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            });
            buttonBinding.buttonLabelText.setText(buttonLabel);
            buttonBinding.buttonLabelText.setOnClickListener(v -> {
                // close this dialog before opening the label editor
                dialog.dismiss();
                // edit button label
                new InputDialog(context)
                        .titleId(R.string.edit_button)
                        .message(context.getString(R.string.button_label, buttonNum))
                        .iconId(R.drawable.icon_rename)
                        .defaultValue(buttonLabel)
                        .inputListener(new InputDialog.TextInputListener(true) {
                            @Override
                            public void onSubmit(String text) {
                                // A null result skips the save but still reopens the list. An
                                // empty string is saved as the label.
                                if (text != null) {
                                    device.setAttribute("buttonLabel" + buttonNum, text);
                                    HubitatManager.getInstance().saveDevice(device);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                // go back to parent dialog
                                showManageButtonDialog(context, device, listener);
                            }
                        }).show();
            });

            if (TextUtils.notEmpty(buttonImage)) {
                // clear color when an image is set
                buttonBinding.buttonImage.setColor(Color.TRANSPARENT);
                Glide.with(buttonBinding.buttonImage).load(buttonImage).into(buttonBinding.buttonImage);
            }
            buttonBinding.buttonImage.setOnClickListener(v -> {
                // pick button image
                dialog.dismiss();
                new ImagePickerDialog().currentUrl(buttonImage)
                        .imageListener(url -> {
                            // A null url keeps the current image. The manage dialog is reopened
                            // either way.
                            if (url!=null) {
                                device.setAttribute("hd-buttonImage" + buttonNum, url);
                                HubitatManager.getInstance().saveDevice(device);
                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            }
                            // go back to parent dialog
                            showManageButtonDialog(context, device, listener);
                        })
                        .show(context);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    public static AlertDialog showManageRemoteControlDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return null;
        var numButtons = HubitatUtils.getNumButtons(device);
        var inflater = LayoutInflater.from(context);
        var dialog = AppDialog.createDialog(context, null);
        var binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        int titleId = R.string.manage_buttons;
        AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        // Here the positive button opens the device options instead of closing. Any other exit
        // reports a dismissal without changes.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.options, 0, isDonePressed -> {
            if (isDonePressed) {
                // show options
                showDeviceOptions(context, device, listener);
            } else {
                // close
                if (listener != null) listener.onDialogDismissed(false);
            }
        });

        for (int i = 0; i < numButtons; i++) {
            final int buttonNum = i + 1;
            String buttonLabel = HubitatUtils.getButtonLabel(device, buttonNum);
            var buttonImage = device.getAttributeStr("hd-buttonImage"+buttonNum);
            var buttonHide = device.getAttributeBoolean("hd-buttonHide"+buttonNum);
            LayoutManageButtonBinding buttonBinding = LayoutManageButtonBinding.inflate(inflater, binding.mainLayout, true);
            buttonBinding.buttonNumberText.setText(String.valueOf(buttonNum));
            buttonBinding.checkbox.setChecked(!buttonHide);
            buttonBinding.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // inverse logic (show == !hide)
                device.setAttribute("hd-buttonHide"+buttonNum, !isChecked);
                HubitatManager.getInstance().saveDevice(device);
                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
            });
            buttonBinding.buttonLabelText.setText(buttonLabel);
            buttonBinding.buttonLabelText.setOnClickListener(v -> {
                // close this dialog before opening the label editor
                dialog.dismiss();
                // edit button label
                new InputDialog(context)
                        .titleId(R.string.edit_button)
                        .message(context.getString(R.string.button_label, buttonNum))
                        .iconId(R.drawable.icon_rename)
                        .defaultValue(buttonLabel)
                        .inputListener(new InputDialog.TextInputListener(true) {
                            @Override
                            public void onSubmit(String text) {
                                if (text != null) {
                                    device.setAttribute("buttonLabel" + buttonNum, text);
                                    HubitatManager.getInstance().saveDevice(device);
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                // go back to parent dialog
                                showManageRemoteControlDialog(context, device, listener);
                            }
                        }).show();
            });

            if (TextUtils.notEmpty(buttonImage)) {
                // clear color when an image is set
                buttonBinding.buttonImage.setColor(Color.TRANSPARENT);
                Glide.with(buttonBinding.buttonImage).load(buttonImage).into(buttonBinding.buttonImage);
            }
            buttonBinding.buttonImage.setOnClickListener(v -> {
                // pick button image
                dialog.dismiss();
                new ImagePickerDialog().currentUrl(buttonImage)
                        .imageListener(url -> {
                            if (url!=null) {
                                device.setAttribute("hd-buttonImage" + buttonNum, url);
                                HubitatManager.getInstance().saveDevice(device);
                                EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            }
                            // go back to parent dialog
                            showManageRemoteControlDialog(context, device, listener);
                        })
                        .show(context);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    /**
     * show remote image using simple dialog
     * @param context Activity context
     * @param imageDetails ImageDetails of remote image to display
     */
    public static void showImagePreview(Context context, ImagePickerAdapter.ImageDetails imageDetails) {
        AlertDialog dialog = AppDialog.createDialog(context, null);
        DialogImagePreviewBinding binding = DialogImagePreviewBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        // set dialog title to hint or image name
        String realUrl = HubitatUtils.getRealUrl(imageDetails.url);
        String extras = imageDetails.getExtras();
        // The title uses the hint text when there is one, and otherwise the file name taken from
        // the resolved URL.
        String imgName = extras != null ? extras : FileUtils.getFileName(realUrl);
        PhotoView imageView = binding.imageView;
        binding.nameText.setText(extras);
        binding.nameText.setOnClickListener(v -> {
            if (extras != null) UiUtils.showToast(context, extras);
        });

        AppDialog.setupTitle(dialog, binding.titleLayout, imgName, 0, null);

        // The ALL disk cache keeps both the source and the transformed image, so reopening the
        // same preview does not fetch it again. On failure the app logo is shown.
        RequestBuilder<Drawable> builder = Glide.with(context).load(realUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.logo)
                .listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        log.debug("setupPhotoView: onResourceReady: {}, {}, {}", dataSource, isFirstResource, realUrl);
                        // scale once the PhotoView has been laid out
                        UiUtils.addGlobalLayoutListener(imageView, () -> {
                            ImageUtils.scalePhotoView(imageView);
                        });
                        // Returning false lets Glide set the drawable on the view as usual.
                        return false;
                    }
                });
        builder.into(imageView);
        AppDialog.showDialog(dialog, AppDialog.DialogSize.FULL_SCREEN);
    }

    /**
     * show dialog for a folder that turns all of its devices ON/OFF or opens the folder editor
     */
    public static void showDeviceOptionsFolder(Context context, HubitatDevice folderDevice) {
        if (!Utils.isContextValid(context)) return;
        // An empty folder has nothing to toggle, so it goes straight to the editor without
        // building this dialog.
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        List<HubitatDevice> deviceList = folderDevice.getFolderDevices();
        // no devices in folder
        if (deviceList.size() == 0) {
            showEditDialog(context, folderDevice, null);
            return;
        }

        var dialog = AppDialog.createDialog(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogGenericBinding binding = DialogGenericBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, "Folder - " + folderDevice.getName(), 0, null);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        int onColor = dashboardConfig.getDeviceBackgroundColor(folderDevice, true);
        int offColor = dashboardConfig.getDeviceBackgroundColor(folderDevice, false);
        // first device that can be turned ON determines icons
        DeviceType deviceType = null;
        for (HubitatDevice device : deviceList) {
            DeviceType type = dashboardConfig.getDeviceType(device);
            // i.e. this device can be turned ON
            if (device.getToggleCommand(type, true) != null) {
                deviceType = type;
                break;
            }
        }
        // No device in the folder can be turned ON, so the ON/OFF tiles would be meaningless and
        // the editor opens instead.
        if (deviceType == null) {
            showEditDialog(context, folderDevice, null);
            return;
        }

        IncludeTwoIconsBinding deviceBinding = IncludeTwoIconsBinding.inflate(inflater, binding.mainLayout, true);
        configureBigItem(deviceBinding.topLeftLayout, deviceType.iconOnId, context.getString(R.string.all_on),
                onColor, v -> toggleDeviceState(context, deviceList, true));
        configureBigItem(deviceBinding.topRightLayout, deviceType.iconOffId, context.getString(R.string.all_off),
                offColor, v -> toggleDeviceState(context, deviceList, false));

        new SettingView()
                .labelId(R.string.edit).iconId(R.drawable.icon_edit)
                .showDivider(false)
                .listener(() -> {
                    // close dialog
                    dialog.dismiss();
                    // check for pin
                    if (dashboardConfig.hasEditPin()) {
                        showPinConfirmation(context, dashboardConfig.getEditPin(), isPinPassed ->
                        {
                            if (isPinPassed) {
                                // show edit dialog for this device
                                showEditDialog(context, folderDevice, null);
                            }
                        });
                    } else {
                        // show edit dialog for this device
                        showEditDialog(context, folderDevice, null);
                    }
                }).add(binding.mainLayout);
        AppDialog.showDialog(dialog);
    }

    private static void toggleDeviceState(Context context, List<HubitatDevice> deviceList, boolean isOn) {
        log.debug("toggleDeviceState: toggle {} devices on:{}", deviceList.size(), isOn);
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        for (HubitatDevice device : deviceList) {
            DeviceType deviceType = dashboardConfig.getDeviceType(device);
            // Each device's own type decides which command is sent, since folders can mix device
            // types. No result listener is attached.
            HubitatUtils.toggleDeviceState(context, device, deviceType, isOn, null);
        }
    }

    public interface OnOffTimeListener {
        void onDateTimePicked(Calendar onTime, Calendar offTime);
    }

    /**
     * onTime and offTime must not be null, because their hour and minute seed the pickers.
     */
    public static void showTimePicker(Context context, Calendar onTime, Calendar offTime, OnOffTimeListener listener) {
        int hour = onTime.get(Calendar.HOUR_OF_DAY);
        int min = onTime.get(Calendar.MINUTE);
        // The two pickers are chained: the OFF picker opens only after an ON time is chosen. The
        // listener is called once, with both values, only after the OFF time is picked. The false
        // argument shows a 12-hour clock.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePickerOn, hourOn, minOn) -> {
            // on time
            Calendar onTimeResult = Calendar.getInstance();
            onTimeResult.setTime(onTime.getTime());
            onTimeResult.set(Calendar.HOUR_OF_DAY, hourOn);
            onTimeResult.set(Calendar.MINUTE, minOn);

            // off time
            int offHour = offTime.get(Calendar.HOUR_OF_DAY);
            int offMin = offTime.get(Calendar.MINUTE);
            TimePickerDialog timePickerOff = new TimePickerDialog(context, (timePickerOff1, hourOff, offMin1) -> {
                // off time
                Calendar offTimeResult = Calendar.getInstance();
                offTimeResult.setTime(offTime.getTime());
                offTimeResult.set(Calendar.HOUR_OF_DAY, hourOff);
                offTimeResult.set(Calendar.MINUTE, offMin1);
                // send result
                listener.onDateTimePicked(onTimeResult, offTimeResult);
            }, offHour, offMin, false);
            timePickerOff.setMessage(context.getString(R.string.off_time));
            // Cancelling either picker reports (null, null), so listeners must accept null for
            // both times.
            timePickerOff.setOnCancelListener(dialog -> listener.onDateTimePicked(null, null));
            timePickerOff.show();
        }, hour, min, false);
        timePickerDialog.setMessage(context.getString(R.string.on_time));
        timePickerDialog.setOnCancelListener(dialog -> listener.onDateTimePicked(null, null));
        timePickerDialog.show();
    }

    public interface NumberInputListener {
        void onValueSubmitted(int num);
    }

    public enum CustomIconOption implements EnumUtils.EnumDesc {
        DEFAULT_NO_CROP(R.string.default_size_no_crop),
        DEFAULT_CROP(R.string.default_size_crop),
        FILL_CROP(R.string.fill_tile_crop_icon),
        FILL_NO_CROP(R.string.fill_tile_no_crop),
        ;

        CustomIconOption(int descId) {
            this.descId = descId;
        }
        @StringRes
        public int descId;

        /**
         * Values are matched against the constant names, because the dialog below stores
         * option.name(). Renaming a constant makes saved settings fall back to the default. Null,
         * empty or unknown text gives DEFAULT_NO_CROP.
         */
        public static CustomIconOption fromString(String value) {
            if (TextUtils.notEmpty(value)) {
                for (CustomIconOption option : CustomIconOption.values()) {
                    if (TextUtils.equals(value, option.name())) return option;
                }
            }
            // default
            return CustomIconOption.DEFAULT_NO_CROP;
        }

        @Override
        public String toDesc(Context context) {
            return context.getString(descId);
        }
    }

    public static void showCustomIconOptionsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        CustomIconOption selectedOption = CustomIconOption.fromString(device.getAttributeStr("customIconCrop"));
        EnumUtils.showEnumDialog(context, R.string.crop_options, 0,
                CustomIconOption.values(), selectedOption, option -> {
                    // A null option means the picker was cancelled. In that case nothing is saved
                    // and the listener is told false.
                    if (option != null) {
                        device.setAttribute("customIconCrop", option.name());
                        HubitatManager.getInstance().saveDevice(device);
                    }
                    if (listener != null) listener.onDialogDismissed(option != null);
                });
    }

    public static void showPollenDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        new InputDialog(context)
                .titleId(R.string.type_pollen)
                .messageId(R.string.enter_zip_code)
                .inputListener(new InputDialog.NumberInputListener() {
                    @Override
                    public boolean isInputValid(String text) {
                        // Only exactly five digits pass, so a leading zero must be typed.
                        return TextUtils.isNumber(text) && TextUtils.length(text) == 5;
                    }

                    @Override
                    public void onSubmit(String text) {
                        if (TextUtils.notEmpty(text)) {
                            device.name = "Pollen - " + text;
                            device.setAttribute("zipCode", text);
                            // Refreshes every hour, stored in seconds: 1 hour = 3600.
                            device.setAttribute("refreshInterval", java.util.concurrent.TimeUnit.HOURS.toSeconds(1));
                            // clear last refresh time
                            device.setAttribute("lastRefresh", null);
                            DialogHelper.addDevice(context, device);
                        }
                        if (listener != null) {
                            // The listener is told true only when a zip code was entered and the
                            // device was added.
                            listener.onDialogDismissed(TextUtils.notEmpty(text));
                        }
                    }
                }).show();
    }
}
