/*
 * Draws an analog clock whose hour, minute and second hands are bitmaps, with a draggable set
 * button on the rim whose angle encodes a wake-up time on a 12-hour dial, and turns that angle
 * into times, millisecond deadlines and display strings. A profile lookup started in init supplies
 * the wake-up phase drawn as a red arc, then calls startClock, which keeps a repaint scheduled on
 * each second boundary until stopClock. Pressing the button fades in an overlay that hides the
 * hands, shows the wake time and locks the button for dragging in 2.5° (five-minute) steps, each
 * reported to an OnTimeChanged listener. Three static handlers run the animation runnables, which
 * read and write the view's fields directly. setButtonRotation, persisted in shared preferences,
 * is the state every time method derives from.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.sleeptime.util.WeakReferenceRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static java.lang.Math.atan2;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Implements the profile listener so that onRetrieved can set the wake-up arc and start the clock.
 */
public class Clock extends View implements UserProfileRetriever.UserRetrieveListener {
    /**
     * Shared preferences file and key under which saveState stores setButtonRotation in degrees.
     */
    private static final String PREF = "clock_preferences";
    private static final String PREF_SET_ROTATION = "mSetButtonRotation";

    /**
     * Static handlers, so every Clock instance posts to the same three queues, and stopClock
     * empties each queue entirely. START_HANDLER runs the button pulse, HANDLER runs the overlay
     * fades and CLOCK_HANDLER runs the once-per-second repaint.
     */
    private static final Handler START_HANDLER = new Handler();
    private static final Handler HANDLER = new Handler();
    private static final Handler CLOCK_HANDLER = new Handler();

    /**
     * Snap and decoding step in degrees: at 30° per hour, 2.5° is five minutes.
     */
    private static final float MIN_FRACTION = 2.5f;
    /**
     * Minutes per 2.5° step, multiplied by the step count in getWakeUpTime.
     */
    private static final int SEC_TICKS_IN_HOUR = 5;

    private boolean showOverlay = false;
    private boolean setButtonEnabled = true;
    /**
     * Same value as MIN_FRACTION, used by onTouchEvent as the snap step.
     */
    private final double timeChangeTreshold = MIN_FRACTION;
    private final Context context;
    private int clockWidth;
    private int clockHeight;
    private int centerX;
    private int centerY;
    /**
     * Half the background bitmap's width; the arcs and the rim rectangle are sized from it.
     */
    private double clockR;
    /**
     * Wake-up phase in degrees of the dial, drawn as a red arc that ends at the set button.
     */
    private double wakeDiff;
    private Bitmap background;
    private Bitmap setButton;
    private Bitmap handSecond;
    private Bitmap handMinute;
    private Bitmap handHour;
    private Paint antialias;
    private Paint handPaint;
    private Paint darkBackground;
    private Paint lightBackground;
    private Paint redBackground;
    private Paint outerCircle;
    private Path sleepTimeMarker;
    private Path wakeDiffPath;
    private Calendar currentTime;
    private Paint setButtonPaint;
    /**
     * Button angle as a canvas rotation away from the 6 o'clock rest position; adding 180 gives
     * the clock-face angle from 12 o'clock. It defaults to 0, which getWakeUpTime reads as 6:00.
     */
    private float setButtonRotation;
    /**
     * On-screen centre of the rotated button, recomputed on each onDraw and used for hit testing.
     */
    private float setButtonX;
    private float setButtonY;
    /**
     * Unrotated top-left of the button bitmap at bottom centre; the canvas rotation carries it
     * onto the rim.
     */
    private float setButtonXOrig;
    private float setButtonYOrig;
    private Paint timeText;
    private Paint timeTextBgCircle;
    private Ticker ticker;
    private int tickerHrs;
    private int tickerMin;
    private int tickerSec;
    /**
     * Calendar created lazily and reused by tickerCheck.
     */
    private Calendar tickerCal = null;
    private boolean startIndication;
    /**
     * Keeps ClockTimer rescheduling itself; stopClock clears it.
     */
    private boolean running = false;
    private boolean setButtonAlphaGrow = false;
    private int setButtonAlpha = 0;
    private boolean setButtonAlphaRunning = false;
    /**
     * Net degrees the start pulse has added to setButtonRotation; they are subtracted again when
     * the pulse ends.
     */
    private int setButtonRotationOffset = 0;
    private int width;
    private int height;
    private Rect bounds;
    private Point delimiterPoint;
    private RectF clockRect;
    private OnTimeChanged listener;
    /**
     * Last snapped drag angle, moved only in whole 2.5° steps.
     */
    private float lastAngle;
    private float lastX;
    private float lastY;
    /**
     * Half-width of the hit box, as a fraction of the button bitmap's size.
     */
    private final float setButtonTouchMargin = 0.5f;
    /**
     * True while the overlay is shown or fading out; it enables dragging and the wake time text in
     * onDraw.
     */
    private boolean setButtonLock;

