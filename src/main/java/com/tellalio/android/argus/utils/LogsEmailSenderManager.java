/*
 * Gathers recent log files into a TS_<millis>.zip inside the logs directory and builds the email
 * intent that carries such attachments. When check-ins are given, it also adds a file of those
 * check-ins and the motion processor logs from the oldest check-in's day.
 * compressCheckInDetailsFile tells the listener that zipping has started, then runs the collection
 * on an AsyncTask whose background step hands the file list to ZipManager. The general log
 * selection leaves out files with the .lck or .zip suffix or the motion_processor prefix. purge
 * deletes earlier TS_*.zip files.
 */
package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.logs.LogsStorageService;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;

public class LogsEmailSenderManager {
    private final static String LOG_TAG = "LogsEmailSenderManager";

    /**
     * Shared by all instances and by the static purge; each directory lookup in this class calls
     * ensureLogDirExists on it first.
     */
    public static final LogsStorageService logsStorageService = new LogsStorageServiceImpl();

    private static final String LOCKED_FILE_SUFFIX = ".lck";
    private static final String ZIP_FILE_SUFFIX = ".zip";
    private static final String MOTION_PROCESSOR_SENSORS_LOGS_PREFIX = "motion_processor";
    private static final String TECHNICAL_SUPPORT_PREFIX = "TS_";
    /**
     * Upper bound on general log files per archive; the check-in file and motion logs are added on
     * top of this count.
     */
    private static final int AMOUNT_OF_FILE_TO_SEND = 10;

    /**
     * The subject is built from supportEmail and the profile, while the recipient passed to build
     * is the fixed literal below, not supportEmail.
     */
    public static Intent createIntent(String supportEmail, UserProfile userProfile, String... attachedFiles) {
        SendEmailIntentBuilder sendEmailIntentBuilder = new SendEmailIntentBuilder();
        String emailSubject = sendEmailIntentBuilder.createSubjectText(supportEmail, userProfile);
        String emailMessage = sendEmailIntentBuilder.createEmailMessage(userProfile);
        return sendEmailIntentBuilder.build(emailSubject, emailMessage, "support@mail.example", attachedFiles);
    }

    /**
     * An error before ZipManager takes over is logged and reported to the listener on the main
     * thread; after that the listener hears what ZipManager reports. As a non-static inner class it
     * keeps a reference to its manager until it finishes.
     */
    private class FileCompressTask extends AsyncTask {

        private ZipManager.ZipProcessListener listener;
        private List<ICheckIn> checkInsFile;

