/*
 * Gives each cell of a grid RecyclerView left, right and top padding so that the columns share the
 * spacing evenly. An optional Interpolator remaps each adapter position before the column and row
 * are worked out.
 */
package io.flutter.plugins.make.video.select;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private Interpolator interpolator;
    private boolean isUseHeadDecoration = false;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void setUseHeadDecoration(boolean useHeadDecoration) {
        isUseHeadDecoration = useHeadDecoration;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (interpolator != null) {
            // From here on, the Interpolator's value replaces the adapter position in every
            // calculation.
            position = interpolator.onValue(position);
        }
        // A negative position, such as RecyclerView.NO_POSITION (-1), leaves outRect untouched.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 4 and spacing 8, columns 0 to 3 get left 8,6,4,2 and right 2,4,6,8,
            // so both outer edges get the full gap.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
                // The first row keeps its top gap only when head decoration is enabled.
                if (!isUseHeadDecoration) {
                    outRect.top = 0;
                }
            }
            outRect.bottom = spacing;
        } else {
            // With spacing 8, columns 0 to 3 get left 0,2,4,6 and right 6,4,2,0, so every cell
            // loses 6 and widths stay equal.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public interface Interpolator {
        int onValue(int position);
    }

}
