package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedsRequest extends AbstractAPIRequest<List<NewsFeed>> {

    /**
     * Chooses which feed path a NewsFeedsRequest uses. Its constructor is package-private, so only
     * classes in this package can extend it.
     */
    public static abstract class NewsFeedSourceOrigin{

        NewsFeedSourceOrigin(){
            //non instantiable
        }

        public abstract String getEncodedPath();

    }

    /**
     * Path for the caller's own news feed.
     */
    public static class MyNewsFeedSourceOrigin extends NewsFeedSourceOrigin{


        @Override
        public String getEncodedPath() {
            return "v2/newsfeed";
        }
    }
    /**
     * Path for the discover feed.
     */
    public static class DiscoverSourceOrigin extends NewsFeedSourceOrigin{
        @Override
        public String getEncodedPath() {
            return "v2/discover";
        }
    }
    /**
     * Path for the caller's feed entries that are visible to the public.
     */
    public static class MyPublicVisibleNewsFeedSourceOrigin extends NewsFeedSourceOrigin{
        @Override
        public String getEncodedPath() {
            return "v2/newsfeed/public";
        }
    }

    /**
     * Path for another user's feed. The user id is placed into the path through formatURLEncoded.
     */
    public static class OtherUserNewsFeedSourceOrigin extends NewsFeedSourceOrigin{
        private final String mUserId;
        public OtherUserNewsFeedSourceOrigin(String userId){
            mUserId=userId;
        }

        public String getUserId(){return mUserId;}

        @Override
        public String getEncodedPath() {
            // For user id "u1", "v2/users/%s/newsfeed" is formatted with "u1".
            return formatURLEncoded("v2/users/%s/newsfeed",mUserId);
        }
    }


    /**
     * Collects the origin and the optional filters. Any filter left unset stays null and produces
     * no query parameter.
     */
    public static class Builder
            implements AbstractAPIRequest.Builder<List<NewsFeed>> {


        private final NewsFeedSourceOrigin mOrigin;



        private String mTag;
        private Long mModifiedBefore;
        private Long mModifiedAfter;
        private Integer mLimit;

        protected Session mSession;

        public Builder(NewsFeedSourceOrigin origin) {
            mOrigin = origin;
        }


        public static final Builder newNewsFeedBuilder() {
            return new Builder(new MyNewsFeedSourceOrigin());
        }
        public static final Builder newPublicNewsFeedBuilder() {
            return new Builder(new MyPublicVisibleNewsFeedSourceOrigin());
        }

        /**
         * Uses the other-user origin, so the path is built from the given user id.
         */
        public static final Builder newUserPublicNewsFeedBuilder(String userid) {
            return new Builder(new OtherUserNewsFeedSourceOrigin(userid));
        }

        public static final Builder newDiscoverBuilder() {
            return new Builder(new DiscoverSourceOrigin());
        }


        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        public Builder setTag(String tag){
            mTag = tag;
            return this;
        }

        public Builder setModifiedAfter(Long modifiedAfter){
            mModifiedAfter = modifiedAfter;
            return this;
        }

        public Builder setModifiedBefore(Long modifiedBefore){
            mModifiedBefore = modifiedBefore;
            return this;
        }

        public Builder setLimit(Integer limit) {
            mLimit = limit;
            return this;
        }

        /**
         * The arguments are passed in the constructor's order: before-time first, then after-time.
         */
        @Override
        public NewsFeedsRequest build() {
            return new NewsFeedsRequest(mSession, mOrigin, mTag, mModifiedBefore, mModifiedAfter, mLimit);
        }

    }




    /**
     * The origin is the only input to the path. All other fields feed the query parameters.
     */
    private final NewsFeedSourceOrigin mOrigin;

    private String mTag;
    private Long mModifiedBefore;
    private Long mModifiedAfter;
    private Integer mLimit;

    public NewsFeedsRequest(NewsFeedSourceOrigin origin) {
        this(null, origin, null, null, null, null);
    }

    /**
     * No argument is checked here. A null origin fails only later, when getEncodedPath calls it.
     */
    public NewsFeedsRequest(Session session, NewsFeedSourceOrigin origin,
                                 String tag, Long modifiedBefore,
                                 Long modifiedAfter, Integer limit) {
        super("GET", session);

        mOrigin = origin;
        mTag = tag;
        mModifiedBefore = modifiedBefore;
        mModifiedAfter = modifiedAfter;
        mLimit = limit;
    }

    public NewsFeedSourceOrigin getOrigin() {
        return mOrigin;
    }


    @Override
    public String getEncodedPath() {
        // The path is delegated entirely to the chosen origin.
        return getOrigin().getEncodedPath();
    }

    public String getTag() {
        return mTag;
    }

    public Long getModifiedAfter() {
        return mModifiedAfter;
    }

    public Long getModifiedBefore() {
        return mModifiedBefore;
    }

    public Integer getLimit() {
        return mLimit;
    }

    @Override
    public Map<String, String> getHttpParameters() {

        HashMap<String, String> parameters = new HashMap<String, String>(4);

        if (mModifiedBefore != null) {
            parameters.put("modifiedBefore", String.valueOf(mModifiedBefore));
        }

        if (mModifiedAfter != null) {
            parameters.put("modifiedAfter", String.valueOf(mModifiedAfter));
        }

        if (mLimit != null) {
            parameters.put("limit", String.valueOf(mLimit));
        }

        if (mTag != null) {
            parameters.put("tag", mTag);
        }


        return parameters;
    }

    @Override
    public List<NewsFeed> parseResponse(InputStream stream) throws APIException {
        List<NewsFeed> result = Collections.emptyList();
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            // Prepare news feeds.
            final JsonNode root = mapper.readTree(stream);
            // Check for errors.
            ensureNotErrorOrThrowException(root);
           // The "news" field is required. An empty "news" array leaves the result as the empty
           // list.
           if ( root.has("news")) {
               NewsFeed[] feeds = mapper.treeToValue(root.get("news"), NewsFeed[].class);

                if (feeds != null && feeds.length > 0) {
                    // The list is a read-only view over the mapped array.
                    result = Collections.unmodifiableList(Arrays.asList(feeds));
                }
            }else {
                // Being an IOException, this is caught below and wrapped in APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }

        return result;
    }
}
