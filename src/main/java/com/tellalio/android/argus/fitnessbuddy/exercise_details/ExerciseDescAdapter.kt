package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R

class ExerciseDescAdapter(
    var context: Context,
    // description lines of the exercise
    var desc: List<String>
) : RecyclerView.Adapter<ExerciseDescAdapter.DescriptionViewHolder>() {
    /**
     * Shared by all rows and overwritten on each bind, so it only holds the value for the most
     * recently bound row.
     */
    var count = 0


    /**
     * Populates a row with the description line at the given position
     *
     * @param holder   holds the instance cell items by the use of which the item can be updated
     * @param position item number corresponding to the index in the array list
     */
    override fun onBindViewHolder(holder: DescriptionViewHolder, position: Int) {
        bindCategories(holder, desc[position], position)
    }

    /**
     * Creates a new row cell for an item of the description list
     *
     * @param parent   reference to the recycle view, to get the context
     * @return RecyclerView instance
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DescriptionViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.cell_exercise_desc, parent, false)
        return DescriptionViewHolder(v)
    }

    override fun getItemCount(): Int {
        return desc.size
    }

    /**
     * Set value in different cell items
     *
     * @param holder   holds the instance cell items by the use of which the item can be updated
     * @param desc     description line to show
     * @param position item number corresponding to the index of the array list
     */
    private fun bindCategories(holder: DescriptionViewHolder, desc: String, position: Int) {
        holder.workoutDesc.text = desc
        // set top separater
        count = position
        // Line numbers are 1-based: position 0 shows "1". With three lines, the last row gets
        // count 3, which equals desc.size.
        count = count + 1
        holder.topSeparater.visibility = View.INVISIBLE
        holder.topSeparater.visibility = if (position > 0) View.VISIBLE else View.GONE

        // set bottom separater
        holder.bottomSeparater.visibility = View.VISIBLE
        // Only the last row hides its bottom separator. INVISIBLE keeps its space, while the first
        // row's top separator uses GONE and takes none.
        holder.bottomSeparater.visibility = if (count == this.desc.size) View.INVISIBLE else View.VISIBLE

        // set the line number
        holder.count.text = count.toString()
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never reuses a
     * holder for a row at another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class DescriptionViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        // cell items
        var workoutDesc: TextView
        var count: TextView
        var topSeparater: View
        var bottomSeparater: View

        // set views to the cell item
        init {
            workoutDesc = mView.findViewById(R.id.exercise_description)
            count = mView.findViewById(R.id.descCount)
            bottomSeparater = mView.findViewById(R.id.bottomSeparater)
            topSeparater = mView.findViewById(R.id.topSeparater)
        }
    }
}
