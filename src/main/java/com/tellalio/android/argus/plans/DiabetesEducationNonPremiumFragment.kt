/*
 * Shows a pager of plan goals to a non-premium user and styles a start-plan button and a
 * provider-code text from config maps read through AZB. setupUi creates the presenter and calls
 * its onViewCreated. The presenter then drives the screen through the contract callbacks:
 * showGoals fills the pager, setLoadingVisible toggles the progress bar and showError shows a
 * toast. Premium changes reach updateView through the PremiumStatusHandler observer, which is held
 * only between onResume and onPause. The start button hands control back to the presenter's
 * startYourPlan.
 */
package com.tellalio.android.argus.plans

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import butterknife.ButterKnife

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.mealplans.details.LazyFragment
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Globals
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.azb_models.DataModel
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import com.rd.PageIndicatorView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Serves as the presenter's view and also watches premium status, so the provider-code text can be
 * changed by both the AZB config in onViewCreated and later premium updates.
 */
class DiabetesEducationNonPremiumFragment : LazyFragment(),
  PremiumStatusHandler.PremiumWatcher,
  DiabetesEducationContract.View {
  /**
   * Assigned in onCreateView; its page count comes from PAGER_INDICATOR_COUNT, not from the
   * adapter's item count.
   */
  lateinit var pageIndicatorView: PageIndicatorView
  /**
   * Set only by showGoals; reading it before the first showGoals call throws
   * UninitializedPropertyAccessException.
   */
  lateinit var customFragmentPageAdapter: CustomFragmentPagerAdapter

  /**
   * Stays null until setupUi runs; onDestroyView uses a null-safe call, but the start-button click
   * uses !!.
   */
  private var presenter: DiabetesEducationContract.Presenter? = null
  /**
   * Overwritten only when AZB returns a non-null value, so an earlier value survives a null
   * result.
   */
  private var diabetesPlanData: DiabetesPlanData? = null
  private var provideCodeData: ProviderCodeData? = null
  var isPremium = false
  /**
   * Text for the reminder that setNotification schedules; stays empty unless onResume finds the
   * "day-1-message" key.
   */
  var day1Message = ""
  /**
   * Called only while this fragment is registered, which is between onResume and onPause.
   */
  override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
    updateView(PremiumStatus.isPremium(data))
  }

  override fun onPause() {
    // Unregistering before super.onPause means no premium update reaches updateView while the
    // fragment is paused.
    PremiumStatusHandler.removePremiumObserver(this)
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    PremiumStatusHandler.addPremiumObserver(this)
    val lessonNotifications = AZB.getLessonNotifications()
    if (lessonNotifications != null && lessonNotifications.containsKey("day-1-message")) {
      // If the key maps to null, toString stores the literal text "null".
      day1Message = lessonNotifications["day-1-message"].toString()
    }
  }
  override fun setNotification() {
    // Gets the current hour and minute by formatting the time and splitting it; for example
    // "09:05" gives hour 9 and minute 5.
    val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val currentTime = dateFormat.format(Date())
    val strings = currentTime.split(":")
    val hour = strings[0].toInt()
    val minute = strings[1].toInt()

    NotificationScheduler.setReminder(
      activity, NotificationPublisher::class.java,
      hour, minute,0,
        day1Message
    )
  }
  override fun showGoals(goals: List<out DataModel?>) {
    // The cast throws ClassCastException unless the presenter passes an ArrayList at runtime.
    goals as ArrayList<DataModel?>
    val fm = childFragmentManager
    // Every call builds a new adapter on the child fragment manager and replaces the pager's
    // adapter.
    customFragmentPageAdapter = CustomFragmentPagerAdapter(fm, goals)
    val viewPager = this.requireView().findViewById<ViewPager>(R.id.viewpager) as ViewPager
    viewPager.adapter = customFragmentPageAdapter
  }

  override fun setLoadingVisible(visible: Boolean) {
    if (visible) showProgress() else hideProgress()
  }

  /**
   * Does nothing when the parent is absent or is not a GlucosePlanCompositeFragment.
   */
  override fun reloadFragmentIfItsGlucosePlanCompositeFragment() {
    (parentFragment as? GlucosePlanCompositeFragment)?.reloadFragment()
  }

  override fun logAplicationPremiumSelectEvent() {
    val eventBundle = Bundle()
    eventBundle.putString("Selection Screen", "Diabetes Plans")
    val logger =
      activity?.let { AppEventsLogger.newLogger(it) }
    logger?.logEvent("AA_Application Premium Select", eventBundle)
  }
  override fun startPremiumPurchaseActivity(){
    PremiumPurchaseActivity.start(requireActivity())
  }
  override fun showError(message: String?) {
    ToastUtils.makeErrorToast(requireActivity(), message, Toast.LENGTH_LONG)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_diabetes_education, container, false)

    // The id is read from a different package's R class than the one used for the layout.
    pageIndicatorView = view.findViewById<PageIndicatorView>(com.cyvoria.glucosebuddyfree.R.id.pageIndicatorView)
    return view
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The instance is not kept across configuration changes, so the fields above are rebuilt with
    // the new fragment.
    retainInstance = false
  }

  private fun showProgress() {
    // requireView throws IllegalStateException if the presenter calls this when no view exists.
    val progressBar = this.requireView().findViewById<ProgressBar>(R.id.progressBar) as ProgressBar
    progressBar.visibility = View.VISIBLE
  }

  private fun hideProgress() {
    val progressBar = this.requireView().findViewById<ProgressBar>(R.id.progressBar) as ProgressBar
    progressBar.visibility = View.GONE
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val azbDiabetesPlanData = AZB.getDiabetesPlanData()
    if (azbDiabetesPlanData != null) {
      diabetesPlanData = azbDiabetesPlanData
    }
    val azbProviderCodeData = AZB.getGBProviderCode()
    if (azbProviderCodeData != null) {
      provideCodeData = azbProviderCodeData
    }
    pageIndicatorView.setCount(Companion.PAGER_INDICATOR_COUNT)
    pageIndicatorView.setSelection(Companion.CURRENT_PAGER_SELECTION)
    val viewPager = this.requireView().findViewById<ViewPager>(R.id.viewpager) as ViewPager
    // The indicator follows onPageScrolled, where position is the leftmost visible page. While
    // dragging from page 1 toward page 2 it stays at 1 until page 2 is fully shown.
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
        pageIndicatorView.setSelection(position)
      }

      override fun onPageSelected(position: Int) {

      }

      override fun onPageScrollStateChanged(state: Int) {
      }

    })
    // Button styling runs only when referralButtonConfig is present. buttonConfig is then cast
    // straight to HashMap, which throws if it is null or another map type.
    diabetesPlanData?.let {

      if(it.referralButtonConfig != null) {
        val buttonConfig =
          diabetesPlanData?.buttonConfig as HashMap<String, Any>
        val referralButtonConfig =
          diabetesPlanData?.referralButtonConfig as HashMap<String, Any>
        setStartPlanBackgroundTextColor(buttonConfig)
        showReferralButtonFromAZB(referralButtonConfig)
        // Runs after showReferralButtonFromAZB, so a premium user loses the provider-code text
        // even when the config enabled it.
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
          val providerCodeText =
            this.requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
          providerCodeText.visibility = View.GONE
        }
      }
    }

    (this.requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText) as
        XMLTypefaceTextView)
      .setOnClickListener {
      // Throws NullPointerException if the button is tapped before setupUi has created the
      // presenter.
      presenter!!.startYourPlan()
    }

  }
  /**
   * Does nothing unless "button-title" is present. Each color may come with or without '#', so
   * "1A2B3C" becomes "#1A2B3C". Color.parseColor throws IllegalArgumentException on text it cannot
   * parse.
   */
  private fun setStartPlanBackgroundTextColor(buttonConfig: HashMap<String, Any>) {
    if (buttonConfig.containsKey("button-title")) {

      val startPlan = this.requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText) as XMLTypefaceTextView
      startPlan.setText(buttonConfig["button-title"].toString())
      if (buttonConfig.containsKey("button-color")) {
        val color = buttonConfig["button-color"].toString()
        val viewGroup = this.requireView().findViewById<RelativeLayout>(R.id.startPlanView) as RelativeLayout
        if (color.contains("#")) {
          Globals.changeDrawableBackgroundFromAZB(viewGroup, Color.parseColor(color))
        } else {
          Globals.changeDrawableBackgroundFromAZB(
              viewGroup,
              Color.parseColor("#" + color)
          )
        }
      }
      if (buttonConfig.containsKey("button-title-color")) {
        val color = buttonConfig["button-title-color"].toString()
        if (color.contains("#")) {
          startPlan.setTextColor(Color.parseColor(color))
        } else {
          startPlan.setTextColor(Color.parseColor("#" + color))
        }
      }
    }
  }
  /**
   * Does nothing unless "button-enable" is present. That value must be a Boolean, or the cast
   * throws ClassCastException. A missing "button-title" is shown as "null".
   */
  private fun showReferralButtonFromAZB(referralButtonConfig: HashMap<String, Any>) {
    if (referralButtonConfig.containsKey("button-enable")) {
      val buttonEnabled = referralButtonConfig["button-enable"] as Boolean
      if (buttonEnabled) {
        val providerCodeText =
          this.requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
        providerCodeText.visibility = View.VISIBLE
      } else {
        val providerCodeText =
          this.requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
        providerCodeText.visibility = View.GONE
      }
      val providerCodeText =
        this.requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
      providerCodeText.text = referralButtonConfig["button-title"].toString()
      if (referralButtonConfig.containsKey("button-title-color")) {
        val color = referralButtonConfig["button-title-color"].toString()
        // On a parse failure the text color is cleared before the error is passed on
        val parsedColor = try {
          if (color.contains("#")) {
            Color.parseColor(color)
          } else {
            Color.parseColor(String.format("#%s", color))
          }
        } catch (e: Throwable) {
          providerCodeText.setTextColor(0)
          throw e
        }
        providerCodeText.setTextColor(parsedColor)
      }
      val providerCodeText2 = this.requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
      // Logs the provider-code open event and then starts the setup activity; updateView attaches
      // the same handler for non-premium users.
      providerCodeText2.setOnClickListener {
        CleverTapEventsLogger().logProviderCodeEvent("Provider Code - Open", "Plan Tab")
        ProviderCodeSetUpActivity.start(requireActivity(), true)
      }
    }
  }

  /**
   * Serves one InnerDiabetesPlanFragment per goal, and each one receives its position and the
   * whole list.
   */
  class CustomFragmentPagerAdapter(
      fragmentManager: FragmentManager,
      planData: ArrayList<DataModel?>
  ) :
      FragmentPagerAdapter(fragmentManager) {
    private var planDataModel: ArrayList<DataModel?> = planData

    override fun getItem(position: Int): Fragment {
      // The cast to a non-null element type is unchecked at runtime, so null entries still reach
      // newInstance.
      return InnerDiabetesPlanFragment.newInstance(position, planDataModel as ArrayList<DataModel>)
    }

    override fun getCount(): Int {
      return planDataModel.size
    }

    override fun saveState(): Parcelable? {
      // If the superclass returns a bundle, its "states" entry is replaced with null before
      // returning; otherwise null is returned.
      val bundle = super.saveState() as Bundle?
      if (bundle != null) {
        bundle.putParcelableArray("states", null)
      }
      return bundle
    }

    override fun getItemPosition(`object`: Any): Int {
      // Returning POSITION_NONE makes ViewPager treat every page as changed after
      // notifyDataSetChanged and rebuild it.
      return PagerAdapter.POSITION_NONE
    }
  }

  /**
   * A premium user gets the provider-code text hidden. Otherwise it is shown with its click
   * handler, whatever the AZB "button-enable" value says.
   */
  private fun updateView(premium: Boolean) {
    if (premium) {
      val providerCodeText = this.requireView()
        .findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
      providerCodeText.visibility = View.GONE
    } else {
      val providerCodeText = requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText) as XMLTypefaceTextView
      providerCodeText.visibility = View.VISIBLE
      providerCodeText.setOnClickListener {
        CleverTapEventsLogger().logProviderCodeEvent("Provider Code - Open", "Plan Tab")
        ProviderCodeSetUpActivity.start(requireActivity(), true)
      }
    }
  }




  override fun setupUi(
      from: LayoutInflater,
      view:View
  ) {
    // Binding must come before the presenter starts, because presenter.onViewCreated may call back
    // into showGoals or setLoadingVisible at once.
    ButterKnife.bind(this, this.requireView())
    presenter = DiabetesEducationPresenter(requireActivity(), this)
    presenter!!.onViewCreated()
    // With clipToPadding off, neighbouring pages can be drawn inside the pager's padding.
    this.requireView().findViewById<ViewPager>(R.id.viewpager).clipToPadding = false
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Runs after super.onDestroyView; it is skipped if setupUi never created a presenter.
    presenter?.onDestroy()
  }
  companion object {
    const val CURRENT_PAGER_SELECTION = 0
    const val PAGER_INDICATOR_COUNT = 4
    /**
     * Attaches an empty arguments bundle, so no state is passed in through arguments.
     */
    fun newInstance(): DiabetesEducationNonPremiumFragment {
      val args = Bundle()
      val fragment = DiabetesEducationNonPremiumFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
