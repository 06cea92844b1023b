/*
 * Drives the tab bar on the start screen. After start, the first tab is selected and its news list
 * is shown. Tapping a tab label swaps the shown fragment and moves the selection to that tab's
 * child view. The "More" tab opens a submenu that lists the config's remaining modules. Tabs are
 * addressed by child index, so index 2 is the third tab and index 4 is "More".
 */
package de.talbevia.admin.rijsge.uielements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.event.fragments.EventListFragment;
import de.talbevia.admin.rijsge.modules.news.detail.NewsListFragment;
import de.talbevia.admin.rijsge.modules.submenu.fragment.SubmenuFragment;

public class ApptitanTabbarTest extends AppTestBase {

    @Test
    public void aTabTapShowsItsModuleHighlightedAndMoreListsTheOtherModules() throws Exception {
        start("");
        ApptitanTabbar tabbar = activity.findViewById(R.id.sliding_tabs);
        // four module tabs and "more"; the first tab is opened at the start
        assertEquals(5, tabbar.getChildCount());
        assertTrue(shown() instanceof NewsListFragment);
        assertTrue(tabbar.getChildAt(0).isSelected());

        tap("Veranstaltungen");
        assertTrue(shown() instanceof EventListFragment);
        assertTrue(tabbar.getChildAt(2).isSelected());
        assertFalse(tabbar.getChildAt(0).isSelected());

        tap("More");
        assertTrue(shown() instanceof SubmenuFragment);
        assertTrue(tabbar.getChildAt(4).isSelected());
        assertEquals("More", activity.getSupportActionBar().getTitle());
        // the config's modules less the four tabs, no header row
        int modules = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/config.json")), "UTF-8"))
                .getJSONArray("tabs").length();
        RecyclerView list = shown().getView().findViewById(R.id.sub_module_list_view);
        // The count comes from the same config.json file, so changing the tabs there changes the
        // expectation. With nine entries, for example, the list must hold 9 - 4 = 5 rows.
        assertEquals(modules - 4, list.getAdapter().getItemCount());
        assertTrue(texts().containsAll(Arrays.asList("Bilder", "Stadtportal", "Bürgerservice")));
    }
}
