/*
 * Maps UserInfo objects to rows of the USER_INFO SQLite table through greenDAO's AbstractDao,
 * keyed by the Long _id column. The static createTable and dropTable manage the schema. On write,
 * the base class calls bindValues to fill a prepared statement, then updateKeyAfterInsert to copy
 * the new row id back. On read, it calls readKey and readEntity against a cursor. Column order is
 * the shared contract: a field's Property ordinal is both its position in the CREATE statement and
 * its cursor offset, and its statement binding index is that ordinal plus one.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_INFO: 用户表 (sckj.db).
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL rather than using this
     * constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which must agree with the CREATE
         * order, the readEntity offsets and the bindValues index (ordinal + 1); the boolean marks
         * Id as the primary key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Uid is a primitive int, which is why its column is NOT NULL and why it is always bound
         * and read without a null check.
         */
        public final static Property Uid = new Property(1, int.class, "uid", false, "UID");
        public final static Property Tel = new Property(2, String.class, "tel", false, "TEL");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Gender = new Property(5, Integer.class, "gender", false, "GENDER");
        public final static Property Company = new Property(6, String.class, "company", false, "COMPANY");
        public final static Property Company_id = new Property(7, String.class, "company_id", false, "COMPANY_ID");
        public final static Property Job = new Property(8, String.class, "job", false, "JOB");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property Description = new Property(11, String.class, "description", false, "DESCRIPTION");
        public final static Property Version = new Property(12, String.class, "version", false, "VERSION");
    };

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a database that already has the
        // table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' INTEGER NOT NULL ," + // 1: uid
                "'TEL' TEXT ," + // 2: tel
                "'TOKEN' TEXT ," + // 3: token
                "'USERNAME' TEXT ," + // 4: username
                "'GENDER' INTEGER ," + // 5: gender
                "'COMPANY' TEXT ," + // 6: company
                "'COMPANY_ID' TEXT ," + // 7: company_id
                "'JOB' TEXT ," + // 8: job
                "'EMAIL' TEXT ," + // 9: email
                "'TYPE' INTEGER ," + // 10: type
                "'DESCRIPTION' TEXT ," + // 11: description
                "'VERSION' TEXT );"); // 12: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused between inserts; clearing first turns every field skipped below
        // into NULL, where otherwise the previous entity's value would stay bound.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the INTEGER PRIMARY KEY column gets a rowid
        // chosen by SQLite, which updateKeyAfterInsert then writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getUid());

        // The binding index is the ordinal plus one: tel has ordinal 2 and binds to 3, and version
        // has ordinal 12 and binds to 13.
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(3, tel);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }

        // Integer fields go through bindLong, which widens the value to long.
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(6, gender);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(7, company);
        }

        String company_id = entity.getCompany_id();
        if (company_id != null) {
            stmt.bindString(8, company_id);
        }

        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(9, job);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(12, description);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(13, version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset + 0 holds the key, so the key can be read without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, which lets a joined query
        // place them after other columns; with offset 4, tel is read from cursor column 6.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // company
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // company_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // job
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // description
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // path above and overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getInt(offset + 1));
        entity.setTel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCompany(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCompany_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJob(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Called after a successful insert with SQLite's new rowid, which for this table is the
        // _id value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for this entity.
        return true;
    }
}
