/*
 * Loads one meal plan for a detail screen and lets the user make it their selected plan.
 * onViewCreated first fetches the current user and then the plan with that id for that user. It
 * shows the view's progress indicator during the request and shows a toast on failure.
 * changeMealPlans sends the selection only when the profile's premium status counts as premium,
 * and both branches end by passing the premium flag to the view. All subscriptions share one
 * CompositeDisposable, which onDestroy disposes before it drops the view and context, so onDestroy
 * must be the last call.
 */
package com.tellalio.android.argus.mealplans.details;

import android.content.Context;
import android.widget.Toast;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

public class MealPlanDetailsPresenter implements MealPlanDetailContract.Presenter {

    private MealPlanDetailContract.View view;
    private Context context;
    private final MealPlansServiceImpl service;
    /**
     * Holds every subscription so onDestroy can cancel them together; once it is disposed,
     * anything added to it is disposed at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public MealPlanDetailsPresenter(MealPlanDetailContract.View view, Context context) {
        this.view = view;
        this.context = context;
        service = MealPlansServiceImpl.getInstance(context);
    }

    @Override
    public void onViewCreated(String planId) {
        view.setProgressVisible(true);

        // The plan lookup needs the profile, so the user Single runs first and flatMap chains the
        // plan request onto its result; an error in either step reaches onError.
        disposables.add(TestProfileRepositoryImpl.INSTANCE.getUser().flatMap(profile -> service.getMealPlanById(planId, profile))
                .subscribeWith(new DisposableSingleObserver<MealPlanData>() {
                    @Override
                    public void onSuccess(final MealPlanData mealPlanData) {
                        view.setProgressVisible(false);
                        view.showMealPlan(mealPlanData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setProgressVisible(false);
                        Toast.makeText(context, "Failed to get MealPlan", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing first stops pending callbacks from reaching the view and context that the next
        // two lines clear.
        disposables.dispose();
        context = null;
        view = null;
    }



    @Override
    public void changeMealPlans(String planId) {

        // A non-premium user makes no request at all; the view is only told the current status.
        if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            disposables.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                    .flatMapCompletable(userProfile1 -> service.setSelectedMealPlan(planId, userProfile1))
                    .compose(SchedulersHelper.ioCompletable())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            view.isPremium(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(context, "Failed to assign plan", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }));
        } else {
            view.isPremium(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
        }
    }
}
