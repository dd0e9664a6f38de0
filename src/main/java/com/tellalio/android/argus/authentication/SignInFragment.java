/*
 * Shows an email and password sign-in form, checks the input, and runs a background task that
 * signs in with those credentials or with a stored access token, then loads the user's profile.
 * Results go to the host activity through the nested Listener interface. The fragment is retained
 * across activity recreation, so a result that arrives while no listener is attached is kept in
 * RetainedSavedState and delivered later by onAttach or onCreateView. A forgot-password action
 * opens a child EditTextDialogFragment; its positive button sends a recover-password request, and
 * if that request fails the dialog is shown again with the same address. A non-null mSignInTask
 * means an attempt is running, and onCreateView uses it to restore the progress indicator.
 */
package com.tellalio.android.argus.authentication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.RecoverPasswordRequest;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.fragments.EditTextDialogFragment;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

/**
 * Implements EditTextDialogFragment.Listener so the forgot-password dialog reports its button
 * clicks back here. Both places that show the dialog set this instance as its listener, and
 * onCreateView sets it again on a restored dialog.
 */
public class SignInFragment extends Fragment implements EditTextDialogFragment.Listener {

    private static final String LOG_TAG = "SignInFragment";
    /**
     * Every dialog lookup uses this tag: the listener rebinding in onCreateView, the duplicate
     * check in onForgotPasswordAction and the check in the failure callback. Keeping one tag is
     * what limits the screen to a single dialog.
     */
    private static final String FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG = "FORGOT PASSWORD DIALOG";

    /**
     * Set in onAttach only when the host implements Listener, and cleared in onDetach. It is null
     * while detached, so every callback site checks it first.
     */
    private Listener mListener;

    /*
     * Views
     */

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private View mForgotPasswordActionView;
    private ViewGroup mSignInFormView;
    /**
     * Starts disabled and not clickable. The ValidationTextWatcher instances added in onCreateView
     * each receive this view together with both fields.
     */
    private LinearLayout mSignIn;
    /**
     * showProgress cross-fades this view with mSignInFormView.
     */
    private View mProgressView;

    /*
     * Listeners
     */

    private TextView.OnEditorActionListener mOnEditorActionListener;
    private View.OnClickListener mOnForgotPasswordActionClickListener;
    private View.OnClickListener mOnSignInClickListener;
    /**
     * Created once in onCreate rather than per view, so a pending recover-password response still
     * reaches this retained instance after the view is rebuilt.
     */
    private API.OnAPIAsyncResponse<Boolean> mOnForgotPasswordResponseListener;

    /*
     * Tasks
     */

    private UserSignInTask mSignInTask = null;

    /*
     * Retain
     */

    private RetainedSavedState mRetainedSavedState = new RetainedSavedState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, its fields and any running UserSignInTask through activity
        // recreation. For this reason, views are looked up again in each onCreateView while the
        // state in mRetainedSavedState carries over.
        setRetainInstance(true);

