/*
 * Exposes CheckInsSyncService operations through the AIDL stub by forwarding calls to the service,
 * which is held only through a weak reference. Once the service is gone, the service-backed
 * methods return null or false. The typed property queries all funnel into
 * queryCheckInsByProperty, which copies cursor rows into CheckIn objects built from primary and
 * secondary values and then closes the cursor. Session and profile come from static holders rather
 * than the service, and the constructor starts a profile retrieval whose result arrives through
 * onRetrieved.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.os.RemoteException;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.StepsPingRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Binder class wrapper for the
 * {@link com.tellalio.android.argus.check_ins.sync.CheckInsSyncService} class,
 * exposing it through the AIDL interface.
 */
public class CheckInsSyncServiceBinder extends ICheckInsSyncService.Stub implements UserProfileRetriever.UserRetrieveListener{
    private static final String LOG_TAG = "CheckInsSyncServiceBinder";

    /**
     * Each method reads the reference into a local once, so the null check and the call that
     * follows see the same object.
     */
    private WeakReference<CheckInsSyncService> mWeakService;

    private UserProfile mUserProfile;

    private UserProfileRetriever mUserProfileRetriever;

    public CheckInsSyncServiceBinder(CheckInsSyncService service) {
        mWeakService = new WeakReference<>(service);
        mUserProfileRetriever = new UserProfileRetriever();
        // The listener is registered before retrieveCurrentProfile so that a result delivered
        // during that call still reaches this binder.
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveCurrentProfile();
    }

    public CheckInsSyncService getService() {
        return mWeakService.get();
    }

    @Override
    public boolean initialDataLoadCompleted() {
        CheckInsSyncService service = mWeakService.get();
        return service != null && service.initialDataLoadCompleted();
    }

    @Override
    public Session getSession() {
        return SessionController.getDefaultSession();
    }

    @Override
    public UserProfile getUserProfile() {
        // blockingGet waits on the calling thread for the repository's value and overwrites
        // whatever onRetrieved stored.
        mUserProfile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        return mUserProfile;
    }

    @Override
    public List<CheckIn> queryCheckInsByStringProperty(String propertyName, String propertyValue) throws RemoteException {
        return queryCheckInsByProperty(propertyName, propertyValue);
    }

    @Override
    public List<CheckIn> queryCheckInsByFloatProperty(String propertyName, float propertyValue) throws RemoteException {
        return queryCheckInsByProperty(propertyName, propertyValue);
    }

    @Override
    public List<CheckIn> queryCheckInsByDoubleProperty(String propertyName, double propertyValue) throws RemoteException {
        return queryCheckInsByProperty(propertyName, propertyValue);
    }

    @Override
    public List<CheckIn> queryCheckInsByIntProperty(String propertyName, int propertyValue) throws RemoteException {
        return queryCheckInsByProperty(propertyName, propertyValue);
    }

    @Override
    public List<CheckIn> queryCheckInsByLongProperty(String propertyName, long propertyValue) throws RemoteException {
        return queryCheckInsByProperty(propertyName, propertyValue);
    }

    public List<CheckIn> queryCheckInsByProperty(String propertyName, Object propertyValue) throws RemoteException {
        CheckInsSyncService service = mWeakService.get();
        if (service != null) {
            CheckInsCursor cursor = service.queryCheckInsByProperty(propertyName, propertyValue);
            // Returns null, not an empty list, when the service is gone or the query gives no
            // cursor; an empty cursor gives an empty list.
            if (cursor != null) {
                try {
                    List<CheckIn> checkInFragments = new LinkedList<>();
                    for (int i = 0, count = cursor.getCount(); i < count; ++i) {
                        ICheckIn checkIn = cursor.getObjectAtPosition(i);
                        // Rows whose object is null are skipped, so the list can be shorter than
                        // getCount(); for example, 3 rows with one null give 2 CheckIns.
                        if (checkIn != null) {
                            checkInFragments.add(new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues()));
                        }
                    }
                    return checkInFragments;
                } finally {
                    // Runs even if building a CheckIn throws, and the isClosed check prevents a
                    // second close.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void sendStepsPing(int stepsDelta, long stepsCheckInStartTime,
                              long stepsCheckInEndTime, double energy) throws RemoteException {
        final Session session = SessionController.getDefaultSession();
        // When offline or without a session, the ping is dropped, not queued.
        if (InternetReachabilityManager.isOnline() && session != null) {
            StepsPingRequest stepsPingRequest = new StepsPingRequest(session, stepsDelta,
                                                                     stepsCheckInStartTime,
                                                                     stepsCheckInEndTime,
                                                                     energy);

            // Success is ignored and failure is only logged, so the caller learns nothing of the
            // outcome.
            API.getInstance().asyncCallRequest(stepsPingRequest, new API.OnAPIAsyncResponse<Boolean>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean result) {
                    /* no-op */
                }

                @Override
                public void onAPIRequestFailure(APIRequest<Boolean> request, APIException apiException) {
                    Log.w(LOG_TAG, "Error occurred while sending steps ping request", apiException);
                }
            });
        }
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn, String propertyName) throws RemoteException {
        CheckInsSyncService service = mWeakService.get();
        if (service != null) {
            try {
                JsonNode propertyValue = service.loadFragmentProperty(checkIn,
                                                                      JsonNode.class,
                                                                      propertyName);

                return new JsonNodeParcelableObjectWrapper(propertyValue);
            } catch (APIException e) {
                Log.w(LOG_TAG, "Could not download check in property!", e);
            }
        }
        return null;
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn, String propertyName) throws RemoteException {
        CheckInsSyncService service = mWeakService.get();
        if (service != null) {
            JsonNode propertyValue = service.loadFragmentPropertyFromCache(checkIn,
                                                                           JsonNode.class,
                                                                           propertyName);

            // Whatever the service returns, null included, is wrapped, and no APIException
            // handling is needed on this path.
            return new JsonNodeParcelableObjectWrapper(propertyValue);
        }
        return null;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.mUserProfile = userProfile;
    }
}
