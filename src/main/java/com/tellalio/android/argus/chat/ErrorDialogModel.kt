package com.tellalio.android.argus.chat

/**
 * An error dialog to show: its message and an optional title.
 */
data class ErrorDialogModel(val text: String, val title: String = "") {

    val isTextNotEmpty: Boolean
        get() = text.isNotEmpty()

    val isTitleNotEmpty: Boolean
        get() = title.isNotEmpty()
}
