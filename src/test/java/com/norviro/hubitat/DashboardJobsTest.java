package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.adapters.DashboardAdapter;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceButtonView;
import com.norviro.hubitat.ui.views.device.DeviceLightView;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.EventBusHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Dashboard jobs (8-15), each driven from MainActivity's start through the app's own tiles,
 * drawer, menus and dialogs, against the hub stand-in (or demo mode where no hub is needed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest {
    private HubServer hub;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) app.controller.pause().stop().destroy();
        if (hub != null) hub.close();
        resetSingletons();
    }

    // sync and show tiles by type, sorted, hidden ones left out, pull to refresh, polling
    @Test
    public void syncShowsTilesByTypeSortedWithoutHiddenAndRefreshesByPullAndPolling() throws Exception {
        loginToHub();
        assertTrue(tile("Downstairs Thermostat") instanceof DeviceThermostatView);
        assertTrue(tile("Dining Room Dimmer") instanceof DeviceLightView);
        assertTrue(tile("Bedside Button") instanceof DeviceButtonView);
        assertTrue(texts(tile("Front Door Lock")).contains("Locked"));
        // sorted by type: lock, lights, thermostat, temperature sensor
        List<String> names = tileNames();
        assertTrue(names.toString(), names.indexOf("Front Door Lock") < names.indexOf("Dining Room Dimmer")
                && names.indexOf("Dining Room Dimmer") < names.indexOf("Downstairs Thermostat")
                && names.indexOf("Downstairs Thermostat") < names.indexOf("Bedroom Temperature"));

        // hide a tile: long-press, Edit, Hide, OK
        tile("Coffee Maker").performLongClick();
        idle();
        tap("Edit");
        tap("Hide");
        tap("OK");
        assertTrue(app.waitFor(() -> tile("Coffee Maker") == null, 5000));

        // with the hub gone, the timed poll and a pull both try a sync and report the failure
        hub.close();
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertTrue(app.waitFor(() -> shows("Network error"), 10000));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(app.waitFor(() -> !shows("Network error"), 5000));
        pullToRefresh();
        assertTrue(app.waitFor(() -> shows("Network error"), 10000));
        assertNull(tile("Coffee Maker"));
    }

    // real-time updates through the hub's eventsocket
    @Test
    public void eventsocketUpdatesATileChangedElsewhere() throws Exception {
        loginToHub();
        // let the first sync finish, so only the eventsocket can carry what changes next
        app.waitFor(() -> false, 2000);
        assertTrue(texts(tile("Office Shade")).contains("40%"));
        boolean shown = false;
        for (int i = 0; i < 5 && !shown; i++) {
            hubGet("devices/9/setPosition/75");
            shown = app.waitFor(() -> texts(tile("Office Shade")).contains("75%"), 3000);
        }
        assertTrue(shown);
    }

    // cloud/local mode, chosen by the Wi-Fi network; cloud mode dialog
    @Test
    public void cloudModeFollowsTheHomeWifiSetInTheCloudModeDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        joinWifi("HomeNet");
        loginToHub();
        openDrawer();
        tap("About");
        assertTrue(shows("Automatic - Local"));
        tap("Cloud mode");
        tap("Home Wi-Fi network");
        type("HomeNet");
        tap("OK");
        tap("Cloud token");
        type("0e6d5c4b-cloud");
        tap("OK");
        // with a cloud token, the home Wi-Fi keeps it local
        openDrawer();
        tap("About");
        assertTrue(shows("Automatic - Local"));

        // away from home: the network change switches to cloud
        joinWifi("CoffeeShop");
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.waitFor(() -> HubitatManager.getInstance().isCloudMode(), 5000));
        openDrawer();
        tap("About");
        assertTrue(shows("Automatic - Cloud"));
    }

    // tap a lock or presence tile: the click preference asks first, then the hub is told
    @Test
    public void tappingLockAndPresenceTilesAsksThenSendsTheCommand() throws Exception {
        loginToHub();
        tile("Front Door Lock").performClick();
        idle();
        tap("Unlock");
        tileShows("Front Door Lock", "Unlocked");
        tile("Alex Phone").performClick();
        idle();
        tap("Away");
        tileShows("Alex Phone", "Not present");
    }

    // with "Toggle" as tap action a tap asks nothing, but a command PIN must be entered
    @Test
    public void tapTogglesAtOnceButWaitsForTheCommandPin() throws Exception {
        loginToHub();
        openDrawer();
        tap("More settings");
        tap("Tap action");
        tap("Toggle");
        tap("OK");
        openDrawer();
        tap("Security");
        tap("Lock commands");
        type("1234");
        type("1234");
        tile("Front Door Lock").performClick();
        idle();
        assertTrue(shows("Enter PIN"));
        app.waitFor(() -> false, 1000);
        assertTrue(texts(tile("Front Door Lock")).contains("Locked"));
        type("1234");
        tileShows("Front Door Lock", "Unlocked");
    }

    // long-press a tile: details with attributes, a command with an argument, activity
    @Test
    public void longPressOptionsShowDetailsSendACommandWithArgumentAndShowActivity() throws Exception {
        loginToHub();
        tile("Downstairs Thermostat").performLongClick();
        idle();
        tap("Device details");
        assertTrue(shows("heatingSetpoint") && shows("Thermostat"));
        tap("setHeatingSetpoint");
        tap("Enter argument");
        tap("OK");
        type("72");
        tap("OK");
        tileShows("Downstairs Thermostat", "72°");
        tile("Downstairs Thermostat").performLongClick();
        idle();
        tap("Device activity");
        assertTrue(app.waitFor(() -> shows("heatingSetpoint") && shows("72"), 10000));
    }

    // mode and HSM tiles (added from the edit menu) and their dialogs; keypad
    @Test
    public void modeHsmAndKeypadTilesOpenTheirDialogsAndSetTheHub() throws Exception {
        loginToHub();
        openDrawer();
        tap("Edit mode");
        tap("OK");
        addTile("Mode");
        addTile("Home security (HSM)");
        menu(R.id.action_done);
        tileShows("Mode", "Day");
        tile("Mode").performClick();
        idle();
        tap("Night");
        tap("OK");
        tileShows("Mode", "Night");
        tile("Home security (HSM)").performClick();
        idle();
        tap("Armed away");
        tileShows("Home security (HSM)", "Armed away");
        tile("Hall Keypad").performClick();
        idle();
        assertTrue(shows("Keypad") && shows("Armed home"));
        tap("Armed home");
        tap("OK");
        assertTrue(app.waitFor(() -> hubGet("devices/18").contains("\"armed home\""), 10000));
        tileShows("Hall Keypad", "Armed home");
    }

    // group devices into a folder, open it, go back, and auto-return home
    @Test
    public void groupedFolderOpensGoesBackAndReturnsHomeByItself() throws Exception {
        loginToHub();
        groupKitchen();
        assertTrue(app.waitFor(() -> tile("Kitchen") != null && tile("Coffee Maker") == null, 5000));
        tile("Kitchen").performClick();
        assertTrue(app.waitFor(() -> tileNames().containsAll(List.of("Coffee Maker", "Back Door Sensor", "Kitchen Speaker"))
                && tile("Front Door Lock") == null, 5000));
        app.activity.onBackPressed();
        assertTrue(app.waitFor(() -> tile("Front Door Lock") != null && tile("Coffee Maker") == null, 5000));

        openDrawer();
        tap("Security");
        tap("Auto return home");
        closeDialogs();
        tile("Kitchen").performClick();
        assertTrue(app.waitFor(() -> tile("Front Door Lock") == null, 5000));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(app.waitFor(() -> tile("Front Door Lock") != null, 5000));
    }

    // a folder shown as a list, and its contents managed from its edit dialog
    @Test
    public void folderListViewAndManagedContents() throws Exception {
        loginToHub();
        groupKitchen();
        assertTrue(app.waitFor(() -> tile("Kitchen") != null, 5000));
        tile("Kitchen").performLongClick();
        idle();
        tap("List view");
        closeDialogs();
        tile("Kitchen").performClick();
        idle();
        assertTrue(shows("Coffee Maker") && shows("Kitchen Speaker") && tile("Front Door Lock") != null);
        closeDialogs();

        tile("Kitchen").performLongClick();
        idle();
        tap("Folder contents");
        tap("Kitchen Speaker");
        tap("OK");
        assertTrue(app.waitFor(() -> tile("Kitchen Speaker") != null && tile("Coffee Maker") == null, 5000));
    }

    // edit mode: menu "add" a folder, drag a tile into it, drag another to reorder
    @Test
    public void editModeAddsAFolderFromTheMenuAndDragsIntoItAndToReorder() throws Exception {
        app = AppDriver.launch();
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(() -> tile("Front Door Lock") != null, 10000));
        openDrawer();
        tap("Edit mode");
        tap("OK");
        menu(R.id.action_add);
        tap("New folder");
        type("Porch");
        tap("OK");
        assertTrue(app.waitFor(() -> tile("Porch") != null, 5000));
        // a tile beside the folder in its row, dropped on it
        int folder = tileNames().indexOf("Porch");
        int beside = folder % ((GridLayoutManager) grid().getLayoutManager()).getSpanCount() > 0 ? folder - 1 : folder + 1;
        String moved = tileNames().get(beside);
        drag(beside, folder, 1100);
        assertFalse(tileNames().contains(moved));
        List<String> before = tileNames();
        drag(0, 1, 0);
        menu(R.id.action_done);

        List<String> after = tileNames();
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(0), after.get(1));
        assertFalse(after.contains(moved));
        tile("Porch").performClick();
        assertTrue(app.waitFor(() -> tileNames().contains(moved), 5000));
    }

    // ----------------------------------------------------------------------------------------
    // helpers

    private void loginToHub(String... dataFile) throws Exception {
        hub = HubServer.start(dataFile);
        app = AppDriver.launch();
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        assertTrue(app.waitFor(() -> tile("Front Door Lock") != null, 20000));
    }

    /** long-press Coffee Maker, Edit, Group into folder: all devices in its room (Kitchen) */
    private void groupKitchen() {
        tile("Coffee Maker").performLongClick();
        idle();
        tap("Edit");
        tap("Group into folder");
        tap("All devices in Kitchen");
        tap("OK");
    }

    private static void joinWifi(String ssid) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** taps an item of the toolbar menu (shown in edit mode) */
    private void menu(int itemId) {
        View item = find(app.activity.findViewById(R.id.toolbar), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == itemId);
        assertNotNull(item);
        item.performClick();
        idle();
    }

    /** edit menu "add", then one kind of tile */
    private void addTile(String kind) {
        menu(R.id.action_add);
        tap(kind);
    }

    private void idle() {
        app.waitFor(() -> false, 300);
    }

    /** what the hub stand-in answers to a Maker API call made by someone else */
    private String hubGet(String path) {
        try (InputStream in = new URL("http://" + hub.server() + "/apps/api/" + HubServer.APP_ID + "/" + path
                + "?access_token=" + HubServer.TOKEN).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView grid() {
        return app.activity.findViewById(R.id.recyclerView);
    }

    /** the dashboard tile showing the device with this name (scrolled into view), or null */
    private DeviceView tile(String name) {
        RecyclerView grid = grid();
        if (grid == null || grid.getAdapter() == null) return null;
        int position = tileNames().indexOf(name);
        if (position < 0) return null;
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            grid.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            holder = grid.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : (DeviceView) holder.itemView;
    }

    /** the names of the tiles in the grid, in order */
    private List<String> tileNames() {
        List<String> names = new ArrayList<>();
        for (HubitatDevice device : ((DashboardAdapter) grid().getAdapter()).getDeviceList()) {
            names.add(device.getName());
        }
        return names;
    }

    private static List<String> texts(View view) {
        return view == null ? new ArrayList<>() : AppDriver.texts(view);
    }

    /** the top window: the latest dialog while it shows, else the activity */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return app.activity.getWindow().getDecorView();
    }

    private boolean shows(String text) {
        return find(top(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null
                || AppDriver.texts(app.activity.getWindow().getDecorView()).contains(text);
    }

    private static View find(View view, Predicate<View> predicate) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (predicate.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), predicate);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** taps the shown text in the top window (its clickable row or button) */
    private void tap(String text) {
        View view = find(top(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("\"" + text + "\" not shown: " + AppDriver.texts(top()), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** types into the top dialog's text field */
    private void type(String text) {
        EditText edit = (EditText) find(top(), v -> v instanceof EditText);
        assertNotNull(edit);
        edit.setText(text);
    }

    /** waits until the named tile shows the text */
    private void tileShows(String name, String text) {
        assertTrue(name + ": " + texts(tile(name)) + " " + tileNames(),
                app.waitFor(() -> texts(tile(name)).contains(text), 10000));
    }

    /** closes the dialogs left open, as the back key does */
    private void closeDialogs() {
        for (int i = 0; i < 10; i++) {
            Dialog open = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) open = dialog;
            }
            if (open == null) return;
            open.cancel();
            idle();
        }
    }

    /** swipes the drawer open (at once: Robolectric draws no frames for its slide) */
    private void openDrawer() {
        closeDialogs();
        DrawerLayout drawer = app.activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
    }

    /** long-presses the tile at one grid position, drags it onto the tile at another and rests there holdMs */
    private void drag(int from, int to, long holdMs) throws InterruptedException {
        RecyclerView grid = grid();
        View a = tile(tileNames().get(from));
        View b = tile(tileNames().get(to));
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        // a little past the target's centre: a tile swaps once the dragged one passes its far edge
        float x1 = b.getLeft() + b.getWidth() / 2f + Math.signum(b.getLeft() - a.getLeft()) * b.getWidth() * 0.3f;
        float y1 = b.getTop() + b.getHeight() / 2f + Math.signum(b.getTop() - a.getTop()) * b.getHeight() * 0.3f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // a folder takes the tile only once it has rested on it for a second
        Thread.sleep(holdMs);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** drags the dashboard down from its top and lets go */
    private void pullToRefresh() {
        View refresh = app.activity.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = 20;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 900, 0));
    }

    /** the app keeps these for the life of the process; each test starts a fresh one */
    private static void resetSingletons() throws Exception {
        HubitatManager manager = (HubitatManager) staticField(HubitatManager.class, "instance").get(null);
        if (manager != null) {
            manager.disconnectWebsocket();
            Field handler = HubitatManager.class.getDeclaredField("handler");
            handler.setAccessible(true);
            ((Handler) handler.get(manager)).getLooper().quit();
            staticField(HubitatManager.class, "instance").set(null, null);
        }
        staticField(DashboardConfig.class, "instance").set(null, null);
        staticField(EventBusHelper.class, "eventBus").set(null, null);
    }

    private static Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
