/*
 * Receives geofence transition broadcasts, drops any that repeat the last stored state, and hands
 * real changes to BackgroundWorker as an expedited one-time job. It stores the new state before
 * enqueueing and uses a unique work name with REPLACE, so a newer transition supersedes a pending
 * one.
 */
package com.norviro.hubitat.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiver for geofence transition changes.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(GeofenceReceiver.class);

    public GeofenceReceiver() {

    }

    /**
     * Receives incoming intents.
     *
     * @param context the application context.
     * @param intent  intent carrying the geofencing event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        handleGeofenceEvent(context, intent);
    }

    private void handleGeofenceEvent(Context context, Intent intent) {
        // fromIntent can yield null for an intent that carries no geofencing data. Such broadcasts
        // are logged and ignored.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            log.error("handleGeofenceEvent: geofencingEvent is null");
            return;
        }
        // Errors are only logged. No state is stored and no work is queued.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            log.error("handleGeofenceEvent: ERROR_CODE:{}", errorCode);
        } else {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Any transition other than ENTER is treated as an exit.
            boolean isEnterEvent = (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER);
            int lastState = GeofenceHelper.getLastUpdateState();
            // Test that the reported transition was of interest.
            boolean hasStateChanged = geofenceTransition != lastState;
            Location location = geofencingEvent.getTriggeringLocation();
            GeofenceLocation geofence = GeofenceHelper.getLocation();
            log.info("{}: {}{}, trigger:{}, geo:{}", "geofence", (isEnterEvent ? "ENTER" : "EXIT"), (hasStateChanged ? "" : " (no_change)"), Utils.locationDesc(location), geofence);
            if (!hasStateChanged) {
                // no change --nothing to do
                return;
            }

            // Stored before the worker runs. A second broadcast with the same transition is
            // dropped here even while the first is still queued.
            GeofenceHelper.setLastUpdateState(geofenceTransition);
            // hand the event off to WorkManager to be handled
            Data inputData = new Data.Builder()
                    .putString(BackgroundWorker.ACTION, BackgroundWorker.ACTION_GEOFENCE_EVENT)
                    .putBoolean("EXTRA_IS_ENTER_EVENT", isEnterEvent)
                    .build();
            // Asks for expedited execution. When the expedited quota is used up, the job runs as
            // ordinary work instead of being rejected.
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackgroundWorker.class)
                    .addTag(BackgroundWorker.ACTION_GEOFENCE_EVENT)
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .setInputData(inputData)
                    .build();
            WorkManager workManager = WorkManager.getInstance(context);
            // REPLACE cancels any pending or running job with this name, so only the latest
            // transition is processed.
            workManager.enqueueUniqueWork(BackgroundWorker.ACTION_GEOFENCE_EVENT, ExistingWorkPolicy.REPLACE, workRequest);
        }
    }
}
