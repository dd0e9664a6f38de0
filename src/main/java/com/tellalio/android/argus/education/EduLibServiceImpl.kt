/*
 * Loads the education library's categories, articles, courses, authors and tags, each either from
 * a JSON cache file or from a remote records endpoint, and hands them to the mapper for callers.
 * Each readAndCache method pairs a cache read with a network request, so the request runs only
 * when that entity's file is absent. The network path downloads raw records, groups and
 * deduplicates them by a name field, converts them to API models with Gson, writes the cache file
 * and then emits. Categories, articles and courses follow an offset field across pages and
 * accumulate records until the last page, while authors and tags use a single request. Endpoint
 * URLs and the enabled flag come from a model read once from azb at construction, and
 * cacheLibraryData refreshes all five files in a fixed order.
 */
package com.tellalio.android.argus.education

import android.os.Handler
import android.os.Looper
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.api.EduLibApiTag
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag
import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URL

/**
 * azb is consulted only once, while building azbEducationLibraryModel, so the implementation
 * passed in fixes the URLs and the enabled flag for this instance's whole lifetime.
 */
class EduLibServiceImpl(val azb: EduLibAZB = EduLibAZBImpl()) : EduLibService {

    private val mapper: EduLibMapper = EduLibMapperImpl()
    private val fileService: FileDirectory = FileDirectoryImpl()

    /**
     * Captured at construction and never refreshed. When null, tags and authors resolve to empty
     * lists, isEducationLibraryEnabled returns false, and the paged loaders end in an error
     * because they cannot build a URL.
     */
    private val azbEducationLibraryModel: AZBEduLibModel? = azb.getEducationLibraryData()

    /**
     * Returns all categories and relative articles and courses
     */
    override fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>> {
        // Each readAndCache call checks its cache file immediately, at assembly time, but any
        // network request inside it starts only when the zipped Single is subscribed.
        val categoriesSingle = readAndCacheCategories()
        val authorsSingle = readAndCacheAuthors()
        val articlesSingle = readAndCacheArticles()
        val coursesSingle = readAndCacheCourses()
        val tagsSingle = readAndCacheTags()
        // zip waits for all five sources to succeed before mapping; if any one fails, the whole
        // result fails with that error and no partial list is produced. Example: with categories
        // and articles cached but the authors file missing, only the authors endpoint is queried.
        return Single.zip(
            categoriesSingle,
            authorsSingle,
            articlesSingle,
            coursesSingle,
            tagsSingle
        ) { eduLibApiCategoryList, eduLibApiAuthorList, eduLibApiArticlesList, eduLibApiCoursesList, eduLibApiTagsList ->
            mapper.map(
                eduLibApiCategoryList,
                eduLibApiAuthorList,
                eduLibApiArticlesList,
                eduLibApiCoursesList,
                eduLibApiTagsList,
                userProfile.isPremium
            )
        }
    }

    /**
     * Needs only authors, articles and tags; the profile's premium flag is passed unchanged to
     * mapArticles.
     */
    override fun provideArticles(userProfile: UserProfile): Single<List<EduLibArticle>> {
        val authorsSingle = readAndCacheAuthors()
        val articlesSingle = readAndCacheArticles()
        val tagsSingle = readAndCacheTags()
        return Single.zip(
            authorsSingle,
            articlesSingle,
            tagsSingle
        ) { eduLibApiAuthorList, eduLibApiArticlesList, eduLibApiTagsList ->
            mapper.mapArticles(
                eduLibApiAuthorList,
                eduLibApiArticlesList,
                eduLibApiTagsList,
                userProfile.isPremium
            )
        }
    }

    /**
     * Depends on no user data, so no premium flag is involved; the tags come from the cache file
     * when it exists.
     */
    override fun provideTags(): Single<List<EduLibTag>> {
        return readAndCacheTags().map {
            mapper.mapTags(it)
        }
    }

    /**
     * These wrappers give each cache file the shape {"items": [...]}; the empty default lets a
     * null read fall back to an empty list.
     */
    data class EduLibApiCourseList(
        val items: List<EduLibApiCourse> = emptyList(),
    )

    data class EduLibApiCategoryList(
        val items: List<EduLibApiCategory> = emptyList(),
    )

