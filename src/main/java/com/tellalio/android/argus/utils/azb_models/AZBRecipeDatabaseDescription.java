/*
 * Plain data holder that Jackson fills from JSON, mapping the metadata_url key to metaDataUrl.
 */
package com.tellalio.android.argus.utils.azb_models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AZBRecipeDatabaseDescription {
    public String url;

    @JsonProperty(value = "metadata_url")
    public String metaDataUrl;

    public String type;

    public int version;
}
