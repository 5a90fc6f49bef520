/*
 * Keeps physical-activity recognition running for as long as the service exists. onCreate
 * registers a PendingIntent with the activity-recognition client, asking for updates about every
 * 30 seconds, and onDestroy removes them through the same PendingIntent. Each update is delivered
 * to ActivityResultService rather than to this class. Bound clients reach the service instance
 * through LocalBinder.
 */
package com.norviro.hubitat.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityDetectionService extends Service {
    private static final Logger log = LoggerFactory.getLogger(ActivityDetectionService.class);
    private static final long DETECTION_INTERVAL_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);
    private ActivityRecognitionClient activityRecognitionClient;
    /**
     * Kept so that stopActivityClient unregisters exactly the PendingIntent that was registered.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate: ");
        startActivityClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and registers for updates again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy: ");
        stopActivityClient();
    }

    @SuppressWarnings("unused")
    public class LocalBinder extends Binder {
        public ActivityDetectionService getServerInstance() {
            return ActivityDetectionService.this;
        }
    }

    IBinder mBinder = new LocalBinder();

    private void stopActivityClient() {
        // Relies on startActivityClient having run in onCreate, which sets both fields.
        activityRecognitionClient
                .removeActivityUpdates(pendingIntent)
                .addOnCompleteListener(task -> log.debug("stopActivityClient: result:{}", task.isSuccessful()));
    }

    /**
     * request motion activity updates, delivered to ActivityResultService
     */
    private void startActivityClient() {
        activityRecognitionClient = ActivityRecognition.getClient(this);
        Intent intent = new Intent(this, ActivityResultService.class);

        // Android 12 (S) and later require a PendingIntent mutability flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Mutability lets the recognition system add its result to the intent before
            // ActivityResultService starts. FLAG_UPDATE_CURRENT with request code 1 reuses one
            // PendingIntent across restarts instead of creating another.
            pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        ActivityRecognition.getClient(this)
                .requestActivityUpdates(
                        DETECTION_INTERVAL_IN_MILLISECONDS,
                        pendingIntent)
                .addOnCompleteListener(task -> {
                    // A failed request is only logged; the service keeps running without receiving
                    // updates.
                    if (!task.isSuccessful()) {
                        log.warn("startActivityClient: FAILED, {}, OS:{}", task.getException(), Build.VERSION.SDK_INT);
                    }
                });
    }
}
