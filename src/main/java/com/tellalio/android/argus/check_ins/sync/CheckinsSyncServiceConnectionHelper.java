/*
 * Binds to CheckInsSyncService through the application context and hands the service object and
 * its binder to callers once the connection is up. A caller either passes a listener, which is
 * called at once if already connected or otherwise queued before a bind request, or takes an
 * RxJava Single that runs through the same listener path. The queued listeners and the cached
 * service and binder are state shared with the connection callbacks. On connect the binder is
 * cached, every queued listener is notified and the queue is emptied. On disconnect the cache is
 * cleared and a new bind is requested, while unbindService clears both the queue and the cache.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import com.tellalio.android.argus.utils.Log;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for managing the connection to {@link CheckInsSyncService}
 */
public class CheckinsSyncServiceConnectionHelper {
    private static final String LOG_TAG = "TAG";

    /**
     * Listener called when the service is ready
     */
    public interface OnServiceReadyListener {
        void onServiceReady(CheckInsSyncService checkInsSyncService, ICheckInsSyncService mSyncServiceBinder);
    }
    private final Context context;
    private ServiceConnection mServiceConnection;
    private CheckInsSyncService mCheckInsSyncService;
    private CheckInsSyncServiceBinder mSyncServiceBinder;
    /**
     * Listeners waiting for the next onServiceConnected; emptied after they are notified and by
     * unbindService.
     */
    private List<OnServiceReadyListener> listeners = new ArrayList<>();

    public CheckinsSyncServiceConnectionHelper(Context context) {
        this.context = context;
        mServiceConnection = new ServiceConnectionImplementation();
    }

    /**
     * Connect to service sync
     * @param listener It's called when the service is ready
     */
    public void connect(OnServiceReadyListener listener) {
        if (mCheckInsSyncService != null) {
            listener.onServiceReady(mCheckInsSyncService, mSyncServiceBinder);
        } else {
             // Each call made before the service is connected adds a listener and issues another
             // bind request with the same connection object.
             listeners.add(listener);
                bindService();
        }
    }

    /**
     * Connect to service sync as RX Single
     */
    public Single<Pair<CheckInsSyncService, ICheckInsSyncService>> connect() {
        if (mCheckInsSyncService != null) {
            return Single.just(Pair.create(mCheckInsSyncService, mSyncServiceBinder));
        } else {
            // The Single emits exactly one pair and then completes, and it does so only when the
            // queued listener fires after connection.
            return Single.fromPublisher(subscriber -> {
                connect((checkInsSyncService, mSyncServiceBinder) -> {
                    subscriber.onNext(Pair.create(checkInsSyncService, mSyncServiceBinder));
                    subscriber.onComplete();
                });
            });
        }
    }

    public void setOnServiceReadyListener(OnServiceReadyListener listener) {
        listeners.add(listener);
    }

    public void bindService() {
        // BIND_AUTO_CREATE starts the service if it is not running, and binding through the
        // application context ties the binding to the process rather than to the caller's context.
        context
                .getApplicationContext()
                .bindService(new Intent(context, CheckInsSyncService.class),
                        mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);

    }

    public void unbindService() {
        listeners.clear();
        context.getApplicationContext().unbindService(mServiceConnection);
        mCheckInsSyncService = null;
        mSyncServiceBinder = null;
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            if (mServiceConnection != null) {
                // The cast only works when the service hands back its own
                // CheckInsSyncServiceBinder in the same process; any other binder throws
                // ClassCastException here.
                mSyncServiceBinder = (CheckInsSyncServiceBinder) service;
                mCheckInsSyncService = mSyncServiceBinder.getService();
                // Iterates over a copy so that a listener which adds to the list while being
                // notified does not cause a ConcurrentModificationException.
                for (OnServiceReadyListener listener : new ArrayList<>(listeners)) {
                    listener.onServiceReady(mCheckInsSyncService, mSyncServiceBinder);
                }
                listeners.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // With the cache cleared, later connect calls queue their listeners until the rebind
            // below completes.
            mSyncServiceBinder = null;
            mCheckInsSyncService = null;
            if (mServiceConnection != null) {
                bindService();
            }
        }
    }

}