        mOnEditorActionListener = (textView, id, keyEvent) -> {
            // A null keyEvent covers IME actions that arrive without a key event. Any of these,
            // the custom sign-in action id, Done, or an Enter key-down starts a credential sign-in
            // and consumes the event. Other events return false so the default handling continues.
            if (id == R.id.action_sign_in || id == EditorInfo.IME_ACTION_DONE || keyEvent == null
                    || (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                attemptSignIn();
                return true;
            }
            return false;
        };
        mOnSignInClickListener = view -> attemptSignIn();
        mOnForgotPasswordActionClickListener = this::onForgotPasswordAction;
        mOnForgotPasswordResponseListener = new API.OnAPIAsyncResponse<Boolean>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                try {
                    final Activity activity = getActivity();
                    // getActivity() can be null after detach, so the toast is shown only while the
                    // fragment is attached and its activity is not finishing.
                    if (ContextUtils.isAttachedToNotFinishing(SignInFragment.this)) {
                        showInfoToast(activity, activity.getText(R.string.toast_sign_in_forgot_password_success));
                    }
                } catch (Throwable t) {
                    Log.w(LOG_TAG, "Could not call onAPIRequestSuccess()!", t);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Boolean> request, APIException apiException) {
                try {
                    final Activity activity = getActivity();
                    if (ContextUtils.isAttachedToNotFinishing(SignInFragment.this)) {

                        // Prompt for the e-mail address again only if the dialog is not already showing.
                        if (mEmailEditText != null && null == ((EditTextDialogFragment) getChildFragmentManager()
                                .findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG))) {

                            // The cast holds because onEditTextDialogFragmentButtonClick is the
                            // only caller that passes this listener, and it always sends a
                            // RecoverPasswordRequest.
                            final RecoverPasswordRequest recoverPasswordRequest = (RecoverPasswordRequest) request;
                            final String defaultText = recoverPasswordRequest.getEmailAddress();
                            final CharSequence hint = mEmailEditText.getHint();

                            final CharSequence title = activity.getText(R.string.dialog_sign_in_forgot_password_title);
                            final CharSequence confirmButtonTitle = activity.getText(R.string.action_ok);
                            final CharSequence cancelButtonTitle = activity.getText(R.string.action_cancel);

                            // The failure is reported first. The dialog is then shown again with
                            // the address that failed, so the user can correct it and resend.
                            ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, apiException, null);

                            final EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment
                                    .newInstance(defaultText, hint, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                                            title, confirmButtonTitle, cancelButtonTitle);
                            // The listener is set before show() so the positive button routes back
                            // to onEditTextDialogFragmentButtonClick.
                            editTextDialogFragment.setListener(SignInFragment.this);
                            editTextDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable means any error raised inside this callback is logged
                    // instead of being thrown out of it.
                    Log.w(LOG_TAG, "Could not call onAPIRequestFailure()!", t);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sign_in, container, false);

        mSignInFormView = rootView.findViewById(R.id.sign_in_form);
        mProgressView = rootView.findViewById(R.id.progress_bar_sign_in);
        mEmailEditText = rootView.findViewById(R.id.edit_text_email);
        // Turns off the framework's own state saving for both fields. Their text is restored
        // instead from mRetainedSavedState, which onDestroyView fills.
        mEmailEditText.setSaveEnabled(false);
        mPasswordEditText = rootView.findViewById(R.id.edit_text_password);
        mPasswordEditText.setSaveEnabled(false);
        mForgotPasswordActionView = rootView.findViewById(R.id.action_forgot_password);
        mSignIn = rootView.findViewById(R.id.sign_in);
        mForgotPasswordActionView.setOnClickListener(mOnForgotPasswordActionClickListener);

        ViewUtils.setLayoutTransitionToAnimateAll(rootView, true);
        ViewUtils.setLayoutTransitionToAnimateAll(mSignInFormView, false);

        // Disable button by default
        UiUtils.changeDrawableBackground(mSignIn, getActivity(), R.color.blue_background_color);
        // The button stays inactive until the text watchers added below react to input.
        mSignIn.setEnabled(false);
        mSignIn.setClickable(false);

        // A non-null bundle means the view is being rebuilt, and the retained object still holds
        // the text saved in onDestroyView. On a fresh start both fields are blanked.
        if (savedInstanceState != null) {
            mPasswordEditText.setText(mRetainedSavedState.password);
            mEmailEditText.setText(mRetainedSavedState.email);

            if (mRetainedSavedState.loginException != null) {
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, mRetainedSavedState.loginException, null);
                // The stored failure is shown once and then cleared, so later view rebuilds do not
                // show it again.
                mRetainedSavedState.loginException = null;
            }
        } else {
            mEmailEditText.setText(null);
            mPasswordEditText.setText(null);
        }

        mPasswordEditText.setOnEditorActionListener(mOnEditorActionListener);
        mSignIn.setOnClickListener((View v) -> attemptSignIn());
        mPasswordEditText.addTextChangedListener(
                new ValidationTextWatcher(mSignIn, getActivity(), mEmailEditText, mPasswordEditText));
        mEmailEditText.addTextChangedListener(
                new ValidationTextWatcher(mSignIn, getActivity(), mEmailEditText, mPasswordEditText));

        Button signInButton = rootView.findViewById(R.id.action_sign_in);
        // The separate sign-in button is optional; it is wired only if the layout contains it.
        if (signInButton != null) {
            signInButton.setOnClickListener(mOnSignInClickListener);
        }

        // Reset saved instance fields
        mRetainedSavedState.email = null;
        // Cleared once restored, so the retained object holds the form text only while no view
        // exists. onDestroyView fills these fields again.
        mRetainedSavedState.password = null;

        // Update progress visibility if login was in progress
        showProgress(mSignInTask != null, false);

        // Update dialog listener as in some cases fragment can be retained on rotate
        EditTextDialogFragment editTextDialogFragment = (EditTextDialogFragment) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);

