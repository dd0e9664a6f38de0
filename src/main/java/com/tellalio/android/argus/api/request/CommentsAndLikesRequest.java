/*
 * Fetches the likes and comments attached to one parent object, such as a check-in or a comment,
 * in a single GET. The path joins the endpoint type's base path with the parent id and a combined
 * "comments,likes" segment. parseResponse reads each of the two arrays if it is present and pairs
 * them, likes first and comments second. The constructor demands a non-null endpoint type and
 * parent id, and the Builder passes its values straight through.
 */
package com.tellalio.android.argus.api.request;

import android.util.Pair;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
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

public class CommentsAndLikesRequest extends AbstractAPIRequest<Pair<List<Like>, List<Comment>>> {
  /**
   * This is appended to the endpoint type's path: if that path is P and the parent id is "42", the
   * result is P/42/comments,likes.
   */
  private static final String ENCODED_PATH_FORMAT_FOR_COMMENTS_AND_LIKES = "/%s/comments,likes";
  private final EndPointType mEndPointType;
  private final String mParentId;

  /**
   * Get comments and likes for desired EndPointType and Parent object (like checkin or comment)
   * identified by its id.
   *
   * @param endPointType - resource type
   * @param parentId - id of the object
   */
  public CommentsAndLikesRequest(final EndPointType endPointType, final String parentId) {
    this(null, endPointType, parentId);
  }

  public CommentsAndLikesRequest(final Session session, final EndPointType endPointType, final String parentId) {
    super("GET", session);
    mEndPointType = endPointType;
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
    // getEndPointPath() is concatenated before formatting, so only the single %s in the suffix
    // receives the parent id.
    return formatURLEncoded(getEndPointType().getEndPointPath()
        + ENCODED_PATH_FORMAT_FOR_COMMENTS_AND_LIKES, getParentId());
  }

  @Override
  public Pair<List<Like>, List<Comment>> parseResponse(final InputStream response) throws APIException {
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode rootNode = mapper.readTree(response);
      ensureNotErrorOrThrowException(rootNode);

      // A body with neither key is treated as malformed, while a body with just one of the keys is
      // accepted. JsonParseException is an IOException, so the catch below rethrows it as an
      // APIException.
      if (!(rootNode.has("likes") || rootNode.has("comments"))) {
        // response must be corrupted!
        throw new JsonParseException("Could not parse response!", null);
      }

      // These defaults are kept when a key is missing or its array is empty, so neither element of
      // the Pair is ever null.
      List<Like> likes = Collections.emptyList();
      List<Comment> comments = Collections.emptyList();

      if (rootNode.has("likes")) {
        // parse likes first
        final JsonNode likesJsonNode = rootNode.get("likes");
        final Like[] likesArray = mapper.treeToValue(likesJsonNode, Like[].class);
        // A non-empty array becomes an unmodifiable list view; for example, two likes give a list
        // of size 2, while [] keeps the empty default.
        likes = (likesArray != null && likesArray.length > 0) ? Collections.unmodifiableList(Arrays.asList(likesArray)) : likes;
      }

      if (rootNode.has("comments")) {
        // parse comments after likes
        final JsonNode commentsJsonNode = rootNode.get("comments");
        final Comment[] commentsArray = mapper.treeToValue(commentsJsonNode, Comment[].class);
        comments = (commentsArray != null && commentsArray.length > 0) ? Collections.unmodifiableList(Arrays.asList(commentsArray)) : comments;
      }

      // return result
      return new Pair<>(likes, comments);
    } catch (final IOException cause) {
      throw new APIException(cause);
    }
  }

  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<Pair<List<Like>, List<Comment>>> {
    private Session mSession;
    private final EndPointType mEndPointType;
    private final String mParentId;

    /**
     * Get comments and likes for desired EndPointType and Parent object (like checkin or comment)
     * identified by its id.
     *
     * @param endPointType - resource type
     * @param parentId - id of the object
     */
    public Builder(final EndPointType endPointType, final String parentId) {
      // No null checks happen here; a missing endpoint type or parent id is rejected only when
      // build() calls the constructor.
      mEndPointType = endPointType;
      mParentId = parentId;
    }

    public Builder addSession(final Session session) {
      mSession = session;
      return this;
    }

    @Override
    public CommentsAndLikesRequest build() {
      return new CommentsAndLikesRequest(mSession, mEndPointType, mParentId);
    }
  }
}
