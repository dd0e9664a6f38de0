/*
 * Base screen that shows a list from EduLibDiscoverViewModel in a RecyclerView with a loading
 * spinner, and leaves opening the premium purchase screen to subclasses. Row clicks go to the view
 * model, which answers through LiveData with new items, the loading state, or a value that starts
 * navigation to the article list or to the premium screen. All observers use the view lifecycle,
 * so they stop when the view is destroyed and subscribe again when a new view is created.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity

abstract class EduLibDiscoverFragment : Fragment(), Loadable {

    private lateinit var articleTopicList: EduLibCoursesListView

    private val viewModel: EduLibDiscoverViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edu_lib_discover, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before initViewModel, because LiveData can deliver its current value to
        // an observer as soon as the observer is registered.
        articleTopicList = EduLibCoursesListView(
            requireView().findViewById(R.id.articleCategoryRecyclerView)
        ) {
            viewModel.onArticleCategoryClick(it)
        }
        initViewModel()
    }

    private fun initViewModel() {
        viewLifecycleOwner.lifecycle.addObserver(viewModel)

        viewModel.articleTopicListLiveData.observe(viewLifecycleOwner, Observer {
            articleTopicList.loadItems(it)
        })
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            setLoadingVisible(it)
        })
        viewModel.articleListScreenNavigation.observe(viewLifecycleOwner, Observer {
            // Null values are skipped, so only a non-null value starts a screen.
            it?.let { topic -> EduLibArticleListActivity.start(this, topic) }
        })
        viewModel.premiumScreenNavigation.observe(viewLifecycleOwner, Observer {
            it?.let { startPremiumPurchaseActivity() }
        })
    }

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }


    abstract fun startPremiumPurchaseActivity()

}
