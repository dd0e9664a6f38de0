/*
 * Offers the user a retry dialog for a failed API request when a retry action exists and the
 * activity can still show it. The dialog message comes from ExceptionUtils. Try again reruns the
 * retry on the UI thread, and Cancel closes the activity.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.newsfeed.NetworkProblemFragmentDialog;
import com.tellalio.android.argus.utils.ContextUtils;

public class DialogFragmentApiFailureHandler implements ApiFailureHandler {
    @Override
    public boolean handleException(FragmentActivity activity, APIRequest request, APIException ex,
                                   Runnable retryOperation) {
        // Declining here returns false, so ExceptionHandlerResolver falls through to the toast
        // handler, for example for requests that cannot be retried.
        if (retryOperation == null || !ContextUtils.isNotFinishing(activity)
                || activity.getSupportFragmentManager() == null) {
            return false;
        }
        NetworkProblemFragmentDialog dialog = NetworkProblemFragmentDialog.create(
                ExceptionUtils.getExceptionMessage(activity, ex),
                new TryAgainListener(activity, retryOperation),
                new CancelListener(activity)
        );
        dialog.show(activity);

        return true;
    }

    private static class TryAgainListener implements DialogInterface.OnClickListener {
        private FragmentActivity mFragmentActivity;
        private Runnable mRunnable;

        public TryAgainListener(FragmentActivity activity, Runnable runnable) {
            mFragmentActivity = activity;
            mRunnable = runnable;
        }

        @Override
        public void onClick(DialogInterface dialog,  int which) {
            if (mFragmentActivity != null) {
                // runOnUiThread runs the retry at once if already on the main thread, otherwise
                // posts it there.
                mFragmentActivity.runOnUiThread(mRunnable);
            }
        }
    }

    private static class CancelListener implements DialogInterface.OnClickListener {
        private FragmentActivity mActivity;
        public CancelListener(FragmentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling gives up on the failed request, so the whole activity is finished, not
            // just the dialog.
            dialog.dismiss();
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
