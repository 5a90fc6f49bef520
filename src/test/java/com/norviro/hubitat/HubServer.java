package com.norviro.hubitat;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: runs the hub stand-in (stubs/hub/HubStandIn.java) in its own JVM on a free local
 * port, with the data file beside it unless another is given.
 */
public final class HubServer implements AutoCloseable {
    public static final String APP_ID = "12";
    public static final String TOKEN = "8f3c2a71-5d4e-4b9a-a6c0-2e7f19d84b35";

    public final int port;
    private final Process process;

    private HubServer(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static HubServer start(String... dataFile) throws IOException, InterruptedException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "stubs/hub/HubStandIn.java", String.valueOf(port));
        if (dataFile.length > 0) {
            builder.command().add(dataFile[0]);
        }
        Process process = builder.inheritIO().start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return new HubServer(port, process);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException("hub stand-in did not start");
    }

    /** the server as typed into the login screen */
    public String server() {
        return "127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
