/*
 * Checks the news module: which row layout the list adapter uses, the themed HTML that the detail
 * WebView loads, the "Weiterlesen" link, and deep linking to one article. rowLayout reads the
 * adapter's private layoutResId field by reflection. Renaming that field makes every test that
 * calls it fail with NoSuchFieldException. The first test relaunches the activity from a menu and
 * then swaps in a list fragment built from inline JSON.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.news.detail.NewsDetailFragment;
import de.talbevia.admin.rijsge.modules.news.detail.NewsListFragment;
import de.talbevia.admin.rijsge.modules.news.list.NewsListAdapter;
import de.talbevia.admin.rijsge.transition.TransitionMode;

public class NewsTest extends ContentTestBase {

    private static final String PREVIEW = "Ab dem 4. Januar ist das Bürgerbüro auch donnerstags bis 18 Uhr geöffnet.";

    private int rowLayout() throws Exception {
        // Reads the row template chosen by the list adapter. The test compares it with the default
        // and big-item layout ids.
        Field layout = NewsListAdapter.class.getDeclaredField("layoutResId");
        layout.setAccessible(true);
        return (int) layout.get(find(RecyclerView.class).getAdapter());
    }

    @Test
    public void listUsesTheTemplateAndArticleOpensItsLink() throws Exception {
        start("news-1");
        assertTrue(texts().containsAll(java.util.Arrays.asList("Neue Öffnungszeiten im Bürgerbüro", PREVIEW)));
        assertEquals(R.layout.item_module_news_list_default, rowLayout());

        tap("Neue Öffnungszeiten im Bürgerbüro");
        assertTrue(shown() instanceof NewsDetailFragment);
        // The shadow WebView records the data last passed to loadData. The theme colours must
        // appear in that HTML next to the article body, which shows the colours were put into the
        // template.
        String html = shadowOf(find(WebView.class)).getLastLoadData().data;
        assertTrue(html, html.contains("color: #212121;") && html.contains("color: #1565C0;") && html.contains("donnerstags bis 18 Uhr"));
        tap("Weiterlesen");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The article link is resolved against the server_url resource, not used as a bare path.
        assertEquals(activity.getString(R.string.server_url) + "/pages/web.html", view.getDataString());

        // news-2 (in the Rathaus menu): big rows without preview text
        activity = Start.launch("menu-1");
        settle();
        tap("Pressemitteilungen");
        assertTrue(texts().contains("Neue Öffnungszeiten im Bürgerbüro"));
        // The big-item template leaves out the preview text that the default template shows.
        assertFalse(texts().contains(PREVIEW));
        assertEquals(R.layout.item_module_news_list_big_item, rowLayout());

        // a header_image that is no object adds no header row
        activity.showFragment(NewsListFragment.newInstance("Aktuelles", new JSONObject(
                "{\"uuid\":\"news-2\",\"parameter\":\"/content/news.json\",\"meta\":{\"header_image\":null}}")), TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        assertNull(find(RecyclerView.class).getChildAt(0).findViewById(R.id.recycler_header_image));
        assertTrue(texts().contains("Neue Öffnungszeiten im Bürgerbüro"));
    }

    @Test
    public void newsitemUuidOpensThatArticle() throws Exception {
        System.setProperty("newsitemUuid", "news-item-2");
        // The property is cleared in finally so that a failing start cannot leak it into later
        // tests.
        try {
            start("news-1");
        } finally {
            System.clearProperty("newsitemUuid");
        }
        assertTrue(shown() instanceof NewsDetailFragment);
        assertTrue(texts().contains("Weihnachtsmarkt auf dem Domplatz"));
        // This article has no link, so no "Weiterlesen" control is shown.
        assertFalse(texts().contains("Weiterlesen"));
        // The extra is gone from the intent once the article has opened.
        assertNull(activity.getIntent().getStringExtra("newsitemUuid"));
    }
}
