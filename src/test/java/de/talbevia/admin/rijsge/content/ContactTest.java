/*
 * Drives the contact module through AppTestBase: start opens a module by uuid, texts reads the
 * screen's texts in order, and tap clicks a text and lets the screen settle. The first test checks
 * the section order, the search and the detail screen. The second checks the category template,
 * which lists categories and hides the search. The third checks that each detail action starts its
 * intent, with a chooser only when a contact has more than one number.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;

/**
 * A very tall screen lets the list lay out every row at once, so texts and tap can reach rows
 * below the usual fold.
 */
@Config(qualifiers = "h2000dp")
public class ContactTest extends AppTestBase {

    @Test
    public void listInSectionsBySearchToDetail() throws Exception {
        start("contact-1");
        // served unsorted (Vereine first): sections follow the category weight
        List<String> t = texts();
        // Strings must match the shown texts exactly, including the leading space that some
        // contact rows carry.
        List<String> order = Arrays.asList("Verwaltung", "Dr. Anna Berg", " Jonas Keller", "Bauamt", " Petra Lang", "Vereine", " Karl Wolf");
        for (int i = 1; i < order.size(); i++) {
            // Each neighbouring pair must be present and in order; indexOf takes the first
            // occurrence. With i = 1, the first section heading must appear before the first
            // contact.
            assertTrue(t.toString(), t.indexOf(order.get(i - 1)) >= 0 && t.indexOf(order.get(i - 1)) < t.indexOf(order.get(i)));
        }

        ((EditText) activity.findViewById(R.id.contact_module_search_edittext)).setText("BERG");
        // The search reacts to the text change, so the list is read only after it has settled.
        settle();
        assertTrue(texts().contains("Dr. Anna Berg"));
        // An upper-case query must still match, and contacts of the same section and of other
        // sections must drop out.
        assertFalse(texts().contains(" Jonas Keller") || texts().contains(" Petra Lang"));

        tap("Dr. Anna Berg");
        t = texts();
        // Multi-line fields keep the \r\n breaks from the served data, so the expected strings
        // contain them too.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Dr. Anna Berg", "Stadt Musterstadt\r\nBürgermeisterin",
                "Marktplatz 1\r\n12345 Musterstadt\r\nDeutschland", "Sprechstunde nach Vereinbarung.",
                "+49 1234 5670", "+49 170 1234567", "+49 1234 5679", "buergermeisterin@example.org")));
        assertTrue(t.contains(backendUrl("/pages/web.html")));
    }

    @Test
    public void categoryTemplateListsCategoriesEachOpeningItsContacts() throws Exception {
        start("contact-ext-1");
        List<String> t = texts();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Verwaltung", "Bauamt", "Vereine")));
        assertFalse(t.contains("Dr. Anna Berg"));
        // GONE rather than INVISIBLE: this template shows no search area at all.
        assertEquals(View.GONE, activity.findViewById(R.id.contact_module_search_container).getVisibility());

        tap("Bauamt");
        t = texts();
        assertTrue(t.toString(), t.contains(" Petra Lang"));
        // Tapping a category lists only that category's contacts.
        assertFalse(t.contains("Dr. Anna Berg") || t.contains(" Karl Wolf"));
    }

    @Test
    public void contactActionsStartTheirIntents() throws Exception {
        start("contact-1");
        tap("Dr. Anna Berg");

        // two numbers: a chooser
        activity.findViewById(R.id.action_call_container).performClick();
        // The call action shows its choice as an alert dialog, read back through Robolectric's
        // shadow.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Each item is the phone label, a colon and the number, in the served order.
        assertArrayEquals(new CharSequence[]{"Telefon: +49 1234 5670", "Mobil: +49 170 1234567"}, shadowOf(chooser).getItems());
        // Index 1 picks the second entry, so the dial intent must carry the mobile number.
        shadowOf(chooser).clickOnItem(1);
        assertStarted(Intent.ACTION_DIAL, "tel:+49 170 1234567");

        activity.findViewById(R.id.action_mail_container).performClick();
        assertStarted(Intent.ACTION_SENDTO, "mailto:buergermeisterin@example.org");
        activity.findViewById(R.id.action_web_container).performClick();
        assertStarted(Intent.ACTION_VIEW, backendUrl("/pages/web.html"));

        // The add-to-contacts intent carries the first number as PHONE and the second as
        // SECONDARY_PHONE.
        activity.findViewById(R.id.contacts_add_to_contacts_button).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Dr. Anna Berg", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+49 1234 5670", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("+49 170 1234567", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("buergermeisterin@example.org", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // one number: dialled at once
        back();
        // This contact has a single number, so the call action dials it directly with no dialog.
        tap(" Jonas Keller");
        activity.findViewById(R.id.action_call_container).performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:+49 1234 5671");
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity consumes the queue, so each click must be followed by exactly one
        // check in the same order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // The data is rebuilt from the scheme and the scheme-specific part, so the number is
        // compared in its decoded form, spaces included.
        assertEquals(data, intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart());
    }

    private String backendUrl(String path) {
        // Built from the app's own server_url resource, so the expected links follow whatever
        // server the build points to.
        return activity.getString(R.string.server_url) + path;
    }
}
