/*
 * Opens one greenDAO database, named by DB_NAME, and hands out the location and event DAOs from a
 * single shared session. getInstance builds the instance on its first call, and later calls ignore
 * the context they pass.
 */
package com.tellalio.android.movementmonitor.impl;

import android.content.Context;

import com.tellalio.android.movementmonitor.model.DaoMaster;
import com.tellalio.android.movementmonitor.model.DaoSession;
import com.tellalio.android.movementmonitor.model.MovementEventDao;
import com.tellalio.android.movementmonitor.model.MovementLocationDao;
import com.tellalio.android.movementmonitor.utils.ContextHelper;

import org.greenrobot.greendao.database.Database;

public class MovementMonitorDatabase {

  private static MovementMonitorDatabase instance;

  private static final String DB_NAME = "movement-monitor-db";
  private final DaoSession daoSession;

  public static MovementMonitorDatabase getInstance(Context ctx) {
    if (instance == null) {
      instance = new MovementMonitorDatabase(ctx);
    }
    return instance;
  }

  private MovementMonitorDatabase(Context ctx) {
    ctx = ContextHelper.getAppContext(ctx);
    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx, DB_NAME);
    // The database is opened here in the constructor, so the first getInstance call does the disk
    // work. DevOpenHelper drops and recreates every table when the schema version changes.
    Database db = helper.getWritableDb();
    daoSession = new DaoMaster(db).newSession();
  }

  /**
   * Both DAOs come from the same DaoSession and so share its identity scope.
   */
  public MovementLocationDao getMovementLocationDao() {
    return daoSession.getMovementLocationDao();
  }

  public MovementEventDao getMovementEventDao() {
    return daoSession.getMovementEventDao();
  }

}
