/*
 * Shows one day's breakfast, lunch and dinner pictures in a horizontal cell. Taps from users
 * without premium open a premium screen. newInstance stores the three image URLs as arguments, and
 * onCreate reads them back. onViewCreated then loads each URL that is not empty into its
 * ImageView, sized from the device's portrait width. A tap checks the user's premium status, opens
 * one of two premium activities and logs an app event.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumScreenActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.facebook.appevents.AppEventsLogger

class DayPlanFragment : Fragment() {
    private lateinit var mEventsLogger: AppEventsLogger

    private var indexNumber: Int = 0
    private lateinit var breakfastImage: String
    private lateinit var lunchImage: String
    private lateinit var dinnerImage: String

    companion object {
        private const val ARGUMENT = "index"
        private const val BREAKFAST = "breakfast"
        private const val LUNCH = "lunch"
        private const val DINNER = "dinner"

        fun newInstance(breakfastImage: String, lunchImage: String, dinnerImage: String) : DayPlanFragment {
            val fragment = DayPlanFragment()
            val bundle = Bundle()
            bundle.apply {
                putString(BREAKFAST, breakfastImage)
                putString(LUNCH, lunchImage)
                putString(DINNER, dinnerImage)
            }
            fragment.arguments = bundle
            return  fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if the fragment has no activity during onCreate.
        mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }!!

        // newInstance never puts the "index" key. getInt therefore returns 0 when arguments exist,
        // and the value is 1 only when there are no arguments.
        indexNumber = if (arguments != null) requireArguments().getInt(ARGUMENT) else 1
        // A missing bundle or key gives an empty string, and onViewCreated treats that as "no
        // image to load".
        breakfastImage = arguments?.getString(BREAKFAST,"") ?: ""
        lunchImage = arguments?.getString(LUNCH,"") ?: ""
        dinnerImage = arguments?.getString(DINNER,"") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.cell_horizontal_meal_images_view, container, false)

        view.setOnClickListener{
            // Taps do nothing for premium users. Only non-premium users get the premium screen and
            // the logged event.
            if (!PremiumStatus.isPremium(UserProfile.premiumStatus))  {
                val params = Bundle()
                params.apply { putString("Selection Screen","Meal Plans Overview - Recipes") }

                openPremiumScreen("")
                mEventsLogger.logEvent("AA_Application Premium Select", params)

            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The width is a third of the portrait width scaled by 0.7, and the height is 0.7 of that
        // width. For example, a 1080-pixel width gives 1080 / 3 = 360, then 360 × 0.7 = 252 wide,
        // and 252 × 0.7 = 176.4, truncated to 176 high.
        val images_height = ((DeviceUtils.getDeviceWidthPortait() / 3) * 0.7).toInt()
        val image_height = (images_height * 0.7).toInt()
        if (breakfastImage.isNotEmpty()) {
            PicassoImageLoader.getInstance().load(breakfastImage)
                    .centerCrop()
                    .resize(images_height,image_height)
                    .transform(BitmapBorderTransformation(10,0))
                    .into(getView()!!.findViewById<View>(R.id.breakfast) as ImageView)
        }

        if (lunchImage.isNotEmpty()) {
            PicassoImageLoader.getInstance().load(lunchImage)
                    .centerCrop()
                    .resize(images_height,image_height)
                    .transform(BitmapBorderTransformation(10,0))
                    .into(getView()!!.findViewById<View>(R.id.lunch) as ImageView)
        }

        if (dinnerImage.isNotEmpty()) {
            PicassoImageLoader.getInstance().load(dinnerImage)
                    .resize(images_height,image_height)
                    .centerCrop()
                    .transform(BitmapBorderTransformation(10,0))
                    .into(getView()!!.findViewById<View>(R.id.dinner) as ImageView)
        }
    }

    private fun openPremiumScreen(entryPoint: String) {
        // If details exist for "calorieapp_premium", the premium screen starts with the
        // possibly-null activity. Otherwise the purchase screen starts through requireActivity,
        // which throws when the fragment is detached.
        if (AZB.getCaloriePremiumDetails("calorieapp_premium") != null) {
            PremiumScreenActivity.startActivityForResult(activity,entryPoint)
        }
        else{
            PremiumPurchaseActivity.startActivityForResult(requireActivity() as Activity,entryPoint)
        }
    }
}
