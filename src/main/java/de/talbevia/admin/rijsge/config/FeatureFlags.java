package de.talbevia.admin.rijsge.config;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.opwoco.android.lunamas.url.UrlResolver;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.database.dao.PreviewScan;
import de.talbevia.admin.rijsge.database.dao.PreviewScanDao;
import de.talbevia.admin.rijsge.events.AppEventListener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.util.List;

import org.json.JSONObject;

/**
 * The preview mode: a scanned code names the config of another app, which is shown instead of the
 * app's own config while the flags are on.
 */
public class FeatureFlags {

    private boolean enabled = false;
    private String title;

    /**
     * @return true while a preview config is shown
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the title of the previewed app
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param enabled true turns the preview mode on, false off
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Loads the preview config named by a scanned code, records the scan and shows the previewed app
     * @param activity The activity
     * @param content The scanned content: the url of the preview config, relative to the server or absolute
     */
    public void handleScanContent(final Activity activity, final String content) {
        final TitanApp app = TitanApp.getInstance();
        // Relative content is resolved against the server of the default config.
        String url = UrlResolver.resolve(app.getDefaultConfig(), content);

        // Volley calls both listeners on the main thread.
        app.addRequest(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject config) {
                        // Without a "title" in the config this is "".
                        title = config.optString("title");
                        // Recorded before the switch, with the preview title as the app name.
                        recordScan(app, content, title);
                        setEnabled(true);

                        // The previewed app is built from the start
                        app.getSessionManager().setInitialized(false);
                        // Goes the same way as a loaded config of the app itself.
                        new AppEventListener(app).onConfigLoaded(config);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the flags are left unchanged.
                        LoadingIndicator.hide();
                        Toast.makeText(activity, R.string.network_unavailable_long, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Stores the scan, or brings an earlier scan of the same content up to date
     */
    private void recordScan(TitanApp app, String content, String appName) {
        PreviewScanDao dao = app.getDao().getPreviewScanDao();
        // Matches the exact content. Only the first match is used.
        List<PreviewScan> earlier = dao.queryBuilder().where(PreviewScanDao.Properties.Content.eq(content)).build().list();

        // A new scan gets its content and favorite = false. An earlier scan keeps both, so a
        // favourite mark survives a rescan.
        PreviewScan scan = earlier.isEmpty() ? new PreviewScan() : earlier.get(0);
        if (earlier.isEmpty()) {
            scan.setContent(content);
            scan.setFavorite(false);
        }
        scan.setAppName(appName);
        scan.setDate(System.currentTimeMillis());
        // An earlier scan keeps its id, so its row is overwritten. A new scan has no id and gets a
        // new row.
        dao.insertOrReplace(scan);
    }
}
