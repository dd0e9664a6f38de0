/*
 * Wraps one root directory as a FileDirectory and resolves every file name or relative path
 * against rootDir. Work is handed to Kotlin file extensions, a JsonService and FileProvider. The
 * JSON methods serialize through jsonService and then reuse the text methods. The
 * create-with-content methods write only after createFile reports a new file. rootDir and context
 * come from the constructor, defaulting to the application context's internal files directory, and
 * are the only state; nothing here caches or locks.
 */
package com.tellalio.android.argus.files

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.FileUtils
import com.tellalio.android.argus.utils.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Class helps to support file manipulation.
 */
@Suppress("TooManyFunctions")
open class FileDirectoryImpl @JvmOverloads constructor(
    protected val context: Context = AppContextProvider.getContext(),
    final override val rootDir: File = context.filesDir,
    val jsonService: JsonService = GsonJsonServiceImpl()
) : FileDirectory {
    companion object {
        private val LOG_TAG = FileDirectoryImpl::class.java.simpleName
    }

    override fun exists(): Boolean =
        rootDir.exists()

    override fun fileExists(fileName: String) =
        File(rootDir, fileName).exists()

    override fun mkdirs(): Boolean =
        rootDir.mkdirs()

    override fun createDirectories(relativePath: String) =
        File(rootDir, relativePath).mkdirs()

    override fun createDirectories(relativePath: File) =
        File(rootDir, relativePath.path).mkdirs()

    /**
     * Creates the file if it is missing, but like the write methods it does not create missing
     * parent directories.
     */
    @Throws(IOException::class)
    override fun appendToFile(fileName: String, content: String) =
        File(rootDir, fileName).appendText(content)

    override fun writeToFile(fileName: String, content: String) =
        File(rootDir, fileName).writeText(content)

    override fun writeToFile(fileName: String, content: ByteArray) =
        File(rootDir, fileName).writeBytes(content)

    override fun writeJsonToFile(fileName: String, content: Any) =
        writeToFile(fileName, jsonService.toJson(content))

    /**
     * createNewFile is atomic: created is false if the file already exists, and an IOException is
     * thrown when the parent directory is missing.
     */
    override fun createFile(fileName: String): FileCreationResult {
        val file = File(rootDir, fileName)
        return FileCreationResult(file.createNewFile(), file)
    }

    override fun createFileAndMkdirs(relativeFilePath: File) =
        createFileAndMkdirs(relativeFilePath.path)

    override fun createFileAndMkdirs(fileNameOrPath: String): FileCreationResult {
        val file = File(rootDir, fileNameOrPath)
        // Parents are made first so a nested path such as "logs/day/a.txt" does not make
        // createNewFile fail on a fresh tree.
        file.parentFile?.mkdirs()
        return FileCreationResult(file.createNewFile(), file)
    }

    override fun createFile(fileName: String, content: String): FileCreationResult {
        val result = createFile(fileName)
        // An existing file keeps its old content untouched; callers can tell this case by created
        // being false.
        if (result.created) {
            writeToFile(fileName, content)
        }
        return result
    }

    override fun createFileAndMkdirs(fileName: String, content: String): FileCreationResult {
        val result = createFileAndMkdirs(fileName)
        if (result.created) {
            writeToFile(fileName, content)
        }
        return result
    }

    override fun containsFile(fileName: String) = fileExists(fileName)

    override fun containsNotEmptyDirectory(relativePath: File): Boolean =
        getFile(relativePath).isNotEmptyDirectory()

    override fun createFile(fileName: String, content: ByteArray): FileCreationResult {
        val result = createFile(fileName)
        if (result.created) {
            writeToFile(fileName, content)
        }
        return result
    }

    override fun createJsonFile(fileName: String, content: Any) =
        createFile(fileName, jsonService.toJson(content))

    /**
     * Branches on existence because createJsonFile leaves an existing file unchanged, while
     * writeJsonToFile overwrites it.
     */
    override fun createOrWriteJsonToExistingFile(fileName: String, content: Any) {
        if (fileExists(fileName))
            writeJsonToFile(fileName, content)
        else
            createJsonFile(fileName, content)
    }

    override fun readFile(fileName: String) =
        File(rootDir, fileName).readText()

    override fun readByteArrayFromFile(fileName: String): ByteArray =
        File(rootDir, fileName).readBytes()

    override fun <T : Any> readJsonFile(fileName: String, type: Class<T>) =
        jsonService.fromJson(readFile(fileName), type)

    /**
     * Only a missing file yields the default; an existing file is always parsed, so its read or
     * parse errors are not replaced by the default.
     */
    override fun <T : Any> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T {
        return if (fileExists(fileName)) {
            readJsonFile(fileName, type)
        } else {
            defaultIfFileNotExists
        }
    }

    override fun compressBitmapAndSave(currentView: Bitmap, fileNameDatePattern: String): Uri? {
        val bytes = ByteArrayOutputStream()
        // Encodes the whole bitmap in memory as JPEG, with 93 as the quality on the 0–100 scale,
        // before any file is opened.
        currentView.compress(Bitmap.CompressFormat.JPEG, 93, bytes)
        val dateFormat = SimpleDateFormat(fileNameDatePattern, Locale.getDefault())
        // The name is the current time in the caller's pattern, so two saves within one formatted
        // time unit share a name and the later one replaces the earlier.
        val file = File(rootDir, "${dateFormat.format(Date())}.jpg")
        try {
            FileOutputStream(file).use { f ->
                f.write(bytes.toByteArray())
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Could not find file!", e)
            return null
        }

        return getUriForFile(file)
    }

    override fun getUriForFile(fileName: String): Uri =
        getUriForFile(getFile(fileName))

    override fun getUriForFile(file: File): Uri {
        // FileProvider builds a content Uri under the app's authority and throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        val authority = FileUtils.getFileProviderAuthority()
        return FileProvider.getUriForFile(context, authority, file)
    }

    override fun canWrite(): Boolean = rootDir.canWrite()

    override fun canRead(): Boolean = rootDir.canRead()

    override fun copyToRecursively(
        to: FileDirectory,
        overwrite: Boolean,
        onError: (File, IOException) -> OnErrorAction
    ) {
        // Copies the contents of rootDir into the target's rootDir; onError decides for each
        // failure whether to skip or stop.
        rootDir.copyRecursively(to.rootDir, overwrite, onError)
    }

    override fun moveToRecursively(
        to: FileDirectory,
        overwrite: Boolean,
        onError: (File, IOException) -> OnErrorAction
    ) {
        // Set by any reported error, even one the handler chose to skip, so the source is deleted
        // only after a copy with no errors at all.
        var failed = false
        copyToRecursively(to, overwrite) { file, e ->
            failed = true
            onError(file, e)
        }
        if (!failed) {
            rootDir.deleteRecursively()
        }
    }

    override fun getFile(fileName: String) = File(rootDir, fileName)

    override fun getFile(relativePath: File): File = File(rootDir, relativePath.path)

    override fun copyIntoThisDir(file: File, overwrite: Boolean) {
        // Only the file's name is kept, so the file lands directly under rootDir; without
        // overwrite, an existing target makes copyTo throw.
        file.copyTo(File(rootDir, file.name), overwrite = overwrite)
    }

    override fun renameFile(oldFileName: String, newFileName: String) {
        getFile(oldFileName).renameTo(getFile(newFileName))
    }

    override fun resolveDir(relative: String): File = rootDir.resolve(relative)

    override fun toStringListFiles(): String = toStringListFiles(",")

    override fun toStringListFiles(separator: String): String =
        rootDir.listFiles()?.joinToString(separator)?: ""

    /**
     * Loads the whole file to check its size and throws if the file does not exist.
     */
    override fun isFileEmpty(fileName: String) = readByteArrayFromFile(fileName).isEmpty()

    override fun toString(): String = rootDir.toString()
}
