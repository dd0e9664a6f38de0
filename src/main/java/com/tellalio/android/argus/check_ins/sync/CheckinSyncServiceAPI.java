/*
 * Queues check-in create, update, put, delete and refresh requests as JobIntentService work and
 * runs them on the service's worker thread. The static helpers build a Bundle that holds an action
 * string plus check-ins, either as inline parcelables or as the Uri of a Smile-encoded temporary
 * file, and enqueue it under one fixed job id. onHandleWork reads the action back, rebuilds the
 * check-in list from the extras, gets a CheckInsSyncService from the connection helper, and passes
 * the matching call to its executeAction. File writes and reads share one static lock, and
 * readCheckInsFromFile deletes each file it parses successfully.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.tellalio.android.argus.addmulticheckin.model.CheckinBuilder;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.MedicineFrequencyApiModel;
import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * JobIntentService runs enqueued work on a background thread, so onHandleWork may block; the
 * static helpers can be called from any thread that has a Context.
 */
public class CheckinSyncServiceAPI extends SafeJobIntentService {
    // job id for CheckinSyncServiceAPI
    private static final int FIXED_JOB_ID = 900002;
    private static final String LOG_TAG = "CheckinSyncServiceAPI";
    /**
     * Base name of the pending-objects file; getPendingSyncObjectsFile appends ".smile" to it.
     */
    private static final String PERSISTENT_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS = "CheckInsSyncService-PendingObjectsList";
    /**
     * CHECK INS carries a parcelable array, CHECK IN a single parcelable, and the file key carries
     * a Uri produced by writeCheckInsToFile; onHandleWork reads all three.
     */
    public static final String INTENT_EXTRA_CHECK_INS_KEY = "CHECK INS";
    public static final String INTENT_EXTRA_CHECK_IN_KEY = "CHECK IN";
    public static final String INTENT_EXTRA_ACTION_TYPE_KEY = "ACTION TYPE";
    public static final String INTENT_EXTRA_CHECK_INS_FILE_URI_KEY = "CHECK INS FILE URI KEY";
    /**
     * Action values are matched in onHandleWork by exact string equality, so a sender must use
     * these constants unchanged.
     */
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT = "INSERT";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE = "UPDATE";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_PUT = "PUT";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE = "DELETE";

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_OLDER = "LOAD OLDER";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER = "LOAD NEWER";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA = "CLEAR SYNC DATA";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_PUT = "FORCE_PUT";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE = "FORCE_UPDATE";

    /**
     * Volatile so that a directory assigned on one thread is seen by later callers on other
     * threads.
     */
    private static volatile File sFragmentsDirectory;
    private static final Object FRAGMENT_DIRECTORY_LOCK = new Object();

    private static volatile File sPendingSyncObjectsFile;

    /**
     * Shared by writeCheckInsToFile and readCheckInsFromFile, so within this process a read cannot
     * overlap a write of the same file.
     */
    private static Object lock = new Object();

