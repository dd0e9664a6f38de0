/*
 * Declares an empty interface that the header-building implementation implements.
 */
package com.tellalio.android.argus.api

interface HeadersFactory {
}
