/*
 * Shows one POI in detail. newInstance puts the title and the POI's json string into the
 * arguments; onCreate rebuilds a PoiItem from that json; onCreateView binds the views and calls
 * populate, which fills them. populate hides the image and empty texts, builds the address from
 * the parts present, and adds rows to the data container: clickable contact rows, a plain fax row,
 * and up to three extra link blocks. The map button opens a map screen holding only this POI.
 */
package de.talbevia.admin.rijsge.modules.poi.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.poi.models.PoiItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of one POI: image, title, category, description, address, the contact data
 * (telephone and mobile dial, e-mail opens the mail app, the link the browser), the three extra
 * links, and a button that shows the POI on the map unless it hides the map or has no position.
 * The POI travels as its json string in the arguments.
 */
public class PoiDetailFragment extends Fragment {

    private TitanApp app;
    private PoiItem item;
    private String title;
    private LinkOpener linkOpener;

    //view bindings
    private TitanImageView imageView;
    private ApptitanTextView titleView;
    private ApptitanTextView categoryView;
    private ApptitanTextView descriptionView;
    private ApptitanTextView addressView;
    private LinearLayout dataContainer;
    private ApptitanButtonFlat mapButton;

    /**
     * The POI travels as the string of its json and is rebuilt in onCreate, so the item used there
     * is a new object, not the caller's.
     */
    public static PoiDetailFragment newInstance(String title, PoiItem item) {
        PoiDetailFragment fragment = new PoiDetailFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("poiItem", item.getJson().toString());
        fragment.setArguments(args);
        return fragment;
    }

    public PoiDetailFragment() {
        //default
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Rebuilt with ROW_ITEM, the row type of a single POI in the list.
                item = new PoiItem(new JSONObject(getArguments().getString("poiItem")), PoiListFragment.ROW_ITEM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_module_poi_detail, container, false);
        app = TitanApp.getInstance();
        linkOpener = new LinkOpener();

        imageView = (TitanImageView) parent.findViewById(R.id.poi_detail_image);
        titleView = (ApptitanTextView) parent.findViewById(R.id.poi_detail_title);
        categoryView = (ApptitanTextView) parent.findViewById(R.id.poi_detail_category);
        descriptionView = (ApptitanTextView) parent.findViewById(R.id.poi_detail_description);
        addressView = (ApptitanTextView) parent.findViewById(R.id.poi_detail_address);
        dataContainer = (LinearLayout) parent.findViewById(R.id.poi_detail_data_container);
        mapButton = (ApptitanButtonFlat) parent.findViewById(R.id.poi_detail_map_button);

        // populate runs on every view creation and works on the newly inflated views, so returning
        // from the back stack refills the screen without adding the data rows twice.
        populate();

        return parent;
    }

