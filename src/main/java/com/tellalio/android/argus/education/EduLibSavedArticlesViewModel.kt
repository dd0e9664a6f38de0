/*
 * Holds the state of the saved-articles screen. Each resume of an observed lifecycle reloads the
 * saved articles from the service into savedArticlesLiveData, and this view model acts as the
 * Loadable whose setLoadingVisible drives loadingLiveData. A click on an article publishes it on
 * articleScreenNavigation for the view to open.
 */
package com.tellalio.android.argus.education

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.SavedArticlesService
import com.tellalio.android.argus.education.articles.SavedArticlesServiceImpl
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibSavedArticlesViewModel(application: Application) :
        DisposableViewModel(application), LifecycleObserver, Loadable {

    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()

    val savedArticlesLiveData by lazy { MutableLiveData<List<EduLibArticle>>() }
    val loadingLiveData by lazy { MutableLiveData<Boolean>() }
    val articleScreenNavigation by lazy { MutableLiveData<EduLibArticle?>() }

    /**
     * Runs on ON_RESUME only when this object is registered as an observer of some lifecycle. It
     * can also be called directly.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun refresh() {
        // Errors are only logged, so savedArticlesLiveData keeps its last list after a failed
        // load. The subscription is handed to disposeOnDetach rather than kept in a field.
        val disposable = savedArticlesService.loadSavedArticles().withLoading(this)
                .subscribe({
                    savedArticlesLiveData.value = it
                }, { logOnError(it) })
        disposeOnDetach(disposable)
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    fun onArticleClick(article: EduLibArticle) {
        // The value is cleared once delivered so a recreated view does not open it again.
        articleScreenNavigation.value = article
        articleScreenNavigation.value = null
    }
}
