/*
 * Shows a topic's articles under a collapsing toolbar whose title, title colour, header image and
 * description come from an EduLibArticleListMetadata carried in the starting intent. The
 * companion's start methods put that metadata into the intent extras. onCreate sets the layout,
 * sets up the action bar and then observes the view model's LiveData before calling viewModel.init
 * with the extra, which sends the header data and article list back to those observers. A click on
 * a list item goes to the view model, and its navigation LiveData opens EduLibArticleActivity. A
 * skeleton covers the header until Glide reports the image ready.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class EduLibArticleListActivity: DisposableActivity() {
    internal val viewModel by viewModels<EduLibArticleListViewModel>()
    /**
     * Created lazily so that findViewById runs only after setContentView has inflated the layout;
     * the click callback hands the chosen article to the view model.
     */
    private val articlesListView: ArticlesListView by lazy { ArticlesListView(findViewById(R.id.articlesRecyclerView)){
        viewModel.onArticleClick(it)
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edu_lib_article_list)

        initActionBar()

        // Must come after setContentView, because the observers and the lazy list view look up
        // views in this layout.
        initViewModel()
        }

    private fun initActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        // White is applied to both title states here, and the topic observer later replaces it
        // with the topic's own colour.
        val titleColor = resources.getColor(R.color.white, findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).context.theme)
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setExpandedTitleColor(titleColor)
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setCollapsedTitleTextColor(titleColor)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /** handle the back arrow click  */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun initViewModel(){
        viewModel.topViewsLiveData.observe(this){
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = it.title
            val colorStateList = ColorStateList.valueOf(it.titleColor)
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setExpandedTitleTextColor(colorStateList)
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setCollapsedTitleTextColor(colorStateList)
            // The skeleton stays over the header until onResourceReady calls showOriginal, so a
            // failed load leaves it showing.
            findViewById<SkeletonLayout>(R.id.skeletonLayout).showSkeleton()
            Glide.with(findViewById<View>(R.id.toolbarBackground))
                .load(it.image)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide carry on with its default failure handling.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<SkeletonLayout>(R.id.skeletonLayout).showOriginal()
                        // Returning false lets Glide still place the drawable into the ImageView
                        // after the skeleton is removed.
                        return false
                    }
            }).into(findViewById<ImageView>(R.id.toolbarBackground))
            findViewById<TextView>(R.id.descriptionTextView).text = it.description
        }

        viewModel.articleListLiveData.observe(this){
            articlesListView.loadItems(it.toMutableList())
        }

        viewModel.articleScreenNavigation.observe(this){
            // Null values are skipped because the view model resets the event to null straight
            // after each click.
            it?.let { article -> EduLibArticleActivity.start(this, article) }
        }

        // The extras and the parcelable must both be present, or the !! operators throw a
        // NullPointerException.
        viewModel.init(intent.extras!!.getParcelable(ARTICLE_TOPIC_PARAM)!!)
    }


    companion object{
        private const val ARTICLE_TOPIC_PARAM = "ARTICLE_TOPIC_PARAM"
        fun start(fragment: Fragment, articleListData: EduLibArticleListMetadata){
            fragment.startActivity(createStartingIntent(fragment.requireContext(), articleListData))
        }

        fun start(activity: Activity, articleListData: EduLibArticleListMetadata){
            activity.startActivity(createStartingIntent(activity, articleListData))
        }

        /**
         * Both start overloads build their intent here, so the extra key and payload stay the same
         * for fragment and activity callers.
         */
        private fun createStartingIntent(context: Context, articleListData: EduLibArticleListMetadata) =
                Intent(context, EduLibArticleListActivity::class.java).apply {
                    putExtra(ARTICLE_TOPIC_PARAM, articleListData)
                }

    }
}
