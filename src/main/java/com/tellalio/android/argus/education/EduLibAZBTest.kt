/*
 * Implements EduLibAZB with a fixed model and never reads app settings: the library is enabled and
 * the five URLs are hard-coded in the order courses, categories, articles, authors, tags, matching
 * the model's constructor.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel

class EduLibAZBTest : AZB(), EduLibAZB {


    override fun getEducationLibraryData(): AZBEduLibModel? {

        return AZBEduLibModel(true,
            "https://api.airtable.com/v0/YOUR_AIRTABLE_APP_ID/Courses?view=Grid%20view",
            "https://api.airtable.com/v0/YOUR_AIRTABLE_APP_ID/Categories?view=Grid%20view",
            "https://api.airtable.com/v0/YOUR_AIRTABLE_APP_ID/Articles?view=Grid%20view",
            "https://api.airtable.com/v0/YOUR_AIRTABLE_APP_ID/Authors?view=Grid%20view",
            "https://api.airtable.com/v0/YOUR_AIRTABLE_APP_ID/Tags?view=Grid%20view")
    }
}
