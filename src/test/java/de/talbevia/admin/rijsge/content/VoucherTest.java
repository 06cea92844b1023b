/*
 * Tests the voucher module. The list shows vouchers from the server, and redeeming one takes a
 * confirmation dialog and is stored in VoucherPrefs. That redemption survives a relaunch, while a
 * voided mark for a uuid the server no longer serves is dropped once the list loads. The tall
 * screen qualifier keeps all rows on screen for texts(). onlyRedeemed trims the given list in
 * place, so a list passed to it is changed for the caller too.
 */
package de.talbevia.admin.rijsge.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.host.Start;
import de.talbevia.admin.rijsge.modules.voucher.fragment.VoucherListFragment;
import de.talbevia.admin.rijsge.modules.voucher.prefs.VoucherPrefs;
import de.talbevia.admin.rijsge.transition.TransitionMode;

/**
 * A 2000dp-high screen lets every voucher row lay out at once.
 */
@Config(qualifiers = "h2000dp")
public class VoucherTest extends AppTestBase {

    @Test
    public void redeemAVoucherKeptAcrossRestartsWhileUnservedOnesAreForgotten() throws Exception {
        // Marks a uuid that is absent from the voucher feed, so the test can check that loading
        // the list forgets it.
        VoucherPrefs.markVoided("voucher-withdrawn");
        start("voucher-1");
        List<String> t = texts();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("10 % im Café am Markt", "Gültig: 01.12.26 bis 31.12.27",
                "Freier Eintritt ins Stadtmuseum", "2 für 1 im Hallenbad")));
        // No voucher starts out redeemed.
        assertFalse(t.contains("Eingelöst"));
        assertFalse(VoucherPrefs.isVoided("voucher-withdrawn"));

        tap("10 % im Café am Markt");
        assertTrue(texts().contains("Einmal einlösbar pro Besuch."));
        // Redeeming takes two steps, the void button and then the positive button of the
        // confirmation dialog. Only after both do the toast and the devalued screen appear.
        activity.findViewById(R.id.voucher_void_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Der Gutschein wurde eingelöst.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voucher_devalued_screen).getVisibility());
        // The redeem control is gone once the voucher is used up.
        assertFalse(texts().contains("Gutschein einlösen"));

        // A fresh launch must read the redemption back from storage.
        activity = Start.launch("voucher-1");
        settle();
        // Exactly one "Eingelöst" label means only the redeemed voucher is marked.
        assertEquals(Collections.singletonList("Eingelöst"), onlyRedeemed(texts()));
        tap("10 % im Café am Markt");
        assertTrue(texts().contains("Eingelöst"));
        assertFalse(texts().contains("Gutschein einlösen"));
    }

    @Test
    public void aHeaderImageWithoutSourceOrNotAnObjectAddsNoHeaderRow() throws Exception {
        start("voucher-1");
        for (String header : new String[]{"{}", "null"}) {
            activity.showFragment(VoucherListFragment.newInstance("Gutscheine", new JSONObject("{\"uuid\":\"voucher-1\","
                    + "\"parameter\":\"/content/vouchers.json\",\"meta\":{\"header_image\":" + header + "}}")), TransitionMode.REPLACE);
            settle();
            // Three rows means neither an empty object nor null added a header row.
            assertEquals(3, ((RecyclerView) activity.findViewById(R.id.voucher_module_list_view)).getAdapter().getItemCount());
        }
    }

    private static List<String> onlyRedeemed(List<String> texts) {
        // retainAll keeps every matching entry, duplicates included. The result therefore shows
        // how many labels appeared: [A, Eingelöst, B] becomes [Eingelöst].
        texts.retainAll(Collections.singleton("Eingelöst"));
        return texts;
    }
}
