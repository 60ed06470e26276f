/*
 * Builds one DAO per entity for a single session and maps each entity class to its DAO. The
 * constructor first clones every DaoConfig from the master's map and gives each clone an identity
 * scope of the chosen type. It then creates the DAOs on those clones with this session and
 * registers them. Each getter returns the instance created there.
 */
package cn.sysarel.mt.database.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.database.entity.Province;
import cn.sysarel.mt.database.entity.City;
import cn.sysarel.mt.database.entity.Hospital;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库会话，持有全部 DAO。记录库（DbHelper）和省市医院库（DbHelperOutBase）都用这一个类型。
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; the identity scope set on them belongs to this
     * session alone.
     */
    private final DaoConfig medicalRecordDaoConfig;
    private final DaoConfig pathogenesisDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig syncEventDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig provinceDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig hospitalDaoConfig;

    /**
     * Created once in the constructor and returned by the getters, so repeated calls give the same
     * DAO.
     */
    private final MedicalRecordDao medicalRecordDao;
    private final PathogenesisDao pathogenesisDao;
    private final AttachmentDao attachmentDao;
    private final SyncEventDao syncEventDao;
    private final UserInfoDao userInfoDao;
    private final ProvinceDao provinceDao;
    private final CityDao cityDao;
    private final HospitalDao hospitalDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the eight DAO classes, as DaoMaster's
        // constructor registers; a missing entry makes get return null and the clone call throw
        // NullPointerException.
        medicalRecordDaoConfig = daoConfigMap.get(MedicalRecordDao.class).clone();
        // initIdentityScope gives each clone a scope of the requested type, so with
        // IdentityScopeType.Session the entities cached here are kept apart from other sessions.
        medicalRecordDaoConfig.initIdentityScope(type);

        pathogenesisDaoConfig = daoConfigMap.get(PathogenesisDao.class).clone();
        pathogenesisDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        syncEventDaoConfig = daoConfigMap.get(SyncEventDao.class).clone();
        syncEventDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        provinceDaoConfig = daoConfigMap.get(ProvinceDao.class).clone();
        provinceDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        hospitalDaoConfig = daoConfigMap.get(HospitalDao.class).clone();
        hospitalDaoConfig.initIdentityScope(type);

        // The configs must be ready before this step because each DAO is built on its config;
        // passing this lets a DAO reach the session, as AttachmentDao does in attachEntity.
        medicalRecordDao = new MedicalRecordDao(medicalRecordDaoConfig, this);
        pathogenesisDao = new PathogenesisDao(pathogenesisDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        syncEventDao = new SyncEventDao(syncEventDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        provinceDao = new ProvinceDao(provinceDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        hospitalDao = new HospitalDao(hospitalDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic calls that take
        // only an entity find the matching DAO.
        registerDao(MedicalRecord.class, medicalRecordDao);
        registerDao(Pathogenesis.class, pathogenesisDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(SyncEvent.class, syncEventDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Province.class, provinceDao);
        registerDao(City.class, cityDao);
        registerDao(Hospital.class, hospitalDao);
    }

    public MedicalRecordDao getMedicalRecordDao() {
        return medicalRecordDao;
    }

    public PathogenesisDao getPathogenesisDao() {
        return pathogenesisDao;
    }

    /**
     * Returns the session's single AttachmentDao, whose entities are tied to this session.
     */
    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public SyncEventDao getSyncEventDao() {
        return syncEventDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ProvinceDao getProvinceDao() {
        return provinceDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public HospitalDao getHospitalDao() {
        return hospitalDao;
    }

}
