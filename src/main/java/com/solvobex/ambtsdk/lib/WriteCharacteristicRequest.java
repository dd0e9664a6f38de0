package com.solvobex.ambtsdk.lib;

import java.util.UUID;

/**
 * Class used by the Solvobex client to make a characteristic write request of the monitor device
 * Only used internally in the library
 *
 */
class WriteCharacteristicRequest extends GenericRequest {

	/**
	 * Completion delivers a byte array, and failure may come with a null request, as
	 * WriteProfileAuthenticator passes on authentication failure.
	 */
	interface WriteCharacteristicRequestCallback {
		void onWriteRequestComplete(WriteCharacteristicRequest request, byte[] data);
		void onWriteRequestFailure(WriteCharacteristicRequest request, int error);
	}
	
	private WriteCharacteristicRequestCallback mCallback;
	private byte[] mValue;

	/**
	 * Initializer for the WriteCharacteristicRequest class
	 * @param service the service of the characteristic to write to
	 * @param characteristic the characteristic to write to
	 * @param value the value to write
	 * @param callback the method to call on completion or failure
	 */
	WriteCharacteristicRequest(UUID service, UUID characteristic, byte[] value,
			WriteCharacteristicRequestCallback callback) {
		mType = REQUEST_TYPE_WRITE;
		mCallback = callback;
		// The array is kept by reference, so later changes by the caller alter what getValue
		// returns.
		mValue = value;
		mServiceUUID = service;
		mCharacteristicUUID = characteristic;
	}
	
	WriteCharacteristicRequestCallback getCallback() {
		return mCallback;
	}
	
	byte[] getValue() {
		return mValue;
	}
}
