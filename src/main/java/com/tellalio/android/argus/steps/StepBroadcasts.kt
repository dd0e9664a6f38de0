/*
 * Holds shared constants: intent action strings for step-counting toggle, notification visibility
 * and counting-method broadcasts, plus the key naming one counting method.
 */
package com.tellalio.android.argus.steps

object StepBroadcasts {
    const val BROADCAST_TOGGLE_STEP_COUNTING = "com.tellalio.android.argus.service_step_counting_toggled"

    const val BROADCAST_STEP_NOTIFICATION_VISIBILITY_CHANGED = "com.tellalio.android.argus.service_step_notification_visibility_changed"

    const val STEP_COUNT_METHOD_GOOGLE_FIT_KEY = "googleFit"

    const val BROADCAST_STEP_METHOD_CHANGED_ACTION = "com.tellalio.android.argus.service_step_counting_method_changed"
}
