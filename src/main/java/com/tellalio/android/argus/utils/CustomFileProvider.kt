/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.tellalio.android.argus.utils

import androidx.core.content.FileProvider

class CustomFileProvider : FileProvider()
