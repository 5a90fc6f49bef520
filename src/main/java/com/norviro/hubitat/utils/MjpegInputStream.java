package com.norviro.hubitat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection to an MJPEG (multipart/x-mixed-replace) stream, read one JPEG frame at a time.
 * Frames are cut out of the stream by MjpegReader.
 */
public class MjpegInputStream implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(MjpegInputStream.class);
    // largest frame that can be read
    private static final int FRAME_BUFFER_SIZE = 1024 * 1024;

    private final InputStream inputStream;
    private final MjpegReader reader = new MjpegReader();
    // heap buffer so that array() is available for decoding
    private final ByteBuffer buffer = ByteBuffer.allocate(FRAME_BUFFER_SIZE);

    private MjpegInputStream(InputStream inputStream, String boundary) {
        this.inputStream = inputStream;
        reader.setStream(inputStream, boundary);
    }

    /**
     * connect to url; null if it can't be opened or is not a multipart stream
     */
    public static MjpegInputStream create(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            String contentType = conn.getContentType();
            Matcher m = MjpegReader.MULTIPART_BOUNDARY_PATTERN.matcher(contentType != null ? contentType : "");
            if (!m.matches()) {
                log.error("create: not a multipart stream: {}", contentType);
                conn.getInputStream().close();
                return null;
            }
            return new MjpegInputStream(new BufferedInputStream(conn.getInputStream(), 2048), m.group(1));
        } catch (Exception e) {
            log.error("create: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Reads the next frame. Returns null when skip is set (the frame is read but not decoded), at
     * the end of the stream, or if the frame can't be decoded.
     */
    public Bitmap readImage(boolean skip) throws IOException {
        if (reader.read(buffer) <= 0) return null;
        if (skip) return null;
        return BitmapFactory.decodeByteArray(buffer.array(), 0, buffer.limit());
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
