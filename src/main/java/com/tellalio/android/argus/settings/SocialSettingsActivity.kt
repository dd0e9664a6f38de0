package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import java.io.File
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Lets the user edit the social part of a profile. onCreate waits for
 * TestProfileRepositoryImpl.user, and onUserReady then sets up the embedded UserProfileFragment
 * and the toolbar. showUser fills the editor again each time the repository reports a profile, and
 * the Done view writes the edited name back through updateUser and finishes.
 */
class SocialSettingsActivity : DisposableActivity(), OnOptionValueChangeListener {
    /**
     * This intent is started when showUser leaves on the non-default path. On a fresh start it
     * comes from the launching intent, and after recreation it comes from the saved state, so it
     * survives configuration changes.
     */
    private var mIntentToLaunchWhenDone: Intent? = null
    private lateinit var mDoneActionView: TextView
    private lateinit var mSettingsHelper: SettingsHelper
    /**
     * While this flag is false, showUser finishes the activity instead of showing the editor.
     * showUser sets it to true as soon as the launching intent lacks EXTRA_USER_PROFILE_TO_EDIT,
     * and nothing here sets it back to false.
     */
    private var mUsesDefaultProfile = false
    private var userProfile : UserProfile? = null
    /**
     * This is assigned only in onUserReady, so updateViewsVisibility, showUser and
     * onActivityResult must not run before the first profile has arrived.
     */
    private lateinit var userProfileFragment: UserProfileFragment
    private var mTintDrawableHelper: TintDrawableHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_settings)
        mIntentToLaunchWhenDone = if (savedInstanceState == null) {
            intent.getParcelableExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE)
        } else {
            savedInstanceState.getParcelable(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE)
        }
        // Only a recreated activity restores the flag. A fresh start leaves it false until
        // showUser decides.
        if (savedInstanceState != null) {
            mUsesDefaultProfile = savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false)
        }

        // The first profile from the repository drives all of the view set-up. An error goes only
        // to logOnError and leaves the views unconfigured. disposeOnDestroy releases the
        // subscription when the activity is destroyed.
        val disposable = TestProfileRepositoryImpl.user
            .subscribe(
                {
                    onUserReady(it)
                },
                logOnError
            )
        disposeOnDestroy(disposable)
    }

    private fun onUserReady(userProfile: UserProfile) {
        this.userProfile = userProfile
        userProfileFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment

        mTintDrawableHelper = TintDrawableHelper(this)

        // The guards skip tinting while the fragment has not created its edit texts. Both fields
        // get the same drawable, which has no underline while unfocused.
        if(userProfileFragment.isFullNameEditTextInitialized()) {
            val fullNameEditTextDrawable = mTintDrawableHelper!!.getControlDrawable(
                null,
                null,
                null,
                R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha
            )
            userProfileFragment.fullNameEditText.background = fullNameEditTextDrawable
        }

        if(userProfileFragment.isQuoteEditTextInitialized()) {
            val aboutEditTextDrawable = mTintDrawableHelper!!.getControlDrawable(
                null,
                null,
                null,
                R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha
            )
            userProfileFragment.quoteEditText.background = aboutEditTextDrawable
        }

        // Init TintDrawableHelper
        mTintDrawableHelper = TintDrawableHelper(this)

        // This view stays invisible until updateDoneButtonState runs at the end of showUser.
        mDoneActionView = findViewById(R.id.toolbar_done)
        mDoneActionView.visibility = View.INVISIBLE
        val toolbarTitle =
            findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title) as TextView
        val toolbar = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_main) as Toolbar
        val userProfileChangeBackgroundButton =
            findViewById<Button>(R.id.button_change_background)

        // The layout may not contain the change-background button, so tinting is skipped when
        // findViewById returns null.
        if (userProfileChangeBackgroundButton != null) {
            val userProfileChangeBackgroundButtonDrawable =
                mTintDrawableHelper!!.getControlDrawable(
                    null,
                    ContextCompat.getColor(this, R.color.user_profile_change_background_color),
                    null,
                    R.drawable.button_mtrl_am_alpha
                )
            userProfileChangeBackgroundButton.background = userProfileChangeBackgroundButtonDrawable
        }


        // Hides the read-only profile widgets and shows the two edit texts. It relies on
        // userProfileFragment, which was assigned above.
        updateViewsVisibility()

        toolbarTitle.setText(R.string.activity_title_social_settings)

        // The toolbar must become the action bar before the helper applies the theme backgrounds
        // and the up arrow to it.
        setSupportActionBar(toolbar)
        mTintDrawableHelper!!.setupToolbarBackgroundFromTheme(toolbar)
        mTintDrawableHelper!!.setupStatusBarBackgroundFromTheme(this)

        // Set the Toolbar header TextView attributes
        toolbarTitle.setTextColor(mTintDrawableHelper!!.toolbarColorStateList)

        val upArrow =
            mTintDrawableHelper!!.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        toolbar.navigationIcon = upArrow
        // Tapping the up arrow behaves the same as the back action.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Registers this activity with the personal-settings OptionsFragment. onDestroy passes
        // null through the same path.
        setOnOptionValueChangeListenerToFragments(this)

        mDoneActionView.setTextColor(
            ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )

        // These calls run after the theme-based set-up, so the black status bar and the fixed
        // toolbar text colour replace what the helper applied.
        ColorUtils.setStatusBarColor(
            this,
            Color.BLACK, Color.BLACK
        )
        ColorUtils.setToolbarTextAndIconColors(
            toolbar,
            ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )
        // After the set-up above: the repository hands the profile over at once, and showUser needs the Done view.
        subscribeUserChanges()
    }

    private fun updateViewsVisibility() {
        userProfileFragment.friendsFollowingView.visibility = View.GONE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.fullNameEditText.visibility = View.VISIBLE
        userProfileFragment.quoteEditText.visibility = View.VISIBLE
    }

    /**
     * Each call builds a new SettingsHelper around the given profile, reattaches the text
     * watchers, fills the fields and rewires every click listener. If the launching intent carries
     * a profile extra and the flag is still false, it instead starts the follow-up intent (when
     * one exists and the activity is not already finishing) and closes.
     */
    private fun showUser(userProfile: UserProfile) {
        // Profile passed in for editing, if any
        val currentUserProfile: UserProfile? = intent?.getParcelableExtra(EXTRA_USER_PROFILE_TO_EDIT)
        if (currentUserProfile == null) {
            mUsesDefaultProfile = true
        }
        if (!mUsesDefaultProfile) {
            if (mIntentToLaunchWhenDone != null && !isFinishing) {
                ActivityCompat.startActivity(this, mIntentToLaunchWhenDone!!, null)
            }
            finish()
            return
        }
        mSettingsHelper = SettingsHelper(userProfile, this)
        // Removing each watcher before adding it keeps exactly one watcher per field, however
        // often showUser runs.
        userProfileFragment.fullNameEditText.removeTextChangedListener(userProfileFragment.fullNameEditTextWatcher)
        userProfileFragment.fullNameEditText.addTextChangedListener(userProfileFragment.fullNameEditTextWatcher)
        userProfileFragment.quoteEditText.removeTextChangedListener(userProfileFragment.quoteEditTextWatcher)
        userProfileFragment.quoteEditText.addTextChangedListener(userProfileFragment.quoteEditTextWatcher)

        val versionTextView = findViewById<TextView>(R.id.text_view_version)
        VersionPresenter.setVersion(versionTextView)
        Asserts.assertNotNull("User profile cannot be null at this point!", userProfile)
        // In Kotlin, toString on a null value gives the literal text "null". That is why the
        // checks below reject that text as well as blank values. For example, a null firstName
        // becomes "null", and the field is left untouched.
        val localProfileAliasText = userProfile.firstName.toString()
        val localProfileDescriptionText = userProfile.about.toString()

        if (localProfileAliasText.isNotEmpty() && localProfileAliasText.trim().isNotEmpty() && localProfileAliasText != "null") {
            userProfileFragment.fullNameEditText.setText(localProfileAliasText)
        }
        if (localProfileDescriptionText.isNotEmpty() && localProfileDescriptionText.trim().isNotEmpty() && localProfileDescriptionText != "null") {
            userProfileFragment.quoteEditText.setText(localProfileDescriptionText)
        }

        userProfileFragment.userIconImageView.setOnClickListener { v: View? ->
            this@SocialSettingsActivity.onUserAvatarClick()
        }
        userProfileFragment.userBackgroundImageView.setOnClickListener { v: View? ->
            this@SocialSettingsActivity.onUserBackgroundChangeClick()
        }
        // Without a default session, Done closes without saving. With a session, a missing or
        // blank picture shows a dialog and keeps the screen open. Otherwise the fragment's
        // non-empty text becomes the name and is saved; failing that, the full-name field is used
        // instead.
        mDoneActionView.setOnClickListener { v: View? ->

            if(SessionController.getDefaultSession() == null) {

                finish()
                return@setOnClickListener
            }

            // The picture is read from the profile that was passed to this showUser call, not from
            // the one held by mSettingsHelper.
            val picture = userProfile.picture
            if (picture == null || picture.trim().isEmpty()) {
                val builder = AlertDialog.Builder(
                        this
                    )
                builder
                    .setTitle(
                        getString(
                            R.string.please_add_a_profile_picture
                        )
                    )
                    .setPositiveButton(
                        R.string.action_ok
                    ) { dialog, which -> dialog.dismiss() }
                builder.create().show()
            } else {
                if (userProfileFragment.text != null && userProfileFragment.text!!.isNotEmpty()) {
                    mSettingsHelper.userProfile.name = userProfileFragment.text
                    TestProfileRepositoryImpl.updateUser(
                        mSettingsHelper.userProfile
                    )
                    finish()
                    return@setOnClickListener
                }

                // When the field is empty and the profile already has a first name, neither branch
                // runs, so tapping Done neither saves nor closes. The dialog appears only when
                // both the field and firstName are blank.
                if (userProfileFragment.fullNameEditText.text.isEmpty()) {
                    if (userProfile.firstName == null || userProfile.firstName!!.trim().isEmpty()) {
                        val builder = AlertDialog.Builder(
                                this
                            )
                        builder
                            .setTitle(
                                getString(
                                    R.string.please_add_a_name
                                )
                            )
                            .setPositiveButton(
                                R.string.action_ok
                            ) { dialog, which -> dialog.dismiss() }
                        builder.create().show()
                    }
                } else {
                    mSettingsHelper.userProfile.name = userProfileFragment.fullNameEditText.text.toString()
                    TestProfileRepositoryImpl.updateUser(
                        mSettingsHelper.userProfile
                    )
                    finish()
                }
            }
        }
        // mSettingsHelper exists at this point, so this makes Done visible.
        updateDoneButtonState()

    }

    /**
     * Two streams feed showUser. From user, showUser runs only when the helper is not yet built or
     * when the emitted profile is not equal to the helper's profile, so equal data does not
     * rebuild the editor. From userProfileChanges, every emission calls showUser.
     */
    private fun subscribeUserChanges() {
        val disposable = TestProfileRepositoryImpl.user
            .subscribe { userProfile, error ->
                if (error != null) {
                    Log.e(LOG_TAG, "Failed to fetch user", error)
                } else if (userProfile != null) {
                    Log.d(LOG_TAG, "Show user from viewCreated")
                    // The comparison below uses equals, not identity.
                    if(!::mSettingsHelper.isInitialized) {
                        showUser(userProfile)
                    } else if (userProfile != mSettingsHelper.userProfile) {
                        showUser(userProfile)
                    }
                }
            }
        disposeOnDestroy(disposable)

        val disposable2 = TestProfileRepositoryImpl
            .userProfileChanges()
            .subscribe({
                Log.d(LOG_TAG, "Show user from user changes!")

                showUser(it)
            }, logOnError)

        disposeOnDestroy(disposable2)
    }

    /**
     * Results go to the fragment first. The helper only handles them once showUser has created it;
     * before that, image picks are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward to the inner Fragment's onActivityResult
        userProfileFragment.onActivityResult(requestCode, resultCode, data)

        if (::mSettingsHelper.isInitialized) {
            mSettingsHelper.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
                override fun onImagePicked(uploadImage: File?, source: EasyImage.ImageSource?, type: Int) {
                    if (uploadImage != null) {
                        // The stored link is a file URI string that points at the picked file.
                        val uri = Uri.fromFile(uploadImage)
                        val pictureLink = uri.toString()
                        // The type values match the codes passed to showTakePhotoDialog: 1 comes
                        // from onUserAvatarClick and sets the picture, and 2 comes from
                        // onUserBackgroundChangeClick and sets the background. Any other type is
                        // still followed by an updateUser call with no field changed.
                        if (type == 1) {
                            mSettingsHelper.userProfile.picture = pictureLink
                        } else if (type == 2) {
                            mSettingsHelper.userProfile.background = pictureLink
                        }
                        TestProfileRepositoryImpl.updateUser(
                            mSettingsHelper.userProfile
                        )
                    }
                }

                // A picker failure is only logged, and the profile is left unchanged.
                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    Log.e(LOG_TAG, e.toString())
                }
            })
        }
    }

    /**
     * Saves the flag and the follow-up intent under the keys that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, mUsesDefaultProfile)
        if (mIntentToLaunchWhenDone != null) {
            outState.putParcelable(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE, mIntentToLaunchWhenDone)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //Don't listen anymore when activity is destroyed
        setOnOptionValueChangeListenerToFragments(null)
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
        optionFragmentId: Int,
        listener: OnOptionValueChangeListener?
    ) {
        // The cast is to a nullable type, so a missing fragment gives null and the call is
        // skipped. A fragment of any other type would throw ClassCastException.
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        fragment?.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener)
    }

    /**
     * Changes are ignored until showUser has created mSettingsHelper. After forwarding a change,
     * the Done view state is refreshed.
     */
    override fun onOptionValueChanged(
        fragment: OptionsFragment,
        optionId: Int,
        from: Any,
        to: Any
    ) {
        if (::mSettingsHelper.isInitialized) {
            mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to)
            updateDoneButtonState()
        }
    }

    /**
     * Unlike onOptionValueChanged, this has no isInitialized guard, so it needs showUser to have
     * created mSettingsHelper first.
     */
    override fun onOptionValueLaunchUri(
        fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri
    ): Boolean {
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    private fun onUserAvatarClick() {
        val dialogTitle: CharSequence = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        // Code 1 marks an avatar pick, which onActivityResult later stores in picture.
        mSettingsHelper.showTakePhotoDialog(this, dialogTitle, 1)
    }
    private fun onUserBackgroundChangeClick() {
        val dialogTitle: CharSequence =
            getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        // Code 2 marks a background pick, which onActivityResult later stores in background.
        mSettingsHelper.showTakePhotoDialog(
            this,
            dialogTitle,
            2
        )
    }
    /**
     * Does nothing before showUser has built the helper. After that it always makes Done visible.
     */
    protected fun updateDoneButtonState() {
        if (::mSettingsHelper.isInitialized) {
            val enable = mSettingsHelper.userProfile.isSocialSetupComplete
            mDoneActionView.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val LOG_TAG = "SocialSettingsActivity"

        /**
         * showUser only checks whether this extra is present.
         */
        const val EXTRA_USER_PROFILE_TO_EDIT = "SocialSettingsActivity:UserProfile"
        const val EXTRA_INTENT_TO_LAUNCH_WHEN_DONE = "LaunchIntentWhenDone"
        private const val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"

        /**
         * Starts the activity without a follow-up intent.
         */
        fun start(context: Context) {
            start(context, null)
        }

        /**
         * A non-Activity context has no task to start into, so it needs FLAG_ACTIVITY_NEW_TASK. An
         * Activity context goes through the options overload instead.
         */
        fun start(context: Context, intentToStartWhenDone: Intent?) {
            if (context is Activity) {
                start(context, intentToStartWhenDone, null)
            } else {
                val settings = Intent(context, SocialSettingsActivity::class.java)
                settings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (intentToStartWhenDone != null) {
                    settings.putExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE, intentToStartWhenDone)
                }
                context.startActivity(settings)
            }
        }

        /**
         * The follow-up intent is attached only when it is non-null, so a missing extra reads back
         * as null in onCreate. Options such as a transition bundle are passed on to
         * ContextUtils.startActivity.
         */
        fun start(context: Context, intentToStartWhenDone: Intent?, options: Bundle?) {
            val settings = Intent(context, SocialSettingsActivity::class.java)
            if (intentToStartWhenDone != null) {
                settings.putExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE, intentToStartWhenDone)
            }
            ContextUtils.startActivity(context, settings, options)
        }

        /**
         * @param userProfile
         * @return true if profile information is missing, false if all needed data is present.
         */
        fun shouldShowSocialSetupActivity(userProfile: UserProfile): Boolean {
            // Returns the inverse of isSocialSetupComplete. For example, a complete profile gives
            // false, so the setup screen is not needed.
            return !userProfile.isSocialSetupComplete
        }
    }
}
