/*
 * Runs as a foreground service that refreshes home-screen widgets and carries out widget taps on
 * the Hubitat hub. onCreate restores a saved request counter, creates a handler and posts the
 * ongoing notification. Each onStartCommand counts the request and posts one job to that handler.
 * The job waits for HubitatManager, connects, then refreshes every widget or handles one tap, and
 * disconnects. Both paths put device ids into deviceIdList and block on it until fetch callbacks
 * or DeviceUpdatedEvents empty it, or ten seconds pass. The list's monitor also guards numRunning,
 * and the service stops itself when the last job ends.
 */
package com.norviro.hubitat.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.activities.WidgetConfigureActivity;
import com.norviro.hubitat.ui.activities.WidgetPromptActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Timer;
import com.norviro.hubitat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetService extends Service {
    private static final Logger log = LoggerFactory.getLogger(WidgetService.class);
    /**
     * Notification id passed to startForeground for the ongoing notification.
     */
    private static final int ID_WIDGET = 101;
    private static final int REQUEST_UPDATE = 4001;
    /**
     * The channel id is the fully qualified class name, so each onCreate registers the same
     * channel again rather than a new one.
     */
    private static final String CHANNEL_WIDGET = WidgetService.class.getName();
    /**
     * Ids of devices whose refresh is still awaited. Its monitor also guards numRunning, and it is
     * the object that waitForDeviceUpdate waits on and that the removers notify.
     */
    private final List<String> deviceIdList = new ArrayList<>();
    /**
     * Preference key under which requestNum is saved, so log numbering carries on after the
     * process restarts.
     */
    private static final String PREF_WIDGET_REQUEST = "PREF_WIDGET_REQUEST";
    private Notification notification;
    /**
     * Number of posted jobs that have not finished; the service stops only when this count returns
     * to zero.
     */
    private int numRunning;
    private Handler handler;

    private int requestNum;

    @Override
    public void onCreate() {
        super.onCreate();

        // Numbering resumes from the saved value; onStartCommand increments it and saves it before
        // each request.
        requestNum = PreferenceUtils.getPreferenceInt(PREF_WIDGET_REQUEST);
        // Jobs posted to this handler run one after another on its looper, so a job blocked in a
        // wait delays the jobs queued behind it.
        handler = Utils.createHandler(getClass().getSimpleName());

        // build foreground notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // NEW_TASK lets the activity start from outside an activity. CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = Utils.getIntentActivity(this, REQUEST_UPDATE, notificationIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Before Android O there are no channels, so the empty id is passed and the builder
        // ignores it.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(manager);
        }

        notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The service enters the foreground here, before any request runs, so the notification is
        // shown for the whole life of every started instance.
        startForeground(ID_WIDGET, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private String createNotificationChannel(NotificationManager manager) {
        String channelId;
        channelId = CHANNEL_WIDGET;
        String channelName = getString(R.string.hubitat_widget_channel);
        // IMPORTANCE_NONE keeps the notification on this channel from being shown to the user.
        NotificationChannel channelMini = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        manager.createNotificationChannel(channelMini);
        return channelId;
    }

    @Override
    public int onStartCommand(Intent intentReq, int flags, int startId) {
        // A sticky restart can deliver a null intent. It is only logged; nothing is posted, so
        // numRunning is unchanged and no stop is attempted.
        if (intentReq == null) {
            log.warn("onStartCommand: NULL INTENT, flags:{}, startId:{}", flags, startId);
            return START_STICKY;
        }
        final String action = intentReq.getAction();
        PreferenceUtils.setPreference(PREF_WIDGET_REQUEST, ++requestNum);
        synchronized (deviceIdList) {
            // The job is counted before it is posted, so a job finishing at the same moment cannot
            // see zero and stop the service while this one is still queued.
            numRunning++;
        }

        // Check for delayed intent
        long targetTime = intentReq.getLongExtra("android.intent.extra.ALARM_TARGET_TIME", 0);
        // The extra holds the time the request was due; for example, due at 1,000 ms and handled
        // at 4,000 ms logs as 3,000 ms late. A missing or zero value is logged at info.
        if (targetTime > 0) {
            long now = System.currentTimeMillis();
            long late = now - targetTime;
            log.warn("{}): START: LATE:{}, {}, numRunning:{}", requestNum, Utils.formatTime(late), Utils.intentToString(intentReq), numRunning);
        } else {
            log.info("{}): START: {}, numRunning:{}", requestNum, Utils.intentToString(intentReq), numRunning);
        }

        // LOAD WIDGET CONFIG AND START HUBITAT CONNECTION
        handler.post(() -> {
            Timer doneTimer = new Timer();

            // wait until hubitat manager starts
            HubitatManager.getInstance().waitUntilReady();
            // start hubitat connection
            HubitatManager.getInstance().connectFromBackground();

            // ACTION_UPDATE refreshes all widgets. Taps are matched by prefix, so any action that
            // begins with ACTION_CLICK is treated as a tap, with the widget id taken from the
            // standard extra.
            if (TextUtils.equals(action, "ACTION_UPDATE")) {
                // update ALL widget values
                updateWidgets();

            } else if (TextUtils.startsWith(action, "ACTION_CLICK")) {
                // A missing extra yields INVALID_APPWIDGET_ID, which handleWidgetClicked turns
                // into a disconnect and return.
                Integer appWidgetId = intentReq.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                handleWidgetClicked(appWidgetId);

            } else {
                log.error("onStartCommand: unhandled: {}", action);
            }

            log.info("{}): DONE: {}, {}, numRunning:{}", requestNum, doneTimer, action, numRunning);

            synchronized (deviceIdList) {
                numRunning--;
                if (numRunning == 0) {
                    // stopSelfResult stops the service only if startId is the latest start id, so
                    // a request that arrived in the meantime keeps it alive.
                    stopSelfResult(startId);
                }
            }
        });

        return START_STICKY;
    }

    /**
     * update ALL widgets
     */
    private void updateWidgets() {
        // get full list of widgets that need updating
        int[] allWidgetIds = WidgetHelper.getWidgetIdArr(this);
        // With no widgets there is nothing to wait for, so the connection is closed and no next
        // update is scheduled.
        if (allWidgetIds == null || allWidgetIds.length == 0) {
            HubitatManager.getInstance().disconnectFromBackground();
            return;
        }

        // Registration comes before any fetch is started, so no DeviceUpdatedEvent for these
        // devices can be missed.
        EventBusHelper.register(this);

        for (int appWidgetId : allWidgetIds) {
            updateWidget(appWidgetId);
        }

        // schedule next update (for ALL widgets)
        WidgetHelper.scheduleUpdate(this);
        // Blocks until every id added by updateWidget is cleared or ten seconds pass;
        // unregistering only afterwards keeps events arriving during the wait.
        waitForDeviceUpdate();
        EventBusHelper.unregister(this);
        HubitatManager.getInstance().disconnectFromBackground();
    }

    private void updateWidget(int appWidgetId) {
        // Invalid ids are skipped, and the remaining widgets in the loop still update.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

        // update widget to show icons for devices
        WidgetHelper.updateWidget(this, appWidgetId);

        final HubitatManager hubitatManager = HubitatManager.getInstance();
        WidgetHelper.WidgetPrefs prefs = WidgetHelper.getWidgetPrefs(appWidgetId, true);
        // If HubitatManager does not know the saved device id, the widget is only redrawn and
        // nothing is awaited.
        HubitatDevice device = hubitatManager.getDeviceById(prefs.deviceId);

        if (device != null) {
            // The id is added before the fetch starts, so neither the callback nor
            // onDeviceUpdatedEvent can run first and find it missing. Either one may clear it, and
            // the second removal changes nothing.
            addPendingRequest(device.id);
            String name = device.getName();
            log.debug("updateWidget: updating:{}, id:{}, widget:{}", name, device.id, appWidgetId);
            hubitatManager.fetchDeviceInfo(device, (success, output) -> {
                log.debug("updateWidget: DONE: {}, id:{}, widget:{}", name, device.id, appWidgetId);
                removePendingRequest(device.id);
            });
        }
    }

    private void handleWidgetClicked(Integer appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            HubitatManager.getInstance().disconnectFromBackground();
            return;
        }
        WidgetHelper.WidgetPrefs prefs = WidgetHelper.getWidgetPrefs(appWidgetId, true);
        final HubitatManager hubitatManager = HubitatManager.getInstance();
        HubitatDevice device = hubitatManager.getDeviceById(prefs.deviceId);

        // When no device is linked to the widget, a tap opens the configuration screen instead of
        // sending a command.
        if (device == null) {
            // no device assigned to this widget!
            // launch configure screen to allow user to determine device
            Intent intent = WidgetConfigureActivity.createIntent(this, appWidgetId);
            try {
                log.info("handleWidgetClicked: open configuration: {}", appWidgetId);
                startActivity(intent);
            } catch (Exception e) {
                log.error("handleWidgetClicked: {}", e.getMessage());
            }
            hubitatManager.disconnectFromBackground();
            return;
        }

        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);
        // Widgets saved with the prompt option never toggle directly; they open the prompt screen.
        if (prefs.prompt) {
            // prompt before changing device
            showDeviceDetails(appWidgetId, prefs);
            hubitatManager.disconnectFromBackground();
            return;
        }

        HubitatDevice.HubCommand hubCommand = device.getToggleCommand(deviceType, null);
        // Device types without a toggle command fall back to the same prompt screen.
        if (hubCommand == null) {
            // toggle not available for this device type.
            // open device details with prompt
            log.debug("handleWidgetClicked: no toggle command: {}, type:{}", device.getName(), deviceType);
            showDeviceDetails(appWidgetId, prefs);
            hubitatManager.disconnectFromBackground();
            return;
        }

        log.debug("handleWidgetClicked: command:{}, device:{}", hubCommand.command, device.getName());
        EventBusHelper.register(this);

        // The id is added before sendCommand, so the resulting update event can be matched.
        addPendingRequest(device.id);

        // send device command back to Hubitat hub
        hubitatManager.sendCommand(device, hubCommand);

        // update widget to show status
        WidgetHelper.updateWidget(this, appWidgetId);
        // Between the two redraws the job waits at most ten seconds for the device's update, so
        // the first redraw shows the pending state and the second shows the result.
        waitForDeviceUpdate();

        // update widget to show result / on/off, etc
        WidgetHelper.updateWidget(this, appWidgetId);
        EventBusHelper.unregister(this);
        HubitatManager.getInstance().disconnectFromBackground();
    }

    private void showDeviceDetails(Integer appWidgetId, WidgetHelper.WidgetPrefs prefs) {
        log.debug("showDeviceDetails: id:{}, prefs:{}", appWidgetId, GsonHelper.toJson(prefs));
        Intent intent = WidgetPromptActivity.createIntent(this, appWidgetId);
        try {
            // A launch failure is only logged; callers still disconnect afterwards.
            startActivity(intent);
        } catch (Exception e) {
            log.error("showDeviceDetails: {}", e.getMessage());
        }
    }

    private void addPendingRequest(String id) {
        synchronized (deviceIdList) {
            deviceIdList.add(id);
        }
    }

    private void removePendingRequest(String id) {
        synchronized (deviceIdList) {
            deviceIdList.remove(id);
            // Wakes the waiter only when the last pending id is removed. A single notify is enough
            // because handler jobs run one at a time.
            if (deviceIdList.size() == 0) deviceIdList.notify();
        }
    }

    /**
     * wait for all devices to be updated
     */
    private void waitForDeviceUpdate() {
        synchronized (deviceIdList) {
            // The size is checked while holding the lock. If the list is already empty the wait is
            // skipped, and a later removal cannot notify before wait releases the lock.
            if (deviceIdList.size() > 0) {
                try {
                    // The wait ends after 10,000 ms or on interrupt, and both cases carry on as if
                    // the updates had arrived.
                    deviceIdList.wait(10000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Polls DeviceUtils.isOnline every 200 ms for up to 5,000 ms, about 25 checks, and returns
     * true at the first success. Only a failed wait is logged.
     */
    private boolean waitUntilOnline() {
        // wait up to 5 seconds for a network connection
        boolean isOnline = false;
        Timer waitTime = new Timer();
        while (waitTime.isValid(5000)) {
            isOnline = DeviceUtils.isOnline(this);
            if (isOnline) break;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        if (!isOnline) {
            log.info("waitUntilOnline: online:{}, waited:{}", isOnline, waitTime);
        }
        return isOnline;
    }

    @Override
    public void startActivity(Intent intent) {
        // NEW_TASK is required to start an activity from a service context. Failures are logged
        // here rather than thrown, so callers' own catch blocks do not see them.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            log.error("startActivity: Exception: {}", e.getMessage());
        }
    }

    /**
     * Events are delivered off the main thread, so this can run while a handler job sits in
     * waitForDeviceUpdate.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceUpdatedEvent(HubitatEvents.DeviceUpdatedEvent e) {
        HubitatDevice device = e.device;
        if (device == null) return;
        String id = device.id;

        synchronized (deviceIdList) {
            // Events for a device still marked as updating are ignored, so the waiter is released
            // only by a finished update of a device it asked for.
            if (deviceIdList.contains(id) && !device.isUpdating()) {
                log.info("onDeviceUpdatedEvent: GOT device:{}, updating:{}", device.getName(), device.isUpdating());
                deviceIdList.remove(id);
                if (deviceIdList.size() == 0) {
                    deviceIdList.notify();
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
