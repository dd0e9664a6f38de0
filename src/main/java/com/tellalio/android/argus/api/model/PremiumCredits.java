package com.tellalio.android.argus.api.model;

/**
 * How many months of premium the user has earned by inviting friends and not used yet.
 */
public class PremiumCredits {
    public int credits;
}
