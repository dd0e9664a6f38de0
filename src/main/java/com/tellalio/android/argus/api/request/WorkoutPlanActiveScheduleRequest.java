/*
 * Fetches the active workout schedule with a GET to programs/v1/schedules/active and binds the
 * reply to WorkoutPlanActiveScheduleModel after the shared error check. It uses the one-argument
 * base constructor, so no session is passed, and its path has no v2 prefix, unlike most of the
 * requests here.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanActiveScheduleModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class WorkoutPlanActiveScheduleRequest extends AbstractAPIRequest<WorkoutPlanActiveScheduleModel> {

    public WorkoutPlanActiveScheduleRequest() {
        super( "GET" );
    }

    @Override
    public WorkoutPlanActiveScheduleModel parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            return mapper.treeToValue( json, WorkoutPlanActiveScheduleModel.class );
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
    	return "programs/v1/schedules/active";
    }

}
