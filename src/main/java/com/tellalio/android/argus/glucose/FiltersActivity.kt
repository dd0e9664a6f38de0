/*
 * Runs a filter screen for check-ins. It shows a list of check-in types, a list of tags, and a
 * date-range radio group with two date pickers, and returns a FilterData under the result extra
 * "data" when the toolbar done button is tapped. Its starting state comes from an IntentValue
 * extra, from optional last start and end date extras, and from the GlucoseFragment that
 * startForResult stores in the companion; without that call the tag and activity lists come back
 * empty. The two adapters' checkbox listeners and the radio listener all edit shared fields (type,
 * subtype, tags, selectedCheckInSubTypes and the date maps), which onDoneClick copies into
 * filterData. onDestroy drops the static fragment and activity references once the screen is
 * finishing.
 */
package com.tellalio.android.argus.glucose

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.glucose.dataclass.GBTags
import com.tellalio.android.argus.glucose.dataclass.IntentValue
import com.tellalio.android.argus.glucose.dataclass.SubTypes
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import kotlinx.android.synthetic.main.activity_filters.*
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Implements View.OnClickListener only for the start and end date fields, which onCreate wires to
 * this activity.
 */
class FiltersActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Rebuilt on every date selection, so it holds a single entry keyed by a DateRangeEnum
     * paramValue before being assigned to filterData.dateRangeMap.
     */
    private val dateRange = HashMap<String, DateRange>()
    /**
     * Always cleared and refilled with the one customDates map, so DateRange receives a
     * one-element list.
     */
    private val mMapArrayList = ArrayList<Map<String, Date>>()
    /**
     * Holds the StartDate and EndDate of the current selection; every branch clears it first so no
     * stale key survives.
     */
    private val customDates = HashMap<String, Date>()
    private lateinit var filterData: FilterData
    private var intentValue: IntentValue? = null
    /**
     * Rows shown by CheckInTypeAdapter. The adapter is given this same list, so when the adapter
     * clears it and calls loadCheckinTypes, what the adapter shows is refilled.
     */
    private var checkInTypes = ArrayList<CheckinType>()
    /**
     * type and subtype are kept index-aligned: each checked row adds one entry to both, with null
     * in subtype for rows that have no subtype. Example: checking Blood Glucose, then an activity
     * row with subtype "run", gives type ["glucose", "activity"] and subtype [null, "run"].
     */
    private var type = ArrayList<String>()
    private var subtype = ArrayList<String?>()
    private var datePicker: DatePickerDialog? = null
    /**
     * Hold the most recent date picked in either dialog, as epoch milliseconds and as dd/MM/yyyy
     * text.
     */
    private var expiryTime: Long = 0
    private var expiryDate: String? = null

    /**
     * SubTypes of the checked activity rows; public, and sent back inside filterData.
     */
    var selectedCheckInSubTypes = ArrayList<SubTypes>()

    /**
     * Rows shown by CheckInTagsAdapter, built by loadCheckInTags.
     */
    private var checkinTags = ArrayList<CheckinTags>()
    /**
     * Server types of the checked tags; starts from the intent and is edited by the tag
     * checkboxes.
     */
    private var tags = ArrayList<String>()
    /**
     * Date-range keyword from the intent, matched by substring in loadDateSelection.
     */
    private var selectedDate: String? = null
    private var checkInSocialDataBundle: CheckInSocialDataBundle? = null

    /**
     * Each of the four getters returns from inside run when the static fragment is set, and
     * otherwise yields a new empty list, so a screen opened without startForResult shows no tags
     * or activity rows.
     */
    private fun getTagList(): ArrayList<String> {
        referenceGlucoseFragment?.run { return this.tagsList }
        return  ArrayList()
    }

    private fun getTypeList(): ArrayList<String> {
        referenceGlucoseFragment?.run { return this.typeList }
        return  ArrayList()
    }

    /**
     * distinct() drops repeated entries using GBTags' own equality and keeps first occurrences in
     * order.
     */
    private fun getCheckinTags(): ArrayList<GBTags> {
        referenceGlucoseFragment?.run { return ArrayList(this.checkinTags.distinct())}
        return  ArrayList()
    }

    private fun getCheckinSubTypes(): ArrayList<SubTypes> {
        referenceGlucoseFragment?.run { return ArrayList(this.checkInSubTypes.distinct())}
        return  ArrayList()
    }

    /**
     * Copies the saved selection out of the launching intent. The IntentValue lists are
     * force-unwrapped, so an IntentValue with a null list throws here. Only subType is wrapped in
     * a new ArrayList; the other lists are used as returned.
     */
    private fun getIntentValues() {
        if (intent != null && intent.extras != null) {
            if (intent.extras!![INTENT_VALUE] != null) {
                val o = intent.extras!![INTENT_VALUE]!!
                intentValue = o as IntentValue
                if (intentValue != null) {
                    type = intentValue!!.type!!
                    subtype = ArrayList(intentValue!!.subType!!)
                    tags = intentValue!!.tags!!
                    selectedDate = intentValue!!.selectedDate
                    selectedCheckInSubTypes = intentValue!!.selectedCheckInSubTypes!!
                }
            }
            // LAST_START_DATE guards both reads, so the end date is expected whenever the start
            // date is sent. These values overwrite the companion values kept from earlier
            // launches.
            if (intent.hasExtra(LAST_START_DATE)) {
                lastStartDate = intent.getStringExtra(LAST_START_DATE).toString()
                lastEndDate = intent.getStringExtra(LAST_END_DATE).toString()
            }
            intent.extras!!.clear()
        }
    }

    /**
     * Wires the toolbar done button; the result is built only at tap time, from the shared fields.
     */
    private fun onDoneClick() {
        toolbar_done.setOnClickListener(View.OnClickListener
        {
            // Custom dates are parsed again here because dates picked after Custom was checked do
            // not re-run the radio listener. A parse failure is only logged, leaving customDates
            // with whatever keys were set before it, possibly none.
            if (radioCustom.isChecked) {
                try {
                    customDates.clear()
                    val sdf = SimpleDateFormat(DATE_FORMAT)
                    customDates[START_DATE] = sdf.parse(startDate.text.toString())!!
                    customDates[END_DATE] = sdf.parse(endDate.text.toString())!!
                } catch (e: Exception) {
                    Log.e("DIDN'T WORK", "exception $e")
                }
                mMapArrayList.clear()
                mMapArrayList.add(customDates)
                dateRange.clear()
                val dr = DateRange(mMapArrayList)
                dateRange[DateRangeEnum.CUSTOM.paramValue] = dr
                filterData.dateRangeMap = dateRange
            }
            //setting filters
            if (::filterData.isInitialized) {
                filterData.type = type
                filterData.subtype = subtype
                filterData.tags = tags
                filterData.selectedCheckInSubTypes = selectedCheckInSubTypes
                val intent = Intent()
                intent.putExtra("data", filterData)
                setResult(RESULT_OK, intent)
            }
            finish()
        })
    }

    /**
     * Order matters: the layout must be set before views are touched, and filterData must exist
     * before the intent is read and before any listener can write to it. The type rows must also
     * be loaded before the adapter is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Argus)
        setContentView(R.layout.activity_filters)
        ButterKnife.bind(this)
        setRadioButtonDrawables(TintDrawableHelper(this))
        setRadioButtonDateRangeText()
        startDate.setOnClickListener(this)
        endDate.setOnClickListener(this)
        filterData = FilterData()
        getIntentValues()
        initBackArrow()
        // An empty type selection defaults to "all_types", so the All row starts checked.
        if (type!!.isNotEmpty()) {
            loadCheckinTypes(type)
        } else {
            type!!.add("all_types")
            loadCheckinTypes(type)
        }
        // The tag list is only shown when the fragment supplies tags; otherwise tagListView gets
        // no adapter.
        if (getTagList()!!.isNotEmpty()) {
            loadCheckInTags(getTagList()!!, tags!!, getCheckinTags())
            tagListView.layoutManager = LinearLayoutManager(this)
            tagListView.adapter = CheckInTagsAdapter(ArrayList(checkinTags.distinct()), this)
        }
        // Runs before onDateChange attaches the radio listener, so checking a button here builds
        // no dateRangeMap. That happens only when the user changes the selection or taps done with
        // Custom checked.
        if (selectedDate != null) {
            loadDateSelection(selectedDate!!)
        }
        checkInSocialDataBundle = CheckInSocialDataBundle()
        scrollView.smoothScrollTo(0, 0)
        listTypes.layoutManager = LinearLayoutManager(this)
        listTypes.adapter = CheckInTypeAdapter(checkInTypes, this)
        onDoneClick()
        // Restores the last custom dates kept in the companion; otherwise both fields get today's
        // date as dd/MM/yyyy.
        if (lastStartDate.isNotEmpty() && lastEndDate.isNotEmpty()) {
            startDate.text = lastStartDate
            endDate.text = lastEndDate
        } else {
            //setting current date
            val sdf = SimpleDateFormat(DATE_FORMAT)
            val currentDate = sdf.format(Date())
            startDate.text = currentDate
            endDate.text = currentDate
        }
        onDateChange()
    }

    /**
     * Static references are cleared only when the activity is really finishing, so they survive a
     * recreation for a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            FiltersActivity.referenceGlucoseFragment = null
            FiltersActivity.context = null
        }
    }

    /**
     * Each branch builds start and end dates, wraps them as one DateRange stored under that
     * option's key, and assigns the map to filterData. Week, month and year subtract 7, 30 and 365
     * days from now through DAY_OF_YEAR, which Calendar carries across month and year boundaries.
     * Display All uses now for both dates.
     */
    private fun onDateChange() {
        radioGroupDateRange.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _: RadioGroup?, i: Int ->
            when (i) {
                R.id.radioDisplayAllDate -> {
                    customDates.clear()
                    customDates[START_DATE] = Date()
                    customDates[END_DATE] = Date()
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drAll = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.DISPLAY_ALL.paramValue] = drAll
                    filterData.dateRangeMap = dateRange
                    customDateView.visibility = View.GONE
                }
                R.id.radioPastWeek -> {
                    customDates.clear()
                    val cal = GregorianCalendar.getInstance()
                    cal.time = Date()
                    cal.add(Calendar.DAY_OF_YEAR, -7)
                    val time = cal.time
                    customDates[START_DATE] = time
                    customDates[END_DATE] = Date()
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drPastWeek = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.PAST_WEEK.paramValue] = drPastWeek
                    filterData.dateRangeMap = dateRange
                    customDateView.visibility = View.GONE
                }
                R.id.radioPastMonth -> {
                    customDates.clear()
                    val cal = GregorianCalendar.getInstance()
                    cal.time = Date()
                    cal.add(Calendar.DAY_OF_YEAR, -30)
                    val time = cal.time
                    customDates[START_DATE] = time
                    customDates[END_DATE] = Date()
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drPastMonth = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.PAST_MONTH.paramValue] = drPastMonth
                    filterData.dateRangeMap = dateRange
                    customDateView.visibility = View.GONE
                }
                R.id.radioPastYear -> {
                    customDates.clear()
                    val cal = GregorianCalendar.getInstance()
                    cal.time = Date()
                    cal.add(Calendar.DAY_OF_YEAR, -365)
                    val time = cal.time
                    customDates[START_DATE] = time
                    customDates[END_DATE] = Date()
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drPastYear = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.PAST_YEAR.paramValue] = drPastYear
                    filterData.dateRangeMap = dateRange
                    customDateView.visibility = View.GONE
                }
                // Parses the two text fields. On success the texts are also saved as lastStartDate
                // and lastEndDate, so the next launch restores them. The custom date row is made
                // visible only for this option.
                R.id.radioCustom -> {
                    customDates.clear()
                    customDateView.visibility = View.VISIBLE
                    val sDF = SimpleDateFormat(DATE_FORMAT)
                    try {
                        customDates[START_DATE] = sDF.parse(startDate.text.toString())!!
                        customDates[END_DATE] = sDF.parse(endDate.text.toString())!!
                        lastStartDate = startDate.text.toString()
                        lastEndDate = endDate.text.toString()
                    } catch (e: Exception) {
                        Log.e("DIDN'T WORK", "exception $e")
                    }
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drCustom = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.CUSTOM.paramValue] = drCustom
                    filterData.dateRangeMap = dateRange
                }
                else -> {
                    customDates.clear()
                    customDates[START_DATE] = Date()
                    customDates[END_DATE] = Date()
                    mMapArrayList.clear()
                    mMapArrayList.add(customDates)
                    dateRange.clear()
                    val drAll = DateRange(mMapArrayList)
                    dateRange[DateRangeEnum.DISPLAY_ALL.paramValue] = drAll
                    filterData.dateRangeMap = dateRange
                    customDateView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Each test is a substring check in a fixed order, and the first match wins: a value
     * containing both "week" and "all" selects Past Week. A value matching none falls back to
     * Display All.
     */
    private fun loadDateSelection(selectedDate: String) {
        if (selectedDate.contains(PARAM_WEEK)) {
            radioPastWeek.isChecked = true
            customDateView.visibility = View.GONE
        } else if (selectedDate.contains(PARAM_MONTH)) {
            radioPastMonth.isChecked = true
            customDateView.visibility = View.GONE
        } else if (selectedDate.contains(PARAM_YEAR)) {
            radioPastYear.isChecked = true
            customDateView.visibility = View.GONE
        } else if (selectedDate.contains(PARAM_CUSTOM)) {
            radioCustom.isChecked = true
            customDateView.visibility = View.VISIBLE
        } else if (selectedDate.contains(PARAM_DISPLAY_ALL)) {
            radioDisplayAllDate.isChecked = true
            customDateView.visibility = View.GONE
        } else {
            radioDisplayAllDate.isChecked = true
            customDateView.visibility = View.GONE
        }
    }

    /**
     * Builds one row for each tag entry that is non-empty and has no comma, taking display name,
     * server type and checked state from the GBTags at the same index. Each selected tag then
     * checks the first row whose server type matches it, ignoring case.
     */
    private fun loadCheckInTags(tagList: ArrayList<String>, selectedTags: ArrayList<String>, tagsValue: ArrayList<GBTags>) {
        for (i in tagList.indices) {
            if(!tagList[i].contains(",") && tagList[i].isNotEmpty()){
                checkinTags.add(CheckinTags(tagsValue[i].displayName!!, tagsValue[i].serverType!!, tagsValue[i].isChecked!!))
            }
        }

        if (selectedTags.isNotEmpty() && checkinTags.isNotEmpty()) {
            for (i in selectedTags.indices) {
                for (j in checkinTags.indices) {
                    if (checkinTags[j].serverType!!.equals(selectedTags[i], true)) {
                        checkinTags[j].isChecked = true
                        break
                    }
                }
            }
        }
    }

    /**
     * Appends rows, so callers must clear checkInTypes first to avoid duplicates. It adds the
     * fixed types from displayNames and serverTypes, then one "activity" row per entry, counted by
     * the fragment's type list and filled from its subtypes.
     */
    private fun loadCheckinTypes(typeList: ArrayList<String>) {
        val count = displayNames!!.size
        for (i in 0 until count) {
            checkInTypes.add(CheckinType(displayNames!![i], serverTypes!![i], serverTypes!![i], null, false))
        }
        if (getTypeList() != null) {
            val typeCount = getTypeList()!!.size
            for (i in 0 until typeCount) {
                checkInTypes.add(CheckinType(getCheckinSubTypes()[i].title!!, "activity", "activity", getCheckinSubTypes()[i].subType!!, false))
            }
        }
        // For each selected type i, only the first row with a matching server type (ignoring case)
        // is checked. Any match counts if subtype is empty, if i equals subtype's size, or if
        // subtype[i] is null; otherwise the row's subtype must equal subtype[i], ignoring case.
        // Example: type ["activity"] with subtype ["swim"] checks only the activity row whose
        // subtype is "swim".
        if (typeList.isNotEmpty() && checkInTypes.isNotEmpty()) {
            for (i in typeList.indices) {
                for (j in checkInTypes.indices) {
                    if (checkInTypes[j].serverType!!.equals(typeList[i], true)) {
                        if (subtype != null && subtype!!.size > 0) {
                            if (subtype!!.size == i) {
                                checkInTypes[j].isChecked = true
                                break
                            } else if (subtype!![i] == null) {
                                checkInTypes[j].isChecked = true
                                break
                            } else if (checkInTypes[j].subtype.equals(subtype!![i], true)) {
                                checkInTypes[j].isChecked = true
                                break
                            }
                        } else {
                            checkInTypes[j].isChecked = true
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetched from the provider on every access, for type "glucose".
     */
    private val activityDefinition: ActivityDefinition
        get() = ActivityDefinitionsProvider.getInstance().getActivityForType("glucose", null)

    /**
     * The back arrow is a text glyph from the icon map; finishing without setResult leaves the
     * caller with RESULT_CANCELED.
     */
    fun initBackArrow() {
        activity_with_fragment_arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        activity_with_fragment_arrow.setOnClickListener {
            finish()
        }
    }

    /**
     * Removes each radio button's standard button drawable and puts a tinted radio drawable at the
     * right end instead, fetched once per button.
     */
    private fun setRadioButtonDrawables(mTintDrawableHelper: TintDrawableHelper) {
        val mDisplayAllProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        val mPastWeekProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        val mPastMonthProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        val mPastYearProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        val mCustomProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        radioDisplayAllDate.setButtonDrawable(null)
        radioPastWeek.setButtonDrawable(null)
        radioPastMonth.setButtonDrawable(null)
        radioPastYear.setButtonDrawable(null)
        radioCustom.setButtonDrawable(null)
        radioDisplayAllDate.setCompoundDrawablesWithIntrinsicBounds(null, null, mDisplayAllProgressDrawable, null)
        radioPastWeek.setCompoundDrawablesWithIntrinsicBounds(null, null, mPastWeekProgressDrawable, null)
        radioPastMonth.setCompoundDrawablesWithIntrinsicBounds(null, null, mPastMonthProgressDrawable, null)
        radioPastYear.setCompoundDrawablesWithIntrinsicBounds(null, null, mPastYearProgressDrawable, null)
        radioCustom.setCompoundDrawablesWithIntrinsicBounds(null, null, mCustomProgressDrawable, null)
    }

    private fun setRadioButtonDateRangeText() {
        setRadioButton(radioDisplayAllDate, DISPLAY_ALL)
        setRadioButton(radioPastWeek, PAST_WEEK)
        setRadioButton(radioPastMonth, PAST_MONTH)
        setRadioButton(radioPastYear, PAST_YEAR)
        setRadioButton(radioCustom, CUSTOM)
    }

    /**
     * The builder starts empty, so start is 0 and both spans cover the whole caption: a color
     * span, and a TextAppearanceSpan that only sets the text size from a dimension resource.
     */
    private fun setRadioButton(radioButton: RadioButton, caption: String) {
        val builder = SpannableStringBuilder()
        val start = builder.length
        builder.append(caption)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), start, start + caption.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(TextAppearanceSpan(null, 0, resources.getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start, start + caption.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        radioButton.text = builder
    }

    /**
     * Both pickers open at today's date, not at the date already in the field. Calendar and
     * DatePickerDialog both count months from 0, so the values pass through unchanged. The chosen
     * date is only written to the field as dd/MM/yyyy text; it reaches filterData when Custom is
     * checked or done is tapped.
     */
    override fun onClick(v: View) {
        val cldr: Calendar
        when (v.id) {
            R.id.startDate        // Start Date
            -> {
                cldr = Calendar.getInstance()
                val year = cldr.get(Calendar.YEAR)
                val month = cldr.get(Calendar.MONTH)
                val day = cldr.get(Calendar.DAY_OF_MONTH)
                // date picker dialog
                datePicker = DatePickerDialog(
                        this, { view, year, monthOfYear, dayOfMonth ->
                            cldr.set(Calendar.YEAR, year)
                            cldr.set(Calendar.MONTH, monthOfYear)
                            cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            expiryTime = cldr.time.time
                            val sdf = SimpleDateFormat(DATE_FORMAT)
                            expiryDate = sdf.format(cldr.time)
                            val startDateValue = expiryDate
                            startDate.text = startDateValue
                        }, year, month, day)
                datePicker!!.show()
            }
            R.id.endDate      // End Date
            -> {
                cldr = Calendar.getInstance()
                val mYear = cldr.get(Calendar.YEAR)
                val mMonth = cldr.get(Calendar.MONTH)
                val mDay = cldr.get(Calendar.DAY_OF_MONTH)
                // date picker dialog
                datePicker = DatePickerDialog(this,
                        { view, year, monthOfYear, dayOfMonth ->
                            cldr.set(Calendar.YEAR, year)
                            cldr.set(Calendar.MONTH, monthOfYear)
                            cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            expiryTime = cldr.time.time
                            val sdf = SimpleDateFormat(DATE_FORMAT)
                            expiryDate = sdf.format(cldr.time)
                            val endDateValue = expiryDate
                            endDate.text = endDateValue
                        }, mYear, mMonth, mDay)
                datePicker!!.show()
            }
        }
    }

    /**
     * paramValue is the key under which the selected DateRange is stored in dateRange; the values
     * match the PARAM_ constants.
     */
    private enum class DateRangeEnum(val paramValue: String) {
        DISPLAY_ALL("all"),
        PAST_WEEK("week"),
        PAST_MONTH("month"),
        PAST_YEAR("year"),
        CUSTOM("custom")
    }

    /**
     * serverType is matched against the selected types, type is the value added to the type list,
     * and subtype is non-null only for activity rows.
     */
    inner class CheckinType(val displayName: String, val serverType: String, var type: String, var subtype: String?, var isChecked: Boolean) : Serializable
    inner class CheckinTags(val displayName: String, val serverType: String, var isChecked: Boolean) : Serializable

    /**
     * getItemViewType returns the position, so every row has its own view type and holders are
     * never reused across positions.
     */
    inner class CheckInTagsAdapter(private val mCheckinTags: ArrayList<CheckinTags>?, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mTintDrawableHelper = TintDrawableHelper(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckinTagsViewHolder {
            return CheckinTagsViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_filter_type_list, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val checkinTag = mCheckinTags!![position]
            bindTags(holder as CheckinTagsViewHolder, checkinTag, position)
        }

        override fun getItemCount(): Int {
            return mCheckinTags?.size ?: 0
        }

        /**
         * The listener is removed before isChecked is set, so binding does not fire a listener
         * left from an earlier bind. Checking adds the tag's server type once, and unchecking
         * removes it. filterData.isChecked only reflects the latest toggle.
         */
        private fun bindTags(holder: CheckinTagsViewHolder, checkinTag: CheckinTags, position: Int) {
            val mCheckBoxProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_check_material)
            holder.mCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, mCheckBoxProgressDrawable, null)
            holder.name.text = checkinTag.displayName
            holder.mView.setBackgroundResource(R.drawable.ic_cell_gradient_middle)
            holder.mCheckBox.setOnCheckedChangeListener(null)
            holder.mCheckBox.isChecked = checkinTag.isChecked
            holder.mCheckBox.setOnCheckedChangeListener { cb, isSelected ->
                checkinTag.isChecked = isSelected
                if (isSelected) {
                    filterData.isChecked = true
                    if (!tags.contains(checkinTag.serverType)) {
                        tags.add(checkinTag.serverType)
                    }
                } else {
                    filterData.isChecked = false
                    tags.remove(checkinTag.serverType)
                }
                filterData.tags = tags
            }
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    inner class CheckInTypeAdapter(private val mCheckinTypes: ArrayList<CheckinType>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mTintDrawableHelper = TintDrawableHelper(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckinTypeViewHolder {
            return CheckinTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_filter_type_list, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = mCheckinTypes[position]
            bindTypes(holder as CheckinTypeViewHolder, type)
        }

        override fun getItemCount(): Int {
            return mCheckinTypes.size
        }

        /**
         * Uses the same unbind-then-set pattern as bindTags. Checking appends to type and subtype
         * together unless both the type and the subtype are already present.
         */
        private fun bindTypes(holder: CheckinTypeViewHolder, checkinType: CheckinType) {
            val mCheckBoxProgressDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_check_material)
            holder.mCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, mCheckBoxProgressDrawable, null)
            holder.name.text = checkinType.displayName
            holder.mView.setBackgroundResource(R.drawable.ic_cell_gradient_middle)
            holder.mCheckBox.setOnCheckedChangeListener(null)
            holder.mCheckBox.isChecked = checkinType.isChecked
            holder.mCheckBox.setOnCheckedChangeListener { _, isSelected ->
                checkinType.isChecked = isSelected
                if (isSelected) {
                    filterData.isChecked = true
                    if (!type.contains(checkinType.serverType) || !subtype.contains(checkinType.subtype)) {
                        if (checkinType.subtype != null) {
                            subtype.add(checkinType.subtype!!)
                            val subTypes = SubTypes(checkinType.displayName, checkinType.subtype)
                            selectedCheckInSubTypes.add(subTypes)
                        } else {
                            subtype.add(null)
                        }
                        type.add(checkinType.type)
                    }
                    // Checking All resets the selection to just "all_types" and rebuilds the rows,
                    // which unchecks every other row. Checking any other row while "all_types" is
                    // selected removes it and rebuilds, so the All row shows unchecked.
                    if (checkinType.serverType.equals("all_types", true)) {
                        type.clear()
                        subtype.clear()
                        selectedCheckInSubTypes.clear()
                        type.add("all_types")
                        mCheckinTypes.clear()
                        loadCheckinTypes(type!!)
                        notifyDataSetChanged()
                    } else if (!checkinType.serverType.equals("all_types", true)) {
                        if (type.contains("all_types")) {
                            type.remove("all_types")
                            mCheckinTypes.clear()
                            loadCheckinTypes(type)
                            notifyDataSetChanged()
                        }
                    }
                } else {
                    // Unchecking looks for the index where type and subtype both match, so the
                    // aligned pair is removed together. Example: type ["glucose", "activity"] with
                    // subtype [null, "run"]; unchecking "run" removes index 1 from both. Without
                    // such a pair, first occurrences are removed separately. The SubTypes removal
                    // relies on SubTypes equality.
                    filterData.isChecked = false
                    val index = type.indices.firstOrNull { type[it] == checkinType.type && subtype.getOrNull(it) == checkinType.subtype }
                    if (index != null) {
                        type.removeAt(index)
                        if (index < subtype.size) {
                            subtype.removeAt(index)
                        }
                    } else {
                        type.remove(checkinType.type)
                        subtype.remove(checkinType.subtype)
                    }
                    val subTypes = SubTypes(checkinType.displayName, checkinType.subtype)
                    selectedCheckInSubTypes.remove(subTypes)
                }
                // An empty type list falls back to "all_types", though the rows are not rebuilt
                // here.
                if (type.size < 1) {
                    type.add("all_types")
                }
                filterData.type = type
            }
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    /**
     * Both holder classes look up the same two views in cell_filter_type_list.
     */
    inner class CheckinTagsViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        var name: TextView = mView.findViewById<TextView>(R.id.cell_checkin_name)
        var mCheckBox: CheckBox = mView.findViewById(R.id.select_checkin)
    }

    inner class CheckinTypeViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        var name: TextView = mView.findViewById<TextView>(R.id.cell_checkin_name)
        var mCheckBox: CheckBox = mView.findViewById(R.id.select_checkin)
    }

    companion object {
        private const val DATE_FORMAT = "dd/MM/yyyy"
        private const val PARAM_DISPLAY_ALL = "all"
        private const val PARAM_WEEK = "week"
        private const val PARAM_MONTH = "month"
        private const val PARAM_YEAR = "year"
        private const val PARAM_CUSTOM = "custom"
        private const val DISPLAY_ALL = "Display All"
        private const val PAST_WEEK = "Past Week"
        private const val PAST_MONTH = "Past Month"
        private const val PAST_YEAR = "Past Year"
        private const val CUSTOM = "Custom"
        const val SELECT_FILTER_CODE = 1002
        private const val START_DATE = "StartDate"
        private const val END_DATE = "EndDate"

        private const val BLOOD_GLUCOSE = "Blood Glucose"
        private const val CALORIES = "Calories"
        private const val BLOOD_PRESSURE = "Blood Pressure"
        private const val BODY_WEIGHT = "Body Weight"
        private const val MEDICINES = "Medicines"
        private const val A1C = "A1C"
        private const val KETONES = "Ketones"
        /**
         * Set by startForResult and cleared in onDestroy when finishing; the get*List helpers read
         * the fragment's lists through this.
         */
        var referenceGlucoseFragment: GlucoseFragment? = null
        var context: Activity? = null
        private const val INTENT_VALUE = "INTENT_VALUE"
        private const val LAST_START_DATE = "LAST_START_DATE"
        private const val LAST_END_DATE = "LAST_END_DATE"
        /**
         * Kept for the life of the process, so a later launch can restore the last custom dates
         * parsed by the radio listener.
         */
        var lastStartDate: String = ""
        var lastEndDate: String = ""

        /**
         * Stores the calling activity and fragment statically before launching, so the new
         * activity can read the fragment's lists. The caller supplies the intent and the request
         * code.
         */
        @JvmStatic
        fun startForResult(context: Activity, glucoseFragment: GlucoseFragment, intent: Intent, filterResultCode: Int) {
            this.context = context
            referenceGlucoseFragment = glucoseFragment
            context.startActivityForResult(intent, filterResultCode)
        }

        /**
         * Parallel lists: index i pairs a display name with its server type, giving 8 fixed rows
         * with All first.
         */
        private val displayNames = arrayListOf(DISPLAY_ALL, CALORIES, BLOOD_GLUCOSE, A1C, MEDICINES, BLOOD_PRESSURE, BODY_WEIGHT, KETONES)
        private val serverTypes = arrayListOf("all_types", "consumedcalories", "glucose", "a1c", "medicine", "bloodpressure", "weight", "ketones")
    }
}
