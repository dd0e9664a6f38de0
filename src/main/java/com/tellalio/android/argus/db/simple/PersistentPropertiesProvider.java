package com.tellalio.android.argus.db.simple;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values kept in one Smile file, like SharedPreferences for objects: one shared instance per
 * file, read once and written back whole when an edit is applied.
 */
public class PersistentPropertiesProvider {

    private static final String LOG_TAG = "PersistentPropertiesProvider";

    private static final Map<String, PersistentPropertiesProvider> INSTANCES = new HashMap<>();

    private final File mFile;

    private ObjectNode mValues;

    private PersistentPropertiesProvider(File file) {
        mFile = file;
    }

    public static PersistentPropertiesProvider getInstance(File file) {
        synchronized (INSTANCES) {
            PersistentPropertiesProvider provider = INSTANCES.get(file.getAbsolutePath());
            if (provider == null) {
                provider = new PersistentPropertiesProvider(file);
                INSTANCES.put(file.getAbsolutePath(), provider);
            }
            return provider;
        }
    }

    private static ObjectMapper mapper() {
        return ObjectMapperProvider.getSharedSmileInstance();
    }

    /** The stored values, read from the file on first use; an empty or unreadable file holds none. */
    private synchronized ObjectNode values() {
        if (mValues == null) {
            JsonNode read = null;
            if (mFile.length() > 0) {
                try {
                    read = mapper().readTree(mFile);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not read properties from " + mFile, t);
                }
            }
            mValues = read instanceof ObjectNode ? (ObjectNode) read : mapper().createObjectNode();
        }
        return mValues;
    }

    public synchronized int getInt(String key, int defaultValue) {
        JsonNode value = values().get(key);
        return value != null && value.canConvertToInt() ? value.asInt() : defaultValue;
    }

    /** The value converted to the class, or the default when missing or not convertible. */
    public synchronized <T> T getObject(String key, Class<T> type, T defaultValue) {
        JsonNode value = values().get(key);
        if (value == null || value.isNull()) {
            return defaultValue;
        }
        try {
            return mapper().treeToValue(value, type);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not read property " + key, t);
            return defaultValue;
        }
    }

    public Editor edit() {
        return new Editor();
    }

    /** Collects changes; apply() makes them visible and writes the file. */
    public class Editor {
        private final Map<String, JsonNode> mChanges = new HashMap<>();
        private boolean mClear;

        public Editor putObject(String key, Object value) {
            mChanges.put(key, mapper().valueToTree(value));
            return this;
        }

        public Editor putInt(String key, int value) {
            mChanges.put(key, mapper().getNodeFactory().numberNode(value));
            return this;
        }

        public Editor clear() {
            mClear = true;
            return this;
        }

        public void apply() {
            synchronized (PersistentPropertiesProvider.this) {
                ObjectNode values = values();
                if (mClear) {
                    values.removeAll();
                }
                values.setAll(mChanges);
                try {
                    File parent = mFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    mapper().writeValue(mFile, values);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not write properties to " + mFile, t);
                }
            }
        }
    }
}
