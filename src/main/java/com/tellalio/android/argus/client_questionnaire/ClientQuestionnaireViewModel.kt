/*
 * Drives a client questionnaire screen and sends its answers to the server. init loads the user
 * profile first and only then the server's questionnaire records; it merges those records into one
 * key/value map and matches each key against the local glucose questions to publish the answered
 * questions, with the name question first and date of birth left out. Answers from the pager
 * fragments are stored by question id. updateAnswers moves the pager forward, skipping dependant
 * questions whose trigger options were not chosen, and saves everything after the last page;
 * updateSingleAnswer saves one edited question straight away. Every save copies values into the
 * shared responseData map and posts it with a freshly retrieved profile. Outcomes reach the UI
 * only through LiveData events, and fetchGlucoseQuestionnaire must have run before any answer is
 * handled, because it sets the lateinit questionnaire data.
 */
package com.tellalio.android.argus.client_questionnaire

import android.app.Application
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.view.CenteredCustomFontView
import io.reactivex.Single
import kotlin.jvm.JvmStatic

/**
 * startCoachChat is read only after a successful post, to choose between the chat dialog event and
 * the finish event.
 */
class ClientQuestionnaireViewModel(application: Application, private val startCoachChat: Boolean) : DisposableViewModel(application) {

    /**
     * Set by fetchGlucoseQuestionnaire and again by getClientQuestionnaire;
     * postPutClientQuestionnaire throws UninitializedPropertyAccessException if neither has run.
     */
    private lateinit var clientQuestionnaireService: ClientQuestionnaireService

    var clientQuestionnaireData: MutableLiveData<ClientQuestionnaireModel> = MutableLiveData()
    var error: MutableLiveData<String> = MutableLiveData()
    var info: MutableLiveData<String> = MutableLiveData()
    var success: MutableLiveData<Boolean> = MutableLiveData()
    val segmentsCount = ObservableInt(1)

    private lateinit var questionnaires: ClientQuestionnaireModel
    /**
     * Holds the same object as questionnaires. nextQuestionIndexForAnwser and the map version of
     * saveQuestionnaire read it, so they fail if fetchGlucoseQuestionnaire has not been called.
     */
    private lateinit var data: ClientQuestionnaireModel
    /**
     * Collects values across saves and is never cleared here, so each post sends every key
     * gathered so far, not just the latest answer.
     */
    private val responseData = mutableMapOf<String, Any>()

    var fillTheValueMessage: MutableLiveData<Boolean> = MutableLiveData()
    var pagerIndex: MutableLiveData<Int> = MutableLiveData()

    /**
     * These event fields carry a new Any() on each set, so observers get notified even though the
     * payload means nothing.
     */
    var showChatActivityStartingDialog: MutableLiveData<Any> = MutableLiveData()
    var clientQuestionnaireNavigation: MutableLiveData<Any> = MutableLiveData()
    var goBackNavigation: MutableLiveData<Any> = MutableLiveData()
    var finishNavigation: MutableLiveData<Any> = MutableLiveData()

    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    var userProfile: MutableLiveData<UserProfile> = MutableLiveData()
    /**
     * Keyed by question id, so answering the same question again replaces the earlier answer.
     */
    private val answers = HashMap<String, GlucoseQuestionAnswer>()

    var updatedGlucoseQuestion: MutableLiveData<GlucoseQuestion> = MutableLiveData()

    /**
     * Union of all server maps; a key that appears in several records keeps the value of the last
     * record in the list. Neither this map nor glucoseQuestions is cleared before a reload.
     */
    var merged = HashMap<String, Any>()
    var glucoseQuestions = ArrayList<GlucoseQuestion>()
    var glucoseQuestionsLiveData: MutableLiveData<ArrayList<GlucoseQuestion>> = MutableLiveData()
    var mergedLiveData: MutableLiveData<HashMap<String, Any>> = MutableLiveData()

    companion object {
        // Binds the "adapter" layout attribute by putting the given adapter on the ViewPager.
        @BindingAdapter("adapter")
        fun setAdapter(pager: ViewPager, adapter: CustomFragmentPagerAdapter) {
            pager.adapter = adapter
        }

        @BindingAdapter("initBackArrow")
        @JvmStatic
        fun initBackArrow(arrow: CenteredCustomFontView, count: Int) {
            // Shows the glyph that the icon map returns for "arrow_left" as the arrow's text;
            // count plays no part in the result.
            arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        }

        private const val NAME_KEY = "name"
        private const val DOB_SERVER_KEY = "date_of_birth"
    }

