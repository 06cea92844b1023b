/*
 * Runs the remote UI module against the backend. The first test loads a page, checks its elements,
 * the one request it made and the push tags its actions registered. It then opens a second page
 * and an ajax page, and shows a page whose push tag actions lack config or tags, or have an
 * unknown type, leaving the tags as they were. The second test checks how type names map to
 * ItemType, RequestType and ModuleType values, including under a Turkish default locale.
 */
package de.talbevia.admin.rijsge.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.remote.fragment.RemoteUiFragment;
import de.talbevia.admin.rijsge.transition.ItemType;
import de.talbevia.admin.rijsge.transition.ModuleType;
import de.talbevia.admin.rijsge.transition.RequestType;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

public class RemoteTest extends AppTestBase {

    @Test
    public void pageShowsElementsRunsActionsAndOpensStaticAndAjaxPages() throws Exception {
        start("remote-1");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Willkommen beim Bürgerservice der Stadt Musterstadt.",
                "\uf00d    Dienste", "Termine und Fristen", "Kontakt", "Bürgerbüro", "Standesamt")));
        ViewGroup page = activity.findViewById(R.id.remote_module_linearlayout_scrollable);
        // The page's first element is rendered as an image view.
        assertTrue(page.getChildAt(0) instanceof TitanImageView);
        List<String> requests = backend.getRemoteRequests();
        // Loading the page made exactly one remote request, and it names the page.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("page=buergerservice"));
        // The page's actions registered two push tags.
        assertEquals(new HashSet<>(Arrays.asList("buergerservice", "news")), TitanApp.getInstance().getModuleManager().getPushTags());

        tap("Kontakt");
        assertTrue(texts().contains("Telefon: +49 1234 5670"));

        activity.onBackPressed();
        settle();
        tap("Termine und Fristen");
        // The ajax page's own content is shown.
        assertTrue(texts().containsAll(Arrays.asList("Die nächsten Fristen:", "Hundesteuer", "Grundsteuer")));
        requests = backend.getRemoteRequests();
        assertEquals("", requests.get(requests.size() - 1));
        // Going from two tags to only "buergerservice" shows that "news" was unregistered by the
        // pages opened since.
        assertEquals(Collections.singleton("buergerservice"), TitanApp.getInstance().getModuleManager().getPushTags());

        // Push tag actions without config or tags, and an unknown action, change nothing
        activity.showFragment(RemoteUiFragment.newInstance("Aktionen", new JSONObject("{\"actions\":[{\"type\":\"push_tags_register\"},"
                + "{\"type\":\"push_tags_unregister\",\"config\":{}},{\"type\":\"email\"}]}"), null, 1, 1), TransitionMode.REPLACE);
        // Settling lets the new fragment run its actions before the tags are read.
        settle();
        assertEquals(Collections.singleton("buergerservice"), TitanApp.getInstance().getModuleManager().getPushTags());
    }

    @Test
    public void elementAndActionTypesComeFromTheirNames() {
        assertEquals(ItemType.IMAGE, ItemType.fromString("image"));
        // Matching ignores case, as "Separator" shows, and an unknown name gives null rather than
        // an exception.
        assertEquals(ItemType.SEPARATOR, ItemType.fromString("Separator"));
        assertEquals(ItemType.LIST, ItemType.fromString("list"));
        assertNull(ItemType.fromString("video"));
        assertEquals(RequestType.REQUEST, RequestType.fromString("request"));
        assertEquals(RequestType.PUSH_TAGS_REGISTER, RequestType.fromString("push_tags_register"));
        assertEquals(RequestType.PUSH_TAGS_UNREGISTER, RequestType.fromString("push_tags_unregister"));
        assertNull(RequestType.fromString("email"));

        // The names are upper-cased the same way in a Turkish locale
        Locale locale = Locale.getDefault();
        // With Turkish rules, String.toUpperCase() without a locale turns "i" into a dotted
        // capital İ, so "list" would not match LIST; these asserts require parsing that does not
        // depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(ItemType.LIST, ItemType.fromString("list"));
            assertEquals(RequestType.PUSH_TAGS_REGISTER, RequestType.fromString("push_tags_register"));
            assertEquals(ModuleType.REMOTE_UI, TitanApp.getInstance().getModuleFactory().parseModuleType("remote_ui"));
        } finally {
            // Restores the default locale even when an assert fails, so later tests run under the
            // usual locale.
            Locale.setDefault(locale);
        }
    }
}
