/*
 * Scans preview codes whose values are content paths and checks that the app then shows the
 * preview's content in place of its own. It then checks the list of preview scans: date text,
 * favourites filter, reopening an entry, deleting one entry and then all. The last step reads the
 * DAO to confirm the deletions reached the database.
 */
package de.talbevia.admin.rijsge.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;

/**
 * A screen height of 1200dp lets more list rows fit on screen at once.
 */
@Config(qualifiers = "h1200dp")
public class PreviewScannerTest extends AppTestBase {

    @Test
    public void previewCodeLoadsThePreviewAppWhoseScansAreListedAndReopened() throws Exception {
        start("custom-1");
        // The camera permission check runs before any scan.
        Scans.assertCameraAskedAgainAfterADenial(activity, R.id.scanner_new_scan_button);
        Scans.scan(activity, R.id.scanner_new_scan_button, "/content/preview.json");
        settle();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Kurhaus") && texts.contains("Rathaus Musterstadt"));
        // "Aktuelles" is absent, so the preview content replaced what was shown before.
        assertFalse(texts.contains("Aktuelles"));
        assertTrue(TitanApp.getInstance().getFeatureFlags().isEnabled());

        tap("Vorschau");
        Scans.scan(activity, R.id.scanner_new_scan_button, "/content/preview-2.json");
        settle();
        // A second preview code replaces the first preview's content.
        assertTrue(texts().toString(), texts().contains("Bergfragen"));

        tap("Vorschau");
        texts = texts();
        assertTrue(texts.toString(), texts.indexOf("Vorschau Bergdorf") >= 0
                && texts.indexOf("Vorschau Bergdorf") < texts.indexOf("Vorschau Kurstadt"));
        // Each entry shows its scan time as day.month.year hours:minutes.
        assertTrue(texts.stream().anyMatch(t -> t.matches("Gescannt am \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d Uhr")));

        ListView list = (ListView) activity.findViewById(R.id.previewscanner_listview);
        // Stars one entry, and the favourites tab then lists it alone.
        Scans.row(list, "Vorschau Kurstadt").findViewById(R.id.scan_is_favorite_container).performClick();
        tap("Favoriten");
        assertTrue(texts().contains("Vorschau Kurstadt"));
        assertFalse(texts().contains("Vorschau Bergdorf"));
        tap("Alle");

        Scans.tapRow(list, "Vorschau Kurstadt");
        settle();
        // Reopening the Kurstadt entry loads that preview again, replacing the Bergdorf one.
        assertTrue(texts().toString(), texts().contains("Kurhaus") && !texts().contains("Bergfragen"));

        tap("Vorschau");
        // The list is looked up again because the Vorschau screen was shown anew and the old view
        // is no longer on screen.
        Scans.longPressAndPick(list = (ListView) activity.findViewById(R.id.previewscanner_listview), "Vorschau Bergdorf", "Diesen Eintrag löschen");
        settle();
        assertFalse(texts().contains("Vorschau Bergdorf"));
        assertTrue(texts().contains("Vorschau Kurstadt"));
        Scans.longPressAndPick(list, "Vorschau Kurstadt", "Alle Einträge löschen");
        settle();
        assertFalse(texts().contains("Vorschau Kurstadt"));
        // A count of zero shows that the deletions reached the database and not only the list.
        assertEquals(0, TitanApp.getInstance().getDao().getPreviewScanDao().count());
    }
}
