package com.alexvas.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the unserved library rtsp-client-android (com.alexvas): socket helpers, with only
 * the members this app calls.
 */
public class NetUtils {

    /**
     * Opens a TLS socket to host:port, waiting at most timeoutMs for the connection; the handshake
     * happens on first use.
     */
    public static SSLSocket createSslSocketAndConnect(String host, int port, int timeoutMs) throws IOException {
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        socket.setSoTimeout(timeoutMs);
        return socket;
    }

    /**
     * Closes the socket, ignoring errors.
     */
    public static void closeSocket(Socket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
