/*
 * Maps QR_CODE_SCAN rows to QrCodeScan objects for greenDAO's AbstractDao, following the same
 * scheme as PreviewScanDao with four columns: id, value, date and favourite flag. bindValues turns
 * an entity into statement parameters, readEntity reads one cursor row from a column offset, and
 * updateKeyAfterInsert stores the generated id. Property ordinals, the createTable column order,
 * bind indexes and cursor offsets must stay aligned.
 */
package de.talbevia.admin.rijsge.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of the table QR_CODE_SCAN
 */
public class QrCodeScanDao extends AbstractDao<QrCodeScan, Long> {

    public static final String TABLENAME = "QR_CODE_SCAN";

    /**
     * The columns, in the order of the table
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
        public static final Property Date = new Property(2, Long.class, "date", false, "DATE");
        /**
         * Kept in the IS_FAVORITE INTEGER column as 1 or 0, since SQLite has no boolean type.
         */
        public static final Property IsFavorite = new Property(3, Boolean.class, "isFavorite", false, "IS_FAVORITE");
    }

    public QrCodeScanDao(DaoConfig config) {
        super(config);
    }

    public QrCodeScanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"VALUE\" TEXT, "
                + "\"DATE\" INTEGER, "
                + "\"IS_FAVORITE\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, QrCodeScan entity) {
        // Reset before binding so a null field stays NULL instead of keeping a value bound for the
        // previous entity.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getValue() != null) {
            stmt.bindString(2, entity.getValue());
        }
        if (entity.getDate() != null) {
            stmt.bindLong(3, entity.getDate());
        }
        if (entity.getIsFavorite() != null) {
            stmt.bindLong(4, entity.getIsFavorite() ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected QrCodeScan readEntity(Cursor cursor, int offset) {
        QrCodeScan entity = new QrCodeScan();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, QrCodeScan entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // getShort(...) != 0 turns 1 into true and 0 into false; a NULL column stays a null
        // Boolean.
        entity.setIsFavorite(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(QrCodeScan entity, long rowId) {
        // Called after an insert with SQLite's new row id; setting it on the entity lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(QrCodeScan entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