    /**
     * Starts the loading chain: profile first, then the server's questionnaire records.
     */
    fun init() {
        fetchUserProfile()
    }

    fun fetchGlucoseQuestionnaire(): ClientQuestionnaireModel {
        // Also replaces the service and republishes clientQuestionnaireData, so each call resets
        // all three fields.
        questionnaires = ClientQuestionnaireAZB.getGlucoseQuestionnaire() as ClientQuestionnaireModel
        data = questionnaires
        clientQuestionnaireData.value = questionnaires
        clientQuestionnaireService = ClientQuestionnaireServiceImpl()
        return questionnaires
    }

    private fun fetchUserProfile() {
        profileRepository
            .getUser()
            .subscribe(
                {
                    userProfile.value = it
                    // Runs only after the profile arrives, so userProfile is already set when the
                    // questions are published.
                    getClientQuestionnaireServerData()
                },
                { logOnError(it); showServerError() }
            )
            .disposeOnDetach()
    }

    private fun getClientQuestionnaireServerData() {
        getClientQuestionnaire()
            .ioSingle()
            .subscribe(
                { healthRecordsClientQuestionnaireList ->
                    if (healthRecordsClientQuestionnaireList.isNotEmpty()) {
                        // Records are merged in list order, so a later record overwrites an
                        // earlier one that has the same key.
                        healthRecordsClientQuestionnaireList.forEach {
                            merged.putAll(it.map)
                        }
                        mergedLiveData.value = merged

                        var nameQuestion: GlucoseQuestion? = null
                        merged.forEach { item ->
                            val glucoseQuestionnaire = fetchGlucoseQuestionnaire()
                            glucoseQuestionnaire.data.forEach { question ->
                                if (question.answerKey == item.key) {
                                    question.serverKey = item.key
                                    var value = item.value.toString()
                                    // Cuts off the first and last character, e.g. "[Walking,
                                    // Running]" becomes "Walking, Running".
                                    if (value.contains("[")) {
                                        value = value.substring(1, value.length - 1)
                                    }
                                    // A value that contains "Other" anywhere leaves the question
                                    // unanswered and out of the published list.
                                    if (value != "Other" && !value.contains("Other")) {
                                        question.updateAnswerKey(value)
                                        if (question.serverKey == DOB_SERVER_KEY) {
                                            // This label returns from the inner forEach lambda
                                            // only. The date-of-birth question still gets its
                                            // answer, but it is not added to the list.
                                            return@forEach
                                        }
                                        glucoseQuestions.add(question)
                                        if (question.serverKey == NAME_KEY) {
                                            nameQuestion = question
                                        }
                                    }
                                }
                            }
                        }
                        // move the name question to the front
                        val name = nameQuestion
                        if (name != null) {
                            // Moves the name question to the front, e.g. [A, name, B] becomes
                            // [name, A, B].
                            val nameElementIndex = glucoseQuestions.indexOf(name)
                            glucoseQuestions.remove(glucoseQuestions[nameElementIndex])
                            glucoseQuestions.add(0, name)
                        }
                        // distinct drops repeated entries and keeps the first one, so the name
                        // question stays at index 0; observers get a copy, not the working list.
                        glucoseQuestionsLiveData.value = ArrayList(glucoseQuestions.distinct())
                    } else {
                        // An empty list is still posted, so observers can tell that loading
                        // finished with nothing answered.
                        glucoseQuestionsLiveData.value = ArrayList()
                    }
                },
                { logOnError(it); showServerError() }
            )
            .disposeOnDetach()
    }

    fun onStartedClick() {
        // Sets the questionnaire navigation event first, then the go-back event.
        clientQuestionnaireNavigation.value = Any()
        goBackNavigation.value = Any()
    }

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    private fun getClientQuestionnaire() : Single<List<HealthRecordsClientQuestionnaire>> {
        clientQuestionnaireService = ClientQuestionnaireServiceImpl()
        return clientQuestionnaireService.getHealthRecordsClientQuestionnaires()
    }

    /**
     * On a valid answer it either moves the pager to the next question or, when no next question
     * exists, saves all stored answers.
     */
    fun updateAnswers(fragment: BaseQuestionnaireFragment) {
        val answer = fragment.getAnswer()
        if (answer != null) {
            answers[answer.questionId] = answer
            val nextQuestionIndex = nextQuestionIndexForAnwser(answer)
            if (nextQuestionIndex != null) {
                pagerIndex.value = nextQuestionIndex
            } else {
                saveQuestionnaire(answers)
            }
        } else {
            // With no answer it raises the fill-in message and re-emits the current page, or 0 if
            // none was set, so the pager stays where it is.
            fillTheValueMessage.value = true
            if (pagerIndex.value != null) {
                // Assigning the same value still notifies observers, which is what re-emits the
                // page.
                pagerIndex.value = pagerIndex.value
            } else {
                pagerIndex.value = 0
            }
        }
    }

