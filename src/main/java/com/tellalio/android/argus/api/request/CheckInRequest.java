/*
 * Fetches a single check-in by id with a GET to v2/checkins/<id>/, optionally scoped to a user,
 * with flags for expansion and for including deleted entries. Either the nested Builder or a
 * constructor collects the values. getEncodedPath and getHttpParameters turn those values into the
 * URL and query parameters. parseResponse maps the JSON body onto a CheckIn and passes it through
 * CheckInSanitizers before returning it.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.sanitizers.CheckInSanitizers;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Get CheckIn.
 *
 */
public class CheckInRequest extends AbstractAPIRequest<CheckIn> {
  private final String mId;
  private final String mUserId;
  private final boolean mExpand;
  private final boolean mIncludeDeleted;

  /**
   * This is appended to "v2/checkins", so an id of "abc" gives the template "v2/checkins/%s/" and
   * the path "v2/checkins/abc/", with a trailing slash.
   */
  private static final String SUFFIX = "/%s/";
    /**
     * Shortcut with no session, no user filter, and both flags false.
     */
    public CheckInRequest(String id) {
    this(null, id, null, false, false);
  }

  /**
   * Request with basic info, session can be set later after object creation
   * @param session - session
   * @param id - checkIn id
   * @param userId - owner id
   * @param expand - if checkin should be expanded:true or not:false
   * @param includeDeleted - if deleted check ins should be also included
   */
  public CheckInRequest(Session session, String id, String userId, boolean expand, boolean includeDeleted) {
    super("GET", session);
    mId = id;
    // A null id fails here with a NullPointerException, so the Builder, which does no check of its
    // own, also fails at build() when given a null id.
    Objects.requireNonNull(mId, "CheckIn id cannot be null!");
    mUserId = userId;
    mExpand = expand;
    mIncludeDeleted = includeDeleted;
  }

  @Override
  public String getEncodedPath() {
    return formatURLEncoded("v2/checkins" + SUFFIX, mId);
  }

  public String getUserId() {
    return mUserId;
  }

  public boolean isExpandingCheckIns() {
    return mExpand;
  }

  public boolean isIncludingDeleted() {
    return mIncludeDeleted;
  }
  
  public String getId() {
    return mId;
  }

  @Override
  public Map<String, String> getHttpParameters() {
    final Map<String, String> params = new HashMap<>(8);
    // Both flags are always sent: expand becomes "all" or "none", and includeDeleted becomes
    // "true" or "false". userId is added only when it is set.
    params.put("_expand", isExpandingCheckIns() ? "all" : "none");
    params.put("_includeDeleted", String.valueOf(isIncludingDeleted()));
    if (mUserId != null) {
      params.put("userId", mUserId);
    }

    return params;
  }

  @Override
  public CheckIn parseResponse(final InputStream response) throws APIException {
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode responseRootNode = mapper.readTree(response);
      ensureNotErrorOrThrowException(responseRootNode);
      // parse main checkIn object as is
      final CheckIn checkIn = mapper.treeToValue(responseRootNode, CheckIn.class);
      // The same CheckIn instance is returned after being passed through the sanitizer; the
      // sanitizer's own result is not used.
      CheckInSanitizers.sanitizeCheckIn(checkIn);
      return checkIn;
    } catch (final IOException e) {
      // Read and mapping failures surface as APIException, the only checked exception the method
      // declares.
      throw new APIException(e);
    }
  }

  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<CheckIn> {
    private Session mSession;
    private final String mId;
    private String mUserId;
    private boolean mExpand;
    private boolean mIncludeDeleted;

    public Builder(final String id) {
      mId = id;
    }

    public Builder setSession(final Session session) {
      mSession = session;
      return this;
    }

    public Builder setExpandCheckIns(final boolean expand) {
      mExpand = expand;
      return this;
    }

    public Builder setUserId(final String userId) {
      mUserId = userId;
      return this;
    }

    public Builder setIncludeDeleted(final boolean includeDeleted) {
      mIncludeDeleted = includeDeleted;
      return this;
    }

    @Override
    public CheckInRequest build() {
      return new CheckInRequest(mSession, mId, mUserId, mExpand, mIncludeDeleted);
    }
  }
}
