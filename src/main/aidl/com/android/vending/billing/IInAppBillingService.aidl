package com.android.vending.billing;

import android.os.Bundle;

/**
 * The Play Store's in-app billing service as the anjlab billing library (BillingProcessor) calls it: that
 * library's AAR lacks the interface, so it is written here with just the methods it calls.
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, in List<String> oldSkus, String newSku,
            String type, String developerPayload);
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, in Bundle extraParams);
    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            in Bundle extraParams);
    int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, in Bundle extraParams);
}
