/*
 * Builds the display values for a heart-rate check-in and publishes them to the fragment through
 * LiveData. init stores the check-ins and starts an asynchronous user-profile fetch, and
 * disposeOnDetach releases that subscription. All computation happens in onUserRetrieved once the
 * profile arrives. That method picks a check-in and formats its rounded bpm with the unit and its
 * timestamp in the check-in's time zone. It then posts either the rainbow gauge inputs or, when
 * the profile has no birthday, a visibility flag. Nothing is posted if the activity definition has
 * no value definitions.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.app.Application
import android.graphics.Color
import android.text.format.DateFormat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.ValueDefinition
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

class HeartRateViewModel(application: Application)
    : DisposableViewModel(application), LifecycleObserver {

    companion object {
        /**
         * Resting heart rate used when the profile has none; MAXHR minus the user's age gives the
         * maximum heart rate.
         */
        private const val DEFAULT_RESTHR = 74
        private const val MAXHR = 220
        private const val _24H_DATE_FORMAT = "MMMM dd, yyyy HH:mm"
        private const val NOT_24H_DATE_FORMAT = "MMMM dd, yyyy hh:mm a"
    }

    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    var checkIns = emptyList<ICheckIn>()

    val bpmTextLiveData = MutableLiveData<CharSequence>()
    val heartRateDateTextLiveData = MutableLiveData<String>()
    val rainbowViewProgressLiveData = MutableLiveData<HeartRateRainbowViewProgress>()
    val isRainbowViewVisibleLivedata = MutableLiveData<Boolean>()

    fun init(checkIns: List<ICheckIn>) {
        this.checkIns = checkIns
        ioSingle(userProfileRepository.getUser())
                .subscribe(this::onUserRetrieved, logOnError)
                .also { disposeOnDetach(it) }
    }

    private fun getValueDefinitionOrNull(activityDefinition: ActivityDefinition): ValueDefinition? {
        // A null or empty list yields null, which makes onUserRetrieved return before posting
        // anything.
        return if (activityDefinition.valueDefinitions != null && !activityDefinition.valueDefinitions.isEmpty()) {
            activityDefinition.valueDefinitions[0]
        } else null
    }

    private fun onUserRetrieved(userProfile: UserProfile) {
        val oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns)
        val typeInfo = ActivityDefinitionsProvider.getInstance().getActivityForType(
                oldestCheckIn.type, oldestCheckIn.subtype)
        val vd = getValueDefinitionOrNull(typeInfo!!) ?: return
        // The value is rounded to the nearest integer and then clamped at zero, so 72.6 becomes 73
        // and -3.4 becomes -3 and then 0.
        var bpm = oldestCheckIn.value.roundToInt()

        bpm = if (bpm < 0) 0 else bpm
        var unitText = vd.unit
        if (!TextUtils.isEmpty(unitText)) {
            unitText = unitText.uppercase(Locale.getDefault())
        }
        val spannable = TextUtils.createSpannable(bpm.toString(),
                Color.WHITE, unitText, Color.WHITE,
                0.5f, " ", null)

        bpmTextLiveData.value = spannable

        val timeZone: TimeZone = DateUtils.establishTimeZone(oldestCheckIn)!!
        // The pattern follows the device's 24-hour setting, and the formatter uses the time zone
        // DateUtils establishes for this check-in rather than the device default.
        val timestampFormat = if (DateFormat.is24HourFormat(getApplication<Application>())) {
            SimpleDateFormat(_24H_DATE_FORMAT, Locale.getDefault())
        } else {
            SimpleDateFormat(NOT_24H_DATE_FORMAT, Locale.getDefault())
        }
        timestampFormat.timeZone = timeZone
        heartRateDateTextLiveData.value = timestampFormat.format(Date(oldestCheckIn.timeStamp))

        //rainbow progress
        if (userProfile.birthday != null) {
            // An age of 40 gives 220 - 40 = 180; resting heart rate falls back to 74 when the
            // profile has none.
            val maxHr = MAXHR - userProfile.ageOrDefault
            val restingHr = userProfile.restingHR?.toInt() ?: DEFAULT_RESTHR
            rainbowViewProgressLiveData.value = HeartRateRainbowViewProgress(restingHr, maxHr, bpm)
        } else {
            isRainbowViewVisibleLivedata.value = false
        }
    }
}
