package com.solvobex.ambtsdk.lib;

/**
 * Subclass of GenericRequest that adds an interface for callbacks on instances of the
 * subclass.
 */
class ConnectRequest extends GenericRequest {

    /**
     * This is a simple callback interface that allows the client to be notified when a connection
     * request succeeds or fails.
     */
    interface ConnectionRequestCallback {
        /**
         * This is called when the connection is established
         * @param request The request that is complete
         */
        void onConnectionEstablished(ConnectRequest request);

        /**
         * This is called when the connection could not be established
         * @param request The request that failed
         */
        void onConnectionFailedConnectRequest(ConnectRequest request);
    }

    private ConnectRequest.ConnectionRequestCallback mCallback;

    ConnectRequest(final ConnectionRequestCallback callback) {
        mCallback = callback;
        // A connect request targets no service or characteristic, so both UUIDs stay null and
        // getUuids on it yields a pair of nulls.
        mType = REQUEST_CONNECT;
        mServiceUUID = null;
        mCharacteristicUUID = null;
    }

    /**
     * Returns the callback exactly as given to the constructor, so it is null if null was passed.
     */
    ConnectionRequestCallback getCallback() {
        return mCallback;
    }

}
