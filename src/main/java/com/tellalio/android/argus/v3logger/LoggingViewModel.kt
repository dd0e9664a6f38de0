/*
 * Drives a logging screen where the user fills one form per category. Saved, edited or removed
 * form models are gathered into pending add, update and remove sets, and on save they become
 * check-ins and medicine requests. The attached LoggingView gets category switches, alerts and
 * loading state. Form models come back through the ModelConsumer callbacks, which refresh the
 * drawer list, the save button text and the canSave flag. attachView must run first to fill the
 * categories and select one, and each step that needs the user fetches the profile asynchronously
 * before it continues.
 */
package com.tellalio.android.argus.v3logger

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.tellalio.android.argus.BR
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineListModel
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioMaybe
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl

import io.reactivex.Maybe

import me.tatarka.bindingcollectionadapter2.ItemBinding

import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap

open class LoggingViewModel(application: Application) : DisposableViewModel(application), ModelConsumer {

    /**
     * Builds check-ins from non-medicine models and writes the grouped food check-in from calorie
     * models.
     */
    private val generator: CheckinGenerator = CheckinGeneratorImpl()
    private val medicineService: MedicineService = MedicineService.Default()


    /**
     * Set only by updateCanSave, and kept false while any pending medicine model still needs a
     * dosage update.
     */
    val canSave = ObservableBoolean(false)
    /**
     * Starts as the localized save label; updateSaveButtonText later replaces it with "Save" or
     * "Save (n)".
     */
    val saveButtonText = ObservableField<String>(application.getString(R.string.save))
    val categories = ObservableArrayList<LogCategory>()
    /**
     * Changes only after the partial-form checks in onCategorySelected pass.
     */
    val selectedCategory = ObservableField<LogCategory>()
    val canGoBack = ObservableBoolean(true)
    val drawerExpanded = ObservableBoolean(false)
    /**
     * True only while drawerItems has entries; it is refreshed after every model save, removal or
     * invalidation.
     */
    val drawerVisible = ObservableBoolean(false)

    /**
     * For list models the drawer holds their individual itemsToAdd entries, not the list model
     * itself.
     */
    val drawerItems = ObservableArrayList<CategoryModel>()

    /**
     * Passes this view model to every drawer row as an extra, so rows can call back into it.
     */
    val drawerItemBinding: ItemBinding<CategoryModel> = ItemBinding.of<CategoryModel>(BR.drawerItem, R.layout.item_drawer_element).bindExtra(BR.viewModel, this)

    /**
     * updateDrawerText appends the current drawer item count in parentheses to this label.
     */
    val drawerText = ObservableField<String>(application.getString(R.string.added_or_edited_items))

    /**
     * Set in attachView and cleared in detachView; callbacks that use safe calls do nothing once
     * the view is gone.
     */
    private var view: LoggingView? = null

    /**
     * Overwritten for each check-in inside insertCheckIns.
     */
    private var mActivityDefinition: ActivityDefinition? = null

    /**
     * Name of the category to select when the view is attached.
     */
    var selectCategoryByName: String? = null

    /**
     * Null until a date is picked; while null, timestamps stay as they are and the food check-in
     * gets a null time.
     */
    private var selectedDate: Date? = null

    fun getItems(): List<CategoryModel> = drawerItems

    /**
     * Builds a fresh list from all three sets on each read. The addModelTo* methods move a model
     * out of the other sets, so a model normally appears once.
     */
    private val pendingChanges
        get() = (itemsToAdd + itemsToUpdate + itemsToRemove).toList()

    /**
     * selectCategoryByName must match the name() of one of the default categories, otherwise first
     * throws NoSuchElementException.
     */
    open fun attachView(view: LoggingView) {
        this.view = view
        initCategories()
        val initialCategory: LogCategory = if (selectCategoryByName != null) {
            categories.first { it.name() == selectCategoryByName }
        } else {
            LogCategoryImpl.BLOOD_GLUCOSE
        }

        // Goes through the profile fetch, so the category is shown asynchronously after attachView
        // returns.
        onCategorySelected(initialCategory)
        // The fixed/flexible dosage dialog is shown only when the use case emits true; errors are
        // just logged.
        disposeOnDetach(
                fixedFlexibleDosageUserCase.startIfUserIsOld()
                        .subscribe({ shouldStart ->
                            if (shouldStart) {
                                view.showStartUpdatingFixedFlexibleDosagesDialog()
                            }
                        }, { logOnError(it) })
        )
    }

