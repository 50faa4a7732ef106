/*
 * Gives each RecyclerView grid item offsets so every column gets the same width and the gaps
 * between items equal spacing. The column is the adapter position modulo spanCount, and
 * includeEdge decides whether the outer border also gets spacing.
 */
package com.gallarix.auditsdk.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 列数
     */
    private int spanCount;
    /**
     * 间距
     */
    private int spacing;
    /**
     * 是否绘制四边间距
     */
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is no longer bound, and
        // the check below skips it.
        int position = parent.getChildAdapterPosition(view);
        // header的item不参与间距运算
        int gHeaderNum = 0;
        position = position - gHeaderNum;
        if (position < 0) return;

        int column = position % spanCount; // item column
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30, so each inner gap is 10+20=30 and both outer edges are 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing while every row gets bottom spacing, so rows are
            // separated by exactly one spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0: 30 between columns and
            // nothing on the outer sides.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
