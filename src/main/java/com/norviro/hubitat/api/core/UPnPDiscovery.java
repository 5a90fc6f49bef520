package com.norviro.hubitat.api.core;

import com.norviro.hubitat.api.models.UPnPDevice;
import com.norviro.hubitat.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds UPnP devices on the local network: sends one SSDP M-SEARCH (ssdp:all) and reports each
 * distinct LOCATION from the replies. Runs on its own thread; the listener is called on the main
 * thread, and onComplete always comes last (also after stopDiscovery).
 */
public class UPnPDiscovery {
    private static final Logger log = LoggerFactory.getLogger(UPnPDiscovery.class);

    /**
     * where the search is sent: the SSDP multicast group (package-private so a test can send it to
     * a local responder instead)
     */
    static InetSocketAddress searchAddress = new InetSocketAddress("239.255.255.250", 1900);
    // replies are collected this long after the search (devices answer within MX seconds)
    private static final int DISCOVERY_TIMEOUT_MS = 5000;
    private static final Pattern LOCATION_PATTERN = Pattern.compile("^LOCATION:\\s*(\\S+)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    // socket of the running search; closing it ends the search
    private static DatagramSocket socket;

    public static void discoverUPnPDevices(UpnpListener listener) {
        new Thread(() -> discover(listener), "UPnPDiscovery").start();
    }

    /**
     * ends a running search early; its onComplete reports no error
     */
    public static synchronized void stopDiscovery() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private static void discover(UpnpListener listener) {
        boolean isError = false;
        DatagramSocket searchSocket = null;
        try {
            searchSocket = new DatagramSocket();
            synchronized (UPnPDiscovery.class) {
                socket = searchSocket;
            }
            InetSocketAddress target = searchAddress;
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\n"
                    + "ST: ssdp:all\r\n"
                    + "\r\n";
            byte[] requestData = request.getBytes(StandardCharsets.US_ASCII);
            searchSocket.send(new DatagramPacket(requestData, requestData.length, target));

            // a device sends one reply per service, so LOCATIONs repeat
            Set<String> locations = new HashSet<>();
            byte[] buffer = new byte[4096];
            long endMs = System.currentTimeMillis() + DISCOVERY_TIMEOUT_MS;
            long remainingMs;
            while ((remainingMs = endMs - System.currentTimeMillis()) > 0) {
                searchSocket.setSoTimeout((int) remainingMs);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    searchSocket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII);
                Matcher matcher = LOCATION_PATTERN.matcher(text);
                if (matcher.find() && locations.add(matcher.group(1))) {
                    try {
                        UPnPDevice device = new UPnPDevice(new URL(matcher.group(1)));
                        Utils.runOnMainThread(() -> listener.onResultFound(device));
                    } catch (MalformedURLException e) {
                        log.debug("discover: invalid LOCATION: {}", matcher.group(1));
                    }
                }
            }
        } catch (IOException e) {
            // a socket closed by stopDiscovery is not an error
            isError = searchSocket == null || !searchSocket.isClosed();
            if (isError) log.error("discover: {}", e.getMessage());
        } finally {
            synchronized (UPnPDiscovery.class) {
                if (socket == searchSocket) socket = null;
            }
            if (searchSocket != null) searchSocket.close();
        }
        final boolean finalIsError = isError;
        Utils.runOnMainThread(() -> listener.onComplete(finalIsError));
    }

    public interface UpnpListener {
        void onResultFound(UPnPDevice device);

        void onComplete(boolean isError);
    }
}
