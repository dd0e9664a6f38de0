/*
 * Drives the glucose onboarding questionnaire screens: it loads the questionnaire and the remote
 * popup and offer settings, records the answer each pager fragment gives, and picks the next page
 * from question dependencies. Screens react by observing its LiveData fields, several of which
 * carry a bare Any() as a one-shot signal. fetchGlucoseOnboardingsQuestionnaire must find a
 * questionnaire before any answer handling, because it is what sets the lateinit data that the
 * question logic reads.
 */
package com.tellalio.android.argus.onboarding

import android.app.Application
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireService
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireServiceImpl
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper
import java.util.Stack

class GBOnBoardingViewModel(app: Application) : DisposableViewModel(app) {
    private var clientQuestionnaireService: ClientQuestionnaireService? = null
    private lateinit var questionnaires: OnboardingsQuestionnaireModel
    private lateinit var data: OnboardingsQuestionnaireModel
    var workoutProgramData = MutableLiveData<WorkoutPrograms>()
    var trialCancelPopupData = MutableLiveData<PremiumCancelledData>()
    var recommendedProgramsData = MutableLiveData<RecommendedPrograms>()
    var memberOfferData = MutableLiveData<MemberOfferData>()
    var clientQuestionnaireData = MutableLiveData<OnboardingsQuestionnaireModel>()
    var itemClickChanges = MutableLiveData<Any>()
    var selectedQuestionId = MutableLiveData<Int>()
    var selectedOptionId = MutableLiveData<Int>()
    var pagerIndex = MutableLiveData<Int>()
    var showNextScreen = MutableLiveData<Any>()
    var goBackNavigation = MutableLiveData<Any>()
    var finishNavigation = MutableLiveData<Any>()
    var cancelledData = MutableLiveData<HashMap<String, Any>>()
    lateinit var answer: IHRQuestionAnswer
    /**
     * Answers keyed by question id. A present key marks the question as answered, which hides it
     * from nextQuestionIndexForAnwser and unlocks the questions that depend on it.
     */
    private val answers = HashMap<String, IHRQuestionAnswer?>()
    /**
     * Each answer submit pushes the pager position here before the pager moves, so earlier pages
     * can be popped in order.
     */
    var lastPageIndexStack: Stack<Int> = Stack()
    var nextButtonVisibility = MutableLiveData<Any>()

    /**
     * Publishes the cancel popup and member offer data and fires the back-navigation and
     * item-click signals, so observers start with a value for each.
     */
    fun init() {
        // get to know type cancel popup setting
        initPremiumCancelledPopup()
        // get onboarding member offers from azb
        getGBMemberOffers()
        onBackArrowClick()
        onItemClickChanges()
    }

    /**
     * When no questionnaire is configured, this returns an empty model and leaves data unset. In
     * that case the answer methods must not be called.
     */
    fun fetchGlucoseOnboardingsQuestionnaire(): OnboardingsQuestionnaireModel {
        if (GBOnboardingsAZB.getGlucoseOnboardingsQuestionnaire() != null) {
            questionnaires = GBOnboardingsAZB.getGlucoseOnboardingsQuestionnaire()!!
            data = questionnaires
            clientQuestionnaireData.value = questionnaires
            clientQuestionnaireService = ClientQuestionnaireServiceImpl()
            return questionnaires
        }
        return OnboardingsQuestionnaireModel()
    }

    /**
     * Stores the fragment's answer and moves the pager to the next unlocked question. With none
     * left, non-premium users get the next-screen signal and premium users get no signal from
     * here. A null answer re-assigns the current index, or 0, so the pager observer fires again
     * and stays on the page.
     */
    private fun updateAnswers(fragment: BaseGBQuestionnaireFragment) {
        val answer = fragment.getAnswer()
        if (answer != null) {
            answers[answer.questionId] = answer
            val nextIndex = nextQuestionIndexForAnwser()
            if (nextIndex != null) {
                pagerIndex.value = nextIndex
            } else if(!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                showNextScreen.value = Any()
            }
        } else {
            if (pagerIndex.value != null)
                pagerIndex.value = pagerIndex.value
            else
                pagerIndex.value = 0
        }
    }

