/*
 * View model for the main activity that decides whether the education library tab is shown by
 * asking an EduLibServiceImpl that it creates for itself.
 */
package com.tellalio.android.argus.main_menu

import android.app.Application

import androidx.lifecycle.LifecycleObserver

import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class GBMainActivityViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {
    val service: EduLibService = EduLibServiceImpl()

    /**
     * The result is not cached, so each call asks the service again and can reflect a changed
     * setting.
     */
    fun isEducationLibraryTabShown(): Boolean = service.isEducationLibraryEnabled()
}
