/*
 * Runs one WorkManager job that turns a location check or a geofence transition into a presence
 * update on a hub device. startWork reads the action from the input data, promotes the job to the
 * foreground, and hands the chosen path to the handler's thread. A location check gets a fix,
 * compares it with the geofence circle and calls handlePresenceChange only when the result differs
 * from the last stored state. A geofence event goes straight to handlePresenceChange. Every path
 * ends in handleResultSuccess or handleResultFailed, which disconnect and complete the shared
 * future that WorkManager is waiting on.
 */
package com.norviro.hubitat.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.common.util.concurrent.ListenableFuture;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background Worker
 * - handles Geofence event if app isn't running
 * - ensures Location status updated regularly
 */
public class BackgroundWorker extends ListenableWorker {
    private static final Logger log = LoggerFactory.getLogger(BackgroundWorker.class);

    // name of INTENT extra -- what action is being performed
    public static final String ACTION = "EXTRA_ACTION";

    /**
     * Values for the ACTION key. The geofence action is also used as the tag and the unique work
     * name when GeofenceReceiver enqueues this worker.
     */
    public static final String ACTION_LOCATION_CHECK = "ACTION_LOCATION_CHECK";
    public static final String ACTION_GEOFENCE_EVENT = "ACTION_GEOFENCE_EVENT";

    /**
     * A fixed notification ID, so each geofence notification replaces the one before it rather
     * than stacking.
     */
    public static final int ID_GEOFENCE = 1023;

    private static final String CHANNEL_LOCATION = "LOCATION-CHANNEL";
    private static final String CHANNEL_GEOFENCE = "GEOFENCE-CHANNEL";

    /**
     * The same ID is used by startWork and getForegroundInfoAsync, so both refer to the one
     * ongoing "checking location" notification.
     */
    public static final int ID_FOREGROUND_NOTIFICATION = 1001;
    /**
     * Request code for the dashboard PendingIntent, shared by both notifications built here.
     */
    private static final int REQUEST_UPDATE = 4001;
    /**
     * Maximum age of a cached fix that is accepted without asking for a new one. For example, a
     * fix 10 s old with 50 m accuracy is used, while one 20 s old triggers a fresh request.
     */
    public static final int LOCATION_RECENT_MS = 15 * 1000;
    // how long the location updates wait for an accurate fix
    private static final int LOCATION_TIMEOUT_MS = 60 * 1000;
    /**
     * Created in startWork and completed once per run, by the null-action path or by
     * handleResultSuccess or handleResultFailed. WorkManager reads the job's outcome from it.
     */
    private SettableFuture<Result> future;
    /**
     * Held only while a command is in flight. unregister resets it to null.
     */
    private HubitatDevice.HubCommand toggleCommand;
    /**
     * Returned by Utils.runInBackground. Its looper runs the work, receives the location callbacks
     * and runs the timeout, so removeCallbacksAndMessages on it also cancels that timeout.
     */
    private Handler handler;

    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Returned to WorkManager right away; the real work completes it later from the handler's
        // thread.
        future = SettableFuture.create();

        Data inputData = getInputData();
        String intentAction = inputData.getString(ACTION);
        // With no action there is nothing to do, so the job fails without retry and no foreground
        // notification is posted.
        if (intentAction == null) {
            log.error("doWork: no ACTION!");
            future.set(Result.failure());
            return future;
        }

        try {
            // Shows the silent location notification while the job runs. If promotion throws, the
            // error is only logged and the work still goes ahead.
            setForegroundAsync(new ForegroundInfo(ID_FOREGROUND_NOTIFICATION, createLocationNotification()));
        } catch (Exception e) {
            log.error("startWork: Exception: {}", e.getMessage());
        }

        handler = Utils.runInBackground(intentAction, () -> {
            switch (intentAction) {
                case ACTION_LOCATION_CHECK:
                    handleLocationCheck();
                    break;

                case ACTION_GEOFENCE_EVENT:
                    handleGeofenceEvent(inputData);
                    break;

                default:
                    log.error("doWork: unhandled action: {}", intentAction);
                    // An unknown action is permanent, so the job fails without retry rather than
                    // being rescheduled.
                    handleResultFailed(false);
                    break;
            }
        });

