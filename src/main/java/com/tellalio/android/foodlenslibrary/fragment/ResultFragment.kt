package com.tellalio.android.foodlenslibrary.fragment

import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.foodlenslibrary.R
import com.tellalio.android.foodlenslibrary.adapter.ResultListAdapter
import com.tellalio.android.foodlenslibrary.api.Resource
import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.tellalio.android.foodlenslibrary.views.ImageContainerLayout
import com.tellalio.android.foodlenslibrary.views.SegmentView
import com.tellalio.android.foodlenslibrary.views.SegmentViewMode

/**
 * Shows a food photo with its segments over it and the foods found in the selected segment; a
 * food's serving can be edited, and a segment deleted.
 */
class ResultFragment : Fragment() {

    lateinit var root: View
    lateinit var adapter: ResultListAdapter

    val viewModel: ResultViewModel by ViewModelLazy(
            ResultViewModel::class,
            ResultFragmentViewModelStoreLambda(ResultFragmentViewModelOwnerLambda(this)),
            { defaultViewModelProviderFactory })

    private var deleteMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_food_lens_result, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ResultListAdapter(ResultFragmentRecyclerItemClick(this))
        view.findViewById<RecyclerView>(R.id.result_list).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        arguments?.getParcelable<Uri>(ARG_PHOTO)?.let {
            view.findViewById<ImageView>(R.id.food_photo).setImageURI(it)
        }
        view.findViewById<View>(R.id.add_more_button).setOnClickListener(ResultFragmentAddMoreListener(this))
        view.findViewById<View>(R.id.delete_segments_button).setOnClickListener {
            deleteMode = !deleteMode
            loadUIWithSegments(viewModel.segments.value.orEmpty())
        }
        viewModel.selectedSegment.observe(viewLifecycleOwner, ResultFragmentSegmentObserver<Any>(this))
        viewModel.selectedFoods.observe(viewLifecycleOwner) { adapter.items = viewModel.listItems(viewModel.selectedSegment.value) }
        viewModel.segments.observe(viewLifecycleOwner) { loadUIWithSegments(it) }
    }

    /**
     * Lays a segment view over the photo for each segment and lists the foods of the selected one.
     */
    fun loadUIWithSegments(segments: List<FoodSegment>) {
        val container = root.findViewById<ImageContainerLayout>(R.id.image_container)
        val photo = root.findViewById<ImageView>(R.id.food_photo)
        for (i in container.childCount - 1 downTo 0) {
            if (container.getChildAt(i) is SegmentView) {
                container.removeViewAt(i)
            }
        }
        val width = container.width.toFloat()
        val height = container.height.toFloat()
        val imageSize = Size(photo.drawable?.intrinsicWidth ?: 0, photo.drawable?.intrinsicHeight ?: 0)
        for (segment in segments) {
            val segmentView = SegmentView(requireContext())
            segmentView.foodSegment = segment
            segmentView.mode = if (deleteMode) SegmentViewMode.DELETE else SegmentViewMode.NORMAL
            val params = ConstraintLayout.LayoutParams(((segment.right - segment.left) * width).toInt(), ((segment.bottom - segment.top) * height).toInt())
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.leftMargin = (segment.left * width).toInt()
            params.topMargin = (segment.top * height).toInt()
            segmentView.setOnClickListener(ResultFragmentSegmentClickListener(segmentView, this, imageSize, container, width, height))
            container.addView(segmentView, params)
        }
        adapter.items = viewModel.listItems(segments.lastOrNull() ?: viewModel.selectedSegment.value)
    }

    fun showDeleteDialogue(segment: FoodSegment) {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.food_lens_delete_segment)
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.deleteSegment(segment) }
                .setNegativeButton(android.R.string.cancel, ResultFragmentCancelListener)
                .show()
    }

    fun setupLoadingResource(resource: Resource<Boolean?>) {
        root.findViewById<ProgressBar>(R.id.result_progress).visibility =
                if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
        if (resource.status == Resource.Status.ERROR) {
            Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val ARG_PHOTO = "photo"

        fun newInstance(photo: Uri): ResultFragment = ResultFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_PHOTO, photo) }
        }
    }
}
