/*
 * Tests the Twitter module in two ways. The first goes through the screen started for "twitter-1",
 * fed by the served content. The second builds the Tweet model directly from hand-made JSON. The
 * screen test checks the shown texts and images, that tapping a link or picture label starts a
 * view intent for its address, that scrolling reveals a retweet, and that an empty header_image
 * adds no header row. The model test covers URL removal from the text, the wording of the relative
 * age, an unparsable date and the retweet fields.
 */
package de.talbevia.admin.rijsge.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.twitter.model.Tweet;
import de.talbevia.admin.rijsge.modules.twitter.ui.TwitterModuleFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

public class TwitterTest extends AppTestBase {

    @Test
    public void tweetsFromTheServerShowAndTheirLinksOpen() throws Exception {
        start("twitter-1");
        String base = activity.getString(R.string.server_url);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Stadt Musterstadt"));
        assertTrue(texts.stream().anyMatch(t -> t.trim().equals("Das Bürgerbüro hat ab Januar donnerstags länger geöffnet")));
        // The expected link is built from the server_url resource, so the test follows whatever
        // address that resource names.
        assertTrue(texts.contains(base + "/pages/web.html"));
        assertTrue(texts.contains("pic/buergerbuero"));
        // Only the "vor " prefix is checked, because the exact wording depends on how long before
        // now the served tweet was created.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("vor ")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.twitter_profile_image_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.twitter_image_image_view).getVisibility());

        tap(base + "/pages/web.html");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(base + "/pages/web.html", link.getDataString());
        tap("pic/buergerbuero");
        // Tapping the picture label opens the image address, not the label text itself.
        assertEquals(base + "/images/twitter-1.png", shadowOf(activity).getNextStartedActivity().getDataString());

        ((RecyclerView) activity.findViewById(R.id.twitter_module_list_view)).scrollToPosition(2);
        // After scrolling to position 2 and settling, texts is read again so the checks below see
        // the rows now on screen.
        settle();
        texts = texts();
        assertTrue(texts.toString(), texts.contains("Stadtmarketing"));
        assertTrue(texts.contains("Retweetet von Stadt Musterstadt"));
        assertTrue(texts.contains("Der Weihnachtsmarkt ist eröffnet!"));

        // a header_image without src adds no header row
        activity.showFragment(TwitterModuleFragment.newInstance("Twitter", new JSONObject(
                "{\"uuid\":\"twitter-1\",\"parameter\":\"/content/twitter.json\",\"meta\":{\"header_image\":{}}}")), TransitionMode.REPLACE_WITH_BACKSTACK);
        settle();
        RecyclerView list = activity.findViewById(R.id.twitter_module_list_view);
        // Child 0 is the first row. With header_image given as an empty object, it holds no header
        // image view, so the lookup gives null.
        assertNull(list.getChildAt(0).findViewById(R.id.recycler_header_image));
    }

    /**
     * Builds a Tweet created ageMillis before now, with created_at formatted in English in the
     * given pattern. An age of 0 gives a tweet created at the current instant.
     */
    private static Tweet tweet(String text, long ageMillis) throws Exception {
        String createdAt = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - ageMillis));
        return new Tweet(new JSONObject().put("text", text).put("created_at", createdAt), RuntimeEnvironment.getApplication());
    }

    @Test
    public void tweetTextDropsItsUrlsAndTimeAgoPicksTheUnit() throws Exception {
        // Both the https link and the scheme-less www address are removed; trim is applied because
        // only the remaining words are compared. Text with no link comes back unchanged.
        assertEquals("Neu im Rathaus mehr dazu", tweet("Neu im Rathaus https://t.co/abc mehr dazu www.example.org/x", 0).getText().trim());
        assertEquals("Ohne Link: 5 Euro.", tweet("Ohne Link: 5 Euro.", 0).getText());

        long minute = 60_000L, hour = 60 * minute, day = 24 * hour;
        // The unit follows the age. 40 s already reads as one minute, 70 min as one hour, 20 h as
        // one day, 40 days as one month and 400 days as one year. Larger counts take plurals, such
        // as 5 Stunden or 12 Tagen.
        assertEquals("vor einer Minute", tweet("", 40_000L).getTimeAgo());
        assertEquals("vor 10 Minuten", tweet("", 10 * minute).getTimeAgo());
        assertEquals("vor einer Stunde", tweet("", 70 * minute).getTimeAgo());
        assertEquals("vor 5 Stunden", tweet("", 5 * hour).getTimeAgo());
        assertEquals("vor einem Tag", tweet("", 20 * hour).getTimeAgo());
        assertEquals("vor 12 Tagen", tweet("", 12 * day).getTimeAgo());
        assertEquals("vor einem Monat", tweet("", 40 * day).getTimeAgo());
        assertEquals("vor 6 Monaten", tweet("", 180 * day).getTimeAgo());
        assertEquals("vor einem Jahr", tweet("", 400 * day).getTimeAgo());
        assertEquals("vor 3 Jahren", tweet("", 1100 * day).getTimeAgo());
        // A created_at that does not match the date pattern gives a null age rather than an
        // exception.
        assertNull(new Tweet(new JSONObject().put("created_at", "gestern"), RuntimeEnvironment.getApplication()).getTimeAgo());

        JSONObject retweet = new JSONObject().put("user", new JSONObject().put("name", "Stadt"))
                .put("retweeted_status", new JSONObject().put("text", "Original").put("user", new JSONObject().put("name", "Verein")));
        Tweet tweet = new Tweet(retweet, RuntimeEnvironment.getApplication());
        // When retweeted_status is present, the user name and text come from the inner object, and
        // the outer user becomes the retweeter.
        assertTrue(tweet.isRetweet());
        assertEquals("Verein", tweet.getUserName());
        assertEquals("Stadt", tweet.getRetweeterName());
        assertEquals("Original", tweet.getText());
    }
}
