package com.solvobex.ambtsdk.lib;

import android.util.Pair;

import java.util.UUID;

/**
 * Base class for ConnectRequest, NotifyCharacteristicRequest and ReadCharacteristicRequest.
 * Merely accessor methods to get a characteristic, service, and uuid pair, and the request type.
 */
abstract class GenericRequest {

    /** Read request, for ReadCharacteristicRequest */
    static final int REQUEST_TYPE_READ = 0;

    /** Write request, for Write characteristic requests */
    static final int REQUEST_TYPE_WRITE = 1;

    /** Notification request, for NotifyCharacteristicRequest */
    static final int REQUEST_TYPE_NOTIFY = 2;

    /** Stop notification request, for NotifyCharacteristicRequest */
    static final int REQUEST_TYPE_STOP_NOTIFY = 3;

    /** Connection request */
    static final int REQUEST_CONNECT = 4;

    /** Request type */
    protected int mType;

    /** Service Uuid for the request */
    protected UUID mServiceUUID;
    /** Characteristic Uuid for the request */
    protected UUID mCharacteristicUUID;

    /** Access the request type */
    int getType() { return mType; }

    /**
     * Access the request service
     * @return The service uuid for the request
     */
    UUID getService() {
        // Null for a connect request, which sets no service.
        return mServiceUUID;
    }

    /**
     * Access the request characteristic
     * @return The characteristic uuid for the request
     */
    UUID getCharacteristic(){
        // Null for a connect request, which sets no characteristic.
        return mCharacteristicUUID;
    }

    /**
     * Access the request service / characteristic combination
     * @return A pair with both of the uuids
     */
    Pair<UUID, UUID> getUuids(){
        // A new Pair is built on each call, so repeated calls return distinct objects. For a
        // connect request both elements are null.
        return new Pair<>(mServiceUUID, mCharacteristicUUID);
    }
}
