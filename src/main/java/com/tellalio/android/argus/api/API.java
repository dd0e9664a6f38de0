/*
 * Sends HTTP calls described by APIRequest objects through one shared OkHttp client held by a
 * lazily created singleton, then hands each response to the request's own parser. callRequest
 * picks the server URI and attaches session headers only for the configured server or a listed
 * internal domain. It turns parameters into a form body or a query string, executes the call on
 * the calling thread, logs summary lines, and parses the stream of any 2xx status from 200 to 206.
 * The asyncCallRequest overloads queue the same call on the shared executor and post the outcome
 * to a Handler. The constructor builds the client once; toggling GZIP replaces it, and
 * setServerUri changes the base URI for later calls.
 */
package com.tellalio.android.argus.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.interceptors.FillCommonRequestHeadersInterceptor;
import com.tellalio.android.argus.api.interceptors.GZIPRequestInterceptor;
import com.tellalio.android.argus.api.interceptors.HtmlErrorBodyInterceptor;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.StackTraceService;
import com.tellalio.android.argus.utils.StackTraceServiceImpl;
import com.tellalio.android.argus.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Provides methods for api access.
 * see {@link APIRequest}
 * <code>
 * API.getInstance().callRequest(APIRequest<Object>)
 * </code>
 */
@Deprecated
public class API {

    private static final String LOG_TAG = "API";
    /**
     * Tag for verbose request and response summary lines, used only when no file logger exists.
     */
    private static final String NETWORK_LOG_TAG = "NETWORK";
    private static final String TAG = "API";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static API sInstance;
    /**
     * Host suffixes matched by areHeadersRequired; filled once in the static block below and only
     * read afterwards.
     */
    private static final ArrayList<String> INTERNAL_DOMAINS = new ArrayList<>();

    static {
        INTERNAL_DOMAINS.add(".tellalio-com.appspot.com");
        INTERNAL_DOMAINS.add("-tellalio-com.appspot.com");
        INTERNAL_DOMAINS.add(".tellalio.com");
        INTERNAL_DOMAINS.add("argusfitness.com");
        INTERNAL_DOMAINS.add("fitnessbuddy.com");
        INTERNAL_DOMAINS.add("instantheartrate.com");
        INTERNAL_DOMAINS.add("glucosebuddy.com");
        INTERNAL_DOMAINS.add("caloriemama.com");
        INTERNAL_DOMAINS.add("sleeptime.app");
    }

    /**
     * Compared case-insensitively with a URI scheme, so "HTTPS" also counts.
     */
    private static final String HTTPS = "https";

    private static String HTTP_HEADER_AUTHORIZATION = "Authorization";

    /**
     * Replaced as a whole when the GZIP interceptor is toggled; callers of getClient may still
     * hold the previous instance.
     */
    private OkHttpClient mClient;
    /**
     * Default base URI for callRequest and the exact-match target in areHeadersRequired;
     * initialised from a string resource and changeable through setServerUri.
     */
    private Uri mServerUri;
    /**
     * Shared by the async runners and by the OkHttp dispatcher built in createBuilder, so both
     * kinds of work draw on one pool.
     */
    public final ExecutorService mHTTPAsyncTasksExecutor;
    /**
     * Default target for async callbacks when the caller passes no Handler.
     */
    private final Handler mMainThreadHandler;
    /**
     * Null when the log file could not be created or set up; the summary methods then fall back to
     * Log.v, and the body-logging methods do nothing.
     */
    private final Logger mLogger;

    /**
     * Static OkHttp keys
     */
    final static String RESPONSE_SOURCE_OKHTTP = "OkHttp-Response-Source";
    final static String RESPONSE_SOURCE_ANDROID = "X-Android-Response-Source";

    /**
     * Timeout variables
     */
    private final static long DEFAULT_TIMEOUT = 60;
    /**
     * Timeouts in seconds: createBuilder uses 60 for connect and write and 120 for read.
     */
    private final static long READ_TIMEOUT = 120;

