package de.talbevia.admin.rijsge.services;

import android.os.AsyncTask;
import android.util.Log;

import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.url.UrlResolver;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.config.CacheState;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAt;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAtDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the json content of a module from the server and keeps it in the file cache under a key
 * (extension "json"), where JsonFileReader reads it back.
 */
public class JsonLoadTask extends AsyncTask<String, Void, Object> {

    /**
     * Gets the loaded content on the main thread
     */
    public interface ContentLoadListener {

        /**
         * @param jsonArray The loaded array, null when nothing was loaded
         */
        void onContentLoaded(JSONArray jsonArray);

        /**
         * @param jsonObject The loaded object, null when nothing was loaded
         */
        void onContentLoaded(JSONObject jsonObject);
    }

    /**
     * Gets the result; set it before execute
     */
    public ContentLoadListener listener;

    private TitanApp app;
    private String cacheKey;
    private boolean force;

    /**
     * Constructor
     * @param app The application
     * @param cacheKey The key of the content in the file cache (the module uuid)
     * @param force true loads the content even if it was loaded less than 15 minutes ago
     */
    public JsonLoadTask(TitanApp app, String cacheKey, boolean force) {
        this.app = app;
        this.cacheKey = cacheKey;
        this.force = force;
    }

    /**
     * @param urls The url of the content, relative to the server or absolute
     * @return the JSONArray or JSONObject loaded, null if it failed or the cache is still fresh
     */
    @Override
    protected Object doInBackground(String... urls) {
        // Only the first url is used; any others are ignored.
        String url = UrlResolver.resolve(this.app.getDefaultConfig(), urls[0]);

        FileCache fileCache = FileCache.getInstance(this.app.getDefaultConfig(), this.app);
        ModuleUpdatedAtDao dao = this.app.getDao().getModuleUpdatedAtDao();
        List<ModuleUpdatedAt> entries = dao.queryBuilder()
                .where(ModuleUpdatedAtDao.Properties.Uuid.eq(this.cacheKey)).build().list();
        // Only the first row for the key is used. With no row, no last update is set and none is
        // stored later.
        ModuleUpdatedAt entry = entries.isEmpty() ? null : entries.get(0);

        CacheState cacheState = new CacheState();
        if (entry != null && entry.getUpdatedAt() != null) {
            cacheState.setLastUpdate(entry.getUpdatedAt().getTime());
        }
        // The download is skipped only when all three hold: not forced, not expired, and the file
        // cached. The null result then reaches the listener exactly like a failure.
        if (!this.force && !cacheState.isExpired() && fileCache.exists(this.cacheKey, "json")) {
            return null;
        }

        try {
            String body = get(url);
            // The body is parsed before it is written, so text that is not valid JSON never
            // replaces the cached file. A leading "[" (after blanks) selects an array.
            Object content = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);

            // The body is stored as received; JsonFileReader reads it back under the same key and
            // "json".
            fileCache.write(this.cacheKey, "json", body.getBytes(StandardCharsets.UTF_8));
            if (entry != null) {
                // The timestamp is set only after the file has been written.
                entry.setUpdatedAt(new Date());
                dao.update(entry);
            }
            return content;
        } catch (IOException | JSONException e) {
            Log.e("JsonLoadTask", "Loading " + url + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof JSONArray) {
            this.listener.onContentLoaded((JSONArray) result);
        } else if (result instanceof JSONObject) {
            this.listener.onContentLoaded((JSONObject) result);
        } else {
            // Both overloads receive null, so a listener that handles only one shape still learns
            // that nothing came.
            this.listener.onContentLoaded((JSONArray) null);
            this.listener.onContentLoaded((JSONObject) null);
        }
    }

    /**
     * GETs a url
     * @param url The url
     * @return the body
     * @throws IOException when there is no answer or the status is not 2xx
     */
    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connection takes at most 10 s to open, and a read waits at most 15 s for data.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request. A non-2xx status becomes an IOException, which
            // doInBackground logs and turns into null.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // The finally block also disconnects after an error status or a failed read.
            connection.disconnect();
        }
    }
}
