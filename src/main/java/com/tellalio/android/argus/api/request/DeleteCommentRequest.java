/*
 * Deletes one comment under a parent object by sending a DELETE to the endpoint type's path
 * followed by /<parentId>/comments/<commentId>. The three identifiers come from a constructor or
 * from the nested Builder, which forwards them unchanged along with an optional session.
 * parseResponse only runs the shared error check on the reply and returns true if it passes.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class DeleteCommentRequest extends AbstractAPIRequest<Boolean> {
  /**
   * The first %s takes the parent id and the second the comment id; with endpoint path P, parent
   * "7" and comment "9", the result is P/7/comments/9.
   */
  private static final String ENCODED_PATH_FORMAT_FOR_COMMENT = "/%s/comments/%s";
  private final EndPointType mEndPointType;
  private final String mParentId;
  private final String mCommentId;

  /**
   * Deletes a comment in specific resource endpoint type.
   *
   * @param endPointType - resource type
   * @param parentId - id of the parent object
   * @param commentId - comment id
   */
  public DeleteCommentRequest(final EndPointType endPointType, final String parentId, final String commentId) {
    this(null, endPointType, parentId, commentId);
  }

  /**
   * No argument is checked for null, so a null endpoint type fails only later, when getEncodedPath
   * calls getEndPointPath() on it.
   */
  public DeleteCommentRequest(final Session session, final EndPointType endPointType,
                              final String parentId, final String commentId) {
    super("DELETE", session);
    mEndPointType = endPointType;
    mParentId = parentId;
    mCommentId = commentId;
  }

  public String getParentId() {
    return mParentId;
  }

  public String getCommentId() {
    return mCommentId;
  }

  public EndPointType getEndPointType() {
    return mEndPointType;
  }


  @Override
  public String getEncodedPath() {
    // The argument order must match the placeholders; swapping getParentId() and getCommentId()
    // would address a different resource.
    return formatURLEncoded(getEndPointType().getEndPointPath()
        + ENCODED_PATH_FORMAT_FOR_COMMENT, getParentId(), getCommentId());
  }

  @Override
  public Boolean parseResponse(final InputStream response) throws APIException {
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode responseRootNode = mapper.readTree(response);
      ensureNotErrorOrThrowException(responseRootNode);
    } catch (final IOException e) {
      throw new APIException(e);
    }
    // Either true is returned or an exception is thrown; this method never yields false.
    return true;
  }

  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<Boolean> {
    private Session mSession;
    private final EndPointType mEndPointType;
    private final String mParentId;
    private final String mCommentId;

    /**
     * Deletes a comment in specific resource endpoint type.
     *
     * @param endPointType - resource type
     * @param parentId - id of the parent object
     * @param commentId - comment id
     */
    public Builder(final EndPointType endPointType, final String parentId, final String commentId) {
      mEndPointType = endPointType;
      mParentId = parentId;
      mCommentId = commentId;
    }

    public Builder addSession(final Session session) {
      mSession = session;
      return this;
    }

    @Override
    public DeleteCommentRequest build() {
      return new DeleteCommentRequest(mSession, mEndPointType, mParentId, mCommentId);
    }
  }
}
