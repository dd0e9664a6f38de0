package com.tellalio.android.argus.diabetesCalendar

import java.util.HashMap

/**
 * Parameter for a CleverTap web view activity.
 *
 * @property map The parameters to pass
 * @constructor
 */
data class CleverTapWebViewActivityParameter (val map: HashMap<String, Any>)
