/*
 * Loads activity definitions once per process from a bundled raw resource read with a shared Smile
 * object mapper, and serves them as a list or by a "type-subtype" key. The singleton's constructor
 * takes the only permit of a fair semaphore and starts parsing on the AsyncTask thread pool. The
 * permit is released only when parsing ends, so each public getter that acquires it blocks until
 * loading is done. Entries are wrapped lazily, so a definition is deserialized only when first
 * asked for: singly through getActivityForType, or all at once through getActivities.
 */
package com.tellalio.android.argus.check_ins.details;

import android.os.AsyncTask;
import android.os.Looper;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Lazy;
import com.tellalio.android.argus.utils.LazyJsonBasedObject;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ActivityDefinitionsProvider {
    private static final String TAG = ActivityDefinitionsProvider.class.getSimpleName();

    private static volatile ActivityDefinitionsProvider sInstance;

    private List<Lazy<ActivityDefinition>> activityDefinitions;
    private Map<String, Lazy<ActivityDefinition>> activityDefinitionsByType;
    private List<ActivityDefinition> deserializedActivityDefinitions;
    /**
     * The single permit serves as a "parsing done" gate and as mutual exclusion for lazy
     * deserialization; fairness hands it to waiting callers in arrival order.
     */
    private final Semaphore deserializationLock = new Semaphore(1, true);

    private ActivityDefinitionsProvider() {
        // Taken on the creating thread and released on the pool thread, which a Semaphore allows
        // unlike a lock; any getter called before parsing ends waits on it.
        deserializationLock.acquireUninterruptibly();

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            parse();
            deserializationLock.release();
        });
    }

    /**
     * Double-checked creation on the volatile field, so only one instance is built and the
     * resource is parsed once.
     */
    public static ActivityDefinitionsProvider getInstance() {
        if (sInstance == null) {
            synchronized (ActivityDefinitionsProvider.class) {
                if (sInstance == null) {
                    sInstance = new ActivityDefinitionsProvider();
                }
            }
        }
        return sInstance;
    }

    private void parse() {
        // Reading the resource is blocking I/O, so it must run off the main thread; the
        // constructor's pool task keeps to that.
        Asserts.assertFalse("This method should NOT be called on main thread!",
                Thread.currentThread() == Looper.getMainLooper().getThread());

        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        BufferedInputStream bufferedInputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = AppContextProvider.getContext().getResources().openRawResource(R.raw.activities2);
            bufferedInputStream = new BufferedInputStream(inputStream);
            JsonNode root = mapper.readTree(bufferedInputStream);
            // Sizes the list and map to the number of entries in the top-level node.
            int size = root.size();
            List<Lazy<ActivityDefinition>> activityList = new ArrayList<>(size);
            Map<String, Lazy<ActivityDefinition>> typeMap = new HashMap<>(size);
            Iterator<JsonNode> iterator = root.iterator();
            while (iterator.hasNext()) {
                JsonNode feedItem = iterator.next();
                LazyJsonBasedObject<ActivityDefinition> activity = new LazyJsonBasedObject<>(mapper, ActivityDefinition.class, feedItem);
                activityList.add(activity);
                String type = buildKey(feedItem);
                // A repeated key overwrites the earlier map entry, while the list keeps both.
                typeMap.put(type, activity);
            }
            activityDefinitions = Collections.unmodifiableList(activityList);
            activityDefinitionsByType = Collections.unmodifiableMap(typeMap);
        } catch (Throwable t) {
            Log.e(TAG, "ERROR! ", t);
            activityDefinitions = Collections.emptyList();
            activityDefinitionsByType = Collections.emptyMap();
        } finally {
            FileUtils.quietCloseStream(bufferedInputStream);
            FileUtils.quietCloseStream(inputStream);
        }
    }

    public ActivityDefinition getActivityForType(String type, String subtype) {
        deserializationLock.acquireUninterruptibly();
        // A "weather" type is looked up as key "date-Weather".
        if ("weather".equals(type)) {
            type = "date";
            subtype = "Weather";
        }
        Lazy<ActivityDefinition> activityDefinitionLazy = activityDefinitionsByType.get(buildKey(type, subtype));
        // get() deserializes the entry on first use, while the permit is held.
        ActivityDefinition result = activityDefinitionLazy != null ? activityDefinitionLazy.get() : null;
        deserializationLock.release();
        return result;
    }

    private void deserializeAllActivityDefinitions() {
        // The unlocked check skips the semaphore once the list exists; the second check stops a
        // caller that waited for the permit from building it again.
        if (deserializedActivityDefinitions == null) {
            deserializationLock.acquireUninterruptibly();
            if (deserializedActivityDefinitions == null) {
                List<ActivityDefinition> definitions = new ArrayList<>(activityDefinitions.size());
                for (Lazy<ActivityDefinition> lazyItem : activityDefinitions) {
                    definitions.add(lazyItem.get());
                }
                this.deserializedActivityDefinitions = Collections.unmodifiableList(definitions);
            }
            deserializationLock.release();
        }
    }

    public List<ActivityDefinition> getActivities() {
        deserializeAllActivityDefinitions();
        return deserializedActivityDefinitions;
    }

    public List<Lazy<ActivityDefinition>> getLazyActivities() {
        deserializationLock.acquireUninterruptibly();
        List<Lazy<ActivityDefinition>> result = activityDefinitions;
        deserializationLock.release();
        return result;
    }

    private String buildKey(JsonNode feedItem) {
        String type = feedItem.get("type").asText();
        JsonNode subtypeNode = feedItem.get("subtype");
        String subtype = subtypeNode != null ? subtypeNode.asText() : null;
        return buildKey(type, subtype);
    }

    /**
     * Example: ("date", "Weather") gives "date-Weather", while ("date", null) gives just "date".
     */
    private String buildKey(String type, String subtype) {
        return subtype != null ? type + "-" + subtype : type;
    }
}
