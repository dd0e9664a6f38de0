/*
 * Client-side facade that binds to MovementMonitorService and forwards tracker control,
 * configuration and history queries over the AIDL interface. The constructor starts the bind.
 * While unbound, reads return null (or -1 for cumulative steps), and an enableTracker value waits
 * in requestedState until onServiceConnected sends it and registers the state callback. State
 * pushed by the service, or a disconnect, goes through updateSate, which records the state and
 * posts listener notifications to the main thread. Query results arrive on a binder thread and are
 * re-posted through the main-thread handler. After a disconnect the object rebinds by itself and
 * replays the last tracker request.
 */
package com.tellalio.android.movementmonitor.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.collection.ArraySet;

import com.tellalio.android.movementmonitor.IMovementMonitorCallback;
import com.tellalio.android.movementmonitor.IMovementMonitorService;
import com.tellalio.android.movementmonitor.MovementMonitor;
import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.callback.CumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.DataCallback;
import com.tellalio.android.movementmonitor.callback.EventsCallback;
import com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.IDataCallback;
import com.tellalio.android.movementmonitor.callback.IEventsCallback;
import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;
import com.tellalio.android.movementmonitor.callback.LocationsCallback;
import com.tellalio.android.movementmonitor.callback.StepsCallback;
import com.tellalio.android.movementmonitor.log.Log;
import com.tellalio.android.movementmonitor.manager.StepsManager;
import com.tellalio.android.movementmonitor.model.MovementData;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.tellalio.android.movementmonitor.model.MovementSteps;
import com.tellalio.android.movementmonitor.utils.ContextHelper;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class MovementMonitorImpl implements MovementMonitor {

    private static final String TAG = "MovementMonitorImpl";

    /**
     * Main-looper handler that delivers every query result and every state change on the main
     * thread, whatever binder thread produced it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context appContext;
    /**
     * Guarded by its own monitor; updateSate copies it before calling listeners, so a listener may
     * add or remove listeners during a notification.
     */
    private final Set<StateListener> listeners = new ArraySet<>();

    /**
     * Starts as WAITING_FOR_SERVICE until the service reports a state, and is handed at once to
     * each newly added listener.
     */
    private MonitorState state = MonitorState.WAITING_FOR_SERVICE;
    /**
     * Null while unbound; every method that uses it holds this object's monitor and checks for
     * null first.
     */
    private IMovementMonitorService movementMonitorService;
    /**
     * Pending enableTracker value set only while unbound; onServiceConnected sends and clears it,
     * and a disconnect refills it from lastRequestedState.
     */
    private Boolean requestedState;
    /**
     * Last value passed to enableTracker, replayed after the service reconnects. Null while none
     * was passed, so a reconnect then requests nothing.
     */
    private Boolean lastRequestedState;

    public MovementMonitorImpl(Context context) {
        appContext = ContextHelper.getAppContext(context);
        // Binding starts right away, so a fresh instance stays in WAITING_FOR_SERVICE until the
        // connection callback runs.
        connectService();
    }

    @Override
    public void addListener(final StateListener listener) {
        // The new listener gets the current state synchronously on the calling thread while the
        // locks are held, not through the handler; later changes arrive through updateSate.
        synchronized (this) {
            synchronized (listeners) {
                listeners.add(listener);
                synchronized (this) {
                    listener.onMovementMonitorState(state);
                }
            }
        }
    }

    @Override
    public synchronized void removeListener(StateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized MovementMonitorConfig getConfig() {
        // Null both when unbound and when the remote call fails, so callers can't tell the two
        // cases apart.
        if (movementMonitorService == null) return null;
        try {
            return movementMonitorService.getConfig();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public synchronized void setConfig(MovementMonitorConfig config) {
        // Dropped silently when unbound or on RemoteException; unlike enableTracker, the config is
        // not kept for a later connection.
        if (movementMonitorService == null) return;
        try {
            movementMonitorService.setConfig(config);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void requestGooglePermissions() {
        // Needs no service binding; goes straight to StepsManager with the application context.
        StepsManager.requestPermissions(appContext);
    }

    @Override
    public synchronized void retry() {
        try {
            Log.v(TAG, "retry()");
            // No-op while unbound; the retry is not queued for the next connection.
            if (movementMonitorService != null) {
                movementMonitorService.retry();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void enableTracker(boolean enabled) {
        Log.v(TAG, "enableTracker(enabled: " + enabled + ")");
        // Recorded before the null check, so a value sent to a live service is still replayed
        // after a later disconnect.
        lastRequestedState = enabled;
        if (movementMonitorService == null) {
            Log.v(TAG, "movementMonitorService is null, requesting state!");
            // Only the newest value survives; for example enableTracker(true) then
            // enableTracker(false) while unbound sends just false once connected.
            requestedState = enabled;
            return;
        }
        try {
            movementMonitorService.enableTracker(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void pauseTracking(long millis) {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public synchronized void queryLocations(Date start, Date end, final LocationsCallback resultCallback) {
        if (movementMonitorService == null) {
            Log.v(TAG, "movementMonitorService is null, cannot return locations!");
            // Delivered synchronously on the caller's thread, unlike a real result, which is
            // posted to the main thread.
            resultCallback.onResult(null);
            return;
        }
        // The pending remote call keeps the caller's callback alive, so an inline callback still
        // gets the result.
        try {
            // Dates cross the binder as epoch milliseconds via getTime, so start and end must be
            // non-null.
            movementMonitorService.queryLocations(start.getTime(), end.getTime(), new ILocationsCallback.Stub() {
                @Override
                public void onResult(final List<MovementLocation> locations) throws RemoteException {
                    final LocationsCallback callback = resultCallback;
                    if (callback != null) {
                        // onResult runs on a binder thread; posting hands the list to the caller
                        // on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(locations);
                            }
                        });
                    } else {
                        Log.v(TAG, "callback is null, cannot deliver locations!");
                    }
                }
            });
        } catch (RemoteException e) {
            Log.v(TAG, "Remote exception, cannot deliver locations!");
            resultCallback.onResult(null);
        }
    }

    @Override
    public synchronized void querySteps(Date start, Date end, final StepsCallback resultCallback) {
        // Same contract as queryLocations: null synchronously when unbound or on RemoteException,
        // otherwise posted to the main thread.
        if (movementMonitorService == null) {
            resultCallback.onResult(null);
            return;
        }
        try {
            movementMonitorService.querySteps(start.getTime(), end.getTime(), new IStepsCallback.Stub() {
                @Override
                public void onResult(final List<MovementSteps> steps) throws RemoteException {
                    final StepsCallback callback = resultCallback;
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(steps);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            resultCallback.onResult(null);
        }
    }

    @Override
    public synchronized void queryEvents(Date start, Date end, final EventsCallback resultCallback) {
        // Same pattern as queryLocations: null right away when unbound or on RemoteException,
        // otherwise the events are posted to the main thread.
        if (movementMonitorService == null) {
            resultCallback.onResult(null);
            return;
        }
        try {
            movementMonitorService.queryEvents(start.getTime(), end.getTime(), new IEventsCallback.Stub() {
                @Override
                public void onResult(final List<MovementEvent> events) throws RemoteException {
                    final EventsCallback callback = resultCallback;
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(events);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            resultCallback.onResult(null);
        }
    }

    @Override
    public synchronized void queryData(Date start, Date end, final DataCallback resultCallback) {
        // Same delivery rules as the other queries, with a single MovementData instead of a list.
        if (movementMonitorService == null) {
            resultCallback.onResult(null);
            return;
        }
        try {
            movementMonitorService.queryData(start.getTime(), end.getTime(), new IDataCallback.Stub() {
                @Override
                public void onResult(final MovementData data) throws RemoteException {
                    final DataCallback callback = resultCallback;
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(data);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            resultCallback.onResult(null);
        }
    }

    @Override
    public synchronized void queryCumulativeSteps(Date start, Date end, final CumulativeStepsCallback resultCallback) {
        if (movementMonitorService == null) {
            // -1 stands for no result, because this callback takes a primitive long and cannot
            // receive null.
            resultCallback.onResult(-1L);
            return;
        }
        try {
            movementMonitorService.queryCumulativeSteps(start.getTime(), end.getTime(), new ICumulativeStepsCallback.Stub() {
                @Override
                public void onResult(final long steps) throws RemoteException {
                    final CumulativeStepsCallback callback = resultCallback;
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(steps);
                            }
                        });
                    }
                }
            });
        } catch (RemoteException e) {
            resultCallback.onResult(-1L);
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (MovementMonitorImpl.this) {
                // Turns the raw binder into the AIDL proxy; the work below holds this object's
                // monitor, so it cannot interleave with client calls.
                movementMonitorService = IMovementMonitorService.Stub.asInterface(service);

                try {
                    // Sends the pending tracker request before registering, then clears it so it
                    // goes out once per connection.
                    if (requestedState != null) {
                        movementMonitorService.enableTracker(requestedState);
                        requestedState = null;
                    }
                    // Registration lets the service push state changes into callback, which feeds
                    // updateSate.
                    movementMonitorService.register(callback);
                } catch (RemoteException ignore) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (MovementMonitorImpl.this) {
                // Queries return empty until the rebind connects. The last tracker request is
                // replayed on the next connection.
                movementMonitorService = null;
                // Listeners see WAITING_FOR_SERVICE until the rebound service reports a new state.
                updateSate(MonitorState.WAITING_FOR_SERVICE);
                requestedState = lastRequestedState;
                // Binding again with BIND_AUTO_CREATE recreates the service if it is not running.
                connectService();
            }
        }
    };

    /**
     * Entry point for state pushes from the service; it runs on a binder thread and only forwards
     * to updateSate.
     */
    private final IMovementMonitorCallback.Stub callback = new IMovementMonitorCallback.Stub() {
        @Override
        public void onMovementMonitorState(int state) throws RemoteException {
            // The int is read as a MonitorState ordinal, so service and client must share the same
            // enum order; for example 0 maps to the first constant.
            updateSate(MonitorState.values()[state]);
        }
    };

    /**
     * The field changes at once under the monitor, while listeners are told later on the main
     * thread with the value captured here, so quick successive changes arrive in order.
     */
    private synchronized void updateSate(MonitorState state) {
        this.state = state;

        final MonitorState finalState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final StateListener[] copy;
                synchronized (listeners) {
                    // Copies under the lock and calls listeners outside it, so a listener that
                    // adds or removes listeners causes no concurrent modification.
                    copy = listeners.toArray(new StateListener[listeners.size()]);
                }
                for (StateListener listener : copy) {
                    listener.onMovementMonitorState(finalState);
                }
            }
        });
    }

    private void connectService() {
        Intent intent = MovementMonitorService.getIntent(appContext);
        // BIND_AUTO_CREATE creates the service if needed; the binder then arrives in
        // connection.onServiceConnected.
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
