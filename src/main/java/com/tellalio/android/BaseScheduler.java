package com.tellalio.android;

import io.reactivex.Scheduler;

/**
 * The two schedulers a presenter needs: one for background work and the thread results are
 * delivered on. Tests pass their own.
 */
public interface BaseScheduler {

    Scheduler backgroundThread();

    Scheduler mainThread();
}
