/*
 * Runs a task only once the device reports it is authorised, retrying once after forcing
 * authentication. runAuthenticatedRequest has the client read the authorisation status with an
 * AuthStatusCallback that reports back to this object through the listener interface. A positive
 * status runs the task. A negative one first forces authentication and reads again, and a second
 * negative status goes to the subclass through onRequestAuthenticationFailed. Read failures and
 * malformed values are by default only logged.
 */
package com.solvobex.ambtsdk.lib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.solvobex.ambtsdk.lib.interfaces.AuthorizationRequestListener;

abstract class ProfileAuthenticator implements AuthorizationRequestListener {

    private String LOG_TAG = "ProfileAuthenticator";

    private SolvoBexClient mClient;
    private Runnable mProfileTask;

    /**
     * Set after the first forced attempt and never cleared, so one instance forces authentication
     * at most once; volatile so the write is seen by whichever thread delivers the next status.
     */
    private volatile boolean mForceAuthenticated = false;

    ProfileAuthenticator(SolvoBexClient client, Runnable profileTask) {
        mClient = client;
        mProfileTask = profileTask;
    }

    /**
     * Returns the client's status for issuing the read; the authorisation result itself arrives
     * through AuthStatusCallback.
     */
    int runAuthenticatedRequest() {
        AuthStatusCallback cb = new AuthStatusCallback(this);
        return mClient.getAuthorizationStatusForRequest(cb);
    }

    private class AuthStatusCallback implements ReadCharacteristicRequest.ReadCharacteristicRequestCallback {

        AuthorizationRequestListener mListener;

        public AuthStatusCallback(AuthorizationRequestListener listener) {
            mListener = listener;
        }

        @Override
        public void onReadRequestComplete(ReadCharacteristicRequest request, BluetoothGattCharacteristic characteristic) {
            if (mListener != null) {
                // The value must be exactly one byte; an empty or longer value is reported as
                // AM_RESPONSE_DATA_ERROR.
                if (characteristic.getUuid() != null && characteristic.getValue().length == 1) {
                    // Only bit 0 counts: a byte 0x03 gives 3 & 1 = 1, authorised; 0x02 gives 0,
                    // not authorised.
                    boolean authorized = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 0x01) == 0x01;
                    mListener.onAuthorizationStatus(authorized);
                } else {
                    mListener.onAuthorizationRequestError(Constants.AM_RESPONSE_DATA_ERROR);
                }
            }
        }

        @Override
        public void onReadRequestFailure(ReadCharacteristicRequest request, int status) {
            if (mListener != null) {
                mListener.onAuthorizationRequestError(status);
            }
        }
    }

    @Override
    public void onAuthorizationStatus(boolean deviceIsAuthenticated) {
        if (deviceIsAuthenticated) { // authenticated
            // Run the task we were given
            mProfileTask.run();
        }
        else {
            if (!mForceAuthenticated) {
                // Try to force authentication once, then check the authorization status again
                mClient.forceAuthenticateWithDevice();
                runAuthenticatedRequest();
                mForceAuthenticated = true;
            } else {
                // Forcing authentication was already tried, report the failure
                onRequestAuthenticationFailed(Constants.AM_STATUS_NOT_AUTHORIZED);
            }
        }
    }

    @Override
    public void onAuthorizationRequestError(int failure) {
        Log.d(LOG_TAG, "Authorization Request Error: " + failure);
    }

    @Override
    public void onAuthorizationRequired(boolean isRequired) {

    }

    @Override
    public void onAuthorizationWriteComplete() {

    }

    protected abstract void onRequestAuthenticationFailed(int status);
}
