/*
 * One hub server, with two devices spliced into its data, serves every test in the class. Each
 * test launches the app, clears earlier state through the app's own logout, logs in with the
 * server's app ID and token, and waits until every tile has its details. Tests then work the tiles
 * and dialogs through static helpers. These find views by text or type in the topmost showing
 * dialog, click the nearest clickable parent and idle the main looper so the resulting work runs.
 * Effects on the hub are checked by polling device JSON under /apps/api/12 until an attribute
 * holds the expected value.
 */
package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.icu.text.DateTimePatternGenerator;
import android.text.format.DateFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.adapters.DashboardAdapter;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.DimmerSlider;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.HubitatUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Tile jobs, from MainActivity's start, logged in to the hub stand-in, through the tiles and
 * their dialogs; each checks what the stand-in applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
public class TileJobsTest {
    /**
     * Started once per class and never reset between tests, so device values one test changes on
     * the hub are still there in later tests.
     */
    private static HubServer hub;
    private AppDriver app;

    /** the stand-in's devices plus a chime and a number variable */
    @BeforeClass
    public static void startHub() throws Exception {
        // Inserts right after the opening of the devices array, so the chime (id 15) and the
        // number variable (id 16) come first. This needs the stub to contain exactly "devices": [;
        // otherwise nothing is added and the tests that use these two fail.
        String data = Files.readString(Path.of("stubs/hub/hub-data.json")).replace("\"devices\": [", "\"devices\": ["
                + "{\"id\": \"15\", \"name\": \"Generic Chime\", \"label\": \"Front Chime\", \"type\": \"Generic Chime\", \"room\": \"Entry\","
                + " \"capabilities\": [\"Chime\", \"Actuator\"], \"commands\": [\"chime\", \"beep\"],"
                + " \"attributes\": {\"soundEffects\": \"{chime=Chime, beep=Beep}\"}},"
                + "{\"id\": \"16\", \"name\": \"Number Variable\", \"label\": \"Temperature Limit\", \"type\": \"Number Variable\", \"room\": \"\","
                + " \"capabilities\": [\"Variable\", \"Sensor\", \"Actuator\"], \"commands\": [\"setVariable\"], \"attributes\": {\"variable\": \"72\"}},");
        Path file = Files.createTempFile("hub-data", ".json");
        Files.writeString(file, data);
        hub = HubServer.start(file.toString());
    }

    @AfterClass
    public static void stopHub() {
        hub.close();
    }

    @After
    public void leaveApp() {
        leave(app);
    }

