/*
 * Holds one file record (a local path, a server URL or both) as a greenDAO entity that Gson can
 * also fill from JSON. Once __setDaoSession has attached a session, the to-one getters lazily load
 * the linked Pathogenesis, MedicalRecord and UserInfo by the foreign keys pid, mid and uid, and
 * delete, update and refresh forward to the attachment DAO. Calling any of these before attaching
 * a session throws DaoException. getObjectSignature hashes the content fields so that
 * BaseEntity.isDirty can spot edits, and the static list check compares two attachment lists by
 * their aid values in order.
 */
package cn.sysarel.mt.database.entity;

import android.text.TextUtils;

import cn.sysarel.library.utils.CipherUtils;
import cn.sysarel.mt.database.dao.AttachmentDao;
import cn.sysarel.mt.database.dao.DaoSession;
import cn.sysarel.mt.database.dao.MedicalRecordDao;
import cn.sysarel.mt.database.dao.PathogenesisDao;
import cn.sysarel.mt.database.dao.UserInfoDao;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * represents a file,
 *      which may be local or remote.
 * <ul>
 *      <li>local:  locates on mobiles</li>
 *      <li>remote: locates on server</li>
 * </ul>
 */
public class Attachment extends BaseEntity implements Serializable {

    /**
     * isImage, isAudio and isVideo compare filetype against these values; the match is exact and
     * case-sensitive, so "Image" counts as none of them.
     */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    @SerializedName("rid")
    private String aid;
    private String filepath;
    private Integer filesize;
    @SerializedName("type")
    private String filetype;
    @SerializedName("duration")
    private Integer timelength;
    @SerializedName("name")
    private String fileName;
    @SerializedName("sort")
    private String sort;
    @SerializedName("url")
    private String url;
    @SerializedName("thumb_file")
    private String thumb;
    private String thumbFilepath;
    @SerializedName("add_time")
    private Integer createtime;
    @SerializedName("last_time")
    private Integer updatetime;
    /**
     * pid and mid are foreign keys read from the JSON keys "cid" and "did"; getPathogenesis and
     * getMedicalRecord load their targets by these values.
     */
    @SerializedName("cid")
    private String pid;
    @SerializedName("did")
    private String mid;
    /**
     * Because uid is a primitive long, it is 0 rather than null when absent, so getUserInfo always
     * has a key to load with.
     */
    @SerializedName("uid")
    private long uid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttachmentDao myDao;

    /**
     * Each cached target is valid only while its resolvedKey equals the current foreign key. The
     * fields are transient, so Java serialization and Gson's default exclusion skip them, and a
     * deserialized copy must load them again.
     */
    private transient Pathogenesis pathogenesis;
    private transient String pathogenesis__resolvedKey;

    private transient MedicalRecord medicalRecord;
    private transient String medicalRecord__resolvedKey;

    private transient UserInfo userInfo;
    private transient Long userInfo__resolvedKey;


    /**
     * An entity built by any constructor is detached: the relation getters and delete, update and
     * refresh throw DaoException until __setDaoSession is given a non-null session.
     */
    public Attachment() {
    }

    public Attachment(String aid) {
        this.aid = aid;
    }

