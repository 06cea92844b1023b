package de.talbevia.admin.rijsge.modules.youtube;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.IconDrawable;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeModuleFragment extends Fragment {

    private WebView webView;
    private TitanApp app;
    private String title;
    private JSONObject itemJson;

    public static YoutubeModuleFragment newInstance(String fragTitle, JSONObject itemJson) {
        YoutubeModuleFragment f = new YoutubeModuleFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", itemJson.toString());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");

            try {
                itemJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            title = getArguments().getString("fragTitle");

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        //Create Reload Icon
        MenuItem reloadItem = menu.findItem(R.id.action_module_web_reload);

        // The font is loaded from the app assets each time the menu is created and handed to the
        // drawable that becomes the reload item's icon.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.otf");

        IconDrawable reloadIconDrawable = new IconDrawable(getActivity());
        // The single character is drawn in that asset font, at size 32 and in white.
        reloadIconDrawable.setText("\uf021");
        reloadIconDrawable.setSize(32);
        reloadIconDrawable.setColor(Color.WHITE);
        reloadIconDrawable.setTypeface(font);


        reloadItem.setIcon(reloadIconDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch(item.getItemId()) {
            case R.id.action_module_web_reload:
                LoadingIndicator.show(getActivity());
                // Reloads the current page, not the channel URL, and keeps the history, unlike the
                // web module's reload.
                webView.reload();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_module_youtube, container, false);
        app = TitanApp.getInstance();

        LoadingIndicator.show(app.getActivity());

        String channelName = itemJson.optString("parameter");

        webView = (WebView) view.findViewById(R.id.youtube_module_webview);

        // The options menu is enabled only on the loading branch, so an item with an empty
        // parameter gets no reload action.
        if(app.hasText(channelName)) {

            setHasOptionsMenu(true);

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    LoadingIndicator.hide();
                }
            });

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);




            String youtubeUrl = "http://m.youtube.com/" + channelName;
            // No URL override is installed, so with the default client behaviour, links followed
            // in the page load inside this view.
            webView.loadUrl(youtubeUrl);
        } else {
            String customHtmlString = getActivity().getResources().getString(R.string.apptitan_empty_view_title);

            webView.loadData(customHtmlString, "text/html", null);

            LoadingIndicator.hide();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        this.callWebViewMethod("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        this.callWebViewMethod("onPause");

    }

    /**
     * Invokes a WebView method by name via reflection.
     */
    private void callWebViewMethod(String name)
    {
        // A null webView, as before onCreateView has run, makes the call do nothing.
        if (webView != null)
        {
            try
            {
                // getMethod finds only public methods with no parameters. Each failure is logged
                // and not rethrown, so the lifecycle callback still completes.
                WebView.class.getMethod(name).invoke(webView);
            }
            catch (NoSuchMethodException e)
            {
                Log.d("YoutubeModule", "No such method: " + name + e);
            }
            catch (IllegalAccessException e)
            {
                Log.d("YoutubeModule", "Illegal Access: " + name + e);
            }
            catch (InvocationTargetException e)
            {
                Log.d("YoutubeModule", "Invocation Target Exception: " + name + e);
            }
        }
    }
}
