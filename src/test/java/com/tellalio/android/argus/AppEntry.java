package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.greedy.GreedyScheduler;

import com.android.vending.billing.PlayStoreBillingService;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.material.tabs.TabLayout;
import com.facebook.FacebookSdk;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.customworkouts.CustomWorkoutActivity;
import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app as a phone starts it: a signed-in user, the launcher intent, then the screens the app opens. */
public final class AppEntry {
    /** The screens {@link #open} opened and the services {@link #bindSyncService} and {@link #openLink} created, for {@link #closeScreens}. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    private static final List<CheckInsSyncService> SERVICES = new ArrayList<>();
    private static final List<MotionMonitorService> RECORDERS = new ArrayList<>();

    private AppEntry() {
    }

    /**
     * Ends what {@link #open} and {@link #bindSyncService} started, as Android would on leaving the app: a
     * main screen left alive keeps its insights page listening to the app-wide check-in notifications.
     */
    public static void closeScreens() {
        // The next test is a new phone: no Google account signed in.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        SCREENS.clear();
        SERVICES.forEach(CheckInsSyncService::onDestroy);
        SERVICES.clear();
        RECORDERS.forEach(MotionMonitorService::onDestroy);
        RECORDERS.clear();
        // The app keeps the premium status it last read process-wide: the next test's user starts unknown.
        UserProfile.Companion.setPremiumStatus(null);
    }

    /** The user's account on the backend stand-in, signed in on this device. */
    public static Store.User signIn(String email) throws Exception {
        Store store = BackendServer.startDefault().store();
        Store.User user = store.userByEmail(email) != null ? store.userByEmail(email) : store.createUser(email, "secret1");
        SessionController.setDefaultSession(new Session(user.id, store.newToken(user)));
        return user;
    }

    /**
     * The app reads the signed-in user's premium status from the backend, as it does after signing in;
     * the stand-in answers paid only for a premium asset a test put in the user's data.
     */
    public static void readPremiumStatus() throws InterruptedException {
        boolean[] read = {false};
        new PremiumStatusHandler().checkAndSetUserStatus().subscribe(status -> read[0] = true, error -> read[0] = true);
        assertTrue(waitFor(() -> read[0], 10000));
    }

