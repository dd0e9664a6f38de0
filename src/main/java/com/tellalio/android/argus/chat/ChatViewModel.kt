/*
 * Backs a chat screen: it loads the signed-in user's profile, then the coach, then fetches the
 * user's comments (marking them read) and the coach off-hours banner, and it posts text or
 * uploaded-photo comments. State and errors reach the UI through LiveData fields, while comment
 * lists, single posted comments and image-viewer requests go out through PublishSubjects. Calling
 * init starts the chain user → coach → refresh; until the user arrives, currentUser holds
 * emptyInitialUser and posting and polling do nothing. AutoCommentsLoadLiveData repeats refresh
 * every 15 seconds while observed, and the one-shot subscriptions are handed to disposeOnDetach.
 */
package com.tellalio.android.argus.chat

import android.app.Application
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.PhotoUploadResponse
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.coaching.CoachingService
import com.tellalio.android.argus.common.Refreshable
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.WorkerUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class ChatViewModel(application: Application) :
    DisposableViewModel(application),
    Refreshable {

    private val chatService: ChatService = ChatServiceImpl()
    private val coachBannerMapper: CoachBannerMapper = CoachBannerMapper.Default()

    val userProfileRepository = UserProfileRepositoryImpl()
    private val coachingService: CoachingService = CoachingService.Default()

    /**
     * Serves both as the starting value of currentUser and currentCoach and as the "not loaded
     * yet" marker that the posting and polling code compares against with ==.
     */
    val emptyInitialUser =
        ChatUser(
            userId = "",
            title = concreteApplication.getString(R.string.chat_activity_title)
        )

    val currentCoach by lazy { MutableLiveData<ChatUser>().apply { value = emptyInitialUser } }
    val currentUser by lazy { MutableLiveData<ChatUser>().apply { value = emptyInitialUser } }

    val coachOffHoursBannerLiveData by lazy {
        MutableLiveData<CoachOffHoursBannerModel>().apply {
            value = CoachOffHoursBannerModel()
        }
    }

    /**
     * PublishSubjects replay nothing, so a subscriber sees only emissions made after it
     * subscribes; this one carries the full mapped comment list on each refresh.
     */
    val multipleCommentsSubject by lazy { PublishSubject.create<List<ChatCommentItem>>() }
    /**
     * Carries one comment at a time, emitted by OnChatCommentPosted after a successful post.
     */
    val commentSubject by lazy { PublishSubject.create<ChatCommentItem>() }
    val fullscreenImageActivityNavigation by lazy { PublishSubject.create<Uri>() }

    val loading by lazy { MutableLiveData<Boolean>().apply { value = false } }
    /**
     * Set to true after each successful fetch; nothing in this class sets it back to false.
     */
    val hasReadComments by lazy { MutableLiveData<Boolean>().apply { value = false } }

    /**
     * Toast and dialog start with empty text, so observers get a value before any error happens.
     */
    val displayErrorToastMessage by lazy { MutableLiveData<String>().apply { value = "" } }
    val displayErrorDialog by lazy {
        MutableLiveData<ErrorDialogModel>().apply { value = ErrorDialogModel("") }
    }

    /**
     * Exposed only so the screen can observe it; observing it is what switches the 15-second
     * polling on and off.
     */
    val loadCommentsLiveData = AutoCommentsLoadLiveData()

    /**
     * Must be called once to load anything; comments and the banner are first fetched only after
     * both user and coach arrive.
     */
    fun init() {
        loadUserAndCoach()
    }

    fun onImageCommentClick(it: ChatCommentItem) {
        // The !! throws if the clicked item carries no image.
        fullscreenImageActivityNavigation.onNext(Uri.parse(it.image!!))
    }

    private fun loadUserAndCoach() {
        showLoading()
        // Offline there is no request at all: an error dialog is shown and loading is cleared.
        if (InternetReachabilityManager.isOnline()) {
            disposeOnDetach(
                userProfileRepository.getUser()
                    .ioSingle()
                    .subscribe(
                        {
                            val chatUserMapper =
                                ChatUserMapper()
                            currentUser.value = chatUserMapper.map(it)
                            // The coach request is nested so it starts only after the user is
                            // mapped; refresh therefore always runs with a loaded currentUser on
                            // this path.
                            disposeOnDetach(
                                coachingService.getCoach()
                                    .ioSingle()
                                    .subscribe(
                                        {
                                            currentCoach.value = chatUserMapper.map(it)
                                            hideLoading()
                                            refresh()
                                        },
                                        { logChatLoadingError(it) }
                                    )
                            )
                        },
                        { logChatLoadingError(it) }
                    )
            )
        } else {
            logInternetConnectionError()
        }
    }

    private fun loadCurrentUserComments() {
        // Uses whatever currentUser holds at call time, which may still be emptyInitialUser if
        // refresh is called before init finishes.
        refresh(currentUser.value!!) { refresh(it) }
    }

    private fun refresh(
        user: ChatUser,
        subscriber: (ChatComments) -> Unit
    ) {
        disposeOnDetach(
            chatService.getCommentsAndMarkAsRead(user.userId)
                .ioSingle()
                .doOnSuccess {
                    // doOnSuccess runs before the subscriber, so the read flag is set before the
                    // new list is emitted.
                    hasReadComments.value = true
                }
                .subscribe(
                    { subscriber(it) },
                    { logApiError(it) }
                )
        )
    }

    private fun refresh(comments: ChatComments) {
        // Every comment author is mapped to a ChatUser first, so the item mapper can attach sender
        // details to each comment.
        multipleCommentsSubject.onNext(
            ChatCommentItemMapper.Default(
                ChatUserMapper()
                    .map(comments.comments.map { it.from })
            ).map(comments)
        )
    }

    /**
     * Fetches comments and the banner as two independent requests; a banner failure goes only to
     * logOnError and does not affect the comment list.
     */
    override fun refresh() {
        loadCurrentUserComments()
        disposeOnDetach(chatService.getCoachBanner()
            .ioSingle()
            .subscribe({ setUpCoachBanner(it) }, logOnError))
    }

    private fun setUpCoachBanner(model: CoachOffHoursBannerApiModel) {
        // Visibility is decided by the service from the raw API model, then passed into the mapper
        // along with it.
        val showCoachBanner = chatService.shouldBannerBeVisible(model)
        coachOffHoursBannerLiveData.value = coachBannerMapper.map(model, showCoachBanner)
    }

    fun onNewMessage(text: String) {
        if (text.isBlank()) {
            displayErrorToastMessage.value = concreteApplication.getString(R.string.chat_blank_comment)
            return
        }
        // The observer is registered for disposal before subscribing, so it is tracked even if the
        // Single completes at once.
        postComment(ChatCommentPostRequest(text)).apply {
            val onChatCommentPosted = OnChatCommentPosted()
            disposeOnDetach(onChatCommentPosted)
            subscribe(onChatCommentPosted)
        }
    }

    fun onNewImageMessage(image: String) {
        // Unlike text posts, which silently get a Single that never emits, an image posted before
        // the user loads shows the posting error dialog.
        if (currentUser.value == emptyInitialUser) {
            logPostingCommentError(IllegalStateException("User not loaded"))
            return
        }
        // Loading was switched on by onPhotoReceived, so both outcomes switch it off here.
        postComment(ChatCommentPostRequest("", listOf(image))).doOnSuccess {
            hideLoading()
        }.doOnError { hideLoading() }.apply {
            val onChatCommentPosted = OnChatCommentPosted()
            disposeOnDetach(onChatCommentPosted)
            subscribe(onChatCommentPosted)
        }
    }

    private fun hideLoading() {
        loading.value = false
    }

    private fun postComment(request: ChatCommentPostRequest): Single<ChatComment> {
        val currentUser = currentUser.value!!
        if (currentUser == emptyInitialUser) {
            // A never-emitting Single means OnChatCommentPosted gets neither onSuccess nor
            // onError, so no item and no error appear.
            return Single.never()
        }
        return chatService.postComment(currentUser.id, request).ioSingle()
    }

    fun onPhotoReceived(photoUri: Uri) {
        showLoading()
        WorkerUtils.uploadPhotoAsync(photoUri,
            object : API.OnAPIAsyncResponse<PhotoUploadResponse> {
                override fun onAPIRequestSuccess(
                    request: APIRequest<PhotoUploadResponse>,
                    response: PhotoUploadResponse?
                ) {
                    // A missing response or href ends the flow without an error message, only
                    // clearing the loading state.
                    response?.href?.let { onNewImageMessage(it) } ?: hideLoading()
                }

                override fun onAPIRequestFailure(
                    request: APIRequest<PhotoUploadResponse>,
                    exception: APIException
                ) {
                    // Shows the photo toast, then logApiError logs and clears loading.
                    logPhotoLoadingError(exception)
                }
            })
    }

    private fun showLoading() {
        loading.value = true
    }

    private fun logInternetConnectionError() {
        with(concreteApplication) {
            // Uses two strings, while the other dialog errors pass only one to ErrorDialogModel.
            displayErrorDialog.value =
                ErrorDialogModel(
                    getString(R.string.internet_connection_error),
                    getString(R.string.connection_error)
                )
            hideLoading()
        }
    }

    /**
     * Every error path ends here, so any failure also clears the loading indicator.
     */
    private fun logApiError(throwable: Throwable) {
        Log.e(TAG, throwable)
        hideLoading()
    }

    private fun logPostingCommentError(throwable: Throwable) {
        displayErrorDialog.value =
            ErrorDialogModel(concreteApplication.getString(R.string.chat_comment_error))
        logApiError(throwable)
    }

    private fun logChatLoadingError(throwable: Throwable) {
        displayErrorToastMessage.value = concreteApplication.getString(R.string.chat_loading_error)
        logApiError(throwable)
    }

    private fun logPhotoLoadingError(exception: Throwable) {
        displayErrorToastMessage.value = concreteApplication.getString(R.string.chat_photo_loading_error)
        logApiError(exception)
    }

    private val concreteApplication: Application
        get() = getApplication()

    inner class AutoCommentsLoadLiveData : LiveData<Any>() {

        val disposable = CompositeDisposable()

        // In seconds; Observable.interval emits its first tick after one full period, so the first
        // automatic reload comes 15 seconds after the screen starts observing, not immediately.
        private val commentsAutoLoadInterval = 15L
        override fun onActive() {
            super.onActive()
            disposable.add(
                Observable.interval(commentsAutoLoadInterval, TimeUnit.SECONDS)
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe(
                        { if (currentUser.value != emptyInitialUser) refresh() },
                        { logApiError(it) }
                    )
            )
        }

        override fun onInactive() {
            super.onInactive()
            // clear, not dispose, keeps the CompositeDisposable usable so a later onActive can add
            // a new interval.
            disposable.clear()
        }
    }

    inner class OnChatCommentPosted : DisposableSingleObserver<ChatComment>() {

        override fun onSuccess(comment: ChatComment) {
            val user = currentUser.value!!
            if (user == emptyInitialUser) {
                return
            }
            val chatCommentItem =
                ChatCommentItemMapper.Default(
                    setOf(
                        user
                    )
                ).map(comment)
            commentSubject.onNext(chatCommentItem)
        }

        override fun onError(e: Throwable) {
            // Connectivity is checked when the failure arrives, choosing between the generic
            // posting error and the connection dialog.
            if (InternetReachabilityManager.isOnline()) logPostingCommentError(e)
            else logInternetConnectionError()
        }
    }

    companion object {
        private val TAG = ChatViewModel::class.java.name
    }
}
