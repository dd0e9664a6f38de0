/*
 * Holds the article list screen's state as three lazily created LiveData values that the activity
 * observes. init publishes a topic's metadata and its articles, and onArticleClick sends a
 * one-shot navigation event.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibArticleListViewModel(application: Application): DisposableViewModel(application) {
    val service: EduLibService = EduLibServiceImpl()

    val topViewsLiveData by lazy { MutableLiveData<EduLibArticleListMetadata>() }
    val articleListLiveData by lazy { MutableLiveData<List<EduLibArticle>>() }
    val articleScreenNavigation by lazy { MutableLiveData<EduLibArticle?>() }
    /**
     * Sets the header data and the article list from the same topic, so another call replaces both
     * values.
     */
    fun init(topic: EduLibArticleListMetadata){
        topViewsLiveData.value = topic
        articleListLiveData.value = topic.articles
    }

    fun onArticleClick(article: EduLibArticle){
        // The value is cleared once delivered so a recreated observer does not open it again.
        articleScreenNavigation.value = article
        articleScreenNavigation.value = null
    }
}
