/*
 * Checks the drawer's settings jobs end to end. Each test logs in, either to demo mode or to a
 * HubServer closed by try-with-resources, and opens a drawer item by its string label. It then
 * taps rows of the dialog that opens and reads the result from DashboardConfig, window flags, lock
 * task state, toasts or shown texts. The demo and hubLogin helpers set the shared app field and
 * must run first. The click helper taps the nearest parent with a click listener of a matched text
 * and then idles. The dialog helper insists that the latest dialog is showing, so each step reads
 * the window the last tap opened.
 */
package com.norviro.hubitat;

import static com.norviro.hubitat.TileJobsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Drawer and settings jobs: each opens the drawer item, changes a setting through its
 * dialog and reads what the app shows or stores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerJobsTest {
    private AppDriver app;

    @Test
    public void sortFromCustomOrderAsksFirstThenShowsNewOrder() throws Exception {
        // The sort preference is forced to custom, so choosing any other sort must first show the
        // reset-custom-order confirmation before it is applied.
        try (HubServer hub = HubServer.start()) {
            hubLogin(hub);
            DashboardConfig config = DashboardConfig.getInstance();
            config.setSortOrderPref(DashboardConfig.SortOrderPref.SORT_CUSTOM); // as after a drag in edit mode
            openDrawerItem(R.string.sort_option);
            click(dialog(), "Room (A-Z)");
            click(dialog(), "OK");
            assertTrue(AppDriver.texts(dialog()).contains(str(R.string.reset_custom_order_msg)));
            click(dialog(), "OK");
            app.idle();
            // The preference changes only after that second OK, and the drawer row then shows the
            // chosen label.
            assertEquals(DashboardConfig.SortOrderPref.SORT_ROOM_ASC, config.sortOrderPref);
            assertTrue(AppDriver.texts(drawer()).contains("Room (A-Z)"));
            // each room under its divider; the device with an empty room ("") last
            assertTrue(names(app).toString(), app.waitFor(() -> names(app).subList(0, 4).equals(List.of("Bedroom",
                    "Bedroom Temperature", "Bedside Button", "Ceiling Fan")) && names(app).get(names(app).size() - 1).equals("Guest Mode"), 10000));
            // the dividers leave with the room sort
            openDrawerItem(R.string.sort_option);
            // Switching to Name (A-Z) must drop the room dividers, so "Alex Phone" comes first and
            // no "Bedroom" entry remains.
            click(dialog(), "Name (A-Z)");
            click(dialog(), "OK");
            assertTrue(names(app).toString(), app.waitFor(() -> names(app).get(0).equals("Alex Phone") && !names(app).contains("Bedroom"), 10000));
        }
    }

    @Test
    public void themePaintsDashboardBackground() {
        // Dark Grey must both set the theme preference and make the grid colour the app's black.
        // The background layout's ColorDrawable is read to prove that colour was painted.
        demo();
        openDrawerItem(R.string.themes);
        click(dialog(), "Dark Grey");
        click(dialog(), "OK");
        app.idle();
        DashboardConfig config = DashboardConfig.getInstance();
        assertEquals(DashboardConfig.ThemePref.THEME_DARK_GREY, config.themePref);
        int black = app.activity.getColor(R.color.black);
        assertEquals(black, config.getGridColor());
        View background = app.activity.findViewById(R.id.backgroundLayout);
        assertEquals(black, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void cancelledThemePreviewRestoresTheme() {
        // Tapping a theme row previews it at once by changing themePref. Cancel must put back both
        // the previous theme and the previous grid colour.
        demo();
        DashboardConfig config = DashboardConfig.getInstance();
        int gridColor = config.getGridColor();
        DashboardConfig.ThemePref theme = config.themePref;
        openDrawerItem(R.string.themes);
        click(dialog(), "Dark Grey");
        assertEquals(DashboardConfig.ThemePref.THEME_DARK_GREY, config.themePref); // previewed
        click(dialog(), str(R.string.cancel));
        assertEquals(theme, config.themePref);
        assertEquals(gridColor, config.getGridColor());
    }

    @Test
    public void displayOptionsLeaveFullScreenAndAddColumn() {
        demo();
        View decor = app.activity.getWindow().getDecorView();
        // Demo mode starts full screen. Tapping the option clears the system UI visibility to
        // SYSTEM_UI_FLAG_VISIBLE, which is 0, so no other flag may remain set.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        openDrawerItem(R.string.display_options);
        click(dialog(), str(R.string.full_screen));
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        // For example, if the activity starts with 4 columns, one tap on the plus button must
        // store 5 and the dialog must show "5".
        int columns = DashboardConfig.getInstance().getNumColumns(app.activity);
        click(dialog(), str(R.string.grid_size_cols));
        dialog().findViewById(R.id.plusButton).performClick();
        app.idle();
        assertEquals(columns + 1, DashboardConfig.getInstance().getNumColumns(app.activity));
        assertTrue(AppDriver.texts(dialog()).contains(String.valueOf(columns + 1)));
    }

    @Test
    public void securitySetsEditPinAndKioskMode() {
        demo();
        openDrawerItem(R.string.security);
        // Kiosk mode is shown by the activity manager reporting LOCK_TASK_MODE_LOCKED.
        click(dialog(), str(R.string.kiosk_mode));
        ActivityManager am = (ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());

        openDrawerItem(R.string.security);
        click(dialog(), str(R.string.lock_edit_mode));
        // The PIN is asked for twice. After the first entry the dialog switches to the re-enter
        // prompt, and only a matching second entry stores it.
        typePin("1234");
        assertTrue(AppDriver.texts(dialog()).contains(str(R.string.reenter_pin)));
        typePin("1234");
        assertEquals("1234", DashboardConfig.getInstance().getEditPin());

        // edit mode now asks for the PIN
        openDrawerItem(R.string.edit_mode);
        assertTrue(AppDriver.texts(dialog()).contains(str(R.string.enter_pin)));
    }

    @Test
    public void mismatchedPinIsNotStored() {
        demo();
        openDrawerItem(R.string.security);
        click(dialog(), str(R.string.lock_edit_mode));
        typePin("1234");
        // A different second PIN gives the "doesn't match" toast, keeps the dialog at the re-enter
        // prompt and leaves the stored edit PIN empty.
        typePin("9999");
        assertEquals(str(R.string.pin_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.texts(dialog()).contains(str(R.string.reenter_pin)));
        assertTrue(android.text.TextUtils.isEmpty(DashboardConfig.getInstance().getEditPin()));
    }

    @Test
    public void moreSettingsKeepsScreenOn() {
        demo();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // FLAG_KEEP_SCREEN_ON is masked out so other window flags don't affect the check. It
        // starts clear and must be set after choosing Always and confirming.
        assertEquals(0, app.activity.getWindow().getAttributes().flags & keepOn);
        openDrawerItem(R.string.more_settings);
        click(dialog(), str(R.string.stay_awake));
        click(dialog(), str(R.string.always));
        click(dialog(), "OK");
        app.idle();
        assertEquals(keepOn, app.activity.getWindow().getAttributes().flags & keepOn);
        // More settings reopens with the new value
        assertTrue(AppDriver.texts(dialog()).contains(str(R.string.always)));
    }

    @Test
    public void backupUploadsToHubAndRestoresFromIt() throws Exception {
        try (HubServer hub = HubServer.start()) {
            hubLogin(hub);
            DashboardConfig config = DashboardConfig.getInstance();
            // Both the sort order and the Coffee Maker tile's sound are set before the backup and
            // changed after it. Restoring must then bring back the backed-up values rather than
            // the later ones.
            config.setSortOrderPref(DashboardConfig.SortOrderPref.SORT_TYPE); // backed up
            HubitatDevice coffee = HubitatManager.getInstance().getDeviceById("1");
            DeviceType coffeeType = config.getDeviceType(coffee);
            String chime = "file:///android_asset/chime.mp3";
            config.setDeviceSound(chime, coffee, coffeeType, DialogHelper.ApplyChangeTo.DEVICE_ON); // backed up
            openDrawerItem(R.string.backup_restore);
            click(dialog(), str(R.string.backup));
            click(dialog(), str(R.string.backup_hub));
            assertTrue(app.waitFor(() -> hub.serves("dashboard-" + hub.server() + ".txt"), 10000));
            config.setSortOrderPref(DashboardConfig.SortOrderPref.SORT_NAME); // after the backup
            config.setDeviceSound(null, coffee, coffeeType, DialogHelper.ApplyChangeTo.DEVICE_ON);

            openDrawerItem(R.string.backup_restore);
            click(dialog(), str(R.string.restore));
            click(dialog(), str(R.string.restore_hub));
            // The restore list fills from the hub, so the test waits until the latest dialog is
            // showing and lists the server before tapping that entry.
            assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && AppDriver.texts(dialog()).contains(hub.server()), 10000));
            click(dialog(), hub.server());
            click(dialog(), "OK");
            // the backup's sort order is back, still logged in
            assertTrue(app.waitFor(() -> config.sortOrderPref == DashboardConfig.SortOrderPref.SORT_TYPE && HubitatManager.isLoggedIn(), 10000));
            // and so is the tile's sound
            assertEquals(chime, config.getDeviceSound(coffee, true));
        }
    }

    @Test
    public void aboutShowsVersionAndHubDetails() throws Exception {
        try (HubServer hub = HubServer.start()) {
            hubLogin(hub);
            openDrawerItem(R.string.about);
            assertTrue(AppDriver.texts(dialog()).contains(DeviceUtils.getAppVersionName()));
            click(dialog(), str(R.string.hub_info));
            // The hub info dialog must show its title, the app id and the token as whole texts.
            // The server address only has to appear inside some text, so it is looked for in the
            // joined list.
            assertTrue(AppDriver.texts(dialog()).containsAll(java.util.List.of(
                    str(R.string.hub_info), HubServer.APP_ID, HubServer.TOKEN)));
            assertTrue(AppDriver.texts(dialog()).toString().contains(hub.server()));
        }
    }

    @Test
    public void fiveLogoTapsToggleDebugMode() {
        demo();
        View logo = app.activity.getNavDrawerLayout().logo;
        // Five taps on the drawer logo turn debug mode on and announce it with a toast.
        for (int i = 0; i < 5; i++) logo.performClick();
        app.idle();
        assertTrue(Utils.isDebugMode());
        assertEquals("Debug Mode Enabled", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------

    private void demo() {
        app = AppDriver.launch();
        // This is the demo login. The wait also requires the drawer's main layout to have rows,
        // since openDrawerItem clicks them.
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(() -> HubitatManager.isLoggedIn() && drawer().getChildCount() > 0, 10000));
    }

    private void hubLogin(HubServer hub) {
        app = AppDriver.launch();
        // The hub login counts as done once "Front Door Lock" appears anywhere in the activity and
        // the drawer has rows, allowing up to 20 seconds for the first sync.
        app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
        assertTrue(app.waitFor(() -> AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Front Door Lock")
                && drawer().getChildCount() > 0, 20000));
    }

    private ViewGroup drawer() {
        return app.activity.getNavDrawerLayout().mainLayout;
    }

    private void openDrawerItem(int labelId) {
        // The idle lets the drawer rows appear before one is looked up by its label.
        app.activity.openDrawer();
        app.idle();
        click(drawer(), str(labelId));
    }

    private String str(int id) {
        return app.activity.getString(id);
    }

    /** root view of the latest dialog, which must be showing */
    private View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Setting the PIN text is enough to advance the dialog, and the idle lets it show its next
     * prompt or toast.
     */
    private void typePin(String pin) {
        ((TextView) dialog().findViewById(R.id.pinView)).setText(pin);
        app.idle();
    }

    /** clicks the nearest clickable parent of the shown text, as a tap on that row */
    private void click(View root, String text) {
        // The matched TextView is usually inside a row. The loop climbs to the first ancestor with
        // a click listener, so the tap lands where the app listens.
        View view = find(root, text);
        assertNotNull("no '" + text + "' in " + AppDriver.texts(root), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        app.idle();
    }

    /**
     * The search is depth-first and skips any view that is not VISIBLE, along with its whole
     * subtree. It returns the first TextView whose text equals the given string exactly.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
