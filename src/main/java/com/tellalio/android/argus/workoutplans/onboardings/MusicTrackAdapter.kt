/*
 * Binds each track name to a row with a checkbox and a play/pause button. Checked names are kept
 * in selectedItems, which starts from preselectedItems, is edited by the checkbox listeners and is
 * read by the fragment when the screen closes. Play taps share one adapter-wide isSelected flag.
 * If the flag is false, the tapped row shows pause and listener.onPlay fires. Otherwise
 * listener.onStop fires and that row shows play. Each tap also records selectedPosition and
 * rebinds every row.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

class MusicTrackAdapter(private val activity: Activity, private val items: List<String>, preselectedItems: List<String>,
                        private val listener: AdapterListener) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Holds only the most recently inflated row view.
     */
    lateinit var mainView: View
    /**
     * Starts at 0, so before the first tap row 0 is treated as the tapped row.
     */
    private var selectedPosition: Int = 0
    /**
     * One flag for all rows. For example, tapping row 2 plays it; tapping row 5 next sees true, so
     * it stops playback instead of starting row 5.
     */
    private var isSelected = false
    val selectedItems = ArrayList(preselectedItems)

    val selected: Boolean
        get() = isSelected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cell_music_tracks_element, parent, false)
        mainView = v
        return ViewHolder(activity, mainView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val value = items[position]
        holder.fillData(value)
        // detach the listener of a recycled holder before restoring the checked state
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = selectedItems.contains(value)

        holder.separator.visibility = View.VISIBLE
        // Only the last row shows the bottom separator; with 3 items, rows 0 and 1 hide it and row
        // 2 shows it.
        if (position < items.size - 1) {
            holder.separatorBottom.visibility = View.GONE
        } else {
            holder.separatorBottom.visibility = View.VISIBLE
        }

        // After a rebind, other rows whose button view is still marked selected get the play icon
        // back; their selected flag itself is left unchanged.
        if (position != selectedPosition && holder.mImageView.isSelected) {
            holder.mImageView.setImageResource(R.drawable.playbutton)
        }

        // set the OnClickListener on the image view in the ViewHolder
        holder.mImageView.setOnClickListener {
            // saves the current selected position
            val positionS = holder.adapterPosition
            // NO_POSITION means the holder is not bound to an adapter position at the moment. In
            // that case the previous selectedPosition is kept, and the rebind is skipped.
            if (positionS != RecyclerView.NO_POSITION) {
                // marks the current position we are on
                selectedPosition = positionS
                notifyDataSetChanged()
            }

            // don't forget to reset the image button for the pressed button
            resetTrackButton(holder.mImageView)

            // if nothing is playing yet
            if (!selected) {
                // sets audio file to play and converts image to pause
                val textInput = holder.mTextView.text.toString()
                // The track name is read back from the row's text view rather than from items.
                playAudioTrack(activity, holder.mImageView, textInput)
                // sets the state of the button, the boolean then changes
                setSelected(it, true)

            } else {
                val textInput = holder.mTextView.text.toString()
                killMediaPlayerAndReset(activity, holder.mImageView, textInput)
                setSelected(it, false)
            }
        }

        // This is attached after the checked state is restored, and value is captured for this
        // bind only. remove drops the first matching name.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedItems.add(value)
            } else {
                selectedItems.remove(value)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Updates both the tapped view's selected state and the adapter-wide flag that decides whether
     * the next tap plays or stops.
     */
    fun setSelected(view: View, newState: Boolean) {
        view.isSelected = newState
        isSelected = newState
    }

    private fun playAudioTrack(activity: Activity, imageView: ImageView, fileName: String) {
        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_pause))
        listener.onPlay(fileName)
    }

    private fun killMediaPlayerAndReset(activity: Activity, imageView: ImageView, trackName: String) {
        listener.onStop(trackName)
        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.playbutton))
    }

    private fun resetTrackButton(imageView: ImageView) {
        imageView.setImageResource(R.drawable.playbutton)
    }
}
