/*
 * Shows one user's profile page: a header drawn by an embedded UserProfileFragment, a scrolling
 * hexagon grid of that user's check-in timeline, and friend and follow buttons. The user id comes
 * from the intent. Each onResume fetches the user through UserRequest, with this activity as the
 * callback, and retrieves the current profile; onRetrieved then builds the timeline adapter over
 * the shared APITimelineCursor and links grid scrolling to the toolbar fade. Each friend or follow
 * action disables its button and sends a request, and refreshUserResponse then downloads the user
 * again so setupUser can redraw the buttons from the new flags. Premium status updates arrive only
 * between onResume and onPause.
 */
package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.TimelineObject
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.FriendRemoveRequest
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest
import com.tellalio.android.argus.api.request.FriendRequestPost
import com.tellalio.android.argus.api.request.StartFollowRequest
import com.tellalio.android.argus.api.request.StopFollowRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.adapters.TimelineCursorCollectionAdapter
import com.tellalio.android.argus.check_ins.adapters.decorator_factories.EmptyHexagonFactory
import com.tellalio.android.argus.check_ins.fragmented_properties.APICheckInsFragmentLoader
import com.tellalio.android.argus.check_ins.timeline.APITimelineCursor
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.community.UserPointerListActivity
import com.tellalio.android.argus.db.ObjectCursor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.SocialSettingsActivity
import com.tellalio.android.argus.settings.UserProfileFragment
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.BlurTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText
import com.tellalio.android.argus.view.HexagonCollectionViewLayout
import com.tellalio.android.argus.view.HexagonDimension

import hell.views.AbsoluteScrollView
import hell.views.CollectionItemViewFactory
import hell.views.CollectionView
import hell.views.ItemPath

import kotlin.math.roundToInt

/**
 * Acts as the response callback for UserRequest, as the listener for retrieving the current
 * profile, and as a premium status watcher.
 */
class UserDetailsActivity : DisposableActivity(), API.OnAPIAsyncResponseWeak<User>, UserProfileRetriever.UserRetrieveListener, PremiumStatusHandler.PremiumWatcher {
    private lateinit var userProfileFragment: UserProfileFragment
    private lateinit var mUserProfile:UserProfile
    private var isPremium: Boolean = false
    /**
     * Read from the intent in onCreate. setupUser replaces it with the loaded user's id.
     * initCollectionView fills it from the session only if restoring the cursor fails while it is
     * null.
     */
    private var thisUserId: String? = null
    private lateinit var face: Typeface
    /**
     * Restored from saved state in onCreate, otherwise null until the first successful
     * UserRequest, and replaced on every later success.
     */
    private var user: User? = null
    /**
     * Stays -1 until the first global layout. It is the scroll distance over which the toolbar
     * fades in, and loadBackground does nothing while it is not positive.
     */
    private var avatarTopPositionInPixel = -1
    private var hexagonDimension: HexagonDimension? = null
    private var toolbar: Toolbar? = null
    private lateinit var rightButton: CenteredCustomFontViewWithText
    private lateinit var leftButton: CenteredCustomFontViewWithText
    private lateinit var root: View
    private lateinit var collectionView: CollectionView
    private lateinit var buttonContainer: View
    private var toolbarBackground: View? = null
    private var toolbarTextView:TextView? = null
     /**
      * In onCreate the grid has not been laid out yet, so width and measuredWidth are both 0. For
      * example, width 0 and measuredWidth 0 fall through to the screen width in pixels.
      */
     private val availableWidth: Int
         get() {
            var width = collectionView.width
            if (width == 0) {
                width = collectionView.measuredWidth
            }
            return if (width == 0) {
                resources.displayMetrics.widthPixels
            } else width
        }
    private lateinit var timelineAdapter: TimelineCollectionAdapter

    /**
     * Created or restored in initCollectionView, shared with the adapter built in onRetrieved,
     * saved in onSaveInstanceState and closed in onDestroy.
     */
    internal var timelineCursor: APITimelineCursor? = null
    /**
     * Replaced with a new instance on every onResume; onPause detaches its listener.
     */
    private var userProfileRetriever = UserProfileRetriever()

