/*
 * Caches the three views of a create-new-medicine row, looking each up once when the holder is
 * built so binding needn't search again; each lookup assumes the inflated layout has that id.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyvoria.glucosebuddyfree.R

class CreateNewMedicineItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var createNewMedicineView: View = itemView.findViewById(R.id.create_new)
    var darkenLayout: View = itemView.findViewById(R.id.darkenLayout)
    var disableEditLayout: View = itemView.findViewById(R.id.disableEditLayout)

}
