/*
 * Tests JsonLoadTask, which fetches a module's JSON for a given uuid and path, caches it and
 * reports it to one of the two overloads of ContentLoadListener. The load helper runs the task and
 * waits until the expected number of callbacks have arrived, resetting the shared results list
 * first. The first load writes the cache and stamps the module's updatedAt. A second unforced load
 * finds the content fresh and answers null to both overloads, and a forced load with no server
 * does the same while keeping the cache.
 */
package de.talbevia.admin.rijsge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.opwoco.android.lunamas.util.FileCache;
import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAt;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.services.JsonLoadTask;

/** Module content: loaded and cached under the module uuid, not reloaded while fresh, null to both callbacks. */
public class JsonLoadTaskTest extends AppTestBase {

    /**
     * Collects callback arguments in order. It is shared by the test and the listener and cleared
     * at the start of each load.
     */
    private final List<Object> results = new ArrayList<>();

    @Test
    public void contentIsCachedAndFailuresAnswerBothCallbacksWithNull() throws Exception {
        TitanApp app = TitanApp.getInstance();
        // The row is inserted without updatedAt, so the first load treats the content as stale and
        // must stamp it.
        ModuleUpdatedAt entry = new ModuleUpdatedAt();
        entry.setUuid("faq-1");
        entry.setIsInConfig(true);
        app.getDao().getModuleUpdatedAtDao().insert(entry);
        backend = Start.startBackend("tabs");

        load(false, 1);
        assertTrue(results.get(0) instanceof JSONArray);
        // The array delivered by the callback has as many entries as the cached file that
        // JsonFileReader reads back.
        assertEquals(((JSONArray) results.get(0)).length(), new JsonFileReader().readArray("faq-1").length());
        assertNotNull(app.getDao().getModuleUpdatedAtDao().load(entry.getId()).getUpdatedAt());

        // Still fresh: nothing is loaded, both callbacks get null and the cache is shown
        load(false, 2);
        // "[null, null]" means the array overload and the object overload were each called once
        // with null.
        assertEquals("[null, null]", results.toString());

        // Forced without a server: both callbacks get null, the cache stays
        backend.stop();
        backend = null;
        load(true, 2);
        // The failed forced load keeps the earlier cached file.
        assertEquals("[null, null]", results.toString());
        assertTrue(FileCache.getInstance(app.getDefaultConfig(), app).exists("faq-1", "json"));
    }

    private void load(boolean force, int answers) throws InterruptedException {
        results.clear();
        JsonLoadTask task = new JsonLoadTask(TitanApp.getInstance(), "faq-1", force);
        task.listener = new JsonLoadTask.ContentLoadListener() {
            @Override
            public void onContentLoaded(JSONArray jsonArray) {
                results.add(jsonArray);
            }

            @Override
            public void onContentLoaded(JSONObject jsonObject) {
                results.add(jsonObject);
            }
        };
        task.execute("/content/faq.json");
        // Waits at most 200 rounds. Each round advances the main looper by 50 ms, so posted
        // callbacks run, then sleeps 20 ms to let the background work go on. It stops as soon as
        // the expected number of answers has arrived. If they never do, the loop just ends and the
        // caller's assertions fail.
        for (int i = 0; i < 200 && results.size() < answers; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
