/*
 * Drives the garbage module end to end, the way a user does from the start screen, against a local
 * test backend. startGarbage starts that backend, fixes its "today" to Monday 2 March 2026 and
 * launches module "garbage-1", so every expected date follows from that day. Tests tap visible
 * texts, read the texts on screen through the inherited helpers, and check the reminders the
 * backend has stored. The offline and pause tests first visit each screen online so it has data to
 * fall back on. The h1200dp qualifier sets the screen height to 1200dp for every test.
 */
package de.talbevia.admin.rijsge.garbage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment.GarbageDistrictDetailFragment;
import de.talbevia.admin.rijsge.modules.garbage.fragment.GarbageReminderFragment;

/** The garbage module's features as a user reaches them from the start, schedules counted from Monday 2 March 2026. */
@Config(qualifiers = "h1200dp")
public class GarbageTest extends AppTestBase {

    /**
     * The backend is started and its day set before launch, because the app loads the overview
     * from it at startup.
     */
    private void startGarbage() throws Exception {
        backend = Start.startBackend("tabs");
        backend.setToday(LocalDate.of(2026, 3, 2));
        activity = Start.launch("garbage-1");
        settle();
    }

    @Test
    public void overviewShowsNextCollectionsAndTheButtons() throws Exception {
        startGarbage();
        // On failure, the message lists every text on screen.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Straße wählen", "Bezirk wählen",
                "Meine Erinnerungen", "Monday: 02.03.2026", "Restmüll", "Bezirk: Nord")));
        tap("Meine Erinnerungen");
        assertTrue(shown() instanceof GarbageReminderFragment);
    }

    @Test
    public void streetListScrollsFastSearchesAndOpensTheStreetsDistrict() throws Exception {
        startGarbage();
        tap("Straße wählen");
        assertTrue(texts().containsAll(Arrays.asList("Ahornweg", "Amselweg")));

        // The fast-scroll container reacts to where it is touched. A press at its bottom-right
        // edge jumps to the end of the list, where the letter "W" and Wiesenweg show.
        View scroller = activity.findViewById(R.id.fragment_garbage_street_scroll_container);
        long now = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                scroller.getWidth() - 1, scroller.getHeight() - 1, 0));
        settle();
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("W", "Wiesenweg")));
        // Releasing ends the drag, so the scroller is not left held during the search that
        // follows.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        search("linden");
        assertTrue(texts().contains("Lindenstraße"));
        assertFalse(texts().contains("Wiesenweg"));
        tap("Lindenstraße");
        assertTrue(shown() instanceof GarbageDistrictDetailFragment);
        // Lindenstraße lies in district Süd, whose first collection after Monday the 2nd is
        // Tuesday the 3rd.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bezirk Süd", "Tuesday: 03.03.2026", "Restmüll")));
    }

    @Test
    public void districtListSearchesAndShowsTheScheduleByDateAndWasteType() throws Exception {
        startGarbage();
        tap("Bezirk wählen");
        assertTrue(texts().containsAll(Arrays.asList("Bezirk Nord", "Bezirk Süd", "Bezirk Altstadt")));
        // "alt" matches Altstadt and drops Nord.
        search("alt");
        assertFalse(texts().contains("Bezirk Nord"));
        tap("Bezirk Altstadt");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bezirk Altstadt", "Wednesday: 04.03.2026",
                "Restmüll", "Thursday: 05.03.2026", "Bioabfall", "Gelber Sack")));
    }

    @Test
    public void remindersChosenForADistrictAreAddedAndRemoved() throws Exception {
        startGarbage();
        tap("Bezirk wählen");
        tap("Bezirk Nord");
        // Rows 0 and 2 of the multi-choice dialog are the waste types with ids 1 and 3, which the
        // backend stores for district 1 once the dialog is dismissed.
        MaterialDialog dialog = openReminderDialog();
        toggle(dialog, 0);
        toggle(dialog, 2);
        dialog.dismiss();
        settle();
        assertEquals(reminders(1L, 1L, 3L), backend.getReminders());

        dialog = openReminderDialog();
        // Reopened, the dialog preselects what the backend holds.
        assertArrayEquals(new Integer[]{0, 2}, dialog.getSelectedIndices());
        // Deselecting row 0 removes variant 1 and keeps 3.
        toggle(dialog, 0);
        dialog.dismiss();
        settle();
        assertEquals(reminders(1L, 3L), backend.getReminders());
        assertArrayEquals(new Integer[]{2}, openReminderDialog().getSelectedIndices());
    }

    @Test
    public void myRemindersListsThemByDistrictAndRemovesOne() throws Exception {
        startGarbage();
        // These reminders are created on the server only, so the reminder screen must load them
        // from it.
        addReminders(1, 1, 3);
        addReminders(2, 4);
        tap("Meine Erinnerungen");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bezirk: Nord", "Restmüll", "Papier",
                "Bezirk: Süd", "Gelber Sack")));

        tap("Gelber Sack");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Map<Long, Set<Long>> expected = reminders(1L, 1L, 3L);
        // The backend keeps district 2 with an empty set instead of dropping it.
        expected.put(2L, new TreeSet<>());
        assertEquals(expected, backend.getReminders());
        assertFalse(texts().contains("Gelber Sack"));
        // The Süd section header disappears together with its last reminder.
        assertFalse(texts().contains("Bezirk: Süd"));
        assertTrue(texts().containsAll(Arrays.asList("Restmüll", "Papier")));
    }

    @Test
    public void offlineEachScreenShowsItsCacheAndSaysSo() throws Exception {
        // Each screen is visited online first so that it has data cached.
        startGarbage();
        addReminders(1, 3);
        tap("Straße wählen");
        back();
        tap("Bezirk wählen");
        tap("Bezirk Nord");
        back();
        back();
        tap("Meine Erinnerungen");
        back();

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each screen must fall back to its cache and show the short
        // offline toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        String offline = activity.getString(R.string.network_unavailable_short);
        tap("Straße wählen");
        assertTrue(texts().contains("Ahornweg"));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        back();
        tap("Bezirk wählen");
        assertTrue(texts().contains("Bezirk Altstadt"));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // The toasts are reset so that the next check sees a new toast and not the one left from
        // the district list.
        ShadowToast.reset();
        tap("Bezirk Nord");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Bezirk Nord", "Monday: 02.03.2026", "Restmüll")));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        back();
        back();
        ShadowToast.reset();
        tap("Meine Erinnerungen");
        assertTrue(texts().containsAll(Arrays.asList("Bezirk: Nord", "Papier")));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        back();
        assertTrue(texts().contains("Bezirk wählen"));
        // The overview, shown again by going back, also says it is offline.
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScreenLoadsAgainWhenItsDataCameWhileTheAppWasPaused() throws Exception {
        startGarbage();
        addReminders(1, 3);
        // Each screen is checked in turn: street list, district list, the first district's
        // schedule, the reminders, and the overview reached by going back.
        openWhilePaused(() -> activity.findViewById(R.id.viewholder_garbage_street_button).performClick(), "Ahornweg");
        back();
        openWhilePaused(() -> activity.findViewById(R.id.viewholder_garbage_district_button).performClick(), "Bezirk Süd");
        openWhilePaused(() -> ((RecyclerView) activity.findViewById(R.id.fragment_garbage_district_list))
                .getChildAt(0).performClick(), "Monday: 02.03.2026");
        back();
        back();
        openWhilePaused(() -> activity.findViewById(R.id.viewholder_garbage_reminder_button).performClick(), "Papier");
        openWhilePaused(activity::onBackPressed, "Bezirk: Nord");
    }

    // ---- helpers ----

    /** Opens a screen, pauses the app until its data has come, resumes it and expects the text on screen. */
    private void openWhilePaused(Runnable open, String expected) throws InterruptedException {
        // Pausing right after opening lets the data arrive while the app is paused. After
        // resuming, the screen must show it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        open.run();
        instrumentation.callActivityOnPause(activity);
        settle();
        instrumentation.callActivityOnResume(activity);
        settle();
        assertTrue(texts().toString(), texts().contains(expected));
    }

    /** Opens the search action and types the query. */
    private void search(String query) throws InterruptedException {
        activity.findViewById(R.id.action_menu_search).performClick();
        settle();
        // The search view is looked up in the window, not by id, after the menu action has
        // expanded it.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        settle();
    }

    private MaterialDialog openReminderDialog() throws InterruptedException {
        tap(activity.getString(R.string.service_garbage_district_detail_reminder_button));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's row at the position. */
    private void toggle(MaterialDialog dialog, int position) throws InterruptedException {
        // A click on a row toggles its selection in the multi-choice list.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * This builds the map of one district and its variant ids, in the shape backend.getReminders()
     * is compared with.
     */
    private static Map<Long, Set<Long>> reminders(Long district, Long... variants) {
        Map<Long, Set<Long>> map = new TreeMap<>();
        map.put(district, new TreeSet<>(Arrays.asList(variants)));
        return map;
    }

    /** Adds reminders through the backend's endpoint, as another device of the user would. */
    private void addReminders(int district, int... variants) throws Exception {
        // The ids are joined with commas, so (1, 3) becomes "1,3".
        StringBuilder ids = new StringBuilder();
        for (int variant : variants) {
            ids.append(ids.length() > 0 ? "," : "").append(variant);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.server_url)
                + "/api/v1.0/mobile/appadmin/garbage/AddReminderMultiple.json").openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // For district 1 and variants 1 and 3 the body is
            // {"id":"garbage-1","district_id":1,"variant_ids":[1,3]}.
            out.write(("{\"id\":\"garbage-1\",\"district_id\":" + district + ",\"variant_ids\":[" + ids + "]}").getBytes("UTF-8"));
        }
        // Reading the response code sends the request and waits for the answer.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null when
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
