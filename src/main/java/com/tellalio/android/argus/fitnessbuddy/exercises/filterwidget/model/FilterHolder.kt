/*
 * Contract for a store of selected filter names grouped by category, where filters can be added,
 * replaced or removed singly or by category, and everything reset.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

interface FilterHolder {

    fun setupCategories(categories: List<String>)

    fun getFiltersByCategory(category: String): List<String>
    fun addFilter(category: String, filter: String)

    fun setFilter(category: String, filter: String)

    fun removeFilterFromCategory(category: String, name: String)

    fun removeFiltersFromCategory(category: String)

    fun newSession()

    fun clear()

}
