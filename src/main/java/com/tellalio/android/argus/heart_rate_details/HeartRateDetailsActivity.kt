/*
 * Shows the details of one heart-rate check-in: its waveform graph, BPM and date, heart-rate zone
 * bar, tags, note and a carousel of related articles. The check-in arrives as a parcelable extra
 * and is read in onCreate before the graph fragment and both view models are set up.
 * HeartRateDetailsViewModel drives the carousel, tags, note, deletion, problem reports and closing
 * the screen, while HeartRateViewModel supplies the BPM text, date text and zone progress. The
 * zone section that the bar computes from that progress is passed back to the main view model, and
 * tags picked in the dialog come back through updateSelectedTags.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeartRateViewModel
import com.tellalio.android.argus.check_ins.details.sections.fragments.PpgFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.common.ReportProblemComponent
import com.tellalio.android.argus.education.articles.EduLibArticleActivity
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.settings.SettingsActivity
import com.tellalio.android.argus.utils.ActivityUtils
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
import kotlinx.android.synthetic.main.activity_heart_rate_details.*

class HeartRateDetailsActivity :
    DisposableActivity(),
    AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {

    // Holds the extra key, the fragment tags and the entry points that build the launching intent.
    companion object {
        private const val CHECK_IN_PARAM = "CHECK_IN_PARAM"
        private const val HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG =
            "HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG"
        private const val ADD_TAGS_DIALOG_FRAGMENT_TAG = "ADD_TAGS_DIALOG_FRAGMENT_TAG"

        /**
         * The caller's onActivityResult receives RESULT_OK whenever the screen is left through
         * onBackPressed.
         */
        fun startForResult(
            activity: Activity,
            checkIn: MutableCheckIn,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                createStartingIntent(checkIn, activity),
                requestCode
            )
        }

        /**
         * Uses the application context instead of an Activity, which is why FLAG_ACTIVITY_NEW_TASK
         * is set: Android requires a new task when an activity is started from a non-Activity
         * context.
         */
        fun start(checkIn: MutableCheckIn) {
            val context = AppContextProvider.getContext()
            context.startActivity(
                createStartingIntent(context, createStartingBundle(checkIn)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }

        /**
         * This overload takes the check-in first and delegates to the context-and-bundle overload
         * below.
         */
        private fun createStartingIntent(
            checkIn: MutableCheckIn,
            activity: Activity
        ): Intent {
            val startingBundle = createStartingBundle(checkIn)
            return createStartingIntent(activity, startingBundle)
        }

        private fun createStartingIntent(context: Context, startingBundle: Bundle): Intent {
            return Intent(context, HeartRateDetailsActivity::class.java).apply {
                putExtras(startingBundle)
            }
        }

        /**
         * initParams reads the check-in back with getParcelable under the same key, so the value
         * must be stored as a Parcelable.
         */
        private fun createStartingBundle(checkIn: ICheckIn): Bundle {
            return bundleOf(CHECK_IN_PARAM to checkIn)
        }
    }

    // Created in onCreate before any menu item can be selected, and handed to the view model when
    // a problem is reported.
    private lateinit var reportProblemComponent: ReportProblemComponent

    private val viewModel by viewModels<HeartRateDetailsViewModel>()
    private val heartRateViewModel by viewModels<HeartRateViewModel>()

    // Assigned in initParams, so getType and getSubtype check isInitialized before reading it.
    private lateinit var checkIn: MutableCheckIn
    private lateinit var tagsAdapter: HeartRateDetailsTagChipGroupAdapter
    // Recomputed on each access by casting the carousel's current adapter, so it is only valid
    // after initCarousel has run.
    private val articlesCarouselAdapter
        get() = articlesCarousel.adapter as ArticlesCarouselAdapter

    // The order matters: initParams must come before addGraphFragment and initViewModel because
    // both read checkIn, and initViewModel comes last because its observers use the adapters
    // created in initCarousel and initTagsView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(ActivityUtils) { setupFullscreen() }
        setContentView(R.layout.activity_heart_rate_details)

        reportProblemComponent = ReportProblemComponent(this)

        setUpActionBar()
        initParams()
        addGraphFragment()
        initCarousel()
        initTagsView()
        initRainbowView()
        initNote()
        initViewModel()

        findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 0)
    }

    private fun initNote() {
        noteView
            .setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                // Only the keyboard's Done action leaves the note field
                if ((actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) &&
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    noteView.clearFocus()
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                false
            }
        noteView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            // Every edit goes to the view model, including text set by the noteLiveData observer
            // below, which therefore echoes the same text back.
            override fun afterTextChanged(text: Editable?) = viewModel.onNoteTextChanged(text.toString())
        })
    }

    // Offers every tag for this check-in's type together with its current tags, or an empty list
    // when those are null; the selection returns through updateSelectedTags.
    private fun displayTagsPopup() {
        AddTagsDialogFragment.newInstance(
            emptyList<String>(),
            TagListFactory.getInstance().getTagsByType(checkIn.type),
            R.string.heart_rate_details_tags_popup_text,
            checkIn.tags ?: emptyList<String>()
        ).show(supportFragmentManager, ADD_TAGS_DIALOG_FRAGMENT_TAG)
    }

    // The info icon opens the zones explanation sheet, while tapping the bar itself opens settings
    // scrolled to the zone calculation.
    private fun initRainbowView() {
        rainbowViewInfoIcon.setOnClickListener {
            HeartRateZonesInfoBottomSheet
                .newInstance()
                .show(supportFragmentManager, HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG)
        }

        rainbowView.setOnClickListener {
            SettingsActivity.startAndScrollToHeartRateZonesCalculation(this)
        }
    }

    // The container, the icon, the chip group and the adapter's callback all open the same tag
    // popup.
    private fun initTagsView() {
        tagsContainer.setOnClickListener { displayTagsPopup() }
        tagsIcon.setOnClickListener { displayTagsPopup() }
        tagsView.setOnClickListener { displayTagsPopup() }

        tagsAdapter = HeartRateDetailsTagChipGroupAdapter(tagsView, emptyTagView) {
            displayTagsPopup()
        }
    }

    // Article items open a single article, and "see more" items open a list built from the tag's
    // course title and colour with an empty description; any other item type throws.
    private fun initCarousel() {
        articlesCarousel.adapter = ArticlesCarouselAdapter(
            onItemClick = {
                when (it) {
                    is ArticlesCarouselArticleItem -> EduLibArticleActivity.start(this, it.article)
                    is ArticlesCarouselSeeMoreItem -> {
                        EduLibArticleListActivity.start(
                            this,
                            EduLibArticleListMetadata(
                                title = it.tag.courseTitle,
                                titleColor = it.tag.courseTitleColor,
                                description = "",
                                image = it.image,
                                articles = it.articles
                            )
                        )
                    }
                    else -> throw IllegalArgumentException("The adapter does not handle this type of item.")
                }
            }
        )

        // Links the dot indicator to the carousel so that each page gets one tab, labelled with
        // its position.
        TabLayoutMediator(
            dottedTabLayout,
            articlesCarousel,
            TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                tab.text = position.toString()
            }
        ).attach()
    }

    // The overflow icon is tinted in setUpMenu before the toolbar becomes the support action bar.
    private fun setUpActionBar() {
        setUpMenu()

        setSupportActionBar(toolbar)
        backButton.setOnClickListener { onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.heart_rate_details_menu, menu)
        return true
    }

    // Deletion is not performed directly but goes through a confirmation dialog first.
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.action_delete -> {
                handleDeleteCheckIn()
                true
            }

            R.id.action_report_a_problem -> {
                viewModel.onReportAProblemMenuClick(
                    reportProblemComponent
                )
                true
            }

            else -> super.onOptionsItemSelected(menuItem)
        }

    private fun handleDeleteCheckIn() {
        AlertDialog.Builder(toolbar.context).apply {
            setMessage(R.string.dialog_delete_check_in_message)
            // The view model is told to delete only on the positive button; the negative button
            // just dismisses the dialog.
            setPositiveButton(R.string.action_delete) { _, _ -> viewModel.onDeleteCheckInMenuClick() }
            setNegativeButton(R.string.action_cancel) { _, _ -> }
        }.create().show()
    }

    private fun setUpMenu() {
        // The !! throws if the drawable cannot be loaded.
        val icHamburger = ContextCompat.getDrawable(this, R.drawable.ic_three_dots)!!.apply {
            setTint(ContextCompat.getColor(this@HeartRateDetailsActivity, R.color.heart_rate_details_tint))
        }

        toolbar.overflowIcon = icHamburger
    }

    private fun addGraphFragment() {
        // A check-in without a waveform gives the graph an empty list instead of null.
        val waveform = checkIn.waveform ?: emptyList()

        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.graphFragmentContainer,
                PpgFragment.create(waveform, R.color.ihr_waveform_graph_background, checkIn)
            )
            .commit()
    }

    private fun initViewModel() {
        initMainViewModel()
        initHeartRateViewModel()
    }

    private fun initHeartRateViewModel() {
        // Each observer is registered before heartRateViewModel.init is called with the check-in.
        heartRateViewModel.bpmTextLiveData.observe(this, Observer {
            heart_rate_fragment_textview.text = it
        })

        heartRateViewModel.heartRateDateTextLiveData.observe(this, Observer {
            textView.text = it
        })

        heartRateViewModel.rainbowViewProgressLiveData.observe(this, Observer {
            // calculateProgress returns null when it finds no section, and in that case the zone
            // is not forwarded.
            val section = rainbowView.calculateProgress(it.restingHr, it.maxHr, it.hr)
            if (section != null) {
                viewModel.onZoneSectionChanged(section)
            }
        })

        // The view model takes a list, and here it gets a single-element list holding this
        // check-in.
        heartRateViewModel.init(listOf(checkIn))
    }

    private fun initMainViewModel() {
        // Registered as a lifecycle observer, the view model receives this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel)
        viewModel.articlesCarouselLiveData.observe(this, Observer {
            // An empty item list hides the dots, title and carousel; otherwise the title is still
            // hidden if it is empty.
            if (it.items.isEmpty()) {
                dottedTabLayout.visibility = View.GONE
                articlesCarouselTitle.visibility = View.GONE
                articlesCarousel.visibility = View.GONE
            } else {
                articlesCarousel.visibility = View.VISIBLE
                dottedTabLayout.visibility = View.VISIBLE
                articlesCarouselTitle.text = it.title
                articlesCarouselTitle.visibility =
                    if (it.title.isNotEmpty()) View.VISIBLE else View.GONE

                articlesCarouselAdapter.loadItems(it.items)
            }
        })

        viewModel.tagsLiveData.observe(this, Observer {
            // A new list is built from the emitted collection before it is handed to the chip
            // adapter.
            tagsAdapter.loadItems(it.toList())
        })

        // Any emission closes the screen through onBackPressed, which also sets RESULT_OK.
        viewModel.goBackLiveData.observe(this, Observer {
            onBackPressed()
        })

        viewModel.noteLiveData.observe(this, Observer {
            noteView.setText(it)
        })

        viewModel.init(checkIn)
    }

    // Every back exit reports RESULT_OK, whether or not anything was changed.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)

        super.onBackPressed()
    }

    private fun initParams() {
        // Throws if the extras or the check-in are missing, so the screen should be launched
        // through start or startForResult.
        checkIn = intent.extras!!.getParcelable(CHECK_IN_PARAM)!!
    }

    // Falls back to an empty string both before checkIn is set and when its subtype is null.
    override fun getSubtype(): String = if (::checkIn.isInitialized) checkIn.subtype ?: "" else ""

    override fun getType(): String = if (::checkIn.isInitialized) checkIn.type else ""

    // A null selection from the dialog is passed on as an empty list.
    override fun updateSelectedTags(selectedTagIds: List<String>?) {
        viewModel.onTagsSelected(selectedTagIds ?: emptyList())
    }
}
