package com.solvobex.ambtsdk.lib;

/**
 * This class handles reading characteristics after devices become authenticated
 * Only used internally in the library
 *
 */
class ReadProfileAuthenticator extends ProfileAuthenticator {
	/**
	 * This must be non-null, since onRequestAuthenticationFailed calls it without a check.
	 */
	ReadCharacteristicRequest.ReadCharacteristicRequestCallback mCallback;

	/**
	 * Constructor for the ReadProfileAuthenticator class
	 * @param authClient client requesting authentication
	 * @param authRunnable Runnable to be run after authentication is complete
	 * @param readCallback read characteristic callback to be notified if authentication fails
	 */
	public ReadProfileAuthenticator(SolvoBexClient authClient, Runnable authRunnable,
			ReadCharacteristicRequest.ReadCharacteristicRequestCallback readCallback) {
		super(authClient, authRunnable);
		mCallback = readCallback;
	}

	/**
	 * Authentication failure is reported through the read callback with a null request, so the
	 * callback must not dereference it.
	 */
	@Override
	protected void onRequestAuthenticationFailed(int errorCode) {
		mCallback.onReadRequestFailure(null, errorCode);
	}
}
