/*
 * Shows a list that mixes medicine rows with a row for creating a new medicine, and routes taps,
 * dosage buttons and swipes to the listeners passed in. Callers fill and change the backing list
 * through the add and remove methods. Those methods do not notify the RecyclerView, so the caller
 * must then call a notify method. On each bind, the adapter lays out the dosage view for the row
 * and sets its tutorial overlay from the item's focus state. Swipe-to-delete is set up only once
 * the adapter is attached to a RecyclerView.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.databinding.CellMedicineListItemBinding
import com.tellalio.android.argus.exceptions.UnknownViewTypeException
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemType
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.TutorialFocus

/**
 * Only the add-new listener must be given; the other callbacks default to no-op implementations.
 */
class MedicineListAdapter(private val onMenuClickListener: OnMedicineItemMenuClickListener = OnMedicineItemMenuClickListener.Empty(),
                          private val onMedicineItemSwiped: (StandardMedicineListItem) -> Unit = {},
                          private val dosageEditListener: DosageEditListener = DosageEditListener.Empty(),
                          private val onAddNewItemClick: OnAddNewMedicineClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Single source for ids, view types and binding, all read by adapter position.
    private val items = mutableListOf<MedicineListItem>()

    init {
        // RecyclerView rejects this change once the adapter has observers, so it is set in init;
        // ids then come from getItemId.
        setHasStableIds(true)
    }

    // viewType is whatever getItemViewType returned from the item's type, so any other value
    // throws UnknownViewTypeException.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MedicineListItemType.STANDARD -> createStandardViewHolder(parent)
            MedicineListItemType.CREATE_NEW -> createCreateNewMedicineViewHolder(parent)
            else -> throw UnknownViewTypeException()
        }
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    // Listeners are set once per holder and read adapterPosition at click time, so a recycled
    // holder reports the item it is currently showing.
    private fun createStandardViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemBinding: CellMedicineListItemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.cell_medicine_list_item,
                parent, false)
        val itemViewHolder = StandardItemViewHolder(itemBinding.root)
        itemViewHolder.menuButton.setOnClickListener { handleOnMenuClick(itemViewHolder) }
        itemViewHolder.plusFixedDosage.setOnClickListener { handlePlusDosageClick(itemViewHolder) }
        itemViewHolder.minusFixedDosage.setOnClickListener { handleMinusDosageClick(itemViewHolder) }
        itemViewHolder.flexibleDosage.setOnClickListener { handleOnFlexibleDosageClick(itemViewHolder) }
        return itemViewHolder
    }

    private fun createCreateNewMedicineViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_medicine_create_new_medicine_list_item, parent, false)
        val itemViewHolder = CreateNewMedicineItemViewHolder(itemView)
        // The create-new row carries no medicine, so its click passes nothing.
        itemViewHolder.createNewMedicineView.setOnClickListener { onAddNewItemClick.onAddNewItemClick() }
        return itemViewHolder
    }

    private fun handleOnFlexibleDosageClick(itemViewHolder: StandardItemViewHolder) {
        // Only standard holders wire this handler, so the cast inside getMedicine matches the item
        // at that position.
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFlexibleDosageClick(medicine)
    }

    private fun handleOnMenuClick(itemViewHolder: StandardItemViewHolder) {
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        onMenuClickListener.onMenuClick(medicine)
    }

    private fun handlePlusDosageClick(itemViewHolder: StandardItemViewHolder) {
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFixedDosagePlusClick(medicine)
    }

    private fun handleMinusDosageClick(itemViewHolder: StandardItemViewHolder) {
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFixedDosageMinusClick(medicine)
    }

    // The holder cast matches because onCreateViewHolder built it from the same item type; items
    // of any other type are left unbound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item.type == MedicineListItemType.STANDARD) {
            bindStandardItem(holder as StandardItemViewHolder, position)
        } else if (item.type == MedicineListItemType.CREATE_NEW) {
            bindCreateNewItem(holder as CreateNewMedicineItemViewHolder, position)
        }
    }

    private fun bindCreateNewItem(holder: CreateNewMedicineItemViewHolder, position: Int) {
        val item = items[position]
        bindTutorialFocus(item, holder)
    }

    // NORMAL hides both overlays, FOCUSED leaves the row undimmed but still blocks edits, and
    // DARKENED shows both; any other value leaves the views as they were.
    private fun bindTutorialFocus(item: MedicineListItem, holder: CreateNewMedicineItemViewHolder) {
        if (item.tutorialFocus == TutorialFocus.NORMAL) {
            holder.darkenLayout.visibility = View.GONE
            holder.disableEditLayout.visibility = View.GONE
        } else if (item.tutorialFocus == TutorialFocus.FOCUSED) {
            holder.darkenLayout.visibility = View.GONE
            holder.disableEditLayout.visibility = View.VISIBLE
        } else if (item.tutorialFocus == TutorialFocus.DARKENED) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE
        }
    }

    // A name containing " (" is split onto two lines, for example "Aspirin (100mg)" shows as
    // "Aspirin" then "(100mg)"; "A(b)" contains "(" but has no " (", so it is unchanged.
    private fun bindStandardItem(holder: StandardItemViewHolder, position: Int) {
        val item = items[position] as StandardMedicineListItem

        val medicine = GoalMedicineWrapper(item.medicine)

        if (medicine.getName().contains("("))
            medicine.setName(medicine.getName().replace(" (", "\n("))

        holder.medicineName.text = medicine.getName()
        bindDosage(medicine, holder)
        bindTutorialFocus(item, holder)
    }

    // A new ItemTouchHelper is attached on every attach to a RecyclerView.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setupSwipeToDelete(recyclerView)
    }

    // The swipe handler gets the swiped position, acts only on standard medicine rows and ignores
    // the create-new row; the second lambda supplies each holder's R.id.background view, and
    // swipes run toward START.
    private fun setupSwipeToDelete(recyclerView: RecyclerView) {
        val itemTouchHelperCallback = SimpleItemTouchHelperCallback<RecyclerView.ViewHolder>(
                { position ->
                    val item = items[position]
                    if (item is StandardMedicineListItem) {
                        remove(item)
                        // The item is already gone from the list, so notify by its former position
                        notifyItemRemoved(position)
                        // The callback runs after removal and notification, so a caller reading
                        // getItems no longer sees the item.
                        onMedicineItemSwiped(item)
                    }
                },
                { it.itemView.findViewById<ViewGroup>(R.id.background) },
                ItemTouchHelper.START
        )

        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    // Priority runs dots focus, then name focus, then a darkened lock, then normal. For example,
    // tutorialFocus DARKENED with dotsTutorialFocus FOCUSED takes the dots branch. The raised part
    // gets elevation 1 and the other part 0, and the swipe background is shown only in the normal
    // state.
    private fun bindTutorialFocus(item: StandardMedicineListItem, holder: StandardItemViewHolder) {
        val lockViewFocus = item.tutorialFocus == TutorialFocus.DARKENED || item.dotsTutorialFocus == TutorialFocus.DARKENED
        val raiseMedicineName = item.tutorialFocus == TutorialFocus.FOCUSED
        val raiseDots = item.dotsTutorialFocus == TutorialFocus.FOCUSED

        if (raiseDots) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE
            holder.medicineNameDosageContainer.elevation = 0f
            holder.menuButtonLayout.elevation = 1f
            holder.swipeBackground.visibility = View.GONE
        } else if (raiseMedicineName) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE
            holder.medicineNameDosageContainer.elevation = 1f
            holder.menuButtonLayout.elevation = 0f
            holder.swipeBackground.visibility = View.GONE
        } else if (lockViewFocus) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE
            holder.medicineNameDosageContainer.elevation = 0f
            holder.menuButtonLayout.elevation = 0f
            holder.swipeBackground.visibility = View.GONE
        } else {
            holder.darkenLayout.visibility = View.GONE
            holder.medicineNameDosageContainer.elevation = 0f
            holder.menuButtonLayout.elevation = 0f
            holder.disableEditLayout.visibility = View.GONE
            holder.swipeBackground.visibility = View.VISIBLE
        }
    }

    // A missing dosage type shows the update-your-dosage prompt; "Fixed" fills the value TextView
    // inside fixedDosage, "Flexible" fills flexibleDosage, and any other type changes nothing.
    private fun bindDosage(medicine: GoalMedicineWrapper, holder: StandardItemViewHolder) {
        if (medicine.hasDosageType()) {
            if (medicine.dosageType == "Fixed") {
                holder.fixedDosage.findViewById<TextView>(R.id.value).text = medicine.getDosage().toString()
                makeFixedDosageVisible(holder)
            } else if (medicine.dosageType == "Flexible") {
                holder.flexibleDosage.text = medicine.getDosage().toString() + ""
                makeFlexibleDosageVisible(holder)
            }
        } else {
            makeUpdateYourDosageVisible(holder)
        }
    }

    private fun makeUpdateYourDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.GONE
        holder.flexibleDosage.visibility = View.GONE
        holder.updateYourDosage.visibility = View.VISIBLE
    }

    private fun makeFlexibleDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.GONE
        holder.flexibleDosage.visibility = View.VISIBLE
        holder.updateYourDosage.visibility = View.GONE
    }

    private fun makeFixedDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.VISIBLE
        holder.flexibleDosage.visibility = View.GONE
        holder.updateYourDosage.visibility = View.GONE
    }

    // Throws ClassCastException if the position holds anything other than a
    // StandardMedicineListItem.
    private fun getMedicine(position: Int) = (items[position] as StandardMedicineListItem).medicine

    override fun getItemViewType(position: Int) = items[position].type

    override fun getItemCount() = items.count()

    // The list mutators below change only the data, so each must be followed by a matching notify
    // call.
    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<MedicineListItem>) {
        this.items.addAll(items)
    }

    fun addItem(item: MedicineListItem) {
        this.items.add(item)
    }

    // Returns a copy, so later changes to the adapter do not show in it.
    fun getItems() = items.toList()

    fun removeAll(items: List<MedicineListItem>) {
        // Matches by equals and removes every element equal to one in the given list.
        this.items.removeAll(items)
    }

    fun remove(item: MedicineListItem) {
        this.items.remove(item)
    }

    // Compares by equals and notifies every matching position, so duplicates each get rebound.
    fun notifyItemChanged(medicine: Medicine) {
        items.forEachIndexed { idx, item ->
            if (item is StandardMedicineListItem) {
                if (item.medicine == medicine) {
                    notifyItemChanged(idx)
                }
            }
        }
    }

    // Finds the index by lookup, so the item must still be in the list; the swipe handler removes
    // first and so notifies by its saved position instead.
    fun notifyItemRemoved(medicine: MedicineListItem) {
        val idx = items.indexOf(medicine)
        notifyItemRemoved(idx)
    }
}
