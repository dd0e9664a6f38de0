/*
 * Process-wide store of calorie values keyed by check-in id, with the time each value was written,
 * shared through getInstance. Writers call cache, which notifies registered observers with that
 * check-in when the id was not cached before or the new value is higher. Readers use hasCached and
 * tryGet, and call isStale to decide whether to recompute. Each observer is notified with the
 * Looper it was registered with.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import android.os.Looper;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CaloriesCache {
    /**
     * Entries older than 5000 ms, i.e. five seconds, count as stale.
     */
    private static final long CACHE_TIMEOUT = 5000;

    private static final CaloriesCache instance = new CaloriesCache();

    private final LooperAwareObservable<List<ICheckIn>> observable = new LooperAwareObservable<List<ICheckIn>>();
    private final Map<String, Float> mCache = new HashMap<String, Float>();
    /**
     * Write time in milliseconds for each id, updated together with mCache on every write.
     */
    private final Map<String, Long> mCacheTimes = new HashMap<String, Long>();

    public static CaloriesCache getInstance() {
        return instance;
    }

    private CaloriesCache() {}

    public synchronized void cache(ICheckIn checkIn, float value) {
        Asserts.assertNotNull("checkIn", checkIn);

        final String id = checkIn.getId();
        // Worked out before the put, so it compares against the old value; e.g. with 200 cached,
        // writing 150 stores it without notifying, while writing 250 notifies.
        final boolean shouldNotify = !hasCached(id) || value > tryGet(id);
        mCache.put(id, value);
        mCacheTimes.put(id, System.currentTimeMillis());

        if (shouldNotify) {
            observable.notifyObservers(Collections.singletonList(checkIn));
        }
    }

    public Float tryGet(String id) {
        return mCache.get(id);
    }

    public boolean hasCached(String id) {
        return mCache.containsKey(id);
    }

    /**
     * Ids that were never cached count as stale, so callers recompute them.
     */
    public boolean isStale(String id) {
        if (!hasCached(id)) {
            return true;
        }

        return System.currentTimeMillis() - mCacheTimes.get(id) > CACHE_TIMEOUT;
    }

    public void addObserver(Observer<List<ICheckIn>> observer, Looper notifyWith) {
        Asserts.assertNotNull("observer", observer);
        observable.addObserver(observer, notifyWith);
    }

    public void deleteObserver(Observer<List<ICheckIn>> observer) {
        Asserts.assertNotNull("observer", observer);
        observable.deleteObserver(observer);
    }
}