    fun updateSingleAnswer(fragment: BaseQuestionnaireFragment, glucoseQuestion: GlucoseQuestion, questionAnswerModel: HashMap<String, Any>) {
        val answer = fragment.getAnswer()
        if (answer != null) {
            answers[answer.questionId] = answer
            // Trims the key at its last underscore, e.g. "activity_other" becomes "activity", so
            // the save writes to the base key.
            if (glucoseQuestion.serverKey.contains("_other")) {
                val index = glucoseQuestion.serverKey.lastIndexOf("_")
                glucoseQuestion.serverKey = glucoseQuestion.serverKey.substring(0, index)
            }
            saveQuestionnaire(answer, glucoseQuestion, questionAnswerModel)
        }
    }

    /**
     * Returns the index of the next question to show, or null past the end. Example: Q0, then Q1
     * that depends on option o2 of Q0, then Q2. Q0 is answered with only o1's text, so no selected
     * option matches and the method calls itself for Q1, which returns 2. A question id that is
     * not found gives -1, so the search starts again at 0.
     */
    private fun nextQuestionIndexForAnwser(answer: GlucoseQuestionAnswer): Int? {
        val answerQuestionIndex = data.data.indexOfFirst { it.id == answer.questionId }
        val nextQuestionIndex = answerQuestionIndex + 1

        if (nextQuestionIndex >= data.data.size) {
            return null
        }
        val nextQuestion = data.data.get(nextQuestionIndex)

        if (nextQuestion.dependantQuestionId != null) {
            val dependantQuestion = data.data.firstOrNull { it.id == nextQuestion.dependantQuestionId }
            if (dependantQuestion != null) {
                val dependantQuestionAnswer = answers[dependantQuestion.id]
                if (dependantQuestionAnswer != null) {
                    val dependantOptions = dependantQuestion.options.filter {
                        // When dependantOptionIDs is null the fallback list is empty, no option
                        // matches, and the question is skipped.
                        nextQuestion.dependantOptionIDs?.contains(it.id) ?: emptyList<String>().contains(it.id)
                    }
                    val selectedDependantOptions = dependantOptions.filter {
                        // optionIds are compared against option text, not option ids.
                        dependantQuestionAnswer.optionIds.contains(it.text)
                    }
                    if (selectedDependantOptions.isNotEmpty()) {
                        return nextQuestionIndex
                    } else {
                        // skip this question and look for the one after it
                        return nextQuestionIndexForAnwser(
                            GlucoseQuestionAnswer(
                                questionId = nextQuestion.id,
                                optionIds = emptyList(),
                                textValue = ""
                            )
                        )
                    }
                } else {
                    // skip this question and look for the one after it
                    return nextQuestionIndexForAnwser(
                        GlucoseQuestionAnswer(
                            questionId = nextQuestion.id,
                            optionIds = emptyList(),
                            textValue = ""
                        )
                    )
                }
            } else {
                // If the question it depends on is not in the questionnaire, the dependant
                // question is shown.
                return nextQuestionIndex
            }
        }
        return nextQuestionIndex
    }

