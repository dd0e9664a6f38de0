package com.solvobex.ambtsdk.lib;

import java.util.UUID;

/**
 * Subclass of GenericRequest that fixes up the request type in the constructor, and also
 * stores the callback interface for notification responses.
 * The methods to access the fields of this class are in the base class.
 */
class NotifyCharacteristicRequest extends GenericRequest {

    /**
     * This is a simple callback interface that allows the client to be notified about the
     * progress of a notify request and about received notifications.
     */
    interface NotifyCharacteristicRequestCallback {
        /**
         * This is called when the notify request is restarted
         * @param request This returns the NotifyCharacteristicRequest generating the call.
         * @param status The status of the request
         */
        void onNotifyRequestRestarted(NotifyCharacteristicRequest request, int status);

        /**
         * This is called when the notify request is complete
         * @param request This returns the NotifyCharacteristicRequest generating the call.
         * @param status The status of the request
         */
        void onNotifyRequestComplete(NotifyCharacteristicRequest request, int status);

        /**
         * This is called on on-data reception of the request
         * @param request This returns the NotifyCharacteristicRequest generating the call.
         * @param data This is the notification data that returned
         */
        void onNotification(NotifyCharacteristicRequest request, byte [] data);
    }

    private NotifyCharacteristicRequestCallback mCallback;
    // mIsIndication indicated indication instead of notify if true
    private boolean mIsIndication;

    // mIsRestarted indicated if RequestCallback.onNotifyRequestRestarted() was called yet
    private boolean mIsRestarted;

    NotifyCharacteristicRequest(
            final UUID serviceUUID, final UUID characteristicUUID,
            boolean isNotify, boolean isIndication,
            final NotifyCharacteristicRequestCallback callback)
    {
        // With isNotify false this becomes a stop-notify request. isIndication is stored either
        // way.
        mType = isNotify ? REQUEST_TYPE_NOTIFY : REQUEST_TYPE_STOP_NOTIFY;
        mCallback = callback;
        mIsIndication = isIndication;
        mServiceUUID = serviceUUID;
        mCharacteristicUUID = characteristicUUID;

        // Every new request starts not restarted. Only setIsRestarted changes the flag, so the
        // handler can tell whether onNotifyRequestRestarted was already sent.
        mIsRestarted = false;
    }

    NotifyCharacteristicRequestCallback getCallback() { return mCallback; }
    boolean getIsIndication() { return mIsIndication; }
    boolean getIsRestarted() { return mIsRestarted; }
    /**
     * Plain field with no synchronization. Threads that share a request must order their own
     * access.
     */
    void setIsRestarted(boolean isRestarted) { mIsRestarted = isRestarted; }
}
