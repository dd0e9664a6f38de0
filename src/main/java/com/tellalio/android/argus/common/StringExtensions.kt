/*
 * Case-insensitive substring check, e.g. "Squat".containsIgnoreCase("SQU") is true.
 */
package com.tellalio.android.argus.common

fun String.containsIgnoreCase(string: String) = contains(string, true)
