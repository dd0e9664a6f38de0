/*
 * Lists the user's traceable medicines so they can be picked and saved as tracked goals, with
 * swipe-to-delete and an empty state. The list is built from two sources: onResume draws it from
 * MedicineCache, and onViewCreated requests it from MedicineService, whose reply rebuilds it and
 * attaches swipe handling. Each standard item reports changes through its modifiedObservable into
 * modifiedItems. That list decides whether the trailing add-selected row is visible and is what
 * saveMedicines sends. An adapter data observer switches between the list and the empty view after
 * adapter changes.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.ioMaybe
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.list.GoalMedicineListAdapter
import com.tellalio.android.argus.v3logger.form.meds.list.OnAddNewMedicineClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.items.AddSelectedMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.CreateMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.view.XMLTypefaceButton
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * The hosting activity gets RESULT_OK after a save and RESULT_CANCELED on back, and may be
 * finished by either.
 */
class MedicineGoalListFragment : DisposableFragment() {
    lateinit var adapter: GoalMedicineListAdapter
    /**
     * Passed to saveMedicineDosesAsCheckIns; stays null when the fragment was created without
     * arguments, as newInstance() does.
     */
    private var defaultTimestamp: Long? = null

    /**
     * Items whose modified flag is currently true, each held at most once; emptied on every
     * rebuild and read by saveMedicines.
     */
    private val modifiedItems = mutableListOf<StandardGoalMedicineListItem>()
    private val listItemMapper = GoalMedicineListItemMapper.Default()
    private val medicineService: MedicineService = MedicineService.Default()
    /**
     * Holds the modifiedObservable subscriptions of the current items so a rebuild can drop them
     * before subscribing to the new ones.
     */
    private val itemModifiedDisposables = CompositeDisposable()
    /**
     * Kept so the previous helper can be detached before a new one is attached.
     */
    private var swipeToDeleteHelper: ItemTouchHelper? = null

    private val onMedicineModifiedChanged: (StandardGoalMedicineListItem) -> Unit = { item: StandardGoalMedicineListItem ->
        handleOnMedicineItemModified(item)
    }

    /**
     * Removing first and re-adding only when modified keeps each item in the list at most once.
     * The add-selected rows are then shown when any item is modified and hidden when none is, and
     * the adapter is notified only when a visibility actually has to flip.
     */
    private fun handleOnMedicineItemModified(item: StandardGoalMedicineListItem) {
        modifiedItems.remove(item)
        if (item.modified) {
            modifiedItems.add(item)
        }

        val addSelectedItems = getItems().filterIsInstance<AddSelectedMedicineListItem>()
        if (modifiedItems.isEmpty()) {
            if (addSelectedItems.any { it.visible }) {
                with(AddSelectedMedicineListItem) { addSelectedItems.hideAll() }
                // refreshMedicines appends AddSelectedMedicineListItem after every other item, so
                // this targets it: three medicines give five items added, and position 4 is
                // refreshed.
                notifyLastItemChanged()
            }
        } else {
            if (addSelectedItems.any { !it.visible }) {
                with(AddSelectedMedicineListItem) { addSelectedItems.showAll() }
                notifyLastItemChanged()
            }
        }
    }

    /**
     * Rebuilds the list from scratch. Old subscriptions and selections are dropped first,
     * otherwise items from the previous build could still add themselves to modifiedItems.
     * Medicines without a dosage are skipped. The order of standard rows, then the create row,
     * then the add-selected row is what notifyLastItemChanged relies on.
     */
    private fun refreshMedicines(medicines: List<Medicine>) {
        itemModifiedDisposables.clear()
        modifiedItems.clear()
        clearAllItems()
        listItemMapper.map(medicines.filter { it.dosage != null }).also { newItems ->
            newItems.forEach { item ->
                item.modifiedObservable
                    .subscribe(onMedicineModifiedChanged, logOnError)
                    .also { itemModifiedDisposables.add(it) }
                    .disposeOnDetach()
            }
            adapter.addItems(newItems)
            adapter.addItem(CreateMedicineListItem())
            adapter.addItem(AddSelectedMedicineListItem())
            // A full data-set change also makes EmptyStandardItemsObserver re-evaluate the empty
            // state.
            notifyItemsChanged()
        }
    }

    private fun notifyItemsChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun notifyLastItemChanged() {
        adapter.notifyItemRangeChanged(adapter.itemCount - 1, 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_goal_medicine_list, container, false)
        // Read before onViewCreated, so defaultTimestamp is set before the user can trigger a
        // save.
        initArguments()
        return view;
    }

