/*
 * Implements FilesService with java.io.File and Kotlin's text and byte helpers, resolving every
 * name against one directory. JSON goes through a Gson-backed JsonService in both directions. The
 * create methods write only when createNewFile made a new file, so they never overwrite. The write
 * methods replace existing content. createOrWriteJsonToExistingFile chooses between the two by
 * checking whether the file exists.
 */
package com.tellalio.android.argus.files

import android.content.Context

import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.AppContextProvider

import java.io.File
import java.io.IOException

/**
 * The default context is fetched from AppContextProvider when the object is built, and the default
 * directory is that context's filesDir.
 */
class FilesServiceImpl(
    private val context: Context = AppContextProvider.getContext(),
    private val dir: File = context.filesDir
) : FilesService {

    val jsonService: JsonService = GsonJsonServiceImpl()

    override fun fileExists(fileName: String): Boolean {
        return File(dir, fileName).exists()
    }

    @Throws(IOException::class)
    override fun appendToFile(fileName: String, content: String) {
        // appendText creates the file when it is missing, but not its parent directories.
        File(dir, fileName).appendText(content)
    }

    override fun writeToFile(fileName: String, content: String) {
        File(dir, fileName).writeText(content)
    }

    override fun writeToFile(fileName: String, content: ByteArray) {
        File(dir, fileName).writeBytes(content)
    }

    override fun writeJsonToFile(fileName: String, content: Any) {
        writeToFile(fileName, jsonService.toJson(content))
    }

    /**
     * Returns false when the file already exists and throws IOException when it cannot be created.
     */
    override fun createFile(fileName: String) = File(dir, fileName).createNewFile()

    override fun createFile(fileName: String, content: String): Boolean {
        val created = createFile(fileName)
        // If "a.txt" already exists, this returns false and leaves its content untouched.
        if (created) writeToFile(fileName, content)
        return created
    }

    override fun createFile(fileName: String, content: ByteArray): Boolean {
        val created = createFile(fileName)
        if (created) writeToFile(fileName, content)
        return created
    }

    override fun createJsonFile(fileName: String, content: Any): Boolean {
        return createFile(fileName, jsonService.toJson(content))
    }

    override fun createOrWriteJsonToExistingFile(fileName: String, content: Any) {
        if (fileExists(fileName)) {
            writeJsonToFile(fileName, content)
        } else {
            createJsonFile(fileName, content)
        }
    }

    /**
     * Reads the whole file as UTF-8 and throws if the file is missing.
     */
    override fun readFile(fileName: String) = File(dir, fileName).readText()

    override fun readByteArrayFromFile(fileName: String) = File(dir, fileName).readBytes()

    override fun <T : Any> readJsonFile(fileName: String, type: Class<T>): T {
        val content = readFile(fileName)
        return jsonService.fromJson(content, type)
    }

    override fun <T : Any> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T =
        if (fileExists(fileName)) readJsonFile(fileName, type) else defaultIfFileNotExists

    /**
     * Reads every byte to decide emptiness, so a missing file throws instead of counting as empty.
     */
    override fun isFileEmpty(fileName: String): Boolean {
        return readByteArrayFromFile(fileName).isEmpty()
    }

}
