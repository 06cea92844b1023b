/*
 * Tests the chat module against the backend: history order, sending text with and without a picked
 * image, and an offline refresh that keeps the cached history. One test shows the placeholder for
 * a chat whose configuration lacks the needed parameter. The last test parses ChatMessage JSON
 * directly, including broken dates and empty image paths.
 */
package de.talbevia.admin.rijsge.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.chat.fragment.ChatHistoryFragment;
import de.talbevia.admin.rijsge.modules.chat.model.ChatMessage;
import de.talbevia.admin.rijsge.transition.TransitionMode;

public class ChatTest extends AppTestBase {

    private static final String MODERATOR_NEWEST = "Danke, wir haben die Meldung an den Bauhof weitergegeben.";
    private static final String OWN = "Die Straßenlaterne in der Kirchgasse ist seit Tagen aus.";

    @Test
    public void historyThenWriteWithAndWithoutImageThenRefreshOffline() throws Exception {
        start("chat-1");
        List<String> texts = texts();
        // The history runs oldest to newest, so the user's message comes before the newest
        // moderator reply.
        assertTrue(texts.toString(), texts.indexOf(OWN) >= 0 && texts.indexOf(OWN) < texts.indexOf(MODERATOR_NEWEST));
        RecyclerView list = activity.findViewById(R.id.chat_module_list_view);
        // The intro texts and the app name sit at the top of the history.
        list.scrollToPosition(0);
        settle();
        assertTrue(texts().containsAll(Arrays.asList("Schreiben Sie uns, wir antworten werktags.",
                "Willkommen im Chat mit dem Rathaus Musterstadt!", activity.getString(R.string.app_name))));

        write("Hallo aus dem Test", false);
        // The backend returns the newest message first, at index 0.
        assertEquals("Hallo aus dem Test", backend.getChatMessages("chat-rathaus").get(0).get("text"));
        assertTrue(texts().indexOf(MODERATOR_NEWEST) < texts().indexOf("Hallo aus dem Test"));

        write("Mit Bild", true);
        org.json.simple.JSONObject sent = backend.getChatMessages("chat-rathaus").get(0);
        assertEquals("Mit Bild", sent.get("text"));
        // The uploaded file keeps the picked image's name.
        assertTrue(String.valueOf(sent.get("file")).contains("picked.png"));
        assertTrue(texts().contains("Mit Bild"));

        // offline, pull to refresh keeps the cached history
        backend.stop();
        backend = null;
        SwipeRefreshLayout refresh = activity.findViewById(R.id.ptr_layout);
        // The refresh listener is private, so it is read by reflection and invoked the way a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        settle();
        assertTrue(texts().toString(), texts().contains("Mit Bild"));
        // The failed refresh still clears the spinner.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aChatWithoutParameterShowsThePlaceholder() throws Exception {
        start("chat-1");
        // The config has only a uuid and a type, so the chat shows its empty view.
        activity.showFragment(ChatHistoryFragment.newInstance("Chat", new JSONObject("{\"uuid\":\"chat-2\",\"type\":\"chat\"}")),
                TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        assertTrue(texts().toString(), texts().contains(activity.getString(R.string.titan_empty_view_text)));
    }

    private void write(String text, boolean withImage) throws Exception {
        activity.findViewById(R.id.chat_module_new_message_button).performClick();
        settle();
        if (withImage) {
            // The permission lets the picker open. PickedImage registers an image in the cache dir
            // and answers the pick request with it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            PickedImage.register(RuntimeEnvironment.getApplication().getCacheDir());
            tap(activity.getString(R.string.chat_new_message_add_image));
            PickedImage.answer(activity);
            settle();
        }
        ((EditText) activity.findViewById(R.id.chat_new_message_text)).setText(text);
        tap(activity.getString(R.string.chat_new_message_send));
    }

    @Test
    public void messageReadsSenderDateAndImage() throws Exception {
        ChatMessage message = new ChatMessage(new JSONObject("{\"text\":\"Hallo\",\"is_reply_from_moderator\":true,"
                + "\"created_at\":{\"date\":\"2020-03-05 14:07:09\"},\"file\":{\"src\":\"/images/p.png\"}}"));
        assertTrue(message.isReplyFromModerator());
        // The date is rewritten to day-first with seconds.
        assertEquals("05.03.2020 14:07:09", message.getCreatedAt());
        assertEquals("/images/p.png", message.getFileSrc());

        // This message has no moderator flag, an unparseable date and an empty image path, and
        // each yields false or null.
        ChatMessage own = new ChatMessage(new JSONObject("{\"text\":\"Hi\",\"created_at\":{\"date\":\"kaputt\"},\"file\":{\"src\":\"\"}}"));
        assertFalse(own.isReplyFromModerator());
        assertNull(own.getCreatedAt());
        assertNull(own.getFileSrc());
    }
}
