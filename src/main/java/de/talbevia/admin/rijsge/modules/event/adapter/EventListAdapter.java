/*
 * Feeds a RecyclerView with a list of EventListItem entries, drawing each as one of three row
 * kinds: an event row, a section header, or an empty-list placeholder. getItemViewType picks the
 * kind per position as a ViewType ordinal, onCreateViewHolder inflates the matching layout and
 * holder for that ordinal, and onBindViewHolder fills the holder from the item at the same
 * position. The list given to the constructor is kept by reference here, so later changes to it
 * show once the adapter is notified. Tapping an event row opens EventDetailFragment through the
 * app's activity.
 */
package de.talbevia.admin.rijsge.modules.event.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.event.fragment.EventDetailFragment;
import de.talbevia.admin.rijsge.modules.event.model.EventListItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.List;

import org.json.JSONObject;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TitanApp app = TitanApp.getInstance();

    private List<EventListItem> items;
    private Context context;

    public EventListAdapter(Context context, int resource, List<EventListItem> objects) {
        this.context = context;
        this.items = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The event layout is inflated before the type check and serves the fallback branch for an
        // unknown view type; the matched branches inflate their own layout again. Every layout
        // root must be a LinearLayout or the casts below throw ClassCastException.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_module_event_list,
                        parent, false);

        RecyclerView.ViewHolder vh;

        if(viewType == ViewType.TYPE_ITEM.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_module_event_list,
                            parent, false);
            vh = new EventViewHolder((LinearLayout) view);
        } else if(viewType == ViewType.TYPE_SECTION.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_module_event_list_section_header,
                            parent, false);
            vh = new SectionViewHolder((LinearLayout) view);
        } else if(viewType == ViewType.TYPE_EMPTY.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_titan_empty_view,
                            parent, false);
            vh = new EmptyViewHolder((LinearLayout) view);
        } else {
            vh = new EventViewHolder((LinearLayout) view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each shown or hidden state is set in both branches because holders are recycled, so a
        // view hidden for one item would otherwise stay hidden for the next item bound to it.
        if (viewHolder instanceof EventViewHolder) {
            EventViewHolder holder = (EventViewHolder) viewHolder;
            EventListItem dataItem = items.get(position);

            holder.item = dataItem;

            if(dataItem.getTitle()!=null){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setString(dataItem.getTitle());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if(dataItem.getDateString(false)!=null){
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setString(dataItem.getDateString(false));

            } else {
                holder.dateView.setVisibility(View.GONE);
            }

            if(dataItem.getImageUrl()!=null){
                String imageUrl = ImageUrlBuilder.buildUrl(dataItem.getImageUrl(), ImageSize.THUMBNAIL);

                holder.imageView.load(imageUrl).show();
                holder.imageView.setVisibility(View.VISIBLE);

            } else {
                holder.imageView.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof SectionViewHolder) {
            SectionViewHolder holder = (SectionViewHolder) viewHolder;
            EventListItem dataItem = items.get(position);

            if(dataItem.getTitle()!=null){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(dataItem.getTitle());

                // Section titles take the primary color from the theme colours on every bind, so a
                // changed color shows on the next bind.
                holder.titleView.setTextColor(app.getThemeColors().getPrimaryColor());

            } else {
                holder.titleView.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The ordinals returned here must match the checks in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        EventListItem item = items.get(position);

        // A single item without data is the placeholder for an empty list
        if(item.getJson() == null && items.size()==1) {
            return ViewType.TYPE_EMPTY.ordinal();
        } else {
            // Both conditions are needed for the placeholder: a one-item list whose item has null
            // JSON gives TYPE_EMPTY, but the same item beside a second one is classed by isSection
            // as TYPE_SECTION or TYPE_ITEM.
            return item.isSection() ? ViewType.TYPE_SECTION.ordinal() : ViewType.TYPE_ITEM.ordinal();
        }
    }

    /**
     * Holds the views of one event row plus the item last bound to it; item is set in
     * onBindViewHolder and read when the row is tapped.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        public EventListItem item;

        LinearLayout itemLayout;
        ApptitanTextView titleView;
        ApptitanTextView dateView;
        TitanImageView imageView;



        public EventViewHolder(LinearLayout v) {
            super(v);

            // The listener is attached once per holder and reads the holder's current item at
            // click time, so it follows rebinding. The detail screen opens only when the JSON has
            // a "time_from" object or, failing that, an "appointment_from" object; otherwise the
            // tap does nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventListItem item = EventViewHolder.this.item;

                    JSONObject timeframe = null;
                    JSONObject timeframeOld = null;

                    timeframe = item.getJson().optJSONObject("time_from");
                    timeframeOld = item.getJson().optJSONObject("appointment_from");

                    if(timeframe==null){
                        timeframe = timeframeOld;
                    }

                    if(timeframe!=null) {
                        EventDetailFragment frag = EventDetailFragment.newInstance(item.getTitle(), item);
                        EventListAdapter.this.app.getActivity().showFragment(frag, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
            this.itemLayout = v;
            this.titleView = (ApptitanTextView) v.findViewById(R.id.event_list_item_title);
            this.dateView = (ApptitanTextView) v.findViewById(R.id.event_list_item_date);
            this.imageView = (TitanImageView) v.findViewById(R.id.event_list_item_image);

        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout layout;

        public SectionViewHolder(LinearLayout v) {
            super(v);
            this.layout = v;
            this.titleView = (TextView) v.findViewById(R.id.event_list_item_section_title);
        }
    }

    /**
     * The placeholder text takes the theme's primary color once, when the holder is created, not
     * on each bind as section titles do.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout v) {
            super(v);
            this.emptyView = (ApptitanTextView) v.findViewById(R.id.apptitan_empty_view);
            this.emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getPrimaryColor());
        }
    }

}
