/*
 * Backs the payment screen. It asks CoachingService to turn the start URI into a checkout URL and
 * posts the result to webViewUrlLiveData for the activity to load. It also classifies intercepted
 * links and fires one of two PublishSubjects that the activity turns into finish or
 * finishAffinity.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.payment

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.coaching.CoachingService
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioSingle
import io.reactivex.subjects.PublishSubject

class DiabetesCoachingPaymentViewModel(application: Application) :
    DisposableViewModel(application),
    Loadable {

    private val coachingService: CoachingService = CoachingService.Default()

    val webViewUrlLiveData = MutableLiveData<Uri>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * A PublishSubject delivers only to current subscribers, so an event fired while the activity
     * is not subscribed is lost.
     */
    val finishNavigation = PublishSubject.create<Any>()
    val finishAffinityNavigation = PublishSubject.create<Any>()

    /**
     * On success the loader is left showing. The activity hides it when the page finishes loading
     * or fails. On error it is hidden here, because no page will load.
     */
    fun loadPaymentUrl(uri: Uri) {
        setLoadingVisible(true)
        coachingService.createCheckoutUrl(uri)
            .ioSingle()
            .subscribe(
                { mappedUri ->
                    webViewUrlLiveData.value = mappedUri
                },
                {
                    setLoadingVisible(false)
                })
            .disposeOnDetach()
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * @return true if uri is handled , otherwise false
     */
    fun onHandleUri(uri: Uri): Boolean {
        // The match uses startsWith on the encoded path. For example, "/stripe-checkout/cancel"
        // and "/stripe-checkout/cancel/x" both match, while a URI with a null path gives false.
        if (uri.encodedPath?.startsWith(FINISH_NAVIGATION_URL_ENCODED_PATH) == true) {
            finishNavigation.onNext(Any())
            return true
        }
        return false
    }

    fun onCoachUriHandled() {
        finishAffinityNavigation.onNext(Any())
    }

    companion object {
        private const val FINISH_NAVIGATION_URL_ENCODED_PATH = "/stripe-checkout/cancel"
    }
}
