/*
 * Loads the events whose timestamp lies in a range on a background thread and returns them to an
 * IEventsCallback on the main thread. It uses the usual AsyncTask split between doInBackground and
 * onPostExecute.
 */
package com.tellalio.android.movementmonitor.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.tellalio.android.movementmonitor.callback.IEventsCallback;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementEventDao;

import java.util.List;

public class QueryEventsTask extends AsyncTask<Void, Void, List<MovementEvent>> {

    private final long start;
    private final long end;
    private final MovementEventDao eventDao;
    private final IEventsCallback callback;

    public static void queryEvents(MovementEventDao eventDao, long start, long end, IEventsCallback callback) {
        new QueryEventsTask(eventDao, start, end, callback).execute();
    }

    private QueryEventsTask(MovementEventDao eventDao, long start, long end, IEventsCallback callback) {
        this.eventDao = eventDao;
        this.start = start;
        this.end = end;
        this.callback = callback;
    }

    @Override
    protected List<MovementEvent> doInBackground(Void... voids) {
        // The range is half-open: with start 1000 and end 2000, an event at 1000 is included and
        // one at 2000 is not. Results come oldest first.
        return this.eventDao.queryBuilder()
                .where(MovementEventDao.Properties.Timestamp.ge(start),
                        MovementEventDao.Properties.Timestamp.lt(end))
                .orderAsc(MovementEventDao.Properties.Timestamp)
                .build()
                .list();
    }

    @Override
    protected void onPostExecute(List<MovementEvent> result) {
        // A RemoteException from the callback is swallowed, so the result is dropped without any
        // log entry.
        try {
            callback.onResult(result);
        } catch (RemoteException e) {
            // Failed to connect
        }
    }
}
