/*
 * Builds the following list path once, in the constructor, and keeps it in a final field. A null
 * id selects the plain following path, and any other id is URL-encoded into the users path.
 */
package com.tellalio.android.argus.api.request;

/**
 * Requests by user pointer.
 */
public class FollowingRequest extends AbstractUserPointerListRequest {

    private static final String ENCODED_PATH_FORMAT_FOR_FOLLOWING = "v2/users/%s/following";

    public static final String NAME = "following";
    private final String encodedPath;


    public FollowingRequest(String objectId) {
        if(objectId ==  null) {
            encodedPath = "v2/following";
        } else {
            encodedPath = formatURLEncoded(ENCODED_PATH_FORMAT_FOR_FOLLOWING, objectId);
        }
    }

    @Override
    public String getEncodedPath() {
        return encodedPath;
    }
}
