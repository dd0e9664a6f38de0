/*
 * Builds the greenDAO session for the three movement tables. For each table it copies the
 * DaoConfig, gives the copy an identity scope of the requested type, creates the matching DAO on
 * it, and registers that DAO under its entity class. The session's generic entity operations then
 * find the right DAO for each entity. clear empties the three scopes.
 */
package com.tellalio.android.movementmonitor.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig movementEventDaoConfig;
    private final DaoConfig movementLocationDaoConfig;
    private final DaoConfig movementStepsDaoConfig;

    private final MovementEventDao movementEventDao;
    private final MovementLocationDao movementLocationDao;
    private final MovementStepsDao movementStepsDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session. The map must hold
        // an entry for each of the three DAO classes; if one is missing, get returns null and the
        // constructor throws.
        movementEventDaoConfig = daoConfigMap.get(MovementEventDao.class).clone();
        movementEventDaoConfig.initIdentityScope(type);

        movementLocationDaoConfig = daoConfigMap.get(MovementLocationDao.class).clone();
        movementLocationDaoConfig.initIdentityScope(type);

        movementStepsDaoConfig = daoConfigMap.get(MovementStepsDao.class).clone();
        movementStepsDaoConfig.initIdentityScope(type);

        movementEventDao = new MovementEventDao(movementEventDaoConfig, this);
        movementLocationDao = new MovementLocationDao(movementLocationDaoConfig, this);
        movementStepsDao = new MovementStepsDao(movementStepsDaoConfig, this);

        // Registration maps each entity class to its DAO, so generic session calls such as
        // insert(entity) send a MovementSteps to movementStepsDao.
        registerDao(MovementEvent.class, movementEventDao);
        registerDao(MovementLocation.class, movementLocationDao);
        registerDao(MovementSteps.class, movementStepsDao);
    }
    
    /**
     * Drops the cached entities from all three identity scopes; the rows in the database are
     * untouched.
     */
    public void clear() {
        movementEventDaoConfig.clearIdentityScope();
        movementLocationDaoConfig.clearIdentityScope();
        movementStepsDaoConfig.clearIdentityScope();
    }

    public MovementEventDao getMovementEventDao() {
        return movementEventDao;
    }

    public MovementLocationDao getMovementLocationDao() {
        return movementLocationDao;
    }

    public MovementStepsDao getMovementStepsDao() {
        return movementStepsDao;
    }

}