    data class EduLibApiArticleList(
        val items: List<EduLibApiArticle> = emptyList(),
    )

    data class EduLibApiAuthorList(
        val items: List<EduLibApiAuthor> = emptyList(),
    )

    data class EduLibApiTagList(
        val items: List<EduLibApiTag> = emptyList(),
    )

    /**
     * Downloads every category page, then on the main thread writes the cache file before
     * emitting, so a reader that checks the cache right after success finds the new data. A null
     * list or any error becomes onError, while an empty list is cached and emitted as success.
     */
    private fun requestAndCacheCategories(): Single<List<EduLibApiCategory>> {
        return Single.create { emitter ->
            getCategoriesPaged(emptyList(), null) { categories, error ->
                if (categories != null && error == null) {
                    // Cache the categories list and emit it on observable.
                    Handler(Looper.getMainLooper()).post {
                        cacheCategories(categories)
                        emitter.onSuccess(categories)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        emitter.onError(error ?: RuntimeException("No data"))
                    }
            }
        } }
    }

    /**
     * Fetches one page and calls itself with the accumulated records while the response carries a
     * non-empty offset; completion runs once, with either the parsed list or an error.
     * pagedRecords holds every earlier page, so the last call sees all records together.
     */
    private fun getCategoriesPaged(
        pagedRecords: List<Map<String, Any>>,
        offset: String?,
        completion: (List<EduLibApiCategory>?, Exception?) -> Unit
    ) {
        val categoriesUrl = azbEducationLibraryModel?.categoriesUrl
        var urlStr = categoriesUrl
        // The offset is appended with '&', so the configured URL must already contain a query
        // string; the first page is requested without an offset.
        if (offset != null) { urlStr += "&offset=$offset" }

        val requestModel = generateRequestForUrl(urlStr!!)
        // A new OkHttpClient is built for every page, and enqueue runs these callbacks on OkHttp's
        // background threads.
        OkHttpClient().newCall(requestModel).enqueue(object : Callback {
            override fun onFailure(
                call: Call,
                e: IOException
            ) {
                // Network failures reach completion directly on the callback thread;
                // requestAndCacheCategories then posts the resulting onError to the main thread.
                completion(null, e)
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body
                    val responseString = body?.string()
                    // A body that is not a JSON object makes JSONObject throw, and the catch below
                    // reports that as an error.
                    val jsonObject = JSONObject(responseString)
                    // optJSONArray returns null when "records" is missing or not an array, which
                    // leads to the "No data" error below.
                    val recordsArray = jsonObject.optJSONArray("records")

                    recordsArray?.let {
                        val recordsString = recordsArray.toString()
                        // Gson turns each record into a map, and nested objects such as "fields"
                        // become maps as well, which groupRecordsWithField relies on.
                        val records = Gson().fromJson<List<Map<String, Any>>>(
                            recordsString,
                            object : TypeToken<List<Map<String, Any>>>() {}.type
                        )

                        records?.let {
                            // optString yields an empty string when the key is absent, and that
                            // ends the recursion; any other value triggers another request.
                            // Example: pages of 100 and 30 records, with an offset only on the
                            // first, give one recursive call and 130 records parsed.
                            val offset = jsonObject.optString("offset")
                            if (offset.isNotEmpty()) {
                                this@EduLibServiceImpl.getCategoriesPaged(pagedRecords + records, offset, completion)
                                // Returning here leaves onResponse, so only the final page runs
                                // the parsing below.
                                return
                            }

                            val categories: MutableList<EduLibApiCategory> = emptyList<EduLibApiCategory>().toMutableList()
                            // Records from all pages are grouped on "title", keeping one fields
                            // map per distinct title.
                            parsedObjectsForField(records, pagedRecords, "title").forEach {
                                // Each map is serialized and parsed again as EduLibApiCategory,
                                // which turns loose map values into the typed model.
                                val eduCategory = Gson().fromJson<EduLibApiCategory>(
                                Gson().toJson(it),
                                object : TypeToken<EduLibApiCategory>() {}.type
                                )
                                eduCategory?.let { categories.add(eduCategory) }
                            }
                            // Success is posted to the main thread; if Gson reads the records as
                            // null, completion gets an empty list instead of an error.
                            Handler(Looper.getMainLooper()).post { completion(categories, null) }
                        } ?: run { Handler(Looper.getMainLooper()).post { completion(emptyList(), null) } }
                    } ?: run { Handler(Looper.getMainLooper()).post { completion(null, RuntimeException("No data")) } }
                } catch (e: Exception) {
                    // Any parse or conversion failure, including one thrown inside
                    // parsedObjectsForField, is posted as an error.
                    Handler(Looper.getMainLooper()).post { completion(null, e) }
                }
            }
        })
    }

    /**
     * The reified T lets TypeToken capture the full generic type, such as List<Map<String, Any>>,
     * that Gson needs at runtime; the result is null when Gson yields null.
     */
    inline fun <reified T> deserializeJson(jsonData: String): T? {
        val type = object : TypeToken<T>() {}.type
        return Gson().fromJson(jsonData, type)
    }

    /**
     * Every endpoint in this class goes through this builder, so a header change applies to all
     * five entity requests.
     */
    private fun generateRequestForUrl(url: String): Request {
        // URL throws MalformedURLException for an invalid string, before any request is built.
        val endpoint = URL(url)
        return Request.Builder()
            .url(endpoint)
            .get()
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .addHeader(
                "Authorization",
                "Bearer <API_KEY>"
            )
            .build()

    }


    /**
     * Overwrites the categories file with the items wrapper; it is called on the main thread from
     * requestAndCacheCategories.
     */
    private fun cacheCategories(categories: List<EduLibApiCategory>) {
        Log.d(LOG_TAG, "caching categories")
        fileService.createOrWriteJsonToExistingFile(CATEGORIES_FILE_NAME, EduLibApiCategoryList(categories))
    }

    /**
     * The file check runs synchronously at call time, so the Maybe reflects the file as it was
     * when readAndCacheCategories was called. If readJsonFile returns null, an empty list is
     * emitted, which still counts as a hit and skips the network.
     */
    private fun readCachedCategories(): Maybe<List<EduLibApiCategory>> {
        if (!fileService.fileExists(CATEGORIES_FILE_NAME)) {
            return Maybe.empty()
        }
        val cachedCategoriesList = fileService.readJsonFile(CATEGORIES_FILE_NAME, EduLibApiCategoryList::class.java) ?: EduLibApiCategoryList()
        return Maybe.just(cachedCategoriesList.items)
    }

    private fun readAndCacheCategories(): Single<List<EduLibApiCategory>> {
        // concat subscribes to the network Maybe only after the cache Maybe completes empty, and
        // firstElement stops after one list, so an existing file means no request. toSingle passes
        // on the network's single value or its error.
        return Maybe.concat(readCachedCategories(), requestAndCacheCategories().toMaybe()).firstElement().toSingle()
    }

    /**
     * A single request with no paging; a null tags URL resolves to an empty list without touching
     * the network or the cache file.
     */
    private fun requestAndCacheTags(): Single<List<EduLibApiTag>> {
        val tagsUrl = azbEducationLibraryModel?.tagsUrl ?: return Single.just(emptyList())
        return Single.create { emitter ->
            val requestModel = generateRequestForUrl(tagsUrl)
            OkHttpClient().newCall(requestModel).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    // Unlike the paged loaders, every signal from this emitter, including the
                    // cacheTags write, happens on the OkHttp callback thread.
                    emitter.onError(e)
                }
                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.body
                        // A missing body succeeds with an empty list and leaves the cache file
                        // untouched.
                        val responseString = body?.string() ?: run {
                            emitter.onSuccess(emptyList())
                            return
                        }
                        val jsonObject = JSONObject(responseString)
                        val recordsArray = jsonObject.optJSONArray("records")
                        // A missing "records" array is an error, while records that Gson reads as
                        // null give an empty success without caching.
                        recordsArray?.let {
                            val recordsString = recordsArray.toString()
                            val records = deserializeJson<List<Map<String, Any>>>(recordsString) ?: run {
                                emitter.onSuccess(emptyList())
                                return
                            }
                            val tags: MutableList<EduLibApiTag> = mutableListOf()
                            // pagedRecords is empty here, so only this single response is grouped
                            // and deduplicated by tag_name.
                            parsedObjectsForField(records, emptyList(), "tag_name").forEach {
                                Gson().fromJson<EduLibApiTag>(
                                    Gson().toJson(it),
                                    object : TypeToken<EduLibApiTag>() {}.type
                                )?.let { eduCategory -> tags.add(eduCategory) }
                            }
                            // Cache the tags list and emit it on observable.
                            cacheTags(tags)
                            // The file is written before emitting, so later readAndCacheTags calls
                            // find it and skip the network.
                            emitter.onSuccess(tags)
                        } ?: emitter.onError(RuntimeException("No data"))
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            })
        }
    }

    /**
     * The tags request runs only when TAGS_FILE_NAME does not exist at the moment this is called.
     */
    private fun readAndCacheTags(): Single<List<EduLibApiTag>> {
        return Maybe.concat(readCachedTags(), requestAndCacheTags().toMaybe()).firstElement().toSingle()
    }

    private fun cacheTags(tags: List<EduLibApiTag>) {
        Log.d(LOG_TAG, "caching tags")
        fileService.createOrWriteJsonToExistingFile(TAGS_FILE_NAME, EduLibApiTagList(tags))
    }

    /**
     * A cached but empty list is still a hit and keeps readAndCacheTags from requesting.
     */
    private fun readCachedTags(): Maybe<List<EduLibApiTag>> {
        if (!fileService.fileExists(TAGS_FILE_NAME)) {
            return Maybe.empty()
        }
        val cachedTagsList = fileService.readJsonFile(TAGS_FILE_NAME, EduLibApiTagList::class.java) ?: EduLibApiTagList()
        return Maybe.just(cachedTagsList.items)
    }

    /**
     * Follows requestAndCacheTags, with author_name as the grouping field and the authors file as
     * the cache; it makes one request with no offset handling.
     */
    private fun requestAndCacheAuthors(): Single<List<EduLibApiAuthor>> {
        val authorsUrl = azbEducationLibraryModel?.authorsUrl ?: return Single.just(emptyList())
        return Single.create { emitter ->
            val requestModel = generateRequestForUrl(authorsUrl)
            OkHttpClient().newCall(requestModel).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    emitter.onError(e)
                }
                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.body
                        val responseString = body?.string() ?: run {
                            emitter.onSuccess(emptyList())
                            return
                        }
                        val jsonObject = JSONObject(responseString)
                        val recordsArray = jsonObject.optJSONArray("records")
                        recordsArray?.let {
                            val recordsString = recordsArray.toString()
                            val records = deserializeJson<List<Map<String, Any>>>(recordsString) ?: run {
                                emitter.onSuccess(emptyList())
                                return
                            }
                            val authors: MutableList<EduLibApiAuthor> = mutableListOf()
                            parsedObjectsForField(records, emptyList(), "author_name").forEach {
                                Gson().fromJson<EduLibApiAuthor>(
                                    Gson().toJson(it).toString(),
                                    object : TypeToken<EduLibApiAuthor>() {}.type
                                )?.let { eduCategory -> authors.add(eduCategory) }
                            }
                            // Cache the authors list and emit it on observable.
                            cacheAuthors(authors)
                            emitter.onSuccess(authors)
                        } ?: emitter.onError(RuntimeException("No data"))
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            })
        }
    }

    private fun readAndCacheAuthors(): Single<List<EduLibApiAuthor>> {
        return Maybe.concat(readCachedAuthors(), requestAndCacheAuthors().toMaybe()).firstElement().toSingle()
    }

    /**
     * Same flow as requestAndCacheCategories: all article pages are fetched, then cached and
     * emitted on the main thread.
     */
    private fun requestAndCacheArticles(): Single<List<EduLibApiArticle>> {
        return Single.create { emitter ->
            getArticlesPaged(emptyList(), null) { articles, error ->
                if (articles != null && error == null) {
                    // Cache the articles list and emit it on observable.
                    Handler(Looper.getMainLooper()).post {
                        cacheArticles(articles)
                        emitter.onSuccess(articles)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        emitter.onError(error ?: RuntimeException("No data"))
                    }
                }
            }
        }
    }

    /**
     * Same control flow as getCategoriesPaged, but records are grouped by article_name and read
     * through deserializeJson.
     */
    private fun getArticlesPaged(
        pagedRecords: List<Map<String, Any>>,
        offset: String?,
        completion: (List<EduLibApiArticle>?, Exception?) -> Unit
    ) {
        val articlesUrl = azbEducationLibraryModel?.articlesUrl
        var urlStr = articlesUrl
        if (offset != null) { urlStr += "&offset=$offset" }
        val requestModel = generateRequestForUrl(urlStr!!)
        OkHttpClient().newCall(requestModel).enqueue(object : Callback {
            override fun onFailure(
                call: Call,
                e: IOException
            ) {
                completion(null, e)
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body
                    val responseString = body?.string()
                    val jsonObject = JSONObject(responseString)
                    val recordsArray = jsonObject.optJSONArray("records")

                    recordsArray?.let {
                        val recordsString = recordsArray.toString()
                        val records = deserializeJson<List<Map<String, Any>>>(recordsString)

                        records?.let {
                            val offset = jsonObject.optString("offset")
                            if (offset.isNotEmpty()) {
                                this@EduLibServiceImpl.getArticlesPaged(pagedRecords + records, offset, completion)
                                return
                            }

                            val articles: MutableList<EduLibApiArticle> = emptyList<EduLibApiArticle>().toMutableList()
                            // Only the first fields map for each distinct article_name becomes an
                            // article.
                            parsedObjectsForField(records, pagedRecords, "article_name").forEach {
                                Gson().fromJson<EduLibApiArticle>(
                                    Gson().toJson(it),
                                    object : TypeToken<EduLibApiArticle>() {}.type
                                )?.let { eduCategory -> articles.add(eduCategory) }
                            }
                            Handler(Looper.getMainLooper()).post { completion(articles, null) }
                        } ?: run { Handler(Looper.getMainLooper()).post { completion(emptyList(), null) } }
                    } ?: run { Handler(Looper.getMainLooper()).post { completion(null, RuntimeException("No data")) } }
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post { completion(null, e) }
                }
            }
        })
    }

    private fun readAndCacheArticles(): Single<List<EduLibApiArticle>> {
        return Maybe.concat(readCachedArticles(), requestAndCacheArticles().toMaybe()).firstElement().toSingle()
    }

    /**
     * All course pages are fetched, then cached and emitted on the main thread, so the file exists
     * before subscribers see the list.
     */
    private fun requestAndCacheCourses(): Single<List<EduLibApiCourse>> {
        return Single.create { emitter ->
            getCoursesPaged(emptyList(), null) { courses, error ->
                if (courses != null && error == null) {
                    // Cache the courses list and emit it on observable.
                    Handler(Looper.getMainLooper()).post {
                        cacheCourses(courses)
                        emitter.onSuccess(courses)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        emitter.onError(error ?: RuntimeException("No data"))
                    }
                }
            }
        }
    }

    /**
     * Paged loader for courses, grouped by course_name; recursion and error paths match
     * getCategoriesPaged.
     */
    private fun getCoursesPaged(
        pagedRecords: List<Map<String, Any>>,
        offset: String?,
        completion: (List<EduLibApiCourse>?, Exception?) -> Unit
    ) {
        val coursesUrl = azbEducationLibraryModel?.coursesUrl
        var urlStr = coursesUrl
        if (offset != null) { urlStr += "&offset=$offset" }
        val requestModel = generateRequestForUrl(urlStr!!)
        OkHttpClient().newCall(requestModel).enqueue(object : Callback {
            override fun onFailure(
                call: Call,
                e: IOException
            ) {
                completion(null, e)
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body
                    val responseString = body?.string()
                    val jsonObject = JSONObject(responseString)
                    val recordsArray = jsonObject.optJSONArray("records")

                    recordsArray?.let {
                        val recordsString = recordsArray.toString()
                        val records = deserializeJson<List<Map<String, Any>>>(recordsString)

                        records?.let {
                            val offset = jsonObject.optString("offset")
                            if (offset.isNotEmpty()) {
                                this@EduLibServiceImpl.getCoursesPaged(pagedRecords + records, offset, completion)
                                return
                            }

                            val courses: MutableList<EduLibApiCourse> = emptyList<EduLibApiCourse>().toMutableList()
                            parsedObjectsForField(records, pagedRecords, "course_name").forEach {
                                Gson().fromJson<EduLibApiCourse>(
                                    Gson().toJson(it),
                                    object : TypeToken<EduLibApiCourse>() {}.type
                                )?.let { eduCategory -> courses.add(eduCategory) }
                            }
                            Handler(Looper.getMainLooper()).post { completion(courses, null) }
                        } ?: run { Handler(Looper.getMainLooper()).post { completion(emptyList(), null) } }
                    } ?: run { Handler(Looper.getMainLooper()).post { completion(null, RuntimeException("No data")) } }
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post { completion(null, e) }
                }
            }
        })
    }

    /**
     * The courses endpoint is queried only when COURSES_FILE_NAME is absent at call time.
     */
    private fun readAndCacheCourses(): Single<List<EduLibApiCourse>> {
        return Maybe.concat(readCachedCourses(), requestAndCacheCourses().toMaybe()).firstElement().toSingle()
    }

    /**
     * Requests and caches the courses, then the articles, authors, categories and tags, one after another
     */
    override fun cacheLibraryData(): Completable {
        // Each flatMap ignores the previous list and starts the next request only after it
        // succeeds, so the first failure stops the chain and leaves the later files as they were.
        // No cache reads are involved, so every configured endpoint is requested again.
        return requestAndCacheCourses().flatMap {
            requestAndCacheArticles()
        }.flatMap {
            requestAndCacheAuthors()
        }.flatMap {
            requestAndCacheCategories()
        }.flatMap {
            requestAndCacheTags()
        }.toCompletable()
    }

    private fun cacheAuthors(authors: List<EduLibApiAuthor>) {
        Log.d(LOG_TAG, "caching authors")
        fileService.createOrWriteJsonToExistingFile(AUTHORS_FILE_NAME, EduLibApiAuthorList(authors))
    }

    /**
     * Same rule as readCachedCategories: the check runs at call time, and a null read counts as an
     * empty cache hit.
     */
    private fun readCachedAuthors(): Maybe<List<EduLibApiAuthor>> {
        if (!fileService.fileExists(AUTHORS_FILE_NAME)) {
            return Maybe.empty()
        }
        val cachedAuthorsList = fileService.readJsonFile(AUTHORS_FILE_NAME, EduLibApiAuthorList::class.java) ?: EduLibApiAuthorList()
        return Maybe.just(cachedAuthorsList.items)
    }

    private fun cacheArticles(articles: List<EduLibApiArticle>) {
        Log.d(LOG_TAG, "caching articles")
        fileService.createOrWriteJsonToExistingFile(ARTICLES_FILE_NAME, EduLibApiArticleList(articles))
    }

    /**
     * An empty cached articles list is still a hit, so requestAndCacheArticles is skipped.
     */
    private fun readCachedArticles(): Maybe<List<EduLibApiArticle>> {
        if (!fileService.fileExists(ARTICLES_FILE_NAME)) {
            return Maybe.empty()
        }
        val cachedArticlesList = fileService.readJsonFile(ARTICLES_FILE_NAME, EduLibApiArticleList::class.java) ?: EduLibApiArticleList()
        return Maybe.just(cachedArticlesList.items)
    }

    private fun cacheCourses(courses: List<EduLibApiCourse>) {
        Log.d(LOG_TAG, "caching courses")
        fileService.createOrWriteJsonToExistingFile(COURSES_FILE_NAME, EduLibApiCourseList(courses))
    }

    /**
     * The file check happens when readAndCacheCourses is called, not when its result is
     * subscribed.
     */
    private fun readCachedCourses(): Maybe<List<EduLibApiCourse>> {
        if (!fileService.fileExists(COURSES_FILE_NAME)) {
            return Maybe.empty()
        }
        val cachedCoursesList = fileService.readJsonFile(COURSES_FILE_NAME, EduLibApiCourseList::class.java) ?: EduLibApiCourseList()
        return Maybe.just(cachedCoursesList.items)
    }

    /**
     * Takes raw records shaped {id, fields} and returns them with the id copied into each fields
     * map and fieldName filled in, minus records with missing or empty fields.
     */
    private fun groupRecordsWithField(rec: List<Map<String, Any>>, fieldName: String): List<Map<String, Any>> {

        /**
         * Drops records without fields and fills a missing field with the last value seen for it.
         */
        fun filter(): List<Map<String, Any>> {
            // A copy, so records can be replaced by index without changing the caller's list.
            var records = rec.toMutableList()
            val recordsWithNoValues = mutableListOf<String>()
            // Holds the last value of fieldName seen; rows before any named row inherit "NA".
            var tagName = "NA"
            records.indices.forEach { i ->
                val record = records[i].toMutableMap()
                val recordField = (record["fields"] as? MutableMap<String, Any>)?.toMutableMap()

                when {
                    // A row that names itself sets tagName for the rows after it; a non-string
                    // value sets the name to "NA" but stays in the row.
                    recordField?.containsKey(fieldName) == true -> {
                        // This cast throws when the record has no id, and the caller's catch turns
                        // that into an error.
                        recordField["id"] = record["id"] as Any
                        tagName = recordField[fieldName] as? String ?: "NA"
                        record["fields"] = recordField
                        records[i] = record
                    }
                    // A row with fields but no fieldName inherits the last name. Example: rows
                    // [{title: X}, {body: ...}, {title: Y}] end with titles X, X, Y.
                    recordField?.keys?.isEmpty() == false -> {
                        recordField[fieldName] = tagName
                        recordField["id"] = record["id"] as Any
                        record["fields"] = recordField
                        records[i] = record
                    }
                    else -> {
                        (record["id"] as? String)?.let { recordId -> recordsWithNoValues.add(recordId) }
                    }
                }
            }
            // Rows whose fields were missing or empty are removed by id, and so is any other row
            // sharing that id.
            records = records.filter { !recordsWithNoValues.contains(it["id"] as? String ?: "") }.toMutableList()
            return records
        }
        return filter()
    }

    /**
     * Groups all pages, then keeps the first fields map for each distinct value of field, in
     * first-seen order. The result holds fields maps, not whole records.
     */
    private fun parsedObjectsForField(
        record: List<Map<String, Any>>,
        pagedRecords: List<Map<String, Any>>,
        field: String
    ): List<Map<String, Any>> {
        val filteredArray = mutableListOf<MutableMap<String, Any>>()
        val possibleNames = mutableListOf<String>()

        // pagedRecords goes first, so earlier pages keep their order and names carry across page
        // boundaries.
        val group = groupRecordsWithField(pagedRecords + record, field)
        // A value that is not a string gives null here.
        val tagNames = group.map { (it["fields"] as? Map<String, Any>)?.get(field) as? String }

        for (tagName in tagNames) {
            // null and the empty string share the key "", so together they produce at most one
            // entry. Example: values X, X, Y yield two maps, the first X row and the Y row.
            if ((tagName ?: "") !in possibleNames) {
                val recordRes = group.map { it["fields"] as? Map<String, Any> }.filter {
                    val fieldElement = it?.get(field) as? String ?: ""
                    fieldElement == tagName
                }.firstOrNull() ?: emptyMap<String, Any>().toMutableMap()
                filteredArray.add(recordRes as MutableMap<String, Any>)
                possibleNames.add(tagName ?: "")
            }
        }
        return filteredArray
    }

    /**
     * False when no model was loaded at construction; otherwise the model's isEnabled decides.
     */
    override fun isEducationLibraryEnabled(): Boolean {
        return azbEducationLibraryModel?.isEnabled() ?: false
    }

    companion object {

        /**
         * Tag used by every cache write's debug log line.
         */
        private const val LOG_TAG = "EduLibServiceImpl"

        /**
         * These names identify the cache files on disk; if one is changed, existing files are no
         * longer found and the next read goes to the network.
         */
        private const val CATEGORIES_FILE_NAME = "educationLibraryCategories.json"
        private const val TAGS_FILE_NAME = "educationLibraryTags.json"
        private const val AUTHORS_FILE_NAME = "educationLibraryAuthors.json"
        private const val ARTICLES_FILE_NAME = "educationLibraryArticles.json"
        private const val COURSES_FILE_NAME = "educationLibraryCourses.json"

    }
}
