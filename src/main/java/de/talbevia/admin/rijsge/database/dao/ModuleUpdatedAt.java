package de.talbevia.admin.rijsge.database.dao;

import java.util.Date;

/**
 * Database row of a module of the config: when its content was loaded last, and whether the
 * current config still has it.
 */
public class ModuleUpdatedAt {

    /**
     * null until the row is inserted, then set to the row id by the DAO.
     */
    private Long id;
    private String uuid;
    private Date updatedAt;
    /**
     * Boxed because the column can be NULL, which reads back as null.
     */
    private Boolean isInConfig;

    public ModuleUpdatedAt() {
    }

    public ModuleUpdatedAt(Long id, String uuid, Date updatedAt, Boolean isInConfig) {
        this.id = id;
        this.uuid = uuid;
        this.updatedAt = updatedAt;
        this.isInConfig = isInConfig;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getIsInConfig() {
        return isInConfig;
    }

    public void setIsInConfig(Boolean isInConfig) {
        this.isInConfig = isInConfig;
    }
}
