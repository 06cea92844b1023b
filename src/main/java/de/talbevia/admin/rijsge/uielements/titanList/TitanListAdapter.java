package de.talbevia.admin.rijsge.uielements.titanList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.talbevia.admin.rijsge.viewholder.HeaderImageViewHolder;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the titan lists. A null entry is the header image row, a placeholder entry the
 * "empty list" row, and every other entry a row drawn by the holder its {@link ViewHolderInfo}
 * names for the entry's view type.
 */
public class TitanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The adapter created last. */
    private static TitanListAdapter instance;

    /** The rows. */
    private List<ListItem> items = new ArrayList<>();

    /** The holders per view type. */
    private ViewHolderInfo[] viewHolderInfos = new ViewHolderInfo[0];

    /** The image of the header row (a url, path or file id); empty or null hides it. */
    private String headerImageId;

    public TitanListAdapter() {
        // Each new adapter replaces the static one, so getInstance returns only the latest.
        instance = this;
    }

    /**
     * @return The adapter created last
     */
    public static TitanListAdapter getInstance() {
        return instance;
    }

    /**
     * Sets the holders per view type.
     * @param viewHolderInfos One info per view type of the data rows
     */
    public void setViewHolderInfos(ViewHolderInfo[] viewHolderInfos) {
        // These must be set before rows of a data view type are created, or onCreateViewHolder
        // throws.
        this.viewHolderInfos = viewHolderInfos;
    }

    /**
     * Sets the rows and redraws the list.
     * @param items The rows; null is the header row
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        // The list is held, not copied, and is redrawn in full. Later changes to it need another
        // notify.
        notifyDataSetChanged();
    }

    /**
     * Sets the image of the header row; shown on the next bind.
     * @param headerImageId A url, path or file id; empty or null hides the header image
     */
    public void setHeaderImageId(String headerImageId) {
        // This does not notify. The new image shows only when the header row is bound again.
        this.headerImageId = headerImageId;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if (item == null) {
            return ViewType.TYPE_HEADER.ordinal();
        }
        if (item.placeholder) {
            return ViewType.TYPE_EMPTY.ordinal();
        }
        return item.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The header and empty types are checked first, so a ViewHolderInfo with one of these
        // types is never used.
        if (viewType == ViewType.TYPE_HEADER.ordinal()) {
            return new HeaderImageViewHolder(inflater.inflate(R.layout.viewholder_titan_header_image, parent, false));
        }
        if (viewType == ViewType.TYPE_EMPTY.ordinal()) {
            return new EmptyViewHolder(inflater.inflate(R.layout.viewholder_titan_empty_view, parent, false));
        }

        for (ViewHolderInfo info : viewHolderInfos) {
            if (info.viewType == viewType) {
                View view = inflater.inflate(info.layout, parent, false);
                try {
                    // The holder class needs a public constructor that takes one View, because
                    // getConstructor finds only public ones.
                    return info.holderClass.getConstructor(View.class).newInstance(view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + info.holderClass.getName(), e);
                }
            }
        }
        // A view type without an info fails here instead of showing an empty row.
        throw new IllegalStateException("No ViewHolderInfo for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Every data holder must implement TitanListItemHolder, or
        // the cast fails.
        if (holder instanceof HeaderImageViewHolder) {
            ((HeaderImageViewHolder) holder).bindImage(headerImageId);
        } else if (holder instanceof EmptyViewHolder) {
            Context context = holder.itemView.getContext();
            // Offline, the list may be empty only because nothing could be loaded.
            if (NetworkUtils.isNetworkAvailable(context)) {
                ((EmptyViewHolder) holder).showMessage(context.getString(R.string.apptitan_empty_list_title));
            } else {
                ((EmptyViewHolder) holder).showMessage(context.getString(R.string.network_unavailable_short));
            }
        } else {
            ((TitanListItemHolder) holder).bind(items.get(position).data);
        }
    }

    @Override
    public int getItemCount() {
        // The header and placeholder rows count too.
        return items.size();
    }
}
