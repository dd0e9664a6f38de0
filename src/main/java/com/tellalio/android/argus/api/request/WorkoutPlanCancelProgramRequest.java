/*
 * Cancels a workout schedule with a PUT to programs/v1/schedules/<scheduleId>/cancel and returns
 * whether the server reports it as cancelled. parseResponse runs the shared error check and then
 * reads the canceled field.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public final class WorkoutPlanCancelProgramRequest extends AbstractAPIRequest<Boolean> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/schedules/%s/cancel";

    private static final String TAG = WorkoutPlanCancelProgramRequest.class.getSimpleName();

    private String scheduleID;


    public WorkoutPlanCancelProgramRequest(final String scheduleId) {
        super( "PUT" );
        this.scheduleID = scheduleId;
        Log.v( TAG, "scheduleId " + scheduleId );
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded( ENCODED_PATH_FORMAT_FOR_USER, scheduleID );
    }

    @Override
    public RequestBody getRequestBody() {
        final String s = "{}";

        // OkHttp rejects a PUT without a body, so an empty JSON object is sent; the schedule id
        // already travels in the path.
        return RequestBody.create( JSON_MEDIA_TYPE, s );
    }

    @Override
    public Boolean parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree( response );
            ensureNotErrorOrThrowException( json );
            // A missing field gives false. asBoolean(false) maps true and "true" to true, so
            // {"canceled":"yes"} also gives false.
            if(json.has("canceled")){
                return json.get("canceled").asBoolean(false);
            }
            else{
                return false;
            }
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }
}
