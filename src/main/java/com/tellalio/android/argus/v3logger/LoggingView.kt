/*
 * Callbacks the logging view model drives on its screen: loader, save-button state, the category
 * input form, alerts, the unsaved-changes popup, the keyboard and the dosage dialog.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.CanFinish

interface LoggingView : CanFinish {

    fun showLoading()

    fun hideLoading()

    fun enableSaveButton()

    fun disableSaveButton()

    fun showCategory(category: LogCategory, model: CategoryModel, profile: UserProfile)

    fun showAlertMessage(message: String)

    fun showPopup()

    fun hideKeyboard()

    fun showStartUpdatingFixedFlexibleDosagesDialog()
}
