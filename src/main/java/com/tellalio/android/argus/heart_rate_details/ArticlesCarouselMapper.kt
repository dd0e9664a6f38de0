/*
 * Contract for turning a tag and its candidate articles into the carousel's title and items.
 */
package com.tellalio.android.argus.heart_rate_details

import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag

interface ArticlesCarouselMapper {
    fun map(tag: EduLibTag, articles: List<EduLibArticle>): ArticlesCarouselMetadata
}