    /**
     * Finds the first unanswered question whose dependant question has a non-null answer and, when
     * option ids are listed, whose list holds that answer's first option id. For example, if q2
     * depends on q1 with options [3], answering q1 with [3] returns q2's index, and [5] returns
     * null. A question with no dependency is never picked.
     */
    private fun nextQuestionIndexForAnwser(): Int? {
        val hrQuestions = data.questions ?: return null
        val filteredQuestion = hrQuestions.firstOrNull {
            !answers.containsKey(it.id) && it.dependantQuestionId != null
                    && answers.containsKey(it.dependantQuestionId) && answers[it.dependantQuestionId] != null &&
                    if (it.dependantOptionIDs != null) it.dependantOptionIDs!!.contains(answers[it.dependantQuestionId]!!.optionIds[0]) else true
        }?.run {
            hrQuestions.indexOf(this)
        }
        return filteredQuestion

    }

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }


    private fun onItemClickChanges() {
        itemClickChanges.value = Any()
    }

    fun nextQuestionClick(
        viewpager: ViewPager,
        adapter: PagerAdapter
    ) {
        val fragment =
            adapter.instantiateItem(viewpager, viewpager.currentItem)
        lastPageIndexStack.push(viewpager.currentItem)
        if (fragment is BaseGBQuestionnaireFragment) {
            updateAnswers(fragment)
        }
    }

    /**
     * Picks each screen variant whose matching dictionary entry "1" equals the stored
     * first-question option as text (option 2 matches "2") and posts its program details. If
     * several variants match, the last one posted stays as the value.
     */
    fun onBoardingRecommendedProgramStarterKit(activity: DisposableActivity) {
        val starterKitMap = AZB.getGBOnboardingStarterKit()
        if (starterKitMap.containsKey("screen-variants")) {
            val selectedVariant =
                IhrSharedPreferencesHelper.getSelectedQuestionnaireOption(activity)
            val variantList =
                starterKitMap["screen-variants"] as ArrayList<HashMap<String, Any?>>
            for (variant in variantList) {
                val questionnaireAnswerMap =
                    variant["questionnaire-answers-matching-dictionary"] as HashMap<String, Any?>
                if (questionnaireAnswerMap["1"] == selectedVariant.toString()) {
                    val obj = variant["screen"] as HashMap<String, Any?>

                    val featuresList = obj["features"] as ArrayList<String>
                    val featuresDescription = obj["program-description"].toString()
                    val featuresName = obj["program-name"].toString()
                    val featuresImageUrl = obj["image-url"].toString()
                    val btnYesMap = obj["btn-yes"] as HashMap<String, Any?>

                    val btnYesUrl = btnYesMap["url"].toString()

                    recommendedProgramsData.value = RecommendedPrograms(
                        featuresName,
                        featuresDescription,
                        featuresImageUrl,
                        btnYesUrl,
                        featuresList
                    )
                }
            }
        }
    }

    fun firstQuestionClickEvent(
        activity: DisposableActivity,
        viewpager: ViewPager,
        adapter: PagerAdapter,
        questionId: Int
    ) {
        val firstQuestion: IHRQuestion = data.questions[0]
        // Only a choice on the first question is handled here.
        if (firstQuestion.id.toInt() == questionId) {
            // Removing earlier observers first stops repeated calls from stacking duplicate writes
            // of the selected option to preferences.
            selectedOptionId.removeObservers(activity)
            selectedOptionId.observe(activity) { selectedOptionId ->
                IhrSharedPreferencesHelper.setSelectedQuestionnaireOption(selectedOptionId, activity)
            }
            // After one second, submits the current page the same way nextQuestionClick does, then
            // signals that the next button may show. Handler() uses the calling thread's looper,
            // and that must be the main thread for the LiveData value writes.
            Handler().postDelayed(({
                val fragment =
                    adapter.instantiateItem(viewpager, viewpager.currentItem)
                lastPageIndexStack.push(viewpager.currentItem)
                if (fragment is BaseGBQuestionnaireFragment) {
                    updateAnswers(fragment)
                }
                nextButtonVisibility.value = Any()
            }), 1000)
        }
    }

    private fun initPremiumCancelledPopup() {
        val cancelMap = AZB.getPremiumCancelledPopup()
        // A missing key becomes the text "null" through toString, while purchase-btn must be a
        // map. The raw map is also published through cancelledData.
        if (cancelMap != null) {
            trialCancelPopupData.value = PremiumCancelledData(
                cancelMap["header-title"].toString(),
                cancelMap["header-sub-title"].toString(),
                cancelMap["feature-title"].toString(),
                cancelMap["purchase-btn"] as HashMap<String, Any>,
                cancelMap["bottom-title"].toString(),
                cancelMap["bottom-sub-title"].toString()
            )
            cancelledData.value = cancelMap as HashMap<String, Any>?
        }
    }


    /**
     * Returns the same map, but init ignores it, so the offer reaches the screen only through
     * memberOfferData.
     */
    private fun getGBMemberOffers(): HashMap<String, Any>? {
        val memberOfferMap = AZB.getGBMemberOffers()
        if (memberOfferMap != null) {
            memberOfferData.value = MemberOfferData(
                memberOfferMap["header-title"].toString(),
                memberOfferMap["productId"].toString(),
                memberOfferMap["countdown-title"].toString(),
                memberOfferMap["amount-text"].toString(),
                memberOfferMap["strike-text"].toString(),
                memberOfferMap["bottom-sub-title"].toString(),
                memberOfferMap["button-title"].toString(),
                memberOfferMap["background-url-female"].toString()
            )
            return memberOfferMap as HashMap<String, Any>
        }
        return null
    }


}
