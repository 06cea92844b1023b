/*
 * Renders each RouteInfo as a row inflated from the layout passed in, showing its title and, when
 * its description has text, a plain-text form of that HTML description. A ViewHolder stored as the
 * row's tag keeps both text views, so findViewById runs only when a row is first inflated.
 */
package de.talbevia.admin.rijsge.modules.remote.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.remote.model.RouteInfo;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import java.util.List;

public class RemoteItemAdapter extends ArrayAdapter<RouteInfo> {

    private int layoutResId;
    private List<RouteInfo> items;

    public RemoteItemAdapter(Context context, int resource, List<RouteInfo> items) {
        super(context, resource, items);

        this.items = items;
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        RouteInfo item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (v == null) {
            v = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.titleView = (ApptitanTextView) v.findViewById(R.id.news_item_title);
            holder.descriptionView = (ApptitanTextView) v.findViewById(R.id.news_item_description);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.titleView.setString(item.getTitle());
        if (TitanApp.getInstance().hasText(item.getDescription())) {
            String htmlText = Html.fromHtml(item.getDescription()).toString();
            // Html.fromHtml leaves the object replacement character where an image was, so "a<img>
            // b" becomes "a  b" here and "a b" after the double-space pass below.
            htmlText = htmlText.replace('\uFFFC',' ');
            htmlText = htmlText.replace("  "," ");
            // Newlines are replaced after the double-space pass, so "a \nb" still ends as "a  b".
            htmlText = htmlText.replace("\n"," ").trim();
            holder.descriptionView.setString(htmlText);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show the previous item's description, so it is hidden
            // explicitly.
            holder.descriptionView.setVisibility(View.GONE);
        }

        return v;
    }

    private class ViewHolder {
        ApptitanTextView titleView;
        ApptitanTextView descriptionView;
    }
}
