/*
 * Stores a module's variant list as a JSON file and reads it back as a map from variant id to
 * title. save serialises the whole JSONArray through FileCache, and load reads an array through
 * JsonFileReader under a key built the same way from the same nid. Nothing is held in memory
 * between the two calls, so each load reads storage again.
 */
package de.talbevia.admin.rijsge.modules.garbage.cache;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.opwoco.android.lunamas.util.FileCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageCache {

    /**
     * Key prefix shared by save and load; nid "12" gives the key "garbage_module_variant_12".
     */
    private static String variantPrefix = "garbage_module_variant";

    private TitanApp app;
    private JsonFileReader storage;

    public GarbageCache() {
        app = TitanApp.getInstance();
        storage = new JsonFileReader();
    }

    public void save(String nid, JSONArray variants) {
        FileCache cache = FileCache.getInstance(app.getDefaultConfig(), app);
        // String.getBytes() with no argument encodes with the platform default charset.
        cache.write(variantPrefix + "_" + nid, "json", variants.toString().getBytes());
    }

    public Map<Integer, String> load(String nid) {
        Map<Integer, String> variants = new HashMap<>();

        // A null array, or one with no elements, gives an empty map rather than null.
        JSONArray arr = storage.readArray(variantPrefix + "_" + nid);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    // An element without an int "id" or a string "title" is skipped. A repeated id
                    // keeps the title that comes later in the array, because HashMap.put replaces
                    // the earlier value.
                    JSONObject variant = arr.getJSONObject(i);
                    variants.put(
                            variant.getInt("id"),
                            variant.getString("title")
                    );
                } catch (JSONException e) {
                }
            }
            Log.d("GarbageHandler", "");
        }

        return variants;
    }
}
