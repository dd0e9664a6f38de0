/*
 * Renders one page of the diabetes plan pager from a list of DataModel entries passed in its
 * arguments. newInstance stores the page position and the whole list in a Bundle. onViewCreated
 * reads them back and fills the title, description and image from the entry at that position. Page
 * 0 is laid out as an intro with up to three feature rows. Every other page hides those rows,
 * switches the description to a regular font and widens its line spacing.
 */
package com.tellalio.android.argus.plans

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.azb_models.DataModel
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.util.ArrayList

class InnerDiabetesPlanFragment : Fragment() {
    /**
     * Index into planData; it must be a valid index, or the lookup in setUpUIData throws.
     */
    private var pagerPosition = 0
    private lateinit var planData: ArrayList<DataModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inner_diabetes_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        setUpUIData()
    }

    private fun initArguments() {
        // Both arguments are required; a fragment built without newInstance fails here.
        planData = arguments!!.getParcelableArrayList(PLAN_DATA)!!
        pagerPosition = arguments!!.getInt(PAGER_POSITION)
    }

    private fun setUpUIData() {
        val dm = planData[pagerPosition]
        requireView().findViewById<XMLTypefaceTextView>(R.id.title).text = dm.title
        requireView().findViewById<XMLTypefaceTextView>(R.id.description).text = dm.description

        PicassoImageLoader.getInstance().load(dm.imageUrl).into(requireView().findViewById<ImageView>(R.id.planImages))

        if (pagerPosition == 0) {
            // On the intro page the description is held to a fixed width taken from the width
            // dimension.
            val pixel = resources.getDimensionPixelOffset(R.dimen.width)
            requireView().findViewById<XMLTypefaceTextView>(R.id.description).layoutParams.width = pixel
            val features = dm.features
            if (features != null) {
                // The feature count picks how many rows stay visible: 3 fills all rows, 2 hides
                // row 3, and 1 hides rows 2 and 3. An empty list or more than three features
                // leaves the rows as laid out.
                if (features.isNotEmpty() && features.size == 3) {
                    updateFeatureText(features)
                } else if (features.isNotEmpty() && features.size == 2) {
                    // Newlines in each feature text are replaced with spaces before display.
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(features[0])
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature2).text = TextUtils.replaceNewlineWithSpace(features[1])
                    requireView().findViewById<RelativeLayout>(R.id.title_row3).setVisibility(View.GONE)
                } else if (features.isNotEmpty() && features.size == 1) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(features[0])
                    requireView().findViewById<RelativeLayout>(R.id.title_row2).setVisibility(View.GONE)
                    requireView().findViewById<RelativeLayout>(R.id.title_row3).setVisibility(View.GONE)
                }
            }

        } else {
            // Regular Roboto from the app assets replaces the layout typeface on every page after
            // the first.
            requireView().findViewById<XMLTypefaceTextView>(R.id.description).setTypeface(Typeface.createFromAsset(activity?.assets, "fonts/roboto_regular.ttf"))
            requireView().findViewById<RelativeLayout>(R.id.title_row1).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.title_row2).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.title_row3).setVisibility(View.GONE)
            // Sets a 20 dp target line height for the body text.
            setLineHeight(requireView().findViewById<XMLTypefaceTextView>(R.id.description), 20)
        }
    }

    private fun updateFeatureText(features: ArrayList<String>) {
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(features[0])
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature2).text = TextUtils.replaceNewlineWithSpace(features[1])
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature3).text = TextUtils.replaceNewlineWithSpace(features[2])
    }


    /**
     * Adds the gap between the target height in pixels and the font's own line height as extra
     * spacing, with a 1.2 multiplier on top. For example, at 320 dpi 20 dp is 40 px, and a font
     * line height of 30 px adds 10 px per line.
     */
    private fun setLineHeight(textView: TextView, lineHeight: Int) {
        val textViewHeight = dpToPixel(lineHeight.toFloat()) - textView.paint.getFontMetricsInt(null)
        textView.setLineSpacing(textViewHeight.toFloat(), 1.2f)
    }

    private fun dpToPixel(dp: Float): Int {
        // Scales by densityDpi over the 160 dpi baseline and truncates: 20 dp at 480 dpi gives 20
        // × 3 = 60 px.
        return (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    companion object {

        private const val PAGER_POSITION = "PAGER_POSITION"
        private const val PLAN_DATA = "Plan_Data"

        /**
         * Passing the list through a parcelable Bundle lets the fragment rebuild its page after
         * the system recreates it.
         */
        fun newInstance(pagerPosition: Int, planData: ArrayList<DataModel>): InnerDiabetesPlanFragment {
            val fragment = InnerDiabetesPlanFragment()
            val args = Bundle()
            args.putInt(PAGER_POSITION, pagerPosition)
            args.putParcelableArrayList(PLAN_DATA, planData)
            fragment.arguments = args
            return fragment
        }
    }
}
