/*
 * Requests data from the coaching_survey_onboarding endpoint and parses the JSON reply into a map
 * of string keys to arbitrary values. The path gains the questionnaire id only for a GET built
 * with a non-empty id; any other method or a missing id uses the bare path. parseResponse reads
 * the whole body into one string, prints it to standard output, then maps it with the shared
 * Jackson ObjectMapper.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class GetClientQuestionnaireRequest extends AbstractAPIRequest<HashMap< String, Object >> {
    private String ENCODED_PATH_FORMAT_FOR_USER = "/v2/data/coaching_survey_onboarding";
    private String mQuestionnaireId;
    /**
     * Kept so getEncodedPath can compare it; the superclass also receives it.
     */
    private String mMethod;

    public GetClientQuestionnaireRequest(String method) {
        super(method);
        mMethod = method;
    }

    public GetClientQuestionnaireRequest(String method, String questionnaireId) {
        super(method);
        mMethod = method;
        mQuestionnaireId = questionnaireId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEncodedPath() {
        // For example GET with id "q1" yields the base path followed by "/q1", while POST with the
        // same id yields the base path alone; mMethod is only compared when an id is set.
        if (mQuestionnaireId != null && mQuestionnaireId.length() > 0 && mMethod.equalsIgnoreCase("GET")) {
            return formatURLEncoded( ENCODED_PATH_FORMAT_FOR_USER + "/%s", mQuestionnaireId );
            }
        return ENCODED_PATH_FORMAT_FOR_USER;
        }

    /**
     * {@inheritDoc}
     */
    @Override
	public HashMap<String, Object> parseResponse(InputStream content) throws APIException {
		HashMap<String, Object> questionnaire = null;
		try {
			InputStreamReader in = new InputStreamReader(content);
			BufferedReader buff = new BufferedReader(in);
			String line;
			StringBuffer out = new StringBuffer();
			// readLine drops line terminators, so the lines are joined with no separator.
			do {
				line = buff.readLine();
				if (line != null)
					out.append(line);
			} while(line != null);

			System.out.println(out.toString());

			// Jackson maps a JSON object to LinkedHashMap by default, a HashMap subclass, which is
			// why this cast holds for an object body; an IOException from reading or parsing is
			// wrapped in APIException.
			questionnaire = (HashMap<String, Object>) getSharedObjectMapper().readValue(out.toString(), new TypeReference< Map< String, Object > >() {});
		}
		catch ( IOException e ) {
			throw new APIException( e );
		}
		return questionnaire;
    
	}

}
