/*
 * Stand-in for the download builder of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.DownloadBuilder), which no registry serves. Written from its caller
 * PdfListAdapter; the download is done by Android's DownloadManager.
 */
package de.opwoco.android.lunamas;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import de.opwoco.android.lunamas.url.UrlResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and starts one DownloadManager download. The file lands in the app's external files
 * ("Download/&lt;fileKey&gt;.&lt;fileType&gt;"); the receiver gets ACTION_DOWNLOAD_COMPLETE.
 */
public class DownloadBuilder {

    private LunamasConfig config;
    private Context context;
    private String url;
    private String fileKey;
    private String fileType;
    private String title;
    private String description;
    private int notificationVisibility = DownloadManager.Request.VISIBILITY_VISIBLE;
    private BroadcastReceiver receiver;

    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private long downloadId = -1;

    public DownloadBuilder withConfig(LunamasConfig config) {
        this.config = config;
        return this;
    }

    public DownloadBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * @param url the file's url; a relative one is resolved against the config's server root
     */
    public DownloadBuilder withUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadBuilder withFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public DownloadBuilder withFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public DownloadBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * @param visibility one of DownloadManager.Request.VISIBILITY_*
     */
    public DownloadBuilder withNotificationVisibility(int visibility) {
        this.notificationVisibility = visibility;
        return this;
    }

    /**
     * @param receiver registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE when the download starts
     */
    public DownloadBuilder withReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Registers the receiver and enqueues the download.
     * @return "download_started" = "true", or "false" when the download could not be enqueued
     */
    public Map<String, String> start() {
        Map<String, String> statuses = new HashMap<>();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            request = new DownloadManager.Request(Uri.parse(UrlResolver.resolve(config, url)));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(notificationVisibility);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    fileKey + "." + fileType);

            if (receiver != null) {
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }

            downloadId = downloadManager.enqueue(request);
            statuses.put("download_started", "true");
        } catch (RuntimeException e) {
            Log.e("DownloadBuilder", "download not started: " + url, e);
            statuses.put("download_started", "false");
        }
        return statuses;
    }

    /**
     * @return the request of the started download
     */
    public DownloadManager.Request getRequest() {
        return request;
    }

    /**
     * @return the id of the started download, -1 before start
     */
    public long getDownloadId() {
        return downloadId;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * @param uri a file uri, or a content uri of DownloadManager (getUriForDownloadedFile)
     * @return the local path of the downloaded file, null if unknown
     */
    public String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(uri)));
        try {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    return Uri.parse(localUri).getPath();
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
