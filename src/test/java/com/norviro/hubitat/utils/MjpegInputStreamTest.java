/*
 * Serves two JPEG frames from a one-shot local HTTP server as a multipart/x-mixed-replace stream.
 * It checks that MjpegInputStream.readImage decodes them in order with their own size and colour,
 * then gives null once the stream ends.
 */
package com.norviro.hubitat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegInputStreamTest {
    @Test
    public void streamOfTwoFramesGivesTwoBitmaps() throws Exception {
        // The frames differ in width and colour, so a repeated or swapped frame fails the checks.
        byte[][] frames = {jpeg(8, 6, Color.RED), jpeg(4, 4, Color.BLUE)};
        // Port 0 takes any free port; the backlog of one fits the single expected connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread camera = new Thread(() -> serve(server, frames));
            camera.start();
            try (MjpegInputStream stream = MjpegInputStream.create("http://127.0.0.1:" + server.getLocalPort() + "/video")) {
                assertNotNull(stream);
                Bitmap first = stream.readImage(false);
                Bitmap second = stream.readImage(false);
                assertNotNull("first frame", first);
                assertEquals(8, first.getWidth());
                // Pixel (4, 3) lies inside the 8x6 red frame; the tolerance of 8 absorbs JPEG loss
                // at quality 100.
                assertEquals(255, Color.red(first.getPixel(4, 3)), 8);
                assertNotNull("second frame", second);
                assertEquals(4, second.getWidth());
                // After the closing boundary and the socket close, a third read gives null.
                assertNull(stream.readImage(false));
            }
            // The join is bounded, and closing the server afterwards ends an accept that never got
            // a client.
            camera.join(5000);
        }
    }

    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** answers one request as a camera does: a multipart/x-mixed-replace stream, then closes */
    private static void serve(ServerSocket server, byte[][] frames) {
        try (Socket socket = server.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            // Reads request headers up to the blank line before answering; their content is not
            // used.
            while ((line = request.readLine()) != null && !line.isEmpty()) {
                // request headers
            }
            OutputStream out = socket.getOutputStream();
            // HTTP/1.0 with no Content-Length, so the end of the stream is marked by closing the
            // socket.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            for (byte[] frame : frames) {
                // Each part declares its length; the CRLF written after the data separates it from
                // the next boundary.
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
