/*
 * Keeps the user's saved education-library articles as one JSON file, read and written through a
 * FileDirectory, and exposes save, load, contains and remove as Rx Completable or Single wrapped
 * by the ioCompletable and ioSingle helpers. Each save or remove reads the whole file into the
 * nested SavedArticles wrapper, changes its set, and writes the whole wrapper back. A missing file
 * loads as an empty list and makes removal succeed, while saving creates the file holding just
 * that article. containsArticle is built on loadSavedArticles, so it reads the file again on each
 * call.
 */
package com.tellalio.android.argus.education.articles

import com.tellalio.android.argus.files.FileCreationResult
import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

class SavedArticlesServiceImpl(
    private val fileDirectory: FileDirectory = FileDirectoryImpl()
) : SavedArticlesService {

    companion object {
        private const val STORAGE_FILE_NAME = "educationLibrarySavedArticles.json"
        private const val LOG_TAG = "SavedArticlesServiceImpl"
    }

    @CheckReturnValue
    override fun saveArticle(article: EduLibArticle): Completable {
        return Completable
            .create { emitter ->

                val didSaveArticle = if (fileDirectory.fileExists(STORAGE_FILE_NAME)) {
                    // An existing but empty file is overwritten with a fresh wrapper holding only
                    // this article, so no parse of empty content is attempted.
                    if (fileDirectory.isFileEmpty(STORAGE_FILE_NAME)) {
                        fileDirectory.writeJsonToFile(
                            STORAGE_FILE_NAME,
                            SavedArticles(article)
                        )
                        true
                    } else {
                        // readFile gives an empty wrapper when parsing yields null, so a file that
                        // fails to parse is replaced by one holding just the new article.
                        val deserializedList = readFile()
                        // Set.add returns false when an equal article is already stored; the file
                        // is then left unchanged and the Completable fails.
                        if (deserializedList.add(article)) {
                            fileDirectory.writeJsonToFile(
                                STORAGE_FILE_NAME,
                                deserializedList
                            )
                            true
                        } else {
                            Log.w(LOG_TAG, "There was duplicate in articles")
                            false
                        }
                    }
                } else {
                    // The file is missing, so it is created already holding this article, and the
                    // creation result alone decides success.
                    val creationResult = createFile(article)

                    if (!creationResult.created) {
                        Log.w(LOG_TAG, "Failed to create the file")
                    }

                    creationResult.created
                }

                // Any false outcome, such as a duplicate or a failed file creation, becomes an
                // error rather than a silent completion.
                if (didSaveArticle) emitter.onComplete()
                else emitter.onError(RuntimeException("Didn't save the article"))
            }
            .ioCompletable()
    }

    @CheckReturnValue
    override fun loadSavedArticles(): Single<List<EduLibArticle>> {
        return Single.create<List<EduLibArticle>> { emitter ->

            if (fileDirectory.fileExists(STORAGE_FILE_NAME)) {
                // The stored set is copied into a new list, so callers cannot change the wrapper's
                // set through it.
                emitter.onSuccess(readFile().articles.toList())
            } else {
                emitter.onSuccess(listOf())
            }

        }.ioSingle()
    }

    override fun containsArticle(article: EduLibArticle): Single<Boolean> =
        loadSavedArticles().map { it.contains(article) }

    @CheckReturnValue
    override fun removeArticle(article: EduLibArticle): Completable {
        return Completable
            .create { emitter ->

                val didDeleteArticle = if (fileDirectory.fileExists(STORAGE_FILE_NAME)) {
                    val deserializedList = readFile()
                    // An empty stored set counts as a successful removal, even though the article
                    // was not there.
                    if (!deserializedList.isEmpty()) {
                        // If the set is not empty but lacks the article, the file is not rewritten
                        // and the Completable fails.
                        if (deserializedList.remove(article)) {
                            fileDirectory.writeJsonToFile(
                                STORAGE_FILE_NAME,
                                deserializedList
                            )
                            true
                        } else {
                            Log.w(LOG_TAG, "Failed to remove the article from list")
                            false
                        }
                    } else {
                        true
                    }
                } else {
                    // With no file there is nothing to remove, so this is treated as success.
                    true
                }

                if (didDeleteArticle) emitter.onComplete()
                else emitter.onError(RuntimeException("Didn't remove the article"))
            }
            .ioCompletable()
    }

    private fun readFile(): SavedArticles {
        // A null read result becomes an empty wrapper, so callers never handle null.
        return fileDirectory.readJsonFile(
            STORAGE_FILE_NAME,
            SavedArticles::class.java
        ) ?: SavedArticles()
    }

    private fun createFile(article: EduLibArticle): FileCreationResult {
        return fileDirectory.createJsonFile(
            STORAGE_FILE_NAME,
            SavedArticles(article)
        )
    }

    /**
     * Wrapper written as the file's content; because it holds a set, equal articles are stored
     * only once.
     */
    data class SavedArticles(val articles: MutableSet<EduLibArticle> = mutableSetOf()) {
        /**
         * Convenience constructor for a file that starts with a single article.
         */
        constructor(article: EduLibArticle) : this(mutableSetOf(article))

        fun add(article: EduLibArticle) = articles.add(article)

        fun remove(article: EduLibArticle) = articles.remove(article)

        fun isEmpty() = articles.isEmpty()
    }
}
