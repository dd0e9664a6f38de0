/*
 * Dialog button listener whose click handler ignores both the dialog and the button index.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.content.DialogInterface

internal object ResultFragmentDeleteDialogueListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
    }
}
