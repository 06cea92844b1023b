/*
 * Shows one news item on a detail screen. newInstance stores the title and the item's JSON as
 * strings in the argument bundle, and onCreate parses them back. onCreateView fills the date and
 * title views, renders the item's HTML description in a WebView through an inline template whose
 * colour placeholders come from the theme, and shows a read-more button only when the item has a
 * link. onPause and onResume pass the lifecycle on to the WebView, and onResume also puts the
 * title into the action bar.
 */
package de.talbevia.admin.rijsge.modules.news.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

    private TitanApp app;

    private LinkOpener linkOpener;
    private WebView webView;

    /**
     * Parsed in onCreate from the argument string and read by onCreateView. It stays null if the
     * arguments are missing or the JSON cannot be parsed.
     */
    private JSONObject itemJson;
    private String title;
    private String link;

    /**
     * Creates an instance of NewsDetailFragment.
     *
     * @param title   title of fragment
     * @param itemJson news item
     * @return initialized NewsDetailFragment
     */
    public static NewsDetailFragment newInstance(String title, JSONObject itemJson) {

        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // A Bundle cannot hold a JSONObject, so the item travels as its string form and onCreate
        // turns it back into an object.
        args.putString("itemJsonObject", itemJson.toString());

        newsDetailFragment.setArguments(args);

        return newsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was not built through newInstance; itemJson
        // and title then keep their null defaults.
        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");

            try {
                this.itemJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                // On a parse failure the stack trace is printed and itemJson is left unassigned.
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is only assigned in onCreateView, so a pause before the view exists is skipped.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.app = TitanApp.getInstance();
        linkOpener = new LinkOpener();

        View v = inflater.inflate(R.layout.fragment_module_news_detail, container, false);

        ApptitanTextView itemDate = (ApptitanTextView) v.findViewById(R.id.detail_page_date);
        ApptitanTextView itemTitle = (ApptitanTextView) v.findViewById(R.id.detail_page_title);

        webView = (WebView) v.findViewById(R.id.detail_page_description);
        // The date text is formatted from the "date" and "timezone" fields of the item's
        // "pub_date" object.
        itemDate.setString(app.formatDateTime(itemJson.optJSONObject("pub_date").optString("date"), itemJson.optJSONObject("pub_date").optString("timezone"), false));
        itemTitle.setString(itemJson.optString("title"));

        String description = itemJson.optString("description");

        webView.getSettings().setJavaScriptEnabled(true);
        // Masking with 0xFFFFFF drops the alpha byte of the ARGB colour so the CSS gets six hex
        // digits; for example 0xFF336699 becomes "#336699". The description is substituted last,
        // so placeholder text inside the description itself is not replaced.
        webView.loadData(getHtmlTemplate().replace("%%color%%", String.format("#%06X", 0xFFFFFF & app.getThemeColors().getTextColor()))
                .replace("%%linkcolor%%", String.format("#%06X", 0xFFFFFF & app.getThemeColors().getPrimaryColor()))
                .replace("%%content%%", description), "text/html; charset=UTF-8", null);
        // A transparent WebView lets the fragment layout's background show through, which matches
        // the template's transparent body.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // optString yields an empty string when the item has no "link" key.
        link = itemJson.optString("link");
        
        View readMoreBtn = v.findViewById(R.id.detail_page_read_more_button);

        // The button is hidden whenever app.hasText reports no text in the link, so a click can
        // only happen with a non-empty link.
        if (!app.hasText(link)) {
            readMoreBtn.setVisibility(View.GONE);
        } else {
            readMoreBtn.setVisibility(View.VISIBLE);
        }

        readMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link field is read when the click happens, not when the listener is created.
                linkOpener.open(app.getActivity(), link);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Builds the HTML page. onCreateView fills the %%color%%, %%linkcolor%% and %%content%%
     * placeholders. The viewport is fixed at scale 1.0 and overflow is hidden, so the page neither
     * zooms nor scrolls itself.
     */
    private String getHtmlTemplate() {

        return "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset=\"utf-8\" />" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
                "<style type=\"text/css\">" +
                "html, body {" +
                "background: transparent;" +
                "color: %%color%%;" +
                "font-size: 14px;" +
                "font-family: \"HelveticaNeue\", Arial;" +
                "margin: 0;" +
                "padding: 0;" +
                "-webkit-text-size-adjust: none;" +
                "overflow: hidden;" +
                "}" +
                ".alignright {" +
                "float: right;" +
                "}" +
                ".alignleft {" +
                "float: left;" +
                "}" +
                "#inner {" +
                "padding: 5px;" +
                "}" +
                "img, iframe {" +
                "max-width: 100%;" +
                "height: auto;" +
                "}" +
                "iframe[src*=vimeo], iframe[src*=youtube] {" +
                "display: block;" +
                "margin: 0px auto;" +
                "}" +
                "a {" +
                "color: %%linkcolor%%;" +
                "text-decoration: underlined;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                "%%content%%" +
                "</body>" +
                "</html>";
    }

}
