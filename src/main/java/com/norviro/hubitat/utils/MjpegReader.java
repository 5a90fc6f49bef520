/*
 * Pulls an MJPEG stream over HTTP and hands each JPEG frame to an ImageListener as a decoded
 * Bitmap, reconnecting after a pause whenever a connection ends. readImages opens the connection,
 * takes the multipart boundary from the Content-Type header and passes the body to setStream. It
 * then calls read repeatedly into one reusable ByteBuffer. read runs a three-state scan (boundary,
 * then JPEG start marker, then JPEG end marker) by swapping the pattern of a shared
 * StreamSearcher, which copies bytes into the buffer only while a frame is being captured. The
 * stream, searcher and patterns are instance fields set by setStream, so setStream must run before
 * read.
 */
package com.norviro.hubitat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norviro.hubitat.ui.views.MjpegVideoView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MjpegReader {
    private static final Logger log = LoggerFactory.getLogger(MjpegReader.class);
    /**
     * Capacity of the frame buffer; each captured frame, from its start marker to the CRLF after
     * its end marker, must fit in this many bytes.
     */
    private static final int BUFFER_SIZE = 40000;
    public static final int RECONNECT_DELAY_MS = 5000;
    private static final Charset CHARSET = Charset.forName("UTF-8");
    private static final byte[] CRLF = "\r\n".getBytes(CHARSET);
    /**
     * CRLF followed by the JPEG start-of-image marker, so a start is only recognised right after a
     * line end, such as the blank line ending a part's headers.
     */
    private static final byte[] JPEG_SOF = buildPattern(CRLF, new byte[]{(byte) 0xFF, (byte) 0xD8});
    /**
     * JPEG end-of-image marker followed by CRLF; the CRLF is captured into the buffer and trimmed
     * off again in read.
     */
    private static final byte[] JPEG_EOF = buildPattern(new byte[]{(byte) 0xFF, (byte) 0xD9}, CRLF);
    /**
     * The whole header must match, so another type, or extra parameters after the boundary, yields
     * no frames; group 1 is the boundary text up to a space or semicolon, e.g.
     * "multipart/x-mixed-replace; boundary=frame" gives "frame".
     */
    static final Pattern MULTIPART_BOUNDARY_PATTERN = Pattern.compile("multipart/x-mixed-replace;\\s*boundary=([^ ;]+)");
    private MjpegVideoView.MjpegStatus status;
    private InputStream inputStream;
    private StreamSearcher searcher;
    private byte[] boundaryPattern;
    /**
     * Records which state read is in; it is compared by reference with JPEG_SOF and JPEG_EOF, and
     * any other array means a boundary is expected next.
     */
    private byte[] nextPattern;

    /**
     * Blocks the calling thread. Each pass connects, reports CONNECTING then CONNECTED, and reads
     * frames until the stream ends, fails or the listener stops. It then closes the stream and
     * waits RECONNECT_DELAY_MS before the next pass, so isRunning is only rechecked between frames
     * and after the wait.
     */
    public void readImages(String url, ImageListener imageListener) {
        // read images while the listener is running
        while (imageListener.isRunning()) {
            try {
                URL esURL = new URL(url);
                status = MjpegVideoView.MjpegStatus.STATUS_CONNECTING;
                imageListener.onStatusChanged(status, null);
                URLConnection conn = esURL.openConnection();
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.connect();
                status = MjpegVideoView.MjpegStatus.STATUS_CONNECTED;
                imageListener.onStatusChanged(status, null);

                // a missing Content-Type matches nothing, as any other non-multipart type
                Matcher m = MULTIPART_BOUNDARY_PATTERN.matcher(Objects.toString(conn.getHeaderField("Content-Type"), ""));
                if (m.matches() && m.groupCount() >= 1) {
                    setStream(new BufferedInputStream(conn.getInputStream(), 2048), m.group(1));
                    // heap buffer so that array() is available for decoding
                    ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
                    while (imageListener.isRunning()) {
                        int read = read(buffer);
                        // read returns -1 once the stream ends without another frame, which drops
                        // to the reconnect path.
                        if (read <= 0) break;
                        log.debug("readImages: got image");
                        try {
                            // read leaves both limit and position at the frame end; rewinding puts
                            // the position back at 0, so the array range 0..limit holds exactly
                            // one JPEG.
                            buffer.rewind();
                            byte[] bufArray = buffer.array();
                            int limit = buffer.limit();
                            Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(bufArray, 0, limit));
                            log.debug("readImages: got bitmap");
                            imageListener.onImageLoaded(bm);
                        } catch (Exception e) {
                            log.error("decode Exception: {}", e.getMessage());
                        }
                    }
                }
            } catch (MalformedURLException e) {
                log.error("MalformedURLException: {}", e.getMessage());
                status = MjpegVideoView.MjpegStatus.STATUS_ERROR;
                imageListener.onStatusChanged(status, e.getMessage());
            } catch (IOException | BufferOverflowException e) {
                // a frame larger than the buffer ends the connection as a read error does
                status = MjpegVideoView.MjpegStatus.STATUS_ERROR;
                log.error("IOException: {}", e.getMessage());
                imageListener.onStatusChanged(status, e.getMessage());
            } finally {
                // this connection's stream is closed before the next one opens
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                        // ignore
                    }
                    inputStream = null;
                }
            }

            // An interrupt only cuts the wait short; isRunning still decides whether to reconnect.
            try {
                // reconnect after a delay
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (Exception ignored) {
                // ignore
            }

        }
    }

    /**
     * read frames (see read) from stream, whose parts are separated by boundary
     */
    void setStream(InputStream stream, String boundary) {
        byte[] boundaryBytes = boundary.getBytes(CHARSET);

        boundaryPattern = buildPattern("--".getBytes(), boundaryBytes);
        // The searcher first looks for CRLF, "--" and the boundary; nextPattern gets the bare
        // boundary bytes, which match neither JPEG pattern, so the first hit takes read's boundary
        // branch.
        searcher = new StreamSearcher(buildPattern(CRLF, boundaryPattern));
        nextPattern = boundaryBytes;

        // the first boundary has no CRLF before it: supply one, so the first frame is found too
        inputStream = new SequenceInputStream(new ByteArrayInputStream(CRLF), stream);
    }

    /**
     * Concatenates the arrays in order, e.g. CRLF then FF D8 gives the four bytes CR LF FF D8;
     * ByteArrayOutputStream does not throw on write, so the catch only meets the declared
     * signature.
     */
    private static byte[] buildPattern(byte[]... byteArrays) {
        int length = 0;
        for (byte[] bytes : byteArrays) {
            length += bytes.length;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(length);
        try {
            for (byte[] bytes : byteArrays) {
                output.write(bytes);
            }
            return output.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to build pattern", e);
        }
    }

    /**
     * Scans forward until one full frame is captured and returns its length in bytes, or -1 if the
     * stream ends first. A boundary hit switches to waiting for a start marker, a start marker
     * begins capture, and an end marker finishes the frame and goes back to waiting for a
     * boundary.
     */
    public int read(ByteBuffer byteBuffer) throws IOException {
        while (searcher.search(inputStream) > 0) {
            if (nextPattern == JPEG_SOF) {
                log.debug("read: START OF IMAGE");
                // clear resets position to 0 and limit to capacity, undoing the lowered limit the
                // previous frame left behind.
                byteBuffer.clear();
                // Only FF D8 is stored, because the searcher consumed the whole pattern before
                // capture was switched on, and the CRLF before it is not part of the image.
                byteBuffer.put(JPEG_SOF, CRLF.length, JPEG_SOF.length - CRLF.length);
                searcher.setBuffer(byteBuffer);
                setNextPattern(JPEG_EOF);
            } else if (nextPattern == JPEG_EOF) {
                log.debug("read: END OF IMAGE: {}", byteBuffer.position());
                setNextPattern(boundaryPattern);
                // Capture stops so the bytes between frames, including the next part's headers,
                // are not stored.
                searcher.setBuffer(null);
                // The buffer ends in FF D9 CR LF; lowering the limit by CRLF.length also pulls the
                // position down to it, so the value returned is the JPEG length ending at FF D9.
                byteBuffer.limit(byteBuffer.position() - CRLF.length);
                return byteBuffer.position();
            } else {
                log.debug("read: hit boundary");
                setNextPattern(JPEG_SOF);
                searcher.setBuffer(null);
            }
        }
        return -1;
    }

    /**
     * The searcher keeps its own copy of the pattern, while nextPattern keeps the given reference
     * so read's identity checks still hold.
     */
    protected void setNextPattern(byte[] pattern) {
        searcher.setPattern(pattern);
        nextPattern = pattern;
    }

    /**
     * Knuth-Morris-Pratt search over a byte stream, reading one byte at a time and, when a buffer
     * is set, copying every byte read, match included, into it.
     */
    public static class StreamSearcher {
        protected ByteBuffer buffer;
        protected byte[] pattern_;
        protected int[] borders_;

        public StreamSearcher(byte[] pattern) {
            setPattern(pattern);
        }

        public void setBuffer(ByteBuffer byteBuffer) {
            buffer = byteBuffer;
        }

        public void setPattern(byte[] pattern) {
            pattern_ = Arrays.copyOf(pattern, pattern.length);
            borders_ = new int[pattern_.length + 1];
            preProcess();
        }

        /**
         * Returns the number of bytes consumed up to and including the first full match, or -1 at
         * end of stream, leaving the stream just past the match. The match state starts fresh on
         * each call, and a full buffer makes put throw BufferOverflowException.
         */
        public long search(InputStream stream) throws IOException {
            long read = 0;
            int b;
            byte ch;
            int j = 0;
            while ((b = stream.read()) != -1) {
                read++;
                ch = (byte) b;
                // On a mismatch, fall back along the border table to the longest prefix that can
                // still match; reaching -1 restarts at pattern position 0 after the increment
                // below.
                while (j >= 0 && ch != pattern_[j]) {
                    j = borders_[j];
                }
                if (buffer != null) buffer.put(ch);
                if (++j == pattern_.length) {
                    return read;
                }
            }
            return -1;
        }

        /**
         * Fills borders_ so that borders_[i] is the length of the longest proper prefix of the
         * first i pattern bytes that is also their suffix, with borders_[0] = -1 as a sentinel;
         * for the pattern "abab" it yields -1, 0, 0, 1, 2.
         */
        protected void preProcess() {
            int i = 0;
            int j = -1;
            borders_[i] = -1;
            while (i < pattern_.length) {
                while (j >= 0 && pattern_[i] != pattern_[j])
                    j = borders_[j];
                borders_[++i] = ++j;
            }
        }
    }

    /**
     * Polled between frames and connections; every callback runs on the thread that called
     * readImages.
     */
    public interface ImageListener {
        boolean isRunning();

        void onImageLoaded(Bitmap bm);

        void onStatusChanged(MjpegVideoView.MjpegStatus status, String msg);
    }
}
