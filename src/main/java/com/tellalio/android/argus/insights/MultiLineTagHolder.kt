/*
 * Declares the views a holder must expose to show tags. These are the layout, an optional image
 * button, two lines of tag text and a "more" text.
 */
package com.tellalio.android.argus.insights

import android.widget.ImageButton
import android.widget.RelativeLayout
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText

interface MultiLineTagHolder {

    val tagsView: RelativeLayout
    val imageButton: ImageButton?
    val tagIconTextFirstLine: CenteredCustomFontViewWithText
    val tagIconTextSecondLine: CenteredCustomFontViewWithText
    val tagIconTextMore: CenteredCustomFontViewWithText

}
