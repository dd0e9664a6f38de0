/*
 * Shows the user's saved articles in a list with an empty view and a progress bar, driven by
 * EduLibSavedArticlesViewModel. Once the view exists, a list wrapper is built around the
 * RecyclerView, and then the view model is attached to the view lifecycle and its three LiveData
 * streams are observed. A tap is handed to the view model, which signals back through
 * articleScreenNavigation, and the fragment then starts EduLibArticleActivity.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticleActivity
import com.tellalio.android.argus.education.articles.SavedArticlesListView

class EduLibSavedArticlesFragment : Fragment(), Loadable {

    companion object {
        fun newInstance(): EduLibSavedArticlesFragment {
            return EduLibSavedArticlesFragment()
        }
    }

    private val viewModel: EduLibSavedArticlesViewModel by viewModels()

    /**
     * Assigned in onViewCreated; the saved-articles observer uses it, so it must be set before
     * initViewModel runs.
     */
    private lateinit var articlesListView: SavedArticlesListView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edu_lib_saved_articles, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val articlesRecyclerView = requireView().findViewById<RecyclerView>(R.id.articlesRecyclerView)
        val emptyView = requireView().findViewById<View>(R.id.emptyView)
        articlesListView = SavedArticlesListView(articlesRecyclerView, emptyView) { article ->
            viewModel.onArticleClick(article)
        }
        // Runs after articlesListView is assigned, since LiveData can deliver its current value to
        // a new observer straight away.
        initViewModel()
    }

    private fun initViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onViewCreated.
        viewLifecycleOwner.lifecycle.addObserver(viewModel)

        viewModel.savedArticlesLiveData.observe(viewLifecycleOwner) { articles ->
            articlesListView.loadItems(articles.toMutableList())
        }
        viewModel.articleScreenNavigation.observe(viewLifecycleOwner) { article ->
            article?.let { EduLibArticleActivity.start(this, it) }
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            setLoadingVisible(isLoading)
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        // requireView throws if this is called while the fragment has no view.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.loader)
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
