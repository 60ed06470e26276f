/*
 * Maps Attachment entities to the ATTACHMENT table through greenDAO, keyed by the text column AID.
 * Writes go through bindValues, which runs the entity's save hook and then binds fields by
 * position. Reads go through readKey and the two readEntity methods, which take the columns in the
 * same order, and the library then calls attachEntity to tie the entity to this DAO's session. The
 * lazily built query lists the attachments whose PID equals a given pathogenesis key.
 */
package cn.sysarel.mt.database.dao;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.Attachment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table ATTACHMENT: 附件表 (sckj.db)，pid/mid 指向所属病程记录和病历.
 */
public class AttachmentDao extends AbstractDao<Attachment, String> {

    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its column index in a cursor row and one less than its bind
         * index in bindValues; only Aid is flagged as the primary key.
         */
        public final static Property Aid = new Property(0, String.class, "aid", true, "AID");
        public final static Property Filepath = new Property(1, String.class, "filepath", false, "FILEPATH");
        /**
         * filesize, timelength, createtime and updatetime are Integer fields, read with getInt and
         * bound with bindLong.
         */
        public final static Property Filesize = new Property(2, Integer.class, "filesize", false, "FILESIZE");
        public final static Property Filetype = new Property(3, String.class, "filetype", false, "FILETYPE");
        public final static Property Timelength = new Property(4, Integer.class, "timelength", false, "TIMELENGTH");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property Sort = new Property(6, String.class, "sort", false, "SORT");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Thumb = new Property(8, String.class, "thumb", false, "THUMB");
        public final static Property ThumbFilepath = new Property(9, String.class, "thumbFilepath", false, "THUMB_FILEPATH");
        public final static Property Createtime = new Property(10, Integer.class, "createtime", false, "CREATETIME");
        public final static Property Updatetime = new Property(11, Integer.class, "updatetime", false, "UPDATETIME");
        public final static Property Pid = new Property(12, String.class, "pid", false, "PID");
        public final static Property Mid = new Property(13, String.class, "mid", false, "MID");
        /**
         * uid uses primitive long, so it is never null and matches the NOT NULL UID column.
         */
        public final static Property Uid = new Property(14, long.class, "uid", false, "UID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryPathogenesis_AttachList and reused for every later call.
     */
    private Query<Attachment> pathogenesis_AttachListQuery;

    public AttachmentDao(DaoConfig config) {
        super(config);
    }

    public AttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets this run against a database that may already hold the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PID, MID and UID are NOT NULL, matching bindValues, which binds those three without a
        // null check.
        db.execSQL("CREATE TABLE " + constraint + "'ATTACHMENT' (" + //
                "'AID' TEXT PRIMARY KEY NOT NULL ," + // 0: aid
                "'FILEPATH' TEXT ," + // 1: filepath
                "'FILESIZE' INTEGER ," + // 2: filesize
                "'FILETYPE' TEXT ," + // 3: filetype
                "'TIMELENGTH' INTEGER ," + // 4: timelength
                "'FILE_NAME' TEXT ," + // 5: fileName
                "'SORT' TEXT ," + // 6: sort
                "'URL' TEXT ," + // 7: url
                "'THUMB' TEXT ," + // 8: thumb
                "'THUMB_FILEPATH' TEXT ," + // 9: thumbFilepath
                "'CREATETIME' INTEGER ," + // 10: createtime
                "'UPDATETIME' INTEGER ," + // 11: updatetime
                "'PID' TEXT NOT NULL ," + // 12: pid
                "'MID' TEXT NOT NULL ," + // 13: mid
                "'UID' INTEGER NOT NULL );"); // 14: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTACHMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // 保存前的钩子：本地实体在此打上 createtime/updatetime
        entity.onBeforeSave();
        // The statement is reused across entities, so clearing it makes every field skipped below
        // SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String aid = entity.getAid();
        if (aid != null) {
            // Bind indexes start at 1: index 1 is column AID, which has ordinal 0.
            stmt.bindString(1, aid);
        }

        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(2, filepath);
        }

        Integer filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindLong(3, filesize);
        }

        String filetype = entity.getFiletype();
        if (filetype != null) {
            stmt.bindString(4, filetype);
        }

        Integer timelength = entity.getTimelength();
        if (timelength != null) {
            stmt.bindLong(5, timelength);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }

        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(7, sort);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(9, thumb);
        }

        String thumbFilepath = entity.getThumbFilepath();
        if (thumbFilepath != null) {
            stmt.bindString(10, thumbFilepath);
        }

        Integer createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(11, createtime);
        }

        Integer updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(12, updatetime);
        }

        // Bound without a null check, so pid and mid must be non-null, because
        // SQLiteStatement.bindString rejects null with IllegalArgumentException.
        stmt.bindString(13, entity.getPid());

        stmt.bindString(14, entity.getMid());

        stmt.bindLong(15, entity.getUid());
    }

    /**
     * Called after every load, insert, update and refresh: the entity is bound to the session,
     * marked persisted and given a fresh signature, so that a later change of it is queued as
     * an "update" (see SyncEventModel.onEntityPersist). The session comes first, because the
     * signature may resolve relations through it.
     */
    @Override
    protected void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
        entity.setPersist(true);
        entity.setSignature(entity.getObjectSignature());
        entity.onAfterSave();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is column offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the Properties ordinals. A nullable column becomes null
        // when it holds SQL NULL, while pid, mid and uid are read directly.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // aid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filepath
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // filesize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filetype
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // timelength
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sort
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbFilepath
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // createtime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // updatetime
            cursor.getString(offset + 12), // pid
            cursor.getString(offset + 13), // mid
            cursor.getLong(offset + 14) // uid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing instance, as when an entity is refreshed in place,
        // so a NULL column sets the matching field to null.
        entity.setAid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilepath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilesize(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFiletype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimelength(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSort(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbFilepath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatetime(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUpdatetime(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPid(cursor.getString(offset + 12));
        entity.setMid(cursor.getString(offset + 13));
        entity.setUid(cursor.getLong(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Attachment entity, long rowId) {
        // The key is the aid supplied by the caller, so the SQLite rowId of the insert is not
        // used.
        return entity.getAid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Attachment entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getAid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "attachList" to-many relationship of Pathogenesis. */
    public List<Attachment> _queryPathogenesis_AttachList(String pid) {
        // The lock keeps two threads from building the shared query at the same time; once it is
        // built, only the null check runs inside the block.
        synchronized (this) {
            if (pathogenesis_AttachListQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real pid is set on each call.
                queryBuilder.where(Properties.Pid.eq(null));
                pathogenesis_AttachListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // affect other threads. Example: pid "p1" lists the rows where PID = 'p1'.
        Query<Attachment> query = pathogenesis_AttachListQuery.forCurrentThread();
        query.setParameter(0, pid);
        return query.list();
    }
}
