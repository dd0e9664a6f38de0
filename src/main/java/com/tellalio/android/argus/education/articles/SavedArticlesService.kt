/*
 * Reactive contract for the saved-articles store: lookups return Single, changes return
 * Completable, and @CheckReturnValue flags callers that ignore the result.
 */
package com.tellalio.android.argus.education.articles

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface SavedArticlesService {

    @CheckReturnValue
    fun containsArticle(article: EduLibArticle): Single<Boolean>

    @CheckReturnValue
    fun saveArticle(article: EduLibArticle): Completable

    @CheckReturnValue
    fun loadSavedArticles(): Single<List<EduLibArticle>>

    @CheckReturnValue
    fun removeArticle(article: EduLibArticle): Completable
}
