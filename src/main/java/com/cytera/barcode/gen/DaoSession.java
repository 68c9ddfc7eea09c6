/*
 * Holds one DAO per entity table for a single session over a shared database. For each table the
 * constructor clones the config from the map DaoMaster built, sets the clone's identity scope,
 * builds the DAO from it and registers that DAO under its entity class. The inherited generic
 * methods then reach the right DAO for a given object. The three getters return these same DAO
 * instances for the whole life of the session.
 */
package com.cytera.barcode.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.cytera.barcode.sqlitebean.FunctionEightCheckBaseInfoInSQLite;
import com.cytera.barcode.sqlitebean.FunctionEightCheckNeedCheckInfoInSQLite;
import com.cytera.barcode.sqlitebean.PrintInSQLite;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig functionEightCheckBaseInfoInSQLiteDaoConfig;
    private final DaoConfig functionEightCheckNeedCheckInfoInSQLiteDaoConfig;
    private final DaoConfig printInSQLiteDaoConfig;

    private final FunctionEightCheckBaseInfoInSQLiteDao functionEightCheckBaseInfoInSQLiteDao;
    private final FunctionEightCheckNeedCheckInfoInSQLiteDao functionEightCheckNeedCheckInfoInSQLiteDao;
    private final PrintInSQLiteDao printInSQLiteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that setting the identity scope gives this session its own entity cache and
        // leaves DaoMaster's shared config untouched.
        functionEightCheckBaseInfoInSQLiteDaoConfig = daoConfigMap.get(FunctionEightCheckBaseInfoInSQLiteDao.class).clone();
        // With IdentityScopeType.None no entities are cached; with Session a key maps to one
        // object within this session.
        functionEightCheckBaseInfoInSQLiteDaoConfig.initIdentityScope(type);

        functionEightCheckNeedCheckInfoInSQLiteDaoConfig = daoConfigMap.get(FunctionEightCheckNeedCheckInfoInSQLiteDao.class).clone();
        functionEightCheckNeedCheckInfoInSQLiteDaoConfig.initIdentityScope(type);

        printInSQLiteDaoConfig = daoConfigMap.get(PrintInSQLiteDao.class).clone();
        printInSQLiteDaoConfig.initIdentityScope(type);

        // Built only after the configs are ready, since each DAO takes its config when it is
        // constructed.
        functionEightCheckBaseInfoInSQLiteDao = new FunctionEightCheckBaseInfoInSQLiteDao(functionEightCheckBaseInfoInSQLiteDaoConfig, this);
        functionEightCheckNeedCheckInfoInSQLiteDao = new FunctionEightCheckNeedCheckInfoInSQLiteDao(functionEightCheckNeedCheckInfoInSQLiteDaoConfig, this);
        printInSQLiteDao = new PrintInSQLiteDao(printInSQLiteDaoConfig, this);

        // Maps each entity class to its DAO; the session's generic methods find a DAO only through
        // this registration.
        registerDao(FunctionEightCheckBaseInfoInSQLite.class, functionEightCheckBaseInfoInSQLiteDao);
        registerDao(FunctionEightCheckNeedCheckInfoInSQLite.class, functionEightCheckNeedCheckInfoInSQLiteDao);
        registerDao(PrintInSQLite.class, printInSQLiteDao);
    }

    public FunctionEightCheckBaseInfoInSQLiteDao getFunctionEightCheckBaseInfoInSQLiteDao() {
        return functionEightCheckBaseInfoInSQLiteDao;
    }

    public FunctionEightCheckNeedCheckInfoInSQLiteDao getFunctionEightCheckNeedCheckInfoInSQLiteDao() {
        return functionEightCheckNeedCheckInfoInSQLiteDao;
    }

    public PrintInSQLiteDao getPrintInSQLiteDao() {
        return printInSQLiteDao;
    }

}
