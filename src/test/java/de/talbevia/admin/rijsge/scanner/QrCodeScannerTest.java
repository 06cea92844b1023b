/*
 * Tests the QR code scanner: a scan opens the result screen, results list newest first, the star
 * filters favourites, and entries can be deleted one at a time or all together. Another test
 * checks that listing follows the stored date rather than insertion order. The last test checks
 * how each kind of scanned value is classified and which intent its button starts. act shows a
 * result screen for a value, taps the named button and returns the next started activity.
 */
package de.talbevia.admin.rijsge.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.database.dao.QrCodeScan;
import de.talbevia.admin.rijsge.database.dao.QrCodeScanDao;
import de.talbevia.admin.rijsge.modules.qrcodescanner.fragment.ScanResultFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

@Config(qualifiers = "h1200dp")
public class QrCodeScannerTest extends AppTestBase {

    @Test
    public void scansOpenTheResultAndAreListedNewestFirstWithFavouritesAndDelete() throws Exception {
        start("qrcode-1");
        assertTrue(texts().contains("Scannen Sie die QR-Codes an den Sehenswürdigkeiten."));
        Scans.assertCameraAskedAgainAfterADenial(activity, R.id.qrcodescanner_new_scan_button);

        Scans.scan(activity, R.id.qrcodescanner_new_scan_button, "https://www.example.org/stadt");
        settle();
        assertTrue(shown() instanceof ScanResultFragment);
        tap("Im Browser öffnen");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The scanned URL is passed unchanged as the intent's data.
        assertEquals("https://www.example.org/stadt", browser.getDataString());
        activity.onBackPressed();
        settle();

        Scans.scan(activity, R.id.qrcodescanner_new_scan_button, "Hallo Welt");
        settle();
        activity.onBackPressed();
        settle();
        List<String> texts = texts();
        // The later scan, "Hallo Welt", is listed first.
        assertTrue(texts.toString(), texts.indexOf("Hallo Welt") < texts.indexOf("https://www.example.org/stadt"));
        // Needed because a missing "Hallo Welt" gives indexOf -1, which would pass the comparison
        // above.
        assertTrue(texts.indexOf("Hallo Welt") >= 0);

        ListView list = (ListView) activity.findViewById(R.id.qrcodescanner_listview);
        Scans.row(list, "https://www.example.org/stadt").findViewById(R.id.scan_is_favorite_container).performClick();
        tap("Favoriten");
        assertTrue(texts().contains("https://www.example.org/stadt"));
        assertFalse(texts().contains("Hallo Welt"));
        tap("Alle");

        Scans.longPressAndPick(list, "Hallo Welt", "Diesen Eintrag löschen");
        settle();
        assertFalse(texts().contains("Hallo Welt"));
        assertTrue(texts().contains("https://www.example.org/stadt"));
        Scans.longPressAndPick(list, "https://www.example.org/stadt", "Alle Einträge löschen");
        settle();
        assertFalse(texts().contains("https://www.example.org/stadt"));
        // Zero rows in the DAO show that "delete all" emptied the table itself.
        assertEquals(0, TitanApp.getInstance().getDao().getQrCodeScanDao().count());
    }

    /** Listed by scan date, newest first, not in stored order; the favourites list follows the star, empty shows the empty row. */
    @Test
    public void scansAreOrderedByDateAndTheFavouritesFollowTheStar() throws Exception {
        QrCodeScanDao dao = TitanApp.getInstance().getDao().getQrCodeScanDao();
        for (String value : new String[]{"zwei", "eins", "drei"}) {
            QrCodeScan scan = new QrCodeScan();
            scan.setValue(value);
            // Inserted as zwei, eins, drei with dates 2000, 1000 and 3000, so newest-first order
            // is drei, zwei, eins, which differs from insertion order.
            scan.setDate(value.equals("eins") ? 1000L : value.equals("zwei") ? 2000L : 3000L);
            scan.setIsFavorite(false);
            dao.insert(scan);
        }
        start("qrcode-1");
        List<String> texts = texts();
        // The first check guards against indexOf -1 for drei, which would make the ordering
        // comparisons pass when it is missing.
        assertTrue(texts.toString(), texts.indexOf("drei") >= 0 && texts.indexOf("drei") < texts.indexOf("zwei")
                && texts.indexOf("zwei") < texts.indexOf("eins"));

        tap("Favoriten");
        // With no favourites, the favourites tab shows its empty row.
        assertTrue(texts().contains("Keine Einträge vorhanden"));
        tap("Alle");
        ListView list = (ListView) activity.findViewById(R.id.qrcodescanner_listview);
        Scans.row(list, "eins").findViewById(R.id.scan_is_favorite_container).performClick();
        tap("Favoriten");
        assertTrue(texts().contains("eins") && !texts().contains("drei"));
        // Unstarring inside the favourites view removes the entry from that view, which falls back
        // to the empty row.
        Scans.row(list, "eins").findViewById(R.id.scan_is_favorite_container).performClick();
        settle();
        assertTrue(texts().contains("Keine Einträge vorhanden") && !texts().contains("eins"));
        // No scan is left marked as favourite in the database.
        assertEquals(0, dao.queryBuilder().where(QrCodeScanDao.Properties.IsFavorite.eq(true)).count());
    }

    /** Web before mail before phone before vCard, else text; each with its button and action. */
    @Test
    public void resultIsClassifiedAndOffersTheMatchingAction() throws Exception {
        start("qrcode-1");
        assertEquals(Intent.ACTION_VIEW, act("www.example.org", "Im Browser öffnen").getAction());
        Intent mail = act("mailto:info@example.org", "E-Mail schreiben");
        assertEquals("mailto", mail.getScheme());
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());
        // A bare e-mail address is classified like a mailto value and gives the same mail intent
        // data.
        assertEquals("info@example.org", act("info@example.org", "E-Mail schreiben").getData().getSchemeSpecificPart());
        Intent dial = act("tel:+49 1234 5690", "Anrufen");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A tel value opens the dialer with the number but does not call.
        assertEquals("+49 1234 5690", dial.getData().getSchemeSpecificPart());
        Intent contact = act("BEGIN:VCARD\nVERSION:3.0\nFN:Max Muster\nEMAIL:max@example.org\nEND:VCARD", "Als Kontakt speichern");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        // The vCard's FN line becomes the contact's name.
        assertEquals("Max Muster", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // the contact permission granted to a result screen made anew (its button not pressed)
        activity.showFragment(ScanResultFragment.newInstance("Scan Ergebnis", "BEGIN:VCARD\nFN:Eva\nEND:VCARD"), TransitionMode.REPLACE);
        settle();
        // Delivers a grant for request code 7 straight to the new fragment. It still starts the
        // insert intent with the vCard's name, so the value comes from the fragment itself and not
        // from a button press.
        shown().onRequestPermissionsResult(7, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Eva", shadowOf(activity).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
        Intent share = act("Treffpunkt am Brunnen", "Text teilen");
        // The started intent may be a chooser that carries the send intent in EXTRA_INTENT, or the
        // send intent itself; the text is read from whichever one holds it.
        assertEquals("Treffpunkt am Brunnen", share.getParcelableExtra(Intent.EXTRA_INTENT) == null
                ? share.getStringExtra(Intent.EXTRA_TEXT)
                : ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent act(String value, String button) throws Exception {
        activity.showFragment(ScanResultFragment.newInstance("Scan Ergebnis", value), TransitionMode.REPLACE);
        settle();
        tap(button);
        return shadowOf(activity).getNextStartedActivity();
    }
}
