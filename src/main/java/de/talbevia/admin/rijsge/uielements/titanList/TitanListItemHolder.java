package de.talbevia.admin.rijsge.uielements.titanList;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a data row of a {@link TitanListAdapter}: keeps the bound data in {@link #item} and
 * calls {@link #onItemClick()} when the row is tapped.
 */
public class TitanListItemHolder extends RecyclerView.ViewHolder {

    /** The data bound last. */
    protected Object item;

    public TitanListItemHolder(View itemView) {
        super(itemView);
        // The listener is set once per holder, not per bind, so a tap on a reused row reports the
        // item bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    /**
     * Shows a row's data; subclasses call super first.
     * @param item The row's data ({@link ListItem#data})
     */
    public void bind(Object item) {
        this.item = item;
    }

    /**
     * Called when the row is tapped; does nothing unless overridden.
     */
    public void onItemClick() {
    }
}
