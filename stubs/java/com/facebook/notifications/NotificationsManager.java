// Stand-in for Facebook notifications written for this app: only the members the app calls. No real service behind it.
package com.facebook.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class NotificationsManager {
    private NotificationsManager() {
    }

    /** No card service is there, so no push is ever a card; the app shows every push itself. */
    public static boolean canPresentCard(Bundle data) {
        return false;
    }

    public static void presentNotification(Context context, Bundle data, Intent launchIntent) {
    }
}
