/*
 * Holds one dated, typed and described item that belongs to a medical record, with Gson names
 * mapping its fields to the server's JSON keys. Once __setDaoSession attaches a session,
 * getMedicalRecord loads the parent record by mid and getAttachListInternal queries attachments by
 * pid, caching both results on the instance. delete, update and refresh go through the entity's
 * own DAO and throw DaoException while it is detached. getAttachList turns that detached error
 * into an empty list, which getObjectSignature relies on when it hashes the key fields plus the
 * attachment count with MD5.
 */
package cn.sysarel.mt.database.entity;

import android.text.TextUtils;

import cn.sysarel.library.utils.CipherUtils;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.database.dao.AttachmentDao;
import cn.sysarel.mt.database.dao.DaoSession;
import cn.sysarel.mt.database.dao.MedicalRecordDao;
import cn.sysarel.mt.database.dao.PathogenesisDao;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pathogenesis extends BaseEntity implements Serializable {

    /**
     * Exchanged in JSON as "cid"; getAttachListInternal passes it to the attachment query, so
     * changing it after the list is cached has no effect until resetAttachList.
     */
    @SerializedName("cid")
    private String pid;

    @SerializedName("date")
    private String itemdate;

    @SerializedName("sort")
    private String itemtype;

    @SerializedName("desc")
    private String itemcontent;

    @SerializedName("is_first")
    private Boolean isFirst;

    @SerializedName("add_time")
    private Integer createtime;

    @SerializedName("last_time")
    private Integer updatetime;

    /**
     * Exchanged as "did"; links this item to its MedicalRecord and is overwritten by
     * setMedicalRecord with that record's mid.
     */
    @SerializedName("did")
    private String mid;

    /**
     * Cached parent record and the mid it was loaded for; getMedicalRecord compares the two to
     * decide whether the cache is stale.
     */
    private transient MedicalRecord medicalRecord;
    private transient String medicalRecord__resolvedKey;

    /** Used for active entity operations. */
    private transient PathogenesisDao myDao;

    public Pathogenesis() {
    }

    public Pathogenesis(String pid) {
        this.pid = pid;
    }

    public Pathogenesis(String pid, String itemdate, String itemtype, String itemcontent, Boolean isFirst, Integer createtime, Integer updatetime, String mid) {
        this.pid = pid;
        this.itemdate = itemdate;
        this.itemtype = itemtype;
        this.itemcontent = itemcontent;
        this.isFirst = isFirst;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.mid = mid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Fills the daoSession field declared further down; passing null also clears myDao, which
        // detaches the relation getters and delete, update and refresh together.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPathogenesisDao() : null;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getItemdate() {
        return itemdate;
    }

    public void setItemdate(String itemdate) {
        this.itemdate = itemdate;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getItemcontent() {
        return itemcontent;
    }

    public void setItemcontent(String itemcontent) {
        this.itemcontent = itemcontent;
    }

    public Boolean getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(Boolean isFirst) {
        this.isFirst = isFirst;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /** To-one relationship, resolved on first access. */
    public MedicalRecord getMedicalRecord() {
        // Reloads whenever mid differs from the cached key: mid "m1" with no cache loads once, and
        // a later setMid("m2") forces a new load. A missing record loads as null and that null is
        // cached under the key, so repeat calls return null without querying again.
        String __key = this.mid;
        if (medicalRecord__resolvedKey == null || !medicalRecord__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MedicalRecordDao targetDao = daoSession.getMedicalRecordDao();
            MedicalRecord medicalRecordNew = targetDao.load(__key);
            // Assigns the record and its key under one lock so another thread never sees a record
            // paired with the wrong key.
            synchronized (this) {
                medicalRecord = medicalRecordNew;
                medicalRecord__resolvedKey = __key;
            }
        }
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord medicalRecord) {
        // Rejects null because mid is taken from the record, and the to-one link requires a
        // non-null mid.
        if (medicalRecord == null) {
            throw new DaoException("To-one property 'mid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.medicalRecord = medicalRecord;
            mid = medicalRecord.getMid();
            medicalRecord__resolvedKey = mid;
        }
    }

    /**
     * Cached attachments; null means not loaded yet, while a loaded empty list stays cached until
     * resetAttachList.
     */
    private transient List<Attachment> attachList;
    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachListInternal() {
        if (attachList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttachmentDao targetDao = daoSession.getAttachmentDao();
            List<Attachment> attachListNew = targetDao._queryPathogenesis_AttachList(pid);
            synchronized (this) {
                // Rechecked under the lock so that when two threads query at once, the first list
                // stored wins and later results are dropped.
                if (attachList == null) {
                    attachList = attachListNew;
                }
            }
        }
        return attachList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachList() {
        attachList = null;
    }

    /**
     * Like update and refresh below, this needs the DAO set by __setDaoSession and throws
     * DaoException otherwise.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public boolean isEmpty(){
        // Only itemtype decides emptiness: a null or "" type counts as empty even when date or
        // content are set.
        return TextUtils.isEmpty(itemtype);
    }

    /**
     * A detached entity gets a new empty list on each call that is not cached, so attaching a
     * session later still triggers a real query.
     */
    public List<Attachment> getAttachList() {
        List<Attachment> attachs;
        try {
            attachs = getAttachListInternal();
        } catch (DaoException e) {
            attachs = new ArrayList<>();
        }
        return attachs;
    }

    @Override
    public String getObjectSignature() {
        // getAttachList is called twice, so while detached each call builds its own empty list and
        // the count is 0.
        int attachListSize = ListUtils.isListEmpty(getAttachList()) ? 0 : getAttachList().size();
        // Nulls concatenate as "null": pid "p", date "d", type "t", content null and 2 attachments
        // hash the string "pdtnull2".
        String toSig = getPid() + getItemdate() + getItemtype() + getItemcontent() + attachListSize;
        return CipherUtils.md5(toSig);
    }

    // KEEP METHODS END

}
