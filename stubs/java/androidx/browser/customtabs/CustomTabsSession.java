// Stand-in for androidx.browser (not served here), written for the Facebook SDK the app signs in
// with: only the members it calls.
package androidx.browser.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/** A session with a Custom Tabs service. */
public class CustomTabsSession {
    CustomTabsSession() {
    }

    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        return false;
    }
}
