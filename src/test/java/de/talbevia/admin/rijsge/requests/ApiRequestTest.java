/*
 * Sends garbage reminder requests through the default config's request queue and waits for their
 * callbacks. The anonymous request subclasses write into the shared answer field, which send
 * clears beforehand and polls afterwards while advancing the main looper. The first test adds
 * reminders and reads them back; the second leaves out the device id and expects onError with the
 * server's message.
 */
package de.talbevia.admin.rijsge.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;
import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.AddRemindersRequest;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.FetchRemindersRequest;

/**
 * The app's requests through the config's request queue to the backend stand-in, and their answers back through
 * the callbacks on the main thread.
 */
public class ApiRequestTest extends AppTestBase {

    /** The answer delivered to one of a request's callbacks, "success"/"error"/"failure" first. */
    private Object[] answer;

    @Test
    public void addedRemindersComeBackThroughOnSuccessAndAreStored() throws Exception {
        // The field is replaced with a backend started for "tabs", so getReminders below reads the
        // state these requests change.
        backend = Start.startBackend("tabs");
        TitanApp app = TitanApp.getInstance();

        // Adds reminders 2 and 3 under 1 for device "device-1".
        send(new AddRemindersRequest(app, 1, Arrays.asList(2, 3), "device-1") {
            @Override
            public void onSuccess(ApiResponse response) {
                answer = new Object[]{"success", response.getData()};
            }

            @Override
            public void onError(ApiErrorResponse response) {
                answer = new Object[]{"error", response.getErrorMessage()};
            }
        });
        assertEquals("success", answer[0]);
        assertEquals(2, ((JSONObject) answer[1]).getJSONArray("reminder").length());
        // The backend keeps the ids as longs in a sorted set: 1 maps to {2, 3}.
        assertEquals(Collections.singletonMap(1L, new TreeSet<>(Arrays.asList(2L, 3L))), backend.getReminders());

        // Only onSuccess is overridden here, because a successful fetch is the one outcome under
        // test.
        send(new FetchRemindersRequest(app, "device-1") {
            @Override
            public void onSuccess(ApiResponse response) {
                answer = new Object[]{"success", response.getJson()};
            }
        });
        JSONArray districts = ((JSONObject) answer[1]).getJSONArray("districts");
        assertEquals("Nord", districts.getJSONObject(0).getString("title"));
        // The fetched reminders sit under their district, Nord, in the order Bioabfall then
        // Papier.
        JSONArray reminders = districts.getJSONObject(0).getJSONArray("reminders");
        assertEquals("Bioabfall", reminders.getJSONObject(0).getString("title"));
        assertEquals("Papier", reminders.getJSONObject(1).getString("title"));
    }

    @Test
    public void aRequestLackingAParameterComesBackThroughOnError() throws Exception {
        backend = Start.startBackend("tabs");

        // no id: the endpoint answers 400 {"error": "missing id"}, nothing is stored
        send(new AddRemindersRequest(TitanApp.getInstance(), 1, Arrays.asList(2), null) {
            @Override
            public void onSuccess(ApiResponse response) {
                answer = new Object[]{"success"};
            }

            @Override
            public void onError(ApiErrorResponse response) {
                answer = new Object[]{"error", response.getErrorMessage(), response.getResponse()};
            }

            @Override
            public void onFailure(ApiFailureResponse response) {
                answer = new Object[]{"failure", response.getError()};
            }
        });
        assertEquals("error", answer[0]);
        assertEquals("missing id", answer[1]);
        // The raw response body also carries the error text.
        assertTrue(((String) answer[2]).contains("missing id"));
        // The failed request stored nothing.
        assertTrue(backend.getReminders().isEmpty());
    }

    /** Sends the request through the app's queue and runs the main looper until one of its callbacks ran. */
    private void send(BaseRequest request) throws InterruptedException {
        // Cleared first, so an answer left over from an earlier send cannot end the wait at once.
        answer = null;
        TitanApp.getInstance().getDefaultConfig().getRequestQueue().add(request);
        // At most 100 rounds of 50 ms, about 5 seconds of real time. The sleep lets the queue's
        // threads work, and idleFor runs main-looper tasks due within that time, which is where
        // the callbacks run.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("no callback ran", answer != null);
    }
}
