/*
 * Base activity that switches each screen to fullscreen right after the parent's onCreate, and
 * reads an app-open count from the last-chance counter data, returning 0 whenever that data, its
 * "countdown-last-chance" group or its "NumberOfOpens" entry is absent.
 */
package com.tellalio.android.argus.common

import android.os.Bundle
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity

abstract class BaseCommonActivity : DisposableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
    }

    val numberOfAppOpens: Int
        get() {
            val groups = AZB.getLastChanceCounterData()
            if (groups != null) {
                if (groups.containsKey("countdown-last-chance")) {
                    val lastChance = groups.getValue("countdown-last-chance") as HashMap<Any, Any>
                    // Going through toString accepts a count stored either as a number or as
                    // numeric text, e.g. 3 or "3" both give 3.
                    return if (lastChance.containsKey("NumberOfOpens")) lastChance.getValue("NumberOfOpens").toString().toInt() else 0
                }
            }
            return 0
        }
}
