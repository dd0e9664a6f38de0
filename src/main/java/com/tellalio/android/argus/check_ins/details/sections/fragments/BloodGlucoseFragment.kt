/*
 * Shows a check-in's glucose readings as a vertical list of label and value rows, with values in
 * the user's glucose units. The view is inflated first and the user profile is then fetched
 * asynchronously. The rows are built only in the profile callback, because the units are not known
 * until the profile arrives. The profile and unit fields are therefore always set before any row
 * is drawn. Row building stops at the first value definition titled "Time", ignoring case.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.ValueDefinition
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

import io.reactivex.disposables.Disposable

class BloodGlucoseFragment : CheckinDetailFragment(), UserProfileRetriever.UserRetrieveListener {

    /**
     * Receives every generated row. It stays null until onCreateView finds it, and updateView
     * dereferences it with !!, so rows may only be built once the view exists.
     */
    private var elementContainer: LinearLayout? = null
    /**
     * Set only in onRetrieved. updateView reads this field and glucoseUnits, so it must not run
     * before a non-null profile has arrived.
     */
    private lateinit var profile: UserProfile
    private lateinit var glucoseUnits: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_blood_glucose, container, false).also {
            elementContainer = it.findViewById(R.id.fragment_blood_pressure_container)

            // The profile request starts from onCreateView, so each recreation of the view issues
            // a new request.
            retrieveProfile()
        }
    }

    /**
     * Registers this fragment as the listener and starts the fetch. The returned Disposable is
     * handed to disposeOnDetach.
     */
    private fun retrieveProfile() {
        val userRetriever = UserProfileRetriever()
        userRetriever.setRetrieveListener(this)
        val disposable: Disposable = userRetriever.retrieveCurrentProfile()
        disposeOnDetach(disposable)
    }

    /**
     * A null profile is ignored, which leaves both fields uninitialised and draws no rows. If the
     * view is already gone, the values are kept but nothing is drawn.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        userProfile?.let {
            profile = it
            glucoseUnits = it.glucoseUnitsOrDefault
            if (view == null) return
            updateView()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateView() {
        val activityDefinition: ActivityDefinition? = getActivityDefinition()
        val oldestCheckIn: ICheckIn? = getOldestCheckIn()

        // Needs both the activity definition's value list and the oldest check-in. If either is
        // absent, the container stays empty.
        if (activityDefinition?.valueDefinitions != null && oldestCheckIn != null) {
            for (valueDefinition: ValueDefinition in activityDefinition.valueDefinitions) {
                val title: String = valueDefinition.title

                // Rows after the "Time" definition are not shown
                if (title.equals("Time", ignoreCase = true)) {
                    return
                }


                // Each definition becomes one horizontal row, with the label on the left and the
                // value on the right, followed by a thin full-width separator.
                val parentLayout = LinearLayout(requireView().context)
                parentLayout.orientation = LinearLayout.HORIZONTAL
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // The label uses these params, so the label and the value each take half of the
                // row's spare width.
                layoutParams.weight = 0.5f


                //Create a divider view
                val divider = View(requireView().context)
                divider.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                divider.setBackgroundColor(ContextCompat.getColor(requireView().context, R.color.divider_color))

                val labelTv = XMLTypefaceTextView(requireView().context)
                labelTv.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    resources.getDimensionPixelOffset(R.dimen.height)
                )
                labelTv.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                labelTv.setTextColor(Color.WHITE)
                labelTv.setPadding(35, 0, 35, 0)
                // Replaces the fixed-height params set above, so the label ends up wrap-content
                // with weight 0.5.
                labelTv.layoutParams = layoutParams
                labelTv.typeface = Typeface.createFromAsset(requireActivity().assets,  "fonts/HelveticaNeue-Light.ttf")
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                parentLayout.addView(labelTv)

                val valueTv = XMLTypefaceTextView(view?.context).apply {
                    val layoutParams =  LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        this@BloodGlucoseFragment.resources.getDimensionPixelOffset(R.dimen.height)
                    )
                    layoutParams.weight = 0.5f
                    setLayoutParams(
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            this@BloodGlucoseFragment.resources.getDimensionPixelOffset(R.dimen.height)
                        )
                    )
                    gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45f)
                    setPadding(35, 0, 35, 0)
                    typeface = Typeface.createFromAsset(requireActivity().assets, getString(R.string.font_path_league_gothic_regular))
                    // This is the last of the params set in this block and the one that takes
                    // effect, so the value keeps the fixed height and weight 0.5.
                    setLayoutParams(layoutParams)
                }
                parentLayout.addView(valueTv)

                // The unit string from the profile, shown after the number.
                val postFix = glucoseUnits


                //title
                labelTv.text = " $title"
                //value
                val velue: Number? = oldestCheckIn.getPropertyAsNumber(valueDefinition.tag)
                // Stays 0.0 when the check-in has no number for this tag, so an absent reading is
                // shown as a formatted zero rather than skipped.
                var convartedValue = 0.0
                velue?.let {
                    // The stored number is rounded to the nearest whole value before
                    // GlucoseConverter converts it using the profile. For example, 123.6 becomes
                    // 124.0.
                    var serverValue = Math.round(it.toFloat()).toDouble()
                    if (glucoseUnits == "mg/dL") {
                        serverValue = Math.round(it.toFloat()).toDouble()
                    }
                    convartedValue = GlucoseConverter.convertFromServerValue(serverValue, profile)
                }
                // The text is the formatted value plus a trailing space, with the unit string
                // passed as a separate part.
                valueTv.text = TextUtils.createSpannable(
                    "${String.format(
                        "%s ",
                        GlucoseConverter.formatGlucose(convartedValue)
                    )}",
                    Color.WHITE,
                    "$postFix", Color.WHITE, 0.5f, " ", null
                )


                //add element
                elementContainer!!.addView(parentLayout)

                // A separator is added after every row, including the last one shown.
                val line = LinearLayout(view?.context)
                line.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelOffset(R.dimen.separator_dimen)
                )
                line.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.options_divider))
                elementContainer!!.addView(line)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    @ColorInt
    override fun getBackgroundColor(): Int {
        return ContextCompat.getColor(requireActivity(), R.color.gb_glucose_color)
    }

    override fun shouldShowFragment(): Boolean {
        return true
    }

    /**
     * Reports this section as not editable.
     */
    override fun getEditability(): Editability {
        return Editability.NONE
    }

    companion object {
        const val TAG: String = "BloodGlucoseFragment"
    }
}
