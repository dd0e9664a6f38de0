package com.tellalio.android.argus.api;

/**
 * Java access to the app's Retrofit services that {@link ApiProvider} does not hold.
 */
public final class ApiFactory {

    private static volatile ReferralsApi sReferralsApi;

    private ApiFactory() {
    }

    public static ReferralsApi getReferralsAPI() {
        if (sReferralsApi == null) {
            synchronized (ApiFactory.class) {
                if (sReferralsApi == null) {
                    sReferralsApi = ApiProvider.INSTANCE.getRetrofit().create(ReferralsApi.class);
                }
            }
        }
        return sReferralsApi;
    }
}
