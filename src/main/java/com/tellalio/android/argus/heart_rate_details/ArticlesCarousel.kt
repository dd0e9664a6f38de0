/*
 * View type codes that carousel items carry and the adapter switches on.
 */
package com.tellalio.android.argus.heart_rate_details

internal const val ARTICLE_ITEM_VIEW_TYPE = 0
internal const val SEE_MORE_ITEM_VIEW_TYPE = 1
