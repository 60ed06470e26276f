package cn.sysarel.mt.database.entity;

import android.text.TextUtils;

/**
 * This is the base for synced entities. It holds a signature snapshot for dirty checks, plus the
 * local and persisted flags that drive the save hooks. Transient keeps these fields out of Gson
 * output.
 */
public abstract class BaseEntity {

    /**
     * original signature of the object, delegates by its own implementation of child class
     */
    private transient String signature;
    /**
     * denotes whether the object locates local or on remote server
     */
    private transient boolean isLocal = true;
    /**
     * denotes whether the object is persist to the database
     */
    private transient boolean isPersist = false;

    /* ********************************** DB Caller Part ********************************** */

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * compares the stored signature with the one calculated by the child class
     * implementation of {@link #getObjectSignature()}
     */
    public boolean isDirty() {
        // The entity is dirty whenever the stored snapshot differs from the current hash. That
        // includes the case where no snapshot was ever set.
        return !TextUtils.equals(signature, getObjectSignature());
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * call before DAO save the object
     */
    public void onBeforeSave() {
        // Only local entities are stamped, so entities taken from the server keep the server's
        // times. Persisted ones get a new updatetime, and new ones a createtime.
        if (isLocal()) {
            if (isPersist()) {
                // Seconds since the epoch fit in an int: 1,700,000,000,000 ms becomes
                // 1,700,000,000.
                setUpdatetime((int) (System.currentTimeMillis() / 1000));
            } else {
                setCreatetime((int) (System.currentTimeMillis() / 1000));
            }
        }
    }

    /**
     * call after DAO save the object
     */
    public void onAfterSave(){
        // After its first save, a remote entity is treated as local, so later saves stamp its
        // times.
        if (!isLocal()) {
            setLocal(true);
        }
    }

    public void setPersist(boolean persist) {
        isPersist = persist;
    }

    public boolean isPersist() {
        return isPersist;
    }

    public abstract String getObjectSignature();

    public abstract Integer getCreatetime();
    public abstract void setCreatetime(Integer createtime);
    public abstract Integer getUpdatetime();
    public abstract void setUpdatetime(Integer updatetime);
}
