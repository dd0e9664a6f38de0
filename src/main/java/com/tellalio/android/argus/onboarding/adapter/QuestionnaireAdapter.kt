/*
 * Renders the answer options of one IHRQuestion as selectable cells in a RecyclerView, reusing the
 * ViewHolder type from GBQuestionnaireFragment. Each bind first resets the cell to grey, then
 * paints it blue if its option's isSelected flag is set. Clicks are only forwarded to the
 * OnClickListener with the question, holder and position, so the listener must update the flags
 * and cause a rebind for the colours to change. Single-choice cells turn blue without the check
 * mark, while multiple-choice cells show it.
 */
package com.tellalio.android.argus.onboarding.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.onboarding.GBQuestionnaireFragment

class QuestionnaireAdapter(
        private val ihrQuestion: IHRQuestion,
        val items: ArrayList<GlucoseQuestionOption>,
        selectedSingleIndex:Int,
        val context: Context,
        private val mOnItemClickListener: OnClickListener
) : RecyclerView.Adapter<GBQuestionnaireFragment.ViewHolder>() {


    override fun onBindViewHolder(holder: GBQuestionnaireFragment.ViewHolder, position: Int) {

        holder.innerText?.text = items[position].text
        holder.innerText?.isSelected = false

        // Reset first because holders are recycled; without it, a cell could keep the colours of
        // the option it showed before.
        defaultGreyColor(holder)

         holder.mainView.setOnClickListener {

            mOnItemClickListener.setOnClickListener(ihrQuestion, holder, position)
        }

        val selected = items[position].isSelected
        // "single" and "multiple" both take the colour from the same flag, and any other type
        // stays grey from the reset above.
        if(ihrQuestion.type == "single"){
            if(selected){
                blueSelectedColor(holder, ihrQuestion)
            }else{
                defaultGreyColor(holder)
            }
        }

        if(ihrQuestion.type == "multiple"){
            if(items[position].isSelected)
                blueSelectedColor(holder, ihrQuestion)
            else
                defaultGreyColor(holder)
        }
    }

    fun blueSelectedColor(holder:GBQuestionnaireFragment.ViewHolder, ihrQuestion:IHRQuestion){
        ViewCompat.setBackgroundTintList(holder.mainView as View, ColorStateList.valueOf(context.resources.getColor(R.color.selected_gb_questionnaire)))
        holder.innerText.setTextColor(context.resources.getColor(R.color.white))
        // For "single" the blue tint alone marks the choice; every other type, "multiple"
        // included, also shows the check mark.
        if(ihrQuestion.type == "single"){
            holder.checkMark.visibility = View.GONE
        }else{
            holder.checkMark.visibility = View.VISIBLE
        }


    }

    fun defaultGreyColor(holder:GBQuestionnaireFragment.ViewHolder){
        ViewCompat.setBackgroundTintList(holder.mainView as View, ColorStateList.valueOf(context.resources.getColor(R.color.grey_color)))
        holder.innerText.setTextColor(context.resources.getColor(R.color.text_color))
        holder.checkMark.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GBQuestionnaireFragment.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_gb_questionnaire, parent, false)
        return GBQuestionnaireFragment.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The ID equals the position, so an option keeps its ID only while the list order stays
     * unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun interface OnClickListener {
        fun setOnClickListener(ihrQuestion: IHRQuestion, holder:GBQuestionnaireFragment.ViewHolder, position: Int)
    }
}
