package com.norviro.hubitat.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same padding (in pixels) on every side of each item, so neighbouring items are
 * 2 x padding apart.
 */
public class EqualSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int padding;

    public EqualSpaceItemDecoration(int padding) {
        this.padding = padding;
    }

    /**
     * takes effect the next time items are laid out (e.g. after notifyDataSetChanged)
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
