/*
 * Tells whether the device has a connected network and passes changes on to observers. All
 * observers share one Observable. The first addObserver registers a connectivity broadcast
 * receiver on the application context, and deleting the last observer unregisters it. Both run
 * under the class lock, so the receiver is never registered twice. Each broadcast reads the state
 * again with isOnline and hands that Boolean to every observer.
 */
package com.tellalio.android.argus.utils.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Observable;
import java.util.Observer;

/**
 * Whether the device is online, and notice of changes: observers get update(observable,
 * Boolean online) each time connectivity changes. The connectivity broadcast is only listened to
 * while there are observers.
 */
public final class InternetReachabilityManager {

    private static final ReachabilityObservable sObservable = new ReachabilityObservable();
    private static BroadcastReceiver sReceiver;

    private InternetReachabilityManager() {
    }

    public static boolean isOnline() {
        final ConnectivityManager manager = (ConnectivityManager) AppContextProvider.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static synchronized void addObserver(Observer observer) {
        sObservable.addObserver(observer);
        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast's extras are not read. The state is queried fresh, so an
                    // observer can receive the same value twice in a row.
                    sObservable.notifyOnline(isOnline());
                }
            };
            AppContextProvider.getContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void deleteObserver(Observer observer) {
        sObservable.deleteObserver(observer);
        // The receiver is dropped only once no observer is left, so an observer added later
        // registers it again.
        if (sObservable.countObservers() == 0 && sReceiver != null) {
            AppContextProvider.getContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    private static final class ReachabilityObservable extends Observable {
        void notifyOnline(boolean online) {
            // Observable notifies only after setChanged; without that call, observers would get
            // nothing.
            setChanged();
            notifyObservers(online);
        }
    }
}
