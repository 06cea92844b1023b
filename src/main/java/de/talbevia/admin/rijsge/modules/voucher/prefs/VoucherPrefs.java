/*
 * Keeps the uuids of voided vouchers as a string set under "voucher_uuid_set" in the private
 * preferences file "voucher_prefs". Every method reads the set fresh and works on a HashSet copy,
 * because the instance returned by getStringSet must not be modified. The two writing methods
 * replace the whole stored set and commit synchronously. Marking adds one uuid. Pruning keeps only
 * uuids that still match a voucher in the given list.
 */
package de.talbevia.admin.rijsge.modules.voucher.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoucherPrefs {

    public static boolean isVoided(String uuid) {
        SharedPreferences preferences = TitanApp.getInstance()
                .getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        Set<String> voidedSet = new HashSet<String>(
                preferences.getStringSet("voucher_uuid_set", new HashSet<String>())
        );
        // Any uuid not in the set, including one never stored, reports false.
        return voidedSet.contains(uuid);
    }

    public static void markVoided(String uuid) {
        SharedPreferences preferences = TitanApp.getInstance()
                .getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> voidedSet = new HashSet<String>(
                preferences.getStringSet("voucher_uuid_set", new HashSet<String>())
        );
        // Adding a uuid that is already stored leaves the set unchanged.
        voidedSet.add(uuid);
        editor.putStringSet("voucher_uuid_set", voidedSet);
        editor.commit();
    }

    // Drops stored uuids that no longer match any of the given vouchers
    public static void pruneVouchers(List<Voucher> vouchers) {
        SharedPreferences preferences = TitanApp.getInstance()
                .getSharedPreferences("voucher_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> toRemoveSet = new HashSet<String>();
        Set<String> voidedSet = new HashSet<String>(
                preferences.getStringSet("voucher_uuid_set", new HashSet<String>())
        );

        // A stored uuid is kept if any voucher matches it, so an empty voucher list removes every
        // stored uuid.
        for (String uuid: voidedSet) {
            boolean shouldRemove = true;
            for (Voucher voucher: vouchers) {
                if (uuid.equals(voucher.getUuid())) {
                    shouldRemove = false;
                }
            }
            if (shouldRemove) {
                toRemoveSet.add(uuid);
            }
        }

        voidedSet.removeAll(toRemoveSet);
        editor.putStringSet("voucher_uuid_set", voidedSet);
        editor.commit();

    }

}
