/*
 * Maps Hospital entities to rows of the hospital table through greenDAO's AbstractDao, keyed by an
 * Integer _id. bindValues writes an entity into a prepared statement in the column order declared
 * in createTable. readEntity builds or refills an entity from the same columns of a cursor,
 * starting at a given offset. The Properties ordinals, the bind indexes (ordinal plus one) and the
 * cursor offsets must stay in one order, or values land in the wrong column.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.Hospital;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table hospital: 医院表，只读，在随应用发布的 userinfo.db 中；表里另有供搜索用的 OtherHospitalName 列，实体不映射.
 */
public class HospitalDao extends AbstractDao<Hospital, Integer> {

    public static final String TABLENAME = "hospital";

    /**
     * Properties of entity Hospital.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, key flag and column name. For
         * example, ordinal 3 for CityId means bind index 4 in bindValues and cursor column offset
         * + 3 in readEntity.
         */
        public final static Property _id = new Property(0, Integer.class, "_id", true, "_id");
        public final static Property Hospitalid = new Property(1, Integer.class, "hospitalid", false, "HospitalId");
        public final static Property Hospitalname = new Property(2, String.class, "hospitalname", false, "HospitalName");
        public final static Property Cityid = new Property(3, Integer.class, "cityid", false, "CityId");
    };

    public HospitalDao(DaoConfig config) {
        super(config);
    }

    public HospitalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'hospital' (...),
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'hospital' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: _id
                "'HospitalId' INTEGER ," + // 1: hospitalid
                "'HospitalName' TEXT ," + // 2: hospitalname
                "'CityId' INTEGER );"); // 3: cityid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'hospital'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Hospital entity) {
        // A null field below is skipped rather than bound. If the statement object is used again,
        // clearing makes that field go in as NULL instead of keeping the earlier entity's value.
        stmt.clearBindings();

        Integer _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Integer hospitalid = entity.getHospitalid();
        if (hospitalid != null) {
            stmt.bindLong(2, hospitalid);
        }

        String hospitalname = entity.getHospitalname();
        if (hospitalname != null) {
            stmt.bindString(3, hospitalname);
        }

        Integer cityid = entity.getCityid();
        if (cityid != null) {
            stmt.bindLong(4, cityid);
        }
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, matching ordinal 0 of _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Hospital readEntity(Cursor cursor, int offset) {
        Hospital entity = new Hospital( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // hospitalid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hospitalname
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // cityid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Hospital entity, int offset) {
        // Refills an existing object in place, using the same column order and NULL-to-null rule
        // as the constructor form above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setHospitalid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHospitalname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(Hospital entity, long rowId) {
        // The key returned is the _id the entity already holds, not rowId, so an entity inserted
        // with _id set keeps that value as its key.
        return entity.get_id();
    }

    /** @inheritdoc */
    @Override
    public Integer getKey(Hospital entity) {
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
