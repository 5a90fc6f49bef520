/*
 * Clips everything its children draw to a rounded rectangle whenever a positive corner radius is
 * set, and otherwise draws them as a plain RelativeLayout would. Each constructor calls the init
 * hook for subclasses, and each draw pass rebuilds the clip from the current size and padding.
 */
package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// superclass class used to support corner radius
public class RoundedCornerView extends RelativeLayout {
    private static final Logger log = LoggerFactory.getLogger(RoundedCornerView.class);

    public RoundedCornerView(Context context) {
        super(context);
        init();
    }

    public RoundedCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor after the superclass constructor, so a subclass override runs
     * before that subclass's own field initializers.
     */
    protected void init() {
    }

    private final Rect bounds = new Rect();
    protected RectF boundsF = new RectF();
    private final Path path = new Path();
    protected float cornerRadius;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Example: a 100x50 view with padding 10 on each side clips to (10,10)-(90,40).
        bounds.set(0, 0, getWidth(), getHeight());
        boundsF.set(bounds);
        boundsF.top += getPaddingTop();
        boundsF.bottom -= getPaddingBottom();
        boundsF.left += getPaddingLeft();
        boundsF.right -= getPaddingRight();

        // A radius of zero or less skips clipping entirely.
        if (cornerRadius > 0) {
            path.reset();
            path.addRoundRect(boundsF, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * No redraw is requested here, so the new radius shows on the next draw pass.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
