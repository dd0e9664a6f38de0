package com.tellalio.android.argus.chat

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * The banner above the chat: hidden until the server's banner arrives.
 */
data class CoachOffHoursBannerModel(
    val text: String = "",
    @ColorInt val textColor: Int = Color.WHITE,
    @ColorInt val backgroundColor: Int = Color.DKGRAY,
    val isVisible: Boolean = false
)
