/*
 * Drives the app under Robolectric from its login screen to its first dashboard actions, against a
 * local HubServer that a test starts when it needs one and that is closed after each test. Each
 * test launches the app through AppDriver and submits a server, app ID and token with login. It
 * then polls with waitFor until some text appears in the activity window or in the latest dialog.
 * Results are checked in HubitatManager's static state and, for device commands, by reading the
 * device JSON back from the hub's /apps/api endpoint. The helpers walk view trees to find texts,
 * tiles and clickable parents, and they fake taps, drags and frame draws so that dialogs,
 * refreshes and drawer animations actually run.
 */
package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLoginTest {
    /**
     * Polling limit in milliseconds for waits that need round trips to the hub. Form errors that
     * never reach the network use a shorter 5000.
     */
    private static final long WAIT_MS = 20000;
    /**
     * Stays null in tests that start no hub, so stopHub has nothing to close.
     */
    private HubServer hub;
    private AppDriver app;

    @After
    public void stopHub() {
        // Runs after failed tests too, so a hub left open cannot keep its port and threads into
        // the next test.
        if (hub != null) hub.close();
    }

    @Test
    public void serverAloneFetchesAppIdAndTokenFromHubPages() throws Exception {
        hub = HubServer.start();
        app = AppDriver.launch();
        // The app ID and token are empty, so the app must work out both from the hub's pages
        // alone; the two asserts below check exactly what it found.
        app.login(hub.server(), "", "");
        assertTrue(app.waitFor(() -> shows("Front Door Lock"), WAIT_MS));
        assertEquals(HubServer.APP_ID, HubitatManager.getAppId());
        assertEquals(HubServer.TOKEN, HubitatManager.getAccessToken());
    }

    @Test
    public void hubLoginPageOpensLoginDialogAndItsCredentialsLogIn() throws Exception {
        // Copies the bundled hub data with security switched on, so the hub answers with its login
        // page. Writing to a temp file leaves the shared stub untouched. Only the exact text
        // "security": false is replaced, so if the spacing differs nothing changes and the dialog
        // wait below times out.
        Path data = Files.createTempFile("hub-data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/hub/hub-data.json"))
                .replace("\"security\": false", "\"security\": true"));
        hub = HubServer.start(data.toString());
        app = AppDriver.launch();
        app.login(hub.server(), "", "");
        assertTrue(app.waitFor(() -> dialogShows("Hub login"), WAIT_MS));
        // The dialog's own window, because the credential fields live there and not in the
        // activity.
        View dialog = dialogRoot();
        ((TextView) dialog.findViewById(R.id.loginText)).setText("admin");
        ((TextView) dialog.findViewById(R.id.passwordText)).setText("admin");
        okButton(dialog);
        assertTrue(app.waitFor(() -> shows("Front Door Lock"), WAIT_MS));
        assertEquals(HubServer.TOKEN, HubitatManager.getAccessToken());
    }

    @Test
    public void loginErrorsShowOnTheLoginScreen() throws Exception {
        hub = HubServer.start();
        app = AppDriver.launch();
        // An empty server is rejected by the form itself, which is why the wait is only 5 s.
        app.login("", "", "");
        assertTrue(app.waitFor(() -> shows("Invalid server address"), 5000));
        app.login(hub.server(), "abc", "");
        assertTrue(app.waitFor(() -> shows("Invalid app ID"), 5000));
        // A numeric app ID with no token makes the app search the hub for the token; for 99 it
        // finds none and says so in a dialog.
        app.login(hub.server(), "99", "");
        assertTrue(app.waitFor(() -> dialogShows("Access token not found"), WAIT_MS));
        app.login(hub.server(), HubServer.APP_ID, "wrong-token");
        // the hub refuses the token: back on the login screen, logged out
        assertTrue(app.waitFor(() -> !HubitatManager.getInstance().isSyncing() && app.activity.findViewById(R.id.manualEntryInclude) != null, WAIT_MS));
        assertFalse(HubitatManager.isLoggedIn());

        // a configure page that breaks off mid-way: the token is not found, and the screen says so
        try (ServerSocket cutShort = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = cutShort.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Consumes request lines up to the blank line that ends the headers; any
                    // failure here lands in the catch below.
                    while (!request.readLine().isEmpty()) {
                        // request headers
                    }
                    // Announces 1000 bytes of body but sends only six. Leaving the try then closes
                    // the socket, so the app's read ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<html>".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    // the app went away
                }
            }).start();
            // Dismisses the previous "Access token not found" dialog, so the wait below can only
            // pass once a new one is shown.
            ShadowDialog.getLatestDialog().dismiss();
            app.login("127.0.0.1:" + cutShort.getLocalPort(), "99", "");
            assertTrue(app.waitFor(() -> dialogShows("Access token not found"), WAIT_MS));
        }
    }

    @Test
    public void launchWhenLoggedInShowsDashboard() {
        app = AppDriver.launch();
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(() -> shows("Front Door Lock"), WAIT_MS));
        // Tears the activity down completely. The second launch gets no login call, so it must
        // restore the session from what the app saved.
        app.controller.pause().stop().destroy();
        app = AppDriver.launch();
        assertTrue(app.waitFor(() -> shows("Front Door Lock"), WAIT_MS));
    }

    @Test
    public void tappingSwitchTileSendsCommandAndFollowsHubState() throws Exception {
        loginToHub();
        tile("Coffee Maker").performClick();
        // Reads device 1 straight from the hub and looks for the exact compact JSON of its switch
        // attribute being on.
        assertTrue(app.waitFor(() -> hubGet("devices/1").contains("\"name\":\"switch\",\"currentValue\":\"on\""), WAIT_MS));
        assertTrue(app.waitFor(() -> AppDriver.texts(tile("Coffee Maker")).contains("On"), WAIT_MS));
        // a command from elsewhere reaches the tile through the hub's eventsocket
        hubGet("devices/1/off");
        assertTrue(app.waitFor(() -> !AppDriver.texts(tile("Coffee Maker")).contains("On"), WAIT_MS));
    }

    @Test
    public void pullToRefreshBringsBackTilesAndLogoutReturnsToLogin() throws Exception {
        loginToHub();
        // Drops the device from the app only. The hub still has it, so a refresh must bring the
        // tile back.
        HubitatManager.getInstance().removeDeviceById("1");
        assertTrue(app.waitFor(() -> !shows("Coffee Maker"), WAIT_MS));
        pull(app.activity.findViewById(R.id.refreshLayout));
        assertTrue(app.waitFor(() -> shows("Coffee Maker"), WAIT_MS));

        // back on the dashboard opens the drawer
        app.activity.onBackPressed();
        // drawnOpen is polled because each call draws one more frame of the drawer animation.
        assertTrue(app.waitFor(this::drawnOpen, 5000));
        // Route to logout: the About entry in the drawer, then Log out in its dialog, then OK to
        // confirm.
        click(root(), "About");
        app.idle();
        click(dialogRoot(), "Log out");
        app.idle();
        okButton(dialogRoot());
        assertTrue(app.waitFor(() -> app.activity.findViewById(R.id.manualEntryInclude) != null, WAIT_MS));
    }

    @Test
    public void recentServersOfferTheLastThreeOnLongPress() {
        app = AppDriver.launch();
        // Nothing listens on ports 1 to 4, yet each login still records its server as recent. The
        // assert below expects the newest (4) and 2 to be kept and the oldest (1) to be dropped,
        // leaving three.
        for (int port = 1; port <= 4; port++) {
            app.login("127.0.0.1:" + port, "1", "token");
        }
        TextView server = app.activity.findViewById(R.id.serverEdit);
        // Emptied first, so the field's final text can only come from the entry picked in the
        // dialog.
        server.setText("");
        server.performLongClick();
        app.idle();
        List<String> texts = AppDriver.texts(dialogRoot());
        assertTrue(texts.toString(), texts.contains("127.0.0.1:4") && texts.contains("127.0.0.1:2") && !texts.contains("127.0.0.1:1"));
        click(dialogRoot(), "127.0.0.1:3");
        okButton(dialogRoot());
        assertEquals("127.0.0.1:3", server.getText().toString());
    }

    @Test
    public void loginHelpSendsLogsThroughFileProvider() throws Exception {
        // the event log is a process-wide singleton: one made in an earlier test's app points at
        // that app's (gone) files folder
        Field logger = EventLogger.class.getDeclaredField("instance");
        logger.setAccessible(true);
        logger.set(null, null);
        app = AppDriver.launch();
        // The help button is a compound view whose click handler sits on its inner buttonLayout.
        app.activity.findViewById(R.id.loginHelpButton).findViewById(R.id.buttonLayout).performClick();
        app.idle();
        click(dialogRoot(), "Send logs");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(uris.size() > 0);
        for (Uri uri : uris) {
            // Every attached log must be shared as a content URI under the app's FileProvider
            // authority, not as a raw file path.
            assertEquals("content", uri.getScheme());
            assertEquals("com.norviro.hubitat.FileProvider", uri.getAuthority());
        }
    }

    @Test
    public void restoreButtonLoadsBackupAndLogsIn() throws Exception {
        hub = HubServer.start();
        // The file is named dashboard-home.txt, and the restore list is expected to offer it as
        // "home".
        File backup = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dashboard-home.txt");
        Files.writeString(backup.toPath(), "{\"version\": 1, \"server\": \"" + hub.server() + "\", \"appId\": \""
                + HubServer.APP_ID + "\", \"token\": \"" + HubServer.TOKEN + "\"}");
        app = AppDriver.launch();
        app.activity.findViewById(R.id.restoreButton).findViewById(R.id.buttonLayout).performClick();
        app.idle();
        click(dialogRoot(), "home");
        app.idle();
        okButton(dialogRoot());
        assertTrue(app.waitFor(() -> shows("Front Door Lock"), WAIT_MS));
    }

    // ---------------------------------------------------------------------------------------------

    private void loginToHub() throws Exception {
        // Leaves every caller on a loaded dashboard, with both hub and app set and the hub's known
        // app ID and token in use.
        hub = HubServer.start();
        app = AppDriver.launch();
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        assertTrue(app.waitFor(() -> shows("Coffee Maker"), WAIT_MS));
    }

    private void okButton(View dialog) {
        // OK buttons share the same compound layout as the other buttons, with the listener on
        // buttonLayout.
        dialog.findViewById(R.id.okButton).findViewById(R.id.buttonLayout).performClick();
        app.idle();
    }

    /** draws a frame, as the screen would, so animations move on; true once the drawer is open */
    private boolean drawnOpen() {
        // Draws the window into an off-screen bitmap of its own size. createBitmap rejects a zero
        // width or height, so the decor view must already be laid out.
        root().draw(new Canvas(Bitmap.createBitmap(root().getWidth(), root().getHeight(), Bitmap.Config.ARGB_8888)));
        return app.activity.isDrawerOpen();
    }

    private View root() {
        // The activity window only; dialogs have their own windows and need dialogRoot or
        // dialogShows.
        return app.activity.getWindow().getDecorView();
    }

    private boolean shows(String text) {
        // A match needs one view's whole text to equal text, not just to contain it.
        return AppDriver.texts(root()).contains(text);
    }

    private static View dialogRoot() {
        // Returns the most recently created dialog whether or not it still shows; dialogShows adds
        // that check.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null before any dialog has been created in this test.
        return dialog != null && dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /**
     * Depth-first, parent before children, and the root itself can match. Hidden views are visited
     * too, so callers filter with isShown where that matters.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** clicks the nearest clickable view around the shown text */
    private static void click(View root, String text) {
        // contentEquals compares against the CharSequence directly, so styled text matches by its
        // characters.
        View view = find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        assertNotNull(text, view);
        // Text views are often children of the clickable row, so the search climbs to the first
        // ancestor that has a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private DeviceView tile(String label) {
        // Null when no tile shows the label; the cast passes null through.
        return (DeviceView) find(root(), v -> v instanceof DeviceView && AppDriver.texts(v).contains(label));
    }

    /** drags down from the top of view, far past the refresh header */
    private void pull(View view) {
        // All events share the down time t. Sixty moves step from y=20 to y=1200 in 20 px steps,
        // with event times t+20 to t+1200, and the release comes at t+1300.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1200; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
    }

    private String hubGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + hub.server() + "/apps/api/"
                    + HubServer.APP_ID + "/" + path + "?access_token=" + HubServer.TOKEN).openConnection();
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returns the error text instead of throwing, so a failed request inside waitFor just
            // leaves the condition false and polling goes on.
            return e.toString();
        }
    }
}
