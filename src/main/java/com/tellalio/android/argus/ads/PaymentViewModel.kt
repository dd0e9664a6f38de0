/*
 * Gives the UI lifecycle-aware LiveData for a subscription purchase flow backed by
 * SubsPaymentManager. init must run before purchaseProduct, because paymentManager is lateinit and
 * reading it earlier throws. init wires MediatorLiveData to the manager's one-shot Event streams,
 * unwraps each Event once through EventObserver, and re-publishes the results as plain LiveData
 * values or as signal objects. It also registers itself and the manager as observers of the
 * owner's lifecycle.
 */
package com.tellalio.android.argus.ads

import android.app.Activity
import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel

open class PaymentViewModel(
    application: Application
) : DisposableViewModel(application), Loadable, LifecycleObserver {
    companion object {
        private const val LOG_TAG = "PaymentViewModel"
    }

    val loadingLiveData = MutableLiveData<Boolean>()
    val onSkuDetailsLoadedLiveData = MutableLiveData<List<SkuDetails>>()
    val onErrorLiveData = MutableLiveData<String>()
    /**
     * These Any-typed LiveData fields act as signals: each new Any() notifies observers, and an
     * observer registered later still receives the last value set.
     */
    val showAuthenticateDialogLiveData = MutableLiveData<Any>()
    val premiumPurchaseActivityNavigationLiveData = MutableLiveData<Any>()
    val postPremiumPurchaseActivityNavigationLiveData = MutableLiveData<Any>()
    val onRefreshLiveData = MutableLiveData<Any>()

    // Created in init()
    private lateinit var paymentManager: SubsPaymentManager

    /**
     * A second call builds a new manager and adds another set of mediators and lifecycle
     * observers.
     */
    fun init(lifecycleOwner: LifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        paymentManager = SubsPaymentManager(this)
        // The view model is the manager's Loadable, so any setLoadingVisible call the manager
        // makes ends up in loadingLiveData.
        paymentManager.loader = this

        Log.d(LOG_TAG, "PaymentViewModel init")

        initPaymentManagerMediators(lifecycleOwner)

        // Important: add LifecycleObservers
        lifecycle.addObserver(this)
        lifecycle.addObserver(paymentManager)
    }

    private fun initPaymentManagerMediators(lifecycleOwner: LifecycleOwner) {
        // onSkuDetailsLoadedLiveData observing
        val onSkuDetailsLoadedMediatorLiveData = MediatorLiveData<Event<List<SkuDetails>>>()
        // EventObserver forwards only content not yet handled, so an Event delivered twice sets
        // onSkuDetailsLoadedLiveData once.
        onSkuDetailsLoadedMediatorLiveData.addSource(
            paymentManager.onSkuDetailsLoadedLiveData, EventObserver { skuDetailsList ->
                onSkuDetailsLoadedLiveData.value = skuDetailsList
            }
        )
        // A MediatorLiveData listens to its sources only while it has an active observer; this
        // empty observer keeps the mediator active for the owner's lifecycle, and without it the
        // EventObserver would never run.
        onSkuDetailsLoadedMediatorLiveData.observe(lifecycleOwner) {}

        // onBillingErrorLiveData observing
        val onBillingErrorMediatorLiveData = MediatorLiveData<Event<BillingErrorDetails>>()
        onBillingErrorMediatorLiveData.addSource(
            paymentManager.onBillingErrorLiveData,
            EventObserver { billingErrorDetails ->
                when (billingErrorDetails.reason) {
                    // USER_NOT_LOGGED_IN shows the sign-in dialog and IDENTIFIER_WAS_NULL opens
                    // the premium purchase screen; every other reason becomes a user message
                    // through onErrorLiveData.
                    BillingErrorReason.USER_NOT_LOGGED_IN -> {
                        showAuthenticateDialogLiveData.value = Any()
                    }
                    BillingErrorReason.IDENTIFIER_WAS_NULL -> {
                        premiumPurchaseActivityNavigationLiveData.value = Any()
                    }
                    else -> {
                        onErrorLiveData.value = billingErrorDetails.createUserMessage()
                    }
                }
            }
        )
        onBillingErrorMediatorLiveData.observe(lifecycleOwner) {}

        // onBillingSuccessfulLiveData observing
        val onBillingSuccessfulMediatorLiveData = MediatorLiveData<Event<WorkoutPlanUpdateSubscribedReceiptModel>>()
        // A successful billing result fires two signals: navigation to the post-purchase screen,
        // then a refresh.
        onBillingSuccessfulMediatorLiveData.addSource(
            paymentManager.onBillingSuccessfulLiveData,
            EventObserver { workoutPlanUpdateSubscribedReceipt ->
                postPremiumPurchaseActivityNavigationLiveData.value = Any()
                onRefreshLiveData.value = Any()
            }
        )
        onBillingSuccessfulMediatorLiveData.observe(lifecycleOwner) {}
    }

    // This will purchase product with parent "Activity"
    fun purchaseProduct(identifier: String?, referralCode: String?, fragment: Fragment) {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        val activity = fragment.requireActivity()
        purchaseProduct(identifier, referralCode, activity)
    }

    // This will purchase product with parent "Activity"
    fun purchaseProduct(identifier: String?, referralCode: String?, activity: Activity) {
        // A null identifier or referral code is passed on unchanged.
        paymentManager.purchaseProduct(identifier, referralCode, activity)
    }

    /**
     * postValue lets the manager call this from any thread; if several posts happen before the
     * main thread runs, only the last value is delivered.
     */
    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.postValue(visible)
    }
}
