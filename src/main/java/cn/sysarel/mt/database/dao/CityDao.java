/*
 * Maps City entities to the city table through greenDAO, with an integer _id key, a name and a
 * province id. Every field is nullable in the entity and is bound or read only when present. The
 * columns use the mixed-case names CityName and ProvinceId, and the bind and read code reaches
 * them by position.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.City;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table city: 城市表，只读，在随应用发布的 userinfo.db 中.
 */
public class CityDao extends AbstractDao<City, Integer> {

    public static final String TABLENAME = "city";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor column indexes; the bind indexes in bindValues are one
         * higher.
         */
        public final static Property _id = new Property(0, Integer.class, "_id", true, "_id");
        public final static Property Cityname = new Property(1, String.class, "cityname", false, "CityName");
        public final static Property Provinceid = new Property(2, Integer.class, "provinceid", false, "ProvinceId");
    };

    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without NOT NULL; in SQLite such a column is the rowid alias,
        // and a NULL inserted there gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "'city' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: _id
                "'CityName' TEXT ," + // 1: cityname
                "'ProvinceId' INTEGER );"); // 2: provinceid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'city'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // Clearing first makes any field skipped below NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        Integer _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String cityname = entity.getCityname();
        if (cityname != null) {
            stmt.bindString(2, cityname);
        }

        Integer provinceid = entity.getProvinceid();
        if (provinceid != null) {
            stmt.bindLong(3, provinceid);
        }
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, which is why the key type is the boxed Integer.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        // Argument order follows the Properties ordinals.
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cityname
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // provinceid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Replaces all three fields of an existing instance, setting null where the row holds
        // NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setCityname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvinceid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(City entity, long rowId) {
        // Returns the _id already on the entity; the rowId reported for the insert is not used
        // here.
        return entity.get_id();
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(City entity) {
        // A null entity gives a null key.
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
