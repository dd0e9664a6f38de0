/*
 * Shows a list of menu options as a modal bottom sheet and reports the tapped option to a host.
 * newInstance packs the items into the arguments bundle as a Parcelable array. onViewCreated reads
 * them back and gives them to an inner RecyclerView adapter, whose rows bind each item's title and
 * icon. The host is resolved in onAttach and cleared in onDetach. A tap forwards the item to that
 * host and then dismisses the sheet.
 */
package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.lists.BindableViewHolder
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 *
 * A fragment that shows a list of items as a modal bottom sheet.
 *
 *
 * You can display this fragment using the [MenuOptionBottomSheetDialogFragment.newInstance] method.
 */
class MenuOptionBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var mListener: Listener? = null

    /**
     * Distinct Int codes 0 to 5; nothing in this class reads them.
     */
    class MenuActions {
        companion object {
            const val ADD_TO_WORKOUT_ACTION = 0
            const val CHANGE_FAVORITE_STATUS_ACTION = 1
            const val EXERCISE_HISTORY_ACTION = 2
            const val EXERCISE_GRAPH_ACTION = 3
            const val EDIT_EXERCISE = 4
            const val DELETE_EXERCISE = 5
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_option_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        // Throws if the fragment was not built through newInstance, because the items travel only
        // in the arguments bundle.
        val arguments = requireArguments()
        val cards = arguments.getParcelableArray(ARG_ITEMS)
        // The array comes back typed as Parcelable and is cast unchecked to the item list; a
        // missing items key fails on the non-null assertion.
        requireView()
            .findViewById<RecyclerView>(R.id.list).adapter =
            ExerciseMenuOptionAdapter(cards!!.toList() as List<MenuOptionListItem>)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the chosen host does not implement Listener; a
        // parent fragment wins even if the activity also implements it.
        mListener = if (parentFragment != null) {
            parentFragment as Listener
        } else {
            context as Listener
        }
    }

    override fun onDetach() {
        // Cleared so that a click after detach reaches no host and the host is not held past
        // detach.
        mListener = null
        super.onDetach()
    }

    private inner class ViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) :
        BindableViewHolder<MenuOptionListItem>(
            inflater.inflate(
                R.layout.fragment_menu_option_dialog_item,
                parent,
                false
            )
        ) {
        private val text: TextView = itemView.findViewById<XMLTypefaceTextView>(R.id.text)
        private val image: ImageView = itemView.findViewById(R.id.image)

        override fun bind(model: MenuOptionListItem) {
            text.text = model.title
            image.setImageResource(model.img)
        }
    }

    private inner class ExerciseMenuOptionAdapter internal constructor(private val items: List<MenuOptionListItem>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val vh = ViewHolder(inflater, parent)
            // The position is read at click time rather than at creation, because the holder is
            // reused for other rows. The callback runs before dismiss, so the host gets the item
            // first.
            vh.itemView.setOnClickListener {
                mListener?.onExerciseMenuOptionClicked(items[vh.adapterPosition])
                dismiss()
            }
            return vh
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    interface Listener {
        fun onExerciseMenuOptionClicked(item: MenuOptionListItem)
    }

    companion object {
        fun newInstance(items: List<MenuOptionListItem>): MenuOptionBottomSheetDialogFragment {
            return MenuOptionBottomSheetDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelableArray(ARG_ITEMS, items.toTypedArray())
                arguments = bundle
            }
        }
    }
}
