/*
 * Maps each feed type to the base path that requests such as LikeRequest build their paths on.
 */
package com.tellalio.android.argus.api.request;

public enum EndPointType {

    NEWS_FEED("v2/newsfeed"),
    CHECK_IN("v2/checkins");

    private final String mEndPointPath;

    EndPointType(String endPointPath) {
        mEndPointPath = endPointPath;
    }

    public String getEndPointPath() {
        return mEndPointPath;
    }

}
