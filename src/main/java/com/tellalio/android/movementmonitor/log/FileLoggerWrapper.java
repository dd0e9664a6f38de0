/*
 * Forwards entries from the Log facade into a java.util.logging Logger that writes to a file. The
 * constructor normalizes the process name and opens the first file. swapFileHandler can be called
 * again later to move output to a new file; it detaches and closes the previous handler first. log
 * only maps the byte level to a Level and passes the tag and message on.
 */
package com.tellalio.android.movementmonitor.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class FileLoggerWrapper implements Log.Logger {
    /**
     * Maps Log's byte levels 0 to 7 to java.util.logging levels. Levels 0 and 1 sit below Log's
     * verbose level and share FINEST, and error and assert both map to SEVERE.
     */
    protected static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL;

    static {
        LOG_LEVEL_TO_LOGGER_LEVEL = new HashMap<>();
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 1, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_VERBOSE, Level.FINER);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_DEBUG, Level.FINE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_INFO, Level.INFO);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_WARN, Level.WARNING);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_ERROR, Level.SEVERE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(Log.LOG_LEVEL_ASSERT, Level.SEVERE);
    }

    private final Logger logger;
    private final String processName;
    private final String logPathFormat;
    private FileHandler fileHandler;

    public FileLoggerWrapper(Logger logger, String processName, String logPathFormat) {
        this.logPathFormat = logPathFormat;
        this.logger = logger;
        // Every character other than an ASCII letter or digit becomes an underscore, so
        // "com.app:sync" turns into "com_app_sync" before it goes into the file path.
        this.processName = processName.replaceAll("[^a-zA-Z0-9]", "_");
        // Called last because it reads both logPathFormat and processName.
        swapFileHandler();
    }

    public void swapFileHandler() {
        if (fileHandler != null) {
            // Detached before closing so that no record reaches a handler that is already closed.
            logger.removeHandler(fileHandler);
            fileHandler.close();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String dateString = format.format(new Date());
        // The format receives the normalized process name, the millisecond timestamp string and
        // the nanoTime value, in that order. Its specifiers must therefore accept a string, a
        // string and a long.
        File file = new File(String.format(Locale.US, logPathFormat, processName, dateString, System.nanoTime()));
        try {
            file.getParentFile().mkdirs();
            // Opened in append mode, so reusing an existing path adds to the file instead of
            // truncating it.
            fileHandler = new FileHandler(file.getAbsolutePath(), true);
            fileHandler.setFormatter(new SimpleFormatter());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
        } catch (Throwable failure) {
            failure.printStackTrace();
        }
    }

    @Override
    public void log(byte level, String tag, String message, Throwable throwable) {
        // The throwable is not passed on, because Log.callLogger already appends its stack trace
        // to the message.
        Level javaLevel = LOG_LEVEL_TO_LOGGER_LEVEL.get(level);
        logger.logp(javaLevel, tag, "", message);
    }
}
