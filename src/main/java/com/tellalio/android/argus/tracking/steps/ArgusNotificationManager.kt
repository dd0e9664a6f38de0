/*
 * Builds and posts an ongoing step-counter notification and a sync notification, both under the
 * one id given at construction, and provides static helpers for channels, builders and a one-off
 * pairing alert. On Android O and later, construction creates a low-importance steps channel. Each
 * instance keeps a single NotificationCompat.Builder that every instance method reconfigures and
 * rebuilds. buildForegroundNotification reads today's step count from shared preferences, fills a
 * custom RemoteViews layout and draws a progress ring through progressBitmap, which lazily caches
 * its bitmap, canvas, rectangles and paints for later calls. A sync notification replaces the step
 * notification on screen because both use serviceId.
 */
package com.tellalio.android.argus.tracking.steps

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

class ArgusNotificationManager(
        private val context: Context,
        private val serviceId: Int) {

    private val notificationManager: NotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this builder
     * exists before the init block runs. Every notification from this instance comes from this one
     * builder, so settings left by an earlier build, such as icons or the content intent, carry
     * into later ones.
     */
    private val mNotificationBuilder: NotificationCompat.Builder = createNotificationBuilder(context, NOTIFICATION_CHANNEL_ID)
    private val secretSettings: SecretSettingsPreferences
    /**
     * Launcher drawable, loaded once by setupIcon and reused afterwards.
     */
    private var drawable: Drawable? = null

    init {
        val applicationContext = context.applicationContext
        secretSettings = SecretSettingsPreferences.getInstance(applicationContext)
        // On Android O and later a channel must exist before a notification can be posted on it;
        // older versions skip this step.
        createNotificationChannelIfApplicable(context, channelName, NOTIFICATION_CHANNEL_ID)
    }

    /**
     * Posts the notification in its counting state rather than its paused state.
     */
    fun showActiveStepsNotification(methodName: String?) {
        showStepsNotification(true, methodName)
    }

    /**
     * Posting again under the same serviceId updates the existing notification in place instead of
     * adding a second one.
     */
    fun showStepsNotification(serviceEnabled: Boolean, methodName: String?) {
        notificationManager.notify(serviceId, buildForegroundNotification(serviceEnabled, methodName))
    }

    /**
     * Returns the notification without posting it; showStepsNotification is the caller that posts
     * it. enabled chooses between the counting view, with ring and count, and the paused text.
     */
    fun buildForegroundNotification(enabled: Boolean, methodName: String?): Notification {
        setupIcon()

        mNotificationBuilder
                .setOngoing(true)
                .setTicker(null)

        // Today's count comes from this preferences file and key, which are written elsewhere;
        // when nothing is stored yet, 0 is shown.
        val sharedPreferences = context.getSharedPreferences(
                "StepCounterService", Context.MODE_PRIVATE)
        val todaysStepCount = sharedPreferences.getInt("STEPS_TODAY_COUNT_KEY", 0)
        val formattedSteps = context.getString(
                R.string.notification_step_counter_steps_format,
                todaysStepCount)

        val rv = RemoteViews(context.packageName, R.layout.notification_step_counter)
        rv.setTextViewText(
                R.id.text_view_steps_count,
                formattedSteps)

        rv.setImageViewResource(
                R.id.notification_settings_icon,
                R.drawable.icon_settings_small)
        rv.setTextViewText(R.id.text_view_title,
                context.getString(
                        R.string.notification_step_counter_title,
                        context.getString(R.string.app_name)))

        val settingsIntent = Intent(context, StepCountingSettingsActivity::class.java)
        // Only the settings icon inside the layout opens the step-counting settings screen; taps
        // elsewhere use the content intent set below.
        rv.setOnClickPendingIntent(
                R.id.notification_settings_icon,
                PendingIntent.getActivity(context.applicationContext, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE))

        val openAppIntent = Intent(context, ParseDeepLinkActivity::class.java)
        // Tapping the notification body goes through the deep-link activity with the my-activity
        // URI.
        openAppIntent.data = DeepLinkUtils.URI_MY_ACTIVITY
        mNotificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                openAppIntent, PendingIntent.FLAG_IMMUTABLE))

        // The fraction of 10000 steps is clamped to 0..1. For example, 2500 steps gives 0.25 and a
        // quarter ring, 12000 steps gives 1.0 and a full ring, and a negative count gives an empty
        // ring.
        rv.setImageViewBitmap(
                R.id.image_view_goal_completion,
                progressBitmap(
                        min(1.0f,
                                max(
                                        todaysStepCount / 10000.0f,
                                        0.0f))))
        // Enabled shows the ring and count and hides the paused text; disabled does the reverse,
        // so only one of the two states is visible at a time.
        rv.setViewVisibility(
                R.id.image_view_goal_completion,
                if (enabled) View.VISIBLE else View.GONE)
        rv.setViewVisibility(
                R.id.text_view_steps_count,
                if (enabled) View.VISIBLE else View.GONE)
        rv.setViewVisibility(
                R.id.text_view_steps_paused,
                if (enabled) View.GONE else View.VISIBLE)
        mNotificationBuilder.setContent(rv)

        val notification = mNotificationBuilder.build()
        setupPriority(notification)
        // Assigning flags replaces any flags the builder set. This combination keeps the
        // notification ongoing, stops the user clearing it and makes it alert only on its first
        // post.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE or
                Notification.FLAG_NO_CLEAR or
                Notification.FLAG_ONLY_ALERT_ONCE or
                Notification.FLAG_ONGOING_EVENT
        return notification
    }

    /**
     * Priority controls ordering on versions before O; from O onwards the channel's low importance
     * applies instead.
     */
    private fun setupPriority(rv: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rv.priority = Notification.PRIORITY_LOW
        }
    }

    private fun setupIcon() {
        // The drawable is loaded only on the first call and then kept in the field.
        if (drawable == null) {
            drawable = ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.ic_launcher,
                    null)
        }

        (drawable as? BitmapDrawable)?.let {
            // The large icon is set only when the launcher drawable is a BitmapDrawable; any other
            // drawable type leaves the large icon as it was.
            mNotificationBuilder.setLargeIcon(it.bitmap)
        }

        mNotificationBuilder.setSmallIcon(R.drawable.ic_argus)
    }

    /**
     * Drawing objects for progressBitmap, created lazily on first use and reused on every later
     * call.
     */
    private var mGoalBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mGoalBitmapRect: RectF? = null
    private var mGoalProgressRect: RectF? = null
    private var mGoalRingPaint: Paint? = null
    private var mGoalProgressPaint: Paint? = null
    private var mTextColor: Int? = null

    /**
     * Draws a full background circle and a progress arc into a cached bitmap and returns that same
     * bitmap each time, redrawn for the given fraction. The fraction is clamped to 0..1 again
     * here.
     */
    private fun progressBitmap(percent: Float): Bitmap? {
        val usedPercent = min(1.0f, max(percent, 0f))
        if (mGoalBitmapRect == null) {
            val size = context.resources.getDimensionPixelSize(R.dimen.app_widget_step_counter_goal_view_size).toFloat()
            mGoalBitmapRect = RectF(0f, 0f, size, size)

            // The arc's rectangle is inset by half the progress stroke so the stroke, which is
            // centred on the path, stays inside the bitmap. For example, a size of 48 px and a
            // stroke of 6 px give an offset of 3 and a rectangle from 3 to 45.
            val offset = context.resources
                    .getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke) / 2f
            mGoalProgressRect = RectF(offset, offset, size - offset, size - offset)
        }

        // The bitmap, and a new canvas for it, is created when it has never been made or has been
        // recycled.
        if (mGoalBitmap == null || mGoalBitmap!!.isRecycled) {
            mGoalBitmap = Bitmap.createBitmap(
                    mGoalBitmapRect!!.width().toInt(),
                    mGoalBitmapRect!!.height().toInt(),
                    Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mGoalBitmap!!)
        }

        // The ring colour comes from the notification title's text appearance, with a fixed colour
        // resource as fallback when that attribute is absent. The typed array is recycled after
        // reading.
        if (mTextColor == null) {
            val array = context.obtainStyledAttributes(
                    R.style.TextAppearance_NotificationTitle,
                    R.styleable.TextAppearance)
            mTextColor = array.getColor(
                    R.styleable.TextAppearance_android_textColor,
                    ContextCompat.getColor(context, R.color.notification_step_counter_goal))
            array.recycle()
        }

        if (mGoalRingPaint == null) {
            mGoalRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = mTextColor!!
                strokeWidth = context.resources
                        .getDimensionPixelOffset(R.dimen.notification_step_counter_goal_ring_stroke).toFloat()
            }
        }

        if (mGoalProgressPaint == null) {
            mGoalProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = mTextColor!!
                strokeWidth = context.resources
                        .getDimensionPixelOffset(R.dimen.notification_step_counter_goal_progress_stroke).toFloat()
            }
        }

        // The bitmap is reused, so it must be cleared to transparent first; otherwise the previous
        // arc would stay visible under a shorter new one.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The radius is half the width minus half the ring stroke, so the ring's outer edge
        // touches the bitmap edge.
        mCanvas!!.drawCircle(
                mGoalBitmapRect!!.centerX(),
                mGoalBitmapRect!!.centerY(),
                (mGoalBitmapRect!!.centerX() - mGoalRingPaint!!.strokeWidth / 2f).toFloat(),
                mGoalRingPaint!!)
        // The arc starts at -90 degrees, the top, and sweeps clockwise by 360 times the fraction;
        // for example, 0.25 sweeps 90 degrees to the right side. Passing false draws an open arc
        // with no lines to the centre.
        mCanvas!!.drawArc(
                mGoalProgressRect!!,
                -90f,
                360 * usedPercent,
                false,
                mGoalProgressPaint!!)
        return mGoalBitmap
    }

    fun showSyncNotification() {
        // Does nothing unless the secret setting enables sync notifications.
        if (!secretSettings.isSyncNotificationEnabled()) {
            return
        }
        setupIcon()
        // Reuses the shared builder, so this replaces the step layout; because serviceId is
        // shared, the sync notification also takes the step notification's place on screen.
        mNotificationBuilder.setContent(RemoteViews(
                context.packageName,
                R.layout.notification_sync))
        notificationManager.notify(serviceId, mNotificationBuilder.build())
    }

    fun cancelSyncNotification() {
        // Cancels whatever is posted under serviceId, which is also the step notification's id;
        // skipped when sync notifications are disabled.
        if (!secretSettings.isSyncNotificationEnabled()) {
            return
        }
        notificationManager.cancel(serviceId)
    }

    companion object {
        private const val LOG_TAG = "ArgusNotificationManager"
        private const val NOTIFICATION_CHANNEL_ID = "steps_notification"
        private val channelName: CharSequence = "Steps Notification"
        const val FB_CHANNEL_GROUP_ID = "TellalioGroupId"
        const val FB_CHANNEL_GROUP_NAME = "TellalioGroupId"
        const val FB_CHANNEL_ID = "TellalioChannelId"
        const val FB_CHANNEL_NAME = "TellalioChannelName"
        const val FB_CHANNEL_DESCRIPTION = "Notification Channel for Tellalio INC"
        const val NOTIFICATION_ID_FORMAT = "ddHHmmss"

        /**
         * Channels exist only on Android O and later, so on older versions this does nothing.
         */
        @JvmStatic
        fun createNotificationChannelIfApplicable(context: Context,
                                                  name: CharSequence?,
                                                  channelId: String?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context, name, channelId)
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        fun createNotificationChannel(context: Context,
                                      name: CharSequence?,
                                      channelId: String?) {
            val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            // Low importance, with lights and vibration off, keeps the ongoing step notification
            // silent.
            val channel = NotificationChannel(
                    channelId,
                    name,
                    NotificationManager.IMPORTANCE_LOW)
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }

        @JvmStatic
        fun createNotificationBuilder(context: Context?, channelId: String?): NotificationCompat.Builder {
            val builder: NotificationCompat.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Both arguments are asserted non-null, so a null context, or a null channel id on
                // O and later, throws NullPointerException. Before O the constructor without a
                // channel is used.
                builder = NotificationCompat.Builder(context!!, channelId!!)
            } else {
                builder = NotificationCompat.Builder(context!!)
            }
            return builder
        }

        /**
         * Create a notification asking the user to pair with a Bluetooth device.
         *
         * @param context - activity calling this method.
         * @param title - the title for the notification.
         * @param message - the message for the notification.
         */
        @JvmStatic
        fun createBluetoothPairingNotification(context: Activity, title: String, message: String) {
            val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager

            val id = createNotificationID()
            // The high-importance channel is created only on versions that have channels, but the
            // builder below names the same channel id on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "9999"
                val channelName = "BGM Notification"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(channelId, channelName, importance)
                notificationManager.createNotificationChannel(mChannel)
            }

            val build = NotificationCompat.Builder(context, "9999")
                    .setSmallIcon(R.drawable.ic_argus)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setVibrate(longArrayOf(100, 250))
                    .setLights(Color.YELLOW, 500, 5000)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))

            // Tapping reopens the calling activity with the intent that started it, and auto
            // cancel removes the notification on tap.
            val contentIntent = PendingIntent.getActivity(context, 0, context.intent, PendingIntent.FLAG_IMMUTABLE)
            build.setContentIntent(contentIntent)
            notificationManager.notify(id, build.build())
        }

        /**
         * This method creates an id for the notification from the current
         * day of month and time, down to the second.
         *
         * @return the new ID.
         */
        @JvmStatic
        private fun createNotificationID(): Int {
            /* get time, and format its values. */
            val now = Date()
            // For example, the 7th at 14:05:09 gives "07140509" and id 7140509; the largest
            // possible value, 31235959, fits in an Int. Calls within the same second give the same
            // id, and ids repeat every month.
            @SuppressLint("SimpleDateFormat") val ft = SimpleDateFormat(
                    NOTIFICATION_ID_FORMAT, Locale.FRENCH)

            val res = ft.format(now)

            /* Convert return value. */
            return Integer.parseInt(res)
        }
    }
}
