/*
 * Session that owns the Region data access object. It clones the given RegionDao config, gives the
 * clone an identity scope of the requested type, and registers the DAO for Region entities.
 */
package cn.renvalor.study.model.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig regionDaoConfig;

    private final RegionDao regionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same config map.
        regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(type);

        regionDao = new RegionDao(regionDaoConfig, this);

        registerDao(Region.class, regionDao);
    }
    
    public void clear() {
        // Drops the Region instances cached in this session's identity scope.
        regionDaoConfig.clearIdentityScope();
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }

}
