package com.arasthel.spannedgridlayoutmanager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the unserved library spannedgridlayoutmanager (com.arasthel), with only the
 * members this app calls. It hands the work on to RecyclerView's GridLayoutManager: items are laid
 * out in the given number of columns, each taking the column span its SpanSize gives (at most the
 * column count). Row spans and fixed sizes are ignored: each item is as tall as its own view makes
 * it, and a row is as tall as its tallest item, so no item is packed beside a taller one.
 */
public class SpannedGridLayoutManager extends GridLayoutManager {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Gives the SpanSize of the item at a position.
     */
    public static class SpanSizeLookup {

        public interface Lookup {
            SpanSize getSpanSize(int position);
        }

        private final Lookup lookup;

        public SpanSizeLookup(Lookup lookup) {
            this.lookup = lookup;
        }

        public SpanSize getSpanSize(int position) {
            return lookup.getSpanSize(position);
        }
    }

    public SpannedGridLayoutManager(Orientation orientation, int spans) {
        // GridLayoutManager does not use the context
        super(null, spans, orientation == Orientation.VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = spanSizeLookup.getSpanSize(position).getWidth();
                return Math.max(1, Math.min(span, getSpanCount()));
            }
        });
    }

    /**
     * Items keep their order anyway, so this changes nothing.
     */
    public void setItemOrderIsStable(boolean itemOrderIsStable) {
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }
}
