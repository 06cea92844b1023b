/*
 * Shows that a pull reloads each module's list and rewrites its cached JSON, and that each list is
 * then shown from that cache once the backend is down. LISTS pairs a module uuid with a text that
 * appears in that module's server content. The first loop plants an empty array in each cache
 * before pulling, so the text can only come from fresh data. The second loop relies on the caches
 * the first loop wrote.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.opwoco.android.lunamas.util.FileCache;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.host.Start;

public class RefreshTest extends ContentTestBase {

    private static final String[][] LISTS = {
            {"gallery-1", "Unsere Altstadt"},
            {"news-1", "Weihnachtsmarkt auf dem Domplatz"},
            {"pdf-1", "Gebührenordnung"},
            {"faq-1", "Wie beantrage ich einen Personalausweis?"}};

    @Test
    public void pullReloadsEachListAndOfflineEachShowsItsCache() throws Exception {
        // Starts with no module uuid, which gives an activity and configured app whose FileCache
        // the loop can write to.
        start("");
        FileCache cache = FileCache.getInstance(TitanApp.getInstance().getDefaultConfig(), activity);
        for (String[] list : LISTS) {
            activity = Start.launch(list[0]);
            settle();
            // Overwrites the cache with an empty array after the first render. A pass then proves
            // that the pull, not the launch, brought the text back.
            cache.write(list[0], "json", "[]".getBytes(StandardCharsets.UTF_8));
            pull();
            // The cache file must now hold the server's content.
            assertTrue(list[0], new String(Files.readAllBytes(cache.getFile(list[0], "json").toPath()), StandardCharsets.UTF_8).contains(list[1]));
            assertTrue(list[0], texts().contains(list[1]));
        }

        // With the backend stopped, each launch can only render from the cache written by the
        // pulls above.
        backend.stop();
        backend = null;
        for (String[] list : LISTS) {
            activity = Start.launch(list[0]);
            settle();
            assertTrue(list[0] + " offline: " + texts(), texts().contains(list[1]));
        }
    }
}
