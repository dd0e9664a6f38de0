/*
 * Sends a JPEG photo to "v2/photos" as a multipart form and maps the JSON reply to
 * PhotoUploadResponse. The photo comes either from a file URI or from an in-memory byte array.
 * Each constructor sets one source and nulls the other, and getRequestBody uses the URI when it is
 * set and the bytes otherwise. parseResponse checks the reply for a server error before mapping
 * it, and wraps any IOException in APIException. The nested Builder supports only the URI source,
 * with an optional session.
 */
package com.tellalio.android.argus.api.request;

import android.net.Uri;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PhotoUploadResponse;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PhotoUploadRequest extends AbstractAPIRequest<PhotoUploadResponse> {

    /**
     * Content type of the single "image" part, whether that part is built from a file or from
     * bytes.
     */
    private static final MediaType MEDIA_TYPE_IMAGE_JPEG = MediaType.parse("image/jpeg");

    private Uri mPhotoUri;
    private byte[] mByteStream;

    /**
     * Sessionless variant that passes a null session to the base class.
     */
    public PhotoUploadRequest(Uri photoUri) {
        this(null, photoUri);
    }

    public PhotoUploadRequest(Session session, Uri photoUri) {
        super("POST", session);
        mPhotoUri = photoUri;
        mByteStream = null;
    }

    public PhotoUploadRequest(Session session, byte[] byteStream) {
        super("POST", session);
        mByteStream = byteStream;
        mPhotoUri = null;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    @Override
    public String getEncodedPath() {
        return "v2/photos";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }

    @Override
    public RequestBody getRequestBody() {

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

        bodyBuilder.setType( MultipartBody.FORM );

        // Both branches add the same "image" form part and differ only in the source, so the
        // server sees the same field name either way.
        if (mPhotoUri != null) {
            // The Android Uri is turned into a java.net.URI so a File can be opened from it.
            // java.io.File(URI) accepts only an absolute "file:" URI and throws
            // IllegalArgumentException for anything else.
            File imageFile = new File(URI.create(mPhotoUri.toString()));

            bodyBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"image\""),
                    RequestBody.create(MEDIA_TYPE_IMAGE_JPEG, imageFile));
        }
        else
            bodyBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"image\""),
                    RequestBody.create(MEDIA_TYPE_IMAGE_JPEG, mByteStream));

        return bodyBuilder.build();
    }

    @Override
    public PhotoUploadResponse parseResponse(InputStream inputStream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(inputStream);
            // The error check runs on the parsed tree before mapping, so an error reply is raised
            // as an exception instead of being mapped.
            ensureNotErrorOrThrowException(root);
            return mapper.treeToValue(root, PhotoUploadResponse.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    /**
     * Builds only the URI-based request; the byte-array constructor is reached only by calling it
     * directly.
     */
    public static class Builder implements AbstractAPIRequest.Builder<PhotoUploadResponse> {

        private final Uri mPhotoUri;
        private Session mSession;

        public Builder(Uri uri) {
            mPhotoUri = uri;
        }

        /**
         * Optional. If it is never called, the request is built with a null session, the same as
         * the one-argument constructor.
         */
        public Builder addSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public PhotoUploadRequest build() {
            return new PhotoUploadRequest(mSession, mPhotoUri);
        }
    }
}
