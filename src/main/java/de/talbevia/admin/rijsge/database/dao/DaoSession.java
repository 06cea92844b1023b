/*
 * Builds one DAO per table for a session of the database. Each DAO gets its own copy of the config
 * that DaoMaster registered, with the identity scope the master asked for. Each DAO is then
 * registered under its entity class so that the session's generic entity methods find it.
 */
package de.talbevia.admin.rijsge.database.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * A session of the app's database, holding one DAO per table
 */
public class DaoSession extends AbstractDaoSession {

    private final ModuleUpdatedAtDao moduleUpdatedAtDao;
    private final QrCodeScanDao qrCodeScanDao;
    private final PreviewScanDao previewScanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The DAOs are built before they are registered, since registerDao needs the finished
        // instances.
        this.moduleUpdatedAtDao = new ModuleUpdatedAtDao(config(daoConfigMap, ModuleUpdatedAtDao.class, type), this);
        this.qrCodeScanDao = new QrCodeScanDao(config(daoConfigMap, QrCodeScanDao.class, type), this);
        this.previewScanDao = new PreviewScanDao(config(daoConfigMap, PreviewScanDao.class, type), this);

        // The session's generic methods take an entity and use its class to find the DAO, so this
        // maps each row class to its DAO.
        registerDao(ModuleUpdatedAt.class, this.moduleUpdatedAtDao);
        registerDao(QrCodeScan.class, this.qrCodeScanDao);
        registerDao(PreviewScan.class, this.previewScanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Clones the config so the identity scope set up next belongs to this session only, not to
        // the shared config in the master's map.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ModuleUpdatedAtDao getModuleUpdatedAtDao() {
        return moduleUpdatedAtDao;
    }

    public QrCodeScanDao getQrCodeScanDao() {
        return qrCodeScanDao;
    }

    public PreviewScanDao getPreviewScanDao() {
        return previewScanDao;
    }
}
