package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.norviro.hubitat.api.models.GeofenceLocation;

import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.DeviceLogsActivity;
import com.norviro.hubitat.ui.activities.GeofenceActivity;
import com.norviro.hubitat.services.ActivityResultService;
import com.norviro.hubitat.services.BackgroundWorker;
import com.norviro.hubitat.services.GeofenceReceiver;
import com.norviro.hubitat.services.MainReceiver;
import com.norviro.hubitat.services.WidgetProvider;
import com.norviro.hubitat.services.WidgetService;
import com.norviro.hubitat.ui.activities.HistoryActivity;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.activities.NfcActivity;
import com.norviro.hubitat.ui.activities.ScreenSaverActivity;
import com.norviro.hubitat.ui.activities.WidgetConfigureActivity;
import com.norviro.hubitat.ui.activities.WidgetPromptActivity;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GeofenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Logs, history, screensaver, stay-awake alarms, hub update notice, hub files,
 * geofence setup and transitions, home-screen widget and hd:// links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest {

    /** the app's singletons outlive a test under Robolectric: drop them so each test starts fresh */
    @Before
    @After
    public void dropSingletons() throws Exception {
        // The handler's looper is quit before the instance is cleared below, since the instance is
        // the only way to reach it here; quitSafely runs messages already due and then ends the
        // looper.
        Field manager = HubitatManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            Field handler = HubitatManager.class.getDeclaredField("handler");
            handler.setAccessible(true);
            ((Handler) handler.get(manager.get(null))).getLooper().quitSafely();
        }
        // FileProvider keeps its path roots in a static cache keyed by authority, which would
        // otherwise keep what an earlier test's application resolved.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        // Clearing both static WorkManager instances lets a later test call
        // WorkManager.initialize, which throws once an instance exists.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
        for (Class<?> cls : new Class<?>[]{HubitatManager.class, DashboardConfig.class, EventLogger.class, EventBusHelper.class}) {
            // EventBusHelper holds its singleton in a field named eventBus; the other three
            // classes use instance.
            Field instance = cls.getDeclaredField(cls == EventBusHelper.class ? "eventBus" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainApplication.setupLogging(); // the event log of this test's app
    }

    @Test
    public void logsScreenShowsEventLogSearchesReloadsAndSends() {
        AppDriver app = demo();
        drawer(app, R.string.about);
        click(dialogRoot(), text(R.string.logs));
        DeviceLogsActivity logs = next(app.activity, DeviceLogsActivity.class);
        TextView results = logs.findViewById(R.id.resultsText);
        assertTrue(app.waitFor(() -> texts(logs).stream().anyMatch(t -> t.startsWith("login: IP:0.0.0.0")), 5000));

        ((TextView) logs.findViewById(R.id.searchEditText)).setText("LOGIN: ip");
        // Only the demo login line matches at this point, so the count is exactly one.
        assertTrue(app.waitFor(() -> "1 results".contentEquals(results.getText()), 5000));
        LoggerFactory.getLogger(ScreenJobsTest.class).info("login: IP:127.0.0.1"); // a new line; reload reads it
        // Waits until the logger holds the new line, so the reload below cannot run before it is
        // written.
        assertTrue(app.waitFor(() -> EventLogger.getInstance().getAllEvents().stream().anyMatch(l -> l.endsWith("login: IP:127.0.0.1")), 5000));
        Toolbar toolbar = logs.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_reload_logs, 0);
        assertTrue(app.waitFor(() -> texts(logs).contains("login: IP:127.0.0.1"), 5000));

        toolbar.getMenu().performIdentifierAction(R.id.action_send_logs, 0);
        Intent chooser = shadowOf(logs).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the log file travels as that
        // intent's EXTRA_STREAM URI.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.norviro.hubitat.FileProvider", "content://" + stream.getAuthority());
    }

    /**
     * Tapping the Coffee Maker tile sends a command; its entry must then show both in the drawer's
     * recent history dialog and in HistoryActivity.
     */
    @Test
    public void historyDialogAndScreenListTheCommandSent() throws Exception {
        try (HubServer hub = HubServer.start()) {
            AppDriver app = hubLogin(hub);
            click(root(app.activity), "Coffee Maker");
            // the command and the hub's echo come in the same second and share one history entry
            assertTrue(app.waitFor(() -> HubitatManager.getInstance().getHistoryList().stream()
                    .anyMatch(item -> "Coffee Maker".equals(item.desc1)), 10000));
            drawer(app, R.string.recent_history);
            assertTrue(app.waitFor(() -> AppDriver.texts(dialogRoot()).contains("Coffee Maker"), 5000));

            // HistoryActivity is built straight from its own createIntent rather than from an
            // intent the dashboard started.
            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, HistoryActivity.createIntent(app.activity)).setup().get();
            app.idle();
            // Matched with endsWith, so any text before the device name in the same view does not
            // matter.
            assertTrue(texts(history).stream().anyMatch(t -> t.endsWith("Coffee Maker")));
        }
    }

    /**
     * With a one-minute timeout and device "1" on the wake list, user interaction starts the idle
     * count; three screensaver instances built from the same intent are each closed by a different
     * cause: a touch, reported motion, and device 1 turning on at the hub.
     */
    @Test
    public void screensaverStartsAfterTimeoutAndWakesOnTouchMotionAndDevice() throws Exception {
        try (HubServer hub = HubServer.start()) {
            DashboardConfig config = DashboardConfig.getInstance();
            config.setScreenSaverTimeout(TimeUnit.MINUTES.toMillis(1));
            config.setWakeOnDeviceList(Collections.singletonList("1"));
            AppDriver app = hubLogin(hub);
            app.activity.onUserInteraction();
            // 61 seconds is one more than the 60000 ms timeout, so the screensaver start has
            // fallen due.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            Intent intent = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(ScreenSaverActivity.class.getName(), intent.getComponent().getClassName());

            ScreenSaverActivity touched = Robolectric.buildActivity(ScreenSaverActivity.class, intent).setup().get();
            touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertTrue(touched.isFinishing());

            ScreenSaverActivity moved = Robolectric.buildActivity(ScreenSaverActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            moved.onMotionDetected();
            assertTrue(moved.isFinishing());

            ScreenSaverActivity woken = Robolectric.buildActivity(ScreenSaverActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Sends the on command to device 1 at the hub; the resulting device event must reach
            // the open screensaver.
            hubGet(hub, "1/on");
            assertTrue(app.waitFor(woken::isFinishing, 10000));
        }
    }

    /**
     * The stay-awake window is set from two minutes ago to two minutes ahead, so now falls inside
     * it and the dashboard keeps the screen on; the wake and sleep alarms it schedules are then
     * fired by hand.
     */
    @Test
    public void stayAwakeScheduleSetsAlarmsThatWakeAndSleepTheScreen() {
        AppDriver app = demo();
        DashboardConfig config = DashboardConfig.getInstance();
        drawer(app, R.string.more_settings);
        click(dialogRoot(), text(R.string.stay_awake));
        // The row shows the stored on and off times through config.sdf, so the click matches
        // whatever times are stored when the test starts.
        click(dialogRoot(), config.sdf.format(new Date(config.screenOnTime)) + " - " + config.sdf.format(new Date(config.screenOffTime)));
        click(dialogRoot(), text(R.string.ok));
        click(dialogRoot(), text(R.string.on_off_time1));
        // At 10:00 the picks give 09:58 as the on time and 10:02 as the off time; only hour and
        // minute reach the picker.
        Calendar on = pickTime(-2);
        pickTime(2);
        assertTrue(keepsScreenOn(app.activity));

        ShadowAlarmManager alarms = shadowOf(app.activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm wake = null, sleep = null;
        // Every scheduled alarm must target MainReceiver; wake and sleep are told apart by action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MainReceiver.class.getName(), intent.getComponent().getClassName());
            if (MainReceiver.ACTION_WAKEUP.equals(intent.getAction())) wake = alarm;
            if (MainReceiver.ACTION_SLEEP.equals(intent.getAction())) sleep = alarm;
        }
        alarms.fireAlarm(wake);
        app.idle();
        Intent woken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), woken.getComponent().getClassName());
        // Firing the wake alarm reopens MainActivity and leaves the latest wake lock held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // night falls: the window now closed a minute ago, and the sleep alarm lets the screen go off
        config.setScreenOnTimes(on.getTimeInMillis(), System.currentTimeMillis() - 60000);
        alarms.fireAlarm(sleep);
        app.idle();
        assertFalse(keepsScreenOn(app.activity));
    }

    /**
     * The hub data is copied with its status changed to UPDATE_AVAILABLE, so the hub reports an
     * update; the tile opens a dialog with the version, and its button opens the hub's platform
     * update page.
     */
    @Test
    @Config(qualifiers = "h2400dp") // tall enough to show every tile without scrolling
    public void hubUpdateShowsTileAndDialog() throws Exception {
        // A temporary copy leaves stubs/hub/hub-data.json unchanged for other tests.
        Path data = Files.createTempFile("hub-data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/hub/hub-data.json"))
                .replace("\"NO_UPDATE_AVAILABLE\"", "\"UPDATE_AVAILABLE\""));
        try (HubServer hub = HubServer.start(data.toString())) {
            AppDriver app = hubLogin(hub);
            // the check is due 15 s after the app comes to the front
            app.controller.pause().resume();
            // 16 seconds passes the 15-second delay before the check.
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            assertTrue(app.waitFor(() -> texts(app.activity).contains("Hub Update"), 10000));
            click(root(app.activity), "Hub Update");
            // The expected text is matched exactly, trailing space included.
            assertTrue(AppDriver.texts(dialogRoot()).contains("Version: 2.3.9.201 "));
            click(dialogRoot(), text(R.string.open_browser));
            assertEquals(Uri.parse("http://" + hub.server() + "/hub/platformUpdate"), shadowOf(app.activity).getNextStartedActivity().getData());
        } finally {
            // Runs after the server has closed, even when an assertion failed.
            Files.delete(data);
        }
    }

    /**
     * A backup is shared to the hub under a name made of the hub's address and port, then listed
     * from the hub, restored with a click and deleted with a long click.
     */
    @Test
    public void backupSharedToHubIsListedDownloadedAndDeleted() throws Exception {
        try (HubServer hub = HubServer.start()) {
            AppDriver app = hubLogin(hub);
            String name = "127.0.0.1:" + hub.port;
            drawer(app, R.string.backup_restore);
            click(dialogRoot(), text(R.string.backup));
            click(dialogRoot(), text(R.string.backup_other));
            Intent chooser = shadowOf(app.activity).getNextStartedActivity();
            // The chooser's first initial intent is handed back to the activity as a new intent,
            // as picking that target would deliver it.
            app.controller.newIntent((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
            app.idle();
            click(dialogRoot(), text(R.string.ok));
            assertTrue(app.waitFor(() -> ("upload success - dashboard-" + name + ".txt").equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

            // only the app's own chooser target takes a share
            assertTrue(app.activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).isEmpty());

            DashboardConfig.getInstance().setSortOrderPref(DashboardConfig.SortOrderPref.SORT_NAME); // after the backup
            restoreFromHub(app, name);
            click(dialogRoot(), name);
            click(dialogRoot(), text(R.string.ok));
            // The backup held sort by type, so a restore shows as the order switching back from
            // sort by name.
            assertTrue(app.waitFor(() -> DashboardConfig.getInstance().sortOrderPref == DashboardConfig.SortOrderPref.SORT_TYPE, 10000));
            restoreFromHub(app, name);
            longClick(dialogRoot(), name);
            click(dialogRoot(), text(R.string.ok));
            // Checks the hub's own files, not the app's list.
            assertTrue(app.waitFor(() -> !hub.serves("dashboard-" + name + ".txt"), 10000)); // deleted from the hub
        }
    }

    /**
     * Opens the restore-from-hub dialog and waits until it shows exactly its title, this backup's
     * name and today's date in M/d/yy, so any other entry fails the wait.
     */
    private static void restoreFromHub(AppDriver app, String name) {
        drawer(app, R.string.backup_restore);
        click(dialogRoot(), text(R.string.restore));
        click(dialogRoot(), text(R.string.restore_hub));
        assertTrue(app.waitFor(() -> AppDriver.texts(dialogRoot()).equals(List.of(text(R.string.restore_hub), name,
                new SimpleDateFormat("M/d/yy", Locale.US).format(new Date()))), 10000)); // the hub's list, not the local one
    }

    // Under Robolectric onMapReady never runs (marker, radius and save stay off) and Play
    // Services is absent (adding the geofence ends in its error); permissions and typed coordinates run
    @Test
    public void geofenceSetupAsksLocationPermissionAndTakesTypedCoordinates() {
        Application application = RuntimeEnvironment.getApplication();
        // Reports a GPS feature to the app before it launches.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        AppDriver app = demo();
        drawer(app, R.string.more_settings);
        click(dialogRoot(), text(R.string.presence_tracking));
        click(dialogRoot(), text(R.string.geofence_location));
        GeofenceActivity geofence = next(app.activity, GeofenceActivity.class);
        assertTrue(AppDriver.texts(dialogRoot()).contains(text(R.string.location_permission)));
        click(dialogRoot(), text(R.string.ok));
        // OK on the explanation dialog requests location with REQUEST_LOCATION.
        assertEquals(GeofenceActivity.REQUEST_LOCATION, shadowOf(geofence).getLastRequestedPermission().requestCode);
        // Both location permissions are granted first, so checks made while handling the result
        // see them granted, although the result lists only fine location.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        geofence.onRequestPermissionsResult(GeofenceActivity.REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        app.idle();
        // Once location is granted the screen goes on to the REQUEST_ACTIVITY request.
        assertEquals(GeofenceActivity.REQUEST_ACTIVITY, shadowOf(geofence).getLastRequestedPermission().requestCode);
        assertFalse(geofence.findViewById(R.id.saveButton).isEnabled());

        // back on the dashboard the presence dialog returns; long-press types the coordinates
        app.controller.pause().resume();
        longClick(dialogRoot(), text(R.string.geofence_location));
        View coordinates = dialogRoot();
        enter(coordinates, text(R.string.radar_lat), "40.5");
        enter(coordinates, text(R.string.radar_lng), "-74.25");
        enter(coordinates, text(R.string.radius), "150");
        click(coordinates, text(R.string.ok));
        // The typed coordinates go as far as adding the geofence, whose error about
        // LocationServices.API then appears on the dashboard.
        assertTrue(app.waitFor(() -> texts(app.activity).stream().anyMatch(t -> t.contains("LocationServices.API is not available")), 30000));
    }

    // Play Services' fused location is absent under Robolectric, so a location check is
    // queued but cannot read a position; the geofence transition runs through to the hub
    @Test
    public void geofenceExitSendsDepartedAndDrivingOrPowerQueueLocationChecks() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // WorkManager is set up by hand with a single-thread executor so queued work runs during
        // this test; dropSingletons lets this be done again in another test.
        WorkManager.initialize(application, new Configuration.Builder()
                .setDefaultProcessName(Application.getProcessName()).setExecutor(Executors.newSingleThreadExecutor()).build());
        try (HubServer hub = HubServer.start()) {
            AppDriver app = hubLogin(hub);
            drawer(app, R.string.more_settings);
            click(dialogRoot(), text(R.string.presence_tracking));
            click(dialogRoot(), text(R.string.geofence_device));
            // Alex Phone becomes the presence device that geofence transitions report on.
            click(dialogRoot(), "Alex Phone");
            click(dialogRoot(), text(R.string.ok));

            // The extras use the keys under which Play Services delivers a transition; an exit
            // with an empty geofence list is enough for the receiver here.
            application.sendBroadcast(new Intent(application, GeofenceReceiver.class)
                    .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>()));
            // Device 12 at the hub must read not present after the exit.
            assertTrue(app.waitFor(() -> hubGet(hub, "12").contains("not present"), 15000));
            // The same result appears in the notification posted under
            // BackgroundWorker.ID_GEOFENCE.
            Notification notice = shadowOf(application.getSystemService(NotificationManager.class)).getNotification(BackgroundWorker.ID_GEOFENCE);
            assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).contains("not present"));

            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            GeofenceLocation home = new GeofenceLocation();
            home.lat = 40.5;
            home.lng = -74.25;
            home.rad = 150;
            GeofenceHelper.setGeofenceLocation(home); // as saved once Play Services accepts the geofence
            // The activity result is serialized into the extra Play Services uses; IN_VEHICLE with
            // confidence 80 reports driving.
            Intent driving = new Intent(application, ActivityResultService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                    SafeParcelableSerializer.serializeToBytes(new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80),
                            System.currentTimeMillis(), SystemClock.elapsedRealtime())));
            Robolectric.buildService(ActivityResultService.class, driving).create().startCommand(0, 1);
            // Driving queues unique work named ACTION_LOCATION_CHECK.
            assertTrue(app.waitFor(() -> !workInfos("ACTION_LOCATION_CHECK").isEmpty(), 10000));
            UUID check = workInfos("ACTION_LOCATION_CHECK").get(0).getId();
            application.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)); // plugged in: checks again
            // A new id under the same unique-work name shows the power event queued a fresh check
            // in place of the first.
            assertTrue(app.waitFor(() -> !workInfos("ACTION_LOCATION_CHECK").get(0).getId().equals(check), 10000));
        }
    }

    /**
     * A widget starts unconfigured, is given Coffee Maker through the configure screen, is
     * refreshed by its update alarm and is tapped twice: first opening a prompt, then, with
     * prompting off, turning device 1 on at the hub.
     */
    @Test
    public void widgetIsConfiguredUpdatedAndTappedToPromptThenToggle() throws Exception {
        try (HubServer hub = HubServer.start()) {
            AppDriver app = hubLogin(hub);
            Application application = RuntimeEnvironment.getApplication();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
            // createWidget returns the widget id that every later call uses.
            int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_single_device);
            // a widget with no device shows "Configure", and a tap on it opens the configure screen
            runWidgetService(application);
            assertTrue(app.waitFor(() -> AppDriver.texts(widgets.getViewFor(id)).contains("Configure"), 10000));
            WidgetConfigureActivity configure = tapWidget(app, widgets, id, WidgetConfigureActivity.class);
            click(root(configure), text(R.string.select_device));
            click(dialogRoot(), "Coffee Maker");
            click(dialogRoot(), text(R.string.ok));
            click(root(configure), text(R.string.create_widget));
            // RESULT_OK is what tells the launcher the widget was set up.
            assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

            // the periodic update alarm starts the widget service, which shows the device
            ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));
            // The next scheduled alarm is fired as the widget's update alarm.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            runWidgetService(application);
            assertTrue(app.waitFor(() -> AppDriver.texts(widgets.getViewFor(id)).contains("Coffee Maker"), 10000));

            // a tap first prompts (the default), then toggles once prompting is turned off
            WidgetPromptActivity prompt = tapWidget(app, widgets, id, WidgetPromptActivity.class);
            assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.texts(dialogRoot()).contains("Coffee Maker"), 10000));
            prompt.finish();

            // Reopened for the same id through createIntent, so the button to press is
            // update_widget instead of create_widget.
            configure = Robolectric.buildActivity(WidgetConfigureActivity.class, WidgetConfigureActivity.createIntent(application, id)).setup().get();
            click(root(configure), text(R.string.prompt_to_toggle));
            click(root(configure), text(R.string.update_widget));
            // This tap goes straight to the service; no screen is expected to open.
            widgets.getViewFor(id).findViewById(R.id.deviceView).performClick();
            runWidgetService(application);
            assertTrue(app.waitFor(() -> hubGet(hub, "1").contains("\"on\""), 10000));
        }
    }

    @Test
    public void hdLinksToggleAndViewDevices() throws Exception {
        try (HubServer hub = HubServer.start()) {
            AppDriver app = hubLogin(hub);
            Intent toggle = new Intent(Intent.ACTION_VIEW, Uri.parse("hd://toggle/1"));
            // resolveActivity checks the manifest's intent filter, not just that the activity
            // class exists.
            assertEquals(NfcActivity.class.getName(), app.activity.getPackageManager().resolveActivity(toggle, 0).activityInfo.name);
            Robolectric.buildActivity(NfcActivity.class, toggle).setup();
            assertTrue(app.waitFor(() -> hubGet(hub, "1").contains("\"on\""), 10000));

            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("hd://view/4"));
            NfcActivity viewer = Robolectric.buildActivity(NfcActivity.class, view).setup().get();
            assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.texts(dialogRoot()).contains("Front Door Lock"), 10000));
            assertFalse(viewer.isFinishing());
        }
    }

    // ---------------------------------------------------------------------------------------

    private static AppDriver demo() {
        AppDriver app = AppDriver.launch();
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(HubitatManager::isLoggedIn, 10000));
        app.idle();
        return app;
    }

    /** logs in to the hub stand-in; cloud mode off, so the hub is reached at 127.0.0.1 */
    private static AppDriver hubLogin(HubServer hub) {
        HubitatManager.setCloudModePref(HubitatManager.CloudMode.MODE_OFF);
        AppDriver app = AppDriver.launch();
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        // Coffee Maker on screen means the hub's device list has loaded.
        assertTrue(app.waitFor(() -> texts(app.activity).contains("Coffee Maker"), 20000));
        return app;
    }

    /** a device's details as the hub reports them, or a command sent to it ("1/on") */
    private static String hubGet(HubServer hub, String device) {
        // Builds /apps/api/<app id>/devices/<device>?access_token=<token>; a device value such as
        // "1/on" makes the request a command.
        try (InputStream in = new URL("http://" + hub.server() + "/apps/api/" + HubServer.APP_ID + "/devices/" + device
                + "?access_token=" + HubServer.TOKEN).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, a connection error included, becomes an AssertionError, so callers and
            // waitFor lambdas need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void drawer(AppDriver app, int labelId) {
        // Opens without animation, so one idle leaves the drawer items clickable.
        app.activity.getDrawerLayout().openDrawer(GravityCompat.START, false);
        app.idle();
        click(root(app.activity), text(labelId));
    }

    private static <T extends Activity> T next(Context from, Class<T> cls) {
        // Started activities are recorded on the shadow of the context that started them, an
        // activity or the application.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** taps a row of a dialog, types value into the input dialog it opens and presses OK */
    private static void enter(View dialog, String row, String value) {
        click(dialog, row);
        ((TextView) dialogRoot().findViewById(R.id.editText)).setText(value);
        click(dialogRoot(), text(R.string.ok));
    }

    /** taps the widget and runs the service; returns the screen the tap opened */
    private static <T extends Activity> T tapWidget(AppDriver app, ShadowAppWidgetManager widgets, int id, Class<T> cls) {
        Application application = RuntimeEnvironment.getApplication();
        widgets.getViewFor(id).findViewById(R.id.deviceView).performClick();
        runWidgetService(application);
        // peek leaves the intent in place for next() to take.
        assertTrue(app.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null, 10000));
        return next(application, cls);
    }

    /** runs the widget service with the intent last sent to it (by an alarm or a widget tap) */
    private static void runWidgetService(Application application) {
        // Takes the next started-service intent; one for any other service fails the assertion.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
    }

    private static List<WorkInfo> workInfos(String name) {
        try {
            // Blocks on the future for the current entries of the unique work.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** sets the shown time picker to now plus minutes and confirms it */
    private static Calendar pickTime(int minutes) {
        // The calendar keeps its full date for the caller, although the picker only receives hour
        // and minute.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        // The positive button applies the time, and idling delivers the picker's callback.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return time;
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.texts(root(activity));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once when no dialog has been shown.
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /** clicks the nearest clickable view holding a TextView that shows text */
    private static void click(View root, String text) {
        clickable(root, text, false).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void longClick(View root, String text) {
        clickable(root, text, true).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Climbs from the matched TextView to the first ancestor with a click listener, or that is
     * long-clickable for long clicks, e.g. a row layout around its label; with none it stops at
     * the topmost View.
     */
    private static View clickable(View root, String text, boolean longClick) {
        View view = find(root, text);
        assertNotNull("no view shows " + text + " in " + AppDriver.texts(root), view);
        while (!(longClick ? view.isLongClickable() : view.hasOnClickListeners()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // A hidden or gone view excludes its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals needs the whole text to match: "Coffee Maker" does not match "Coffee Maker
        // 2".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order; the first match found wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
