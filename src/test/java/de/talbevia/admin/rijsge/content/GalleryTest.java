package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;

import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryDetailFragment;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryGridFragment;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage;

public class GalleryTest extends ContentTestBase {

    /** Taps the grid cell showing the image whose src ends as given. */
    private void tapImage(String src) throws InterruptedException {
        GridView grid = find(GridView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof GalleryImage && ((GalleryImage) item).getSrc().endsWith(src)) {
                grid.performItemClick(grid, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no cell " + src);
    }

    /** The number of image cells in the grid. */
    private int cells() {
        GridView grid = find(GridView.class);
        int cells = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            cells += grid.getItemAtPosition(i) instanceof GalleryImage ? 1 : 0;
        }
        return cells;
    }

    @Test
    public void listOpensTheGridThenThePagerAndSharesTheImage() throws Exception {
        start("gallery-1");
        assertTrue(texts().containsAll(java.util.Arrays.asList("Stadtfest 2026", "Unsere Altstadt")));

        // the second row under the header opens its own gallery, also after a pull
        tap("Unsere Altstadt");
        assertTrue(shown() instanceof GalleryGridFragment);
        assertTrue(texts().contains("Ein Rundgang in Bildern"));
        assertEquals(2, cells());
        pull();
        assertEquals(2, cells());

        tapImage("gallery-2-2.png");
        assertTrue(shown() instanceof GalleryDetailFragment);
        assertEquals(1, find(ViewPager.class).getCurrentItem());
        assertTrue(texts().contains("Die Kirchgasse"));

        tap("Bild teilen");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aModuleWithOneGalleryOpensItsGridDirectly() throws Exception {
        start("gallery-2");
        assertEquals(2, cells());

        tapImage("gallery-3-1.png");
        assertTrue(shown() instanceof GalleryDetailFragment);
        assertTrue(texts().contains("Der Eingang"));
    }
}
