/*
 * Extends the standard byte array stream so callers can reach its internal buffer and grow it
 * ahead of writes.
 */
package com.norviro.hubitat.utils;

import java.util.Arrays;

/**
 * ByteArrayOutputStream that exposes its buffer and allows explicit capacity
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    public ByteArrayOutputStream(int size) {
        super(size);
    }

    public byte[] getBuffer() {
        // Hands out the live array, not a copy; it can be longer than size(), and only the first
        // size() bytes hold written data.
        return this.buf;
    }

    /**
     * allow explicit capacity to be set
     */
    public void ensureCapacity(int minCapacity) {
        // Grows to double the length or to minCapacity, whichever is larger: a length of 32 with
        // minCapacity 40 becomes 64, and with minCapacity 100 becomes 100. Comparing by
        // subtraction keeps this correct when doubling overflows.
        if (minCapacity - buf.length > 0) {
            // overflow-conscious code
            int newCapacity = buf.length << 1;
            if (newCapacity - minCapacity < 0)
                newCapacity = minCapacity;
            if (newCapacity - MAX_ARRAY_SIZE > 0)
                newCapacity = hugeCapacity(minCapacity);
            buf = Arrays.copyOf(buf, newCapacity);
        }
    }

    private static int hugeCapacity(int minCapacity) {
        // A negative minCapacity means the requested size itself overflowed int.
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        return (minCapacity > MAX_ARRAY_SIZE)
                ? Integer.MAX_VALUE
                : MAX_ARRAY_SIZE;
    }
}
