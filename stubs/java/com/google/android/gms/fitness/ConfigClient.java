// Stand-in for Google Fit written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;

public class ConfigClient {
    ConfigClient() {
    }

    public Task<Void> disableFit() {
        return Unavailable.task();
    }
}
