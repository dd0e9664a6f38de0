package com.tellalio.android.argus.utils.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class UiUtils {
    /**
     * Rounds up to a whole pixel but returns a float. Example: 10.3 dp at density 1.5 is 15.45,
     * which becomes 16.
     */
    public static float px( Context ctx, float dp )
    {
        Resources r = ctx.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = (dp * metrics.density) ;
        return (int)Math.ceil(px);
    }

    /**
     * Allow interaction of the View only once in the given time.
     * It will make View not interactive
     * @see com.tellalio.android.argus.utils.viewpagerindicator.UiUtils#temporaryLockView(View)
     */
    public static void temporaryLockView(View _viewToLock, int _time, TimeUnit _timeUnit)
    {
        _viewToLock.setEnabled(false);

        // The delay runs off the main thread, and re-enabling is moved to the main thread because
        // views must only be touched there.
        Observable.just(1)
                .delay(_time, _timeUnit)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(item -> {
                    if (_viewToLock != null)
                        _viewToLock.setEnabled(true);
                });
    }

    /**
     * Allow interaction of the View only once in sec.
     * It will make View not interactive
     * @see com.tellalio.android.argus.utils.viewpagerindicator.UiUtils#temporaryLockView(View, int, TimeUnit)
     */
    public static void temporaryLockView(View _viewToLock)
    {
        temporaryLockView(_viewToLock, 1, TimeUnit.SECONDS);
    }

    public static void setupFullscreen(Activity _activity)
    {
        // Window features must be requested before the content view is set, or Android throws.
        _activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
