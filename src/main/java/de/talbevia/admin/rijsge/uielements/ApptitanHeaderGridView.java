package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid view with full-width header rows above the items. Each header takes one grid row: its first
 * cell holds the header at the width of the whole grid, the other cells of the row stay empty.
 * Positions (item clicks, {@link #getItemAtPosition(int)}) count these header cells.
 */
public class ApptitanHeaderGridView extends GridView {

    /** One header row. */
    private static class Header {
        View view;
        Object data;
        boolean selectable;
        /**
         * The row is the view the grid holds in the header's first cell; the header view sits
         * inside it.
         */
        HeaderRow row;
    }

    /** The header rows, top first. */
    private final List<Header> headers = new ArrayList<>();

    /** The adapter given to the grid, wrapping the caller's adapter. */
    private HeaderAdapter wrapper;

    public ApptitanHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a header row above the items.
     * @param view The header view
     * @param data The object {@link #getItemAtPosition(int)} gives for the header
     * @param isSelectable Whether the header can be clicked as an item
     */
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        header.view = view;
        header.data = data;
        header.selectable = isSelectable;
        header.row = new HeaderRow(getContext());
        // The view must not already have a parent; FrameLayout.addView then throws
        // IllegalStateException.
        header.row.addView(view);
        headers.add(header);
        // Without an adapter, the headers appear once setAdapter wraps one.
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * Removes a header row.
     * @param view The header view given to {@link #addHeaderView}
     * @return true if it was a header of this grid
     */
    public boolean removeHeaderView(View view) {
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            if (header.view == view) {
                // Detaching the view lets it be added to another parent afterwards.
                header.row.removeView(view);
                headers.remove(i);
                if (wrapper != null) {
                    wrapper.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @return The number of header rows
     */
    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the previous adapter so it no longer notifies this grid.
        if (wrapper != null) {
            wrapper.release();
        }
        // With a null adapter, the grid shows no headers either.
        wrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known only after measuring (auto_fit); the header rows follow it.
        int columns = getNumColumns();
        if (wrapper != null && columns > 0 && columns != wrapper.columns) {
            wrapper.columns = columns;
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * First cell of a header row: as wide as the grid's content area.
     */
    private class HeaderRow extends FrameLayout {

        HeaderRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's width from the current pass, minus padding. Example: 1080 px with 16
            // px each side gives 1048 px, which spans the empty cells to its right.
            int width = ApptitanHeaderGridView.this.getMeasuredWidth()
                    - ApptitanHeaderGridView.this.getPaddingLeft()
                    - ApptitanHeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell next to a header row, as high as the header.
     */
    private static class FillerCell extends View {

        HeaderRow row;

        FillerCell(Context context) {
            super(context);
            // INVISIBLE keeps the cell's space but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's height so the whole grid row is as tall as the header. The header
            // is the first cell of that same row.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
        }
    }

    /**
     * Puts the header cells in front of the caller's items.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        /**
         * Stays 1 until the grid reports a positive column count.
         */
        int columns = 1;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Before the first measure, auto_fit reports no positive count. onMeasure corrects it
            // later.
            int numColumns = getNumColumns();
            if (numColumns > 0) {
                columns = numColumns;
            }
            // Changes to the caller's adapter are passed on as changes to this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            // Each header takes a full row of cells. Example: 2 headers × 3 columns = 6 cells, so
            // the caller's item 0 is at position 6.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Only column 0 holds header data. With 3 columns, position 3 gives header 1's
                // data and position 4 gives null.
                return position % columns == 0 ? headers.get(position / columns).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                // All header and filler cells share id -1.
                return -1;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Fillers are always disabled, so any header makes this false.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Fillers are never enabled; a header cell is enabled only when it is selectable.
                return position % columns == 0 && headers.get(position / columns).selectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The caller's types plus one for the filler cells.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header rows are never recycled; fillers share the last type.
                return position % columns == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / columns);
                if (position % columns == 0) {
                    // The same row view is returned every time. Its ignored view type keeps the
                    // grid from recycling it at another position.
                    return header.row;
                }
                // A recycled filler may come from another header, so its row is always set again.
                FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(parent.getContext());
                filler.row = header.row;
                return filler;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
