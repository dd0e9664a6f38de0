package com.tellalio.android.argus.api.request;

import android.os.Bundle;

import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * This is the basic implementation for API requests this application supports. It's a bit more specialized
 * on the requests that use transport formats like {@code JSON}. Various parsing and building methods help
 * with the request implementations.
 * 
 * 
 * @param <T>
 *            The container type for the single or multiple objects the API might request.
 * 
 * @see AbstractUserPointerListRequest
 * 
 */
@Deprecated
public abstract class AbstractAPIRequest<T> implements APIRequest<T> {

    /**
     * A builder for use with {@link AbstractAPIRequest} implementations.
     * 
     * @param <T>
     *            Any of the supported types.
     * 
     * 
     */
    public static interface Builder<T> {

        /**
         * @return An {@link APIRequest} instance.
         */
        public APIRequest<T> build();

    }

    private static final String LOG_TAG = "AbstractAPIRequest";

    /**
     * Applies an URL encode processor to the arguments before {@link String#format(String, Object...)} is called with
     * the encoded parameter list. It does it with full {@code US} locale set.
     * 
     * @param pattern
     *            A proper {@code Java} format that is applied later on with the arguments encoded by this method.
     * @param args
     *            The arguments that should be added to the format pattern after they are encoded.
     * @return The URL ready format string.
     * 
     * @see #formatURLEncoded(Locale, String, String...)
     */
    protected static String formatURLEncoded(final String pattern, String... args) {
        // Pins the US locale so the formatted result does not vary with the device locale
        // settings.
        return formatURLEncoded(Locale.US, pattern, args);
    }

    /**
     * Applies an URL encode processor to the arguments before {@link String#format(String, Object...)} is called with the
     * encoded parameter list.
     * 
     * @param locale
     *            The {@code Locale} to use by {@link String#format(String, Object...)}
     * @param pattern
     *            A proper {@code Java} format that is applied later on with the arguments encoded by this method.
     * @param args
     *            The arguments that should be added to the format pattern after they are encoded.
     * @return The URL ready format string, or the unchanged pattern if encoding failed.
     */
    protected static String formatURLEncoded(final Locale locale, final String pattern, String... args) {
        // With no arguments the pattern comes back untouched, so any %s placeholder stays literal
        // in the path.
        if (null != args && 0 < args.length) {
            try {
                String[] urlEncodedArgs = new String[args.length];
                for (int pos = 0; pos < args.length; pos++) {
                    // Each argument is encoded on its own before formatting, so a space becomes
                    // "+" and a "/" becomes "%2F". For example, pattern "v2/food?q=%s" with "apple
                    // pie" gives "v2/food?q=apple+pie".
                    urlEncodedArgs[pos] = URLEncoder.encode(args[pos], "UTF-8");
                }
                return String.format(locale, pattern, urlEncodedArgs);
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not encode url!", t);
            }
        }
        return pattern;
    }

