/*
 * Keeps one lazily created DaoMaster and DaoSession over the SQLiteDatabase held in
 * DBManager.database; CityModel and HospitalModel take their DAOs from this session.
 */
package cn.sysarel.mt.db;

import android.database.sqlite.SQLiteDatabase;

import cn.sysarel.mt.DBManager;
import cn.sysarel.mt.database.dao.DaoMaster;
import cn.sysarel.mt.database.dao.DaoSession;

public class DbHelperOutBase {
    private static DbHelperOutBase instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * The initializer runs before the constructor body, so DBManager.database must already be open
     * when the first instance is built, and a later change to it is not picked up.
     */
    private SQLiteDatabase db = DBManager.database;

    public static synchronized DbHelperOutBase getInstance() {
        if (instance == null) {
            instance = new DbHelperOutBase();
        }
        return instance;
    }

    /**
     * The constructor is public, so calling it directly bypasses getInstance and creates a second,
     * separate session.
     */
    public DbHelperOutBase() {
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

}
