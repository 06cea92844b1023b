package de.talbevia.admin.rijsge.config;

import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.services.ConfigValidator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the configholder which holds the complete config
 */
public class ConfigHolder {

    private JSONObject config, navigation;
    private JSONObject styles;
    private JSONArray tabs;

    private boolean valid;


    public boolean load(JSONObject loadedConfig) {

        // Validity is cleared first, so any early return leaves the holder marked invalid.
        this.valid = false;

		// If we have no given config
		// try to load it from filecache
        if (loadedConfig == null) {
            JsonFileReader reader = new JsonFileReader();

            // When the feature flags are enabled, the file cache is skipped, so a null input fails
            // unless a config was already held.
            if (!TitanApp.getInstance().getFeatureFlags().isEnabled()) {
                this.config = reader.readObject("config");
            }
            if (this.config == null) {
                // Force config reload
                TitanApp.getInstance().getDefaultConfig().getPreferences().put("lastupdate", "2000-01-01 01:00:00");
                return false;
            }
        } else {
            this.config = loadedConfig;
        }

        // Validate given config
        this.valid = new ConfigValidator().isValidConfig(this.config);

        // Set config data
        this.styles = this.config.optJSONObject("styles");
        // A config without "styles" (an invalid one) has no navigation either.
        this.navigation = (this.styles != null) ? this.styles.optJSONObject("navigation") : null;
        this.tabs = this.config.optJSONArray("tabs");

        // Style and tab fields are set even when validation failed.
        return this.valid;
    }

    /**
     * This function returns the config
     * @return the config
     **/
    public JSONObject getConfig() {
        return this.config;
    }

    /**
     * This function returns the styles
     * @return the styles
     **/
    public JSONObject getStyles() {
        return this.styles;
    }

    /**
     * This function returns the navigation
     * @return the navigation
     **/
    public JSONObject getNavigation() {
        return this.navigation;
    }

    /**
     * This function returns the tabs
     * @return the tabs
     **/
    public JSONArray getTabs() {
        return this.tabs;
    }

    /**
     * This function returns the validation status of the config
     * @return the boolean
     **/
    public boolean isValid() {
        return this.valid;
    }

}
