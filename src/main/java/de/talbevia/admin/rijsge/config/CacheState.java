/*
 * Keeps mutable cache flags and the time of the last update. isExpired is the only method that
 * derives a value; the rest read or write single fields, with no checks or locking between them.
 */
package de.talbevia.admin.rijsge.config;

/**
 * This class represents the cachestate of the app
 */
public class CacheState {

    private boolean loaded = false;
    private boolean refreshing = false;
    private boolean enabled = true;
    private boolean dirty = false;
    private boolean synced = false;
    /**
     * Starts at 0, so isExpired reports true until setLastUpdate is called with a recent
     * millisecond time.
     */
    private long lastUpdate = 0;
    private boolean locked;


	/**
	 * 
	 * Check, if the update is expired
	 * @return True if we exceeded Expiration-Time
	 */
	public boolean isExpired() {
		// Strictly greater: an age of exactly 900000 ms still counts as fresh, and an update
		// 600000 ms ago gives false.
		if ((System.currentTimeMillis() - lastUpdate) > 900000) {
			// 900000  Millisekunden = 15 Minuten
			return true;
		} else {
			return false;
		}
	}

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }
    
    public boolean isSynced() {
		return synced;
	}
    
    public void setSynced(boolean sync) {
		this.synced = sync;
	}
    
    public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
