/*
 * Static logging facade shared by the whole process. Each level shortcut (v, d, i, w, e, wtf)
 * funnels into callLogger. callLogger clamps the level, drops the entry if it is below the
 * loggable threshold, appends the throwable's stack trace and may prefix the caller's class,
 * method and line. It then writes to Android logcat and to every Logger registered with setLogger.
 * Thresholds and the default tag live in volatile statics, so a change made on one thread is seen
 * by the next call on any thread. The registry map is guarded by locking on itself.
 */
package com.tellalio.android.movementmonitor.log;

import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;

public final class Log {
    /**
     * These values equal the android.util.Log priorities from VERBOSE to ASSERT, which lets
     * callLogger hand the byte straight to println. NONE sits above ASSERT, so setting it as the
     * threshold silences every shortcut.
     */
    public static final byte LOG_LEVEL_VERBOSE = 2;
    public static final byte LOG_LEVEL_DEBUG = 3;
    public static final byte LOG_LEVEL_INFO = 4;
    public static final byte LOG_LEVEL_WARN = 5;
    public static final byte LOG_LEVEL_ERROR = 6;
    public static final byte LOG_LEVEL_ASSERT = 7;
    public static final byte LOG_LEVEL_NONE = 8;

    /**
     * Read only by JavaLoggerWrapper; NONE has no entry.
     */
    private static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL;

