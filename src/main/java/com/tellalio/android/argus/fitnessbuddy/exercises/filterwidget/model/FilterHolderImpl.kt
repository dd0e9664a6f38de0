/*
 * Keeps selected filter names in a map from category to a mutable list, creating an empty list on
 * demand, so reads through getFiltersByCategory never see null; newSession and clear both wipe the
 * whole map.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

class FilterHolderImpl : FilterHolder {

    private val holder = mutableMapOf<String, MutableList<String>>()

    /**
     * Categories that already exist keep their current filters, so calling this twice does not
     * lose selections.
     */
    override fun setupCategories(categories: List<String>) {
        categories.forEach { category ->
            if (holder[category] == null) {
                holder[category] = mutableListOf()
            }
        }
    }

    /**
     * Returns the live backing list, so later addFilter or setFilter calls on the same category
     * show up in it.
     */
    override fun getFiltersByCategory(category: String): List<String> {
        if (holder[category] == null) {
            holder[category] = mutableListOf()
        }
        return holder[category]!!
    }

    /**
     * No duplicate check: adding "barbell" twice leaves it in the list twice.
     */
    override fun addFilter(category: String, filter: String) {
        if (holder[category] == null) {
            holder[category] = mutableListOf(filter)
        } else {
            holder[category]!!.add(filter)
        }
    }

    /**
     * Replaces whatever the category held with exactly one filter.
     */
    override fun setFilter(category: String, filter: String) {
        if (holder[category] == null) {
            holder[category] = mutableListOf()
        }
        holder[category]?.clear()
        holder[category]?.add(filter)
    }

    /**
     * Removes only the first matching entry, and does nothing when the category or name is absent.
     */
    override fun removeFilterFromCategory(category: String, name: String) {
        holder[category]?.remove(name)
    }

    /**
     * Drops the category key itself, so a later getFiltersByCategory recreates it empty.
     */
    override fun removeFiltersFromCategory(category: String) {
        holder.remove(category)
    }

    override fun newSession() {
        clear()
    }

    override fun clear() {
        holder.clear()
    }
}
