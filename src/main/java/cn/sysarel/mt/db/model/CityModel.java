/*
 * Wraps the city DAO in a lazily created singleton that uses DbHelperOutBase's session rather than
 * DbHelper's. Every method passes straight through to the DAO, with no sync events or analytics,
 * for inserting, loading and deleting City rows and filtering them by id or province id.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.mt.database.dao.CityDao;
import cn.sysarel.mt.database.entity.City;
import cn.sysarel.mt.db.DbHelperOutBase;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.List;

public class CityModel {

    private static CityModel instance;
    private CityDao cityDao;

    public static synchronized CityModel getInstance() {
        if (instance == null) {
            instance = new CityModel();
        }
        return instance;
    }

    private CityModel() {
        cityDao = DbHelperOutBase.getInstance().getDaoSession().getCityDao();
    }

    public void insertOrReplace(City entity) {
        cityDao.insertOrReplace(entity);
    }

    public void insertOrReplaceAll(Collection<City> entities) {
        cityDao.insertOrReplaceInTx(entities);
    }

    public LazyList<City> lazyLoadCity() {
        // Unordered, and the LazyList keeps a cursor open until it is closed.
        return cityDao.queryBuilder().listLazy();
    }

    /**
     * 加载所有记录
     */
    public List<City> loadCity() {
        return cityDao.queryBuilder().list();
    }


    public List<City> getCityByCid(int cId) {
        // Matches on _id but returns a list, which is empty when nothing matches.
        return cityDao.queryBuilder().where(CityDao.Properties._id.eq(cId)).list();
    }

    public List<City> getCityByPid(int pid) {
        // Returns every city whose Provinceid equals the argument.
        return cityDao.queryBuilder().where(CityDao.Properties.Provinceid.eq(pid)).list();
    }

    public void deleteCityById(int cityId) {
        cityDao.deleteByKey(cityId);
    }

    public void deleteCity(City city) {
        cityDao.delete(city);
    }
}
