package com.tellalio.android.argus;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Rx transformers of com.tellalio.android.SchedulersHelper (ioSingle, ioCompletable,
 * ioMaybe, computingSingle, computingMaybe, computingObservable), which it inherits, plus the
 * ones below. Apart from justComputingCompletable, results arrive on the Android main thread.
 */
public class SchedulersHelper extends com.tellalio.android.SchedulersHelper {

    public static CompletableTransformer computingCompletable() {
        return upstream -> upstream
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> ioObservable() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on the computation pool and also completes there, for work nobody waits on in the UI.
     */
    public static CompletableTransformer justComputingCompletable() {
        return upstream -> upstream.subscribeOn(Schedulers.computation());
    }
}
