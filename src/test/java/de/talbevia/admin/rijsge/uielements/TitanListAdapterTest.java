/*
 * Checks a submenu's recycler list end to end. The menu "menu-1" yields three rows: a header image
 * row at position 0, then item rows whose title and icon glyph come from the module data. Tapping
 * an item pushes its module onto the back stack. A second submenu, built from inline JSON with no
 * children and a null header image, must collapse to the single empty-placeholder row.
 */
package de.talbevia.admin.rijsge.uielements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.pdf.fragment.PdfListFragment;
import de.talbevia.admin.rijsge.modules.submenu.fragment.SubmenuFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

/** The titan list as the submenu uses it: header image row, item rows, placeholder row. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the header image
public class TitanListAdapterTest extends AppTestBase {

    @Test
    public void theSubmenuShowsHeaderImageIconRowsAndTheEmptyRow() throws Exception {
        start("menu-1");
        // The device tells the window it is shown (Robolectric's window session does not): then images load.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        settle();
        RecyclerView list = activity.findViewById(R.id.sub_module_list_view);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Position 0 holds the header, so the first item row is read at adapter position 1 below.
        assertEquals(3, adapter.getItemCount());
        assertEquals(ViewType.TYPE_HEADER.ordinal(), adapter.getItemViewType(0));
        TitanImageView header = activity.findViewById(R.id.recycler_header_image_titan);
        assertEquals(View.VISIBLE, header.getVisibility());
        // This check relies on the visibility dispatch and the settle above, since images load
        // only once the window counts as shown.
        assertTrue("header image loaded from the backend", header.getHierarchy().hasImage());

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Pressemitteilungen", ((ApptitanTextView) row.findViewById(R.id.navigation_list_item_title)).getText().toString());
        ApptitanIconView icon = row.findViewById(R.id.navigation_list_item_icon_textview);
        // The icon is a single icon-font glyph, compared by its code point. The typeface must be
        // the very instance ViewStyle.iconFont returns, not merely an equal one.
        assertEquals(Character.toString((char) 61930), icon.getText().toString());
        assertSame(ViewStyle.iconFont(activity), icon.getTypeface());

        // The count is taken before the tap, so the check below proves the tap added exactly one
        // back-stack entry instead of replacing the submenu.
        int backStack = activity.getSupportFragmentManager().getBackStackEntryCount();
        tap("Formulare");
        assertTrue(shown() instanceof PdfListFragment);
        assertEquals(backStack + 1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // a menu without children and header image (meta's header_image null): only the placeholder row
        activity.showFragment(SubmenuFragment.newInstance("Leer", new JSONObject(
                "{\"uuid\":\"menu-empty\",\"type\":\"menu\",\"children\":[],\"meta\":{\"header_image\":null}}"), false), TransitionMode.REPLACE);
        settle();
        list = shown().getView().findViewById(R.id.sub_module_list_view);
        // Even with nothing to list, the adapter reports one row, of type TYPE_EMPTY, which shows
        // the empty-list title string.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(ViewType.TYPE_EMPTY.ordinal(), list.getAdapter().getItemViewType(0));
        assertTrue(texts().contains(activity.getString(R.string.apptitan_empty_list_title)));
    }
}
