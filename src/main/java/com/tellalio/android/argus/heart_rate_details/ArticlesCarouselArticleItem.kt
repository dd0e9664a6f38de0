/*
 * Carousel entry for one article with the article view type, holding display text, image URLs and
 * the source article itself.
 */
package com.tellalio.android.argus.heart_rate_details

import com.tellalio.android.argus.education.articles.EduLibArticle

class ArticlesCarouselArticleItem(
    val title: String,
    val titleColor: Int,
    image: String,
    val authorName: String,
    val authorImage: String,
    val authorBio: String,
    val article: EduLibArticle
) : ArticlesCarouselItem(image, ARTICLE_ITEM_VIEW_TYPE)
