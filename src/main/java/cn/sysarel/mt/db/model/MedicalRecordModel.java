/*
 * Wraps the medical record DAO from DbHelper's session in a lazily created singleton. Single
 * inserts and deletes record SyncEvents through SyncEventModel, with the event produced before the
 * DAO write and passed to onObjectEvent after it. The cascade delete also queues a background job
 * for the record's dependents. New records report an analytics event that depends on login state.
 * Bulk, by-key and delete-all methods touch only the table.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.dao.MedicalRecordDao;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.DbHelper;
import cn.sysarel.mt.jobs.EntityCascadeDelJob;
import cn.sysarel.mt.util.UmengWrapper;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.List;

public class MedicalRecordModel {


    private static MedicalRecordModel instance;
    private static final String TAG = MedicalRecordModel.class.getSimpleName();
    private MedicalRecordDao medicalRecordDao;

    public static synchronized MedicalRecordModel getInstance() {
        if (instance == null) {
            instance = new MedicalRecordModel();
        }
        return instance;
    }

    private MedicalRecordModel() {
        medicalRecordDao = DbHelper.getInstance().getDaoSession().getMedicalRecordDao();
    }

    public boolean isEmpty() {
        // Loads and sorts every record just to test emptiness.
        return ListUtils.isListEmpty(loadMedicalRecords());
    }

    public boolean insertOrReplace(MedicalRecord entity) {
        SyncEvent event = SyncEventModel.getInstance().onEntityPersist(entity);
        medicalRecordDao.insertOrReplace(entity);
        SyncEventModel.getInstance().onObjectEvent(event);

        // Only "add" events are reported, split by whether a user is logged in; updates and cases
        // with no event report nothing.
        if (null!=event && event.getSyncEvent().equals(SyncEvent.SYNC_EVENT_ADD)) {
            if (!Config.UserStatus.isLogin()) {
                UmengWrapper.onEvent(AppContext.getInstance(), "AddDiseaseWithUnlogin");
            } else {
                UmengWrapper.onEvent(AppContext.getInstance(), "AddDiseaseWithLogin");
            }
        }
        return event != null;
    }

    public void insertOrReplaceAll(Collection<MedicalRecord> entities) {
        medicalRecordDao.insertOrReplaceInTx(entities);
    }

    public LazyList<MedicalRecord> lazyLoadMedicalRecords() {
        // The lazy list is ordered by createtime, while loadMedicalRecords below orders by
        // encounter time, so the two can list the same rows in different orders.
        return medicalRecordDao.queryBuilder().orderDesc(MedicalRecordDao.Properties.Createtime).listLazy();
    }

    /**
     * 加载所有记录
     */
    public List<MedicalRecord> loadMedicalRecords() {
        return medicalRecordDao.queryBuilder().orderDesc(MedicalRecordDao.Properties.EncounterTime).list();
    }

    public List<MedicalRecord> loadMedicalRecordsByCondition(String strWhere, String[] args) {
        // strWhere is appended to the DAO's generated SELECT, and args bind to its "?"
        // placeholders in order.
        return medicalRecordDao.queryRaw(strWhere, args);
    }

    public MedicalRecord getMedicalRecordBymId(String mId) {
        return medicalRecordDao.queryBuilder().where(MedicalRecordDao.Properties.Mid.eq(mId)).limit(1).unique();
    }

    public void deleteMedicalRecordById(String mId) {
        // Removes only the row, with no sync event.
        medicalRecordDao.deleteByKey(mId);
    }

    public void deleteMedicalRecord(MedicalRecord medicalRecord) {
        // Deletes only this record; related rows are left in place, unlike
        // deleteMedicalRecordCascade.
        SyncEvent event = SyncEventModel.getInstance().onEntityDelete(medicalRecord);
        medicalRecordDao.delete(medicalRecord);
        SyncEventModel.getInstance().onObjectEvent(event);
    }

    public void deleteMedicalRecordCascade(MedicalRecord medicalRecord) {
        KJLoger.d(TAG,"deleteMedicalRecordCascade: "+medicalRecord.getMid());
        SyncEvent event = SyncEventModel.getInstance().onEntityDelete(medicalRecord);
        medicalRecordDao.delete(medicalRecord);
        // The cascade job is queued after the record's row is gone and before its sync event is
        // handed to onObjectEvent.
        AppContext.getInstance().getJobManager().addJobInBackground(new EntityCascadeDelJob(medicalRecord));
        SyncEventModel.getInstance().onObjectEvent(event);
    }

    public void deleteMedicalRecordAll() {
        // Clears the table without recording any sync events.
        medicalRecordDao.deleteAll();
    }

}
