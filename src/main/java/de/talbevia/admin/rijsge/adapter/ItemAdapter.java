package de.talbevia.admin.rijsge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.config.ThemeColors;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;

import java.util.List;

/**
 * Adapter of the dashboard grid: one cell with icon and title per module
 */
public class ItemAdapter extends ArrayAdapter<DashboardItem> {

    /**
     * Kept for inflating the cell in getView.
     */
    private int layoutRes;

    /**
     * Constructor
     * @param context The context
     * @param layoutRes The layout of a cell, with the views dashboard_item_icon and dashboard_item_title
     * @param items The modules
     */
    public ItemAdapter(Context context, int layoutRes, List<DashboardItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Inflated only when there is no recycled cell. attachToRoot is false because the grid
            // attaches the cell itself.
            cell = LayoutInflater.from(getContext()).inflate(this.layoutRes, parent, false);
        }

        DashboardItem item = getItem(position);
        // Read on every call, so colours from a newly loaded config show on the next redraw.
        ThemeColors colors = TitanApp.getInstance().getThemeColors();

        TextView iconView = (TextView) cell.findViewById(R.id.dashboard_item_icon);
        // The icon code is drawn as a character of the icon font. An item without an icon has code
        // 0.
        iconView.setText(Character.toString((char) item.getIconCode()));
        iconView.setTextColor(colors.getPrimaryColor());

        TextView titleView = (TextView) cell.findViewById(R.id.dashboard_item_title);
        titleView.setText(item.getTitle());
        titleView.setTextColor(colors.getTextColor());

        return cell;
    }
}
