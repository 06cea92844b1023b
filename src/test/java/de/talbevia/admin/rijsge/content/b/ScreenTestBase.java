package de.talbevia.admin.rijsge.content.b;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.AppTestBase;

/**
 * Opens screens holding a ScrollView: under Robolectric a fading scrollbar never finishes fading and redraws the
 * visible window on every frame, so the scrollbars of the new screen are turned off before it settles.
 */
abstract class ScreenTestBase extends AppTestBase {

    /** Taps the row or button showing the text, then lets the screen it opens settle. */
    protected void open(String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        noScrollbars(activity.getWindow().getDecorView());
        settle();
    }

    protected void back() throws InterruptedException {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        noScrollbars(activity.getWindow().getDecorView());
        settle();
    }

    private static void noScrollbars(View view) {
        view.setVerticalScrollBarEnabled(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                noScrollbars(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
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
