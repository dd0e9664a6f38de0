/*
 * Lists food rows in the platform's two-line layout: name on top, calories below. Replacing items
 * redraws the whole list. Each bind computes a row's calories from the food's values and sends
 * clicks on that row to onItemClick.
 */
package com.tellalio.android.foodlenslibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Lists the picked and the recognised foods with their calories for the chosen servings; a click
 * on a row goes to [onItemClick].
 */
class ResultListAdapter(
        private val onItemClick: (ResultListBaseItem) -> Unit
) : RecyclerView.Adapter<ResultListAdapter.ViewHolder>() {

    var items: List<ResultListBaseItem> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row, with no per-item diff.
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val details: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val food = item.food
        // A food with no serving size counts with weight 1.0.
        val weight = food.servingSize?.servingWeight ?: 1.0
        holder.name.text = food.name
        // Calories are per-unit calories × serving weight × number of servings, rounded: 50 × 2.0
        // × 1.5 gives "150 cal".
        holder.details.text = "${(food.calories * weight * food.numberOfServings).roundToInt()} cal"
        // Set again on each bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
