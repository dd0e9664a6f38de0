package com.tellalio.android.argus.api;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * An error the server answered with: an HTTP status outside 2xx, or the body's "error" object
 * ({"error":{"code":..,"errorDetail":..,"details":{..}}}). The message is the text meant for the
 * user ("details"."android") when the server gave one, else the error detail.
 */
public class APIServerException extends APIException {

    private final int mErrorCode;
    private final String mDetailMessage;
    private final String mUserMessage;
    private final URL mQuery;
    private final Map<String, Object> mDetails;

    public APIServerException(int errorCode, String detailMessage) {
        this(errorCode, detailMessage, null, null, null);
    }

    public APIServerException(int errorCode, String detailMessage, URL query) {
        this(errorCode, detailMessage, null, query, null);
    }

    public APIServerException(int errorCode, String detailMessage, String userMessage, URL query) {
        this(errorCode, detailMessage, userMessage, query, null);
    }

    public APIServerException(int errorCode, String detailMessage, Map<String, Object> details) {
        this(errorCode, detailMessage, null, null, details);
    }

    private APIServerException(int errorCode, String detailMessage, String userMessage, URL query,
                               Map<String, Object> details) {
        super(userMessage == null || userMessage.isEmpty() ? detailMessage : userMessage);
        mErrorCode = errorCode;
        mDetailMessage = detailMessage;
        mUserMessage = userMessage;
        mQuery = query;
        mDetails = details != null ? details : Collections.<String, Object>emptyMap();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDetailMessage() {
        return mDetailMessage;
    }

    /** The product a "PURCHASE_NEEDED" answer names in its details, or null. */
    public String getProductId() {
        Object productId = mDetails.get("productId");
        return productId != null ? productId.toString() : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + mErrorCode + ", detail=" + mDetailMessage
                + (mUserMessage != null ? ", message=" + mUserMessage : "")
                + (mDetails.isEmpty() ? "" : ", details=" + mDetails)
                + (mQuery != null ? ", query=" + mQuery : "") + "}";
    }
}
