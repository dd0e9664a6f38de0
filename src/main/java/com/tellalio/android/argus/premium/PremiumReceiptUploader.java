/*
 * Uploads a premium subscription receipt after a purchase and works out the subscription length
 * from the product ID. updateReceiptToServer builds an UpdateReceipt and saves it as pending
 * through PremiumPurchaseActivity. It then posts the receipt to the server when a session exists,
 * or asks the user to sign in. getDuration matches the product ID by case-insensitive prefix
 * against IDs from AZB, or built-in defaults, treating the first as monthly and the second as
 * yearly.
 */
package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PremiumReceiptUploader {

    private static final String LOG_TAG = "PremiumReceiptUploader";

    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    /**
     * 24*60*60 gives 86400, the seconds in one day; getDuration multiplies it by a day count.
     */
    private static final Long DURATION = 24 * 60 * 60L;
    private static final int MONTHLY_PERIOD = 31;
    private static int YEARLY_PERIOD = 365;
    private static String PRODUCTIDS="productIds";

    /**
     * context must be an Activity, since both branches cast it. callbackInterface is only called
     * in the logged-in branch, on success or failure, and is never called when the sign-in dialog
     * is shown instead.
     */
    public static void updateReceiptToServer(final Context context,
                                              String purchaseProductId,
                                              String purchaseData,
                                              PremiumCallbackInterface callbackInterface) {

        long duration = getDuration(purchaseProductId);
        UpdateReceipt updateReceipt = new UpdateReceipt(duration, RECEIPT_TYPE, purchaseProductId, purchaseData);
        // The receipt is stored as pending before any network call, so it stays saved if the
        // upload fails or the user still has to log in. It is cleared only after a successful
        // upload.
        PremiumPurchaseActivity.setPendingReceipt(context, updateReceipt.toString());

        if (SessionController.isUserLoggedIn()) {
            API.getInstance().asyncCallRequest(new WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()), new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, WorkoutPlanUpdateSubscribedReceiptModel result) {
                    try {
                        // The pending receipt is cleared only while the activity is still active;
                        // if the activity is finishing, the receipt stays pending. success() is
                        // still called even if this block throws.
                        if (ContextUtils.isNotFinishing(((Activity)context))) {
                            //removing pending action
                            PremiumPurchaseActivity.setPendingReceipt(context, null);
                        }
                        PostPremiumActivity.start(context);
                    }
                    catch (Exception ex){
                        Log.e(LOG_TAG , "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", ex);
                    }
                    callbackInterface.success();
                }

                @Override
                public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, APIException ex) {
                    try {
                        // The error dialog is shown only while the activity is still active, but
                        // failure() is reported to the caller either way.
                        if (ContextUtils.isNotFinishing(((Activity) context))) {
                            Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", ex);
                            new DialogUtils(context).showAlertDialog(context.getString(R.string.errorTitle),
                                    context.getString(R.string.errorMessage), context);
                        }
                    }
                    catch (Exception e){
                        Log.e(LOG_TAG , "Exception inside updateReceiptToServer : onAPIRequestFailure ", e);
                    }
                    callbackInterface.failure();
                }
            });
        } else {
            // Skips the sign-in prompt when the activity is gone or finishing, which leaves the
            // receipt pending.
            if (ContextUtils.isGoneOrFinishing(((Activity)context))) {
                return;
            }

            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text)
                    .setPositiveButton(R.string.purchase_activate_button_title, (dialog, which) -> {
                        if("GB".toLowerCase().startsWith("ihr")){
                            new IHRPreferencesImpl().setActivateAccount(true);
                        }
                        AuthenticationActivity.start(context, AuthenticationActivity.Params.SHOW_OVERLAY);
                    })
                    .create()
                    .show();
        }
    }

    public static long getDuration(String purchaseProductId) {

        List<String> productId_data = new ArrayList<>();

        // Configured IDs arrive as a comma-separated string under "productIds". The first value is
        // taken as the monthly prefix and the second as the yearly one.
        HashMap<String, String> result = AZB.GetProductIds();

        if(result != null){
        String[] aa = result.get(PRODUCTIDS).split(",");

            if(aa.length > 1) {
                productId_data.add(aa[0]);
                productId_data.add(aa[1]);
            }
            else{
                productId_data.add(aa[0]);
            }

        }
        else {          //default case
            productId_data.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int");
            productId_data.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int");
        }


        // Monthly is checked first, by case-insensitive prefix. For example, with the defaults
        // "com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int" fails the 1m prefix and matches the
        // yearly one, so it returns 86400 * 365 = 31,536,000. A matching 1m ID returns 86400 * 31
        // = 2,678,400, and any other ID gives 0.
        if (purchaseProductId.toLowerCase().startsWith(productId_data.get(0).toLowerCase())) {
            return DURATION * MONTHLY_PERIOD;
        } else if(purchaseProductId.toLowerCase().startsWith(productId_data.get(1).toLowerCase())){
            return DURATION * YEARLY_PERIOD;
        }
        else {
            return 0L;
        }
    }

}
