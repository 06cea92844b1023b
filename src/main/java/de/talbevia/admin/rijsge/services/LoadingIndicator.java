package de.talbevia.admin.rijsge.services;

import android.app.Activity;
import android.app.ProgressDialog;

import de.talbevia.admin.rijsge.R;

/**
 * One progress dialog for the whole app, shown while content loads. Use it on the main thread only.
 */
public class LoadingIndicator {

    /**
     * At most one dialog exists at a time, across all activities.
     */
    private static ProgressDialog dialog;

    /**
     * Shows the indicator over the given activity; does nothing when it is shown already
     * @param activity The activity, nothing is shown if it is null or finishing
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            // The same activity keeps its dialog. A different activity first has the old dialog
            // dismissed, then gets a new one.
            if (dialog.getOwnerActivity() == activity) {
                return;
            }
            hide();
        }
        dialog = new ProgressDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setIndeterminate(true);
        // Back cannot close the dialog; only hide() does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Hides the indicator if it is shown
     */
    public static void hide() {
        if (dialog != null) {
            // A dialog of a finishing activity is not dismissed. The reference is cleared either
            // way, so the next show() builds a new dialog.
            if (dialog.isShowing() && !dialog.getOwnerActivity().isFinishing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
