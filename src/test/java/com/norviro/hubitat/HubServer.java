package com.norviro.hubitat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.tools.ToolProvider;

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
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", compiled(), "HubStandIn", String.valueOf(port),
                dataFile.length > 0 ? dataFile[0] : "stubs/hub/hub-data.json");
        Process process = builder.inheritIO().start();
        long end = System.currentTimeMillis() + 120000;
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

    /** compiles the stand-in once per change of its source (a source launch compiles it at every start) */
    private static synchronized String compiled() throws IOException {
        File dir = new File("target/hub-classes");
        if (new File(dir, "HubStandIn.class").lastModified() < new File("stubs/hub/HubStandIn.java").lastModified()) {
            dir.mkdirs();
            int result = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-d", dir.getPath(), "stubs/hub/HubStandIn.java");
            if (result != 0) {
                throw new IOException("hub stand-in does not compile");
            }
        }
        return dir.getPath();
    }

    /** the server as typed into the login screen */
    public String server() {
        return "127.0.0.1:" + port;
    }

    /** whether the stand-in serves the file (as local/<file>) */
    public boolean serves(String file) {
        try (InputStream ignored = new URL("http://" + server() + "/local/" + file).openStream()) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
