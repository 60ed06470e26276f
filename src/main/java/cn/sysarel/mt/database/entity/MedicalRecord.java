/*
 * Holds a patient case record as a greenDAO entity that Gson can also fill from JSON. After
 * __setDaoSession attaches a session, getUserInfo loads the owning user by uid, and
 * getPathogenesisList queries the pathogenesis rows linked by mid once and then caches them until
 * resetPathogenesisList. isEmpty and the helper lookups go through that list, so they need an
 * attached session unless the list is already loaded. getObjectSignature feeds BaseEntity.isDirty,
 * and setSyncing tells an optional listener when a sync ends.
 */
package cn.sysarel.mt.database.entity;

import android.text.TextUtils;

import cn.sysarel.library.utils.CipherUtils;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.database.dao.DaoSession;
import cn.sysarel.mt.database.dao.MedicalRecordDao;
import cn.sysarel.mt.database.dao.PathogenesisDao;
import cn.sysarel.mt.database.dao.UserInfoDao;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class MedicalRecord extends BaseEntity implements Serializable {

    /**
     * mid is read from the JSON key "did", the same key Attachment maps to its mid. It is also the
     * key used to query this record's pathogenesis list.
     */
    @SerializedName("did")
    private String mid;
    @SerializedName("number")
    private String caseCode;
    @SerializedName("patient_name")
    private String patientName;
    @SerializedName("visit_date")
    private String encounterTime;    // 就诊时间
    @SerializedName("diagnosis")
    private String diagnose;    // 诊断
    @SerializedName("contacts")
    private String contactPersonName;
    /**
     * The JSON key "tel" fills cell, and the key "mobile" fills tel.
     */
    @SerializedName("tel")
    private String cell;
    @SerializedName("mobile")
    private String tel;
    @SerializedName("addr")
    private String address;
    @SerializedName("email")
    private String email;
    @SerializedName("job")
    private String patientOccupation;
    @SerializedName("introducer")
    private String introducer;    // 介绍人
    @SerializedName("moreinfo")
    private String otherMemo;
    /**
     * In isEmpty, a null gender and a gender of 0 both count as empty.
     */
    @SerializedName("sex")
    private Integer gender;
    @SerializedName("age")
    private String age;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("add_time")
    private Integer createtime;
    @SerializedName("last_time")
    private Integer updatetime;
    private long uid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MedicalRecordDao myDao;

    private transient UserInfo userInfo;
    private transient Long userInfo__resolvedKey;

    /**
     * null means the list is not loaded yet. getPathogenesisList fills it once, and
     * resetPathogenesisList clears it so the next call queries again.
     */
    private transient List<Pathogenesis> pathogenesisList;

    /**
     * The sync state is transient, so it is never stored with the entity and starts as false on a
     * new or deserialized object.
     */
    private transient boolean isSyncing;
    private transient SyncStatusListener syncListener;

    public MedicalRecord() {
    }

    public MedicalRecord(String mid) {
        this.mid = mid;
    }

    public MedicalRecord(String mid, String caseCode, String patientName, String encounterTime, String diagnose, String contactPersonName, String cell, String tel, String address, String email, String patientOccupation, String introducer, String otherMemo, Integer gender, String age, String birthday, Integer createtime, Integer updatetime, long uid) {
        this.mid = mid;
        this.caseCode = caseCode;
        this.patientName = patientName;
        this.encounterTime = encounterTime;
        this.diagnose = diagnose;
        this.contactPersonName = contactPersonName;
        this.cell = cell;
        this.tel = tel;
        this.address = address;
        this.email = email;
        this.patientOccupation = patientOccupation;
        this.introducer = introducer;
        this.otherMemo = otherMemo;
        this.gender = gender;
        this.age = age;
        this.birthday = birthday;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.uid = uid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the record: myDao becomes null, and delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getMedicalRecordDao() : null;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    // encounter time
    public String getEncounterTime() {
        return encounterTime;
    }

    public void setEncounterTime(String encounterTime) {
        this.encounterTime = encounterTime;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPatientOccupation() {
        return patientOccupation;
    }

    public void setPatientOccupation(String patientOccupation) {
        this.patientOccupation = patientOccupation;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    public String getOtherMemo() {
        return otherMemo;
    }

    public void setOtherMemo(String otherMemo) {
        this.otherMemo = otherMemo;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public Integer getCreatetime() {
        return createtime;
    }

    @Override
    public void setCreatetime(Integer createtime) {
        this.createtime = createtime;
    }

    @Override
    public Integer getUpdatetime() {
        return updatetime;
    }

    @Override
    public void setUpdatetime(Integer updatetime) {
        this.updatetime = updatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        long __key = this.uid;
        // The long uid is boxed to Long for equals, so a changed uid, for example 7 to 8, triggers
        // a fresh load, while the same value reuses the cached user.
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserInfoDao targetDao = daoSession.getUserInfoDao();
            UserInfo userInfoNew = targetDao.load(__key);
            synchronized (this) {
                userInfo = userInfoNew;
            	userInfo__resolvedKey = __key;
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            throw new DaoException("To-one property 'uid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userInfo = userInfo;
            // uid is taken from the user's id, so the key, the cache and the resolved key stay in
            // step.
            uid = userInfo.getId();
            userInfo__resolvedKey = uid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Pathogenesis> getPathogenesisList() {
        // The null check is made outside the lock and again inside it. Two threads may both run
        // the query, but only the first result is kept, so every caller shares one list instance.
        if (pathogenesisList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PathogenesisDao targetDao = daoSession.getPathogenesisDao();
            // The query runs by mid, and its result stays fixed until reset. Pathogenesis rows
            // saved afterwards do not appear, and edits to the returned list are not persisted.
            List<Pathogenesis> pathogenesisListNew = targetDao._queryMedicalRecord_PathogenesisList(mid);
            synchronized (this) {
                if(pathogenesisList == null) {
                    pathogenesisList = pathogenesisListNew;
                }
            }
        }
        return pathogenesisList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPathogenesisList() {
        // The method is synchronized, so clearing the list cannot interleave with the guarded
        // assignment in getPathogenesisList.
        pathogenesisList = null;
    }

    /** Convenient call for {@link Dao#delete(Object)}. */
    public void delete() {
        // myDao is null until a session is attached, so a detached record cannot be deleted,
        // updated or refreshed.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link Dao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link Dao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /* ********************************** Database related ********************************** */

    public boolean isEmpty() {
        // mid and encounterTime are not checked. The pathogenesis list is checked last, so because
        // of the && short-circuit its query runs only when every other field is empty, and at that
        // point a detached record with no loaded list throws DaoException.
        return TextUtils.isEmpty(caseCode)
                && TextUtils.isEmpty(patientName)
                && TextUtils.isEmpty(diagnose)
                && TextUtils.isEmpty(contactPersonName)
                && TextUtils.isEmpty(cell)
                && TextUtils.isEmpty(tel)
                && TextUtils.isEmpty(address)
                && TextUtils.isEmpty(email)
                && TextUtils.isEmpty(patientOccupation)
                && (gender == null || gender == 0)
                && TextUtils.isEmpty(age)
                && TextUtils.isEmpty(birthday)
                && TextUtils.isEmpty(introducer)
                && TextUtils.isEmpty(otherMemo)
                && ListUtils.isListEmpty(getPathogenesisList());
    }

    @Override
    public String getObjectSignature() {
        // createtime, updatetime and uid are not part of the hash, so changing only those leaves
        // isDirty false. Null fields enter the hash as the text "null".
        String content = getMid()
                + getCaseCode()
                + getPatientName()
                + getEncounterTime()
                + getDiagnose()
                + getContactPersonName()
                + getCell()
                + getTel()
                + getAddress()
                + getEmail()
                + getPatientOccupation()
                + getGender()
                + getAge()
                + getBirthday()
                + getIntroducer()
                + getOtherMemo();

        // BaseEntity.isDirty compares this hash with the stored signature, so editing any listed
        // field makes the record dirty.
        return CipherUtils.md5(content);
    }

    /* ********************************** Network Caller Part ********************************** */

    public boolean isSyncing() {
        return isSyncing;
    }

    public void setSyncing(boolean syncing) {
        // The listener fires only on a change from true to false. It runs before the flag is
        // cleared, so isSyncing() still returns true inside onSyncFinish. Calls that set false
        // twice, or set true, fire nothing.
        if (this.isSyncing && !syncing && syncListener != null) {
            syncListener.onSyncFinish();
        }

        this.isSyncing = syncing;
    }

    public void setSyncStatusListener(SyncStatusListener listener) {
        this.syncListener = listener;
    }

    /* ********************************** Entity Helper Method ********************************** */

    public Pathogenesis getFirstPathogensis() {
        List<Pathogenesis> list = getPathogenesisList();
        // Returns null when the loaded list has no items; otherwise it returns the first row in
        // query order.
        if (ListUtils.isListEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public Pathogenesis getPathogenesisByPid(String pid) {
        Pathogenesis pathogenesis = null;

        // This is a linear scan that returns the first item whose pid equals the argument, or null
        // when none does. It loads the list first, so a detached record with no loaded list throws
        // DaoException.
        for (Pathogenesis item : getPathogenesisList()) {
            if (item.getPid().equals(pid)) {
                pathogenesis = item;
                break;
            }
        }

        return pathogenesis;
    }

    /**
     * The callback that setSyncing invokes when syncing changes from true to false; it is
     * registered through setSyncStatusListener.
     */
    public interface SyncStatusListener{
        void onSyncFinish();
    }
}
