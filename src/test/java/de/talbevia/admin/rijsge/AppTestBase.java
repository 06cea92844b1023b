package de.talbevia.admin.rijsge;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.backend.Backend;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

/**
 * Runs the app as the start does: the backend stand-in, then the launcher activity, optionally opening a module
 * through the "moduleUuid" extra; helpers to let the screen settle, read its texts and tap a text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;
    protected MainActivity activity;

    protected MainActivity start(String moduleUuid) throws Exception {
        return start(moduleUuid, "tabs");
    }

    protected MainActivity start(String moduleUuid, String navigation) throws Exception {
        backend = Start.startBackend(navigation);
        activity = Start.launch(moduleUuid);
        settle();
        return activity;
    }

    @After
    public void stopBackend() {
        LoadingIndicator.hide();
        if (backend != null) {
            backend.stop();
        }
    }

    protected void settle() throws InterruptedException {
        Start.settle(activity.getWindow().getDecorView());
    }

    protected List<String> texts() {
        return Start.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses Back, then lets the screen settle. */
    protected void back() throws InterruptedException {
        activity.onBackPressed();
        settle();
    }

    /** Taps the first visible view showing the text (or its nearest clickable parent), then lets the screen settle. */
    protected void tap(String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        }
        // Climbs to the nearest clickable ancestor, since a text view often has no listener of its
        // own. It stops at the root, which is then clicked as it is.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree. The search is depth-first, and the first match in
        // child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares exact characters, so case and leading blanks count.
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
