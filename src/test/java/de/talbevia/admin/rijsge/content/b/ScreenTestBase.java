package de.talbevia.admin.rijsge.content.b;

import de.talbevia.admin.rijsge.AppTestBase;

/**
 * Opens the screens of the contact, event and voucher modules as the user does, and goes back.
 */
abstract class ScreenTestBase extends AppTestBase {

    /** Taps the row or button showing the text, then lets the screen it opens settle. */
    protected void open(String text) throws InterruptedException {
        tap(text);
    }

    protected void back() throws InterruptedException {
        activity.onBackPressed();
        settle();
    }
}
