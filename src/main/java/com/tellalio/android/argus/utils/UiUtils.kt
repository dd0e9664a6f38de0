/*
 * Gathers Android view and window helpers for recoloring, dp conversion, brief view locking,
 * fullscreen setup and display size. The display size comes from the context's display on API 30
 * and above, and from the app-wide WindowManager's default display below that.
 */
package com.tellalio.android.argus.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat

import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic
import kotlin.math.ceil

object UiUtils {

    @JvmStatic
    fun changeDrawableBackground(view: View, context: Context?, color: Int) {
        (view.background as? GradientDrawable)?.setColor(ContextCompat.getColor(context!!, color))
    }

    /**
     * Multiplies by the display density and rounds up, so at density 2.0 both 10.5dp and 10.2dp
     * (20.4) give 21.0.
     */
    @JvmStatic
    fun px(dp: Float) =
            ceil(dp * AppContextProvider.getContext().resources.displayMetrics.density)

    /**
     * Disables the view at once and re-enables it after time units, 1 second by default. The
     * caller must keep the returned Disposable, because disposing it early leaves the view
     * disabled.
     */
    @CheckReturnValue
    @JvmStatic
    @JvmOverloads
    fun temporaryLockView(view: View?, time: Int = 1, unit: TimeUnit = TimeUnit.SECONDS): Disposable {
        view!!.isEnabled = false
        return Observable.just(1)
                .delay(time.toLong(), unit)
                .computingObservable()
                .subscribe { view.isEnabled = true }
    }

    @JvmStatic
    fun setupFullscreen(activity: Activity) {
        // requestWindowFeature must run before the activity's content is set, so call this early
        // in setup.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupFullscreenWithTitle(activity)
    }

    @JvmStatic
    fun setupFullscreenWithTitle(activity: Activity) {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @JvmStatic
    fun getDisplaySize(context: Context?): Point {
        return UiUtils.getDisplaySize(getDisplay(context))
    }

    private fun getDisplaySize(display: Display?): Point {
        val size = Point()
        // A null display leaves the Point at 0,0.
        display?.getSize(size)
        return size
    }

    private fun getDisplay(context: Context?): Display? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            context!!.display
        else getWindowManager().defaultDisplay
    }

    private fun getWindowManager(): WindowManager {
        return AppContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
