/*
 * Shows the drawer's list of logged items in a RecyclerView bound to a LoggingViewModel, lets the
 * user swipe a row toward the start edge to remove it, and can loop a slide-out hint animation on
 * the first row. The viewModel must be assigned before onCreateView, which hands it to the
 * binding; onViewCreated then installs the adapter, the view holder factory and the swipe helper.
 * One Handler drives the animation loop, and pausing the fragment removes all of its pending
 * callbacks.
 */
package com.tellalio.android.argus.v3logger.drawer

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.databinding.FragmentBottomDrawerBinding
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.v3logger.LoggingViewModel

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter

class BottomDrawerFragment : DisposableFragment() {
    private lateinit var binding: FragmentBottomDrawerBinding
    /**
     * Set from outside and cleared in onDestroyView; once it is null, an animation run returns
     * early and a swipe does nothing.
     */
    var viewModel: LoggingViewModel? = null

    val handler = Handler()

    companion object {
        fun newInstance(): BottomDrawerFragment {
            return BottomDrawerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentBottomDrawerBinding = DataBindingUtil.inflate(inflater,
            R.layout.fragment_bottom_drawer, container, false)
        this.binding = binding
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCustomListAdapter()
    }

    private fun setupCustomListAdapter() {
        requireView().findViewById<RecyclerView>(R.id.drawerItems).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.drawerItems).adapter = BindingRecyclerViewAdapter<Any>()
        setupSwipeToDelete()
    }

    /**
     * Each row gets a BottomDrawerViewHolder, and a row with no binding root fails at once. A
     * swipe passes the row's index to the first lambda, which looks up that entry in drawerItems
     * and hands it to the view model; an index with no entry throws. The second lambda gives the
     * callback each row's background view.
     */
    private fun setupSwipeToDelete() {
        (requireView().findViewById<RecyclerView>(R.id.drawerItems).adapter as BindingRecyclerViewAdapter<*>).setViewHolderFactory { binding ->
            val root = binding?.root
            if (root != null) {
                BottomDrawerViewHolder(root)
            } else {
                throw IllegalArgumentException("Binding not initialized!")
            }
        }
        val swipeCallback = SimpleItemTouchHelperCallback<RecyclerView.ViewHolder>(
            {
                viewModel?.onModelRemoved(viewModel?.drawerItems?.get(it) ?: throw IllegalArgumentException("missing model item with index"))
            },
            { holder: RecyclerView.ViewHolder -> holder.itemView.findViewById(R.id.background) as ViewGroup },
            ItemTouchHelper.START
        )
        ItemTouchHelper(swipeCallback).attachToRecyclerView(view?.findViewById<RecyclerView?>(R.id.drawerItems)!!)
    }

    override fun onDestroyView() {
        viewModel = null
        super.onDestroyView()
    }

    /**
     * Removes every pending animation run, so the loop stops whenever the fragment is paused and
     * has to be started again through loopSwipeAnimation.
     */
    override fun onPause() {
        clearAnimations()
        super.onPause()
    }

    class BottomDrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val background: ViewGroup = view.findViewById(R.id.background)
    }

    /**
     * Runs the first pass at once, then every 2000 ms while row 0 has a view holder; each pass
     * animates for 1000 ms, so the row rests about 1000 ms between slides. Calling this while a
     * loop is running starts a second chain, and only clearAnimations removes both.
     */
    fun loopSwipeAnimation() {
        val task = object : Runnable {
            override fun run() {
                // With no view model or no list, this run returns without posting itself again,
                // which ends the loop.
                val size = viewModel?.drawerItems?.size ?: run {
                    return
                }

                // An empty list clears pending runs but keeps going; row 0 then has no holder, so
                // the else branch stops the loop as well.
                if (viewModel?.drawerItems?.size == 0) {
                    clearAnimations()
                }
                val v = requireView().findViewById<RecyclerView>(R.id.drawerItems).findViewHolderForAdapterPosition(0)?.itemView


                if (v != null) {
                    showDeleteAnimation(v.findViewById(R.id.drawerItemContent))
                    handler.postDelayed(this, 2000)
                } else {
                    Log.d("DeleteDrawer", "v is null!!")
                    clearAnimations()
                }
            }
        }
        handler.postDelayed(task, 0)
    }

    private fun clearAnimations() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The animation is loaded again on each call and its duration is set to 1000 ms, half the 2000
     * ms repeat interval.
     */
    private fun showDeleteAnimation(rowView: View) {
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_left)
        animation.duration = 1000
        rowView.startAnimation(animation)
    }

}
