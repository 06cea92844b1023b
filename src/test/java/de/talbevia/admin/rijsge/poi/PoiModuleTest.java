/*
 * Walks the POI module from categories to a category's POIs to a POI's detail, checking address
 * and contact lines. It also checks the search, which filters all POIs and keeps each matching POI
 * under its section header. A third test checks the map, with one info window per POI that opens
 * the detail. rowOf and find locate a list row by its text: find searches the view tree
 * depth-first and rowOf climbs to the list's direct child.
 */
package de.talbevia.admin.rijsge.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.poi.fragments.PoiDetailFragment;
import de.talbevia.admin.rijsge.modules.poi.fragments.PoiMapFragment;

public class PoiModuleTest extends AppTestBase {

    @Test
    public void categoryListOpensTheCategoryAndTheDetailWithAddressAndContact() throws Exception {
        start("poi-1");
        List<String> texts = texts();
        // The start screen lists categories only; a POI title such as Stadtmuseum is not shown
        // yet.
        assertTrue(texts.toString(), texts.contains("Kultur") && texts.contains("Freizeit"));
        assertFalse(texts.contains("Stadtmuseum"));

        tap("Kultur");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Stadtmuseum", "Dom St. Martin")));
        // Hallenbad belongs to another category, so it is absent here.
        assertFalse(texts().contains("Hallenbad"));

        tap("Stadtmuseum");
        assertTrue(shown() instanceof PoiDetailFragment);
        texts = texts();
        // The address lines are joined with CRLF line breaks.
        assertTrue(texts.toString(), texts.contains("Kirchgasse 3\r\n12345 Musterstadt\r\nDeutschland"));
        assertTrue(texts.contains("Telefon: +49 1234 5690"));
        assertTrue(texts.contains("E-Mail: museum@example.org"));
        assertTrue(texts.contains("Di bis So 10 bis 17 Uhr"));
    }

    /** The search runs over all POIs; a section stays exactly when one of its POIs matches, before them. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void searchKeepsMatchingPoisUnderTheirSectionsWithHighlights() throws Exception {
        start("poi-1");
        ((EditText) activity.findViewById(R.id.poi_module_search_edittext)).setText("stadt");
        settle();
        List<String> texts = texts();
        // The query "stadt" matches Stadtmuseum and Stadtpark whatever their case, and each kept
        // section header comes before its POI.
        assertTrue(texts.toString(), texts.indexOf("Kultur") >= 0 && texts.indexOf("Kultur") < texts.indexOf("Stadtmuseum")
                && texts.indexOf("Stadtmuseum") < texts.indexOf("Freizeit") && texts.indexOf("Freizeit") < texts.indexOf("Stadtpark"));
        // POIs that do not match drop out, even though their sections hold other matching POIs.
        assertFalse(texts.contains("Dom St. Martin") || texts.contains("Hallenbad"));
        assertEquals(View.VISIBLE, rowOf("Stadtmuseum").findViewById(R.id.poi_is_highlighted).getVisibility());
        assertEquals(View.GONE, rowOf("Stadtpark").findViewById(R.id.poi_is_highlighted).getVisibility());

        ((EditText) activity.findViewById(R.id.poi_module_search_edittext)).setText("SAUNA");
        settle();
        texts = texts();
        // Hallenbad's title does not contain "sauna", so the search reaches beyond the title, and
        // the upper-case query shows matching ignores case. Kultur goes because none of its POIs
        // match.
        assertTrue(texts.toString(), texts.contains("Hallenbad") && texts.contains("Freizeit"));
        assertFalse(texts.contains("Kultur") || texts.contains("Stadtpark"));
    }

    @Test
    public void mapShowsAMarkerPerPoiAndItsInfoWindowOpensTheDetail() throws Exception {
        start("poi-1");
        activity.findViewById(R.id.poi_module_map_button).performClick();
        settle();
        assertTrue(shown() instanceof PoiMapFragment);
        List<String> texts = texts();
        // Each marker's info window text is the POI title, a newline, then "Details anzeigen".
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Stadtmuseum\nDetails anzeigen",
                "Dom St. Martin\nDetails anzeigen", "Hallenbad\nDetails anzeigen", "Stadtpark\nDetails anzeigen")));

        // Tapping an info window opens that POI's detail.
        tap("Hallenbad\nDetails anzeigen");
        assertTrue(shown() instanceof PoiDetailFragment);
        assertTrue(texts().toString(), texts().contains("Mobil: +49 170 7000000"));
    }

    /**
     * Assumes the title is present: if find returns null, the first getParent call throws a
     * NullPointerException.
     */
    private View rowOf(String title) {
        View view = find(activity.findViewById(R.id.poi_module_list_view), title);
        // Compares by reference with the list view, so the loop stops at the row that is the
        // list's direct child.
        while (view.getParent() != activity.findViewById(R.id.poi_module_list_view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Returns the first match in child order; contentEquals compares the text's characters, so
     * styled text matches a plain string too.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
