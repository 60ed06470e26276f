/*
 * Wraps the Pathogenesis table in a lazily created singleton. Single-row saves and deletes are
 * tied to SyncEventModel: each asks it for a sync event, writes the row, then passes the event to
 * onObjectEvent to be merged and queued. The bulk insert, delete-by-key and delete-all paths write
 * only through the DAO and record no sync event.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.database.dao.PathogenesisDao;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.DbHelper;
import cn.sysarel.mt.jobs.EntityCascadeDelJob;
import cn.sysarel.mt.util.UmengWrapper;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PathogenesisModel {

    private static final String TAG = PathogenesisModel.class.getSimpleName();

    private PathogenesisDao pathogenesisDao;
    private static PathogenesisModel instance;

    /**
     * Synchronized, so concurrent first calls share one instance and one DAO taken from DbHelper's
     * session.
     */
    public static synchronized PathogenesisModel getInstance() {
        if (instance == null) instance = new PathogenesisModel();
        return instance;
    }

    private PathogenesisModel() {
        pathogenesisDao = DbHelper.getInstance().getDaoSession().getPathogenesisDao();
    }

    public boolean insertOrReplace(Pathogenesis pathogenesisEntity) {
        // The event is derived before the DAO write, so onEntityPersist reads the entity's local,
        // persist and dirty flags as they stood before this save; null means there is nothing to
        // sync.
        SyncEvent syncEvent = SyncEventModel.getInstance().onEntityPersist(pathogenesisEntity);
        pathogenesisDao.insertOrReplace(pathogenesisEntity);
        SyncEventModel.getInstance().onObjectEvent(syncEvent);

        // Only a newly created local entry reports the analytics event, tagged with its item type;
        // updates and non-local saves do not.
        if (null != syncEvent && syncEvent.getSyncEvent().equals("add")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("CaseType", pathogenesisEntity.getItemtype());
            UmengWrapper.onEvent(AppContext.getInstance(), "AddDiseaseCourse", map);
        }

        // True only when a sync event was produced; the row is written either way.
        return syncEvent != null;
    }

    public void insertOrReplaceAll(Collection<Pathogenesis> pathogenesisEntity) {
        // Runs as one transaction and bypasses sync event tracking.
        pathogenesisDao.insertOrReplaceInTx(pathogenesisEntity);
    }

    public LazyList<Pathogenesis> lazyLoadPathogenesis() {
        // Newest first by creation time; the LazyList keeps a cursor open until the caller closes
        // it.
        return pathogenesisDao.queryBuilder().orderDesc(
                PathogenesisDao.Properties.Createtime).listLazy();
    }

    public List<Pathogenesis> loadPathogenesis() {
        return pathogenesisDao.queryBuilder().list();
    }

    public Pathogenesis getPathogenesisBymId(String pId) {
        // Null when no row has this pid.
        return pathogenesisDao.queryBuilder().where(
                PathogenesisDao.Properties.Pid.eq(pId)).limit(1).unique();
    }

    public void deletePathogenesisById(String pId) {
        // Unlike deletePathogenesis, this records no sync event.
        pathogenesisDao.deleteByKey(pId);
    }

    public void deletePathogenesis(Pathogenesis entity) {
        SyncEvent event = SyncEventModel.getInstance().onEntityDelete(entity);
        pathogenesisDao.delete(entity);
        SyncEventModel.getInstance().onObjectEvent(event);
    }

    public void deletePathogenesisCascade(Pathogenesis entity) {
        KJLoger.d(TAG, "deletePathogenesisCascade : " + entity.getPid());
        SyncEvent event = SyncEventModel.getInstance().onEntityDelete(entity);
        // The row is deleted before the cascade job is queued, and addJobInBackground returns
        // without waiting for that job to run.
        pathogenesisDao.delete(entity);
        AppContext.getInstance().getJobManager().addJobInBackground(new EntityCascadeDelJob(entity));
        SyncEventModel.getInstance().onObjectEvent(event);
    }

    public void deletePathogenesisAll() {
        // Clears the table without producing any delete events.
        pathogenesisDao.deleteAll();
    }

}
