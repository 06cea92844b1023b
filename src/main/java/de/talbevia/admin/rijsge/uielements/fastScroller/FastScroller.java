package de.talbevia.admin.rijsge.uielements.fastScroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.TitanApp;

/**
 * Fast scroll bar for a RecyclerView, laid over the list's right edge: a handle that follows the
 * scroll position and can be dragged; while dragging, a bubble shows the section name of the
 * position from the adapter, if the adapter is a {@link SectionIndexer}.
 */
public class FastScroller extends LinearLayout {

    /** Shows the section name while dragging. */
    private final TextView bubble;

    /** The draggable handle. */
    private final View handle;

    /** The list that is scrolled. */
    private RecyclerView recyclerView;

    /** True while the handle is dragged. */
    private boolean dragging;

    /** Moves the handle when the list scrolls by itself. */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // During a drag, scrollTo places the handle at the finger. Scroll events from that
            // drag must not move it again.
            if (!dragging) {
                // The range is how far the list can scroll. It is 0 when all content fits, and the
                // handle then stays at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                float proportion = range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f;
                // For example, offset 500 of range 2000 gives 0.25, so the handle centre goes to a
                // quarter of the height.
                setHandlePosition(proportion * getHeight());
            }
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.TOP);
        // This lets children moved by setY draw past this view's bounds.
        setClipChildren(false);

        float density = getResources().getDisplayMetrics().density;
        int primary = TitanApp.getInstance().getThemeColors().getPrimaryColor();

        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bubble.setGravity(Gravity.CENTER);
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setColor(primary);
        // A radius of half the 48 dp size makes the bubble a circle.
        bubbleBackground.setCornerRadius(24 * density);
        bubble.setBackground(bubbleBackground);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));

        handle = new View(context);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setColor(primary);
        handleBackground.setCornerRadius(4 * density);
        handle.setBackground(handleBackground);
        LayoutParams handleParams = new LayoutParams((int) (8 * density), (int) (48 * density));
        handleParams.leftMargin = (int) (8 * density);
        handleParams.rightMargin = (int) (4 * density);
        addView(handle, handleParams);
    }

    /**
     * Binds the scroller to a list. The adapter is read when scrolling, so it may be set later.
     * @param recyclerView The list
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            // This detaches from the previous list, so its scrolling no longer moves the handle.
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        // The list must not be null.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches at the handle's column start a drag; the rest reach the list below.
                if (recyclerView == null || event.getX() < handle.getLeft() - handle.getWidth()) {
                    // For example, with the handle at left 200 px and 16 px wide, drags start at x
                    // 184 or more, which leaves one handle width of slack.
                    return false;
                }
                dragging = true;
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture whose down started no drag gets its moves ignored.
                if (!dragging) {
                    return false;
                }
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel always end the drag and hide the bubble, even when no drag
                // started.
                dragging = false;
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves handle and list to a touch height.
     * @param y The touch height inside this view
     */
    private void scrollTo(float y) {
        // The handle follows the finger even when the adapter is missing or empty.
        setHandlePosition(y);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        // The value is clamped because moves go on past the view's top and bottom. For example, y
        // 300 of height 600 with 50 items gives position 25.
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        // At the very bottom, 1.0 × 50 gives 50, which is capped to the last position, 49.
        int position = Math.min(count - 1, (int) (proportion * count));

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Offset 0 puts the position at the top. scrollToPosition only brings it into view
        // somewhere.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (adapter instanceof SectionIndexer) {
            // The section is named for the same position the list scrolled to.
            bubble.setText(((SectionIndexer) adapter).getSectionName(position));
        }
    }

    /**
     * Places the handle (and the bubble beside it) at a height, kept inside this view.
     * @param y The height of the handle's centre
     */
    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // For example, height 600, handle 48 and y 10 give min(552, -14), which is clamped to 0.
        float top = Math.max(0, Math.min(getHeight() - handleHeight, y - handleHeight / 2f));
        handle.setY(top);
        // This aligns the bubble's bottom with the handle's bottom. With both at 48 dp, their tops
        // match.
        bubble.setY(Math.max(0, top - (bubble.getHeight() - handleHeight)));
    }
}
