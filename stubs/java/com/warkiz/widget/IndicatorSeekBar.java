package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the unserved library indicatorseekbar (com.warkiz.widget): a seek bar over the
 * range min..max with tick marks, with only the members this app calls. It wraps a platform
 * SeekBar (offset by min, so it works below API 26) and reports its changes to the
 * OnSeekChangeListener. The tick count only draws that many evenly spaced marks along the track;
 * progress still moves in steps of 1. The bar itself takes key focus, so key listeners set on it
 * receive the D-pad keys.
 */
public class IndicatorSeekBar extends FrameLayout {
    private final SeekBar seekBar;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private int tickCount;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.GRAY);
        seekBar = new SeekBar(context);
        seekBar.setFocusable(false);
        seekBar.setMax(max - min);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setFocusable(true);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress + min, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    /**
     * Clamped to min..max.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(Math.max(min, Math.min(max, progress)) - min);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public void setMin(int min) {
        setRange(min, Math.max(min, max));
    }

    public void setMax(int max) {
        setRange(Math.min(min, max), max);
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        invalidate();
    }

    private void setRange(int newMin, int newMax) {
        int progress = getProgress();
        min = newMin;
        max = newMax;
        seekBar.setMax(max - min);
        setProgress(progress);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // ticks go under the seek bar's track and thumb
        if (tickCount >= 2) drawTicks(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawTicks(Canvas canvas) {
        float start = seekBar.getLeft() + seekBar.getPaddingLeft();
        float end = seekBar.getRight() - seekBar.getPaddingRight();
        float y = (seekBar.getTop() + seekBar.getBottom()) / 2f;
        float radius = 2 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(start + (end - start) * i / (tickCount - 1), y, radius, tickPaint);
        }
    }
}
