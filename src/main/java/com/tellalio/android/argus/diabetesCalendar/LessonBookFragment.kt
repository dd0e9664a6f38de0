/*
 * Shows the lesson book as a vertical list. The view model's lessonsBookData feeds the adapter,
 * and tapping a week either shows a locked warning or opens that week's lessons. onCreateView
 * inflates the layout and starts observing, and onViewCreated builds the adapter and wires the
 * RecyclerView. The observer relies on that adapter already existing, which holds because LiveData
 * delivers only once the view lifecycle is started.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentLessonBookBinding
import com.tellalio.android.argus.diabetesCalendar.adapter.LessonsBookAdapter
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.lesson_book.WeeklyLessonsActivity
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment

class LessonBookFragment() : DisposableFragment() {
    private lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentLessonBookBinding
    lateinit var lessonBookAdapter: LessonsBookAdapter
    private lateinit var dialogUtils: DialogUtils
    companion object {
        fun newInstance() = LessonBookFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<FragmentLessonBookBinding>(
            inflater, R.layout.fragment_lesson_book, container, false
        )
        viewModel =
            ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
        setupViewModel(binding, viewModel)
        return binding.root
    }
    private fun setupViewModel(binding: FragmentLessonBookBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
        // Each emission replaces the adapter's whole data and redraws every row.
        viewModel.lessonsBookData.observe(viewLifecycleOwner, Observer { resultList ->
            lessonBookAdapter.loadData(resultList )
            lessonBookAdapter.notifyDataSetChanged()
        })
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before it is attached below and before the observer first
        // delivers data.
        initAdapter()
        // This is created after the adapter, but the click handler only reads it on a later tap.
        dialogUtils = DialogUtils(activity as Context)
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).apply {
            layoutManager = LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        // Attach only if none is set, so an adapter already on the list is kept.
        if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = lessonBookAdapter
        }
        // With no animator, full reloads from notifyDataSetChanged redraw without item animations.
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null
    }

    private fun initAdapter() {
        lessonBookAdapter = LessonsBookAdapter { item: LesssonsBookDataItem ->
            activity?.let {
                if (item.isLocked) {
                    dialogUtils.showAlertDialog(getString(R.string.alert_dialog_title),getString(R.string.alert_dialog_message) , activity as Context)
                } else {
                    WeeklyLessonsActivity.start(it, item.listLessonModel, item.week)
                }
            }
        }

    }
}
