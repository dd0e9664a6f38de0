/*
 * Parses a JSON reply into a List<T>, either from an array under a named node or from the whole
 * reply as one object. The static factories choose the mode by which class they pass, and the
 * private constructor records that choice in forArray. parse first rejects replies that have a
 * top-level "error" object, then maps the rest, turning any IOException into APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResponseParser<T> {

    private final Class<T> regularClass;
    /**
     * The two factories set exactly one of regularClass and arrayClass, and forArray follows from
     * which one it is.
     */
    private final Class<T[]> arrayClass;
    private final boolean forArray;

    public static <T> ResponseParser<T> ofArray(Class<T[]> arrayClass) {
        return new ResponseParser<T>(null, arrayClass);
    }

    public static <T> ResponseParser<T> ofSingleObject(Class<T> regularClass) {
        return new ResponseParser<T>(regularClass, null);
    }

    private ResponseParser(Class<T> regularClass, Class<T[]> arrayClass) {
        this.regularClass = regularClass;
        this.arrayClass = arrayClass;
        forArray = arrayClass != null;
    }

    public List<T> parse(InputStream in, String mainNode) throws APIException {
        // The result stays this empty list when array mode finds no mainNode or the mapped array
        // is null.
        List<T> result = Collections.emptyList();
        try {
            final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            final JsonNode root = mapper.readTree(in);
            ensureNotErrorOrThrowException(root);
            if (forArray) {
                // A missing node is not an error here; the caller gets the empty list.
                if (!root.has(mainNode)) return result;
                T[] objects = mapper.treeToValue(root.get(mainNode), arrayClass);

                if (objects != null) {
                    // Arrays.asList gives a fixed-size view, so callers can replace elements but
                    // cannot add or remove them.
                    result = Arrays.asList(objects);
                }

            } else {
                // In single-object mode mainNode is ignored. The tree is written back to text and
                // read again as regularClass, then wrapped in an immutable one-element list.
                result = Collections.singletonList(mapper.readValue(root.toString(), regularClass));
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        return result;
    }

    /**
     * Turns {"error":{"code":...,"errorDetail":...}} into APIServerException. Missing fields
     * default to code 0 and an empty detail, so {"error":{}} throws with 0 and "".
     */
    private void ensureNotErrorOrThrowException(JsonNode root) throws APIServerException {
        if (root.has("error")) {
            final JsonNode errorNode = root.get("error");
            String detail = errorNode.has("errorDetail") ? errorNode.get("errorDetail").asText("") : "";
            int code = errorNode.has("code") ? errorNode.get("code").asInt(0) : 0;
            throw new APIServerException(code, detail);
        }
    }
}
