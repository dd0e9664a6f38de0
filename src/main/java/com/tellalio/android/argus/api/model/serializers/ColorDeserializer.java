/*
 * Turns a JSON color string into an Android color int via Color.parseColor, adding a leading "#"
 * when it is missing, so "1E88E5" and "#1E88E5" parse to the same value. Input that parseColor
 * rejects with IllegalArgumentException yields a fixed fallback color. Any other failure is logged
 * and yields 0, and a null text yields null.
 */
package com.tellalio.android.argus.api.model.serializers;

import android.graphics.Color;

import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public final class ColorDeserializer extends JsonDeserializer<Integer> {

    private static final String LOG_TAG = "ColorDeserializer";

    @Override
    public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        Integer result = null;
        String text = jp.getText();
        if(text != null) {
            try {
                // Bare hex such as "ff0000" becomes "#ff0000"; color names also get the prefix, so
                // parseColor rejects them and they take the fallback branch.
                if (!text.startsWith("#")) {
                    text = "#" + text;
                }
                result = Color.parseColor(text);
            } catch (final IllegalArgumentException e) {
                result = Color.parseColor("#E53935");
            } catch (final Throwable t) {
                Log.e(LOG_TAG, "Could not parse color \"" + text + "\"! Only html color format is allowed.", t);
                result = 0;
            }
        }
        return result;
    }
}