    /**
     * Created in onCreate; every branch of onHandleWork depends on it, which is why it is set
     * right after super.onCreate().
     */
    private CheckinsSyncServiceConnectionHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
        helper = new CheckinsSyncServiceConnectionHelper(this);
    }

    /**
     * Fetches the directory from CheckInFragmentedPropertiesService on the first call and returns
     * the cached File afterwards.
     */
    public static File getFragmentsDirectory() {
        if (sFragmentsDirectory == null) {
            synchronized (FRAGMENT_DIRECTORY_LOCK) {
                sFragmentsDirectory = CheckInFragmentedPropertiesService.Companion.getFragmentedPropertiesDirectory();
            }
        }
        return sFragmentsDirectory;
    }

    /**
     * The null check is repeated inside the lock, so only the first caller builds the File and the
     * later ones reuse it.
     */
    public static File getPendingSyncObjectsFile() {
        if (sPendingSyncObjectsFile == null) {
            synchronized (FRAGMENT_DIRECTORY_LOCK) {
                if (sPendingSyncObjectsFile == null) {
                    Context context = AppContextProvider.getContext();
                    // When no application context is available, a fixed absolute data path is used
                    // instead of getFilesDir().
                    File dataDir = context != null ? context.getFilesDir() : new File("/data/data/com.cyvoria.glucosebuddyfree");

                    File prefsFolder = new File(dataDir, "prefs");
                    try {
                        // The mkdirs result is not checked; the second argument true on each
                        // permission call limits the permission to the owner.
                        prefsFolder.mkdirs();
                        prefsFolder.setWritable(true, true);
                        prefsFolder.setReadable(true, true);
                        prefsFolder.setExecutable(true, true);

                        // The field is assigned before the file is created, so if createNewFile
                        // fails or throws, later calls still return this File and do not try
                        // again.
                        sPendingSyncObjectsFile = new File(prefsFolder, PERSISTENT_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS + ".smile");
                        if (!sPendingSyncObjectsFile.exists()) {
                            // A false return means the file was not created; it is only logged and
                            // the File is still kept.
                            if (!sPendingSyncObjectsFile.createNewFile())
                                Log.e(LOG_TAG, "Could not create persistent preferences file!");
                            sPendingSyncObjectsFile.setWritable(true, true);
                            sPendingSyncObjectsFile.setReadable(true, true);
                            sPendingSyncObjectsFile.setExecutable(true, true);
                        }
                    } catch (Throwable ignored) {
                        Log.e(LOG_TAG, "Could not create persistent preferences directory!", ignored);
                    }
                }
            }
        }
        // Null only when an exception was thrown before the File was assigned.
        return sPendingSyncObjectsFile;
    }


    /**
     * The overloads funnel into writeCheckInsToFile; a null directory means the app cache
     * directory, and a null check-in becomes a null array and so a null Uri.
     */
    public static Uri writeCheckInToFile(ICheckIn checkin) {
        return writeCheckInToFile(checkin, null);
    }

    public static Uri writeCheckInsToFile(ICheckIn[] checkins) {
        return writeCheckInsToFile(checkins, null);
    }

    public static Uri writeCheckInToFile(ICheckIn checkin, File directory) {
        return writeCheckInsToFile(checkin != null ? new ICheckIn[]{checkin} : null, directory);
    }

    /**
     * Returns a file Uri for a non-empty array, and null when the array is null or empty or when
     * serialization fails.
     */
    public static Uri writeCheckInsToFile(ICheckIn[] checkins, File directory) {
        Uri ret = null;
        if ((checkins != null) && (checkins.length > 0)) {
            if (directory == null) {
                Context context = AppContextProvider.getContext();
                directory = context.getCacheDir();
            }
            try {
                // A failure here is only logged; the write below then fails and the method returns
                // null.
                directory.mkdirs();
            } catch (Throwable ignored) {
                Log.w(LOG_TAG, "Could not create directory!", ignored);
            }
            // The name comes from System.nanoTime, for example 48213377001.smile, so calls made at
            // different moments write to different files.
            String fileName = String.format("%d.smile", System.nanoTime());
            File file = new File(directory, fileName);

            for (ICheckIn checkin : checkins) {
                Log.v(LOG_TAG, "Writting checkin type: " + checkin.getType() + " with id: " + checkin.getRemoteId());
            }

            OutputStream stream = null;
            try {
                //noinspection SynchronizationOnLocalVariableOrMethodParameter
                synchronized (lock) {
                    // Opened with append false, so an existing file of the same name is truncated.
                    stream = new FileOutputStream(file, false);
                    // The whole array is written as one Smile (binary JSON) value using the shared
                    // mapper.
                    ObjectMapperProvider.getSharedSmileInstance().writeValue(stream, checkins);
                    // The Uri is set only after writeValue returns, so a partial write still
                    // yields null.
                    ret = Uri.fromFile(file);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not write check in to temporary file!", t);
            } finally {
                // Runs on success and failure alike; the success log appears only when the Uri was
                // set.
                FileUtils.quietCloseStream(stream);
                if(ret != null)
                    Log.v(LOG_TAG, "Checkin written to file: " + ret.toString());
            }
        }
        return ret;
    }

    /**
     * Returns null for a null Uri, a scheme other than "file", a missing file or a read error.
     */
    public static ICheckIn[] readCheckInsFromFile(Uri fileUri) {
        ICheckIn[] checkins = null;
        InputStream stream = null;
        if (fileUri != null) {
            String scheme = fileUri.getScheme();
            if ("file".equals(scheme)) {
                File file = new File(fileUri.getPath());
                try {
                    //noinspection SynchronizationOnLocalVariableOrMethodParameter
                    synchronized (lock) {
                        if (file.exists()) {
                            stream = new FileInputStream(file);
                            // Parsed as the concrete CheckIn[] type, which is also returned as
                            // ICheckIn[].
                            checkins = ObjectMapperProvider.getSharedSmileInstance().readValue(stream, CheckIn[].class);
                            try {
                                // Deletion runs only after a successful parse and inside the lock,
                                // so each file is consumed once and a second read of the same Uri
                                // returns null.
                                file.delete();
                            } catch (Throwable t) {
                                Log.e(LOG_TAG, t);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    Log.e(LOG_TAG, "Could not read check ins from file!", ex);
                } finally {
                    FileUtils.quietCloseStream(stream);
                }
            }
        }
        return checkins;
    }

    /**
     * enqueueWork sets the target component itself; JobIntentService requires every job for one
     * class to use the same id, so FIXED_JOB_ID is reused for all requests.
     */
    public static void start(final Context context, final Bundle params) {
        Intent intent = new Intent();
        intent.putExtras(params);
        JobIntentService.enqueueWork(context, CheckinSyncServiceAPI.class, FIXED_JOB_ID, intent);

    }

    /**
     * A check-in holding an "id" property is sent as UPDATE and any other as INSERT; the check-in
     * always travels through a temporary file rather than inline.
     */
    public static void createOrUpdateCheckin(final Context context, final ICheckIn checkin) {
        final Bundle parameters = new Bundle();
        String actionToken = INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT;
        if(checkin.containsProperty("id")) {
            actionToken = INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE;
        }
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, actionToken);
        // If the write fails, ret is null; the Bundle then carries no payload, and onHandleWork
        // returns without acting.
        Uri ret = writeCheckInToFile(checkin, null);
        parameters.putParcelable(INTENT_EXTRA_CHECK_INS_FILE_URI_KEY, ret);
        // The size is measured only for logging.
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: createOrUpdateCheckin(): " + size);
        Log.d(LOG_TAG, "Action " + actionToken + " requested from checkin via createOrUpdate");

        start(context, parameters);
    }
    /**
     * Writes the Bundle into a pooled Parcel, reads its byte size and recycles the Parcel, so the
     * value is the parcelled size of the Bundle.
     */
    public static int getBundleSizeInBytes(final Bundle bundle) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }
    /**
     * Unlike createOrUpdateCheckin, the check-in is sent inline as a parcelable, so its size
     * counts directly toward the Intent.
     */
    public static void updateCheckin(final Context context, final ICheckIn checkin) {
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE);
        parameters.putParcelable(INTENT_EXTRA_CHECK_IN_KEY, checkin);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: updateCheckin(): " + size);
        start(context, parameters);
    }

    /**
     * Wraps the single dose in a one-element list and reuses the list path.
     */
    public static void insertMedicineCheckIn(
            final Context context, final UserProfile userProfile, final DoseOfMedicine dose, final String groupId) {
        final List<DoseOfMedicine> list = new ArrayList<>();
        list.add(dose);
        insertMedicineCheckInList(context, userProfile, list, groupId);
    }

    public static void insertMedicineCheckInList(
            final Context context, final UserProfile userProfile, final List<DoseOfMedicine> list, final String groupId) {
        final List<CheckIn> checkInList = createMedicineCheckIns(userProfile, list, groupId);
        insertCheckinList(context, checkInList);
    }

    /**
     * Same as the overload above, except each check-in also gets the given timestamp.
     */
    public static void insertMedicineCheckInList(
            final Context context, final UserProfile userProfile, final List<DoseOfMedicine> list, final String groupId, long timestamp) {
        final List<CheckIn> checkInList = createMedicineCheckIns(userProfile, list, groupId, timestamp);
        insertCheckinList(context, checkInList);
    }

    public static void updateMedicineCheckInList(
            final Context context, final UserProfile userProfile, final List<DoseOfMedicine> list, final String groupId) {
        final List<CheckIn> checkInList = createMedicineCheckIns(userProfile, list, groupId);
        updateCheckinList(context, checkInList);
    }

    /**
     * Builds one "medicine" check-in per dose, in list order, all sharing the same group id.
     */
    private static List<CheckIn> createMedicineCheckIns(final UserProfile userProfile,
                                                        final List<DoseOfMedicine> list, final String groupId) {
        final List<CheckIn> checkIns = new ArrayList<>();
        for (DoseOfMedicine dose : list) {
            checkIns.add(createMedicineCheckin(userProfile, dose, groupId));
        }
        return checkIns;
    }

    private static List<CheckIn> createMedicineCheckIns(final UserProfile userProfile,
                                                        final List<DoseOfMedicine> list, final String groupId, long timestamp) {
        final List<CheckIn> checkIns = new ArrayList<>();
        for (DoseOfMedicine dose : list) {
            checkIns.add(createMedicineCheckin(userProfile, dose, groupId, timestamp));
        }
        return checkIns;
    }

    private static CheckIn createMedicineCheckin(final UserProfile userProfile, final DoseOfMedicine dose,
                                                 final String groupId) {
        final CheckIn checkIn = new CheckIn("medicine");
        final CheckinBuilder builder = createMedicineCheckInBuilder(userProfile, dose, checkIn);
        builder.build();
        // The group id is set on the check-in directly, after build() has run.
        checkIn.setGroupRemoteId(groupId);
        return checkIn;
    }

    /**
     * Copies the medicine fields into the builder; "rate" is set only when the medicine has a
     * frequency, and the caller must still call build().
     */
    private static CheckinBuilder createMedicineCheckInBuilder(
            final UserProfile userProfile, final DoseOfMedicine dose, final CheckIn checkIn) {
        final CheckinBuilder builder = new CheckinBuilder(checkIn, userProfile);
        builder.setValue("medicine_id", dose.getMedicine().id);
        builder.setValue("insulin_type", dose.getMedicine().insulin_type);
        builder.setValue("name", dose.getMedicine().name);
        builder.setValue("units", dose.getMedicine().units);

        final MedicineFrequencyApiModel frequency = dose.getMedicine().frequency;
        if (frequency != null) {
            builder.setValue("rate", frequency.getRate());
        }

        builder.setValue("value", dose.getDose());
        builder.setValue("track_as_goal", dose.getMedicine().getTrackAsGoal());
        return builder;
    }

    private static CheckIn createMedicineCheckin(final UserProfile userProfile, final DoseOfMedicine dose,
                                                 final String groupId, long timestamp) {
        final CheckIn checkIn = new CheckIn("medicine");
        final CheckinBuilder builder = createMedicineCheckInBuilder(userProfile, dose, checkIn);
        // Set before build() so that the built check-in includes the timestamp.
        builder.setValue("timestamp", timestamp);
        builder.build();
        checkIn.setGroupRemoteId(groupId);
        return checkIn;
    }

    /**
     * Sends the check-ins inline as a parcelable array under UPDATE, then reports one rate-us
     * significant event per check-in remote id.
     */
    public static void updateCheckinList(final Context context, List<CheckIn> checkins) {
        Log.d(LOG_TAG, "CheckinList insert requested from checkin");
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE);
        // Copies the list into an ICheckIn[] because Bundle stores parcelable arrays, not lists.
        final ICheckIn[] array = Iterables.toArray(checkins, ICheckIn.class);
        parameters.putParcelableArray(INTENT_EXTRA_CHECK_INS_KEY, array);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: putCheckinList(checkins): " + size);
        start(context, parameters);

        SessionController.isUserLoggedIn();
        final RateUsController rateUsController = new RateUsController(context);
        for (final ICheckIn checkIn : checkins) {
            rateUsController.reportSignificantEvent(checkIn.getRemoteId());
        }
    }

    /**
     * Same flow as updateCheckinList but with the INSERT action.
     */
    public static void insertCheckinList(final Context context, List<CheckIn> checkIns) {
        Log.d(LOG_TAG, "CheckinList insert requested from checkin");
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT);
        final ICheckIn[] array = Iterables.toArray(checkIns, ICheckIn.class);
        parameters.putParcelableArray(INTENT_EXTRA_CHECK_INS_KEY, array);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: insertCheckins(checkins): " + size);
        start(context, parameters);

        SessionController.isUserLoggedIn();
        final RateUsController rateUsController = new RateUsController(context);
        for (final ICheckIn checkIn : checkIns) {
            rateUsController.reportSignificantEvent(checkIn.getRemoteId());
        }
    }

    /**
     * forceUpdate true selects FORCE_PUT, false selects PUT; either way the check-in is sent
     * inline.
     */
    public static void putCheckin(final Context context, final ICheckIn checkin, final boolean forceUpdate) {
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, forceUpdate ? INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_PUT : INTENT_EXTRA_ACTION_TYPE_VALUE_PUT);
        parameters.putParcelable(INTENT_EXTRA_CHECK_IN_KEY, checkin);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: putCheckin(): " + size);

        start(context, parameters);
    }

    /**
     * Sends the check-in through a temporary file, then reports one rate-us significant event for
     * its remote id.
     */
    public static void insertCheckin(final Context context, final ICheckIn checkin) {
        Log.d(LOG_TAG, "Checkin insert requested from checkin");
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT);

        Uri ret = writeCheckInToFile(checkin, null);
        parameters.putParcelable(INTENT_EXTRA_CHECK_INS_FILE_URI_KEY, ret);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: insertCheckin(checkin): " + size);

        start(context, parameters);

        SessionController.isUserLoggedIn();
        final RateUsController rateUsController = new RateUsController(context);
        rateUsController.reportSignificantEvent(checkin.getRemoteId());
    }

    /**
     * The given Uri is passed on unchanged; this method writes no file of its own.
     */
    public static void insertCheckin(final Context context, final Uri uri) {
        final Bundle parameters = new Bundle();
        Log.d(LOG_TAG, "Checkins insert requested from uri: "+uri.toString());
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT);
        parameters.putParcelable(INTENT_EXTRA_CHECK_INS_FILE_URI_KEY, uri);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: insertCheckin(uri): " + size);
        start(context, parameters);
    }

    /**
     * A null array leaves the payload empty, and onHandleWork then returns without acting.
     */
    public static void deleteCheckins(final Context context, final ICheckIn[] checkins) {
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE);
        parameters.putParcelableArray(INTENT_EXTRA_CHECK_INS_KEY, checkins);
        int size = getBundleSizeInBytes(parameters);
        Log.d(LOG_TAG,"Size of transaction inside: deleteCheckins(): " + size);
        start(context, parameters);
    }

    /**
     * Only the action is sent; onHandleWork handles it before looking for check-ins.
     */
    public static void clearSync(final Context context) {
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA);
        start(context, parameters);
    }

    public static void loadNewerCheckins(final Context context) {
        final Bundle parameters = new Bundle();
        parameters.putString(INTENT_EXTRA_ACTION_TYPE_KEY, INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER);
        start(context, parameters);
    }

    /**
     * Data-less actions are dispatched first; every other action needs at least one payload extra
     * and is dispatched through a blocking service connection.
     */
    @Override
    protected void onHandleWork(Intent intent_param) {
        Log.v(LOG_TAG, "onHandleWork()");
        final Intent intent = intent_param;

        if (intent == null) {
            Log.v(LOG_TAG, "onHandleWork() intent null");
            return;
        }

        final String actionType = intent.getStringExtra(INTENT_EXTRA_ACTION_TYPE_KEY);
        if (actionType == null) {
            Log.v(LOG_TAG, "onHandleWork() no action type");
            return;
        }

        Log.v(LOG_TAG, "onHandleWork() action: " + actionType);
        // These three branches subscribe to the connection and return at once, without waiting for
        // the call on the service to finish.
        if (INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA.equals(actionType)) {
            helper.connect().subscribe(pair -> {
                    pair.first.clearSyncData();
            });
            return;
        } else if (INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER.equals(actionType)) {
            helper.connect().subscribe(pair -> {
                    pair.first.loadNewest(null);
            });
            return;
        } else if (INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_OLDER.equals(actionType)) {
            helper.connect().subscribe(pair -> {
                    pair.first.loadOlder(null);
            });
            return;
        }

        // A single check-in and an array may both be present; they are merged into one list below.
        List<ICheckIn> checkins = null;
        final ICheckIn checkin = intent.getParcelableExtra(INTENT_EXTRA_CHECK_IN_KEY);
        final Object[] parcelables = intent.getParcelableArrayExtra(INTENT_EXTRA_CHECK_INS_KEY);
        final Uri fileUri = intent.getParcelableExtra(INTENT_EXTRA_CHECK_INS_FILE_URI_KEY);

        // With no payload at all there is nothing to sync, for example when the temporary file
        // write in createOrUpdateCheckin failed.
        if((fileUri == null) && (checkin == null) && (parcelables == null)) {
            return;
        }

        // When both extras are present, the array elements come first and the single check-in is
        // appended last; the capacity length+1 leaves room for it.
        if (checkin != null) {
            if (parcelables != null) {
                checkins = new ArrayList<>(parcelables.length+1);
                for (Object parcelable : parcelables) {
                    checkins.add((ICheckIn) parcelable);
                }
                checkins.add(checkin);
            } else {
                // An immutable one-element list.
                checkins = Collections.singletonList(checkin);
            }
        } else if(parcelables != null) {
            checkins = new ArrayList<>(parcelables.length+1);
            for (Object parcelable : parcelables) {
                checkins.add((ICheckIn) parcelable);
            }
        }

        findMealCheckIn(checkins);
        // Copied into an effectively final variable for the lambdas below; it is null when only a
        // file Uri arrived, so the service gets a null list plus the Uri.
        final List<ICheckIn> finalCheckins = checkins;

        // blockingGet blocks this worker thread until the connection is available; the first
        // element of the pair is the sync service.
        final CheckInsSyncService service = helper.connect().blockingGet().first;
        // Actions not listed here reach default and do nothing.
        switch (actionType) {
            case INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT: {
                // The list and the Uri are both passed through as received; the file is not opened
                // in this class before the call.
                service.executeAction(() -> service.insertCheckIns(finalCheckins,fileUri));
                break;
            }
            case INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE:
                service.executeAction(() -> service.updateCheckIns(finalCheckins, fileUri, false));
                break;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_PUT:
                service.executeAction(() -> service.putCheckIns(finalCheckins, fileUri, false));
                break;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_PUT:
                service.executeAction(() -> service.putCheckIns(finalCheckins, fileUri, true));
                break;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE:
                service.executeAction(() -> service.updateCheckIns(finalCheckins, fileUri, true));
                break;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE:
                service.executeAction(() -> service.deleteCheckIns(finalCheckins, fileUri));
                break;
            default:
                break;
        }

    }

    /**
     * Returns the first check-in of type "consumedcalories", or null for a null list or when none
     * matches.
     */
    private ICheckIn findMealCheckIn(final List<ICheckIn> checkins) {
        if(checkins != null) {
            for (final ICheckIn ch : checkins) {
                if (ch.isTypeOf("consumedcalories")) {
                    return ch;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy()");
    }
}
