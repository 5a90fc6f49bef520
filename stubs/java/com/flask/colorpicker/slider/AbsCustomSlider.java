package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the unserved library colorpicker (com.flask.colorpicker): the base of a horizontal
 * slider whose value runs 0..1, with only the members this app calls. Subclasses paint the bar
 * into the bitmap {@code bar} (drawBar, redrawn by updateBar) and the handle (drawHandle) at the
 * value's position. Touching or dragging sets the value and calls onValueChanged each time; on
 * release the value-changed listener is told the final value.
 */
public abstract class AbsCustomSlider extends View {

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    protected Bitmap bar;
    protected Canvas barCanvas;
    protected float value = 1;
    protected int handleRadius;
    protected int barHeight;
    protected int barOffsetX;

    private OnValueChangedListener onValueChangedListener;

    public AbsCustomSlider(Context context) {
        this(context, null);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleRadius = Math.round(12 * getResources().getDisplayMetrics().density);
    }

    protected abstract void drawBar(Canvas barCanvas);

    protected abstract void onValueChanged(float value);

    protected abstract void drawHandle(Canvas canvas, float x, float y);

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * Repaints the bar bitmap through drawBar.
     */
    protected void updateBar() {
        if (bar == null) return;
        bar.eraseColor(Color.TRANSPARENT);
        drawBar(barCanvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the handle must fit the height; the bar is half as thick as the handle is wide
        handleRadius = Math.max(1, Math.min(handleRadius, h / 2));
        barOffsetX = handleRadius;
        barHeight = handleRadius;
        int barWidth = w - 2 * barOffsetX;
        if (barWidth <= 0) {
            bar = null;
            return;
        }
        bar = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(bar);
        updateBar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bar == null) return;
        canvas.drawBitmap(bar, barOffsetX, (getHeight() - barHeight) / 2f, null);
        drawHandle(canvas, barOffsetX + value * bar.getWidth(), getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bar == null || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                value = Math.max(0f, Math.min(1f, (event.getX() - barOffsetX) / bar.getWidth()));
                onValueChanged(value);
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(value);
                }
                return true;
        }
        return true;
    }
}
