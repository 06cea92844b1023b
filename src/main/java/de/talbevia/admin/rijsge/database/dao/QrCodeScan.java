/*
 * Plain holder for one QR_CODE_SCAN row, filled and read by QrCodeScanDao: an id that stays null
 * until the row is inserted, the scanned text, the scan time and a favourite flag. Every field is
 * a boxed type, so null stands for a NULL column.
 */
package de.talbevia.admin.rijsge.database.dao;

/**
 * Database row of a scanned QR code
 */
public class QrCodeScan {

    private Long id;
    private String value;
    /** Time of the scan in ms */
    private Long date;
    private Boolean isFavorite;

    public QrCodeScan() {
    }

    public QrCodeScan(Long id, String value, Long date, Boolean isFavorite) {
        this.id = id;
        this.value = value;
        this.date = date;
        this.isFavorite = isFavorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
