/*
 * Wraps a comment list; getIds returns their ids in the same order.
 */
package com.tellalio.android.argus.api.model

data class ChatComments(val comments: List<ChatComment>) {

    companion object {
        fun ChatComments.getIds(): List<String> {
            return comments.map { it.id }
        }
    }
}
