/*
 * Glide bitmap transformation that swaps one color for another by passing each decoded bitmap and
 * both colors to ImageUtils.replaceColor.
 */
package com.norviro.hubitat.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceColorTransformation extends BitmapTransformation {
    private static final Logger log = LoggerFactory.getLogger(ReplaceColorTransformation.class);
    private static final String ID = ReplaceColorTransformation.class.getName();
    /**
     * Encoded with the CHARSET constant that Glide's key interface provides, so the prefix bytes
     * are the same on every run.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private int fromColor;
    private int toColor;

    public ReplaceColorTransformation(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output size are unused; the result is whatever replaceColor
        // returns.
        return ImageUtils.replaceColor(toTransform, fromColor, toColor);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Packs fromColor and toColor as two 4-byte ints, 8 bytes in all, after the class name, so
        // bitmaps transformed with different color pairs get different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(8).putInt(fromColor).putInt(toColor).array());
    }
}