    private final RequestFactory requestFactory = new RequestFactoryImpl();
    /**
     * Guards the read-and-increment of mAPICallsCount, so two concurrent calls never get the same
     * sequence number.
     */
    private final Object mAPICallsCountLock = new Object();
    /**
     * A single instance is kept so the GZIP toggle methods can look it up and remove it from the
     * interceptor list.
     */
    private final GZIPRequestInterceptor mGZIPRequestInterceptor = new GZIPRequestInterceptor();
    private final StackTraceService stackTraceService = new StackTraceServiceImpl();
    /**
     * Sequence number printed as eight hex digits in log lines; past Integer.MAX_VALUE it wraps to
     * negative values, which %08X prints from 80000000 upward.
     */
    private volatile int mAPICallsCount = 0;

    /**
     * Order matters here: the executor must exist before createBuilder runs, because the
     * dispatcher is built around it.
     */
    private API() {
        File file = new LogsStorageServiceImpl().createNetworkLoggerFileIfNecessary();

        Logger logger = null;
        if(file != null) {
            logger = Logger.getLogger("com.tellalio.android.argus.api");
            try {
                // Keeps network lines out of the parent and root handlers, so they reach only the
                // file handler added below.
                logger.setUseParentHandlers(false);
                try {
                    // A mkdirs failure is only logged; if the directory is still missing, the
                    // FileHandler constructor throws and the outer catch drops the logger.
                    file.getParentFile().mkdirs();
                } catch(Throwable ignore) {
                    Log.e(TAG, ignore);
                }
                // Without write-storage permission, the logger stays non-null but has no handler,
                // so summary lines go to neither the file nor Log.v.
                if(PermissionsHandler.hasPermissionAlready(Permission.WRITE_STORAGE, AppContextProvider.getContext())) {
                    // Opened in append mode, so earlier contents of the log file are kept.
                    FileHandler handler = new FileHandler(file.getAbsolutePath(), true);
                    handler.setFormatter(new SimpleFormatter());
                    logger.addHandler(handler);
                }
            } catch(Throwable t) {
                Log.e(TAG, "Could not create logger!", t);
                // Any setup failure sets the logger to null, so verbose summaries go to Log.v
                // instead.
                logger = null;
            }
        }
        mLogger = logger;

        // The base URI comes from a string resource, while getUserProfilePictureUrl reads its base
        // from SecretSettingsPreferences instead.
        mServerUri = Uri.parse(AppContextProvider.getContext().getString(R.string.API_SERVER));

        mHTTPAsyncTasksExecutor = new ThreadExecutor();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mClient = createBuilder().build();
    }

