/*
 * Persists Pathogenesis entities in the PATHOGENESIS table, keyed by the string PID, and answers
 * the to-many lookup of these rows by their MID column. bindValues runs the entity's onBeforeSave
 * hook, then binds 8 columns in createTable order, and readEntity reads the same columns back.
 * attachEntity binds each entity passed to it to the stored DaoSession, marks it persisted and
 * records its signature. _queryMedicalRecord_PathogenesisList builds one parameterised query on
 * its first call and reuses it, with a new MID, on every later call.
 */
package cn.sysarel.mt.database.dao;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.Pathogenesis;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table PATHOGENESIS: 病程记录表 (sckj.db)，mid 指向所属病历.
 */
public class PathogenesisDao extends AbstractDao<Pathogenesis, String> {

    public static final String TABLENAME = "PATHOGENESIS";

    /**
     * Properties of entity Pathogenesis.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Pid = new Property(0, String.class, "pid", true, "PID");
        public final static Property Itemdate = new Property(1, String.class, "itemdate", false, "ITEMDATE");
        public final static Property Itemtype = new Property(2, String.class, "itemtype", false, "ITEMTYPE");
        public final static Property Itemcontent = new Property(3, String.class, "itemcontent", false, "ITEMCONTENT");
        /**
         * IsFirst is a Boolean kept in an INTEGER column: true is written as 1 and false as 0.
         */
        public final static Property IsFirst = new Property(4, Boolean.class, "isFirst", false, "IS_FIRST");
        public final static Property Createtime = new Property(5, Integer.class, "createtime", false, "CREATETIME");
        public final static Property Updatetime = new Property(6, Integer.class, "updatetime", false, "UPDATETIME");
        /**
         * Mid is the last column and the only NOT NULL one besides the key; its value ties each
         * row to a medical record.
         */
        public final static Property Mid = new Property(7, String.class, "mid", false, "MID");
    };

    private DaoSession daoSession;

    /**
     * Null until the first call to _queryMedicalRecord_PathogenesisList builds it; later calls
     * reuse this same query.
     */
    private Query<Pathogenesis> medicalRecord_PathogenesisListQuery;

    public PathogenesisDao(DaoConfig config) {
        super(config);
    }

    public PathogenesisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PATHOGENESIS' (" + //
                "'PID' TEXT PRIMARY KEY NOT NULL ," + // 0: pid
                "'ITEMDATE' TEXT ," + // 1: itemdate
                "'ITEMTYPE' TEXT ," + // 2: itemtype
                "'ITEMCONTENT' TEXT ," + // 3: itemcontent
                "'IS_FIRST' INTEGER ," + // 4: isFirst
                "'CREATETIME' INTEGER ," + // 5: createtime
                "'UPDATETIME' INTEGER ," + // 6: updatetime
                "'MID' TEXT NOT NULL );"); // 7: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PATHOGENESIS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Pathogenesis entity) {
        // 保存前的钩子：本地实体在此打上 createtime/updatetime
        entity.onBeforeSave();
        // Comes after onBeforeSave, so the timestamps that hook sets are the ones bound below.
        // Clearing makes skipped null fields go in as NULL.
        stmt.clearBindings();

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(1, pid);
        }

        String itemdate = entity.getItemdate();
        if (itemdate != null) {
            stmt.bindString(2, itemdate);
        }

        String itemtype = entity.getItemtype();
        if (itemtype != null) {
            stmt.bindString(3, itemtype);
        }

        String itemcontent = entity.getItemcontent();
        if (itemcontent != null) {
            stmt.bindString(4, itemcontent);
        }

        Boolean isFirst = entity.getIsFirst();
        if (isFirst != null) {
            // For example, isFirst true binds 1, false binds 0, and null leaves the column NULL.
            stmt.bindLong(5, isFirst ? 1l : 0l);
        }

        Integer createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(6, createtime);
        }

        Integer updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(7, updatetime);
        }

        // Bound without a null check to match the NOT NULL column, so the entity must carry a mid
        // before it is saved.
        stmt.bindString(8, entity.getMid());
    }

    /**
     * Called after every load, insert, update and refresh: the entity is bound to the session,
     * marked persisted and given a fresh signature, so that a later change of it is queued as
     * an "update" (see SyncEventModel.onEntityPersist). The session comes first, because the
     * signature may resolve relations through it.
     */
    @Override
    protected void attachEntity(Pathogenesis entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
        entity.setPersist(true);
        entity.setSignature(entity.getObjectSignature());
        // The after-save hook runs last, after the session, persisted flag and signature are set.
        entity.onAfterSave();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Pathogenesis readEntity(Cursor cursor, int offset) {
        // isFirst is read with getShort and compared with 0, so any nonzero stored value, such as
        // 2, reads as true. mid at offset + 7 is read with no NULL check.
        Pathogenesis entity = new Pathogenesis( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemdate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // itemtype
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemcontent
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFirst
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // createtime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // updatetime
            cursor.getString(offset + 7) // mid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Pathogenesis entity, int offset) {
        entity.setPid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setItemdate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemtype(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemcontent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFirst(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMid(cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Pathogenesis entity, long rowId) {
        // Returns the PID the entity already holds. rowId is not consulted because the key is a
        // TEXT column.
        return entity.getPid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Pathogenesis entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getPid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "pathogenesisList" to-many relationship of MedicalRecord. */
    public List<Pathogenesis> _queryMedicalRecord_PathogenesisList(String mid) {
        // The lock covers only the lazy build, so two threads calling at once still build the
        // query once.
        synchronized (this) {
            if (medicalRecord_PathogenesisListQuery == null) {
                QueryBuilder<Pathogenesis> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder parameter; each call supplies the real
                // value with setParameter.
                queryBuilder.where(Properties.Mid.eq(null));
                medicalRecord_PathogenesisListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each calling thread its own query instance, so setting the
        // parameter here does not change a query another thread is running.
        Query<Pathogenesis> query = medicalRecord_PathogenesisListQuery.forCurrentThread();
        // Parameter 0 is the placeholder from the single where condition. For example, mid "m1"
        // selects the rows whose MID equals "m1", and a mid with no rows gives an empty list.
        query.setParameter(0, mid);
        return query.list();
    }
}
