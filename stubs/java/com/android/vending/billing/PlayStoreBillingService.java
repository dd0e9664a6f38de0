/*
 * Plain stand-in for the Play Store's billing service, the host the billing client (Play Billing 4.0.0) binds
 * with "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending. There is no
 * store, account or payment behind it: the client talks to it in process, through the client's own service
 * interface (com.android.vending.billing.IInAppBillingService), and it answers every API version, reports each
 * product asked for by its id with the price and period the id names, owns no purchases, and ends every
 * purchase flow as the user cancelling it, so the user stays free. Tests and the start bind it (AppEntry).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayStoreBillingService extends Binder implements zzd {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;
    /** "...glucosebuddy.1m.10usd.int": the period (1 month) and the price (10 US dollars) the id names. */
    private static final Pattern PERIOD = Pattern.compile("\\.(\\d+)([dwmy])\\.");
    private static final Pattern PRICE = Pattern.compile("\\.(\\d+)([a-z]{3})\\.");

    public PlayStoreBillingService() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** isBillingSupported: every API version from 3 on. */
    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
    }

    /** isBillingSupportedExtraParams. */
    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return zzb(apiVersion, packageName, type);
    }

    /** consumePurchase: nothing is owned. */
    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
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

    /** getBuyIntent: the user cancels the purchase. */
    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(USER_CANCELED);
    }

    /** getBuyIntentExtraParams. */
    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload,
            Bundle extraParams) {
        return response(USER_CANCELED);
    }

    /** getPurchaseHistory: none. */
    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return purchases();
    }

    /** getPurchases: none. */
    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return purchases();
    }

    /** getPurchasesExtraParams. */
    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return purchases();
    }

    /** getSkuDetails. */
    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
        return skuDetails(type, skus);
    }

    /** getSkuDetailsExtraParams. */
    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        return skuDetails(type, skus);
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

    private static Bundle purchases() {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    private static Bundle skuDetails(String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            details.add(product(sku, type).toString());
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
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
