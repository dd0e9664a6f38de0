/*
 * Callbacks reporting that authorization is required, has been written, its granted status, or a
 * failure with an int operation code.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface AuthorizationRequestListener {

    void onAuthorizationRequired(boolean isInitialAuthorization);

    void onAuthorizationWriteComplete();

    void onAuthorizationStatus(boolean authorized);

    void onAuthorizationRequestError(int operation);
}
