/*
 * Shows a premium upsell screen and runs a subscription purchase through an in-app billing
 * library. onCreate styles the layout, creates the billing processor and wires the close and
 * commit buttons. Billing initialisation fills skuDetails, and purchaseProduct reads it to record
 * price and currency before starting the subscription. The purchase callback stores the receipt
 * data and product id in fields, logs analytics events and uploads the receipt; a RESULT_CODE
 * result in onActivityResult triggers that same upload. The screen closes once the upload succeeds
 * or fails, and while resumed the activity is registered with PremiumStatusHandler as a premium
 * observer.
 */
package com.tellalio.android.argus.premium;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity;
import com.tellalio.android.instantheartrate.view.MainViewGroupNew;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

public class PremiumOutfunnelPrompt extends BasePremiumActivity
{
    private static final String LOG_TAG = PremiumOutfunnelPrompt.class.getSimpleName();

    /**
     * Compared against resultCode, not requestCode, in onActivityResult; any other result goes to
     * the billing processor first.
     */
    private static final int RESULT_CODE = 1002;
    private static final String CURRENCY = "Currency";
    private static final String PRICE = "Price";
    private static final String DESCRIPTION = "Description";

    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";

    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";

    private BillingProcessor mBillingProcessor;
    /**
     * Empty until onProductPurchased fills it; updateReceiptToServer sends whatever these two
     * fields hold at call time, so an upload before any purchase sends empty strings.
     */
    private String purchaseReceipt = "";
    /**
     * Holds the purchased product id, assigned in onProductPurchased.
     */
    private String subscriptionPeriod= "";
    private ArrayList<String> mProducts;
    private AppEventsLogger mEventsLogger;
    /**
     * Null until onBillingInitialized runs while online; purchaseProduct treats null as no listing
     * and opens PremiumPurchaseActivity instead.
     */
    private List<SkuDetails> skuDetails;
    /**
     * Set by purchaseProduct from the matching listing and read again in onProductPurchased, so
     * the purchase events report the price captured at click time.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";

    private static String ISPREMIUM = "isPremium";
    private static final String IHR = "ihr";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        /**
         * checking for user is already premium
         */
        if(getIntent().getExtras() != null)
        {
            // getBoolean returns false when the key is absent.
            isPremium = getIntent().getExtras().getBoolean(ISPREMIUM);

            if(isPremium) {
                // finish() only marks the activity to close and does not return from this method,
                // so super.onCreate and all the setup below still run.
                finish();
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outfunnel_prompt);

        CenteredCustomFontView cross = (CenteredCustomFontView) findViewById(R.id.cross);
        cross.setText(ArgusIconMap.getInstance().get("close"));

        cross.setOnClickListener(view -> finish());

        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.frameView);
        Drawable frameBackground = frameLayout.getBackground();
        // The background is recoloured only when it is a GradientDrawable; any other drawable
        // keeps its layout colour.
        if (frameBackground instanceof GradientDrawable) {
            ((GradientDrawable) frameBackground).setColor(ContextCompat.getColor(this, R.color.white));
        }

        Button commitBtn = (Button) findViewById(R.id.commitbtn);
        Drawable background_commitBtn = commitBtn.getBackground();
        if (background_commitBtn instanceof GradientDrawable) {
            ((GradientDrawable) background_commitBtn).setColor(ContextCompat.getColor(this, R.color.blue_color));
        }

        // Read later by onBillingInitialized as the list of products whose listings are requested.
        mProducts = getProducts();
        mEventsLogger = AppEventsLogger.newLogger(this);

