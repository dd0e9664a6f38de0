/*
 * Shows the details of one meal plan, whose id arrives as the "planId" extra, by placing a
 * fragment built from that id in the layout's container. onCreate creates the fragment, and
 * onResume then posts a visible hint to it so its UI gets built. A result answering request 1001
 * is handed back to this screen's caller, while request 1007 goes to the fragment.
 */
package com.tellalio.android.argus.mealplans.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.UiUtils;

public class MealPlanDetailActivity extends BaseCommonActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupFullscreen(this);
        setContentView(R.layout.activity_meal_plan_detail);
        String mealPlanId = getIntent().getStringExtra("planId");

        // With no id, the container stays empty and the fragment stays null, so onResume sends no
        // hint.
        if (TextUtils.isEmpty(mealPlanId)) {
            return;
        }

        fragment = MealPlanDetailFragment.newInstance(mealPlanId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            // The post delays the hint until after onResume has returned.
            new Handler().post(() -> fragment.setUserVisibleHint(true)); // our fragments are lazy loaded
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the code startForResult uses, so an OK result from a screen launched with
        // it ends this one too.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }
        if (requestCode == 1007) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void start(Context context, String planId) {
        Intent intent = new Intent(context, MealPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String planId) {
        Intent intent = new Intent(activity, MealPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        activity.startActivityForResult(intent, 1001);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragment = null;
    }
}
