package com.norviro.hubitat.utils;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.ImagePickerDialog;
import com.norviro.hubitat.ui.views.settings.SettingSliderView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static builders for the settings dialogs. Each dialog reads DashboardConfig once when it is
 * built. A row that opens a sub-dialog dismisses its own dialog first and rebuilds it afterwards,
 * so the values shown stay current and only one dialog is open at a time.
 */
public class DialogHelper {

    /**
     * Shared formatter for the range labels, giving text like "7:30 AM". Locale.US keeps the AM/PM
     * marker the same whatever the device language.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);

    /**
     * Lets the user set two screen on/off time ranges. Does nothing when the context is not valid.
     */
    private static void showAlwaysOnTimesDialog(final Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.always_on_title, R.drawable.icon_clock, listener);

        // show dialog with 2 start/stop times
        int labelId = R.string.on_off_time1;
        String value;
        Calendar startTime;
        Calendar stopTime;
        // A range is shown only when both times are above 0. Otherwise the row has no value and
        // the picker starts at the current time.
        if (dashboardConfig.screenOnTime > 0 && dashboardConfig.screenOffTime > 0) {
            startTime = Utils.getTime(dashboardConfig.screenOnTime);
            stopTime = Utils.getTime(dashboardConfig.screenOffTime);
            value = sdf.format(startTime.getTime()) + " - " + sdf.format(stopTime.getTime());
        } else {
            value = null;
            startTime = Calendar.getInstance();
            stopTime = Calendar.getInstance();
        }
        new SettingView()
                .labelId(labelId)
                .value(value)
                .listener(() -> {
                    dialog.dismiss();
                    // A null start or stop means nothing is saved.
                    showTimePicker(context, startTime, stopTime, (start, stop) -> {
                        if (start != null && stop != null) {
                            // Saving the first range also switches the screen-on preference to
                            // between-times mode. Saving the second range below does not change
                            // the preference.
                            dashboardConfig.setScreenOnPref(DashboardConfig.ScreenOnPref.SCREEN_BETWEEN_TIMES);
                            dashboardConfig.setScreenOnTimes(start.getTimeInMillis(), stop.getTimeInMillis());
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                            EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                        }
                        // This reopens whether or not a time was saved. Row values are read only
                        // when the dialog is built, so reopening is what shows the new range.
                        showAlwaysOnTimesDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        labelId = R.string.on_off_time2;
        Calendar startTime2;
        Calendar stopTime2;
        if (dashboardConfig.screenOnTime2 > 0 && dashboardConfig.screenOffTime2 > 0) {
            startTime2 = Utils.getTime(dashboardConfig.screenOnTime2);
            stopTime2 = Utils.getTime(dashboardConfig.screenOffTime2);
            value = sdf.format(startTime2.getTime()) + " - " + sdf.format(stopTime2.getTime());
        } else {
            value = null;
            startTime2 = Calendar.getInstance();
            stopTime2 = Calendar.getInstance();
        }
        Calendar finalStartTime = startTime2;
        Calendar finalStopTime = stopTime2;
        new SettingView()
                .labelId(labelId)
                .value(value)
                .showDivider(false)
                .listener(() -> {
                    dialog.dismiss();
                    showTimePicker(context, finalStartTime, finalStopTime, (start, stop) -> {
                        if (start != null && stop != null) {
                            // This compares the two calendars the picker was seeded with, not the
                            // returned start and stop; when they are equal the second range is
                            // stored as 0, 0, which the check above treats as unset.
                            if (finalStartTime.equals(finalStopTime)) {
                                // if start/stop times are the same we're resetting
                                dashboardConfig.setScreenOnTimes2(0, 0);
                            } else {
                                dashboardConfig.setScreenOnTimes2(start.getTimeInMillis(), stop.getTimeInMillis());
                            }
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, true));
                            EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                        }
                        showAlwaysOnTimesDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        // An outside tap hands the dismissal to the caller. OK goes back to the stay-awake options
        // dialog instead.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, 0, (outsideTap) -> {
            if (outsideTap) {
                listener.onDialogDismissed(true);
            } else {
                showStayAwakeOptionsDialog(context, listener);
            }
        });
        AppDialog.showDialog(dialog);
    }

    // dialog to change various dashboard related settings
    public static void showDisplayOptionsDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.display_options, 0, listener);

        boolean fullScreen = dashboardConfig.isFullScreen();
        new SettingToggleView()
                .labelId(R.string.full_screen)
                .isEnabled(fullScreen)
                .iconId(R.drawable.icon_fullscreen)
                .toggleListener((isEnabled) -> {
                    // The setting is always saved, but the system UI is only hidden right away
                    // when the context is MainActivity.
                    dashboardConfig.setFullScreen(isEnabled);
                    // show full screen UI
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).hideSystemUI(false);
                    }
                })
                .add(binding.mainLayout);

