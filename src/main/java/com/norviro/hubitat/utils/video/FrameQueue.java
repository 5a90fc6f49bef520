package com.norviro.hubitat.utils.video;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bounded queue of encoded frames, filled by the stream reader and emptied by a decode thread.
 * When the decoder falls behind and the queue is full, new frames are dropped rather than
 * stalling the stream.
 */
public class FrameQueue {
    private static final Logger log = LoggerFactory.getLogger(FrameQueue.class);
    private static final int CAPACITY = 60;
    private static final long PUSH_TIMEOUT_MS = 5;
    private static final long POP_TIMEOUT_MS = 100;

    private final BlockingQueue<Frame> queue = new ArrayBlockingQueue<>(CAPACITY);

    /**
     * @return false if the queue stayed full and the frame was dropped
     */
    public boolean push(Frame frame) throws InterruptedException {
        boolean added = queue.offer(frame, PUSH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (!added) log.debug("push: queue full, frame dropped");
        return added;
    }

    /**
     * next frame, or null if none arrived within a short wait
     */
    public Frame pop() throws InterruptedException {
        return queue.poll(POP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    public void clear() {
        queue.clear();
    }

    /**
     * Encoded frame: length bytes of data from offset. The array is kept, not copied.
     */
    public static class Frame {
        public final byte[] data;
        public final int offset;
        public final int length;
        public final long timestamp;

        public Frame(byte[] data, int offset, int length, long timestamp) {
            this.data = data;
            this.offset = offset;
            this.length = length;
            this.timestamp = timestamp;
        }
    }
}
