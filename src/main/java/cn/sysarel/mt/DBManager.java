/*
 * Copies the bundled raw database into the app's database directory only when no file exists there
 * yet, then opens it read-write into the static database field, which is replaced on every call.
 * The parent directory is created first because it may be missing on first run. If the copy
 * throws, the exception is printed and openOrCreateDatabase still opens or creates the file.
 */
package cn.sysarel.mt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开随应用发布的省市医院库：首次运行时把 res/raw/userinfo 拷贝到应用的数据库目录
 * (Config.DB.OUT_DB_NAME)，之后一直打开在 database 上，供 DbHelperOutBase 使用。
 */
public class DBManager {

    public static SQLiteDatabase database;

    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File dbFile = context.getDatabasePath(Config.DB.OUT_DB_NAME);
        if (!dbFile.exists()) {
            try {
                dbFile.getParentFile().mkdirs();
                InputStream in = context.getResources().openRawResource(R.raw.userinfo);
                FileOutputStream out = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
