/*
 * Gives every list row but the first a gap of 8 dp above it and leaves the other sides at 0.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a fixed gap between the rows of a list: every row except the first gets space above it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 8;

    public SpaceItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = (int) (SPACE_DP * view.getResources().getDisplayMetrics().density + 0.5f);
        // Position 0 and NO_POSITION (-1, for a view being removed) get no gap; at density 2 the
        // gap is 16 px.
        outRect.set(0, parent.getChildAdapterPosition(view) > 0 ? space : 0, 0, 0);
    }
}
