/*
 * Common base for carousel entries: an image URL plus the view type the adapter switches on.
 */
package com.tellalio.android.argus.heart_rate_details

abstract class ArticlesCarouselItem(
    val image: String,
    val viewType: Int
)
