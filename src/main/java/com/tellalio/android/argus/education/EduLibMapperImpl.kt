/*
 * Builds display models from API lists from the bottom up. Tags and authors are converted first,
 * then each article looks up its author by id and its tags by name, courses gather articles by id,
 * and categories gather courses by id. Each stage takes only the mapped output of earlier stages,
 * so map has to run them in this order, and anything no parent refers to is left out of map's
 * result. Nullable API text fields become empty strings, and color strings go through
 * Color.parseColor.
 */
package com.tellalio.android.argus.education

import android.graphics.Color
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.api.EduLibApiTag
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleAuthor
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.education.articles.EduLibTag

internal class EduLibMapperImpl : EduLibMapper {
    /**
     * Maps all data together, does all associations
     */
    override fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        tags: List<EduLibApiTag>,
        isUserPremium: Boolean
    ): List<EduLibArticleCategory> {
        // Tags and authors come first because the article stage matches against their mapped
        // forms; articles come before courses and courses before categories for the same reason.
        val mappedTags = mapTags(tags)
        val mappedAuthors = mapAuthors(authors)
        val mappedArticles = mapArticles(articles, mappedAuthors, mappedTags)
        val mappedCourses = mapCourses(courses, mappedArticles, isUserPremium)
        return mapCategories(categories, mappedCourses)
    }

    /**
     * Maps articles with their authors and tags
     */
    override fun mapArticles(
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        tags: List<EduLibApiTag>,
        isUserPremium: Boolean
    ): List<EduLibArticle> {
        // Runs the same first three stages as map and stops before courses, so articles are
        // returned even when no course lists them.
        val mappedTags = mapTags(tags)
        val mappedAuthors = mapAuthors(authors)
        val mappedArticles = mapArticles(articles, mappedAuthors, mappedTags)
        return mappedArticles
    }

    override fun mapTags(tags: List<EduLibApiTag>): List<EduLibTag> {
        return tags.map {
            // A missing tag color takes the fixed default; a present but malformed string makes
            // Color.parseColor throw IllegalArgumentException, which aborts the whole mapping
            // call.
            val titleColor = it.courseTitleColor ?: "#FFFFFF"

            EduLibTag(
                id = it.id,
                name = it.name,
                courseTitle = it.courseTitle.orEmpty(),
                courseTitleColor = Color.parseColor(titleColor),
                imageUrl = it.courseImages?.firstOrNull()?.url
            )
        }
    }

    override fun mapToMetadata(articleTopic: EduLibCourse): EduLibArticleListMetadata {
        return EduLibArticleListMetadata(
            title = articleTopic.title,
            titleColor = articleTopic.titleColor,
            description = articleTopic.description,
            image = articleTopic.image.orEmpty(),
            articles = articleTopic.articles
        )
    }

    private fun mapArticles(
        articles: List<EduLibApiArticle>,
        mappedAuthors: List<EduLibArticleAuthor>,
        mappedTags: List<EduLibTag>
    ): List<EduLibArticle> {
        return articles.map {
            val authors = it.authorIds.orEmpty()
            // getAllById is reached through the EduLibArticleAuthor companion scope; an article
            // with null authorIds matches no authors.
            val mappedAuthor = with(EduLibArticleAuthor) { mappedAuthors.getAllById(authors) }
            val articleTags = getTagsForArticle(it, mappedTags)
            EduLibArticle(
                id = it.id,
                title = it.name.orEmpty(),
                content = it.body.orEmpty(),
                featuredImageURL = it.thumbnails?.firstOrNull()?.url,
                mappedAuthor.firstOrNull() ?: EduLibArticleAuthor("", "", "", null),
                contentParsesFaulty = (it.body.orEmpty()).replace("\\", ""),
                estimatedReadingTimeInMinutes = 1,
                tags = articleTags
            )
        }
    }

    private fun getTagsForArticle(
        article: EduLibApiArticle,
        mappedTags: List<EduLibTag>
    ): List<EduLibTag> {

        val tags = article.tags.orEmpty()

        // Each tag name on the article picks the first mapped tag whose name matches ignoring
        // case, so "News" matches a tag named "news"; names with no match are dropped, and a name
        // listed twice yields that tag twice.
        val articleTags = tags.mapNotNull { tag ->
            mappedTags.firstOrNull { it.name.equals(tag, ignoreCase = true) }
        }

        return articleTags.toList()
    }

    private fun mapCategories(
        categories: List<EduLibApiCategory>,
        mappedCourses: List<EduLibCourse>
    ): List<EduLibArticleCategory> {
        return categories.map {
            val title = it.title.orEmpty()
            val courses = it.courseIds.orEmpty()
            // Courses are looked up by id among the mapped courses; a category with null courseIds
            // gets an empty course list.
            val mappesCourses = with(EduLibCourse) { mappedCourses.getAllById(courses) }
            EduLibArticleCategory(title, mappesCourses)
        }
    }

    private fun mapCourses(
        courses: List<EduLibApiCourse>,
        mappedArticles: List<EduLibArticle>,
        isUserPremium: Boolean
    ): List<EduLibCourse> {
        return courses.map {

            // Premium users see every course as non-premium; otherwise the API flag is used, and a
            // null flag becomes false at the isPremium assignment below. Example:
            // isUserPremium=false with isPremium=null gives false, and isUserPremium=true with
            // isPremium=true also gives false.
            val isCoursePremium: Boolean? = when {
                isUserPremium -> false
                else -> it.isPremium
            }
            // Both null and empty colors take the fixed default here, whereas mapTags replaces
            // only null, so an empty tag color would still reach parseColor.
            val titleColor = it.titleColor.let { color -> if (color.isNullOrEmpty()) "#454142" else color }
            val articleIds = it.articleIds.orEmpty()
            // Articles are resolved through EduLibArticle's companion getAllById against the
            // already mapped articles.
            val articleLists = EduLibArticle.getAllById(mappedArticles, articleIds)
            EduLibCourse(
                id = it.id,
                title = it.name.orEmpty(),
                titleColor = Color.parseColor(titleColor),
                description = it.description.orEmpty(),
                image = it.categoryImages?.firstOrNull()?.url,
                articles = articleLists,
                isPremium = isCoursePremium == true
            )
        }

    }

    private fun mapAuthors(authors: List<EduLibApiAuthor>): List<EduLibArticleAuthor> {
        // Only the first author image is kept; a missing name or bio becomes an empty string.
        return authors.map {
            EduLibArticleAuthor(
                id = it.id,
                name = it.name.orEmpty(),
                bio = it.bio.orEmpty(),
                imageUrl = it.images?.firstOrNull()?.url
            )
        }
    }
}
