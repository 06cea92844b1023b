/*
 * Turns JSON element configs into views for RemoteUiFragment. Each creator reads its own keys,
 * applies an optional "style" object and attaches a click handler that passes the config's
 * "detail" object back to the fragment's openDetail. createList builds its rows from the "items"
 * array through RemoteItemAdapter. All views are created with the context from
 * TitanApp.getInstance(), and the fragment is held only for the click callbacks.
 */
package de.talbevia.admin.rijsge.modules.remote.factory;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.remote.adapter.RemoteItemAdapter;
import de.talbevia.admin.rijsge.modules.remote.fragment.RemoteUiFragment;
import de.talbevia.admin.rijsge.modules.remote.model.RouteInfo;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonRaised;
import de.talbevia.admin.rijsge.uielements.ApptitanListView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.StyledButton;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteViewFactory {

    private Context context;
    private RemoteUiFragment fragment;

    public RemoteViewFactory(RemoteUiFragment fragment) {
        this.fragment = fragment;
        // Every view built here uses this context, not the fragment's activity.
        this.context = TitanApp.getInstance();
    }

    /**
     * Builds a StyledButton whose text is the optional icon, four spaces and the title. The
     * fragment uses it for SEPARATOR items.
     */
    public StyledButton createButton(final JSONObject config) {

        StyledButton button = new StyledButton(context);

        final String TITLE_KEY = "title";
        final String ICON_KEY = "icon";
        String titleString = config.optString(TITLE_KEY, "");

        // The icon is either a character code or a ready string
        if (config.optInt(ICON_KEY, -1) != -1) {
            // A numeric icon is cast to a char: icon 65 with title "Go" gives "A    Go". -1 is the
            // fallback for a missing or non-numeric icon, so an icon equal to -1 counts as absent.
            titleString = Character.toString((char) config.optInt(ICON_KEY, -1))+"    "+titleString;
        } else {
            if (config.optString(ICON_KEY, null) != null) {
                // A textual icon is prefixed as given: icon "i" with title "Go" gives "i    Go".
                titleString = config.optString(ICON_KEY, null)+"    "+titleString;
            }
        }

        button.setText(titleString);

        final String STYLE_KEY = "style";
        JSONObject style = config.optJSONObject(STYLE_KEY);
        if (style != null) {
            button.applyStyle(style);
        }

        // The detail is read when the click happens. A config without "detail" yields a view whose
        // clicks do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject detail = config.optJSONObject("detail");

                if (detail != null) {
                    fragment.openDetail(detail);
                }

            }
        });

        return button;

    }

    public ApptitanTextView createTextView(final JSONObject config) {

        ApptitanTextView textView = new ApptitanTextView(context);

        final String TEXT_KEY = "text";
        String textString = config.optString(TEXT_KEY, "");
        textView.setText(textString);

        final String STYLE_KEY = "style";
        JSONObject style = config.optJSONObject(STYLE_KEY);
        if (style != null) {
            textView.applyStyle(style);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject detail = config.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }

            }
        });

        return textView;

    }

    public TitanImageView createImage(final JSONObject config) {

        final String SRC_KEY = "src";
        // imageSrc is null when "src" is missing, and it is still handed to load.
        String imageSrc = config.optString(SRC_KEY, null);

        TitanImageView imageView = new TitanImageView(context);
        imageView.load(imageSrc).scaleType(ScalingUtils.ScaleType.FIT_CENTER);


        final String STYLE_KEY = "style";
        JSONObject style = config.optJSONObject(STYLE_KEY);
        if (style != null) {
            imageView.applyStyle(style);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject detail = config.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }

            }
        });

        return imageView;
    }

    public ApptitanButtonRaised createRaisedButton(final JSONObject config) {

        ApptitanButtonRaised button = new ApptitanButtonRaised(context);

        final String TITLE_KEY = "title";
        String titleString = config.optString(TITLE_KEY, "");

        button.setTitleText(titleString);
        // The style is not null-checked here, so applyStyle receives null when the config has no
        // "style".
        button.applyStyle(config.optJSONObject("style"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject detail = config.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }
            }
        });

        return button;
    }

    public ApptitanListView createList(final JSONObject config) {

        ApptitanListView listView = new ApptitanListView(context);

        final String LAYOUT_KEY = "template";
        final String DEFAULT_LAYOUT = "default";
        int layoutID;

        String listLayout = config.optString(LAYOUT_KEY, DEFAULT_LAYOUT);

        // Both branches pick the same row layout, so every "template" value renders with the
        // default row.
        if (listLayout.equals(DEFAULT_LAYOUT)) {
            layoutID = R.layout.item_module_remoteui_list_default;
        } else {
            layoutID = R.layout.item_module_remoteui_list_default;
        }

        final ArrayList<RouteInfo> items = new ArrayList<>();
        JSONArray itemsArray = config.optJSONArray("items");


        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                // Entries that are not JSON objects reach the RouteInfo constructor as null.
                items.add(new RouteInfo(itemsArray.optJSONObject(i)));
            }
        }

        // With no items, the list gets neither an adapter nor a click listener and is returned
        // empty.
        if (!items.isEmpty()) {

            RemoteItemAdapter itemAdapter = new RemoteItemAdapter(context, layoutID, items);
            listView.setAdapter(itemAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter shows, so the tapped row's
                    // RouteInfo supplies the detail.
                    JSONObject obj = items.get(position).getDetail();
                    if (obj != null) {
                        fragment.openDetail(obj);
                    }
                }
            });

        }

       return listView;
    }


}
