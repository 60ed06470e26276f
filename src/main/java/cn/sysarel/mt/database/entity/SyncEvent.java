/*
 * Describes one synchronisation event: which kind of object changed, what action happened, the
 * changed object's id, the originating device and platform, timestamps and a status. Gson
 * annotations map several fields to the server's JSON keys, and the remaining fields keep their
 * own names. isLocal tells whether the event came from the device running the code.
 */
package cn.sysarel.mt.database.entity;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncEvent implements Serializable {

    //同步类型:分为病历、病程记录、以及病程记录的附件三类
    public static final String SYNC_OBJ_RECORD = "d";
    public static final String SYNC_OBJ_PATHOGENESIS = "c";
    public static final String SYNC_OBJ_ATTACHMENT = "r";

    //同步事件类型:添加、删除、更新、情况之一
    public static final String SYNC_EVENT_ADD = "add";
    /**
     * "del" and "delete" are separate values, so code that compares against one of them will not
     * match an event carrying the other.
     */
    public static final String SYNC_EVENT_DEL = "del";
    public static final String SYNC_EVENT_DELETE = "delete";
    public static final String SYNC_EVENT_UPDATE = "update";


    public SyncEvent() {
    }

    public SyncEvent(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Parameters come in a different order from the field declarations; eventTime is last, after
     * eventStatus.
     */
    public SyncEvent(Long id, String syncObj, String syncEvent,  String syncObjId, String device, String platform, Integer addTime, Integer createtime, Integer updatetime, Integer eventStatus,Integer eventTime) {
        this.id = id;
        this.syncObj = syncObj;
        this.syncEvent = syncEvent;
        this.syncObjId = syncObjId;
        this.device = device;
        this.platform = platform;
        this.addTime = addTime;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.eventStatus = eventStatus;
        this.eventTime = eventTime;
    }

    public String getSyncObj() {
        return syncObj;
    }

    public void setSyncObj(String syncObj) {
        this.syncObj = syncObj;
    }

    public String getSyncEvent() {
        return syncEvent;
    }

    public void setSyncEvent(String syncEvent) {
        this.syncEvent = syncEvent;
    }

    public String getSyncObjId() {
        return syncObjId;
    }

    public void setSyncObjId(String syncObjId) {
        this.syncObjId = syncObjId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getAddTime() {
        return addTime;
    }

    public void setAddTime(Integer addTime) {
        this.addTime = addTime;
    }

    public Integer getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Integer createtime) {
        this.createtime = createtime;
    }

    public Integer getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Integer updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Integer getEventTime() {
        return eventTime;
    }

    public void setEventTime(Integer eventTime) {
        this.eventTime = eventTime;
    }

    private Long id;

    @SerializedName("event")
    private String syncEvent;

    @SerializedName("type")
    private String syncObj;

    @SerializedName("event_time")
    private Integer eventTime;

    /**
     * Exchanged as "bind_id"; holds the id of the record, progress record or attachment named by
     * syncObj.
     */
    @SerializedName("bind_id")
    private String syncObjId;

    @SerializedName("device")
    private String device;

    private String platform;

    @SerializedName("add_time")
    private Integer addTime;

    private Integer createtime;

    private Integer updatetime;

    private Integer eventStatus;

    // KEEP FIELDS - put your custom fields here
    public boolean isLocal(){
        // Compares against Build.DEVICE, the device name reported by the running hardware; a null
        // device throws NullPointerException, so device must be set before this is called.
        return getDevice().equals(Build.DEVICE);
    }
    // KEEP FIELDS END

}
