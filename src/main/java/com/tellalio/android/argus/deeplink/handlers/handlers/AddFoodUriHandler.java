/*
 * Handles the add_food app deep link by binding to the check-in sync service, fetching the
 * calories check-in for the current moment, and opening the add-food screen with it. The handler
 * reports the link as handled as soon as the bind is requested. The fetch and the screen launch
 * happen later, in the service-ready callback, which also unbinds.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

public class AddFoodUriHandler extends UriHandler {

  @Override
  public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
    super.handleUri(context, uri, startAnimationBundle);

    boolean isDeepLinkHandled = false;
    boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
    if (isAppScheme && "add_food".equalsIgnoreCase(uri.getAuthority())) {
      // This may be null when the link has no meal parameter; it is passed on unchanged as the
      // food_type extra.
      String mealType = uri.getQueryParameter("meal");

      CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(context);
      helper.setOnServiceReadyListener((localService, sync) -> {

        requestCaloriesCheckin(localService, context, mealType);

        // Unbinding runs right after the check-in request is subscribed, so the connection is
        // released in each ready callback.
        helper.unbindService();
      });
      helper.bindService();
      isDeepLinkHandled = true;
    }
    return isDeepLinkHandled;
  }

  private void requestCaloriesCheckin(CheckInsSyncService localService, Context context, String mealType) {
    // The check-in is looked up by the current wall-clock time in milliseconds; a failed lookup is
    // only logged and no screen opens.
    CheckinServiceHelper.getCaloriesCheckin(localService, System.currentTimeMillis())
            .subscribe(checkIn -> {
              Intent intent = new Intent(context, AddFoodActivity.class);
              intent.putExtra("food_type", mealType);
              intent.putExtra("checkin", checkIn);
              context.startActivity(intent);
            }, throwable -> Log.e(throwable));
  }
}
