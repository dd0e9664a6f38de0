/*
 * Turns a JSON string into an android.net.Uri and gives relative forms a fixed app scheme.
 * "//host/p" becomes that scheme followed by "://host/p", "/p" becomes the scheme followed by
 * "://p", and any other string is parsed as given. Non-string tokens are skipped along with their
 * children and yield null. A string whose parsing throws also yields null, and the failure is
 * logged.
 */
package com.tellalio.android.argus.api.model.serializers;

import android.net.Uri;

import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public final class UriDeserializer extends JsonDeserializer<Uri> {

    private static final String LOG_TAG = "UriDeserializer";

    @Override
    public Uri deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        Uri result = null;
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
            final String value = jp.getText();
            try {
                if(value.startsWith("//")) {
                    result = Uri.parse("com.cyvoria.glucosebuddyfree:" + value);
                } else if(value.startsWith("/")) {
                    result = Uri.parse("com.cyvoria.glucosebuddyfree:/" + value);
                } else {
                    result = Uri.parse(value);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not deserialize value as uri \"" + value + "\"!", t);
            }
        } else {
            // skipChildren moves past a whole object or array so the parser is left at its end;
            // for scalar tokens it does nothing.
            jp.skipChildren();
        }
        return result;
    }

}
