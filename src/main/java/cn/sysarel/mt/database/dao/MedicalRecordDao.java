/*
 * Persists MedicalRecord entities in the MEDICAL_RECORD table through greenDAO's AbstractDao,
 * keyed by the string MID. On write, bindValues first runs the entity's onBeforeSave hook, then
 * binds 19 columns in createTable order. On read, readEntity builds or refills an entity from the
 * same 19 cursor columns. attachEntity then ties each entity passed to it to the DaoSession held
 * here, marks it persisted and stores its current signature. The key must already be on the entity
 * before insert, because updateKeyAfterInsert returns the MID it holds rather than the SQLite row
 * id.
 */
package cn.sysarel.mt.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.sysarel.mt.database.entity.MedicalRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MEDICAL_RECORD: 病历表 (sckj.db).
 */
public class MedicalRecordDao extends AbstractDao<MedicalRecord, String> {

    /**
     * Same name that createTable and dropTable use, quoted, in their SQL.
     */
    public static final String TABLENAME = "MEDICAL_RECORD";

    /**
     * Properties of entity MedicalRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag true makes MID the primary key. Its value is a string, so it
         * is never taken from the SQLite rowid.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property CaseCode = new Property(1, String.class, "caseCode", false, "CASE_CODE");
        public final static Property PatientName = new Property(2, String.class, "patientName", false, "PATIENT_NAME");
        public final static Property EncounterTime = new Property(3, String.class, "encounterTime", false, "ENCOUNTER_TIME");
        public final static Property Diagnose = new Property(4, String.class, "diagnose", false, "DIAGNOSE");
        public final static Property ContactPersonName = new Property(5, String.class, "contactPersonName", false, "CONTACT_PERSON_NAME");
        public final static Property Cell = new Property(6, String.class, "cell", false, "CELL");
        public final static Property Tel = new Property(7, String.class, "tel", false, "TEL");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property PatientOccupation = new Property(10, String.class, "patientOccupation", false, "PATIENT_OCCUPATION");
        public final static Property Introducer = new Property(11, String.class, "introducer", false, "INTRODUCER");
        public final static Property OtherMemo = new Property(12, String.class, "otherMemo", false, "OTHER_MEMO");
        /**
         * Gender, Createtime and Updatetime are Integer, bound with bindLong and read back with
         * getInt, so stored values must fit in a Java int.
         */
        public final static Property Gender = new Property(13, Integer.class, "gender", false, "GENDER");
        public final static Property Age = new Property(14, String.class, "age", false, "AGE");
        public final static Property Birthday = new Property(15, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Createtime = new Property(16, Integer.class, "createtime", false, "CREATETIME");
        public final static Property Updatetime = new Property(17, Integer.class, "updatetime", false, "UPDATETIME");
        /**
         * Uid uses the primitive long type, unlike every other property here, so the entity can
         * never hold a null uid. bindValues binds it without a null check.
         */
        public final static Property Uid = new Property(18, long.class, "uid", false, "UID");
    };

    /**
     * Set only by the two-argument constructor. attachEntity hands this session to every entity it
     * attaches.
     */
    private DaoSession daoSession;

    public MedicalRecordDao(DaoConfig config) {
        super(config);
    }

