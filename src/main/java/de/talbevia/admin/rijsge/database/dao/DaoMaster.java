/*
 * Sets up the app's SQLite database through greenDAO. OpenHelper creates the three tables in the
 * file, or drops and rebuilds them on a schema change. A DaoMaster over the opened database
 * registers the three DAO classes, so that newSession can give their configs to a DaoSession.
 */
package de.talbevia.admin.rijsge.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry to the app's database: creates the tables and opens sessions
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * OpenHelper passes this to SQLiteOpenHelper too, so raising it makes an existing file go
     * through onUpgrade and lose every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets an entry in daoConfigMap, and DaoSession looks its DAOs up
        // there, so a new DAO must be added here as well as in the session.
        registerDaoClass(ModuleUpdatedAtDao.class);
        registerDaoClass(QrCodeScanDao.class);
        registerDaoClass(PreviewScanDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ModuleUpdatedAtDao.createTable(db, ifNotExists);
        QrCodeScanDao.createTable(db, ifNotExists);
        PreviewScanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ModuleUpdatedAtDao.dropTable(db, ifExists);
        QrCodeScanDao.dropTable(db, ifExists);
        PreviewScanDao.dropTable(db, ifExists);
    }

    @Override
    public DaoSession newSession() {
        // With session scope, the session keeps loaded entities by key, so loading the same row
        // twice gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file and creates the tables; a newer schema drops the old tables
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The tables are dropped first because onCreate creates them without IF NOT EXISTS.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
