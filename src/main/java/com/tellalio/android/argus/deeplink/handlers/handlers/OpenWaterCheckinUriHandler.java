/*
 * For app-scheme "water" links, binds to the check-in sync service. Once the service reports
 * ready, it asks for today's check-ins of type "drink" and subtype "water". When the list arrives,
 * the detail screen opens with those check-ins, or, if the list is empty, with one new water
 * check-in of value 1.0 that is stored first. The service stays bound until that result or an
 * error comes back and is unbound on both paths. handleUri returns true as soon as binding starts,
 * before any of this completes.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;

/**
 * Opens today's water check-ins, creating a default one if there is none yet.
 */
public class OpenWaterCheckinUriHandler extends UriHandler {

    /**
     * Last connection helper created by handleUri, overwritten by each new "water" link; the
     * callbacks use their own captured helper, not this field.
     */
    @Nullable
    private CheckinsSyncServiceConnectionHelper helper;

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;

        if (DeepLinkUtils.isAppScheme(uri) && "water".equalsIgnoreCase(uri.getAuthority())) {
            final CheckinsSyncServiceConnectionHelper connectionHelper = new CheckinsSyncServiceConnectionHelper(context);
            helper = connectionHelper;
            // The listener is set before bindService is called, so it is in place when readiness
            // is reported. It captures this call's helper and context.
            connectionHelper.setOnServiceReadyListener((service, isReady) -> requestWaterCheckin(service, connectionHelper, context));
            connectionHelper.bindService();

            uriHandled = true;

        } else {
            uriHandled = false;
        }
        return uriHandled;
    }

    private void requestWaterCheckin(CheckInsSyncService service, @NonNull CheckinsSyncServiceConnectionHelper helper, Context context) {

        // toList collects the stream of today's matching check-ins into one list; an empty stream
        // still succeeds with an empty list.
        CheckinServiceHelper
            .getTodayCheckinsByTypeAndSubtype(service, "drink", "water")
            .toList()
            .subscribeWith(new DisposableSingleObserver<List<ICheckIn>>() {
                @Override
                public void onSuccess(List<ICheckIn> iCheckIns) {
                    OpenWaterCheckinUriHandler.this.onWaterCheckinsReady(iCheckIns, helper, context);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the service is unbound and no screen opens.
                    e.printStackTrace();
                    Log.e("Failed to receive checking", e);
                    helper.unbindService();
                }
            });
    }

    private void onWaterCheckinsReady(List<ICheckIn> iCheckIns, @NonNull CheckinsSyncServiceConnectionHelper helper, Context context) {
        // An empty result becomes a one-item list holding a newly created default check-in, so the
        // detail screen always receives at least one entry.
        List<ICheckIn> todayCheckins = iCheckIns.isEmpty() ? Collections.singletonList(createWaterCheckin(context)) : iCheckIns;

        CheckinDetailActivity.start(todayCheckins);

        // Unbinding happens only after the detail screen has been started.
        helper.unbindService();
    }

    /**
     * Builds a drink/water check-in with value 1.0 and stores it through the sync API before
     * returning that same object.
     */
    private ICheckIn createWaterCheckin(Context context) {
        CheckIn defaultCheckIn = new CheckIn("drink", "water");
        defaultCheckIn.setValue(1.0);
        CheckinSyncServiceAPI.insertCheckin(context, defaultCheckIn);

        return defaultCheckIn;
    }
}
