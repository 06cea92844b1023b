/*
 * Holds one stored preview scan as plain fields, for its DAO to read and write. FeatureFlags keeps
 * one row per scanned content: it creates the row on the first scan, and on each rescan it updates
 * the app name and the time.
 */
package de.talbevia.admin.rijsge.database.dao;

/**
 * Database row of a scanned preview code: the scanned content and the name of the previewed app
 */
public class PreviewScan {

    private Long id;
    /**
     * recordScan looks rows up by this exact string, so any difference in the scanned text makes a
     * new row.
     */
    private String content;
    private String appName;
    /** Time of the scan in ms */
    private Long date;
    /**
     * Set to false when the row is created; a rescan of the same content leaves it as it was.
     */
    private Boolean favorite;

    public PreviewScan() {
    }

    public PreviewScan(Long id, String content, String appName, Long date, Boolean favorite) {
        this.id = id;
        this.content = content;
        this.appName = appName;
        this.date = date;
        this.favorite = favorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}
