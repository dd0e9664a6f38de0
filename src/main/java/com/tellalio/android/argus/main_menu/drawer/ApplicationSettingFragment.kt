/*
 * Builds a drawer fragment with the user's picture, background and name above a vertical list of
 * menu rows, and keeps the premium parts of a child profile fragment in step with the premium
 * status. onCreateView inflates mainView, and initializeUI then finds the views, adds one row per
 * MenuElement, wires the clicks and subscribes to user streams. Each user they deliver goes
 * through showUser, which fills the header and caches the profile and a SettingsHelper. Premium
 * updates arrive only between onResume and onPause. Picked images that come back through
 * onActivityResult are written into the cached profile and sent back to the repository.
 */
package com.tellalio.android.argus.main_menu.drawer

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.main_menu.elements.SettingsMenuElement
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.UserPhotosLoader
import com.tellalio.android.argus.settings.UserPhotosLoaderImpl
import com.tellalio.android.argus.settings.UserProfileFragment
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.ImageViewTarget
import java.io.File
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Subclasses can replace the layout (mainView), the menu rows (elements) and the click wiring
 * (setOnClickListeners).
 */
open class ApplicationSettingFragment : DisposableFragment(), PremiumStatusHandler.PremiumWatcher {
    /**
     * Set only by showUser and read back by initializeUI and the image-pick callback.
     */
    private lateinit var userProfileValue: UserProfile
    private lateinit var userIconImageViewTager: ImageViewTarget
    private lateinit var userBackgroundImageViewTager: ImageViewTarget
    protected lateinit var userIconImageView: ImageView
    private lateinit var userNameTextView: TextView
    protected lateinit var userBackgroundImageView: ImageView
    private var linearLayout: LinearLayout? = null
    /**
     * Replaced on every setupMenuElements call, so it holds only the rows of the current view.
     */
    private var menuElements: MutableList<MenuElement> = ArrayList()
    private val photoLoader: UserPhotosLoader = UserPhotosLoaderImpl()
    protected lateinit var settingsHelper: SettingsHelper
    protected lateinit var userProfileFragment: UserProfileFragment

