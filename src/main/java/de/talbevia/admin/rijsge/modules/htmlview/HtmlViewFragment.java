package de.talbevia.admin.rijsge.modules.htmlview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.opwoco.android.lunamas.url.UrlResolver;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the HTML page of an HTML_VIEW module. The module's "parameter" is the
 * address of the page, relative to the server (e.g. "/pages/history.html") or absolute.
 */
public class HtmlViewFragment extends Fragment {
    /** The apptitan instance. */
    private TitanApp app;
    /** The module json object. */
    private JSONObject itemJson;
    /** The webview. */
    private WebView webView;
    /** The title for the fragment. */
    private String title;

    /**
     * Creating a new instance.
     * @param fragTitle The title for the fragment.
     * @param data The module json object.
     * @return The new instance of the fragment.
     */
    public static HtmlViewFragment newInstance(String fragTitle, JSONObject data) {
        HtmlViewFragment fragment = new HtmlViewFragment();

        // The JSON is stored as a string because a Bundle cannot hold a JSONObject.
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", data.toString());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * On creation of the fragment.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            try {
                // onCreateView needs itemJson, so the arguments must hold valid JSON as written by
                // newInstance.
                this.itemJson = new JSONObject(getArguments().getString("itemJsonObject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.title = getArguments().getString("fragTitle");
        }
    }

    /**
     * The main method for the creation of the view.
     * @param inflater The inflater for the view.
     * @param container The container.
     * @param savedInstanceState The saved instance state.
     * @return The new view for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_html_view, container, false);
        this.app = TitanApp.getInstance();

        // optString gives an empty string when "parameter" is missing, which leads to the empty
        // view below.
        String url = this.itemJson.optString("parameter");

        this.webView = (WebView) view.findViewById(R.id.html_view_webview);

        if (this.app.hasText(url)) {
            // Hidden again when the page has finished loading
            LoadingIndicator.show(this.app.getActivity());

            // Set before the first loadUrl, so that page's onPageFinished already reaches this
            // client.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs for every page this WebView finishes, including links loaded through
                    // shouldOverrideUrlLoading.
                    LoadingIndicator.hide();
                }

                // tel and mailto links go to the dialer and the mail app, http(s) links load in
                // place, any other scheme is dropped.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LinkOpener linkOpener = new LinkOpener();

                    if (url.startsWith("tel:")) {
                        linkOpener.dial(getActivity(), url);
                    } else if (url.startsWith("mailto:")) {
                        // The recipient is the link with "mailto:" removed. Subject and body are
                        // left empty.
                        linkOpener.composeEmail(getActivity(), "", url.replace("mailto:", ""), "", null);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }

                    // Returning true for every URL means the WebView never follows a link by
                    // itself. Only the loadUrl call above loads one.
                    return true;
                }
            });

            // Enabled before loading, so scripts run on the first page as well.
            webView.getSettings().setJavaScriptEnabled(true);

            // Load the page from the server
            webView.loadUrl(UrlResolver.resolve(this.app.getDefaultConfig(), url));
        } else {
            String empty = getActivity().getResources().getString(R.string.apptitan_empty_view_title);
            // The empty-view text is loaded as the page's HTML, declared as UTF-8 in the MIME
            // type.
            webView.loadData(empty, "text/html; charset=utf-8", null);
        }

        return view;
    }

    /**
     * Sets the title and resumes the webview.
     */
    @Override
    public void onResume() {
        // The title is set on every resume because other screens change the action bar title. The
        // cast requires MainActivity as the host.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        webView.onResume();
    }

    /**
     * Pauses the webview along with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with webView.onResume(), so the WebView is paused exactly while the fragment is.
        webView.onPause();
    }
}
