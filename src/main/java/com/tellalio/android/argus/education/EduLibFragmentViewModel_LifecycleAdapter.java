/*
 * Calls onScreenEntered on the wrapped EduLibFragmentViewModel when its owner reaches ON_CREATE;
 * ON_ANY passes and all other events do nothing.
 */
package com.tellalio.android.argus.education;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EduLibFragmentViewModel_LifecycleAdapter implements GeneratedAdapter {
    final EduLibFragmentViewModel mReceiver;

    EduLibFragmentViewModel_LifecycleAdapter(EduLibFragmentViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // A non-null logger can veto a method it has already approved for this dispatch;
            // without one the call always runs.
            if (!hasLogger || logger.approveCall("onScreenEntered", 1)) {
                mReceiver.onScreenEntered();
            }
        }
    }
}
