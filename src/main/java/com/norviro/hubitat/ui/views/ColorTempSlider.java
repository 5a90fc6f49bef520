/*
 * A horizontal slider that maps its 0–1 position onto a colour temperature between MIN_TEMP (2000
 * K) and MAX_TEMP (6500 K). setLevel clamps a kelvin value and turns it into the fraction kept in
 * the inherited value field, and getLevel and the preview callback turn a fraction back into
 * kelvin with the same linear formula. The bar is painted as a warm-to-cool gradient that is
 * rebuilt only when the canvas width changes, and the handle as two concentric circles. Two
 * listeners are kept: one is fed by the value-change listener set in init, the other by the
 * onValueChanged override for previews.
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

public class ColorTempSlider extends AbsCustomSlider {
    private static final Logger log = LoggerFactory.getLogger(ColorTempSlider.class);

    /**
     * The whole range spans MAX_TEMP - MIN_TEMP = 4500 K, and this span divides and multiplies
     * every conversion in the class.
     */
    public static final int MIN_TEMP = 2000;
    public static final int MAX_TEMP = 6500;

    private static final int COLOR_FROM = Color.parseColor("#F3BEA3");
    private static final int COLOR_TO = Color.parseColor("#C5EDFB");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Paint handleSolid = PaintBuilder.newPaint().color(COLOR_TO).build();
    private final Paint handleOutline = PaintBuilder.newPaint().color(COLOR_FROM).build();

    private LinearGradient gradient;
    private int gradientWidth;

    protected DimmerSlider.OnSliderChangedListener onSliderChangedListener;
    protected DimmerSlider.OnSliderChangedListener onPreviewListener;

    public ColorTempSlider(Context context) {
        super(context);
        init();
    }

    public ColorTempSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorTempSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnValueChangedListener(value -> {
            if (onSliderChangedListener != null) {
                onSliderChangedListener.onValueChanged(getLevel());
            }
        });
    }

    /**
     * Clamps first, so 1500 becomes 2000 and stores 0, while 4250 stores (4250 - 2000) / 4500 =
     * 0.5; the clamped kelvin is returned so the caller learns the temperature actually applied.
     */
    public int setLevel(int colorTemp) {
        // value for slider will be value between MIN_TEMP and MAX_TEMP
        // so offset the CT by MIN_TEMP, and range to the difference of MAX_TEMP - MIN_TEMP
        if (colorTemp < MIN_TEMP) colorTemp = MIN_TEMP;
        else if (colorTemp > MAX_TEMP) colorTemp = MAX_TEMP;

        value = (colorTemp - MIN_TEMP) / ((float) (MAX_TEMP - MIN_TEMP));
        // The bar update and redraw only happen once bar is non-null; before that only value
        // changes.
        if (bar != null) {
            updateBar();
            invalidate();
        }
        log.debug("setLevel: CT:{}, value:{}", colorTemp, value);
        return colorTemp;
    }

    /**
     * Gets the value of this slider , where 0 = 2000K and 1f = 6500K, we need to return a K temp equivalent
     */
    public int getLevel() {
        // Inverse of setLevel, where the int cast truncates, so a value of 0.1234 gives 555.3 +
        // 2000 = 2555 K.
        return (int) (value * (MAX_TEMP - MIN_TEMP) + MIN_TEMP);
    }

    //draw bar
    @Override
    protected void drawBar(Canvas c) {
        int width = c.getWidth();
        int height = c.getHeight();

        // Built from the canvas width and reused on later draws until the width changes. CLAMP
        // repeats the end colours beyond that width.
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
            // Same formula as getLevel, but applied to the value passed in rather than the stored
            // field.
            onPreviewListener.onValueChanged((int) (value * (MAX_TEMP - MIN_TEMP) + MIN_TEMP));
        }
    }

    @Override
    protected void drawHandle(Canvas canvas, float x, float y) {
        // The outline circle is drawn first so the 75% circle lands on top, leaving a ring of
        // COLOR_FROM around a COLOR_TO centre.
        canvas.drawCircle(x, y, handleRadius, handleOutline);
        canvas.drawCircle(x, y, handleRadius * 0.75f, handleSolid);
    }


    public void setOnPreviewListener(DimmerSlider.OnSliderChangedListener onPreviewListener) {
        this.onPreviewListener = onPreviewListener;
    }

    public void setOnSliderChangedListener(DimmerSlider.OnSliderChangedListener onSliderChangedListener) {
        this.onSliderChangedListener = onSliderChangedListener;
    }


    public interface OnSliderChangedListener {
        void onValueChanged(int level);
    }
}
