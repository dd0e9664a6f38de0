/*
 * Builds the carbs logging form: a four-cell header offering quick add, photo detection, food
 * search and barcode scan, plus four numeric fields that fill a QuickAddCarbs on the shared model.
 * Food chosen through search, photo detection or the FoodSelectedObservable stream goes through
 * onAddFoodItem, which wraps each item in its own CaloriesModel and passes it to modelListener.
 * Quick-add values are saved from the log button only when both carbs and calories are set, after
 * which the activity is asked to show the carbs category again with an empty model. onViewCreated
 * sets foodDetectionUseCase and dialogUtils, which the header clicks and the log button rely on.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity
import com.tellalio.android.argus.calories.classify.FoodSelectedObservable
import com.tellalio.android.argus.calories.common.BarcodeScanHelper
import com.tellalio.android.argus.food.FoodSearchDataContainer
import com.tellalio.android.argus.foodDetection.CaloriesCheckinUpdateFoodDetectionUseCase
import com.tellalio.android.argus.foodDetection.NoCheckinUpdateFoodDetectionUseCase
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CaloriesModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.QuickAddCarbs
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.zxing.integration.android.IntentIntegrator

class CarbsInputFragment : BaseInputFragment<CaloriesModel>(), UserProfileRetriever.UserRetrieveListener,
        FoodSearchDataContainer {

    /**
     * Lazy, so requireActivity is only called on first use in onActivityResult, when the fragment
     * is attached.
     */
    private val barcodeHelper by lazy { BarcodeScanHelper(requireActivity()) }
    private lateinit var dialogUtils: DialogUtils
    private lateinit var foodDetectionUseCase: CaloriesCheckinUpdateFoodDetectionUseCase
    /**
     * headerText and headerIconText are parallel arrays indexed by cell number, matching the
     * INDEX_ constants; icon keys are looked up in ArgusIconMap.
     */
    private val headerText = arrayOf("Quick Add", "Take Photo", "Search", "Barcode Scan")
    private val headerIconText = arrayOf("argus_plus", "argus_camera", "magnifying-glass", "argus_barcode")
    /**
     * Filled asynchronously by onRetrieved once the profile retrieval started in onViewCreated
     * delivers; reloadTheScreen reads it.
     */
    private var profile: UserProfile? = null

    companion object {
        const val INDEX_QUICK_ADD = 0
        const val INDEX_TAKE_PHOTO = 1
        const val INDEX_SEARCH = 2
        const val INDEX_BARCODE_SCAN = 3
        fun newInstance(model: CaloriesModel) : CarbsInputFragment {
            return CarbsInputFragment().apply { arguments = BaseCategoryModelFragment.createStartingBundle(model) }
        }
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // The !! makes a null profile throw here instead of being stored.
        profile = userProfile!!
    }

    override fun isLogButtonShown(): Boolean
        = true

    /**
     * The exact negation of isModelValid: carbs 30 with calories null gives partially filled true
     * and valid false.
     */
    override fun isModePartiallyFilled(): Boolean
        = model.quickAdd?.carbs == null || model.quickAdd?.calories== null

    override fun isModelValid(): Boolean {
        // Quick add needs both carbs and calories
        return model.quickAdd?.carbs != null && model.quickAdd?.calories != null
    }

    override fun logButtonText(): String {
        return "ADD FOOD"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        foodDetectionUseCase = NoCheckinUpdateFoodDetectionUseCase(
            this
        )
        initialize("food", null,false)

        val userProfileRetriever: UserProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        // The subscription is handed to disposeOnDetach so the retrieval is tied to the fragment's
        // attachment.
        val subscribe = userProfileRetriever.retrieveCurrentProfile()
        disposeOnDetach(subscribe)
        dialogUtils = DialogUtils(activity)
        // setupHeader must follow the assignment of foodDetectionUseCase above, because its photo
        // cell calls into it.
        setupHeader()
        setupInputFields()
        observeFoodAdded()

        requireView().findViewById<Button>(R.id.logButton).setOnClickListener {
            if (isModelValid()) {
                onSave()
                reloadTheScreen()
            } else {
                dialogUtils.showAlertDialog(requireContext().getString(R.string.complete_carb_form_msg), requireContext())
            }
        }
    }

    /**
     * Shows the carbs category again with a fresh CaloriesModel that keeps only the category, so
     * all fields come back empty; it casts the host to LoggingActivity and needs profile to be
     * loaded.
     */
    private fun reloadTheScreen() {
        (activity as LoggingActivity).showCategory(
            LogCategoryImpl.CARBS, CaloriesModel(category = model.category), profile!!
        )
    }


    private fun setupHeader() {
        val header = addExtraHeaderView(R.layout.gb_calories_input_fragment_header)
        // Cells are found by the resource names cell0 to cell3 at runtime, one per entry in the
        // header arrays.
        for (i in 0..3) {
            val cell =
                header.findViewById<ConstraintLayout>(resources.getIdentifier("cell$i", "id", requireActivity().packageName))
            val icon = cell.findViewById<CenteredCustomFontView>(R.id.icon)
            val textview = cell.findViewById<XMLTypefaceTextView>(R.id.text)
            icon.text = ArgusIconMap.getInstance().get(headerIconText[i])
            textview.text = headerText[i]
            // Every cell starts white with grey text; the outer cells 0 and 3 switch to a rounded
            // white background, and cell 0 is then overridden with a blue left-corner background
            // and white text, marking quick add as the current mode.
            cell.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
            if (i == 0 || i == 3) {
                cell.setBackgroundResource(R.drawable.rounded_fb_white)
            }
            icon.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gb_grey_color))
            textview.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gb_grey_color))
            if (i == 0) {
                cell.setBackgroundResource(R.drawable.rounded_leftcorner_blue)
                icon.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                textview.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            }
            cell.setOnClickListener {
                // INDEX_QUICK_ADD has no branch, so tapping that cell does nothing; the other
                // three start screens whose results return through onActivityResult.
                when (i) {
                    INDEX_TAKE_PHOTO -> foodDetectionUseCase.launchDetectionForResult(
                        this@CarbsInputFragment
                    )
                    INDEX_SEARCH -> AddFoodActivity.startForFoodResult(this@CarbsInputFragment)
                    INDEX_BARCODE_SCAN -> {
                        // Scans only one-dimensional barcode formats; the result reaches
                        // barcodeHelper at the end of onActivityResult.
                        IntentIntegrator(requireActivity())
                            .setCaptureActivity(ScanBarCodeActivity::class.java)
                            .setOrientationLocked(false)
                            .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                            .setBeepEnabled(false)
                            .initiateScan()
                    }
                }
            }
        }
    }

    private fun observeFoodAdded() {
        // Each emitted list is added item by item; errors are passed to logOnError instead of
        // ending in a crash.
        val disposable = FoodSelectedObservable.observeFoodSelected()
            .subscribe({ foodSearchDataList: List<FoodSearchData> ->
                for (foodData in foodSearchDataList) {
                    onAddFoodItem(foodData)
                }
            }, logOnError)
        disposeOnDetach(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The detection use case sees every result, before the RESULT_OK check, so cancelled
        // detections reach it too; the isInitialized guard covers results delivered before
        // onViewCreated has run.
        if (activity != null && this::foodDetectionUseCase.isInitialized) {
            foodDetectionUseCase.handleDetectionResult(this, requestCode, resultCode, data)
        }
        // Any result that is not OK also skips the barcode handling below.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // result of the food search screen
            AddFoodActivity.FOOD_RESULT_REQUEST_CODE -> {
                // The "data" extra is either a DataWrapper holding a list from the search screen
                // or a JSON string for a single food item; any other type is ignored.
                val object1 = data?.getSerializableExtra("data")
                if (object1 is DataWrapper) {
                    for (foodData in object1.list) {
                        onAddFoodItem(foodData)
                    }
                }
                if (object1 is String) {
                    readDataFromEditEntryActivity(object1, data)
                }
            }
        }
        // Runs for every OK result, including food search results.
        barcodeHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each item is saved as its own CaloriesModel with the current category; with no modelListener
     * set, nothing is saved.
     */
    public override fun onAddFoodItem(it: FoodSearchData) {
            val model = CaloriesModel(category = model.category, food = it)
            modelListener?.onModelSaved(model)
    }

    private fun readDataFromEditEntryActivity(object1: String, data: Intent?) {
        val om = ObjectMapper()
        // Parses the JSON string into a FoodSearchData with Jackson; malformed JSON throws here.
        val food = om.readValue(object1,  object : TypeReference<FoodSearchData>() {});
        onAddFoodItem(food)
    }

    private fun setupInputFields() {
        val calories = addFormField("Calories", "cal")
        val carbs = addFormField("Carbs", "g")
        val fat = addFormField("Fat", "g")
        val protein = addFormField("Protein", "g")

        // Prefills the fields from any existing quick-add values; missing values leave a field
        // empty.
        calories.itemValue.setText(model.quickAdd?.calories?.toString())
        carbs.itemValue.setText(model.quickAdd?.carbs?.toString())
        fat.itemValue.setText(model.quickAdd?.fat?.toString())
        protein.itemValue.setText(model.quickAdd?.protein?.toString())

        // Each field handler creates QuickAddCarbs on first edit, stores the value as a Double
        // (null clears it) and then refreshes the log button state.
        observeValueChanges(calories) { _, value ->
            assertModelPresent()
            model.quickAdd?.calories = value?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(carbs) { _, value ->
            assertModelPresent()
            model.quickAdd?.carbs = value?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(fat) { _, value ->
            assertModelPresent()
            model.quickAdd?.fat = value?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(protein) { _, value ->
            assertModelPresent()
            model.quickAdd?.protein = value?.toDouble()
            initLogButtonVisibility()
        }
    }

    /**
     * Without this, the safe-call assignments in the field handlers would be skipped while
     * quickAdd is null, and edits would be lost.
     */
    private fun assertModelPresent() {
        if (model.quickAdd == null) {
            model.quickAdd = QuickAddCarbs()
        }
    }
}
