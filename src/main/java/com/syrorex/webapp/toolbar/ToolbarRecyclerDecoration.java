package com.syrorex.webapp.toolbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spreads the bottom toolbar's icons: the same space before each item and after the last.
 */
public class ToolbarRecyclerDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ToolbarRecyclerDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets space on its left and only the last on its right too: 4 items with space
        // 10 give 50 px.
        outRect.left = space;
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = space;
        }
    }
}
