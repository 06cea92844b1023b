/*
 * Checks content rules on objects built straight from JSON, without starting the app; AppTestBase
 * only supplies the Robolectric runner and the TitanApp instance. It covers which contact fields
 * the search matches, how an event's date text is built from either start key, voucher date
 * formatting, and how pruning drops voided marks for vouchers no longer served.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.contacts.adapter.ContactListAdapter;
import de.talbevia.admin.rijsge.modules.content.model.ContentItem;
import de.talbevia.admin.rijsge.modules.event.model.EventListItem;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.modules.voucher.prefs.VoucherPrefs;

public class ContentRulesTest extends AppTestBase {

    @Test
    public void contactSearchMatchesFirstOrLastNameAndAnEmptySearchRestoresTheList() throws Exception {
        // The meta object becomes the first ContentItem, so the list starts with one header row.
        JSONObject module = new JSONObject("{'meta':{'header_image':{'src':'/images/h.png'}}}");
        JSONObject anna = new JSONObject("{'first_name':'Anna','last_name':'Berg','company':'Stadt'}");
        JSONObject jonas = new JSONObject("{'first_name':'Jonas','last_name':'Keller','company':'Stadt'}");
        ArrayList<ContentItem> items = new ArrayList<>(Arrays.asList(new ContentItem(module.getJSONObject("meta"), 1),
                new ContentItem(anna, 1), new ContentItem(jonas, 1)));
        ContactListAdapter adapter = new ContactListAdapter(TitanApp.getInstance(), R.layout.item_module_contact_list,
                items, items, true, module);

        // Mixed case and a match in the middle of the last name still hit, so the search ignores
        // case and matches substrings.
        filter(adapter, "kEl");
        assertEquals(2, adapter.getItemCount()); // header + Jonas Keller
        filter(adapter, "ann");
        assertEquals(2, adapter.getItemCount());
        // The count is 1 because no contact matches; the header drops out and only the empty row
        // remains.
        filter(adapter, "Stadt"); // the company is not searched: only the empty row
        assertEquals(1, adapter.getItemCount());
        filter(adapter, "");
        // Clearing the search restores the header plus both contacts, 3 rows in all.
        assertEquals(3, adapter.getItemCount()); // one header, not two
    }

    @Test
    public void eventDateTextIsTimedOrFullDayFromEitherStartKey() throws Exception {
        TitanApp app = TitanApp.getInstance();
        // org.json accepts single-quoted keys, which keeps these fixtures short.
        EventListItem timed = new EventListItem(app, new JSONObject("{'time_from':{'date':'2027-01-10 11:00:00'},"
                + "'time_to':{'date':'2027-01-10 14:00:00'}}"), false, false);
        // A timed event shows its start and end, both formatted without the full-day flag and
        // joined by " - ".
        assertEquals(app.formatDate(EventTest.date("2027-01-10 11:00:00"), false) + " - "
                + app.formatDate(EventTest.date("2027-01-10 14:00:00"), false), timed.getDateString(true));
        // appointment_from serves as the start when time_from is absent.
        EventListItem fullDay = new EventListItem(app, new JSONObject("{'appointment_from':{'date':'2027-02-06 00:00:00'},"
                + "'full_day':true}"), false, false);
        // A full-day event shows only its start, formatted with the full-day flag.
        assertEquals(app.formatDate(EventTest.date("2027-02-06 00:00:00"), true), fullDay.getDateString(true));
        assertNull(fullDay.getEndDate());
        // With neither start key present there is no date text, only null.
        assertNull(new EventListItem(app, new JSONObject("{'title':'Ohne Datum'}"), false, false).getDateString(false));
    }

    @Test
    public void voucherDatesAndImageAndPruneKeepsOnlyServedRedeemedVouchers() throws Exception {
        Voucher cafe = new Voucher(new JSONObject("{'uuid':'a','valid_from':{'date':'2026-12-01 00:00:00'},"
                + "'valid_until':{'date':'2027-12-31 23:59:59'}}"));
        // Dates are shown as two-digit day, month and year, separated by dots.
        assertEquals("01.12.26", cafe.getValidFrom());
        assertEquals("31.12.27", cafe.getValidUntil());
        assertNull(cafe.getImage());
        // A missing valid_from gives null rather than a default date.
        assertNull(new Voucher(new JSONObject("{'uuid':'b'}")).getValidFrom());

        VoucherPrefs.markVoided("a");
        VoucherPrefs.markVoided("gone");
        // Pruning keeps voided marks only for the uuids in the given list; the "gone" voucher is
        // not in it, so its mark is removed.
        VoucherPrefs.pruneVouchers(Arrays.asList(cafe));
        assertTrue(VoucherPrefs.isVoided("a"));
        assertFalse(VoucherPrefs.isVoided("gone"));
    }

    private static void filter(ContactListAdapter adapter, String text) throws InterruptedException {
        final boolean[] done = {false};
        // The filter works off the main thread and posts its result to the main looper; the
        // listener sets the flag once the result is published.
        adapter.getFilter().filter(text, count -> done[0] = true);
        // Polls for up to 200 × 10 ms, about two seconds, idling the main looper each time so the
        // posted result can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the filter never finished within that time.
        assertTrue(done[0]);
    }
}
