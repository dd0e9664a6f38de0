/*
 * Shows the signed-in user's profile header, with name, pictures, friend, following and follower
 * counts, and either a basic or a premium banner. onCreateView hands the inflated layout to
 * initializeUI, which binds every view, sets listeners and subscribes to the profile repository.
 * Each user that arrives goes through showUser: it builds a SettingsHelper, loads both photos and
 * starts an API request whose callback replaces the placeholder counts. Premium status is observed
 * only between onResume and onPause and switches the banners. Images picked through
 * onActivityResult are written back to the profile and saved through the repository.
 */
package com.tellalio.android.argus.settings

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity
import com.tellalio.android.argus.community.UserPointerListActivity
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.ImageViewTarget
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.facebook.appevents.AppEventsLogger

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Acts both as the async callback for the user-count request and as a watcher of premium status,
 * so its view fields must be bound before either callback can arrive.
 */
class UserProfileFragment : DisposableFragment(), API.OnAPIAsyncResponseWeak<User>, PremiumStatusHandler.PremiumWatcher {

    lateinit var userIconImageView: ImageView
    lateinit var topHeaderLayout: RelativeLayout
    lateinit var userQuote: TextView
    private var linearLayout: LinearLayout? = null
    lateinit var backgroundContainer: RelativeLayout
    lateinit var userBackgroundImageView: ImageView
    lateinit var backgroundImageColor: ImageView
    lateinit var premiumBadge: ImageView

    /**
     * Wrappers stored in the image views' tags; onCreateView creates them, so they exist only
     * after a view has been built.
     */
    lateinit var userIconImageViewTager: ImageViewTarget
    lateinit var userBackgroundImageViewTager: ImageViewTarget

    /**
     * Id of the user whose counts are shown and opened from the community buttons; it stays the
     * empty string until a user with a non-null id is shown.
     */
    private var thisUserId: String = ""
    lateinit var fullNameEditText: EditText
    lateinit var quoteEditText: EditText
    lateinit var userName: TextView
    lateinit var premiumLayout: RelativeLayout
    lateinit var userProfileCurve: ImageView
    lateinit var basic: TextView
    lateinit var upgradeText: TextView
    lateinit var friends: TextView
    lateinit var following: TextView
    lateinit var followers: TextView
    lateinit var editProfile: RelativeLayout
    lateinit var viewProfile: TextView
    lateinit var friendsFollowingView: LinearLayout
    lateinit var arrowIcon: ImageView
    lateinit var changeBackground: XMLTypefaceButton
    private lateinit var mEventsLogger: AppEventsLogger
    val photoLoader: UserPhotosLoader = UserPhotosLoaderImpl()

    /**
     * Opens the details screen for the session's user id, not thisUserId. It does nothing when
     * there is no session, when the activity is missing, finishing or detached, or when the host
     * is not an AppCompatActivity, because fragmentView is then null.
     */
    private val openUserDetailsActivity = View.OnClickListener {
        val session = SessionController.getDefaultSession()
        if(session != null) {
            val activity = activity
            if(activity != null && !activity.isFinishing && !isDetached) {
                val fragmentView: View? = when {
                    activity is AppCompatActivity -> userIconImageView.parent as View
                    else -> null
                }

                if(fragmentView != null) {
                    UserDetailsActivity.start(activity, session.userId)
                }
            }
        }
    }