    public MedicalRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MID and UID are the only NOT NULL columns. Every other column accepts NULL, which is
        // what bindValues leaves for a null field.
        db.execSQL("CREATE TABLE " + constraint + "'MEDICAL_RECORD' (" + //
                "'MID' TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "'CASE_CODE' TEXT ," + // 1: caseCode
                "'PATIENT_NAME' TEXT ," + // 2: patientName
                "'ENCOUNTER_TIME' TEXT ," + // 3: encounterTime
                "'DIAGNOSE' TEXT ," + // 4: diagnose
                "'CONTACT_PERSON_NAME' TEXT ," + // 5: contactPersonName
                "'CELL' TEXT ," + // 6: cell
                "'TEL' TEXT ," + // 7: tel
                "'ADDRESS' TEXT ," + // 8: address
                "'EMAIL' TEXT ," + // 9: email
                "'PATIENT_OCCUPATION' TEXT ," + // 10: patientOccupation
                "'INTRODUCER' TEXT ," + // 11: introducer
                "'OTHER_MEMO' TEXT ," + // 12: otherMemo
                "'GENDER' INTEGER ," + // 13: gender
                "'AGE' TEXT ," + // 14: age
                "'BIRTHDAY' TEXT ," + // 15: birthday
                "'CREATETIME' INTEGER ," + // 16: createtime
                "'UPDATETIME' INTEGER ," + // 17: updatetime
                "'UID' INTEGER NOT NULL );"); // 18: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDICAL_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MedicalRecord entity) {
        // 保存前的钩子：本地实体在此打上 createtime/updatetime
        entity.onBeforeSave();
        // Comes after onBeforeSave, so the getters below read the values that hook sets. Clearing
        // makes any field skipped for being null go in as NULL rather than as an earlier binding.
        stmt.clearBindings();

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }

        String caseCode = entity.getCaseCode();
        if (caseCode != null) {
            stmt.bindString(2, caseCode);
        }

        String patientName = entity.getPatientName();
        if (patientName != null) {
            stmt.bindString(3, patientName);
        }

        String encounterTime = entity.getEncounterTime();
        if (encounterTime != null) {
            stmt.bindString(4, encounterTime);
        }

        String diagnose = entity.getDiagnose();
        if (diagnose != null) {
            stmt.bindString(5, diagnose);
        }

        String contactPersonName = entity.getContactPersonName();
        if (contactPersonName != null) {
            stmt.bindString(6, contactPersonName);
        }

        String cell = entity.getCell();
        if (cell != null) {
            stmt.bindString(7, cell);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(8, tel);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String patientOccupation = entity.getPatientOccupation();
        if (patientOccupation != null) {
            stmt.bindString(11, patientOccupation);
        }

        String introducer = entity.getIntroducer();
        if (introducer != null) {
            stmt.bindString(12, introducer);
        }

        String otherMemo = entity.getOtherMemo();
        if (otherMemo != null) {
            stmt.bindString(13, otherMemo);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            // The Integer is unboxed and widened to long for bindLong; for example, gender 1 is
            // stored as INTEGER 1.
            stmt.bindLong(14, gender);
        }

        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(15, age);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(16, birthday);
        }

        Integer createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(17, createtime);
        }

        Integer updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(18, updatetime);
        }

        // Always bound: the primitive uid has no null case and the column is NOT NULL. Index 19 is
        // ordinal 18 plus one.
        stmt.bindLong(19, entity.getUid());
    }

    /**
     * Called after every load, insert, update and refresh: the entity is bound to the session,
     * marked persisted and given a fresh signature, so that a later change of it is queued as
     * an "update" (see SyncEventModel.onEntityPersist). The session comes first, because the
     * signature may resolve relations through it.
     */
    @Override
    protected void attachEntity(MedicalRecord entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
        entity.setPersist(true);
        entity.setSignature(entity.getObjectSignature());
        // The after-save hook runs last, so the persisted flag and the fresh signature are already
        // set when it runs.
        entity.onAfterSave();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the MID string at column offset + 0; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MedicalRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinals 0 to 18. A NULL column becomes a null argument,
        // except uid at offset + 18, which is read with getLong and no NULL check.
        MedicalRecord entity = new MedicalRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // caseCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // patientName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // encounterTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // diagnose
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contactPersonName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cell
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // patientOccupation
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // introducer
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // otherMemo
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // gender
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // age
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // birthday
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // createtime
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // updatetime
            cursor.getLong(offset + 18) // uid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MedicalRecord entity, int offset) {
        // Refills an existing entity field by field in the same column order as the constructor
        // form. Each NULL column becomes null, except uid.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCaseCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPatientName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEncounterTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDiagnose(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContactPersonName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCell(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPatientOccupation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIntroducer(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOtherMemo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGender(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setAge(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBirthday(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCreatetime(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUpdatetime(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setUid(cursor.getLong(offset + 18));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MedicalRecord entity, long rowId) {
        // Returns the MID the entity already holds. rowId is not consulted because the key is a
        // TEXT column, not the rowid.
        return entity.getMid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(MedicalRecord entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getMid();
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