    private fun initCategories() {
        // This order is the order in which categoriesBinding lists the categories.
        val defaultCategories: MutableList<LogCategory> = mutableListOf(
                LogCategoryImpl.BLOOD_GLUCOSE,
                LogCategoryImpl.MEDICINE,
                LogCategoryImpl.CARBS,
                LogCategoryImpl.EXERCISES,
                LogCategoryImpl.ARGUS_WEIGHT,
                LogCategoryImpl.A1C,
                LogCategoryImpl.BLOOD_PRESSURE,
                LogCategoryImpl.ARGUS_KETONES)
        // Clearing first keeps a repeated attachView from duplicating the categories.
        categories.clear()
        categories.addAll(defaultCategories)


    }

    fun detachView() {
        this.view = null
    }


    /**
     * Shows a toast when the carbs form is only partially filled.
     */
    fun notifyIfPartiallyFilled(): Boolean {
        // Checks only the carbs form. If its partial flag is set, the first carbs model with no
        // calories gets the enter_calorie toast; if calories are present but carbs are missing, it
        // gets the enter_carbs toast.
        if (partiallyModelState.isNotEmpty()) {
            if (partiallyModelState.containsKey(Type.CARBS.toString())) {
                val partiallyActivity = partiallyModelState[Type.CARBS.toString()]!!
                if (partiallyActivity) {
                    val models = tempModelState.values
                    models.forEach {
                        when (it.category.type().name) {
                            Type.CARBS.toString() ->
                                if ((it as CaloriesModel).quickAdd?.calories == null) {
                                    Toast.makeText(AppContextProvider.getContext(), AppContextProvider.getContext().getString(R.string.enter_calorie), Toast.LENGTH_LONG).show()
                                    return false
                                } else if ((it.quickAdd?.carbs == null)) {
                                    Toast.makeText(AppContextProvider.getContext(), AppContextProvider.getContext().getString(R.string.enter_carbs), Toast.LENGTH_LONG).show()
                                    return false
                                }
                            else -> {
                                // Other categories need no check
                            }

                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Gate checks run in order: blood pressure, then carbs, then exercise. The first one that
     * fails shows an alert and returns, so selectedCategory and the shown form stay unchanged.
     */
    fun onCategorySelected(category: LogCategory, profile: UserProfile) {
        // Partially filled forms block switching to another category
        if (partiallyModelState.isNotEmpty()) {
            if (partiallyModelState.containsKey(Type.BLOOD_PRESSURE.toString())) {
                val partiallyActivity = partiallyModelState[Type.BLOOD_PRESSURE.toString()]!!
                if (partiallyActivity) {
                    val models = tempModelState.values
                    models.forEach {
                        if (it.category.type().name == Type.BLOOD_PRESSURE.toString()) {

                            // The order of these checks sets the message. Example: systolic 120
                            // with no diastolic gives enter_diastolic, even if the heart rate is
                            // also missing.
                            if ((it as BloodPressureModel).diastolic == null) {
                                view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.enter_diastolic))
                                return
                            } else if (it.systolic == null) {
                                view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.enter_systolic))
                                return
                            } else if (it.hr == null) {
                                view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.enter_heart_rate))
                                return
                            }
                        }
                    }
                }
            }

            if (partiallyModelState.containsKey(Type.CARBS.toString())) {
                val partiallyActivity = partiallyModelState[Type.CARBS.toString()]!!
                if (partiallyActivity) {
                    val models = tempModelState.values
                    models.forEach {
                        when {
                            it.category.type().name == Type.CARBS.toString() -> {
                                // Blocks only when at least one quick-add field is set, so a carbs
                                // form with all four fields empty lets the switch go ahead.
                                // Example: fat 5 with no calories gives
                                // complete_calories_form_msg.
                                if (((it as CaloriesModel).quickAdd?.fat != null || it.quickAdd?.protein != null || it.quickAdd?.calories != null || it.quickAdd?.carbs != null)) {
                                    if (it.quickAdd?.calories == null) {
                                        view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.complete_calories_form_msg))
                                        return
                                    } else if (it.quickAdd?.carbs == null) {
                                        view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.complete_carb_form_msg))
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Exercise has no field check; the partial flag alone blocks the switch.
            if (partiallyModelState.containsKey(Type.EXERCISE.toString())) {
                val partiallyActivity = partiallyModelState[Type.EXERCISE.toString()]!!
                if (partiallyActivity) {
                    view!!.showAlertMessage(AppContextProvider.getContext().getString(R.string.complete_activity_form_msg))
                    return
                }
            }
        }
        selectedCategory.set(category)
        // Reusing the stored model restores a form the user already touched when they come back to
        // its category.
        val data = if (tempModelState.containsKey(category)) {
            tempModelState[category]
                    ?: throw IllegalArgumentException("Missing model, should not happen!")
        } else {
            CategoryModel.createEmptyForCategory(category)
        }

        view?.showCategory(category, data, profile)
    }

    /**
     * Public entry point for bindings and the dialog; it runs the same gate and profile fetch as
     * any selection.
     */
    fun selectCategory(category: LogCategory) {
        onCategorySelected(category)
    }

    fun onCategorySelected(category: LogCategory) {
        requestUser {
            onCategorySelected(category, it)
        }
    }


    /**
     * On failure it hides loading and re-enables the save button, which undoes what onSave set up
     * before fetching the user.
     */
    private fun requestUser(onSuccess: (UserProfile) -> Unit) {
        disposeOnDetach(
                TestProfileRepositoryImpl.getUser()
                        .subscribe({ user ->
                            onSuccess.invoke(user)
                        }, {
                            view?.hideLoading()
                            view?.enableSaveButton()
                            logOnError(it)
                        })
        )
    }

    /**
     * Restamps the models pending now. onSave restamps again, so models added after the pick also
     * get this date.
     */
    fun onNewDatePicked(date: Date) {
        selectedDate = date
        updateItemsTimestamp(date)
    }

    /**
     * Applies to every pending model, removals included, using Date.time in epoch milliseconds.
     */
    private fun updateItemsTimestamp(date: Date) {
        pendingChanges.forEach {
            it.socialModel.timestamp = date.time
        }
    }

    /**
     * Every check-in from one save shares a single new groupId. Food and other check-ins are
     * written first, then non-medicine models are dropped from the add and update sets. Only
     * medicine models stay pending for saveMedicineChanges.
     */
    private fun onSave(profile: UserProfile) {
        val groupId: String = APIObjectUtils.generateNewRemoteId()
        selectedDate?.let {
            updateItemsTimestamp(it)
        }
        saveAndUpdateFoodCheckin(profile, groupId)
        saveItemsAsCheckins(profile, groupId)
        // Must come after the two save steps, which read these same sets.
        itemsToAdd.removeAll { it !is MedicineModel && it !is MedicineListModel }
        itemsToUpdate.removeAll { it !is MedicineModel && it !is MedicineListModel }
        saveMedicineChanges()
    }

    /**
     * Calorie and medicine models are skipped because they have their own paths. One model can
     * yield several check-ins.
     */
    private fun saveItemsAsCheckins(profile: UserProfile, groupId: String) {
        val context = AppContextProvider.getContext()
        (itemsToAdd + itemsToUpdate)
                .filter { it !is CaloriesModel }
                .filter { it !is MedicineModel }
                .filter { it !is MedicineListModel }
                .forEach { model ->
                    val checkIns = generator.create(model, profile, groupId)
                    insertCheckIns(checkIns, profile, context)
                }
    }

    private fun saveAndUpdateFoodCheckin(profile: UserProfile, groupId: String) {
        // Only calorie models in itemsToAdd are used; calorie models in itemsToUpdate are not
        // passed here.
        val calorieModels = itemsToAdd.filter { it is CaloriesModel } as List<CaloriesModel>
        generator.updateFoodCheckin(calorieModels, profile, groupId, selectedDate?.time)
    }

    /**
     * Builds one Maybe per medicine update, delete and add, and zips them. After every request
     * emits, the added and updated medicines are written as check-ins.
     */
    private fun saveMedicineChanges() {
        val addedMedicines = itemsToAdd.filter { it is MedicineModel } as List<MedicineModel>
        val saveAddedMedicinesAsRxs = addedMedicines.map {
            medicineService.requestAddMedicine(it.medicine).toMaybe()
        }

        val updatedMedicines = itemsToUpdate.filter { it is MedicineModel } as List<MedicineModel>
        val saveUpdatedMedicinesAsRxs = updatedMedicines.map {
            medicineService.requestUpdateMedicine(it.medicine).toMaybe()
        }

        val deletedMedicines = itemsToRemove.filter { it is MedicineModel } as List<MedicineModel>
        // Medicines without a server id get no delete request.
        val deleteRemovedMedicinesAsRxs = deletedMedicines
                .filter { it.medicine.id != null }
                .map {
                    medicineService.requestDeleteMedicine(it.medicine.id!!)
                            .toMaybe()
                            .onErrorResumeNext { error: Throwable ->
                                // A medicine already gone on the server counts as deleted
                                if (error.message == "Item not found") {
                                    Maybe.just<Medicine>(it.medicine)
                                } else {
                                    Maybe.error<Medicine>(error)
                                }
                            }
                }

        // Zip emits only when every request emits. A request that completes empty ends the zip
        // without a value, which skips the check-in step and runs the completion callback.
        val persistMedicines: Maybe<Any?> = Maybe.zip(saveUpdatedMedicinesAsRxs + deleteRemovedMedicinesAsRxs + saveAddedMedicinesAsRxs) { it }.flatMap {
            // Only added and updated medicines become check-ins; deleted ones do not.
            val medicinesToSaveAsCheckins = (addedMedicines + updatedMedicines).map { it.medicine }.toMutableList()
            medicineService.saveMedicinesAsCheckIns(medicinesToSaveAsCheckins, null).toMaybe()
        }
        // Success and empty completion both close the screen. On error the screen stays open with
        // the save button enabled, so the user can try again.
        disposeOnDetach(
                persistMedicines.ioMaybe().subscribe({
                    view?.let {
                        it.hideLoading()
                        it.enableSaveButton()
                        it.hideKeyboard()
                        it.finish()
                    }
                }, { error ->
                    Log.e("Failed making changes in one or more medicines")
                    view?.let {
                        it.hideLoading()
                        it.enableSaveButton()
                        it.hideKeyboard()
                    }
                    logOnError(error)
                }, { view?.let {
                    it.hideLoading()
                    it.enableSaveButton()
                    it.hideKeyboard()
                    it.finish()
                } })
        )
    }

    /**
     * For each check-in it looks up the activity definition by type and subtype, computes calories
     * from the profile, and inserts through the sync API. The provider must return a definition,
     * because the !! throws NullPointerException on null.
     */
    private fun insertCheckIns(checkins: List<CheckIn>, profile: UserProfile, context: Context) {
        for (checkIn in checkins) {
            mActivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.type, checkIn.subtype)
            val newParceledCheckIn = checkIn as ICheckIn

            val checkInCaloriesStatisticsCalculator = CheckInCaloriesStatisticsCalculator(profile, mActivityDefinition!!)
            val calories = checkInCaloriesStatisticsCalculator.computeCalories(profile, newParceledCheckIn)
            // A null or zero result leaves the check-in's own calories untouched.
            if (calories != null && calories > 0) {
                checkIn.calories = calories
            }
            CheckinSyncServiceAPI.insertCheckin(context, newParceledCheckIn)
        }
    }

    /**
     * Loading and the disabled button are undone by the medicine chain's callbacks or by the
     * requestUser error path.
     */
    fun onSave() {
        view?.showLoading()
        view?.disableSaveButton()
        requestUser {
            onSave(it)
        }
    }

    /**
     * With no pending changes it leaves at once; otherwise it asks the view for a confirmation
     * popup.
     */
    fun onBack() {
        if (pendingChanges.isEmpty()) {
            canGoBack.set(true)
            view?.finish()
        } else {
            view?.showPopup()
        }
    }

    fun onDrawerToggle() {
        drawerExpanded.set(!drawerExpanded.get())
    }

    private fun updateDrawerText() {
        // Example: three drawer items give the label followed by " (3)".
        drawerText.set("${getApplication<Application>().getString(R.string.added_or_edited_items)} (${drawerItems.size})")
    }

    private fun updateSaveButtonText() {
        // Example: two adds and one removal give "Save (3)". It always refreshes canSave
        // afterwards.
        saveButtonText.set(if (pendingChanges.isNotEmpty()) "Save (${pendingChanges.size})" else "Save")
        updateCanSave()
    }

    /**
     * Any pending medicine needing a dosage update disables saving, even when other changes are
     * pending. Otherwise saving is allowed exactly when something is pending.
     */
    private fun updateCanSave() {
        val medicines = itemsToAdd
                .plus(itemsToUpdate)
                .filterIsInstance<MedicineModel>()
        medicines.forEach {
            if (it.needsDosageUpdate()) {
                canSave.set(false)
                return
            }
        }
        canSave.set(pendingChanges.isNotEmpty())
    }

    /**
     * Records the latest draft and its partial flag, keyed by the type string. This feeds the
     * category gate but touches neither the drawer nor the pending sets.
     */
    override fun onModelChanged(category: LogCategory, model: CategoryModel, isPartiallyFilled: Boolean) {
        tempModelState.put(category, model)
        partiallyModelState[category.type().toString()] = isPartiallyFilled
    }

    /**
     * Stores the model, moves it into the pending sets and the drawer, then refreshes visibility,
     * button text and label in that order.
     */
    override fun onModelSaved(category: LogCategory, model: CategoryModel) {
        tempModelState.put(category, model)
        addModelToDrawer(model)
        drawerVisible.set(drawerItems.isNotEmpty())
        updateSaveButtonText()
        updateDrawerText()
    }

    /**
     * Models with shouldBeDisplayed false keep their pending entries; tempModelState is never
     * cleared here.
     */
    override fun onModelRemoved(model: CategoryModel) {
        if (model.shouldBeDisplayed) {
            removeModelFromDrawer(model)
        }
        updateDrawerVisibility()
        updateSaveButtonText()
        updateDrawerText()
    }

    private fun updateDrawerVisibility() {
        drawerVisible.set(drawerItems.isNotEmpty())
    }

    /**
     * Acts only on models that are currently in the drawer.
     */
    override fun onModelInvalid(model: CategoryModel) {
        if (getItems().contains(model)) {
            if (model.shouldBeDisplayed) {
                removeModelFromDrawer(model)
            }
            updateDrawerVisibility()
            updateDrawerText()
            updateSaveButtonText()
        }
    }

    /**
     * A list model removes each of its sub-items from the matching set. A single model leaves add,
     * update and drawer, but stays in itemsToRemove.
     */
    open fun removeModelFromDrawer(model: CategoryModel) {
        if (model is CategoryListModel) {
            drawerItems.removeAll(model.itemsToAdd)
            itemsToAdd.removeAll(model.itemsToAdd)
            itemsToRemove.removeAll(model.itemsToRemove)
            itemsToUpdate.removeAll(model.itemsToUpdate)
        } else {
            itemsToUpdate.remove(model)
            itemsToAdd.remove(model)
            drawerItems.remove(model)
        }
    }

    /**
     * Clears earlier entries first, so saving the same model again does not duplicate drawer rows.
     * List items enter the drawer without the isValid check that single models go through.
     */
    open fun addModelToDrawer(model: CategoryModel) {
        removeModelFromDrawer(model)
        if (model is CategoryListModel) {
            drawerItems.addAll(model.itemsToAdd)
            addModelListToAdd(model.itemsToAdd)
            addModelListToRemove(model.itemsToRemove)
            addModelListToUpdate(model.itemsToUpdate)
        } else {
            addModelToAdd(model)
            internalAddModelToDrawer(model)
        }
    }

    fun addModelListToAdd(models: Collection<CategoryModel>) {
        models.forEach {
            addModelToAdd(it)
        }
    }

    /**
     * HashSet.add keeps the existing equal element, so removing first swaps in the new instance.
     * The model is then dropped from update and remove.
     */
    fun addModelToAdd(model: CategoryModel) {
        itemsToAdd.remove(model)
        internalAddModelToAdd(model)
        itemsToUpdate.remove(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToUpdate(models: Collection<CategoryModel>) {
        models.forEach {
            addModelToUpdate(it)
        }
    }

    /**
     * A model already pending as new stays in the add set, with a refreshed instance, so it is
     * still created rather than updated. Otherwise it replaces its entry in the update set.
     */
    fun addModelToUpdate(model: CategoryModel) {
        if (!itemsToAdd.contains(model)) {
            itemsToUpdate.remove(model)
            internalAddModelToUpdate(model)

        } else {
            itemsToAdd.remove(model)
            internalAddModelToAdd(model)
        }
        // drawerItems is a list, so removing first keeps a single row per model.
        drawerItems.remove(model)
        internalAddModelToDrawer(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToRemove(models: Collection<CategoryModel>) {
        models.forEach {
            addModelToRemove(it)
        }
    }

    /**
     * Queued removals are taken out of the drawer and the other sets, so removed models are never
     * shown.
     */
    fun addModelToRemove(model: CategoryModel) {
        internalAddModelToRemove(model)
        itemsToUpdate.remove(model)
        itemsToAdd.remove(model)
        drawerItems.remove(model)
    }

    /**
     * Invalid models are skipped silently, while callers still clear the other sets, so an invalid
     * model ends up in none of them.
     */
    private fun internalAddModelToRemove(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }
        itemsToRemove.add(model)
    }

    private fun internalAddModelToAdd(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }
        itemsToAdd.add(model)
    }

    private fun internalAddModelToUpdate(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }
        itemsToUpdate.add(model)
    }

    private fun internalAddModelToDrawer(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }
        drawerItems.add(model)
    }


    /**
     * The sets rely on CategoryModel equality to merge repeated saves of the same item.
     */
    val itemsToAdd = HashSet<CategoryModel>()
    val itemsToUpdate = HashSet<CategoryModel>()
    private val itemsToRemove = HashSet<CategoryModel>()
    /**
     * Latest model per category in insertion order, used to restore forms and in the partial-form
     * checks.
     */
    val tempModelState: MutableMap<LogCategory, CategoryModel> = LinkedHashMap()
    /**
     * Keyed by category.type().toString(), the same key the gate checks read back.
     */
    val partiallyModelState: MutableMap<String, Boolean> = LinkedHashMap()

    val categoriesBinding: ItemBinding<LogCategory> =
            ItemBinding.of<LogCategory>(BR.logCategory, R.layout.gb_categories_item)
                    .bindExtra(BR.viewModel, this)

    /**
     * Queried once per attachView to decide whether to offer the dosage update dialog.
     */
    private val fixedFlexibleDosageUserCase: FixedFlexibleDosageOldUserUseCase = FixedFlexibleDosageOldUserUseCaseImpl()

    /**
     * Jumps to the medicine category through the usual gate and profile fetch, then dismisses the
     * dialog.
     */
    fun onFixedFlexibleDialogOkClick(dialog: DialogInterface) {
        selectCategory(LogCategoryImpl.MEDICINE)
        dialog.dismiss()
    }

}