    /**
     * Method to get class instance in singleton fashion
     * @return - method returns singleton instance of the class
     */
    public static API getInstance() {
        if (sInstance == null) {
            synchronized (API.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null)
                    sInstance = new API();
            }
        }
        return sInstance;
    }

    /**
     *
     * @param userId - id of the user
     * @param imageSizePixels <=0 - means dont set size
     */
    public static final Uri getUserProfilePictureUrl(String userId, int imageSizePixels) {
        // Uses the preferences' server URI rather than mServerUri, so setServerUri does not affect
        // this URL.
        Uri uri = SecretSettingsPreferences.getInstance(AppContextProvider.getContext()).getServerUri();
        Uri.Builder builder = uri.buildUpon();
        try {
            builder.appendEncodedPath("v2/users").appendPath(userId).appendPath("picture");
            if(imageSizePixels > 0) {
                builder.appendQueryParameter("size", String.valueOf(imageSizePixels));
            }
        } catch(Throwable t) {
            // On failure the builder is returned with whatever it holds so far.
            Log.e(TAG, "Could not encode user id", t);
        }
        return builder.build();
    }

    /**
     * Writes headers as H{name=value;...}; null or empty headers produce just "H{}".
     */
    private static void appendHeaders(StringBuilder builder, Headers headers) {
        builder.append("H{");
        int len = headers != null ? headers.size() : 0;
        if(len > 0) {
            for(int i = 0; i < len; i++) {
                builder.append(headers.name(i));
                builder.append('=');
                builder.append(headers.value(i));
                builder.append(';');
            }
        }
        builder.append('}');
    }

    private static boolean APIRequest(Logger logger, final int n, Request request) {
        boolean isBodyInLogs = false; // Flag to check if we have to print body or not
        if (Log.isLevelLoggable(Log.LOG_LEVEL_VERBOSE) && (request != null)) {
            StringBuilder builder = new StringBuilder();
            builder.append('[').append(request.method()).append(']').append(' ');
            builder.append(request.url().toString()).append(' ');
            appendHeaders(builder, request.headers());
            RequestBody body = request.body();
            if (body != null) {
                // Stays -1 when contentLength throws; OkHttp also reports -1 when the length is
                // unknown.
                long bodyLen = -1L;
                try {
                    bodyLen = body.contentLength();
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }
                MediaType type = body.contentType();
                // A body without a content type adds no B[...] section and leaves the result
                // false.
                if (type != null) {
                    isBodyInLogs = shouldLogBody(type);
                    builder.append(" B[");
                    builder.append(type.type()).append('/')
                            .append(type.subtype()).append("](")
                            .append(bodyLen).append(')');
                }
            }

            // Locale.US keeps the hex formatting stable; for example, sequence number 42 becomes
            // 0000002A.
            String toLog = String.format(Locale.US, "[%08X](->): ", n) + builder.toString();
            if(logger != null) {
                logger.log(Level.INFO, toLog);
            } else {
                Log.v(NETWORK_LOG_TAG, toLog);
            }
        }
        return isBodyInLogs;
    }

    /**
     * Writes the full request body to the file logger, never to Log.v, by copying it into an okio
     * Buffer and decoding it with the declared charset or the platform default.
     */
    private static boolean APIRequestBody(Logger logger, final int n, Request request) {
        if(logger != null && request != null) {
            StringBuilder builder = new StringBuilder();
            RequestBody body = request.body();
            if (body != null) {
                MediaType type = body.contentType();
                Buffer buffer = null;
                ByteArrayOutputStream outputStream = null;
                try {
                    buffer = new Buffer();
                    body.writeTo(buffer);
                    // The buffer size is cast to int only for the initial capacity of the copy.
                    outputStream = new ByteArrayOutputStream((int) buffer.size());
                    buffer.writeTo(outputStream);
                    // A body with no content type throws here; the exception is caught, and the
                    // BODY line is logged empty.
                    builder.append(type.charset() != null ? outputStream.toString(type.charset().name()) : outputStream.toString());
                } catch (Throwable t) {
                    Log.e(TAG, "Exception in networking", t);
                } finally {
                    if (buffer != null) {
                        buffer.close();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            // Nothing to do there
                        }
                    }
                }
            }
            String toLog = String.format(Locale.US, "[%08X](->)[BODY]\n", n) + builder.toString();
            logger.log(Level.INFO, toLog);
        }
        return false;
    }

    /**
     * Response counterpart of the request summary, with the status code padded to three digits and
     * the arrow reversed, for example "[0000002A](<-): [404] Not Found H{...}".
     */
    private static boolean APIResponse(Logger logger, final int n, Response response) {
        boolean isBodyInLogs = false; // Flag to check if we have to print body or not
        if (Log.isLevelLoggable(Log.LOG_LEVEL_VERBOSE) && (response != null)) {
            StringBuilder builder = new StringBuilder();
            builder.append('[').append(String.format(Locale.US, "%03d", response.code())).append(']').append(' ');
            builder.append(response.message()).append(' ');
            appendHeaders(builder, response.headers());
            ResponseBody body = response.body();
            if (body != null) {
                MediaType type = body.contentType();
                if (type != null) {
                    isBodyInLogs = shouldLogBody(type);
                    long bodyLen = -1L;
                    try {
                        // Unlike the request side, the content length is read only when a media
                        // type is present.
                        bodyLen = body.contentLength();
                    } catch (Throwable t) {
                        Log.e(TAG, t);
                    }
                    builder.append(" B[");
                    builder.append(type.type()).append('/')
                            .append(type.subtype()).append("](")
                            .append(bodyLen).append(')');
                }
            }

            String toLog = String.format(Locale.US, "[%08X](<-): ", n) + builder.toString();
            if(logger != null) {
                logger.log(Level.INFO, toLog);
            } else {
                Log.v(NETWORK_LOG_TAG, toLog);
            }
        }
        return isBodyInLogs;
    }

    private static boolean shouldLogBody(MediaType mediaType) {
        return "text".equals(mediaType.type())
                || ("application".equals(mediaType.type()) && ("json".equals(mediaType.subtype())
                || "xml".equals(mediaType.subtype())
                || "x-www-form-urlencoded".equals(mediaType.subtype())));
    }

    /**
     * Decodes the bytes the caller supplies, not the response stream, and writes them to the file
     * logger.
     */
    private static boolean APIResponseBody(Logger logger, final int n, Response response, byte[] bytes) {
        if(logger != null && response != null) {
            StringBuilder builder = new StringBuilder();
            ResponseBody body = response.body();
            if (body != null) {
                MediaType type = body.contentType();
                try {
                    // Null bytes or a missing content type throw here; the exception is caught,
                    // and the BODY line is logged empty.
                    builder.append(type.charset() != null ? new String(bytes, type.charset()) : new String(bytes));
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }
            }
            String toLog = String.format(Locale.US, "[%08X](<-)[BODY]\n", n) + builder.toString();
            logger.log(Level.INFO, toLog);
        }
        return false;
    }

    /**
     * Adds a header with the URL-encoded value; on encoding failure an empty value is added.
     *
     * @param builder
     */
    public static void addHeader(Headers.Builder builder, String key, String value) {
        try {
            // URLEncoder applies form encoding, so "a b&c" is sent as "a+b%26c".
            builder.add(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this branch is reached only
            // if that guarantee fails.
            builder.add(key, "");
        }
    }

    /**
     * @param uri Uri to check
     * @return Returns true if we are allowed to send headers for that URI
     */
    public boolean areHeadersRequired(Uri uri) {
        // The authority includes any port and user info. A server URI with an explicit port only
        // matches the same port, and a host like "x.tellalio.com:8080" fails the suffix check below
        // because it ends with the port.
        String scheme = uri.getScheme();
        String host = uri.getAuthority();
        // The exact match against the configured server is tried first and needs both the scheme
        // and the authority to be equal, ignoring case.
        if(mServerUri != null
                && mServerUri.getScheme() != null
                && mServerUri.getAuthority() != null
                && mServerUri.getScheme().equalsIgnoreCase(scheme)
                && mServerUri.getAuthority().equalsIgnoreCase(host)) {
            return true;
        }
        // Only https hosts are matched by suffix. ".tellalio.com" matches subdomains but not
        // "tellalio.com" itself, while entries without a leading dot also match the bare domain.
        if(HTTPS.equalsIgnoreCase(scheme) && !TextUtils.isEmpty(host)) {
            // Lower-cased because the suffix entries are lower case and endsWith is
            // case-sensitive.
            host = host.toLowerCase();
            for(String ending : INTERNAL_DOMAINS) {
                // Entries starting with '.' or '-' match any host that ends with them. Other
                // entries need the whole host or a '.' just before the suffix: for an entry
                // "d.com", "d.com" and "x.d.com" match, but "xd.com" does not.
                if(host.endsWith(ending) && (ending.startsWith(".") || ending.startsWith("-")
                        || host.length() == ending.length()
                        || host.charAt(host.length() - ending.length() - 1) == '.')) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public and side-effect free on the singleton: each call returns a new builder with its own
     * dispatcher and connection pool, both built around the shared executor.
     */
    public OkHttpClient.Builder createBuilder() {
        Context ctx = AppContextProvider.getContext();

        // Create OKClient
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // The protocols are listed in order of preference for negotiation.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.SPDY_3);
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.HTTP_1_1);
        // CLEARTEXT is included alongside the TLS specs, so plain http URIs are allowed.
        builder
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .protocols(protocols)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        Dispatcher dispatcher = new Dispatcher(mHTTPAsyncTasksExecutor);
        // Caps concurrent calls per host at six; calls beyond that wait in the dispatcher queue.
        dispatcher.setMaxRequestsPerHost(6);
        builder.dispatcher(dispatcher);

        // Keeps up to ten idle connections and evicts each after five idle seconds.
        ConnectionPool pool = new ConnectionPool(10, 5, TimeUnit.SECONDS);
        builder.connectionPool(pool);

        // Headers fill
        FillCommonRequestHeadersInterceptor headersInterceptor = new FillCommonRequestHeadersInterceptor();
        // The network interceptor sees each real network response. Application interceptors run in
        // the order added, so the GZIP interceptor sees the headers that were already filled in.
        builder.addNetworkInterceptor(new HtmlErrorBodyInterceptor());
        builder.addInterceptor(headersInterceptor);

        // Override server request for GZIPing POST request body
        builder.addInterceptor(mGZIPRequestInterceptor);

        // Without a context, the client is built with no response cache.
        if (ctx != null) {
            // Set CacheDirectory:
            builder.cache(OkHttpCacheGenerator.createApiCache(ctx));
        } else {
            Log.e(TAG, "Warning, context object in API initialization is null!", new RuntimeException("Context is null when initializing API class"));
        }

        return builder;
    }

    public <T> T callRequest(APIRequest<T> request) throws APIException {
        // Uses the current mServerUri as the base.
        return callRequest(null, request);
    }
    /**
     * Executes provided APIRequest and returns it's result parsed by {@link APIRequest#parseResponse(InputStream)}
     * This method executes at the calling thread and if call to this method is concurrent, both call
     * requests which are passed to this method may be executed in parallel (depends on thread pool,
     * see {@link com.tellalio.android.argus.api.ThreadExecutor} for details on it)
     *
     * @param overrideServerUri - if not null - this URI is used as a server for the request
     *
     * @param request - {@link com.tellalio.android.argus.api.request.APIRequest} to be executed
     * @param <T> Defines return type for this call
     * @return Parsed response structure or null
     */
    public <T> T callRequest(Uri overrideServerUri, APIRequest<T> request) throws APIException {
        T requestResult = null;
        APIException toThrow = null;
        final int n;
        // Numbers each call so its request and response log lines can be paired.
        synchronized (mAPICallsCountLock) {
            n = mAPICallsCount;
            mAPICallsCount++;
        }

        try {
            Request.Builder requestBuilder = new Request.Builder();
            // mServerUri is read once here. If both it and the override are null, the
            // NullPointerException that follows is wrapped into an APIException.
            Uri builderUri = overrideServerUri != null ? overrideServerUri : mServerUri;
            Request.Builder commonRequestBuilder;
            // Session headers go only to the configured server or internal domains; other hosts
            // get the factory's common headers, built without a session.
            if(areHeadersRequired(builderUri)) {
                commonRequestBuilder = requestFactory.createCommonRequestBuilder(request.getSession(SessionController.getDefaultSession()), requestBuilder);
            } else {
                HeadersFactoryImpl headersFactory = new HeadersFactoryImpl();
                commonRequestBuilder = requestFactory.createCommonRequestBuilder(requestBuilder, headersFactory.create());
            }

            // The request's path is appended already encoded, so it is not escaped again.
            Uri.Builder uriBuilder = builderUri.buildUpon().appendEncodedPath(request.getEncodedPath());
            String method = request.getHttpMethod();
            final Map<String, String> additionalParams = request.getHttpParameters();
            RequestBody body = request.getRequestBody();
            // Parameter placement works like this: a POST, PUT or DELETE without its own body
            // sends the parameters as a form body. If there are no parameters, POST and PUT get a
            // "{}" JSON body while DELETE keeps a null body. Every other case, including a request
            // that supplies its own body, appends the parameters as query parameters; for example,
            // GET with q="a b" adds ?q=a%20b.
            if(body == null && ("POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method))) {
                if(additionalParams != null && additionalParams.size() > 0) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for(Map.Entry<String, String> entry : additionalParams.entrySet()) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                    body = formBuilder.build();
                } else if("POST".equals(method) || "PUT".equals(method)) {
                    // OkHttp's Request.Builder rejects POST and PUT with a null body, hence the
                    // empty JSON object.
                    body = RequestBody.create("{}", APIRequest.JSON_MEDIA_TYPE);
                }
            } else if(additionalParams != null) {
                for(Map.Entry<String, String> entry : additionalParams.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // Create request
            Request okRequest = commonRequestBuilder.url(uriBuilder.build().toString())
                    .method(method, body)
                    .build();
            // The summary is logged before execution, so a call that then fails still leaves its
            // request line.
            API.APIRequest(mLogger, n, okRequest);
            // Blocks the calling thread. mClient is read here, so a GZIP toggle affects only calls
            // that start afterwards.
            Response response = mClient.newCall(okRequest).execute();
            API.APIResponse(mLogger, n, response);

            InputStream responseBodyStream;
            responseBodyStream = response.body().byteStream();
            // Only 200 to 206 pass. For example, a 404 becomes APIServerException(404, "Not
            // Found") after the body stream is closed without being read.
            if (!isHTTPStatusCodePositive(response.code())) {
                printErrorLogAndClosStream(responseBodyStream);
                Log.w(TAG, "Response code: " + response.code() + " response message: " + response.message() + " stack trace " + stackTraceService.prettyPrintedStackTrace());
                toThrow = new APIServerException(response.code(), response.message());
                // The finally block throws toThrow
                return null;
            }

            try {
                // The parser gets the raw stream, which is closed in the finally block even if
                // parsing throws.
                requestResult = request.parseResponse(responseBodyStream);
            } finally {
                if(responseBodyStream != null) {
                    try {
                        responseBodyStream.close();
                    } catch (Throwable errorOnClose) {
                        Log.e(TAG, errorOnClose);
                    }
                }
            }
        } catch (APIException e) {
            Log.w(TAG, "Error while executing callRequest method!", e);
            toThrow = e;
        } catch (Throwable e) {
            Log.w(TAG, "Error while executing callRequest method!", e);
            toThrow = new APIException(e);
        } finally {
            // Every outcome passes through here: a stored exception is thrown; otherwise
            // requestResult is returned, which may be null if the parser returned null.
            if (toThrow != null) {
                throw toThrow;
            }
            return requestResult;
        }
    }

    /**
     * Only closes the stream and logs a failed close; the error body itself is never logged.
     */
    private void printErrorLogAndClosStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable errorOnClose) {
                Log.e(TAG, errorOnClose);
            }
        }
    }

    /**
     * Returns the current client, which changes after setServerGZIPContentEnabled.
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * For each async call, one of these methods is posted to the chosen Handler, so it runs on
     * that Handler's thread.
     */
    public interface OnAPIAsyncResponse<T> {
        void onAPIRequestFailure(APIRequest<T> request, APIException exception);

        void onAPIRequestSuccess(APIRequest<T> request, T result);
    }

    public interface OnAPIAsyncResponseWeak<T> extends OnAPIAsyncResponse<T> {
    }

    public <T> void asyncCallRequest(APIRequest<T> request, OnAPIAsyncResponse<T> callback) {
        // Uses the default server and delivers the callback on the main thread.
        asyncCallRequest(null, request, callback, mMainThreadHandler);
    }

    public <T> void asyncCallRequest(APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler customThread) {
        asyncCallRequest(null, request, callback, customThread);
    }

    public <T> void asyncCallRequest(Uri overrideServerUri, APIRequest<T> request, OnAPIAsyncResponse<T> callback) {
        asyncCallRequest(overrideServerUri, request, callback, mMainThreadHandler);
    }

    /**
     * If thread param is null -> callback is executed on the main thread
     */
    public <T> void asyncCallRequest(Uri overrideServerUri, APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler thread) {
        // A null Handler falls back to the main thread.
        if(thread == null) {
            thread = mMainThreadHandler;
        }
        AsyncHandlerRunner<T> runner = new AsyncHandlerRunner<>(overrideServerUri, request, callback, thread);
        // Returns at once; the call runs on the shared executor, which the OkHttp dispatcher also
        // uses.
        mHTTPAsyncTasksExecutor.execute(runner);
    }

    /**
     * Runs one synchronous callRequest on an executor thread and posts success or failure back to
     * the stored Handler.
     */
    private static class AsyncHandlerRunner<T> implements Runnable {
        private Uri mServerUri;
        private APIRequest<T> mRequest;
        private OnAPIAsyncResponse<T> mCallback;
        private Handler mHandler;

        AsyncHandlerRunner(Uri uri, APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler handler) {
            mServerUri = uri;
            mRequest = request;
            // The callback is stored only after passing through
            // OnAsyncCallResponseWrapper.wrapIfNeeded, so later invocations go to whatever that
            // returns.
            mCallback = OnAsyncCallResponseWrapper.wrapIfNeeded(callback);
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                // Goes through getInstance, which returns the same singleton that queued this
                // runner.
                T res = API.getInstance().callRequest(mServerUri, mRequest);
                mHandler.post(() -> mCallback.onAPIRequestSuccess(mRequest, res));
            } catch (APIException t) {
                mHandler.post(() -> mCallback.onAPIRequestFailure(mRequest, t));
            } catch (Throwable t) {
                // Any non-API throwable is wrapped, so the callback always gets an APIException.
                APIException ex = new APIException(t);
                mHandler.post(() -> mCallback.onAPIRequestFailure(mRequest, ex));
            }
        }
    }

    public Uri getServerUri() {
        return mServerUri;
    }

    public void setServerUri(Uri uri) {
        // Affects only calls that start afterwards, including the exact-match check in
        // areHeadersRequired.
        mServerUri = uri;
    }

    /**
     * Check if GZIP interceptor for POST request body is enabled
     */
    public boolean isServerGZIPContentEnabled() {
        // Checks whether the kept interceptor instance is in the current client's application
        // interceptor list.
        return mClient.interceptors().contains(mGZIPRequestInterceptor);
    }

    /**
     * Use this method to enable gzip of request body.
     *
     * @param enable - flag that represents user's desire to set automatic GZIP interceptor enabled or disabled
     */
    public void setServerGZIPContentEnabled(boolean enable) {
        // newBuilder copies the current configuration and shares the pool and dispatcher, so calls
        // already running on the old client continue.
        OkHttpClient.Builder builder = mClient.newBuilder();
        if (enable) {
            mClient = builder.addInterceptor(mGZIPRequestInterceptor).build();
        } else {
            // Removes the first element that equals the kept instance from the builder's mutable
            // interceptor list.
            builder.interceptors().remove(mGZIPRequestInterceptor);
            mClient = builder.build();
        }
    }

    public static boolean isHTTPStatusCodePositive(int statusCode) {
        // Inclusive range, so 200 and 206 pass while 207 or 304 give false.
        return statusCode >= 200 && statusCode <= 206;
    }

    /**
     * Passes reads through to the wrapped stream and copies every byte returned into an in-memory
     * buffer for later inspection.
     */
    private static class LoggingInputStream extends InputStream {
        private InputStream mWrappedInputStream;
        private ByteArrayOutputStream mOutputStream;

        public LoggingInputStream(InputStream wrappedInputStream) {
            mWrappedInputStream = wrappedInputStream;
            mOutputStream = new ByteArrayOutputStream(2048);
        }
        @Override
        public int available() throws IOException {
            return mWrappedInputStream.available();
        }

        @Override
        public void close() throws IOException {
            mWrappedInputStream.close();
            mOutputStream.close();
        }

        @Override
        public void mark(int readlimit) {
            mWrappedInputStream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return mWrappedInputStream.markSupported();
        }

        @Override
        public int read() throws IOException {
            int res = mWrappedInputStream.read();
            // The end-of-stream value -1 is not recorded.
            if(res >= 0 && res <= 255) {
                mOutputStream.write(res);
            }
            return res;
        }

        @Override
        public int read(byte[] b) throws IOException {
            int res = mWrappedInputStream.read(b);
            // Reads that return 0 or -1 add nothing to the copy.
            if(res > 0) {
                mOutputStream.write(b, 0, res);
            }
            return res;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int res = mWrappedInputStream.read(b, off, len);
            if(res > 0) {
                // Copies from off, where the wrapped stream placed the bytes, not from index 0.
                mOutputStream.write(b, off, res);
            }
            return res;
        }

        @Override
        public synchronized void reset() throws IOException {
            // Clears the whole copy rather than rewinding it to the mark, so afterwards it holds
            // only bytes read since the reset.
            mWrappedInputStream.reset();
            mOutputStream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Skipping is refused so no byte can bypass the copy.
            throw new UnsupportedOperationException();
        }

        public ByteArrayOutputStream getLoggingOutputStream() {
            // Returns the live buffer, so later reads keep adding to what the caller holds.
            return mOutputStream;
        }
    }
}
