// Stand-in for androidx renderscript written for this app: only the members the app calls.
package androidx.renderscript;

import android.content.Context;

/** The context scripts run in; here everything runs on the CPU in the calling thread. */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
