/*
 * Shows the full details of one event: image, title, description, start and end dates, address and
 * a link. newInstance packs the event's JSON as a string and its start and end dates as
 * Serializable values into the fragment arguments, and onCreate rebuilds an EventListItem from
 * them. onCreateView then inflates the layout, binds the views and fills them, and onResume sets
 * the action bar title. populateViews relies on both the rebuilt event from onCreate and the app
 * reference set in onCreateView.
 */
package de.talbevia.admin.rijsge.modules.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.event.model.EventListItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends Fragment {
    private String title;
    private TitanApp app;
    private EventListItem event;

    private TitanImageView imageView;
    private ApptitanTextView descriptionView;
    private ApptitanTextView startDateView;
    private ApptitanTextView endDateView;
    private ApptitanTextView titleView;
    private ApptitanTextView locationView;
    private ApptitanButtonFlat linkButton;

    public static EventDetailFragment newInstance(String title, EventListItem event){
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();

        args.putString("fragTitle", title);
        // Arguments can only hold bundle-friendly values, so the event travels as JSON text and is
        // rebuilt from it, which also lets the fragment be recreated from its arguments alone.
        args.putString("eventlistitem", event.getJson().toString());
        args.putSerializable("eventlistitemstartdate", event.getStartDate());
        args.putSerializable("eventlistitemenddate", event.getEndDate());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dates are set after construction so the rebuilt item carries the start and end
        // values taken from the list item. The title is read outside the try, so it is set even
        // when the JSON fails to parse.
        if(getArguments()!=null){
            String itemString = getArguments().getString("eventlistitem");
            try {
                this.event = new EventListItem(getActivity(),new JSONObject(itemString),false,false);
                this.event.setEndDate((Date)getArguments().getSerializable("eventlistitemenddate"));
                this.event.setStartDate((Date)getArguments().getSerializable("eventlistitemstartdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_module_event_detail, container, false);
        // app must be set before populateViews, which uses it for text checks, date formatting and
        // theme colors.
        app = TitanApp.getInstance();

        this.bindViews(layout);
        this.populateViews();

        return layout;
    }


    private void bindViews(View layout) {
        this.imageView = (TitanImageView) layout.findViewById(R.id.event_detail_image_view);
        this.descriptionView = (ApptitanTextView) layout.findViewById(R.id.event_detail_description);

        this.titleView = (ApptitanTextView) layout.findViewById(R.id.event_detail_title);
        this.startDateView = (ApptitanTextView) layout.findViewById(R.id.event_detail_date_start);
        this.endDateView = (ApptitanTextView) layout.findViewById(R.id.event_detail_date_end);
        this.locationView = (ApptitanTextView) layout.findViewById(R.id.event_detail_location);

        this.linkButton = (ApptitanButtonFlat) layout.findViewById(R.id.event_detail_link_button);
    }

    private void populateViews() {
        // Image
        String imageUrl = event.getImageUrl();
        if(app.hasText(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);

            // Build image url
            String imageSrc = ImageUrlBuilder.buildUrl(imageUrl, ImageSize.SCALE_TO_WIDTH);
            imageView.load(imageSrc).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
        } else {
            imageView.setVisibility(View.GONE);
        }

        String fromPrefix = app.getResources().getString(R.string.event_detail_date_from);
        String toPrefix = app.getResources().getString(R.string.event_detail_date_to);

        // Date information
        if(event.getStartDate()!=null && event.getEndDate()!=null){
            String startDate = event.getStartDateString();
            String endDate = event.getEndDateString();

            if(event.isFullDay()){
                startDate = app.formatDate(event.getStartDate(), true);
                endDate = app.formatDate(event.getEndDate(), true);
            }

            this.startDateView.setText(fromPrefix + " " + startDate);
            this.endDateView.setText(toPrefix + " " + endDate);
            this.endDateView.setVisibility(View.VISIBLE);
        } else {
            // Without both dates the start line has no prefix, and the end line is shown only for
            // full-day events, holding the full-day label instead of a date.
            String startDate = event.getStartDateString();
            if(event.isFullDay()){
                startDate = app.formatDate(event.getStartDate(), true);
                this.endDateView.setText(getString(R.string.event_detail_full_day));
                this.endDateView.setVisibility(View.VISIBLE);
            }

            this.startDateView.setText(startDate);
        }

        // Title
        if (event.getTitle() != null) {
            int color = app.getThemeColors().getPrimaryColor();

            titleView.setTextColor(color);
            titleView.setText(event.getTitle());
        }

        // Description
        String description = event.getDescription();
        if (description != null) {
            descriptionView.setText(description);

            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Address
        String location = "";
        if(event.getLocationName()!=null){
            location+= event.getLocationName() + "\r\n";
        }
        if(event.getStreet()!=null){
            location+= event.getStreet() + "\r\n";
        }
        if(event.getZipCode()!=null || event.getCity()!=null){
            location+= (event.getZipCode()!=null ? event.getZipCode() : "") + " ";
            location+= (event.getCity()!=null ? event.getCity() : "") + "\r\n";
        }
        if(event.getCountry()!=null){
            location+= event.getCountry() + "\r\n";
        }
        // The location view is only made visible here and never hidden, so its starting visibility
        // comes from the layout.
        if(app.hasText(location)) {
            locationView.setText(location.trim());

            locationView.setVisibility(View.VISIBLE);
        }

        // Url
        if(event.getUrl()!=null){
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setText(event.getUrl());
            // The button shows the raw URL as its text and, when tapped, opens it through
            // LinkOpener with the app's current activity.
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LinkOpener().open(app.getActivity(), event.getUrl());
                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }
}
