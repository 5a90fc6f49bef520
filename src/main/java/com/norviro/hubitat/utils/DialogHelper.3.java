package com.norviro.hubitat.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.DeviceLogsActivity;
import com.norviro.hubitat.ui.activities.GeofenceActivity;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.activities.ScreenSaverActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the settings dialogs for presence tracking, manual geofence coordinates and the screen
 * saver. Each dialog reads its values once when built, so every change dismisses it and builds it
 * again through the same show method.
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    /**
     * Callback for the device picker. The picker asks which devices to list and which to
     * pre-check, then hands back the chosen devices.
     */
    public interface DeviceSelectionListener {
        boolean isDeviceSelected(HubitatDevice device);

        void onDevicesSelected(List<HubitatDevice> devices);

        boolean shouldShowDevice(HubitatDevice device);
    }

    /**
     * Result of the coordinate dialog. When isOk is true, a null location means the user asked to
     * delete the geofence.
     */
    public interface CoordinateListener {
        void onCoordinatesSelected(boolean isOk, GeofenceLocation location);
    }
    /**
     * Shows the presence tracking settings. The permission, notification and last-event rows
     * appear only while a geofence is enabled.
     */
    public static void showGeofenceDialog(Context context, AppDialog.AppDialogListener listener) {
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.presence_tracking, R.drawable.icon_location, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        boolean isGeofenceEnabled = GeofenceHelper.isEnabled(context);
        String geoFenceLocationStr = isGeofenceEnabled ? GeofenceHelper.getLocation().toString() : context.getString(R.string.geofence_select_location);
        new SettingView().labelId(R.string.geofence_location)
                .iconId(R.drawable.icon_location)
                .value(geoFenceLocationStr)
                .listener(() -> {
                    dialog.dismiss();
                    // Set the flag before leaving, so MainActivity reopens this dialog when the
                    // user returns from the map screen.
                    setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                    context.startActivity(GeofenceActivity.createIntent(context));
                })
                .longClickListener(() -> {
                    dialog.dismiss();
                    // manually enter coordinates
                    showCoordinateDialog(context, GeofenceHelper.getLocation(), (isOk, location) -> {
                        if (isOk) {
                            // (true, null) comes only from the delete prompt in the coordinate
                            // dialog.
                            if (location == null) {
                                GeofenceHelper.removeGeofence(context, success -> {
                                    showGeofenceDialog(context, listener);
                                });
                            } else {
                                GeofenceHelper.addGeofence(context, location, success -> {
                                    showGeofenceDialog(context, listener);
                                });
                            }
                        } else {
                            showGeofenceDialog(context, listener);
                        }
                    });
                })
                .add(binding.mainLayout);

        // virtual presence device
        HubitatDevice presenceDevice = GeofenceHelper.getPresenceDevice();
        String presenceDeviceStr = presenceDevice != null ? presenceDevice.getName() : context.getString(R.string.select_device);
        new SettingView().labelId(R.string.geofence_device)
                .iconId(R.drawable.device_phone_home)
                .value(presenceDeviceStr)
                .showDivider(isGeofenceEnabled)
                .listener(() -> {
                    dialog.dismiss();
                    // Opened as single-select, so only the first returned device is used.
                    showDeviceSelectionDialog(context, false, new DeviceSelectionListener() {
                        @Override
                        public boolean shouldShowDevice(HubitatDevice device) {
                            // only show Mobile Apps, devices with the "Switch" capability
                            // or devices with an "arrived" command (virtual presence device)
                            return TextUtils.equalsIgnoreCase(device.type, "Mobile App Device")
                                    || device.hasCapability("Switch")
                                    || device.hasCommand("arrived");
                        }
                        @Override
                        public boolean isDeviceSelected(HubitatDevice device) {
                            // Nothing is pre-checked, even if a presence device is already set.
                            return false;
                        }

                        @Override
                        public void onDevicesSelected(List<HubitatDevice> devices) {
                            // With a null list the stored device stays as it was, but the dialog
                            // is still reopened.
                            if (devices != null) {
                                HubitatDevice selectedDevice = devices.get(0);
                                GeofenceHelper.setPresenceDevice(selectedDevice);
                            }
                            showGeofenceDialog(context, listener);
                        }
                    });
                })
                .longClickListener(() -> {
                    // With no device set there is nothing to reset, so the dialog stays open.
                    if (presenceDevice == null) return;
                    dialog.dismiss();
                    AppDialog resetDialog = new AppDialog(context);
                    resetDialog.titleId(R.string.reset_device)
                            .messageId(R.string.reset_device_prompt)
                            .cancelButtonId(R.string.cancel)
                            .listener((isOk) -> {
                                if (isOk) {
                                    // clear virtual presence device
                                    GeofenceHelper.setPresenceDevice(null);
                                }
                                showGeofenceDialog(context, listener);
                            })
                            .show();
                })
                .add(binding.mainLayout);

        if (isGeofenceEnabled) {
            // isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices get no
            // row.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Activity.POWER_SERVICE);
                String packageName = context.getPackageName();

                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
                new SettingToggleView().labelId(R.string.ignore_battery_optimizations)
                        .isEnabled(isIgnoringBatteryOptimizations)
                        .iconId(R.drawable.icon_battery_level4)
                        .hintTextId(R.string.ignore_battery_optimizations_geofence)
                        .toggleListener((checked) -> {
                            // Set the flag and dismiss first, because both branches leave for a
                            // system screen.
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            dialog.dismiss();
                            if (checked) {
                                DeviceUtils.promptIgnoreBatteryOptimizations(context, checked);
                            } else {
                                // send to settings to manually change
                                DeviceUtils.showApplicationDetails(context, context.getPackageName());
                            }
                        })
                        .add(binding.mainLayout);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Q+ requires activity recognition permission
                boolean isActivityPermission = GeofenceHelper.hasActivityPermission(context);
                new SettingToggleView().labelId(R.string.activity_permission)
                        .isEnabled(isActivityPermission)
                        .iconId(R.drawable.device_motion_on)
                        .hintTextId(R.string.activity_permission_desc)
                        .toggleListener((checked) -> {
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            dialog.dismiss();
                            if (checked) {
                                // Assumes the context is an Activity; any other context fails the
                                // cast. 1006 is the request code the permission result comes back
                                // with.
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 1006);
                            } else {
                                // send to settings to manually change
                                DeviceUtils.showApplicationDetails(context, context.getPackageName());
                            }
                        }).add(binding.mainLayout);
            }
            // allow the user to show/hide notifications
            boolean showNotifications = GeofenceHelper.isShowNotifications();
            new SettingToggleView().labelId(R.string.geofence_show_notifications)
                    .iconId(R.drawable.icon_notification)
                    .isEnabled(showNotifications)
                    .toggleListener(GeofenceHelper::setShowNotifications)
                    .add(binding.mainLayout);

            int lastUpdateState = GeofenceHelper.getLastUpdateState();
            // A state of 0 means no transition has been recorded, so the row is hidden. 1 shows as
            // ENTER and any other value as EXIT.
            if (lastUpdateState != 0) {
                long lastUpdateTime = GeofenceHelper.getLastUpdateTime();
                Date date = new Date(lastUpdateTime);
                // Time of day only, for example "3:05:07 PM". Locale.US keeps the AM/PM marker in
                // English.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a", Locale.US);
                // 1 == enter transition
                String lastUpdateValue = (lastUpdateState == 1 ? "ENTER" : "EXIT")
                        + " @ " + sdf.format(date);
                new SettingView().labelId(R.string.device_activity)
                        .iconId(R.drawable.icon_list)
                        .value(lastUpdateValue)
                        .showDivider(false)
                        .listener(() -> {
                            dialog.dismiss();
                            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_GEOFENCE);
                            // Opens the logs screen with the "geofence: " string.
                            context.startActivity(DeviceLogsActivity.createIntent(context, "geofence: "));
                        }).add(binding.mainLayout);
            }
        }

        AppDialog.showDialog(dialog);
    }

    /**
     * Returns false and sets nothing when the context is not MainActivity. In that case nothing
     * reopens the dialog later. All callers here ignore the result.
     */
    private static boolean setDialogToDisplayOnResume(Context context, MainActivity.DialogToDisplay dialog) {
        // set a flag so MainActivity reopens this dialog when it resumes
        if (context instanceof MainActivity) {
            ((MainActivity) context).setDialogToDisplayOnResume(dialog);
            return true;
        }
        return false;
    }

    /**
     * Edits latitude, longitude and radius, or asks to delete the location. A null location starts
     * from a default-constructed GeofenceLocation.
     */
    public static void showCoordinateDialog(Context context, GeofenceLocation location, CoordinateListener listener) {
        // Work on a copy, so the caller's location is untouched until OK succeeds.
        GeofenceLocation defValue = new GeofenceLocation();
        if (location != null) {
            defValue.lat = location.lat;
            defValue.lng = location.lng;
            defValue.rad = location.rad;
        }

        AlertDialog dialog = AppDialog.createDialog(context, null);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.coordinates, R.drawable.icon_location,
                (isOk) -> listener.onCoordinatesSelected(false, null));
        String latStr = String.valueOf(defValue.lat);
        SettingView latSetting = new SettingView().labelId(R.string.radar_lat)
                .value(latStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);

        latSetting.listener(() -> {
            InputDialog latDialog = new InputDialog(context).titleId(R.string.radar_lat).defaultValue(latStr)
                    .messageId(R.string.radar_lat_desc).inputListener(
                            new InputDialog.FloatInputListener(-90.0f, 90.0f) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    // A null input changes nothing, so the row keeps its previous
                                    // value.
                                    if (inputStr != null) {
                                        latSetting.value(inputStr);
                                    }
                                }
                            });
            latDialog.show();
        });
        String lngStr = String.valueOf(defValue.lng);
        SettingView lngSetting = new SettingView().labelId(R.string.radar_lng)
                .value(lngStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);
        lngSetting.listener(() -> {
            InputDialog lngDialog = new InputDialog(context).titleId(R.string.radar_lng).defaultValue(lngStr)
                    .messageId(R.string.radar_lng_desc).inputListener(
                            new InputDialog.FloatInputListener(-180.0f, 180.0f) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    if (inputStr != null) {
                                        lngSetting.value(inputStr);
                                    }
                                }
                            });
            lngDialog.show();
        });
        String radStr = String.valueOf(defValue.rad);
        SettingView radiusSetting = new SettingView().labelId(R.string.radius)
                .value(radStr)
                .iconId(R.drawable.icon_location)
                .add(binding.mainLayout);
        radiusSetting.listener(() -> {
            InputDialog radDialog = new InputDialog(context).titleId(R.string.radius).defaultValue(radStr)
                    .messageId(R.string.radius_desc).inputListener(
                            new InputDialog.NumberInputListener(0, 10000) {
                                @Override
                                public void onSubmit(String inputStr) {
                                    if (inputStr != null) {
                                        radiusSetting.value(inputStr);
                                    }
                                }
                            });
            radDialog.show();
        });
        new SettingView().labelId(R.string.delete_location)
                .iconId(R.drawable.icon_x)
                .showDivider(false)
                .listener(() -> {
                    new AppDialog(context)
                            .titleId(R.string.delete_location).messageId(R.string.delete_location_desc)
                            .cancelButtonId(R.string.cancel)
                            .listener((isOk) -> {
                                // This closes the coordinate dialog whichever answer is given.
                                // isOk passes through, so declining reports (false, null) and the
                                // caller reopens its dialog.
                                dialog.dismiss();
                                // null == delete
                                listener.onCoordinatesSelected(isOk, null);
                            })
                            .show();
                })
                .add(binding.mainLayout);

        AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel,
                (isOk) -> {
                    if (isOk) {
                        // The row texts are the only source of the entered values, so they are
                        // parsed here.
                        try {
                            defValue.lat = Float.parseFloat(latSetting.getValue());
                            defValue.lng = Float.parseFloat(lngSetting.getValue());
                            defValue.rad = Integer.parseInt(radiusSetting.getValue());
                            listener.onCoordinatesSelected(true, defValue);
                            return;
                        } catch (Exception e) {
                            log.error("promptCoordinates: {}", e.getMessage());
                        }
                    }
                    // Reached on cancel or failed parsing. It reports false with the copy, not
                    // null, so the caller does not delete anything.
                    listener.onCoordinatesSelected(false, defValue);
                });
        AppDialog.showDialog(dialog);
    }

    /**
     * Shows the screen saver settings. Every sub-dialog returns here by calling this method again.
     */
    public static void showScreenSaverDialog(Context context, AppDialog.AppDialogListener listener) {
        // Does nothing if the context is no longer valid.
        if (!Utils.isContextValid(context)) return;

        DashboardConfig config = DashboardConfig.getInstance();

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        @SuppressLint("InflateParams") DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(binding.getRoot());

        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.screensaver, R.drawable.icon_screensaver, listener);
        AppDialog.setupButtons(dialog, binding.buttonsLayout, 0, 0, listener);

        long timeOut = config.screenSaverTimeout;
        // Minutes are truncated. For example, 90000 ms becomes 1 minute, so the slider starts at
        // 1.
        int timeoutMins = (int) TimeUnit.MILLISECONDS.toMinutes(timeOut);
        String timeOutStr = Utils.formatTime(timeOut, "Disabled", true);
        new SettingView().labelId(R.string.screensaver_timeout).hintTextId(R.string.screensaver_timeout_desc).value(timeOutStr).iconId(R.drawable.icon_clock).listener(() -> {
            dialog.dismiss();
            showSliderDialog(context, R.string.screensaver, R.string.screensaver_timeout_desc,
                    R.string.screensaver_timeout, timeOutStr, R.drawable.device_image,
                    timeoutMins, 60,
                    (isOk, value) -> {
                        // Slider minutes are saved as milliseconds: 5 becomes 300000.
                        long timeoutMs = TimeUnit.MINUTES.toMillis(value);
                        config.setScreenSaverTimeout(timeoutMs);
                        return Utils.formatTime(timeoutMs, "Disabled", true);
                    },
                    (isOk) -> {
                        // show again
                        showScreenSaverDialog(context, listener);
                    });
        }).add(binding.mainLayout);

        // Wake on motion needs the front camera, so without one the motion rows are hidden.
        if (DeviceUtils.hasFrontCamera(context)) {
            boolean useMotion = DashboardConfig.getInstance().isWakeUsingMotion();
            new SettingToggleView().labelId(R.string.wake_on_motion).hintTextId(R.string.wake_on_motion_desc)
                    .isEnabled(useMotion)
                    .iconId(R.drawable.device_motion_on)
                    .toggleListener(
                            (isChecked) -> {
                                dialog.dismiss();
                                // check permission
                                config.setWakeUsingMotion(isChecked);
                                // The prompt appears only when turning on, without camera
                                // permission, from an Activity. In every other case the dialog
                                // simply reopens.
                                if (isChecked && !DeviceUtils.hasPermission(context, Manifest.permission.CAMERA) && context instanceof Activity) {
                                    log.debug("promptCameraPermission:");
                                    Activity activity = (Activity) context;
                                    AppDialog appDialog = new AppDialog(context)
                                            .titleId(R.string.camera_permission).messageId(R.string.camera_permission_desc)
                                            .cancelButtonId(R.string.cancel)
                                            .listener((isOk2) -> {
                                                if (isOk2) {
                                                    // This dialog is not reopened after the permission
                                                    // request. 2934 is the request code the result comes
                                                    // back with.
                                                    dialog.dismiss();
                                                    ActivityCompat.requestPermissions(activity,
                                                            new String[]{Manifest.permission.CAMERA},
                                                            2934);
                                                } else {
                                                    // continue without asking for permission
                                                    showScreenSaverDialog(context, listener);
                                                }
                                            });
                                    appDialog.show();
                                } else {
                                    showScreenSaverDialog(context, listener);
                                }
                            }
                    ).add(binding.mainLayout);

            // Sensitivity and minimum brightness only apply while motion wake is on, so they are
            // shown only then.
            if (useMotion) {
                int sensitivity = config.getMotionSensitivity();
                String sensitivityStr = String.valueOf(sensitivity);
                new SettingView().labelId(R.string.screensaver_motion_sensitivity).hintTextId(R.string.screensaver_motion_sensitivity_desc).iconId(R.drawable.icon_placeholder).value(sensitivityStr).listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.screensaver, R.string.screensaver_motion_sensitivity_desc,
                            R.string.screensaver_motion_sensitivity,
                            sensitivityStr, R.drawable.device_image,
                            sensitivity, 30,
                            (isOk, value) -> {
                                config.setMotionSensitivity(value);
                                return String.valueOf(value);
                            },
                            (isOk) -> {
                                // show again
                                showScreenSaverDialog(context, listener);
                            });
                }).add(binding.mainLayout);
                int brightness = config.getMotionMinBrightness();
                String brightnessStr = String.valueOf(brightness);
                new SettingView().labelId(R.string.screensaver_motion_min_brightness).hintTextId(R.string.screensaver_motion_min_brightness_desc).iconId(R.drawable.icon_placeholder).value(brightnessStr).listener(() -> {
                    dialog.dismiss();
                    showSliderDialog(context, R.string.screensaver, R.string.screensaver_motion_min_brightness_desc,
                            R.string.screensaver_motion_min_brightness,
                            brightnessStr, R.drawable.device_image,
                            brightness, 1500,
                            (isOk, value) -> {
                                config.setMotionMinBrightness(value);
                                return String.valueOf(value);
                            },
                            (isOk) -> {
                                // show again
                                showScreenSaverDialog(context, listener);
                            });
                }).add(binding.mainLayout);
            }
        }


        List<String> deviceIds = config.getWakeOnDeviceList();
        List<HubitatDevice> deviceList = HubitatManager.getInstance().getDevicesByIdList(deviceIds);
        // Names are joined with ", ", for example "Front Door, Hallway". An empty list shows an
        // empty value.
        StringBuilder deviceStr = new StringBuilder();
        for (HubitatDevice device : deviceList) {
            if (deviceStr.length() > 0) {
                deviceStr.append(", ");
            }
            deviceStr.append(device.getName());
        }
        new SettingView().labelId(R.string.wake_on_device).hintTextId(R.string.wake_on_device_hint).value(deviceStr.toString()).iconId(R.drawable.icon_clock).listener(() -> {
            dialog.dismiss();
            // The list is read again on click. It is null-checked, since a null list means nothing
            // is pre-checked.
            List<String> idList = config.getWakeOnDeviceList();
            // Multi-select, with every device listed.
            showDeviceSelectionDialog(context, true, new DeviceSelectionListener() {
                @Override
                public boolean isDeviceSelected(HubitatDevice device) {
                    return idList != null && idList.contains(device.id);
                }

                @Override
                public void onDevicesSelected(List<HubitatDevice> devices) {
                    List<String> selectedIds = HubitatUtils.deviceListToIdList(devices);
                    config.setWakeOnDeviceList(selectedIds);
                    // Posts an event so other listeners pick up the new wake device list.
                    EventBusHelper.post(new DeviceEvents.ScreenSaverSettingsChangedEvent());
                    showScreenSaverDialog(context, listener);
                }

                @Override
                public boolean shouldShowDevice(HubitatDevice device) {
                    return true;
                }
            });
        }).add(binding.mainLayout);

        new SettingView().labelId(R.string.test_screensaver).iconId(R.drawable.icon_command).showDivider(false).listener(() -> {
            dialog.dismiss();

            // test screen saver
            Intent intent = ScreenSaverActivity.createIntent(context, false);
            // Set the flag before starting the activity, so this dialog comes back when the test
            // screen saver closes.
            setDialogToDisplayOnResume(context, MainActivity.DialogToDisplay.DIALOG_SCREEN_SAVER);
            context.startActivity(intent);
        }).add(binding.mainLayout);

        AppDialog.showDialog(dialog);
    }

}
