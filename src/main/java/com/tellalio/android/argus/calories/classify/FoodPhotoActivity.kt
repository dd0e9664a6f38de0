/*
 * Shows a meal photo and lets the user build a meal from recognized foods, manual search, barcode
 * scans and edited items, acting as the view half of FoodPhotoContract. onCreate reads the launch
 * extras, hides optional panels, builds a FoodPhotoPresenter and hands it the photo, earlier
 * consumed food, place, meal and check-in. The presenter then drives the screen through the
 * override methods (groups, places, food lists, totals, dialogs), while taps, swipes and spinner
 * changes are sent back to it. Results from other screens arrive in onActivityResult, are turned
 * into FoodSearchData and passed to presenter.onAddedFromOutsideClassifier.
 */
package com.tellalio.android.argus.calories.classify

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodRecognitionResult
import com.tellalio.android.argus.api.model.FoodRecognitionResult.RecognitionResultGroup
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.Place
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.model.TaggablePlace
import com.tellalio.android.argus.calories.DialogsUtils
import com.tellalio.android.argus.calories.FoodUtils
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity
import com.tellalio.android.argus.calories.common.BarcodeScanHelper
import com.tellalio.android.argus.calories.ui.FoodAdapter
import com.tellalio.android.argus.calories.ui.FoodItemViewHolder
import com.tellalio.android.argus.calories.ui.MaterialSpinner
import com.tellalio.android.argus.calories.ui.SelectedFoodAdapter
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.mealplans.ui.BubbleViewHolder
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.zxing.integration.android.IntentIntegrator

import java.io.File
import java.io.IOException
import java.io.Serializable

class FoodPhotoActivity : AppCompatActivity(), FoodPhotoContract.View {

    private lateinit var presenter: FoodPhotoContract.Presenter
    private lateinit var dialogUtils: DialogUtils

    /**
     * Maps each recognition group to its bubble so selectGroup can highlight it by key. It is
     * rebuilt on every showGroups call and cleared in onDestroy.
     */
    private val groupViews = HashMap<RecognitionResultGroup, BubbleViewHolder>()
    /**
     * Same role as groupViews for place bubbles: rebuilt by showLocations and looked up by
     * markLocationSelected.
     */
    private val locationViews = HashMap<TaggablePlace, BubbleViewHolder>()

    /**
     * Both flags default to true and are overwritten from the launch extras in onCreate, before
     * the panels that read them are set up.
     */
    private var showMealPicker = true
    private var showLocation = true

    private lateinit var selectedFoodAdapter: FoodAdapter
    private lateinit var barcodeResultHelper: BarcodeScanHelper
    /**
     * Last meal label picked in the spinner. The search listeners read it when clicked, and a null
     * value makes them fall back to the time-of-day label.
     */
    private var meal: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setupFullscreen(this)

        setContentView(R.layout.activity_food_photo)

        // These flags must be read before initMealTypeSpinner and setupLocationPanel run below,
        // because both return early based on them.
        showLocation = intent.getBooleanExtra(SHOW_LOCATION, true)
        showMealPicker = intent.getBooleanExtra(SHOW_MEAL_PICKER, true)

        setupFoodLists()
        initMealTypeSpinner()
        dialogUtils = DialogUtils(this)

        val allowSearch = intent.getBooleanExtra(ALLOW_SEARCH, true)
        // This only hides the magnifier. showRecognizedFood still gives it a click listener and a
        // glyph.
        if (!allowSearch) {
            val magnifyGlass = findViewById(R.id.magnify_glass) as CenteredCustomFontView
            magnifyGlass.visibility = View.GONE
        }

        val pickerMode = intent.getBooleanExtra(PICKER_MODE, false)

        // The presenter is built only after the view flags are known, because it gets the same
        // pickerMode, showLocation and showMealPicker values.
        presenter = FoodPhotoPresenter(this, this, pickerMode, showLocation, showMealPicker)

        // The photo file and consumed food extras are required: a missing one makes the non-null
        // cast throw. start always supplies both.
        val imageFile = intent.getSerializableExtra(FOOD_PHOTO_FILE) as File

