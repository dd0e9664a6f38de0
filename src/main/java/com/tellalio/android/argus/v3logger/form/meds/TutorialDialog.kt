/*
 * Orders the medicine tutorial's dialogs as a cycle, where each constant's next() gives the
 * following step. CREATE_NEW_MEDICINE wraps back to LOG_YOUR_USUAL_DOSE and is the only step
 * flagged isLast, so callers can stop there.
 */
package com.tellalio.android.argus.v3logger.form.meds

enum class TutorialDialog {

    LOG_YOUR_USUAL_DOSE {
        override fun next(): TutorialDialog = ENTER_YOUR_CUSTOM_DOSE
    },

    ENTER_YOUR_CUSTOM_DOSE {
        override fun next(): TutorialDialog = TAP_SAVE_TO_SAVE_YOUR_MEDS
    },

    TAP_SAVE_TO_SAVE_YOUR_MEDS {
        override fun next(): TutorialDialog = TAP_3_DOTS_TO_EDIT_MED
    },

    TAP_3_DOTS_TO_EDIT_MED {
        override fun next(): TutorialDialog = CREATE_NEW_MEDICINE
    },

    CREATE_NEW_MEDICINE {
        override fun next(): TutorialDialog = LOG_YOUR_USUAL_DOSE
        override val isLast = true
    };

    abstract fun next(): TutorialDialog
    /**
     * False for every step except CREATE_NEW_MEDICINE, which overrides it.
     */
    open val isLast = false
}
