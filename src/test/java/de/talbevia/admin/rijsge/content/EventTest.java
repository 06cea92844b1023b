/*
 * Opens the event module and checks that events appear sorted by start, with one heading per
 * month. It then opens a timed event to check its from and to lines, place and link intent, and
 * goes back to open a full-day event. The date helper parses the server's date format and is
 * shared with ContentRulesTest.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;

/**
 * A tall screen keeps every heading and event row laid out, so all their texts can be read.
 */
@Config(qualifiers = "h2000dp")
public class EventTest extends AppTestBase {

    @Test
    public void eventListInSectionsToDetailWithDatesPlaceAndLink() throws Exception {
        start("event-1");
        TitanApp app = TitanApp.getInstance();
        Date newYear = date("2027-01-10 11:00:00");
        Date openDay = date("2027-02-06 00:00:00");
        // The expected month heading uses the default locale, so it matches the text the list
        // shows in the test run.
        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // served unsorted: sorted by start, one section per month
        List<String> t = texts();
        // Expected order: each month heading, its events, and each event's formatted date text,
        // all in sequence.
        List<String> order = Arrays.asList(month.format(newYear), "Neujahrsempfang", app.formatDate(newYear, false),
                "Wochenmarkt", month.format(openDay), "Tag der offenen Tür", app.formatDate(openDay, true));
        for (int i = 1; i < order.size(); i++) {
            assertTrue(t.toString(), t.indexOf(order.get(i - 1)) >= 0 && t.indexOf(order.get(i - 1)) < t.indexOf(order.get(i)));
        }

        tap("Neujahrsempfang");
        String url = activity.getString(R.string.server_url) + "/pages/web.html";
        t = texts();
        // The detail labels its dates "Von" and "Bis" and keeps the \r\n breaks of the served
        // place text.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Neujahrsempfang", "Die Bürgermeisterin lädt alle Bürgerinnen und Bürger ein.",
                "Von " + app.formatDate(newYear, false), "Bis " + app.formatDate(date("2027-01-10 14:00:00"), false),
                "Rathaus, Großer Saal\r\nMarktplatz 1\r\n12345 Musterstadt\r\nDeutschland", url)));
        activity.findViewById(R.id.event_detail_link_button).performClick();
        // The link button must start a VIEW intent whose data is exactly the shown url.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());

        back();
        tap("Tag der offenen Tür");
        t = texts();
        // A full-day event shows its date with the full-day flag and a "Ganztägig" label.
        assertTrue(t.toString(), t.containsAll(Arrays.asList(app.formatDate(openDay, true), "Ganztägig",
                "Feuerwache\r\nBahnhofstraße 20\r\n12345 Musterstadt")));
    }

    static Date date(String text) throws Exception {
        // Locale.US keeps the numeric pattern parsing the same on any default locale; the time is
        // read in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }
}
