/*
 * Tests the PDF module. Tapping a row opens a dialog with a negative "open" button and a positive
 * "share" button. The app then fetches the file through the system DownloadManager, stores it in
 * FileCache and starts a chooser. Robolectric's DownloadManager only records requests, so
 * completeDownload does the transfer itself. It copies the file from the test backend to the
 * requested destination, marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE, and
 * only then can the app go on. Tests must call it after each tap that queued a download, or no
 * chooser is started.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import de.opwoco.android.lunamas.util.FileCache;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.pdf.fragment.PdfListFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

public class PdfTest extends ContentTestBase {

    private ShadowDownloadManager downloads() {
        // The shadow of the system DownloadManager, which keeps every enqueued request so the
        // tests can count them and look them up.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Does the DownloadManager's part for the latest request: fetches the file to its destination, reports success. */
    private DownloadManager.Request completeDownload() throws Exception {
        // ShadowDownloadManager keeps its last issued id in the static queueCounter field. Reading
        // it reflectively gives the id of the most recent request, which is the one this helper
        // completes.
        Field counter = ShadowDownloadManager.class.getDeclaredField("queueCounter");
        counter.setAccessible(true);
        long id = (long) counter.get(null);
        DownloadManager.Request request = downloads().getRequest(id);
        // The copy follows the request's own URI and destination path, so the file lands exactly
        // where the app expects to find it.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(shadowOf(request).getDestination().getPath())) {
            out.write(in.readAllBytes());
        }
        // The status is set before the broadcast, so a receiver that queries the request on
        // completion sees it succeeded. The broadcast carries the id so the receiver can match it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        return request;
    }

    /** Taps a row, then the dialog's button (open or share). */
    private void tapAndChoose(String title, int button) throws InterruptedException {
        tap(title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    private Intent chosen() {
        // Takes the next recorded activity, which must be a chooser, and returns the intent it
        // wraps. Each call uses up one started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void openDownloadsOnceThenTheCachedPdfIsShared() throws Exception {
        start("pdf-1");
        // Registers a viewer activity for ACTION_VIEW of application/pdf, so the open path finds
        // an app that can handle PDFs.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        tapAndChoose("Satzung der Stadt Musterstadt", DialogInterface.BUTTON_NEGATIVE);
        // The first open queues exactly one download.
        assertEquals(1, downloads().getRequestCount());
        completeDownload();
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        tapAndChoose("Satzung der Stadt Musterstadt", DialogInterface.BUTTON_POSITIVE);
        // The count stays at 1 after the share, so the share used the cached file and did not
        // download it again.
        assertEquals(1, downloads().getRequestCount());
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // Once the download is done, the loading dialog is hidden again.
        assertFalse("loading indicator hidden", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void urlItemsAreKeyedByTheirHashAndFileItemsByTheirValue() throws Exception {
        start("pdf-1");
        FileCache cache = FileCache.getInstance(TitanApp.getInstance().getDefaultConfig(), activity);
        String url = activity.getString(R.string.server_url) + "/files/gebuehren.pdf";

        tapAndChoose("Gebührenordnung", DialogInterface.BUTTON_POSITIVE);
        completeDownload();
        assertFalse("loading indicator hidden", ShadowDialog.getLatestDialog().isShowing());
        // A row given as a URL is cached under the decimal String.hashCode of the full URL, with
        // the extension "pdf".
        assertTrue(cache.exists(String.valueOf(url.hashCode()), "pdf"));

        tapAndChoose("Abfallkalender 2027", DialogInterface.BUTTON_POSITIVE);
        DownloadManager.Request request = completeDownload();
        // A row given as a file name is downloaded from server_url plus "/files/" and cached under
        // the file name itself.
        assertEquals(activity.getString(R.string.server_url) + "/files/abfallkalender.pdf", shadowOf(request).getUri().toString());
        assertTrue(cache.exists("abfallkalender.pdf", "pdf"));
    }

    @Test
    public void aHeaderImageWithoutSourceOrNotAnObjectAddsNoHeaderRow() throws Exception {
        start("pdf-1");
        // Two header_image variants: an object without src, and a plain string.
        for (String header : new String[]{"{}", "\"/images/pdf-header.png\""}) {
            activity.showFragment(PdfListFragment.newInstance("Dokumente", new JSONObject("{\"uuid\":\"pdf-1\","
                    + "\"parameter\":\"/content/pdf.json\",\"meta\":{\"header_image\":" + header + "}}")), TransitionMode.REPLACE);
            settle();
            // Three rows means no header row was added for either variant.
            assertEquals(3, ((RecyclerView) shown().getView().findViewById(R.id.pdf_module_list_view)).getAdapter().getItemCount());
        }
    }
}
