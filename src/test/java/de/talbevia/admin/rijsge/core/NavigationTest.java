/*
 * Follows the app from start to navigation. The activity first shows a loading screen, then the
 * config decides between bottom tabs with a "More" menu and a dashboard grid. Other tests cover
 * submenus, a deep link straight to a module uuid, and Back, which walks the back stack and
 * finishes the activity when the root screen is shown. The first test drives the activity
 * lifecycle by hand, so the loading screen can be seen before the config loads. The other tests go
 * through start().
 */
package de.talbevia.admin.rijsge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.fragments.DashboardFragment;
import de.talbevia.admin.rijsge.fragments.LoadingFragment;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqListFragment;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryListFragment;
import de.talbevia.admin.rijsge.modules.news.detail.NewsListFragment;
import de.talbevia.admin.rijsge.modules.pdf.fragment.PdfListFragment;
import de.talbevia.admin.rijsge.modules.submenu.fragment.SubmenuFragment;

/** The start: loading screen, config, tabs or dashboard, menus, deep links and Back. */
public class NavigationTest extends AppTestBase {

    @Test
    public void startShowsLoadingThenFourTabsAndMoreWithTheFirstTabOpen() throws Exception {
        backend = Start.startBackend("tabs");
        // Only create runs here, so the loading fragment is in place while the later lifecycle
        // steps are still pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Commits pending fragment transactions, so shown() already returns the loading fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof LoadingFragment);
        // The remaining lifecycle steps bring the activity on screen, and settling lets the config
        // load and the first tab open.
        controller.start().postCreate(null).resume().visible();
        settle();

        // Four tabs and "More" are shown; "Bilder" does not fit into the bar and is only listed
        // under More.
        assertTrue(texts().containsAll(Arrays.asList("Aktuelles", "Abfallkalender", "Veranstaltungen", "Rathaus", "More")));
        assertFalse(texts().contains("Bilder"));
        assertTrue(shown() instanceof NewsListFragment);
        assertEquals("Musterstadt", activity.title);
        // The primary theme colour is taken from the loaded config.
        assertEquals(Color.parseColor("#1565C0"), TitanApp.getInstance().getThemeColors().getPrimaryColor());

        tap("More");
        assertTrue(shown() instanceof SubmenuFragment);
        assertTrue(texts().containsAll(Arrays.asList("Bilder", "Stadtportal", "Bürgerportal")));
        tap("Bilder");
        assertTrue(shown() instanceof GalleryListFragment);
    }

    @Test
    public void dashboardShowsAGridOpeningModules() throws Exception {
        start("", "dashboard");
        assertTrue(shown() instanceof DashboardFragment);
        assertTrue(texts().containsAll(Arrays.asList("Aktuelles", "Rathaus", "Bilder")));
        assertFalse(texts().contains("More"));

        GridView grid = activity.findViewById(R.id.dashboard_gridview);
        int bilder = 0;
        // Searches the adapter positions for the "Bilder" entry. If there is none,
        // getItemAtPosition is called past the end and the test fails.
        while (!"Bilder".equals(((DashboardItem) grid.getItemAtPosition(bilder)).getTitle())) {
            bilder++;
        }
        // Clicks with the child view at the found position as the clicked view.
        grid.performItemClick(grid.getChildAt(bilder), bilder, bilder);
        settle();
        assertTrue(shown() instanceof GalleryListFragment);
        // Back from a module opened on the dashboard returns to the dashboard.
        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof DashboardFragment);

        // Back on the dashboard closes the app; opening it again shows the dashboard again
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = Start.launch("");
        settle();
        assertTrue(shown() instanceof DashboardFragment);
    }

    @Test
    public void menuListsItsChildrenAndBackReturnsThroughTheBackStack() throws Exception {
        start("");
        tap("Rathaus");
        assertTrue(shown() instanceof SubmenuFragment);
        assertTrue(texts().containsAll(Arrays.asList("Pressemitteilungen", "Formulare")));

        tap("Formulare");
        assertTrue(shown() instanceof PdfListFragment);
        // Back goes to the menu first, which is on the back stack. The next Back on the menu's
        // root screen finishes the activity.
        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof SubmenuFragment);
        assertTrue(texts().contains("Pressemitteilungen"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithAModuleUuidOpensThatModule() throws Exception {
        // A deep link opens the FAQ module directly. Back then leads to the news list rather than
        // closing the app.
        start("faq-1");
        assertTrue(shown() instanceof FaqListFragment);
        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof NewsListFragment);
    }
}
