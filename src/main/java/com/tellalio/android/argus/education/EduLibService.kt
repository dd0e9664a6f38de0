/*
 * Defines the education library's data source: a Completable that caches library data, a
 * synchronous enabled flag, a Single of tags, and Singles of articles and article categories that
 * both depend on the given user profile.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag

import io.reactivex.Completable
import io.reactivex.Single

interface EduLibService {
	fun cacheLibraryData(): Completable
	fun isEducationLibraryEnabled(): Boolean
	fun provideTags(): Single<List<EduLibTag>>
	fun provideArticles(userProfile: UserProfile): Single<List<EduLibArticle>>
	fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>>
}
