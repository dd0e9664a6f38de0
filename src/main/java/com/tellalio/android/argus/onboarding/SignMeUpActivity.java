/*
 * Closing onboarding screen. On first creation it subscribes to the test profile repository's user
 * and, if a weight is set, inserts a weight check-in. It also inserts a calories check-in dated
 * now, and both check-ins go through CheckinSyncServiceAPI. Tapping the bottom bar opens
 * AuthenticationActivity and finishes this screen. The CompositeDisposable made in onCreate and
 * disposed in onDestroy holds the profile subscription.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.UiUtils;
import com.cyvoria.glucosebuddyfree.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

public class SignMeUpActivity extends BaseCommonActivity {

    @BindView(R.id.getstartedbtn)
    protected TextView getStarted;

    @BindView(R.id.image_view)
    protected ImageView imageview;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    private CompositeDisposable disposable;

    public static void start(Context context) {
        context.startActivity(createStartingIntent(context));
    }

    public static Intent createStartingIntent(Context context) {
        return new Intent(context, SignMeUpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_sign_me_up);
        // Created before the profile subscription is added to it below.
        disposable = new CompositeDisposable();
        ButterKnife.bind(this);

        UiUtils.changeDrawableBackground(bottomlayout, this, com.tellalio.android.argus.R.color.white);

        // A non-null bundle means recreation, for example after rotation, and then no check-ins
        // are inserted again.
        if (savedInstanceState == null) {
            disposable.add(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                // A profile without a weight yields no weight check-in.
                if (userProfile.getWeight() != null) {
                    createWeightCheckin(this, userProfile);
                }
            }));

            // Runs only on the first creation, not on recreation, so one calories check-in is
            // inserted for the current date.
            createConsumedCaloriesCheckin(this);
        }

        bottomlayout.setOnClickListener(view -> {
            AuthenticationActivity.start(this,
                    AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.NO_ANIMATION);
            // Finishes this screen after starting authentication, so it is not left behind.
            finish();
        });
    }

    private ICheckIn createWeightCheckin(Context context, UserProfile user) {
        // Builds a check-in of type "weight" carrying the profile's weight and hands it to
        // CheckinSyncServiceAPI for insertion.
        CheckIn weightCheckin = new CheckIn("weight");
        weightCheckin.setValue(user.getWeight());
        CheckinSyncServiceAPI.insertCheckin(context, weightCheckin);
        return weightCheckin;
    }

    private ICheckIn createConsumedCaloriesCheckin(Context context) {
        // CaloriesManager builds the food calories check-in for the given date, here the current
        // time.
        CheckIn caloriesCheckin = CaloriesManager.createCheckinForFood(new Date());
        CheckinSyncServiceAPI.insertCheckin(context, caloriesCheckin);
        return caloriesCheckin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels the profile subscription if it is still pending, so no weight check-in
        // is inserted after destruction.
        disposable.dispose();
    }
}
