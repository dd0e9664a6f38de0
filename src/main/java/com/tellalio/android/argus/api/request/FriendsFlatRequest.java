/*
 * Builds the friends list path once, in the constructor. A null object id selects the plain
 * friends path. Any other id is URL-encoded into the users path, e.g. id 5 gives
 * v2/users/5/friends.
 */
package com.tellalio.android.argus.api.request;

/**
 * Requests by user pointer.
 */
public class FriendsFlatRequest extends AbstractUserPointerListRequest {

    private static final String ENCODED_PATH_FORMAT_FOR_FRIENDS_FLAT = "v2/users/%s/friends";

    public static final String NAME = "friends";
    private String encodedPath;

    public FriendsFlatRequest() {
        this(null);
    }

    public FriendsFlatRequest(String objectId) {
        if(objectId ==  null) {
            encodedPath = "v2/friends";
        } else {
            encodedPath = formatURLEncoded(ENCODED_PATH_FORMAT_FOR_FRIENDS_FLAT, objectId);
        }
    }

    @Override
    public String getEncodedPath() {
        return encodedPath;
    }
}