    public Attachment(String aid, String filepath, Integer filesize, String filetype, Integer timelength, String fileName, String sort, String url, String thumb, String thumbFilepath, Integer createtime, Integer updatetime, String pid, String mid, long uid) {
        this.aid = aid;
        this.filepath = filepath;
        this.filesize = filesize;
        this.filetype = filetype;
        this.timelength = timelength;
        this.fileName = fileName;
        this.sort = sort;
        this.url = url;
        this.thumb = thumb;
        this.thumbFilepath = thumbFilepath;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.pid = pid;
        this.mid = mid;
        this.uid = uid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again: myDao becomes null and the active operations
        // below throw.
        myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public Integer getFilesize() {
        return filesize;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public Integer getTimelength() {
        return timelength;
    }

    public void setTimelength(Integer timelength) {
        this.timelength = timelength;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbFilepath() {
        return thumbFilepath;
    }

    public void setThumbFilepath(String thumbFilepath) {
        this.thumbFilepath = thumbFilepath;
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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** To-one relationship, resolved on first access. */
    public Pathogenesis getPathogenesis() {
        String __key = this.pid;
        // The target is reloaded when it was never resolved or when pid changed through setPid
        // after the last load. If pid is null, null is stored as the resolved key, so every call
        // goes back to the DAO.
        if (pathogenesis__resolvedKey == null || !pathogenesis__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PathogenesisDao targetDao = daoSession.getPathogenesisDao();
            Pathogenesis pathogenesisNew = targetDao.load(__key);
            // The DAO load runs outside the lock. Only the pair assignment is guarded, so the
            // cached object and its key always change together.
            synchronized (this) {
                pathogenesis = pathogenesisNew;
                pathogenesis__resolvedKey = __key;
            }
        }
        return pathogenesis;
    }

    public void setPathogenesis(Pathogenesis pathogenesis) {
        if (pathogenesis == null) {
            throw new DaoException("To-one property 'pid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.pathogenesis = pathogenesis;
            // The key is taken from the given object so that pid, the cache and resolvedKey agree;
            // the next getPathogenesis returns this object without a DAO load.
            pid = pathogenesis.getPid();
            pathogenesis__resolvedKey = pid;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MedicalRecord getMedicalRecord() {
        String __key = this.mid;
        if (medicalRecord__resolvedKey == null || !medicalRecord__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MedicalRecordDao targetDao = daoSession.getMedicalRecordDao();
            MedicalRecord medicalRecordNew = targetDao.load(__key);
            synchronized (this) {
                medicalRecord = medicalRecordNew;
                medicalRecord__resolvedKey = __key;
            }
        }
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord medicalRecord) {
        if (medicalRecord == null) {
            throw new DaoException("To-one property 'mid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.medicalRecord = medicalRecord;
            // As with pid, setting the relation rewrites mid, so the record's foreign key follows
            // the object passed in.
            mid = medicalRecord.getMid();
            medicalRecord__resolvedKey = mid;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        long __key = this.uid;
        // The long key is boxed to Long for equals, so this compares values. For example, with uid
        // 7 already resolved the load is skipped, while setUid(8) forces a reload on the next
        // call.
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
            // uid is copied from the user's id, so a later getUserInfo finds the key already
            // resolved and returns this object.
            uid = userInfo.getId();
            userInfo__resolvedKey = uid;
        }
    }

    /** Convenient call for {@link Dao#delete(Object)}. */
    public void delete() {
        // myDao is null until a session is attached, so a detached attachment cannot be deleted,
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
        // An attachment never counts as empty, unlike MedicalRecord.isEmpty, which checks every
        // content field.
        return false;
    }

    public static boolean isAttachmentListEqual(List<Attachment> attachList1, List<Attachment> attachList2) {
        boolean isEqual = true;
        // If either list is null the result is false, even when both are null.
        if ((attachList1 == null || attachList2 == null)) {
            return false;
        }
        if (attachList1.size() == 0 && attachList2.size() == 0) {
            isEqual = true;
        }
        // Lists of equal size are compared by joining their aids in list order, so order matters.
        // For example, [a1, a2] against [a2, a1] gives "a1a2" against "a2a1", which is not equal.
        // A null aid is appended as the text "null".
        if (attachList1.size() != attachList2.size()) {
            isEqual = false;
        } else if (attachList1.size() == attachList2.size()){
            StringBuilder sb1 = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();

            for (Attachment attach1: attachList1) {
                sb1.append(attach1.getAid());
            }

            for (Attachment attach2: attachList2) {
                sb2.append(attach2.getAid());
            }

            isEqual = TextUtils.equals(sb1.toString(), sb2.toString());
        }

        return isEqual;
    }

    @Override
    public String getObjectSignature() {
        // Only aid through thumbFilepath enter the hash. createtime, updatetime, pid, mid and uid
        // are left out, so changing only those keeps isDirty false. A null field is appended as
        // the text "null".
        String content = getAid()
                + getFilepath()
                + getFilesize()
                + getFiletype()
                + getTimelength()
                + getFileName()
                + getSort()
                + getUrl()
                + getThumb()
                + getThumbFilepath();

        // BaseEntity.isDirty compares this hash with the signature stored through setSignature.
        return CipherUtils.md5(content);
    }

    /* ********************************** Entity Helper Method ********************************** */

    public boolean isImage() {
        // The constant is on the left, so a null filetype yields false here and in the two checks
        // below.
        return Attachment.TYPE_IMAGE.equals(getFiletype());
    }

    public boolean isAudio() {
        return Attachment.TYPE_AUDIO.equals(getFiletype());
    }

    public boolean isVideo() {
        return Attachment.TYPE_VIDEO.equals(getFiletype());
    }
}
