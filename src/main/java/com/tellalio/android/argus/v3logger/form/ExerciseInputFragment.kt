/*
 * Builds the exercise logging form: an exercise-type picker, a duration field, and a distance
 * field whose unit label follows the user's profile. onViewCreated starts loading the profile, and
 * the result arrives in onRetrieved. onRetrieved rebuilds the distance field and reapplies any
 * activity already chosen. Picking a type fetches the profile again, then routes either to calorie
 * settings or to the activity chooser, whose result comes back through onActivityResult. Typed
 * values are written straight into model, and isModelValid asks for a distance only when the
 * activity aggregates by distance.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.main_menu.SelectMovableActivity
import com.tellalio.android.argus.settings.CaloriesSettingsActivity
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.ExerciseModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.LoggingActivity

class ExerciseInputFragment : BaseInputFragment<ExerciseModel>(), UserProfileRetriever.UserRetrieveListener {
    private lateinit var distanceViewHolder: RowViewHolder
    private lateinit var durationViewHolder: RowViewHolder
    private lateinit var exercisesVh: RowViewHolder
    private val localeService: LocaleService = LocaleServiceImpl()

    private var profile: UserProfile? = null

    /**
     * True only when activity and duration are set, the activity aggregates by "distance", and
     * distance is still null. For example, a distance activity with 30 minutes and no distance
     * returns true, while any non-distance activity returns false.
     */
    override fun isModePartiallyFilled(): Boolean =
        model.activity != null &&
                model.durationInMinutes != null &&
                ("distance" == model.activity?.aggregationQuantity && model.distanceInKm == null)

    /**
     * Runs when the profile arrives, and the distance field is built here because its unit label
     * needs the profile. The field is first shown only if the model already holds a distance. Any
     * stored activity is then reapplied through onActivitySelected, which resets that visibility
     * by aggregation quantity.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        profile = userProfile!!
        setupDistanceField()
        distanceViewHolder.view.visibility = if (model.distanceInKm != null) View.VISIBLE else View.GONE
        model.activity?.let {
            onActivitySelected(it)
        }
    }

    /**
     * For example, an activity with aggregationQuantity "distance", 30 minutes and a null distance
     * gives false, while the same values with any other quantity give true.
     */
    override fun isModelValid(): Boolean =
        model.activity != null && model.durationInMinutes != null &&
                ("distance" != model.activity?.aggregationQuantity || model.distanceInKm != null)

    override fun isLogButtonShown(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("activity")

        // The listener is attached before retrieval starts so the result reaches onRetrieved, and
        // the subscription is disposed when the fragment detaches.
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        disposeOnDetach(userProfileRetriever.retrieveFromProfileRepository())

        // Each tap fetches the current profile anew. The activity chooser opens only when calories
        // setup is complete; otherwise calorie settings are opened instead.
        exercisesVh = addFormActionField("Exercise Type", "Add") {
            UserProfileRetriever().apply {
                setRetrieveListener {
                    if (!it.isCaloriesSetupComplete) {
                        startActivity(Intent(this@ExerciseInputFragment.activity, CaloriesSettingsActivity::class.java))
                    } else {
                        SelectMovableActivity.startForResult(this@ExerciseInputFragment, SELECT_ACTIVITY_CODE)
                    }
                }
            }.also {
                disposeOnDetach(it.retrieveCurrentProfile())
            }
        }
        // Sends a copy of the model with activity, distance and duration cleared, so the next
        // exercise entry starts blank while this fragment's own model keeps its values. It relies
        // on profile having been retrieved already.
        this.view!!.findViewById<Button>(R.id.logButton).setOnClickListener {
            (activity as LoggingActivity).showCategory(LogCategoryImpl.EXERCISES, model.copy().apply {
                activity = null
                distanceInKm = null
                durationInMinutes = null
            }, profile!!)
        }
        // Duration does not depend on the profile, so it is built at once, while distance waits
        // for onRetrieved.
        setupDurationField()
    }

    override fun logButtonText(): String = "ADD EXERCISE"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            SELECT_ACTIVITY_CODE -> {
                if (data != null) {
                    val activityDefinition = data.getParcelableExtra<ActivityDefinition>("activityDefinition")
                    if (activityDefinition != null) {
                        // Clearing duration and distance first makes onActivitySelected show empty
                        // fields for the newly picked type.
                        model.durationInMinutes = null
                        model.distanceInKm = null
                        onActivitySelected(activityDefinition)
                    }
                }
                return
            }
        }
    }

    /**
     * Stores the activity and shows its title lowercased, then capitalized, in the service locale;
     * for example, "RUNNING" becomes "Running". Field updates are skipped until distanceViewHolder
     * exists, which happens only after the profile has been retrieved.
     */
    private fun onActivitySelected(activityDefinition: ActivityDefinition) {
        model.activity = activityDefinition
        exercisesVh.actionLabel.text = activityDefinition.title.lowercase(localeService.locale).capitalize(localeService.locale)
        if (this::distanceViewHolder.isInitialized) {
            distanceViewHolder.view.visibility =
                if ("distance" == activityDefinition.aggregationQuantity) View.VISIBLE else View.GONE
            distanceViewHolder.itemValue.setText(model.distanceInKm?.toString() ?: "")
            durationViewHolder.itemValue.setText(model.durationInMinutes?.toString() ?: "")
        }
    }

    /**
     * Removes any previous duration row first, so repeated calls leave a single row. Entered
     * values are converted with toInt, and a null value clears durationInMinutes.
     */
    private fun setupDurationField() {
        if (this::durationViewHolder.isInitialized) {
            removeFormField(durationViewHolder)
        }

        durationViewHolder = addFormField("Duration", "min")
        observeValueChanges(durationViewHolder) { _, value ->
            model.durationInMinutes = value?.toInt()
        }
        durationViewHolder.itemValue.setText(model.durationInMinutes?.toString() ?: "")
    }

    /**
     * Called on every profile delivery, so the row is replaced and its unit label tracks the
     * profile. The label is "mi" for IMPERIAL and "km" for any other units or when no profile is
     * held.
     */
    private fun setupDistanceField() {
        if (this::distanceViewHolder.isInitialized) {
            removeFormField(distanceViewHolder)
        }

        val distanceLabel = if (profile?.unitsOrDefault == UnitsType.IMPERIAL) {
            "mi"
        } else {
            "km"
        }

        distanceViewHolder = addFormField("Distance", distanceLabel)
        observeValueChanges(distanceViewHolder) { _, value ->
            model.distanceInKm = value?.toDouble()
        }
        distanceViewHolder.itemValue.setText(model.distanceInKm?.toString() ?: "")
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the activity chooser's result.
         */
        const val SELECT_ACTIVITY_CODE = 132

        /**
         * The starting model travels in the arguments bundle built by BaseCategoryModelFragment.
         */
        fun newInstance(model: ExerciseModel): ExerciseInputFragment =
            ExerciseInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
    }
}
