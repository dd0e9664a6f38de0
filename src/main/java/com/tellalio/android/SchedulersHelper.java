/*
 * Supplies reusable RxJava transformers, applied with compose, that subscribe upstream on a
 * background scheduler and deliver results on the Android main thread. The io variants use the I/O
 * scheduler, meant for blocking work. The computing variants use the computation scheduler, meant
 * for CPU-bound work. Each call returns a new lambda, and the element type passes through
 * unchanged.
 */
package com.tellalio.android;

import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Helper for RX operation set
 */

public class SchedulersHelper {

    /**
     * subscribeOn moves the subscription and source work to the background, while observeOn moves
     * only downstream notifications. As a result, success and error callbacks run on the main
     * thread.
     */
    public static <T> SingleTransformer<T, T> ioSingle() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer ioCompletable() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> computingSingle() {
        return upstream -> upstream
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> computingMaybe() {
        return upstream -> upstream
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> ioMaybe() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> computingObservable() {
        return upstream -> upstream
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
