package com.tellalio.android.argus.files

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.IOException
import kotlin.io.OnErrorAction

/**
 * File operations addressed by name or path relative to rootDir.
 */
interface FileDirectory {

    fun getFile(relativePath: File): File

    fun getFile(fileName: String): File

    fun createFileAndMkdirs(relativeFilePath: File): FileCreationResult

    fun createFileAndMkdirs(fileNameOrPath: String): FileCreationResult

    fun createFileAndMkdirs(fileName: String, content: String): FileCreationResult

    /**
     * Create dir relatively to current directory
     */
    fun createDirectories(relativePath: File): Boolean

    /**
     * Create dir relatively to current directory
     */
    fun createDirectories(relativePath: String): Boolean

    /**
     * Append string to the end of the file
     * @param fileName file name of the file
     * @param content string to be written to the file
     */
    @Throws(IOException::class)
    fun appendToFile(fileName: String, content: String)

    /**
     * rewrite file content with new content
     */
    fun writeToFile(fileName: String, content: String)

    /**
     * rewrite file content with new content
     */
    fun writeToFile(fileName: String, content: ByteArray)

    /**
     * Read bytes from file.
     */
    fun readByteArrayFromFile(fileName: String): ByteArray

    /**
     * Read text from file.
     */
    fun readFile(fileName: String): String

    fun fileExists(fileName: String): Boolean
    fun isFileEmpty(fileName: String): Boolean
    fun <T : Any> readJsonFile(fileName: String, type: Class<T>): T
    /**
     * Class<T?> allows a nullable target type. The default is used when the file does not exist.
     */
    fun <T : Any> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T
    fun writeJsonToFile(fileName: String, content: Any)
    fun createJsonFile(fileName: String, content: Any): FileCreationResult
    fun createOrWriteJsonToExistingFile(fileName: String, content: Any)

    /**
     * @param relative relative path to folder where directory should be created
     * @return `File` that indicates a directory
     */
    fun resolveDir(relative: String): File
    /**
     * Unlike createFileAndMkdirs, the name does not promise that parent directories are created.
     */
    fun createFile(fileName: String): FileCreationResult

    fun createFile(fileName: String, content: ByteArray): FileCreationResult
    fun createFile(fileName: String, content: String): FileCreationResult
    fun containsFile(fileName: String): Boolean
    fun containsNotEmptyDirectory(relativePath: File): Boolean
    fun getUriForFile(fileName: String): Uri
    fun getUriForFile(file: File): Uri

    fun renameFile(oldFileName: String, newFileName: String)

    val rootDir: File

    fun compressBitmapAndSave(currentView: Bitmap, fileNameDatePattern: String): Uri?

    /**
     * overwrite defaults to false. For each failing file, onError returns an OnErrorAction that
     * decides whether to skip that file or stop the whole copy.
     */
    fun copyToRecursively(
        to: FileDirectory,
        overwrite: Boolean = false,
        onError: (File, IOException) -> OnErrorAction
    )

    /**
     * Same defaults and onError contract as copyToRecursively.
     */
    fun moveToRecursively(
        to: FileDirectory,
        overwrite: Boolean = false,
        onError: (File, IOException) -> OnErrorAction
    )

    /**
     * overwrite defaults to false.
     */
    fun copyIntoThisDir(file: File, overwrite: Boolean = false)

    fun toStringListFiles(): String
    /**
     * Same listing as toStringListFiles, with entries joined by the given separator.
     */
    fun toStringListFiles(separator: String): String
    fun exists(): Boolean

    fun mkdirs(): Boolean

    fun canRead(): Boolean

    fun canWrite(): Boolean
}
