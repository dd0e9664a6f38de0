// Stand-in for the Samsung motion SDK written for this app: only the members the app calls. No real service behind it.
package com.samsung.android.sdk.motion;

import android.os.Looper;

/** A pedometer with no sensor behind it: it cannot start and has no reading. */
public class SmotionPedometer {

    public SmotionPedometer(Looper looper, Smotion smotion) {
        if (smotion == null) {
            throw new IllegalArgumentException("Smotion is not initialized");
        }
    }

    public void start(ChangeListener listener) {
        throw new IllegalStateException("Samsung pedometer is not available");
    }

    public void stop() {
    }

    public Info getInfo() {
        return null;
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private Info() {
        }

        public long getCount(int type) {
            return 0;
        }
    }
}
