/*
 * FileDirectoryImpl rooted at the app's cache directory, taken from the application context by
 * default.
 */
package com.tellalio.android.argus.files

import android.content.Context
import com.tellalio.android.argus.utils.AppContextProvider

class CacheDirectory(
    context: Context = AppContextProvider.getContext(),
) : FileDirectoryImpl(
    rootDir = context.cacheDir,
)
