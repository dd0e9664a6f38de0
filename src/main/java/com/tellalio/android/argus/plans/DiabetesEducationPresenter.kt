/*
 * Drives the diabetes education screen's start-plan flow and its goal display. startYourPlan
 * fetches the current profile and asks the assets service whether a coaching premium plan exists.
 * It then either moves on to onAbleToStartPlan or sends the user to the premium purchase screen.
 * onAbleToStartPlan fetches the profile again; when no curriculum is set yet, it starts one and
 * saves the new id back to the profile before asking the view to reload. Every subscription goes
 * into one CompositeDisposable, so onDestroy must be the last call: it cancels them and drops the
 * view.
 */
package com.tellalio.android.argus.plans

import android.content.Context

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Date

/**
 * The view is nullable so onDestroy can release it; every use asserts it non-null, so no call may
 * reach the view after onDestroy.
 */
class DiabetesEducationPresenter(context: Context, private var view: DiabetesEducationContract.View?) : DiabetesEducationContract.Presenter {

    /**
     * Holds every request this presenter starts; once disposed, RxJava disposes anything added
     * later right away.
     */
    private val disposables = CompositeDisposable()
    private val assetsService: ApiAssetsService = ApiAssetsService.Default()


    override fun startYourPlan() {
        view!!.showLoading()
        // Check premium user status
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener { userProfile ->
            if (userProfile.isLoggedIn) {
                // Check hasCoachingPremium
                Log.d(LOG_TAG, "determineHasCoachingPremium")
                // Either the stored premium status or a coaching premium plan is enough: for
                // example, a non-premium user with a coaching plan still goes on to
                // onAbleToStartPlan.
                val disposable = assetsService.determineHasCoachingPremium().ioSingle()
                        .subscribe(Consumer { hasCoachingPremiumPlan ->
                            // Check premium status based on isPremium
                            if (PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || hasCoachingPremiumPlan) {
                                onAbleToStartPlan()
                            } else {
                                // Loading is hidden here because the purchase screen takes over;
                                // on the plan path onAbleToStartPlan hides it once its own request
                                // finishes.
                                view!!.hideLoading()
                                startPremiumPurchaseActivity()
                            }
                        }, Consumer { error -> Log.e(error.message) })

                disposables.add(disposable)
            }
        }

        disposables.add(userProfileRetriever.retrieveCurrentProfile())
    }

    /**
     * Logs the premium selection through the view and a premium page event before the view opens
     * the purchase screen.
     */
    private fun startPremiumPurchaseActivity() {
        view!!.logAplicationPremiumSelectEvent()
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Diabetes Plans")
        view!!.startPremiumPurchaseActivity()
    }

    private fun onAbleToStartPlan() {
        // A fresh retriever reloads the profile, so the curriculum id check sees the current
        // stored value.
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener { userProfile ->
            val startDate = Date()
            // A null curriculum id means no plan has been started; otherwise the existing plan is
            // shown as it is.
            if (userProfile.glucosePlanCurriculumId == null) {
                // Today's date becomes the curriculum start date.
                val disposable = GlucosePlanServiceImpl().startUserCurriculum(startDate, userProfile.id ?: "").subscribe(Consumer { userCurriculumModel ->
                    view!!.hideLoading()
                    CleverTapEventsLogger().logStartPlanEvent("Plan Started", "Diabetes")
                    // Writing the new id to the profile and saving it lets later reloads, which
                    // branch on glucosePlanCurriculumId, show the calendar instead of the
                    // education pages.
                    userProfile.glucosePlanCurriculumId = userCurriculumModel.curriculumId
                    TestProfileRepositoryImpl.updateUser(userProfile)
                    view!!.reloadFragmentIfItsGlucosePlanCompositeFragment()
                }, Consumer{ error ->
                    view!!.hideLoading()
                    view!!.showError(error.localizedMessage)
                })
                disposables.add(disposable)
            }else {
                view!!.hideLoading()
                view!!.reloadFragmentIfItsGlucosePlanCompositeFragment()
            }
        }
        disposables.add(userProfileRetriever.retrieveCurrentProfile())
        // Runs right after the profile request is started, without waiting for the curriculum to
        // be created.
        view!!.setNotification()
    }

    private fun getDiabetePlanData(): DiabetesPlanData? {
        return AZB.getDiabetesPlanData()
    }

    override fun onViewCreated() {
        val planData = getDiabetePlanData()
        if (planData != null) {
            // Goals are shown only when stored plan data exists; its data field is asserted
            // non-null.
            view!!.showGoals(planData.data!!)
        }
    }

    override fun onDestroy() {
        // Disposing before clearing the view stops pending callbacks from reaching the null view.
        disposables.dispose()
        this.view = null
    }

    companion object {

        private val LOG_TAG = "DiabetesEducationPresenter"
    }

}