    /**
     * 30 degrees per hour on a 12-hour dial.
     */
    private static final int HOUR_FRACTION = (int) (360d / 12); // 12 hours == 360 degrees
    private static final int BUTTON_ALPHA_INC = 15;
    private static final int ALPHA_FULL = 255;
    /**
     * The overlay backdrop alpha runs from 0 to 200, and the start pulse reverses once alpha
     * reaches 200 or drops to 150.
     */
    private static final int MAX_ALPHA = ALPHA_FULL - 55;
    private static final int ALPHA_HALF = ALPHA_FULL - 105;
    /**
     * Fade steps are posted 10 ms apart and change alpha by 20, so a full fade takes 10 steps. The
     * pulse uses 20 ms steps of 15 alpha and 1°.
     */
    private static final int ALPHA_DELAY_TIME = 10;
    private static final int MIN_ALPHA = 0;
    private static final int ALPHA_INC = 20;
    private static final int BUTTON_ROTATION_INC = 1;

    /**
     * Each runnable is created once per view, so removeCallbacks can cancel exactly these
     * instances. Each one is passed the view through WeakReferenceRunnable.
     */
    private final Runnable toogleClockVisibility = new ToggleClockVisibility(this);
    private final Runnable toogleHourMinitesSecondsVisibility = new ToggleTimeVisibility(this);
    private final Runnable startIndicator = new StartIndicator(this);
    private final Runnable clock = new ClockTimer(this);

