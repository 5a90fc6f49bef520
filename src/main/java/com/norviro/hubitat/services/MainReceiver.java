/*
 * Dispatches app and system broadcasts to small handlers. These cover connectivity, power and
 * unlock changes that trigger a location fetch, boot re-registration of the geofence, wake and
 * sleep requests, and dashboard import and export. createIntentFilter lists exactly the actions
 * that onReceive switches on, so the two must be kept in step. Import and export first check that
 * the requested file name resolves inside the app's external files directory.
 */
package com.norviro.hubitat.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(MainReceiver.class);
    /**
     * A literal string for the boot action, kept in the filter and the switch below.
     */
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    // wake/sleep actions
    public static final String ACTION_WAKEUP = "ACTION_WAKEUP";
    public static final String ACTION_SLEEP = "ACTION_SLEEP";

    // import/export actions
    public static final String ACTION_IMPORT = "import";
    public static final String ACTION_EXPORT = "export";
    public static final String ARG_FILE = "file";

    /**
     * Every action handled in onReceive must also be added here, or a receiver registered with
     * this filter will never get it.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(ACTION_BOOT_COMPLETED);
        filter.addAction(ACTION_WAKEUP);
        filter.addAction(ACTION_SLEEP);

        filter.addAction(ACTION_IMPORT);
        filter.addAction(ACTION_EXPORT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (log.isTraceEnabled()) {
            log.trace("onReceive: {}", Utils.intentToString(intent));
        }

        String action = intent.getAction();
        // Intents without an action are logged and ignored.
        if (action == null) {
            log.warn("onReceive: no action:{}", Utils.intentToString(intent));
            return;
        }

        switch (action) {
            case ACTION_EXPORT:
                handleExport(context, intent);
                break;

            case ACTION_IMPORT:
                handleImport(context, intent);
                break;

            case ACTION_BOOT_COMPLETED:
                handleBootCompleted(context);
                break;

            case ConnectivityManager.CONNECTIVITY_ACTION:
                // network changed
                handleConnectivityAction(context, intent);
                break;

            case ACTION_WAKEUP:
                // wake-up and activate app
                handleWakeAction(context);
                break;

            case ACTION_SLEEP:
                // Sleep does not touch the screen directly. It only posts a settings-changed event
                // for subscribers to act on.
                EventBusHelper.post(new DeviceEvents.ScreenOnSettingsChangedEvent());
                break;

            case Intent.ACTION_POWER_DISCONNECTED:
            // Connecting and disconnecting power both lead to the same location fetch, tagged
            // "power".
            case Intent.ACTION_POWER_CONNECTED:
                GeofenceHelper.fetchLocationUpdates(context, "power");
                break;

            case Intent.ACTION_USER_PRESENT:
                GeofenceHelper.fetchLocationUpdates(context, "user");
                break;

            default:
                log.warn("onReceive: unhandled: {}", Utils.intentToString(intent));
                break;
        }
    }

    // re-register geofence after boot
    private void handleBootCompleted(Context context) {
        log.info("handleBootCompleted: ");
        // Only when geofencing is enabled. It re-adds the stored geofence location with null as
        // the third argument.
        if (GeofenceHelper.isEnabled(context)) {
            // add geofence
            GeofenceHelper.addGeofence(context, GeofenceHelper.getLocation(), null);
        }
    }

    private void handleConnectivityAction(Context context, Intent intent) {
        boolean isNetworkOnline = false;
        String typeName = "<null>";
        // A null NetworkInfo is reported as offline with type "<null>".
        NetworkInfo netInfo = DeviceUtils.getNetworkInfo(context);
        if (netInfo != null) {
            isNetworkOnline = netInfo.isConnected();
            typeName = netInfo.getTypeName();
        }
        log.info("handleConnectivityAction: {}, {}", isNetworkOnline ? "ONLINE" : "OFFLINE", typeName);
        EventBusHelper.post(new DeviceEvents.ConnectionChangedEvent(isNetworkOnline));
        GeofenceHelper.fetchLocationUpdates(context, "connection");
    }

    private void handleWakeAction(Context context) {
        log.info("handleWakeAction: ");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
            // keeps it on briefly afterwards.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Dashboad:WakeupReceiver");
            // The timed acquire releases itself after 5000 ms, so no explicit release is needed.
            wakeLock.acquire(5000);
            context.startActivity(intent);
        } catch (Exception e) {
            log.error("showDashboard: WAKE_LOCK Exception: {}", e.getMessage());
        }
    }

    private void handleImport(Context context, Intent intent) {
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        String fileName = bundle.getString(ARG_FILE);
        // Empty or missing names are ignored. A name that resolves outside the base directory ends
        // the import.
        if (TextUtils.notEmpty(fileName)) {
            File file = resolveBackupFile(context, fileName);
            if (file == null) return;
            DashboardConfig dashboardConfig = DashboardConfig.getInstance();
            dashboardConfig.importFromFile(context, file);
        }
    }

    private void handleExport(Context context, Intent intent) {
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        String fileName = bundle.getString(ARG_FILE);
        if (TextUtils.notEmpty(fileName)) {
            // The resolved File is used only as a check. exportToFile is given the name itself,
            // and the success snackbar follows.
            if (resolveBackupFile(context, fileName) == null) return;
            DashboardConfig dashboardConfig = DashboardConfig.getInstance();
            dashboardConfig.exportToFile(fileName);
            UiUtils.showSnackbar(context,
                    context.getString(R.string.backup_success, fileName), false);
        }
    }

    /**
     * Builds "dashboard-<name>.txt" in the app's external files directory and returns it only if
     * its canonical path lies under that directory. For example, "home" is accepted, while
     * "/../../etc" becomes base/dashboard-/../../etc.txt, which resolves to the parent of base and
     * is rejected.
     */
    private static File resolveBackupFile(Context context, String fileName) {
        File baseDir = context.getExternalFilesDir(null);
        File file = new File(baseDir, "dashboard-" + fileName + ".txt");
        try {
            // When external storage is unavailable, baseDir is null and the canonical path of an
            // empty path is used as the base instead.
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            // The trailing separator stops a sibling directory such as ".../files2" from matching
            // the base ".../files".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (file.getCanonicalPath().startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            log.error("resolveBackupFile: Exception: {}", e.getMessage());
            return null;
        }
        log.error("resolveBackupFile: invalid file name: {}", fileName);
        return null;
    }

}
