/*
 * Unchecked exception that takes no arguments and always carries the message "Unknown view type.".
 */
package com.tellalio.android.argus.exceptions

class UnknownViewTypeException : RuntimeException("Unknown view type.")
