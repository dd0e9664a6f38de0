/*
 * Posts a comment, with optional tags, to a parent item and maps the reply onto a Comment. The
 * builder collects the endpoint type, parent id, comment text, tags and session, and passes them
 * all to the full constructor. The path joins the endpoint type's path with the comments suffix
 * and fills in the parent id. The request body is a JSON object built field by field with the
 * shared ObjectMapper. The reply goes through the shared error check before the whole root is
 * mapped.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.Tag;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.RequestBody;

public class NewCommentRequest extends AbstractAPIRequest<Comment> {

    public static class Builder
            implements AbstractAPIRequest.Builder<Comment> {

        private final EndPointType mEndPointType;
        private final String mParentId;
        private final String mComment;
        private final List<Tag> mTags;

        private Session mSession;

        public Builder(EndPointType endPointType, String parentId, String comment, List<Tag> tags) {
            mEndPointType = endPointType;
            mParentId = parentId;
            mComment = comment;
            mTags = tags;
        }

        public Builder addSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public NewCommentRequest build() {
            return new NewCommentRequest(mSession, mEndPointType, mParentId, mComment, mTags);
        }
    }

    private static final String TAG = "NewCommentRequest";

    /**
     * The endpoint path goes in front of this suffix. For "p" and parent id "7", "p/%s/comments"
     * is formatted with "7".
     */
    private static final String ENCODED_PATH_FORMAT_FOR_COMMENTS = "/%s/comments";

    private final EndPointType mEndPointType;
    private final String mParentId;
    private final String mComment;
    private final List<Tag> mTags;

    public NewCommentRequest(EndPointType endPointType, String parentId, String comment, List<Tag> tags) {
        this(null, endPointType, parentId, comment, tags);
    }

    /**
     * No argument is checked here. A null endpoint type fails only later, in getEncodedPath, when
     * its path is read.
     */
    public NewCommentRequest(Session session, EndPointType endPointType,
                             String parentId, String comment, List<Tag> tags) {
        super("POST", session);
        mEndPointType = endPointType;
        mParentId = parentId;
        mComment = comment;
        mTags = tags;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getComment() {
        return mComment;
    }

    public List<Tag> getTag() {
        return mTags;
    }

    public EndPointType getEndPointType() {
        return mEndPointType;
    }

    @Override
    public String getEncodedPath() {
        // getEndPointType() is dereferenced here, so the endpoint type must be set by the time the
        // path is built.
        return formatURLEncoded(getEndPointType().getEndPointPath() +
                ENCODED_PATH_FORMAT_FOR_COMMENTS, getParentId());
    }

    @Override
    public RequestBody getRequestBody() {
        RequestBody result = null;
        try {
            // Example: comment "hi" with one tag gives {"comment":"hi","tags":[<tag as JSON>]}.
            // With a null tag list, the "tags" key is left out entirely.
            ObjectNode message = new ObjectNode(JsonNodeFactory.instance);
            message.put("comment", mComment);
            // An empty list still writes "tags": [], while null writes no key.
            if (mTags != null) {
                ArrayNode arrayNode = message.putArray("tags");
                for (Tag tag : mTags) {
                    // Each tag is converted with the shared mapper's default bean mapping, in list
                    // order.
                    arrayNode.add(getSharedObjectMapper().valueToTree(tag));
                }
            }
            String toSend = getSharedObjectMapper().writeValueAsString(message);
            result = RequestBody.create(JSON_MEDIA_TYPE, toSend);
        } catch (Throwable t) {
            Log.e(TAG, "Could not create request body!", t);
        }

        return result;
    }

    @Override
    public Comment parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();

            JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);
            // The whole reply root is mapped onto Comment.
            return mapper.treeToValue(root, Comment.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

}
