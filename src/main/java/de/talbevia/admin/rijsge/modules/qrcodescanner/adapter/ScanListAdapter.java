/*
 * Renders each stored QR scan as a list row with its value, its timestamp and a favorite star.
 * When the item is the placeholder with id -1, it shows an empty-state view instead. Row views are
 * recycled through a ViewHolder kept as the view's tag, so child lookups happen only when a row is
 * built. A tap on the star area goes back to the owning ScanListFragment, which flips the flag,
 * saves it and refills this adapter.
 */
package de.talbevia.admin.rijsge.modules.qrcodescanner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.database.dao.QrCodeScan;
import de.talbevia.admin.rijsge.modules.qrcodescanner.fragment.ScanListFragment;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanListAdapter extends ArrayAdapter<QrCodeScan>
{
    private ScanListFragment fragment;
    private List<QrCodeScan> items;
    private int layoutResId;

    public ScanListAdapter(Context context, ScanListFragment fragment, int layoutResId, List<QrCodeScan> items)
    {
        super(context, layoutResId, items);

        this.fragment = fragment;
        // Same list object that is handed to ArrayAdapter, so the fragment's clear() and add()
        // calls on the adapter change what get(position) returns here.
        this.items = items;
        this.layoutResId = layoutResId;
    }

    /**
     * Holds the four child views of one row, so a recycled row can be refilled without repeated
     * findViewById calls.
     */
    private class ViewHolder
    {
        ApptitanTextView valueView, dateView;
        LinearLayout favoriteContainer;
        ImageView favoriteIcon;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Position is relative to the adapter and does not count the list view's header, so index
        // 0 is the first scan.
        QrCodeScan result = items.get(position);

        LayoutInflater vi = LayoutInflater.from(getContext());

        /*
         * a placeholder item with id -1 stands for an empty list
         */
        if (result.getId() == -1)
        {
            /*
             * display the empty view
             */
            v = vi.inflate(R.layout.viewholder_titan_empty_view, null);
        }
        else
        {
            ViewHolder holder;

            if (v == null)
            {
            /*
             * inflate new row layout
             */
                v = vi.inflate(layoutResId, null);


                /*
                 * build a view holder
                 */
                holder = new ViewHolder();

                holder.valueView = (ApptitanTextView) v.findViewById(R.id.scan_value);
                holder.dateView = (ApptitanTextView) v.findViewById(R.id.scan_date);
                holder.favoriteContainer = (LinearLayout) v.findViewById(R.id.scan_is_favorite_container);
                holder.favoriteIcon = (ImageView) v.findViewById(R.id.scan_is_favorite_icon);

                v.setTag(holder);
            }
            else
            {
                // A recycled empty view was inflated without a tag, so the holder can be null even
                // though convertView exists.
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null)
            {
                // Compares the recycled view's id with the id of a freshly inflated empty view. On
                // a match, the row layout is inflated in its place so the lookups below find the
                // row's children.
                if (v.getId() == vi.inflate(R.layout.viewholder_titan_empty_view, null).getId())
                {
                    /*
                     * a recycled empty view has no holder, inflate new row layout
                     */
                    v = vi.inflate(R.layout.item_module_qrcodescanner_scanlist, null);
                }

                holder = new ViewHolder();

                holder.valueView = (ApptitanTextView) v.findViewById(R.id.scan_value);
                holder.dateView = (ApptitanTextView) v.findViewById(R.id.scan_date);
                holder.favoriteContainer = (LinearLayout) v.findViewById(R.id.scan_is_favorite_container);
                holder.favoriteIcon = (ImageView) v.findViewById(R.id.scan_is_favorite_icon);

                v.setTag(holder);
            }

            /*
             * get values for current item
             */
            holder.valueView.setString(result.getValue());
            // getDate() is treated as epoch milliseconds and shown as day.month.year hours:minutes
            // in the device's default time zone.
            java.text.DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            Date resultDate = new Date(result.getDate());
            holder.dateView.setString(dateFormat.format(resultDate));

            // Both branches set an image, so a recycled row never keeps the star of the item it
            // showed before.
            if (result.getIsFavorite())
            {
                holder.favoriteIcon.setImageResource(R.drawable.ic_star);
            }
            else
            {
                holder.favoriteIcon.setImageResource(R.drawable.ic_star_outline);
            }

            // A new listener is set on every bind, so the captured position always matches the
            // item now shown. toggleFavorite uses that position as a direct index into its scans
            // list, with no header offset.
            holder.favoriteContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ScanListAdapter.this.fragment.toggleFavorite(position);
                }
            });
        }

        // Returns either the empty view, which has no holder and no listeners, or a filled row.
        return v;
    }
}
