/*
 * Main-menu entry that is always enabled, draws white text with the "argus-pair-meter-2" drawable,
 * has no deep link, and opens JazzPairingActivity to pair a meter.
 */
package com.tellalio.android.argus.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.jazzbluetooth.JazzPairingActivity
import com.tellalio.android.argus.main_menu.elements.MenuElement

class PairMyMeterElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.pair_my_meter)
    }

    override fun deepLinkUri(): Uri? = null

    override fun getDrawableName(): String = "argus-pair-meter-2"

    override fun isEnabled(): Boolean = true

    override fun textColor() = Color.WHITE

    override fun executeOnClick(activity: Activity) {
        JazzPairingActivity.start(activity)
    }
}