    /**
     * Every constructor stores the context and then calls init, which needs it for colours and the
     * typeface.
     */
    public Clock(Context context) {
        super(context, null, 0);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Restores the saved button angle first, then requests the current profile; onRetrieved starts
     * the clock when the profile arrives.
     */
    private void init() {
        restoreState();
        UserProfileRetriever profileRetriever = new UserProfileRetriever();
        profileRetriever.setRetrieveListener(this);
        profileRetriever.retrieveCurrentProfile();

        // All drawing sizes are taken from these bitmaps in onMeasure and onDraw.
        background = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_clock);

        handHour = BitmapFactory.decodeResource(getResources(), R.drawable.clock_hour);
        handMinute = BitmapFactory.decodeResource(getResources(), R.drawable.clock_minute);
        handSecond = BitmapFactory.decodeResource(getResources(), R.drawable.clock_second);
        setButton = BitmapFactory.decodeResource(getResources(), R.drawable.clock_set);

        antialias = new Paint();
        antialias.setAntiAlias(true);
        antialias.setFilterBitmap(true);

        // The hands have their own paint, so the overlay can fade them to alpha 0 without touching
        // the dial.
        handPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        lightBackground = new Paint();
        lightBackground.setColor(ContextCompat.getColor(context, R.color.clock_bg_light));

        darkBackground = new Paint();
        darkBackground.setColor(ContextCompat.getColor(context, R.color.clock_bg_dark));
        darkBackground.setAntiAlias(true);

        redBackground = new Paint();
        redBackground.setStyle(Paint.Style.STROKE);
        redBackground.setStrokeWidth(4);
        redBackground.setColor(ContextCompat.getColor(context, R.color.clock_wakeup_time));
        redBackground.setAntiAlias(true);

        // 60 dp converted to pixels for the overlay time text.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        timeText = new Paint();
        timeText.setAntiAlias(true);
        timeText.setTextSize(textSize);
        timeText.setColor(Color.WHITE);
        final String robotoLightPath = getResources().getString(R.string.font_path_roboto_light);
        final Typeface robotoLight = TextUtils.loadTypefaceFromAssets(context, robotoLightPath);
        timeText.setTypeface(robotoLight);
        timeText.setFakeBoldText(true);

        timeTextBgCircle = new Paint();
        timeTextBgCircle.setAntiAlias(true);
        timeTextBgCircle.setColor(Color.BLACK);
        // Starts transparent. Its alpha counts fade progress between MIN_ALPHA and MAX_ALPHA for
        // the toggle runnables.
        timeTextBgCircle.setAlpha(MIN_ALPHA);

        outerCircle = new Paint();
        outerCircle.setStyle(Paint.Style.STROKE);
        outerCircle.setStrokeWidth(4);
        outerCircle.setAntiAlias(true);
        outerCircle.setColor(Color.WHITE);

        setButtonPaint = new Paint();
        setButtonPaint.setAntiAlias(true);
        setButtonPaint.setFilterBitmap(true);
        // Fully opaque at start, so the first pulse step sees alpha 255 and begins by fading down.
        setButtonPaint.setAlpha(ALPHA_FULL);

        sleepTimeMarker = new Path();
        wakeDiffPath = new Path();
        bounds = new Rect();
        delimiterPoint = new Point();
        clockRect = new RectF();
        // Overwritten with the current time on each draw.
        currentTime = Calendar.getInstance();
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        // Ignores the parent's measure specs and sizes the view to 1.2 times the background, so
        // the arcs and the button fit outside the dial. With a 500 px background the view is 600
        // px, the centre is at 300, clockR is 250 and clockRect reaches 267.5 px from the centre.
        clockWidth = background.getWidth();
        clockHeight = background.getHeight();
        width = (int) (clockWidth * 1.2f);
        height = (int) (clockHeight * 1.2f);
        int widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        centerX = width / 2;
        centerY = height / 2;
        clockR = clockWidth / 2d;
        // Rim rectangle 7% beyond the dial radius, used for the white arc.
        clockRect.set(
                (float) (centerX - clockR - clockR * 0.07),
                (float) (centerY - clockR - clockR * 0.07),
                (float) (centerX + clockR + clockR * 0.07),
                (float) (centerY + clockR + clockR * 0.07)
        );
        // EXACTLY specs make super record this size.
        super.onMeasure(widthMeasure, heightMeasure);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The time is refreshed here, so the hands move only when something invalidates the view,
        // normally ClockTimer once a second.
        currentTime.setTimeInMillis(System.currentTimeMillis());
        // Ticker callbacks ride on draws rather than on a timer of their own.
        if (ticker != null)
            tickerCheck(currentTime.getTimeInMillis());

        setButtonXOrig = width / 2 - setButton.getWidth() / 2;
        setButtonYOrig = height - setButton.getHeight();

        float setButtonCenterX = setButtonXOrig + setButton.getWidth() / 2f;
        float setButtonCenterY = setButtonYOrig + setButton.getHeight() / 2f;

        // Sweep from the hour hand clockwise to the set button, folded into 0..360. At 3:00 the
        // hour angle is 90; a 7:00 button has setButtonRotation 30, so the sweep is 180 - 90 + 30
        // = 120°.
        float sweepAngle = prettyAngle((180f - prettyAngle(getTimeRotation(Calendar.HOUR_OF_DAY)) + prettyAngle(setButtonRotation)));

        sleepTimeMarker.reset();
        sleepTimeMarker.setLastPoint(centerX, centerY);
        sleepTimeMarker.lineTo(setButtonCenterX, setButtonCenterY);
        sleepTimeMarker.arcTo(clockRect, 90f, -sweepAngle);

        // In the canvas rotated by the button angle, 90° is the button's position, and the
        // negative sweep draws counterclockwise from there back to the hour hand.
        canvas.save();
        canvas.rotate(setButtonRotation, centerX, centerY);
        canvas.drawArc(clockRect, 90f, -sweepAngle, false, outerCircle);
        canvas.restore();

        canvas.save();
        canvas.rotate(setButtonRotation, centerX, centerY);
        canvas.drawPath(wakeDiffPath, redBackground);
        // Red arc of wakeDiff degrees, 4% outside the white one, running counterclockwise from the
        // button across the wake-up phase.
        canvas.drawArc(new RectF(
                        (float) (clockRect.left - clockR * 0.04),
                        (float) (clockRect.top - clockR * 0.04),
                        (float) (clockRect.right + clockR * 0.04),
                        (float) (clockRect.bottom + clockR * 0.04)),
                90f, -((float) wakeDiff), false, redBackground
        );
        canvas.restore();

        canvas.drawBitmap(background, (width - clockWidth) / 2, (height - clockHeight) / 2, antialias);
        canvas.save();
        // Hand bitmaps extend downward from a square of their own width centred on the pivot; the
        // extra 180° makes a rotation of 0 point to 12 o'clock.
        canvas.rotate(getTimeRotation(Calendar.HOUR_OF_DAY) + 180, centerX, centerY);
        canvas.drawBitmap(handHour, centerX - handHour.getWidth() / 2, centerY - handHour.getWidth() / 2, handPaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(getTimeRotation(Calendar.MINUTE) + 180, centerX, centerY);
        canvas.drawBitmap(handMinute, centerX - handMinute.getWidth() / 2, centerY - handMinute.getWidth() / 2, handPaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(getTimeRotation(Calendar.SECOND) + 180, centerX, centerY);
        canvas.drawBitmap(handSecond, centerX - handSecond.getWidth() / 2, centerY - handSecond.getWidth() / 2, handPaint);
        canvas.restore();

        canvas.save();
        // Drawing uses the fixed bottom position inside the rotated canvas, while setButtonX/Y
        // repeat that rotation by hand to get the on-screen centre for wasSetButtonTouched. At
        // rotation 0 the centre lies straight below the middle at radius (width - buttonWidth) /
        // 2, and positive angles move it left around the rim, matching the canvas's clockwise
        // turn.
        canvas.rotate(setButtonRotation, centerX, centerY);
        setButtonXOrig = width / 2 - setButton.getWidth() / 2;
        setButtonYOrig = height - setButton.getHeight();
        setButtonY = centerY + ((float) cos((float) toRadians(setButtonRotation))) * ((width - setButton.getWidth()) / 2);
        setButtonX = centerX - ((float) sin((float) toRadians(setButtonRotation))) * ((width - setButton.getWidth()) / 2);
        // A disabled button still gets a position but is not drawn.
        if (setButtonEnabled)
            canvas.drawBitmap(setButton, setButtonXOrig, setButtonYOrig, setButtonPaint);
        canvas.restore();

        // While locked, the wake time replaces the hands. The hours end at a centred colon, the
        // minutes start a fifth of their own width right of the colon's left edge, and the
        // baseline sits a third of the text size below the centre.
        if (setButtonLock) {
            String wakeupTime = getWakeUpTimeString();
            // getWakeUpTimeString yields HH:mm or hh:mm, so the split gives two parts.
            String times[] = wakeupTime.split(":");
            timeText.getTextBounds(":", 0, 1, bounds);
            delimiterPoint.set(
                    (int) (centerX - timeText.measureText(":") / 2),
                    (int) (centerY + timeText.getTextSize() / 3)
            );
            canvas.drawText(":", delimiterPoint.x, delimiterPoint.y, timeText);
            canvas.drawText(times[0], delimiterPoint.x - timeText.measureText(times[0]), delimiterPoint.y, timeText);
            canvas.drawText(times[1], delimiterPoint.x + timeText.measureText(times[1]) / 5, delimiterPoint.y, timeText);
        }
    }

    /**
     * Posts the fade runnables only when the backdrop alpha rests at the end opposite the new
     * mode. A fade already in progress reads showOverlay on its next step and reverses.
     */
    private void toggleTimeOverlay(boolean mode) {
        if (showOverlay != mode) {
            showOverlay = mode;
            if ((showOverlay && timeTextBgCircle.getAlpha() == MIN_ALPHA) ||
                    (!showOverlay && timeTextBgCircle.getAlpha() == MAX_ALPHA)) {
                HANDLER.postDelayed(toogleClockVisibility, 0);
                HANDLER.postDelayed(toogleHourMinitesSecondsVisibility, 0);
            }
        }
    }

    /**
     * Turning the pulse on posts it unless one is running. Turning it off lets StartIndicator
     * finish at its bright end.
     */
    public void toggleStartIndicator(boolean mode) {
        if (startIndication != mode) {
            startIndication = mode;
            if (startIndication && !setButtonAlphaRunning) {
                START_HANDLER.post(startIndicator);
            }
        }
    }

    /**
     * Folds an angle into 0..360 by repeated 360° steps, keeping 360 itself; -30 gives 330 and 725
     * gives 5.
     */
    private float prettyAngle(float angle) {
        if (angle > 360f)
            return prettyAngle(angle - 360f);
        else if (angle < 0f)
            return prettyAngle(angle + 360f);
        else
            return angle;
    }

    /**
     * Angle of a hand from 12 o'clock. The hour hand uses the 12-hour value plus half a degree per
     * minute, so 15:40 gives 3 * 30 + 40 * 0.5 = 110. Minutes and seconds are 6° each, and any
     * other field returns 0.
     */
    private float getTimeRotation(int dimension) {
        int _time = currentTime.get(dimension);
        float rotation = 0;
        switch ((dimension)) {
            case Calendar.HOUR_OF_DAY:
                if (_time > 12) _time -= 12;
                rotation = _time * HOUR_FRACTION + currentTime.get(Calendar.MINUTE) * 0.5f;
                break;
            case Calendar.MINUTE:
                // fall trough
            case Calendar.SECOND:
                rotation = _time * 6;
                break;
        }
        return rotation;
    }

    /**
     * diff is in minutes; at half a degree per minute, a 30 minute phase becomes a 15° arc.
     */
    public void setWakeDiff(int diff) {
        this.wakeDiff = diff * 0.5d;
    }

    /**
     * Clock-face angle of the button, measured from 12 o'clock.
     */
    private float getSetButtonRotation() {
        return prettyAngle(setButtonRotation + 180);
    }

    /**
     * Overridden to move the button, not the view. The touch angle from 12 o'clock minus 180 gives
     * the rotation from the 6 o'clock rest position, and the View's own rotation is left
     * unchanged.
     */
    @Override
    public void setRotation(float rotation) {
        setButtonRotation = rotation - 180;
    }

    /**
     * Runs the clock timer once, which repaints and schedules the per-second loop. It then resumes
     * a pulse that is wanted or that left the button offset, and an overlay fade stopped short of
     * its target. Callbacks are removed before posting so that each runnable keeps a single chain.
     */
    public void startClock() {
        running = true;
        clock.run();
        if ((startIndication || setButtonRotationOffset != 0) && !setButtonAlphaRunning) {
            START_HANDLER.removeCallbacks(startIndicator);
            START_HANDLER.post(startIndicator);
        }
        if ((showOverlay && timeTextBgCircle.getAlpha() < MAX_ALPHA) ||
                (!showOverlay && timeTextBgCircle.getAlpha() > MIN_ALPHA)) {
            HANDLER.removeCallbacks(toogleClockVisibility);
            HANDLER.removeCallbacks(toogleHourMinitesSecondsVisibility);
            HANDLER.post(toogleClockVisibility);
            HANDLER.post(toogleHourMinitesSecondsVisibility);
        }
    }

    /**
     * Clears every pending runnable on the three shared handlers. It also marks the pulse stopped
     * so the next startClock or toggleStartIndicator can post it again.
     */
    public void stopClock() {
        running = false;
        HANDLER.removeCallbacksAndMessages(null);
        CLOCK_HANDLER.removeCallbacksAndMessages(null);
        START_HANDLER.removeCallbacksAndMessages(null);
        setButtonAlphaRunning = false;
    }

    /**
     * Uses setButtonX/Y from the most recent onDraw, so the view must have been drawn first.
     */
    public boolean wasSetButtonTouched(float x, float y) {
        // The hit box extends setButtonTouchMargin of the bitmap's width and height on each side
        // of the button centre. With a 100 px button it is 50 px either way.
        if (Math.abs(x - setButtonX) < setButton.getWidth() * setButtonTouchMargin)
            if (Math.abs(y - setButtonY) < setButton.getHeight() * setButtonTouchMargin)
                return true;
        return false;
    }

    /**
     * Degrees clockwise from 12 o'clock around the view centre, in -180..180. A touch straight
     * right of the centre gives 90, and one straight below gives 180.
     */
    private double getTouchAngle(float x, float y) {
        return toDegrees(atan2(x - centerX, centerY - y));
    }

    /**
     * Turns the button angle into an hour and a minute. h is the hour after the angle, the
     * remainder is zero or negative, and truncation toward zero rounds a partial step up to the
     * next five minutes. 11° gives h 1 and remainder -19, which is -7 steps or -35 minutes, then
     * {0, 25}. An angle of 0 gives {0, 0}, and angles above 357.5 give {12, 0}.
     */
    public int[] getWakeUpTime() {
        float val = getSetButtonRotation();
        int h = (int) ceil(val / HOUR_FRACTION);
        val -= (h * HOUR_FRACTION);
        // Each 2.5° is 5 minutes, and the cast truncates toward zero. From -25° this gives -10 * 5
        // = -50. A negative remainder borrows one hour, so the result is {3, 10}.
        int m = (int) (val / (MIN_FRACTION)) * SEC_TICKS_IN_HOUR;
        if (m < 0) {
            h -= 1;
            m += 60;
        }
        return new int[]{h, m};
    }

    /**
     * Places the wake time in the current AM/PM half of today and pushes it 12 hours on if that
     * moment has passed. At 3:00 PM a {2, 0} time moves to 2:00 AM, so the third element is
     * Calendar.AM.
     */
    public int[] getWakeUpTimeAMPM() {
        final int[] wakeUpTime = getWakeUpTime();
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        final Calendar wakeupCal = Calendar.getInstance();
        wakeupCal.setTimeInMillis(System.currentTimeMillis());
        wakeupCal.set(Calendar.AM_PM, now.get(Calendar.AM_PM));
        wakeupCal.set(Calendar.HOUR, wakeUpTime[0]);
        wakeupCal.set(Calendar.MINUTE, wakeUpTime[1]);
        wakeupCal.set(Calendar.SECOND, 0);
        wakeupCal.set(Calendar.MILLISECOND, 0);
        if (wakeupCal.getTimeInMillis() < now.getTimeInMillis())
            // alarm would ring at other time of the day, so AMPM needs to be added
            wakeupCal.add(Calendar.AM_PM, 1);
        return new int[] {wakeUpTime[0], wakeUpTime[1], wakeupCal.get(Calendar.AM_PM)};
    }

    /**
     * Same placement as getWakeUpTimeAMPM, returned as epoch milliseconds. A time equal to now is
     * kept, not pushed.
     */
    public long getWakeUpTimeMillis() {
        int[] time = getWakeUpTime();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeupCal = Calendar.getInstance();
        wakeupCal.setTimeInMillis(System.currentTimeMillis());
        wakeupCal.set(Calendar.AM_PM, now.get(Calendar.AM_PM));
        wakeupCal.set(Calendar.HOUR, time[0]);
        wakeupCal.set(Calendar.MINUTE, time[1]);
        wakeupCal.set(Calendar.SECOND, 0);
        wakeupCal.set(Calendar.MILLISECOND, 0);
        if (wakeupCal.getTimeInMillis() < now.getTimeInMillis())
            // alarm would ring at other time of the day, so AMPM needs to be added
            wakeupCal.add(Calendar.AM_PM, 1);
        return wakeupCal.getTimeInMillis();
    }

    /**
     * Milliseconds from now until that wake time. A time already passed lands 12 hours later, so
     * 2:00 at 3:00 PM yields 11 hours.
     */
    public long getSleepTimeMillis() {
        int[] time = getWakeUpTime();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeupCal = Calendar.getInstance();
        wakeupCal.setTimeInMillis(System.currentTimeMillis());
        wakeupCal.set(Calendar.AM_PM, now.get(Calendar.AM_PM));
        wakeupCal.set(Calendar.HOUR, time[0]);
        wakeupCal.set(Calendar.MINUTE, time[1]);
        wakeupCal.set(Calendar.SECOND, 0);
        wakeupCal.set(Calendar.MILLISECOND, 0);
        if (wakeupCal.getTimeInMillis() < now.getTimeInMillis()) {
            // alarm would ring at other time of the day, so AMPM needs to be added
            wakeupCal.add(Calendar.AM_PM, 1);
        }
        return wakeupCal.getTimeInMillis() - now.getTimeInMillis();
    }

    public void setSetButtonEnabled(boolean enabled) {
        setButtonEnabled = enabled;
    }

    public boolean getSetBurronEnabled() {
        return setButtonEnabled;
    }

    /**
     * Splits the sleep duration into whole hours, minutes and seconds; 7,384,000 ms gives {2, 3,
     * 4}.
     */
    public int[] getSleepTime() {
        long tmp = getSleepTimeMillis();
        int h = (int) (tmp / (60 * 60 * 1000));
        tmp -= h * 60 * 60 * 1000;
        int m = (int) (tmp / (60 * 1000));
        tmp -= m * 60 * 1000;
        int s = (int) (tmp / (1000));
        return new int[] {h, m, s};
    }

    // formats sleeptime from millis to human-readable format
    public String getSleepTimeString(boolean showSeconds) {
        // Under one minute it shows seconds or 00:00, under one hour 00:MM, and otherwise HH:MM,
        // so 2 h 3 m reads 02:03.
        String text;
        int[] time = getSleepTime();
        int h = time[0];
        int m = time[1];
        int s = time[2];
        if (h == 0 && m == 0)
            if (showSeconds) {
                text = String.format("%02ds", s);
            } else {
                text = "00:00";
            }
        else if (h == 0 && m > 0 && h < 10) {
            text = String.format("00:%02d", m);
        }
        else if (h == 0 && m > 0)
            text = String.format("00:%02d", m);
        else
            text = String.format("%02d:%02d", h, m);
        return text;
    }

    /**
     * Keeps the calendar's current AM/PM instead of setting it, which gives the same placement as
     * the other methods. Locale.US gives ASCII digits with a colon, which onDraw splits on, and
     * the 12-hour form carries no AM/PM marker.
     */
    public String getWakeUpTimeString() {
        final int[] wakeUpTime = getWakeUpTime();
        final long current = System.currentTimeMillis();
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current);
        cal.set(Calendar.HOUR, wakeUpTime[0]);
        cal.set(Calendar.MINUTE, wakeUpTime[1]);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() < current)
            // alarm would ring at other time of the day, so AMPM needs to be added
            cal.add(Calendar.AM_PM, 1);
        if (DateFormat.is24HourFormat(getContext())) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(cal.getTime());
        } else {
            return new SimpleDateFormat("hh:mm", Locale.US).format(cal.getTime());
        }
    }

    /**
     * @return description of the set alarm time, as a range when the profile has a wake-up phase
     */
    public String getWakeUpDescriptionString(UserProfile profile) {
        // Same placement as getWakeUpTimeAMPM, with a log line when the time rolls into the next
        // half day.
        final int[] wakeUpTime = getWakeUpTime();
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        final Calendar wakeupCal = Calendar.getInstance();
        wakeupCal.setTimeInMillis(System.currentTimeMillis());
        wakeupCal.set(Calendar.AM_PM, now.get(Calendar.AM_PM));
        wakeupCal.set(Calendar.HOUR, wakeUpTime[0]);
        wakeupCal.set(Calendar.MINUTE, wakeUpTime[1]);
        wakeupCal.set(Calendar.SECOND, 0);
        wakeupCal.set(Calendar.MILLISECOND, 0);
        if (wakeupCal.getTimeInMillis() < now.getTimeInMillis()) {
            // alarm would ring at other time of the day, so AMPM needs to be added
            wakeupCal.add(Calendar.AM_PM, 1);
            Log.i("StreakAlarmManager", "am/pm roll");
        }

        // gets phase in minutes (from the profile, or the default)
        long phase;
        // A null profile gets a 30 minute phase.
        if (profile == null) {
            phase = 30;
        } else {
            phase = profile.getWakeUpPhase(30);
        }
        // gets phase in millis
        long phaseMillis = 60 * 1000 * phase;
        // gets the set alarm time as millis
        long millisTimeSet = wakeupCal.getTimeInMillis();

        // Uses the default locale and, in 12-hour mode, an AM/PM marker, unlike
        // getWakeUpTimeString.
        final SimpleDateFormat dateFormat;
        if (DateFormat.is24HourFormat(getContext())) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        Resources res = context.getResources();

        // without a wake-up phase show just the time, otherwise the range
        if (phase <= 0) {
            return res.getString(R.string.clock_sleep_time_alarm_set_to_format, dateFormat.format(millisTimeSet));
        } else {
            // The range runs from phase minutes before the alarm up to the alarm, so 7:00 with 30
            // minutes gives 06:30 and 07:00.
            return res.getString(R.string.clock_sleep_time_alarm_set_between_format,
                    phase,
                    dateFormat.format(millisTimeSet - phaseMillis),
                    dateFormat.format(millisTimeSet));
        }
    }

    /**
     * Only a press on the button while unlocked starts the overlay, and ACTION_UP hides it. Other
     * events are refused until the fade has set setButtonLock, and a press elsewhere is not
     * claimed. While locked, the finger's angle is snapped in 2.5° steps, and each change moves
     * the button, repaints and reports the new time.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (setButtonEnabled) {
            // Coordinates of the first pointer are kept for every branch.
            if (e.getPointerCount() > 0) {
                lastX = e.getX();
                lastY = e.getY();
            }
            if ((e.getAction() == MotionEvent.ACTION_DOWN) && wasSetButtonTouched(lastX, lastY) && !setButtonLock) {
                toggleTimeOverlay(true);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                toggleTimeOverlay(false);
            } else if (!setButtonLock) {
                return false;
            } else {
                float angle = prettyAngle((float) getTouchAngle(lastX, lastY));
                // Moves lastAngle by whole steps toward the finger. From 90°, a finger at 96.3°
                // gives (int)(6.3 / 2.5) = 2 steps, so lastAngle becomes 95 and setRotation stores
                // -85. A jump across 0 takes many steps at once but still lands within one step of
                // the finger.
                if ((angle >= lastAngle + timeChangeTreshold) || (angle <= lastAngle - timeChangeTreshold)) {
                    final int DELIM = (int) ((angle - lastAngle) / timeChangeTreshold);
                    lastAngle = (float) (lastAngle + (DELIM * timeChangeTreshold));
                    setRotation(lastAngle);
                    invalidate();
                    // The listener receives the hour, minute and AM/PM from getWakeUpTimeAMPM,
                    // plus the display string.
                    if (Clock.this.listener != null) {
                        final int[] wakeUpTimeAMPM = getWakeUpTimeAMPM();
                        Clock.this.listener.timeChanged(wakeUpTimeAMPM[0], wakeUpTimeAMPM[1], wakeUpTimeAMPM[2], getWakeUpTimeString());
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void setOnTimeChangedListener(OnTimeChanged l) {
        listener = l;
    }

    /**
     * Profile callback that sets the red arc from the profile's wake-up phase and then starts the
     * clock.
     */
    @Override
    public void onRetrieved(UserProfile profile) {
        setWakeDiff(profile.getWakeUpPhase(30));
        startClock();
    }

    /**
     * Receives each snapped drag step.
     */
    public interface OnTimeChanged {
        void timeChanged(int h, int m, int ampm, String time);
    }

    /**
     * Callbacks made from onDraw when the 12-hour hour, the minute or the second differs from the
     * last value seen.
     */
    public abstract static class Ticker {
        public abstract void secondTicker(int sec);

        public abstract void minuteTicker(int min);

        public abstract void hourTicker(int hr);
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    /**
     * Compares against the last values, which start at 0, so the first draw fires each callback
     * whose value is non-zero. HOUR_OF_DAY 13..23 become 1..11, while 0 and 12 stay as they are.
     */
    private void tickerCheck(long currentTime) {
        if (tickerCal == null) {
            tickerCal = Calendar.getInstance();
        }
        tickerCal.setTimeInMillis(currentTime);
        int hr = tickerCal.get(Calendar.HOUR_OF_DAY);
        if (hr > 12) hr -= 12;
        int min = tickerCal.get(Calendar.MINUTE);
        int sec = tickerCal.get(Calendar.SECOND);

        if (hr != tickerHrs) {
            tickerHrs = hr;
            ticker.hourTicker(hr);
        }
        if (min != tickerMin) {
            tickerMin = min;
            ticker.minuteTicker(min);
        }
        if (sec != tickerSec) {
            tickerSec = sec;
            ticker.secondTicker(sec);
        }
    }

    /**
     * commit writes synchronously, and only the button angle is persisted.
     */
    public void saveState() {
        getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putFloat(PREF_SET_ROTATION, setButtonRotation)
                .commit();
    }

    /**
     * Leaves setButtonRotation unchanged when nothing was saved.
     */
    public void restoreState() {
        final SharedPreferences preferences = getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (preferences.contains(PREF_SET_ROTATION)) {
            setButtonRotation = preferences.getFloat(PREF_SET_ROTATION, 0);
        }
    }

    /**
     * Repaints and, while running, reposts itself at the next whole second; 370 ms past a second
     * gives a 630 ms delay.
     */
    private static class ClockTimer extends WeakReferenceRunnable<Clock> {
        public ClockTimer(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            clock.invalidate();
            if (clock.running) {
                final long remainder = System.currentTimeMillis() % 1000;
                CLOCK_HANDLER.postDelayed(this, 1000 - remainder);
            }
        }
    }

    /**
     * Hides the hands while the overlay shows and restores them when it hides. It polls every 10
     * ms until ToggleClockVisibility has brought the backdrop alpha to its end, and never changes
     * that alpha itself.
     */
    private static class ToggleTimeVisibility extends WeakReferenceRunnable<Clock> {
        public ToggleTimeVisibility(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            if (clock.showOverlay) {
                clock.setButtonLock = true;
                clock.handPaint.setAlpha(MIN_ALPHA);
                clock.invalidate();
                if ((clock.timeTextBgCircle.getAlpha()) < MAX_ALPHA) {
                    HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                }
            } else {
                if ((clock.timeTextBgCircle.getAlpha()) > MIN_ALPHA) {
                    clock.setButtonLock = true;
                    clock.handPaint.setAlpha(ALPHA_FULL);
                    clock.invalidate();
                    if ((clock.timeTextBgCircle.getAlpha()) > MIN_ALPHA) {
                        HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                    } else {
                        clock.setButtonLock = false;
                    }
                }
            }
        }
    }

    /**
     * Drives the backdrop alpha from 0 to 200 in steps of 20 and back, setting the lock along the
     * way. Hiding also lowers the text alpha from 255 to 55 over the 10 steps, then clears
     * setButtonLock so onDraw stops drawing the text and dragging ends.
     */
    private static class ToggleClockVisibility extends WeakReferenceRunnable<Clock> {
        public ToggleClockVisibility(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            if (clock.showOverlay) {
                clock.setButtonLock = true;
                clock.timeTextBgCircle.setAlpha(clock.timeTextBgCircle.getAlpha() + ALPHA_INC);
                clock.timeText.setAlpha(ALPHA_FULL);
                clock.invalidate();
                if ((clock.timeTextBgCircle.getAlpha()) < MAX_ALPHA) {
                    HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                }
            } else {
                if ((clock.timeTextBgCircle.getAlpha()) > MIN_ALPHA) {
                    clock.setButtonLock = true;
                    clock.timeTextBgCircle.setAlpha(clock.timeTextBgCircle.getAlpha() - ALPHA_INC);
                    clock.timeText.setAlpha(clock.timeText.getAlpha() - ALPHA_INC);
                    clock.invalidate();
                    if ((clock.timeTextBgCircle.getAlpha()) > MIN_ALPHA) {
                        HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                    } else {
                        clock.setButtonLock = false;
                    }
                }
            }
        }
    }

    /**
     * Pulses the button's alpha every 20 ms while rocking it 1° per step. Starting from 255 it
     * takes seven steps down to 150, turning the button back 7°. Once startIndication is off it
     * stops only at the bright end, then removes the degrees the pulse added.
     */
    private static class StartIndicator extends WeakReferenceRunnable<Clock> {
        public StartIndicator(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            clock.setButtonAlpha = clock.setButtonPaint.getAlpha();
            // Direction flips at 200 and at 150; with steps of 15, a rise from 150 overshoots to
            // 210 before it turns.
            if (clock.setButtonAlpha >= MAX_ALPHA)
                clock.setButtonAlphaGrow = false;
            else if (clock.setButtonAlpha <= ALPHA_HALF)
                clock.setButtonAlphaGrow = true;
            if (!clock.startIndication && clock.setButtonAlpha >= MAX_ALPHA) {
                clock.setButtonAlphaRunning = false;
                clock.setButtonRotation -= (float) clock.setButtonRotationOffset;
                clock.setButtonRotationOffset = 0;
                clock.invalidate();
            } else {
                if (clock.setButtonAlphaGrow) {
                    clock.setButtonAlpha += BUTTON_ALPHA_INC;
                    clock.setButtonRotationOffset += BUTTON_ROTATION_INC;
                    clock.setButtonRotation += (float) BUTTON_ROTATION_INC;
                } else {
                    clock.setButtonAlpha -= BUTTON_ALPHA_INC;
                    clock.setButtonRotationOffset -= BUTTON_ROTATION_INC;
                    clock.setButtonRotation -= (float) BUTTON_ROTATION_INC;
                }
                clock.setButtonPaint.setAlpha(clock.setButtonAlpha);
                clock.setButtonAlphaRunning = true;
                clock.invalidate();
                START_HANDLER.postDelayed(this, ALPHA_DELAY_TIME * 2);
            }
        }
    }
}
