/*
 * Creates OkHttp disk caches in two subdirectories of the app cache directory, one for API
 * responses and one named for Picasso. Both public factories follow the same path. They resolve
 * and create the directory, size the cache at 2% of the volume's total space clamped to 5–100 MB,
 * and pass the directory and size to okhttp3.Cache.
 */
package com.tellalio.android.argus.api

import android.content.Context
import android.os.StatFs

import java.io.File

import kotlin.math.max
import kotlin.math.min

import okhttp3.Cache

object OkHttpCacheGenerator {

    private const val MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024 // 100 MB
    private const val MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024 // 5 MB

    private const val PICASSO_CACHE = "picasso-cache"
    private const val API_CACHE = "api-cache"

    private fun apiCacheDir(context: Context): File {
        return createCacheFile(context, API_CACHE)
    }

    @JvmStatic
    private fun defaultCacheDir(context: Context): File {
        return createCacheFile(context, PICASSO_CACHE)
    }

    private fun createCacheFile(context: Context, cacheDir: String): File {
        val cache = File(context.applicationContext.cacheDir, cacheDir)
        // The result of mkdirs is not checked; if the directory is still missing, StatFs below can
        // throw and the minimum size is used.
        if (!cache.exists()) {
            cache.mkdirs()
        }
        return cache
    }

    @JvmStatic
    private fun calculateDiskCacheSize(dir: File): Long {
        var size = MIN_DISK_CACHE_SIZE.toLong()
        // Example: a 64 GB volume gives about 1.3 GB, which is clamped to 100 MB, while a 200 MB
        // volume gives 4 MB, which is raised to 5 MB.
        try {
            val statFs = StatFs(dir.absolutePath)
            // blockCount times blockSize is the total size of the volume, not its free space,
            // despite the variable name.
            val available = statFs.blockCount.toLong() * statFs.blockSize.toLong()
            // Target 2% of the total space.
            size = available / 50
        } catch (ignored: IllegalArgumentException) {
        }
        // Bound inside min/max size for disk cache.
        return max(min(size, MAX_DISK_CACHE_SIZE.toLong()), MIN_DISK_CACHE_SIZE.toLong())
    }

    @JvmStatic
    fun createApiCache(context: Context): Cache {
        val cacheDir = apiCacheDir(context)
        val cacheSize = calculateDiskCacheSize(cacheDir)
        return Cache(cacheDir, cacheSize)
    }

    @JvmStatic
    fun createDefaultCache(context: Context): Cache {
        val cacheDir = defaultCacheDir(context)
        val cacheSize = calculateDiskCacheSize(cacheDir)
        return Cache(cacheDir, cacheSize)
    }
}
