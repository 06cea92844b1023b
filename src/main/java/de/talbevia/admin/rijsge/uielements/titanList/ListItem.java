package de.talbevia.admin.rijsge.uielements.titanList;

/**
 * One row of a {@link TitanListAdapter}: data shown by the holder registered for its view type, or
 * the placeholder row of an empty list. A null entry in the adapter's list is the header row.
 */
public class ListItem {

    /** The row's data, given to {@link TitanListItemHolder#bind(Object)}. */
    public Object data;

    /** The view type, matching a {@link ViewHolderInfo}. */
    public int viewType;

    /** True for the placeholder row of an empty list. */
    public boolean placeholder;

    /**
     * A data row.
     * @param data The row's data
     * @param viewType The view type of its {@link ViewHolderInfo}
     */
    public ListItem(Object data, int viewType) {
        // getItemViewType returns viewType unchanged, so it must differ from the header and empty
        // ordinals. Otherwise the row gets their holders.
        this.data = data;
        this.viewType = viewType;
    }

    /**
     * A row without data.
     * @param placeholder true for the placeholder row of an empty list
     */
    public ListItem(boolean placeholder) {
        // A placeholder row has no data and view type 0. The adapter checks placeholder before
        // viewType.
        this.placeholder = placeholder;
    }
}
