package com.github.jimcoven.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the unserved library JCropImageView (com.github.jimcoven.view): an ImageView that
 * crops with an alignment, with only the members this app calls. Crop type 1 scales the image to
 * cover the whole view and keeps the side named by the crop align (0 top, 1 bottom, 2 centre,
 * 3 left, 4 right), centring on the other axis; crop type -1 leaves the image to the view's own
 * scale type.
 */
public class JCropImageView extends AppCompatImageView {
    private static final int CROP_TYPE_NONE = -1;
    private static final int CROP_TYPE_FIT_FILL = 1;

    private static final int ALIGN_TOP = 0;
    private static final int ALIGN_BOTTOM = 1;
    private static final int ALIGN_LEFT = 3;
    private static final int ALIGN_RIGHT = 4;

    private int cropType = CROP_TYPE_NONE;
    private int cropAlign = 2;

    public JCropImageView(Context context) {
        super(context);
    }

    public JCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        if (cropType == CROP_TYPE_FIT_FILL) {
            setScaleType(ScaleType.MATRIX);
        }
        updateCrop();
    }

    public void setCropAlign(int cropAlign) {
        this.cropAlign = cropAlign;
        updateCrop();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateCrop();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateCrop();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateCrop();
        return changed;
    }

    private void updateCrop() {
        Drawable d = getDrawable();
        if (cropType != CROP_TYPE_FIT_FILL || d == null) return;
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) return;

        float scale = Math.max(vw / dw, vh / dh);
        float extraX = vw - dw * scale;
        float extraY = vh - dh * scale;
        float dx = extraX / 2f;
        float dy = extraY / 2f;
        switch (cropAlign) {
            case ALIGN_TOP:
                dy = 0;
                break;
            case ALIGN_BOTTOM:
                dy = extraY;
                break;
            case ALIGN_LEFT:
                dx = 0;
                break;
            case ALIGN_RIGHT:
                dx = extraX;
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
