/*
 * Loads the medicine list from MedicineCache when it is ready, or from MedicineService otherwise.
 * It sorts the list by name, ignoring case, and publishes MedicineModels and list items through
 * LiveData and subjects that the view observes. Dosage edits change the Medicine object in place
 * and emit it on notifyMedicineItemChanged. After a refresh, if some item needs no dosage update
 * and the stored flag says the tutorial was never completed, the inner MedicineDosageTutorial runs
 * through TutorialDialog steps. Each step rewrites the focus on two sample items and republishes
 * medicineItemsLiveData. Because each step reads medicineItemsLiveData.value, start must publish
 * it before any click is handled.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Application
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.R
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl
import com.tellalio.android.argus.v3logger.form.meds.list.items.CreateMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemMapper
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.TutorialFocus

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class MedicineListViewModel(application: Application) : DisposableViewModel(application) {

    private val medicineService: MedicineService = MedicineService.Default()
    private val listItemMapper: MedicineListItemMapper.Default = MedicineListItemMapper.Default()
    val tutorial = MedicineDosageTutorial()
    private val fixedFlexibleDosageUserCase: FixedFlexibleDosageOldUserUseCase = FixedFlexibleDosageOldUserUseCaseImpl()

    val dismissDialog: PublishSubject<Any> = PublishSubject.create()
    val showInfoToast: PublishSubject<String> = PublishSubject.create()
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val notifyMedicineItemChanged: MutableLiveData<Medicine> = MutableLiveData()
    val notifyMedicineItemRemoved: MutableLiveData<Medicine> = MutableLiveData()
    val clearStandardItemsLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val separatorVisibilityLiveData: MutableLiveData<Int> = MutableLiveData()
    val onMedicinesEmptyLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val turnOffTutorialLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val medicinesModelLiveData: MutableLiveData<List<MedicineModel>> = MutableLiveData()
    val medicineItemsLiveData: MutableLiveData<List<MedicineListItem>> = MutableLiveData()
    val showTutorialDialog: MutableLiveData<TutorialDialog> = MutableLiveData()
    val focusSaveButtonLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * With justGetFromApi the cache is skipped. Otherwise the cache is used only when
     * MedicineCache.isInitialized. The cache path is synchronous, so the loading flag is cleared
     * right after it returns.
     */
    private fun requestAllMedicines(
            justGetFromApi: Boolean = false,
            onRequestFinished: (List<StandardMedicineListItem>) -> Unit
    ) {
        loadingLiveData.value = true

        if (justGetFromApi) {
            // Overload resolution picks the single-parameter requestAllMedicines below, so this
            // does not recurse.
            requestAllMedicines(onRequestFinished)
        } else {
            if (MedicineCache.isInitialized) {
                loadListFromCache(onRequestFinished)
                loadingLiveData.value = false
            } else {
                requestAllMedicines(onRequestFinished)
            }
        }
    }

    /**
     * Sends the network request. The loading flag is cleared on both success and error, but
     * onRequestFinished runs only when sorted medicines exist, so an error or an empty response
     * leaves the list items unchanged.
     */
    private fun requestAllMedicines(onRequestFinished: (List<StandardMedicineListItem>) -> Unit) {
        val disposable: Disposable = medicineService.requestMedicines().subscribe(
                { medicines: List<Medicine> ->
                    loadingLiveData.value = false
                    if (medicines.isNotEmpty()) {
                        val allMedicines: MutableList<Medicine> = medicines.toMutableList()
                        if (allMedicines.size > 0) {
                            // Every medicine must have a non-null name, because the comparator
                            // asserts both names. For example, "aspirin" sorts before "Ibuprofen".
                            allMedicines.sortWith(Comparator { o1: Medicine, o2: Medicine -> o1.name!!.compareTo(o2.name!!, true) })
                            refreshMedicines(allMedicines, onRequestFinished)
                        } else {
                            onRequestedMedicinesEmpty()
                        }
                    } else {
                        onRequestedMedicinesEmpty()
                    }

                }, { throwable: Throwable? ->
            Log.e("TAG", "Exception while fetching all medicines inside onAPIRequestFailure " + throwable?.message)
            loadingLiveData.value = false
        }
        )
        disposeOnDetach(disposable)
    }

    /**
     * Unlike the API path, an empty cache only clears the standard items. It neither hides the
     * separator nor raises onMedicinesEmptyLiveData, and onRequestFinished is not called.
     */
    private fun loadListFromCache(onRequestFinished: (List<StandardMedicineListItem>) -> Unit) {
        val medicines: Collection<Medicine> = MedicineCache.get()
        if (medicines.isNotEmpty()) {
            val allMedicines: MutableList<Medicine> = medicines.toMutableList()
            allMedicines.sortWith(Comparator { o1: Medicine, o2: Medicine -> o1.name!!.compareTo(o2.name!!, true) })
            refreshMedicines(allMedicines, onRequestFinished)
        } else {
            clearStandardItemsLiveData.value = true
        }
    }

    /**
     * Reached only from the API path when the response has no medicines.
     */
    private fun onRequestedMedicinesEmpty() {
        separatorVisibilityLiveData.value = View.GONE
        onMedicinesEmptyLiveData.value = true
    }

    /**
     * The strings "Fixed" and "Flexible" must match the ones the tutorial compares against in
     * setupMedicines and the focus methods.
     */
    fun onFixedDosageTypeChosen(medicine: Medicine, fixedDosage: Double) {
        medicine.dosage = fixedDosage
        medicine.dosageType = "Fixed"
        notifyMedicineItemChanged.value = medicine
        dismissDialog.onNext(Any())
    }

    fun onFlexibleDosageTypeChosen(medicine: Medicine) {
        medicine.dosageType = "Flexible"
        notifyMedicineItemChanged.value = medicine
        dismissDialog.onNext(Any())
    }

    /**
     * Steps the dose by one whole unit, so 2.5 becomes 3.5, then 2.5 again after
     * onFixedDosageMinus.
     */
    fun onFixedDosagePlus(medicine: Medicine) {
        medicine.dosage = medicine.dosage + 1
        notifyMedicineItemChanged.value = medicine
    }

    fun onFixedDosageMinus(medicine: Medicine) {
        medicine.dosage = medicine.dosage - 1
        notifyMedicineItemChanged.value = medicine
    }

    fun onFlexibleDosageInputted(medicine: Medicine, dosage: Double) {
        medicine.dosage = dosage
        notifyMedicineItemChanged.value = medicine
        dismissDialog.onNext(Any())
    }

    /**
     * Removing the medicine from the shared cache keeps it out of later cache-based refreshes as
     * well as the current list.
     */
    fun onMedicineDeleted(medicine: Medicine) {
        MedicineCache.remove(medicine)
        notifyMedicineItemRemoved.value = medicine
    }

    /**
     * MedicineModels skip medicines with a null id, but list items are mapped from all medicines,
     * so the two outputs can differ in length. needDosageUpdate is set per item by checking
     * whether its medicine appears in the use case's result.
     */
    private fun refreshMedicines(medicines: List<Medicine>, onRequestFinished: (List<StandardMedicineListItem>) -> Unit) {
        medicinesModelLiveData.setValue(
                medicines.toList().filter { medicineWrapper: Medicine -> medicineWrapper.id != null }
                        .map { medicine: Medicine -> MedicineModel(dose = medicine.dosage, medicine = medicine) }
        )

        val listItems: List<StandardMedicineListItem> = listItemMapper.map(medicines)
        val medicinesThatNeedDosageUpdate = fixedFlexibleDosageUserCase.determineMedicinesThatNeedDosageUpdate(medicines)
        listItems.forEach {
            it.needDosageUpdate = medicinesThatNeedDosageUpdate.contains(it.medicine)
        }
        onRequestFinished(listItems)
    }


    /**
     * The default argument prefers the cache. Pass true to force a fresh API request.
     */
    fun refresh(justGetFromApi : Boolean = false) {
        requestAllMedicines(justGetFromApi) { listItems: List<StandardMedicineListItem> ->

            if (!needDosageUpdate(listItems)) {
                // The completed flag is stored as soon as the tutorial starts, not when its last
                // step is reached, so leaving the screen midway never shows the tutorial again.
                // While it runs, only the two tutorial items are published, not the real list.
                if (!SharedPreferencesHelper.FixedFlexibleTutorialStorage.hasAlreadyCompletedTutorial()) {
                    tutorial.start(listItems)
                    SharedPreferencesHelper.FixedFlexibleTutorialStorage.setHasAlreadyCompletedTutorial(true)
                } else {
                    medicineItemsLiveData.value = listItems
                }
            } else {
                medicineItemsLiveData.value = listItems
            }
        }
    }

    fun onTutorialDialogClicked(dialog: TutorialDialog) {
        tutorial.onTutorialDialogClicked(dialog)
    }

    private fun turnOffTutorial() {
        tutorial.stop()
    }

    // True when every item (or none at all) needs a dosage update
    private fun needDosageUpdate(listItems: List<StandardMedicineListItem>): Boolean {
        return listItems.all { it.needDosageUpdate }
    }

    /**
     * Inner class, so it writes straight to the outer view model's LiveData and calls its refresh
     * through stop.
     */
    inner class MedicineDosageTutorial {

        /**
         * Publishes the fixed item focused and the flexible item darkened, then shows the first
         * dialog.
         */
        fun start(allItems: List<StandardMedicineListItem>) {
            focusFixedDosageMedicine(setupMedicines(allItems))
            showTutorialDialog.value = (TutorialDialog.LOG_YOUR_USUAL_DOSE)
        }

        fun onTutorialDialogClicked(dialog: TutorialDialog) {
            // A dialog flagged isLast ends the tutorial before the when is reached. Otherwise the
            // focus for the following step is set up first, then dialog.next() is shown.
            if (dialog.isLast) {
                turnOffTutorial()
            } else {
                when (dialog) {
                    // Each step rebuilds its items through setupMedicines(), which resets both
                    // focus fields to NORMAL before the step applies its own focus.
                    TutorialDialog.LOG_YOUR_USUAL_DOSE -> focusFlexibleDosageMedicine(setupMedicines())
                    TutorialDialog.ENTER_YOUR_CUSTOM_DOSE -> {
                        darkenMedicines(setupMedicines())
                        setSaveButtonFocus(true)
                    }

                    TutorialDialog.TAP_SAVE_TO_SAVE_YOUR_MEDS -> {
                        setSaveButtonFocus(false)
                        focusFirstMedicineThreeDots(setupMedicines())
                    }
                    TutorialDialog.TAP_3_DOTS_TO_EDIT_MED -> focusCreateNewMedicine(setupMedicines())
                    TutorialDialog.CREATE_NEW_MEDICINE -> turnOffTutorial()
                    else -> {}
                }
                showTutorialDialog.value = (dialog.next())
            }
        }

        /**
         * Requires medicineItemsLiveData to have been published already. filterIsInstance drops
         * the CreateMedicineListItem that the create-medicine step appends.
         */
        private fun setupMedicines(): List<StandardMedicineListItem> {
            val standardMedicines =
                    medicineItemsLiveData.value!!.filterIsInstance<StandardMedicineListItem>()
            return setupMedicines(standardMedicines)
        }

        /**
         * Darkens every medicine and appends a new focused CreateMedicineListItem, so the
         * published list has one more item than medicineList.
         */
        private fun focusCreateNewMedicine(medicineList: List<MedicineListItem>) {
            medicineList.forEach { it.tutorialFocus = TutorialFocus.DARKENED }
            val createMedicineItem = CreateMedicineListItem()
            val medicinesAndCreateMedicine: MutableList<MedicineListItem> = medicineList.toMutableList()

            createMedicineItem.tutorialFocus = TutorialFocus.FOCUSED

            medicinesAndCreateMedicine.add(createMedicineItem)
            medicineItemsLiveData.value = medicinesAndCreateMedicine
        }

        private fun focusFirstMedicineThreeDots(medicineList: List<StandardMedicineListItem>) {
            medicineList.forEach { it.dotsTutorialFocus = TutorialFocus.DARKENED }
            // first() cannot fail here because setupMedicines always returns two items. The first
            // of them is the fixed-dosage one.
            medicineList.first().dotsTutorialFocus = TutorialFocus.FOCUSED
            medicineItemsLiveData.value = medicineList
        }

        /**
         * Picks the first "Fixed" and the first "Flexible" item. When one is missing, a
         * placeholder Medicine titled from a string resource is built by immediately invoking the
         * lambda. For example, a list holding only flexible medicines yields a placeholder fixed
         * item plus the first flexible item.
         */
        private fun setupMedicines(standardMedicineItems: List<StandardMedicineListItem>): List<StandardMedicineListItem> {
            val context = getApplication<Application>()
            val fixedDosageMedicineTitle = context.getString(R.string.fixed_medicine)
            val fixedDosageMedicine = standardMedicineItems.firstOrNull { it.medicine.dosageType == "Fixed" }
                    ?: {
                        val medicine = Medicine()
                        medicine.name = fixedDosageMedicineTitle
                        medicine.dosageType = "Fixed"
                        StandardMedicineListItem(medicine)
                    }()

            val flexibleDosageMedicineTitle = context.getString(R.string.flexible_medicine)
            val flexibleDosageMedicine = standardMedicineItems.firstOrNull { it.medicine.dosageType == "Flexible" }
                    ?: {
                        val medicine = Medicine()
                        medicine.name = flexibleDosageMedicineTitle
                        medicine.dosageType = "Flexible"
                        StandardMedicineListItem(medicine)
                    }()

            // The order is fixed, then flexible, which decides which item
            // focusFirstMedicineThreeDots highlights.
            val tutorialMedicineList: List<StandardMedicineListItem> = listOf(fixedDosageMedicine, flexibleDosageMedicine)
            tutorialMedicineList.forEach {
                it.tutorialFocus = TutorialFocus.NORMAL
                it.dotsTutorialFocus = TutorialFocus.NORMAL
            }

            return tutorialMedicineList
        }

        /**
         * Both lookups succeed because setupMedicines always supplies one item of each dosage
         * type.
         */
        private fun focusFixedDosageMedicine(medicineList: List<StandardMedicineListItem>) {
            val fixedDosageMedicine = medicineList.first { it.medicine.dosageType == "Fixed" }
            val flexibleDosageMedicine = medicineList.first { it.medicine.dosageType == "Flexible" }

            fixedDosageMedicine.tutorialFocus = TutorialFocus.FOCUSED
            flexibleDosageMedicine.tutorialFocus = TutorialFocus.DARKENED

            medicineItemsLiveData.value = medicineList
        }

        private fun focusFlexibleDosageMedicine(medicineList: List<StandardMedicineListItem>) {
            val fixedDosageMedicine = medicineList.first { it.medicine.dosageType == "Fixed" }
            val flexibleDosageMedicine = medicineList.first { it.medicine.dosageType == "Flexible" }

            fixedDosageMedicine.tutorialFocus = TutorialFocus.DARKENED
            flexibleDosageMedicine.tutorialFocus = TutorialFocus.FOCUSED

            medicineItemsLiveData.value = (medicineList)
        }

        private fun darkenMedicines(medicineList: List<StandardMedicineListItem>) {
            medicineList.forEach { it.tutorialFocus = TutorialFocus.DARKENED }
            medicineItemsLiveData.value = (medicineList)
        }

        private fun setSaveButtonFocus(focus: Boolean) {
            focusSaveButtonLiveData.value = (focus)
        }

        /**
         * refresh() uses the default cache-first path. Since the completed flag is already stored,
         * it publishes the real list instead of restarting the tutorial.
         */
        fun stop() {
            refresh()
            turnOffTutorialLiveData.value = (true)
        }
    }
}
