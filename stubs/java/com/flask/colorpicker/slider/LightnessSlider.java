package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.PaintBuilder;

/**
 * Stand-in for the unserved library colorpicker (com.flask.colorpicker): a slider for the
 * brightness of the colour picked on a ColorPickerView, with only the members this app needs. The
 * picker in the same window links itself to it; the bar runs from black to the picked colour.
 */
public class LightnessSlider extends AbsCustomSlider {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleOutline = PaintBuilder.newPaint().color(Color.DKGRAY).build();
    private final Paint handleFill = PaintBuilder.newPaint().color(Color.WHITE).build();

    private int fullColor = Color.WHITE;
    private ColorPickerView colorPicker;

    public LightnessSlider(Context context) {
        super(context);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightnessSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    /**
     * Shows the given colour: the bar ends in it at full brightness and the handle sits at its
     * brightness.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        value = hsv[2];
        hsv[2] = 1f;
        fullColor = Color.HSVToColor(hsv);
        handleFill.setColor(color);
        updateBar();
        invalidate();
    }

    @Override
    protected void drawBar(Canvas barCanvas) {
        int width = barCanvas.getWidth();
        barPaint.setShader(new LinearGradient(0, 0, width, 0, Color.BLACK, fullColor, Shader.TileMode.CLAMP));
        barCanvas.drawRect(0, 0, width, barCanvas.getHeight(), barPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(fullColor, hsv);
        hsv[2] = value;
        handleFill.setColor(Color.HSVToColor(hsv));
        if (colorPicker != null) {
            colorPicker.setLightness(value);
        }
    }

    @Override
    protected void drawHandle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, handleRadius, handleOutline);
        canvas.drawCircle(x, y, handleRadius * 0.75f, handleFill);
    }
}
