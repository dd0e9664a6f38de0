/*
 * Shows likes and comments for one item by hosting a LikesAndCommentsDetailsFragment built from
 * intent extras: endpoint type, item id, type, subtype and owner user id. The static starters fill
 * those extras, either from a check-in or from explicit values, and onCreate reads them back under
 * the same keys.
 */
package com.tellalio.android.argus.check_ins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;

public class LikesAndCommentsDetailsActivity extends AppCompatActivity {

    /**
     * Fills the extras from the check-in with the CHECK_IN endpoint; starting from the application
     * context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startFromCheckInDetails(ICheckIn checkIn){
        Context context = AppContextProvider.getContext();
        Intent i = new Intent(context, LikesAndCommentsDetailsActivity.class);
        i.putExtra("ITEM_ENDPOINT",EndPointType.CHECK_IN);
        i.putExtra("ITEM_ID",checkIn.getId());
        i.putExtra("ITEM_TYPE",checkIn.getType());
        i.putExtra("ITEM_SUBTYPE", checkIn.getSubtype());
        i.putExtra("FROM_USER_ID",checkIn.getUserId());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startFromEndPoint(EndPointType endPointType, String itemId, String itemType, String itemSubType, String fromUserId) {
        // Passing a null context and bundle selects the application-context path of the full
        // overload.
        startFromEndPoint(endPointType, itemId, itemType, itemSubType, fromUserId, null, null);
    }

    public static void startFromEndPoint(EndPointType endPointType, String itemId, String itemType, String itemSubType, String fromUserId, Context activityContext, Bundle animationBundle) {
        Context context;

        // An activity context starts through ContextUtils with the animation bundle and no
        // new-task flag; without one, the application context is used with FLAG_ACTIVITY_NEW_TASK
        // and no animation.
        if (activityContext != null) {
            context = activityContext;
        } else {
            context = AppContextProvider.getContext();
        }

        Intent i = new Intent(context, LikesAndCommentsDetailsActivity.class);
        // The endpoint travels as a Serializable extra, read back with getSerializableExtra in
        // onCreate.
        i.putExtra("ITEM_ENDPOINT", endPointType);
        i.putExtra("ITEM_ID",itemId);
        i.putExtra("ITEM_TYPE",itemType);
        i.putExtra("ITEM_SUBTYPE", itemSubType);
        i.putExtra("FROM_USER_ID",fromUserId);

        if (activityContext == null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            ContextUtils.startActivity(activityContext,i,animationBundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();

        LikesAndCommentsDetailsFragment fragment = (LikesAndCommentsDetailsFragment) fragmentManager.findFragmentById(R.id.activity_with_fragment_container);

        // A fragment restored into the container after recreation is kept, so the extras are read
        // only when none exists.
        if(fragment == null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final String itemId = getIntent().getStringExtra("ITEM_ID");
            final String fromUserId = getIntent().getStringExtra("FROM_USER_ID");
            final String itemType = getIntent().getStringExtra("ITEM_TYPE");
            final String itemSubType = getIntent().getStringExtra("ITEM_SUBTYPE");

            transaction.replace(R.id.activity_with_fragment_container,
                    LikesAndCommentsDetailsFragment.newInstance(
                            (EndPointType) getIntent().getSerializableExtra("ITEM_ENDPOINT"),
                            itemId,
                            itemType,
                            itemSubType,
                            fromUserId
                    ));

            transaction.commitAllowingStateLoss();
        }

        // Hides the shared layout's main toolbar, as CheckinDetailActivity does.
        findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar).setVisibility(View.GONE);
    }
}
