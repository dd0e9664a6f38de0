/*
 * Holds the state behind the BG onboarding screens. It wraps a GlucoseBuddyParameters built from
 * the hosting activity, supplies four TextWatchers that copy non-empty field text into that
 * object, and exposes LiveData events that the activities observe. Each navigation method starts
 * the next screen and then posts finishNavigation, which each observing activity answers by
 * calling finish(), so the current screen closes only after the next one is launched.
 * initGlucoseBuddyParameter must run before any watcher fires or parameter is read, and
 * initTextWatcher must run before a watcher field is read, since all five fields are lateinit and
 * throw if touched earlier.
 */
package com.tellalio.android.argus.bgOnboardings

import android.app.Application
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel

/**
 * ViewModel class of BG Onboarding Screens
 */
class BGInsightViewModel(application: Application) : DisposableViewModel(application) {
    /**
     * Set only by initGlucoseBuddyParameter; the watchers read it each time text changes, not when
     * they are created.
     */
    lateinit var parameter: GlucoseBuddyParameters
    /**
     * Set to a fresh Any() by onItemClickChanges; the value carries no data, only the fact that
     * the event happened.
     */
    var itemClickChanges: MutableLiveData<Any> = MutableLiveData()
    lateinit var watcher: TextWatcher
    lateinit var highBGWatcher: TextWatcher
    lateinit var bgVeryLowWatcher: TextWatcher
    lateinit var veryHighBGWatcher: TextWatcher
    var goBackNavigation: MutableLiveData<Any> = MutableLiveData()
    /**
     * Posted after each navigation method starts its target screen; the activities in this package
     * observe it and call finish().
     */
    var finishNavigation: MutableLiveData<Any> = MutableLiveData()
    // for getting previous high and low BG value
    fun initGlucoseBuddyParameter(activity: DisposableActivity) {
        // Built from the given activity, so each ViewModel instance needs this call before its
        // watchers can store anything.
        parameter = GlucoseBuddyParameters(activity)
    }

    // Text watcher for switch BG value
    fun initTextWatcher() {
        watcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Empty: required by interface
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Empty: required by interface
                }

                // Empty text is ignored, so clearing the field keeps the last stored low value
                // instead of writing an empty string; the text is stored as typed, without
                // parsing.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        parameter.bgLowValue = s.toString()
                    }
                }
            }
        // Stores the high-range field; for example, typing 1, 8, 0 fires afterTextChanged three
        // times and leaves bgHighValue as "180".
        highBGWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Empty: required by interface
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Empty: required by interface
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        parameter.bgHighValue = s.toString()
                    }
                }
            }
        // The very-low and very-high watchers write through setter methods, while the low and high
        // ones assign properties; all four skip empty text the same way.
        bgVeryLowWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Empty: required by interface
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Empty: required by interface
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        parameter.setBgVeryLowValue(s.toString())
                    }
                }
            }
        veryHighBGWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Empty: required by interface
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Empty: required by interface
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        parameter.setBgVeryHighValue(s.toString())
                    }
                }
            }
    }

    // Initialize the functions
    fun init() {
        // Emits one back event and one item-click event right away, so any observer attached
        // before init() runs receives both.
        onBackArrowClick()
        onItemClickChanges()
    }

    /**
     *To perform operation on back arrow click
     */
    fun onBackArrowClick() {
        // Assigning value on LiveData must happen on the main thread.
        goBackNavigation.value = Any()
    }

    /**
     *To perform operation on item list click
     */
    private fun onItemClickChanges() {
        itemClickChanges.value = Any()
    }

    // navigate to Get Better Insights activity on continue click
    fun navigateToBetterInsightActivity(activity: DisposableActivity) {
        // Starts the target first, then posts finishNavigation so the observing activity finishes
        // itself; the two methods below follow the same pattern.
        GetBetterInsightsActivity.start(activity)
        finishNavigation.value = Any()
    }

    // navigate to low BG value activity on yes of course click
    fun setLowBGValueActivity(activity: DisposableActivity) {
        SetLowBGValuesActivity.start(activity)
        finishNavigation.value = Any()
    }

    // navigate to Bg input value activity on Set range click
    fun setBGInputValueActivity(activity: DisposableActivity) {
        SetInputBGValuesActivity.start(activity)
        finishNavigation.value = Any()
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun onDestroy() {
    }
}
