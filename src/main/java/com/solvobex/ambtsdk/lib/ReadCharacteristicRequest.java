package com.solvobex.ambtsdk.lib;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Class used by the Solvobex client to make a characteristic read request of the monitor device
 * Only used internally in the library
 */
class ReadCharacteristicRequest extends GenericRequest {

	/**
	 * Failure may arrive with a null request, which is what ReadProfileAuthenticator passes when
	 * authentication fails.
	 */
	interface ReadCharacteristicRequestCallback {
		void onReadRequestComplete(ReadCharacteristicRequest request,
				BluetoothGattCharacteristic characteristic);
		void onReadRequestFailure(ReadCharacteristicRequest request, int error);
	}
	
	private ReadCharacteristicRequestCallback mCallback;
	
	/**
	 * This sets the GenericRequest fields, with type 0 marking a read where the write request uses
	 * 1.
	 */
	ReadCharacteristicRequest(UUID service, UUID characteristic,
			ReadCharacteristicRequestCallback callback) {
		mType = REQUEST_TYPE_READ;
		mCallback = callback;
		mServiceUUID = service;
		mCharacteristicUUID = characteristic;
	}
	
	ReadCharacteristicRequestCallback getCallback() {
		return mCallback;
	}
}
