/*
 * Stores a SyncTimeScope in the SharedPreferences file named by prefsKey and reads it back. The
 * scope is kept as four keys: the before and after timestamps, the modified-after timestamp and a
 * can-load-more flag. get and set are synchronized on the instance, so one service object never
 * interleaves a read with a write. Calling set with null removes all four keys, so the next get
 * returns the defaults.
 */
package com.tellalio.android.argus.check_ins.sync

import android.content.Context

import com.tellalio.android.argus.utils.Log

class SyncTimeScopeService(private val context: Context, val prefsKey: String) {

  private val SHARED_PREFERENCES_BEFORE_TIMESTAMP_KEY = "beforeTimestamp"
  private val SHARED_PREFERENCES_AFTER_TIMESTAMP_KEY = "afterTimestamp"
  private val SHARED_PREFERENCES_MODIFIED_AFTER_TIMESTAMP_KEY = "modifiedAfter"
  private val SHARED_PREFERENCES_CAN_LOAD_MORE_KEY = "canLoadMore"

  @Synchronized
  fun get(): SyncTimeScope {
    val sharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE)

    // Missing timestamps fall back to the widest bounds, Long.MIN_VALUE for the two lower limits
    // and Long.MAX_VALUE for before, so a scope that was never saved covers all time.
    val modifiedAfterTimestamp = sharedPreferences.getLong(SHARED_PREFERENCES_MODIFIED_AFTER_TIMESTAMP_KEY, Long.MIN_VALUE)
    val afterTimestamp = sharedPreferences.getLong(SHARED_PREFERENCES_AFTER_TIMESTAMP_KEY, Long.MIN_VALUE)
    val beforeTimestamp = sharedPreferences.getLong(SHARED_PREFERENCES_BEFORE_TIMESTAMP_KEY, Long.MAX_VALUE)
    // A missing value (-1) counts as "can load more"
    val canLoadMore = sharedPreferences.getInt(SHARED_PREFERENCES_CAN_LOAD_MORE_KEY, -1) != 0

    // The constructor takes its arguments in the order before, after, modified-after,
    // can-load-more, which differs from the order in which they are read above.
    val syncTimeScope = SyncTimeScope(beforeTimestamp, afterTimestamp, modifiedAfterTimestamp, canLoadMore)
    Log.v("SyncTimeScope", "SyncTimeScope GET: $syncTimeScope")
    return syncTimeScope
  }

  @Synchronized
  fun set(syncTimeScope: SyncTimeScope?) {
    val sharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE)
    Log.v("SyncTimeScope", "SyncTimeScope SET: $syncTimeScope")

    val editor = sharedPreferences.edit()

    if (syncTimeScope != null) {
      editor.putLong(SHARED_PREFERENCES_MODIFIED_AFTER_TIMESTAMP_KEY, syncTimeScope.modifiedAfter)
      editor.putLong(SHARED_PREFERENCES_AFTER_TIMESTAMP_KEY, syncTimeScope.timestampAfter)
      editor.putLong(SHARED_PREFERENCES_BEFORE_TIMESTAMP_KEY, syncTimeScope.timestampBefore)
      // The flag is stored as an int, 1 or 0, and get treats only 0 as false, so a removed key
      // reads back as true.
      editor.putInt(SHARED_PREFERENCES_CAN_LOAD_MORE_KEY, if (syncTimeScope.canLoadOlder) 1 else 0)
    } else {
      editor.remove(SHARED_PREFERENCES_MODIFIED_AFTER_TIMESTAMP_KEY)
      editor.remove(SHARED_PREFERENCES_AFTER_TIMESTAMP_KEY)
      editor.remove(SHARED_PREFERENCES_BEFORE_TIMESTAMP_KEY)
      editor.remove(SHARED_PREFERENCES_CAN_LOAD_MORE_KEY)
    }

    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // later get in the same process already sees the new values.
    editor.apply()
  }
}