    /**
     * @return An {@link ObjectMapper} instance that is shared among all implementations of the application. It's recommended to
     *         read about side-effects by using this instance.
     */
    protected static ObjectMapper getSharedObjectMapper() {
        // The mapper is shared by every request, so configuration changes on it affect all
        // parsing.
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /**
     * Decides whether the {@link JsonNode} instance indicates an error or not.
     * 
     * @param json
     *            The {@link JsonNode} instance that contains the deserialized JSON value
     *            with all its children nodes (if there are any).
     * @param query
     *            (optional) The URL as it was used to request the API. Just for exception logging.
     * @throws APIServerException
     *             Thrown in case of any errors indicated by the JSON object.
     */
    public static void ensureNotErrorOrThrowException(final JsonNode json, final URL query) throws APIServerException {
        // Only the presence of a top-level "error" key decides, whatever its value. Missing
        // sub-fields fall back to "" and 0.
        if (json.has("error")) {
            /* Parse the error. */
            JsonNode errorNode = json.get("error");
            /* Get the error detail code if there was such one. */
            String errorDetail = errorNode.has("errorDetail") ? errorNode.get("errorDetail").asText("") : "";
            /* Get the HTTP status as error code. */
            int errorCode = errorNode.has("code") ? errorNode.get("code").asInt(0) : 0;
            /* Get any details object if submitted beyond the 'error' node. */
            String userMessage = "";
            // Only the "android" entry of "details" becomes the user message, and other detail
            // entries are dropped.
            if (errorNode.has("details")) {
                JsonNode details = errorNode.get("details");
                if (details.has("android")) {
                    userMessage = details.get("android").asText("");
                }
            }
            /* Now we have full exception content to build. */
            throw new APIServerException(errorCode, errorDetail, userMessage, query);
        }
    }

    /**
     * Calls {@link #ensureNotErrorOrThrowException(JsonNode, URL)} with the {@code query} set to {@code null}.
     * 
     * @param json
     *            see {@link #ensureNotErrorOrThrowException(JsonNode, URL)} for more details
     */
    public static void ensureNotErrorOrThrowException(final JsonNode json) throws APIServerException {
        // Same check without a URL, so the thrown exception carries a null query.
        ensureNotErrorOrThrowException(json, null);
    }

    /**
     * Keeps the whole "details" object as a map instead of only the "android" text, and builds the
     * exception without a URL.
     */
    public static void ensureNotErrorOrThrowException(final JsonNode jsonNode, boolean throwAnyway) throws APIServerException {
        if (jsonNode.has("error")) {
            /* Parse the error. */
            JsonNode errorNode = jsonNode.get("error");
            /* Get the error detail code if there was such one. */
            String errorDetail = errorNode.has("errorDetail") ? errorNode.get("errorDetail").asText("") : "";
            /* Get any details the service would provide. */
            Map<String, Object> details = new HashMap<String, Object>();
            if (errorNode.has("details")) {
                JsonNode detailsNode = errorNode.get("details");
                // A fresh mapper is used here, not the shared one. When "details" is absent the
                // map stays empty rather than null.
                details = new ObjectMapper().convertValue(detailsNode, Map.class);
            }
            /* Get the HTTP status as error code. */
            int errorCode = errorNode.has("code") ? errorNode.get("code").asInt(0) : 0;
            /* Now we have full exception content to build. */
            throw new APIServerException(errorCode, errorDetail, details);
        }
    }

    /**
     * Null means the request has no own session and defers to the default passed to getSession.
     */
    private final Session mSession;
    /**
     * The <i>HTTP</i> method to use.
     */
    private final String  mMethod;

    /**
     * Extra context information associated with this request.
     */
    private Bundle        mUserInfo = new Bundle();

    /**
     * Creates a standard API request using the method parameter and no session.
     * 
     * @param method
     *            The HTTP method to use by this request.
     */
    protected AbstractAPIRequest(final String method) {
        this(method, null);
    }

    /**
     * Creates a standard API request using the method parameter and the session to use. The session can be set to {@code null}
     * in case of requests that target the server session.
     * 
     * @param method
     *            The HTTP method to use by this request.
     * @param session
     *            The session to use or {@code null} in case of server session.
     */
    protected AbstractAPIRequest(final String method, final Session session) {
        mMethod = method;
        mSession = session;
    }

    @Override
    public final String getHttpMethod() {
        return mMethod;
    }

    /**
     * If the {@link #mSession} is set this method ignores the parameter.
     * 
     * @param session
     *            The session to use.
     */
    @Override
    public Session getSession(final Session session) {
        // A session given at construction always wins. The argument is only a fallback and may
        // itself be null.
        return null != mSession ? mSession : session;
    }

    /**
     * Inserts a (key,value) pair only if the value argument is not {@code null}.
     * 
     * @param params
     *            The {@link HashMap} instance to add the pair.[s] to
     * @param key
     *            The {@code key} to add
     * @param value
     *            The {@code value} to add
     */
    protected void insertIfNotNull(final HashMap<String, String> params, final String key, String value) {
        // Null values are skipped rather than stored, so the key stays absent. A non-null value
        // replaces any earlier one for the key.
        if (null != value) {
            params.put(key, value);
        }
    }

    /**
     * @return The {@link #mUserInfo} associated with this instance.
     */
    @Override
    public Bundle getUserInfo() {
        // The live bundle is returned, not a copy, so callers' changes stay attached to this
        // request.
        return mUserInfo;
    }

    /**
     * By default this does not add any parameters, you have to @Override this method to add some.
     * 
     * @return {@code null} except for implementations that overrides this method.
     */
    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }

    /**
     * By default this does not add any request body, you have to @Override this method to add one.
     * 
     * @return {@code null} except for implementations that overrides this method.
     */
    @Override
    public RequestBody getRequestBody() {
        return null;
    }

}
