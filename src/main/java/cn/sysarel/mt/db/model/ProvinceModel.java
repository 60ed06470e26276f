/*
 * Reads and writes the Province table through a singleton whose DAO comes from DbHelperOutBase's
 * session rather than DbHelper's. Every call goes straight to the DAO, with no sync event
 * tracking.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.mt.database.dao.ProvinceDao;
import cn.sysarel.mt.database.entity.Province;
import cn.sysarel.mt.db.DbHelperOutBase;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ProvinceModel {

    private ProvinceDao provinceDao;
    private static ProvinceModel instance;

    public static synchronized ProvinceModel getInstance() {
        // Synchronized, so concurrent first calls build only one instance.
        if (instance == null) instance = new ProvinceModel();
        return instance;
    }

    private ProvinceModel() {
        provinceDao = DbHelperOutBase.getInstance().getDaoSession().getProvinceDao();
    }

    public void insertOrReplace(Province entity) {
        provinceDao.insertOrReplace(entity);
    }

    public void insertOrReplaceAll(Collection<Province> entity) {
        provinceDao.insertOrReplaceInTx(entity);
    }

    public LazyList<Province> lazyLoadProvince() {
        // The LazyList keeps a cursor open until the caller closes it.
        return provinceDao.queryBuilder().listLazy();
    }

    public List<Province> loadProvince() {
        return provinceDao.queryBuilder().list();
    }

    public List<Province> getProvinceById(int id) {
        // Returns a list, empty when no row has this _id.
        return provinceDao.queryBuilder().where(ProvinceDao.Properties._id.eq(id)).list();
    }

    public void deleteProvinceById(int id) {
        provinceDao.deleteByKey(id);
    }

    public void deleteProvince(Province entity) {
        provinceDao.delete(entity);
    }

}
