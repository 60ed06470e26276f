/*
 * Wraps the hospital DAO in a lazily created singleton on DbHelperOutBase's session. Each method
 * passes straight to the DAO to insert, load or delete Hospital rows or to filter them by row id,
 * hospital id, city id or a caller-supplied SQL clause. No sync events or analytics are recorded.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.mt.database.dao.HospitalDao;
import cn.sysarel.mt.database.entity.Hospital;
import cn.sysarel.mt.db.DbHelperOutBase;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.List;

public class HospitalModel {

    private static HospitalModel instance;
    private HospitalDao hospitalDao;

    public static synchronized HospitalModel getInstance() {
        if (instance == null) {
            instance = new HospitalModel();
        }
        return instance;
    }

    private HospitalModel() {
        hospitalDao = DbHelperOutBase.getInstance().getDaoSession().getHospitalDao();
    }

    public void insertOrReplace(Hospital entity) {
        hospitalDao.insertOrReplace(entity);
    }

    public void insertOrReplaceAll(Collection<Hospital> entities) {
        hospitalDao.insertOrReplaceInTx(entities);
    }

    public LazyList<Hospital> lazyLoadHospital() {
        return hospitalDao.queryBuilder().listLazy();
    }

    public List<Hospital> loadHospital() {
        return hospitalDao.queryBuilder().list();
    }

    public Hospital getHospitalById(int hid) {
        // Looks up by the _id row key; limit(1) plus unique() returns the first match or null.
        return hospitalDao.queryBuilder().where(HospitalDao.Properties._id.eq(hid)).limit(1).unique();
    }

    public List<Hospital> getHospitalByHid(int hosId) {
        // Filters on the separate Hospitalid column, not _id, so it may return several rows.
        return hospitalDao.queryBuilder().where(HospitalDao.Properties.Hospitalid.eq(hosId)).list();
    }

    public List<Hospital> getHospitalByCid(int cid) {
        return hospitalDao.queryBuilder().where(HospitalDao.Properties.Cityid.eq(cid)).list();
    }

    public List<Hospital> getHospitalByCondition(String sql){
        // greenDAO appends the string to the DAO's own SELECT as a clause with no bind arguments,
        // so any values must already be written into it.
        return hospitalDao.queryRawCreate(sql).list();
    }



    public void deleteHospitalById(int hospitalId) {
        hospitalDao.deleteByKey(hospitalId);
    }

    public void deleteHospital(Hospital hospital) {
        hospitalDao.delete(hospital);
    }

}
