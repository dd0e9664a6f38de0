// Stand-in for androidx.browser (not served here), written for the Facebook SDK the app signs in
// with: only the members it calls. This device has no Custom Tabs browser service.
package androidx.browser.customtabs;

import android.content.Context;

/** A client of a browser's Custom Tabs service; none can be bound here. */
public class CustomTabsClient {
    CustomTabsClient() {
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        return false;
    }

    public static boolean connectAndInitialize(Context context, String packageName) {
        return false;
    }

    public boolean warmup(long flags) {
        return false;
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession();
    }
}
