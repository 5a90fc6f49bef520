/*
 * Glide transformation that scales a bitmap to cover the target size and crops the overflow, with
 * two percentages choosing which part stays visible along the cropped axis. transform borrows an
 * output-sized bitmap from the pool, draws the scaled source into it, and returns the bitmap to
 * the pool if it went unused. The percentages feed the disk cache key, equals and hashCode, so
 * differently positioned crops are cached separately.
 */
package com.norviro.hubitat.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transform that crops bitmaps using a positioned offset
 */
public class PositionedCropTransformation extends BitmapTransformation {
    private static final String ID = "com.norviro.hubitat.utils.PositionedCropTransformation";
    /**
     * CHARSET is inherited through Glide's Key interface.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private float xPercentage;
    private float yPercentage;

    /**
     * Both percentages at 0.5 center the kept region.
     */
    public PositionedCropTransformation() {
        this.xPercentage = 0.5f;
        this.yPercentage = 0.5f;
    }

    /**
     * 0 keeps the left or top edge and 1 the right or bottom edge; values are not checked.
     */
    public PositionedCropTransformation(float xPercentage, float yPercentage) {
        this.xPercentage = xPercentage;
        this.yPercentage = yPercentage;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = (toTransform.getConfig() != null) ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap toReuse = pool.get(outWidth, outHeight, config);
        Bitmap transformed = crop(toReuse, toTransform, outWidth, outHeight, xPercentage, yPercentage);
        // crop returns the source unchanged when it already has the output size, leaving the
        // pooled bitmap unused, so it goes back to the pool.
        if (toReuse != transformed) {
            pool.put(toReuse);
        }
        return transformed;
    }

    private static Bitmap crop(Bitmap recycled, Bitmap toCrop, int width, int height, float xPercentage, float yPercentage) {
        if (toCrop == null) {
            return null;
        } else {
            if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
                return toCrop;
            }

            float scale;
            float dx = 0.0F;
            float dy = 0.0F;
            Matrix m = new Matrix();
            // Compares aspect ratios without division: a relatively wider source is scaled to the
            // target height and overflows horizontally, otherwise it is scaled to the width and
            // overflows vertically. E.g. 400x200 into 100x100 gives scale 0.5 and a 200-pixel-wide
            // image, with dx = (100 - 200) * xPercentage, so 0.5 shifts it 50 pixels left.
            if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
                scale = (float) height / (float) toCrop.getHeight();
                dx = ((float) width - (float) toCrop.getWidth() * scale) * xPercentage;
            } else {
                scale = (float) width / (float) toCrop.getWidth();
                dy = ((float) height - (float) toCrop.getHeight() * scale) * yPercentage;
            }

            m.setScale(scale, scale);
            // Offsets become whole pixels by adding 0.5 and truncating.
            m.postTranslate((float) ((int) (dx + 0.5F)), (float) ((int) (dy + 0.5F)));
            Bitmap result;
            if (recycled == null) {
                result = Bitmap.createBitmap(width, height, getSafeConfig(toCrop));
            } else {
                result = recycled;
            }

            // Copies the source's alpha setting, so an opaque source gives an opaque result.
            TransformationUtils.setAlpha(toCrop, result);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(6);
            canvas.drawBitmap(toCrop, m, paint);
            return result;
        }
    }

    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The ID keeps these keys apart from other transformations' keys; the eight bytes hold
        // both floats, four bytes each.
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(8)
                .putFloat(xPercentage)
                .putFloat(yPercentage)
                .array());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PositionedCropTransformation)) return false;
        PositionedCropTransformation other = (PositionedCropTransformation) o;
        // Lets a subclass that narrows canEqual refuse to equal a plain instance, keeping equals
        // symmetric.
        if (!other.canEqual(this)) return false;
        //noinspection SimplifiableIfStatement
        if (Float.compare(xPercentage, other.xPercentage) != 0) return false;
        return Float.compare(yPercentage, other.yPercentage) == 0;
    }

    protected boolean canEqual(Object other) {
        return other instanceof PositionedCropTransformation;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Float.compare returns 0 only when the floatToIntBits values match, so equal objects get
        // equal hashes.
        result = result * 59 + Float.floatToIntBits(xPercentage);
        result = result * 59 + Float.floatToIntBits(yPercentage);
        return result;
    }
}
