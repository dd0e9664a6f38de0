package com.tellalio.android.argus.coaching

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.chat.ChatService
import com.tellalio.android.argus.chat.ChatServiceImpl
import com.tellalio.android.argus.chat.UnreadChatCommentsCounter
import com.tellalio.android.argus.chat.UnreadCommentsRefresher
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

/**
 * Drives the coaching chat button: its visibility, unread counter, loading state, error toast and
 * navigation events.
 */
class CoachingChatFabViewModel(application: Application) :
    DisposableViewModel(application), UnreadChatCommentsCounter, Loadable {

    val chatFabVisibilityLiveData = MutableLiveData<Boolean>(false)
    val loadingLiveData = MutableLiveData<Boolean>(false)
    val chatFabCounterTextLiveData = MutableLiveData<String>()

    val errorToastLiveData = MutableLiveData<String>()

    /**
     * PublishSubjects deliver only to current subscribers, so a navigation event emitted with no
     * subscriber is lost.
     */
    val diabetesCoachingOfferActivityNavigation = PublishSubject.create<Any>()
    val chatActivityNavigation = PublishSubject.create<Any>()
    val questionnaireActivityNavigation = PublishSubject.create<Any>()

    private val chatService: ChatService = ChatServiceImpl()
    private val unreadCommentsRefresher = UnreadCommentsRefresher(chatService, this)
    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    private val coachingService: CoachingService = CoachingService.Default()

    private val cleverTapEventsLogger: CleverTapEventsLogger =
        CleverTapEventsLogger()

    // Set once the user has read the chat comments, so the next refresh is skipped
    private var commentsRefreshedFromOnActivityResult = false

    /**
     * Once a refresh from refreshUnreadCommentCount has started the refresher, refreshes triggered
     * by a received profile are ignored.
     */
    private var isUnreadCommentsRefresherFirstTimeStarted = false

    fun setupChatFab() {
        // The button stays hidden until the service answers; on error it stays hidden and the
        // error is only logged.
        chatFabVisibilityLiveData.value = false

        val single = coachingService.determineIsChatButtonVisible().ioSingle()

        val disposable = single
            .subscribe({ chatFabVisibilityLiveData.value = it }, logOnError)
        disposeOnDetach(disposable)
    }

    fun refreshUnreadCommentCount() {
        if (commentsRefreshedFromOnActivityResult) {
            // Skip this refresh once and reset the flag for further use.
            commentsRefreshedFromOnActivityResult = false
            return
        }
        val single = userProfileRepository.getUser().ioSingle()
        val disposable = single
            .subscribe({ profile ->
                unreadCommentsRefresher.refresh(profile)?.let {
                    isUnreadCommentsRefresherFirstTimeStarted = true
                    disposeOnDetach(it)
                }
            }, logOnError)
        disposeOnDetach(disposable)
    }

    fun onChatFabClick() {
        cleverTapEventsLogger.logPremiumCoachSelected()
        val s1 = coachingService.determineHasCoachingPremium()
        val s2 = coachingService.determineIsQuestionnaireCompleted()

        // zip waits for both checks; if either fails, the error handler shows the
        // coaching-unavailable toast.
        val single = Single.zip(s1, s2) { p1: Boolean, p2: Boolean ->
            determineStartingCoachingStatus(
                p1,
                p2
            )
        }

        val disposable = single.ioSingle()
            .withLoading(this)
            .subscribe(
                { analyzeStartingCoachingStatus(it) },
                {
                    logOnError(it)
                    onCoachingUnavailable()
                }
            )

        disposeOnDetach(disposable)
    }

    /**
     * Premium is checked first, and questionnaire completion matters only with premium.
     * COACHING_UNAVAILABLE is never returned here.
     */
    private fun determineStartingCoachingStatus(
        hasCoachingPremium: Boolean,
        isQuestionnaireCompleted: Boolean
    ): StartingCoachingStatus {
        if (hasCoachingPremium) {
            if (isQuestionnaireCompleted) {
                return StartingCoachingStatus.HAS_COACHING_PREMIUM_AND_QUESTIONNAIRE_COMPLETED
            } else {
                return StartingCoachingStatus.HAS_COACHING_PREMIUM_NO_QUESTIONNAIRE_COMPLETED
            }
        } else {
            return StartingCoachingStatus.NO_COACHING_PREMIUM
        }
    }

    private fun analyzeStartingCoachingStatus(status: StartingCoachingStatus?) {
        when (status) {
            StartingCoachingStatus.HAS_COACHING_PREMIUM_NO_QUESTIONNAIRE_COMPLETED ->
                goToQuestionnaireScreen()
            StartingCoachingStatus.HAS_COACHING_PREMIUM_AND_QUESTIONNAIRE_COMPLETED ->
                goToChatScreen()
            StartingCoachingStatus.NO_COACHING_PREMIUM ->
                goToOfferScreen()
            // A null status is treated the same as unavailable coaching.
            StartingCoachingStatus.COACHING_UNAVAILABLE, null ->
                onCoachingUnavailable()
        }
    }

    private fun goToOfferScreen() {
        diabetesCoachingOfferActivityNavigation.onNext(Any())
    }

    private fun onCoachingUnavailable() {
        errorToastLiveData.value =
            getApplication<Application>().getString(R.string.chat_entering_error)
    }

    private fun goToChatScreen() {
        chatActivityNavigation.onNext(Any())
    }

    private fun goToQuestionnaireScreen() {
        questionnaireActivityNavigation.onNext(Any())
    }

    override fun setUnreadChatCommentsCount(count: String) {
        chatFabCounterTextLiveData.value = count
    }

    fun refreshUnreadCommentCountOnProfileReceived(userProfile: UserProfile) {
        if (!isUnreadCommentsRefresherFirstTimeStarted) {
            // refresh may return null, in which case there is nothing to dispose.
            unreadCommentsRefresher.refresh(userProfile).let {
                if (it != null) {
                    disposeOnDetach(it)
                }
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    fun onUserReadChatComments() {
        commentsRefreshedFromOnActivityResult = true
        // The counter text is cleared at once, and the flag makes the next
        // refreshUnreadCommentCount call return early.
        chatFabCounterTextLiveData.value = ""
    }
}
