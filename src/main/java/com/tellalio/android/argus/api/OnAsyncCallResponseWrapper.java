package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;

import java.lang.ref.WeakReference;

/**
 * This wrapper manages nullable access to callback.
 * This can be useful when implementing an asynchronous {@link API} call from a view or delegate which
 * has short lifecycle but asynchronous call implementation is not able to check if delegate is still available.
 */
class OnAsyncCallResponseWrapper<T> implements API.OnAPIAsyncResponse<T>
{
    private static final String LOG_TAG = OnAsyncCallResponseWrapper.class.getSimpleName();

    /**
     * Weak reference to incoming callback for preventing memory leak.
     */
    private final WeakReference<API.OnAPIAsyncResponseWeak<T>> weakCallback;

    /**
     * Used when the weak callback has been collected: the response is only logged and then
     * dropped, so callers never get a null callback. It is an instance field because its type
     * depends on T.
     */
    private final API.OnAPIAsyncResponse<T> DO_NOTHING_CALLBACK = new API.OnAPIAsyncResponse<T>()
    {
        @Override
        public void onAPIRequestSuccess(APIRequest<T> theApiRequest, T value)
        {
            Log.i(LOG_TAG, "Detected API request success, but callback has been dereferenced already and response is lost.");
        }

        @Override
        public void onAPIRequestFailure(APIRequest<T> theApiRequest, APIException exc)
        {
            Log.i(LOG_TAG, "Detected API request failure, but callback has been dereferenced already and response is lost.");
        }
    };

    /**
     * Instantiates a new on call response wrapper.
     *
     * @param callback the callback
     */
    private OnAsyncCallResponseWrapper(API.OnAPIAsyncResponseWeak<T> callback)
    {
        Asserts.assertNotNull(callback);

        // Only a weak reference is held, so a short-lived view or delegate can be collected while
        // its request is still running.
        weakCallback = new WeakReference<>(callback);
    }

    /**
     * Wraps incoming callback into inner wrapper if it is needed.
     *
     * @param callback the callback
     *
     * @return non-null callback for API call
     *
     * @param <T> the generic type
     */
    public static <T> API.OnAPIAsyncResponse<T> wrapIfNeeded(API.OnAPIAsyncResponse<T> callback)
    {
        Asserts.assertNotNull("callback", callback);
        // Only callbacks marked as weak are wrapped. Any other callback is returned as it is and
        // stays strongly referenced until the call completes.
        if(callback instanceof API.OnAPIAsyncResponseWeak)
        {
            return new OnAsyncCallResponseWrapper<T>((API.OnAPIAsyncResponseWeak<T>)callback);
        }
        else
        {
            return callback;
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<T> theApiRequest, APIException exc)
    {
        API.OnAPIAsyncResponse<T> callback = tryUnwrap();
        callback.onAPIRequestFailure(theApiRequest, exc);
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<T> theApiRequest, T value)
    {
        API.OnAPIAsyncResponse<T> callback = tryUnwrap();
        callback.onAPIRequestSuccess(theApiRequest, value);
    }

    /**
     * Tries to unwrap original callback from weak reference safely.
     *
     * @return non-null callback
     */
    private API.OnAPIAsyncResponse<T> tryUnwrap()
    {
        // The reference is read once into a local, so it cannot be cleared between the null check
        // and the call.
        API.OnAPIAsyncResponse<T> callback = weakCallback.get();
        if(callback != null)
        {
            return callback;
        }
        else
        {
            return DO_NOTHING_CALLBACK;
        }
    }
}