    /** leaves the app (its hub connection pauses 5 s later) and logs out */
    static void leave(AppDriver app) {
        if (app != null) {
            app.controller.pause().stop().destroy();
            // Advances main-looper time by 6 s, past the 5 s delay, so the hub connection's pause
            // runs before logout.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        }
        logOut();
    }

    /** the app's own logout, so no tile state is shared with other tests in this JVM */
    static void logOut() {
        // Clears per-device settings such as names, sizes and icons that earlier tests changed.
        DashboardConfig.getInstance().resetDevicePreferences();
        HubitatManager.getInstance().logout();
    }

    @Test
    public void lightDimColourAndColourTemperature() {
        login();
        edit("Living Room Bulb");
        // Switches the tile's dimmer control to a slider, which is what gives the tile its
        // dimmerSeekbar.
        click("Dimmer control");
        click("Slider");
        click("OK");
        DimmerSlider dimmer = (DimmerSlider) tile("Living Room Bulb").findViewById(R.id.dimmerSeekbar);
        drag(dimmer, 0.3f);
        // Compares with the slider's own level rather than a fixed number, so the test does not
        // depend on how 30 % of the width maps to a level.
        assertTrue(hubHas("3", "level", String.valueOf(dimmer.getLevel())));
        tile("Living Room Bulb").performLongClick();
        app.idle();
        // The first DimmerSlider in the dialog in depth-first order is taken to be the brightness
        // control.
        DimmerSlider brightness = all(top(), DimmerSlider.class).get(0);
        key(brightness, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(hubHas("3", "level", String.valueOf(brightness.getLevel())));
        click("Colour temperature");
        click("Cool White (4100K)");
        click("OK");
        assertTrue(hubHas("3", "colorTemperature", "4100"));
        tile("Living Room Bulb").performLongClick();
        app.idle();
        // The swatch is found by its hex label; the hub is then expected to report RGB mode and
        // hue 60.
        click("#0D47A1");
        assertTrue(hubHas("3", "colorMode", "RGB"));
        assertEquals("60", hubAttr("3", "hue"));
    }

    @Test
    public void thermostatSetPointAndMode() {
        login();
        tile("Downstairs Thermostat").performLongClick();
        app.idle();
        // One press of the up control must leave the hub's heatingSetpoint at 71.0.
        clickView(top().findViewById(R.id.upLayout));
        assertTrue(hubHas("8", "heatingSetpoint", "71.0"));
        click("Change mode");
        click("cool");
        click("OK");
        assertTrue(hubHas("8", "thermostatMode", "cool"));
    }

    @Test
    public void windowShadePosition() {
        login();
        SeekBar onTile = tile("Office Shade").findViewById(R.id.dimmerSeekbar);
        drag(onTile, 0.3f);
        assertTrue(hubHas("9", "position", String.valueOf(onTile.getProgress())));
        clickView(tile("Office Shade"));
        View open = top().findViewById(R.id.topLeftLayout);
        // The open control's background must use the device's tile background colour. getCurrent
        // picks the drawable for the current state when the background is a state list.
        assertEquals(DashboardConfig.getInstance().getDeviceBackgroundColor(tile("Office Shade").getDevice(), true),
                ((GradientDrawable) open.getBackground().getCurrent()).getColor().getDefaultColor());
        SeekBar bar = all(top(), SeekBar.class).get(0);
        drag(bar, 0.6f);
        assertTrue(hubHas("9", "position", String.valueOf(bar.getProgress())));
        click("Open");
        assertTrue(hubHas("9", "windowShade", "open"));
        assertEquals("100", hubAttr("9", "position"));
    }

    @Test
    public void musicPlayerControls() {
        login();
        clickView(tile("Kitchen Speaker"));
        clickView(top().findViewById(R.id.playImage));
        assertTrue(hubHas("10", "status", "playing"));
        clickView(top().findViewById(R.id.muteImage));
        assertTrue(hubHas("10", "mute", "muted"));
    }

    @Test
    public void buttonPushDoubleTapHoldAndManage() {
        login();
        clickView(tile("Bedside Button").findViewById(R.id.buttonImage));
        // A push is checked in the event list, because it is recorded as an event named pushed.
        assertTrue(app.waitFor(() -> hubEvents("11").contains("pushed"), 10000));
        tile("Bedside Button").performLongClick();
        app.idle();
        View button = top().findViewById(R.id.buttonImage);
        long t = SystemClock.uptimeMillis();
        // Two 50 ms taps whose presses are 150 ms apart make a double tap.
        touch(button, MotionEvent.ACTION_DOWN, t);
        touch(button, MotionEvent.ACTION_UP, t + 50);
        touch(button, MotionEvent.ACTION_DOWN, t + 150);
        touch(button, MotionEvent.ACTION_UP, t + 200);
        assertTrue(app.waitFor(() -> hubEvents("11").contains("doubleTapped"), 10000));
        // Lets a second of main-looper time pass so the double tap is fully handled before the
        // hold starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // Holds the press for 2 s of main-looper time without releasing it, so the long-press
        // timer fires and held is sent before the release below.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(app.waitFor(() -> hubEvents("11").contains("held"), 10000));
        touch(button, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());

        click("Edit");
        click("Manage buttons");
        // Tapping the label opens a text dialog, and type fills it with the new label and presses
        // OK.
        clickView(top().findViewById(R.id.buttonLabelText));
        type("Lamp");
        assertTrue(app.waitFor(() -> AppDriver.texts(tile("Bedside Button")).contains("Lamp"), 5000));
    }

    @Test
    public void variableChimeAndFanDialogs() {
        login();
        clickView(tile("Temperature Limit"));
        type("75");
        assertTrue(hubHas("16", "variable", "75"));
        // the hub reports this boolean variable as a JSON boolean
        clickView(tile("Guest Mode"));
        assertTrue(hubHas("14", "variable", "true"));

        clickView(tile("Front Chime"));
        click("Chime");
        click("OK");
        // A chime changes no attribute, so the check is a command entry for the chime in the app's
        // own history list.
        assertTrue(app.waitFor(() -> HubitatManager.getInstance().getHistoryList().stream().anyMatch(h ->
                h.type == HistoryItem.HistoryType.TYPE_COMMAND && "Front Chime".equals(h.desc1) && "chime".equals(h.desc2)), 10000));

        clickView(tile("Ceiling Fan"));
        // Dragging to the full width selects the top speed, which the hub records as speed high
        // with the switch turned on.
        drag(all(top(), SeekBar.class).get(0), 1);
        assertTrue(hubHas("13", "speed", "high"));
        assertEquals("on", hubAttr("13", "switch"));
    }

    /** the host's JDK SimpleDateFormat lacks Android's stand-alone letters that this returns ("cccc") */
    @Implements(DateFormat.class)
    public static class ShadowDateFormatPattern {
        @Implementation
        protected static String getBestDateTimePattern(Locale locale, String skeleton) {
            // Swaps the stand-alone day and month letters c and L for E and M, which
            // SimpleDateFormat accepts.
            return DateTimePatternGenerator.getInstance(locale).getBestPattern(skeleton).replace('c', 'E').replace('L', 'M');
        }
    }

    @Test
    @Config(shadows = ShadowDateFormatPattern.class)
    public void addTilesFromTheDashboardMenu() {
        login();
        // false opens the drawer without animation, so no frames need drawing.
        app.activity.getDrawerLayout().openDrawer(app.activity.getNavDrawerLayout().navigationView, false);
        idle();
        click(app.activity.getWindow().getDecorView(), "Edit mode");
        // Each row adds one tile after the add action is tapped. Plain entries are clicked in the
        // top dialog, while entries starting with "=" are typed into its field, which also presses
        // OK. For example, the Image row clicks Image, then URL, types the radar.png address with
        // OK, and finally clicks OK.
        String[][] steps = {
                {"Date and time"}, {"Home security (HSM)"}, {"Mode"}, {"Battery monitor"}, {"Empty tile"}, {"Dad jokes"},
                {"Weather radar", "OK"}, {"Image", "URL", "=" + stub("radar.png"), "OK"}, {"Video", "OK", "=" + stub("cam.mjpg")},
                {"Web page", "URL or HTML", "=<b>Hi</b>", "OK"}, {"Calendar", "URL", "=" + stub("home.ics"), "OK"},
                {"New folder", "=Lights"}, {"Section", "=Upstairs"}, {"New shortcut", "Link", "=" + stub(""), "OK"}, {"Pollen count", "=28202"}};
        for (String[] step : steps) {
            clickView(app.activity.findViewById(R.id.action_add));
            for (String s : step) {
                if (s.startsWith("=")) type(s.substring(1));
                else click(s);
            }
        }
        // the dashboard reloads in the background after the last add
        app.waitFor(() -> dashboard().stream().anyMatch(d -> d.id.startsWith("ID_POLLEN")), 10000);
        List<String> ids = new ArrayList<>();
        // Strips trailing digits and underscores from the id, so "ID_POLLEN_12" becomes
        // "ID_POLLEN", and appends ":" and the name when there is one.
        for (HubitatDevice d : dashboard()) ids.add(d.id.replaceAll("[_0-9]*$", "") + (d.getName() == null ? "" : ":" + d.getName()));
        for (String id : new String[]{"ID_DATE", "ID_HSM", "ID_MODE", "ID_BATTERY_MONITOR", "ID_EMPTY_TILE", "ID_DADJOKES", "ID_RADAR",
                "ID_IMAGEVIEW:Image", "ID_VIDEO", "ID_IMAGEVIEW:Web page", "ID_CALENDAR", "ID_FOLDER:Lights", "ID_SECTION:Upstairs",
                "ID_APP_URL:New shortcut", "ID_POLLEN:Pollen - 28202"}) {
            // startsWith allows extra text at the end; for example, "ID_POLLEN:Pollen - 28202"
            // also matches if the name runs longer.
            assertTrue(id + " in " + ids, ids.stream().anyMatch(i -> i.startsWith(id)));
        }
    }

    @Test
    public void editTileNameSizeTypeAndPin() {
        login();
        edit("Dining Room Dimmer");
        click("Device name");
        type("Dinner Light");
        // The tile is looked up by its new name, which also checks that the rename reached the
        // dashboard.
        HubitatDevice device = tile("Dinner Light").getDevice();
        click("Tile size");
        // One press of plus from the default size must give a column span of 2.
        clickView(top().findViewById(R.id.plusButton));
        click("OK");
        assertEquals(2, device.getColSpan());
        click("Change tile type");
        click("Light");
        click("OK");
        assertEquals(DeviceType.TYPE_LIGHT, DashboardConfig.getInstance().getDeviceType(device));
        click("Require PIN");
        ((EditText) top().findViewById(R.id.pinView)).setText("1234");
        idle();
        ((EditText) top().findViewById(R.id.pinView)).setText("1234");
        idle();
        assertEquals("1234", device.getAttributeStr("pin"));
    }

    @Test
    public void editTileIconColoursSoundCropDecimalsCopyAndDelete() {
        login();
        DashboardConfig config = DashboardConfig.getInstance();
        HubitatDevice device = tile("Coffee Maker").getDevice();
        edit("Coffee Maker");
        click("Change icons");
        click("This device (Coffee Maker)");
        click("OK");
        RecyclerView icons = (RecyclerView) top().findViewById(R.id.recyclerView);
        // Icons load asynchronously, so the list may be empty at first.
        assertTrue(app.waitFor(() -> icons.getChildCount() > 0, 10000));
        // Clicks the first clickable view inside the first icon cell.
        clickView(walk(icons.getChildAt(0), View::isClickable));
        assertNotNull(config.getDeviceCustomIcon(device, true));

        int oldColor = config.getDeviceBackgroundColor(device, true);
        click("Change background");
        click("This device (Coffee Maker)");
        click("OK");
        clickView(top().findViewById(R.id.favoriteView2).findViewById(R.id.colorView));
        click("OK");
        int newColor = config.getDeviceBackgroundColor(device, true);
        // The new colour must differ from the old one and be in the favourites list that the
        // swatch came from.
        assertTrue(newColor != oldColor && HubitatUtils.getFavoriteColorList(app.activity).contains(newColor));

        click("Sounds");
        click("This device (Coffee Maker)");
        click("OK");
        click("Custom URL");
        type(stub("ding.mp3"));
        assertEquals(stub("ding.mp3"), config.getDeviceSound(device, true));

        edit("Bedside Button");
        click("Icon options");
        click("Fill tile, cropped");
        click("OK");
        assertEquals("FILL_CROP", tile("Bedside Button").getDevice().getAttributeStr("customIconCrop"));

        edit("Bedroom Temperature");
        click("Temperature decimals");
        type("1");
        // With one decimal the tile must show 70.2°.
        assertTrue(app.waitFor(() -> AppDriver.texts(tile("Bedroom Temperature")).contains("70.2°"), 5000));

        edit("Coffee Maker");
        click("Copy tile");
        // Copying adds a tile named "COPY of" plus the name, and the delete that follows works on
        // that copy.
        assertNotNull(tile("COPY of Coffee Maker"));
        click("Delete tile");
        click("OK");
        assertTrue(app.waitFor(() -> tile("COPY of Coffee Maker") == null, 5000));
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private void login() {
        app = AppDriver.launch();
        logOut();
        // Logging out first means a session left by an earlier test in this JVM cannot skip the
        // login form.
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        // until every device's details (capabilities) arrived and its tile shows them
        assertTrue(app.waitFor(() -> tile("Front Door Lock") != null && dashboard().stream().noneMatch(d -> DashboardConfig.getInstance()
                .getDeviceType(d) == DeviceType.TYPE_MULTI_SENSOR) && !AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Nothing to display"), 20000));
    }

    private void edit(String name) {
        tile(name).performLongClick();
        idle();
        click("Edit");
    }

    private List<HubitatDevice> dashboard() {
        return dashboard(app);
    }

    /** the devices the dashboard lists */
    static List<HubitatDevice> dashboard(AppDriver app) {
        // Only a visible RecyclerView with a DashboardAdapter is found, since walk skips hidden
        // views.
        return ((DashboardAdapter) ((RecyclerView) walk(app.activity.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof DashboardAdapter)).getAdapter()).getDeviceList();
    }

    /** the names of the devices the dashboard lists, in order */
    static List<String> names(AppDriver app) {
        List<String> names = new ArrayList<>();
        for (HubitatDevice d : dashboard(app)) names.add(d.getName());
        return names;
    }

    /** a file address on the hub stand-in */
    private static String stub(String file) {
        // Address of a file served under /local/ by the hub, used for images, video, calendars,
        // sounds and links.
        return "http://" + hub.server() + "/local/" + file;
    }

    private DeviceView tile(String name) {
        return tile(app, name);
    }

    /** the dashboard tile showing the device named name, or null */
    static DeviceView tile(AppDriver app, String name) {
        for (DeviceView v : all(app.activity.getWindow().getDecorView(), DeviceView.class)) {
            // Needs an exact name match; tiles without a device are skipped.
            if (v.getDevice() != null && name.equals(v.getDevice().getName())) return v;
        }
        return null;
    }

    /** the decor view of the topmost showing dialog (these helpers serve DialogHelperTest too) */
    static View top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs already dismissed, so a closed dialog is never
        // mistaken for the top one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("no dialog showing");
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        walk(root, v -> {
            // Always returns false, so walk visits the whole visible tree and collects matches in
            // depth-first order.
            if (type.isInstance(v)) out.add((T) v);
            return false;
        });
        return out;
    }

    static View walk(View view, Predicate<View> match) {
        // A view that is not VISIBLE is skipped with all its children, so hidden panes never
        // match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = walk(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** clicks the shown text in the top dialog (its nearest clickable parent) */
    static void click(String text) {
        click(top(), text);
    }

    static void click(View root, String text) {
        // Needs the exact whole text after toString.
        View view = walk(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull("no " + text + " in " + AppDriver.texts(root), view);
        while (!view.isClickable()) view = (View) view.getParent();
        clickView(view);
    }

    static void clickView(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** types into the top dialog's text field and presses OK */
    static void type(String text) {
        ((EditText) walk(top(), v -> v instanceof EditText)).setText(text);
        click("OK");
    }

    private void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        app.idle();
    }

    /** drags a seek bar's thumb from the left to fraction of its width */
    private void drag(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, t, 0);
        // The thumb is moved to fraction times the bar's width in pixels, at a fixed y of 10.
        touch(bar, MotionEvent.ACTION_MOVE, t + 50, bar.getWidth() * fraction);
        touch(bar, MotionEvent.ACTION_UP, t + 100, bar.getWidth() * fraction);
        app.idle();
    }

    private void touch(View view, int action, long time) {
        touch(view, action, time, 10);
    }

    private void touch(View view, int action, long time, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // Sends the event back to the pool once the dispatch has finished.
        event.recycle();
    }

    private static JsonElement hubGet(String path) {
        // Reads the device JSON from the hub's API under app 12, with the server's token.
        try (InputStream in = new URL("http://" + hub.server() + "/apps/api/12/" + path + "?access_token=" + HubServer.TOKEN).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Wraps the failure in an AssertionError that keeps the cause.
            throw new AssertionError(e);
        }
    }

    /** the stand-in's current value of a device attribute */
    private static String hubAttr(String id, String name) {
        for (JsonElement a : hubGet("devices/" + id).getAsJsonObject().getAsJsonArray("attributes")) {
            // The first attribute with that name wins. Null when there is none, so value.equals in
            // hubHas fails and polling goes on.
            if (a.getAsJsonObject().get("name").getAsString().equals(name)) return a.getAsJsonObject().get("currentValue").getAsString();
        }
        return null;
    }

    private boolean hubHas(String id, String name, String value) {
        // Polls for up to 10 s, because commands reach the hub asynchronously.
        return app.waitFor(() -> value.equals(hubAttr(id, name)), 10000);
    }

    /** names of the attributes the stand-in has recorded events for */
    private static List<String> hubEvents(String id) {
        List<String> names = new ArrayList<>();
        // Each event object contributes its name field, in the hub's order.
        for (JsonElement e : hubGet("devices/" + id + "/events").getAsJsonArray()) names.add(e.getAsJsonObject().get("name").getAsString());
        return names;
    }
}
