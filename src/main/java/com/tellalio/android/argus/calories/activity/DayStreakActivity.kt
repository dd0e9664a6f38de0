/*
 * Shows a full-screen prompt with the user's current day streak and a share button. onCreate tints
 * the frame and share backgrounds and wires the close icon. Each onResume fetches the current
 * profile, disposed with the activity, and onRetrieved then loads the avatar, fills in the streak
 * from StreakService and wires sharing. Full-screen flags are set on resume and again whenever the
 * window regains focus.
 */
package com.tellalio.android.argus.calories.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.utils.ShareDetails
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.ImageViewTarget
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.squareup.picasso.Picasso

class DayStreakActivity : DisposableActivity(), UserProfileRetriever.UserRetrieveListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daystreak_prompt)
        findViewById<CenteredCustomFontView>(R.id.cross).text = ArgusIconMap.getInstance().get("close")
        findViewById<CenteredCustomFontView>(R.id.cross).setOnClickListener { finish() }
        val frameBackground = findViewById<RelativeLayout>(R.id.frameView).background
        // The tint is applied only when the background is a GradientDrawable, since setColor
        // exists only there; other drawables keep their own colour.
        if (frameBackground is GradientDrawable) {
            frameBackground.setColor(ContextCompat.getColor(this, R.color.white))
        }
        val shareBackground = findViewById<Button>(R.id.sharenews).background
        if (shareBackground is GradientDrawable) {
            shareBackground.setColor(ContextCompat.getColor(this, R.color.blue_color))
        }
    }

    override fun onResume() {
        super.onResume()
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        // A new retrieval starts on every resume; each subscription is tied to onDestroy, so
        // repeated resumes can leave several running until then.
        disposeOnDestroy(retriever.retrieveCurrentProfile())
        //hide system UI
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // These flags can be cleared when the user interacts with the system bars, so they are
        // reapplied once focus returns.
        if (hasFocus) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // The avatar is requested at the avatar dimension's pixel size, with a default placeholder
        // shown until it loads.
        val imageLoadListener = ImageViewTarget(findViewById<ImageView>(R.id.image_view_user_picture), false, false)
        PicassoImageLoader
                .getInstance()
                .load(API.getUserProfilePictureUrl(userProfile.id, resources.getDimensionPixelSize(R.dimen.avatar_size)))
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageLoadListener)
        val streakService = StreakService(this)
        // The streak is read once here and captured by the share listener, so sharing uses this
        // value even if the streak changes later.
        val currentStreak = streakService.currentStreak
        findViewById<XMLTypefaceTextView>(R.id.streakCount).text = currentStreak.toString()
        findViewById<Button>(R.id.sharenews).setOnClickListener { ShareDetails().shareWithPermissions(currentStreak, this, getString(R.string.streak_title), getString(R.string.streak_msg), true) }
    }

    companion object {
        private val LOG_TAG = "DayStreakActivity"
    }
}
