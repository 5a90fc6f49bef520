/*
 * Robolectric checks that the app's resources load: every generated view binding inflates and then
 * binds again on its own root, both home-screen widget layouts apply as RemoteViews, and the
 * bundled device file imports into the expected tile types. The binding test finds its classes by
 * listing the databinding source folder relative to the working directory, so it must run from the
 * module folder. It gathers every inflation failure before failing once. The import test launches
 * the app through AppDriver before importing, so the managers it reads are set up.
 */
package com.norviro.hubitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.DashboardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {
    /**
     * Wraps the test application in AppTheme; the widget layouts are applied and the device asset
     * is read through this context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflatesAndBinds() throws Exception {
        // an activity's inflater: fragment containers (the geofence map) need its fragment manager
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent only lends layout parameters: each inflate passes attachToRoot false, so
        // nothing is added to it.
        ViewGroup parent = new FrameLayout(activity);
        // list() returns null when the folder is not under the working directory, which the next
        // assertion reports.
        String[] sources = new File("src/main/java/com/norviro/hubitat/databinding").list();
        assertNotNull(sources);
        List<String> failures = new ArrayList<>();
        for (String source : sources) {
            // A source such as FooBinding.java names the class FooBinding in the databinding
            // package.
            String name = source.replace(".java", "");
            Class<?> binding = Class.forName("com.norviro.hubitat.databinding." + name);
            try {
                // Only errors thrown inside inflate or bind are collected; a class without these
                // static methods throws NoSuchMethodException here and stops the test at once.
                Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                Object bound = inflate.invoke(null, inflater, parent, false);
                // bind() again on the inflated root, as the app's views do with their own roots
                Object root = binding.getMethod("getRoot").invoke(bound);
                binding.getMethod("bind", android.view.View.class).invoke(null, root);
            } catch (InvocationTargetException e) {
                failures.add(name + ": " + e.getCause());
            }
        }
        // Pins the number of bindings, so adding or removing a layout needs this count changed
        // too.
        assertEquals(115, sources.length);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void widgetLayoutsApplyAsRemoteViews() {
        ViewGroup parent = new FrameLayout(context);
        // Both layouts get the same actions, so each must hold nameTextView, deviceImageView and
        // deviceView.
        for (int layout : new int[]{R.layout.widget_single_device, R.layout.widget_image}) {
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            views.setTextViewText(R.id.nameTextView, "Lamp");
            views.setImageViewResource(R.id.deviceImageView, R.drawable.logo);
            // apply inflates the layout through RemoteViews, which accepts only the view classes
            // it allows, and runs the text and image actions set above.
            assertNotNull(views.apply(context, parent).findViewById(R.id.deviceView));
        }
    }

    @Test
    public void demoFileImportsTilesOfTheMainTypes() throws Exception {
        // as LoginFragment.loginTest does, once the app has started
        AppDriver.launch();
        try (InputStream is = context.getAssets().open("test-devices.txt")) {
            DashboardConfig.getInstance().importFromStream(is);
        }
        // Keyed by label, so a repeated label keeps only the type of its last device.
        Map<String, DeviceType> types = new LinkedHashMap<>();
        for (HubitatDevice device : HubitatManager.getInstance().getDeviceList()) {
            types.put(device.label, DashboardConfig.getInstance().getDeviceType(device));
        }
        Map<String, DeviceType> expected = new LinkedHashMap<>();
        expected.put("Mode", DeviceType.TYPE_MODE);
        expected.put("Home security", DeviceType.TYPE_HSM);
        expected.put("Coffee Maker", DeviceType.TYPE_SWITCH);
        expected.put("Kitchen Lights", DeviceType.TYPE_LIGHT_DIMMABLE);
        expected.put("Living Room Lamp", DeviceType.TYPE_LIGHT_DIMMABLE_COLOR);
        expected.put("Front Door Lock", DeviceType.TYPE_LOCK);
        expected.put("Back Door", DeviceType.TYPE_SENSOR_DOOR);
        expected.put("Hallway Motion", DeviceType.TYPE_SENSOR_MOTION);
        expected.put("Bedroom Temperature", DeviceType.TYPE_TEMP_SENSOR);
        expected.put("Thermostat", DeviceType.TYPE_THEROMOSTAT);
        expected.put("Office Blinds", DeviceType.TYPE_WINDOWSHADE);
        expected.put("Kitchen Speaker", DeviceType.TYPE_MUSICPLAYER);
        expected.put("Bedside Button", DeviceType.TYPE_BUTTON);
        expected.put("Alex", DeviceType.TYPE_PRESENCE_SENSOR);
        expected.put("Basement Leak", DeviceType.TYPE_WATER_SENSOR);
        // Devices beyond these labels are dropped, while a listed label that is missing or typed
        // otherwise still fails the equality below; map equality ignores insertion order.
        types.keySet().retainAll(expected.keySet());
        assertEquals(expected, types);
        assertTrue(HubitatManager.isLoggedIn());
    }
}
