package com.norviro.hubitat.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.databinding.ActivityGeofenceBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceActivity
        extends BaseActivity
        implements LocationListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    public static final int REQUEST_LOCATION = 1999;
    public static final int REQUEST_ACTIVITY = 2000;
    public static final String PREF_HAS_ASKED_ACTIVITY = "PREF_HAS_ASKED_ACTIVITY";
    public static final String EXTRA_PROMPTED_LOCATION_PERMISSION = "EXTRA_PROMPTED_LOCATION_PERMISSION";
    public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION";
    // radius (in meters)
    public static final int DEFAULT_RADIUS = 200;
    private static final Logger log = LoggerFactory.getLogger(GeofenceActivity.class);
    private ActivityGeofenceBinding layout;
    private LocationManager locationManager;
    private GoogleMap map;
    private boolean hasReceivedCurrentLocation;
    private boolean hasAskedLocationPermission;
    private GeofenceLocation savedLocation;
    private Circle geofenceCircle;
    private GeofenceLocation currentLocation;
    private AppDialog dialog;
    private Marker geofenceMarker;
    private boolean isConfigured;
    private boolean isSatelliteView;

    public static Intent createIntent(Context context) {
        return new Intent(context, GeofenceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = ActivityGeofenceBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        savedLocation = GeofenceHelper.getLocation();

        if (savedInstanceState != null) {
            // restore any info
            currentLocation = GsonHelper.fromJson(savedInstanceState.getString(EXTRA_CURRENT_LOCATION), GeofenceLocation.class);
            hasAskedLocationPermission = savedInstanceState.getBoolean(EXTRA_PROMPTED_LOCATION_PERMISSION);
        }
        if (savedLocation != null && currentLocation == null) {
            // prefill current location from saved location
            currentLocation = new GeofenceLocation();
            currentLocation.lat = savedLocation.lat;
            currentLocation.lng = savedLocation.lng;
            currentLocation.rad = savedLocation.rad;
        }

        layout.controls.coordinatesText.setOnClickListener((View view) -> {
            if (currentLocation != null) {
                // move map to current location
                moveMapToLocation(currentLocation.lat, currentLocation.lng);
            }
        });

        layout.controls.coordinatesText.setOnLongClickListener((View view) -> {
            // update coordinates manually
            DialogHelper.showCoordinateDialog(this, currentLocation, (boolean confirmed, GeofenceLocation newLocation) -> {
                if (!confirmed) return;
                if (newLocation == null) {
                    // clearing geofence
                    GeofenceHelper.removeGeofence(this, (boolean response) -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                } else {
                    // updating geofence location
                    GeofenceHelper.addGeofence(this, newLocation, (boolean response) -> {
                        if (currentLocation == null) {
                            currentLocation = new GeofenceLocation();
                        }
                        currentLocation.lat = newLocation.lat;
                        currentLocation.lng = newLocation.lng;
                        currentLocation.rad = newLocation.rad;
                        // seekbar progress is the radius minus the 10m minimum
                        final int progress = currentLocation.rad - 10;
                        // this will call onProgressChanged
                        layout.controls.radiusSeekbar.setProgress(progress);
                        setGeofenceMarker(currentLocation);
                    });
                }
            });
            return true;
        });

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        layout.controls.mapTypeButton.setEnabled(false);
        layout.controls.mapTypeButton.setOnClickListener((View v) -> {
            // display as satellite or not
            isSatelliteView = !isSatelliteView;
            setMapType();
        });

        layout.controls.saveButton.setEnabled(false);
        layout.controls.saveButton.setOnClickListener((View v) -> {
            promptSave();
        });

        layout.controls.radiusSeekbar.setEnabled(false);
        // min 10m, max 1000m
        layout.controls.radiusSeekbar.setMax(1000 - 10);
        layout.controls.radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (geofenceCircle == null || currentLocation == null) return;
                int newRadius = progress + 10;
                currentLocation.rad = newRadius;
                geofenceCircle.setRadius(newRadius);
                updateCoordinatesText(currentLocation);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!GeofenceHelper.hasPermission(this)) {
            // prompt for location permission
            promptLocationPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !GeofenceHelper.hasActivityPermission(this) &&
                !PreferenceUtils.getPreferenceBool(PREF_HAS_ASKED_ACTIVITY)) {
            // prompt for activity permission (only needed for activity detection)
            promptActivityPermission();
        } else {
            // have location and activity permission; we can configure the map
            configureMap();
        }
    }

    @Override
    protected void refreshUi() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        locationManager.removeUpdates(this);
        dismissDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // preserve any unsaved geofence location
        if (currentLocation != null) {
            outState.putString(EXTRA_CURRENT_LOCATION, GsonHelper.toJson(currentLocation));
        }
        outState.putBoolean(EXTRA_PROMPTED_LOCATION_PERMISSION, hasAskedLocationPermission);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION) {
            log.debug("onRequestPermissionsResult: LOCATION, result:{}", GsonHelper.toJson(grantResults));
            if (GeofenceHelper.hasPermission(this)) {
                UiUtils.showSnackbar(this, R.string.permission_granted, false);
                // permission granted; lets continue and configure the map
                configureMap();
                // prompt for activity detection permission
                promptActivityPermission();
            } else {
                UiUtils.showSnackbar(this, R.string.permission_rejected, true);
                // show rationale info dialog and try again
                promptLocationPermission();
            }

        } else if (requestCode == REQUEST_ACTIVITY) {
            log.debug("onRequestPermissionsResult: ACTIVITY: result:{}", GsonHelper.toJson(grantResults));
            if (GeofenceHelper.hasActivityPermission(this)) {
                UiUtils.showSnackbar(this, R.string.permission_activity_granted, false);
            }
        }
    }

    /**
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        log.debug("onMapReady: ");
        map = googleMap;

        setMapType();
        map.setOnMapLongClickListener((LatLng latlng) -> {
            if (currentLocation == null) {
                currentLocation = new GeofenceLocation();
            }
            currentLocation.lat = latlng.latitude;
            currentLocation.lng = latlng.longitude;
            setGeofenceMarker(currentLocation);
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(@NonNull Marker marker) {
            }

            @Override
            public void onMarkerDrag(@NonNull Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(@NonNull Marker marker) {
                LatLng position = marker.getPosition();
                map.animateCamera(CameraUpdateFactory.newLatLng(position));
                if (currentLocation == null) {
                    currentLocation = new GeofenceLocation();
                }
                currentLocation.lat = position.latitude;
                currentLocation.lng = position.longitude;
                setGeofenceMarker(currentLocation);
            }
        });

        // permission may have been granted; lets continue and configure the map
        configureMap();

        if (savedLocation != null) {
            // display saved location with geofence drawn on map
            layout.controls.radiusSeekbar.setProgress(savedLocation.rad - 10);
            setGeofenceMarker(savedLocation);
        }
    }

    /**
     * configure map for user interaction
     * - show geofence on screen
     * - allow user to move, update, and save
     */
    private void configureMap() {
        if (isConfigured) {
            // updates may have been removed in onPause; request again if still needed
            if (!hasReceivedCurrentLocation) fetchLatestLocation();
            return;
        }
        if (map == null) return;
        if (!GeofenceHelper.hasPermission(this)) return;

        layout.controls.mapTypeButton.setEnabled(true);
        layout.controls.radiusSeekbar.setEnabled(true);
        layout.controls.saveButton.setEnabled(true);

        // show current location on map (permission has been granted)
        map.setMyLocationEnabled(true);
        map.setBuildingsEnabled(false);
        // request most recent location
        fetchLatestLocation();
        isConfigured = true;
    }

    /**
     * prompt user to allow location permission (with optional rationale dialog/viewer)
     */
    @SuppressWarnings("deprecation")
    private void promptLocationPermission() {
        dismissDialog();

        if (!hasAskedLocationPermission) {
            // first time asking... perform request now
            hasAskedLocationPermission = true;

            final String[] permissions;
            final int rationaleMessage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // If your app uses location services in the background, then you must request ACCESS_BACKGROUND_LOCATION.
                // This implies that your app also needs to request ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION.
                rationaleMessage = R.string.geofence_permission_q_desc;
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

            } else {
                rationaleMessage = R.string.geofence_permission_desc;
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            }

            dialog = new AppDialog(this)
                    .titleId(R.string.location_permission)
                    .messageId(rationaleMessage)
                    .listener((boolean confirmed) -> {
                        // this will show permission options
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION);
                    })
                    .show();
            // user should use buttons to take action
            dialog.getDialog().setCanceledOnTouchOutside(false);
        } else {
            // we've asked before; display dialog, and help user navigate to app details
            dialog = new AppDialog(this)
                    .titleId(R.string.location_permission)
                    .messageId(R.string.geofence_permission_desc)
                    .okButtonId(R.string.app_info)
                    .cancelButtonId(R.string.cancel)
                    .listener((boolean confirmed) -> {
                        if (confirmed) {
                            // navigate to system app settings
                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            final Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // cancelled; close panel
                            finish();
                        }
                    })
                    .show();
            // user should use buttons to take action
            dialog.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * prompt user to allow activity detection (so phone can sleep until user starts an activity)
     */
    private void promptActivityPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PreferenceUtils.setPreference(PREF_HAS_ASKED_ACTIVITY, true);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_ACTIVITY);
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.getDialog().dismiss();
            dialog = null;
        }
    }

    /**
     * fetch the most-recent location (helpful to "center" the map)
     */
    @SuppressWarnings("MissingPermission")
    private void fetchLatestLocation() {
        if (map == null) return;
        if (!GeofenceHelper.hasPermission(this)) {
            UiUtils.showSnackbar(this, R.string.geofence_permission_error, true);
            return;
        }
        // pick the best provider offering fine accuracy
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        final String bestLocationProvider = locationManager.getBestProvider(criteria, false);
        log.debug("fetchLatestLocation: provider:{}", bestLocationProvider);

        // listen for location callback (we'll remove later)
        locationManager.requestLocationUpdates(bestLocationProvider, 0, 0, this);
    }

    /**
     * move map to given coordinates
     */
    private void moveMapToLocation(double lat, double lng) {
        log.debug("moveMapToLocation: {}, {}", lat, lng);
        final LatLng coords = new LatLng(lat, lng);

        // 0 - world
        // 5 - landmass / continent
        // 10 - city
        // 15 - streets
        // 20 - buildings
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(coords, 16));

        if (savedLocation == null && currentLocation == null) {
            // no saved geofence location; just display center location as default geofence
            log.debug("moveMapToLocation: FIRST TIME SETTING LOCATION: {}, {}", lat, lng);
            currentLocation = new GeofenceLocation();
            currentLocation.lat = lat;
            currentLocation.lng = lng;
            currentLocation.rad = DEFAULT_RADIUS;
            layout.controls.radiusSeekbar.setProgress(DEFAULT_RADIUS - 10);
            setGeofenceMarker(currentLocation);
        }
    }

    private void setGeofenceMarker(final GeofenceLocation location) {
        final LatLng coords = new LatLng(location.lat, location.lng);
        // minimum radius is 10m
        final int radius = Math.max(location.rad, 10);

        if (geofenceMarker == null) {
            // show marker and circle
            final MarkerOptions markerOptions = new MarkerOptions().position(coords);
            geofenceMarker = map.addMarker(markerOptions);
            if (geofenceMarker != null) {
                geofenceMarker.setDraggable(true);
            }

            final int circleFillColor = getResources().getColor(R.color.geofence_fill_color);
            final int circleStrokeColor = getResources().getColor(R.color.geofence_stroke_color);
            final CircleOptions circleOptions = new CircleOptions()
                    .center(coords)
                    .radius(radius)
                    .fillColor(circleFillColor)
                    .strokeColor(circleStrokeColor)
                    .strokeWidth(2);
            geofenceCircle = map.addCircle(circleOptions);

        } else {
            // update existing marker and circle
            geofenceMarker.setPosition(coords);
            geofenceCircle.setCenter(coords);
            geofenceCircle.setRadius(radius);
        }

        // set description under map
        updateCoordinatesText(location);
    }

    private void updateCoordinatesText(GeofenceLocation location) {
        layout.controls.coordinatesText.setText(location.desc(false));
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        handleLocation(location);
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        if (locations.size() > 0) {
            handleLocation(locations.get(locations.size() - 1));
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

    /**
     * process location update
     */
    private void handleLocation(Location location) {
        if (map == null) return;
        final long diff = (System.currentTimeMillis() - location.getTime());
        final float accuracy = location.getAccuracy();
        log.debug("handleLocation: {}, diff:{}ms", Utils.locationDesc(location), diff);

        if (!hasReceivedCurrentLocation && accuracy < 100) {
            // only use the first accurate location
            hasReceivedCurrentLocation = true;
            moveMapToLocation(location.getLatitude(), location.getLongitude());
            // remove listener; we only care about one location update
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        return false;
    }

    private void setMapType() {
        if (map == null) return;
        // NORMAL – Default map type. Shows roads, schools, buildings, and the textual labels for things like parks and schools.
        // SATELLITE – Satellite imagery. The map displays high-resolution satellite images without the labels overlaid
        // TERRAIN – Topographic map type. The map displays elevation contours and colors, as well as textual labels and icons for the features.
        // HYBRID – Satellite imagery with roads and labels.
        map.setMapType(isSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        final int resId = isSatelliteView ? R.drawable.icon_geofence_default : R.drawable.icon_geofence_satellite;
        layout.controls.mapTypeButton.setImageResource(resId);
    }

    private void promptSave() {
        if (currentLocation == null) {
            log.debug("saveLocation: no location to save!");
            return;
        }
        if (!currentLocation.isValid()) {
            UiUtils.showSnackbar(this, R.string.invalid_geofence, true);
            return;
        }

        if (savedLocation == null || savedLocation.equals(currentLocation)) {
            // new location or didn't change; immediately save geofence
            addGeofence();

        } else {
            // new geofence location; ask for confirmation
            String message = getString(R.string.geofence_update_prompt, currentLocation);
            new AppDialog(this)
                    .titleId(R.string.geofence_update_location)
                    .message(message)
                    .cancelButtonId(R.string.cancel)
                    .listener((boolean confirmed) -> {
                        if (!confirmed) return;
                        addGeofence();
                    })
                    .show();
        }
    }

    private void addGeofence() {
        GeofenceHelper.addGeofence(this, currentLocation, (boolean response) -> {
            if (response) {
                // close activity
                setResult(Activity.RESULT_OK);
                // start activity detection in background
                GeofenceHelper.startActivityDetection(getApplicationContext());
                finish();
            }
        });
    }
}
