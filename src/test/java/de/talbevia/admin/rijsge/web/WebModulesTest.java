/*
 * Checks the WebView-based modules under Robolectric's ShadowWebView, which records loads,
 * headers, history calls and pause/resume instead of rendering. Each test starts one module by id
 * and then drives the page's WebViewClient by hand: it overrides URL loads, calls onPageFinished,
 * and pushes history entries so back and forward have something to act on. Covered are the web
 * module in bottom-bar and button mode, the weather page, the YouTube channel page, and the HTML
 * view and legal pages. Checks include the app-info request headers, link handling by scheme, the
 * offline notice and the reload menu item.
 */
package de.talbevia.admin.rijsge.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.web.WebModuleFragment;
import de.talbevia.admin.rijsge.modules.youtube.YoutubeModuleFragment;
import de.talbevia.admin.rijsge.services.IconDrawable;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

public class WebModulesTest extends AppTestBase {

    /** Robolectric never finishes a page: the indicator a page load shows must not outlive the test. */
    private String base() {
        // The server_url resource; every page address expected below is built on it.
        return activity.getString(R.string.server_url);
    }

    private ShadowWebView page(int id) {
        // Finds the WebView by id and returns its shadow, which reports what was loaded into it.
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** The user leaves the app and comes back. */
    private void pauseAndResume() throws InterruptedException {
        // Pausing and resuming through the instrumentation runs the activity's lifecycle
        // callbacks. The tests then check that these reached the WebView's onPause and onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void webPageWithAppInfoHeadersNavigationBarLinksAndOfflineNotice() throws Exception {
        start("web-1");
        WebView webView = activity.findViewById(R.id.web_module_webview);
        ShadowWebView page = shadowOf(webView);
        String home = base() + "/pages/web.html";
        assertEquals(home, page.getLastLoadedUrl());
        // The first load carries extra HTTP headers that identify the app. The core version must
        // equal 2.3.5, and the device id only has to be non-empty.
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("Appadmin-Device-OS-Name"));
        assertEquals("2.3.5", headers.get("Appadmin-App-Core-Version"));
        assertFalse(headers.get("Appadmin-Device-ID").isEmpty());

        // "bottom": the bar at the bottom, no reload item
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_module_nav_container_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_module_nav_container_top).getVisibility());
        // The options menu is built by calling onCreateOptionsMenu directly on a RoboMenu, so the
        // reload item's visibility can be read without a toolbar.
        RoboMenu menu = new RoboMenu(activity);
        shown().onCreateOptionsMenu(menu, new MenuInflater(activity));
        assertFalse(menu.findItem(R.id.action_module_web_reload).isVisible());

        // a link loads in place; back, forward; home loads the start page and clears the history
        WebViewClient client = page.getWebViewClient();
        // History entries are pushed by hand so the back and forward buttons have pages to move
        // between.
        page.pushEntryToHistory(home);
        // A true result means the client took over the link and loaded it itself, as the last
        // loaded URL then shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, base() + "/pages/weather.html"));
        assertEquals(base() + "/pages/weather.html", page.getLastLoadedUrl());
        page.pushEntryToHistory(base() + "/pages/weather.html");
        click(R.id.webview_nav_previous);
        click(R.id.webview_nav_next);
        // Each button press is counted once on the shadow; the counts, not the page shown, prove
        // the calls happened.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        click(R.id.webview_nav_home);
        assertEquals(home, page.getLastLoadedUrl());
        // History clearing is checked only after onPageFinished for the home address has been
        // delivered by hand.
        page.getWebViewClient().onPageFinished(webView, home);
        assertTrue(page.wasClearHistoryCalled());

        // tel: and mailto: go to the dialer and the mail app
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+4912345670");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart strips the tel: scheme, leaving just the number.
        assertEquals("+4912345670", dial.getData().getSchemeSpecificPart());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.org");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is passed as the EXTRA_EMAIL array, holding one entry.
        assertArrayEquals(new String[]{"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // offline: the notice replaces the page, and the notice itself is not replaced again
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network set, finishing the home page makes the client load inline notice
        // HTML through loadData, read back here as LoadData.
        page.getWebViewClient().onPageFinished(webView, home);
        ShadowWebView.LoadData notice = page.getLastLoadData();
        assertTrue(notice.data.contains(activity.getString(R.string.network_unavailable_long)));
        // assertSame compares object identity, so any new loadData call, even with identical data,
        // would fail this check.
        page.getWebViewClient().onPageFinished(webView, "data:text/html," + notice.data);
        assertSame(notice, page.getLastLoadData());
    }

    @Test
    public void webPageInButtonModeGoesBackWithTheBackKeyAndReloadsFromTheMenu() throws Exception {
        start("web-2");
        // In this mode the first load sends no extra headers, so the header map is null.
        WebModuleFragment fragment = (WebModuleFragment) shown();
        ShadowWebView page = page(R.id.web_module_webview);
        assertNull(page.getLastAdditionalHttpHeaders());
        assertEquals(View.GONE, activity.findViewById(R.id.web_module_nav_container_bottom).getVisibility());
        RoboMenu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, new MenuInflater(activity));
        assertTrue(menu.findItem(R.id.action_module_web_reload).isVisible());

        page.pushEntryToHistory(base() + "/pages/web.html");
        page.pushEntryToHistory(base() + "/pages/history.html");
        // With two history entries, the back key goes back inside the WebView and the activity
        // stays open.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_module_web_reload));
        // Reload here loads the start page address again, so the last loaded URL returns to
        // web.html.
        assertEquals(base() + "/pages/web.html", page.getLastLoadedUrl());
    }

    /** Also the rule of link handling by scheme, which web, weather, HTML view and legal share. */
    @Test
    public void weatherPageLoadsTheDecodedUrlAndHandlesLinksByScheme() throws Exception {
        start("weather-1");
        WebView webView = activity.findViewById(R.id.web_module_webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(base() + "/pages/weather.html", page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();

        // Every scheme below returns true, so the WebView never handles a link itself. tel and
        // mailto start an activity, https loads in place, and anything else is swallowed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123-456"));
        assertEquals("0123-456", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:wetter@example.org"));
        assertEquals("wetter@example.org", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/radar"));
        assertEquals("https://example.org/radar", page.getLastLoadedUrl());
        for (String other : new String[]{"ftp://example.org/x", "javascript:alert(1)", "market://details?id=x"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, other));
        }
        // This gives null because the mailto intent was already taken above and the ftp,
        // javascript and market links started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The swallowed links also left the last loaded page unchanged.
        assertEquals("https://example.org/radar", page.getLastLoadedUrl());

        pauseAndResume();
        assertTrue(page.wasOnPauseCalled() && page.wasOnResumeCalled());
    }

    @Test
    public void youtubeChannelPageLoadsWithTheReloadItem() throws Exception {
        start("youtube-1");
        ShadowWebView page = page(R.id.youtube_module_webview);
        // The YouTube module loads its channel address as given, over http, not an address built
        // on server_url.
        assertEquals("http://m.youtube.com/user/musterstadt", page.getLastLoadedUrl());
        RoboMenu menu = new RoboMenu(activity);
        shown().onCreateOptionsMenu(menu, new MenuInflater(activity));
        assertTrue(menu.findItem(R.id.action_module_web_reload).getIcon() instanceof IconDrawable);
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_module_web_reload));
        // Unlike the web module in button mode, reload here calls WebView.reload, which the shadow
        // counts once.
        assertEquals(1, page.getReloadInvocations());
        // Reloading keeps the same fragment on screen.
        assertTrue(shown() instanceof YoutubeModuleFragment);
        pauseAndResume();
        assertTrue(page.wasOnPauseCalled() && page.wasOnResumeCalled());
    }

    @Test
    public void htmlViewAndLegalShowTheModulesPages() throws Exception {
        start("html-1");
        assertEquals(base() + "/pages/history.html", page(R.id.html_view_webview).getLastLoadedUrl());
        // The action bar shows the module's title.
        assertEquals("Stadtgeschichte", activity.getSupportActionBar().getTitle());
        // No page finishes on its own here, so the indicator shown for html-1 is hidden by hand.
        // The backend is also stopped before legal-1 is started within the same test.
        LoadingIndicator.hide();
        backend.stop();
        start("legal-1");
        assertEquals(base() + "/pages/legal.html", page(R.id.html_view_webview).getLastLoadedUrl());
        assertEquals("Impressum", activity.getSupportActionBar().getTitle());
    }
}