        return future;
    }

    /**
     * Tries the cached last fix first. It only starts live high-accuracy updates when that fix is
     * older than LOCATION_RECENT_MS or less accurate than 100 m. Live updates end on the first fix
     * under 100 m or after LOCATION_TIMEOUT_MS, whichever comes first.
     */
    private void handleLocationCheck() {
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // first check last location result
        locationProviderClient.getLastLocation().addOnCompleteListener(locationTask -> {
            // An unsuccessful task and a null result are treated the same way. Both lead to a
            // retry.
            Location currentLocation = locationTask.isSuccessful() ? locationTask.getResult() : null;
            if (currentLocation == null) {
                log.error("handleLocationCheck: failed: {}", locationTask);
                handleResultFailed(true);
            } else {
                // The completion listener may not run on the handler's thread, so the decision and
                // any location request are posted there. This keeps the updates and the timeout on
                // one looper.
                handler.post(() -> {
                    long startTime = currentLocation.getTime();
                    long timeDiff = System.currentTimeMillis() - startTime;
                    // is this a recent/accurate location? accuracy measured in meters
                    boolean isAccurate = (currentLocation.getAccuracy() < 100 && timeDiff < LOCATION_RECENT_MS);
                    if (isAccurate) {
                        log.debug("handleLocationCheck: lastLocation: {}, timeDiff:{}", Utils.locationDesc(currentLocation), Utils.formatTime(timeDiff));
                        // we have a recent/accurate update -- use it
                        handleLocation(currentLocation);
                    } else {
                        // request current location
                        log.debug("handleLocationCheck: requesting current location: {}, timeDiff:{}", Utils.locationDesc(currentLocation), Utils.formatTime(timeDiff));
                        // Zero intervals at high accuracy ask for fixes as fast as possible.
                        // Updates continue until one arrives with accuracy under 100 m, or until
                        // LOCATION_TIMEOUT_MS has passed.
                        LocationRequest locationRequest = new LocationRequest();
                        locationRequest.setInterval(0);
                        locationRequest.setFastestInterval(0);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationCallback locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                Location location = locationResult.getLastLocation();
                                boolean isAccurate = false;
                                if (location != null) {
                                    isAccurate = (location.getAccuracy() < 100);
                                    log.debug("onLocationResult: {}, isAccurate:{}", Utils.locationDesc(location), isAccurate);
                                }
                                if (isAccurate) {
                                    // got an accurate location -- stop updates and the timeout, and go with this location
                                    locationProviderClient.removeLocationUpdates(this);
                                    handler.removeCallbacksAndMessages(null);
                                    handleLocation(location);
                                }
                            }
                        };
                        // Callbacks arrive on the handler's looper, the same one that runs the
                        // timeout below. Because of that, the success path and the timeout run one
                        // after another, never at the same moment.
                        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, handler.getLooper());
                        // no accurate fix in time (indoors, say): stop updates, and try again later
                        handler.postDelayed(() -> {
                            locationProviderClient.removeLocationUpdates(locationCallback);
                            handleResultFailed(true);
                        }, LOCATION_TIMEOUT_MS);
                    }
                });
            }
        });
    }

    /**
     * Counts the device as inside when distance ≤ radius + accuracy, so a poor fix widens the
     * fence. For example, a distance of 120 m with a 100 m radius and 30 m accuracy gives 120 ≤
     * 130, which is ENTER. The state is compared with the last stored one, and a device update
     * happens only when it differs.
     */
    private void handleLocation(Location location) {
        GeofenceLocation geofence = GeofenceHelper.getLocation();
        // No stored geofence location leads to a retry. The last-check timestamp is left untouched
        // in that case.
        if (geofence == null) {
            // failed - try again
            handleResultFailed(true);
            return;
        }
        // update timestamp
        GeofenceHelper.setLastLocationCheck();

        float distance = geofence.toLocation().distanceTo(location);
        float accuracy = location.getAccuracy();
        String distanceStr = String.format("%.2f", distance);
        // The accuracy margin makes a borderline fix count as ENTER rather than EXIT.
        boolean isEnterEvent = (distance <= geofence.rad + accuracy);
        int currentState = isEnterEvent ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        // The stored state uses the same Geofence transition constants, so a direct comparison is
        // enough.
        int lastState = GeofenceHelper.getLastUpdateState();
        boolean hasStateChanged = currentState != lastState;
        if (hasStateChanged) {
            // state changed - update device
            log.info("handleLocation: {}: dist:{}, r:{}, acc:{}", (isEnterEvent ? "ENTER" : "EXIT"), distanceStr, geofence.rad, accuracy);
            // The new state is stored once the presence change has been handled.
            handlePresenceChange(isEnterEvent, "location");
        } else {
            // no state change - nothing to do
            log.debug("handleLocation: {} (no_change): dist:{}, r:{}, acc:{}", (isEnterEvent ? "ENTER" : "EXIT"), distanceStr, geofence.rad, accuracy);
            handleResultSuccess();
        }
    }

    /**
     * A missing EXTRA_IS_ENTER_EVENT value defaults to false and is handled as an exit.
     */
    private void handleGeofenceEvent(@NonNull Data inputData) {
        boolean isEnterEvent = inputData.getBoolean("EXTRA_IS_ENTER_EVENT", false);
        handlePresenceChange(isEnterEvent, "geofence");
    }

    /**
     * The stored state is updated on three paths: when no device is set, when the device has no
     * toggle command, and when the command is sent successfully. A failed send leaves it unchanged
     * and asks WorkManager to retry, so the next run still sees a state change.
     */
    private void handlePresenceChange(boolean isEnterEvent, String event) {
        // wait until we have a successful connection before updating status
        HubitatManager.getInstance().waitUntilReady();

        HubitatDevice device = GeofenceHelper.getPresenceDevice();
        boolean showNotification = GeofenceHelper.isShowNotifications();
        String deviceName = (device != null ? device.getName() : "<unset>");
        log.debug("handlePresenceChange: {} ({}), device:{}, nofif:{}", isEnterEvent ? "ENTER" : "EXIT", event, deviceName, showNotification);
        int newState = isEnterEvent ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;

        // The notification is shown before any device lookup or command, so it appears even when a
        // later step fails.
        if (showNotification) {
            // attempt to show a notification before we make any device updates incase they fail
            showGeofenceNotification(device, isEnterEvent, event);
        }

        if (device == null) {
            // nothing further to do
            GeofenceHelper.setLastUpdateState(newState);
            handleResultSuccess();
            return;
        }

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        // The second argument is the inverse of isEnterEvent.
        toggleCommand = device.getToggleCommand(deviceType, !isEnterEvent);
        if (toggleCommand == null) {
            log.error("handlePresenceChange: no toggle command! {}", device.getName());
            GeofenceHelper.setLastUpdateState(newState);
            // A device without a toggle command cannot be fixed by retrying. Its state is still
            // stored, so the same transition is not tried again.
            handleResultFailed(false);
            return;
        }

        // create 1-time use connection from background
        HubitatManager.getInstance().connectFromBackground();

        HubitatManager.getInstance().sendCommand(device, toggleCommand, isSuccessful -> {
            if (isSuccessful) {
                log.debug("handlePresenceChange:sendCommand:SUCCESS");
                GeofenceHelper.setLastUpdateState(newState);
                handleResultSuccess();
            } else {
                // failed - try again
                log.error("handlePresenceChange:sendCommand:FAILED");
                handleResultFailed(true);
            }
        });
    }

    /**
     * Always disconnects first, then marks the job successful. If future is null, it only logs.
     */
    private void handleResultSuccess() {
        unregister();
        if (future != null) {
            log.trace("handleResultSuccess:");
            future.set(Result.success());
        } else {
            log.error("handleResultSuccess: future is null!");
        }
    }

    /**
     * shouldRetry picks between Result.retry, which lets WorkManager reschedule with backoff, and
     * Result.failure, which ends the job.
     */
    private void handleResultFailed(boolean shouldRetry) {
        unregister();
        if (future != null) {
            log.trace("handleResultFailed: retry:{}", shouldRetry);
            future.set(shouldRetry ? Result.retry() : Result.failure());
        } else {
            log.error("handleResultFailed: future is null!");
        }
    }

    /**
     * Called on every completion path to close the background connection opened in
     * handlePresenceChange and to clear the held command.
     */
    private void unregister() {
        HubitatManager.getInstance().disconnectFromBackground();
        toggleCommand = null;
    }

    /**
     * Posts a visible notification with the device name, the new presence, the time and the event
     * source. The name is shown only for mobile-device types; other devices appear as "Device".
     */
    private void showGeofenceNotification(HubitatDevice device, boolean isEnterEvent, String event) {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before Android O, channels do not exist and the empty ID is ignored by the compat
        // builder.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create channel
            channelId = CHANNEL_GEOFENCE;
            String channelName = context.getString(R.string.geofence_channel);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        Intent intentDashboard = new Intent(context, MainActivity.class);
        intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingDashboard = Utils.getIntentActivity(context, REQUEST_UPDATE, intentDashboard);
        // 12-hour time in US locale, e.g. "3:07:09 PM".
        String time = new SimpleDateFormat("h:mm:ss aa", Locale.US).format(new Date());
        String deviceName;
        if (device != null && device.getDeviceType() == DeviceType.TYPE_MOBILE_DEVICE) {
            deviceName = device.getName();
        } else {
            deviceName = "Device";
        }
        String text = context.getString(R.string.geofence_notification_msg, deviceName, isEnterEvent ? "present" : "not present", time, event);
        notificationManager.notify(ID_GEOFENCE, builder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingDashboard)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .build());
    }

    /**
     * WorkManager may ask for this, for example when running the job as a foreground service. It
     * returns the same notification and ID that startWork uses.
     */
    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        log.info("getForegroundInfoAsync: ");
        SettableFuture<ForegroundInfo> future = SettableFuture.create();
        future.set(new ForegroundInfo(ID_FOREGROUND_NOTIFICATION, createLocationNotification()));
        return future;
    }

    /**
     * Builds an ongoing, low-priority notification that opens MainActivity when tapped. Creating a
     * channel that already exists does not duplicate it, so calling this on every run is fine.
     */
    private Notification createLocationNotification() {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = CHANNEL_LOCATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create channel
            String channelName = context.getString(R.string.location_updates);
            // IMPORTANCE_NONE keeps the "checking location" notice from making sound or appearing
            // prominently.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(channel);
        }

        // build progress notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Intent intentDashboard = new Intent(context, MainActivity.class);
        intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingDashboard = Utils.getIntentActivity(context, REQUEST_UPDATE, intentDashboard);
        return builder
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.checking_location))
                .setContentIntent(pendingDashboard)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }

}