    private fun initArguments() {
        // Bundle.getLong returns 0 when the key is absent; a null bundle leaves the field null.
        arguments?.let { args: Bundle ->
            defaultTimestamp = args.getLong(TIMESTAMP_KEY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the lateinit adapter must exist before requestAllMedicines and the later
        // onResume cache load use it.
        initMedsListing()
        hideKeyboard()
        initListeners()
        requestAllMedicines()
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
    }

    private fun initMedsListing() {
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.medsListing)
            .setLayoutManager(layoutManager)
        // The second lambda saves the current selection without finishing the activity.
        adapter = GoalMedicineListAdapter(
            object : OnAddNewMedicineClickListener {
                override fun onAddNewItemClick() {
                    startAddMedicineActivity()
                }
            },
            { saveMedicines(false) }
        )
        // Registered before any item is added, so later adapter notifications keep the empty view
        // and list visibility in step.
        adapter.registerAdapterDataObserver(EmptyStandardItemsObserver())
        requireView().findViewById<RecyclerView>(R.id.medsListing).setAdapter(adapter)
    }

    /**
     * Marks each modified medicine as a goal, then zips one update request per dose with a single
     * request that saves all doses as check-ins at defaultTimestamp. Maybe.zip emits only if every
     * source yields a value and completes empty if any source is empty, so the success and
     * completion handlers do the same work. Errors only log and hide the loader.
     */
    fun saveMedicines(shouldCloseActivity: Boolean = true) {
        showLoading()
        // A snapshot, so the handlers reset exactly the items that were sent.
        val selectedItems = modifiedItems.toList()
        selectedItems.forEach { it.medicine.trackAsGoal = true }
        // Map to Medicine Dose objects
        val doses = listItemMapper.mapToDoses(selectedItems)
        doses
            .map { dose: DoseOfMedicine -> medicineService.requestUpdateMedicine(dose.medicine).toMaybe() as Maybe<Any> }
            .toMutableList()
            // Request save medicine doses as check ins
            .plus(medicineService.saveMedicineDosesAsCheckIns(doses, defaultTimestamp, true).toMaybe()).let {
                Maybe.zip(it) { list: Array<out Any> ->
                    list
                }
            }
            .ioMaybe()
            .subscribe({ output: Array<out Any> ->
                // Success
                hideLoading()
                selectedItems.forEach { it.reset() }
                notifyItemsChanged()
                // The caller learns of the save even when the activity stays open, as with
                // shouldCloseActivity false.
                requireActivity().setResult(Activity.RESULT_OK, null)
                if (shouldCloseActivity) {
                    requireActivity().finish()
                }
            }, { throwable: Throwable ->
                // Error
                hideLoading()
                Log.e(throwable)
            }, {
                // onComplete
                hideLoading()
                selectedItems.forEach {
                    it.reset()
                }
                notifyItemsChanged()
                requireActivity().setResult(Activity.RESULT_OK, null)
                if (shouldCloseActivity) {
                    requireActivity().finish()
                }
            }).disposeOnDetach()
    }

    /**
     * Empty means no StandardGoalMedicineListItem is left; the create and add-selected rows don't
     * count.
     */
    private fun handleOnStandardItemsEmpty() {
        if (getStandardMedicineItems().isEmpty()) {
            onMedicinesEmpty()
        } else {
            onMedicinesNotEmpty()
        }
    }

    private fun getStandardMedicineItems(): List<StandardGoalMedicineListItem> {
        return getItems().filterIsInstance<StandardGoalMedicineListItem>()
    }

    private fun getItems() = adapter.getMedicineItems()

    private fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.custom_medicine)
            .setOnClickListener { startAddMedicineActivity() }

