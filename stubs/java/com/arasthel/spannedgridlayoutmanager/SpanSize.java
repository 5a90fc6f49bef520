package com.arasthel.spannedgridlayoutmanager;

/**
 * Stand-in for the unserved library spannedgridlayoutmanager (com.arasthel): the columns and rows
 * one item takes, plus an optional fixed size in pixels, with only the members this app calls.
 * Only the column span is kept, since SpannedGridLayoutManager here uses nothing else (see there).
 */
public class SpanSize {
    private final int width;

    public SpanSize(int width, int height, Float fixedSize) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
