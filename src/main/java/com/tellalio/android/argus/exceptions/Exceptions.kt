/*
 * Message texts that DetermineExceptionServiceImpl compares by exact equality.
 */
package com.tellalio.android.argus.exceptions

object Exceptions {
    const val RETRY_SEND_RAW_DATA_FAILED_EXCEPTION_TEXT = "retrySendRawData failed"
    const val SEND_RAW_DATA_EXCEPTION_TEXT = "Failed to upload"
}
