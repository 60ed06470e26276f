/*
 * Stores sync events in the SYNC_EVENT table through greenDAO's AbstractDao, keyed by an
 * autoincrementing Long in the _id column. bindValues binds 11 columns in createTable order and
 * leaves null fields as NULL, and readEntity reads them back from the cursor at the same offsets.
 * Unlike the record DAOs, it calls no save hook and attaches no session, so every value,
 * timestamps included, is written exactly as the entity holds it. After an insert,
 * updateKeyAfterInsert copies the new row id onto the entity, which becomes its key.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.SyncEvent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SYNC_EVENT: 同步事件队列 (sckj.db).
 */
public class SyncEventDao extends AbstractDao<SyncEvent, Long> {

    public static final String TABLENAME = "SYNC_EVENT";

    /**
     * Properties of entity SyncEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java property id maps to the column _id, so raw SQL must use _id, while QueryBuilder
         * conditions go through Properties.Id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SyncObj = new Property(1, String.class, "syncObj", false, "SYNC_OBJ");
        public final static Property SyncEvent = new Property(2, String.class, "syncEvent", false, "SYNC_EVENT");
        public final static Property SyncObjId = new Property(3, String.class, "syncObjId", false, "SYNC_OBJ_ID");
        public final static Property Device = new Property(4, String.class, "device", false, "DEVICE");
        public final static Property Platform = new Property(5, String.class, "platform", false, "PLATFORM");
        public final static Property AddTime = new Property(6, Integer.class, "addTime", false, "ADD_TIME");
        public final static Property Createtime = new Property(7, Integer.class, "createtime", false, "CREATETIME");
        public final static Property Updatetime = new Property(8, Integer.class, "updatetime", false, "UPDATETIME");
        public final static Property EventStatus = new Property(9, Integer.class, "eventStatus", false, "EVENT_STATUS");
        public final static Property EventTime = new Property(10, Integer.class, "eventTime", false, "EVENT_TIME");
    };

    public SyncEventDao(DaoConfig config) {
        super(config);
    }

    public SyncEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite give each new row an id larger than any the table has used
        // before. For example, after ids 1 to 3 exist and 3 is deleted, the next insert gets 4,
        // not 3.
        db.execSQL("CREATE TABLE " + constraint + "'SYNC_EVENT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SYNC_OBJ' TEXT ," + // 1: syncObj
                "'SYNC_EVENT' TEXT ," + // 2: syncEvent
                "'SYNC_OBJ_ID' TEXT ," + // 3: syncObjId
                "'DEVICE' TEXT ," + // 4: device
                "'PLATFORM' TEXT ," + // 5: platform
                "'ADD_TIME' INTEGER ," + // 6: addTime
                "'CREATETIME' INTEGER ," + // 7: createtime
                "'UPDATETIME' INTEGER ," + // 8: updatetime
                "'EVENT_STATUS' INTEGER ," + // 9: eventStatus
                "'EVENT_TIME' INTEGER );"); // 10: eventTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYNC_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SyncEvent entity) {
        // Clearing lets a null field skipped below go in as NULL instead of a value left from an
        // earlier binding.
        stmt.clearBindings();

        // A null id leaves column 1 NULL, so SQLite assigns the next id; an id already set is
        // written as it is.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String syncObj = entity.getSyncObj();
        if (syncObj != null) {
            stmt.bindString(2, syncObj);
        }

        String syncEvent = entity.getSyncEvent();
        if (syncEvent != null) {
            stmt.bindString(3, syncEvent);
        }

        String syncObjId = entity.getSyncObjId();
        if (syncObjId != null) {
            stmt.bindString(4, syncObjId);
        }

        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(5, device);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(6, platform);
        }

        Integer addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(7, addTime);
        }

        Integer createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(8, createtime);
        }

        Integer updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(9, updatetime);
        }

        Integer eventStatus = entity.getEventStatus();
        if (eventStatus != null) {
            stmt.bindLong(10, eventStatus);
        }

        Integer eventTime = entity.getEventTime();
        if (eventTime != null) {
            stmt.bindLong(11, eventTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the Long at column offset + 0; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SyncEvent readEntity(Cursor cursor, int offset) {
        // All 11 columns are NULL-checked, so any column may be NULL in the table without breaking
        // the read.
        SyncEvent entity = new SyncEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // syncObj
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // syncEvent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // syncObjId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // platform
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // addTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // createtime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // updatetime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // eventStatus
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // eventTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SyncEvent entity, int offset) {
        // Refills an existing entity in place, in the same order and with the same NULL handling
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncObj(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSyncEvent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSyncObjId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlatform(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreatetime(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdatetime(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setEventStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setEventTime(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SyncEvent entity, long rowId) {
        // rowId is the value SQLite stored in _id, because an INTEGER PRIMARY KEY column is the
        // rowid. Writing it back gives the entity its key; for example, the first event in a table
        // that never had rows gets id 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SyncEvent entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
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
