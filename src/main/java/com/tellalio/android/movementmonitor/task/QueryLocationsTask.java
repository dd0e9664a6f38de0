/*
 * Loads the locations whose timestamp lies in a range on a background thread and delivers them to
 * an ILocationsCallback on the main thread. It follows the same AsyncTask pattern as the events
 * query.
 */
package com.tellalio.android.movementmonitor.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.tellalio.android.movementmonitor.model.MovementLocationDao;

import java.util.List;

public class QueryLocationsTask extends AsyncTask<Void, Void, List<MovementLocation>> {

    private final long start;
    private final long end;
    private final ILocationsCallback callback;
    private final MovementLocationDao locationDao;

    public static void queryLocations(MovementLocationDao locationDao, long start, long end, ILocationsCallback callback) {
        new QueryLocationsTask(locationDao, start, end, callback).execute();
    }

    private QueryLocationsTask(MovementLocationDao locationDao, long start, long end, ILocationsCallback callback) {
        this.locationDao = locationDao;
        this.start = start;
        this.end = end;
        this.callback = callback;
    }

    @Override
    protected List<MovementLocation> doInBackground(Void... voids) {
        // Half-open range ordered by ascending timestamp: start 1000 and end 2000 include a
        // location at 1000 but not one at 2000.
        return this.locationDao.queryBuilder()
                .where(MovementLocationDao.Properties.Timestamp.ge(start),
                        MovementLocationDao.Properties.Timestamp.lt(end))
                .orderAsc(MovementLocationDao.Properties.Timestamp)
                .build()
                .list();
    }

    @Override
    protected void onPostExecute(List<MovementLocation> result) {
        // Runs on the main thread after the query. A RemoteException is swallowed, so a failed
        // delivery leaves no trace.
        try {
            callback.onResult(result);
        } catch (RemoteException e) {
            // Failed to connect
        }
    }
}
