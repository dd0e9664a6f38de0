/*
 * Queries "v2/places" with GET for places near a coordinate that match a text query, and returns
 * the "places" array as TaggablePlace objects. The coordinates and the query become the "ll" and
 * "query" parameters, and parsing is delegated to ResponseParser in array mode.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.utils.Asserts;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesRequest extends AbstractAPIRequest<List<TaggablePlace>> {

    private static final String NODE = "places";

    private static final String COORDINATES_PARAMETER = "ll";
    private static final String QUERY_PARAMETER = "query";

    private final double lattitude;
    private final double longitude;
    private final String query;

    public PlacesRequest(double latitude, double longitude, String query) {
        this(null, latitude, longitude, query);
    }

    public PlacesRequest(Session session, double lattitude, double longitude, String query) {
        super("GET", session);
        // The query is required, and the parameter name doubles as the assertion message. The
        // coordinates are primitives, so they cannot be null.
        Asserts.assertNotNull(QUERY_PARAMETER, query);
        this.lattitude = lattitude;
        this.longitude = longitude;
        this.query = query;
    }

    @Override
    public List<TaggablePlace> parseResponse(InputStream in) throws APIException {
        // A reply without a "places" node yields an empty list rather than an error.
        return ResponseParser.ofArray(TaggablePlace[].class).parse(in, NODE);
    }

    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(COORDINATES_PARAMETER, getCoordinatesParameter());
        parameters.put(QUERY_PARAMETER, query);
        return parameters;
    }

    private String getCoordinatesParameter() {
        // Joins the two values with a comma in Double's default string form, so 52.5 and 13.4 give
        // "52.5,13.4".
        return String.format("%s,%s", lattitude, longitude);
    }

    @Override
    public String toString() {
        // Reuses the same coordinate string that is sent to the server.
        return String.format("PlacesRequest{coordinates=%s, query='%s'}", getCoordinatesParameter(), query);
    }

    @Override
    public String getEncodedPath() {
        return "v2/places";
    }
}
