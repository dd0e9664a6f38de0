/*
 * Shows one image from a local file path. The path is stored in the arguments Bundle by
 * newInstance and read back in onViewCreated. It is then turned into a file Uri and loaded with
 * Picasso into the layout's image view.
 */
package com.tellalio.android.argus.workoutplan

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import java.io.File

class NoWorkoutImageFragment : Fragment() {

    private lateinit var imagePath: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_no_workout_image, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadImage, because imagePath is lateinit and reading it before
        // assignment throws.
        initFieldsFromArguments()
        loadImage()
    }

    private fun loadImage() {
        val imageUri = Uri.fromFile(File(imagePath))
        PicassoImageLoader
            .getInstance()
            .load(imageUri)
            .into(view!!.findViewById<ImageView>(R.id.image))
    }

    private fun initFieldsFromArguments() {
        arguments!!.let {
            // Throws if the fragment was not built through newInstance, since both the arguments
            // and the stored path are asserted non-null.
            imagePath = it.getString(IMAGE_PATH_KEY)!!
        }
    }

    companion object {
        private const val IMAGE_PATH_KEY = "IMAGE_PATH_KEY"

        fun newInstance(imagePath: String) = NoWorkoutImageFragment().apply {
            val bundle = Bundle()
            bundle.putString(IMAGE_PATH_KEY, imagePath)
            arguments = bundle
        }
    }
}
