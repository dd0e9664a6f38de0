/*
 * Uploads a food photo for recognition with a POST to v2/photos, and the foodrecognition=true
 * query is already part of the path. The body is a multipart form holding the image file, and the
 * JSON reply is bound to FoodRecognitionResult after the shared error check. getHttpParameters
 * returns null because the multipart body is the only payload. The photo Uri must name a local
 * file, since getRequestBody turns it into a java.io.File. Builder gathers the Uri and an optional
 * session for the two-argument constructor.
 */
package com.tellalio.android.argus.api.request;

import android.net.Uri;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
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

public class UploadFoodPhotoRequest extends AbstractAPIRequest<FoodRecognitionResult> {

    /**
     * Every photo part is labelled image/jpeg, whatever format the file actually has.
     */
    private static final MediaType MEDIA_TYPE_IMAGE_JPEG = MediaType.parse("image/jpeg");
    private Uri mPhotoUri;


    public UploadFoodPhotoRequest(final Uri photoUri) {
        this(null /* session */, photoUri);
    }

    public UploadFoodPhotoRequest(final Session session, final Uri photoUri) {
        super( "POST", session );
        this.mPhotoUri = photoUri;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }


    // region methods overriding AbstractAPIRequest base class
    @Override
    public String getEncodedPath() {
        return "v2/photos?foodrecognition=true";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // no http parameters for this request.
        return null;
    }

    @Override
    public RequestBody getRequestBody() {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        File file = new File(URI.create(mPhotoUri.toString()));
        // The form part is named image, and OkHttp reads the file only when the body is written
        // out, not at this point.
        builder.addPart( Headers.of( "Content-Disposition", "form-data; name=\"image\""),
                         RequestBody.create(MEDIA_TYPE_IMAGE_JPEG, file ));

        return builder.build();
    }

    @Override
    public FoodRecognitionResult parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException( json );
            return mapper.treeToValue( json, FoodRecognitionResult.class );
        }
        catch (final IOException e) {
            throw new APIException(e);
        }
    }
    // endregion

    // region public inner classes
    public static class Builder implements AbstractAPIRequest.Builder<FoodRecognitionResult> {
        private final Uri mPhotoUri;
        private Session mSession;

        public Builder(final Uri photoUri) {
            mPhotoUri = photoUri;
        }

        public Builder addSession(final Session session) {
            mSession = session;
            return this;
        }

        // region methods implementing the AbstractAPIRequest.Builder<FoodRecognitionResult> interface.
        @Override
        public UploadFoodPhotoRequest build() {
            return new UploadFoodPhotoRequest(mSession, mPhotoUri);
        }
        // endregion
    }
    // endregion
}
