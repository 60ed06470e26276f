package cn.sysarel.mt.db;

import android.database.sqlite.SQLiteDatabase;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.dao.DaoMaster;
import cn.sysarel.mt.database.dao.DaoSession;

/**
 * Session over the app's own record database (Config.DB.DEF_DB_NAME): records, courses,
 * attachments, sync events and users. Its tables are created on first open.
 */
public class DbHelper {
    private static DbHelper instance;
    private DaoSession daoSession;

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    public DbHelper() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getInstance(), Config.DB.DEF_DB_NAME, null)
                .getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

}
