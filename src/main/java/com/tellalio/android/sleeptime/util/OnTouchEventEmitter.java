/*
 * Turns press-and-hold on a view into repeated calls of an action. While a finger is down, an
 * RxJava interval runs the action on the UI thread once per period; on release or cancel the timer
 * is stopped and the finish callback runs. A tap shorter than one period still runs the action
 * once. The default period is 250 ms.
 */
package com.tellalio.android.sleeptime.util;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class OnTouchEventEmitter implements View.OnTouchListener{
    private static final String LOG_TAG = "Emitter";
    private Observable observable;
    private CustomSubscriber subscriber;
    private final long interval;
    private final TimeUnit mUnit;
    private final Runnable action;
    private final Runnable onFinish;
    private final Activity activity;
    /**
     * Holds the current timer subscription so that release can dispose it with clear.
     */
    private final CompositeDisposable subs = new CompositeDisposable();

    public OnTouchEventEmitter(long interval, TimeUnit mUnit,Runnable action,Runnable onFinish,Activity a){
        this.observable = Observable.empty();
        subscriber = createNew();
        this.interval = interval;
        this.mUnit = mUnit;
        this.action = action;
        this.onFinish = onFinish;
        this.activity = a;
    }
    public OnTouchEventEmitter(Runnable action,Runnable onFinish,Activity a){ this(250,TimeUnit.MILLISECONDS,action,onFinish,a);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(LOG_TAG,"Action Down");
                // The old subscriber is disposed before a new timer starts, so an earlier press
                // cannot keep driving the action.
                subscriber.dispose();
                // The first tick arrives after one full period, not at once.
                observable = Observable.interval(interval, mUnit).repeat();
                subscriber = createNew();
                observable.subscribe(subscriber);
                subs.add(subscriber);
                // Returning true claims the gesture so the view goes on delivering the later up
                // and cancel events here.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(LOG_TAG,"Up or Cancel event: "+event);
                // Example with 250 ms: held 600 ms gives ticks at 250 and 500 and no extra call;
                // held 100 ms gives no tick, so one call is made here.
                if(subscriber.emmitted == 0){
                    subscriber.onNext(System.currentTimeMillis());
                }
                subs.clear();
                onFinish.run();
                return true;
            default:
                Log.d(LOG_TAG,"Default event: "+event);
                return false;
        }
    }

    private CustomSubscriber createNew(){
        return new CustomSubscriber();
    }

    private class CustomSubscriber extends DisposableObserver<Long>{
        private long emmitted = 0;

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Long aLong) {
            com.tellalio.android.argus.utils.Log.d("Emmitted");
            activity.runOnUiThread(action);
            emmitted++;
        }

        @Override
        public void onComplete() {

        }
    }
}
