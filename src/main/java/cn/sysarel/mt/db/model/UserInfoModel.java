/*
 * Wraps the UserInfo table in a lazily created singleton that passes reads, writes and deletes
 * straight to the DAO. Lookups by uid use a raw SQL clause; lookups by phone number and token use
 * the query builder.
 */
package cn.sysarel.mt.db.model;

import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.database.dao.UserInfoDao;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.DbHelper;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class UserInfoModel {

    private UserInfoDao userInfoDao;
    private static UserInfoModel instance;

    public static synchronized UserInfoModel getInstance() {
        // Synchronized, so concurrent first calls build only one instance.
        if (instance == null)
            instance = new UserInfoModel();
        return instance;
    }

    private UserInfoModel() {
        userInfoDao = DbHelper.getInstance().getDaoSession().getUserInfoDao();
    }

    public void insertOrReplace(UserInfo userInfo) {
        userInfoDao.insertOrReplace(userInfo);
    }

    public void insertOrReplaceAll(Collection<UserInfo> userInfoList) {
        userInfoDao.insertOrReplaceInTx(userInfoList);
    }

    public LazyList<UserInfo> lazyLoadUserInfo() {
        // The LazyList keeps a cursor open until the caller closes it.
        return userInfoDao.queryBuilder().listLazy();
    }

    public List<UserInfo> loadUserInfo() {
        return userInfoDao.queryBuilder().list();
    }

    public UserInfo getUserInfoBymId(int uId) {
        List<UserInfo> userInfo = getUserInfoByUId(uId);
        // The first row matching the uid, or null when there is none.
        return !ListUtils.isListEmpty(userInfo) ? userInfo.get(0) : null;
    }

    public List<UserInfo> getUserInfoByUId(int uId) {
        // uId is an int, so for 42 the clause reads "WHERE <uid column> = 42"; queryRaw appends it
        // to the DAO's own SELECT.
        String sql = "WHERE " + UserInfoDao.Properties.Uid.columnName + " = " + uId;
        return userInfoDao.queryRaw(sql);
    }

    public List<UserInfo> getUserInfoByTel(String tel) {
        // Returns every row with this phone number, empty when none match.
        return userInfoDao.queryBuilder().where(
                UserInfoDao.Properties.Tel.eq(tel)).list();
    }

    public List<UserInfo> getUserInfoByToken(String token) {
        return userInfoDao.queryBuilder().where(
                UserInfoDao.Properties.Token.eq(token)).list();
    }

    public void deleteUserInfoById(Long id) {
        // Deletes by the primary key, which is a different column from the uid used by the lookups
        // above.
        userInfoDao.deleteByKey(id);
    }

    public void deleteUserInfo(UserInfo userInfo) {
        userInfoDao.delete(userInfo);
    }

    public void deleteUserInfoAll() {
        // Removes every user row in one call.
        userInfoDao.deleteAll();
    }

}
