/*
 * Runs place searches and sends the results to whichever PickPlaceScreen is attached. Searches go
 * through LocationService with a shared callback. searchOngoing allows one request at a time: it
 * is set before a request, cleared in both outcomes, and set again when a failed request is
 * retried. Results that arrive while no ready screen is attached are dropped, but the flag is
 * still cleared. A failure whose message is exactly "Incorrect location." shows a connection error
 * dialog. Any other failure goes to ExceptionHandlerResolver with a callback that resends the
 * original request.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.service.LocationService;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PickPlacePresenter implements GoogleMap.OnMyLocationChangeListener {
    private static final String LOG_TAG = PickPlacePresenter.class.getSimpleName();

    private final API api = API.getInstance();
    private PickPlaceScreen mScreen;
    private DialogUtils dialogUtils;
    private LocationService locationService;
    /**
     * Compared with equals, so only an exact, case-sensitive match shows the connection dialog.
     */
    private final String INCORRECT_LOCATION_EXCEPTION_MESSAGE = "Incorrect location.";

    /**
     * True from the start of a request until one of its callbacks runs; while it is true, new
     * searches are dropped.
     */
    private boolean searchOngoing = false;

    @Override
    public void onMyLocationChange(Location location) {
        // Search taggable places around the new location
        search(fromLocation(location), "");
        if (isScreenAttached())
            mScreen.onMyLocationChange();
    }

    public PickPlacePresenter() {
        locationService = new LocationService.Default();
    }

    public LatLng fromLocation(Location location) {
        // Keeps only latitude and longitude; a null location throws a NullPointerException.
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public void search(final LatLng currentLocation, final String value) {
        // A search without a known location is ignored
        if (currentLocation == null) {
            Log.e(LOG_TAG, String.format("Search request for place named \"%s\" was ignored - unable to " +
                    "detect current location. One of the reasons could be that the feature is switched off on the device.", value));
            return;
        }

        // Overlapping requests are dropped, not queued. For example, a query submitted while the
        // automatic location search is still pending is logged and lost.
        if (searchOngoing) {
            Log.w(LOG_TAG, String.format("Search request for place named \"%s\" ignored - previous search " +
                    "request is still being processed", value));
            return;
        }

        // Set before the call, so a callback that runs at once still clears it. Setting it
        // afterwards would leave it stuck at true.
        searchOngoing = true;
        locationService.getTaggablePlaces(currentLocation, value, getApiCallback());
    }

    public void attachToScreen(final PickPlaceScreen screen) {
        // Replaces any earlier screen; only one screen is driven at a time.
        mScreen = screen;
    }

    public void detachFromScreen() {
        mScreen = null;
    }

    public void select(final TaggablePlace taggablePlace) {
        if (isScreenAttached())
            mScreen.selectPlace(taggablePlace);
    }

    private void onApiRequestSucceeded(final List<TaggablePlace> result) {
        searchOngoing = false;
        if (!isScreenAttached())
            return;
        // An empty result hides the list but still reloads the adapter, so no stale rows remain
        // when it is shown again.
        mScreen.setResultsListVisibility(!result.isEmpty());
        mScreen.updateList(result);
    }

    private void onApiRequestFailed(final APIException exception, final APIRequest<List<TaggablePlace>> initialRequest) {

        // Cleared before the attachment check so that a failure while detached does not block
        // later searches.
        searchOngoing = false;

        if (!isScreenAttached())
            return;

        mScreen.setResultsListVisibility(false);

        if (exception != null) {
            final String message = exception.getMessage();
            if (message != null) {
                if (message.equals(INCORRECT_LOCATION_EXCEPTION_MESSAGE)) {
                    FragmentActivity activity = mScreen.getActivity();
                    dialogUtils = new DialogUtils(activity);
                    // The dialog's callback is empty, so dismissing it ends the failed search
                    // without a retry.
                    dialogUtils.showAlertDialog(
                            activity.getString(R.string.connection_error),
                            activity.getString(R.string.internet_connection_error),
                            activity,
                            () -> {
                            }

                    );
                } else {
                    resolveApiFailure(exception, initialRequest);
                }
            } else {
                resolveApiFailure(exception, initialRequest);
            }
        } else {
            resolveApiFailure(exception, initialRequest);
        }

    }

    private void resolveApiFailure(APIException exception, final APIRequest<List<TaggablePlace>> initialRequest) {
         // Reached only after isScreenAttached succeeded, so mScreen is not null here. The retry
         // sets searchOngoing first to keep the one-request rule, and resends the original request
         // through API with the same callback.
         ExceptionHandlerResolver.resolveApiFailure(mScreen.getActivity(),
                 initialRequest,
                 exception,
                 () -> {
            searchOngoing = true;
            this.api.asyncCallRequest(initialRequest, getApiCallback());
        });
    }

    private boolean isScreenAttached() {
        // Both conditions are needed: no screen, or a finishing screen, means results are dropped.
        return mScreen != null && mScreen.isReady();
    }

    private API.OnAPIAsyncResponse<List<TaggablePlace>> getApiCallback() {
        // Each call builds a new callback; both outcomes are routed to the private handlers above.
        return new API.OnAPIAsyncResponse<List<TaggablePlace>>() {
            @Override
            public void onAPIRequestSuccess(@NonNull final APIRequest<List<TaggablePlace>> apiRequest, @NonNull final List<TaggablePlace> result) {
                onApiRequestSucceeded(result);
            }

            @Override
            public void onAPIRequestFailure(@NonNull final APIRequest<List<TaggablePlace>> apiRequest, final APIException e) {
                onApiRequestFailed(e, apiRequest);
            }
        };
    }


    /**
     * Set on the adapter by the activity, which forwards the tapped place to select.
     */
    interface OnPlaceClicked {
        void onPlaceClicked(TaggablePlace place);
    }

}
