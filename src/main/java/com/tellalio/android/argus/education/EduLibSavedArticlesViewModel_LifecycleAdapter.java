/*
 * Calls refresh on the wrapped EduLibSavedArticlesViewModel each time its owner reaches ON_RESUME;
 * ON_ANY passes and every other event are ignored.
 */
package com.tellalio.android.argus.education;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EduLibSavedArticlesViewModel_LifecycleAdapter implements GeneratedAdapter {
    final EduLibSavedArticlesViewModel mReceiver;

    EduLibSavedArticlesViewModel_LifecycleAdapter(EduLibSavedArticlesViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // A non-null logger can veto a repeat of an approved call in one dispatch; with no
            // logger refresh always runs.
            if (!hasLogger || logger.approveCall("refresh", 1)) {
                mReceiver.refresh();
            }
        }
    }
}
