/*
 * Declares Retrofit GET calls for library content. Each call takes its full request URL through
 * @Url instead of a fixed path, and emits the parsed list once as an RxJava Single.
 */
package com.tellalio.android.argus.education.api

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface EduLibApi {

	@GET
	fun getTags(@Url tagsUrl: String): Single<List<EduLibApiTag>>

	@GET
	fun getCategories(@Url categoriesUrl: String): Single<List<EduLibApiCategory>>

	@GET
	fun getCourses(@Url coursesUrl: String): Single<List<EduLibApiCourse>>

	@GET
	fun getAuthors(@Url authorsUrl: String): Single<List<EduLibApiAuthor>>

	@GET
	fun getArticles(@Url articlesUrl: String): Single<List<EduLibApiArticle>>
}
