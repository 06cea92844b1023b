package de.talbevia.admin.rijsge.services;

import de.talbevia.admin.rijsge.transition.ModuleType;

import org.json.JSONObject;

/**
 * Checks the app config and its modules
 */
public class ConfigValidator {

    /**
     * A config needs the styles object and the tabs array
     * @param config The app config
     * @return true if the config can be used
     */
    public boolean isValidConfig(JSONObject config) {
        // optJSONObject and optJSONArray return null both for a missing key and for a value of
        // another type, so either fails the check.
        return config != null
                && config.optJSONObject("styles") != null
                && config.optJSONArray("tabs") != null;
    }

    /**
     * A module needs a known type and a uuid
     * @param module The module json
     * @param type The type parsed from the module
     * @return true if the module can be shown
     */
    public boolean isValidModule(JSONObject module, ModuleType type) {
        // A null type fails the check, and optString gives "" for a missing uuid, so a missing
        // uuid and an empty one both fail.
        return module != null
                && type != null
                && !module.optString("uuid").isEmpty();
    }
}
