/*
 * Fetches the list of workout plan programs with a GET request to a fixed path and turns the JSON
 * reply into DataProgram objects. parseResponse reads the whole body as a tree and lets the base
 * class check for an error reply. It then maps the "data" array, and any I/O or parse failure
 * comes out as an APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * API request fetching workout plan programs.
 *
 */
public final class WorkoutPlanProgramsRequest extends AbstractAPIRequest<List<DataProgram>> {


    public WorkoutPlanProgramsRequest()
    {
        super("GET");
    }

    @Override
    public List<DataProgram> parseResponse(InputStream inputStream) throws APIException {
        List<DataProgram> programs = null;
        ObjectMapper objectMapper = getSharedObjectMapper();
        try
        {
            JsonNode responseNode = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(responseNode);
            JsonNode dataProgramsNode = responseNode.get("data");
            if (dataProgramsNode != null)
            {

                // The data is converted as an array and wrapped by Arrays.asList, so the returned
                // list is fixed-size: adding or removing entries throws.
                DataProgram[] programsArray = objectMapper.treeToValue(dataProgramsNode, DataProgram[].class);
                if (programsArray != null)
                {
                    programs = Arrays.asList(programsArray);
                } else
                {
                    programs = Collections.emptyList();
                }
            }
        } catch (IOException e)
        {
            throw new APIException(e);
        }
        // This is null when the reply has no "data" field, unlike the empty list used when the
        // conversion yields null.
        return programs;
    }

    @Override
    public String getEncodedPath() {
        return "programs/v1/programs";
    }
}
