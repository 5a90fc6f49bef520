/*
 * A horizontal brightness slider whose inherited 0–1 value stands for a level from 0 to 100.
 * setLevel clamps and divides by 100, while getLevel and the preview callback multiply by 100 and
 * truncate. The bar is a black-to-yellow gradient cached per canvas width, and the handle is a
 * dark grey ring around a filled circle whose colour setHandleColor can change. The nested
 * OnSliderChangedListener is also the listener type ColorTempSlider takes. The listener set in
 * init reports getLevel to onSliderChangedListener, while the onValueChanged override reports
 * previews.
 */
package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.slider.AbsCustomSlider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimmerSlider extends AbsCustomSlider {
    private static final Logger log = LoggerFactory.getLogger(DimmerSlider.class);

    private static final int COLOR_FROM = Color.BLACK;
    private static final int COLOR_TO = Color.YELLOW;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Fill of the handle centre, yellow until setHandleColor replaces it.
     */
    private final Paint solid = PaintBuilder.newPaint().color(Color.YELLOW).build();
    private final Paint handleOutline = PaintBuilder.newPaint().color(Color.DKGRAY).build();

    private LinearGradient gradient;
    private int gradientWidth;

    protected OnSliderChangedListener onSliderChangedListener;
    protected OnSliderChangedListener onPreviewListener;

    public DimmerSlider(Context context) {
        super(context);
        init();
    }

    public DimmerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DimmerSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The lambda ignores the value it receives and reads getLevel, so the reported level
        // always comes from the stored value field.
        this.setOnValueChangedListener(value -> {
            if (onSliderChangedListener != null) {
                onSliderChangedListener.onValueChanged(getLevel());
            }
        });
    }

    @SuppressWarnings("unused")
    public void setHandleColor(int color) {
        solid.setColor(color);
        invalidate();
    }

    /**
     * Clamps first, so 150 becomes 100 and stores 1.0 while 50 stores 0.5; the clamped level is
     * returned.
     */
    public int setLevel(int level) {
        // ensure level is 0 to 100
        if (level < 0) level = 0;
        else if (level > 100) level = 100;

        // Unlike ColorTempSlider, the redraw here is requested through postInvalidate, which
        // Android accepts from any thread, and no bar check guards it.
        value = level / 100f;
        // update bar
        postInvalidate();
        return level;
    }

    /**
     * Gets the value of this slider as a level between 0 and 100
     */
    public int getLevel() {
        // The cast truncates, so 0.999 gives 99 and only a value of exactly 1 reports 100.
        return (int) (value * 100);
    }

    //draw our bar
    @Override
    protected void drawBar(Canvas c) {
        int width = c.getWidth();
        int height = c.getHeight();

        // Built from the canvas width and reused on later draws until the width changes.
        if (gradient == null || gradientWidth != width) {
            gradientWidth = width;
            gradient = new LinearGradient(0
                    , 0
                    , width
                    , 0
                    , COLOR_FROM
                    , COLOR_TO
                    , Shader.TileMode.CLAMP);
        }

        paint.setShader(gradient);
        c.drawRect(0, 0, width, height, paint);
    }

    @Override
    protected void onValueChanged(float value) {
        if (onPreviewListener != null) {
            // Same scaling as getLevel, but applied to the value passed in rather than the stored
            // field.
            onPreviewListener.onValueChanged((int) (value * 100));
        }
    }

    @Override
    protected void drawHandle(Canvas canvas, float x, float y) {
        // The dark grey circle is drawn first so the 75% fill lands on top and leaves an outline
        // ring.
        canvas.drawCircle(x, y, handleRadius, handleOutline);
        canvas.drawCircle(x, y, handleRadius * 0.75f, solid);
    }

    public void setOnPreviewListener(OnSliderChangedListener onPreviewListener) {
        this.onPreviewListener = onPreviewListener;
    }

    public void setOnSliderChangedListener(OnSliderChangedListener onSliderChangedListener) {
        this.onSliderChangedListener = onSliderChangedListener;
    }


    public interface OnSliderChangedListener {
        void onValueChanged(int level);
    }
}
