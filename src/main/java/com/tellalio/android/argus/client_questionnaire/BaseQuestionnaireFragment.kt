/*
 * Base for questionnaire fragments; getAnswer returns null unless a subclass overrides it.
 */
package com.tellalio.android.argus.client_questionnaire

import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.utils.framework.DisposableFragment

abstract class BaseQuestionnaireFragment : DisposableFragment() {
    open fun getAnswer(): GlucoseQuestionAnswer? {
        return null
    }
}
