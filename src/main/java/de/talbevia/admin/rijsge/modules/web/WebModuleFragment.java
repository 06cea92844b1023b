/*
 * Shows a web page taken from a dashboard item's JSON in a WebView. It can send device and app
 * info headers, and it adds either a back/home/forward bar or a reload menu entry. The item JSON
 * travels as a string through the fragment arguments and is parsed in onCreate. onCreateView then
 * reads the "parameter" URL and the "meta" object before calling loadPage. loadPage serves the
 * first load, the reload menu entry and the home button alike: it rebuilds headers and navigation
 * from meta, installs the WebView clients and loads the URL. The reloadPending flag set before a
 * reload tells the page-finished callback to clear history once.
 */
package de.talbevia.admin.rijsge.modules.web;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.utils.DeviceUtils;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebModuleFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private TitanApp app;
    private String url;
    private String title;
    private JSONObject itemJson;
    private JSONObject meta;
    /**
     * Set only when the options menu is created, so it may still be null when setupNavigation
     * first runs from onCreateView; that is why setupNavigation checks it.
     */
    MenuItem reloadMenuItem;
    /**
     * False while a top or bottom bar is shown; both onCreateOptionsMenu and setupNavigation apply
     * it to the reload item.
     */
    private boolean showReloadMenu = true;
    /**
     * Stays null unless meta's add_web_app_info is true. When meta is present but that flag is
     * false, it is reset to null on the next load.
     */
    private Map<String, String> extraHeaders = null;
    /**
     * Set just before a deliberate reload or home press, and cleared in onPageFinished after the
     * history is wiped.
     */
    private boolean reloadPending = false;
    /**
     * True only for the "button" navigation type; onResume uses it to decide whether to register
     * this fragment as the app's active module.
     */
    private boolean buttonMode = false;
    private LinearLayout topNavContainer;
    private LinearLayout bottomNavContainer;

    /**
     * The JSON is stored in its string form because a Bundle has no slot for a JSONObject;
     * onCreate parses it back.
     */
    public static WebModuleFragment newInstance(String fragTitle, JSONObject itemJson) {
        WebModuleFragment f = new WebModuleFragment();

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
        reloadMenuItem = menu.findItem(R.id.action_module_web_reload);
        // Applies the visibility chosen by setupNavigation, which may have run before this menu
        // existed.
        reloadMenuItem.setVisible(showReloadMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch(item.getItemId()) {
            case R.id.action_module_web_reload:
                LoadingIndicator.show(getActivity());
                // Flagged before loading, so the finished callback clears the back history and the
                // reloaded page becomes the oldest entry.
                reloadPending = true;
                loadPage();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_module_web, container, false);
        app = TitanApp.getInstance();

        // The indicator is hidden either right away for an empty URL or later in onPageFinished.
        LoadingIndicator.show(app.getActivity());

        url = itemJson.optString("parameter");
        meta = itemJson.optJSONObject("meta");

        webView = (WebView) view.findViewById(R.id.web_module_webview);
        topNavContainer = (LinearLayout) view.findViewById(R.id.web_module_nav_container_top);
        bottomNavContainer = (LinearLayout) view.findViewById(R.id.web_module_nav_container_bottom);

        // A missing "parameter" key also gives an empty string from optString, so the empty-view
        // text is shown as HTML. loadPage is then never called, so no options menu is requested.
        if(!app.hasText(url)) {
            String customHtmlString = getActivity().getResources().getString(R.string.apptitan_empty_view_title);

            webView.loadData(customHtmlString, "text/html", null);

            LoadingIndicator.hide();
        } else {
            loadPage();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // onPause always clears the active module, so in button mode each resume registers this
        // fragment again.
        if(buttonMode) {
            app.setActiveModule(this);
        } else {
            app.setActiveModule(null);
        }

        try {
            // Calls WebView.onResume by looking it up by name. Any lookup or invocation failure is
            // only logged, so the lifecycle call still completes.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[])null);
        }
        catch(IllegalAccessException e) {Log.d("WebModuleFragment","");e.printStackTrace();}
        catch(InvocationTargetException e){Log.d("WebModuleFragment","");e.printStackTrace();}
        catch(NoSuchMethodException e){Log.d("WebModuleFragment","");e.printStackTrace();}
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        app.setActiveModule(null);

        try {
            webView.getClass().getMethod("onPause").invoke(webView, (Object[])null);
        }
        catch(IllegalAccessException e) {Log.d("WebModuleFragment","");e.printStackTrace();}
        catch(InvocationTargetException e){Log.d("WebModuleFragment","");e.printStackTrace();}
        catch(NoSuchMethodException e){Log.d("WebModuleFragment","");e.printStackTrace();}

    }

    private void loadPage() {
        // The options menu is enabled only on the loading path, so the reload entry never appears
        // for the empty-view text.
        setHasOptionsMenu(true);

        // Without meta, headers and navigation keep their previous state. On a first load that
        // means no extra headers, no bar and a visible reload entry.
        if(meta != null) {
            if (meta.optBoolean("add_web_app_info", false) == true) {

                addWebAppHeaders();
            } else {
                extraHeaders = null;
            }

            // The null fallback passes null when the key is missing, and setupNavigation treats
            // null as no navigation.
            setupNavigation(meta.optString("navigation_type_android", null));
        }

        // A new client is installed on every load; its callbacks read the fragment's fields, so
        // they see the current reloadPending value.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // After any page finishes, a missing network replaces the content with a message;
                // the message itself (a data: url) is not checked again.
                if (!url.startsWith("data:") && !NetworkUtils.isNetworkAvailable(app)) {
                    String customHtmlString = "<p><h1>" + getActivity().getResources().getString(R.string.network_unavailable_long) + "</h1></p>";
                    webView.loadData(customHtmlString, "text/html", null);
                }
                // reload pending is to check if a reload has been triggered
                if(reloadPending == true) {
                    reloadPending = false;
                    // Clearing only after the page has finished drops the older back/forward
                    // entries while keeping the freshly loaded page.
                    webView.clearHistory();
                }
                // Runs after every finished page, including the offline message and in-page
                // navigation.
                LoadingIndicator.hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handled here, and true is returned so the WebView never loads on
                // its own. tel: links dial, mailto: links compose an email, http and https links
                // are loaded in this view, and any other scheme is ignored.
                LinkOpener linkOpener = new LinkOpener();

                if(url.startsWith("tel:")) {
                    linkOpener.dial(getActivity(), url);
                } else if(url.startsWith("mailto:")) {
                    // Only the prefix is removed, so any ?subject= query part stays attached to
                    // the address passed on.
                    String mail = url.replace("mailto:", "");
                    linkOpener.composeEmail(getActivity(), "", mail, "", null);
                } else if(url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode combined with a wide viewport scales pages laid out for a wide screen down
        // to fit.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setHorizontalScrollBarEnabled(false);

        // The extra headers go only with this top-level request. Links later loaded in
        // shouldOverrideUrlLoading use the one-argument loadUrl without them.
        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Builds a fresh header map describing the device, its OS and locale, and the app. If the
     * package lookup fails, the app version header is sent as an empty string.
     */
    private void addWebAppHeaders() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = app.getActivity().getPackageManager().getPackageInfo(app.getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo != null ? packageInfo.versionName : "";

        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Appadmin-Device-ID", DeviceUtils.getDeviceId(app.getDefaultConfig().getDeviceIdSeed()));
        extraHeaders.put("Appadmin-Device-OS-Name", "android");
        extraHeaders.put("Appadmin-Device-OS-Version", Build.VERSION.RELEASE);
        extraHeaders.put("Appadmin-Device-Locale", Locale.getDefault().toString());
        extraHeaders.put("Appadmin-Device-Model", Build.MODEL);
        extraHeaders.put("Appadmin-App-Version", versionName);
        extraHeaders.put("Appadmin-App-Core-Version", "2.3.5");
    }

    /**
     * First resets both bars, the active module, buttonMode and showReloadMenu, so calling this on
     * every load cannot stack bars or keep an old mode. Then it applies navType: "button"
     * registers this fragment as the active module, "top" or "bottom" attaches a new bar and hides
     * reload, and anything else shows nothing.
     */
    private void setupNavigation(String navType) {
        // remove all views before setting up with new navigation type
        topNavContainer.setVisibility(View.GONE);
        topNavContainer.removeAllViews();
        bottomNavContainer.setVisibility(View.GONE);
        bottomNavContainer.removeAllViews();

        // reset temporary navigation specific values
        app.setActiveModule(null);
        buttonMode = false;
        showReloadMenu = true;

        // A fresh bar is inflated and wired on each call, but it is attached only for "top" or
        // "bottom".
        View navView = LayoutInflater.from(getContext()).inflate(R.layout.web_navbar, null, false);
        ImageView nav_previous = (ImageView) navView.findViewById(R.id.webview_nav_previous);
        ImageView nav_home = (ImageView) navView.findViewById(R.id.webview_nav_home);
        ImageView nav_next = (ImageView) navView.findViewById(R.id.webview_nav_next);
        nav_previous.setOnClickListener(this);
        nav_home.setOnClickListener(this);
        nav_next.setOnClickListener(this);

        // setup navigation; a missing type means no navigation
        switch(navType != null ? navType : "none") {
            case "button": {
                buttonMode = true;
                app.setActiveModule(this);
                break;
            } case "top": {
                topNavContainer.addView(navView);
                topNavContainer.setVisibility(View.VISIBLE);
                showReloadMenu = false;
                break;
            } case "bottom": {
                bottomNavContainer.addView(navView);
                bottomNavContainer.setVisibility(View.VISIBLE);
                showReloadMenu = false;
                break;
            } case "none": default: {
                // default is do nothing (no navigation)
            }
        }
        // display option for reload in top bar
        if(reloadMenuItem != null) {
            reloadMenuItem.setVisible(showReloadMenu);
        }
        // set background color of navigation bar to preference value
        navView.setBackgroundColor(app.getThemeColors().getThemeColor());
    }

    /**
     * Back and forward move only when the history allows. Home reloads the item's original URL
     * through loadPage rather than the current page, then clears history once it finishes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.webview_nav_previous): {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            } case (R.id.webview_nav_home): {
                // reload pending is to check if reload/home button is clicked
                LoadingIndicator.show(app.getActivity());
                reloadPending = true;
                loadPage();
                break;
            } case (R.id.webview_nav_next): {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            }
        }
    }

    /**
     * Steps back one page when possible and returns whether it did, so a false result leaves back
     * handling to the caller.
     */
    public boolean goBack() {
        boolean hasHistory = webView.canGoBack();

        if(hasHistory) {
            webView.goBack();
        }

        return hasHistory;
    }
}
