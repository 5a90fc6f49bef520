/*
 * Receives activity-recognition intents and, when the device appears to be moving, requests fresh
 * location updates. onHandleIntent extracts the result and passes its probable activities to
 * handleDetectedActivies. That method picks the first moving activity above the confidence
 * threshold and hands its label to GeofenceHelper. getActivityDesc turns activity type constants
 * into log labels, and showNotification can place the service in the foreground under its own
 * notification channel.
 */
package com.norviro.hubitat.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.norviro.hubitat.R;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.Utils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityResultService extends IntentService {
    private static final Logger log = LoggerFactory.getLogger(ActivityResultService.class);
    public static final int ID_ACTIVITY_DETECTION = 1044;
    public static final String ACTIVITY_DETECTION = "ACTIVITY_DETECTION";
    /**
     * Confidence must exceed this value, so an activity at exactly 50% is not chosen.
     */
    public static final int MIN_CONFIDENCE = 50;

    public ActivityResultService() {
        // The name labels the IntentService worker thread, which handles intents one at a time off
        // the main thread.
        super("DetectedActivitiesIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.trace("onCreate: ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Intents without a recognition result, such as a plain start of the service, are logged
        // and ignored.
        if (result == null) {
            log.warn("onHandleIntent: unknown result:{}", Utils.intentToString(intent));
            return;
        }
        if (log.isTraceEnabled())
            log.trace("onHandleIntent: result:{}", result);

        // The activities are used in the order the result returns them.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();
        handleDetectedActivies(detectedActivities);
    }

    /**
     * process activity results to determine the most likely activity
     */
    private void handleDetectedActivies(ArrayList<DetectedActivity> detectedActivities) {
        // Holds the chosen activity's label, e.g. "IN_VEHICLE (55%)"; the same text is passed to
        // GeofenceHelper.
        String fastestActivity = null;
        StringBuilder allActivities = new StringBuilder();

        // Every activity is added to the log summary, but only the first moving type above
        // MIN_CONFIDENCE is kept. For STILL 80%, IN_VEHICLE 55%, WALKING 70% the result is
        // "IN_VEHICLE (55%)", even though WALKING has the higher confidence. STILL, TILTING and
        // UNKNOWN never qualify.
        for (DetectedActivity detectedActivity : detectedActivities) {
            int detectedType = detectedActivity.getType();
            int detectedConfidence = detectedActivity.getConfidence();
            String detectedActivityDesc = getActivityDesc(detectedType) + " (" + detectedConfidence + "%)";
            if (allActivities.length() > 0) allActivities.append(", ");
            allActivities.append(detectedActivityDesc);

            // we're looking for the FIRST activity detected that is a
            // moving type with more than MIN_CONFIDENCE
            if ((detectedType == DetectedActivity.IN_VEHICLE ||
                    detectedType == DetectedActivity.ON_BICYCLE ||
                    detectedType == DetectedActivity.ON_FOOT ||
                    detectedType == DetectedActivity.WALKING ||
                    detectedType == DetectedActivity.RUNNING)
                    && fastestActivity == null && detectedConfidence > MIN_CONFIDENCE) {
                fastestActivity = detectedActivityDesc;
            }
        }

        // When no activity qualifies, including when the list is empty, no location request is
        // made.
        if (fastestActivity != null) {
            log.debug("handleActivity: {} (all:{})", fastestActivity, allActivities);
            GeofenceHelper.fetchLocationUpdates(getApplicationContext(), fastestActivity);
        }
    }

    /**
     * run notification to keep service in foreground / persistent
     */
    private void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by id first, so it is created only once and reused on later
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // - Oreo requires notification to have a channel
            // - not required for older versions
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(ACTIVITY_DETECTION);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(ACTIVITY_DETECTION, "Physical Activity Detection", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ACTIVITY_DETECTION);
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle(getString(R.string.device_activity)).setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.app_name));

        // keep the service in the foreground
        startForeground(ID_ACTIVITY_DETECTION, builder.build());
    }

    // Returns a human readable String corresponding to a detected activity type.
    private String getActivityDesc(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.UNKNOWN:
                return "UNKNOWN";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.WALKING:
                return "WALKING";
            case DetectedActivity.RUNNING:
                return "RUNNING";
        }
        // Types not listed fall back to "UNKNOWN:" followed by the raw type number, so different
        // unlisted types stay distinct in the logs.
        return "UNKNOWN:" + type;
    }

}
