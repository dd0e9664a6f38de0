/*
 * Serves the IMovementMonitorService binder calls for MovementMonitorService. It merges the states
 * reported by TrackingManager and StepsManager into one MonitorState and broadcasts that state to
 * registered remote callbacks. Each manager callback stores its own state and runs applyState,
 * which goes through getCombinedState and then setState. setState notifies the callbacks, replays
 * any enableTracker call made before the monitor was ready, and switches tracking off on ERROR.
 * Query calls are forwarded to the DAOs, the tasks or StepsManager only while the state isReady;
 * otherwise they answer null, or -1 for cumulative steps.
 */
package com.tellalio.android.movementmonitor.impl;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.tellalio.android.movementmonitor.IMovementMonitorCallback;
import com.tellalio.android.movementmonitor.IMovementMonitorService;
import com.tellalio.android.movementmonitor.MovementMonitor;
import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.IDataCallback;
import com.tellalio.android.movementmonitor.callback.IEventsCallback;
import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;
import com.tellalio.android.movementmonitor.log.Log;
import com.tellalio.android.movementmonitor.manager.ConfigManager;
import com.tellalio.android.movementmonitor.manager.StepsManager;
import com.tellalio.android.movementmonitor.manager.TrackingManager;
import com.tellalio.android.movementmonitor.model.MovementEventDao;
import com.tellalio.android.movementmonitor.model.MovementLocationDao;
import com.tellalio.android.movementmonitor.task.QueryDataTask;
import com.tellalio.android.movementmonitor.task.QueryEventsTask;
import com.tellalio.android.movementmonitor.task.QueryLocationsTask;
import com.tellalio.android.movementmonitor.utils.PermissionUtils;

public class MovementMonitorBinder extends IMovementMonitorService.Stub implements StepsManager.StateListener, TrackingManager.StateListener{

  private static final String TAG = "MovementMonitorBinder";
  private final MovementMonitorService service;

  private final RemoteCallbackList<IMovementMonitorCallback> callbacks = new RemoteCallbackList<>();
  private final Context appContext;
  private final ConfigManager configManager;
  private final TrackingManager trackingManager;
  private final StepsManager stepsManager;
  /**
   * Kept in memory for getConfig. setConfig replaces it, and enableTracker reads activityInterval
   * from it.
   */
  MovementMonitorConfig config;
  private MovementMonitor.MonitorState state;
  /**
   * A null value means no request is pending. Otherwise it holds the latest enableTracker value
   * received while the state was not ready.
   */
  private Boolean requestedState;
  /**
   * Stays null until TrackingManager first reports, and getCombinedState skips a null value.
   */
  private TrackingManager.TrackingState trackingState;
  private StepsManager.StepsState stepsState;

  /**
   * Cleared once the combined state first reaches ENABLED or DISABLED.
   */
  private boolean isFirstInit = true;

  final MovementLocationDao locationDao;
  final MovementEventDao eventDao;

  MovementMonitorBinder(MovementMonitorService service) {
    this.service = service;
    this.appContext = service.getApplicationContext();
    configManager = new ConfigManager(appContext);
    config = configManager.getConfig();
    trackingManager = new TrackingManager(appContext, this);
    stepsManager = new StepsManager(appContext, this);
    locationDao = MovementMonitorDatabase.getInstance(appContext).getMovementLocationDao();
    eventDao = MovementMonitorDatabase.getInstance(appContext).getMovementEventDao();
    // state is still null at this point, so this call always assigns it. register relies on that,
    // since it reads state.ordinal().
    setState(MovementMonitor.MonitorState.IN_PROGRESS);
    // Runs last because the manager may call back into applyState, which needs every field above
    // to be set.
    stepsManager.init();
  }


  @Override
  public void onStepsManagerState(StepsManager.StepsState state) {
    this.stepsState = state;
    applyState();
  }

  @Override
  public void onTrackingManagerState(TrackingManager.TrackingState state) {
    this.trackingState = state;
    applyState();
  }

  @Override
  public void register(IMovementMonitorCallback geoServiceCallback) throws RemoteException {
    callbacks.register(geoServiceCallback);
    // Each new callback gets the current state straight away instead of waiting for the next
    // change.
    geoServiceCallback.onMovementMonitorState(state.ordinal());
  }

  @Override
  public void unregister(IMovementMonitorCallback geoServiceCallback) throws RemoteException {
    callbacks.unregister(geoServiceCallback);
  }

  @Override
  public synchronized void retry() throws RemoteException {
    // Does nothing while tracking is on. Otherwise it restarts from IN_PROGRESS by initialising
    // the steps manager again.
    if (state.isTracking) {
      return;
    }
    setState(MovementMonitor.MonitorState.IN_PROGRESS);
    stepsManager.init();
  }