    private fun saveQuestionnaire(
        answers: GlucoseQuestionAnswer,
        glucoseQuestion: GlucoseQuestion,
        questionAnswerModel: HashMap<String, Any>
    ) {
        // Model entries are copied first, so values that come from the answer below overwrite any
        // matching keys.
        questionAnswerModel.forEach { (key, value) -> responseData[key] = value }

        val retriever = UserProfileRetriever()
        // This listener runs when the profile is delivered. It updates the stored profile only for
        // profile-backed questions, and also sets the first name when the question is the name
        // question.
        retriever.setRetrieveListener { retrievedUserProfile: UserProfile ->
            if (glucoseQuestion.userProfile) {
                if (glucoseQuestion.serverKey == NAME_KEY) {
                    retrievedUserProfile.firstName = answers.textValue
                    glucoseQuestion.answerKey = answers.textValue
                }
                TestProfileRepositoryImpl.updateUser(retrievedUserProfile)
            }
        }
        // Text, textview and picker answers are stored as raw text under serverKey.
        if (glucoseQuestion.type == "text" || glucoseQuestion.type == "textview") {
            responseData[glucoseQuestion.serverKey] = answers.textValue
            glucoseQuestion.answerKey = answers.textValue
        } else if (glucoseQuestion.type == "picker") {
            responseData[glucoseQuestion.serverKey] = answers.textValue
            glucoseQuestion.answerKey = answers.textValue
        } else {
            // Free text for choice questions also goes under "<serverKey>_other"; the answerKey
            // set here is overwritten a few lines later.
            if (answers.textValue.isNotEmpty()) {
                responseData["${glucoseQuestion.serverKey}_other"] = answers.textValue
                glucoseQuestion.answerKey = answers.textValue
            }
            // The list's toString gives bracketed text, e.g. ["Walking", "Other"] with text
            // "Cycling" becomes "[Walking, Cycling]"; newlines inside options become spaces.
            var answerText = answers.optionIds.map { it.replace("\n", " ") }.toString()
            if (answerText.contains("Other")) {
                answerText = answerText.replace("Other", answers.textValue)
            }
            glucoseQuestion.answerKey = answerText
            responseData[glucoseQuestion.serverKey] = answerText
        }
        // Started only after responseData is filled.
        retriever.retrieveCurrentProfile().disposeOnDetach()

        // A separate retrieval publishes the updated question and posts; this code does not order
        // it after the profile update above.
        val retriever2 = UserProfileRetriever()
        retriever2.setRetrieveListener {
            updatedGlucoseQuestion.value = glucoseQuestion
            postPutClientQuestionnaire(it)
        }
        retriever2.retrieveCurrentProfile().disposeOnDetach()
    }

    /**
     * Rebuilds responseData from every stored answer, then posts once. first throws
     * NoSuchElementException if an answer's id is not in data.
     */
    private fun saveQuestionnaire(answers: HashMap<String, GlucoseQuestionAnswer>) {
        answers.entries.forEach {
            val question = data.data.first { question -> question.id == it.key }

            val retriever = UserProfileRetriever()
            retriever.setRetrieveListener { retrievedUserProfile: UserProfile ->
                if (question.userProfile) {
                    if (question.answerKey == NAME_KEY) {
                        retrievedUserProfile.firstName = it.value.textValue
                    }
                    TestProfileRepositoryImpl.updateUser(retrievedUserProfile) }
            }
            if (question.type == "text" || question.type == "textview") {
                // This path keys values by answerKey, while the single-question save uses
                // serverKey.
                responseData[question.answerKey] = it.value.textValue
            } else if (question.type == "picker") {
                responseData[question.answerKey] = it.value.textValue
            } else {
                if (it.value.textValue.isNotEmpty()) {
                    responseData["${question.answerKey}_other"] = it.value.textValue
                }
                var answerText = it.value.optionIds.map { it.replace("\n", " ") }.toString()
                if (answerText.contains("Other")) {
                    answerText = answerText.replace("Other", it.value.textValue)
                }
                responseData[question.answerKey] = answerText
            }
            retriever.retrieveCurrentProfile().disposeOnDetach()
        }
        val retriever2 = UserProfileRetriever()
        retriever2.setRetrieveListener { postPutClientQuestionnaire(it) }
        retriever2.retrieveCurrentProfile().disposeOnDetach()
    }

    private fun postPutClientQuestionnaire(userProfile: UserProfile) {
        // Sends the profile together with the whole accumulated responseData.
        clientQuestionnaireService.postPutClientQuestionnaire(userProfile, responseData)
            .subscribe(
                {
                    // On success it sets the flag and a message, e.g. reason "Saved" gives "Saved
                    // successfully", and then raises the chat dialog or the finish event.
                    if (it.success) {
                        success.value = it.success
                        info.value = it.reason + " successfully"
                        if (startCoachChat) {
                            showChatActivityStartingDialog.value = Any()
                        } else {
                            finishNavigation.value = Any()
                        }
                    }
                    if (!it.success) {
                        showServerError()
                    }
                },
                { logOnError(it); showServerError() }
            )
            .disposeOnDetach()
    }

    private fun showServerError() {
        // The error text comes from the app's string resources, not from the server response.
        error.value = getApplication<Application>().getString(R.string.error_from_server_happened)
    }

    /**
     * Needed because the constructor takes startCoachChat; create ignores modelClass and always
     * returns this view model through an unchecked cast.
     */
    class Factory(
        private val application: Application,
        private val startCoachChat: Boolean
    ) : ViewModelProvider.AndroidViewModelFactory(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ClientQuestionnaireViewModel(application, startCoachChat) as T
        }
    }

}