        PicassoImageLoader.loadFoodBackground(imageFile, findViewById(R.id.food_photo) as ImageView)

        val consumedFood = intent.getSerializableExtra(CONSUMED_FOOD) as DataWrapper
        val location = intent.getParcelableExtra<Place>(LOCATION)
        // The keys "meal" and "checkin" are literal strings that must match the ones used in
        // start. This local meal is separate from the meal field.
        val meal = intent.getStringExtra("meal")
        val checkIn = intent.getParcelableExtra<CheckIn>("checkin")
        presenter.onCreate(imageFile, consumedFood.list, location, meal, checkIn)

        dialogUtils = DialogUtils(this)
        initBackArrow()
        setupLocationPanel()
        setupSelectedItems()

        findViewById<Button>(R.id.done_button).setOnClickListener { presenter.onActionDone() }
        findViewById<TextView>(R.id.package_goods).setOnClickListener { openBarcodeScanner() }
        // Must be set before any result reaches onActivityResult, which forwards every result to
        // this helper.
        barcodeResultHelper = BarcodeScanHelper(this)

        (findViewById(R.id.selected_food_recycler_view) as RecyclerView).isNestedScrollingEnabled = false
        (findViewById(R.id.food_recycler_view) as RecyclerView).isNestedScrollingEnabled = false

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
    }

    /**
     * Layout managers are attached here, before any adapter is set on either list.
     */
    private fun setupFoodLists() {
        (findViewById(R.id.food_recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.selected_food_recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(this)
    }

    private fun openBarcodeScanner() {
        // The scanner starts only once camera permission is granted, with a rationale shown when
        // needed. A denial leaves the screen unchanged.
        PermissionsHandler.withContextOf(this)
                .tryToObtain(
                        Permission.CAMERA, Permission.CAMERA.behavingAsUsual()
                        .withRationale(R.string.permission_rationale_message_barcode, R.string.permission_rationale_title_barcode),
                        { this.startScanner() },
                        IfNotGrantedThen.DO_NOTHING)
    }

    private fun startScanner() {
        // Limits the scanner to one-dimensional barcode formats, unlocks orientation and turns off
        // the beep. The scan result comes back through onActivityResult to barcodeResultHelper.
        IntentIntegrator(this)
                .setCaptureActivity(ScanBarCodeActivity::class.java)
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                .setBeepEnabled(false)
                .initiateScan()
    }

    private fun setupLocationPanel() {
        // When places are turned off, both the bubble container and its scroll view are hidden.
        // Otherwise only the location icon glyph is set.
        if (!showLocation) {
            (findViewById(R.id.location_container) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.location_view) as HorizontalScrollView).visibility = View.GONE
            return
        }

        val locationIcon = findViewById(R.id.location_icon) as CenteredCustomFontView
        locationIcon.text = ArgusIconMap.getInstance().get("location")
    }

    private fun initMealTypeSpinner() {
        if (!showMealPicker) {
            val mealTypeSpinner = findViewById(R.id.meal_type_spinner) as MaterialSpinner
            mealTypeSpinner.visibility = View.GONE
            return
        }

        // The same meal_types array is searched by showCurrentMealLabel, so the spinner entries
        // and that lookup must stay in sync.
        val mealTypesArray = resources.getStringArray(R.array.meal_types)
        (findViewById(R.id.meal_type_spinner) as MaterialSpinner).setItems(mealTypesArray)
        (findViewById(R.id.meal_type_spinner) as MaterialSpinner).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                val mealTypeSpinnerAdapter = (findViewById(R.id.meal_type_spinner) as MaterialSpinner).adapter
                // The text of the chosen item becomes the meal label. It is stored for the search
                // listeners and reported to the presenter.
                meal = mealTypeSpinnerAdapter.getItem(i).toString()
                presenter.onMealChanged(meal!!)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only groupViews is cleared here. The presenter is told first, after the superclass
        // teardown.
        presenter.onDestroy()
        groupViews.clear()
    }

    override fun showCurrentMealLabel(resourceName: String) {
        // Turns a meal name into a spinner position. For example, "breakfast" is capitalised and
        // looked up in meal_types. If no entry matches, indexOf gives -1, which is passed to
        // setSelection as is.
        val capitalised = TextUtils.capitalise(resourceName)

        val mealTypesArray = resources.getStringArray(R.array.meal_types).toList()
        (findViewById(R.id.meal_type_spinner) as MaterialSpinner).setSelection(mealTypesArray.indexOf(capitalised))
    }

    override fun hideMainProgress() {
        (findViewById(R.id.view_switcher) as ViewSwitcher).showNext()
    }

    override fun showGroups(response: FoodRecognitionResult) {
        // The presenter can report results after the activity is gone or finishing, so the rebuild
        // is skipped in that case.
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        (findViewById(R.id.group_bubbles_container) as LinearLayout).removeAllViews()
        // The container and the map are emptied together, so the map only ever holds bubbles that
        // are on screen.
        groupViews.clear()

        for (group in response.results) {
            // The bubble is inflated against the container so its layout params resolve, but it is
            // not attached yet. addView below adds it explicitly.
            val bubbleView = layoutInflater.inflate(R.layout.item_bubble_solid,
                    findViewById(R.id.group_bubbles_container) as LinearLayout, false)
            val bubbleViewHolder = BubbleViewHolder(bubbleView)

            bubbleViewHolder.bubbleName!!.text = group.group

            (findViewById(R.id.group_bubbles_container) as LinearLayout).addView(bubbleView)
            groupViews.put(group, bubbleViewHolder)

            bubbleView.setOnClickListener { presenter.onGroupSelected(group) }
        }
    }

    override fun selectGroup(group: RecognitionResultGroup) {
        // Every group bubble is unhighlighted first, so at most one stays selected. An unknown
        // group leaves none highlighted.
        clearSelection(groupViews.values)

        val bubbleViewHolder = groupViews[group]
        if (bubbleViewHolder != null) {
            bubbleViewHolder.setSelected(true)
        }

        (findViewById(R.id.more_button) as TextView).setOnClickListener { presenter.onGroupExpanded(group) }
    }

    private fun clearSelection(articles: Collection<BubbleViewHolder>) {
        for (bubble in articles) {
            bubble.setSelected(false)
        }
    }

    override fun showRecognizedFood(items: List<FoodSearchData>, showMore: Boolean, packageGoods: Boolean, group: String) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        // A new adapter is built for every result set, replacing the previous list.
        val adapter = FoodAdapter(items, this, editFoodCallback)
        (findViewById(R.id.food_recycler_view) as RecyclerView).adapter = adapter
        adapter.notifyDataSetChanged()

        (findViewById(R.id.more_button) as TextView).visibility = if (showMore) View.VISIBLE else View.GONE
        // Swiping a row toward the end side passes its adapter position to
        // presenter.onFoodItemSelected. The holder's background view is the part that moves.
        val callback = SimpleItemTouchHelperCallback({ i -> presenter.onFoodItemSelected(i) },
                { holder: FoodItemViewHolder -> holder.background }, ItemTouchHelper.END)
        ItemTouchHelper(callback).attachToRecyclerView(findViewById(R.id.food_recycler_view) as RecyclerView)

        (findViewById(R.id.package_goods) as TextView).visibility = if (!packageGoods) View.GONE else View.VISIBLE

        (findViewById(R.id.manual_search) as TextView).setOnClickListener { v -> SearchListenerWithOptionalQuery(meal, group, this).onClick(v) }
        (findViewById(R.id.magnify_glass) as CenteredCustomFontView).setOnClickListener { v -> SearchListenerWithOptionalQuery(meal, this).onClick(v) }
        (findViewById(R.id.magnify_glass) as CenteredCustomFontView).text = ArgusIconMap.getInstance().get("magnifying-glass")
    }

    override fun showManualSearchButton(show: Boolean) {
        (findViewById(R.id.manual_search) as TextView).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setupSelectedItems() {
        // editFoodCallback is a property set during construction, so it already exists here even
        // though it appears later in the class. The adapter starts empty and is filled by
        // updateSelectedFoodItems.
        selectedFoodAdapter = SelectedFoodAdapter(ArrayList(), this, editFoodCallback)
        (findViewById(R.id.selected_food_recycler_view) as RecyclerView).adapter = selectedFoodAdapter

        // Swiping a selected row toward the start side removes it through
        // presenter.onFoodItemRemoved with its position.
        val callback = SimpleItemTouchHelperCallback({ i -> presenter.onFoodItemRemoved(i) },
                { holder: FoodItemViewHolder -> holder.background }, ItemTouchHelper.START)
        ItemTouchHelper(callback).attachToRecyclerView(findViewById(R.id.selected_food_recycler_view) as RecyclerView)
    }

    // Items without a serving size only get a name; others open the food editor
    private val editFoodCallback = FoodAdapter.OnFoodItemClickedListener { data ->
        if (data.servingSize == null) {
            // The typed name is written onto the same item object before that item goes to the
            // presenter.
            showFoodNameDialog { s ->
                data.name = s
                presenter.onAddedFromOutsideClassifier(data)
            }
        } else {
            FoodUtils.editFoodItem(data, this@FoodPhotoActivity)
        }
    }

    override fun setTotalCaloriesCount(total: Int) {
        (findViewById(R.id.total_meal_calories_count) as TextView).text = getString(
                R.string.meal_total_calories_count, total)
    }

    override fun hideLocationView() {
        (findViewById(R.id.location_view) as HorizontalScrollView).visibility = View.GONE
    }

    /**
     * The place bubbles are rebuilt the same way as the group bubbles: container and map cleared,
     * then one bubble per place, each sending its place to the presenter on click.
     */
    override fun showLocations(response: List<TaggablePlace>) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        (findViewById(R.id.location_container) as LinearLayout).removeAllViews()
        locationViews.clear()

        for (location in response) {
            val view = layoutInflater.inflate(R.layout.item_bubble_solid,
                    findViewById(R.id.location_container) as LinearLayout, false)
            val bubbleHolder = BubbleViewHolder(view)
            bubbleHolder.bubbleName!!.text = location.name

            (findViewById(R.id.location_container) as LinearLayout).addView(view)
            locationViews.put(location, bubbleHolder)

            view.setOnClickListener { presenter.onLocationSelected(location) }
        }
    }

    override fun markLocationSelected(place: TaggablePlace) {
        // All place bubbles are cleared first. Nothing is highlighted if the place has no bubble.
        deselectAllLocations()
        val locationViewHolder = locationViews[place]
        if (locationViewHolder != null) {
            locationViewHolder.setSelected(true)
        }
    }

    override fun deselectAllLocations() {
        clearSelection(locationViews.values)
    }

    override fun showOfflineDialog() {
        // The dialog has an empty title. Its action asks the presenter to retry the upload.
        dialogUtils.showAlertDialog("", getString(R.string.internet_connection),
                this) { presenter.onRetryUpload() }
    }

    override fun setFtueVisible(visible: Boolean) {
        // The FTUE text is parsed from an HTML string resource. Tapping the overlay only tells the
        // presenter, which decides whether to hide it.
        if (visible) {
            (findViewById(R.id.ftue_text) as TextView).text = Html.fromHtml(getString(R.string.food_activity_ftue_text))

            (findViewById(R.id.ftue_view) as FrameLayout).setOnClickListener { view -> presenter.onFtueClosed() }
        }

        (findViewById(R.id.ftue_view) as FrameLayout).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun updateSelectedFoodItems(selectedFood: List<FoodSearchData>) {
        // The adapter gets the new list and then redraws everything. The separator is shown only
        // while at least one item is selected.
        selectedFoodAdapter.setItems(selectedFood)
        selectedFoodAdapter.notifyDataSetChanged()

        findViewById<View>(R.id.selected_food_separator).visibility = if (selectedFood.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setTotalSelectedItems(items: Int) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        // Zero items shows the prompt text instead of a plural. For example, 3 picks the quantity
        // form for 3 and also fills 3 into the string.
        if (items == 0) {
            (findViewById(R.id.selected_items) as TextView).text = getString(R.string.food_recognized_select_items)
            return
        }

        (findViewById(R.id.selected_items) as TextView).text = resources.getQuantityString(R.plurals.food_total_items_added, items, items)
    }

    override fun setDoneButtonVisible(visible: Boolean) {
        findViewById<Button>(R.id.done_button).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun dismissView(goToCalories: Boolean) {
        // finish is called no matter what goToCalories is.
        finish()
        if (goToCalories && "GB".equals("CM", ignoreCase = true)) {
            MainActivity.start(this)
        }
    }

    override fun showFoodNameDialog() {
        // The presenter's done action receives the name typed in the dialog.
        showFoodNameDialog { s -> presenter.onActionDone(s) }
    }

    private fun showFoodNameDialog(onPositiveAction: Consumer<String>) {
        DialogsUtils.showFoodNameDialog(this, onPositiveAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The barcode helper sees every result, including cancelled ones, because it runs before
        // the RESULT_OK check. Only successful results are dispatched by request code below.
        barcodeResultHelper.onActivityResult(requestCode, resultCode, intent)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // 123 is an edited item, 1011 is found food and 1013 is the AddFoodActivity return
            // started by SearchListenerWithOptionalQuery.
            RESULT_CODE_EDIT -> parseEditedFood(intent)
            1011 -> parseFoundFood(intent)
            1013 -> parseManualAddedFood(intent)
        }
    }

    private fun parseManualAddedFood(intent: Intent?) {
        // A missing or null extra is ignored. Otherwise the whole wrapped list is spread into one
        // vararg call.
        val extra = intent?.getSerializableExtra("data") as DataWrapper?

        if (extra != null) {
            val foodItems = extra.list
            presenter.onAddedFromOutsideClassifier(*foodItems.toTypedArray())
        }
    }

    private fun parseFoundFood(intent: Intent?) {
        // The item arrives as JSON in "data" and is read with Jackson. A "unit" extra means
        // serving details also came with it. Any exception is printed and that item is dropped.
        val mapper = ObjectMapper()
        try {
            if (intent?.getStringExtra("data") != null) {
                val foodItem = mapper.readValue(intent.getStringExtra("data"), FoodSearchData::class.java)

                if (intent.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(foodItem, intent)
                }

                presenter.onAddedFromOutsideClassifier(foodItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun parseEditedFood(intent: Intent?) {
        val mapper = ObjectMapper()

        if (intent == null) {
            // A null intent is only logged, and nothing reaches the presenter.
            Log.w(LOG_TAG, "Failed to receive edited food in intent!")
            return
        }

        try {
            if (intent.getStringExtra("data") != null) {
                val foodItem = mapper.readValue(intent.getStringExtra("data"), FoodSearchData::class.java)

                if (intent.getStringExtra("unit") != null) {
                    // getExtras cannot be null here, because getStringExtra("unit") just returned
                    // a value.
                    val bundle = intent.getExtras()
                    val unit = bundle!!.getString("unit")
                    val servingWeight = bundle.getString("servingWeight")
                    val numberOfServings = bundle.getString("numberOfServings")

                    val servingSize = ServingSizeData()
                    servingSize.unit = unit
                    servingSize.servingWeight = servingWeight
                    foodItem.servingSize = servingSize

                    // A numberOfServings of "1.5" becomes 1.5, and an absent one becomes null. A
                    // non-numeric value throws NumberFormatException, which the IOException catch
                    // below does not cover.
                    foodItem.numberOfServings = numberOfServings?.toDouble()
                }

                presenter.onAddedFromOutsideClassifier(foodItem)
            }
        } catch (e: IOException) {
            // Jackson parse errors are IOExceptions, so they end up here and the item is skipped.
            Log.e(LOG_TAG, "Exception while handling onactivity result ", e)
        }

    }

    private fun initBackArrow() {
        val backArrow = findViewById(R.id.toolbar_back_arrow) as CenteredCustomFontView
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        // The back arrow opens the same confirmation as the system back button.
        backArrow.setOnClickListener {
            val dialogTitle = resources.getString(R.string.dialog_title)
            val dialogMessage = resources.getString(R.string.dialog_message)
            showAlertDialog(dialogTitle, dialogMessage)
        }
    }

    // Asks the user to confirm before leaving the screen
    fun showAlertDialog(title: String, message: String) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_yes) { dialog, which ->
                    dialog.cancel()
                    // Leaving is handed to the presenter; this handler does not call finish
                    // itself.
                    exitScreen()
                }.setNegativeButton(R.string.action_no) { dialog, which ->
                    dialog.cancel()
                }
                .create()
                .show()
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so back only opens the confirmation dialog.
        val dialogTitle = resources.getString(R.string.dialog_title)
        val dialogMessage = resources.getString(R.string.dialog_message)
        showAlertDialog(dialogTitle, dialogMessage)
    }

    private fun exitScreen() {
        presenter.onExitScreen()
    }

    /**
     * query is null when built with the two-argument constructor, and the search screen then opens
     * without a preset query.
     */
    private class SearchListenerWithOptionalQuery(private val mealName: String?, private val query: String?, private val activity: Activity) : View.OnClickListener {

        constructor(mealName: String?, activity: Activity) : this(mealName, null, activity) {}

        override fun onClick(v: View) {
            // With no meal picked, the label is chosen from the current time of day.
            val meal = if (mealName != null) mealName else MealTimeHelper.getMealLabelByTimeOfDay()

            val intent = Intent(activity, AddFoodActivity::class.java)

            intent.putExtra("modeReturnFood", true)
            intent.putExtra("searchQuery", query)
            intent.putExtra("food_type", meal)

            // Request code 1013 routes the returned food to parseManualAddedFood. "modeReturnFood"
            // asks the search screen to return a result.
            activity.startActivityForResult(intent, 1013)
        }
    }

    companion object {
        /**
         * These keys are shared by start and onCreate. The public ones can also be set by other
         * callers building the intent.
         */
        private val LOG_TAG = FoodPhotoActivity::class.java.getSimpleName()

        private const val FOOD_PHOTO_FILE = "foodPhotoFile"
        private const val CONSUMED_FOOD = "consumedFood"
        private const val LOCATION = "location"
        const val SHOW_LOCATION = "showLocation"
        const val SHOW_MEAL_PICKER = "showMealPicker"
        const val ALLOW_SEARCH = "allowSearch"
        const val PICKER_MODE = "pickerMode"

        /**
         * Request code that onActivityResult treats as an edited food item.
         */
        const val RESULT_CODE_EDIT = 123

        @JvmOverloads fun start(context: Context,
                                photoFile: File,
                                checkin: CheckIn,
                                meal: String? = null,
                                consumedFood: List<FoodSearchData> = ArrayList(),
                                location: Place? = null,
                                showLocation: Boolean = true,
                                allowSearch: Boolean = true,
                                showMealPicker: Boolean = true,
                                pickerMode: Boolean = false) {

            val intent = Intent(context, FoodPhotoActivity::class.java)
            intent.putExtra(FOOD_PHOTO_FILE, photoFile)
            // The list is wrapped in DataWrapper, which onCreate casts the extra back to before
            // reading its list.
            intent.putExtra(CONSUMED_FOOD, DataWrapper(consumedFood))
            intent.putExtra(LOCATION, location as Serializable?)
            // The cast picks the Parcelable putExtra overload, matching getParcelableExtra in
            // onCreate.
            intent.putExtra("checkin", checkin as Parcelable)
            intent.putExtra("meal", meal)
            intent.putExtra(SHOW_LOCATION, showLocation)
            intent.putExtra(ALLOW_SEARCH, allowSearch)
            intent.putExtra(SHOW_MEAL_PICKER, showMealPicker)
            intent.putExtra(PICKER_MODE, pickerMode)

            // The screen is started with startActivity, not for a result, so nothing is returned
            // to the caller.
            context.startActivity(intent)
        }
    }
}
