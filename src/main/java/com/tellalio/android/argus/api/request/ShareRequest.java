package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.ShareResponse;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.RequestBody;

/**
 * Request used to share a checkin.
 */
public class ShareRequest extends AbstractAPIRequest<ShareResponse>
{
    // region private fields
    /**
     * The tag used to identify log statements.
     */
    private static final String TAG = ShareRequest.class.getSimpleName();

    // private fields for the shared checkin id.
    private String checkinId;
    // endregion

    // region constructors
    /**
     * Returns a new request instance to share the checkin represented by the
     * checkin id.
     * @param id The id of the checkin that we want to share.
     */
    public ShareRequest(final String id) {
        this( null /* session */,  id );
    }

    /**
     * Returns a new request instance to share the checkin represented by
     * the session and checkin id.
     * @param id The id of the checkin.
     */
    public ShareRequest(final Session session, final String id) {
        super( "POST", session );

        checkinId = id;
    }
    // endregion

    // region methods overriding AbstractAPIRequest base class.
    @Override
    public String getEncodedPath() {
        return "v2/share";
    }

    @Override
    public RequestBody getRequestBody() {
        RequestBody result = null;

        try {
            // create the json like this, but in a java way :)
            // { "checkin" : {
            //     "id" : "some_42" } }
            ObjectNode checkin = new ObjectNode(JsonNodeFactory.instance);
            // A null checkinId is written as a JSON null, not left out.
            checkin.put( "id", checkinId );
            ObjectNode json = new ObjectNode(JsonNodeFactory.instance);
            json.set( "checkin", checkin );

            String httpParameter = "json=";
            ObjectMapper sharedObjectMapper = getSharedObjectMapper();
            // Encoding keeps quotes, braces, ampersands and equals signs in the JSON from being
            // read as form syntax.
            String encodedJSON = URLEncoder.encode(sharedObjectMapper.writeValueAsString(json), "UTF-8");
            httpParameter = httpParameter.concat(encodedJSON);
            result = RequestBody.create( URL_ENCODED_X_WWW_FORM_MEDIA_TYPE, httpParameter );
        } catch (final Throwable t) {
            Log.e( TAG, "Could not create check in url encoded form representation!", t );
        }
        return result;
    }

    @Override
    public ShareResponse parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            return mapper.treeToValue( json, ShareResponse.class );
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }
    // endregion
}
