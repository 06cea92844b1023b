/*
 * Shows a list of Voucher items with three view types: a header image at position 0 when
 * showHeader is set, a single empty view when the list holds only a placeholder, and voucher rows
 * otherwise. getItemViewType picks the type as a ViewType ordinal, onCreateViewHolder maps that
 * ordinal to a holder class, and onBindViewHolder binds by checking the holder's class. The
 * adapter keeps the caller's list by reference, so positions and size always come from that list.
 */
package de.talbevia.admin.rijsge.modules.voucher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.modules.voucher.viewholder.HeaderImageViewHolder;
import de.talbevia.admin.rijsge.modules.voucher.viewholder.VoucherViewHolder;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import java.util.List;

/**
 * The adapter for voucher modules.
 */

public class VoucherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When showHeader is true, the item at index 0 supplies the header image.
     */
    private List<Voucher> items;
    private boolean showHeader;
    
    /**
     * Creates a new VoucherListAdapter with the given params.
     * @param items the items to add to the list
     * @param showHeader if true then use the image stored in the first item as heading
     */
    public VoucherListAdapter(List<Voucher> items, boolean showHeader) {
        this.items = items;
        this.showHeader = showHeader;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        
        LinearLayout itemLayoutView =
                (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_module_voucher_list, viewGroup, false);
        
        // These checks compare ordinals because getItemViewType returns ViewType ordinals, not the
        // enum values.
        if (viewType == ViewType.TYPE_HEADER.ordinal()) {
            LinearLayout headerLayout =
                    (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.recycler_view_header_image, viewGroup, false);
            viewHolder = new HeaderImageViewHolder(headerLayout);
        }
        else if (viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout layoutView =
                    (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.viewholder_titan_empty_view, viewGroup, false);
            viewHolder = new EmptyViewHolder(layoutView);
        }
        else {
            viewHolder = new VoucherViewHolder(itemLayoutView);
        }
        
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        
        // The holder class, not the position, decides how to bind; the empty holder is skipped
        // because it carries no item data.
        if (viewHolder instanceof VoucherViewHolder) {
            VoucherViewHolder voucherViewHolder = (VoucherViewHolder) viewHolder;
            voucherViewHolder.setItem( items.get(position) );
            voucherViewHolder.bind();
        }
        else if (viewHolder instanceof HeaderImageViewHolder) {
            HeaderImageViewHolder headerImageViewHolder = (HeaderImageViewHolder) viewHolder;
            headerImageViewHolder.setItem( items.get(position) );
            headerImageViewHolder.bind();
        }
        else if (viewHolder instanceof EmptyViewHolder) {
        }
        
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public int getItemViewType( int position ) {
        
        Voucher item = items.get(position);
        
        // The list length that means "nothing to show": the placeholder alone, or the header plus
        // the placeholder.
        int requiredListLength = 1;
        if (showHeader) {
            requiredListLength = 2;
        }
        
        // Example: with showHeader true and a list of [header, placeholder], size 2 equals
        // requiredListLength, so the placeholder at position 1, whose json is null, becomes
        // TYPE_EMPTY. The empty check runs before the header check.
        if( item.getJson() == null && items.size() == requiredListLength  ) {
            return ViewType.TYPE_EMPTY.ordinal();
        }
        else if ( isHeaderPosition(position) ){
            return ViewType.TYPE_HEADER.ordinal();
        }
        else { return ViewType.TYPE_ITEM.ordinal(); }
    }
    
    /**
     * Only position 0 can be a header, and only when showHeader is set.
     */
    private boolean isHeaderPosition(int position) {
        return ( showHeader && position == 0 );
    }
    
    /**
     * Holder for the empty-list placeholder; it shows a fixed text view and never receives an
     * item.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyText;
        
        public EmptyViewHolder(LinearLayout itemView) {
            super(itemView);
            
            TitanApp app = TitanApp.getInstance();
            emptyText = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
            // The empty text takes its colour from the theme colours every time a holder is
            // created.
            emptyText.setTextColor( app.getThemeColors().getTextColor() );
        }
    }
}
