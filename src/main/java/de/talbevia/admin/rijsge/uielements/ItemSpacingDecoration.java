package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a small gap below every row of a list but the last.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /** The gap in pixels. */
    private final int spacing;

    /**
     * @param context A context for the display density
     */
    public ItemSpacingDecoration(Context context) {
        // This is one dp rounded to whole pixels. Density 1 gives 1 px, and density 2.75 gives 3
        // px.
        this.spacing = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers views being removed. The last item gets no gap, so nothing trails the
        // list.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
