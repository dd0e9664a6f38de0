package com.tellalio.android.argus.authentication

import android.os.Looper
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.PremiumApi
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.Observer
import com.tellalio.android.argus.utils.ioSingle
import io.reactivex.Single
import javax.annotation.CheckReturnValue
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody

/**
 * Application code works with [UserProfile] as kind of a Singleton and this stores
 * the premium status in it. However this class directly communicates with the web server,
 * and besides it also notifies of any new premium status obtained to its [premiumStatusObservers].
 */
class PremiumStatusHandler {

    val api: PremiumApi = ApiProvider.PREMIUM_API

    /**
     * @param session the session whose premium status is checked, by default
     * [SessionController.getDefaultSession]. Without a session the premium status is
     * cleared and an error is returned.
     */
    @JvmOverloads
    @CheckReturnValue /* forces you to process the returned Single */
    fun checkAndSetUserStatus(session: Session? = SessionController.getDefaultSession()): Single<PremiumStatus> {
        // The session is only checked for null here; the request below does not take it as an
        // argument.
        return if (session != null) {
            // Runs on the IO scheduler. The raw body is parsed with the shared JSON mapper into
            // PremiumStatus. On success the status is stored and observers are notified; on
            // failure it is cleared to null.
            ioSingle(api.premiumStatus.map { responseBody: ResponseBody ->
                ObjectMapperProvider.getSharedJsonInstance().run {
                    readTree(responseBody.string()).run {
                        treeToValue(this, PremiumStatus::class.java)
                    }
                }
            }.doOnSuccess { status ->
                Log.d(LOG_TAG, "Successfully retrieved premium status as: " + status.isPremium)
                setPremiumStatus(status)
            }.doOnError { _ ->
                setPremiumStatus(null)
            })
        } else {
            // Clearing happens at call time, even if the returned Single is never subscribed.
            setPremiumStatus(null)
            Single.error(SessionInstanceNullException("Requested checking whether user is premium, but no Session instance passed to the handler"))
        }
    }

    /**
     * @param newPremiumStatus
     *
     * Sets new premium status and notifies all observers
     */
    private fun setPremiumStatus(newPremiumStatus: PremiumStatus?) {
        UserProfile.premiumStatus = newPremiumStatus
        notifyObservers()
    }

    /**
     * Observer of premium status changes
     */
    interface PremiumWatcher : Observer<PremiumStatus>

    companion object {
        private const val TAG = "PremiumStatusHandler"
        private val premiumStatusObservers = LooperAwareObservable<PremiumStatus>()

        private const val LOG_TAG = "PremiumStatusHandler"

        /**
         * @param observer to add
         *
         * Lets application code get notified each time premium status is changed
         *
         * The added observer is immediately notified of the current premium status.
         */
        @JvmStatic
        fun addPremiumObserver(observer: Observer<PremiumStatus>?) {
            if (observer != null) {
                // Observers are registered with the main looper, so later updates are delivered
                // there.
                val mainLooper = Looper.getMainLooper()
                premiumStatusObservers.addObserver(observer, mainLooper)

                // A missing status is replaced with an empty PremiumStatus, so a new observer
                // always gets an immediate value.
                if (UserProfile.premiumStatus == null) {
                    UserProfile.premiumStatus = PremiumStatus(null, null)
                }
                UserProfile.premiumStatus?.let {
                    // Immediately notify with the current status
                    observer.update(premiumStatusObservers, it)
                }
            }
        }

        /**
         * @param observer to remove
         *
         * Stops notifying the observer of premium status changes
         */
        @JvmStatic
        fun removePremiumObserver(observer: Observer<PremiumStatus>) {
            premiumStatusObservers.deleteObserver(observer)
        }

        /**
         * Called whenever new premium status (or none) is set
         */
        fun notifyObservers() {
            // A null status notifies no one, so observers are not told when the status is cleared.
            UserProfile.premiumStatus?.let { premiumStatusObservers.notifyObservers(it) }
        }

    }
}
