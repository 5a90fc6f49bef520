/*
 * Keeps the picked colour in one HSV array that drawing, touch and the slider all share.
 * onSizeChanged renders the hue-and-white wheel once into a bitmap; onDraw then dims it to the
 * brightness and places the marker. ACTION_DOWN, MOVE and UP set the hue from the angle and the
 * saturation from the distance, capped at 1 beyond the rim. After each change the linked slider
 * gets the new colour before listeners hear of it, and slider moves come back through
 * setLightness. Until the view has a positive radius, touches are ignored and nothing is drawn.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved library colorpicker (com.flask.colorpicker): a colour wheel with only
 * the members this app calls. Angle gives the hue and distance from the centre the saturation
 * (white in the middle); touching or dragging picks the colour and tells every listener. The
 * brightness comes from the colour set, or from a LightnessSlider in the same window, which the
 * wheel links to itself when attached.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int selectedColor);
    }

    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final float[] hsv = {0f, 0f, 1f};
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint darkPaint = PaintBuilder.newPaint().color(Color.BLACK).build();
    private final Paint markerOutline = PaintBuilder.newPaint().color(Color.WHITE).build();
    private final Paint markerFill = PaintBuilder.newPaint().color(Color.WHITE).build();

    private Bitmap wheel;
    private float centerX;
    private float centerY;
    private float radius;
    private float markerRadius;
    private LightnessSlider lightnessSlider;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = 10 * getResources().getDisplayMetrics().density;
        markerOutline.setStyle(Paint.Style.STROKE);
        markerOutline.setStrokeWidth(markerRadius / 4);
    }

    /**
     * Shows the given colour (alpha is ignored); listeners are told only when notify is true.
     */
    public void setColor(int color, boolean notify) {
        Color.colorToHSV(color, hsv);
        if (lightnessSlider != null) {
            lightnessSlider.setColor(getSelectedColor());
        }
        invalidate();
        if (notify) notifyListeners();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Brightness 0..1 of the picked colour, set by the linked LightnessSlider.
     */
    public void setLightness(float lightness) {
        hsv[2] = lightness;
        invalidate();
        notifyListeners();
    }

    private int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    private void notifyListeners() {
        int color = getSelectedColor();
        for (OnColorChangedListener listener : listeners) {
            listener.onColorChanged(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lightnessSlider = findSlider(getRootView());
        if (lightnessSlider != null) {
            lightnessSlider.setColorPicker(this);
            lightnessSlider.setColor(getSelectedColor());
        }
    }

    private static LightnessSlider findSlider(View view) {
        if (view instanceof LightnessSlider) return (LightnessSlider) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LightnessSlider found = findSlider(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square unless the height is fixed by the layout
        int width = getMeasuredWidth();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? getMeasuredHeight() : resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.min(w, h) / 2f - markerRadius;
        if (radius <= 0) {
            wheel = null;
            return;
        }
        // hue around the circle (clockwise from the right), fading to white at the centre
        int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        Shader sweep = new SweepGradient(centerX, centerY, hues, null);
        Shader white = new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
        wheel = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(wheel).drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wheel == null) return;
        canvas.drawBitmap(wheel, 0, 0, bitmapPaint);
        // darken the wheel to the picked brightness
        darkPaint.setAlpha(Math.round((1f - hsv[2]) * 255));
        canvas.drawCircle(centerX, centerY, radius, darkPaint);

        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) Math.cos(angle) * hsv[1] * radius;
        float y = centerY + (float) Math.sin(angle) * hsv[1] * radius;
        markerFill.setColor(getSelectedColor());
        canvas.drawCircle(x, y, markerRadius, markerFill);
        canvas.drawCircle(x, y, markerRadius, markerOutline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wheel == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                if (lightnessSlider != null) {
                    lightnessSlider.setColor(getSelectedColor());
                }
                invalidate();
                notifyListeners();
                return true;
        }
        return true;
    }
}
