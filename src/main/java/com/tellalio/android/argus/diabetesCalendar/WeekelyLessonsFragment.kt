/*
 * Lists one week's lessons from the lesson book, reusing the lesson book layout. newInstance
 * stores the week's lessons and week number in the arguments. onCreateView reads the week number
 * back, and the observer then picks that week out of the full lessonsBookData list. Lesson taps go
 * to the view model, and curriculum launch events from it open a full-screen web view until the
 * fragment detaches.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentLessonBookBinding
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.lesson_book.adapter.WeeklyLessonAdapter
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment

import java.util.ArrayList

class WeekelyLessonsFragment: DisposableFragment() {

    private lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentLessonBookBinding
    lateinit var lessonBookAdapter: WeeklyLessonAdapter
    var weekNumber : Int = 0

    companion object {
        /**
         * These keys must match the ones read in onCreateView, and the list is stored as a
         * Serializable, hence ArrayList.
         */
        fun newInstance(weeklyLessonModel: ArrayList<CurriculumLessonModel>, weekNumber : Int): WeekelyLessonsFragment {
            var bundle = Bundle()
            bundle.putSerializable("WeeklyLessons", weeklyLessonModel)
            bundle.putInt("weekNumber", weekNumber)
            val fragmentTemp = WeekelyLessonsFragment()
            fragmentTemp.arguments = bundle
            return fragmentTemp
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<FragmentLessonBookBinding>(
            inflater, R.layout.fragment_lesson_book, container, false
        )
        val arguments = this.arguments
        var weekelyLessons : List<CurriculumLessonModel>? = null
        // Without these arguments, weekNumber stays at its default of 0.
        if (arguments != null && arguments.containsKey("WeeklyLessons")) {
            weekelyLessons = arguments.getSerializable("WeeklyLessons") as List<CurriculumLessonModel>
            weekNumber = arguments.getInt("weekNumber")
        }
        viewModel =
            ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
        setupViewModel(binding, viewModel)
        return binding.root
    }

    private fun setupViewModel(binding: FragmentLessonBookBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
        viewModel.lessonsBookData.observe(viewLifecycleOwner, Observer { resultList ->
            lessonBookAdapter.loadData(resultList[weekNumber - 1].listLessonModel )
            lessonBookAdapter.notifyDataSetChanged()
        })

        // Each event carries a curriculum id and parameters. The id becomes the id query value on
        // the curriculums base URL, and parameter.map is passed along. The subscription is
        // disposed when the fragment detaches.
        viewModel.startWebViewActivityForCurriculum.subscribe({ (curriculumId, parameter)->
            FullScreenWebViewActivity.start(requireActivity(), 1001,
                Uri.parse("${BuildConfig.CURRICULUMS_URL}?id=$curriculumId"),
                false, true, R.drawable.header_background, parameter.map)
        }, logOnError).disposeOnDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter's click handler reads viewModel, which onCreateView has already set by now.
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).apply {
            layoutManager = LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        // Keep an adapter that is already attached instead of replacing it.
        if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = lessonBookAdapter
        }
        // With no animator, each full reload redraws rows without item animations.
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null
    }

    private fun initAdapter() {
        // Clicks are handed to the view model rather than handled here.
        lessonBookAdapter = WeeklyLessonAdapter { item ->   viewModel.onWeeklyLessonClick(item)  }
    }

}
