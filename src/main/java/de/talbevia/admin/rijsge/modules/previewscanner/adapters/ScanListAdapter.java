/*
 * Builds the rows of the scan history list, one per PreviewScan. A scan with id -1 is a
 * placeholder that the fragment adds when the favorites filter finds nothing, and it is drawn as a
 * shared empty view. Every other row shows the app name, the formatted scan date and a star whose
 * tap is passed back to PreviewScanFragment.toggleFavorite with the row's adapter position.
 * Recycled rows reuse the view holder stored in their tag, and a holder is rebuilt when the
 * recycled view has none.
 */
package de.talbevia.admin.rijsge.modules.previewscanner.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.database.dao.PreviewScan;
import de.talbevia.admin.rijsge.modules.previewscanner.fragments.PreviewScanFragment;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanListAdapter extends ArrayAdapter<PreviewScan> {

    /**
     * Receives favorite taps; it indexes its own scan list with the same position this adapter
     * uses.
     */
    private PreviewScanFragment fragment;
    /**
     * The list given to the ArrayAdapter constructor is kept here and read by position; the
     * fragment refills the adapter through clear and add instead of building a new adapter.
     */
    private List<PreviewScan> scans;
    private int layoutResId;

    public ScanListAdapter(Context context, PreviewScanFragment fragment, int layoutResId, List<PreviewScan> values) {
        super(context, layoutResId, values);

        this.fragment = fragment;
        this.scans = values;
        this.layoutResId = layoutResId;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {

        PreviewScan currentScan = scans.get(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        // The placeholder row is inflated fresh every time and never gets a holder tag, so any
        // convertView is ignored.
        if(currentScan.getId() == -1) {
            view = inflater.inflate(R.layout.viewholder_titan_empty_view, null);
        }
        else {
            ViewHolder holder;

            if (convertView == null) {
                view = inflater.inflate(layoutResId, null);
                holder = new ViewHolder();
                holder.titleView = (ApptitanTextView) view.findViewById(R.id.scan_app_name);
                holder.dateView = (ApptitanTextView) view.findViewById(R.id.scan_date);
                holder.favoriteContainer = (LinearLayout) view.findViewById(R.id.scan_is_favorite_container);
                holder.favoriteIcon = (ImageView) view.findViewById(R.id.scan_is_favorite_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // A recycled view can come from a placeholder row, whose tag is null; the holder is
            // then rebuilt before content is set.
            if(holder == null) {
                View emptyView = inflater.inflate(R.layout.viewholder_titan_empty_view, null);
                // The ids of the recycled view and a freshly inflated empty view are compared to
                // detect a placeholder layout; if they match, a scan row layout is inflated
                // instead.
                if(view.getId() == emptyView.getId()) {
                    view = inflater.inflate(R.layout.item_module_previewscanner_scanlist, null);
                }
                holder = new ViewHolder();
                holder.titleView = (ApptitanTextView) view.findViewById(R.id.scan_app_name);
                holder.dateView = (ApptitanTextView) view.findViewById(R.id.scan_date);
                holder.favoriteContainer = (LinearLayout) view.findViewById(R.id.scan_is_favorite_container);
                holder.favoriteIcon = (ImageView) view.findViewById(R.id.scan_is_favorite_icon);
                view.setTag(holder);
            }

            // SETTING CONTENT TO THE VIEW
            // title
            holder.titleView.setString(currentScan.getAppName());

            // set date
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            // getDate is used as milliseconds since the epoch.
            Date date = new Date(currentScan.getDate());
            String datePrefix = getContext().getString(R.string.previewitem_date_prefix);
            // The pattern gives day.month.year and 24-hour time, placed between the string
            // resource prefix and the literal " Uhr".
            holder.dateView.setString(datePrefix + " " + dateFormat.format(date) + " Uhr");

            // favorite button
            if (currentScan.getFavorite()) {
                holder.favoriteIcon.setImageResource(R.drawable.ic_star);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.ic_star_outline);
            }
            // Set again on every bind so that the click uses this row's position. ListView adds
            // its header outside the adapter, so this position has no header offset and
            // toggleFavorite uses it unchanged.
            holder.favoriteContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fragment.toggleFavorite(position);
                }
            });

        }

        return view;
    }

    private class ViewHolder {
        ApptitanTextView titleView;
        ApptitanTextView dateView;
        LinearLayout favoriteContainer;
        ImageView favoriteIcon;
    }

}
