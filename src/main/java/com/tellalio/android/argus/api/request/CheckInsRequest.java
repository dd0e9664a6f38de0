package com.tellalio.android.argus.api.request;

import android.text.TextUtils;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.sanitizers.CheckInSanitizers;
import com.tellalio.android.argus.gcm.GcmTokenStorage;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Get CheckIns.
 *
 */
public class CheckInsRequest extends AbstractAPIRequest<CheckIns> {
  private static final String LOG_TAG = "CheckInsRequest";

  private final String mUserId;

  private final String mType;
  private final String mSubtype;

  private final boolean mExpand;
  private final boolean mIncludeDeleted;

  /**
   * A null filter means its query parameter is left out entirely, not sent as an empty value.
   */
  private final Long mTimestampBefore;
  private final Long mTimestampAfter;
  private final Long mModifiedAfter;
  /**
   * With a null limit no "limit" parameter is sent, and the server decides how many check-ins to
   * return.
   */
  private final Integer mLimit;

  /**
   * Request without session, see {@link CheckInsRequest#CheckInsRequest(com.tellalio.android.argus.api.model.Session, String, String, String, Long, Long, Long, Integer, boolean, boolean)}
   * @param userId - owner id
   * @param type - check in type
   * @param timestampBefore - check ins before this timestamp
   * @param timestampAfter - checkins after this timestamp
   * @param modifiedAfter - modified after
   * @param limit - limit returned check ins data
   * @param expand - if checkins should be expanded:true or not:false
   * @param includeDeleted - if deleted check ins should be also included
   */
  public CheckInsRequest(final String userId, final String type, final String subType, final Long timestampBefore,
                         final Long timestampAfter, final Long modifiedAfter,
                         final Integer limit, final boolean expand, final boolean includeDeleted) {
    // Same as the full constructor with a null session.
    this(null, userId, type, subType, timestampBefore, timestampAfter, modifiedAfter, limit, expand, includeDeleted);
  }

