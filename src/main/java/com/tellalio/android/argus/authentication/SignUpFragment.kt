package com.tellalio.android.argus.authentication

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.SignRequest
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError

class SignUpFragment : DisposableFragment() {

    private lateinit var dialogUtils: DialogUtils

    /**
     * A reference to the [TextView] used for providing the email address used to sign up.
     */
    private var mEmailEditText: EditText? = null

    /**
     * A reference to the [TextView] used for providing the password used to sign up.
     */
    private var mPasswordEditText: EditText? = null

    /**
     * A reference to the [TextView] used for providing the repeat password used to sign up.
     */
    private var mRepeatPasswordEditText: EditText? = null

    /**
     * A reference to the [View] that shows the sign up form.
     */
    private var mSignUpFormView: ViewGroup? = null

    /**
     * A reference to the [View] that contains the progress bar shown when sign up has started.
     */
    private var mProgressView: View? = null

    /**
     * A reference to an object that listens for life cycle events of this fragment.
     */
    private var mListener: Listener? = null

    /**
     * A reference to the object that listens for the [TextView.OnEditorActionListener] callback for the
     * password editor [TextView].
     */
    private var mOnPasswordEditorActionListener: TextView.OnEditorActionListener? = null

    /**
     * A reference to the object that listens for the [View.OnClickListener] callback for the
     * sign up [Button].
     */
    private var mOnSignUpClickListener: View.OnClickListener? = null

    /**
     * A reference to the object that listens for the [View.OnClickListener] callback for the
     * view that starts the disclaimer action.
     */
    private var mOnDisclaimerClickListener: View.OnClickListener? = null

    /**
     * A reference to the [AsyncTask] that tries to do the user sign up.
     */
    private var mSignUpTask: UserSignUpTask? = null

    /**
     * A [RetainedSavedState] object for keeping the member fields of this class across view recreation.
     */
    private val mRetainedSavedState = RetainedSavedState()

    /**
     * Email most recently sent for the existence check; it keeps focus loss and the Next action
     * from repeating the check for an unchanged address.
     */
    private var lastVerifiedEmailForExistence: String? = null

    var authenticationService: AuthenticationService = AuthenticationServiceImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Make sure this fragment survives rotation
        retainInstance = true

