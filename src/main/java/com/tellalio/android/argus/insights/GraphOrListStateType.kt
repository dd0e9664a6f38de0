/*
 * Selects which GraphOrListState subclass create builds.
 */
package com.tellalio.android.argus.insights

enum class GraphOrListStateType {
    GRAPH, LIST
}
