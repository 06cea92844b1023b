package de.talbevia.admin.rijsge.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

/**
 * Holder for a single message row shown when a list has nothing else to display.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    ApptitanTextView emptyView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
        // Text colour comes from the theme colours once, at creation, so a recycled holder keeps
        // it.
        emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());

    }

    public void showMessage(String message){
        emptyView.setString(message);
    }
}
