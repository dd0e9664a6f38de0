/*
 * Whether a segment frame is drawn plain or tinted red for deleting.
 */
package com.tellalio.android.foodlenslibrary.views

enum class SegmentViewMode {
    NORMAL, DELETE
}