    /**
     * Holds the text from before the latest edit and is shared by both watchers below; this works
     * because beforeTextChanged always runs before afterTextChanged for the same edit.
     */
    var text: String? = null
    /**
     * Rejects any edit that makes the quote wrap past two lines by restoring the saved text. The
     * setText call fires this watcher again, but the restored text fits in two lines, so it does
     * not loop.
     */
    val quoteEditTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            text = s.toString()
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (quoteEditText.lineCount > 2) {
                quoteEditText.setText(text)
            }
        }
    }


    /**
     * Applies the same two-line limit to the full name, with the same restore step.
     */
    val fullNameEditTextWatcher : TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            text = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (fullNameEditText.lineCount > 2) {
                fullNameEditText!!.setText(text)
            }
        }
    }


    /**
     * Stays null until showUser runs, and onActivityResult ignores results while it is null.
     */
    var settingsHelper: SettingsHelper? = null


    /**
     * Called by PremiumStatusHandler while this fragment is registered and maps the status to the
     * two banner layouts.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        refreshViews(premium=PremiumStatus.isPremium(data))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false) as ViewGroup

        initializeUI(view)

        return view
    }

    /**
     * A new SettingsHelper is built on every call, so a picked image is always applied to the
     * latest profile that was shown. Each call also resets the community buttons to placeholders
     * and starts a fresh count download.
     */
    private fun showUser(user: UserProfile) {
        settingsHelper = SettingsHelper(user, requireContext())
        photoLoader.loadProfilePicture(user, userIconImageViewTager)
        photoLoader.loadBackgroundPicture(user, userBackgroundImageView)
        userName.visibility = View.VISIBLE
        userName.text = user.name
        // When user.id is null the earlier thisUserId is kept, which is the empty string before
        // any user with an id has been shown.
        if (user.id != null) {
            thisUserId = user.id.toString()
        }
        thisUserId?.let {
            initCommunityButtons(it)
            startDownload(it)
        }
    }


    /**
     * Must run before anything that touches the lateinit views. The repository subscription comes
     * last because it can call showUser, which writes to the bound views.
     */
    private fun initializeUI(view: View) {
        linearLayout = view.findViewById<LinearLayout>(R.id.list_slidermenu_left)
        userIconImageView = view.findViewById<ImageView>(R.id.image_view_user_picture)
        userQuote = view.findViewById<TextView>(R.id.user_details_quote)
        userIconImageViewTager = ImageViewTarget(userIconImageView)
        userIconImageView.tag = userIconImageViewTager
        topHeaderLayout = view.findViewById<RelativeLayout>(R.id.topHeaderLayout)
        backgroundContainer = view.findViewById<RelativeLayout>(R.id.container_user_background_picture)
        userBackgroundImageView = view.findViewById<ImageView>(R.id.image_view_user_background)
        backgroundImageColor = view.findViewById<ImageView>(R.id.background_color)
        // Tags the background view with a target object, the same way as for the user icon above.
        userBackgroundImageViewTager = ImageViewTarget(userIconImageView)
        userBackgroundImageView.tag = userBackgroundImageViewTager
        premiumBadge = view.findViewById<ImageView>(R.id.premiumBadge)
        userProfileCurve = view.findViewById<ImageView>(R.id.userprofile_curve)
        premiumLayout = view.findViewById<RelativeLayout>(R.id.premiumLayout)
        basic = view.findViewById<TextView>(R.id.basic)
        upgradeText = view.findViewById<TextView>(R.id.premiumText)
        friends = view.findViewById<TextView>(R.id.user_details_friends)
        following = view.findViewById<TextView>(R.id.user_details_following)
        followers = view.findViewById<TextView>(R.id.user_details_followers)
        friendsFollowingView = view.findViewById<LinearLayout>(R.id.friendfollowersView)
        userName = view.findViewById<TextView>(R.id.text_view_user_name)
        fullNameEditText = view.findViewById<EditText>(R.id.edit_text_user_full_name)
        quoteEditText = view.findViewById<EditText>(R.id.edit_text_user_quote)
        editProfile = view.findViewById<RelativeLayout>(R.id.edit_profile)
        viewProfile = view.findViewById<TextView>(R.id.viewProfile)
        arrowIcon = view.findViewById<ImageView>(R.id.arrow)
        changeBackground =
            view.findViewById<XMLTypefaceButton>(R.id.button_change_background)

        // The !! throws if the fragment has no activity at this point.
        mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }!!

        // Applies the per-variant layout before the listeners are attached.
        updateViewsVisibility()

        premiumLayout.setOnClickListener { callPremiumPurchase("Premium Banner") }
        basic.setOnClickListener { callPremiumPurchase("Basic Banner") }

        viewProfile.setOnClickListener(openUserDetailsActivity)
        editProfile.setOnClickListener(openUserDetailsActivity)

        setOnClickListeners()
        subscribeUserChanges()

    }

    /**
     * Sets the default visibility first. Each matching block below then overrides the basic banner
     * text and some visibilities, and a later match overwrites text set by an earlier one.
     */
    private fun updateViewsVisibility() {
            editProfile.visibility = View.VISIBLE
            userName.visibility = View.VISIBLE
            friendsFollowingView.visibility = View.GONE

            if ("GB".equals("FB", ignoreCase = true)) {
                basic.text = getString(R.string.fitness_buddy_basic)
                editProfile.setVisibility(View.VISIBLE)
                userName.visibility = View.VISIBLE
            }


            if ("GB".equals("GB", ignoreCase = true)) {
                basic.text = getString(R.string.glucose_buddy_basic)
                editProfile.setVisibility(View.GONE)

            }
            if ("GB".equals("argus", ignoreCase = true)) {
                basic.text = getString(R.string.argus_basic)
                friendsFollowingView.setVisibility(View.VISIBLE)
                // Resizes the header and the background stack to the profile dimensions. The three
                // inner views share one height, so the picture, its color layer and its container
                // stay aligned.
                topHeaderLayout.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.profile_background_height)
                backgroundContainer.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
                userBackgroundImageView.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
                backgroundImageColor.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
                // The layoutParams are assigned back so that the view sees the new top margin.
                var params = basic.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0,resources.getDimensionPixelOffset(R.dimen.layout_dimen_top),0,0)
                basic.layoutParams = params
            }

            if ("GB".equals("CM", ignoreCase = true)) {
                basic.text = getString(R.string.calorie_mama_basic)
                friendsFollowingView.setVisibility(View.VISIBLE)

            }
            if ("GB".equals("ihr", ignoreCase = true)) {
                basic.text =  getString(R.string.ihr_basic)
                editProfile.setVisibility(View.GONE)
            }
            if ("GB".equals("sleep", ignoreCase = true)) {
                basic.text = getString(R.string.sleep_time_basic)
            }
    }

    /**
     * Registers the premium observer only while the fragment is in the foreground. onPause removes
     * it before calling super, so update can no longer reach the views once the fragment is
     * paused.
     */
    override fun onResume() {
        super.onResume()
        PremiumStatusHandler.addPremiumObserver(this)
    }

    override fun onPause() {
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    /**
     * Both subscriptions are passed to disposeOnDetach, which ties them to detaching the fragment.
     */
    private fun subscribeUserChanges() {

        // The first callback gets either a user or an error. An error is logged and nothing is
        // shown, and a null user with no error also does nothing.
        disposeOnDetach(
            TestProfileRepositoryImpl.getUser().subscribe { user, throwable ->
                if (throwable != null) {
                    Log.e(LOG_TAG, "Failed to fetch user", throwable)
                    return@subscribe
                }

                if (user != null) {
                    Log.d(LOG_TAG,"Show user from viewCreated" )
                    val helper= settingsHelper ?: run {
                        // Do not wrongly assume that the user is the one I have
                        // Only show the user if I am really switching
                        if (user != settingsHelper?.userProfile) {
                            this@UserProfileFragment.showUser(user)
                        }

                    } as? SettingsHelper
                    if(helper !=null){
                        this@UserProfileFragment.showUser(user)
                    }

                }
            }
        )

        // Every later profile change is shown again through showUser, which also starts a new
        // count request. Errors go to logOnError.
        disposeOnDetach(TestProfileRepositoryImpl.userProfileChanges().subscribe({
            Log.d(LOG_TAG, "Show user from user changes!")
            this@UserProfileFragment.showUser(user = it)
        }, logOnError))

    }

    /**
     * viewProfile was given the same listener in initializeUI, so setting it here again leaves it
     * unchanged.
     */
    private fun setOnClickListeners() {
        userIconImageView.setOnClickListener(openUserDetailsActivity)
        viewProfile.setOnClickListener(openUserDetailsActivity)
        quoteEditText.addTextChangedListener(quoteEditTextWatcher)
        fullNameEditText.addTextChangedListener(fullNameEditTextWatcher)
    }

    /**
     * Returns early when no user has been shown yet, because picked images are stored on
     * settingsHelper.userProfile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val helper  = settingsHelper ?: run {
            return
        } as? SettingsHelper
        helper?.onActivityResult(
            activity,
            requestCode,
            resultCode,
            data,
            object : DefaultCallback() {
                // Type 1 replaces the profile picture and type 2 the background, both with a file
                // URI string built from the picked file. With any other type the profile is still
                // saved through updateUser, but unchanged.
                override fun onImagePicked(
                    imageFile: File?,
                    source: EasyImage.ImageSource,
                    type: Int
                ) {
                    if (imageFile != null) {
                        val bitmapUrl: String = Uri.fromFile(imageFile).toString()
                        when (type) {
                            1 -> settingsHelper?.userProfile?.picture =
                                bitmapUrl
                            2 -> settingsHelper?.userProfile?.background =
                                bitmapUrl
                            else -> {}
                        }

                        settingsHelper?.let {
                            TestProfileRepositoryImpl.updateUser(it.userProfile)
                        }
                    }
                }

                // Picker errors are only logged, and the profile is left as it was.
                override fun onImagePickerError(
                    e: Exception?,
                    source: EasyImage.ImageSource?,
                    type: Int,
                ) {
                    Log.e(e)
                }
            })
    }

    /**
     * Shows "..." placeholders until onAPIRequestSuccess fills in real counts. The click lambdas
     * read thisUserId when they are clicked, so a later showUser changes which user they open.
     */
    private fun initCommunityButtons(userId: String) {
        thisUserId = userId
        friends.text = createCommunityText("...", "FRIENDS")
        following.text = createCommunityText("...", "FOLLOWING")
        followers.text = createCommunityText("...", "FOLLOWERS")

        // The first argument selects the list type and the last one is its title, for example
        // "friends" and "Friends".
        friends.setOnClickListener { view: View -> UserPointerListActivity.start(view.context, "friends", thisUserId, "Friends") }
        following.setOnClickListener { view: View -> UserPointerListActivity.start(view.context, "following", thisUserId, "Following") }
        followers.setOnClickListener { view: View -> UserPointerListActivity.start(view.context, "followers", thisUserId, "Followers") }
    }

    /**
     * Builds two-part text with the first line in black and the second in the user_details_gray
     * color. requireActivity throws if the fragment is not attached.
     */
    fun createCommunityText(firstLine: String, secondLine: String): CharSequence {
        return TextUtils
            .createSpannable(firstLine, Color.BLACK, secondLine, ContextCompat.getColor(requireActivity(),R.color.user_details_gray), 1f, " ", null)
    }

    /**
     * Logs which banner was tapped under the "Selection Screen" key, then opens the purchase
     * screen.
     */
    private fun callPremiumPurchase(fromScreen: String) {
        val params = Bundle()
        params.putString(SELECTION_SCREEN, fromScreen)
        mEventsLogger.logEvent("AA_Application Premium Select",
                params)
        val activity = requireActivity()
        PremiumPurchaseActivity.start(activity)
    }

    /**
     * The two states are mirror images: premium shows the badge and curve and hides both upgrade
     * banners, and basic does the reverse.
     */
    fun refreshViews(premium: Boolean) {
        if (premium) {
            basic.visibility =  View.GONE
            premiumLayout.setVisibility(View.GONE)
            premiumBadge.setVisibility(View.VISIBLE)
            userProfileCurve.setVisibility(View.VISIBLE)

        } else {
            basic.setVisibility(View.VISIBLE)
            premiumLayout.setVisibility(View.VISIBLE)
            premiumBadge.setVisibility(View.GONE)
            userProfileCurve.setVisibility(View.GONE)
        }
    }

    /**
     * Ignores the response if the activity has gone or is finishing. Any exception while reading
     * the counts or setting the text is logged as a warning instead of reaching the API caller.
     */
    override fun onAPIRequestSuccess(request: APIRequest<User>, response: User) {
        try {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return
            }

            friends.setText(createCommunityText(response.friends.count.toString(), "FRIENDS"))
            following
                .setText(createCommunityText(response.following.count.toString(), "FOLLOWING"))

            followers
                .setText(createCommunityText(response.followers.count.toString(), "FOLLOWERS"))
        } catch (error: Throwable) {
            Log.w(LOG_TAG, "On API request success thrown exception!", error)
        }
    }


    /**
     * On failure the "..." placeholders stay on screen.
     */
    override fun onAPIRequestFailure(request: APIRequest<User>, exception: APIException) {
        Log.w(LOG_TAG, "On API request failure throw exception!", exception)
    }

    /**
     * The response comes back through onAPIRequestSuccess or onAPIRequestFailure on this fragment.
     */
    private fun startDownload(userId: String) {
        thisUserId = userId
        val request = UserRequest(thisUserId)
        API.getInstance().asyncCallRequest(request, this)
    }

    /**
     * Lets outside callers check whether the lateinit field is set, because reading it first would
     * throw UninitializedPropertyAccessException.
     */
    fun isFullNameEditTextInitialized(): Boolean = this::fullNameEditText.isInitialized

    fun isQuoteEditTextInitialized(): Boolean = this::quoteEditText.isInitialized

    /**
     * SELECTION_SCREEN is the analytics parameter key, and LOG_TAG tags every log line from this
     * fragment.
     */
    companion object {
        private const val SELECTION_SCREEN = "Selection Screen"
        private const val LOG_TAG = "UserProfileFragment"
    }
}
