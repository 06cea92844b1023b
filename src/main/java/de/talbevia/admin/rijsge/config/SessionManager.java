package de.talbevia.admin.rijsge.config;

/**
 * Remembers whether the navigation was built in this session
 */
public class SessionManager {

    /**
     * Held in memory only. It is reset to false when a new activity is created and when a preview
     * config is loaded.
     */
    private boolean initialized = false;

    /**
     * @return true once the navigation was built
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
