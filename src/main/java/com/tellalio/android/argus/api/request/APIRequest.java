package com.tellalio.android.argus.api.request;

import android.os.Bundle;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The basic interface for some common properties of API requests the application supports. It's a bit
 * like the implementation of {@link AbstractAPIRequest} but that is more specialized on requests that
 * use transport formats like {@code JSON}. Besides {@code JSON} this also offers the form-URLEncoded
 * media type.
 * 
 * @param <T>
 *            The container type for the single or multiple objects the API might request.
 * 
 * @see AbstractAPIRequest
 */
public interface APIRequest<T> {

    /**
     * The {@code grant_type} in case of application authorization on behalf of the user.
     */
    public static final String HTTP_PARAM_GRANT_TYPE_VALUE_PASSWORD = "password";

    /**
     * The {@code grant_type} in case of app authorization on behalf of itself.
     */
    public static final String HTTP_PARAM_GRANT_TYPE_VALUE_CLIENT_CREDENTIALS = "client_credentials";

    /**
     * The <code>grant_type</code> parameter key that defines the workflow of authorization.
     */
    public static final String HTTP_PARAM_GRANT_TYPE_KEY = "grant_type";

    /**
     * The <code>token</code> key.
     */
    public static final String HTTP_PARAM_TOKEN_KEY = "token";

    /**
     * The <code>users</code> key takes the users pointer list value.
     */
    public static final String HTTP_PARAM_USERS_KEY = "users";

    /**
     * The <code>s</code> tag key.
     */
    public static final String HTTP_PARAM_TAG_S_KEY = "s";

    /**
     * The <code>tag</code> key.
     */
    public static final String HTTP_PARAM_TAG_KEY = "tag";

    /**
     * The value of the <code>_expand</code> key defining the level.
     */
    public static final String HTTP_PARAM_EXPAND_VALUE_ALL = "all";
    
    /**
     * The value of the <code>_expand</code> key defining the level.
     */
    public static final String HTTP_PARAM_EXPAND_VALUE_NONE = "none";    

    /**
     * The <code>_expand</code> key defines objects to load beside those found at root level.
     */
    public static final String HTTP_PARAM_EXPAND_KEY = "_expand";

    /**
     * The <code>userId</code> key.
     */
    public static final String HTTP_PARAM_USER_ID_KEY = "userId";

    /**
     * The <code>code</code> key.
     */
    public static final String HTTP_PARAM_CODE_KEY = "code";

    /**
     * The <code>email</code> key.
     */
    public static final String HTTP_PARAM_EMAIL_KEY = "email";

    /**
     * The <code>password</code> key.
     */
    public static final String HTTP_PARAM_PASSWORD_KEY = "password";

    /**
     * Create parameter for creating accounts.
     */
    public static final String HTTP_PARAM_CREATE_ACCOUNT_KEY = "createAccount";

    /**
     * Recover existing account parameter.
     */
    public static final String HTTP_PARAM_RECOVER_PASSWORD_KEY = "recoverPassword";

    /**
     * The <b>modified after</b> parameter key.
     */
    public static final String HTTP_PARAM_MODIFIED_AFTER_KEY = "modifiedAfter";

    /**
     * The <b>modified before</b> parameter key.
     */
    public static final String HTTP_PARAM_MODIFIED_BEFORE_KEY = "modifiedBefore";

    /**
     * The <b>include deleted</b> parameter key.
     */
    public static final String HTTP_PARAM_INCLUDE_DELETED_KEY = "_includeDeleted";

    /**
     * The <b>Latitude</b> parameter key.
     */
    public static final String HTTP_PARAM_LATITUDE_KEY = "lat";

    /**
     * The <b>Longitude</b> parameter key.
     */
    public static final String HTTP_PARAM_LONGITUDE_KEY = "long";

    /**
     * The <b>content modification time after</b> parameter key.
     */
    public static final String HTTP_PARAM_TIMESTAMP_AFTER_KEY = "afterTimestamp";

    /**
     * The <b>content modification time before</b> parameter key.
     */
    public static final String HTTP_PARAM_TIMESTAMP_BEFORE_KEY = "beforeTimestamp";

    /**
     * The <i>sms</i> key.
     */
    public static final String HTTP_PARAM_SMS_KEY = "sms";

    /**
     * The <i>sms-token</i> key.
     */
    public static final String HTTP_PARAM_SMS_TOKEN_KEY = "smsToken";

    /**
     * A representation of the JSON media type. This is used for request bodies transmitting {@code JSON}.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * A representation of the <i>x-www-form-urlencoded</i> media type. This is used for request bodies
     * transmitting form-URLEncoded key-value pairs.
     */
    public static final MediaType URL_ENCODED_X_WWW_FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * a key that takes the type of the object you want to retrieve.
     */
    public static final String HTTP_PARAM_TYPE_KEY = "type";

    /**
     * a key that takes the subtype of the object you want to retrieve.
     */
    public static final String HTTP_PARAM_SUBTYPE_KEY = "subtype";

    /**
     * a key that takes the limit.
     */
    public static final String HTTP_PARAM_LIMIT_KEY = "limit";

    /**
     * a key that takes comments of the object you want to retrieve.
     */
    public static final String HTTP_PARAM_COMMENTS_KEY = "comments";

    /**
     * a key that takes likes of the object you want to retrieve.
     */
    public static final String HTTP_PARAM_LIKES_KEY = "likes";

    /**
     * The <i>HTTP GET</i> method.
     */
    public static final String HTTP_METHOD_GET = "GET";

    /**
     * The <i>HTTP POST</i> method.
     */
    public static final String HTTP_METHOD_POST = "POST";

    /**
     * The <i>HTTP PUT</i> method.
     */
    public static final String HTTP_METHOD_PUT = "PUT";

    /**
     * The <i>HTTP DELETE</i> method.
     */
    public static final String HTTP_METHOD_DELETE = "DELETE";

    /**
     * @return The encoded {@code path} requested from the API.
     */
    public String getEncodedPath();

    /**
     * @return The name of the {@code HTTP} method that is used to request a specific endpoint of the API, like any of
     *         these:
     *         <ul>
     *         <li>{@link #HTTP_METHOD_GET}</li>
     *         <li>{@link #HTTP_METHOD_POST}</li>
     *         <li>{@link #HTTP_METHOD_DELETE}</li>
     *         </ul>
     */
    public String getHttpMethod();

    /**
     * @return The {@link Bundle} instance offering parameters that are extra context information like pagination state.
     */
    public Bundle getUserInfo();

    /**
     * @param defaultSession
     *            The default session used unless this request has an user session associated
     * @return The {@link Session} instance either this the parameter or an instance that is internal associated with the
     *         request, in favor of the latter.
     */
    public Session getSession(Session defaultSession);

    /**
     * @return The query parameters this request has to include in its request.
     */
    public Map<String, String> getHttpParameters();

    /**
     * @return An instance of one of these:
     *         <ul>
     *         <li>{@link RequestBody#create(okhttp3.MediaType, String)} for text content body data like JSON, XML, Plain Text....
     *         </li>
     *         <li>{@link RequestBody#create(okhttp3.MediaType, java.io.File)} for binary content like image, audio, video...</li>
     *         <li>null</li>
     *         </ul>
     * 
     */
    public RequestBody getRequestBody();

    /**
     * Processes the content of the {@link InputStream}.
     * 
     * @param in
     *            The content received from the API for this request.
     * @return An instance of type {@link T}, built on basis of the content interpretation.
     * @throws APIException
     *             Thrown in case of some response data interpretation errors.
     */
    public T parseResponse(InputStream in) throws APIException;

}