        billingProcessorInitiated();
        commitBtn.setOnClickListener(v ->
        {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            Bundle parameters = new Bundle();
            parameters.putString(MainViewGroupNew.SELECTION_SCREEN, "OutFunnel");
            logger.logEvent(MainViewGroupNew.APPLICATION_PREMIUM_SELECT_EVENT, parameters);
            // A null product id becomes "", which purchaseProduct routes to
            // PremiumPurchaseActivity.
            purchaseProduct(AZB.getProductId() == null ? "" : AZB.getProductId());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        PremiumStatusHandler.addPremiumObserver(this);

        Handler handler = new Handler();
        // The same registration runs again 3000 ms later, posted to the looper of the thread that
        // runs onResume.
        handler.postDelayed(() -> PremiumStatusHandler.addPremiumObserver(PremiumOutfunnelPrompt.this), 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here so premium status changes are not delivered while paused.
        PremiumStatusHandler.removePremiumObserver(this);
    }

    void purchaseProduct(String identifier)
    {
        // Example: a non-empty id with listings loaded goes on to the subscription; an id of "" or
        // listings not yet loaded opens PremiumPurchaseActivity.
        if (identifier.length() > 0 && skuDetails != null)
        {
            for (int i = 0; i < skuDetails.size(); i++)
            {
                // Matching ignores case, and the break stops at the first listing that matches.
                if (identifier.equalsIgnoreCase(skuDetails.get(i).productId))
                {
                    mInAppPrice = skuDetails.get(i).priceText;
                    mInAppCurrency = skuDetails.get(i).currency;

                    Bundle parameter = new Bundle();
                    parameter.putString(PRODUCT_ID, skuDetails.get(i).productId);
                    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, parameter);
                    break;
                }
            }

            if (identifier != null)
            {
                Bundle params = new Bundle();
                params.putString(PRICE,mInAppPrice);
                params.putString(CURRENCY,mInAppCurrency);
                params.putString(DESCRIPTION, RECEIPT_TYPE);
                // Logged whether or not a listing matched; with no match the price and currency
                // are those left by an earlier call, or "" on the first.
                mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, params);

                // Starts the library's subscription flow; its outcome comes back through
                // onActivityResult and the handler callbacks below.
                mBillingProcessor.subscribe(this, identifier);
            }
        }
        else
        {
            PremiumPurchaseActivity.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_CODE)
        {
            updateReceiptToServer();
        }
        else
        {
            // handleActivityResult returns false for results the billing processor does not own,
            // and those go to the superclass.
            if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Updating receipt to server
     */
    private void updateReceiptToServer()
    {
        // Both callbacks finish the activity; success first refreshes the user's premium status.
        PremiumReceiptUploader.updateReceiptToServer(PremiumOutfunnelPrompt.this, subscriptionPeriod, purchaseReceipt, new PremiumCallbackInterface() {
            @Override
            public void success() {
                PremiumOutfunnelPrompt.this.refreshUserStatus();
                if("GB".toLowerCase().startsWith(IHR.toLowerCase())) {
                    Intent intent = new Intent(PremiumOutfunnelPrompt.this, PostPremiumActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void failure() {
                finish();
            }
        });
    }

    /**
     * Billing processor initiation
     * */
    private void billingProcessorInitiated()
    {
        // The callbacks below share mInAppPrice, mInAppCurrency, skuDetails and the two receipt
        // fields with the rest of the activity.
        mBillingProcessor = new BillingProcessor(PremiumOutfunnelPrompt.this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler()
        {

            @Override
            public void onProductPurchased(String productId, TransactionDetails details)
            {
                // These two values are exactly what updateReceiptToServer uploads.
                purchaseReceipt = details.purchaseInfo.responseData;
                subscriptionPeriod = details.productId;

                Bundle parameters = new Bundle();
                parameters.putString(PRICE, mInAppPrice);
                parameters.putString(CURRENCY,mInAppCurrency);
                // The same purchase is logged twice: once with price and currency, and once with
                // currency, product id and revenue.
                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES,parameters);

                Bundle parm = new Bundle();
                parm.putString(PRODUCT_CURRENCY, mInAppCurrency);
                parm.putString(PRODUCT_ID, details.productId);
                parm.putString(PRODUCT_REVENUE, mInAppPrice);

                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE,parm);

                /*
                * Updating receipt to server
                * */
                updateReceiptToServer();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Owned items are only written to the log and a restore event recorded; nothing is
                // uploaded here.
                for (String sku : mBillingProcessor.listOwnedProducts())
                {
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                }
                for (String sku : mBillingProcessor.listOwnedSubscriptions())
                {
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                }

                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error)
            {
                // An error reported with only a code and no Throwable shows no message.
                if (error != null)
                {
                    ToastUtils.makeInfoToast(PremiumOutfunnelPrompt.this, "Error during subscription: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingInitialized()
            {
                // If offline at this moment, skuDetails stays null and every later tap on the
                // commit button opens PremiumPurchaseActivity.
                if(InternetReachabilityManager.isOnline())
                    skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flags are reapplied whenever the window regains focus, matching onResume.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mBillingProcessor != null)
        {
            mBillingProcessor.release();
            // Nulling after release means a repeated call skips the release.
            mBillingProcessor = null;
        }
    }

}
