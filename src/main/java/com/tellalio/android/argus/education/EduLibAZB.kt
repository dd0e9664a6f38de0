/*
 * Supplies the education library settings model, or null when it cannot be built.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel

interface EduLibAZB {

    fun getEducationLibraryData(): AZBEduLibModel?

}