        // A dialog restored by the child fragment manager after a rebuild is pointed at this
        // instance, so its clicks reach the current fragment.
        if (editTextDialogFragment != null) {
            editTextDialogFragment.setListener(SignInFragment.this);
        }


        // Attempt to sign users in automatically with a stored access token.
        if (null != SessionController.getDefaultSession()
                && !TextUtils.isEmpty(SessionController.getDefaultSession().getAccessToken())) {
            // Token sign-in happens automatically. If a task is already running, for example after
            // a rotation, attemptSignIn returns early, so no second attempt starts.
            attemptSignIn(false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Save form state
        mRetainedSavedState.email = mEmailEditText.getText().toString();
        // Saved before super and before the views are nulled, while the fields still hold their
        // text.
        mRetainedSavedState.password = mPasswordEditText.getText().toString();

        super.onDestroyView();

        // Dropping the views stops the retained fragment from holding the old hierarchy.
        // showProgress and its animation end handlers check these fields for null.
        mEmailEditText = null;
        mPasswordEditText = null;
        mForgotPasswordActionView = null;
        mSignInFormView = null;
        mProgressView = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener) {
            mListener = (Listener) context;

            if (mRetainedSavedState.session != null) {
                // A success that arrived while detached is delivered now and then cleared, so it
                // is delivered only once.
                mListener.onSignInSuccess(this, mRetainedSavedState.session, mRetainedSavedState.userProfile);
                mRetainedSavedState.session = null;
                mRetainedSavedState.userProfile = null;
            } else if (mRetainedSavedState.loginException != null
                    && mRetainedSavedState.loginExceptionEmail != null) {
                // A stored failure is delivered only when an email was recorded with it. Only the
                // email is cleared here; the exception stays so onCreateView can show it and then
                // clear it.
                mListener.onSignInFailure(
                        this,
                        mRetainedSavedState.loginExceptionEmail,
                        mRetainedSavedState.loginException);
                mRetainedSavedState.loginExceptionEmail = null;
            }
        } else {
            Log.w(LOG_TAG, "Attached activity does not implement API.OnLoginResponseListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // From now on, task results are kept in mRetainedSavedState until a listener attaches
        // again.
        mListener = null;
    }

    private void onForgotPasswordAction(View view) {
        // Prevent multiple instances of the dialog.
        final EditTextDialogFragment oldFragment = (EditTextDialogFragment) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
        // If a dialog with the tag already exists, nothing new is created. Otherwise the dialog is
        // prefilled with the current email text and uses an email input type.
        final EditTextDialogFragment editTextDialogFragment = (null == oldFragment) ? EditTextDialogFragment
                .newInstance(mEmailEditText.getText().toString(), mEmailEditText.getHint(), null,
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        view.getContext().getText(R.string.dialog_sign_in_forgot_password_title),
                        view.getContext().getText(R.string.action_ok),
                        view.getContext().getText(R.string.action_cancel)) : null;

        if (null != editTextDialogFragment) {
            editTextDialogFragment.setListener(this);

            // The dialog is shown only while attached and the activity is not finishing. Otherwise
            // the new instance is dropped.
            if (ContextUtils.isAttachedToNotFinishing(this)) {
                editTextDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
            }
        }
    }

    @Override
    public void onEditTextDialogFragmentButtonClick(EditTextDialogFragment fragment, int index) {
        // Only the positive button acts; the cancel and dismiss callbacks below do nothing.
        if (index == DialogInterface.BUTTON_POSITIVE) {
            final String emailAddress;

            if (fragment.getEditTextValue() != null) {
                emailAddress = fragment.getEditTextValue().toString();
            } else {
                // A null dialog value becomes "", which has no '@', so it takes the error-toast
                // branch.
                emailAddress = "";
            }

            if (isEmailValid(emailAddress)) {
                final RecoverPasswordRequest recoverPasswordRequest = new RecoverPasswordRequest(emailAddress);
                final API api = API.getInstance();
                // The request runs asynchronously, and its outcome arrives at
                // mOnForgotPasswordResponseListener.
                api.asyncCallRequest(recoverPasswordRequest, mOnForgotPasswordResponseListener);
            } else {
                final Activity activity = getActivity();
                if (activity != null) {
                    showErrorToast(activity, activity.getText(R.string.error_invalid_email));
                }
            }
        }
    }

    @Override
    public void onEditTextDialogFragmentCancel(EditTextDialogFragment fragment) {
    }

    @Override
    public void onEditTextDialogFragmentDismiss(EditTextDialogFragment fragment) {
    }

    private void attemptSignIn() {
        // User-triggered attempts always use the typed credentials.
        attemptSignIn(true);
    }

    private void attemptSignIn(boolean useCredentials) {
        // A task is already in flight, so repeated taps or Enter presses are ignored until
        // onPostExecute or onCancelled clears it.
        if (mSignInTask != null) {
            return;
        }

        // Store values at the time of the attempt based on which async task is run.
        final String email = mEmailEditText.getText().toString();
        // The values are captured now, so edits made during the attempt do not affect it. The
        // email is also passed to onSignInBegin in token mode.
        final String password = mPasswordEditText.getText().toString();

        if (useCredentials) {
            // Validate fields only if credentials are used.
            if (!validateForm(email, password)) {
                return;
            }
            // Set button background for highlight
            UiUtils.changeDrawableBackground(mSignIn, getActivity(), R.color.buttonColor);
            // In credential mode the typed email and password travel in the task.
            mSignInTask = new UserSignInTask(email, password);

        } else {
            // An access token is already stored (e.g. from a legacy version of the app), so try to sign in with it.
            Session session = SessionController.getDefaultSession();
            // Checked here as well as in onCreateView, so the method returns safely if the stored
            // session has no token.
            if (null == session || TextUtils.isEmpty(session.getAccessToken())) {
                return;
            }

            Log.d(LOG_TAG, "Access token picked up from legacy version of the app - attempting to log user in automatically");
            mSignInTask = new UserSignInTask(session.getAccessToken());
        }

        // The task runs on the API's shared executor with an empty parameter array, because
        // doInBackground reads its inputs from the task's fields.
        mSignInTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, new Void[0]);
        // The form is animated out and the progress indicator in, and the keyboard is hidden.
        showProgress(true, true);
        KeyboardUtils.hideKeyboard(getActivity());

        if (mListener != null) {
            // onSignInBegin is called only after the task has been started.
            mListener.onSignInBegin(this, email);
        }
    }

    private boolean validateForm(String email, String password) {
        // Check for a valid password, if the user entered one.
        boolean valid = true;
        boolean cancel = false;
        View focusView = null;
        CharSequence errorMessage = null;

        // Errors are checked in order, and each sets both the message and the field to focus. The
        // email check runs second, so its error replaces a password error. Example: email "bob"
        // gives a toast reading the invalid-email text, and focus moves to the email field.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            errorMessage = getText(R.string.error_invalid_password);
            focusView = mPasswordEditText;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            errorMessage = getText(R.string.error_field_required);
            focusView = mEmailEditText;
            cancel = true;
        } else if (!isEmailValid(email)) {
            errorMessage = getText(R.string.error_invalid_email);
            focusView = mEmailEditText;
            cancel = true;
        }

        if (errorMessage != null) {
            showErrorToast(getActivity(), errorMessage);
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            valid = false;
            // focusView is never null here, because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        }

        return valid;
    }

    private void showInfoToast(Context context, CharSequence message) {
        // Null arguments make this a no-op, so callers can pass getActivity() even while detached.
        if (null != context && null != message) {
            ToastUtils.makeInfoToast(context, message, Toast.LENGTH_LONG).show();
        }
    }

    private void showErrorToast(Context context, CharSequence errorMessage) {
        if (null != context && null != errorMessage) {
            ToastUtils.makeErrorToast(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isEmailValid(String email) {
        // Only the presence of '@' is checked: "a@" passes and "abc" fails. The caller must pass a
        // non-null string.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // True for any string of at least one character.
        return password.length() > 0;
    }

    /**
     * Shows or hides the progress UI and the login form.
     */
    public void showProgress(final boolean show, boolean animate) {
        // Does nothing while no view exists. onCreateView calls this again, based on mSignInTask,
        // once the view is rebuilt.
        if (null != mSignInFormView && null != mProgressView) {
            if (animate) {
                // Cross-fade the form and the progress indicator.

                int shortAnimTime;
                shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                // When showing progress, the form keeps its current visibility so its fade-out can
                // be seen. When hiding, it is made VISIBLE first so the fade-in can be seen.
                mSignInFormView.setVisibility(show ? mSignInFormView.getVisibility() : View.VISIBLE);
                mSignInFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The final visibility is applied at the end of the animation,
                                // unless the view was destroyed or the fragment was detached
                                // meanwhile. INVISIBLE keeps the form's layout space.
                                if (null != mSignInFormView && !isDetached()) {
                                    mSignInFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                                }
                            }
                        });

                // The progress view is made visible before fading in. When hiding, it keeps its
                // visibility through the fade-out and becomes GONE at the end.
                mProgressView.setVisibility(show ? View.VISIBLE : mProgressView.getVisibility());
                mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (null != mProgressView && !isDetached()) {
                                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
            } else {
                // Without animation, the end states are set directly. Alpha is set too, so a later
                // cross-fade starts from consistent values.
                mSignInFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                mSignInFormView.setAlpha(show ? 0 : 1);
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.setAlpha(show ? 1 : 0);
            }
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate the user.
     */
    protected class UserSignInTask extends AsyncTask<Void, Void, Object> {
        /**
         * The Object result is either a Pair of Session and UserProfile or an APIException;
         * onPostExecute dispatches on which one it is.
         */
        private final String mEmail;
        private final String mPassword;
        // Access token used when authenticating by token.
        private final String mAccessToken;
        /**
         * Chooses which branch of doInBackground runs.
         */
        private final AuthenticateBy mAuthenticateBy;

        /**
         * Credential mode: the email is kept for the failure and cancel callbacks.
         */
        UserSignInTask(String email, String password) {
            mEmail = email;
            mPassword = password;
            mAccessToken = null;
            mAuthenticateBy = AuthenticateBy.CREDENTIALS;
        }

        /**
         * Token mode: mEmail is null, so failure and cancel callbacks receive a null email.
         */
        public UserSignInTask(String accessToken) {
            mEmail = null;
            mPassword = null;
            mAccessToken = accessToken;
            mAuthenticateBy = AuthenticateBy.TOKEN;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result;
            // session starts as the stored default session. In credential mode it is replaced only
            // when a request is made.
            Session session = SessionController.getDefaultSession();

            try {

                // Authentication based on mode selected.
                switch (mAuthenticateBy) {
                    case CREDENTIALS:
                        // When either value is empty, no sign-in request is sent, and the profile
                        // request below uses the stored default session.
                        if (mEmail.length() > 0 && mPassword.length() > 0) {
                            final API api = API.getInstance();
                            final SignRequest signRequest = new SignRequest(mEmail, mPassword,
                                    SignRequest.Mode.IN);

                            session = api.callRequest(signRequest);

                            if (session == null) {
                                // A null session becomes an exception, which the Throwable catch
                                // below wraps in an APIException, so onPostExecute reports a
                                // failure.
                                throw new NullPointerException("Session cannot be null!");
                            }

                            Log.d(LOG_TAG, "setDefaultSession from " + getClass().getName());
                            // The new session is stored as the default before the profile is
                            // fetched, so it stays stored even if the profile request fails.
                            SessionController.setDefaultSession(session);
                        }

                        break;
                    case TOKEN:
                        // Token mode reuses whatever session is stored as the default.
                        session = SessionController.getDefaultSession();
                        break;
                    default:
                        // AuthenticateBy has two constants and both are handled, so this branch is
                        // not reached. A null result would hit the assertion in onPostExecute.
                        return null;
                }

                // Get user profile
                final API api = API.getInstance();
                final UserProfileRequest userProfileRequest = new UserProfileRequest(session);
                // This is a blocking call, which is allowed here because doInBackground runs off
                // the main thread.
                final UserProfile userProfile = api.callRequest(userProfileRequest);

                if (userProfile == null) {
                    throw new NullPointerException("UserProfile cannot be null!");
                }

                // Switch user in case if auth by token.
                if (mAuthenticateBy == AuthenticateBy.TOKEN) {
                    // In token mode the stored session takes its user id from the fetched profile.
                    SessionController.getDefaultSession().setUserId(userProfile.getId());
                }

                result = new Pair<>(session, userProfile);
            } catch (APIException e) {
                // An APIException is passed through unchanged.
                result = e;
            } catch (Throwable t) {
                // Any other error is wrapped, so onPostExecute handles a single error type.
                result = new APIException(t);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Cleared first so that a new attempt can start, including one triggered from the
            // listener callbacks below.
            mSignInTask = null;
            showProgress(false, true);

            // The result's runtime type decides between the failure path and the success path.
            if (result instanceof APIException) {
                handleApiError((APIException) result);
            } else if (result instanceof Pair) {
                //noinspection unchecked
                handleSuccessfulSignIn((Pair<Session, UserProfile>) result);
            } else {
                // Should never happen.
                Asserts.assertTrue("Unexpected type of returned object!", false);
            }
        }

        private void handleSuccessfulSignIn(Pair<Session, UserProfile> sessionAndProfile) {
            // Since this AsyncTask can survive view recreation, we may not have a listener right now.
            if (mListener != null) {
                mListener.onSignInSuccess(SignInFragment.this, sessionAndProfile.first, sessionAndProfile.second);
            } else {
                // Kept until onAttach delivers it to the next listener.
                mRetainedSavedState.session = sessionAndProfile.first;
                mRetainedSavedState.userProfile = sessionAndProfile.second;
            }
        }

        private void handleApiError(APIException apiException) {
            if (mListener != null) {
                mListener.onSignInFailure(SignInFragment.this, mEmail, apiException);
            } else {
                // Both values are kept. onAttach delivers the failure only if the email is
                // non-null, which is not the case for token attempts, and onCreateView shows the
                // exception.
                mRetainedSavedState.loginExceptionEmail = mEmail;
                mRetainedSavedState.loginException = apiException;
            }

            // Only report the failure while the activity is not finishing.
            if (ContextUtils.isNotFinishing(getActivity())) {
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, apiException, null);
            }
        }

        /**
         * Clears the flag and hides progress just as onPostExecute does. The cancel is reported
         * only to an attached listener; nothing is kept for later.
         */
        @Override
        protected void onCancelled() {
            mSignInTask = null;
            showProgress(false, true);

            if (mListener != null) {
                mListener.onSignInCancel(SignInFragment.this, mEmail);
            }
        }
    }


    /**
     * Token mode skips the sign-in request and uses the stored session.
     */
    private enum AuthenticateBy {
        CREDENTIALS,
        TOKEN
    }

    /**
     * Lives as long as the retained fragment, so it outlasts view destruction and detach. It
     * carries form text between onDestroyView and onCreateView, and task results between a detach
     * and the next attach.
     */
    private static class RetainedSavedState {
        public String email;
        public String password;

        /**
         * A successful result waiting for a listener; onAttach clears it after delivery.
         */
        public Session session;
        public UserProfile userProfile;

        /**
         * A failure waiting for a listener: onAttach clears the email, and onCreateView clears the
         * exception.
         */
        public String loginExceptionEmail;
        public APIException loginException;
    }

    /**
     * Implemented by the host activity. onSignInBegin follows the start of a task, and success,
     * failure or cancel report how it ended.
     */
    public interface Listener {
        void onSignInBegin(SignInFragment signInFragment, String email);

        void onSignInSuccess(SignInFragment signInFragment, Session session, UserProfile userProfile);

        /**
         * The email is null for attempts made with a stored access token.
         */
        void onSignInFailure(SignInFragment signInFragment, String email, APIException apiException);

        void onSignInCancel(SignInFragment signInFragment, String email);
    }
}
