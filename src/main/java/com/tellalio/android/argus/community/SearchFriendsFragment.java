/*
 * Searches people on the server as the user types, sending a request only once typing has paused
 * for one second. onNewSearch cancels any pending search on a main-thread handler, stores the text
 * in the single FirstMessageRunnable and posts it again. The runnable sends a FriendSearchRequest,
 * and its listener ignores any success that is not for the newest request. No checkboxes are
 * shown, and onSave does nothing.
 */
package com.tellalio.android.argus.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendSearchRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.List;

public class SearchFriendsFragment extends AbstractFriendsFragment {
    private static final String LOG_TAG = "SearchFriendsFragment";
    /**
     * Milliseconds; typing 'ann' quickly sends one search for 'ann' one second after the last key.
     */
    private static final int SEARCH_DELAY = 1000;
    private Handler handler;
    private FirstMessageRunnable messageRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so run() executes on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        messageRunnable = new FirstMessageRunnable();
    }

    @Override
    public void onDestroy() {
        // Drops the pending search so none fires after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewSearch(String value) {
        // A null token removes every pending callback on this handler, which lets the single
        // runnable be reused for the new text.
        handler.removeCallbacksAndMessages(null);
        messageRunnable.setMessage(value);
        handler.postDelayed(messageRunnable, SEARCH_DELAY);
    }

    @Override
    public String getSearchCaption() {
        return getString(R.string.find_people);
    }

    @Override
    public int getCheckboxVisibility() {
        return View.GONE;
    }

    @Override
    protected boolean showKeyboardOnStart() {
        return true;
    }

    @Override
    public void onSave() {

    }

    private class FirstMessageRunnable implements Runnable {
        /**
         * Overwritten by setMessage before each post.
         */
        private String message = "";
        /**
         * The newest request sent; success responses for older ones are ignored.
         */
        private FriendSearchRequest currentRequest;

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            currentRequest = new FriendSearchRequest(message);
            API.getInstance().asyncCallRequest(currentRequest, apiResponse);
        }

        private final API.OnAPIAsyncResponse<List<UserPointer>> apiResponse = new API.OnAPIAsyncResponse<List<UserPointer>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<UserPointer>> APIRequest, List<UserPointer> response) {
                // Reference comparison, so a slow earlier search cannot overwrite the results of a
                // later one.
                if (APIRequest != currentRequest) {
                    return;
                }
                if (ContextUtils.isNotFinishing(getActivity())) {
                    adapter.clear();
                    adapter.addAll(response);
                    adapter.notifyDataSetChanged();
                    onDataDownloadedSuccess(getPageTitle(), response.size());
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<UserPointer>> APIRequest, APIException exception) {
                Log.w(LOG_TAG, "Error while retrieving a list of users from the API", exception);
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), APIRequest, exception, null);
            }
        };
    }

}
