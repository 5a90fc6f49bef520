package com.flask.colorpicker.builder;

import android.graphics.Paint;

/**
 * Stand-in for the unserved library colorpicker (com.flask.colorpicker): builds an anti-aliased
 * Paint, with only the members this app calls.
 */
public class PaintBuilder {

    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    public static class PaintHolder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PaintHolder color(int color) {
            paint.setColor(color);
            return this;
        }

        public Paint build() {
            return paint;
        }
    }
}
