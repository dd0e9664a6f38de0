/*
 * Shows one education-library article passed in through the launching intent, with its title,
 * author, main image and markdown body. EduLibArticleViewModel supplies each of these as LiveData,
 * and the activity's observers write the values into views. The save-article state arrives the
 * same way but goes into two fields first. Each change calls invalidateOptionsMenu, so
 * onPrepareOptionsMenu then applies the new state to the menu's action view. A click on that view
 * only reports the wanted state back to the view model.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.faltenreich.skeletonlayout.SkeletonLayout
import de.hdodenhof.circleimageview.CircleImageView
import io.noties.markwon.Markwon

class EduLibArticleActivity : DisposableActivity() {

    companion object {
        private const val ARTICLE_ITEM_PARAM = "ARTICLE_ITEM_PARAM"

        /**
         * Both overloads build the same intent; the fragment one takes its context from
         * requireContext, so the fragment must be attached.
         */
        fun start(fragment: Fragment, articleItem: EduLibArticle) =
            fragment.startActivity(createStartingIntent(fragment.requireContext(), articleItem))

        fun start(activity: Activity, articleItem: EduLibArticle) =
            activity.startActivity(createStartingIntent(activity, articleItem))

        private fun createStartingIntent(context: Context, articleItem: EduLibArticle): Intent {
            // initViewModel reads the article back under this key with getParcelable and non-null
            // assertions, so launching this activity without it crashes.
            val bundle = bundleOf(ARTICLE_ITEM_PARAM to articleItem)
            val result = Intent(context, EduLibArticleActivity::class.java)
            result.putExtras(bundle)
            return result
        }
    }

    private val viewModel by viewModels<EduLibArticleViewModel>()

    /**
     * Fields hold the latest save state from the view model, because the menu is rebuilt later and
     * its views are recreated; both start as true until the observers deliver.
     */
    private var saveArticleButtonEnabled: Boolean = true
    private var saveArticleButtonSelected: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edu_lib_article)
        initActionBar()
        initViewModel()
    }

    private fun initActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * The toolbar's up arrow behaves exactly like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun initViewModel() {
        viewModel.titleLiveData.observe(this) {
            findViewById<TextView>(R.id.titleTextView).text = it
        }
        viewModel.authorLiveData.observe(this) {
            PicassoImageLoader.loadInto(
                it?.imageUrl,
                R.color.light_gray,
                findViewById<CircleImageView>(R.id.authorAvatarImageView)
            )
            findViewById<TextView>(R.id.authorNameTextView).text = it?.name
            val authorBioTextView = findViewById<TextView>(R.id.authorBioTextView)
            authorBioTextView.text = it?.bio
        }
        viewModel.mainImageLiveData.observe(this) {
            // The skeleton appears for each new image value and is replaced only when the loader
            // calls the callback passed below.
            findViewById<SkeletonLayout>(R.id.mainImageViewSkeletonLayout).showSkeleton()
            PicassoImageLoader.loadInto(
                it,
                findViewById<ImageView>(R.id.mainImageView),
                {
                    findViewById<SkeletonLayout>(R.id.mainImageViewSkeletonLayout)
                        .showOriginal()

                })
        }
        viewModel.contentLiveData.observe(this) {
            findViewById<TextView>(R.id.contentTextView).run {
                // A null body renders as empty markdown rather than failing.
                Markwon.create(this@EduLibArticleActivity).setMarkdown(this, it.orEmpty())
            }
        }
        viewModel.saveArticleButtonEnabled.observe(this) {
            saveArticleButtonEnabled = it
            invalidateOptionsMenu()
        }
        viewModel.saveArticleButtonSelected.observe(this) {
            // A null selection counts as not saved, e.g. null gives false and the plain
            // "argus-bookmark" icon.
            saveArticleButtonSelected = it == true
            invalidateOptionsMenu()
        }

        // Called after all observers are attached, with the article put in by
        // createStartingIntent.
        viewModel.init(intent.extras!!.getParcelable(ARTICLE_ITEM_PARAM)!!)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_education_library_article_activity, menu)

        val saveArticleMenuItem = menu.findItem(R.id.saveArticleMenuItem)
        val saveArticleButton = saveArticleMenuItem.getSaveArticleButton()
        // The button is looked up again at click time, and the inverse of its current selection is
        // sent. The icon changes only once the view model emits saveArticleButtonSelected.
        saveArticleButton?.setOnClickListener {
            val saveArticleButton = menu.findItem(R.id.saveArticleMenuItem).getSaveArticleButton()
            if (saveArticleButton != null) {
                viewModel.onSaveClick(!saveArticleButton.isSelected)
            }
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val saveArticleButton = menu.findItem(R.id.saveArticleMenuItem).getSaveArticleButton()
        // Safe calls skip everything when the menu item has no action view.
        saveArticleButton?.isEnabled = saveArticleButtonEnabled
        saveArticleButton?.let(this::initSavedButtonSelection)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns null when the item has no action view or the view lacks saveArticleButton.
     */
    private fun MenuItem.getSaveArticleButton() = actionView?.findViewById<CenteredCustomFontView>(
        R.id.saveArticleButton
    )

    private fun initSavedButtonSelection(saveArticleButton: CenteredCustomFontView) {
        // Copies the cached state onto the view, then picks the icon from it: selected gives
        // "argus-bookmark-on", otherwise "argus-bookmark".
        saveArticleButton.isSelected = saveArticleButtonSelected
        initSavedButtonSelection(saveArticleButton.isSelected, saveArticleButton)
    }

    private fun initSavedButtonSelection(
        isSelected: Boolean,
        saveArticleButton: CenteredCustomFontView) {
        saveArticleButton.argusIconMapKey = when (isSelected) {
            true -> "argus-bookmark-on"
            false -> "argus-bookmark"
        }
    }

}