        public FileCompressTask(ZipManager.ZipProcessListener listener, List<ICheckIn> checkInsFile) {
            this.listener = listener;
            this.checkInsFile = checkInsFile;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                List<File> filesSortedByDate = logsStorageService.getSortedByLastModifiedLogFiles();
                ArrayList<File> filesToZip = filesToZip(filesSortedByDate, AMOUNT_OF_FILE_TO_SEND);
                // Null check-ins mean only the general logs are zipped.
                if (checkInsFile != null) {
                    List<File> rawCheckInSensorsFiles = createFilesFromCheckIns(checkInsFile);
                    filesToZip.addAll(rawCheckInSensorsFiles);
                }
                ZipManager zipManager = new ZipManager(listener);
                zipManager.zip(filesToZip, createTechnicalSupportFilePath());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error attempting to compress a file", e);
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                listener.onErrorZipping((Exception) result);
            }
        }
    }

    public void compressCheckInDetailsFile(ZipManager.ZipProcessListener listener, List<ICheckIn> checkIns) {
        FileCompressTask fileCompressTask = new FileCompressTask(listener, checkIns);
        // onStartZipping runs synchronously on the caller's thread before the task starts, so it
        // comes before any callback from the background work.
        listener.onStartZipping();
        fileCompressTask.execute();

    }

    /**
     * Adds the written check-ins file only if the service returned one that exists, then selects
     * the motion logs for the day of the oldest check-in.
     */
    private List<File> createFilesFromCheckIns(List<ICheckIn> checkIns) throws IOException {
        List<File> fileList = new ArrayList<>();
        File checkInFile = logsStorageService.writeCheckInsToFileInLogsDirectory(checkIns);

        if (checkInFile != null && checkInFile.exists()) {
            fileList.add(checkInFile);
        }

        ICheckIn oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
        // This day count is compared both with the number embedded in motion log names and with
        // the day computed from lastModified in getMotionLogsFile.
        long timestampInDays = oldestCheckIn.countTimestampInDays();
        ArrayList<File> allLogFiles = getAllLogFiles();
        List<File> filesFromCheckInsDate = getMotionLogsFile(allLogFiles, timestampInDays);
        fileList.addAll(filesFromCheckInsDate);
        return fileList;
    }

    /** Builds a fresh zip output file path to send to support.
     *
     * @return technicalSupportFilePath - new Technical Support Zip File Full Path
     */
    private String createTechnicalSupportFilePath() {
        logsStorageService.ensureLogDirExists();

        File logsTempDirectory = logsStorageService.getLogsDirectory();

        // The millisecond timestamp gives each call a new name, e.g. TS_1000.zip when the clock
        // reads 1000.
        File technicalSupportFile = new File(logsTempDirectory.getAbsolutePath(),
                TECHNICAL_SUPPORT_PREFIX + new Date().getTime() + ZIP_FILE_SUFFIX);

        return technicalSupportFile.getAbsolutePath();
    }

    public static void purge() {
        // Empty existing technical support files that have accumulated,
        // otherwise they'll get sent again and again..
        try {
            logsStorageService.ensureLogDirExists();

            File logsTempDirectory = logsStorageService.getLogsDirectory();
            // listFiles returns null when the path is not a readable directory; the second null
            // check covers a listing that changes between the two calls.
            if (logsTempDirectory.exists() && logsTempDirectory.listFiles() != null) {
                File[] files = logsTempDirectory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Only earlier support archives are removed, and the result of delete is
                        // not checked.
                        if (file.getName().startsWith(TECHNICAL_SUPPORT_PREFIX) &&
                                file.getName().endsWith(ZIP_FILE_SUFFIX)) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Failures are logged and not rethrown, so callers need no error handling.
            Log.e(LOG_TAG, "Error while attempting to purge the logs directory", t);
        }
    }

    private ArrayList<File> getAllLogFiles() {
        logsStorageService.ensureLogDirExists();
        File tmpDirectory = logsStorageService.getLogsDirectory();
        ArrayList<File> list = new ArrayList<>();

        // A missing directory or a null listing yields an empty list rather than null.
        if (tmpDirectory.exists()) {
            File[] fileList = tmpDirectory.listFiles();

            if (fileList != null) {
                list = new ArrayList<>(fileList.length);
                list.addAll(Arrays.asList(fileList));
            }
        }

        return list;
    }

    /**
     * Files without the motion_processor prefix are skipped. A motion file matches when its name
     * contains the day wrapped in underscores, e.g. _19000_ for date 19000, or else when its
     * last-modified time falls on that same day count.
     */
    private ArrayList<File> getMotionLogsFile(ArrayList<File> allLogFiles, long date) {
        String dateNeeded = "_" + date + "_";
        ArrayList<File> result = new ArrayList<>();
        for (File file : allLogFiles) {
            if (file.getName().startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX)) {
                if (file.getName().contains(dateNeeded)) {
                    result.add(file);
                } else {
                    long timestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(file.lastModified(), (DateTimeZone) null);
                    if (timestampInDays == date) {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks the list in the given order and keeps the first eligible files until the limit is
     * reached; with a limit of 10 and only 3 eligible files it returns those 3. The size check
     * runs only after an add, so a limit of 0 never stops the loop and every eligible file is
     * kept.
     */
    private ArrayList<File> filesToZip(List<File> logFiles, int numberOfLogsFiles) {
        ArrayList<File> filteredFiles = new ArrayList<>();

        for (File file : logFiles) {
            if (shouldFileBeZipped(file)) {
                filteredFiles.add(file);
            } else {
                continue;
            }

            if (filteredFiles.size() == numberOfLogsFiles) {
                break;
            }
        }
        return filteredFiles;
    }

    /**
     * Excludes lock files, motion logs, which enter only through the check-in path, and zip files,
     * so earlier support archives are not packed again.
     */
    private boolean shouldFileBeZipped(File file) {
        String processingFileName = file.getName();
        return (!processingFileName.endsWith(LOCKED_FILE_SUFFIX) &&
                !processingFileName.startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX) &&
                !processingFileName.endsWith(ZIP_FILE_SUFFIX));
    }
}
