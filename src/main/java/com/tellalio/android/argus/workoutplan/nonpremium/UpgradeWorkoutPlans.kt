/*
 * Shows a workout-plan upsell screen whose header, button, image and descriptions come from
 * AZB.getWorkoutPlanPremiumFeatures() and are reapplied on every resume. onCreateView inflates the
 * layout and creates the BillingProcessor before wiring the learnPremium and premiumbtnView
 * clicks, and loadAZB relies on the root view that onCreateView stored. Tapping the plan button
 * fetches the user profile. Premium users get a glucose plan curriculum started if they have none,
 * after which the parent GlucosePlanCompositeFragment is reloaded. Other users go to
 * purchaseProduct, which subscribes through the BillingProcessor or opens PremiumPurchaseActivity,
 * then logs a Facebook and a CleverTap event; onDestroy releases the processor.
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
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.plans.GlucosePlanCompositeFragment
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.utils.Utils
import com.facebook.appevents.AppEventsLogger
import java.util.Date

class UpgradeWorkoutPlans : BaseFragment() {

    /**
     * Set in onCreateView and read in onResume, so onResume must not run before the view is
     * created.
     */
    private lateinit var root: View

    companion object {
        /**
         * TAG holds the fully qualified class name, while LOG_TAG holds the simple name used by
         * every Log call in this class.
         */
        val TAG = UpgradeWorkoutPlans::class.java.name
        val LOG_TAG = UpgradeWorkoutPlans::class.java.simpleName
        private val YEARLY_SUBSCRIPTION_ID = ""
        /**
         * Event name passed to the Facebook AppEventsLogger in logFBEvent.
         */
        private val PREMIUM_SELECT = "AA_Application Premium Select"
        /**
         * Starts WorkoutPlanActivity, the screen that hosts UpgradeWorkoutPlans, with the given intent flags.
         *
         * @param context context
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, WorkoutPlanActivity::class.java)
            // addFlags ORs each flag into the intent, so the order of the flags does not matter,
            // and passing no flags starts the activity with none.
            for (f in intentFlags) {
                intent.addFlags(f)
            }
            context.startActivity(intent)
        }

        fun newInstance(): UpgradeWorkoutPlans {
            // The arguments Bundle is empty and only gives the fragment a non-null arguments
            // object.
            val args = Bundle()
            val fragment = UpgradeWorkoutPlans()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both fields are written only by onProductPurchased: the receipt's response data, and the
     * purchased product's id.
     */
    var purchaseReceipt = ""
    var subscriptionPeriod = ""

    /**
     * Non-null from onCreateView until onDestroy. purchaseProduct dereferences it with !!, so a
     * subscribe call outside that window throws.
     */
    internal var mBillingProcessor: BillingProcessor? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.activity_upgrade_workout_plan, container, false)
        ColorUtils.setStatusBarColor(activity, Color.BLACK, Color.WHITE)
        // Must run before initViews, because the click listeners wired there reach
        // purchaseProduct, which needs the processor.
        billingProcessorInitiated()
        initViews(root)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so remote feature changes are reapplied whenever the user returns
        // to this screen.
        loadAZB(root)
    }

    private fun loadAZB(root: View) {
        val features = AZB.getWorkoutPlanPremiumFeatures()
        // With null features the layout keeps its defaults and the plan button gets no click
        // listener. A non-null list must hold at least one entry, or features[0] throws.
        if (features != null) {
            val premiumFeatures = features[0]

            val headerTitle = root.findViewById<TextView>(R.id.headerTitle)
            // Only the first details entry is used, and an empty details list leaves the title
            // with null text.
            headerTitle.text = premiumFeatures.details.firstOrNull()

            val headerSubtitle = root.findViewById<TextView>(R.id.headerSubtitle)
            headerSubtitle.text = premiumFeatures.title

            val button = root.findViewById<TextView>(R.id.planButton)
            button.text = premiumFeatures.planButton.text ?: "GET MY PLAN NOW"
            var buttonBackgroundHex = premiumFeatures.planButton.background ?: "#2DC17D"
            // A color given without '#', such as "2DC17D", becomes "#2DC17D". Any other malformed
            // value makes Color.parseColor throw, and the default color is used.
            if (!buttonBackgroundHex.contains("#")) buttonBackgroundHex = "#$buttonBackgroundHex"
            button.backgroundTintList = ColorStateList.valueOf(try { Color.parseColor(buttonBackgroundHex) } catch (e: Exception) { Color.parseColor("#2DC17D") })

            // The same normalisation as the background applies here: for example, "FFFFFF" becomes
            // "#FFFFFF", and any value that cannot be parsed falls back to white.
            var buttonTextColorHex = premiumFeatures.planButton?.textColor ?: "#FFFFFF"
            if (!buttonTextColorHex.contains("#")) buttonTextColorHex = "#$buttonTextColorHex"
            button.setTextColor(try { Color.parseColor(buttonTextColorHex) } catch (e: Exception) { Color.WHITE })

            val headerImage = root.findViewById<ImageView>(R.id.header_image)
            // A remote image URL is loaded into the view with Picasso, and otherwise a bundled
            // drawable is set as the background.
            if (premiumFeatures.backgroundImageUrl != null) {
                PicassoImageLoader.getInstance().load(premiumFeatures.backgroundImageUrl)
                        .into(headerImage)
            } else {
                headerImage.setBackgroundResource(R.drawable.premium_shirtless)
            }

            val desc1 = root.findViewById<XMLTypefaceTextView>(R.id.desc1)
            val desc2 = root.findViewById<XMLTypefaceTextView>(R.id.desc2)
            val desc3 = root.findViewById<XMLTypefaceTextView>(R.id.desc3)
            // The three description views are filled only when exactly three entries arrive. With
            // two or four entries, all of them keep their layout text.
            if (premiumFeatures.description.size == 3) {
                desc1.text = premiumFeatures.description[0]
                desc2.text = premiumFeatures.description[1]
                desc3.text = premiumFeatures.description[2]
            }

            button.setOnClickListener {
                var progress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                // The progress bar stays visible until one of the four branches below hides it:
                // curriculum started, curriculum failed, curriculum already set, or not premium.
                progress.visibility = View.VISIBLE
                val profileretriever = UserProfileRetriever()
                profileretriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
                    override fun onRetrieved(currentProfile: UserProfile) {
                        // The premium check reads UserProfile.premiumStatus rather than a field of
                        // currentProfile.
                        if (PremiumStatus.isPremium(UserProfile.premiumStatus)) {
                            // For premium users the profile is fetched a second time, and that
                            // fresh copy decides whether a curriculum is needed and is the one
                            // saved.
                            val planProfileRetriever = UserProfileRetriever()
                            planProfileRetriever.setRetrieveListener(
                                    object : UserProfileRetriever.UserRetrieveListener {
                                        override fun onRetrieved(planProfile: UserProfile) {
                                            // A null curriculum id means no plan yet, so one is
                                            // started dated now. An existing id skips straight to
                                            // reloading the parent.
                                            if (planProfile.glucosePlanCurriculumId == null) {
                                                val planService = GlucosePlanServiceImpl()
                                                val curriculumDisposable = planService.startUserCurriculum(Date(), planProfile.id
                                                        ?: "")
                                                        .subscribe({
                                                            var progress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                                                            progress.visibility = View.GONE
                                                            CleverTapEventsLogger().logStartPlanEvent("Plan Started", "Diabetes")
                                                            // The new curriculum id is stored on the profile and
                                                            // persisted through TestProfileRepositoryImpl before
                                                            // the parent fragment is asked to reload.
                                                            planProfile.glucosePlanCurriculumId = it.curriculumId
                                                            TestProfileRepositoryImpl.updateUser(planProfile)
                                                            (parentFragment as? GlucosePlanCompositeFragment)?.reloadFragment()
                                                        }, {
                                                            var progress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                                                            progress.visibility = View.GONE

                                                            // On failure the progress bar is hidden and the
                                                            // error's localized message is shown. activity!!
                                                            // throws if the fragment is detached by then.
                                                            ToastUtils.makeErrorToast(activity!!, it.localizedMessage,
                                                                    Toast.LENGTH_LONG).show()
                                                        })
                                                // Each subscription is handed to disposeOnDetach,
                                                // the same as the two profile retrievals.
                                                disposeOnDetach(curriculumDisposable)
                                            } else {
                                                var progress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                                                progress.visibility = View.GONE
                                                (parentFragment as? GlucosePlanCompositeFragment)?.reloadFragment()
                                            }
                                        }
                                    })
                            val planDisposable = planProfileRetriever.retrieveCurrentProfile()
                            disposeOnDetach(planDisposable)
                        } else {
                            var progress = requireView().findViewById<ProgressBar>(R.id.progressBar)
                            progress.visibility = View.GONE
                            // Non-premium users are sent to purchase the product named by the
                            // button config. A null productId throws here.
                            showPremiumScreen(premiumFeatures.planButton.productId!!)
                        }
                    }

                })
                val disposable = profileretriever.retrieveCurrentProfile()
                disposeOnDetach(disposable)
            }
        }

    }

    private fun initViews(root: View) {
        val learnPremium = root.findViewById<TextView>(R.id.learnPremium)
        val viewMorePlansBtn = root.findViewById<ViewGroup>(R.id.premiumbtnView)
        val scrollViewLayout = root.findViewById<RelativeLayout>(R.id.mainLayout)
        // Both entry points call showPremiumScreen with the same identifier.
        learnPremium.setOnClickListener { view -> showPremiumScreen(YEARLY_SUBSCRIPTION_ID) }
        viewMorePlansBtn.setOnClickListener { view -> showPremiumScreen(YEARLY_SUBSCRIPTION_ID) }
        // brand of this build compared with the "ihr" brand
        if ("GB" != "ihr") {
            setUpInnerScrollViewMargins(scrollViewLayout)
        }
    }

    private fun setUpInnerScrollViewMargins(relativeLayout: RelativeLayout) {
        // The cast requires mainLayout's parent to be a ConstraintLayout. The params are changed
        // in place and no new params object is set.
        val linearParams = relativeLayout.getLayoutParams() as ConstraintLayout.LayoutParams
        // The default margins are 20dp left, 50dp top and 20dp right. Small screens replace them
        // with a 15dp top margin, and the bottom margin stays 0 in both cases.
        linearParams.setMargins(Utils.getInstance(activity).dp2px(20), Utils.getInstance(activity).dp2px(50), Utils.getInstance(activity).dp2px(20), 0)
        if (Utils.isSmallSizedScreen(context)) {
            linearParams.setMargins(Utils.getInstance(activity).dp2px(20), Utils.getInstance(activity).dp2px(15), Utils.getInstance(activity).dp2px(20), 0)
        }
    }

    /**
     * Passes the identifier straight to purchaseProduct.
     */
    internal fun showPremiumScreen(identifier: String) {
        purchaseProduct(identifier)
    }

    internal fun purchaseProduct(identifier: String) {
        // A non-empty identifier starts a BillingProcessor subscription for that product, and an
        // empty one opens PremiumPurchaseActivity instead.
        if (!TextUtils.isEmpty(identifier)) {
            mBillingProcessor!!.subscribe(activity, identifier)
        } else {
            PremiumPurchaseActivity.start(activity!!)
        }
        // Both analytics events are logged whichever purchase path was taken.
        logFBEvent()
        logCTEvent()
    }

    private fun logFBEvent() {
        val eventAttributes = Bundle()
        // The "Selection Screen" attribute uses the same tab name as the CleverTap event, so the
        // two events report the same screen.
        eventAttributes.putString("Selection Screen", selectionScreen())
        eventAttributes.putString("screen", "Plans")
        eventAttributes.putString("Premium selected", "true")
        AppEventsLogger.newLogger(activity).logEvent(PREMIUM_SELECT, eventAttributes)
    }

    private fun logCTEvent() {
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", selectionScreen())
    }

    private fun selectionScreen(): String {
        // The fourth tab's name is the default, and the branch below swaps in the third tab's
        // name.
        var screen = getString(R.string.fourth_tab)
        // brand of this build compared with the "ihr" brand
        if ("GB" == "ihr") {
            screen = getString(R.string.third_tab)
        }
        return screen
    }

    override fun onDestroy() {
        super.onDestroy()

        // The processor is released once and then nulled, so the null check in
        // onPurchaseHistoryRestored sees that it is gone.
        if (mBillingProcessor != null) {
            mBillingProcessor!!.release()
            mBillingProcessor = null
        }
    }

    private fun billingProcessorInitiated() {
        mBillingProcessor = BillingProcessor(activity,
                "YOUR_BILLING_LICENSE_KEY", object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                // details!! throws if the library reports a purchase without details.
                purchaseReceipt = details!!.purchaseInfo.responseData
                subscriptionPeriod = details.productId
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                // A null error is ignored entirely. Otherwise the toast is posted to the UI thread
                // only while an activity is attached, and the error is logged either way.
                error?.let {
                    if(this@UpgradeWorkoutPlans.activity!=null) this@UpgradeWorkoutPlans.activity!!
                            .runOnUiThread {
                                ToastUtils.makeInfoToast(activity,
                                        "Error during subscription:", Toast.LENGTH_LONG).show()
                            }
                    Log.e(LOG_TAG, "Payment error", it)
                }
            }

            override fun onBillingInitialized() {

            }

            // Only logs the owned products and subscriptions for diagnostics. It does not change
            // this screen's state.
            override fun onPurchaseHistoryRestored() {
                if (mBillingProcessor != null) {
                    for (sku in mBillingProcessor!!.listOwnedProducts()) {
                        Log.d(LOG_TAG, "Owned Managed Product: $sku")
                    }
                    for (sku in mBillingProcessor!!.listOwnedSubscriptions()) {
                        Log.d(LOG_TAG, "Owned Subscription: $sku")
                    }
                }
            }
        })
    }
}
