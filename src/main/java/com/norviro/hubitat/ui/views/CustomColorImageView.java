/*
 * An image view that recolours its drawable to one flat colour while keeping the image's own
 * alpha. The colour comes from the first attribute of the CustomColorImageView styleable at
 * inflation, is stored in setColor, and is applied again whenever a new image arrives through
 * setImageResource or setImageDrawable. Color.TRANSPARENT stands for no tint and clears any
 * filter.
 */
package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norviro.hubitat.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomColorImageView extends AppCompatImageView {
    private static final Logger log = LoggerFactory.getLogger(CustomColorImageView.class);

    /**
     * Colour applied to each new image, where 0 (Color.TRANSPARENT) means no filter; the
     * one-argument constructor leaves it at 0 and reads no attributes.
     */
    private int setColor;

    public CustomColorImageView(Context context) {
        super(context);
        setColor = 0;
    }

    public CustomColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor = 0;
        init(attrs);
    }

    public CustomColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor = 0;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomColorImageView);
        try {
            int color = a.getColor(0, Color.TRANSPARENT);
            setColor(color);
            addColorFilter(color);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        addColorFilter(setColor);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        addColorFilter(setColor);
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /**
     * Without force the colour is only stored and takes effect on the next image set; with force
     * it is applied to the current drawable at once.
     */
    public void setColor(int color, boolean force) {
        setColor = color;
        if (force) addColorFilter(color);
    }

    private void addColorFilter(int color) {
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            // mutate() keeps the filter off state shared with other drawables from the same
            // resource, and calling super avoids the overridden setImageDrawable, which would call
            // addColorFilter again without end.
            super.setImageDrawable(addColorFilter(drawable.mutate(), color));
        }
    }

    private Drawable addColorFilter(Drawable originalDrawable, int color) {
        if (originalDrawable == null) {
            return null;
        }

        if (color != Color.TRANSPARENT) {
            originalDrawable.clearColorFilter();
            originalDrawable.setColorFilter(getColorFilter(color));
        } else {
            originalDrawable.clearColorFilter();
        }
        return originalDrawable;
    }

    private ColorFilter getColorFilter(int color) {
        // The matrix zeroes the input RGB and uses the colour's channels as offsets while passing
        // alpha through, so with Color.RED every pixel becomes (255, 0, 0) at its own alpha.
        float[] colorTransform = {
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, 1, 0};
        return new ColorMatrixColorFilter(colorTransform);
    }
}
