/*
 * Tutorial display states; anything but NORMAL counts as having focus.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

enum class TutorialFocus {
    NORMAL,
    FOCUSED,
    DARKENED
}