        // The column count depends on the context.
        int gridColumns = dashboardConfig.getNumColumns(context);
        new SettingView()
                .labelId(R.string.grid_size_cols)
                .value(gridColumns)
                .iconId(R.drawable.icon_grid_size)
                .listener(() -> {
                    dialog.dismiss();
                    showGridSizeDialog(context, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int iconId = 0;
        // A value icon of 0 shows no icon, so the checkmark appears only when a background image
        // is set.
        if (TextUtils.notEmpty(dashboardConfig.getBackgroundImage())) iconId = R.drawable.icon_checkmark;
        new SettingView()
                .labelId(R.string.background)
                .valueIconId(iconId)
                .iconId(R.drawable.device_image)
                .listener(() -> {
                    dialog.dismiss();
                    showBackgroundDialog(context, (outsideTap) -> showDisplayOptionsDialog(context, listener));
                })
                .add(binding.mainLayout);

        int textSize = dashboardConfig.getNameTextSize();
        String textSizeStr = HubitatUtils.getTextSize(context, textSize);
        new SettingView()
                .labelId(R.string.label_size)
                .value(textSizeStr)
                .iconId(R.drawable.icon_text_size)
                .listener(() -> {
                    dialog.dismiss();
                    // The slider runs 0 to 23 and maps to text sizes 7 to 30. A stored size of 14
                    // opens at progress 7, and the right end gives 30.
                    showSliderDialog(context, R.string.display_options, R.string.label_size, textSizeStr, R.drawable.icon_size, textSize - 7, 23, (state, progress) -> {
                        // This offset must match the "- 7" used for the starting progress above,
                        // or the slider will open away from the stored size.
                        int newTextSize = progress + 7;
                        dashboardConfig.setNameTextSize(newTextSize);
                        // Posted on every slider change so the tiles resize while the slider is
                        // dragged.
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        // This string replaces the slider's displayed value.
                        return HubitatUtils.getTextSize(context, newTextSize);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int textStatusSize = dashboardConfig.getStatusTextSize();
        String textStatusSizeStr = HubitatUtils.getTextSize(context, textStatusSize);
        new SettingView()
                .labelId(R.string.status_size)
                .value(textStatusSizeStr)
                .iconId(R.drawable.icon_text_size)
                .listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.display_options, R.string.status_size, textStatusSizeStr, R.drawable.icon_size, textStatusSize - 7, 23, (state, progress) -> {
                        int newTextSize = progress + 7;
                        dashboardConfig.setStatusTextSize(newTextSize);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return HubitatUtils.getTextSize(context, newTextSize);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int currentPadding = dashboardConfig.getItemPadding();
        new SettingView()
                .labelId(R.string.tile_padding)
                .value(String.valueOf(currentPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Tile padding uses the raw progress, from 0 to 40, with no offset.
                    showSliderDialog(context, R.string.display_options, R.string.tile_padding, String.valueOf(currentPadding), R.drawable.device_sensor_open, currentPadding, 40, (state, progress) -> {
                        dashboardConfig.setItemPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int iconPadding = dashboardConfig.getIconPadding();
        new SettingView()
                .labelId(R.string.icon_padding)
                .value(String.valueOf(iconPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Icon padding uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.icon_padding, String.valueOf(iconPadding), R.drawable.device_sensor_open, iconPadding, 20, (state, progress) -> {
                        dashboardConfig.setIconPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int textPadding = dashboardConfig.getTextPadding();
        new SettingView()
                .labelId(R.string.text_padding)
                .value(String.valueOf(textPadding))
                .iconId(R.drawable.device_sensor_open)
                .listener(() -> {
                    dialog.dismiss();
                    // Text padding uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.text_padding, String.valueOf(textPadding), R.drawable.device_sensor_open, textPadding, 20, (state, progress) -> {
                        dashboardConfig.setTextPadding(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int cornerRadius = dashboardConfig.getItemCornerRadius();
        new SettingView()
                .labelId(R.string.item_corner_radius)
                .value(String.valueOf(cornerRadius))
                .iconId(R.drawable.icon_rounded_corners)
                .listener(() -> {
                    dialog.dismiss();
                    // Corner radius uses the raw progress, from 0 to 20.
                    showSliderDialog(context, R.string.display_options, R.string.item_corner_radius, String.valueOf(cornerRadius), R.drawable.icon_rounded_corners, cornerRadius, 20, (state, progress) -> {
                        dashboardConfig.setItemCornerRadius(progress);
                        EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        return String.valueOf(progress);
                    }, (outsideTap) -> {
                        // re-open after user is done
                        showDisplayOptionsDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        boolean textDropShadow = dashboardConfig.isShowTextDropShadow();
        new SettingToggleView()
                .labelId(R.string.text_drop_shadow)
                .isEnabled(textDropShadow)
                .iconId(R.drawable.icon_shadow)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setShowDropShadow(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        boolean showBackgroundImages = dashboardConfig.isShowBackgroundImages();
        new SettingToggleView()
                .labelId(R.string.show_tile_background_images)
                .isEnabled(showBackgroundImages)
                .iconId(R.drawable.device_image)
                .hintTextId(R.string.show_tile_background_images_hint)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setShowBackgroundImages(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        boolean useDeviceNameBeforeLabel = dashboardConfig.isUseDeviceNameBeforeLabel();
        new SettingToggleView()
                .labelId(R.string.use_device_name)
                .isEnabled(useDeviceNameBeforeLabel)
                .iconId(R.drawable.icon_text_size)
                .showDivider(false)
                .hintTextId(R.string.use_device_name_hint)
                .toggleListener((isEnabled) -> {
                    dashboardConfig.setUseDeviceNameBeforeLabel(isEnabled);
                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                })
                .add(binding.mainLayout);

        // No button labels and no listener for this dialog's buttons.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);
        AppDialog.showDialog(dialog);
    }

    /**
     * Builds the kiosk, auto-home and pin-lock toggles. Does nothing when the context is not
     * valid.
     */
    public static void showSecurityDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.security, 0, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, null);

        // Lock task mode needs API 21, so the kiosk toggle is only added from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isLockTaskMode = DeviceUtils.isAppInLockTaskMode(context);
            new SettingToggleView()
                    .labelId(R.string.kiosk_mode)
                    .iconId(R.drawable.icon_pin)
                    .isEnabled(isLockTaskMode)
                    .toggleListener((isEnabled) -> {
                        // The lock task change only happens when the context is MainActivity. With
                        // any other context the toggle just closes the dialog.
                        dialog.dismiss();
                        if (context instanceof MainActivity) {
                            if (isEnabled) {
                                ((MainActivity) context).startLockTask();
                            } else {
                                ((MainActivity) context).stopLockTask();
                            }
                        }
                    })
                    .add(binding.mainLayout);
        }

        // A value of 0 or less means auto-home is off.
        long autoHomeMs = dashboardConfig.getAutoHomeMs();
        new SettingToggleView()
                .labelId(R.string.auto_home)
                .iconId(R.drawable.icon_back)
                .isEnabled(autoHomeMs > 0)
                .toggleListener((isEnabled) -> {
                    if (isEnabled) {
                        // Turning this back on keeps the stored delay if it is positive and falls
                        // back to the default otherwise. autoHomeMs is read when the dialog is
                        // built.
                        long newAutoHomeMs = autoHomeMs <= 0 ? DashboardConfig.DEFAULT_AUTO_HOME_MS : autoHomeMs;
                        dashboardConfig.setAutoHomeMs(newAutoHomeMs);
                        EventBusHelper.post(new DeviceEvents.UserInteractionEvent());
                    } else {
                        dashboardConfig.setAutoHomeMs(0);
                    }
                })
                .longClickListener(() -> {
                    dialog.dismiss();
                    showAutoHomeDialog(context);
                })
                .add(binding.mainLayout);

        String editPin = dashboardConfig.getEditPin();
        // A null or empty pin counts as unlocked, for both the toggle state and the icon.
        boolean hasEditPin = TextUtils.notEmpty(editPin);
        int editPinIcon = hasEditPin ? R.drawable.device_lock_locked : R.drawable.device_lock_unlocked;
        new SettingToggleView()
                .labelId(R.string.lock_edit_mode)
                .isEnabled(hasEditPin)
                .iconId(editPinIcon)
                .toggleListener((isEnabled) -> {
                    dialog.dismiss();
                    // The pin is stored only when the pin dialog reports OK. Either way, the flow
                    // returns to the settings screen rather than this dialog.
                    showEditPinDialog(context, isEnabled, editPin, (isOk, pin) -> {
                        if (isOk) dashboardConfig.setEditPin(pin);
                        // re-open settings when we're done
                        showMoreSettings(context);
                    });
                })
                .add(binding.mainLayout);

        String commandPin = dashboardConfig.getCommandPin();
        boolean hasCommandPin = TextUtils.notEmpty(commandPin);
        int commandPinIcon = hasCommandPin ? R.drawable.device_lock_locked : R.drawable.device_lock_unlocked;
        new SettingToggleView()
                .labelId(R.string.lock_command_mode)
                .isEnabled(hasCommandPin)
                .iconId(commandPinIcon)
                .showDivider(false)
                .toggleListener((isEnabled) -> {
                    dialog.dismiss();
                    showEditPinDialog(context, isEnabled, commandPin, (isOk, pin) -> {
                        if (isOk) dashboardConfig.setCommandPin(pin);
                        // re-open settings when we're done
                        showMoreSettings(context);
                    });
                })
                .add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

    /**
     * Lets the user pick a background image, a grid color and tile transparency.
     */
    public static void showBackgroundDialog(Context context, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.dashboard_background, 0, listener);
        // The caller's listener gets this dialog's button result, which is how the display options
        // reopen after it.
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();
        String currentBackground = dashboardConfig.getBackgroundImage();
        new SettingView()
                .labelId(R.string.select_image)
                .value(currentBackground)
                .listener(() -> {
                    dialog.dismiss();
                    new ImagePickerDialog()
                            .currentUrl(currentBackground)
                            .defaultSource(ImagePickerDialog.ImageSource.SOURCE_UNSPLASH)
                            .imageListener((imageUrl) -> {
                                // A null URL means no image was picked. Nothing is saved, but this
                                // dialog still reopens.
                                if (imageUrl != null) {
                                    dashboardConfig.setBackgroundImage(imageUrl);
                                    EventBusHelper.post(new DeviceEvents.BackgroundChangedEvent());
                                }
                                // re-open after user is done
                                showBackgroundDialog(context, listener);
                            }).show(context);
                })
                .add(binding.mainLayout);

        int currentColor = dashboardConfig.getGridColor();
        new SettingView()
                .labelId(R.string.background_color)
                .value(UiUtils.colorToHex(currentColor))
                .listener(() -> {
                    dialog.dismiss();
                    int color = dashboardConfig.getGridColor();
                    // A result of 0 means no color was chosen, so the color value 0 is never saved
                    // from here.
                    showColorPickerDialog(context, color, true, (selectedColor) -> {
                        // only save when a color was selected
                        if (selectedColor != 0) {
                            dashboardConfig.setGridColor(selectedColor);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                        }
                        // re-open after user is done
                        showBackgroundDialog(context, listener);
                    });
                })
                .add(binding.mainLayout);

        int currentAlpha = dashboardConfig.getTileAlpha();
        // Tile alpha covers the full 0 to 255 range, and the slider maximum matches it.
        new SettingSliderView()
                .labelId(R.string.tile_transparency)
                .value(String.valueOf(currentAlpha))
                .showDivider(false)
                .progress(currentAlpha)
                .max(255)
                .sliderListener((state, progress) -> {
                    switch (state) {
                        // While the slider is held, the title is hidden and the dialog drops to
                        // 40% opacity so the tiles behind it show through. START_STOP restores
                        // both.
                        case STATE_START: {
                            // hide background so we can see transparency
                            binding.titleLayout.getRoot().setVisibility(View.INVISIBLE);
                            binding.getRoot().setAlpha(.4f);
                            break;
                        }
                        case START_STOP: {
                            binding.titleLayout.getRoot().setVisibility(View.VISIBLE);
                            binding.getRoot().setAlpha(1);
                            break;
                        }
                        case START_MOVING: {
                            // Each move is saved and the tiles reload, so the transparency changes
                            // live. The returned string becomes the slider's displayed value.
                            dashboardConfig.setTileAlpha(progress);
                            EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                            return String.valueOf(progress);
                        }
                    }
                    // All other slider states return null.
                    return null;
                })
                .add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }


    /**
     * Convenience overload that passes 0 for the extra int argument after titleId.
     */
    public static void showSliderDialog(Context context, int titleId, int labelId, String currentValue, int iconId, int currentProgress, int maxProgress, SettingSliderView.SliderListener sliderListener, AppDialog.AppDialogListener listener) {
        showSliderDialog(context, titleId, 0, labelId, currentValue, iconId, currentProgress, maxProgress, sliderListener, listener);
    }
}
