/*
 * Last-resort handler that shows a short error toast with the ExceptionUtils message whenever the
 * activity is not finishing.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ToastUtils;

public class ToastApiFailureHandler implements ApiFailureHandler {
    @Override
    public boolean handleException(FragmentActivity activity, APIRequest request, APIException ex, Runnable retryOperation) {
        if (ContextUtils.isNotFinishing(activity)) {
            ToastUtils.makeErrorToast(activity, ExceptionUtils.getExceptionMessage(activity, ex), Toast.LENGTH_SHORT).show();
        }

        // Returns true even when no toast was shown, so it always ends the resolver's chain.
        return true;
    }
}
