/*
 * Reads and writes JSON files with Jackson, with reads wrapped in an Observable that yields the
 * parsed value or nothing.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class JsonHelper {

    public <T> Observable<T> readJsonFromFile(String fileName, TypeReference<T> type) {
        // The file is opened and parsed only when a subscriber arrives. Jackson parse errors are
        // IOExceptions, so a missing or malformed file is logged and the stream completes empty
        // instead of failing.
        return Observable.create(emitter -> {
            // read JSON from a file
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileName);
                ObjectMapper mapper = new ObjectMapper();
                T obj = mapper.readValue(fis, type);
                emitter.onNext(obj);
            } catch (IOException e) {
                Log.d("JsonHelper", "Failed to read json: " + type.getType());
            } finally {
                emitter.onComplete();
                FileUtils.quietCloseStream(fis);
            }
        });
    }

    public void writeJsonToFile(String path, Object object) {
        BufferedWriter writer = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Serializing before opening the file means a serialization failure leaves an existing
            // file untouched; FileWriter replaces the file's contents. Failures are only printed,
            // so callers get no signal.
            String json = mapper.writeValueAsString(object);

            writer = new BufferedWriter(new FileWriter(path));
            writer.write(json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.quietCloseWriter(writer);
        }
    }
}
