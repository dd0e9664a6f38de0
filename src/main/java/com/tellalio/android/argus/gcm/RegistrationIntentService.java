/*
 * Obtains a GCM registration token on the intent service's worker thread, sends it to the backend
 * through an asynchronous register request, and saves it locally. Both the server and local
 * storage receive the token with the "android_" prefix, and each side adds it to the raw token
 * itself.
 */
package com.tellalio.android.argus.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PushRegisterResponse;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.RegisterForPushRequest;
import com.tellalio.android.argus.utils.Log;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final GcmTokenStorage storage = new GcmTokenStorage();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            final String token = instanceID.getToken(GCM_SENDER_ID,
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            // The local save runs right after the request is handed off, not in its callbacks, so
            // it does not depend on the server's answer.
            sendRegistrationToServer(token);
            storage.storeToken(token, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void sendRegistrationToServer(String token){

        // Callers must pass the raw token here, because a prefixed one would be prefixed twice.
        String registrationToken = GcmTokenStorage.ANDROID_SUFFIX + token;

        API.getInstance().asyncCallRequest(new RegisterForPushRequest(registrationToken),
                new API.OnAPIAsyncResponse<PushRegisterResponse>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<PushRegisterResponse> request,
                                                    PushRegisterResponse item) {
                        Log.d(TAG, "RegisterForPushRequest success!");
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<PushRegisterResponse> request,
                                                    APIException e) {

                        // A failed registration is only logged, and nothing here retries it.
                        Log.e(TAG, "Error occurred while attempting to register for push notifications", e);
                    }
                });
    }

}
