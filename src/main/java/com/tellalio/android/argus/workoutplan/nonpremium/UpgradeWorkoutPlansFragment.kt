/*
 * Shows an upsell screen for workout plans. It fills the screen from the first premium feature
 * item that AZB supplies, and it routes the plan button by premium status. onCreateView inflates
 * the layout, wires the payment view model through PaymentViewModelUiSetup and sets the
 * learn-premium clicks. onResume then fills texts, colors, image and the button handler again on
 * every resume, so it relies on root having been set first. Tapping the plan button fetches the
 * profile: premium users get a curriculum started if they lack one and the parent
 * GlucosePlanCompositeFragment reloaded, while others are sent to purchase. Rx subscriptions go to
 * disposeOnDetach, and purchaseProduct logs Facebook and CleverTap events.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.plans.GlucosePlanCompositeFragment
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem
import com.tellalio.android.instantheartrate.utils.Utils
import com.facebook.appevents.AppEventsLogger
import java.util.Date

class UpgradeWorkoutPlansFragment : BaseFragment(), Loadable {

    /**
     * Assigned in onCreateView and read by onResume through loadAZB; as a lateinit it throws if
     * read before onCreateView has run.
     */
    private lateinit var root: View

    /**
     * The viewModels delegate scopes the model to this fragment and creates it lazily on first
     * access, which happens in paymentManagerInit.
     */
    private val paymentViewModel by viewModels<PaymentViewModel>()

    companion object {
        private const val PREMIUM_SELECT = "AA_Application Premium Select"
        private const val YEARLY_SUBSCRIPTION_ID = ""

        @JvmField
        val TAG: String = UpgradeWorkoutPlansFragment::class.java.name
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, UpgradeWorkoutPlansFragment::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }

        fun newInstance() = UpgradeWorkoutPlansFragment().apply {
            arguments = Bundle().apply { }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(
            R.layout.activity_upgrade_workout_plan,
            container, false
        )
        ColorUtils.setStatusBarColor(activity, Color.BLACK, Color.WHITE)
        // Payment setup runs before initViews, while inflation has produced root but onCreateView
        // has not yet returned it.
        paymentManagerInit()
        initViews(root)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so item data that changed while away, for example after a
        // purchase, is shown again, and the previous button listener is replaced.
        loadAZB(root)
    }

    private fun loadAZB(root: View) {

        // Only the first item of the list is used; a null list leaves reference null, and the
        // whole let block below is skipped, so the layout keeps its defaults.
        val premiumList: List<PremiumFeatureItem>? = AZB.getWorkoutPlanPremiumFeatures()
        var reference: PremiumFeatureItem? = null
        if (premiumList != null) {
            reference = premiumList[0]
        }
        reference?.let { item ->
            val titleHeaderView = root.findViewById<TextView>(com.cyvoria.glucosebuddyfree.R.id.headerTitle)
            // firstOrNull sets the text to null when details is empty, which leaves the header
            // blank.
            titleHeaderView.text = item.details.firstOrNull()
            val titleView = root.findViewById<TextView>(com.cyvoria.glucosebuddyfree.R.id.headerSubtitle)
            titleView.text = item.title
            val button = root.findViewById<TextView>(R.id.planButton)
            // A null button text from the item falls back to the get_my_plan_now string.
            button.text = item.planButton.text ?: getString(R.string.get_my_plan_now)
            val backgroundColor = item.planButton.background ?: "#2DC17D"
            // A color without a leading '#' gets one, so "2DC17D" and "#2DC17D" both parse.
            // Any other unparseable text makes Color.parseColor throw, and the default is used.
            val parseBackgroundColor  = try { Color.parseColor (if(backgroundColor.contains("#")) backgroundColor else "#$backgroundColor") } catch (e: Exception) { Color.parseColor("#2DC17D") }
            button.backgroundTintList = ColorStateList.valueOf(parseBackgroundColor)

            // Text color follows the same rule as the background, with white as the fallback.
            val textColor = item.planButton.textColor ?: "#FFFFFF"
            val parseTextColor = try { Color.parseColor(if(textColor.contains("#")) textColor else "#$textColor") } catch (e: Exception) { Color.WHITE }
            button.setTextColor(parseTextColor)

            val backgroundImageView = root.findViewById<ImageView>(R.id.header_image)
            // Without an image URL, the bundled drawable is set as the background rather than
            // loaded as the image.
            if (null != item.backgroundImageUrl) {
                PicassoImageLoader.getInstance().load(item.backgroundImageUrl)
                    .into(backgroundImageView)
            } else backgroundImageView.setBackgroundResource(R.drawable.premium_shirtless)

            val desc1 = root.findViewById<XMLTypefaceTextView>(R.id.desc1)
            val desc2 = root.findViewById<XMLTypefaceTextView>(R.id.desc2)
            val desc3 = root.findViewById<XMLTypefaceTextView>(R.id.desc3)

            // Descriptions are applied only when exactly three are given; two or four entries
            // leave all three views with their layout text.
            if (item.description.size == 3) {
                desc1.text = item.description[0]
                desc2.text = item.description[1]
                desc3.text = item.description[2]
            }
            button.setOnClickListener {
                // The spinner is shown on tap; the success, error, existing-curriculum and
                // non-premium paths below each set it back to GONE.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                val retrieveListener = UserProfileRetriever()
                // The profile passed to this callback is ignored; the premium check reads the
                // static UserProfile.premiumStatus, which this retrieval is presumably expected to
                // refresh.
                retrieveListener.setRetrieveListener { _ ->
                    val isPremiumUser = PremiumStatus.isPremium(UserProfile.premiumStatus)
                    if (isPremiumUser) {
                        val retrieverListener = UserProfileRetriever()
                        // A second retrieval fetches the profile again so its
                        // glucosePlanCurriculumId can be checked.
                        retrieverListener.setRetrieveListener { user ->
                            // Start a curriculum only if the user has none yet, otherwise just reload the plan
                            if (null == user.glucosePlanCurriculumId) {
                                // Starts the curriculum dated now; a profile with no id sends an
                                // empty string.
                                val disposable = GlucosePlanServiceImpl().startUserCurriculum(
                                    Date(),
                                    user.id ?: ""
                                )
                                    .subscribe({ curriculumInfoModel ->
                                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                            View.GONE
                                        CleverTapEventsLogger().logStartPlanEvent(
                                            "Plan Started",
                                            "Diabetes"
                                        )
                                        // The returned curriculum id is stored on the user and
                                        // saved, so a later retrieval takes the reload-only branch
                                        // instead of starting another curriculum.
                                        user.glucosePlanCurriculumId =
                                            curriculumInfoModel.curriculumId
                                        TestProfileRepositoryImpl.updateUser(user)

                                        // The reload happens only when the parent is a
                                        // GlucosePlanCompositeFragment; under any other parent the
                                        // spinner is hidden and nothing else changes.
                                        val fragment: Fragment? =
                                            parentFragment
                                        if (null != fragment) {
                                            if (fragment is GlucosePlanCompositeFragment) {
                                                fragment.reloadFragment()
                                            }
                                        }


                                    }, { throwable ->
                                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                            View.GONE
                                        // Errors from the curriculum call are shown as a long
                                        // toast with the throwable's message.
                                        ToastUtils.makeErrorToast(
                                            requireActivity(),
                                            throwable.localizedMessage,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    })
                                disposeOnDetach(disposable)
                            } else {
                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                    View.GONE
                                val fragment: Fragment? =
                                    parentFragment
                                if (null != fragment) {
                                    if (fragment is GlucosePlanCompositeFragment) {
                                        fragment.reloadFragment()
                                    }
                                }
                            }
                        }
                        val disposable = retrieverListener.retrieveCurrentProfile()
                        disposeOnDetach(disposable)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        // Non-premium users go straight to buying the product named by the plan
                        // button.
                        showPremiumScreen(item.planButton.productId!!)
                    }
                }
                // The listener is registered before the outer retrieval starts, and its disposable
                // is handed to disposeOnDetach like the inner ones.
                val disposable = retrieveListener.retrieveCurrentProfile()
                disposeOnDetach(disposable)

            }

        }
    }

    private fun initViews(root: View) {

        // These ids come from the com.cyvoria.glucosebuddyfree R class rather than the app's own
        // R.
        val learnPremiumBtn = root.findViewById<TextView>(com.cyvoria.glucosebuddyfree.R.id.learnPremium)
        val premiumView = root.findViewById<ViewGroup>(com.cyvoria.glucosebuddyfree.R.id.premiumbtnView)
        val innerScrollView = root.findViewById<RelativeLayout>(com.cyvoria.glucosebuddyfree.R.id.mainLayout)

        // Click listeners
        learnPremiumBtn.setOnClickListener { showPremiumScreen("") }
        // Both entry points pass an empty identifier, so purchaseProduct opens
        // PremiumPurchaseActivity instead of buying a specific product.
        premiumView.setOnClickListener { showPremiumScreen("") }

        // Build flavor compared with the ihr flavor
        if ("GB" != "ihr") {
            // set proper inner scrollview
            setUpInnerScrollViewMargins(innerScrollView)
        }

    }

    /**
     * The cast assumes the layout sits directly in a ConstraintLayout; any other parent makes it
     * throw ClassCastException.
     */
    private fun setUpInnerScrollViewMargins(relativeLayout: RelativeLayout) {
        val layoutParams = relativeLayout.layoutParams as ConstraintLayout.LayoutParams

        // Default margins are 20dp left, 50dp top, 20dp right and 0 bottom, each converted to
        // pixels through dp2px.
        layoutParams.setMargins(
            Utils.getInstance(
                activity
            ).dp2px(20), Utils.getInstance(
                activity
            ).dp2px(50), Utils.getInstance(
                activity
            ).dp2px(20), 0
        )

        // small screen size
        if (Utils.isSmallSizedScreen(context)) {
            // On small screens the same call is made again with the top margin cut from 50dp to
            // 15dp, overriding the values above.
            layoutParams.setMargins(
                Utils.getInstance(
                    activity
                ).dp2px(20), Utils.getInstance(
                    activity
                ).dp2px(15), Utils.getInstance(
                    activity
                ).dp2px(20), 0
            )
        }
    }

    private fun showPremiumScreen(identifier: String) {
        purchaseProduct(identifier)
    }

    /**
     * With an identifier, the view model buys that product directly; an identifier that
     * TextUtils.isEmpty reports as empty opens the generic purchase activity.
     */
    internal fun purchaseProduct(identifier: String) {

        if (!TextUtils.isEmpty(identifier)) {
            paymentViewModel.purchaseProduct(identifier, null, requireActivity())
        } else {
            PremiumPurchaseActivity.start(requireActivity())
        }

        // Both analytics events are logged whichever purchase path was taken.
        logFBEvent()
        logCTEvent()
    }

    private fun logFBEvent() {
        // When the fragment has no activity the logger is null, and the event below is skipped
        // without error.
        val logger = activity?.let { AppEventsLogger.newLogger(it) }
        val params = Bundle()
        // The screen name comes from the fourth_tab string resource, shared with the CleverTap
        // event.
        params.putString("Selection Screen", selectionScreen())
        params.putString("screen", "Plans")
        params.putString("Premium selected", "true")
        logger?.logEvent(PREMIUM_SELECT, params)

    }

    private fun logCTEvent() {
        val logger = CleverTapEventsLogger()
        logger.logPremiumPageEvents("Premium Page Viewed", selectionScreen())

    }

    private fun selectionScreen(): String {
        return getString(R.string.fourth_tab)
    }

    private fun paymentManagerInit() {

        // Called from onCreateView, where requireContext is valid; this fragment is passed twice,
        // and the class also implements Loadable.
        PaymentViewModelUiSetup(paymentViewModel, this, requireContext(), this).setup()
    }

    /**
     * The loader is found through requireView, which only succeeds after onCreateView has returned
     * root.
     */
    override fun setLoadingVisible(visible: Boolean) {
        val loader = requireView().findViewById<View>(R.id.loader)
        // GONE rather than INVISIBLE also frees the loader's layout space when hidden.
        loader.visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }
}
