package com.tellalio.android.argus.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards earned for invites, one entry (its description, e.g. "1 month") for each.
 */
public class ReferralHistory {
    public List<String> data = new ArrayList<>();
}
