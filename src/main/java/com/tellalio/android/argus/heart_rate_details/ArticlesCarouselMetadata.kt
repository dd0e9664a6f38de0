/*
 * Result of mapping: the carousel's heading text and its ordered items.
 */
package com.tellalio.android.argus.heart_rate_details

data class ArticlesCarouselMetadata(
    val title: String,
    val items: List<ArticlesCarouselItem>
)
