package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that keeps the shape of a dashboard tile: square cells, so its height is
 * width * rowSpan / colSpan. For example, a 2x1 tile 400px wide is 200px high.
 * <p>
 * A height given exactly (fixed layout height, or a layout manager that sizes the cell itself)
 * is kept, and an upper bound is respected.
 */
public class SquareRelativeLayout extends RelativeLayout {
    // number of grid columns covered by this tile
    private int colSpan = 1;
    // number of grid rows covered by this tile
    private int rowSpan = 1;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(width * rowSpan / colSpan, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public int getColSpan() {
        return colSpan;
    }

    /**
     * Values below 1 are stored as 1.
     */
    public void setColSpan(int colSpan) {
        this.colSpan = Math.max(1, colSpan);
        requestLayout();
    }

    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Values below 1 are stored as 1.
     */
    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(1, rowSpan);
        requestLayout();
    }
}
