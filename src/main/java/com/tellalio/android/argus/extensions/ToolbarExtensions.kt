package com.tellalio.android.argus.extensions

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R

/**
 * Gives the toolbar the back arrow; tapping it finishes the activity the toolbar is in.
 */
fun Toolbar.setupFinishableBack() {
    navigationIcon = ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { (context as? Activity)?.finish() }
}
