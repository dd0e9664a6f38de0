/*
 * Forwards lifecycle events of an owner to the EduLibDiscoverViewModel it wraps. ON_CREATE calls
 * init and ON_RESUME calls refresh, while every other event is ignored.
 */
package com.tellalio.android.argus.education;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EduLibDiscoverViewModel_LifecycleAdapter implements GeneratedAdapter {
    final EduLibDiscoverViewModel mReceiver;

    EduLibDiscoverViewModel_LifecycleAdapter(EduLibDiscoverViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Nothing here listens to ON_ANY, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // A non-null logger can veto a method it has already approved for this dispatch;
            // without a logger the call always goes through.
            if (!hasLogger || logger.approveCall("init", 1)) {
                mReceiver.init();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("refresh", 1)) {
                mReceiver.refresh();
            }
        }
    }
}
