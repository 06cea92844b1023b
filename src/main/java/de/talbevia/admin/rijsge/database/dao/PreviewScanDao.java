/*
 * Maps PREVIEW_SCAN rows to PreviewScan objects for greenDAO's AbstractDao, keyed by the Long _id
 * column. createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * statement, and the readEntity methods fill an entity from one cursor row starting at a column
 * offset. The Properties ordinals, the createTable column order, the 1-based bind indexes (ordinal
 * plus one) and the cursor offsets must stay in step, so adding or moving a column means changing
 * all four.
 */
package de.talbevia.admin.rijsge.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of the table PREVIEW_SCAN
 */
public class PreviewScanDao extends AbstractDao<PreviewScan, Long> {

    public static final String TABLENAME = "PREVIEW_SCAN";

    /**
     * The columns, in the order of the table
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag; readKey and getKey work on this
         * column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public static final Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public static final Property Date = new Property(3, Long.class, "date", false, "DATE");
        public static final Property Favorite = new Property(4, Boolean.class, "favorite", false, "FAVORITE");
    }

    public PreviewScanDao(DaoConfig config) {
        super(config);
    }

    public PreviewScanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // AUTOINCREMENT makes SQLite hand out ids above any used before, so a deleted scan's id is
        // not given to a new row; FAVORITE holds 1 or 0.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"CONTENT\" TEXT, "
                + "\"APP_NAME\" TEXT, "
                + "\"DATE\" INTEGER, "
                + "\"FAVORITE\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PreviewScan entity) {
        // The statement is reused, so clearing first lets a null field leave its slot unbound,
        // which SQLite stores as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getContent() != null) {
            stmt.bindString(2, entity.getContent());
        }
        if (entity.getAppName() != null) {
            stmt.bindString(3, entity.getAppName());
        }
        if (entity.getDate() != null) {
            stmt.bindLong(4, entity.getDate());
        }
        if (entity.getFavorite() != null) {
            stmt.bindLong(5, entity.getFavorite() ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PreviewScan readEntity(Cursor cursor, int offset) {
        PreviewScan entity = new PreviewScan();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PreviewScan entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any nonzero value reads as true, so 1 gives true and 0 false; a NULL column gives a null
        // Boolean rather than false.
        entity.setFavorite(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(PreviewScan entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null id carries its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PreviewScan entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
