/*
 * Loads the soundscape catalogue as a list of SoundscapeMusicData. It prefers JSON cached in
 * SoundscapesSettings and otherwise falls back to a blocking HTTP download, which also refreshes
 * that cache. Both sources are Observables built from callables, so nothing runs until the result
 * of getSoundscapes is subscribed to.
 */
package com.tellalio.android.sleeptime.service;

import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.api.model.SoundscapeMusicModel;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

public class SoundscapeDataService {

    private final SoundscapesSettings settings = new SoundscapesSettings();

    public static final String SOUNDSCAPES_ALL_URL = "https://cdn.example/cdn/sleeptime-soundscapes/soundscapes5.json";

    /**
     * Cached JSON that fails to parse is swallowed and yields nothing, which lets the network
     * branch run; a parse or I/O error in the network branch instead reaches the subscriber as
     * onError.
     */
    public Observable<List<SoundscapeMusicData>> getSoundscapes() {

        // concat subscribes in sequence, and take(1) stops after the first usable parsed JSON. A cache
        // hit therefore never requests the network, so the cache is not refreshed here. Nothing is
        // scheduled, so callers must subscribe off the main thread.
        return Observable.concat(
                getCachedSoundscapes()
                        .filter(soundscapesJson -> !TextUtils.isEmpty(soundscapesJson))
                        .concatMap(soundscapesJson -> Observable.fromCallable(() -> readObjectFromJson(soundscapesJson))
                                .onErrorResumeNext(Observable.<SoundscapeMusicModel>empty())),
                getNetworkSoundscapes()
                        .filter(soundscapesJson -> !TextUtils.isEmpty(soundscapesJson))
                        .map(this::readObjectFromJson))
                .filter(soundscapes -> soundscapes != null)
                .take(1)
                .map(soundscapeMusicModel -> soundscapeMusicModel.getData())
                ;

    }

    /**
     * Wraps the checked IOException in a RuntimeException so the parse can run inside map and
     * fromCallable; a new ObjectMapper is built on every call.
     */
    private SoundscapeMusicModel readObjectFromJson(String json) {
        try {
            return new ObjectMapper().readValue(json, SoundscapeMusicModel.class);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private Observable<String> getCachedSoundscapes() {
        // The cache is read at subscription time, not when this Observable is created.
        return Observable.fromCallable(() -> settings.getCachedSoundscapes());
    }

    private void saveSoundscapesToCache(String json) {
        settings.saveCachedSoundscapes(json);
    }

    private Observable<String> getNetworkSoundscapes() {
        return Observable.fromCallable(() -> {
            StringBuffer optionsStringBuffer = new StringBuffer();
            BufferedReader optionsReader = new BufferedReader(new InputStreamReader(
                    new URL(SOUNDSCAPES_ALL_URL).openStream()));
            try {
                String line = null;
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                while ((line = optionsReader.readLine()) != null) {
                    optionsStringBuffer.append(line);
                }
            } finally {
                // Closing in finally releases the stream even when reading fails.
                optionsReader.close();
            }

            String result = optionsStringBuffer.toString();
            // The raw body is cached before the caller parses it.
            saveSoundscapesToCache(result);
            return result;
        });
    }

    public static SoundscapeDataService newInstance() {
        return new SoundscapeDataService();
    }

}
