/*
 * Final carousel entry with the see-more view type, keeping the tag and every article that matched
 * it.
 */
package com.tellalio.android.argus.heart_rate_details

import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag

class ArticlesCarouselSeeMoreItem(
    image: String,
    val tag: EduLibTag,
    val articles: List<EduLibArticle>
) : ArticlesCarouselItem(image, SEE_MORE_ITEM_VIEW_TYPE)
