/*
 * Maps ModuleUpdatedAt rows to the MODULE_UPDATED_AT table for greenDAO. createTable and dropTable
 * give the schema that DaoMaster builds and tears down. bindValues writes an entity into a
 * statement, and readEntity fills one from a cursor, with both using the column order of
 * Properties. After an insert, the new row id is stored back into the entity.
 */
package de.talbevia.admin.rijsge.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO of the table MODULE_UPDATED_AT (one row per module uuid)
 */
public class ModuleUpdatedAtDao extends AbstractDao<ModuleUpdatedAt, Long> {

    public static final String TABLENAME = "MODULE_UPDATED_AT";

    /**
     * The columns, in the order of the table
     */
    public static class Properties {
        /**
         * The first argument is the column's position: readEntity reads the column at offset plus
         * it, and bindValues binds at one more, because statement indexes start at 1.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public static final Property UpdatedAt = new Property(2, Date.class, "updatedAt", false, "UPDATED_AT");
        public static final Property IsInConfig = new Property(3, Boolean.class, "isInConfig", false, "IS_IN_CONFIG");
    }

    public ModuleUpdatedAtDao(DaoConfig config) {
        super(config);
    }

    public ModuleUpdatedAtDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; the uuid is unique, so insertOrReplace replaces the row of a uuid
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With AUTOINCREMENT, SQLite never reuses an _id, even after its row is deleted.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"UUID\" TEXT UNIQUE, "
                + "\"UPDATED_AT\" INTEGER, "
                + "\"IS_IN_CONFIG\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ModuleUpdatedAt entity) {
        // Clearing first means a null field is bound as NULL, not as a value left from the entity
        // bound before.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getUuid() != null) {
            stmt.bindString(2, entity.getUuid());
        }
        if (entity.getUpdatedAt() != null) {
            // Dates are stored as milliseconds since the epoch, and readEntity turns them back
            // into a Date.
            stmt.bindLong(3, entity.getUpdatedAt().getTime());
        }
        if (entity.getIsInConfig() != null) {
            // The boolean is stored as 1 or 0, and readEntity reads any non-zero value as true.
            stmt.bindLong(4, entity.getIsInConfig() ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected ModuleUpdatedAt readEntity(Cursor cursor, int offset) {
        ModuleUpdatedAt entity = new ModuleUpdatedAt();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ModuleUpdatedAt entity, int offset) {
        // Each column that is NULL gives a null field, not 0 or false, so a missing value stays
        // missing.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdatedAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setIsInConfig(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(ModuleUpdatedAt entity, long rowId) {
        // The id SQLite assigned becomes the entity's key, so that later updates and deletes of
        // this object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ModuleUpdatedAt entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
