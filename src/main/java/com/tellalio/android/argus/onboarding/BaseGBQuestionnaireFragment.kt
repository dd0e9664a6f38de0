/*
 * Default answer is null; questionnaire fragments that produce an answer override this.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.utils.framework.DisposableFragment

abstract class BaseGBQuestionnaireFragment: DisposableFragment(){
    open fun getAnswer(): IHRQuestionAnswer? {
        var answer: IHRQuestionAnswer? = null

        return answer
    }
}
