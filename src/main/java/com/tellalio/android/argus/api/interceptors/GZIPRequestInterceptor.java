/*
 * Runs as an OkHttp interceptor. intercept passes most requests through untouched; for a POST with
 * a body it rebuilds the request with a gzip header and the body wrapped by gzip(). The wrapper
 * compresses the original bytes while OkHttp writes them to the network.
 */
package com.tellalio.android.argus.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses POST request bodies with gzip and marks them "Content-Encoding: gzip". Other
 * methods, bodiless requests and bodies already encoded pass unchanged.
 */
public class GZIPRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // The Content-Encoding check keeps a body that is already encoded from being compressed a
        // second time.
        if (original.body() == null || !"POST".equals(original.method())
                || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        // newBuilder keeps the URL and the other headers, and method() keeps POST while swapping
        // in the compressing body.
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzip(original.body()))
                .build();
        return chain.proceed(compressed);
    }

    private static RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // The media type stays that of the original body; only the Content-Encoding header
                // tells the server that the bytes are gzip.
                return body.contentType();
            }

            // Returning -1 makes OkHttp send the body without a Content-Length header, using
            // chunked transfer encoding.
            @Override
            public long contentLength() {
                // Unknown until written.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing is required: it finishes the deflate stream and writes the gzip trailer,
                // and without it the server receives a truncated stream.
                gzipSink.close();
            }
        };
    }
}