        // An editor action with no KeyEvent, as well as the sign up or Done action, starts sign
        // up. Otherwise only an Enter key-down does.
        mOnPasswordEditorActionListener = TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == R.id.action_sign_up || actionId == EditorInfo.IME_ACTION_DONE || keyEvent == null) {
                attemptSignUp()
                return@OnEditorActionListener true
            } else if (keyEvent != null) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (keyEvent.keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            attemptSignUp()
                            return@OnEditorActionListener true
                        }
                    }
                }
            }
            return@OnEditorActionListener false
        }

        mOnSignUpClickListener = View.OnClickListener { v -> attemptSignUp() }

        mOnDisclaimerClickListener = View.OnClickListener { v -> onDisclaimerClick(v) }

        dialogUtils = DialogUtils(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_sign_up, container, false)
        // Set up the sign up form
        mEmailEditText = v.findViewById(R.id.edit_text_email)
        // Saving is turned off for all three fields so their text, passwords included, is never
        // written to the framework's saved state; it is restored from mRetainedSavedState instead,
        // which survives only because retainInstance keeps this object.
        mEmailEditText!!.isSaveEnabled = false
        mPasswordEditText = v.findViewById(R.id.edit_text_password)
        mPasswordEditText!!.isSaveEnabled = false
        mRepeatPasswordEditText = v.findViewById(R.id.edit_text_repeat_password)
        mRepeatPasswordEditText!!.isSaveEnabled = false
        mSignUpFormView = v.findViewById(R.id.sign_up_form)
        mProgressView = v.findViewById(R.id.progress_bar_sign_up)
        v.findViewById<View?>(R.id.action_show_disclaimer)?.setOnClickListener(mOnDisclaimerClickListener)
        signUpButton = v.findViewById<LinearLayout>(R.id.action_sign_in)
        signUpButton!!.setOnClickListener { attemptSignUp() }
        // Starts disabled and not clickable; the ValidationTextWatcher instances below are each
        // given this button together with all three fields.
        signUpButton!!.isEnabled = false
        signUpButton!!.isClickable = false
        // Set up restored state
        if (savedInstanceState != null) {
            mPasswordEditText!!.setText(mRetainedSavedState.password)
            mRepeatPasswordEditText!!.setText(mRetainedSavedState.repeatPassword)
            mEmailEditText!!.setText(mRetainedSavedState.email)
            // onAttach runs before this and clears a stored failure once it reaches a Listener, so
            // the toast only appears when no Listener took it. It is cleared here too so the next
            // view recreation does not repeat it.
            if (mRetainedSavedState.loginException != null) {
                val sessionException = mRetainedSavedState.loginException!!
                showErrorToast(activity, sessionException.message)
                mRetainedSavedState.loginException = null
            }
        }
        mRepeatPasswordEditText!!.setOnEditorActionListener(mOnPasswordEditorActionListener)
        // One watcher per field, so an edit in any of the three fields triggers validation.
        mRepeatPasswordEditText!!.addTextChangedListener(ValidationTextWatcher(
            signUpButton, activity, mEmailEditText, mPasswordEditText, mRepeatPasswordEditText
        ))
        mPasswordEditText!!.addTextChangedListener(ValidationTextWatcher(
            signUpButton,
            activity,
            mEmailEditText,
            mPasswordEditText,
            mRepeatPasswordEditText
        ))
        mEmailEditText!!.addTextChangedListener(
            ValidationTextWatcher(
                signUpButton,
                activity,
                mEmailEditText,
                mPasswordEditText,
                mRepeatPasswordEditText
            )
        )
        setUpUserExistenceValidation()
        // Instruct layout manager to animate layout changes in the main container
        ViewUtils.setLayoutTransitionToAnimateAll(v as ViewGroup, true)
        ViewUtils.setLayoutTransitionToAnimateAll(mSignUpFormView, false)
        UiUtils.changeDrawableBackground(signUpButton!!, activity, R.color.blue_background_color)
        val buttonSignUp = v.findViewById<View>(R.id.action_sign_up)
        if (buttonSignUp != null) {
            buttonSignUp.setOnClickListener(mOnSignUpClickListener)
        }
        // Retained copies are dropped once restored, so the typed passwords are kept outside the
        // views only while no view exists. onDestroyView fills them again.
        mRetainedSavedState.email = null
        mRetainedSavedState.password = null
        mRetainedSavedState.repeatPassword = null
        // A task still running when the view is recreated (the fragment is retained) brings back
        // the progress UI at once, without animation.
        showProgress(mSignUpTask != null, false)
        return v
    }

    private fun setUpUserExistenceValidation() {
        // Returns true for every action, so the email field consumes all editor actions itself.
        // Only Next starts the existence check.
        mEmailEditText!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onUserEndedTypingEmail(v)
            }
            true
        }
        mEmailEditText!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                onUserEndedTypingEmail(v as TextView)
            }
        }
    }

    private fun onUserEndedTypingEmail(v: TextView) {
        val email = v.text.toString()
        // Skips the network check when this email was already checked. The dialog callbacks reset
        // the value to null so the same address can be checked again. After a failed check or a
        // "not exists" result it stays set until the text changes.
        if (lastVerifiedEmailForExistence != email) {
            lastVerifiedEmailForExistence = email
            checkIfUserExistsAndDisplayDialog(
                email,
                { // onUserAgree
                    switchToSignIn()
                    lastVerifiedEmailForExistence = null
                },
                { // onUserNotAgree
                    lastVerifiedEmailForExistence = null
                },
                { // onDialogDismiss
                    lastVerifiedEmailForExistence = null
                },
                { // onNotExists nothing

                })
        }
    }

    private fun switchToSignIn() {
        (activity as AuthenticationActivity?)?.showSignInView()
    }

    /**
     * If the account exists, shows a yes/no dialog and routes its outcome to the three callbacks;
     * otherwise onNotExists runs. If the check itself fails, the error is only logged and no
     * callback runs.
     */
    private fun checkIfUserExistsAndDisplayDialog(
        email: String,
        onUserAgree: () -> Unit,
        onUserNotAgree: () -> Unit,
        onDialogDismiss: () -> Unit,
        onNotExists: () -> Unit = {}
    ) {
        checkIfUserExists(email, onExists = {
            dialogUtils.showAlertDialog(
                getString(R.string.existing_account_dialog_title),
                getString(R.string.existing_account_dialog_text),
                requireContext(),
                getString(R.string.yes),
                Runnable { // on yes
                    onUserAgree()
                },
                getString(R.string.no),
                Runnable { // on no
                    onUserNotAgree()
                },
                Runnable { // on dismiss
                    onDialogDismiss()
                })
        },
            onNotExists
        )
    }

    /**
     * Field text is copied before the references are nulled so the next onCreateView can restore
     * it.
     */
    override fun onDestroyView() {
        // Save fields
        mRetainedSavedState.email = mEmailEditText!!.text.toString()
        mRetainedSavedState.password = mPasswordEditText!!.text.toString()
        mRetainedSavedState.repeatPassword = mRepeatPasswordEditText!!.text.toString()
        super.onDestroyView()
        // Close references
        mEmailEditText = null
        mPasswordEditText = null
        mRepeatPasswordEditText = null
    }


    /**
     * Delivers a result that finished while no Listener was attached, as stored by onPostExecute.
     * A stored session wins over a stored failure, and each is cleared after delivery so it is
     * reported once.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is Listener) {
            mListener = activity
            if (mRetainedSavedState.session != null) {
                mListener!!.onSignUpSuccess(
                    this@SignUpFragment,
                    mRetainedSavedState.session,
                    mRetainedSavedState.userProfile,
                    "fromNormalLogin"
                )
                mRetainedSavedState.session = null
                mRetainedSavedState.userProfile = null
            } else if (mRetainedSavedState.loginException != null && mRetainedSavedState.loginExceptionEmail != null) {
                mListener!!.onSignUpFailure(
                    this@SignUpFragment,
                    mRetainedSavedState.loginExceptionEmail,
                    mRetainedSavedState.loginException
                )
                mRetainedSavedState.loginException = null
                mRetainedSavedState.loginExceptionEmail = null
            }
        } else {
            Log.w(LOG_TAG, "Attached activity does not implement API.OnLoginResponseListener!")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Attempts to sign up or register the account specified by the email and repeat password form.
     * If there are form errors (invalid email, empty field, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    fun attemptSignUp() {
        // Only one sign up task runs at a time; mSignUpTask returns to null only in onPostExecute
        // or onCancelled.
        if (mSignUpTask != null) {
            return
        }
        // Store values at the time of the login attempt.
        val email = mEmailEditText!!.text.toString()
        val password = mPasswordEditText!!.text.toString()
        val repassword = mRepeatPasswordEditText!!.text.toString()
        var cancel = false
        var focusView: View? = null
        var errorMessage: CharSequence? = null
        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            errorMessage = getText(R.string.error_invalid_password)
            focusView = mPasswordEditText
            cancel = true
        } else if (repassword != password) {
            errorMessage = getText(R.string.error_repeat_password_does_not_match_password)
            focusView = mRepeatPasswordEditText
            cancel = true
        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            errorMessage = getText(R.string.error_field_required)
            focusView = mEmailEditText
            cancel = true
        } else if (!isEmailValid(email)) {
            errorMessage = getText(R.string.error_invalid_email)
            focusView = mEmailEditText
            cancel = true
        }
        if (errorMessage != null) {
            showErrorToast(activity, errorMessage)
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Sign up starts only when the email is reported as not yet registered. For an
            // existing account the user may switch to sign in instead.
            checkIfUserExistsAndDisplayDialog(
                email,
                onUserAgree = {
                    switchToSignIn()
                    lastVerifiedEmailForExistence = null
                },
                onUserNotAgree = {
                    lastVerifiedEmailForExistence = null
                },
                onDialogDismiss = {
                    lastVerifiedEmailForExistence = null
                },
                onNotExists = {
                    if (mSignUpTask == null && email.isNotEmpty() && password.isNotEmpty()) {
                        signUp(email, password)
                    }
                }
            )
        }
    }

    /**
     * The subscription is registered with disposeOnDetach; a failed check calls neither onExists
     * nor onNotExists.
     */
    private fun checkIfUserExists(email: String, onExists: () -> Unit, onNotExists: () -> Unit) {
        val checkUserExists = authenticationService
            .checkIfUserExists(email)
            .compose(SchedulersHelper.computingSingle())
            .subscribe({ exist ->
                if (exist) {
                    onExists()
                } else {
                    onNotExists()
                }
            }, {
                logOnError(it)
            })
        disposeOnDetach(checkUserExists)
    }

    /**
     * Represents an asynchronous sign up task used to authenticate
     * the user.
     */
    protected inner class UserSignUpTask internal constructor(
        private val mEmail: String,
        private val mPassword: String
    ) : AsyncTask<Void?, Void?, Any>() {
        /**
         * Always returns either Pair(session, profile) or an APIException: null responses are
         * turned into exceptions and any other Throwable is wrapped, so onPostExecute only has to
         * handle those two types.
         */
        override fun doInBackground(vararg asyncTaskParams: Void?): Any? {
            var result: Any?
            try {
                val session = API.getInstance()
                    .callRequest(SignRequest(mEmail, mPassword, SignRequest.Mode.UP)) as Session?
                    ?: throw NullPointerException("Session cannot be null!")
                // The default session is set before the profile request, so a failed profile fetch
                // still leaves this new session as the default.
                SessionController.setDefaultSession(session)
                val profile = API.getInstance().callRequest(UserProfileRequest(session)) as UserProfile?
                    ?: throw NullPointerException("UserProfile cannot be null!")
                // Save session and profile in result
                result = Pair(session, profile)
            } catch (apiException: APIException) {
                result = apiException
            } catch (error: Throwable) {
                result = APIException(error)
            }

            return result
        }

        /**
         * mSignUpTask is cleared first so a new attempt is allowed. With no Listener attached, the
         * outcome is kept in mRetainedSavedState for onAttach to deliver.
         */
        override fun onPostExecute(response: Any) {
            mSignUpTask = null
            showProgress(false, true)
            if (response is APIException) {
                if (mListener != null) {
                    mListener!!.onSignUpFailure(this@SignUpFragment, mEmail, response)
                } else {
                    // The email and exception are always stored together; onAttach needs both
                    // before it reports the failure.
                    mRetainedSavedState.loginExceptionEmail = mEmail
                    mRetainedSavedState.loginException = response
                }
                val activity = activity
                // The error toast is shown only while the activity is not finishing.
                if (ContextUtils.isNotFinishing(activity)) {
                    showErrorToast(activity, response.message)
                }
            } else if (response is Pair<*, *>) {
                val success = response
                if (mListener != null) {
                    mListener!!.onSignUpSuccess(
                        this@SignUpFragment,
                        success.first as Session?,
                        success.second as UserProfile?,
                        "fromNormalLogin"
                    )
                } else {
                    mRetainedSavedState.session = success.first as Session?
                    mRetainedSavedState.userProfile = success.second as UserProfile?
                }
            } else {
                Asserts.assertTrue("Unexpected type of returned object!", false)
            }
        }

        override fun onCancelled() {
            mSignUpTask = null
            showProgress(false, true)
            if (mListener != null) {
                mListener!!.onSignUpCancel(this@SignUpFragment, mEmail)
            }
        }
    }

    /**
     * Starts the process of registering this app with the login credentials.
     * @param email The email to use for identifying the registered account.
     * @param password The password to use for validating the email identified account.
     */
    fun signUp(email: String, password: String) {
        // signUp does not check mSignUpTask itself; attemptSignUp guards against a second task.
        UiUtils.changeDrawableBackground(signUpButton!!, activity, R.color.buttonColor)
        mSignUpTask = UserSignUpTask(email, password)
        mSignUpTask!!.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor)
        showProgress(true, true)
        KeyboardUtils.hideSoftKeyboard(mRepeatPasswordEditText!!)
        KeyboardUtils.hideKeyboard(activity)
        if (mListener != null) {
            mListener!!.onSignUpBegin(this@SignUpFragment, email)
        }
    }

    private var signUpButton: LinearLayout? = null
    private fun onDisclaimerClick(v: View?) {
        FullScreenWebViewActivity.start(BuildConfig.TERMS_OF_USE_ADDRESS, false)
    }

    private fun showErrorToast(context: Context?, text: CharSequence?) {
        if (context != null && text != null) {
            ToastUtils.makeErrorToast(context, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Any text containing "@" passes, for example "a@".
     */
    private fun isEmailValid(email: String): Boolean {
        // Only checks that the address contains an "@"
        return email.contains("@")
    }

    /**
     * Any non-empty password is accepted.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.isNotEmpty()
    }

    /**
     * Shows the progress UI and hides the sign up form.
     */
    fun showProgress(show: Boolean, animated: Boolean) {
        try {
            if (mSignUpFormView != null && mProgressView != null) {
                val activity: Activity? = activity
                if (animated && ContextUtils.isNotFinishing(activity)) {
                    val shortAnimTime = activity!!.getResources()
                        .getInteger(android.R.integer.config_shortAnimTime)
                    mSignUpFormView!!.visibility =
                        if (show) mSignUpFormView!!.visibility else View.VISIBLE
                    mSignUpFormView!!
                        .animate().setDuration(shortAnimTime.toLong())
                        .alpha(
                            (if (show) 0 else 1).toFloat()
                        )
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                mSignUpFormView!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
                            }
                        })
                    mProgressView!!.visibility =
                        if (show) View.VISIBLE else mProgressView!!.visibility
                    mProgressView!!
                        .animate().setDuration(shortAnimTime.toLong())
                        .alpha(
                            (if (show) 1 else 0).toFloat()
                        )
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                            }
                        })
                } else {
                    // Without animation, simply show and hide the relevant UI components.
                    mSignUpFormView!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
                    mSignUpFormView!!.alpha = (if (show) 0 else 1).toFloat()
                    mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                    mProgressView!!.alpha = (if (show) 1 else 0).toFloat()
                }
            }
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not show progress!", t)
        }
    }

    /**
     * Interface that must be implemented by activities that contain this fragment.
     */
    interface Listener {
        /**
         * Invoked by this fragment when the sign up has started.  This method is usually used to let
         * the activity know that the sign up has started in order to switch a progress UI, etc.
         * @param fragment This fragment.
         * @param email The email specified for the sign up.
         */
        fun onSignUpBegin(fragment: SignUpFragment, email: String)

        /**
         * Invoked by this fragment when the sign up has been successfully completed.
         * @param fragment This fragment.
         * @param session The returned [Session] for the successful sign up.
         * @param userProfile The logged in [UserProfile].
         */
        fun onSignUpSuccess(
            fragment: SignUpFragment,
            session: Session?,
            userProfile: UserProfile?,
            signupSource: String
        )

        /**
         * Invoked by this fragment when the sign up has failed with the specified exception.
         * @param fragment This fragment.
         * @param email The email specified for the sign up.
         * @param exception The exception that indicated the failure of the sign up.
         */
        fun onSignUpFailure(fragment: SignUpFragment, email: String?, exception: APIException?)

        /**
         * Invoked by this fragment when the sign up request has been cancelled and it won't be retried
         * automatically by this fragment.
         * @param fragment This fragment.
         * @param email The email specified for the sign up.
         */
        fun onSignUpCancel(fragment: SignUpFragment, email: String)
    }

    /**
     * The class for saving and restoring the member fields of this fragment.
     */
    private class RetainedSavedState {
        var email: String? = null
        var password: String? = null
        var repeatPassword: String? = null
        var session: Session? = null
        var userProfile: UserProfile? = null
        var loginException: APIException? = null
        var loginExceptionEmail: String? = null
    }

    companion object {
        /**
         * The log tag for this class.
         */
        private const val LOG_TAG = "SignUpFragment"
    }
}
