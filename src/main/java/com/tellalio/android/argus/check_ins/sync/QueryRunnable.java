/*
 * Runs a query off the main thread and hands its result to a listener on a chosen looper, reusing
 * the same Runnable for both steps. The first run calls query() on the current worker thread,
 * stores the result, switches to delivery mode and posts itself to a Handler on the looper. The
 * second run, on that looper, passes the result to the listener and then drops both references.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;

import java.io.Closeable;
import java.io.IOException;

abstract class QueryRunnable<T> implements Runnable {

    private static final String LOG_TAG = "QueryRunanble";

    private CheckInsSyncService.OnQueryResultsListener<T> mOnQueryResultsListener;
    private final Looper looper;
    private boolean deliveryMode;
    private T queryResult;

    /**
     * Delivers on the looper of the constructing thread; if that thread has no looper, the
     * two-argument constructor falls back to the main looper.
     */
    QueryRunnable(CheckInsSyncService.OnQueryResultsListener<T> listener) {
        this(listener, Looper.myLooper());

    }

    QueryRunnable(CheckInsSyncService.OnQueryResultsListener<T> listener, Looper looper) {
        mOnQueryResultsListener = listener;
        this.looper = looper == null ? Looper.getMainLooper() : looper;
    }

    @Override
    public void run() {
        if (deliveryMode) {
            if (mOnQueryResultsListener != null) {
                try {
                    if (queryResult != null) {
                        mOnQueryResultsListener.onQueryResults(queryResult);
                    } else {
                        // A null result from query() ends up here, so the listener is not called
                        // and the failure is only logged.
                        throw new RuntimeException("Despite working in delivery mode, the results weren't there.");
                    }
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not deliver query results!", e);
                }
                // Clearing the listener makes any later run a no-op, because deliveryMode stays
                // true and the listener check then fails.
                queryResult = null;
                mOnQueryResultsListener = null;
            }
        } else {
            try {
                Asserts.assertTrue("This method cannot run on main thread!", (Thread.currentThread() != Looper.getMainLooper().getThread()));
                queryResult = query();
                deliveryMode = true;
                new Handler(looper).post(this);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not execute query!", e);
                // Closes a result that was already stored before the failure, for example when
                // posting to the Handler throws.
                if (queryResult instanceof Closeable) {
                    try {
                        ((Closeable) queryResult).close();
                    } catch (IOException e1) {
                        Log.e(LOG_TAG, e1);
                    }
                }
                queryResult = null;
            }
        }

    }

    abstract T query();
}