    /**
     * The base getter returns a new empty list on each read, so the base drawer ends up with only
     * the settings row.
     */
    protected open val elements: MutableList<MenuElement>
        get() = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields survive a configuration change, so a recreated view can redraw the header from
        // userProfileValue without waiting for the repository.
        retainInstance = true
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so no status callbacks reach the fragment while
        // it is paused.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    /**
     * Does nothing when no child fragment is at R.id.fragment_user_profile. If premium is true,
     * the upsell layout is hidden and the badge and curve are shown; if false, the reverse.
     */
    private fun refreshViews(premium: Boolean) {
        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
            userProfileFragment.premiumLayout.visibility = if (premium) View.GONE else View.VISIBLE
            userProfileFragment.premiumBadge.visibility = if (premium) View.VISIBLE else View.GONE
            userProfileFragment.userProfileCurve.visibility = if (premium) View.VISIBLE else View.GONE
        }
    }

    private fun showUser(userProfile: UserProfile) {
        // A new helper is built for each user shown, and its profile, not the argument, becomes
        // the cached userProfileValue.
        settingsHelper = SettingsHelper(userProfile, requireContext())
        photoLoader.loadProfilePicture(userProfile, userIconImageViewTager)
        photoLoader.loadBackgroundPicture(userProfile, userBackgroundImageView)
        userNameTextView.text = userProfile.name
        userProfileValue = settingsHelper.userProfile
    }

    fun setSelectedUri(uri: Uri) {
        // Local copy so the null check smart-casts the mutable property.
        var linearLayout = linearLayout
        if (linearLayout != null) {
            var i = 0
            val count = linearLayout.childCount
            while (i < count) {
                val view = linearLayout.getChildAt(i)
                // Only rows tagged in setupMenuElements are compared; any other child keeps its
                // selection state.
                if (view.tag is MenuElement) {
                    val element = view.tag as MenuElement
                    val elementUri = element.deepLinkUri()
                    // Marks the row selected only when the given URI equals the element's deep
                    // link; an element with a null deep link never matches.
                    val isSelected = uri == elementUri || elementUri != null && uri == elementUri
                    view.isSelected = isSelected
                }
                i++
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the container adds the returned view itself.
        val view = inflater.inflate(mainView, container, false)
        initializeUI(view)

        return view
    }

    private fun initializeUI(view: View) {
        // Uses the activity's inflater to build the menu rows.
        val inflater = LayoutInflater.from(activity)
        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
        }
        linearLayout = view.findViewById(R.id.list_slidermenu_left)
        userIconImageView = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.image_view_user_picture)
        userIconImageViewTager = ImageViewTarget(userIconImageView)
        // The tag keeps a reference to the target, which photoLoader draws the profile picture
        // into.
        userIconImageView.tag = userIconImageViewTager
        userNameTextView = view.findViewById(R.id.text_view_user_name)

        userBackgroundImageView = view.findViewById(R.id.image_view_user_background)
        userBackgroundImageViewTager = ImageViewTarget(userIconImageView)
        userBackgroundImageView.tag = userBackgroundImageViewTager

        // Visibility is set and the rows are built before the listeners are wired and the cached
        // user is redrawn.
        updateViewVisibility()
        setupMenuElements(inflater)

        setOnClickListeners()

        // The helper is initialized only on a retained instance that has already shown a user, so
        // the old profile is drawn at once.
        if (this::settingsHelper.isInitialized) {
            showUser(userProfileValue)
        }

        // Subscribes anew on every view creation; each subscription goes to disposeOnDetach.
        subscribeUserChanges()
    }

    private fun updateViewVisibility() {

        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
            userProfileFragment.basic.visibility = View.VISIBLE
            userProfileFragment.userName.visibility = View.VISIBLE
            userProfileFragment.changeBackground.visibility = View.GONE
        }
    }

    private fun subscribeUserChanges() {
        // A one-shot fetch that calls showUser only if no user has been shown yet or the fetched
        // profile is not equal to the cached one. Errors are only logged.
        disposeOnDetach(
                TestProfileRepositoryImpl.getUser()
                        .subscribe({ user, err ->
                            when {
                                err != null -> Log.e(LOG_TAG, "Failed to fetch user", err)
                                user != null -> {
                                    Log.d(LOG_TAG, "Show user from viewCreated")

                                    if (!this::settingsHelper.isInitialized) {
                                        showUser(user)
                                    } else if (user != userProfileValue) {
                                        showUser(user)
                                    }
                                }
                            }
                        }))

        // Every emitted profile redraws the header unconditionally; errors go to logOnError.
        disposeOnDetach(
                TestProfileRepositoryImpl.userProfileChanges()
                        .subscribe({ user ->
                            Log.d(LOG_TAG, "Show user from user changes!")
                            showUser(user)
                        },
                                logOnError))
    }

    private fun setupMenuElements(inflater: LayoutInflater) {
        val menuElementClickListener = MenuElementClickListener()
        // Takes the subclass list and always appends the settings element last.
        menuElements = this.elements
        menuElements.add(this.settingsMenuElement)
        for (element in menuElements) {

            // Inflated against the list for layout params but not attached; it is added to the
            // list at the end of the loop.
            val view = inflater.inflate(R.layout.listview_menu_element, this.linearLayout, false)

            var textView: TextView = view.findViewById(R.id.list_view_menu_element_textview)
            val icon = view.findViewById<CenteredCustomFontView>(R.id.list_view_menu_element_icon)
            val icon_image = view.findViewById<ImageView>(R.id.list_view_menu_element_icon_image)
            // The font glyph comes from ArgusIconMap, looked up by the element's drawable name.
            icon.text = ArgusIconMap.getInstance().get(element.getDrawableName())
            textView.text = element.getCaption(inflater.context)
            view.setOnClickListener(menuElementClickListener)
            view.isEnabled = element.isEnabled
            view.isClickable = element.isEnabled
            // Disabled rows stay visible at 30 % opacity but take no clicks.
            view.alpha = (if (element.isEnabled) 1f else 0.3f)

            // -1 leaves the color from the layout; any other value tints both the caption and the
            // glyph.
            if (element.textColor() != -1) {
                textView.setTextColor(element.textColor())
                icon.setTextColor(element.textColor())
            }

            // Elements with an image icon hide the glyph and show the drawable in its place.
            if (element.useImageIcon()) {
                icon.visibility = View.GONE
                icon_image.visibility = View.VISIBLE
                icon_image.setImageDrawable(element.iconImage(inflater.context))
            }
            // The tag is how MenuElementClickListener and setSelectedUri map a row back to its
            // element.
            view.tag = element

            this.linearLayout!!.addView(view)
        }
    }

    override fun onResume() {
        super.onResume()
        PremiumStatusHandler.addPremiumObserver(this)
    }

    /**
     * Does nothing without a default session, or when the activity is gone, finishing or detached.
     */
    private val openUserDetailsActivity = View.OnClickListener {
        val session = SessionController.getDefaultSession()
        if (session != null) {
            val activity = activity
            if (activity != null && !activity.isFinishing && !isDetached) {
                var detailsActivity: AppCompatActivity? = null

                if (activity is AppCompatActivity) {
                    detailsActivity = activity

                    var parent = userIconImageView.parent as View
                }
                UserDetailsActivity.start(detailsActivity!!, session.userId)
            }
        }
    }

    /**
     * Shared by the name-click handler and the settings row appended in setupMenuElements.
     */
    private val settingsMenuElement = SettingsMenuElement()

    /**
     * A function literal with a View receiver: inside it, this is the clicked view, and the
     * fragment is reached as this@ApplicationSettingFragment.
     */
    private val openSettings = fun View.() {
        val activity = activity
        if (activity != null) {
            settingsMenuElement.executeOnClick(activity, this)
            // Runs the element's own action first, then notifies the host activity if it
            // implements the interface.
            if (activity is OnPostMenuElementClickListener) {
                activity.onPostLeftDrawerMenuElementClick(this@ApplicationSettingFragment, settingsMenuElement)
            }
        }
    }

    protected open fun setOnClickListeners() {
        userIconImageView.setOnClickListener(openUserDetailsActivity)
        userNameTextView.setOnClickListener(openSettings)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is given to the child profile fragment first, then to the base class, then to
        // the settings helper's image picker.
        if (this::userProfileFragment.isInitialized) {
            userProfileFragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
        if (this::settingsHelper.isInitialized) {
            settingsHelper.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
                @SuppressLint("CheckResult")
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                    if (imageFile != null) {
                        // The picked file is stored as its file-scheme URI string.
                        val uri = Uri.fromFile(imageFile)
                        val url = uri.toString()
                        // 1: profile picture, 2: profile background
                        when (type) {
                            1 -> {
                                userProfileValue.picture = url
                            }
                            2 -> userProfileValue.background = url
                            else -> {
                            }
                        }
                        // Sent for every picked image, even one whose type changed no field; the
                        // returned result is ignored.
                        TestProfileRepositoryImpl.updateUser(userProfileValue)

                    }
                }

                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    // Only the exception's text is logged; the profile is left unchanged.
                    Log.e(LOG_TAG, e.toString())
                }
            })
        }
    }

    /**
     * Default drawer layout; an overriding layout must still contain every view ID that
     * initializeUI looks up.
     */
    protected open val mainView: Int
        get() = R.layout.fragment_left_drawer

    /**
     * One instance serves all rows and finds the element from the clicked view's tag.
     */
    private inner class MenuElementClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val activity = activity
            if (activity != null) {
                if (v.tag is MenuElement) {
                    val element = v.tag as MenuElement
                    element.executeOnClick(activity, v)
                    if (activity is OnPostMenuElementClickListener) {
                        activity.onPostLeftDrawerMenuElementClick(this@ApplicationSettingFragment, element)
                    }
                } else {
                    Log.e(LOG_TAG, "View.getTag() does not contain MenuElement! Action could not be performed!")
                }
            }
        }
    }

    /**
     * Implemented by a host activity that wants to react after a drawer element's own click action
     * has run.
     */
    interface OnPostMenuElementClickListener {
        fun onPostLeftDrawerMenuElementClick(fragment: ApplicationSettingFragment, menuElement: MenuElement)
    }

    companion object {
        protected val LOG_TAG = "ApplicationSettingFragment"
    }
}
