/*
 * Holds a category row's title text and nested course list, looked up once per holder so binds
 * skip repeated findViewById calls.
 */
package com.tellalio.android.argus.education

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R

class EduLibArticleCategoryViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.title)
    val articleTopicListView: RecyclerView = itemView.findViewById(R.id.articleTopicListView)
}
