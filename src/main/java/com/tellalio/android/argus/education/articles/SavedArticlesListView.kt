/*
 * Shows saved articles in the inherited list, greys each item's text, and swaps to the empty view
 * when there are none.
 */
package com.tellalio.android.argus.education.articles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R

class SavedArticlesListView(
    recyclerView: RecyclerView,
    val emptyView: View,
    onItemClick: ((EduLibArticle) -> Unit)
) : ArticlesListView(recyclerView, onItemClick) {

    override fun loadItems(items: MutableList<EduLibArticle>) {
        for (item in items) {
            item.setTextColor(R.color.grey_color)
        }
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE)
            // INVISIBLE keeps the list's layout space, whereas emptyView uses GONE.
            recyclerView.setVisibility(View.INVISIBLE)
        } else {
            emptyView.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
        }
        super.loadItems(items)
    }
}
