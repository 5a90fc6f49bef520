/*
 * Renders a dashboard tile for a location-tracking device, built from the device's latitude,
 * longitude, address, distance, avatar and lastUpdated attributes. setDevice turns these into a
 * multi-line status text, a circular avatar and a static map image that Glide loads from the
 * Google Static Maps API. It also wires icon clicks that open the map search URL or launch an
 * external app by package name. Edit options open the map options dialog or flip a metric flag
 * stored on the device, and both post a DeviceUpdatedEvent. Touches reach the child views only in
 * fullscreen mode.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceLife360Binding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLife360View extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceLife360View.class);
    /**
     * Device attribute key for the map zoom; setDevice falls back to 15 when the attribute is
     * missing.
     */
    public static final String MAP_ZOOM_LEVEL = "MAP_ZOOM_LEVEL";
    /**
     * Stored on the device as the string form of a boolean, so the toggle writes "true" or
     * "false".
     */
    public static final String USE_METRIC = "useMetric";
    public static final String PREF_GOOGLE_MAPS_API_KEY = "PREF_GOOGLE_MAPS_API_KEY";
    private LayoutDeviceLife360Binding customLayout;
    /**
     * Both display formats are static and shared by every tile: shortSdf gives the time only, and
     * longSdf adds month and day.
     */
    private static final SimpleDateFormat shortSdf = new SimpleDateFormat("h:mm aa", Locale.US);
    private static final SimpleDateFormat longSdf = new SimpleDateFormat("M/d h:mm aa", Locale.US);
    /**
     * Parses lastUpdated, which is expected in the same layout Date.toString produces.
     */
    private SimpleDateFormat lifeSdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

    public DeviceLife360View(Context context) {
        super(context);
    }

    public DeviceLife360View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceLife360View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view makes the inflated tile content children of the base DeviceView.
        customLayout = LayoutDeviceLife360Binding.inflate(inflater, this, true);
    }

    /**
     * This tile adds nothing to the display options dialog.
     */
    @Override
    public void addDisplayOptions(AlertDialog dialog, ViewGroup settingsLayout, AppDialog.AppDialogListener listener) {
    }

    /** show map options and metric toggle */
    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup settingsLayout, AppDialog.AppDialogListener listener) {
        Context context = getContext();
        new SettingView()
                .labelId(R.string.map_options).iconId(R.drawable.icon_google_maps)
                .listener(() -> {
                    // need to close this dialog before showing next one..
                    dialog.dismiss();
                    // The boolean result is ignored: an update is always posted, then the edit
                    // dialog is rebuilt so the user lands back where they started.
                    DialogHelper.showMapOptions(context, device, aBoolean -> {
                        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                        // re-open edit dialog
                        DialogHelper.showEditDialog(context, device, listener);
                    });
                })
                .add(settingsLayout);

        // A missing attribute reads as false, so new devices start in miles.
        boolean useMetric = device.getAttributeBoolean(USE_METRIC, false);
        new SettingToggleView()
                .labelId(R.string.use_metric)
                .isEnabled(useMetric)
                .iconId(R.drawable.icon_info)
                .toggleListener(isEnabled -> {
                    // The device is saved before the event is posted, so anything reacting to the
                    // event sees the persisted value.
                    device.setAttribute(USE_METRIC, String.valueOf(isEnabled));
                    HubitatManager.getInstance().saveDevice(device);
                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                })
                .add(settingsLayout);
    }

    @Override
    public void setDevice(final HubitatDevice device) {
        super.setDevice(device);
        // super.setDevice still runs with a null device; only the tile-specific rendering is
        // skipped.
        if (device == null) return;

        DashboardConfig dashboardConfig = DashboardConfig.getInstance();

        boolean useMetric = device.getAttributeBoolean(USE_METRIC, false);
        String latitude = device.getAttributeStr("latitude");
        String longitude = device.getAttributeStr("longitude");
        String mamberFriendlyName = device.getAttributeStr("mamberFriendlyName");
        String address1 = device.getAttributeStr("address1");
        // Only one distance attribute is read, chosen by the metric flag, so the unit suffix added
        // below always matches it.
        String distance = device.getAttributeStr(useMetric ? "distanceKm" : "distanceMiles");
        String avatar = device.getAttributeStr("avatar");
        String lastUpdated = device.getAttributeStr("lastUpdated");

        boolean isFullscreen = displayMode == DisplayMode.MODE_FULLSCREEN;

        // show if NOT fullscreen
        customLayout.nameTextView.setVisibility(isFullscreen ? GONE : VISIBLE);
        customLayout.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dashboardConfig.getNameTextSize());
        // Reuses the name text that the base layout's nameTextView already holds after
        // super.setDevice.
        customLayout.nameTextView.setText(layout.nameTextView.getText());

        StringBuilder statusTextSb = new StringBuilder();
        // The placeholder address "No Data" is skipped, compared without regard to case.
        if (!TextUtils.equalsIgnoreCase(address1, "No Data")) {
            addStatus(statusTextSb, address1);
        }
        // show "<distance> miles/km" on separate line (if not 0)
        if (TextUtils.notEmpty(distance) && !TextUtils.equals(distance, "0") && !TextUtils.equals(distance, "0.0")) {
            // Both "0" and "0.0" are hidden, but a value such as "0.00" would still show; with
            // metric on, "3.2" becomes the line "3.2 kM".
            addStatus(statusTextSb, distance + (useMetric ? " kM" : " mi"), "\n");
        }
        if (TextUtils.notEmpty(lastUpdated)) {
            try {
                // A timestamp that fails to parse is logged at debug level and left out; the
                // address and distance lines are kept.
                Date date = lifeSdf.parse(lastUpdated);
                // A time from today shows as the time only; any other day also gets month and day.
                String status = Utils.isDateToday(date) ? shortSdf.format(date) : longSdf.format(date);
                addStatus(statusTextSb, status, "\n");
            } catch (Exception e) {
                log.debug("setDevice: Exception: date:{}, {}", lastUpdated, e.getMessage());
            }
        }
        customLayout.life360Text.setText(statusTextSb.toString());

        // show image if specified
        boolean showAvatar = TextUtils.notEmpty(avatar);
        // The avatar is hidden when its URL is empty, and circleCrop makes Glide draw it as a
        // circle.
        customLayout.personImage.setVisibility(showAvatar ? VISIBLE : GONE);
        if (showAvatar) {
            Glide.with(this).load(avatar).circleCrop().into(customLayout.personImage);
        }

        // hide/show 'google maps' and 'life360' images based on size
        boolean showMapImage = isFullscreen || getColSpan() > 1;
        boolean showLife360 = DeviceUtils.isAppInstalled(getContext(), "com.life360.android.safetymapd");

        // leave room for edges
        // Left: avatar
        int leftPadding = showAvatar ? (int) dpToPx(45) : 5;
        // Right: google maps icon
        int rightPadding = showMapImage ? (int) dpToPx(45) : 5;
        ((MarginLayoutParams) customLayout.life360TextLayout.getLayoutParams()).setMargins(leftPadding, 0, rightPadding, 0);

        // The margins set just above match this visibility: 45 dp on the left when the avatar
        // shows, and 45 dp on the right when the map icon shows (fullscreen, or a tile spanning
        // more than one column); otherwise 5 raw pixels.
        customLayout.googleMapsImage.setVisibility(showMapImage ? VISIBLE : GONE);
        // only show if app is installed AND showMapImage
        customLayout.life360Image.setVisibility(showLife360 && showMapImage ? VISIBLE : GONE);

        boolean showMap = TextUtils.notEmpty(latitude) && TextUtils.notEmpty(longitude);
        // The map needs both coordinates; if either is empty, mapImage is hidden.
        customLayout.mapImage.setVisibility(showMap ? VISIBLE : GONE);
        if (showMap) {
            // zoom level (default 15)
            int zoomLevel = device.getAttributeInt(MAP_ZOOM_LEVEL, 15);

            String key = PreferenceUtils.getPreferenceStr(PREF_GOOGLE_MAPS_API_KEY);
            // When no key is saved in preferences, a fixed literal is sent in its place.
            if (TextUtils.isEmpty(key)) key = "YOUR_GOOGLE_MAPS_API_KEY";

            // latitude and longitude MUST be combined with a comma "," SEPARATED with no spaces!
            String position = latitude + "," + longitude;
            // The same "lat,lng" string centres a 700x700 road map and places a red marker on it;
            // zoom comes from MAP_ZOOM_LEVEL, 15 by default.
            String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                    "center=" + position +
                    "&zoom=" + zoomLevel +
                    "&size=" + "700x700" +
                    "&maptype=" + "roadmap" +
                    "&markers=" + "color:red|label:*|" + position +
                    "&key=" + key +
                    "";

            // load a square image sized to twice the item height
            int size = dashboardConfig.itemHeight * 2;

            // override(size) makes Glide decode to size by size pixels, so an itemHeight of 150
            // gives a 300x300 bitmap.
            Glide.with(this).load(Uri.parse(mapUrl)).override(size).into(customLayout.mapImage);

            // open google maps
            customLayout.googleMapsImage.setOnClickListener(v -> {
                String googleUrl = "https://www.google.com/maps/search/?api=1&query=" + position;

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
                    // NEW_TASK is required because the view's context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception ex) {
                    // A failure, such as no app able to handle the URL, is only logged; the tile
                    // keeps working.
                    log.error("openApplicationUrl: bad url:{}, {}", googleUrl, ex.getMessage());
                }
            });
        }

        // This listener is set even when the icon is hidden.
        customLayout.life360Image.setOnClickListener(v -> {
            try {
                // getLaunchIntentForPackage returns null when the package has no launch activity,
                // and the exception thrown by setFlags is then caught and logged below.
                Intent appIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.life360.android.safetymapd");
                appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(appIntent);
            } catch (Exception ex) {
                log.error("setDevice: showLife360: Exception: {}", ex.getMessage());
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true outside fullscreen routes every touch to this view itself, so the map,
        // icons and buttons cannot be tapped.
        if (displayMode == DisplayMode.MODE_FULLSCREEN) {
            return false;
        } else {
            // disable ALL touch events (map image, buttons, etc.)
            return true;
        }
    }

}