    /**
     * Does nothing until onRetrieved has stored a profile. While social setup is still needed it
     * opens that screen instead of sending the request.
     */
    private val addFriend = View.OnClickListener {view ->
        if (!::mUserProfile.isInitialized) return@OnClickListener
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(mUserProfile)) {
            SocialSettingsActivity.start(view.getContext())
        } else {
            leftButton!!.setEnabled(false)
            leftButton!!.setText("Requesting")
            API.getInstance().asyncCallRequest(FriendRequestPost(thisUserId), refreshUserResponse())
        }
    }

    private val removeFriend = View.OnClickListener {view ->
        if (!::mUserProfile.isInitialized) return@OnClickListener
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(mUserProfile)) {
            // Unlike addFriend, this handler and acceptFriend flip the button's checked state
            // before opening social setup.
            leftButton.toggle()
            SocialSettingsActivity.start(view.getContext())
        } else {
            leftButton!!.setEnabled(false)
            API.getInstance().asyncCallRequest(FriendRemoveRequest(thisUserId), refreshUserResponse())
        }
    }

    private val acceptFriend = View.OnClickListener {view ->
        if (!::mUserProfile.isInitialized) return@OnClickListener
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(mUserProfile)) {
            leftButton.toggle()
            SocialSettingsActivity.start(view.getContext())
        } else {
            leftButton!!.setEnabled(false)
            API.getInstance().asyncCallRequest(FriendRequestDecisionRequest(thisUserId, "accepted"), refreshUserResponse())
        }
    }

    /**
     * Opens CheckinDetailActivity with the clicked item's associated check-ins, but only once the
     * adapter data is valid. A missing timeline object or an empty list does nothing.
     */
    private val mOnItemClickListener = View.OnClickListener { view ->
        // itemPath is used only if adapter data are valid (loaded)
        val itemPath = collectionView.getItemPathOfView(view)
        if (timelineAdapter.isDataValid) {
            val timelineObject = timelineAdapter.getTimelineObject(itemPath)

            var associatedCheckIns = timelineObject?.associatedCheckIns
            if (associatedCheckIns != null && !associatedCheckIns.isEmpty()) {

                val transaction = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag(DIALOG_TAG)
                if (prev != null) {
                    transaction.remove(prev)
                }
                transaction.addToBackStack(null)

                CheckinDetailActivity.start(associatedCheckIns)
            }
        }
    }

    /**
     * Holds the request id passed to setViewRevokeRequest; revokeRequest sends it with the
     * "revoked" decision. It stays empty until that setter runs.
     */
    private var incomingRequest: String = ""
    private val revokeRequest = View.OnClickListener {
        leftButton!!.setEnabled(false)
        API.getInstance().asyncCallRequest(FriendRequestDecisionRequest(incomingRequest, "revoked"),
                refreshUserResponse())
    }

    /**
     * Retries loading older timeline items.
     */
    private var mRunnable: Runnable = Runnable {
        timelineCursor?.loadOlder(timelineLoadedListener)
    }
    /**
     * Toggles the button first and then reads the new checked state to choose the request. For
     * example, not following (unchecked) becomes checked after the toggle and sends
     * StartFollowRequest. The button stays disabled until refreshUserResponse leads to setupUser,
     * which enables it again.
     */
    private var startRemoveFollowing = View.OnClickListener { view ->
        if (!::mUserProfile.isInitialized) return@OnClickListener
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(mUserProfile)) {
            SocialSettingsActivity.start(view.getContext())
        } else {
            val button = rightButton
            button.toggle()
            button.isEnabled = false
            button.text = "Requesting"
            if (button.isChecked) {
                API.getInstance().asyncCallRequest(StartFollowRequest(thisUserId), refreshUserResponse())
            } else {
                API.getInstance().asyncCallRequest(StopFollowRequest(thisUserId), refreshUserResponse())
            }
        }
    }

    private var collectionViewOnScrollChangeListener: AbsoluteScrollView.OnScrollChangeListener? = null

    /**
     * Installed on the right button by setupUser when the users are already friends, so follow
     * clicks show this toast instead.
     */
    private var showAlreadyFriendToast = View.OnClickListener { v ->
        if (user != null) {
            ToastUtils.makeInfoToast(v.context, this.getString(R.string.activity_user_detail_already_friends, user!!.firstName), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On a failed timeline load, offers mRunnable as the retry action.
     */
    private val timelineLoadedListener = object : APITimelineCursor.OnTimelineLoadedListener {

        override fun onTimelineLoadSuccess(timelineCursor: APITimelineCursor) {
        }

        override fun onTimelineLoadFailure(timelineCursor: APITimelineCursor, exception: Throwable) {
            if (!isFinishing) ExceptionHandlerResolver.resolveApiFailure(this@UserDetailsActivity, null, null, mRunnable)
        }
    }


    /**
     * The order matters: the fragment must be found before findViews, because updateViews touches
     * its views. The views must be found before the init methods use them. afterLayout only
     * registers a listener, which runs after the first layout pass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        userProfileFragment = supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
        thisUserId = intent.getStringExtra(USER_ID_KEY)
        // With no saved state, user stays null until startDownload succeeds.
        user = savedInstanceState?.getParcelable(USER_KEY)
        face = Typeface.createFromAsset(this.assets, this.getString(R.string.font_path_roboto_medium))
        // Clears any click handler on the avatar, so tapping the avatar does nothing here.
        userProfileFragment.userIconImageView.setOnClickListener(null)
        findViews()
        initCollectionView(savedInstanceState)
        initActionButtons()
        initToolbar()

        afterLayout()

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
        // Cleared only after the user and the cursor have been read out of it.
        savedInstanceState?.clear()

    }

    /**
     * Every resume downloads the user again and retrieves the profile with a new retriever, whose
     * disposable is released on destroy. The premium observer added here is removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        startDownload()
        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        val disposable = userProfileRetriever.retrieveCurrentProfile()
        disposeOnDestroy(disposable)
        PremiumStatusHandler.addPremiumObserver(this)
    }

    override fun onPause() {
        super.onPause()
        PremiumStatusHandler.removePremiumObserver(this)
        // Detached so that a retrieval finishing while paused does not call onRetrieved.
        userProfileRetriever.setRetrieveListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        timelineCursor?.close()
    }

    /**
     * The cursor is written even when it is null. initCollectionView handles a missing or unusable
     * value by creating a new cursor.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (user != null) {
            outState.putParcelable(USER_KEY, user)
        }
        outState.putParcelable(INSTANCE_STATE_API_CURSOR_KEY, timelineCursor)
    }

    /**
     * Ends by hiding the fragment's own-profile controls through updateViews.
     */
    private fun findViews() {
        leftButton = findViewById(R.id.activity_user_details_left_button)
        rightButton = findViewById(R.id.activity_user_details_right_button)
        toolbar = findViewById(R.id.user_details_toolbar)
        toolbarBackground = findViewById(R.id.user_details_toolbar_background)
        collectionView = findViewById(R.id.collection_view)
        toolbarTextView = findViewById(R.id.user_details_title)
        root = findViewById(R.id.user_details_root)
        buttonContainer = findViewById(R.id.activity_user_details_two_buttons)
        updateViews()
    }

    private fun updateViews(){
        userProfileFragment.friendsFollowingView.visibility = View.VISIBLE
        userProfileFragment.premiumLayout.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.changeBackground.visibility = View.GONE
    }

    /**
     * Throws if thisUserId is null. The response returns to onAPIRequestSuccess or
     * onAPIRequestFailure of this activity.
     */
    internal fun startDownload() {
        API.getInstance().asyncCallRequest(UserRequest(thisUserId!!), this)
    }

    /**
     * Response for friend and follow requests: reloads the user on success, restores the buttons on failure.
     */
    private fun <T> refreshUserResponse(): API.OnAPIAsyncResponse<T> = object : API.OnAPIAsyncResponse<T> {
        override fun onAPIRequestSuccess(request: APIRequest<T>, response: T) {
            if (!isFinishing) {
                startDownload()
            }
        }

        override fun onAPIRequestFailure(request: APIRequest<T>, exception: APIException) {
            if (!isFinishing) {
                setupUser()
            }
        }
    }

    /**
     * A one-shot listener: it records the avatar's top, pads the grid below the header, hides the
     * toolbar background and title, and loads the avatar and background, then unregisters itself.
     */
    private fun afterLayout() {
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                avatarTopPositionInPixel = userProfileFragment.userIconImageView.top
                // The top padding is the header bottom plus 10dp. For example, a root bottom of
                // 600px at density 2 gives 600 + 20 = 620px.
                collectionView.setPadding(0, root.bottom + collectionViewPadding, 0, 0)

                // Set toolbar and toolbar background to fully transparent
                toolbarBackground!!.alpha = 0f
                toolbarTextView!!.alpha = 0f

                ColorUtils.setToolbarTextAndIconColors(toolbar!!, Color.WHITE)

                var userPictureUri: Uri?
                userPictureUri = if (user != null) {
                    // The picture is sized to the image view's laid-out width, which is only known
                    // after layout.
                    user!!.getPictureUri(userProfileFragment.userIconImageView.width)
                } else {
                    // Even if user is null, we can try getting the picture of the user if we have his id
                    // Otherwise there will be no picture at all
                    API.getUserProfilePictureUrl(thisUserId, userProfileFragment.userIconImageView.width)
                }

                if (userPictureUri != null) {
                    PicassoImageLoader.buildAvatarRequest(userPictureUri, userProfileFragment.userIconImageView)
                }
                // Runs after avatarTopPositionInPixel is set above, which loadBackground requires
                // to be positive.
                loadBackground()

                val viewTreeObserver = root.viewTreeObserver
                ViewUtils.removeOnGlobalLayoutListener(viewTreeObserver, this)
            }
        })
    }

    /**
     * Both buttons start disabled and show "Pending" until setupUser enables them. The right
     * button gets its follow handler now but cannot be clicked yet.
     */
    private fun initActionButtons() {
        leftButton.isEnabled = false
        leftButton.iconText = ArgusIconMap.getInstance().get("ADD_FRIEND_ICON_NAME")
        leftButton.setIconTextChecked(ArgusIconMap.getInstance().get("FRIENDS_ICON_NAME"))
        leftButton.text = "Pending"
        leftButton.setIconText("")
        rightButton.isEnabled = false
        rightButton.iconText = ArgusIconMap.getInstance().get("FOLLOW_ICON_NAME")
        rightButton.setIconTextChecked(ArgusIconMap.getInstance().get("FOLLOWING_ICON_NAME"))
        rightButton.text = "Pending"
        rightButton.setIconText("")
        rightButton.setOnClickListener(startRemoveFollowing)
    }

    /**
     * Requests an image half the view's width; for example, 1080px gives 540. When the user has no
     * background URI it falls back to the profile picture with a blur.
     */
    private fun loadBackground() {
        if (user != null && avatarTopPositionInPixel > 0) {
            val backgroundPictureWidth = (userProfileFragment.userBackgroundImageView.width / 2f).roundToInt()
            var uri = user!!.getBackgroundUri(backgroundPictureWidth)
            var blur = false
            if (uri == null) {
                blur = true
                uri = user!!.getPictureUri(backgroundPictureWidth)
            }

            val builder = PicassoImageLoader.getInstance()
                    .load(uri)

            if (blur) {
                builder.transform(BlurTransformation(baseContext))
            }

            builder.fit()
                    .centerCrop()
                    .into(userProfileFragment.userBackgroundImageView)
        }
    }

    /**
     * Resets the community counts to "..." placeholders, then setupUser fills in the real numbers.
     * Any exception is logged and not rethrown.
     */
    override fun onAPIRequestSuccess(request: APIRequest<User>, response: User) {
        try {
            if (!isFinishing) {
                user = response
                initCommunityButtons()
                setupUser()
            }
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request success thrown exception!", e)
        }
    }

    /**
     * The premium badge changes only when premium is non-null. The click handlers capture this
     * user's id for the list screens.
     */
    private fun updateUserFriendsFollowers(user: User) {
        val premium = user.premium
        if (premium != null) {
            if (premium) {
                userProfileFragment.premiumBadge.visibility = View.VISIBLE
            } else {
                userProfileFragment.premiumBadge.visibility = View.GONE
            }
        }
        if (user.pictureUri != null) {
            userProfileFragment.photoLoader.loadProfilePicture(user, userProfileFragment.userIconImageViewTager)
            userProfileFragment.photoLoader.loadBackgroundPicture(user, userProfileFragment.userBackgroundImageView)
        }
        userProfileFragment.friends.text = userProfileFragment.createCommunityText(user.friends.count.toString(), "FRIENDS")
        userProfileFragment.following.text = userProfileFragment.createCommunityText(user.following.count.toString(), "FOLLOWING")
        userProfileFragment.followers.text = userProfileFragment.createCommunityText(user.followers.count.toString(), "FOLLOWERS")
        userProfileFragment.friends.setOnClickListener { v -> UserPointerListActivity.start(v.context, "friends", user.id, "Friends") }
        userProfileFragment.following.setOnClickListener { v -> UserPointerListActivity.start(v.context, "following", user.id, "Following") }
        userProfileFragment.followers.setOnClickListener { v -> UserPointerListActivity.start(v.context, "followers", user.id, "Followers") }
    }

    /**
     * Does nothing while user is null. On the viewer's own profile, or if reading the session
     * throws (including a null session hitting !!), the buttons are hidden and the method returns
     * before configuring them. Otherwise a friend gets the toast handler and disabled colors on
     * the right button. For anyone else the follow colors depend on isFollowing, and the left
     * button checks an incoming request first, then an outgoing one, then falls back to add
     * friend.
     */
    private fun setupUser() {
        if (user != null) {
            thisUserId = user!!.id
            toolbarTextView!!.text = user!!.name
            with(userProfileFragment){
                userName.text = user!!.name
                updateUserFriendsFollowers(user!!)
                if (!TextUtils.isEmpty(user!!.about)) {
                    userQuote.visibility = View.VISIBLE
                    userQuote.text = user!!.about.toString()
                }
                // Re-applies the grid padding after the quote's layout, because showing the quote
                // can change the header height.
                userQuote.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        userProfileFragment.userQuote.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        collectionView.setPadding(0, root.bottom + collectionViewPadding, 0, 0)
                        val viewTreeObserver = userProfileFragment.userQuote.viewTreeObserver
                        ViewUtils.removeOnGlobalLayoutListener(viewTreeObserver, this)
                    }
                })
                loadBackground()

                try {
                    val session = SessionController.getDefaultSession()!!
                    if (session.userId.equals(user!!.id, ignoreCase = true)) {
                        buttonContainer.visibility = View.GONE
                        return
                    }
                } catch (throwable: Throwable) {
                    buttonContainer.visibility = View.GONE
                    return
                }
            }
            rightButton.isChecked = user!!.isFollowing
            rightButton.isEnabled = true
            rightButton.text = "Follow"
            rightButton.setIconText(ArgusIconMap.getInstance().get("FOLLOW_ICON_NAME"))

            rightButton.setTextChecked("Following")
            rightButton.setIconTextChecked(ArgusIconMap.getInstance().get("FOLLOWING_ICON_NAME"))
            leftButton.isEnabled = true
            if (user!!.isFriend) {
                rightButton.setOnClickListener(showAlreadyFriendToast)
                rightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_disabled))
                rightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_disabled))
                setViewFriends(leftButton)
            } else {
                rightButton.setOnClickListener(startRemoveFollowing)
                if (user!!.isFollowing) {

                    rightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_selected))
                    rightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_selected))
                } else {

                    rightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_active))
                    rightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_active))
                }
                if (user!!.isIncomingFriendRequest) {
                    setViewAcceptRequest(leftButton)
                } else if (user!!.isOutgoingFriendRequest) {
                    setViewRevokeRequest(leftButton, user!!.outgoingFriendRequest)
                } else {
                    setViewAddFriend(leftButton)
                }
            }
        }
    }

    /**
     * The retry action re-sends the same request with this activity as the callback. Exceptions
     * thrown here are only logged.
     */
    override fun onAPIRequestFailure(request: APIRequest<User>, exception: APIException) {
        try {
            if (!isFinishing) {

                val onRequestFailureRunnable = { API.getInstance().asyncCallRequest(request, this) }
                ExceptionHandlerResolver.resolveApiFailure(this, request, exception, Runnable { onRequestFailureRunnable() })
            }
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "On API request failure throw exception!", e)
        }
    }

    /**
     * Converts 10dp to pixels and truncates; at density 2.75, 27.5 becomes 27.
     */
    private val collectionViewPadding: Int
        get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()

    /**
     * Sets the handler and the unchecked state on leftButton directly and the text on the
     * parameter. The only caller passes leftButton.
     */
    private fun setViewAddFriend(button: CenteredCustomFontViewWithText) {
        leftButton.setOnClickListener(addFriend)
        button.text = "Add Friend"
        button.setIconText(ArgusIconMap.getInstance().get("ADD_FRIEND_ICON_NAME"))
        leftButton.isChecked = false
    }

    /**
     * Stores the outgoing request id for revokeRequest and shows the checked "Revoke" state.
     */
    private fun setViewRevokeRequest(button: CenteredCustomFontViewWithText, requestId: String) {
        this.incomingRequest = requestId
        button.setOnClickListener(revokeRequest)
        button.setTextChecked("Revoke")
        button.setIconTextChecked(ArgusIconMap.getInstance().get("close"))
        button.isChecked = true
    }


    private fun setViewAcceptRequest(button: CenteredCustomFontViewWithText) {
        button.setOnClickListener(acceptFriend)
        button.setTextChecked("Accept")
        button.setIconTextChecked(ArgusIconMap.getInstance().get("add-activity"))
        button.isChecked = true
    }

    private fun setViewFriends(button: CenteredCustomFontViewWithText) {
        button.setOnClickListener(removeFriend)
        button.setTextChecked("Friend")
        button.setIconTextChecked(ArgusIconMap.getInstance().get("FRIENDS_ICON_NAME"))
        button.isChecked = true
    }

    /**
     * Sets placeholder counts, which updateUserFriendsFollowers later overwrites with real
     * numbers.
     */
    private fun initCommunityButtons() {
        val friendsDefault = userProfileFragment.createCommunityText("...", getString(R.string.common_friends))
        userProfileFragment.friends.text = friendsDefault

        val followingDefault = userProfileFragment.createCommunityText("...", getString(R.string.common_following))
        userProfileFragment.following.text = followingDefault

        val followersDefault = userProfileFragment.createCommunityText("...", getString(R.string.common_followers))
        userProfileFragment.followers.text = followersDefault
    }

    /**
     * Both the navigation icon and the title text go back.
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        toolbar!!.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar!!.setNavigationOnClickListener { onBackPressed() }
        toolbarTextView!!.setOnClickListener { onBackPressed() }
    }

    /**
     * Applies the toolbar fade that matches the grid's current scroll position each time the
     * screen starts.
     */
    override fun onStart() {
        super.onStart()
        updateToolbarColorSet(collectionView.scrollY)
    }

    /**
     * If the bundle lacks a cursor, getParcelable returns null and the non-null cast throws, so
     * the catch builds a new cursor. The catch also takes the session's user id when the intent
     * gave none.
     */
    private fun initCollectionView(savedInstanceState: Bundle?) {
        try {
            timelineCursor = if (savedInstanceState != null) savedInstanceState.getParcelable<Parcelable>(INSTANCE_STATE_API_CURSOR_KEY) as APITimelineCursor else APITimelineCursor(thisUserId)
        } catch (ex: Throwable) {
            Log.e(UserDetailsActivity.LOG_TAG, "Could not load adapter state from saved instance!", ex)
            if (thisUserId == null) {
                val defaultSession = SessionController.getDefaultSession()
                thisUserId = defaultSession?.userId
            }
            timelineCursor = APITimelineCursor(thisUserId)
        }

        // Hexagon sizes come from availableWidth, which before layout is usually the screen width.
        hexagonDimension = HexagonDimension(availableWidth)
        val emptyHexagonFactory = EmptyHexagonFactory(hexagonDimension!!, BACKGROUND_COLOR_TILE)
        collectionView.setLayout(HexagonCollectionViewLayout(true, hexagonDimension, emptyHexagonFactory))
    }

    /**
     * fade = min(1, scrollY / avatarTop), with negative scrolls clamped to 0. For example, with
     * avatarTop 300, a scroll of 150 gives 0.5: the background and title are half opaque and the
     * text color sits halfway between the toolbar text color and white. A scroll of 450 caps at 1.
     */
    private fun updateToolbarColorSet(aScrollY: Int) {
        val scrollY = Math.max(aScrollY, 0)
        val fadePercentage: Float
        fadePercentage = Math.min(1f, scrollY / avatarTopPositionInPixel.toFloat())
        val toolbarTitleAlpha = fadePercentage
        toolbarBackground!!.alpha = fadePercentage
        toolbarTextView!!.alpha = toolbarTitleAlpha
        val textColor = ColorUtils.blendColors(ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color), Color.WHITE, fadePercentage)

        ColorUtils.setToolbarTextAndIconColors(toolbar!!, textColor)
    }

    /**
     * Runs after every profile retrieval, so the adapter and scroll listener are rebuilt on each
     * resume. It needs timelineCursor and hexagonDimension from initCollectionView, and it
     * requests a first page only when the cursor has no sections.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        mUserProfile = userProfile
        timelineAdapter = TimelineCollectionAdapter(userProfile, this, timelineCursor!!)
        timelineAdapter.setCheckInsFragmentsLoader(APICheckInsFragmentLoader())
        timelineAdapter.buildAndRegisterItemViewFactoriesIntoCollectionView(this.collectionView,
                this.hexagonDimension, BACKGROUND_COLOR_TILE)
        this.collectionView.registerItemViewFactory(LoadingItemViewFactory())
        this.collectionView.setAdapter(timelineAdapter)

        val session = SessionController.getDefaultSession()
        // When viewing another user, hides the fragment's basic and premium sections and shows the
        // curve.
        if (session != null && thisUserId != session.userId) {
            userProfileFragment.run{
                basic.visibility = View.GONE
                premiumLayout.visibility = View.GONE
                userProfileCurve.visibility = View.VISIBLE
            }
        }

        if (timelineCursor!!.sectionsCount == 0) {

            timelineCursor!!.loadOlder(null)
        }
        // Besides fading the toolbar, the negative top padding moves the header up by the scroll
        // amount, so the header moves along with the grid.
        collectionViewOnScrollChangeListener = AbsoluteScrollView.OnScrollChangeListener { view, scrollX, scrollY ->
            updateToolbarColorSet(scrollY)
            root.setPadding(0, -scrollY, 0, 0)
        }
        collectionView.setOnScrollChangeListener(collectionViewOnScrollChangeListener)
    }

    /**
     * Reduces the status to a boolean and applies it to the header.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, premiumStatus: PremiumStatus) {
        val isPremium = PremiumStatus.isPremium(premiumStatus)
        refreshViews(isPremium)
    }
    /**
     * Keeps the fragment's basic and premium layouts hidden whatever the status is; only the badge
     * follows the premium flag.
     */
    private fun refreshViews(premium: Boolean) {
        this.isPremium = premium
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE

        if (premium) {
            userProfileFragment.premiumBadge.visibility = View.VISIBLE
        } else {
            userProfileFragment.premiumBadge.visibility = View.GONE
        }
    }
    /**
     * Reserves the last section for a loading indicator while older items can still be loaded.
     */
    private inner class TimelineCollectionAdapter (userProfile: UserProfile, context: Context, cursor: APITimelineCursor) : TimelineCursorCollectionAdapter(userProfile, context, cursor) {

        /**
         * The trigger section is recomputed before super runs, so later fillView calls compare
         * against the new threshold.
         */
        override fun onDataAdded(objectCursor: ObjectCursor<TimelineObject, ICheckIn>, newData: Collection<ICheckIn>) {
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex()
            super.onDataAdded(objectCursor, newData)
        }

        override fun onDataRemoved(objectCursor: ObjectCursor<TimelineObject, ICheckIn>, removedData: Collection<ICheckIn>) {
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex()
            super.onDataRemoved(objectCursor, removedData)
        }

        /**
         * Is used for detecting, whether collection view should be loading indicator item view or regular.
         *
         * @param index index of the section
         * @return true, if index is indicating the last section of the adapter and cursor can load older sections
         */
        private fun isLoadingIndicatorSection(index: Int): Boolean {
            // For example, with 3 sections and older data available, only index 2 counts; with 0
            // sections, every index counts.
            val cursor = this.mCursor as APITimelineCursor
            val sectionsCount = cursor.sectionsCount
            return (index == sectionsCount - 1 || sectionsCount == 0) && cursor.canLoadOlder()
        }

        /**
         * Returns 0 until the data is valid. An empty cursor that can still load older returns 1,
         * so the loading item has a section to appear in.
         */
        override fun getSectionsCount(): Int {
            val cursor = this.mCursor as APITimelineCursor
            if (!isDataValid) {
                return 0
            }
            val super_count = cursor.sectionsCount
            return if (super_count == 0 && cursor.canLoadOlder()) {
                1
            } else super_count
        }

        /**
         * While older data can still be loaded, the last section is shown as a single loading item
         * instead of its own items.
         */
        override fun getItemsCount(sectionIndex: Int): Int {
            return if (!isDataValid) 0 else if (isLoadingIndicatorSection(sectionIndex)) 1 else mCursor.getItemsCount(sectionIndex)
        }

        /**
         * Loading sections use LoadingItemViewFactory's id; every other section uses the parent's
         * factory choice.
         */
        override fun getItemViewFactoryId(collectionView: CollectionView, itemPath: ItemPath): Int {
            return if (!isDataValid || !isLoadingIndicatorSection(itemPath.section)) {
                super.getItemViewFactoryId(collectionView, itemPath)
            } else R.id.progress_hexagon_view_factory
        }

        /**
         * Items in loading sections get no click handler and no content. Every other item gets the
         * activity's click handler and is enabled only when its timeline object exists and is
         * enabled. Filling an item at or past the trigger section requests the next page when none
         * is already loading.
         */
        override fun fillView(collectionView: CollectionView, view: View, itemPath: ItemPath) {
            // Do nothing in case that the row on collection view is loading indicator
            if (isDataValid && isLoadingIndicatorSection(itemPath.section)) {
                return
            }
            view.setOnClickListener(this@UserDetailsActivity.mOnItemClickListener)
            super.fillView(collectionView, view, itemPath)
            val timelineObject = getTimelineObject(itemPath)
            view.isEnabled = timelineObject != null && timelineObject.isEnabled

            val cursor = this.mCursor as APITimelineCursor
            if (isDataValid) {
                // If cursor can load older and is not loading yet, start loading the next page
                // once an item at or past the trigger section is filled
                if (cursor.canLoadOlder() && !cursor.isLoadOlderInProgress) {
                    if (itemPath.section >= mLoadMoreMinTriggerSection) {
                        cursor.loadOlder(null)
                    }
                }
            }
        }
    }

    /**
     * Loading indicator item view factory for usage with collection view.
     */
    private class LoadingItemViewFactory : CollectionItemViewFactory {

        override fun getId(): Int {
            return R.id.progress_hexagon_view_factory
        }

        override fun createCollectionItemView(collectionView: CollectionView): View {
            val layoutInflater = collectionView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent, so the layout params are set explicitly below.
            val itemView = layoutInflater.inflate(R.layout.collection_item_view_progress_hexagon, null, false)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return itemView
        }
    }

    /**
     * Keys for the intent and the saved state, shared by onCreate, onSaveInstanceState and the
     * start helpers.
     */
    companion object {

        private const val USER_KEY = "USER_KEY"
        private const val BACKGROUND_COLOR_TILE = -1578516
        private const val INSTANCE_STATE_API_CURSOR_KEY = "API CURSOR"
        private const val DIALOG_TAG = "checkInDetailsDialog"
        const val USER_ID_KEY = "USER_ID_KEY"
        internal val LOG_TAG = "UserDetailsActivity"


        /**
         * Starts the screen in the caller's task.
         */
        public fun start(activity: Activity, userID: String) {
            val intent = Intent(activity, UserDetailsActivity::class.java)
            intent.putExtra(USER_ID_KEY, userID)
            activity.startActivity(intent)
        }

        /**
         * Starts from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK
         * is set.
         */
        public fun start(userId: String) {
            val context = AppContextProvider.getContext()
            val intent = Intent(context, UserDetailsActivity::class.java)
            intent.putExtra(USER_ID_KEY, userId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
