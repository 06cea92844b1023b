/*
 * Opens the route module and checks its title, address and the static map image URL built from the
 * coordinates. It confirms the navigate dialog, which starts a geo VIEW intent at the same point.
 * It then delivers content to the fragment after another tab was tapped.
 */
package de.talbevia.admin.rijsge.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.route.ui.RouteFragment;

public class RouteTest extends AppTestBase {

    @Test
    public void routeShowsAddressAndStaticMapAndOpensAMapAppAtItsCoordinates() throws Exception {
        start("route-1");
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Rathaus Musterstadt"));
        assertTrue(texts.contains("Marktplatz 1\r\n12345 Musterstadt"));
        // the controller's description names the requested image url
        String map = String.valueOf(((SimpleDraweeView) activity.findViewById(R.id.route_map_image)).getController());
        // The same coordinates serve as the map centre and as the red marker.
        assertTrue(map, map.contains("http://maps.google.com/maps/api/staticmap?center=50.1109,8.6821&zoom=15"
                + "&size=512x300&scale=2&sensor=false&markers=color:red|50.1109,8.6821"));

        activity.findViewById(R.id.route_navigate_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted, so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // In the query the comma is percent-encoded as %2C, and the zoom is 16 rather than the map
        // image's 15.
        assertEquals("geo:50.1109,8.6821?q=50.1109%2C8.6821&z=16", geo.getDataString());

        // a reply that arrives after the user has left the screen
        RouteFragment route = (RouteFragment) shown();
        // Tapping "Aktuelles" moves away from the route screen.
        tap("Aktuelles");
        // The test passes only if handling content for a screen no longer shown throws nothing.
        route.onContentLoaded(new JSONObject());
    }
}
