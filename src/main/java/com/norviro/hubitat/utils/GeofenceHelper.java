/*
 * Manages one circular geofence and the preferences around it. The location is kept as JSON, the
 * presence device by its id, and there are keys for the notification toggle, the last update state
 * and its time. addGeofence registers the region with the Play services geofencing client, which
 * sends enter and exit transitions as broadcasts to GeofenceReceiver. The location is saved only
 * after registration succeeds, and removeGeofence clears it only after removal succeeds. isEnabled
 * needs both the location permissions and a saved location, and it gates the throttled WorkManager
 * location check, activity recognition and the cleanup done on logout.
 */
package com.norviro.hubitat.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.services.ActivityResultService;
import com.norviro.hubitat.services.BackgroundWorker;
import com.norviro.hubitat.services.GeofenceReceiver;
import com.norviro.hubitat.ui.dialogs.AppDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceHelper {
    private static final Logger log = LoggerFactory.getLogger(GeofenceHelper.class);

    /**
     * Interval passed to ActivityRecognition in startActivityDetection, so activity results arrive
     * about every 30 seconds.
     */
    private static final long DETECTION_INTERVAL_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

    public static final String EXTRA_IS_ENTER_EVENT = "EXTRA_IS_ENTER_EVENT";

    /**
     * Keys for PreferenceUtils; changing any string value leaves settings already saved under the
     * old key unreadable.
     */
    public static final String PREF_GEOFENCE_LOCATION = "PREF_GEOFENCE_LOCATION";
    public static final String PREF_PRESENCE_DEVICE = "PREF_PRESENCE_DEVICE";
    public static final String PREF_GEOFENCE_SHOW_NOTIFICATIONS = "PREF_GEOFEICE_SHOW_NOTIFICATIONS";
    public static final String PREF_GEOFENCE_LAST_UPDATE_STATE = "PREF_GEOFENCE_LAST_UPDATE_STATE";
    public static final String PREF_GEOFENCE_LAST_UPDATE_TIME = "PREF_GEOFENCE_LAST_UPDATE_TIME";
    public static final String PREF_LAST_LOCATION_CHECK = "PREF_LAST_LOCATION_CHECK";

    // request id (can only have one..)
    public static final String GEOFENCE_ID = "geofence-id";
    /**
     * Request code for the broadcast PendingIntent that carries geofence transitions to
     * GeofenceReceiver.
     */
    public static final int REQUEST_GEOFENCE_EVENT = 1002;
    public static final int MIN_ACCURACY_REQUIRED = 100;

    public static final String GEOFENCE_LOG_PREFIX = "geofence";
    /**
     * Throttle window for fetchLocationUpdates; the check uses <=, so a call exactly 60 seconds
     * after the last check is still ignored.
     */
    public static final long MIN_LOCATION_CHECK_TIME = TimeUnit.SECONDS.toMillis(60);

    // region CONFIG
    public static @Nullable GeofenceLocation getLocation() {
        // Read back from the JSON that setGeofenceLocation writes; callers such as isEnabled treat
        // a null result as no geofence being set up.
        String locStr = PreferenceUtils.getPreferenceStr(PREF_GEOFENCE_LOCATION);
        return GsonHelper.fromJson(locStr, GeofenceLocation.class);
    }

    public static void setGeofenceLocation(@Nullable GeofenceLocation location) {
        // Null removes the key rather than saving JSON for null, so getLocation and isEnabled then
        // report no geofence.
        if (location == null) {
            PreferenceUtils.removePreference(PREF_GEOFENCE_LOCATION);
        } else {
            PreferenceUtils.setPreference(PREF_GEOFENCE_LOCATION, GsonHelper.toJson(location));
        }
    }

    public static @Nullable HubitatDevice getPresenceDevice() {
        String presenceDeviceId = PreferenceUtils.getPreferenceStr(PREF_PRESENCE_DEVICE);
        // Only the id is saved, so the device is looked up again on every call in HubitatManager's
        // current device list.
        return HubitatManager.getInstance().getDeviceById(presenceDeviceId);
    }

    public static void setPresenceDevice(@Nullable HubitatDevice device) {
        PreferenceUtils.setPreference(PREF_PRESENCE_DEVICE, device != null ? device.id : null);
    }

    /**
     * Checks only for GPS hardware; permissions are checked separately in hasPermission.
     */
    public static boolean isSupported(Context context) {
        // require GPS hardware
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isEnabled(Context context) {
        // there is a geofence
        return hasPermission(context) && (getLocation() != null);
    }

    public static boolean hasPermission(Context context) {
        // Fine location is always needed; background location is an extra runtime permission only
        // from API 29, so older versions pass after the first check.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) return false;
        // require background location on 29+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                return false;
            }
        }
        return true;
    }

    // Android 10 (API level 29)+ requires new Activity Detection permission
    public static boolean hasActivityPermission(Context context) {
        // ACTIVITY_RECOGNITION is a runtime permission only from API 29; below that this always
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!DeviceUtils.hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
                return false;
            }
        }
        return true;
    }

    public static void setShowNotifications(boolean showNotifications) {
        // show notifications when device goes in/out of geofence
        PreferenceUtils.setPreference(PREF_GEOFENCE_SHOW_NOTIFICATIONS, showNotifications);
    }

    public static boolean isShowNotifications() {
        // Defaults to true, so notifications are on until the user turns them off.
        return PreferenceUtils.getPreferenceBool(PREF_GEOFENCE_SHOW_NOTIFICATIONS, true);
    }

    // endregion

    // region Last update

    public static void setLastUpdateState(int lastUpdate) {
        PreferenceUtils.setPreference(PREF_GEOFENCE_LAST_UPDATE_STATE, lastUpdate);
        // The time is written together with the state, so getLastUpdateTime always tells when the
        // current state was stored.
        PreferenceUtils.setPreference(PREF_GEOFENCE_LAST_UPDATE_TIME, System.currentTimeMillis());
    }

    public static int getLastUpdateState() {
        // Returns 0 when no state has been stored yet.
        return PreferenceUtils.getPreferenceInt(PREF_GEOFENCE_LAST_UPDATE_STATE, 0);
    }

    public static long getLastUpdateTime() {
        return PreferenceUtils.getPreferenceLong(PREF_GEOFENCE_LAST_UPDATE_TIME, 0);
    }

    // endregion

    // region Add geofence

    public static void addGeofence(Context context, GeofenceLocation geofence, AppDialog.AppDialogListener listener) {
        // Null or invalid input returns early without calling the listener, so a caller waiting on
        // onDialogDismissed gets no callback in that case.
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        if (geofence == null || !geofence.isValid()) {
            log.error("addGeofence: invalid geofence: {}", geofence);
            return;
        }
        // position
        Geofence geo = new Geofence.Builder()
                .setRequestId(GEOFENCE_ID)
                .setCircularRegion(geofence.lat, geofence.lng, geofence.rad)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        // The initial trigger makes registration fire at once with the device's current inside or
        // outside state instead of waiting for the next crossing.
        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();
        // fire event on creation if already in area
        requestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        requestBuilder.addGeofence(geo);

        // send result to position receiver
        Intent intent = new Intent(context, GeofenceReceiver.class);
        PendingIntent geofenceIntent = Utils.getIntentBroadcast(context, REQUEST_GEOFENCE_EVENT, intent);

        log.trace("addGeofence: adding: {}", geofence);
        // Every geofence uses the fixed GEOFENCE_ID, and adding one with an id that already exists
        // replaces the old one, so only one region is active at a time.
        client.addGeofences(requestBuilder.build(), geofenceIntent)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        log.debug("addGeofence: ADDED: {}", geofence);
                        // The location is saved only on success, so the stored preference matches
                        // what is registered.
                        setGeofenceLocation(geofence);
                    } else {
                        Exception exception = task.getException();
                        String errorMsg = exception != null ? exception.getMessage() : "<unknown>";
                        log.error("addGeofence: ERROR: {}, {}", errorMsg, geofence);
                        UiUtils.showSnackbar(context, "Error adding geofence: " + errorMsg, true);
                    }
                    // The listener is told the result in both branches.
                    if (listener != null) listener.onDialogDismissed(task.isSuccessful());
                });
    }

    public static void removeGeofence(Context context, AppDialog.AppDialogListener listener) {
        // Read before removal so the log lines can still show the location after the preference is
        // cleared.
        GeofenceLocation geofenceLocation = getLocation();
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        List<String> geoFenceIdList = Collections.singletonList(GEOFENCE_ID);
        client.removeGeofences(geoFenceIdList).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                log.info("disable: REMOVED: location:{}", geofenceLocation);
                // The location is cleared only on success; on failure it stays saved and isEnabled
                // keeps returning true.
                setGeofenceLocation(null);
                UiUtils.showToast(context, "Geofence removed");
                if (listener != null) listener.onDialogDismissed(true);
            } else {
                Exception exception = task.getException();
                String errorMsg = exception != null ? exception.getMessage() : "<unknown>";
                log.error("disable: ERROR: {}, location:{}", errorMsg, geofenceLocation);
                UiUtils.showToast(context, "ERROR: " + errorMsg);
                if (listener != null) listener.onDialogDismissed(false);
            }
        });
    }

    // endregion

    // region On demand check

    public static void setLastLocationCheck() {
        // This stamp is what fetchLocationUpdates throttles on, and that method does not write it,
        // so the one-minute limit depends on this being called.
        PreferenceUtils.setPreference(PREF_LAST_LOCATION_CHECK, System.currentTimeMillis());
    }

    public static void fetchLocationUpdates(Context context, String reason) {
        if (!isEnabled(context)) return;

        // Example: a check 45 seconds ago gives delta 45000, which is at most 60000, so the call
        // is ignored. At 5 minutes KEEP is used, and at 12 minutes REPLACE.
        long lastLocationCheck = PreferenceUtils.getPreferenceLong(PREF_LAST_LOCATION_CHECK);
        long delta = System.currentTimeMillis() - lastLocationCheck;
        // don't allow more than once a minute
        if (delta <= MIN_LOCATION_CHECK_TIME) {
            // allow a min time between location checks
            log.debug("fetchLocationUpdates: {} (ignoring: {})", reason, Utils.formatTime(delta));
            return;
        }

        // use KEEP unless it's been > 10m since last check
        ExistingWorkPolicy existingPolicy = delta >= TimeUnit.MINUTES.toMillis(10) ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP;
        log.info("fetchLocationUpdates: {} (last:{})", reason, Utils.formatTime(delta));

        // The action goes to BackgroundWorker as input data under EXTRA_ACTION, and the same
        // string names the tag and the unique work.
        Data inputData = new Data.Builder()
                .putString("EXTRA_ACTION", "ACTION_LOCATION_CHECK")
                .build();

        // require network before running task (retry when network reconnects, if needed)
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Failed runs retry with exponential backoff from 10 seconds. The work is expedited, but
        // runs as normal work once the expedited quota is used up.
        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(BackgroundWorker.class)
                .addTag("ACTION_LOCATION_CHECK")
                .setInputData(inputData)
                .setConstraints(constraints)
                // start with 10/20/40 second delay on failure
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        // Under the unique name, KEEP leaves a job that is already queued in place, while REPLACE
        // cancels it and queues this one, so a check stuck for over 10 minutes is restarted.
        WorkRequest workRequest = workRequestBuilder.build();

        // process immediately
        WorkManager.getInstance(context).enqueueUniqueWork("ACTION_LOCATION_CHECK", existingPolicy, (OneTimeWorkRequest) workRequest);
    }

    // endregion

    public static void logout(Context context) {
        // remove geofence
        if (GeofenceHelper.isEnabled(context)) {
            // The removal finishes asynchronously, while the preferences below are cleared right
            // away, so the location is already gone when the removal callback runs.
            GeofenceHelper.removeGeofence(context, null);
        }
        PreferenceUtils.removePreference(PREF_GEOFENCE_LOCATION);
        PreferenceUtils.removePreference(PREF_PRESENCE_DEVICE);
        PreferenceUtils.removePreference(PREF_GEOFENCE_SHOW_NOTIFICATIONS);
        PreferenceUtils.removePreference(PREF_GEOFENCE_LAST_UPDATE_STATE);
        PreferenceUtils.removePreference(PREF_GEOFENCE_LAST_UPDATE_TIME);
    }

    public static void startActivityDetection(Context context) {
        // Activity updates are requested only when a geofence is enabled and activity permission
        // is granted.
        if (!isEnabled(context) || !hasActivityPermission(context)) return;

        log.debug("startActivityDetection: ");

        // send result to activity service
        Intent intent = new Intent(context, ActivityResultService.class);
        PendingIntent activityIntent;
        // From API 31 a PendingIntent must state its mutability; it is mutable so Play services
        // can add the activity result extras before sending it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_MUTABLE: so data can be updated before sent
            activityIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            activityIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Results go to ActivityResultService; a failure is only logged and nothing is retried.
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(
                        DETECTION_INTERVAL_IN_MILLISECONDS,
                        activityIntent
                )
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        // Handle error
                        log.warn("startActivityClient: FAILED, {}, OS:{}", task.getException(), Build.VERSION.SDK_INT);
                    }
                });
    }

}
