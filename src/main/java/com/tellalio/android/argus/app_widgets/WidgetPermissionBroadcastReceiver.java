package com.tellalio.android.argus.app_widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.permissions.DialogAskForPermissionsDialogActivity;

/**
 * Receives the widget's taps while its permissions are missing and asks the user for them.
 */
public class WidgetPermissionBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_PERMISSION_WIDGET = "permission_widget";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PERMISSION_WIDGET.equals(intent.getAction())) {
            DialogAskForPermissionsDialogActivity.show();
        }
    }
}
