/*
 * Caches the child views of one medicine row, found once when the holder is created, so binding
 * code can read them as fields instead of searching the layout again.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R

class StandardItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val medicineName: TextView = itemView.findViewById(R.id.cell_medicine_name)
    /**
     * The plus button is looked up inside the fixed-dosage container, so only that container's
     * subtree is searched for the id.
     */
    val plusFixedDosage: View = itemView.findViewById<View>(R.id.cell_medicine_fixed_dosage)
        .findViewById(R.id.plus)
    /**
     * This is the same container that the plus and minus lookups search.
     */
    val fixedDosage: View = itemView.findViewById(R.id.cell_medicine_fixed_dosage)
    val minusFixedDosage: View = itemView.findViewById<View>(R.id.cell_medicine_fixed_dosage)
        .findViewById(R.id.minus)
    val flexibleDosage: TextView = itemView.findViewById(R.id.cell_medicine_flexible_dosage)
    val updateYourDosage: TextView = itemView.findViewById(R.id.cell_medicine_update_your_dosage)
    val menuButton: View = itemView.findViewById(R.id.menuButton)
    val menuButtonLayout: View = itemView.findViewById(R.id.menuButtonLayout)
    val separator: View = itemView.findViewById(R.id.separator)
    val darkenLayout: View = itemView.findViewById(R.id.darkenLayout)
    val medicineNameDosageContainer: View = itemView.findViewById(R.id.medicineNameDosageContainer)
    val disableEditLayout: View = itemView.findViewById(R.id.disableEditLayout)
    val swipeBackground: View = itemView.findViewById(R.id.background)
}
