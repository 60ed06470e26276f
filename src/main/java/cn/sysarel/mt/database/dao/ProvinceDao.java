/*
 * Maps Province entities to the two-column province table through greenDAO's AbstractDao, keyed by
 * an Integer _id. bindValues writes _id and ProvinceName at bind indexes 1 and 2, and readEntity
 * reads them back from cursor offset and offset + 1. The order in Properties, createTable and both
 * methods must therefore stay the same.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.Province;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table province: 省份表，只读，在随应用发布的 userinfo.db 中.
 */
public class ProvinceDao extends AbstractDao<Province, Integer> {

    public static final String TABLENAME = "province";

    /**
     * Properties of entity Province.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Integer.class, "_id", true, "_id");
        public final static Property Provincename = new Property(1, String.class, "provincename", false, "ProvinceName");
    };

    public ProvinceDao(DaoConfig config) {
        super(config);
    }

    public ProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so a row inserted with
        // _id NULL is given a new rowid by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'province' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: _id
                "'ProvinceName' TEXT );"); // 1: provincename
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'province'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Province entity) {
        // Clearing lets a null field skipped below go in as NULL instead of a value left from an
        // earlier binding.
        stmt.clearBindings();

        Integer _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String provincename = entity.getProvincename();
        if (provincename != null) {
            stmt.bindString(2, provincename);
        }
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Province readEntity(Cursor cursor, int offset) {
        // NULL in either column becomes a null field on the new entity.
        Province entity = new Province( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // provincename
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Province entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setProvincename(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(Province entity, long rowId) {
        // Returns the _id the entity already holds, as it is, without reading rowId.
        return entity.get_id();
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(Province entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
