/*
 * Prepares a friend-request email. It shows a blocking progress dialog and posts a
 * FriendRequestPost asynchronously. On success it turns the returned EMailTemplate into an
 * ACTION_SEND html intent, offers it through a chooser, and finishes. On failure the API error is
 * passed to ExceptionHandlerResolver and the activity finishes. Both callbacks capture the dialog
 * created in onCreate and dismiss it before any other step.
 */
package com.tellalio.android.argus.deeplink;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.EMailTemplate;
import com.tellalio.android.argus.api.model.FriendRequestResponse;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestPost;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

public class PrepareEMailFriendActivity extends FragmentActivity {

    private static final String LOG_TAG = PrepareEMailFriendActivity.class.getSimpleName();
    /**
     * Same key as the platform's Intent.EXTRA_HTML_TEXT, written here as a literal.
     */
    private static final String INTENT_EXTRA_HTML_TEXT = "android.intent.extra.HTML_TEXT";

    @SuppressWarnings("UnusedParameters")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ProgressDialog progressDialog;
        {
            // Not cancelable by back press or outside touch, so the user waits on this screen
            // until one of the API callbacks dismisses it.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getText(R.string.dialog_friend_request_email_prepare_message));
            dialog.show();
            progressDialog = dialog;
        }

        // Built with a null argument; the subject and bodies of the email come from the template
        // in its response.
        final FriendRequestPost friendRequestPost = new FriendRequestPost(null);
        //noinspection ConstantConditions
        API.getInstance().asyncCallRequest(
                friendRequestPost,
                new API.OnAPIAsyncResponse<FriendRequestResponse>() {
                    @Override
                    public void onAPIRequestSuccess(final APIRequest<FriendRequestResponse> request,
                                                    final FriendRequestResponse result) {
                        try {
                            // Dismissed before the lifecycle check, so the dialog is closed even
                            // when the activity is already going away.
                            progressDialog.dismiss();

                            if (ContextUtils.isGoneOrFinishing(PrepareEMailFriendActivity.this)) {
                                return;
                            }

                            // A null result or null template returns early without finish. The
                            // activity then stays open with its dialog already dismissed.
                            if (result == null) {
                                return;
                            }

                            final EMailTemplate template = result.getTemplate();
                            if (template == null) {
                                return;
                            }

                            final Intent emailIntent = getEmailIntent(template);
                            // Wrapped in a chooser, so the user picks the receiving app from a
                            // list titled with the chooser string.
                            startActivity(
                                    Intent.createChooser(
                                            emailIntent,
                                            getText(R.string.dialog_friend_request_email_title_chooser)));
                            finish();
                        } catch (final Throwable e) {
                            // A failure while building or starting the intent is only logged.
                            // finish is skipped, so the activity is left open.
                            Log.e(LOG_TAG, "Could not launch email activity!", e);
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(final APIRequest<FriendRequestResponse> request,
                                                    final APIException exception) {
                        Log.w(LOG_TAG,
                                "Error while attempting to send out a friend request to the API",
                                exception);
                        try {
                            progressDialog.dismiss();

                            if (PrepareEMailFriendActivity.this.isFinishing()) {
                                return;
                            }

                            // The resolver gets the activity, the request and the exception to
                            // report the error. finish follows only if the resolver returns
                            // normally.
                            ExceptionHandlerResolver.resolveApiFailure(
                                    PrepareEMailFriendActivity.this, request, exception, null);
                            finish();
                        } catch (final Throwable e) {
                            Log.w(LOG_TAG, "Could not inform user about prepare email activity error!", e);
                        }
                    }
                });
    }

    /**
     * Creates a new instance of an email intent using provided email template
     */
    private Intent getEmailIntent(final EMailTemplate emailTemplate) {
        // Typed text/html and carries both the plain EXTRA_TEXT body and the html extra, so a
        // receiving app can read either. All three values are taken from the template as given.
        final Intent emailAppIntent = new Intent(Intent.ACTION_SEND);
        emailAppIntent.setType("text/html");
        emailAppIntent.putExtra(Intent.EXTRA_SUBJECT, emailTemplate.getSubject());
        emailAppIntent.putExtra(Intent.EXTRA_TEXT, emailTemplate.getBody());
        emailAppIntent.putExtra(
                INTENT_EXTRA_HTML_TEXT,
                emailTemplate.getBodyHtml());
        return emailAppIntent;
    }

}
