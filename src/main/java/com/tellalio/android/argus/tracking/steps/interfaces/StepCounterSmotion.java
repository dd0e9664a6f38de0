/*
 * Adapts the Smotion SDK pedometer to StepCounterInterface. The constructor creates a pedometer
 * whose callbacks run on the main looper, and isSupported runs the same initialization as a probe.
 * start runs once until stop; it registers the change listener with the pedometer, then calls
 * forceTrigger. forceTrigger reads the current pedometer info on a background scheduler, with a
 * five-second timeout. Pushed changes and forced reads share the same rules. A count of zero or a
 * missing listener means nothing is reported, and the time reported is mLastUpdateTime. stop
 * resets the running and registration flags, so a later start registers again.
 */
package com.tellalio.android.argus.tracking.steps.interfaces;

import android.content.Context;
import android.os.Looper;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.StepCounterInterface;
import com.tellalio.android.argus.utils.Log;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Step counter backed by the Samsung Motion SDK pedometer.
 *
 */
public class StepCounterSmotion implements StepCounterInterface {
    public static final String TAG = "StepCounterSmotion";
    /**
     * Makes repeated start calls no-ops until stop resets it.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    @Nullable
    private volatile OnStepCounterInterfaceChangedListener mOnStepCounterInterfaceChangedListener;
    /**
     * Wall-clock time stamped when a change arrives or a read is triggered, and reported as the
     * reading's time; a forced read reports the time of the trigger, not of delivery.
     */
    private long mLastUpdateTime;
    private SmotionPedometer.ChangeListener changeListener = new SmotionPedometer.ChangeListener() {
        @Override
        public void onChanged(SmotionPedometer.Info info) {
            logMethod("onChanged");
            mLastUpdateTime = System.currentTimeMillis();
            long count = info.getCount(0);
            Log.i(TAG, "[ChangeListener] Steps count since boot: " + count);
            // Copied into a local variable so that a concurrent stop, which nulls the field,
            // cannot change it between the null check and the call.
            OnStepCounterInterfaceChangedListener listener = mOnStepCounterInterfaceChangedListener;
            // Zero counts are dropped, the same rule the forced read uses.
            if (listener != null && count != 0) {
                listener.onStepCounterInterfaceChanged(StepCounterSmotion.this, mLastUpdateTime, count);
            }
        }
    };

    private SmotionPedometer mPedometer = null;
    /**
     * Tracks whether changeListener is registered with the pedometer, so a new start does not
     * register it twice.
     */
    private boolean mChangeListenerRegistered = false;

    public StepCounterSmotion(Context context) {
        Log.i(TAG, "Created smotion counter");
        if (mPedometer == null) {
            // createSmotion returns null when initialization fails, and that null is handed to
            // SmotionPedometer unchanged.
            mPedometer = new SmotionPedometer(Looper.getMainLooper(), createSmotion(context));
        }
    }

    public static boolean isSupported(Context context) {
        try {
            Smotion smotion = createSmotion(context);
            // Any throwable, including one escaping createSmotion, gives false; the feature
            // argument is passed as written.
            return smotion != null && smotion.isFeatureEnabled(1);
        } catch (Throwable throwable) {
            Log.e(TAG, "Smotion initialization failed", throwable);
            return false;
        }
    }

    private static Smotion createSmotion(Context context) {
        logMethod("createSmotion");
        Smotion sMotion = new Smotion();
        try {
            // Looks for the SContextManager platform class before initializing; if it is missing,
            // or one of the listed exceptions is thrown, the result is null, and other exceptions
            // go to the caller.
            Class.forName("android.hardware.scontext.SContextManager");
            sMotion.initialize(context);
        } catch (ClassNotFoundException | IllegalArgumentException | SsdkUnsupportedException | SecurityException e) {
            return null;
        }
        return sMotion;
    }

    private static void logMethod(String name) {
    }

    private static String getThreadName() {
        return Looper.myLooper() == Looper.getMainLooper() ? "Main Thread" : "NonManThread ";
    }

    @Override
    public void start(@Nullable OnStepCounterInterfaceChangedListener onStepCounterInterfaceChangedListener) {
        // An early return keeps the listener from the first start; a listener passed to a second
        // start is ignored.
        if (isRunning.get()) {
            return;
        }
        logMethod("start");
        Log.i(TAG, "started smotion counter");

        try {

            // The listener is set before the pedometer is registered, so the first change callback
            // can already report.
            mOnStepCounterInterfaceChangedListener = onStepCounterInterfaceChangedListener;
            isRunning.set(true);
            if (!mChangeListenerRegistered) {
                mPedometer.start(changeListener);
                mChangeListenerRegistered = true;
            }
            mLastUpdateTime = System.currentTimeMillis();
            // Asks for an immediate reading, so the listener gets a count without waiting for the
            // next change.
            forceTrigger();

        } catch (Throwable t) {
            Log.e(TAG, "Failed to start smotion pedometer", t);
        }
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void stop() {

        try {
            // The flags are cleared before calling mPedometer.stop, so even if that call throws,
            // the next start registers the change listener again.
            isRunning.set(false);
            mChangeListenerRegistered = false;
            mOnStepCounterInterfaceChangedListener = null;
            mPedometer.stop();
        } catch (Throwable e) {
            Log.d(TAG, "Failed to stop service");
        }
    }

    @Override
    public void forceTrigger() {
        logMethod("forceTrigger");
        mLastUpdateTime = System.currentTimeMillis();
        // Held only in this method, and cleared after a successful read to release the
        // subscription.
        CompositeDisposable disposable = new CompositeDisposable();
        // getInfo runs on the scheduler chosen by SchedulersHelper.computingMaybe; no result
        // within 5 seconds becomes an error, which the error callback logs.
        disposable.add(Maybe.create(getInfo())
                .compose(SchedulersHelper.computingMaybe())
                .timeout(5, TimeUnit.SECONDS)
                .subscribe(
                        info -> {
                            long count = info.getCount(0);
                            Log.i(TAG, "[Forced] Steps count since boot: " + count);
                            OnStepCounterInterfaceChangedListener listener = mOnStepCounterInterfaceChangedListener;
                            if (listener != null && count != 0) {
                                // mLastUpdateTime may already have been moved by a change callback
                                // that arrived after the trigger.
                                listener.onStepCounterInterfaceChanged(StepCounterSmotion.this, mLastUpdateTime, count);
                            }
                            disposable.clear();
                        },
                        e -> {
                            Log.e(TAG, "Failed to get Smotion info", e);
                        }));

    }

    private MaybeOnSubscribe<SmotionPedometer.Info> getInfo() {
        // Emits info only when the pedometer returns it; a Maybe ignores onComplete after
        // onSuccess, so a null info just completes empty and the success callback never runs.
        return emitter -> {
            SmotionPedometer.Info info = mPedometer.getInfo();
            if (info != null) {
                emitter.onSuccess(info);
            }
            emitter.onComplete();
        };
    }

    @Override
    public String getName() {
        return "SMotion";
    }
}
