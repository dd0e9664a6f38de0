package com.tellalio.android.argus.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;

/**
 * This class is used for simplifying binding / unbinding procedure for Service
 * and its callbacks.
 *
 */
public class ServiceBinderHelper {

    private static final String LOG_TAG = "ServiceBinderHelper";

    /**
     * No-op connection held while not bound, so serviceConnection is never null.
     */
    private static final ServiceConnection NULL = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {

        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {

        }
    };

    private final OnServiceConnectedCallback connectedCallback;

    private final OnServiceDisconnectedCallback dcCallback;

    private final Context applicationContext;

    private boolean serviceConnected = false;

    private ServiceConnection serviceConnection = NULL;

    /**
     * This method creates new instance of {@link ServiceBinderHelper} with the
     * provided {@link OnServiceConnectedCallback} and
     * {@link OnServiceDisconnectedCallback} callbacks. Don't forget to enable
     * {@link Service} in your project.
     *
     * @param connectedCallback
     */
    public ServiceBinderHelper(
            final OnServiceConnectedCallback<CheckInsSyncService> connectedCallback) {
        // A no-op disconnect callback lets ServiceConnectionImplementation call dcCallback without
        // a null check.
        this(connectedCallback, OnServiceDisconnectedCallback.NULL);
    }

    /**
     * This method creates new instance of {@link ServiceBinderHelper} with the
     * provided {@link OnServiceConnectedCallback} and
     * {@link OnServiceDisconnectedCallback} callbacks. Don't forget to enable
     * {@link Service} in your project.
     *
     * @param connectedCallback
     * @param dcCallback
     */
    public ServiceBinderHelper(OnServiceConnectedCallback connectedCallback,
            OnServiceDisconnectedCallback dcCallback) {
        this.connectedCallback = connectedCallback;
        this.dcCallback = dcCallback;
        // Binding goes through the application context, so the binding is not tied to an
        // activity's lifetime.
        this.applicationContext = AppContextProvider.getContext();
    }

    /**
     * Binds to {@link CheckInsSyncService} using the application context.
     */
    public void connect() {
        // unbindService must receive this same instance, which is why it is kept in a field.
        serviceConnection = new ServiceConnectionImplementation();
        final Intent serviceIntent = new Intent(applicationContext,
                CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts the service if needed; BIND_IMPORTANT and BIND_ABOVE_CLIENT
        // raise the service's priority relative to this client.
        applicationContext.bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT
                        | Context.BIND_ABOVE_CLIENT);
    }

    /**
     * Unbinds from the service bound in {@link #connect()}.
     */
    public void disconnect() {
        applicationContext.unbindService(serviceConnection);
        // Resetting to the no-op marks the helper as unbound.
        serviceConnection = NULL;
        serviceConnected = false;
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name,
                final IBinder binder) {
            Log.d(LOG_TAG,
                    "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // The callback fires once per binding until onServiceDisconnected clears the flag.
            if (!serviceConnected) { // to prevent reconnects
                serviceConnected = true;
                // The service's onBind must return a CheckInsSyncServiceBinder, or this cast
                // throws ClassCastException.
                final CheckInsSyncService cisService = ((CheckInsSyncServiceBinder) binder)
                        .getService();
                connectedCallback.onServiceConnected(cisService);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(LOG_TAG,
                    "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Android keeps the binding after the service process dies and calls
            // onServiceConnected again on restart, so the flag is cleared to let that callback
            // through.
            serviceConnected = false;
            dcCallback.onServiceDisconnected();
        }
    }

    public interface OnServiceDisconnectedCallback {

        OnServiceDisconnectedCallback NULL = () -> {
        };

        void onServiceDisconnected();
    }

    public interface OnServiceConnectedCallback<T extends Service> {

        void onServiceConnected(T service);
    }
}
