package com.norviro.hubitat.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norviro.hubitat.AppDriver;
import com.norviro.hubitat.R;
import com.norviro.hubitat.manager.HubitatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Discover: the app's SSDP search goes to a responder on 127.0.0.1 (through the searchAddress
 * seam), whose LOCATION names a hub at 127.0.0.1. The app logs in to the host alone, so the hub
 * stand-in runs on port 80.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLoginDiscoverTest {
    @Test
    public void discoverFindsHubFillsServerAndLogsInOrOpensManualEntry() throws Exception {
        Process hub = startHubOnPort80();
        InetSocketAddress multicast = UPnPDiscovery.searchAddress;
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket responder = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            AppDriver app = AppDriver.launch();
            View discover = app.activity.findViewById(R.id.discoverButton).findViewById(R.id.buttonLayout);
            // nobody answers: manual entry opens and says so
            UPnPDiscovery.searchAddress = new InetSocketAddress("127.0.0.1", silent.getLocalPort());
            discover.performClick();
            assertTrue(app.waitFor(() -> AppDriver.texts(app.activity.getWindow().getDecorView()).contains("No hub found on this network"), 10000));
            assertEquals(View.VISIBLE, app.activity.findViewById(R.id.serverLayout).getVisibility());

            // a hub answers
            Thread answer = new Thread(() -> answerSearch(responder));
            answer.setDaemon(true);
            answer.start();
            UPnPDiscovery.searchAddress = new InetSocketAddress("127.0.0.1", responder.getLocalPort());
            discover.performClick();
            assertTrue(app.waitFor(() -> AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Front Door Lock"), 20000));
            assertEquals("127.0.0.1", HubitatManager.getServerUrl());
            assertEquals("12", HubitatManager.getAppId());
        } finally {
            UPnPDiscovery.searchAddress = multicast;
            hub.destroy();
        }
    }

    /** answers one M-SEARCH as a hub does: with the address of its description */
    private static void answerSearch(DatagramSocket socket) {
        try {
            DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
            socket.receive(search);
            String text = new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII);
            if (!text.startsWith("M-SEARCH") || !text.contains("ssdp:discover")) return;
            byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
                    + "LOCATION: http://127.0.0.1:80/hubitat/description.xml\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
        } catch (IOException e) {
            // closed at the end of the test
        }
    }

    private static Process startHubOnPort80() throws Exception {
        // the app reaches a discovered hub on port 80: it must be free (CI runs as root)
        try (ServerSocket probe = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
            probe.setReuseAddress(true);
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/hub/HubStandIn.java", "80").inheritIO().start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", 80)) {
                return process;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException("hub stand-in did not start on port 80");
    }
}
