package com.tellalio.android.argus.ads

/**
 * Wraps a value sent through LiveData so that it is acted upon once: the first
 * [getContentIfNotHandled] takes it, later ones get null; [peekContent] reads it without taking it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
