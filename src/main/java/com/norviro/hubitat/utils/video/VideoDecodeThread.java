/*
 * Pulls encoded frames from a FrameQueue on its own thread, feeds each into a MediaCodec decoder
 * set up for one mime type and size, and renders decoded output to the given surface. The loop
 * runs until the thread is interrupted, and pop waits only briefly, so the interrupt check comes
 * round even when no frames arrive. The codec is created, used and released on this thread alone,
 * and stop and release run however the loop ends.
 */
package com.norviro.hubitat.utils.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes the video frames of a FrameQueue with MediaCodec and renders them to a surface, until
 * interrupted.
 */
public class VideoDecodeThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(VideoDecodeThread.class);
    /**
     * In microseconds, as MediaCodec expects: a frame waits at most 10 ms for a free input buffer
     * before it is dropped.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10_000;

    private final Surface surface;
    private final String mimeType;
    private final int width;
    private final int height;
    private final FrameQueue frameQueue;

    public VideoDecodeThread(Surface surface, String mimeType, int width, int height, FrameQueue frameQueue) {
        super("VideoDecodeThread");
        this.surface = surface;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameQueue = frameQueue;
    }

    @Override
    public void run() {
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(mimeType);
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            // Because a surface is given, the codec draws its output straight to it, so output
            // buffers are never read here.
            decoder.configure(format, surface, null, 0);
            decoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!isInterrupted()) {
                FrameQueue.Frame frame = frameQueue.pop();
                if (frame != null) {
                    int inIndex = decoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inIndex);
                        inputBuffer.clear();
                        inputBuffer.put(frame.data, frame.offset, frame.length);
                        // Offset 0 because the frame was copied to the start of the cleared
                        // buffer; the frame's timestamp becomes its presentation time.
                        decoder.queueInputBuffer(inIndex, 0, frame.length, frame.timestamp, 0);
                    } else {
                        log.debug("run: no input buffer, frame dropped");
                    }
                }
                // render every decoded frame that is ready
                int outIndex;
                // A timeout of 0 polls without waiting; any negative index (try again later,
                // format or buffers changed) ends this inner loop.
                while ((outIndex = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
                    // An empty buffer (size 0) is released without being rendered.
                    decoder.releaseOutputBuffer(outIndex, info.size != 0);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            log.error("run: {}: {}", mimeType, e.getMessage());
        } finally {
            if (decoder != null) {
                try {
                    // The catch lets release still run if stop throws.
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
        }
    }
}