    @Override
    public void onResume() {
        // Set on every resume, so coming back from the map screen restores this title.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void populate() {
        // Without a source the image view keeps the visibility its layout gives it.
        String src = item.getFileSrc();
        if (app.hasText(src)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.load(ImageUrlBuilder.buildUrl(src, ImageSize.SCALE_TO_WIDTH))
                    .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .show();
        }

        titleView.setString(item.getTitle());

        String category = item.getCategory();
        // The placeholder category of POIs without a category is shown as its localized string;
        // equals here needs a non-null category.
        if (category.equals("general_category")) {
            category = getString(R.string.contact_general_categoty);
        }
        categoryView.setString(category);

        showText(descriptionView, item.getDescription());

        // "street", "zip city", "country", each on its own line
        String address = "";
        if (item.getStreet() != null) {
            address += item.getStreet() + "\r\n";
        }
        // Zip code and city share one line when both exist; either one alone gets a line of its
        // own.
        if (item.getZipCode() != null && item.getCity() != null) {
            address += item.getZipCode() + " " + item.getCity() + "\r\n";
        } else if (item.getZipCode() != null) {
            address += item.getZipCode() + "\r\n";
        } else if (item.getCity() != null) {
            address += item.getCity() + "\r\n";
        }
        if (item.getCountry() != null) {
            address += item.getCountry();
        }
        // trim removes a trailing line break when the country is missing; for example, street
        // "Main St 1" and city "Town" alone give "Main St 1\r\nTown". With no parts at all the
        // address is empty and the view is hidden.
        showText(addressView, address.trim());

        // Captured for the click listeners, which run after populate has returned.
        final MainActivity activity = (MainActivity) getActivity();
        // Rows with an action use the accent colour; the fax row, which has no action, uses the
        // plain text colour.
        int actionColor = app.getThemeColors().getAccentColor();

        if (item.getTelephone() != null) {
            // addDataRow returns the row so the listener can be attached in the same statement;
            // rows appear in the order added: telephone, mobile, fax, e-mail, link.
            addDataRow(R.string.poimodule_detail_telephone, item.getTelephone(), actionColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkOpener.dial(activity, item.getTelephone());
                }
            });
        }
        if (item.getMobile() != null) {
            addDataRow(R.string.poimodule_detail_mobile, item.getMobile(), actionColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkOpener.dial(activity, item.getMobile());
                }
            });
        }
        if (item.getTelefax() != null) {
            addDataRow(R.string.poimodule_detail_telefax, item.getTelefax(), app.getThemeColors().getTextColor());
        }
        if (item.getEmail() != null) {
            addDataRow(R.string.poimodule_detail_email, item.getEmail(), actionColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkOpener.composeEmail(activity, "", item.getEmail(), null, null);
                }
            });
        }
        if (item.getLink() != null) {
            addDataRow(R.string.poimodule_detail_link, item.getLink(), actionColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkOpener.open(activity, item.getLink());
                }
            });
        }

        // The three link blocks come after the contact rows, in this order, each left out when
        // both its title and description are null.
        addLinkBlock(item.getLinkFirstTitle(), item.getLinkFirstDescription());
        addLinkBlock(item.getLinkSecondTitle(), item.getLinkSecondDescription());
        addLinkBlock(item.getLinkThirdTitle(), item.getLinkThirdDescription());

        // A value of -1 in either coordinate counts as no position; any other value, 0 included,
        // keeps the button.
        if (item.isHideMap() || item.getLat() == -1 || item.getLng() == -1) {
            mapButton.setVisibility(View.GONE);
        } else {
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map screen takes a list, so this POI is wrapped in a list of one.
                    ArrayList<PoiItem> items = new ArrayList<>();
                    items.add(item);
                    app.getActivity().showFragment(PoiMapFragment.newInstance(item.getTitle(), items), TransitionMode.REPLACE_WITH_BACKSTACK);
                }
            });
        }
    }

    /**
     * Shows the text, or hides the view when there is none
     */
    private void showText(ApptitanTextView view, String text) {
        if (app.hasText(text)) {
            view.setString(text);
        } else {
            // Only hidden here, never made visible again; each populate call works on newly
            // inflated views.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a "label value" row to the contact data
     * @return the row, for a click listener
     */
    private ApptitanTextView addDataRow(int labelRes, String value, int color) {
        ApptitanTextView row = new ApptitanTextView(getActivity());
        // Label and value share one string; for example, label "Tel." and value "0123 456" give
        // "Tel. 0123 456".
        row.setString(getString(labelRes) + " " + value);
        row.setTextColor(color);
        row.setTextSize(16);
        row.setPadding(0, 8, 0, 8);
        dataContainer.addView(row);
        return row;
    }

    /**
     * Adds one of the extra links: its title in bold, its description below
     */
    private void addLinkBlock(String linkTitle, String linkDescription) {
        if (linkTitle == null && linkDescription == null) {
            return;
        }
        if (linkTitle != null) {
            ApptitanTextView titleRow = new ApptitanTextView(getActivity());
            titleRow.setString(linkTitle);
            // Keeps the row's current typeface and only adds bold.
            titleRow.setTypeface(titleRow.getTypeface(), Typeface.BOLD);
            titleRow.setTextSize(16);
            // The top padding separates each block from the rows before it; the description row
            // has none, so it sits right under its title.
            titleRow.setPadding(0, 16, 0, 0);
            dataContainer.addView(titleRow);
        }
        if (linkDescription != null) {
            ApptitanTextView descriptionRow = new ApptitanTextView(getActivity());
            descriptionRow.setString(linkDescription);
            descriptionRow.setTextSize(16);
            dataContainer.addView(descriptionRow);
        }
    }
}
