/*
 * Emits the welcome-dialog event only while a stored preference says the popup has never been
 * shown, and sets that preference in the same step. The event therefore fires at most once across
 * app sessions.
 */
package com.tellalio.android.argus.education

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibFragmentViewModel(application: Application) : DisposableViewModel(application),
	LifecycleObserver {

	private val projectPreferences: ProjectPreferences = ProjectPreferencesImpl()

	val showWelcomeDialogLiveData by lazy { MutableLiveData<Boolean>() }

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	fun onScreenEntered() {
		// The preference is set as soon as the value is posted. LiveData holds the true value, so
		// the fragment still receives it whenever it starts observing.
		if (!projectPreferences.isEducationLibraryWelcomePopupShown) {
			showWelcomeDialogLiveData.value = true
			projectPreferences.isEducationLibraryWelcomePopupShown = true
		}

	}
}
