/*
 * Adds half of space on every side of each RecyclerView item so that neighbours end up a full
 * space apart; by integer division a space of 7 gives 3 per side and a 6 px gap.
 */
package com.dortanor.yuanqiutianxia.ui.video.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目四周留出space/2，相邻条目间距为space
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
