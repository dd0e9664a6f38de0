/*
 * Drives the Google Fit screen. It reads whether the integration is enabled from a
 * GoogleFitServiceImpl that it creates itself, turns that into a status code and button visibility
 * on the view, and logs analytics events through FBLogEventsHelper. Connect and disconnect
 * requests run as Rx streams from the service, and their events or completion are mapped onto view
 * calls. Every subscription goes into one CompositeDisposable, so onDestroy can stop the callbacks
 * before it drops the activity and view references.
 */
package com.tellalio.android.argus.googlefit;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * GoogleFit Integration screen presenter
 */

public class GoogleFitIntegrationPresenterImpl implements GoogleFitIntegrationContract.Presenter {

    private final GoogleFitService service;
    private final FBLogEventsHelper fbLogger;
    private AppCompatActivity activity;
    private GoogleFitIntegrationContract.View view;
    /**
     * Holds the subscriptions started by onConnectionRequest and onDisconnectRequest; onDestroy
     * clears it, which disposes them and leaves the container usable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public GoogleFitIntegrationPresenterImpl(AppCompatActivity activity, GoogleFitIntegrationContract.View view) {
        this.activity = activity;
        this.view = view;
        service = new GoogleFitServiceImpl();
        fbLogger = new FBLogEventsHelper(activity.getApplicationContext());
    }

    @Override
    public void onCreate(String fromProfile) {
        presentConnectionStatus(service.isIntegrationEnabled());

        logEventGoogleFitScreenOpened(fromProfile);
    }

    /**
     * fromProfile is sent unchanged as the "More Tab" parameter of the screen-opened event.
     */
    private void logEventGoogleFitScreenOpened(String fromProfile) {
        Map<String, Object> params = new HashMap<>();
        params.put("More Tab", fromProfile);
        fbLogger.logEvent("Google Fit Menu Opened", params);
    }

    /**
     * Connected shows only the disconnect button and disconnected only the connect button;
     * onConnected and onDisconnected set the same codes and buttons that this sets for true and
     * false.
     */
    private void presentConnectionStatus(boolean isEnabled) {
        // 0 = connected, 2 = disconnected
        int status = isEnabled ? 0 : 2;
        view.setConnectionStatus(status);
        view.setConnectionButtonVisible(!isEnabled);
        view.setDisconnectButtonVisible(isEnabled);
    }

    @Override
    public void onResume() {
        // When the integration is disabled, the status drawn in onCreate stays as it is; only an
        // enabled integration is re-read and redrawn on each resume.
        if (!service.isIntegrationEnabled()) {
            return;
        }

        checkActualConnectionState();
    }

    private void checkActualConnectionState() {
        presentConnectionStatus(service.isIntegrationEnabled());
    }

    @Override
    public void onDestroy() {
        // Clearing first disposes any pending connect or disconnect stream, so its callbacks
        // cannot reach the view after the view is set to null below.
        disposables.clear();
        activity = null;
        view = null;
    }

    @Override
    public void onConnectionRequest() {
        fbLogger.logEvent("GoogleFit Connect");
        // Each emitted event is routed through onGoogleFitConnectionEvent; a stream error is
        // logged and shown as the general Google Fit error.
        disposables.add(service.enableIntegration(activity)
                .subscribe(this::onGoogleFitConnectionEvent, e -> {
                    Log.e(e);
                    view.showGoogleFitError();
                }));
    }

    private void onGoogleFitConnectionEvent(GoogleFitConnectionEvent event) {
        // Authorization and missing-permission failures show the same authorization error; any
        // other value passes through the switch with no effect.
        switch (event) {
            case AUTHORIZATION_FAILURE:
            case MISSING_ANDROID_PERMISSION:
                view.showAuthorizationError();
                break;
            case PLAY_SERVICES_FAILURE:
                view.showGoogleFitError();
                break;
            case INTERNET_FAILURE:
                view.showOfflineError();
                break;
            case CONNECTED:
                onConnected();
                break;
            case DISCONNECTED:
                onDisconnected();
                break;
        }
    }

    private void onConnected() {
        view.setConnectionStatus(0);
        view.setDisconnectButtonVisible(true);
        view.setConnectionButtonVisible(false);
    }

    private void onDisconnected() {
        view.setConnectionStatus(2);
        view.setDisconnectButtonVisible(false);
        view.setConnectionButtonVisible(true);
    }

    @Override
    public void onDisconnectRequest() {
        // The disconnect event is logged only after the service completes; a failure is only
        // logged and leaves the view unchanged.
        Disposable disposable = service.disableIntegration(activity).subscribe(() -> {
            onDisconnected();
            fbLogger.logEvent("GoogleFit Disconnect");
        }, Log::e);

        disposables.add(disposable);
    }

}
