/*
 * Adds equal gaps around the cells of a three-column RecyclerView grid, including the outer edges;
 * the constructor fixes the column count at 3 and turns edge spacing on.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 网格列表间距装饰类，用于设置网格项之间的间距（固定3列，包含边缘间距）
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;
    public final boolean includeEdge;

    public GridSpacingItemDecoration(int spacing) {
        this.spanCount = 3;
        this.spacing = spacing;
        this.includeEdge = true;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int position = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
        
        int column = position % spanCount;

        if (includeEdge) {
            // Each cell's left and right insets share one spacing: with spacing 12, column 0 gets
            // 12 and 4, column 1 gets 8 and 8, and column 2 gets 4 and 12, so every inner gap and
            // both edges come to 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top space; lower rows rely on the bottom space of the row
            // above.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
