/*
 * Drives the gallery module through the host activity, from the list of galleries to one gallery's
 * image grid, then to the swipeable detail pager and its share chooser. Both helpers read the
 * GridView's adapter positions, not its child views, and count only GalleryImage items, so any
 * other item type never counts as a cell. Each test starts a module by uuid and then acts on the
 * screen. After each step that changes the shown fragment, the test settles before it asserts on
 * shown() or texts().
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryDetailFragment;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryGridFragment;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryListFragment;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage;
import de.talbevia.admin.rijsge.transition.TransitionMode;

public class GalleryTest extends ContentTestBase {

    /** Taps the grid cell showing the image whose src ends as given. */
    private void tapImage(String src) throws InterruptedException {
        GridView grid = find(GridView.class);
        // Suffix matching lets a bare file name such as "gallery-2-2.png" find the item whose src
        // is "/images/gallery-2-2.png". The first match wins.
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof GalleryImage && ((GalleryImage) item).getSrc().endsWith(src)) {
                // The grid itself stands in for the clicked view, and the position is also passed
                // as the row id. A click listener that reads the child view, not the position,
                // would see the wrong view.
                grid.performItemClick(grid, i, i);
                settle();
                return;
            }
        }
        // Fails the test with the missing name instead of letting a later assertion fail on the
        // wrong screen.
        throw new AssertionError("no cell " + src);
    }

    /** The number of image cells in the grid. */
    private int cells() {
        GridView grid = find(GridView.class);
        // Counts adapter items, not laid-out children, so cells beyond the visible area still
        // count.
        int cells = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            cells += grid.getItemAtPosition(i) instanceof GalleryImage ? 1 : 0;
        }
        return cells;
    }

    @Test
    public void listOpensTheGridThenThePagerAndSharesTheImage() throws Exception {
        start("gallery-1");
        // Both gallery rows must appear on the list screen that opens for this module uuid.
        assertTrue(texts().containsAll(java.util.Arrays.asList("Stadtfest 2026", "Unsere Altstadt")));

        // the second row under the header opens its own gallery, also after a pull
        tap("Unsere Altstadt");
        // The second row opens its own grid. This shows the row-to-gallery mapping is not shifted
        // by the header row above it.
        assertTrue(shown() instanceof GalleryGridFragment);
        assertTrue(texts().contains("Ein Rundgang in Bildern"));
        assertEquals(2, cells());
        // The count must still be 2 after the pull, so the reloaded images replace the old ones
        // and are not appended a second time.
        pull();
        assertEquals(2, cells());

        tapImage("gallery-2-2.png");
        assertTrue(shown() instanceof GalleryDetailFragment);
        // The tapped image is the second in its gallery, so the pager must open at index 1 rather
        // than at the first page.
        assertEquals(1, find(ViewPager.class).getCurrentItem());
        assertTrue(texts().contains("Die Kirchgasse"));

        tap("Bild teilen");
        // The share tap must start a chooser, which is the next activity Robolectric recorded. The
        // chooser wraps an ACTION_SEND intent held in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aPulledGridOpensItsNewImagesAndThePagerKeepsItsPagesAfterBack() throws Exception {
        start("gallery-1");
        // The grid is seeded with a JSON that lists only the first image. The second image can
        // therefore come only from the pull, and the tap below proves that images added by a pull
        // can be opened in the pager.
        activity.showFragment(GalleryGridFragment.newInstance("gallery-1", "/content/gallery.json", 1, "Unsere Altstadt",
                new JSONObject("{\"images\":[{\"src\":\"/images/gallery-2-1.png\"}]}"), null, false), TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        pull();
        tapImage("gallery-2-2.png");
        assertTrue(texts().contains("Die Kirchgasse"));

        // Pushing an empty fragment onto the back stack takes the detail pager off screen. Back
        // must then restore it with its pages, so the caption is expected again.
        activity.showFragment(new Fragment(), TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        back();
        assertTrue(texts().toString(), texts().contains("Die Kirchgasse"));
    }

    @Test
    public void aHeaderImageThatIsNoObjectAddsNoHeaderRow() throws Exception {
        start("gallery-1");
        // A null header_image must not be read as a header object. The first row then holds no
        // header image view, and the first gallery title still shows.
        activity.showFragment(GalleryListFragment.newInstance("Bilder", new JSONObject(
                "{\"uuid\":\"gallery-1\",\"parameter\":\"/content/gallery.json\",\"meta\":{\"header_image\":null}}")), TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        assertNull(find(RecyclerView.class).getChildAt(0).findViewById(R.id.recycler_header_image));
        assertTrue(texts().contains("Stadtfest 2026"));
    }

    @Test
    public void aModuleWithOneGalleryOpensItsGridDirectly() throws Exception {
        // A module with a single gallery skips the list screen, so the grid with its two cells is
        // the first screen shown.
        start("gallery-2");
        assertEquals(2, cells());

        tapImage("gallery-3-1.png");
        assertTrue(shown() instanceof GalleryDetailFragment);
        assertTrue(texts().contains("Der Eingang"));
    }
}