  @Override
  public synchronized void enableTracker(boolean enabled) throws RemoteException {

    // Only the latest request is kept. setState replays it as soon as a ready state is reached.
    if (!state.isReady) {
      requestedState = enabled;
      return;
    }

    if (enabled == state.isTracking) {
      return;
    }

    // The flag is saved before the permission check, so it stays saved even when the call stops at
    // LOCATION_PERMISSION_NEEDED.
    configManager.setEnabled(enabled);

    if (enabled) {
      if (!PermissionUtils.checkLocationPermission(appContext)) {
        setState(MovementMonitor.MonitorState.LOCATION_PERMISSION_NEEDED);
        return;
      }
      // Sets up the foreground service, location tracking and step subscription, then reports
      // ENABLING. ENABLED only comes later through the manager callbacks, once steps report
      // SUBSCRIBED and tracking reports TRACKING.
      startService();
      trackingManager.startTracking(config.activityInterval);
      stepsManager.subscribeStepsCounting();
      setState(MovementMonitor.MonitorState.ENABLING);
    } else {
      stopService();
      trackingManager.stopTracking();
      stepsManager.unsubscribeStepsCounting();
      setState(MovementMonitor.MonitorState.DISABLING);
    }

  }

  @Override
  public MovementMonitorConfig getConfig() throws RemoteException {
    return config;
  }

  @Override
  public void setConfig(MovementMonitorConfig config) throws RemoteException {
    this.config = config;
    configManager.setConfig(config);
    service.updateConfig(config);
  }

  @Override
  public void pauseTracking(long millis) throws RemoteException {
    //TODO implement pause feature
    throw new IllegalStateException("Not implemented");
  }

  @Override
  public void queryLocations(long startTime, long endTime, ILocationsCallback callback) throws RemoteException{
    // When the monitor is not ready, the callback gets null on the calling thread and no query
    // runs.
    if(state.isReady) {
      QueryLocationsTask.queryLocations(locationDao, startTime, endTime, callback);
    } else {
      Log.v(TAG, "Service not ready to query locations!");
      callback.onResult(null);
    }
  }

  @Override
  public void querySteps(long startTime, long endTime, IStepsCallback callback) throws RemoteException {
    if(state.isReady) {
      stepsManager.querySteps(startTime, endTime, callback);
    } else {
      Log.v(TAG, "Service was not ready to query steps!");
      callback.onResult(null);
    }
  }

  @Override
  public void queryEvents(long startTime, long endTime, IEventsCallback callback) throws RemoteException{
    if(state.isReady) {
      QueryEventsTask.queryEvents(eventDao, startTime, endTime, callback);
    } else {
      callback.onResult(null);
      Log.v(TAG, "Service was not ready to query events!");
    }
  }

  @Override
  public void queryData(long startTime, long endTime, IDataCallback callback) throws RemoteException {
    if(state.isReady) {
      QueryDataTask.queryData(this, startTime, endTime, callback);
    } else {
      callback.onResult(null);
      Log.v(TAG, "Service was not ready to query all data!");
    }
  }

  @Override
  public void queryCumulativeSteps(long startTime, long endTime, ICumulativeStepsCallback callback) throws RemoteException {
    if(state.isReady) {
      stepsManager.queryCumulativeSteps(startTime, endTime, callback);
    } else {
      // -1 is the not-ready answer here because the callback takes a long instead of an object.
      callback.onResult(-1L);
      Log.v(TAG, "Service was not ready to query cummulative steps!");
    }
  }

