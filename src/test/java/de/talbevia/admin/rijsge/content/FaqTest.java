/*
 * Tests the FAQ module: the search matches questions and answers regardless of case, shows the
 * empty text when nothing matches, and is reset by the clear control. A found question opens a
 * detail screen whose link button starts a view intent. A second test replaces the list with a
 * module that has no cached content and types before the first load, to check that the loaded list
 * is still filtered.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqDetailFragment;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqListFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

@Config(qualifiers = "h2000dp") // section headings and every question on one screen
public class FaqTest extends ContentTestBase {

    /**
     * The three served questions, each tied to one search term below.
     */
    private static final String OPENING = "Wann hat das Rathaus geöffnet?";
    private static final String ID_CARD = "Wie beantrage ich einen Personalausweis?";
    private static final String LAMP = "Wo melde ich eine defekte Straßenlaterne?";

    /**
     * Types into the first visible EditText of the shown fragment, then settles so the filtered
     * list is drawn.
     */
    private void search(String text) throws InterruptedException {
        find(EditText.class).setText(text);
        settle();
    }

    @Test
    public void searchFindsQuestionsAndAnswersAndTheAnswerOpensItsLink() throws Exception {
        start("faq-1");
        assertEquals("Häufige Fragen", activity.getSupportActionBar().getTitle());
        assertTrue(texts().containsAll(Arrays.asList(OPENING, ID_CARD, LAMP, "Bürgerbüro", "Bauhof")));

        // "passfoto" is not in the shown question, so a hit proves that answers are searched too.
        search("passfoto");
        List<String> shown = texts();
        assertTrue(shown.contains(ID_CARD));
        assertFalse(shown.contains(OPENING) || shown.contains(LAMP));

        // An all-caps query must still match, so the search ignores case.
        search("RATHAUS");
        shown = texts();
        assertTrue(shown.contains(OPENING));
        assertFalse(shown.contains(ID_CARD) || shown.contains(LAMP));

        search("xyz");
        // With no match, the list shows the shared empty-view text rather than nothing.
        assertTrue(texts().contains(activity.getString(R.string.titan_empty_view_text)));

        // Taps the view whose text is this glyph; the field must end up empty and the full list
        // return.
        tap("\uf00d");
        assertEquals("", find(EditText.class).getText().toString());
        assertTrue(texts().containsAll(Arrays.asList(OPENING, ID_CARD, LAMP)));

        search("rathaus");
        tap(OPENING);
        assertTrue(shown() instanceof FaqDetailFragment);
        assertTrue(texts().containsAll(Arrays.asList("Frage", OPENING, "Antwort")));
        // The link button shows its caption in upper case, so it is tapped by that text.
        tap("LINK ÖFFNEN");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.server_url) + "/pages/web.html", view.getDataString());
    }

    @Test
    public void searchTypedBeforeTheFirstLoadFiltersTheLoadedList() throws Exception {
        start("faq-1");
        // The uuid has no cached copy, so this list has no rows until the network load from
        // "parameter" ends.
        activity.showFragment(FaqListFragment.newInstance("FAQ", new JSONObject(
                "{\"uuid\":\"faq-uncached\",\"parameter\":\"/content/faq.json\"}"), 0), TransitionMode.REPLACE);
        // Runs the replace now, so the search helper finds the new fragment's EditText before its
        // load finishes.
        activity.getSupportFragmentManager().executePendingTransactions();
        // A query typed while the list is still empty must still apply once the items arrive.
        search("rathaus");
        List<String> shown = texts();
        assertTrue(shown.contains(OPENING));
        assertFalse(shown.contains(ID_CARD) || shown.contains(LAMP));
    }
}
