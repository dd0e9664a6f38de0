package com.tellalio.android;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to log an uncaught exception to a file and then pass it on to the
 * previous default uncaught exception handler.
 */
class FileLoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * This holds whatever handler was the default at construction time. Construct this before
     * installing it as the default, or it captures itself.
     */
    private final Thread.UncaughtExceptionHandler mDefaultUEH;
    private final String mCrashLogFilePathFormat;

    private static final String LOG_TAG = "FileLoggingUncaughtExceptionHandler";

    /**
     * Constructor.
     * <p>
     * Please note that the parameter should be a format usable in String.format(Locale, String, Object...)!
     * <p>
     * Here is an example of a valid format: "/storage/sdcard/%1$s/%2$s.txt".
     *
     * @param crashLogFilePathFormat format of the crash log file path, or null to skip writing the file
     */
    public FileLoggingUncaughtExceptionHandler(final String crashLogFilePathFormat) {
        mCrashLogFilePathFormat = crashLogFilePathFormat;
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        Throwable handlingError;
        // If even logging fails, break handling skips the default handler. After the default
        // handler succeeds, return skips the final log.
        handling:
        {
            try {
                // With a null format nothing is logged or written, and the exception goes straight
                // to the default handler.
                if (mCrashLogFilePathFormat != null) {
                    Log.wtf(LOG_TAG, "CRASH: UncaughtException!", e);

                    // Prepare stack trace.
                    final StringWriter stringWriter = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    final String stackTrace = stringWriter.toString();
                    printWriter.close();

                    // Form file path.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
                    // %1$s gets the 17-digit yyyyMMddHHmmssSSS stamp and %2$s the
                    // System.nanoTime() value, which separates crashes in the same millisecond.
                    // Locale.US keeps the digits ASCII.
                    final String crashLogFilePath = String.format(Locale.US, mCrashLogFilePathFormat,
                            sdf.format(new Date()), System.nanoTime());

                    // Persist into a file.
                    FileUtils.ensureDirectoriesExists(crashLogFilePath);
                    writeToFile(stackTrace, crashLogFilePath);
                }
            } catch (final Throwable logError) {
                try {
                    Log.wtf(LOG_TAG, "Could not handle UncaughtException!", logError);
                } catch (final Throwable wtfError) {
                    // Logging itself failed - skip the default handler.
                    handlingError = wtfError;
                    break handling;
                }
            }
            try {
                mDefaultUEH.uncaughtException(t, e);
                return;
            } catch (final Throwable defaultUEHError) {
                handlingError = defaultUEHError;
            }
        }
        try {
            Log.wtf(LOG_TAG, "Could not handle UncaughtException!", handlingError);
        } catch (final Throwable lastError) {
            lastError.printStackTrace();
        }
    }

    /**
     * Write failures are only logged, so the crash still reaches the default handler. An existing
     * file at the path is overwritten.
     */
    private void writeToFile(final String stackTrace, final String destinationFilePath) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(destinationFilePath));
            writer.write(stackTrace);
            writer.flush();
        } catch (final Throwable e) {
            Log.e(LOG_TAG, "Could not write crash log file!", e);
        } finally {
            FileUtils.quietCloseWriter(writer);
        }
    }
}