        requireView().findViewById<XMLTypefaceButton>(R.id.createMedicine)
            .setOnClickListener { startAddMedicineActivity() }
    }

    private fun startAddMedicineActivity() {
        AddOrEditGoalMedicineActivity.start(
            requireContext(),
            shouldOpenMedicineGoalListActivity = false
        )
    }

    /**
     * Runs after each server load; detaching the old helper first keeps a single helper on the
     * RecyclerView.
     */
    private fun setupSwipeToDelete() {
        swipeToDeleteHelper?.attachToRecyclerView(null)
        // Swipes toward START; the second lambda gives the callback each holder's R.id.background
        // view.
        swipeToDeleteHelper = ItemTouchHelper(
            SimpleItemTouchHelperCallback<RecyclerView.ViewHolder>(
                { position ->
                    val item = getItems().get(position)
                    // Only standard medicine rows are deleted; a swipe on the create or
                    // add-selected row sends no request.
                    if (item is StandardGoalMedicineListItem) {
                        deleteMedicineRequest(item.medicine.id)
                    }
                },
                { holder: RecyclerView.ViewHolder ->
                    holder.itemView.findViewById(R.id.background)
                },
                ItemTouchHelper.START
            )
        ).also { it.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.medsListing)) }
    }

    /**
     * Leaves without saving: the host activity gets RESULT_CANCELED and closes.
     */
    fun onBackPressed() {
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the fragment, such as after AddOrEditGoalMedicineActivity
        // closes, so newly added medicines appear.
        loadListFromCache()
    }

    private fun loadListFromCache() {
        // Only traceable medicines are shown; names are compared with !!, so every cached
        // traceable medicine needs a non-null name.
        val goalMedicines = MedicineCache.get().filter { medicine: Medicine -> medicine.isTraceable() }
        if (goalMedicines.isNotEmpty()) {
            goalMedicines.toMutableList().sortedWith { a: Medicine, b: Medicine ->
                a.name!!.compareTo(b.name!!, ignoreCase = true)
            }.let {
                refreshMedicines(it)
            }
        } else {
            // Only standard rows go; the create and add-selected rows stay in the adapter.
            clearStandardItems()
        }
    }

    /**
     * Deletes the medicine on the server and then its check-in, but only when the server reports
     * that it still exists; a missing medicine resolves to false. Either result reaches the
     * success handler, which reloads the list from the server.
     */
    private fun deleteMedicineRequest(medicineId: String?) {
        if (medicineId == null) return

        showLoading()

        medicineService.requestCheckMedicineExists(medicineId)
            .flatMap { exists: Boolean ->
                if (exists) {
                    medicineService.requestDeleteMedicine(medicineId).flatMap {
                        medicineService.deleteMedicineCheckInIfExists(
                            medicineId,
                            requireContext().applicationContext
                        )
                    }.compose(SchedulersHelper.computingSingle())
                } else {
                    Single.just(false)
                }
            }
            .subscribe({
                // Views are touched only while the activity is not finishing, since the reply can
                // arrive after the user has left.
                if (ContextUtils.isNotFinishing(activity)) {
                    hideLoading()
                    requestAllMedicines()
                }
            }, { e: Throwable ->
                if (ContextUtils.isNotFinishing(activity)) {
                    hideLoading()
                }
                Log.e("LOG_TAG", "On API request failure thrown exception!", e)
            })
            .disposeOnDetach()
    }

    /**
     * Loads traceable medicines from the server. An empty reply shows the empty state with the
     * separator hidden; otherwise the list is sorted, rebuilt and given swipe-to-delete. The
     * loader is hidden on both paths while the activity is still open.
     */
    private fun requestAllMedicines() {
        showLoading()
        medicineService.requestTraceableMedicines()
            .subscribe(
                { response: List<Medicine> ->
                    if (ContextUtils.isNotFinishing(activity)) {
                        if (response.isEmpty()) {
                            onRequestedMedicinesEmpty()
                        } else {
                            mutableListOf<Medicine>().addAll(response)

                            val goalMedicines: MutableList<Medicine> = mutableListOf()
                            goalMedicines.addAll(response)

                            if (goalMedicines.size > 0) {
                                // Case-insensitive: "zinc", "Aspirin", "Bisoprolol" sort as
                                // Aspirin, Bisoprolol, zinc.
                                goalMedicines.sortedWith { obj1: Medicine, obj2: Medicine ->
                                    obj1.name!!.compareTo(obj2.name!!, ignoreCase = true)
                                }.let {
                                    refreshMedicines(it)
                                }
                                setupSwipeToDelete()
                            } else {
                                onRequestedMedicinesEmpty()
                            }
                        }
                        hideLoading()
                    }
                }) { error: Throwable ->
                Log.e("TAG", "Exception while fetching all medicines " + error.message)
                if (ContextUtils.isNotFinishing(activity)) {
                    hideLoading()
                }
            }.disposeOnDetach()
    }

    /**
     * Used when the server returns nothing; unlike onMedicinesEmpty it also hides the separator
     * view.
     */
    private fun onRequestedMedicinesEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
        onMedicinesEmpty()
    }

    /**
     * Reached from the observer whenever no standard rows are left, so it can run repeatedly; each
     * run leaves the same visible state.
     */
    private fun onMedicinesEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.GONE
        clearStandardItems()

        requireView().findViewById<RelativeLayout>(R.id.emptyView).also {
            it!!.visibility = View.VISIBLE
        }
    }

    /**
     * Both separators and the empty view are hidden so only the list shows.
     */
    private fun onMedicinesNotEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.VISIBLE
    }

    private fun clearAllItems() {
        adapter.clearItems()
    }

    private fun clearStandardItems() {
        adapter.removeAll(getStandardMedicineItems())
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).also {
            it.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).also {
            it.visibility = View.GONE
        }
    }

    /**
     * Rechecks emptiness after full, removal and change notifications. Insertions are not
     * overridden, so newly added rows rely on the notifyDataSetChanged in refreshMedicines.
     */
    inner class EmptyStandardItemsObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            super.onItemRangeChanged(positionStart, itemCount, payload)
            handleOnStandardItemsEmpty()
        }
    }


    companion object {
        fun newInstance(): MedicineGoalListFragment {
            return MedicineGoalListFragment()
        }

        /**
         * The timestamp is stored under TIMESTAMP_KEY and read back by initArguments into
         * defaultTimestamp.
         */
        fun newInstance(timestamp: Long): MedicineGoalListFragment {
            return newInstance().also {
                it.arguments = bundleOf(TIMESTAMP_KEY to timestamp)
            }
        }

        private const val TIMESTAMP_KEY = "TIMESTAMP_KEY"
    }
}
