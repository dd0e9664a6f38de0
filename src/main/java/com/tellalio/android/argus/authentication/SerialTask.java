/*
 * AsyncTask-like base whose execute runs doInBackground and then onPostExecute directly on the
 * calling thread, one after the other.
 */
package com.tellalio.android.argus.authentication;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class SerialTask<Params, Progress, Result> {
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void execute(Params... params) {
        // The result passes straight through with no thread switch.
        onPostExecute(doInBackground(params));
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        execute(params);
        return null;
    }
}
