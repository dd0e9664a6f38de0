/*
 * One step of an API failure chain; returning true tells ExceptionHandlerResolver the failure is
 * dealt with, and no later handler runs.
 */
package com.tellalio.android.argus.utils.exceptions;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;

public interface ApiFailureHandler {

    boolean handleException(FragmentActivity activity, APIRequest request, APIException ex,
                            Runnable retryOperation);

}
