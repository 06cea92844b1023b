package de.talbevia.admin.rijsge.modules.web2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying a webpage in the content area.
 */
public class WebViewFragment extends Fragment {
    /** The apptitan instance. */
    private TitanApp app;
    /** The main json object. */
    private JSONObject itemJson;
    /** The webview. */
    private WebView webView;
    /** The url of the page to be displayed. */
    private String url;
    /** The title for the fragment. */
    private String title;

    /**
     * Creating a new instance.
     * @param fragTitle The title for the fragment.
     * @param data The json object for the webview.
     * @return The new instance of the fragment.
     */
    public static WebViewFragment newInstance(String fragTitle, JSONObject data) {
        WebViewFragment webViewFragment = new WebViewFragment();

        // Add arguments to the bundle
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The JSON is stored as a string because a Bundle cannot hold a JSONObject. It is parsed
        // again in the creation callback.
        args.putString("itemJsonObject", data.toString());
        webViewFragment.setArguments(args);

        return webViewFragment;
    }

    /**
     * On creation of the fragment.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Get argument
            String itemJsonString = getArguments().getString("itemJsonObject");

            try {
                // If parsing fails, itemJson stays null and the view creation below reads from it.
                this.itemJson = new JSONObject(itemJsonString);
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
        // The main view
        View view = inflater.inflate(R.layout.fragment_module_weather, container, false);
        // Get application instance
        this.app = TitanApp.getInstance();

        // The indicator is hidden again either in onPageFinished or in the empty-URL branch, so
        // every path that shows it also hides it.
        LoadingIndicator.show(this.app.getActivity());

        // The page address comes from the "parameter" field and may be URL-encoded.
        this.url = this.itemJson.optString("parameter");

        this.webView = (WebView) view.findViewById(R.id.web_module_webview);

        if (this.app.hasText(this.url)) {
            try {
                // Decode url
                this.url = URLDecoder.decode(this.url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Add listener
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    LoadingIndicator.hide();
                }

                // Returning true always keeps the WebView from handling the URL itself. Only tel,
                // mailto and http(s) links get an action, and any other scheme is dropped.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LinkOpener linkOpener = new LinkOpener();

                    // Handle tel links and mailto separately
                    if (url.startsWith("tel:")) {
                        linkOpener.dial(getActivity(), url);
                    } else if (url.startsWith("mailto:")) {
                        // Only the "mailto:" prefix is removed, so "mailto:a@b" passes "a@b" as
                        // the recipient.
                        linkOpener.composeEmail(getActivity(), "",
                                url.replace("mailto:", ""), "", null);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // It is a normal link, open it directly
                        view.loadUrl(url);
                    }

                    return true;
                }
            });

            // The settings are applied before loadUrl so the first page already uses JavaScript,
            // the wide viewport and zoom.
            WebSettings webSettings = webView.getSettings();

            // JavaScript
            webView.setWebChromeClient(new WebChromeClient());

            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);

            // Disable horizontal scrolling
            webView.setHorizontalScrollBarEnabled(false);

            // Load web url
            webView.loadUrl(url);
        } else {
            String empty = this.getActivity().getResources().getString(R.string.apptitan_empty_view_title);
            // In this branch no WebViewClient is set, so onPageFinished cannot hide the indicator,
            // and it is hidden directly here.
            webView.loadData(empty, "text/html", null);
            LoadingIndicator.hide();
        }

        return view;
    }

    /**
     * Triggers the resume mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set a new title
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(title);
        webView.onResume();
    }

    /**
     * Triggers the pause mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This pauses the WebView along with the fragment.
        webView.onPause();
    }
}
