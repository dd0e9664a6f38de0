package androidx.core.app;

import android.util.Log;

/**
 * A JobIntentService that survives the SecurityException the system may throw when a finished
 * job's work is dequeued after the job was stopped: that work is then treated as done. It lives
 * in JobIntentService's package to override its package-private dequeueWork().
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            Log.w("SafeJobIntentService", "Could not dequeue work", e);
            return null;
        }
    }
}
