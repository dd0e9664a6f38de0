/*
 * Result screen of the food lens. onViewCreated shows the photo, starts recognition once per view
 * model, and observes three view-model streams. Segment changes lay segment views over the photo,
 * and food changes refresh the list. loadUIWithSegments places each segment by its fractional
 * bounds within the image container. Save returns the view model's check-in to the hosting
 * activity, and Cancel returns no data. deleteMode is a plain field, so it switches the mode that
 * segment views get on their next layout and is not kept when the fragment is recreated.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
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
import com.tellalio.android.foodlenslibrary.FoodLens
import com.tellalio.android.foodlenslibrary.R
import com.tellalio.android.foodlenslibrary.adapter.ResultListAdapter
import com.tellalio.android.foodlenslibrary.api.Resource
import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.tellalio.android.foodlenslibrary.views.ImageContainerLayout
import com.tellalio.android.foodlenslibrary.views.SegmentView
import com.tellalio.android.foodlenslibrary.views.SegmentViewMode
import java.io.File

/**
 * Shows a food photo with its segments over it and the foods the backend found in the selected
 * segment; a food's serving can be edited, and a segment deleted. Save hands the food check-in of
 * the picked foods back to the caller, Cancel nothing.
 */
class ResultFragment : Fragment() {

    lateinit var root: View
    lateinit var adapter: ResultListAdapter

    val viewModel: ResultViewModel by ViewModelLazy(
            ResultViewModel::class,
            ResultFragmentViewModelStoreLambda(ResultFragmentViewModelOwnerLambda(this)),
            { defaultViewModelProviderFactory })

    /**
     * Decides whether new segment views are created in delete mode; starts false on each new
     * fragment instance.
     */
    private var deleteMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_food_lens_result, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made for each view; the lists it shows come from the view model.
        adapter = ResultListAdapter(ResultFragmentRecyclerItemClick(this))
        view.findViewById<RecyclerView>(R.id.result_list).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        arguments?.getParcelable<Uri>(ARG_PHOTO)?.let {
            // Decodes the file at the Uri's path.
            view.findViewById<ImageView>(R.id.food_photo).setImageBitmap(BitmapFactory.decodeFile(it.path))
            // Recognition starts only while the view model has no segments, so a recreated view
            // reuses the earlier results instead of sending the photo again.
            if (viewModel.segments.value == null) {
                // A missing token becomes an empty string, and the path assertion throws for a Uri
                // without a path.
                viewModel.recognizePhoto(File(it.path!!), getString(R.string.API_SERVER), requireArguments().getString(ARG_TOKEN).orEmpty())
                        .observe(viewLifecycleOwner) { resource -> setupLoadingResource(resource) }
            }
        }
        view.findViewById<View>(R.id.save_button).setOnClickListener {
            // The check-in goes out with RESULT_OK in the FoodLens.EXTRA_FOOD_CHECKIN extra, and
            // the activity then finishes, so the caller reads it in onActivityResult.
            val checkIn = viewModel.save(requireContext(), requireArguments().getString(ARG_MEAL).orEmpty())
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(FoodLens.EXTRA_FOOD_CHECKIN, checkIn))
            requireActivity().finish()
        }
        // No result is set here, so the caller gets RESULT_CANCELED with no data.
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { requireActivity().finish() }
        view.findViewById<View>(R.id.add_more_button).setOnClickListener(ResultFragmentAddMoreListener(this))
        view.findViewById<View>(R.id.delete_segments_button).setOnClickListener {
            // Switches the mode and relays all current segments, so each segment view is rebuilt
            // in the new mode.
            deleteMode = !deleteMode
            loadUIWithSegments(viewModel.segments.value.orEmpty())
        }
        viewModel.selectedSegment.observe(viewLifecycleOwner, ResultFragmentSegmentObserver<Any>(this))
        // Any change to the picked foods rebuilds the list for the currently selected segment.
        viewModel.selectedFoods.observe(viewLifecycleOwner) { adapter.items = viewModel.listItems(viewModel.selectedSegment.value) }
        viewModel.segments.observe(viewLifecycleOwner) { loadUIWithSegments(it) }
    }

    /**
     * Lays a segment view over the photo for each segment and lists the foods of the selected one.
     */
    fun loadUIWithSegments(segments: List<FoodSegment>) {
        val container = root.findViewById<ImageContainerLayout>(R.id.image_container)
        val photo = root.findViewById<ImageView>(R.id.food_photo)
        // The views of these segments are laid anew, and those of deleted segments dropped; the
        // others stay, so a segment picked alone leaves the rest to pick from.
        val current = viewModel.segments.value.orEmpty().map { it.id }
        // Walks backwards so removing a child does not shift the indices still to be visited.
        for (i in container.childCount - 1 downTo 0) {
            // Children that are not SegmentViews are skipped and never removed.
            val id = (container.getChildAt(i) as? SegmentView ?: continue).foodSegment?.id
            // With current segments A, B and C, a call with [B] removes and re-adds B's view and
            // keeps A's and C's. A view whose segment id is not among the current segments is
            // removed in every case.
            if (segments.any { it.id == id } || id !in current) {
                container.removeViewAt(i)
            }
        }
        // Segment bounds are fractions of the container. In an 800×600 container, bounds of left
        // 0.25, top 0.1, right 0.75 and bottom 0.5 give a 400×240 view at margins 200 and 60.
        val width = container.width.toFloat()
        val height = container.height.toFloat()
        // Falls back to 0×0 when the photo has no drawable; the click listener receives this size.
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
        // Shows the selected segment's foods, or else those of the last segment passed in, or null
        // when there is no segment.
        adapter.items = viewModel.listItems(viewModel.selectedSegment.value ?: segments.lastOrNull())
    }

    fun showDeleteDialogue(segment: FoodSegment) {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.food_lens_delete_segment)
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.deleteSegment(segment) }
                .setNegativeButton(android.R.string.cancel, ResultFragmentCancelListener)
                .show()
    }

    /**
     * The progress bar is shown only while loading, and an error shows its message as a toast.
     */
    fun setupLoadingResource(resource: Resource<Boolean?>) {
        root.findViewById<ProgressBar>(R.id.result_progress).visibility =
                if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
        if (resource.status == Resource.Status.ERROR) {
            Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val ARG_PHOTO = "photo"
        private const val ARG_MEAL = "meal"
        private const val ARG_TOKEN = "accessToken"

        /**
         * Kept in the arguments bundle so the values are restored when the fragment is recreated.
         */
        fun newInstance(photo: Uri, meal: String, accessToken: String): ResultFragment = ResultFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_PHOTO, photo)
                putString(ARG_MEAL, meal)
                putString(ARG_TOKEN, accessToken)
            }
        }
    }
}
