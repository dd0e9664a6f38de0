/*
 * Connects a PaymentViewModel's LiveData to UI actions for one lifecycle owner: loading state,
 * error toasts, the sign-in dialog, and navigation to the premium and post-purchase screens. setup
 * runs the steps in a fixed order, starting with viewModel.init so the payment manager and its
 * mediators exist. Each step is a protected open method, so a subclass can replace single
 * reactions without rewriting setup.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils

open class PaymentViewModelUiSetup(
    protected val viewModel: PaymentViewModel,
    protected val lifecycleOwner: LifecycleOwner,
    protected val context: Context,
    protected val loadable: Loadable
) {
    protected val lifecycle: Lifecycle = lifecycleOwner.lifecycle

    open fun setup() {
        Log.d("PaymentViewModelUiSetup", lifecycleOwner.toString())
        // Observers attach to the view model's own LiveData fields, which exist from construction,
        // so only this init call needs to come first.
        setupViewModel()
        setupLoading()
        setupErrorHandling()
        setupPremiumPurchaseActivityNavigation()
        setupShowAuthDialog()
        setupPostPurchaseActivityNavigation()
    }

    protected open fun setupPostPurchaseActivityNavigation() {
        viewModel.postPremiumPurchaseActivityNavigationLiveData.observe(lifecycleOwner) {
            PostPremiumActivity.start(context)
        }
    }

    protected open fun setupShowAuthDialog() {
        viewModel.showAuthenticateDialogLiveData.observe(lifecycleOwner) {
            // Each signal builds and shows a new dialog.
            PurchaseActivationDialog(context).show()
        }
    }

    protected open fun setupPremiumPurchaseActivityNavigation() {
        viewModel.premiumPurchaseActivityNavigationLiveData.observe(lifecycleOwner) {
            PremiumPurchaseActivity.start(context)
        }
    }

    protected open fun setupErrorHandling() {
        viewModel.onErrorLiveData.observe(lifecycleOwner) {
            // The error string comes from BillingErrorDetails.createUserMessage in the view model
            // and is shown as a long toast.
            ToastUtils.makeInfoToast(context, it, Toast.LENGTH_LONG).show()
        }
    }

    protected open fun setupLoading() {
        // loadingLiveData is filled with postValue, so loading changes reach the Loadable on the
        // main thread.
        viewModel.loadingLiveData.observe(lifecycleOwner) { isLoading ->
            loadable.setLoadingVisible(isLoading)
        }
    }

    protected open fun setupViewModel() {
        viewModel.init(lifecycleOwner)
    }
}
