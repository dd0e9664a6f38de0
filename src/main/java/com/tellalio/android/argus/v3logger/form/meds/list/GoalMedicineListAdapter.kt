/*
 * Feeds a RecyclerView a mixed list of medicine rows and picks each row's layout from the item's
 * type. Standard rows show a medicine with its dose and plus/minus buttons; other rows create a
 * new medicine or add the selected ones. Callers fill the list with clearItems, addItems, addItem
 * and removeAll, none of which calls a notify method, so refreshing the view is left to the
 * caller. Plus/minus clicks write the new dose into the shown text and into the
 * StandardGoalMedicineListItem, whose modifiedObservable then reports the edit.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.CellMedicineGoalListItemBinding
import com.tellalio.android.argus.exceptions.UnknownViewTypeException
import com.tellalio.android.argus.v3logger.form.meds.goal.StandardGoalMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.AddSelectedMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemType

class GoalMedicineListAdapter(
        private val onAddNewItemClick: OnAddNewMedicineClickListener,
        private val onAddSelectedClick: () -> Unit = {}
) : RecyclerView.Adapter<ViewHolder>() {

    private val items: MutableList<MedicineListItem> = mutableListOf()



    init {
        // Ids come from each item's id, so items in the list need distinct ids for RecyclerView to
        // keep views and animations matched to rows.
        setHasStableIds(true)
    }

    // The view type is the item's type field, as returned by getItemViewType; any other value
    // throws.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        MedicineListItemType.STANDARD -> createStandardViewHolder(parent)
        MedicineListItemType.CREATE_NEW -> createCreateNewMedicineViewHolder(parent)
        MedicineListItemType.ADD_SELECTED -> createAddSelectedViewHolder(parent)
        else -> throw UnknownViewTypeException()
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    private fun createAddSelectedViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_medicine_add_selected_list_item, parent, false)
        return AddSelectedItemViewHolder(itemView).apply {
            addSelectedView.setOnClickListener {
                onAddSelectedClick()
            }
        }
    }

    private fun createCreateNewMedicineViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_medicine_create_new_medicine_list_item, parent, false)
        return CreateNewMedicineItemViewHolder(itemView).apply {
            createNewMedicineView.setOnClickListener {
                onAddNewItemClick.onAddNewItemClick()
            }
        }
    }
 
    private fun createStandardViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<CellMedicineGoalListItemBinding>(
                inflater,
                R.layout.cell_medicine_goal_list_item,
                parent,
                false)

        // Listeners are set once per holder and find the item through adapterPosition at click
        // time, so a recycled holder edits whichever row it currently shows.
        return StandardItemViewHolder(binding.root).apply {
            plus.setOnClickListener {
                // Reads the dose back from the shown text, so the text must parse as a Double;
                // bindStandardItem writes it with Double.toString, e.g. "2.0" becomes "3.0".
                val value = pillsDosage.text.toString().toDouble()
                val newValue = value + 1
                pillsDosage.text = newValue.toString()
 
                val medicineItem = items[adapterPosition] as StandardGoalMedicineListItem
                // Setting a different dose marks the item modified, which emits on its
                // modifiedObservable.
                medicineItem.dose = newValue
            }

            minus.setOnClickListener {
                val value = pillsDosage.text.toString().toDouble()
                val newValue = value + (-1)
                // Stops at zero: from 0.0 the result -1.0 is dropped and neither text nor item
                // changes, while 1.0 goes to 0.0.
                if (newValue >= 0) {
                    pillsDosage.text = newValue.toString()

                    val medicineItem = items[adapterPosition] as StandardGoalMedicineListItem
                    medicineItem.dose = newValue
                }
            }
        }
    }

    // CREATE_NEW rows need no binding; their click listener was set when the holder was created.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (item.type == MedicineListItemType.STANDARD) {
            bindStandardItem(holder as StandardItemViewHolder, position)
        } else if (item.type == MedicineListItemType.ADD_SELECTED) {
            bindAddSelectedItem(holder as AddSelectedItemViewHolder, position)
        }
    }

    private fun bindAddSelectedItem(addSelectedItemViewHolder: AddSelectedItemViewHolder, position: Int) {
        val item = items[position] as AddSelectedMedicineListItem
        with (addSelectedItemViewHolder.itemView) {
            // GONE rather than INVISIBLE, so a hidden row takes no space.
            visibility = if (item.visible) View.VISIBLE else View.GONE
        }
    }

    private fun bindStandardItem(holder: StandardItemViewHolder, position: Int) {
        val item = items[position] as StandardGoalMedicineListItem
        val medicine = item.medicine
        // Changes the Medicine object itself: "Name (extra)" becomes "Name\n(extra)", putting the
        // bracket part on a second line. Later binds find no " (" left, so the name stays as it
        // is. A null name throws.
        if (medicine.name!!.contains("(")) {
            medicine.name = medicine.name!!.replace(" (", "\n(")
        }

        holder.medicineName.text = medicine.name


        holder.let {
            it.medicineUnits.text = "(${medicine.dosage} ${medicine.units})"
            it.pillsDosage.text = item.dose.toString()

            // Hides the divider only on the row three from the end; e.g. with 5 items, position 2
            // has none.
            it.separator.visibility = if (position != itemCount - 3) View.VISIBLE else View.GONE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int = items.size

    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<MedicineListItem>) {
        this.items.addAll(items)
    }

    fun addItem(item: MedicineListItem) {
        items.add(item)
    }

    // Returns a copy of the list, so callers can't reorder or resize the adapter's list through
    // it, though the items themselves are shared.
    fun getMedicineItems(): List<MedicineListItem> {
        return items.toList()
    }

    // Matches by equals, which for standard items compares only the medicine, so an item with the
    // same medicine is removed whatever its dose.
    fun removeAll(items: List<MedicineListItem>) {
        this.items.removeAll(items)
    }

    class StandardItemViewHolder(itemView: View) : ViewHolder(itemView) {
        var medicineName: TextView = itemView.findViewById(R.id.cell_medicine_name)
        var medicineUnits: TextView = itemView.findViewById(R.id.cell_medicine_units)
        var separator: View = itemView.findViewById(R.id.separator)

        /**
         * Plus, minus and the value text sit inside the cell_medicine_dosage view and are looked
         * up within it.
         */
        var plus: ImageView = itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<ImageView>(R.id.plus)
        var minus: ImageView = itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<ImageView>(R.id.minus)

        var pillsDosage: TextView = 
                itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<TextView>(R.id.value)
    }

    // This nested class, not the top-level one of the same name, is what
    // createCreateNewMedicineViewHolder builds; it keeps only the create-new view.
    class CreateNewMedicineItemViewHolder(itemView: View) : ViewHolder(itemView) {
        var createNewMedicineView: View = itemView.findViewById(com.cyvoria.glucosebuddyfree.R.id.create_new)
    }

    class AddSelectedItemViewHolder(itemView: View) : ViewHolder(itemView) {
        var addSelectedView: View = itemView.findViewById(R.id.add_selected)
    }
}
