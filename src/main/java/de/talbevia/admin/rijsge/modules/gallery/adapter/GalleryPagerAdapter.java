package de.talbevia.admin.rijsge.modules.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryDetailPageFragment;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage2;

import java.util.List;

/**
 * Pager adapter that creates one detail page fragment per image.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Holds the references to each image.
     */
    private List<GalleryImage2> images;

    // --------------------------------------------
    // --- Constructor --------------------
    // --------------------------------------------

    public GalleryPagerAdapter(FragmentManager fm, List<GalleryImage2> images) {
        super(fm);

        this.images = images;
    }

    // --------------------------------------------
    // --- Methods --------------------
    // --------------------------------------------

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is created for each page requested.
        return createDetailFragment(position);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Instantiates a new Fragment of Page that will be displayed depending on the given index.
     * @param  position Position/Index of the image to display.
     * @return The fragment that should be added to the ViewPager.
     */
    public GalleryDetailPageFragment createDetailFragment(int position) {
        // instantiate a new image fragment and return it.
        return GalleryDetailPageFragment.newInstance(images.get(position));
    }

    /**
     * Returns the index of the last image whose source equals src; when none match, it falls back
     * to 0.
     */
    public int positionOf(String src) {
        int matchingIndex = 0;
        for(GalleryImage2 image : images) {
            // indexOf finds the first equal element, so duplicates may report an earlier index
            // than the one being visited.
            matchingIndex = image.getSrc().equals(src) ? images.indexOf(image) : matchingIndex;
        }
        return matchingIndex;
    }
}
