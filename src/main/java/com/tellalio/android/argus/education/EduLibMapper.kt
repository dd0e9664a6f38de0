/*
 * Declares the contract for turning raw education-library API lists into display models:
 * categories holding courses holding articles, standalone article and tag lists, and list metadata
 * for a course.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.api.EduLibApiTag
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.education.articles.EduLibTag

interface EduLibMapper {
    /**
     * Resolves the cross-references between all five lists and returns the category tree;
     * isUserPremium affects each course's premium flag.
     */
    fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        tags: List<EduLibApiTag>,
        isUserPremium: Boolean
    ): List<EduLibArticleCategory>

    /**
     * Produces articles with their author and tags resolved, without building courses or
     * categories.
     */
    fun mapArticles(
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        tags: List<EduLibApiTag>,
        isUserPremium: Boolean
    ): List<EduLibArticle>

    fun mapTags(tags: List<EduLibApiTag>): List<EduLibTag>

    /**
     * Derives list-screen metadata from a course that has already been mapped.
     */
    fun mapToMetadata(articleTopic: EduLibCourse): EduLibArticleListMetadata
}
