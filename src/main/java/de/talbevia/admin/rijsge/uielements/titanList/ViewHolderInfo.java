package de.talbevia.admin.rijsge.uielements.titanList;

/**
 * Tells a {@link TitanListAdapter} which holder and layout draw the rows of one view type.
 */
public class ViewHolderInfo {

    /** The holder class; it needs a public constructor taking the row's View. */
    final Class<? extends TitanListItemHolder> holderClass;

    /** The row layout. */
    final int layout;

    /** The view type of the rows ({@link ListItem#viewType}). */
    final int viewType;

    /**
     * @param holderClass The holder class, with a public constructor (View)
     * @param layout The row layout
     * @param viewType The view type of the rows
     */
    public ViewHolderInfo(Class<? extends TitanListItemHolder> holderClass, int layout, int viewType) {
        // Final and package-private: set once here, read within this package only.
        this.holderClass = holderClass;
        this.layout = layout;
        this.viewType = viewType;
    }
}
