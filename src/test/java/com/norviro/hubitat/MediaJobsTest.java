package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.norviro.hubitat.api.models.GeofenceLocation;
import com.norviro.hubitat.services.MainReceiver;
import com.norviro.hubitat.ui.views.device.DeviceVideoView;
import com.norviro.hubitat.ui.views.device.DeviceView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.GeofenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** image picker and image/web tiles, sounds, weather, video, calendar, more tile types, adb broadcasts */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2400dp") // tall enough to show every tile without scrolling
public class MediaJobsTest {
    /**
     * Set by loginToHub; every test calls it before any helper that reads app.activity.
     */
    AppDriver app;
    /**
     * Stays null if a test fails before loginToHub, which is why stopServers checks it.
     */
    HubServer hub;
    /**
     * Started only by serveWeb, so tests that never call it leave it null.
     */
    HttpServer web;
    /** requests the local web server got, by path */
    final Map<String, Integer> hits = new ConcurrentHashMap<>();

    @After
    public void stopServers() {
        if (hub != null) hub.close();
        if (web != null) web.stop(0);
    }

    @Test
    public void imagePickerListsSourcesAndSetsHubFileAsIcon() throws Exception {
        loginToHub();
        upload("porch.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        tile("Coffee Maker").performLongClick();
        click("Edit");
        click("Change icons");
        click("This device (Coffee Maker)");
        click("OK");
        // the picker opens on the built-in icons of assets/icons
        assertTrue(app.waitFor(() -> texts().contains("3 results"), 5000));
        // Clicking the current source's label opens the source list; the assertion pins its exact
        // entries and order, so adding or renaming a source means updating this list.
        click("Built-in icons");
        assertEquals(List.of("Image source", "Built-in icons", "File manager", "Icon search", "Photo search",
                "Hub device image", "Device images", "Custom URL", "Cancel", "OK"), texts());
        click("File manager");
        click("OK");
        // The wait result is not asserted here, so that the next assertion can print the window's
        // texts when the count is wrong.
        app.waitFor(() -> texts().contains("1 results"), 5000);
        assertTrue(texts().toString(), texts().contains("1 results"));
        grid().getChildAt(0).performClick();
        app.idle();
        String url = "http://" + hub.server() + "/local/porch.png";
        assertEquals(url, DashboardConfig.getInstance().getDeviceCustomIcon(device("Coffee Maker"), true));
    }

    @Test
    public void imageAndWebTilesAreAddedFromTheMenu() throws Exception {
        serveWeb();
        loginToHub();
        openAddMenu();
        click("Image");
        click("URL");
        type("http://127.0.0.1:" + web.getAddress().getPort() + "/porch.png");
        // One OK confirms the typed URL and the next closes the dialog beneath; each click acts on
        // whichever dialog is on top at that moment.
        click("OK");
        click("OK");
        // Requires both the tile and a request for its picture, so the tile is shown to have
        // fetched from the web server and not merely to exist.
        app.waitFor(() -> tile("Image") != null && hits.containsKey("/porch.png"), 10000);
        assertTrue(texts() + " " + hits, tile("Image") != null && hits.containsKey("/porch.png"));
        openAddMenu();
        click("Web page");
        click("URL or HTML");
        // Here the typed text is markup rather than a URL, so no web request is involved and only
        // the tile's presence is checked.
        type("<b>Hello</b>");
        click("OK");
        click("OK");
        assertTrue(app.waitFor(() -> tile("Web page") != null, 5000));
    }

    @Test
    public void customSoundFromUrlPlaysOnDeviceEvent() throws Exception {
        serveWeb();
        loginToHub();
        tile("Coffee Maker").performLongClick();
        click("Edit");
        click("Sounds");
        click("This device (Coffee Maker)");
        click("OK");
        // built-in sounds of assets/sounds and text to speech
        assertTrue(app.waitFor(() -> texts().contains("3 results"), 5000));
        assertTrue(texts().containsAll(List.of("TTS: <SPEAK CUSTOM TEXT>", "beep", "chime")));
        click("Custom URL");
        // The handler answers any path other than .mjpg, .ics and .html with the JPEG bytes, so
        // the sound fetch is detected through hits, not by decoding audio.
        type("http://127.0.0.1:" + web.getAddress().getPort() + "/ding.wav");
        click("OK");
        // switching the device on makes the hub send an event; its sound is fetched to play it
        tile("Coffee Maker").performClick();
        assertTrue(app.waitFor(() -> hits.containsKey("/ding.wav"), 10000));
    }

    @Test
    public void weatherTileShowsConditionsAndForecastPopup() throws Exception {
        // loginToHub splices this device into the hub data; its city attribute is the text used to
        // find the tile, and its weatherSummary is what the forecast popup must show.
        loginToHub("{\"id\": \"30\", \"name\": \"Weather Driver\", \"label\": \"Weather\", \"type\": \"Weather Driver\","
                + " \"capabilities\": [\"TemperatureMeasurement\", \"Sensor\"], \"commands\": [\"refresh\"],"
                + " \"attributes\": {\"weather\": \"Sunny\", \"city\": \"Springfield\", \"temperature\": 71,"
                + " \"forecastHigh\": 80, \"forecastLow\": 60, \"weatherSummary\": \"Clear skies all day\"}}");
        assertTrue(app.waitFor(() -> tile("Springfield") != null, 10000));
        assertTrue(AppDriver.texts(tile("Springfield")).contains("Sunny"));
        tile("Springfield").performClick();
        app.idle();
        assertTrue(texts().contains("Clear skies all day"));
    }

    @Test
    public void videoTileSearchesOnvifThenPlaysMjpegStream() throws Exception {
        serveWeb();
        loginToHub();
        openAddMenu();
        click("Video");
        // ONVIF discovery runs first; this build finds no camera and says so
        assertTrue(app.waitFor(() -> texts().contains("Found 0 devices"), 5000));
        click("OK");
        // serveWeb binds port 0, so the system picks the port and every URL is built from
        // web.getAddress().
        String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/cam.mjpg";
        type(url);
        click("OK");
        assertTrue(app.waitFor(() -> video(url) != null, 5000));
        // Playback is checked only after startSurface reports the surface as created; the wait
        // then needs both a request for the stream and an empty status line.
        startSurface(video(url));
        assertTrue(app.waitFor(() -> hits.containsKey("/cam.mjpg") && status(video(url)).isEmpty(), 10000));

        // a new URL, set while the first stream still plays, takes its place
        String url2 = url.replace("cam.mjpg", "cam2.mjpg");
        video(url).performLongClick();
        click("URL");
        type(url2);
        click("OK");
        // serveWeb sets no executor, so the server handles one exchange at a time on its own
        // thread: the cam2 request is reached only when the first handler ends, after 600 frames
        // of 100 ms (about 60 s) or when the client drops the connection and a write fails, and
        // the 20 s limit is shorter than the first.
        assertTrue(app.waitFor(() -> hits.containsKey("/cam2.mjpg"), 20000));
    }

    @Test
    public void rtspVideoTileShowsPlaybackError() throws Exception {
        loginToHub();
        openAddMenu();
        click("Video");
        click("OK");
        String url = "rtsp://127.0.0.1:9/live";
        type(url);
        click("OK");
        // the RTSP stand-in cannot play; the tile says so
        assertTrue(app.waitFor(() -> video(url) != null && status(video(url)).startsWith("Error playing " + url), 20000));
    }

    @Test
    public void calendarTileShowsBiweeklyEventsFromIcs() throws Exception {
        serveWeb();
        loginToHub();
        openAddMenu();
        click("Calendar");
        click("URL");
        // The .ics path makes the handler return ics(), whose single event starts today and
        // repeats every two weeks.
        type("http://127.0.0.1:" + web.getAddress().getPort() + "/cal.ics");
        click("OK");
        click("OK");
        assertTrue(app.waitFor(() -> tile("Calendar") != null && AppDriver.texts(tile("Calendar")).contains("Team sync"), 10000));
        tile("Calendar").performClick();
        app.idle();
        // every second week: today and in two weeks fall within the four weeks shown
        assertEquals(2, texts().stream().filter("Team sync"::equals).count());
    }

    @Test
    public void adbExportImportBroadcastsAndBootGeofenceReRegistration() throws Exception {
        loginToHub();
        Application context = RuntimeEnvironment.getApplication();
        // Exporting under the name adb writes dashboard-adb.txt into the app's external files
        // directory, and its content must include the hub address.
        context.sendBroadcast(new Intent(MainReceiver.ACTION_EXPORT).putExtra(MainReceiver.ARG_FILE, "adb"));
        app.idle();
        assertEquals("Saved adb", ShadowToast.getTextOfLatestToast());
        File file = new File(context.getExternalFilesDir(null), "dashboard-adb.txt");
        assertTrue(Files.readString(file.toPath()).contains(hub.server()));
        // Importing the same name reloads that dashboard, after which its tiles must appear again.
        context.sendBroadcast(new Intent(MainReceiver.ACTION_IMPORT).putExtra(MainReceiver.ARG_FILE, "adb"));
        app.idle();
        assertEquals("Loaded dashboard: adb", ShadowToast.getTextOfLatestToast());
        assertTrue(app.waitFor(() -> tile("Coffee Maker") != null, 10000));

        // boot: the saved geofence goes to location services again; Robolectric has no Play
        // services, so the app reports their answer
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        GeofenceLocation location = new GeofenceLocation();
        location.lat = 35.1;
        location.lng = -80.7;
        location.rad = 100;
        // The geofence saved here is what the boot broadcast makes the app register again.
        GeofenceHelper.setGeofenceLocation(location);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // String.valueOf turns a missing toast text into the string null, so polling before any
        // toast is shown does not throw.
        assertTrue(app.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error adding geofence: "), 5000));
    }

    @Test
    public void hubDeviceTypesShowAsLife360BarGraphMultiValueHtmlAndGameScheduleTiles() throws Exception {
        serveWeb();
        String schedule = "<a href='http://127.0.0.1:" + web.getAddress().getPort() + "/schedule.html'>Schedule</a>";
        // Five extra devices, each shaped for one tile type; the camera image and the schedule
        // link point at the local web server's port.
        loginToHub("{\"id\": \"31\", \"name\": \"Life360 User\", \"label\": \"Sam\", \"type\": \"Life360 User\", \"commands\": [\"sendTheMap\"],"
                        + " \"attributes\": {\"address1\": \"12 Elm Street\", \"distanceMiles\": \"3.5\"}}",
                "{\"id\": \"32\", \"name\": \"Camera\", \"label\": \"Porch Camera\", \"type\": \"Camera\", \"commands\": [], \"capabilities\": [\"ImageCapture\"],"
                        + " \"attributes\": {\"image\": \"http://127.0.0.1:" + web.getAddress().getPort() + "/cam.png\"}}",
                "{\"id\": \"33\", \"name\": \"Sensor\", \"label\": \"Attic Sensor\", \"type\": \"Sensor\", \"commands\": [],"
                        + " \"capabilities\": [\"TemperatureMeasurement\", \"RelativeHumidityMeasurement\"], \"attributes\": {\"temperature\": 68, \"humidity\": 45}}",
                "{\"id\": \"34\", \"name\": \"Board\", \"label\": \"Status Board\", \"type\": \"Board\", \"commands\": [], \"attributes\": {\"html\": \"<div>All good</div>\"}}",
                "{\"id\": \"35\", \"name\": \"GameTime Child\", \"label\": \"Bears\", \"type\": \"GameTime Child\", \"commands\": [],"
                        + " \"attributes\": {\"gameTime\": \"Sun 1:00 PM\", \"schedule\": \"" + schedule + "\"}}");
        assertTrue(app.waitFor(() -> tile("Bears") != null, 10000));
        assertTrue(AppDriver.texts(tile("Sam")).contains("12 Elm Street\n3.5 mi"));
        assertTrue(AppDriver.texts(tile("Attic Sensor")).toString(), AppDriver.texts(tile("Attic Sensor")).containsAll(List.of("68°", "45%")));
        // the power meter's bars come from its events on the hub: the current reading and four earlier ones
        assertTrue(app.waitFor(() -> ((ViewGroup) tile("Dryer Plug").findViewById(R.id.mainLayout)).getChildCount() == 5, 10000));
        // a camera's plain image URL is fetched whole
        assertTrue(app.waitFor(() -> hits.containsKey("/cam.png"), 10000));
        List<View> webViews = new ArrayList<>();
        collect(tile("Status Board"), android.webkit.WebView.class, webViews);
        // The Status Board's html attribute must be handed to its first visible WebView through
        // loadDataWithBaseURL, whose last call the shadow records.
        assertTrue(shadowOf((android.webkit.WebView) webViews.get(0)).getLastLoadDataWithBaseURL().data.contains("<div>All good</div>"));
        // a game-time device becomes a game schedule tile, read from the page its schedule links to
        tile("Bears").performLongClick();
        click("Edit");
        click("Change tile type");
        click("Game schedule");
        click("OK");
        // The handler's .html branch returns one table row whose opponent cell is vs Chicago
        // Bears; the tile must show the team name from it.
        assertTrue(app.waitFor(() -> AppDriver.texts(tile("Bears")).contains("Chicago Bears"), 10000));
        // tiles that fetch from fixed internet hosts are offered in the add menu (not added here)
        openAddMenu();
        assertTrue(texts().containsAll(List.of("Pollen count", "Weather radar", "Dad jokes")));
    }

    // ---- helpers

    private void loginToHub(String... extraDevices) throws Exception {
        if (extraDevices.length > 0) {
            String data = Files.readString(Path.of("stubs/hub/hub-data.json"));
            Path file = Files.createTempFile("hub-data", ".json");
            // Inserts the extra objects, comma-joined, right after the opening of the devices
            // array and adds a comma before the file's first device; if the data file lacks that
            // exact text, replace leaves it unchanged and no device is added.
            Files.writeString(file, data.replace("\"devices\": [", "\"devices\": [" + String.join(",", extraDevices) + ","));
            hub = HubServer.start(file.toString());
        } else {
            hub = HubServer.start();
        }
        app = AppDriver.launch();
        // Logs in with HubServer's app id and token constants, the same token upload() sends.
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        // Every test continues only once the hub's Coffee Maker device is shown, so later steps
        // can assume the first load from the hub has finished.
        assertTrue(app.waitFor(() -> tile("Coffee Maker") != null, 20000));
    }

    /** a local web server: an image, a sound, an MJPEG stream, an iCal file */
    private void serveWeb() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ConcurrentHashMap is used because the handler writes on the server's thread while
            // waitFor polls from the test thread; counting happens before any response is written,
            // so a hit shows the request arrived, not that it completed.
            hits.merge(path, 1, Integer::sum);
            byte[] jpeg = jpeg();
            try (OutputStream os = exchange.getResponseBody()) {
                if (path.endsWith(".mjpg")) {
                    exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
                    // A length of 0 sends the body chunked with no fixed length; the loop then
                    // writes 600 frames 100 ms apart, about 60 s, each framed by the boundary and
                    // its own Content-Length.
                    exchange.sendResponseHeaders(200, 0);
                    for (int i = 0; i < 600; i++) {
                        os.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
                        os.write(jpeg);
                        os.write("\r\n".getBytes());
                        os.flush();
                        Thread.sleep(100);
                    }
                    return;
                }
                // .ics gives the calendar, .html gives the one-row schedule table, and every other
                // path, such as .png or .wav, gets the JPEG bytes.
                byte[] body = path.endsWith(".ics") ? ics().getBytes(StandardCharsets.UTF_8) : path.endsWith(".html")
                        ? "<table><tbody><tr><td>10/11</td><td>vs Chicago Bears</td><td>1:00 PM</td></tr></tbody></table>".getBytes() : jpeg;
                exchange.sendResponseHeaders(200, body.length);
                os.write(body);
            } catch (Exception e) {
                // the client went away
            }
        });
        web.start();
    }

    private static String ics() {
        // Uses the JVM's default time zone, and DTSTART and DTEND carry no zone suffix, so the
        // event is a local time from 23:00 to 23:30 on today's date.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
                + "BEGIN:VEVENT\r\nUID:1\r\nSUMMARY:Team sync\r\nDTSTART:" + today + "T230000\r\nDTEND:" + today + "T233000\r\n"
                + "RRULE:FREQ=WEEKLY;INTERVAL=2\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /** a small JPEG picture */
    private static byte[] jpeg() throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An 8 by 8 image whose pixels are all zero, encoded by ImageIO as JPEG.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private void upload(String name, byte[] content) throws Exception {
        String boundary = "b0undary";
        // The token goes in the query string; the body is a single multipart part named uploadFile
        // carrying the given file name.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + hub.server() + "/hub/fileManager/upload?access_token=" + HubServer.TOKEN).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(content);
            os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; anything but 200 fails the test before the
        // picker is opened.
        assertEquals(200, c.getResponseCode());
    }

    /** the dashboard's edit mode from the drawer, then its "add" menu item */
    private void openAddMenu() {
        // The Edit mode entry is clicked only when it is visible in the activity window; otherwise
        // this step is skipped and the toolbar action is used directly.
        View drawerItem = find(app.activity.getWindow().getDecorView(), "Edit mode");
        if (drawerItem != null) {
            click(app.activity.getWindow().getDecorView(), "Edit mode");
            if (texts().contains("OK")) click("OK");
        }
        Toolbar toolbar = app.activity.findViewById(R.id.toolbar);
        // Invokes the toolbar's add item as if tapped; it returns true only when some handler took
        // the action.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
        app.idle();
    }

    /** the window on top: the latest shown dialog, else the activity */
    private View top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, because the shown-dialog list can still hold dialogs
        // already dismissed; isShowing skips those.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        return app.activity.getWindow().getDecorView();
    }

    private List<String> texts() {
        return AppDriver.texts(top());
    }

    /** clicks the shown text in the top window, as a user taps a row or button */
    private void click(String text) {
        click(top(), text);
    }

    private void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("not shown: " + text + " in " + AppDriver.texts(root), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        app.idle();
    }

    /** types into the shown text field of the top window */
    private void type(String text) {
        List<View> fields = new ArrayList<>();
        collect(top(), EditText.class, fields);
        ((EditText) fields.get(0)).setText(text);
        app.idle();
    }

    /**
     * Depth-first search returning the first view whose whole text equals text; any view that is
     * not VISIBLE is skipped with its whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        // The same visibility pruning as find, so hidden views are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** the image picker's grid */
    private ViewGroup grid() {
        List<View> grids = new ArrayList<>();
        collect(top(), androidx.recyclerview.widget.RecyclerView.class, grids);
        return (ViewGroup) grids.get(0);
    }

    /** the dashboard tile of the device named name, or showing name */
    DeviceView tile(String name) {
        List<View> tiles = new ArrayList<>();
        collect(app.activity.getWindow().getDecorView(), DeviceView.class, tiles);
        for (View tile : tiles) {
            // A tile matches by its device name or by any text it shows; the first match in tree
            // order wins, so a name shown as text inside an earlier tile selects that tile.
            if (name.equals(((DeviceView) tile).getDevice().getName()) || AppDriver.texts(tile).contains(name)) return (DeviceView) tile;
        }
        return null;
    }

    private com.norviro.hubitat.api.models.HubitatDevice device(String name) {
        return tile(name).getDevice();
    }

    /** the video tile the add dialog names after its URL */
    private DeviceVideoView video(String url) {
        return (DeviceVideoView) tile("Video: " + url);
    }

    /** the status line the video tile paints over its picture */
    private static String status(DeviceVideoView view) {
        try {
            // Reads the private statusSb field by reflection and returns its text; if the field is
            // renamed this throws AssertionError and fails the test.
            Field field = DeviceVideoView.class.getDeclaredField("statusSb");
            field.setAccessible(true);
            return field.get(view).toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric never creates surfaces: report the tile's video surface as created */
    private void startSurface(DeviceVideoView view) {
        List<View> surfaces = new ArrayList<>();
        collect(view, SurfaceView.class, surfaces);
        SurfaceView surface = (SurfaceView) surfaces.get(0);
        // Each registered callback gets surfaceCreated, then surfaceChanged with format 0 and a
        // 100 by 100 size, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 100, 100);
        }
        app.idle();
    }
}