    /** Process name (WorkManager), ANDROID_ID (device UUID header) and a connected network. */
    public static void prepareDevice(Context context) {
        // What the Facebook SDK's init provider does when the app starts.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(context);
        // The analytics account the app's build gives CleverTap (there is none in this manifest).
        CleverTapAPI.changeCredentials("TEST-000-000-000", "000-000");
        context.getApplicationInfo().processName = Application.getProcessName();
        // Each test is a fresh install, but the app's process-wide check-in database outlives a test in this JVM.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppEntry.class.getClassLoader(),
                "com.tellalio.android.argus.check_ins.sql.CheckInsDatabaseImpl$DbHelper"), "instance", null);
        // So does the flag of an app-settings download that an earlier test's screen dropped half-way.
        ReflectionHelpers.setStaticField(AZB.class, "settingsDownloading", false);
        // So do the file provider's roots, which name the earlier test's data directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // So does the way JobIntentService picked, on a job's first use, to enqueue it (JobScheduler, which Robolectric's keeps
        // no work of, or startService at SDK 25): a later test's check-in job at SDK 25 would otherwise go the earlier way.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        online(context);
        // WorkManager is set up once a process, by the first test's Application: its scheduler asks
        // that Application for the process name (and keeps the answer), its network constraint reads
        // the network through it.
        Context work = WorkManagerImpl.getInstance().getApplicationContext();
        work.getApplicationInfo().processName = Application.getProcessName();
        for (Scheduler scheduler : WorkManagerImpl.getInstance().getSchedulers()) {
            if (scheduler instanceof GreedyScheduler) {
                ReflectionHelpers.setField(scheduler, "mInDefaultProcess", null);
            }
        }
        online(work);
        bindStore(context);
    }

    /** The Play Store's billing service (stand-in), found by the billing client through its bind action and package. */
    private static void bindStore(Context context) {
        ComponentName service = new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName());
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(PlayStoreBillingService.BIND_ACTION));
        // The billing client binds the component it resolved; the anjlab library binds the action and package alone.
        Intent bind = new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE);
        PlayStoreBillingService store = new PlayStoreBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(service), service, store);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
    }

    private static void online(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** Opens the launcher activity and follows the app to its main screen. */
    public static MainActivity mainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        prepareDevice(context);
        bindSyncService(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        open(launch);
        Intent next = nextStarted(15000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (MainActivity) open(next);
    }

    /** Opens the main screen's More tab and taps its row with that caption; the screen the row starts. */
    public static Intent moreTabRow(MainActivity main, CharSequence caption) throws InterruptedException {
        skipStarted();
        tapMoreRow(main, caption);
        Intent opened = nextStarted(10000);
        assertNotNull(caption + " opens a screen", opened);
        return opened;
    }

    /** Opens the main screen's More tab, taps its row with that caption and returns the screen of that type the row starts. */
    public static Intent moreRow(MainActivity main, CharSequence caption, Class<?> type) throws InterruptedException {
        tapMoreRow(main, caption);
        return nextStarted(main, type);
    }

    private static void tapMoreRow(MainActivity main, CharSequence caption) throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.toolbar_tab_view);
        MainScreenViewPager pages = (MainScreenViewPager) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        int more = pages.getMoreFragmentIndex();
        // The tab bar is built once the user's profile has arrived.
        assertTrue(waitFor(() -> tabs.getTabCount() > more && tabs.getTabAt(more).getCustomView() != null, 15000));
        tabs.getTabAt(more).getCustomView().findViewById(R.id.action_tabs).performClick();
        View[] row = new View[1];
        assertTrue(caption.toString(), waitFor(() -> (row[0] = rowWithText(pages.getItem(more).getView(), caption)) != null, 10000));
        while (!(row[0].getTag() instanceof MenuElement)) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
    }

    /**
     * More → Google Fit → Connect with the device permissions granted; Google's account chooser (a sign-in service,
     * not here) answers with the account holding the Fit scopes the app asks for; the screens the main screen opened on
     * its own meanwhile (offers) are passed over.
     */
    public static GoogleFitIntegrationActivity connectGoogleFit(MainActivity main, String email) throws Exception {
        Application app = grantFitPermissions(main.getApplication());
        GoogleFitIntegrationActivity screen = (GoogleFitIntegrationActivity) open(moreRow(main,
                app.getString(R.string.google_fit_integration_activity_title), GoogleFitIntegrationActivity.class));
        screen.findViewById(R.id.google_fit_connect_button).performClick();
        answerFitChooser(screen, email);
        skipStarted();
        return screen;
    }

    /** The device permissions Google Fit asks for, granted. */
    public static Application grantFitPermissions(Application app) {
        shadowOf(app).grantPermissions("android.permission.BODY_SENSORS", "android.permission.ACTIVITY_RECOGNITION",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION", "android.permission.GET_ACCOUNTS");
        return app;
    }

    /** Google's account chooser that screen started answers with the account holding the Fit scopes the app asks for. */
    public static void answerFitChooser(Activity screen, String email) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser;
        do { // every started screen is listed here, the latest first; the ones opened on their own are passed over
            chooser = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("the account chooser is asked for the Fit scopes", chooser);
        } while (chooser.requestCode != GoogleFitServiceImpl.Companion.getGOOGLE_FIT_CHOOSE_ACCOUNT_ACTION());
        // Play services' sign-in keeps the account it signed in (auth 17.0.0's zzp).
        zzp.zzd(screen.getApplication()).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zab(email, null, email, null, null, null,
                null, Long.MAX_VALUE / 1000, email, new HashSet<>(GoogleFitServiceImpl.Companion.getFITNESS_OPTIONS().getImpliedScopes())));
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows Google Fit's store on this phone (its database google_fit.db) answers the query with, columns joined by spaces. */
    public static List<String> fitRows(String query, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("google_fit.db").getPath();
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery(query, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append(' ').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Opens the main screen's add menu, taps the item with that label and returns the screen it opens. */
    public static Intent addMenuItem(MainActivity main, int label) throws InterruptedException {
        ViewGroup menu = main.findViewById(R.id.fab_menu);
        menu.findViewById(R.id.fab).performClick();
        View row = rowWithText(menu, main.getString(label));
        assertNotNull(main.getString(label), row);
        while (row.findViewById(R.id.fab_icon) == null) {
            row = (View) row.getParent();
        }
        skipStarted();
        row.findViewById(R.id.fab_icon).performClick();
        Intent opened = nextStarted(5000);
        assertNotNull(main.getString(label) + " opens a screen", opened);
        return opened;
    }

    /** Passes over the screens the main screen opened on its own (offers, the glucose range). */
    private static void skipStarted() throws InterruptedException {
        while (nextStarted(500) != null) {
            // not the one the tap opens
        }
    }

    /** The view under that one showing the text, or null. */
    public static View rowWithText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list measured and laid out on a phone-sized screen, so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Android creates the check-in sync service on the first bind and hands its binder over; Robolectric needs it given. */
    public static CheckInsSyncService bindSyncService(Context context) {
        Intent bind = new Intent(context, CheckInsSyncService.class);
        CheckInsSyncService service = Robolectric.buildService(CheckInsSyncService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CheckInsSyncService.class), service.onBind(bind));
        SERVICES.add(service);
        return service;
    }

    /**
     * Opens an app link in the app's link screen, which hands the link over once the motion recorder
     * is bound and idle. The recorder is bound for its own intent, so a default service given to
     * other binds (the check-in sync service) stays theirs.
     */
    public static Activity openLink(String link) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent recorder = new Intent(app, MotionMonitorService.class);
        MotionMonitorService idle = Robolectric.buildService(MotionMonitorService.class, recorder).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(), idle.onBind(recorder));
        RECORDERS.add(idle);
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, ParseDeepLinkActivity.class));
    }

    /**
     * The exercise library as a user reaches it: the custom workouts link, a new workout, its
     * add-exercise row.
     */
    public static Activity exerciseLibrary() throws Exception {
        Activity link = openLink("com.cyvoria.glucosebuddyfree://workout/custom");
        Activity workouts = open(nextStarted(link, CustomWorkoutsListActivity.class));
        assertTrue(waitFor(() -> workouts.findViewById(R.id.full_screen_progress).getVisibility() == View.GONE, 10000));
        workouts.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        Activity create = open(nextStarted(workouts, CustomWorkoutActivity.class));
        RecyclerView exercises = create.findViewById(R.id.customWorkoutExercisesRecyclerView);
        assertTrue(waitFor(() -> exercises.findViewHolderForAdapterPosition(0) != null, 10000));
        exercises.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.workoutLoggerAddExercise).performClick();
        return open(nextStarted(create, FitnessBuddyMainActivity.class));
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /** The user leaves that open screen with Home and brings it back: the same screen is stopped, restarted and resumed. */
    public static void bringBack(Activity screen) {
        SCREENS.stream().filter(open -> open.get() == screen).forEach(open -> open.pause().stop().restart().resume());
    }

    /** The phone turns with that open screen: Android makes the screen again, handing it what the old one kept, and the new one shows. */
    public static Activity turn(Activity screen) {
        return SCREENS.stream().filter(open -> open.get() == screen).findFirst().orElseThrow().recreate().get();
    }

    /** The next activity the app starts, running the main thread meanwhile; null if none within the timeout. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        } while (System.nanoTime() - end < 0);
        return null;
    }

    /** The next screen of that type the activity starts, past others it opens meanwhile (offers). */
    public static Intent nextStarted(Activity from, Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(from).getNextStartedActivity()) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 15000);
        assertNotNull(type.getName(), found[0]);
        return found[0];
    }

    /**
     * Runs the check-in job (CheckinSyncServiceAPI) that the action enqueues, as the job system would: the
     * action on JobIntentService's compat (startService) path, SDK 25, since Robolectric's JobScheduler keeps
     * no work; the work, past the other services the app started, on a worker thread, awaited with what it
     * hands the sync service.
     */
    public static void runCheckInWork(Application app, Runnable action) throws InterruptedException {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Map<?, ?> enqueuers = ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer");
        enqueuers.clear(); // JobIntentService keeps the path it picked on its first use
        try {
            action.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent work;
        do {
            work = shadowOf(app).getNextStartedService();
        } while (!work.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY));
        Intent checkInWork = work;
        CheckinSyncServiceAPI api = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(api, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, checkInWork)));
        worker.start();
        assertTrue(waitFor(() -> !worker.isAlive(), 10000));
        // The job hands its check-ins to the executor of the sync service it connected to: they are stored once
        // every one of its threads has come to a task queued after them.
        Object synced = ReflectionHelpers.getField(ReflectionHelpers.getField(api, "helper"), "mCheckInsSyncService");
        ThreadPoolExecutor executor = ReflectionHelpers.getField(synced, "executorService");
        CountDownLatch everyThread = new CountDownLatch(executor.getCorePoolSize());
        for (int i = 0; i < executor.getCorePoolSize(); i++) {
            executor.submit(() -> {
                everyThread.countDown();
                return everyThread.await(1, TimeUnit.MINUTES);
            });
        }
        assertTrue(waitFor(() -> everyThread.getCount() == 0, 10000));
    }

    /** The alarm the app set for that receiver. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError(receiver.getName() + " has no alarm");
    }

    /** The page at that address, as the web view loads it. */
    public static String page(String address) throws Exception {
        return page(new Request.Builder().url(address).build());
    }

    /** The page that request (a page's link or form, as the web view sends it) answers. */
    public static String page(Request request) throws Exception {
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    /** Runs the main thread until the condition holds, for at most that long by the machine's steady clock (not the wall clock, which may be set meanwhile). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.nanoTime() - end < 0);
        return false;
    }
}
