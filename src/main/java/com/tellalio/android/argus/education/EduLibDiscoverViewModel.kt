/*
 * Loads the education library's article categories for the current user and turns category taps
 * into one-shot navigation events. A reload runs through refresh(UserProfile) on create, whenever
 * the user profile changes, and on every resume. Each load publishes its result to
 * articleTopicListLiveData and toggles loadingLiveData through the Loadable callback. A category
 * tap re-reads the user so that premium topics can be gated. Every subscription is handed to
 * disposeOnDetach.
 */
package com.tellalio.android.argus.education

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading

class EduLibDiscoverViewModel(application: Application) : DisposableViewModel(application),
	LifecycleObserver, Loadable {

	private val educationService: EduLibService = EduLibServiceImpl()
	private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()
	private val eduLibMapper: EduLibMapper = EduLibMapperImpl()

	val articleTopicListLiveData by lazy { MutableLiveData<List<EduLibArticleCategory>>() }
	val loadingLiveData by lazy { MutableLiveData<Boolean>() }
	val articleListScreenNavigation by lazy { MutableLiveData<EduLibArticleListMetadata?>() }
	val premiumScreenNavigation by lazy { MutableLiveData<Any?>() }

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	fun init() {
		// Each emitted profile goes straight to refresh(UserProfile), so a profile change such as
		// a premium upgrade reloads the categories that depend on it.
		val disposable = userRepository.userProfileChanges()
			.subscribe(::refresh, logOnError)
		disposeOnDetach(disposable)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun refresh() {
		// The subscribe consumer takes a UserProfile, so ::refresh resolves to the one-argument
		// overload. Each ON_RESUME adds one more subscription of this kind.
		val disposable = userRepository.user
			.subscribe(::refresh, logOnError)
		disposeOnDetach(disposable)
	}

	fun refresh(userProfile: UserProfile) {
		Log.d(LOG_TAG, "refreshing EduLib discover data")
		// The categories depend on the profile, for example on premium access. withLoading
		// receives this view model as the Loadable, so setLoadingVisible drives loadingLiveData
		// while the request runs.
		val disposable = educationService.provideArticleCategories(userProfile)
			.ioSingle()
			.withLoading(this)
			.subscribe({ articleCategories -> articleTopicListLiveData.value = articleCategories },
				logOnError)
		disposeOnDetach(disposable)
	}

	override fun setLoadingVisible(visible: Boolean) {
		loadingLiveData.value = visible
	}

	fun onArticleCategoryClick(articleTopic: EduLibCourse) {
		// The user is read fresh on each tap, so the premium check uses the current profile rather
		// than one cached when the screen loaded.
		val disposable = userRepository.user.subscribe({ userProfile ->
			// Premium topics open only for premium users; others are sent to the premium screen
			if (articleTopic.isPremium) {
				if (userProfile.isPremium) {
					launchArticleListScreen(articleTopic)
				} else {
					// The payload carries nothing; only the emission triggers navigation. It is cleared
					// once delivered so a recreated view does not open the screen again.
					premiumScreenNavigation.value = Any()
					premiumScreenNavigation.value = null
				}
			} else {
				launchArticleListScreen(articleTopic)
			}
		}, logOnError)
		disposeOnDetach(disposable)
	}

	private fun launchArticleListScreen(articleTopic: EduLibCourse) {
		// The value is cleared once delivered so a recreated view does not open the topic again.
		articleListScreenNavigation.value = eduLibMapper.mapToMetadata(articleTopic)
		articleListScreenNavigation.value = null
	}

	companion object {
		private const val LOG_TAG = "EduLibDiscoverViewModel"
	}
}
