/*
 * Shows a sync notification when items are inserted into an observed list and cancels it once a
 * removal leaves that list empty. It uses an ArgusNotificationManager built from the service's
 * application context.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.check_ins.sync.helpers.AbstractOnListChangeCallback;
import com.tellalio.android.argus.check_ins.sync.helpers.ObservableList;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;

class CheckInsSyncService$4 extends AbstractOnListChangeCallback
{
    final CheckInsSyncService service;
    private ArgusNotificationManager mNotificationManager;
    
    CheckInsSyncService$4(final CheckInsSyncService service) {
        super();
        this.service = service;
        this.mNotificationManager = new ArgusNotificationManager(service.getApplicationContext(), 1001);
    }
    
    @Override
    public void onItemRangeInserted(final ObservableList observableList, final int positionStart, final int itemCount) {
        // Runs on each insertion whatever the count, so repeated inserts call showSyncNotification
        // repeatedly.
        this.mNotificationManager.showSyncNotification();
    }
    
    @Override
    public void onItemRangeRemoved(final ObservableList observableList, final int positionStart, final int itemCount) {
        // Removals that leave items behind keep the notification; for example, removing 2 of 5
        // items does nothing, while removing the last one cancels it.
        if (observableList.isEmpty()) {
            this.mNotificationManager.cancelSyncNotification();
        }
    }
}
