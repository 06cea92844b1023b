/*
 * Tests the garbage module's helpers one rule at a time under AppTestBase: date conversion, two
 * schedule tasks parsing the same JSON, adapter filters with their section letters, and the
 * reminder adapter's row removal. The tasks and filters deliver results through the main looper,
 * so each test pumps that looper between short sleeps until the results arrive. Only the last test
 * launches the app ("garbage-1"), because there a removal goes to the backend and to a local JSON
 * cache.
 */
package de.talbevia.admin.rijsge.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.garbage.adapter.GarbageListAdapter;
import de.talbevia.admin.rijsge.modules.garbage.parse.ScheduleParseTask;
import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;
import de.talbevia.admin.rijsge.modules.garbage.reminder.ui.ReminderItemHolder;
import de.talbevia.admin.rijsge.modules.garbagestreet.model.StreetItem;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.District;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.task.ScheduleLoadTask;
import de.talbevia.admin.rijsge.modules.municipal.garbage.street.adapter.StreetAdapter;
import de.talbevia.admin.rijsge.services.DateFormatter;

/** The rules the garbage features rest on: dates, schedule parsing, list search and reminder removal. */
public class GarbageRulesTest extends AppTestBase {

    /**
     * Two days of fixture data. 2 March has one variant (Papier, id 3) in district Nord (id 1),
     * and 3 March has an empty variant array, which is what separates the two schedule tasks
     * below.
     */
    private static final String DAYS = "[{\"date\":{\"date\":\"2026-03-02 00:00:00\"},\"variant\":[{"
            + "\"variant\":{\"id\":3,\"title\":\"Papier\"},\"district\":{\"id\":1,\"title\":\"Nord\"},"
            + "\"waste_type\":{\"id\":3,\"title\":\"Papier\"}}]},"
            + "{\"date\":{\"date\":\"2026-03-03 00:00:00\"},\"variant\":[]}]";

