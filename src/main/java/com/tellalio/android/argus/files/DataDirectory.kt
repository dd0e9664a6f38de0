/*
 * FileDirectoryImpl rooted at Environment.getDataDirectory(), passed through nullableResolve with
 * the optional relativePath; the context defaults to the one from AppContextProvider.
 */
package com.tellalio.android.argus.files

import android.content.Context
import android.os.Environment
import com.tellalio.android.argus.utils.AppContextProvider
import java.io.File

class DataDirectory(
    context: Context = AppContextProvider.getContext(),
    relativePath: File? = null,
) : FileDirectoryImpl(
    context = context,
    rootDir = Environment.getDataDirectory().nullableResolve(relativePath)
)
