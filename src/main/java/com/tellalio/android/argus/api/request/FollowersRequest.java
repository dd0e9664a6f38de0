/*
 * Builds the followers list path once, in the constructor. A null object id selects the plain
 * followers path. Any other id is URL-encoded into the users path, e.g. id 5 gives
 * v2/users/5/followers.
 */
package com.tellalio.android.argus.api.request;

/**
 * Requests by user pointer.
 */
public class FollowersRequest extends AbstractUserPointerListRequest {

    private static final String ENCODED_PATH_FORMAT_FOR_FOLLOWERS = "v2/users/%s/followers";

    public static final String NAME = "followers";
    private String encodedPath;

    public FollowersRequest() {
        this(null);
    }

    public FollowersRequest(String objectId) {
        if(objectId ==  null) {
            encodedPath = "v2/followers";
        } else {
            encodedPath = formatURLEncoded(ENCODED_PATH_FORMAT_FOR_FOLLOWERS, objectId);
        }

    }

    @Override
    public String getEncodedPath() {
        return encodedPath;
    }
}
