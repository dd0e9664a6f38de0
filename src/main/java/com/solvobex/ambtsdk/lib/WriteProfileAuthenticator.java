package com.solvobex.ambtsdk.lib;

/**
 * This class handles writing characteristics after devices become authenticated
 * Only used internally in the library
 *
 */
class WriteProfileAuthenticator extends ProfileAuthenticator {
	/**
	 * This must be non-null, since onRequestAuthenticationFailed calls it without a check.
	 */
	WriteCharacteristicRequest.WriteCharacteristicRequestCallback mCallback;

	/**
	 * Constructor for the WriteProfileAuthenticator class
	 * @param authClient client requesting authentication
	 * @param authRunnable Runnable to be run after authentication is complete
	 * @param writeCallback write characteristic callback to be notified if authentication fails
	 */
	public WriteProfileAuthenticator(SolvoBexClient authClient, Runnable authRunnable,
			WriteCharacteristicRequest.WriteCharacteristicRequestCallback writeCallback) {
		super(authClient, authRunnable);
		mCallback = writeCallback;
	}
	
	/**
	 * Authentication failure is reported through the write callback with a null request, so the
	 * callback must not dereference it.
	 */
	@Override
	protected void onRequestAuthenticationFailed(int errorCode) {
		mCallback.onWriteRequestFailure(null, errorCode);
	}
}
