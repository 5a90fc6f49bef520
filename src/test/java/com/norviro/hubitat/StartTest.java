package com.norviro.hubitat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norviro.hubitat.manager.HubitatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launchWithNothingSavedShowsLogin() {
        AppDriver app = AppDriver.launch();
        assertNotNull(app.activity.findViewById(R.id.manualEntryInclude));
    }

    @Test
    public void demoLoginShowsTiles() {
        AppDriver app = AppDriver.launch();
        app.login("0.0.0.0", "", "");
        assertTrue(app.waitFor(HubitatManager::isLoggedIn, 10000));
        System.out.println(AppDriver.texts(app.activity.getWindow().getDecorView()));
    }

    @Test
    public void manualLoginShowsHubDevices() throws Exception {
        // Try-with-resources closes the hub even if the wait fails.
        try (HubServer hub = HubServer.start()) {
            AppDriver app = AppDriver.launch();
            app.login(hub.server(), HubServer.APP_ID, HubServer.TOKEN);
            assertTrue(app.waitFor(() -> AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Front Door Lock"), 20000));
            System.out.println(AppDriver.texts(app.activity.getWindow().getDecorView()));
        }
    }
}
