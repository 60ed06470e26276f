/*
 * Wraps the attachment DAO from DbHelper's session in a lazily created singleton. The single-row
 * insert and delete frame the DAO write with SyncEventModel: an event is produced before the write
 * and handed to onObjectEvent after it. Deleting an attachment also queues background jobs that
 * remove its files. Inserts report analytics through UmengWrapper. The bulk, by-key and delete-all
 * methods touch only the table.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.dao.AttachmentDao;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.DbHelper;
import cn.sysarel.mt.jobs.FileDeleteJob;
import cn.sysarel.mt.util.UmengWrapper;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AttachmentModel {


    private static AttachmentModel instance;
    private static final String TAG = AttachmentModel.class.getSimpleName();
    private AttachmentDao attachmentDao;

    public static synchronized AttachmentModel getInstance() {
        if (instance == null) {
            instance = new AttachmentModel();
        }
        return instance;
    }

    private AttachmentModel() {
        attachmentDao = DbHelper.getInstance().getDaoSession().getAttachmentDao();
    }

    public boolean insertOrReplace(Attachment entity) {
        // The event is derived before the row is written, and the method returns true only when
        // one was produced.
        SyncEvent etEvent = SyncEventModel.getInstance().onEntityPersist(entity);
        attachmentDao.insertOrReplace(entity);
        SyncEventModel.getInstance().onObjectEvent(etEvent);
        onUmengInsertEvent(etEvent,entity);
        return etEvent != null;
    }

    /**
     * Writes in one transaction with no sync events and no analytics.
     */
    public void insertOrReplaceAll(Collection<Attachment> entities) {
        attachmentDao.insertOrReplaceInTx(entities);
    }

    public LazyList<Attachment> lazyLoadAttachment() {
        // Newest createtime first; greenDAO's LazyList reads rows from an open cursor as they are
        // accessed, so the caller should close it.
        return attachmentDao.queryBuilder().orderDesc(AttachmentDao.Properties.Createtime).listLazy();
    }

    /**
     * 加载所有记录
     */
    public List<Attachment> loadAttachment() {
        return attachmentDao.queryBuilder().list();
    }


    public Attachment getAttachmentBymId(String aId) {
        // limit(1) keeps unique() from failing when more than one row matches; no match returns
        // null.
        return attachmentDao.queryBuilder().where(AttachmentDao.Properties.Aid.eq(aId)).limit(1).unique();
    }

    public void deleteAttachmentById(String aId) {
        // Removes only the row: no sync event is recorded and no files are deleted.
        attachmentDao.deleteByKey(aId);
    }

    public void deleteAttachment(Attachment attachment) {
        SyncEvent event = SyncEventModel.getInstance().onEntityDelete(attachment);
        attachmentDao.delete(attachment);
        SyncEventModel.getInstance().onObjectEvent(event);
        // File cleanup is queued only after the row is deleted; images also queue deletion of
        // their thumbnail file.
        AppContext.getInstance().getJobManager().addJobInBackground(new FileDeleteJob(attachment.getFilepath()));
        if (attachment.isImage()) {
            AppContext.getInstance().getJobManager().addJobInBackground(new FileDeleteJob(attachment.getThumbFilepath()));
        }
    }

    public void deleteAttachmentAll(){
        attachmentDao.deleteAll();
    }


    /**
     * With an "add" event, image and audio are counted and video only when its length is non-zero.
     * An "update" event reports nothing. With no event at all, only a non-zero-length video is
     * reported. A null filetype throws NullPointerException.
     */
    private void onUmengInsertEvent(SyncEvent insertEvent, Attachment attachment) {
        if (null != insertEvent) {
            if (insertEvent.getSyncEvent().equals(SyncEvent.SYNC_EVENT_ADD)) {
                if(attachment.getFiletype().equals("image")){
                    UmengWrapper.onEvent(AppContext.getInstance(),"AddImageRes");
                }else if(attachment.getFiletype().equals("audio")){
                    UmengWrapper.onEvent(AppContext.getInstance(),"AddAudioRes");
                }else if(attachment.getFiletype().equals("video") && attachment.getTimelength() != 0){
                    onUmengVideoInsertEvent(attachment);
                }
            }
        } else {
            if(attachment.getFiletype().equals("video") && attachment.getTimelength() != 0){
                onUmengVideoInsertEvent(attachment);
            }
        }
    }

    /**
     * Timelength is sent both as the "RecordTime" attribute text and as the event's numeric value;
     * a length of 45 sends "45" and 45.
     */
    private void onUmengVideoInsertEvent(Attachment attachment){
        HashMap<String,String> recordTime=new HashMap<>();
        recordTime.put("RecordTime",attachment.getTimelength().toString());
        UmengWrapper.onEventValue(AppContext.getInstance(),"AddVideoRes",recordTime,attachment.getTimelength());
    }

}
