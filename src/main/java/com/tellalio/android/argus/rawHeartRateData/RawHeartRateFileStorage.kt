/*
 * Keeps raw payloads that still need sending in one JSON file and rewrites the whole list on each
 * add or remove. Every change reads the current list first, so a file that can't be read, or that
 * parses to null, counts as empty and is then overwritten.
 */
package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import java.io.IOException

class RawHeartRateFileStorage : RawHeartRateStorage {

    companion object {
        private const val RAW_HEART_RATE_STORAGE_FILE_NAME = "rawHeartRateData"
        private const val LOG_TAG = "RawHeartRateFileStorage"
    }

    private val filesStorage: FileDirectory = FileDirectoryImpl()

    /**
     * If the file is missing, it is created holding just this payload; otherwise the payload is
     * appended after the stored ones.
     */
    override fun addRawData(rawData: RawHeartRateData) {
        if (storageFileExists()) {
            val existingRawData: RawHeartRateDataList = restoreAllRawDataOrDefault()
            writeToStorageFile(RawHeartRateDataList(existingRawData.list + rawData))
        } else {
            createAndWriteToStorageFile(RawHeartRateDataList(rawData))
        }
    }

    override fun removeRawData(rawData: RawHeartRateData) {
        if (storageFileExists()) {
            val existingRawData: RawHeartRateDataList = restoreAllRawDataOrDefault()
            // minus drops only the first content-equal entry, so with A, B, A stored, removing A
            // leaves B, A; nothing happens when the file is missing.
            val listMinusRemovedData = existingRawData.list.minus(rawData)
            writeToStorageFile(RawHeartRateDataList(listMinusRemovedData))
        }
    }

    override fun restoreAllRawDataOrDefault(): RawHeartRateDataList {
        return if (storageFileExists()) {
            restoreAllRawData()
        } else {
            return RawHeartRateDataList()
        }
    }

    private fun createAndWriteToStorageFile(dataToStore: RawHeartRateDataList) {
        filesStorage.createJsonFile(RAW_HEART_RATE_STORAGE_FILE_NAME, dataToStore)
    }

    private fun writeToStorageFile(dataToStore: RawHeartRateDataList) {
        filesStorage.writeJsonToFile(RAW_HEART_RATE_STORAGE_FILE_NAME, dataToStore)
    }

    private fun restoreAllRawData() : RawHeartRateDataList {
        // An IOException yields an empty list instead of failing the caller.
        return try {
            val data: RawHeartRateDataList? = filesStorage.readJsonFile(RAW_HEART_RATE_STORAGE_FILE_NAME, RawHeartRateDataList::class.java)
            return data ?: RawHeartRateDataList()
        } catch (e: IOException) {
            RawHeartRateDataList()
        }
    }

    private fun storageFileExists(): Boolean = filesStorage.fileExists(RAW_HEART_RATE_STORAGE_FILE_NAME)
}
