/*
 * Dialog button listener that cancels the dialog, whatever button index is passed.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.content.DialogInterface

internal object ResultFragmentCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
