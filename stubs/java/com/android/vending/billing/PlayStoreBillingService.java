/*
 * Plain stand-in for the Play Store's billing service, the host that the app's two billing libraries bind with
 * "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending: the billing client (Play
 * Billing 4.0.0, through its own copy of the service interface, whose method names it keeps obfuscated) and the
 * anjlab BillingProcessor (through IInAppBillingService). There is no store, account or payment behind it: both
 * talk to it in process. It answers every API version from 3 on, reports each product asked for by its id with
 * the price and period the id names, owns no purchases, and ends every purchase flow as the user cancelling it,
 * so the user stays free. Tests and the start bind it (AppEntry).
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayStoreBillingService extends IInAppBillingService.Stub implements zzd {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;
    /** "...glucosebuddy.1m.10usd.int": the period (1 month) and the price (10 US dollars) the id names. */
    private static final Pattern PERIOD = Pattern.compile("\\.(\\d+)([dwmy])\\.");
    private static final Pattern PRICE = Pattern.compile("\\.(\\d+)([a-z]{3})\\.");

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            details.add(product(sku, type).toString());
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** The user cancels every purchase. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        return response(USER_CANCELED);
    }

    /** None is owned. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    // The billing client's names for the same calls.

    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupportedExtraParams(apiVersion, packageName, type, extraParams);
    }

    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        return consumePurchase(apiVersion, packageName, purchaseToken);
    }

    /** acknowledgePurchase. */
    @Override
    public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED);
    }

    /** consumePurchaseExtraParams. */
    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED);
    }

    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload,
            Bundle extraParams) {
        return getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, extraParams);
    }

    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchaseHistory(apiVersion, packageName, type, continuationToken, extraParams);
    }

    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    /** getPurchasesExtraParams. */
    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
        return getSkuDetails(apiVersion, packageName, type, skus);
    }

    /** getSkuDetailsExtraParams. */
    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        return getSkuDetails(apiVersion, packageName, type, skus);
    }

    /** Subscription management and price change: nothing is owned to manage. */
    @Override
    public Bundle zzm(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        return response(ITEM_NOT_OWNED);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", "");
        return bundle;
    }

    private static JSONObject product(String sku, String type) {
        Matcher period = PERIOD.matcher(sku);
        Matcher price = PRICE.matcher(sku);
        boolean priced = price.find();
        long units = priced ? Long.parseLong(price.group(1)) : 10;
        String currency = priced ? price.group(2).toUpperCase(Locale.US) : "USD";
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", "Premium")
                    .put("description", "Premium subscription")
                    .put("price", Currency.getInstance(currency).getSymbol(Locale.US) + units + ".00")
                    .put("price_amount_micros", units * 1_000_000L)
                    .put("price_currency_code", currency)
                    .put("subscriptionPeriod", period.find()
                            ? "P" + period.group(1) + period.group(2).toUpperCase(Locale.US) : "P1M");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
