/*
 * Tests config loading at start. With no server and no cache the retry screen appears, and an
 * offline retry shows the "No network connection" dialog. Once the network is back and a backend
 * runs, a retry loads the config and caches it, and a later start with the server down uses that
 * cache. A second test seeds FileCache files and ModuleUpdatedAt rows to show that a loaded config
 * deletes the cache and row of a uuid it no longer lists. The last test shows that no tabs are set
 * up for an empty module array or for a config holding only empty tabs.
 */
package de.talbevia.admin.rijsge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

import de.opwoco.android.lunamas.util.FileCache;
import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAt;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAtDao;
import de.talbevia.admin.rijsge.events.AppEventListener;
import de.talbevia.admin.rijsge.fragments.NoConfigFragment;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.news.detail.NewsListFragment;

/** Loading the config: retry screen, offline dialog, retry, the cached config; stale module caches. */
public class ConfigLoadingTest extends AppTestBase {

    @Test
    public void withoutServerAndCacheTheRetryScreenLoadsTheConfigOnceTheServerAnswers() throws Exception {
        TitanApp app = TitanApp.getInstance();
        // No backend is started and nothing is cached, so the config cannot load and the retry
        // screen shows.
        activity = Start.launch("");
        settle();
        assertTrue(shown() instanceof NoConfigFragment);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the next retry show the offline dialog instead of
        // trying to load.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tap("Try again");
        assertEquals("No network connection",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The backend serves the "tabs" config, whose first tab opens the news list.
        backend = Start.startBackend("tabs");
        tap("Try again");
        assertTrue(shown() instanceof NewsListFragment);
        assertTrue(texts().contains("Rathaus"));
        // A successful load writes the config to FileCache under "config"/"json".
        assertTrue(FileCache.getInstance(app.getDefaultConfig(), app).exists("config", "json"));

        // The server is down: the next start uses the cached config
        backend.stop();
        backend = null;
        // With the server down, this start can only take its config from the cache written above.
        activity = Start.launch("");
        settle();
        assertTrue(shown() instanceof NewsListFragment);
        assertTrue(texts().contains("Rathaus"));
    }

    @Test
    public void modulesDroppedFromTheConfigLoseTheirCachedContent() throws Exception {
        TitanApp app = TitanApp.getInstance();
        FileCache cache = FileCache.getInstance(app.getDefaultConfig(), app);
        ModuleUpdatedAtDao dao = app.getDao().getModuleUpdatedAtDao();
        // Seeds a cache file and a row marked as in the config for "dropped-1", which the served
        // config does not list, and for "faq-1", which it does.
        for (String uuid : new String[]{"dropped-1", "faq-1"}) {
            cache.write(uuid, "json", "[]".getBytes());
            ModuleUpdatedAt entry = new ModuleUpdatedAt();
            entry.setUuid(uuid);
            entry.setUpdatedAt(new Date());
            entry.setIsInConfig(true);
            dao.insert(entry);
        }

        // Loading the config removes both the file and the row for "dropped-1" and keeps those for
        // "faq-1".
        start("");
        assertFalse(cache.exists("dropped-1", "json"));
        assertTrue(cache.exists("faq-1", "json"));
        assertEquals(0, dao.queryBuilder().where(ModuleUpdatedAtDao.Properties.Uuid.eq("dropped-1")).count());
        assertNotNull(dao.queryBuilder().where(ModuleUpdatedAtDao.Properties.Uuid.eq("faq-1")).unique());
    }

    @Test
    public void tabsWithoutModulesOrAConfigWithoutStylesAreNotSetUp() throws Exception {
        start("");
        TitanApp app = TitanApp.getInstance();
        app.getNavigationHandler().setModules(new JSONArray());
        // With an empty module array, initialize reports false.
        assertFalse(app.getNavigationHandler().initialize());

        // A config whose tabs array is empty, with no other keys, falls back to the no-config
        // screen.
        new AppEventListener(app).onConfigLoaded(new JSONObject("{\"tabs\":[]}"));
        settle();
        assertTrue(shown() instanceof NoConfigFragment);
    }
}
