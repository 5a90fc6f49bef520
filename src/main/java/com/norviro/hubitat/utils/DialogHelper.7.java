package com.norviro.hubitat.utils;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogGenericBinding;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.device.DeviceImageView;
import com.norviro.hubitat.ui.views.device.DeviceVideoView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for showing various dialogs
 */
public class DialogHelper {
    private static final Logger log = LoggerFactory.getLogger(DialogHelper.class);

    /**
     * This receives the chosen refresh interval in seconds; 0 means refresh is disabled.
     */
    public interface NumberInputListener {
        void onValueSubmitted(int val);
    }

    /**
     * Add a calendar device (or update existing calendar)
     *
     * @param context  current context
     * @param device   calendar device to add or update
     * @param listener listener to call when adding is done
     */
    public static void showCalendarDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // With an invalid context this returns without showing anything, and listener is never
        // called.
        if (!Utils.isContextValid(context)) return;
        String defaultUrl = device.getAttributeStr("url");
        new InputDialog(context)
                .titleId(R.string.calendar)
                .messageId(R.string.calendar_url)
                .defaultValue(defaultUrl)
                .multiline(true)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        // Only URI syntax is checked, so relative or scheme-less input is accepted
                        // as well.
                        try {
                            new URI(input);
                            return true;
                        } catch (URISyntaxException ignored) {
                        }
                        return false;
                    }

                    @Override
                    public void onSubmit(String input) {
                        if (input != null) {
                            device.setAttribute("url", input);
                            // update device name if not explicitly set
                            if (device.label == null) {
                                device.label = "Calendar";
                            }
                            // add/update device
                            addDevice(context, device);
                        }
                        // A null input means the dialog was cancelled, so the listener is told
                        // false and device is left unchanged.
                        listener.onDialogDismissed(input != null);
                    }
                })
                .show();
    }

    /**
     * show "add video tile" dialog to enter video URL
     */
    public static void showVideoDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        String defaultUrl = device.getAttributeStr("url");
        new InputDialog(context)
                .titleId(R.string.type_video)
                .messageId(R.string.video_url_desc)
                .defaultValue(defaultUrl)
                .multiline(true)
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public boolean isInputValid(String input) {
                        try {
                            new URI(input);
                            return true;
                        } catch (URISyntaxException ignored) {
                        }
                        return false;
                    }

                    @Override
                    public void onSubmit(String input) {
                        if (input != null) {
                            device.setAttribute("url", input);
                            // update device name if not explicitly set
                            DeviceVideoView.LoginInfo loginInfo = DeviceVideoView.parseLoginDetails(input);
                            // When the URL yields no login details, the existing label is kept.
                            if (loginInfo != null) {
                                device.label = "Video: " + loginInfo.uri;
                            }
                            // add/update device
                            addDevice(context, device);
                        }
                        listener.onDialogDismissed(input != null);
                    }
                })
                .show();
    }

    /**
     * show "add image tile" dialog to enter image URL
     */
    public static void showImageDialog(Context context, HubitatDevice device, @Nullable AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, R.string.image_options, R.drawable.device_image, listener);
        }
        // content
        String defaultUrl = device.getAttributeStr("url");
        final SettingView urlSetting = new SettingView()
                .labelId(R.string.url)
                .value(defaultUrl)
                .iconId(R.drawable.device_image)
                .add(binding.mainLayout);
        urlSetting.listener(() -> {
            new InputDialog(context)
                    .titleId(R.string.image_tile)
                    .defaultValue(urlSetting.getValue())
                    .multiline(true)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String input) {
                            if (input != null) {
                                // Only the setting row is updated here. device is not changed
                                // until OK passes validation.
                                urlSetting.value(input);
                            }
                        }
                    })
                    .show();
        });
        // show a list of sample images to pick from
        new SettingView()
                .labelId(R.string.examples)
                .iconId(R.drawable.icon_help)
                .listener(() -> {
                    // imageNames and imageUrls are parallel arrays: entry i of one matches entry i
                    // of the other. Both hold 15 entries, and an addition or reordering must be
                    // made in both.
                    final String[] imageNames = new String[]{
                            "NOAA - Alaska",
                            "NOAA - Pacific North West",
                            "NOAA - Pacific South West",

                            "NOAA - Northern Rockies",
                            "NOAA - Southern Rockies",
                            "NOAA - Upper Mississippi Valley",

                            "NOAA - Southern Plains",
                            "NOAA - Southern Mississippi Valley",
                            "NOAA - Central Great Lakes",

                            "NOAA - North East",
                            "NOAA - South East",
                            "NOAA - Canada",


                            "Charlotte - 5 day",
                            "Charlotte - 7 day",
                            "Charlotte - WCNC Radar",
                    };
                    final String[] imageUrls = new String[]{
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/cak/Sandwich/GOES17-CAK-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/pnw/Sandwich/GOES17-PNW-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES17/ABI/SECTOR/psw/Sandwich/GOES17-PSW-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/nr/Sandwich/GOES16-NR-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/sr/Sandwich/GOES16-SR-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/umv/Sandwich/GOES16-UMV-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/sp/Sandwich/GOES16-SP-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/smv/Sandwich/GOES16-SMV-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/cgl/Sandwich/GOES16-CGL-Sandwich-600x600.gif",

                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/ne/Sandwich/GOES16-NE-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/se/Sandwich/GOES16-SE-Sandwich-600x600.gif",
                            "https://cdn.star.nesdis.noaa.gov/GOES16/ABI/SECTOR/can/Sandwich/GOES16-CAN-Sandwich-1125x560.gif",

                            "http://mediaweb.wsoctv.com/weather/5day.jpg",
                            "https://webpubcontent.raycommedia.com/wbtv/weather/7day.jpg",
                            "https://cdn.tegna-media.com/wcnc/weather/animated-loops/ssite/880x660/scharlotte.gif",
                    };
                    OptionsDialog optionsDialog = new OptionsDialog(context);
                    optionsDialog
                            .titleId(R.string.examples)
                            .choiceArr(imageNames)
                            .optionListener((optionIdx) -> {
                                // set URL in main dialog
                                if (optionIdx >= 0) {
                                    String url = imageUrls[optionIdx];
                                    urlSetting.value(url);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);
        // refresh rate
        final SettingView refreshRateView = addRefreshRateSetting(context,
                device.getAttributeInt("refreshInterval"),
                null).add(binding.mainLayout);
        refreshRateView.showDivider(false);
        {
            // button bar
            AppDialog.setupButtons(null, binding.buttonsLayout, R.string.ok, R.string.cancel, (ok) -> {
                if (!ok) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogDismissed(false);
                    return;
                }
                String defaultName = device.getName();
                if (TextUtils.isEmpty(defaultName)) {
                    defaultName = context.getString(R.string.image_tile);
                }
                // verify URL is valid
                String url = urlSetting.getValue();
                // Emptiness is checked first because an empty string still parses as a URI.
                if (TextUtils.isEmpty(url)) {
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }
                try {
                    new URI(url);
                } catch (URISyntaxException e) {
                    log.error("showImageDialog: URISyntaxException: {}, {}", url, e.getMessage());
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }
                // The fallback of 300 seconds matches the 5-minute default used by
                // addRefreshRateSetting.
                int refreshInterval = refreshRateView.getExtraInt(300);

                dialog.dismiss();
                // Name and label are both overwritten. An existing name survives only because
                // defaultName starts from device.getName().
                device.name = defaultName;
                device.label = defaultName;
                device.setAttribute("url", url);
                device.setAttribute("urlType", DeviceImageView.UrlType.TYPE_IMAGEVIEW.name());
                device.setAttribute("refreshInterval", refreshInterval);
                // wide mode for image tile by default
                DashboardConfig.getInstance().setWideMode(device.id, true);
                // add/update device
                addDevice(context, device);
            });
        }
        AppDialog.showDialog(dialog);
    }

    /**
     * show "add radar tile" dialog
     */
    public static AlertDialog showRadarDialog(Context context, HubitatDevice existingDevice, boolean fetchLocation, AppDialog.AppDialogListener listener) {
        // This returns null without calling listener when the context is no longer valid.
        if (!Utils.isContextValid(context)) return null;
        final HubitatDevice device = createDeviceIfNecessary(existingDevice, "ID_RADAR");
        // This is only true when existingDevice was null and a new device was created. Only new
        // radar tiles get the defaults below; an existing device keeps its own values.
        if (device != existingDevice) {
            // new radar device
            final int defaultInterval = (int) TimeUnit.HOURS.toSeconds(1);
            device.setAttribute("refreshInterval", defaultInterval);
            device.setAttribute("tileWidth", 2);
        }

        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, R.string.type_radar, R.drawable.device_radar, listener);
        }

        {
            // check for location access / auto-fill lat/lng if necessary
            if (fetchLocation && DeviceUtils.hasLocationPermission(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String provider = locationManager.getBestProvider(criteria, true);
                // Any exception from the provider lookup is logged and the dialog is still shown
                // without auto-filled coordinates. This includes the case where no provider is
                // enabled.
                try {
                    Location lastLocation = locationManager.getLastKnownLocation(provider);
                    // if no location is known, trigger new request
                    if (lastLocation == null) {
                        // getCurrentLocation needs API 30. On older releases the dialog is shown
                        // with whatever coordinates device already has.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            UiUtils.showToast(context, "fetching location...");
                            // The dialog is not built on this path. The callback rebuilds it with
                            // fetchLocation false, which stops it from requesting a location
                            // again. It does this even when location is null, so the user still
                            // gets the dialog, just without coordinates.
                            locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), (location) -> {
                                // new location received (or null)
                                log.debug("showRadarDialog: GOT: {}", location);
                                if (location != null) {
                                    // Coordinates are stored as strings, matching the values
                                    // entered through the lat/lng input dialogs.
                                    device.setAttribute("hd-lat", String.valueOf(location.getLatitude()));
                                    device.setAttribute("hd-lng", String.valueOf(location.getLongitude()));
                                }
                                log.debug("showRadarDialog: auto-fetch location: {}", GsonHelper.toJson(device));
                                showRadarDialog(context, device, false, listener);
                            });
                            // Returning null here means the caller gets no dialog back. It is
                            // created later by the callback's call to showRadarDialog.
                            return null;
                        } else {
                            UiUtils.showToast(context, "no location found!");
                        }
                    } else {
                        // use last known location
                        device.setAttribute("hd-lat", String.valueOf(lastLocation.getLatitude()));
                        device.setAttribute("hd-lng", String.valueOf(lastLocation.getLongitude()));
                        log.debug("showRadarDialog: auto-fetch location: {}", GsonHelper.toJson(device));
                    }
                } catch (Exception e) {
                    log.error("showRadarDialog: Exception: {}", e.getMessage());
                }
            }
        }
        // content
        // location
        final String defaultLat = device.getAttributeStr("hd-lat");
        new SettingView()
                .labelId(R.string.radar_lat)
                .value(defaultLat)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    // The radar dialog is closed before the input dialog opens and is rebuilt
                    // afterwards, so both are never open at once.
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.radar_lat)
                            .defaultValue(defaultLat)
                            .messageId(R.string.radar_lat_desc)
                            .inputListener(new InputDialog.FloatInputListener(-90, 90) {
                                @Override
                                public void onSubmit(String input) {
                                    if (input != null) {
                                        device.setAttribute("hd-lat", input);
                                    }
                                    // The radar dialog is rebuilt whether the input was submitted
                                    // or cancelled, and device carries the entered value. A
                                    // refresh rate picked in the old dialog but not confirmed is
                                    // not kept, because the rebuilt dialog reads refreshInterval
                                    // from device.
                                    showRadarDialog(context, device, false, listener);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);
        final String defaultLng = device.getAttributeStr("hd-lng");
        new SettingView()
                .labelId(R.string.radar_lng)
                .value(defaultLng)
                .iconId(R.drawable.device_radar)
                .listener(() -> {
                    dialog.dismiss();
                    new InputDialog(context)
                            .titleId(R.string.radar_lng)
                            .defaultValue(defaultLng)
                            .messageId(R.string.radar_lng_desc)
                            .inputListener(new InputDialog.FloatInputListener(-180, 180) {
                                @Override
                                public void onSubmit(String input) {
                                    if (input != null) {
                                        device.setAttribute("hd-lng", input);
                                    }
                                    showRadarDialog(context, device, false, listener);
                                }
                            })
                            .show();
                })
                .add(binding.mainLayout);

        new SettingView()
                .labelId(R.string.current_location)
                .iconId(R.drawable.icon_command)
                .valueIconId(R.drawable.icon_circle_right)
                .listener(() -> {
                    if (!DeviceUtils.hasLocationPermission(context)) {
                        AppDialog confirmDialog = new AppDialog(context);
                        confirmDialog
                                .titleId(R.string.current_location)
                                .messageId(R.string.radar_location_needed)
                                .listener((accepted) -> {
                                    // The permission request needs a MainActivity. With any other
                                    // context, confirming does nothing and the radar dialog stays
                                    // open.
                                    if (context instanceof MainActivity) {
                                        // close dialog, set state, and request to give app permission to fetch location
                                        dialog.dismiss();
                                        MainActivity activity = (MainActivity) context;
                                        // This records which dialog to show again, because the
                                        // radar dialog is dismissed while the permission prompt is
                                        // up.
                                        setDialogToDisplayOnResume(activity, MainActivity.DialogToDisplay.DIALOG_RADAR);
                                        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                                        // 1004 is the request code that comes back with the
                                        // permission result.
                                        ActivityCompat.requestPermissions(activity, perms, 1004);
                                    }
                                })
                                .show();
                    } else {
                        // refresh current dialog with location
                        dialog.dismiss();
                        // Permission is already granted, so the rebuilt dialog tries to fill in
                        // the coordinates right away.
                        showRadarDialog(context, device, true, listener);
                    }
                })
                .add(binding.mainLayout);

        // refresh rate
        Integer currRefreshRate = device.getAttributeInt("refreshInterval");
        final SettingView refreshRateView = addRefreshRateSetting(context, currRefreshRate, null).showDivider(false).add(binding.mainLayout);
        {
            // button bar
            AppDialog.setupButtons(dialog, binding.buttonsLayout, R.string.ok, R.string.cancel, (ok) -> {
                if (ok) {
                    // done!
                    if (TextUtils.isEmpty(device.name)) {
                        device.name = context.getString(R.string.type_radar);
                    }
                    device.setAttribute("refreshInterval", refreshRateView.getExtraInt(60));
                    // clear image refresh time so it's fetched immediately
                    device.setAttribute("lastRefresh", null);
                    // add/update device
                    addDevice(context, device);
                }
                if (listener != null) listener.onDialogDismissed(ok);
            });
        }
        return AppDialog.showDialog(dialog);
    }

    // return given device, or a new device with an available id based on the given id
    private static HubitatDevice createDeviceIfNecessary(HubitatDevice device, String baseId) {
        // A new device is created only when none was given. Its id is derived from baseId, so
        // repeated radar tiles do not share an id.
        if (device == null) {
            String id = findAvailableId(baseId);
            device = new HubitatDevice(id);
        }
        return device;
    }


    /**
     * show "url options" dialog to allow display of custom URL in device tile
     */
    public static void showUrlOptions(Context context, HubitatDevice device, int titleId, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;
        final AlertDialog dialog = AppDialog.createDialog(context, listener);
        DialogGenericBinding binding = DialogGenericBinding.inflate(LayoutInflater.from(context));
        dialog.setView(binding.getRoot());
        {
            // title bar
            AppDialog.setupTitle(dialog, binding.titleLayout, titleId, 0, listener);
        }
        // content
        String defaultUrl = device.getAttributeStr("url");
        final SettingView urlSetting = new SettingView()
                .labelId(R.string.url)
                .value(defaultUrl)
                .iconId(R.drawable.device_image)
                .add(binding.mainLayout);
        urlSetting.listener(() -> {
            new InputDialog(context)
                    .titleId(R.string.url)
                    .defaultValue(urlSetting.getValue())
                    .multiline(true)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String input) {
                            if (input != null) {
                                urlSetting.value(input);
                            }
                        }
                    })
                    .show();
        });
        // 15 minutes is 900 seconds. This is used when the device has no refreshInterval yet.
        final int defaultRefreshInterval = (int) TimeUnit.MINUTES.toSeconds(15);
        final SettingView refreshRateView = addRefreshRateSetting(context, device.getAttributeInt("refreshInterval", defaultRefreshInterval), null).add(binding.mainLayout);
        {
            // button bar
            AppDialog.setupButtons(null, binding.buttonsLayout, R.string.ok, R.string.cancel, buttonIdx -> {
                if (!buttonIdx) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogDismissed(false);
                    return;
                }

                // verify URL is valid (or empty)
                final String url = urlSetting.getValue();
                // An empty string parses as a URI, so an empty URL is accepted here. Catching
                // Exception rather than URISyntaxException also covers a null value.
                try {
                    new URI(url);
                } catch (Exception e) {
                    log.error("showUrlOptions: Exception: {}, {}", url, e.getMessage());
                    UiUtils.showToast(context, R.string.invalid_url);
                    return;
                }

                // The fallback is the same 900 seconds used to seed the setting.
                final int refreshInterval = refreshRateView.getExtraInt(defaultRefreshInterval);

                // default name based on type
                if (TextUtils.isEmpty(device.getName())) {
                    // The name comes from the device type only when no name is set, so an existing
                    // name is never replaced.
                    device.name = context.getString(device.getDeviceType().textId);
                }

                dialog.dismiss();
                device.setAttribute("url", url);
                device.setAttribute("refreshInterval", refreshInterval);
                // add/update device
                addDevice(context, device);
            });
        }
        AppDialog.showDialog(dialog);
    }

    // return view for "refresh rate" setting. callers need to call 'add()' to add it to a layout
    public static SettingView addRefreshRateSetting(Context context, @Nullable Integer currRefreshRate, @Nullable NumberInputListener listener) {
        // A missing interval defaults to 5 minutes, which is 300 seconds. extraData is then always
        // set from a non-null value.
        if (currRefreshRate == null) currRefreshRate = (int) TimeUnit.MINUTES.toSeconds(5);
        // formatTime takes milliseconds. The long multiply gives, for example, 300 s as 300000 ms.
        String refreshRate = Utils.formatTime(currRefreshRate * 1000L, "disabled", true);

        SettingView settingView = new SettingView();
        settingView
                .labelId(R.string.refresh_rate)
                .extraData(currRefreshRate)
                .value(refreshRate)
                .iconId(R.drawable.icon_refresh);
        settingView.listener(() -> {
            // labels and intervals are parallel and hold 12 entries each. The null interval marks
            // "custom..", which opens a free-entry dialog instead of storing a value.
            final String[] labels = new String[]{
                    "never",
                    "15 seconds",
                    "30 seconds",
                    "45 seconds",
                    "1 minute",
                    "15 minutes",
                    "30 minutes",
                    "45 minutes",
                    "1 hour",
                    "2 hours",
                    "5 hours",
                    "custom..",
            };
            // Intervals are in seconds. For example, 60 * 60 * 5 is 18000 for "5 hours", and 0 is
            // "never".
            final Integer[] intervals = new Integer[]{
                    0,
                    15,
                    30,
                    45,
                    60,
                    60 * 15,
                    60 * 30,
                    60 * 45,
                    60 * 60,
                    60 * 60 * 2,
                    60 * 60 * 5,
                    null,
            };
            // find currently selected value
            int currIdx = ArrayUtils.indexOf(intervals, settingView.getExtraInt(60 * 5));
            // show options dialog
            OptionsDialog optionsDialog = new OptionsDialog(context);
            optionsDialog
                    .titleId(R.string.refresh_rate)
                    .messageId(R.string.refresh_rate_select)
                    .choiceArr(labels)
                    .selectedIndex(currIdx)
                    .optionListener((optionIdx) -> {
                        if (optionIdx < 0) return;
                        Integer val = intervals[optionIdx];
                        if (val == null) {
                            // clicked "custom"
                            new InputDialog(context)
                                    .titleId(R.string.refresh_rate)
                                    .messageId(R.string.refresh_rate_seconds)
                                    .defaultValue(settingView.getExtraInt(60 * 5))
                                    .inputListener(new InputDialog.NumberInputListener(0, 100000) {
                                        @Override
                                        public void onSubmit(String input) {
                                            if (input != null) {
                                                int inputVal = TextUtils.getNumberInt(input);
                                                settingView.extraData(inputVal);
                                                String updateValue = Utils.formatTime(inputVal * 1000L, "never", true);
                                                settingView.value(updateValue);
                                                // The listener gets the value in seconds, just as
                                                // with a preset choice.
                                                if (listener != null) listener.onValueSubmitted(inputVal);
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // set selected value
                            settingView.extraData(val);
                            String updateValue = Utils.formatTime(val * 1000L, "never", true);
                            settingView.value(updateValue);
                            if (listener != null) listener.onValueSubmitted(val);
                        }
                    })
                    .show();
        });
        // The returned view is not attached to any layout; callers add it themselves.
        return settingView;
    }
}
