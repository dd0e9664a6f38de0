/*
 * Builds carousel content for one tag. It filters the articles by the tag, turns the first two
 * into article items, and appends a see-more item holding the full filtered list when there are
 * three or more. The title is the tag's course title followed by a colon, unless the title is
 * empty.
 */
package com.tellalio.android.argus.heart_rate_details

import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag
import com.tellalio.android.argus.utils.Log

class ArticlesCarouselMapperImpl : ArticlesCarouselMapper {
    override fun map(tag: EduLibTag, articles: List<EduLibArticle>): ArticlesCarouselMetadata {
        val articlesTagged = EduLibArticle.getAllByTag(articles, tag)
        Log.d(LOG_TAG, "articles with tag is not empty ${articlesTagged.isNotEmpty()}")

        val articlesCarouselItems = articlesTagged
            .take(2)
            .mapArticles(tag)
            .toMutableList()

        // Example: five tagged articles give two article items plus a see-more item holding all
        // five, while exactly two give just the two article items.
        if (articlesTagged.size >= 3) {
            val seeMore = ArticlesCarouselSeeMoreItem(
                image = tag.imageUrl.orEmpty(),
                tag = tag,
                articles = articlesTagged
            )

            articlesCarouselItems.add(seeMore)
        }

        // An empty course title stays empty rather than becoming a lone colon.
        val articlesCarouselTitle = if (tag.courseTitle.isNotEmpty()) {
            "${tag.courseTitle}:"
        } else {
            tag.courseTitle
        }
        return ArticlesCarouselMetadata(articlesCarouselTitle, articlesCarouselItems)
    }

    private fun List<EduLibArticle>.mapArticles(
        tag: EduLibTag
    ): List<ArticlesCarouselItem> {
        // Null article and author image URLs become empty strings, which the adapter treats as no
        // avatar to load.
        return map { article ->
            ArticlesCarouselArticleItem(
                title = article.title,
                titleColor = tag.courseTitleColor,
                image = article.imageUrl.orEmpty(),
                authorName = article.author.name,
                authorImage = article.author.imageUrl.orEmpty(),
                authorBio = article.author.bio,
                article = article
            )
        }
    }

    companion object {
        private const val LOG_TAG = "ArticlesCarouselMapperImpl"
    }
}
