/*
 * Attaches its adapter to the RecyclerView when constructed and lets callers replace the whole
 * list through loadItems, which clears the adapter, refills it and then notifies it.
 */
package com.tellalio.android.argus.education

import androidx.recyclerview.widget.RecyclerView

class EduLibCoursesListView(recyclerView: RecyclerView, onItemClick: (EduLibCourse) -> Unit) {

    private val adapter: EduLibArticleCategoryListAdapter = EduLibArticleCategoryListAdapter(mutableListOf(), onItemClick)

    init {
        recyclerView.adapter = adapter
    }

    fun loadItems(items: List<EduLibArticleCategory>) {
        adapter.clearItems()
        adapter.addItems(items)
        adapter.notifyItemsChanged()
    }


}
