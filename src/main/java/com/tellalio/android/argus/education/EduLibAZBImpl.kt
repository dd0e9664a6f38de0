/*
 * Turns the untyped app settings map from AZB into an AZBEduLibModel. It walks
 * education_library_config, then its "value" map, then the optional "urls" map. Keys missing at
 * any optional level become nulls in the model. Values are cast without checks, so a setting of
 * the wrong type throws ClassCastException rather than returning null.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel

class EduLibAZBImpl : AZB(), EduLibAZB {

    /**
     * The first key is looked up at the top level, enabled and urls inside its value map, and the
     * last five inside the urls map.
     */
    companion object {
        private const val KEY_EDUCATION_LIBRARY_CONFIG = "education_library_config"

        private const val KEY_ENABLED = "enabled"
        private const val KEY_URLS = "urls"
        private const val KEY_COURSES = "courses"
        private const val KEY_CATEGORIES = "categories"
        private const val KEY_ARTICLES = "articles"
        private const val KEY_AUTHORS = "authors"
        private const val KEY_TAGS = "tags"
    }

    override fun getEducationLibraryData(): AZBEduLibModel? {

        // No settings at all, or no config key below, ends in null; a config present without
        // "value" also falls through to the final null.
        val settings = getAPPSettings() ?: return null

        if (settings.containsKey(KEY_EDUCATION_LIBRARY_CONFIG)) {

            //Get education library config
            val eduLibConfig = settings[KEY_EDUCATION_LIBRARY_CONFIG] as HashMap<String, Any?>
            if (eduLibConfig.containsKey("value")) {

                //Parse config to cast into Education Library Model
                val eduLibConfigValue = eduLibConfig["value"] as HashMap<String, Any?>
                // A missing enabled key and an explicit null both give null for isEnabled.
                val isEnabled = if (eduLibConfigValue.containsKey(KEY_ENABLED))
                    eduLibConfigValue[KEY_ENABLED] as Boolean? else null

                var coursesURL: String? = null
                var categoryURL: String? = null
                var articlesURL: String? = null
                var authorsURL: String? = null
                var tagsURL: String? = null

                //Parse urls object to retrieve path URLs
                if (eduLibConfigValue.containsKey(KEY_URLS)) {
                    val pathURLs = eduLibConfigValue[KEY_URLS] as HashMap<String, Any?>
                    coursesURL = if (pathURLs.containsKey(KEY_COURSES))
                        pathURLs[KEY_COURSES] as String? else null

                    categoryURL = if (pathURLs.containsKey(KEY_CATEGORIES))
                        pathURLs[KEY_CATEGORIES] as String? else null

                    articlesURL = if (pathURLs.containsKey(KEY_ARTICLES))
                        pathURLs[KEY_ARTICLES] as String? else null

                    authorsURL = if (pathURLs.containsKey(KEY_AUTHORS))
                        pathURLs[KEY_AUTHORS] as String? else null

                    tagsURL = if (pathURLs.containsKey(KEY_TAGS))
                        pathURLs[KEY_TAGS] as String? else null
                }

                //Return config model
                return AZBEduLibModel(
                    isEnabled,
                    coursesURL,
                    categoryURL,
                    articlesURL,
                    authorsURL,
                    tagsURL
                )
            }
        }
        return null
    }
}
