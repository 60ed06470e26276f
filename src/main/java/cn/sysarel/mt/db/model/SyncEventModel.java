/*
 * Builds sync events for local changes to medical records, courses and attachments, and merges
 * each with any pending event for the same object so at most one stays queued per object. Callers
 * take an event from onEntityPersist or onEntityDelete before their own DAO write, then pass it to
 * onObjectEvent afterwards, which stores or merges it and calls AppContext.startSync. Events whose
 * device equals Build.DEVICE count as local; the rest are treated as remote. The inner
 * SyncRecordDataSource counts stored local events per medical record id and posts a
 * RecordSyncCompleteEvent when a record's count drops to zero.
 */
package cn.sysarel.mt.db.model;

import android.os.Build;
import android.util.Log;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.dao.SyncEventDao;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.BaseEntity;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.DbHelper;
import cn.sysarel.mt.events.RecordSyncCompleteEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SyncEventModel {
    private static final String TAG = SyncEventModel.class.getSimpleName();

    private SyncEventDao syncEventDao;
    private static SyncEventModel instance;

    public static synchronized SyncEventModel getInstance() {
        if (instance == null) instance = new SyncEventModel();
        return instance;
    }

    private SyncEventModel() {
        // The DAO must be set before the data source is built, because its constructor loads the
        // stored local events through this DAO.
        syncEventDao = DbHelper.getInstance().getDaoSession().getSyncEventDao();
        syncRecordSource = new SyncRecordDataSource();
    }

    public SyncEvent getLastSyncEvent() {
        // Newest by Createtime, or null when the table is empty.
        return syncEventDao.queryBuilder().
                orderDesc(SyncEventDao.Properties.Createtime).limit(1).unique();
    }

    public void insertOrReplace(SyncEvent syncEvent) {
        // The row is written before counting, so the event carries its stored id when it is
        // recorded in countedMids.
        syncEventDao.insertOrReplace(syncEvent);
        syncRecordSource.addSyncEvent(syncEvent);
    }

    public void insertOrReplaceAll(Collection<SyncEvent> syncEvent) {
        // Stored in one transaction but not counted by the data source.
        syncEventDao.insertOrReplaceInTx(syncEvent);
    }

    public void delete(SyncEvent syncEvent) {
        // Goes through the data source too, so the record's counter drops and may post the
        // completion event.
        syncEventDao.delete(syncEvent);
        syncRecordSource.removeSyncEvent(syncEvent);
    }

    /**
     * Deletes an uploaded event, unless a change saved after the upload read its object has moved
     * the event's time on from eventTime (touchEvent); the event then stays queued.
     */
    public void deleteIfUnchanged(SyncEvent syncEvent, Integer eventTime) {
        if (eventTime.equals(syncEvent.getEventTime())) {
            delete(syncEvent);
        }
    }

    /**
     * 根据记录删除本地未提交的事件，处理被弃用的本地修改
     *
     * @param syncObj   事件类型
     * @param objUid    事件关联的实体 ID
     */
    public void deleteSyncEventBy(String syncObj, String objUid) {
        // Only local events match, and each deletion passes through delete so the counter stays in
        // step.
        List<SyncEvent> deleteEvents = loadSyncEventBy(syncObj, objUid);
        for(SyncEvent syncEvent: deleteEvents) {
            delete(syncEvent);
        }
    }

    public void clearTable() {
        // Empties the table without touching the data source's counts.
        syncEventDao.deleteAll();
    }

    public List<SyncEvent> loadFailureRemoteSyncEventBy() {
        // Events stored from any other device than this one.
        return syncEventDao.queryBuilder()
                .where(SyncEventDao.Properties.Device.notEq(Build.DEVICE)).list();
    }

    public List<SyncEvent> loadFailureRemoteSyncEventBy(String objtype, String uid) {
        return syncEventDao.queryBuilder()
                .where(SyncEventDao.Properties.SyncObj.eq(objtype),
                        SyncEventDao.Properties.SyncObjId.eq(uid), SyncEventDao.Properties.Device.notEq(Build.DEVICE)).list();
    }

    public List<SyncEvent> loadAllLocalEvent() {
        // Local events are the ones whose device is this device's Build.DEVICE.
        return syncEventDao.queryBuilder().where(SyncEventDao.Properties.Device.eq(Build.DEVICE)).list();
    }

    public List<SyncEvent> loadSyncEventBy(int eventStatus) {
        return syncEventDao.queryBuilder()
                .where(SyncEventDao.Properties.EventStatus.eq(eventStatus), SyncEventDao.Properties.Device.eq(Build.DEVICE)).list();
    }

    public List<SyncEvent> loadSyncEventBy(String objtype, String uid, int eventStatus) {
        return syncEventDao.queryBuilder()
                .where(SyncEventDao.Properties.SyncObj.eq(objtype), SyncEventDao.Properties.SyncObjId.eq(uid)
                        , SyncEventDao.Properties.EventStatus.eq(eventStatus), SyncEventDao.Properties.Device.eq(Build.DEVICE)).list();
    }

    public List<SyncEvent> loadSyncEventBy(String objtype, String uid) {
        return syncEventDao.queryBuilder()
                .where(SyncEventDao.Properties.SyncObj.eq(objtype), SyncEventDao.Properties.SyncObjId.eq(uid), SyncEventDao.Properties.Device.eq(Build.DEVICE)).list();
    }

    public SyncEvent onEntityDelete(BaseEntity entity) {
        String uid = getEntityId(entity);
        String objtype = getEntityType(entity);
        KJLoger.d(TAG, "add " + entity.getClass().getSimpleName() + " " + uid + " delete event");
        return newEvent(objtype, uid, "delete");
    }

    public SyncEvent onEntityPersist(BaseEntity entity) {
        if (entity.isLocal()) {
            String uid = getEntityId(entity);
            String objtype = getEntityType(entity);

            if (!entity.isPersist()) {
                KJLoger.d(TAG, "add " + entity.getClass().getSimpleName() + " " + uid + " create event");
                return newEvent(objtype, uid, "add");
            } else if (entity.isDirty()) {
                KJLoger.d(TAG, "add " + entity.getClass().getSimpleName() + " " + uid + " update event");
                return newEvent(objtype, uid, "update");
            } else {
                KJLoger.d(TAG, entity.getClass().getSimpleName() + " " + uid + " stay same.");
            }
        }
        return null;
    }

    private SyncEvent newEvent(String objtype, String uid, String event) {
        // Seconds since the epoch, truncated to an int: 1234567890123 ms becomes 1234567890.
        int eventTime = (int) (System.currentTimeMillis() / 1000);
        String device = Build.DEVICE;

        SyncEvent syncEvent = new SyncEvent();
        syncEvent.setEventTime(eventTime);
        syncEvent.setSyncEvent(event);
        syncEvent.setDevice(device);
        syncEvent.setPlatform("android");
        syncEvent.setSyncObj(objtype);
        syncEvent.setSyncObjId(uid);
        // 只生成事件，不存储
        return syncEvent;
    }

    private String getEntityId(BaseEntity entity) {
        // A type outside these three gets an empty id and an empty type code.
        if (entity instanceof MedicalRecord) {
            return ((MedicalRecord) entity).getMid();
        } else if (entity instanceof Pathogenesis) {
            return ((Pathogenesis) entity).getPid();
        } else if (entity instanceof Attachment) {
            return ((Attachment) entity).getAid();
        }
        return "";
    }

    private String getEntityType(BaseEntity entity) {
        // MedicalRecord maps to "d", Pathogenesis to "c" and Attachment to "r", the codes
        // getRecordIdFromEvent switches on.
        if (entity instanceof MedicalRecord) {
            return "d";
        } else if (entity instanceof Pathogenesis) {
            return "c";
        } else if (entity instanceof Attachment) {
            return "r";
        }
        return "";
    }

    public void onObjectEvent(SyncEvent localLastEvent) {
        // A null event, meaning the save changed nothing worth syncing, is ignored.
        if (localLastEvent != null) {
            String objtype = localLastEvent.getSyncObj();
            String uid = localLastEvent.getSyncObjId();
            String event = localLastEvent.getSyncEvent();
            SyncEvent preLocalEvent = null;

            // Pending local events for the same object; all but the last in the returned order are
            // deleted, leaving a single one to merge with.
            List<SyncEvent> myObjectEvent = loadSyncEventBy(objtype, uid);
            if (!ListUtils.isListEmpty(myObjectEvent)) {
                Log.e("SyncEvent", "Pre events count larger than 1. Something wrong.");
                if (myObjectEvent.size() > 1) {
                    for (int i = 0; i < myObjectEvent.size() - 1; i++) {
                        delete(myObjectEvent.get(i));
                    }
                }
                // 只保留最后一个未删除的事件
                preLocalEvent = myObjectEvent.get(myObjectEvent.size() - 1);
            }

            List<SyncEvent> syncEvents = loadFailureRemoteSyncEventBy(objtype, uid);
            if (!ListUtils.isListEmpty(syncEvents)) {
                // Events from other devices for this object are dropped through the DAO directly,
                // so the data source's counts are not touched.
                syncEventDao.deleteInTx(syncEvents);
            }

            // When a pending local event exists, the new event is never stored. An add followed by
            // a delete cancels out. An update followed by a delete becomes "del". Any other pair
            // keeps the earlier event, with its time moved on.
            if (preLocalEvent != null) {
                // A pending "add" followed by an "update" stays an "add", so the server still gets
                // a create; a following delete removes it, and nothing is sent for the object.
                if ("add".equals(preLocalEvent.getSyncEvent())) {
                    // 被删除的新建事件
                    if ("del".equals(event) || "delete".equals(event)) {
                        delete(preLocalEvent);
                    } else {
                        touchEvent(preLocalEvent, localLastEvent);
                    }
                }
                if ("update".equals(preLocalEvent.getSyncEvent())) {
                    // 被删除的更新事件
                    if ("del".equals(event) || "delete".equals(event)) {
                        // A pending update at time 100 followed by a delete at 150 becomes "del"
                        // with time 150.
                        preLocalEvent.setSyncEvent("del");
                    }
                    touchEvent(preLocalEvent, localLastEvent);
                }
                if ("del".equals(preLocalEvent.getSyncEvent()) || "delete".equals(preLocalEvent.getSyncEvent())) {
                    Log.d("SyncEvent", "Wrong Logical. should no action on previous deleted object");
                }

                // Sync is started even when the pair cancelled out and nothing is left queued.
                AppContext.startSync();
            } else {
                // No pending local event, so the new one is stored and counted.
                insertOrReplace(localLastEvent);
                AppContext.startSync();
            }
        }
    }

    /**
     * Moves a kept event's time past its old value, so an upload that read the object before this
     * change leaves the event queued (the post jobs compare the time). Stored through the DAO, as
     * the event is already counted.
     */
    private void touchEvent(SyncEvent preLocalEvent, SyncEvent localLastEvent) {
        // Pending time 100 and new time 100 give max(100, 101) = 101, so the time always changes
        // even within the same second.
        preLocalEvent.setEventTime(Math.max(localLastEvent.getEventTime(), preLocalEvent.getEventTime() + 1));
        syncEventDao.insertOrReplace(preLocalEvent);
    }

    /**
     * Built in the constructor, after the DAO it reads from.
     */
    private SyncRecordDataSource syncRecordSource;

    public SyncRecordDataSource getSyncRecordSource() {
        return syncRecordSource;
    }

    public class SyncRecordDataSource {

        private final String TAG = SyncRecordDataSource.class.getSimpleName();
        /**
         * Medical record id mapped to how many counted local events are still pending for it.
         */
        HashMap<String, Integer> counter = new HashMap<>();
        /**
         * The mid each counted event was counted under, by event id, for removal after the row
         * it was traced through is gone (e.g. a deleted course whose add event was pending).
         */
        HashMap<Long, String> countedMids = new HashMap<>();

        public SyncRecordDataSource() {
            // Runs while the outer constructor is still executing; getRecordIdFromEvent calls the
            // other models' singletons, not SyncEventModel's.
            initData();
        }

        private void initData() {
            KJLoger.d(this.TAG + "_SyncRecordDataSource", "initData()");
            // Only local events are counted at start-up.
            List<SyncEvent> events = loadAllLocalEvent();
            if (!ListUtils.isListEmpty(events)) {
                for (SyncEvent event : events) {
                    addSyncEvent(event);
                }
                KJLoger.d(TAG, "initData() datas: " + ListUtils.listToString(events));
            }
        }

        public void addSyncEvent(SyncEvent addEvent) {
            String mid = getRecordIdFromEvent(addEvent);
            // An event whose record cannot be resolved is not counted at all.
            if (mid != null) {
                countedMids.put(addEvent.getId(), mid);
            }
            if (counter.containsKey(mid)) {
                int oldValue = counter.get(mid);
                counter.put(mid, ++oldValue);
                KJLoger.d(this.TAG + "_SyncRecordDataSource", "record " + mid + " append to " + String.valueOf(counter.get(mid)));
            } else {
                if (mid != null) {
                    KJLoger.d(this.TAG + "_SyncRecordDataSource", "record " + mid + " sync start.");
                    counter.put(mid, 1);
                }
            }
        }

        /**
         * Removing an event the counter never held leaves the counts unchanged.
         */
        public void removeSyncEvent(SyncEvent removeEvent) {
            String mid = getRecordIdFromEvent(removeEvent);
            String countedMid = countedMids.remove(removeEvent.getId());
            // When the object's row is already gone, the lookup fails, and the mid stored when the
            // event was counted is used instead.
            if (mid == null) {
                mid = countedMid;
            }
            if (counter.containsKey(mid)) {
                // A count of 1 means this was the record's last pending event, so the record
                // leaves the map and listeners are notified; a count of 2 just drops to 1.
                if (counter.get(mid) == 1) {
                    counter.remove(mid);
                    KJLoger.d(this.TAG + "_SyncRecordDataSource", "record " + mid + " sync finish.");
                    notifyRemove(mid);
                } else {
                    int oldValue = counter.get(mid);
                    counter.put(mid, --oldValue);
                    KJLoger.d(this.TAG + "_SyncRecordDataSource", "record " + mid + " sub to " + String.valueOf(counter.get(mid)));
                }
            }
        }

        private String getRecordIdFromEvent(SyncEvent event) {
            String mid = null;
            // A "d" event's object id is the record id itself; "c" and "r" events are resolved
            // through the database, so they give null once the course or attachment row, or its
            // link to a record, is missing.
            if (event.getSyncObj().equals("d")) {
                mid = event.getSyncObjId();
            } else if (event.getSyncObj().equals("c")) {
                Pathogenesis pathogenesis = PathogenesisModel.getInstance().getPathogenesisBymId(event.getSyncObjId());
                if (pathogenesis != null && pathogenesis.getMedicalRecord() != null) {
                    mid = pathogenesis.getMedicalRecord().getMid();
                }
            } else if (event.getSyncObj().equals("r")) {
                Attachment attach = AttachmentModel.getInstance().getAttachmentBymId(event.getSyncObjId());
                if (attach != null && attach.getPathogenesis() != null
                        && attach.getPathogenesis().getMedicalRecord() != null) {
                    mid = attach.getPathogenesis().getMedicalRecord().getMid();
                }
            }
            return mid;
        }

        public void notifyRemove(String mid) {
            KJLoger.d(this.TAG + "_SyncRecordDataSource", "notifyRemove() " + mid);
            // Posted on the default EventBus with the record id that has no pending events left.
            EventBus.getDefault().post(new RecordSyncCompleteEvent(mid));
        }

        public List<String> getData() {
            // A copy of the record ids that still have pending events, so callers cannot change
            // the counter through it.
            return new ArrayList<>(counter.keySet());
        }

        public void reset() {
            KJLoger.d(this.TAG + "_SyncRecordDataSource", "reset()");
            counter.clear();
            // Rebuilds the counts from the stored local events.
            initData();
        }

        public void clear() {
            KJLoger.d(this.TAG + "_SyncRecordDataSource", "clear()");
            // Clears the counts without reloading them; later removals then find no entry.
            counter.clear();
        }

    }
}
