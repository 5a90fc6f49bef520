/*
 * Checks the app's shared helpers under Robolectric. Gson parses both Maker API device shapes
 * through Retrofit fed by a canned OkHttp answer, and GsonHelper round-trips a device. Typed
 * preferences are read back, and an SLF4J log call must reach EventLogger. It also covers the
 * TextUtils list, split and number rules.
 */
package com.norviro.hubitat.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.api.endpoints.HubitatEndpoints;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreClassesTest {
    /** the Maker API's two shapes: devices/all (attribute object, command strings) and devices/<id> */
    private static final String DEVICES_JSON = "["
            + "{\"id\":\"1\",\"name\":\"Dimmer\",\"label\":\"Kitchen\",\"type\":\"Generic Dimmer\","
            + "\"capabilities\":[\"Switch\",\"SwitchLevel\"],\"attributes\":{\"switch\":\"on\",\"level\":75,\"color\":null},"
            + "\"commands\":[\"on\",\"off\",\"setLevel\"]},"
            + "{\"id\":\"2\",\"name\":\"Lock\",\"label\":\"Front Door\",\"type\":\"Generic Lock\","
            + "\"capabilities\":[\"Lock\",{\"attributes\":[{\"name\":\"lock\",\"dataType\":null}]},\"Battery\"],"
            + "\"attributes\":[{\"name\":\"lock\",\"currentValue\":\"locked\",\"dataType\":\"ENUM\"},"
            + "{\"name\":\"battery\",\"currentValue\":85,\"dataType\":\"NUMBER\"}],"
            + "\"commands\":[{\"command\":\"lock\"},{\"command\":\"unlock\"}]}]";

    @Test
    public void makerApiDeviceListParsesIntoDevices() throws Exception {
        // the converter HubitatManager.createNetworkEndpoints gives retrofit, on a canned answer
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(DEVICES_JSON, MediaType.get("application/json"))).build()).build();
        // The interceptor builds every response itself without chain.proceed, so nothing connects
        // to this address. Retrofit only needs the base URL to end in a slash.
        HubitatEndpoints endpoints = new Retrofit.Builder().baseUrl("http://127.0.0.1/apps/api/12/").client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.newInstance()))
                .build().create(HubitatEndpoints.class);
        // Whatever path this endpoint requests, the interceptor returns DEVICES_JSON, so one list
        // holds both device shapes.
        List<HubitatDevice> devices = endpoints.getDevicesFullDetails().execute().body();

        HubitatDevice dimmer = devices.get(0);
        assertEquals("on", dimmer.getAttributeStr("switch"));
        // The JSON number 75 must come back as the text "75", with no decimal part.
        assertEquals("75", dimmer.getAttributeStr("level"));
        // A null attribute value is left out of the map rather than stored as null.
        assertFalse(dimmer.attributes.attributeMap.containsKey("color"));
        assertTrue(dimmer.hasCommand("setLevel") && dimmer.hasCapability("SwitchLevel"));

        HubitatDevice lock = devices.get(1);
        // This device gives attributes as name/currentValue objects and mixes a string-less object
        // into capabilities, yet lookups must work the same as for the first.
        assertEquals("locked", lock.getAttributeStr("lock"));
        assertEquals("85", lock.getAttributeStr("battery"));
        assertTrue(lock.hasCommand("unlock") && lock.hasCapability("Battery"));

        // a stored device comes back the same through the app's own save format
        HubitatDevice restored = GsonHelper.fromJson(GsonHelper.toJson(lock), HubitatDevice.class);
        assertEquals("locked", restored.getAttributeStr("lock"));
        assertTrue(restored.hasCommand("lock"));
        // Unparsable text gives an empty list and an empty string gives null, both without
        // throwing.
        assertTrue(GsonHelper.stringToList("not json", HubitatDevice.class).isEmpty());
        assertNull(GsonHelper.fromJson("", HubitatDevice.class));
    }

    @Test
    public void applicationStartLeavesPreferencesUsable() {
        // Preferences need this context, so the application start must already have set it.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getContext());
        PreferenceUtils.setPreference("test-str", "value");
        PreferenceUtils.setPreference("test-long", 5L);
        PreferenceUtils.setPreference("test-bool", true);
        PreferenceUtils.setPreference("test-enum", HubitatManager.CloudMode.MODE_OFF);
        assertEquals("value", PreferenceUtils.getPreferenceStr("test-str"));
        assertEquals(5L, PreferenceUtils.getPreferenceLong("test-long"));
        assertTrue(PreferenceUtils.getPreferenceBool("test-bool"));
        assertEquals(HubitatManager.CloudMode.MODE_OFF,
                PreferenceUtils.getPreferenceEnum("test-enum", HubitatManager.CloudMode.class, HubitatManager.CloudMode.MODE_AUTO));
        // a value under another type gives the default rather than an error
        assertEquals(7, PreferenceUtils.getPreferenceInt("test-str", 7));
    }

    @Test
    public void logCallReachesEventLogFile() throws Exception {
        // nanoTime makes the marker unique, so a line left by another test or run cannot match.
        String marker = "event-log-marker-" + System.nanoTime();
        LoggerFactory.getLogger(CoreClassesTest.class).info("written {}", marker);
        // Polls every 50 ms for up to five seconds, allowing the line to reach the log after the
        // call returns.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !String.join("\n", EventLogger.getInstance().getAllEvents()).contains(marker)) {
            Thread.sleep(50);
        }
        List<String> lines = EventLogger.getInstance().getAllEvents();
        // Expected line: tab-separated level I, tag HD_ plus the simple class name, then the
        // message with {} filled in. The whole list is the failure message.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith("\tI\tHD_CoreClassesTest\twritten " + marker)));
    }

    @Test
    public void textRulesTheJobsRestOn() {
        // recent servers / backups keep the newest entries, which are at the end
        List<String> recent = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        // Example: [a, b, c, d] trimmed to 3 drops "a" from the front.
        TextUtils.trimList(recent, 3);
        assertEquals(Arrays.asList("b", "c", "d"), recent);
        // local Wi-Fi names are typed as "Home, Home5G"
        assertArrayEquals(new String[]{"Home", "Home5G"}, TextUtils.split("Home, Home5G", ","));
        assertEquals(0, TextUtils.split(null, ",").length);
        // zip codes and numeric input; variables: "5" is a number, "5.5" is not an int
        assertTrue(TextUtils.isNumber("02134") && TextUtils.isNumber("-5"));
        assertFalse(TextUtils.isNumber("5.5") || TextUtils.isNumber("") || TextUtils.isNumber(null) || TextUtils.isNumber("abc"));
        // With a default, a non-integer gives that default; without one (next line) it gives 0.
        assertEquals(Integer.MIN_VALUE, TextUtils.getNumberInt("5.5", Integer.MIN_VALUE));
        assertEquals(0, TextUtils.getNumberInt("x"));
        assertEquals(-12, TextUtils.getNumberInt("-12"));
    }
}
