package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.RequestFactoryImpl;
import com.tellalio.android.argus.authentication.SessionController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso downloader over OkHttp. Images from the app's own server are requested with the same
 * headers (session and device) as API calls, so protected images load; other hosts get none.
 */
public class TellalioDownloader implements Downloader {

    private static final String CACHE_DIR = "picasso-cache";
    private static final long CACHE_SIZE = 50L * 1024L * 1024L;

    private final OkHttpClient mClient;

    /**
     * A downloader with its own client and disk cache in the app's cache directory.
     */
    public TellalioDownloader(Context context) {
        this(new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), CACHE_DIR), CACHE_SIZE))
                .build());
    }

    public TellalioDownloader(OkHttpClient client) {
        mClient = client;
    }

    /**
     * The headers to send with a request for the URL: the API headers when the URL is on the
     * app's server, otherwise none.
     */
    public static Map<String, String> getHeaders(String url) {
        final Map<String, String> result = new HashMap<>();
        if (url == null || !API.getInstance().areHeadersRequired(Uri.parse(url))) {
            return result;
        }
        final Headers headers = new RequestFactoryImpl()
                .createCommonRequestBuilder(SessionController.getDefaultSession())
                .url(url)
                .build()
                .headers();
        for (String name : headers.names()) {
            result.put(name, headers.get(name));
        }
        return result;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        final String url = uri.toString();
        final Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : getHeaders(url).entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                builder.cacheControl(CacheControl.FORCE_CACHE);
            } else {
                final CacheControl.Builder cacheControl = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    cacheControl.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    cacheControl.noStore();
                }
                builder.cacheControl(cacheControl.build());
            }
        }
        final okhttp3.Response response = mClient.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        final ResponseBody body = response.body();
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        final Cache cache = mClient.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
                // Closing only releases the cache files; nothing else depends on it.
            }
        }
    }
}
