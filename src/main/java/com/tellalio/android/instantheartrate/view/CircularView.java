/*
 * Draws a ring-shaped progress view with centred value text, an optional label, a title at the
 * bottom edge, and an arc whose sweep is proportional to mCurrentValue / mMaxValue. The arc grows
 * by one degree per frame until it reaches that sweep. Values arrive on two paths. setType starts
 * an API query for check-ins of the stored type and subtype, and setCheckInValue turns the result
 * into text and a value. callStepsService binds to a sync service in another package, and
 * setupCheckins picks today's largest steps count from it. setText and setValue zero their input
 * unless that package is installed or the call is forced. Detaching clears pending subscriptions
 * and unbinds the service.
 */
package com.tellalio.android.instantheartrate.view;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CircularView extends View {

    ////////////////////////////////////////////////////////////////////////////
    // FIELDS ANIMATION MSG
    ////////////////////////////////////////////////////////////////////////////

    enum AnimationMsg {
        START_SPINNING,
        STOP_SPINNING,
        SET_VALUE,
        SET_VALUE_ANIMATED,
        TICK
    }

    ////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ////////////////////////////////////////////////////////////////////////////

    private final int mBarColorStandard = 0xFF009688;
    /**
     * Degrees the arc grows per onDraw pass while it animates toward its target sweep.
     */
    private final static float SWEEP_INC = 1;
    float mSpinSpeed = 2.8f;

    /**
     * Used only until the styled attributes or a data load replace it; parseAttributes reads it as
     * the default for the value attribute.
     */
    float mCurrentValue = 42;
    float mMaxValue = 100;

    // Style paint
    Paint mTextPaint = new Paint();
    Paint mTextValuePaint = new Paint();
    Paint title = new Paint();

    private int mBarWidth = 40;
    private int mRimWidth = 40;
    /**
     * Start angle of every arc. In Canvas.drawArc, 0 degrees is the 3 o'clock position and angles
     * run clockwise, so 270 starts the bar at 12 o'clock.
     */
    private float myStart = 270;

    private int mBackgroundCircleColor = 0xFF303337;
    private int mRimColor = 0xAA83D0C9;
    private int mTextColor = 0xFF303337;

    private Paint mBackgroundCirclePaint = new Paint();
    private Paint mBarPaint = new Paint();
    private Paint mBarSpinnerPaint = new Paint();
    private Paint mRimPaint = new Paint();

    private Paint.Cap mSpinnerStrokeCap = Paint.Cap.ROUND;
    private int mSpinnerColor = 0xFF009688;
    private String mText = "0";
    private String mTextValue = "";
    private String mTitle = "";
    private int mTextSize = 10;
    private int mlabelTextSize = 10;
    private int mTitleTextSize = 10;
    private int mRadius = 40;
    /**
     * Captured once when the view is created; setupCheckins compares check-in days against this
     * instant, not against the time the data arrives.
     */
    private Date mCurrentDate = new Date();
    private ProgressDialog loading;
    RectF rect;
    Session session;
    public Context mApplicationContext;
    public CheckInsSyncService mCheckInsSyncService;
    private String checkinType, checkinSubType, foodIntakeValue = "";
    /**
     * Highest steps count accepted so far. It only grows and is never reset, so a smaller count
     * from a later query never replaces it.
     */
    private int stepsValue = 0;
    private boolean appInstalled = false;
    private CheckIn mCheckin;
    List<ICheckIn> checkInsList;
    CheckIn mStepsCheckIn;
    private CheckIn mStepsCheckInData;
    public ICheckInsSyncService service;
    Context mContext;
    public ServiceConnection mServiceConnection;
    public int checkinCount;
    /**
     * Current drawn sweep of the animated arc in degrees; init sets it to 1 and only onDraw
     * increments it.
     */
    private float arcAngle;
    private CompositeDisposable disposables = new CompositeDisposable();

    ////////////////////////////////////////////////////////////////////////////
    // EVENTS
    ////////////////////////////////////////////////////////////////////////////

    private OnProgressChangedListener onProgressChangedListener;

    /**
     * Listener for reacting to the progress value change
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(float progress);
    }
    /**
     * Last value passed to the listener, starting at 0. A first progress of 0 is therefore never
     * reported.
     */
    private float previousProgressChangedValue;
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////

    public CircularView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public CircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Converts density-independent pixels to pixels using the display density; for example, 25 dp
     * at density 2.0 gives 50 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public CheckIn getCheckin() {
        return mCheckin;
    }

    public CheckIn getStepsCheckInData() {
        return mStepsCheckInData;
    }

    public CheckIn getStepsCheckIn() {
        return mStepsCheckIn;
    }

    public List<ICheckIn> getCheckInsList() {
        return checkInsList;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing rather than disposing keeps the CompositeDisposable usable if the view is
        // attached again, and stops a pending steps query from calling setupCheckins after detach.
        disposables.clear();
        unbindStepsService();
        super.onDetachedFromWindow();
    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException, hence the broad
     * catch. Nulling both fields afterwards makes a late onServiceConnected return early and lets
     * callStepsService bind again.
     */
    private void unbindStepsService() {
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mServiceConnection = null;
        service = null;
    }

    private void loadAPIData() {

        // The result of DateUtils.resetTimeInDate on the current date becomes the modified-after
        // bound of the query.
        final Date date = DateUtils.resetTimeInDate(new Date());
        final long time = date.getTime();

        final CheckInsRequest request = new CheckInsRequest.Builder()
                    .setType(checkinType)
                    .setSubtype(checkinSubType)
                    .setModifiedAfter(time)
                    .build();


        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<CheckIns>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<CheckIns> request, CheckIns result) {

                // Failures are only printed, so the view keeps its previous text and value.
                checkInsList = result.getCheckIns();
                double durationTotal = 0;
                int countValue = 0;
                if (checkInsList != null && checkInsList.size() > 0) {

                    // mCheckin is overwritten on each pass, so after the loop it holds the last
                    // check-in of the list. That last check-in alone decides which branch of
                    // setCheckInValue runs, while durationTotal sums across the whole list.
                    for (ICheckIn checkIn : checkInsList) {

                            // The cast applies after the addition, so each step truncates the
                            // running float sum; values 1.5 and 2.0 give 1, then 3.
                            countValue = (int) (countValue + checkIn.getValue());
                            mCheckin = new CheckIn(checkIn.getPrimaryValues(),
                                    checkIn.getSecondaryValues());


                            // Only sleep reports and activity check-ins with the workout subtype
                            // contribute a duration, and only when they carry that property.
                            if (mCheckin.getType().equalsIgnoreCase("sleepreport") || (mCheckin.getType().equalsIgnoreCase("activity") && mCheckin.getSubtype().equalsIgnoreCase("workout"))) {
                                if (mCheckin.containsProperty("duration")) {
                                    double duration = 0;
                                    duration = mCheckin.getDuration();
                                    durationTotal = durationTotal + duration;
                                }
                            }
                            if (mCheckin.getType().equalsIgnoreCase("drink")) {
                                // Receives the running count at the time of the drink check-in,
                                // which includes the values of every earlier check-in in the list,
                                // whatever their type.
                                checkinCount = countValue;
                            }
                    }
                    setCheckInValue(mCheckin, durationTotal);
                } else {
                    // An empty or null list shows zero; with the package missing, setValue still
                    // forces zero.
                    setValue(0, false);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<CheckIns> request, APIException exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Each type test is an independent if, so a consumedcalories check-in first sets the calorie
     * text and value. The cholesterol or sodium blocks below can then overwrite both. A null
     * check-in matches no branch and changes nothing.
     */
    private void setCheckInValue(CheckIn checkIn, double durationTotal) {

        NumberFormat nf = NumberFormatUtils.newInstance();

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("consumedcalories")) {
            Float calories = checkIn.getCalories();
            if (calories != null) {
                // If the calories property is null, mCurrentValue keeps whatever it held before.
                mCurrentValue = calories.intValue();
            }
            nf.setMaximumFractionDigits(0);
            // With zero fraction digits, 12345.6 formats as 12,346 under a grouping locale;
            // setText then strips the comma, leaving "12346".
            setText(nf.format(mCurrentValue) + "", false);
            setValue(mCurrentValue, false);
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("steps")) {
            // A zero stepsValue means setupCheckins found no larger count, so the previous
            // mCurrentValue is shown instead.
            if (stepsValue > 0) {
                mCurrentValue = stepsValue;
            }
            nf.setMaximumFractionDigits(0);
            setText(nf.format(mCurrentValue), false);
            setValue(mCurrentValue, false);
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("sleepreport")) {
            if (checkIn.containsProperty("duration")) {

                // The duration is in seconds and the cast truncates before scaling. For 5400.9 s
                // this gives 5400000 ms and the text "01:30 H".
                String text = getFormattedTime((long) durationTotal * 1000L).toString();
                String[] separated = text.split(" ");
                String textHours = separated[0];
                String[] textHrsAndMin = textHours.split(":");
                String hMHour = "";
                // drop the leading zero of the hours
                if (textHrsAndMin[0].startsWith("0") && textHrsAndMin.length > 1) {
                    textHrsAndMin[0] = textHrsAndMin[0].substring(1);
                    hMHour = textHrsAndMin[0] + ":" +textHrsAndMin[1];
                }

                 if(hMHour.length() > 0) {
                     setText(hMHour, false);
                 }else {
                     setText(separated[0], false);
                 }
                 if (separated[0].contains(":")) {
                     // The colon becomes a decimal point, so "01:30" gives the value 1.3. Under a
                     // minute the text is like "45 S", with no colon, and the value is left
                     // unchanged.
                     float floatValue = Float.valueOf(separated[0].replace(":", "."));
                     setValue(floatValue, false);
                 }
            }
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("drink")) {
            mCurrentValue = checkinCount;
            nf.setMaximumFractionDigits(0);
            setText(nf.format(mCurrentValue) + "", false);
            setValue(mCurrentValue, false);
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("activity")) {
            if (durationTotal > 0) {
                // For 5400 s, "01:30 H" becomes 1 × 60 + 30 = 90 minutes, shown and set as 90. A
                // duration under a minute yields "45 S", so the text becomes "0" and the value is
                // not set.
                String text = getFormattedTime((long) durationTotal * 1000L).toString();
                String[] separated = text.split(" ");
                int minutes = 0;
                String[] hourMin = null;
                // convert "HH:MM" into total minutes
                if (separated[0].contains(":")) {
                    hourMin = separated[0].split(":");
                    int hours = Integer.valueOf(hourMin[0]);

                    minutes = hours * 60;
                    minutes += Integer.valueOf(hourMin[1]);
                }

                    setText(String.valueOf(minutes), false);
                if (separated[0].contains(":")) {
                    setValue(Float.valueOf(minutes), false);
                }

            }
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("consumedcalories")) {

            if (checkIn.containsProperty("nutrition")) {
                // foodIntakeValue comes from setType or foodIntake. A nutrition map without a
                // cholesterol entry shows 0 as long as the foods list is non-empty.
                if (foodIntakeValue.equalsIgnoreCase("cholesterol")) {
                    ArrayList foods = (ArrayList) checkIn.getProperty("foods");
                    if (foods.size() > 0) {
                        Float value = 0.0f;
                        Map nutrition = (Map) checkIn.getProperty("nutrition");
                        if (nutrition != null && nutrition.size() > 0 && nutrition.get("cholesterol") != null) {
                            // The map entry is parsed through its string form, so both numeric and
                            // string entries are accepted.
                            value = Float.parseFloat(nutrition.get("cholesterol").toString());
                        }

                        nf.setMaximumFractionDigits(0);
                        setText(nf.format(value) + "", false);
                        setValue(value, false);
                    }
                }
            }
        }

        if (checkIn != null && checkIn.getType().equalsIgnoreCase("consumedcalories")) {

            if (checkIn.containsProperty("nutrition")) {
                // Same as the cholesterol block, but it reads the sodium entry of the nutrition
                // map.
                if (foodIntakeValue.equalsIgnoreCase("sodium")) {
                    ArrayList foods = (ArrayList) checkIn.getProperty("foods");
                    if (foods.size() > 0) {
                        Float value = 0.0f;
                        Map nutrition = (Map) checkIn.getProperty("nutrition");
                        if (nutrition != null && nutrition.size() > 0 && nutrition.get("sodium") != null) {
                            value = Float.parseFloat(nutrition.get("sodium").toString());
                        }

                        nf.setMaximumFractionDigits(0);
                        setText(nf.format(value) + "", false);
                        setValue(value, false);
                    }
                }
            }
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops any remainder. 5,400,000
     * ms gives "01:30 H", and 45,000 ms gives "45 S" because hour and minute are both zero. The
     * last two characters, the space and unit letter, are drawn at 65% size. Zero or negative
     * input returns an empty string.
     */
    public CharSequence getFormattedTime(long millis) {

        if (millis <= 0) return "";

        int hour = (int) (millis / (60 * 60 * 1000));
        millis -= hour * 60 * 60 * 1000L;
        int min = (int) (millis / (60 * 1000));
        millis -= min * 60 * 1000L;
        int sec = (int) (millis / 1000);

        String timeString = "";
        if (hour == 0 && min == 0) {
            timeString = String.format("%02d S", sec);
        } else {
            timeString = String.format("%02d:%02d H", hour, min);
        }
        SpannableString result = new SpannableString(timeString);
        result.setSpan(new RelativeSizeSpan(0.65f), timeString.length() - 2, timeString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return result;

    }

    public void callStepsService() {
        // The install flag was last set by init or by the most recent setText or setValue call.
        if (appInstalled) {
            // A new connection object is stored even when no bind follows, for example when a
            // service is already held.
            mServiceConnection = new ServiceConnectionImplementation();
            if ((mContext != null) && (service == null)) {
                Intent intent = new Intent(
                        "com.tellalio.android.argus.check_ins.sync.CheckInsSyncService");
                // Setting the package makes the implicit action intent acceptable to bindService,
                // which rejects implicit service intents on current Android versions.
                // BIND_AUTO_CREATE starts the service if it is not running.
                intent.setPackage("com.tellalio.android.argus");
                mContext.bindService(intent, mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT
                                | Context.BIND_ABOVE_CLIENT);
            }
        }

    }

    /**
     * Stores all three selectors before loading, because loadAPIData and setCheckInValue read
     * them. foodIntake and setSubType only store a value and do not reload.
     */
    public void setType(String checkinType, String checkinSubType, String foodIntakeVal) {
        this.checkinType = checkinType;
        this.checkinSubType = checkinSubType;
        this.foodIntakeValue = foodIntakeVal;
        loadAPIData();
    }

    public String getFoodIntakeValue() {
        return foodIntakeValue;
    }

    public String getCheckinType() {
        return checkinType;
    }

    public void foodIntake(String foodIntakeVal) {
        foodIntakeValue = foodIntakeVal;
    }

    public void setSubType(String checkinSubType) {
        this.checkinSubType = checkinSubType;
    }

    /**
     * Initialize the control.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        // Load styled attributes.
        final TypedArray attributes = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressView);

        parseAttributes(attributes);
        // A TypedArray must be recycled once read; the attributes are copied into fields and
        // paints before this call.
        attributes.recycle();

        // Set up the paints we'll use to draw.

        setupPaints();

        // 270 - (270 - 1) gives a starting sweep of 1 degree, so the first onDraw already draws a
        // one-degree arc.
        arcAngle = myStart - (myStart - SWEEP_INC);


        mApplicationContext = mContext.getApplicationContext();
        appInstalled = appInstalledOrNot("com.tellalio.android.argus");

        loading = new ProgressDialog(mContext);
        loading.setCancelable(true);
        loading.setMessage("loading...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // This default session's user id is compared with the sync service's session before steps
        // data is used.
        session = SessionController.getDefaultSession();

    }

    public int getFillColor() {
        return mBackgroundCirclePaint.getColor();
    }


    /**
     * Dimension values are truncated to int, and the spin speed is cast to int before storing, so
     * 2.8 becomes 2.
     */
    private void parseAttributes(TypedArray a) {
        setBarWidth((int) a.getDimension(
                6,
                mBarWidth));

        setRimWidth((int) a.getDimension(
                17,
                mRimWidth));

        setSpinSpeed((int) a.getFloat(
                23,
                mSpinSpeed));

        setFillCircleColor(a.getColor(
                13,
                mBackgroundCircleColor));

        setSpinBarColor(a.getColor(
                22,
                mSpinnerColor));

        if (a.hasValue(25)) {
            setText(a.getString(25), false);
        }

        if (a.hasValue(26)) {
            setTextColor(a.getColor(26,
                    mTextColor));
        }

        if (a.hasValue(29)) {
            setTextSize((int) a.getDimension(
                    29,
                    mTextSize));
        }

        if (a.hasValue(14)) {
            setLabelTextSize((int) a.getDimension(
                    14,
                    mlabelTextSize));
        }

        if (a.hasValue(31)) {
            setTitleSize((int) a.getDimension(
                    31,
                    mTitleTextSize));
        }

        if (a.hasValue(9)) {
            setRadius((int) a.getDimension(
                    9,
                    mRadius));
        }

        // setValue may zero mCurrentValue when the package is missing, but the assignment on the
        // next lines restores the attribute value regardless.
        setMaxValue(a.getFloat(15, mMaxValue));
        float value = a.getFloat(39, mCurrentValue);
        setValue(value, false);
        mCurrentValue = value;


    }
    public void setText(String text, boolean force) {
        appInstalled = appInstalledOrNot("com.tellalio.android.argus");
        // Unless the package is installed, only the literal "Set Goal" (any case) or a forced call
        // keeps the given text; everything else shows "0".
        if (!appInstalled && !text.equalsIgnoreCase("Set Goal") && !force) {
            mText = "0";
        } else {
            mText = text == null ? "" : text;
            // Grouping commas are removed so formatted numbers such as "12,345" are shown as
            // "12345".
            if (mText.contains(",")) {
                mText = mText.replace(",", "");
            }
        }
        invalidate();
    }

    public String getText() {
        return mText;
    }
    public void setTextValue(String textValue) {
        mTextValue = textValue == null ? "" : textValue;
        invalidate();
    }
    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
        invalidate();
    }

    public void setTitleSize(int textSize) {
        title.setTextSize(textSize);
        mTitleTextSize = textSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        // The size is converted from dp, unlike the label and title sizes, which are applied as
        // raw pixels.
        mTextPaint.setTextSize(dipToPixels(mContext, textSize));
        mTextSize = textSize;
    }
    public void setLabelTextSize(int textSize) {
        mTextValuePaint.setTextSize(textSize);
        mlabelTextSize = textSize;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        mTextPaint.setColor(mTextColor);
    }

    public void setTextTypeface(Typeface font) {
        mTextPaint.setTypeface(font);
    }

    public void setTextTypefaceTitleLabel(Typeface font) {
        mTextValuePaint.setTypeface(font);
    }

    /**
     * Only stores the value and notifies the listener; it does not call invalidate, so the arc
     * changes on the next draw triggered elsewhere, for example by setText.
     */
    public void setValue(float value, boolean force) {
        appInstalled = appInstalledOrNot("com.tellalio.android.argus");
        if (!appInstalled && !force) {
            mCurrentValue = 0;
        } else {
            mCurrentValue = value;
            Message msg = new Message();
            msg.what = AnimationMsg.SET_VALUE.ordinal();
            msg.obj = new float[]{value, value};

            triggerOnProgressChanged(value);
        }

    }

    public float getValue() {
        return mCurrentValue;
    }

    public Paint.Cap getSpinnerStrokeCap() {
        return mSpinnerStrokeCap;
    }

    public void setSpinnerStrokeCap(Paint.Cap spinnerStrokeCap) {
        mSpinnerStrokeCap = spinnerStrokeCap;
        mBarSpinnerPaint.setStrokeCap(mSpinnerStrokeCap);
    }

    public void setSpinBarColor(int spinBarColor) {
        this.mSpinnerColor = spinBarColor;
        mBarSpinnerPaint.setColor(mSpinnerColor);
    }

    public void setBarWidth(int barWidth) {
        this.mBarWidth = barWidth;
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarSpinnerPaint.setStrokeWidth(mBarWidth);
    }

    public void setRimWidth(int rimWidth) {
        this.mRimWidth = rimWidth;
        mRimPaint.setStrokeWidth(mRimWidth);
    }

    public void setSpinSpeed(float spinSpeed) {
        this.mSpinSpeed = spinSpeed;
    }

    public float getSpinSpeed() {
        return mSpinSpeed;
    }

    ////////////////////////////////////////////////////////////////////////////
    // DRAWING
    ////////////////////////////////////////////////////////////////////////////

    private void drawArcs(Canvas canvas, RectF rect, boolean useCenter, float startAngle, float sweepAngle, Paint paint) {
        this.rect = new RectF();
        // Bounds are rebuilt on every call as a square centred in the view with half-side mRadius
        // in dp; radius 40 at density 2.0 spans 80 px each way from the centre.
        this.rect.set(getWidth() / 2 - dipToPixels(mContext, mRadius), getHeight() / 2 - dipToPixels(mContext, mRadius), getWidth() / 2 + dipToPixels(mContext, mRadius), getHeight() / 2 + dipToPixels(mContext, mRadius));
        canvas.drawArc(this.rect, startAngle, sweepAngle, useCenter, paint);
    }

    private void drawFullCircle(Canvas canvas, RectF rect, boolean useCenter, Paint paint) {
        this.rect = new RectF();
        this.rect.set(getWidth() / 2 - dipToPixels(mContext, mRadius), getHeight() / 2 - dipToPixels(mContext, mRadius), getWidth() / 2 + dipToPixels(mContext, mRadius), getHeight() / 2 + dipToPixels(mContext, mRadius));
        // A 360-degree sweep closes the arc, giving a full ring stroked with the background paint
        // at bar width.
        canvas.drawArc(this.rect, 360, 360, useCenter, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the default maximum 100 and value 42, the target sweep is 3.6 × 42 = 151.2 degrees.
        final float sweep = (360f / mMaxValue) * mCurrentValue;
        // A background colour of 0 skips the ring, all text and the title, but the progress arc
        // below is still drawn.
        if (mBackgroundCircleColor != 0) {
            drawFullCircle(canvas, rect, false, mBackgroundCirclePaint);
            // set text value
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(mTextColor);
            // Text sizes are set here to 25, 14 and 13 dp on every frame, replacing the sizes the
            // setters stored in these paints.
            mTextPaint.setTextSize(dipToPixels(mContext, 25));
            if (mTextValue.length() == 0) {
                // The value text's baseline uses the label paint's metrics and moves up by 4 dp
                // without a label or 8 dp with one, leaving room for the label under it.
                canvas.drawText(
                        mText,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - (mTextValuePaint.descent() + mTextValuePaint.ascent() + dipToPixels(mContext, 4)),
                        mTextPaint);
            } else {
                canvas.drawText(
                        mText,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2 - (mTextValuePaint.descent() + mTextValuePaint.ascent() + dipToPixels(mContext, 8)),
                        mTextPaint);
            }

            mTextValuePaint.setTextAlign(Paint.Align.CENTER);
            mTextValuePaint.setColor(mTextColor);
            mTextValuePaint.setTextSize(dipToPixels(mContext, 14));
            canvas.drawText(
                    mTextValue,
                    canvas.getWidth() / 2,
                    (int) (canvas.getHeight() / 2 - (mTextValuePaint.descent() + mTextValuePaint.ascent() - dipToPixels(mContext, 8))), mTextValuePaint);

            // set title
            title.setColor(ContextCompat.getColor(mContext, R.color.grey_colortxt));
            title.setTextAlign(Paint.Align.CENTER);
            title.setTextSize(dipToPixels(mContext, 13));
            // The title's baseline is the bottom edge of the canvas, so only its descenders fall
            // outside the view.
            canvas.drawText(mTitle, canvas.getWidth() / 2, canvas.getHeight(), title);
        }

        // arcAngle is never reset, so a lower value is drawn at once, while a higher one animates
        // onward from the previous angle. For example, reaching 151.2 from 1 takes about 151
        // frames.
        if (arcAngle >= sweep) {
            drawArcs(canvas,rect,false,myStart,sweep,mBarSpinnerPaint);
        } else {
            // grow the arc step by step until it reaches the target sweep
            drawArcs(canvas,rect,false,myStart,arcAngle,mBarSpinnerPaint);
            arcAngle += SWEEP_INC;
            // Requesting another draw after each one-degree step drives the animation until
            // arcAngle reaches the target sweep.
            invalidate();
        }


    }

    public void setFillCircleColor(int mDrawCircleColor) {
        this.mBackgroundCircleColor = mDrawCircleColor;
        mBackgroundCirclePaint.setColor(mDrawCircleColor);
    }

    private void setupBackgroundCirclePaint() {
        mBackgroundCirclePaint.setColor(mBackgroundCircleColor);
        mBackgroundCirclePaint.setAntiAlias(true);
        mBackgroundCirclePaint.setStrokeWidth(mBarWidth);
        mBackgroundCirclePaint.setStyle(Paint.Style.STROKE);
    }

    public void setupPaints() {
        setupBarSpinnerPaint();
        setupRimPaint();
        setupBackgroundCirclePaint();
    }


    private void setupRimPaint() {
        mRimPaint.setColor(mRimColor);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mRimWidth);
    }

    private void setupBarSpinnerPaint() {
        mBarSpinnerPaint.setAntiAlias(true);
        mBarSpinnerPaint.setStrokeCap(mSpinnerStrokeCap);
        mBarSpinnerPaint.setStyle(Paint.Style.STROKE);
        mBarSpinnerPaint.setStrokeWidth(mBarWidth);
        mBarSpinnerPaint.setColor(mSpinnerColor);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    private void triggerOnProgressChanged(float progress) {
        // Only a change from the last reported value is delivered, so repeated identical values
        // notify once.
        if (onProgressChangedListener != null && progress != previousProgressChangedValue) {
            onProgressChangedListener.onProgressChanged(progress);
            previousProgressChangedValue = progress;
        }
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            // PackageManager throws NameNotFoundException for a package that is not installed,
            // which becomes false here. This runs on every setText and setValue call.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
            e.printStackTrace();
        }
        return app_installed;
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        super.setWillNotDraw(willNotDraw);
    }

    /**
     * Handles the binding of the check-ins sync service
     */
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // A null connection means unbindStepsService already ran, so a late callback is
            // ignored.
            if (mServiceConnection == null) {
                return;
            }
            try {
                service = ICheckInsSyncService.Stub.asInterface(binder);
                if (service != null) {
                    getServiceData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void getServiceData() {
            try {
                Session serviceSession = service.getSession();
                // Steps data is read only when the service's user matches the default session's
                // user; otherwise the view unbinds at once.
                if (serviceSession.getUserId().equalsIgnoreCase(
                        session.getUserId())) {


                    //Get steps checkins list from service
                    disposables.add(Single
                            .fromCallable(() -> service.queryCheckInsByStringProperty("type", "steps"))
                            .compose(SchedulersHelper.ioSingle())
                            .subscribe((checkins, error) -> {
                                if (error != null) {
                                    error.printStackTrace();
                                } else {
                                    setupCheckins(checkins);
                                }
                            }));
                } else {
                    unbindStepsService();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mCheckInsSyncService = null;
            // Rebinds only while this view still holds the connection. It uses the application
            // context and an explicit class intent rather than the package intent used by
            // callStepsService.
            if (null != mServiceConnection && null != mApplicationContext) {
                // Bind to the service again
                Intent intent = new Intent(mApplicationContext,
                        CheckInsSyncService.class);
                mApplicationContext.bindService(intent, mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT
                                | Context.BIND_ABOVE_CLIENT);
            }
        }
    }

    /**
     * Keeps the largest same-day steps count in stepsValue and mStepsCheckIn. If none beats the
     * current stepsValue, the last same-day check-in copied is passed instead. That check-in may
     * be null, in which case setCheckInValue does nothing. Unbinding follows in every case, so
     * each bind serves one query.
     */
    private void setupCheckins(List<CheckIn> list) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                //check in time stamp is current date or not
                Long mCheckInTimeStamp = list.get(i).getTimeStamp();

                long type = (mCurrentDate.getTime());
                long date = Long.parseLong(mCheckInTimeStamp.toString());

                // Both instants go through CaloriesManager.countTimeStampInDays, and equal counts
                // are treated as the same day.
                long type1 = CaloriesManager.countTimeStampInDays(type, null);
                long date1 = CaloriesManager.countTimeStampInDays(date, null);

                if (type1 == date1) {
                    ICheckIn checkIn = list.get(i);

                    if (checkIn != null) {

                        mStepsCheckInData = new CheckIn(checkIn.getPrimaryValues(),
                                checkIn.getSecondaryValues());
                        if (mStepsCheckInData.getType().equalsIgnoreCase("steps")) {
                            if (mStepsCheckInData.getSteps() != null) {
                                if (stepsValue < mStepsCheckInData.getSteps()) {
                                    stepsValue = mStepsCheckInData.getSteps();
                                    mStepsCheckIn = mStepsCheckInData;
                                }
                            }
                        }

                    }
                }

            }
            if (mStepsCheckIn == null) {
                setCheckInValue(mStepsCheckInData, 0);
            } else {
                setCheckInValue(mStepsCheckIn, 0);
            }
        }

        unbindStepsService();
    }
}
