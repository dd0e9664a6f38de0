/*
 * Routes an API failure through a fixed, ordered list of handlers and stops at the first one that
 * reports it handled the failure. The dialog handler goes first; the toast handler goes last and
 * always returns true.
 */
package com.tellalio.android.argus.utils.exceptions;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExceptionHandlerResolver {

    private static final List<ApiFailureHandler> EXCEPTION_HANDLERS;

    static {
        List<ApiFailureHandler> handlers = new ArrayList<>();
        handlers.add(new DialogFragmentApiFailureHandler());
        handlers.add(new ToastApiFailureHandler());
        EXCEPTION_HANDLERS = Collections.unmodifiableList(handlers);
    }

    public static void resolveApiFailure(FragmentActivity activity,
                                         APIRequest request,
                                         APIException ex,
                                         Runnable retryOperation) {
        // Order matters: with no retry operation the dialog handler returns false and the toast
        // handler takes over.
        for (ApiFailureHandler handler : EXCEPTION_HANDLERS) {
            if (handler.handleException(activity, request, ex, retryOperation)) {
                break;
            }
        }
    }

}
