/*
 * Drives an article screen. init(article) copies the article's title, author, image URL and
 * content into LiveData, then asks the saved-articles service whether it is already saved to set
 * the save button's selected state. onSaveClick either saves or removes the article. It disables
 * the button while the request runs and enables it again on success or error, with a toast for
 * each result. Each subscription is handed to disposeOnDetach. init(article) must run before
 * onSaveClick, because both read the lateinit article.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.getString
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibArticleViewModel(application: Application) : DisposableViewModel(application) {
    val titleLiveData: MutableLiveData<String?> by lazy {
        MutableLiveData<String?>()
    }

    val authorLiveData: MutableLiveData<EduLibArticleAuthor?> by lazy {
        MutableLiveData<EduLibArticleAuthor?>()
    }

    val mainImageLiveData: MutableLiveData<String?> by lazy {
        MutableLiveData<String?>()
    }

    val contentLiveData: MutableLiveData<String?> by lazy {
        MutableLiveData<String?>()
    }

    val saveArticleButtonEnabled: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val saveArticleButtonSelected: MutableLiveData<Boolean?> by lazy {
        MutableLiveData<Boolean?>()
    }

    /**
     * Set only by init(article); calling onSaveClick first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var article: EduLibArticle

    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()

    fun init(article: EduLibArticle) {
        this.article = article
        init()
    }

    private fun init() {
        titleLiveData.value = article.title
        authorLiveData.value = article.author
        mainImageLiveData.value = article.imageUrl
        contentLiveData.value = article.content
        disposeOnDetach(
            savedArticlesService.containsArticle(this.article).subscribe({
                saveArticleButtonSelected.value = it
            }, {
                logOnError.invoke(it)
                // A failed lookup shows the button as unselected instead of leaving its state
                // unset.
                saveArticleButtonSelected.value = false
            })
        )
    }

    fun onSaveClick(shouldSave: Boolean) {
        // Disabled first so repeated taps cannot start overlapping requests; every success and
        // error path below sets it back to true.
        saveArticleButtonEnabled.value = false
        if (shouldSave) {
            disposeOnDetach(
                savedArticlesService.saveArticle(article).subscribe({
                    saveArticleButtonEnabled.value = true
                    saveArticleButtonSelected.value = true
                    ToastUtils.makeInfoToast(
                        getApplication(), getString(R.string.saved_exclaim), Toast.LENGTH_LONG
                    ).show()
                }, {
                    // Selected state is left unchanged on failure, so the button keeps showing the
                    // last known saved state.
                    ToastUtils.makeErrorToast(
                        getApplication(), getString(R.string.error_while_saving),
                        Toast.LENGTH_LONG
                    ).show()
                    logOnError.invoke(it)
                    saveArticleButtonEnabled.value = true
                })
            )
        } else {
            disposeOnDetach(
                savedArticlesService.removeArticle(article).subscribe({
                    saveArticleButtonEnabled.value = true
                    saveArticleButtonSelected.value = false
                    ToastUtils.makeInfoToast(
                        getApplication(),
                        getString(R.string.unsaved_exclaim), Toast.LENGTH_LONG
                    ).show()
                }, {
                    // Removal failure reuses the error_while_saving message.
                    ToastUtils.makeErrorToast(
                        getApplication(), getString(R.string.error_while_saving),
                        Toast.LENGTH_LONG
                    ).show()
                    logOnError.invoke(it)
                    saveArticleButtonEnabled.value = true
                })
            )
        }
    }
}
