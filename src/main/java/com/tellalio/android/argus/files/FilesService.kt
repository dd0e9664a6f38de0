/*
 * Contract for storage by file name: checking existence, appending, writing and creating text,
 * byte or JSON content, and reading it back. When reading, JSON is mapped to a class the caller
 * gives.
 */
package com.tellalio.android.argus.files

import java.io.IOException

interface FilesService {

    fun fileExists(fileName: String): Boolean

    @Throws(IOException::class)
    fun appendToFile(fileName: String, content: String)

    fun writeToFile(fileName: String, content: String)
    fun writeToFile(fileName: String, content: ByteArray)
    fun writeJsonToFile(fileName: String, content: Any)

    fun createFile(fileName: String): Boolean
    fun createFile(fileName: String, content: String): Boolean
    fun createFile(fileName: String, content: ByteArray): Boolean
    fun createJsonFile(fileName: String, content: Any): Boolean
    fun createOrWriteJsonToExistingFile(fileName: String, content: Any)

    fun readFile(fileName: String): String
    fun readByteArrayFromFile(fileName: String): ByteArray
    fun <T : Any> readJsonFile(fileName: String, type: Class<T>): T
    /**
     * Returns defaultIfFileNotExists instead of reading when the file is absent.
     */
    fun <T : Any> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T

    fun isFileEmpty(fileName: String): Boolean
}
