/*
 * Reads and writes named int and object values kept as one JSON object in a file, with one shared
 * provider per absolute path. The file is parsed on first access and kept in memory; the getters
 * read that copy. An Editor gathers changes, and apply merges them into the copy and writes the
 * whole object back. Reads, apply and the lazy load all lock the provider itself, so reads and
 * edits of one file do not interleave.
 */
package com.tellalio.android.argus.db.simple;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value properties persisted as one JSON object in a file, in the manner of
 * SharedPreferences: values are read from memory and written back to the file through an
 * {@link Editor}. One instance is kept per file.
 */
public final class PersistentPropertiesProvider {

    private static final String LOG_TAG = PersistentPropertiesProvider.class.getSimpleName();

    /**
     * Keyed by absolute path, so two File objects naming the same file share one instance and one
     * in-memory copy.
     */
    private static final Map<String, PersistentPropertiesProvider> INSTANCES = new HashMap<>();

    private final File file;
    /**
     * Null until the first load, and never null after it.
     */
    private ObjectNode properties;

    public static PersistentPropertiesProvider getInstance(File file) {
        synchronized (INSTANCES) {
            // Lookup and insertion happen under the map's lock, so concurrent first calls for one
            // path create only one provider.
            PersistentPropertiesProvider provider = INSTANCES.get(file.getAbsolutePath());
            if (provider == null) {
                provider = new PersistentPropertiesProvider(file);
                INSTANCES.put(file.getAbsolutePath(), provider);
            }
            return provider;
        }
    }

    private PersistentPropertiesProvider(File file) {
        this.file = file;
    }

    public synchronized int getInt(String key, int defaultValue) {
        JsonNode value = load().get(key);
        // A non-numeric value falls back to the default: a stored "5" string gives the default,
        // while a stored 3.7 gives 3 because Jackson's intValue truncates.
        return value != null && value.isNumber() ? value.intValue() : defaultValue;
    }

    public synchronized <T> T getObject(String key, Class<T> type, T defaultValue) {
        JsonNode value = load().get(key);
        // A missing key and an explicit JSON null both return the default.
        if (value == null || value.isNull()) {
            return defaultValue;
        }
        try {
            return mapper().treeToValue(value, type);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not read property " + key, e);
            // A value that cannot be converted to the type is logged and replaced by the default
            // rather than thrown.
            return defaultValue;
        }
    }

    public Editor edit() {
        return new Editor();
    }

    private synchronized ObjectNode load() {
        if (properties == null) {
            // Starts from an empty object, so a missing file, an unreadable file or a top-level
            // value that is not an object leaves properties empty, never null.
            properties = mapper().createObjectNode();
            if (file.isFile()) {
                try {
                    JsonNode stored = mapper().readTree(file);
                    if (stored instanceof ObjectNode) {
                        properties = (ObjectNode) stored;
                    }
                } catch (IOException e) {
                    // A read failure is not retried: properties is already set, so later calls
                    // keep the empty object.
                    Log.e(LOG_TAG, "Could not read " + file, e);
                }
            }
        }
        return properties;
    }

    private static ObjectMapper mapper() {
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /**
     * Collects changes; {@link #apply()} puts them in memory and writes the file.
     */
    public final class Editor {
        private final Map<String, JsonNode> changes = new HashMap<>();
        private boolean clear;

        public Editor putInt(String key, int value) {
            changes.put(key, mapper().getNodeFactory().numberNode(value));
            return this;
        }

        public Editor putObject(String key, Object value) {
            changes.put(key, mapper().valueToTree(value));
            return this;
        }

        public Editor clear() {
            // apply clears before adding the changes, so puts on this editor survive a clear
            // whether they were made before or after it.
            clear = true;
            return this;
        }

        public void apply() {
            synchronized (PersistentPropertiesProvider.this) {
                ObjectNode target = load();
                if (clear) {
                    target.removeAll();
                }
                // Adds this editor's values on top of what is in memory, replacing existing keys.
                target.setAll(changes);
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // Writes the whole object, not only the changes; if the write fails, the error
                    // is only logged and the in-memory values keep the changes.
                    mapper().writeValue(file, target);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not write " + file, e);
                }
            }
        }
    }
}