    static {
        LOG_LEVEL_TO_LOGGER_LEVEL = new HashMap<>();
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 1, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_VERBOSE, Level.FINER);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_DEBUG, Level.FINE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_INFO, Level.INFO);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_WARN, Level.WARNING);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_ERROR, Level.SEVERE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put(LOG_LEVEL_ASSERT, Level.SEVERE);
    }

    /**
     * Registered loggers by name; a second setLogger call with the same name replaces the first
     * logger.
     */
    private static final HashMap<String, Logger> sLoggers = new HashMap<>();

    /**
     * Starts at verbose, so every level is logged until the threshold is raised.
     */
    private static volatile byte sLoggableLevel = LOG_LEVEL_VERBOSE;
    /**
     * Levels at or above this threshold get the caller-location prefix; at its verbose default,
     * every logged message carries it.
     */
    private static volatile byte sLoggableStackTrackLevel = LOG_LEVEL_VERBOSE;
    private static volatile String sDefaultTag = "Logger";
    // Index of the caller's frame in the stack trace
    private static volatile byte sDepth = 4;

    public static void setDefaultTag(String tag) {
        // A null tag restores the built-in default instead of being stored.
        sDefaultTag = tag != null ? tag : "Logger";
    }

    public static String getDefaultTag() {
        return sDefaultTag;
    }

    public static void setLoggableLevel(byte level) {
        // Clamped into the range verbose to none, so 0 becomes 2 and 10 becomes 8.
        if (level < LOG_LEVEL_VERBOSE)
            level = LOG_LEVEL_VERBOSE;
        else if (level > LOG_LEVEL_NONE)
            level = LOG_LEVEL_NONE;
        sLoggableLevel = level;
    }

    public static byte getLoggableLevel() {
        return sLoggableLevel;
    }

    public static void setLoggableStackTraceLevel(byte level) {
        // Same clamp as setLoggableLevel, applied to the location-prefix threshold.
        if (level < LOG_LEVEL_VERBOSE)
            level = LOG_LEVEL_VERBOSE;
        else if (level > LOG_LEVEL_NONE)
            level = LOG_LEVEL_NONE;
        sLoggableStackTrackLevel = level;
    }

    public static byte getLoggableStackTraceLevel() {
        return sLoggableStackTrackLevel;
    }

    public static boolean isLevelLoggable(byte level) {
        // With a threshold of 4 (info), debug at 3 is dropped and warn at 5 is kept.
        return level >= sLoggableLevel;
    }

    public static boolean isStackTraceLoggable(byte level) {
        return level >= sLoggableStackTrackLevel;
    }

    public static void v(String msg) {
        callLogger(LOG_LEVEL_VERBOSE, sDefaultTag, msg, null);
    }

    public static void v(Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, sDefaultTag, null, throwable);
    }

    public static void v(String tag, String msg) {
        callLogger(LOG_LEVEL_VERBOSE, tag, msg, null);
    }

    public static void v(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, tag, null, throwable);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, tag, msg, throwable);
    }

    public static void setLogger(String name, Logger logger) {
        synchronized (sLoggers) {
            // A null logger is ignored, leaving any logger already stored under that name in
            // place.
            if (logger != null)
                sLoggers.put(name, logger);
        }
    }

    public static void d(String msg) {
        callLogger(LOG_LEVEL_DEBUG, sDefaultTag, msg, null);
    }

    public static void d(Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, sDefaultTag, null, throwable);
    }

    public static void d(String tag, String msg) {
        callLogger(LOG_LEVEL_DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, tag, null, throwable);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, tag, msg, throwable);
    }

    public static void i(String msg) {
        callLogger(LOG_LEVEL_INFO, sDefaultTag, msg, null);
    }

    public static void i(Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, sDefaultTag, null, throwable);
    }

    public static void i(String tag, String msg) {
        callLogger(LOG_LEVEL_INFO, tag, msg, null);
    }

    public static void i(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, tag, null, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, tag, msg, throwable);
    }

    public static void w(String msg) {
        callLogger(LOG_LEVEL_WARN, sDefaultTag, msg, null);
    }

    public static void w(Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, sDefaultTag, null, throwable);
    }

    public static void w(String tag, String msg) {
        callLogger(LOG_LEVEL_WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, tag, null, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, tag, msg, throwable);
    }

    public static void e(String msg) {
        callLogger(LOG_LEVEL_ERROR, sDefaultTag, msg, null);
    }

    public static void e(Throwable throwable) {
        callLogger(LOG_LEVEL_ERROR, sDefaultTag, null, throwable);
    }

    public static void e(String tag, String msg) {
        // Unlike the other two-argument forms, this one wraps the message in a new
        // RuntimeException, so the stack at this call is appended to it. A null message logs
        // nothing at all.
        if (msg != null) {
            callLogger(LOG_LEVEL_ERROR, tag, msg, new RuntimeException(msg));
        }
    }

    public static void e(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_ERROR, tag, null, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_ERROR, tag, msg, throwable);
    }

    public static void wtf(String msg) {
        callLogger(LOG_LEVEL_ASSERT, sDefaultTag, msg, null);
    }

    public static void wtf(Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, sDefaultTag, null, throwable);
    }

    public static void wtf(String tag, String msg) {
        callLogger(LOG_LEVEL_ASSERT, tag, msg, null);
    }

    public static void wtf(String tag, Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, tag, null, throwable);
    }

    public static void wtf(String tag, String msg, Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, tag, msg, throwable);
    }

    public static void callLogger(byte level, String tag, String msg, Throwable tr) {
        // Levels outside verbose to none are clamped first, so a level of 1 is logged as verbose.
        if (level < LOG_LEVEL_VERBOSE)
            level = LOG_LEVEL_VERBOSE;
        else if (level > LOG_LEVEL_NONE)
            level = LOG_LEVEL_NONE;
        try {
            if (isLevelLoggable(level)) {
                // A null tag or message is replaced here, so logcat and the loggers never receive
                // null for either.
                if (tag == null)
                    tag = sDefaultTag;
                if (msg == null)
                    msg = "";
                String tmpMessage = msg;
                if (tr != null) {
                    // The stack trace follows a newline, so v(throwable) with no message yields a
                    // message that starts with a newline followed by the trace.
                    tmpMessage += '\n' + android.util.Log.getStackTraceString(tr);
                }
                // Kept free of the location prefix; if building the prefix fails, tmpMessage still
                // holds this text.
                final String message = tmpMessage;
                if (isStackTraceLoggable(level)) {
                    try {
                        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
                        // Produces a prefix such as "[MainActivity][onCreate][42] " that is placed
                        // before the message.
                        final String trace = getTrace(traceElements);
                        tmpMessage = trace + message;
                    } catch (Throwable failure) {
                        failure.printStackTrace();
                    }
                }
                String finalTag = tag;
                // The clamped byte doubles as the logcat priority, which the matching constant
                // values make possible.
                android.util.Log.println(level, tag, tmpMessage);
                // The lock is held while each logger runs, so a slow logger delays logging on
                // other threads, and setLogger waits for it too.
                synchronized (sLoggers) {
                    for (Logger logger : sLoggers.values()) {
                        // The throwable is handed over as well, even though its trace is already
                        // part of the message.
                        logger.log(level, finalTag, tmpMessage, tr);
                    }
                }
            }
        } catch (Throwable exception) {
            // Any failure above, including one thrown by a registered logger, is reported to every
            // logger at assert level with an empty message. A logger that throws here passes the
            // exception on to the caller of callLogger.
            synchronized (sLoggers) {
                for (Logger logger : sLoggers.values()) {
                    logger.log(LOG_LEVEL_ASSERT, tag, "", exception);
                }
            }
        }
    }

    protected static String getTrace(StackTraceElement[] traceElements) {
        // Builds "[Class][method][line] " from the stack frame at index sDepth.
        return '[' + getClassName(traceElements) + "][" + getMethodName(traceElements) + "][" + getLineNumber(traceElements) + "] ";
    }

    protected static String getClassPackage(StackTraceElement[] traceElements) {
        return traceElements[sDepth].getClassName();
    }

    protected static String getClassName(StackTraceElement[] traceElements) {
        // Keeps only the text after the last dot, so a nested class still shows as Outer$Inner.
        final String[] parts = traceElements[sDepth].getClassName().split("\\.");
        return parts[parts.length - 1];
    }

    protected static String getMethodName(StackTraceElement[] traceElements) {
        return traceElements[sDepth].getMethodName();
    }

    protected static int getLineNumber(StackTraceElement[] traceElements) {
        return traceElements[sDepth].getLineNumber();
    }

    /**
     * Receives the clamped level, a non-null tag and the final message, which already includes any
     * location prefix and throwable trace.
     */
    public interface Logger {
        void log(byte level, String tag, String message, Throwable tr);
    }

    public static class JavaLoggerWrapper implements Logger {
        private java.util.logging.Logger logger;

        public JavaLoggerWrapper(java.util.logging.Logger logger) {
            Objects.requireNonNull(logger, "Java logger cannot be null!");
            this.logger = logger;
        }

        @Override
        public void log(byte level, String tag, String message, Throwable tr) {
            // The tag is passed as the source class name with an empty method name, and the
            // throwable is not forwarded.
            Level javaLevel = LOG_LEVEL_TO_LOGGER_LEVEL.get(level);
            logger.logp(javaLevel, tag, "", message);
        }
    }
}
