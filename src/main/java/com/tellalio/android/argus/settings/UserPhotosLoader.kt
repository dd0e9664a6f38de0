/*
 * Declares how user pictures are loaded, with one overload taking a User and one taking a
 * UserProfile. Profile pictures go into an ImageViewTarget and backgrounds into a plain ImageView.
 */
package com.tellalio.android.argus.settings

import android.widget.ImageView

import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.view.ImageViewTarget

interface UserPhotosLoader {
    fun loadProfilePicture(user: User, imageView: ImageViewTarget)

    fun loadBackgroundPicture(user: User, imageView: ImageView)

    fun loadProfilePicture(userProfile: UserProfile, imageView: ImageViewTarget)

    fun loadBackgroundPicture(userProfile: UserProfile, imageView: ImageView)
}
