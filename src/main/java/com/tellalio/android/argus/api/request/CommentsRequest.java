/*
 * Fetches the comments attached to one parent object with a GET to the endpoint type's path
 * followed by /<parentId>/comments. parseResponse requires a "comments" key in the body and maps
 * it to an array of Comment. It returns an unmodifiable list, or an empty list when the array is
 * empty. The constructor rejects a null endpoint type or parent id; the Builder only gathers
 * values for it.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CommentsRequest extends AbstractAPIRequest<List<Comment>> {
  /**
   * With endpoint path P and parent id "7", the formatted path is P/7/comments.
   */
  private static final String ENCODED_PATH_FORMAT_FOR_COMMENTS = "/%s/comments";
  private final EndPointType mEndPointType;
  private final String mParentId;

  /**
   * Get comments for desired EndPointType and Parent object (like checkin or comment) identified by its id.
   *
   * @param endPointType - resource type
   * @param parentId - id of the object
   */
  public CommentsRequest(final EndPointType endPointType, final String parentId) {
    this(null, endPointType, parentId);
  }

  public CommentsRequest(final Session session, final EndPointType endPointType, final String parentId) {
    super("GET", session);
    mEndPointType = endPointType;
    // Both checks run after assignment but still inside the constructor, so an invalid request is
    // never handed back to a caller.
    Objects.requireNonNull(mEndPointType, "End point type cannot be null!");
    mParentId = parentId;
    Objects.requireNonNull(mParentId, "Comments parent id cannot be null!");
  }

  public String getParentId() {
    return mParentId;
  }

  public EndPointType getEndPointType() {
    return mEndPointType;
  }

  @Override
  public String getEncodedPath() {
    return formatURLEncoded(getEndPointType().getEndPointPath() + ENCODED_PATH_FORMAT_FOR_COMMENTS, getParentId());
  }

  @Override
  public List<Comment> parseResponse(final InputStream response) throws APIException {
    // This starts as the empty default, which is kept when the server sends an empty array.
    List<Comment> comments = Collections.emptyList();
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode rootNode = mapper.readTree(response);
      ensureNotErrorOrThrowException(rootNode);

      // Unlike the combined comments-and-likes request, the key is mandatory here. Its absence
      // raises a JsonParseException, which the catch below turns into an APIException.
      if (!rootNode.has("comments")) {
        // response must be corrupted!
        throw new JsonParseException("Could not parse response!", null);
      }

      // parse comments
      final JsonNode commentsJsonNode = rootNode.get("comments");
      final Comment[] commentsArray = mapper.treeToValue(commentsJsonNode, Comment[].class);
      // A null or zero-length array leaves the empty default in place; otherwise the list is a
      // read-only view over the mapped array.
      comments = (commentsArray != null && commentsArray.length > 0) ?
          Collections.unmodifiableList(Arrays.asList(commentsArray)) : comments;

      // return result
      return comments;
    } catch (final IOException cause) {
      throw new APIException(cause);
    }
  }

  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<List<Comment>> {
    private Session mSession;
    private final EndPointType mEndPointType;
    private final String mParentId;

    /**
     * Get comments for desired EndPointType and Parent object (like checkin or comment) identified by its id.
     *
     * @param endPointType - resource type
     * @param parentId - id of the object
     */
    public Builder(final EndPointType endPointType, final String parentId) {
      // Values are stored unchecked; null arguments are rejected only when build() runs the
      // constructor.
      mEndPointType = endPointType;
      mParentId = parentId;
    }

    public Builder addSession(final Session session) {
      mSession = session;
      return this;
    }

    @Override
    public CommentsRequest build() {
      return new CommentsRequest(mSession, mEndPointType, mParentId);
    }
  }
}
