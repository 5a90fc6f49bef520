package com.norviro.hubitat.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.activities.WidgetConfigureActivity;
import com.norviro.hubitat.ui.activities.WidgetPromptActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.LogTimer;
import com.norviro.hubitat.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background worker for widget refreshes and widget taps. JobIntentService runs queued intents one
 * at a time on a worker thread, so the blocking waits below stay off the main thread.
 */
public class WidgetUpdateService extends JobIntentService {
    // updating widget data
    public static final String ACTION_UPDATE = "ACTION_UPDATE";

    // toggling status
    public static final String ACTION_CLICK = "ACTION_CLICK";

    private static final Logger log = LoggerFactory.getLogger(WidgetUpdateService.class);

    /**
     * Derived from the class name so every enqueue for this service uses the same job id.
     * JobIntentService expects one fixed id per service class.
     */
    private static final int JOB_ID = WidgetUpdateService.class.getName().hashCode();

    public static void startServiceUpdate(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(ACTION_UPDATE);
        // "appWidgetIds" is the value of AppWidgetManager.EXTRA_APPWIDGET_IDS, which
        // updateWidgets() reads back.
        intent.putExtra("appWidgetIds", appWidgetIds);
        WidgetUpdateService.enqueueWork(context, intent);
    }

    public static void startServiceToggle(Context context, int appWidgetId) {
        // The widget id is appended to give each widget's click its own action. onHandleWork()
        // routes on the ACTION_CLICK prefix, so any suffix must keep that prefix.
        Intent intent = new Intent(ACTION_CLICK + '-' + appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        WidgetUpdateService.enqueueWork(context, intent);
    }

    private static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, WidgetUpdateService.class, JOB_ID, intent);
    }

    private static final int NOTIFICATION_ID = 2000;

    // used by JobIntentService
    @Override
    public void onCreate() {
        super.onCreate();
        // This ensures that our worker is not killed while processing
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Shows a low-importance notification for as long as the service runs, from Android O
            // on.
            startForeground(NOTIFICATION_ID, makeNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_UPDATE)) {
            updateWidgets(intent);
        } else if (TextUtils.startsWith(action, ACTION_CLICK)) {
            handleWidgetClicked(intent);
        } else {
            log.warn("onHandleWork: unknown action: {}", action);
        }
    }

    /**
     * user clicked widget
     */
    private void handleWidgetClicked(Intent intent) {
        Context context = getApplicationContext();
        // A missing extra defaults to 0, which equals INVALID_APPWIDGET_ID, so the check below
        // drops it.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        log.debug("handleWidgetClicked: {}", appWidgetId);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

        // determine what do do based on widget settings
        WidgetHelper.WidgetPrefs widgetPrefs = WidgetHelper.getWidgetPrefs(appWidgetId, true);
        HubitatDevice device = HubitatManager.getInstance().getDeviceById(widgetPrefs.deviceId);
        if (device == null) {
            // if no device is configured, bring up widget settings
            Intent startIntent = WidgetConfigureActivity.createIntent(context, appWidgetId);
            try {
                startActivity(context, startIntent);
            } catch (Exception e) {
                log.error("handleWidgetClicked: {}", e.getMessage());
            }
        } else if (widgetPrefs.prompt) {
            // bring up prompt activity
            Intent promptIntent = WidgetPromptActivity.createIntent(context, appWidgetId);
            try {
                startActivity(context, promptIntent);
            } catch (Exception e) {
                log.error("handleWidgetClicked: {}", e.getMessage());
            }
        } else {
            // otherwise, toggle device
            HubitatDevice.HubCommand hubCommand = device.getToggleCommand(DashboardConfig.getInstance().getDeviceType(device), null);
            if (hubCommand != null) {
                // wait for network connection
                if (!waitUntilOnline(context)) return;
                // listen for event that tells us command was sent
                EventBusHelper.register(this);

                // send command
                addPendingRequest(device.id);
                HubitatManager.getInstance().sendCommand(device, hubCommand);
                // wait for device to finish updating
                waitForDeviceUpdate();
                EventBusHelper.unregister(this);
                // update widget
                WidgetHelper.updateWidget(context, appWidgetId);
            } else {
                // no acceptable commands, just open app...
                Intent startIntent = new Intent(context, MainActivity.class);
                startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Exceptions are already caught and logged inside startActivity().
                startActivity(context, startIntent);
            }

        }
    }

    /**
     * user requested we update our widgets
     */
    private void updateWidgets(Intent intent) {
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // A null or empty list returns without rescheduling the next update.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        Context context = getApplicationContext();
        // wait (at most 5 secs) for network connection
        if (!waitUntilOnline(context)) {
            // no connection.. wait until next scheduled update
            WidgetHelper.scheduleUpdate(context);
            return;
        }

        // fetch widget info from hub and schedule next update
        for (int appWidgetId : appWidgetIds) {
            // Every request is started first and then awaited once, so several widgets share one
            // wait of at most 5 seconds.
            updateWidget(appWidgetId);
        }
        // wait for update to finish
        waitForDeviceUpdate();
        WidgetHelper.scheduleUpdate(context);
    }

    /**
     * fetch latest device information from hubitat hub
     */
    private void updateWidget(int appWidgetId) {
        // 0 is AppWidgetManager.INVALID_APPWIDGET_ID.
        if (appWidgetId == 0) return;

        // first, update our widget to show we are doing something
        WidgetHelper.updateWidget(getApplicationContext(), appWidgetId);

        // fetch widget information from hubitat
        WidgetHelper.WidgetPrefs widgetPrefs = WidgetHelper.getWidgetPrefs(appWidgetId, true);
        HubitatDevice device = HubitatManager.getInstance().getDeviceById(widgetPrefs.deviceId);
        if (device != null) {
            final String deviceId = device.id;
            // mark device as pending (so we can wait when done)
            addPendingRequest(deviceId);
            boolean requestStarted = HubitatManager.getInstance().fetchDeviceInfo(device, (success, device1) -> removePendingRequest(deviceId));
            // request didn't start.. clear it
            if (!requestStarted) {
                removePendingRequest(deviceId);
            }
        }
    }

    /**
     * ids of devices with pending requests; waitForDeviceUpdate() waits until this list is empty
     */
    private final List<String> deviceIdList = new ArrayList<>();

    /**
     * Duplicates are allowed. Two widgets on the same device add two entries, and each completion
     * removes one.
     */
    private void addPendingRequest(String deviceId) {
        synchronized (deviceIdList) {
            deviceIdList.add(deviceId);
        }
    }

    private void removePendingRequest(String deviceId) {
        synchronized (deviceIdList) {
            deviceIdList.remove(deviceId);
            if (deviceIdList.size() == 0) {
                // Only an empty list wakes the waiter. The waiter in waitForDeviceUpdate() holds
                // this same monitor.
                deviceIdList.notify();
            }
        }
    }

    /**
     * service will immediately close after sending network request, so we need to wait for response before finishing
     */
    private void waitForDeviceUpdate() {
        LogTimer logTimer = new LogTimer();
        // The size check and the wait run under one lock, so a removal that empties the list can't
        // slip in between them. The wait returns on notify or after 5000 ms, and any entries still
        // listed stay there.
        synchronized (deviceIdList) {
            // wait for list to be empty (with a timeout)
            if (deviceIdList.size() > 0) {
                try {
                    // only wait 5 seconds
                    deviceIdList.wait(5000);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Polls every 200 ms for up to 5000 ms, which is about 25 checks. Returns the result of the
     * last check.
     */
    private boolean waitUntilOnline(Context context) {
        // up to 5 seconds of sleeping (200ms at a time)
        int waitCount = 0;
        LogTimer logTimer = new LogTimer();
        boolean isOnline = false;
        while (logTimer.isValid(5000)) {
            isOnline = DeviceUtils.isOnline(context);
            if (isOnline) {
                break;
            }
            waitCount++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        // don't log if we didn't wait at all..
        if (waitCount > 0) {
            log.debug("waitUntilOnline: online:{}, waited:{}", isOnline, logTimer);
        }
        return isOnline;
    }

    private static void startActivity(Context context, Intent intent) {
        // NEW_TASK is needed because these starts come from a service context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            log.error("startActivity: Exception: {}", e.getMessage());
        }
    }

    /**
     * Runs on an EventBus background thread. It removes one pending entry for the device whose
     * command completed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceCommandEvent(HubitatEvents.DeviceCommandEvent event) {
        // we completed one of our requests.. remove from list
        removePendingRequest(event.device.id);
    }

    public Notification makeNotification(Context context) {

        // create notification channel
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the foreground notification silent. Creating a channel that
            // already exists has no effect.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.widget_notification_desc));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent pendingIntent = new Intent(context, MainActivity.class);
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, REQUEST_CODE_NOTIFICATION, pendingIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentIntent(pendingIntent1);
        builder.setContentTitle(context.getString(R.string.widget_updating));
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        builder.setCategory(Notification.CATEGORY_STATUS);
        builder.setSmallIcon(R.drawable.ic_notification);
        return builder.build();
    }

    private static final String CHANNEL_NAME = "Widget Update";
    private static final String NOTIFICATION_CHANNEL_ID = "Hubitat-Widget";
    private static final int REQUEST_CODE_NOTIFICATION = 2100;

}
