/*
 * Activity-scoped holder that lets the date and time dialogs publish the picked date-time.
 */
package com.tellalio.android.argus.dateTimePicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date

class DatePickerViewModel : ViewModel() {
    val selectedDate = MutableLiveData<Date>()
}
