package de.talbevia.admin.rijsge.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.robolectric.shadows.ShadowDialog;

import de.talbevia.admin.rijsge.activity.MainActivity;

/**
 * What the device does for the scanner screens under Robolectric: grants the camera, hands a scan back as the
 * zxing scanner activity would, long-presses a list row and picks an entry of the dialog then shown.
 */
final class Scans {

    /**
     * Static helpers only.
     */
    private Scans() {
    }

    /** Taps the scan button (camera granted) and answers the started scanner with the scanned contents. */
    static void scan(MainActivity activity, int scanButton, String contents) {
        // Granted first, so the click starts the scanner directly instead of asking for the
        // camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(scanButton).performClick();
        // Throws a NullPointerException if the click started nothing; the check below only catches
        // a different activity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intents.Scan.ACTION.equals(started.getAction())) {
            throw new AssertionError("no scanner started: " + started);
        }
        // Answers the very intent that was started, with the result extra the zxing scanner uses.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /** With the camera denied once before, the scan button asks for it again. */
    static void assertCameraAskedAgainAfterADenial(MainActivity activity, int scanButton) {
        // The rationale flag stands in for an earlier denial. The camera is still not granted, so
        // the click must request it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(scanButton).performClick();
        if (shadowOf(activity).getLastRequestedPermission() == null) {
            throw new AssertionError("camera not asked for again");
        }
    }

    /** The list row showing the text. */
    static View row(ListView list, String text) {
        // Only laid-out children are searched, so rows scrolled out of view are never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row showing the text. */
    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // The adapter position is taken from the view, because a child index and an adapter
        // position differ once the list scrolls.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row showing the text, then picks the dialog entry. */
    static void longPressAndPick(ListView list, String text, String entry) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        // Calls the listener directly, which throws if the list has none.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Lets the dialog opened by the long press be shown.
        shadowOf(Looper.getMainLooper()).idle();
        View option = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
        // Climbs from the entry's label up to its clickable container. If the entry is absent,
        // find returns null and this throws.
        while (!option.isClickable()) {
            option = (View) option.getParent();
        }
        option.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