    @Test
    public void datesAreConvertedParsedAndNamed() {
        // The input matches the input pattern, so it is rewritten day-first in the output pattern.
        assertEquals("05.03.2020", DateFormatter.convertDate("2020-03-05 00:00:00", "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.GERMANY));
        // Without a time part the input does not match the input pattern, and convertDate returns
        // the input unchanged.
        assertEquals("2020-03-05", DateFormatter.convertDate("2020-03-05", "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.GERMANY));
        // The pattern gives no weekday, and 5 March 2020 is a Thursday, so the German name is the
        // result.
        assertEquals("Donnerstag", DateFormatter.formatDate("05.03.2020", "dd.MM.yyyy", Locale.GERMANY));
        Calendar day = Calendar.getInstance();
        day.setTime(DateFormatter.parseDate("05.03.2020", "dd.MM.yyyy", Locale.GERMANY));
        // parseDate yields midnight of that day, and Calendar months count from zero, so March is
        // compared as Calendar.MARCH.
        assertEquals(Arrays.asList(2020, Calendar.MARCH, 5, 0), Arrays.asList(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.HOUR_OF_DAY)));
    }

    @Test
    public void overviewKeepsEveryDayWhileTheDistrictScheduleDropsEmptyDays() throws Exception {
        // Both tasks add to this one list, and either may finish first, so the lists are told
        // apart below by their size.
        List<List<ScheduleEntry>> result = new ArrayList<>();
        ScheduleParseTask overview = new ScheduleParseTask(new JSONArray(DAYS), "garbage-1");
        overview.listener = result::add;
        overview.execute("");
        ScheduleLoadTask district = new ScheduleLoadTask(new JSONArray(DAYS), 1, "Nord", "garbage-1");
        district.listener = result::add;
        district.execute("");
        // This waits up to 200 × 10 ms, about two seconds, for both results. On a timeout the
        // result.get(1) below fails.
        for (int i = 0; i < 200 && result.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The overview has three rows (date, variant, date), while the district schedule has two
        // (date, variant). A size of 3 therefore picks the overview.
        List<ScheduleEntry> days = result.get(0).size() == 3 ? result.get(0) : result.get(1);
        List<ScheduleEntry> schedule = result.get(0).size() == 3 ? result.get(1) : result.get(0);
        // The empty 3 March still gets a date row in the overview, right after the variant row of
        // 2 March.
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(days.get(0).isDateRow(), days.get(1).isDateRow(), days.get(2).isDateRow()));
        assertEquals(Arrays.asList("02.03.2026", "Papier", 3, "Nord", "03.03.2026"), Arrays.asList(days.get(0).getDate(),
                days.get(1).getVariantTitle(), days.get(1).getVariantId(), days.get(1).getDistrict(), days.get(2).getDate()));
        // For district 1 the schedule drops 3 March, because that day has no variants.
        assertEquals(2, schedule.size());
        assertEquals(Arrays.asList("02.03.2026", "Papier", "Nord"), Arrays.asList(schedule.get(0).getDate(),
                schedule.get(1).getVariantTitle(), schedule.get(1).getDistrict()));
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAndLettersFollowTheShownStreets() throws Exception {
        List<StreetItem> streets = new ArrayList<>();
        // The lowercase "bahnhofstraße" checks that section letters are upper-cased: position 1
        // gives "B".
        for (String title : new String[]{"Ahornweg", "bahnhofstraße", "Wiesenweg"}) {
            StreetItem street = new StreetItem();
            street.setTitle(title);
            streets.add(street);
        }
        StreetAdapter streetAdapter = new StreetAdapter(streets);
        assertEquals("B", streetAdapter.getSectionName(1));
        // "WEG" matches Ahornweg and Wiesenweg ignoring case. The shown list becomes [Ahornweg,
        // Wiesenweg], so the letter at position 1 turns to "W".
        streetAdapter.getFilter().filter("WEG");
        idle();
        assertEquals(2, streetAdapter.getItemCount());
        assertEquals("W", streetAdapter.getSectionName(1));
        streetAdapter.getFilter().filter("xyz");
        idle();
        // With no match the adapter still reports a row at position 0, with view type 1.
        assertEquals(1, streetAdapter.getItemViewType(0));

        List<District> districts = new ArrayList<>();
        for (String title : new String[]{"Nord", "Altstadt"}) {
            District district = new District();
            district.setTitle(title);
            districts.add(district);
        }
        // The class is written out in full because the imported GarbageListAdapter of the same
        // simple name is the reminder adapter.
        de.talbevia.admin.rijsge.modules.garbage.ui.adapter.GarbageListAdapter districtAdapter =
                new de.talbevia.admin.rijsge.modules.garbage.ui.adapter.GarbageListAdapter(districts);
        // Only "Altstadt" contains "stadt", so one of the two districts remains.
        districtAdapter.getFilter().filter("STADT");
        idle();
        assertEquals(1, districtAdapter.getItemCount());
    }

    @Test
    public void removingTheLastReminderOfADistrictRemovesItsSection() {
        GarbageReminder header = new GarbageReminder();
        header.setHeaderRow(true);
        GarbageReminder nord = new GarbageReminder();
        nord.setSectionRow(true);
        GarbageReminder rest = new GarbageReminder();
        GarbageReminder paper = new GarbageReminder();
        GarbageReminder sued = new GarbageReminder();
        sued.setSectionRow(true);
        GarbageReminder yellow = new GarbageReminder();
        // The layout is header, section Nord with two reminders, then section Süd with its only
        // reminder.
        List<GarbageReminder> items = new ArrayList<>(Arrays.asList(header, nord, rest, paper, sued, yellow));
        GarbageListAdapter adapter = new GarbageListAdapter(items);

        // Paper still sits under Nord, so the section row stays and removeItem returns false.
        assertFalse(adapter.removeItem(rest));
        // Yellow was the only reminder under Süd, so the section row sued goes with it and
        // removeItem returns true.
        assertTrue(adapter.removeItem(yellow));
        assertEquals(Arrays.asList(header, nord, paper), items);
    }

    @Test
    public void aReminderRowReusedBeforeTheServerAnswersKeepsTheRemovedReminder() throws Exception {
        start("garbage-1");
        GarbageReminder header = new GarbageReminder();
        header.setHeaderRow(true);
        GarbageReminder nord = new GarbageReminder();
        nord.setSectionRow(true);
        GarbageReminder paper = reminder(1, 3);
        GarbageReminder unknown = reminder(9, 4);
        // Rows are 0 header, 1 nord, 2 reminder of district 1 variant 1, 3 paper, 4 unknown.
        List<GarbageReminder> items = new ArrayList<>(Arrays.asList(header, nord, reminder(1, 1), paper, unknown));
        GarbageListAdapter adapter = new GarbageListAdapter(items);
        ReminderItemHolder holder = (ReminderItemHolder) adapter.onCreateViewHolder(new LinearLayout(activity), 0);

        // This removes row 2 while the holder is rebound to row 3 (paper) before the answer
        // arrives. The list then becomes header, nord, paper, unknown.
        removeThenRebind(adapter, holder, 2, 3);
        // The reminders of district 1 are cached under a name made of the module id and the
        // district id.
        assertNotNull(new JsonFileReader().readArray("garbage_district_reminder_garbage-1_1"));
        // district 9 is unknown to the server, whose error puts the removed reminder back
        removeThenRebind(adapter, holder, 3, 2);
        // Unknown comes back at its old place after the server's error, and paper, which the
        // holder showed at that moment, stays in the list.
        assertEquals(Arrays.asList(header, nord, paper, unknown), items);
    }

    private static GarbageReminder reminder(int district, int variant) {
        GarbageReminder reminder = new GarbageReminder();
        reminder.setDistrictId(district);
        reminder.setVariantId(variant);
        reminder.setTitle("Art " + variant);
        // Each reminder carries the module's uuid, which the removal sends along with the district
        // and variant ids.
        reminder.setId("garbage-1");
        return reminder;
    }

    /** Removes the row's reminder; the removal binds the holder to another row, as a list does, before the answer. */
    private void removeThenRebind(GarbageListAdapter adapter, ReminderItemHolder holder, int row, int next) throws Exception {
        // The observer rebinds the holder to row `next` as soon as the adapter reports a removal.
        // This imitates a list reusing the row's view before the server replies.
        RecyclerView.AdapterDataObserver rebind = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                adapter.onBindViewHolder(holder, next);
            }
        };
        adapter.registerAdapterDataObserver(rebind);
        adapter.onBindViewHolder(holder, row);
        holder.itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This lets the server request and its answer run through.
        settle();
        // Unregistering keeps this call's rebind from firing on removals made by a later call.
        adapter.unregisterAdapterDataObserver(rebind);
    }

    /**
     * The filters publish their results on the main looper. Since there is no signal to wait for,
     * the looper is pumped for a fixed 20 rounds of 10 ms.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
