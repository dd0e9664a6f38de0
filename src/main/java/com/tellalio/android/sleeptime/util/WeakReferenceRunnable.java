/*
 * Runnable that holds its target only weakly, so a queued task does not keep it alive; run calls
 * runSafe only if the target has not been collected, and otherwise does nothing.
 */
package com.tellalio.android.sleeptime.util;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceRunnable<T> implements Runnable{
    private final WeakReference<T> ref;

    public WeakReferenceRunnable(T ref){
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public void run() {
        T target = ref.get();
        if(target == null)
            return;
        runSafe(target);
    }
    public abstract void runSafe(T ref);

}
