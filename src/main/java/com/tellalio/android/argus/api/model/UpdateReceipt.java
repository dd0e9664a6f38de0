/*
 * Builds a purchase update payload from a type, a product id, a duration and the current time,
 * with the receipt text parsed into a map. toString renders the whole object as JSON through the
 * shared mapper.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateReceipt {
    private static final String LOG_TAG = UpdateReceipt.class.getSimpleName();

    @JsonProperty("type") private String type ;
    @JsonProperty("starttime") private long startTime ;
    @JsonProperty("productId") private String productId ;
    @JsonProperty("receipt") private Map receipt ;
    @JsonProperty("duration") private long duration;

    public UpdateReceipt(long duration, String type, String productId, String receipt) {
        this.type = type;
        this.productId = productId;
        this.duration = duration;
        // The start time is taken when the object is constructed, in epoch milliseconds; callers
        // cannot supply it.
        this.startTime = (new Date()).getTime();
        ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
        try {
            // If the receipt text is not valid JSON, the IOException is logged and receipt stays
            // null, so the constructor does not throw.
            this.receipt = objectMapper.readValue(receipt, HashMap.class);
        } catch (IOException ex) {
            Log.e(LOG_TAG, "IOException inside Updatereceipt :", ex);
        }
    }

    @Override
    public String toString() {
        String jsonValue = "" ;
        try {
            // If serialization fails, the error is logged and toString returns the empty string.
            jsonValue = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "JsonProcessingException  : ", e);
        }
        return jsonValue ;
    }

    public long getDuration() {
        return duration;
    }

    public boolean hasDuration() {
        // A duration of zero or below counts as having no duration.
        return duration > 0;
    }
}
