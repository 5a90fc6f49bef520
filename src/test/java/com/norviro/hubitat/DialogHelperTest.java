/*
 * Opens the merged dialog helper's dialogs from their real callers in demo mode and checks what
 * each changes on the dashboard. Each test starts the same way: the app is launched, the shared
 * logOut helper runs, and the demo login is made, then the test waits for the "Basement Leak"
 * tile. The tests drive the UI through the shared click, tile, names and top helpers. The screen
 * qualifier fixes a wide 1280dp by 800dp window, and every test hands the app to the shared leave
 * helper afterwards.
 */
package com.norviro.hubitat;

import static com.norviro.hubitat.TileJobsTest.click;
import static com.norviro.hubitat.TileJobsTest.idle;
import static com.norviro.hubitat.TileJobsTest.logOut;
import static com.norviro.hubitat.TileJobsTest.names;
import static com.norviro.hubitat.TileJobsTest.tile;
import static com.norviro.hubitat.TileJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norviro.hubitat.utils.DashboardConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs of the merged utils/DialogHelper opened from their real callers in demo mode,
 * checking what they change on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
public class DialogHelperTest {
    private AppDriver app;

    @Before
    public void demoLogin() {
        app = AppDriver.launch();
        logOut();
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(() -> tile(app, "Basement Leak") != null, 10000));
    }

    @After
    public void leaveApp() {
        TileJobsTest.leave(app);
    }

    @Test
    public void hideTileDialogFromTheTileOptionsRemovesTheTile() {
        tile(app, "Basement Leak").performLongClick();
        idle();
        click("Edit");
        click("Hide");
        // Cancel on the hide confirmation must return to the tile's edit dialog rather than close
        // everything, which the next line checks by its "Edit Basement Leak" title.
        click("Cancel");
        assertTrue(AppDriver.texts(top()).contains("Edit Basement Leak"));
        click("Hide");
        click("OK");
        assertTrue(app.waitFor(() -> tile(app, "Basement Leak") == null, 5000));
        assertFalse(names(app).contains("Basement Leak"));
    }

    @Test
    public void sortDialogFromTheDrawerReordersTheTiles() {
        List<String> byType = names(app);
        // The drawer opens without its slide animation, then the idle lets its rows lay out before
        // "Sort order" is looked up inside the drawer's own root.
        app.activity.getDrawerLayout().openDrawer(app.activity.getNavDrawerLayout().navigationView, false);
        idle();
        click(app.activity.getNavDrawerLayout().getRoot(), "Sort order");
        click("Name (A-Z)");
        click("OK");
        // The expected order is the by-type order sorted case-insensitively. The assertNotEquals
        // proves the start differs from that order, so the later wait cannot pass before the sort
        // takes effect.
        List<String> sorted = new ArrayList<>(byType);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertNotEquals(sorted, byType);
        assertTrue(app.waitFor(() -> names(app).equals(sorted), 5000));
        // The choice is also kept in the DashboardConfig singleton, not only shown in the grid.
        assertEquals(DashboardConfig.SortOrderPref.SORT_NAME, DashboardConfig.getInstance().sortOrderPref);
    }
}