  /**
   * Request with basic info, session can be set later after object creation
   * @param session - session
   * @param userId - owner id
   * @param type - check in type
   * @param timestampBefore - check ins before this timestamp
   * @param timestampAfter - checkins after this timestamp
   * @param modifiedAfter - modified after
   * @param limit - limit returned check ins data
   * @param expand - if checkins should be expanded:true or not:false
   * @param includeDeleted - if deleted check ins should be also included
   */
  public CheckInsRequest(final Session session, final String userId, final String type, final String subType,
                         final Long timestampBefore, final Long timestampAfter,
                         final Long modifiedAfter, final Integer limit, final boolean expand,
                         final boolean includeDeleted) {
    super("GET", session);

    mUserId = userId;
    mType = type;
    mSubtype = subType;
    mExpand = expand;
    mIncludeDeleted = includeDeleted;
    mTimestampBefore = timestampBefore;
    mTimestampAfter = timestampAfter;
    mModifiedAfter = modifiedAfter;
    mLimit = limit;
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

  public Long getModifiedAfter() {
    return mModifiedAfter;
  }

  public Long getTimestampBefore() {
    return mTimestampBefore;
  }

  public Long getTimestampAfter() {
    return mTimestampAfter;
  }

  public Integer getLimit() {
    return mLimit;
  }

  public String getType() {
    return mType;
  }

  public String getSubtype() {
    return mSubtype;
  }

  @Override
  public Map<String, String> getHttpParameters() {
    final Map<String, String> params = new HashMap<>(8);

    // These two flags are always sent. Every other parameter below is added only when its value is
    // non-null.
    params.put("_expand", isExpandingCheckIns() ? "all" : "none");
    params.put("_includeDeleted", String.valueOf(isIncludingDeleted()));
    if (mUserId != null) {
      params.put("userId", mUserId);
    }
    if (mTimestampBefore != null) {
      // Longs are sent as plain decimal text, so 42L becomes "42".
      params.put("beforeTimestamp", String.valueOf(mTimestampBefore));
    }
    if (mTimestampAfter != null) {
      params.put("afterTimestamp", String.valueOf(mTimestampAfter));
    }
    if (mModifiedAfter != null) {
      params.put("modifiedAfter", String.valueOf(mModifiedAfter));
    }
    if (mType != null) {
      params.put("type", mType);
    }
    if (mSubtype != null) {
      params.put("subtype", mSubtype);
    }
    if (mLimit != null) {
      params.put("limit", String.valueOf(mLimit));
    }

    // The push token is read again on every call. TextUtils.isEmpty skips both a null and an empty
    // token, so "_registerForPushWithToken" appears only when a token exists.
    String mGcmToken = GcmTokenStorage.getGcmToken(AppContextProvider.getContext());
    if(!TextUtils.isEmpty(mGcmToken)) {
      params.put("_registerForPushWithToken", mGcmToken);
    }

    return params;
  }

  @Override
  public CheckIns parseResponse(final InputStream response) throws APIException {
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode responseRootNode = mapper.readTree(response);

      // Error bodies are rejected before "hasMore" and "checkins" are read, so a server error
      // surfaces as an APIException and not as a missing field.
      ensureNotErrorOrThrowException(responseRootNode);

      // server returns special property which indicate is there any data left on the server side
      // or current response have all data ready for return to client
      final boolean hasMore = responseRootNode.get("hasMore").asBoolean(true);

      // iterate through each check in and parsing it separately to create "safe" response for client
      final ArrayNode checkInsArrayNode = (ArrayNode) responseRootNode.get("checkins");
      // "hasMore" above falls back to true when its value is not a boolean, so a caller paging on
      // it keeps asking instead of stopping early. The list is sized to the array, but items that
      // fail to parse are dropped, so it may end up shorter.
      final int checkInCount = checkInsArrayNode.size();
      final ArrayList<ICheckIn> checkInList = new ArrayList<>(checkInCount);

      for (int i = 0; i < checkInCount; i++) {
        // parse each object separately as CheckIn, original order is preserved
        final JsonNode checkInJson = checkInsArrayNode.get(i);
        // Any Throwable from one item is logged and that item is skipped. One malformed check-in
        // does not fail the whole page, and the relative order of the rest is kept.
        try {
          final CheckIn checkIn = mapper.treeToValue(checkInJson, CheckIn.class);
          CheckInSanitizers.sanitizeCheckIn(checkIn);
          checkInList.add(checkIn);
        } catch (Throwable t) {
          Log.e(LOG_TAG, "Could not parse json as check in!\nJSON:\n" + checkInJson, t);
        }
      }

      // return the check ins that could be parsed
      return new CheckIns(checkInList, hasMore);
    } catch (final IOException e) {
      // Failures reading the stream or the tree are wrapped, so callers only need to handle
      // APIException.
      throw new APIException(e);
    }
  }

  @Override
  public String getEncodedPath() {
    return "v2/checkins";
  }

  /**
   * Every field is optional. Unset fields stay null or false, which matches leaving the parameter
   * out of the query.
   */
  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<CheckIns> {
    private Session mSession;
    private String mUserId;
    private String mType;
    private String mSubtype;
    private boolean mExpand;
    private boolean mIncludeDeleted;

    private Long mTimestampBefore;
    private Long mTimestampAfter;
    private Long mModifiedAfter;
    private Integer mLimit;

    public Builder setSession(final Session session) {
      mSession = session;
      return this;
    }

    public Builder setModifiedAfter(final Long modifiedAfter) {
      mModifiedAfter = modifiedAfter;
      return this;
    }

    public Builder setTimestampBefore(final Long timestampBefore) {
      mTimestampBefore = timestampBefore;
      return this;
    }

    public Builder setTimestampAfter(final Long timestampAfter) {
      mTimestampAfter = timestampAfter;
      return this;
    }

    public Builder setLimit(final Integer limit) {
      mLimit = limit;
      return this;
    }

    public Builder setExpandCheckIns(final boolean expand) {
      mExpand = expand;
      return this;
    }

    public Builder setType(final String type) {
      mType = type;
      return this;
    }

    public Builder setSubtype(final String subtype) {
      mSubtype = subtype;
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
    public CheckInsRequest build() {
      return new CheckInsRequest(
          mSession,
          mUserId,
          mType,
          mSubtype,
          mTimestampBefore,
          mTimestampAfter,
          mModifiedAfter,
          mLimit,
          mExpand,
          mIncludeDeleted);
    }
  }
}