  /**
   * Synchronized with retry and enableTracker. The calls into enableTracker below re-enter the
   * same monitor on the same thread. Returning on an unchanged state keeps repeated manager
   * reports from broadcasting again.
   */
  private synchronized void setState(MovementMonitor.MonitorState newState) {
    Log.v(TAG, "Service state changed to: " + newState.toString());
    Log.v(TAG, "Service is running: " + MovementMonitorService.isRunning());
    Log.v(TAG, "State: " + newState + " Internal state: tracker: " + trackingState + " Steps state: " + stepsState);

    if (state == newState) {
      return;
    }

    // Once in ERROR, only a move to DISABLED, DISABLING, PAUSED or ENABLING replaces the state.
    // Every other target state is dropped.
    if (state == MovementMonitor.MonitorState.ERROR) {
      switch (newState) {
        case IN_PROGRESS:
          return;
        case ENABLED:
          return;
        case DISABLED:
        case DISABLING:
        case PAUSED:
        case ENABLING:
          break;
        case LOCATION_PERMISSION_NEEDED:
          return;
        case FAILED:
          return;
        case ERROR:
          return;
        case GOOGLE_PERMISSION_NEEDED:
          return;
      }
    }

    state = newState;
    // beginBroadcast must be paired with finishBroadcast. A RemoteException from one callback is
    // logged, and the loop goes on to the rest.
    final int N = callbacks.beginBroadcast();
    for (int i=0; i<N; i++) {

      try {
        callbacks.getBroadcastItem(i).onMovementMonitorState(newState.ordinal());
      } catch (RemoteException e) {
        Log.e(TAG, "error: ", e);
      }

    }
    callbacks.finishBroadcast();

    // requestedState is cleared before the call, so a setState nested inside enableTracker cannot
    // replay the same request again.
    if (requestedState != null && state.isReady) {
      boolean enabled = requestedState;
      requestedState = null;
      try {
        enableTracker(enabled);
      } catch (RemoteException e) {
        Log.e(TAG, "error: ", e);
      }
    }

    // enableTracker(false) either disables tracking at once or, if ERROR is not a ready state, is
    // stored as requestedState. DISABLING is among the targets allowed out of ERROR, so this path
    // can leave it.
    if (state == MovementMonitor.MonitorState.ERROR) {
      try {
        Log.v(TAG, "Disabled tracker beacause of state error");
        enableTracker(false);
      } catch (RemoteException e) {
        Log.e(TAG, "error: ", e);
      }
    }
  }

  /**
   * While isFirstInit holds, the first ENABLED result starts the service if it is not running.
   * ENABLED or DISABLED ends that first phase, and any other state leaves it pending. setState
   * runs in every case.
   */
  private void applyState() {
    MovementMonitor.MonitorState compoundState = getCombinedState();

    if (isFirstInit) {
      switch (compoundState) {

        case IN_PROGRESS:

          break;
        case ENABLED:
          isFirstInit = false;
          if (!MovementMonitorService.isRunning()) {
            startService();
          }
          break;
        case DISABLED:
          isFirstInit = false;
          break;
        case ENABLING:
          break;
        case DISABLING:
          break;
        case PAUSED:
          break;
        case LOCATION_PERMISSION_NEEDED:
          break;
        case FAILED:
          break;
        case ERROR:
          break;
        case GOOGLE_PERMISSION_NEEDED:
          break;
      }
    }

    setState(compoundState);
  }

  /**
   * Tracking PAUSED or ERROR wins over any steps state, and otherwise the steps state decides. For
   * example, steps SUBSCRIBED with tracking NOT_TRACKING gives ENABLING, which turns into ENABLED
   * once tracking reports TRACKING. Steps UNSUBSCRIBED with a null trackingState gives DISABLING,
   * because null is not NOT_TRACKING. UNKNOWN, or both states null, give IN_PROGRESS.
   */
  private MovementMonitor.MonitorState getCombinedState() {
    if (trackingState != null) {
      switch (trackingState) {
        case NOT_TRACKING:
          break;
        case TRACKING:
          break;
        case PAUSED:
          return MovementMonitor.MonitorState.PAUSED;
        case MISSING_PERMISSION:
          break;
        case ERROR:
          return MovementMonitor.MonitorState.ERROR;
      }
    }
    if (stepsState != null) {
      switch (stepsState) {

        case UNKNOWN:
          break;
        case IDLE:
          return MovementMonitor.MonitorState.IN_PROGRESS;
        case IN_PROGRESS:
          return MovementMonitor.MonitorState.IN_PROGRESS;
        case PERMISSION_NEEDED:
          return MovementMonitor.MonitorState.GOOGLE_PERMISSION_NEEDED;
        case FAILED:
          return MovementMonitor.MonitorState.FAILED;
        case UNSUBSCRIBED:
          return trackingState == TrackingManager.TrackingState.NOT_TRACKING
              ? MovementMonitor.MonitorState.DISABLED
              : MovementMonitor.MonitorState.DISABLING;
        case SUBSCRIBING:
          return MovementMonitor.MonitorState.ENABLING;
        case SUBSCRIBED:
          return trackingState == TrackingManager.TrackingState.TRACKING
              ? MovementMonitor.MonitorState.ENABLED
              : MovementMonitor.MonitorState.ENABLING;
        case UNSUBSCRIBING:
          return MovementMonitor.MonitorState.DISABLING;
        case SUBSCRIBE_ERROR:
          return MovementMonitor.MonitorState.ERROR;
      }
    }
    return MovementMonitor.MonitorState.IN_PROGRESS;
  }

  private void startService() {
    MovementMonitorService.start(appContext);
  }

  private void stopService() {
    // Only takes the service out of the foreground, whereas startService goes through
    // MovementMonitorService.start.
    service.stopForeground();
  }
}
