package com.norviro.hubitat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norviro.hubitat.manager.HubitatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app from its launcher intent, logs in when -Dhub is given (-DappId, -Dtoken; 0.0.0.0 is
 * the demo), writes the window to target/screens/launch.png and prints its texts. Not a test:
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dhub=127.0.0.1:8080 -DappId=12 -Dtoken=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.launch();
        String hub = System.getProperty("hub");
        if (hub != null) {
            app.login(hub, System.getProperty("appId", ""), System.getProperty("token", ""));
            app.waitFor(HubitatManager::isLoggedIn, 20000);
        }
        // let the screen settle: sync, tiles, images
        app.waitFor(() -> false, Long.getLong("settleMs", 5000));
        View root = app.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/launch.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch: " + file.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
        System.out.println("Launch: texts " + AppDriver.texts(root));
    }
}
