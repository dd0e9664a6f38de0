package com.tellalio.android.argus.utils;

import com.google.common.base.Strings;

import java.util.HashMap;

/**
 * Provides a better logger.
 *
 */
public final class Log {

    /**
     * Values 2 to 7 equal the android.util.Log priorities VERBOSE to ASSERT, so a level can be
     * passed straight to android.util.Log.println. NONE sits one above ASSERT.
     */
    public final static byte LOG_LEVEL_VERBOSE          = 2;
    public final static byte LOG_LEVEL_DEBUG            = 3;
    public final static byte LOG_LEVEL_INFO             = 4;
    public final static byte LOG_LEVEL_WARN             = 5;
    public final static byte LOG_LEVEL_ERROR            = 6;
    public final static byte LOG_LEVEL_ASSERT           = 7;
    public final static byte LOG_LEVEL_NONE             = 8;


    /**
     * volatile, so a setting changed on one thread is seen by callers on other threads without
     * taking a lock.
     */
    private static volatile String sDefaultTag = "Logger";
    private static volatile byte sLoggableLevel = LOG_LEVEL_VERBOSE;
    private static volatile byte sLoggableStackTrackLevel = LOG_LEVEL_VERBOSE;

    private final static StackTraceService stackTraceService = new StackTraceServiceImpl();
    /**
     * Guarded by synchronizing on itself. Every read and write must hold that lock, since HashMap
     * is not thread-safe.
     */
    private final static HashMap<String, Logger> sLoggers = new HashMap<>();

    /**
     * Called to log an event as desired.
     */
    public static interface Logger {

        /**
         * Normally called only after the entry passed the loggable level. When logging itself
         * failed, it is called with ASSERT, an empty message and the failure, whatever the level.
         */
        public void log(byte logLevel, String tag, String message, Throwable t);
    }

    /**
     * Changes the default tag for log calls that do not
     * have a tag specified.
     *
     * @param defaultTag the new tag to be used.  Null uses the default tag (Logger)
     */
    public static void setDefaultTag(String defaultTag) {
        // Keeps sDefaultTag non-null, since callLogger substitutes it for null tags.
        if (defaultTag == null) {
            defaultTag = "Logger";
        }
        sDefaultTag = defaultTag;
    }

    /**
     * Gets the default tag used when calling methods that doesn't
     * explicitly call tags out.
     *
     *@return The default tag this logger uses
     */
    public static String getDefaultTag() {
        return sDefaultTag;
    }

    /**
     * Sets the level that can be logged to this
     * logger
     * @param loggable The level to start logging to this logger
     */
    public static void setLoggableLevel(byte loggable) {

        // Clamps into VERBOSE..NONE, e.g. 0 becomes 2 and 20 becomes 8.
        if (loggable < LOG_LEVEL_VERBOSE) {
            loggable = LOG_LEVEL_VERBOSE;
        } else if (loggable > LOG_LEVEL_NONE) {
            loggable = LOG_LEVEL_NONE;
        }

        sLoggableLevel = loggable;
    }

    /**
     * Gets the level that can be logged to this logger
     * @return The level that is allowed to be logged to this logger
     */
    public static byte getLoggableLevel() {
        return sLoggableLevel;
    }

    /**
     * Sets the level where the stack trace will get logged
     * @param loggable the level that can be logged to this logger
     *                 and if a stack trace should be attempted to be logged
     *
     */
    public static void setLoggableStackTraceLevel(byte loggable) {

        // Same clamp as setLoggableLevel. This threshold only decides whether trace text is
        // appended; the entry itself must still pass sLoggableLevel.
        if (loggable < LOG_LEVEL_VERBOSE) {
            loggable = LOG_LEVEL_VERBOSE;
        } else if (loggable > LOG_LEVEL_NONE) {
            loggable = LOG_LEVEL_NONE;
        }

        sLoggableStackTrackLevel = loggable;
    }

    /**
     * Gets the level where the stack trace will get logged
     * @return The level of the stack trace that can be logged
     */
    public static byte getLoggableStackTraceLevel() {
        return sLoggableStackTrackLevel;
    }

    /**
     * Determines if passed level is loggable
     * @param level The level to check for
     * @return true if passed level is loggable. false otherwise
     */
    public static boolean isLevelLoggable(byte level) {
        // Higher numbers are more severe. With INFO (4) loggable, WARN (5) passes and DEBUG (3) is
        // dropped; NONE (8) drops every standard level.
        return level >= sLoggableLevel;
    }

    /**
     * Determines if passed stack trace level is loggable
     * @param level The level to checked
     * @return true if passed stack trace level is loggable. false otherwise
     */
    public static boolean isStackTraceLoggable(byte level) {
        return level >= sLoggableStackTrackLevel;
    }

    /**
     * Calls Log.v with sDefaultTag.
     *
     * @param message Message string.
     */
    public static void v(final String message) {
        callLogger(LOG_LEVEL_VERBOSE, sDefaultTag, message, null);
    }

    /**
     * Calls Log.v with sDefaultTag.
     *
     * @param throwable Throwable that is the cause.
     */
    public static void v(final Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, sDefaultTag, null, throwable);
    }

    /**
     * Calls Log.v
     *
     * @param tag The tag to use
     * @param message The message to log
     */
    public static void v(final String tag, final String message) {
        callLogger(LOG_LEVEL_VERBOSE, tag, message, null);
    }

    /**
     * Calls Log.v
     *
     * @param tag The tag to use
     * @param throwable The reason of this logging
     */
    public static void v(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, tag, null, throwable);
    }

    /**
     * Calls Log.v
     *
     * @param tag The tag to use
     * @param message The message value to log
     * @param throwable The reason of this logging
     */
    public static void v(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_VERBOSE, tag, message, throwable);
    }


    /**
     * A null logger is ignored. An existing key is replaced, so each key holds at most one Logger.
     */
    public static void setLogger(String key, Logger logger) {
        synchronized (sLoggers) {
            if (logger != null) {
                sLoggers.put(key, logger);
            }
        }
    }

    /**
     * Calls Log.d with sDefaultTag.
     *
     * @param message Message string.
     */
    public static void d(final String message) {
        callLogger(LOG_LEVEL_DEBUG, sDefaultTag, message, null);
    }

    /**
     * Calls Log.d with sDefaultTag.
     *
     * @param throwable Throwable that is the cause.
     */
    public static void d(final Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, sDefaultTag, null, throwable);
    }

    /**
     * Calls Log.d
     *
     * @param tag The tag to use
     * @param message The message to log
     */
    public static void d(final String tag, final String message) {
        callLogger(LOG_LEVEL_DEBUG, tag, message, null);
    }

    /**
     * Calls Log.d
     *
     * @param tag The tag to use
     * @param throwable The throwable that caused this
     */
    public static void d(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, tag, null, throwable);
    }

    /**
     * Calls Log.d
     *
     * @param tag The tag to use
     * @param message The message value to log
     * @param throwable The exception or throwable that caused this
     */
    public static void d(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_DEBUG, tag, message, throwable);
    }

    /**
     * Calls Log.i with sDefaultTag.
     *
     * @param message Message string.
     */
    public static void i(final String message) {
        callLogger(LOG_LEVEL_INFO, sDefaultTag, message, null);
    }

    /**
     * Calls Log.i with sDefaultTag.
     *
     * @param throwable Throwable that is the cause.
     */
    public static void i(final Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, sDefaultTag, null, throwable);
    }

    /**
     * Calls Log.i
     *
     * @param tag The tag to use
     * @param message The message to log
     */
    public static void i(final String tag, final String message) {
        callLogger(LOG_LEVEL_INFO, tag, message, null);
    }

    /**
     * Calls Log.i
     *
     * @param tag The tag to use
     * @param throwable The throwable value of this cause
     */
    public static void i(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, tag, null, throwable);
    }

    /**
     * Calls Log.i
     *
     * @param tag The tag to use
     * @param message The message value to log
     * @param throwable The throwable value of this cause
     */
    public static void i(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_INFO, tag, message, throwable);
    }

    /**
     * Calls Log.w with sDefaultTag.
     *
     * @param message Message string.
     */
    public static void w(final String message) {
        callLogger(LOG_LEVEL_WARN, sDefaultTag, message, null);
    }

    /**
     * Calls Log.w with sDefaultTag.
     *
     * @param throwable Throwable that is the cause.
     */
    public static void w(final Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, sDefaultTag, null, throwable);
    }

    /**
     * Calls Log.w
     *
     * @param tag The tag to use
     * @param message The message to log
     */
    public static void w(final String tag, final String message) {
        callLogger(LOG_LEVEL_WARN, tag, message, null);
    }

    /**
     * Calls Log.w
     *
     * @param tag The tag to use
     * @param throwable The throwable value of this cause
     */
    public static void w(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, tag, null, throwable);
    }

    /**
     * Calls Log.w
     *
     * @param tag The tag to use
     * @param message The message value to log
     * @param throwable The throwable value of this cause
     */
    public static void w(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_WARN, tag, message, throwable);
    }

    /**
     * Calls Log.e with sDefaultTag.
     *
     * @param message Error message string.
     */
    public static void e(final String message) {
        callLogger(LOG_LEVEL_ERROR, sDefaultTag, message, null);
    }

    /**
     * Calls Log.e with sDefaultTag.
     *
     * @param e Throwable that is the cause.
     */
    public static void e(final Throwable e) {
        callLogger(LOG_LEVEL_ERROR, sDefaultTag, null, e);
    }

    /**
     * Calls Log.e with the assumption that the message is
     * a cause.
     * A new exception will get created to pass to the Logger
     * for reporting
     *
     * @param tag The tag to use
     * @param message The error message string.
     */
    public static void e(final String tag, final String message) {
        // A null message logs nothing at all. The RuntimeException is created here, so its trace
        // starts inside this method and shows the caller just below it.
        if (message != null) {
            callLogger(LOG_LEVEL_ERROR, tag, message, new RuntimeException(message));
        }
    }

    /**
     * Calls Log.e with the assumption that the message is
     * a cause.
     * A new exception will get created to pass to the Logger
     * for reporting
     *
     * @param tag The tag to use
     * @param message The error message string.
     * @param includeStackTrack Should the stack trace be appended to the message.
     */
    public static void e(final String tag, final String message, final boolean includeStackTrack) {
        if (message != null) {
            // includeStackTrack is passed as reportBack, so false logs the message without trace
            // text.
            callLogger(LOG_LEVEL_ERROR, tag, message, new RuntimeException(message), includeStackTrack);
        }
    }

    /**
     * Calls Log.e
     *
     * @param tag The tag to use
     * @param throwable The throwable that caused this error
     */
    public static void e(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_ERROR, tag, null, throwable);
    }

    /**
     * Calls Log.e
     *
     * @param tag The tag to use
     * @param message The message value to log
     * @param throwable The throwable that caused this
     */
    public static void e(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_ERROR, tag, message, throwable);
    }

    /**
     * Calls Log.wtf with sDefaultTag.
     *
     * @param message Message string.
     */
    public static void wtf(final String message) {
        callLogger(LOG_LEVEL_ASSERT, sDefaultTag, message, null);
    }

    /**
     * Calls Log.wtf with sDefaultTag.
     *
     * @param throwable Throwable that is the cause.
     */
    public static void wtf(final Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, sDefaultTag, null, throwable);
    }

    /**
     * Calls Log.wtf
     *
     * @param tag The tag to use
     * @param message The message to report
     */
    public static void wtf(final String tag, final String message) {
        callLogger(LOG_LEVEL_ASSERT, tag, message, null);
    }

    /**
     * Calls Log.wtf
     *
     * @param tag The tag to use
     * @param throwable The throwable that caused this
     */
    public static void wtf(final String tag, final Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, tag, null, throwable);
    }

    /**
     * Calls Log.wtf
     *
     * @param tag The tag to use
     * @param message The message value to report
     * @param throwable The throwable that caused this
     */
    public static void wtf(final String tag, final String message, final Throwable throwable) {
        callLogger(LOG_LEVEL_ASSERT, tag, message, throwable);
    }

    // MAIN FUNCTION TO PROXY

    /**
     * Perform the Log
     *
     * @param level The log level to report
     * @param tag The tag to report
     * @param message (Optional) The message (cause) value to report
     * @param throwable (Optional) The reason
     *
     * @see android.util.Log
     */
    public static void callLogger(final byte level,
                                  final String tag,
                                  final String message,
                                  final Throwable throwable) {
        // Stack trace text is appended by default; the five-argument form can turn it off.
        callLogger(level, tag, message, throwable, true);
    }

    /**
     * Perform the Log
     *
     * @param level The log level to report
     * @param tag The tag to report
     * @param message (Optional) The message (cause) value to report
     * @param throwable (Optional) The reason
     * @param reportBack True if the stack traces should be appended to the message
     *
     * @see android.util.Log
     */
    public static void callLogger(final byte level,
                                  final String tag,
                                  String message,
                                  final Throwable throwable,
                                  final boolean reportBack) {
        // A failure thrown by a Logger itself is dropped. Any other failure below is swallowed and
        // handed to the registered Loggers as an ASSERT entry
        // with an empty message and the caught Throwable. Logging does not throw to the caller
        // this way, and nothing reaches logcat on that path.
        try {

            // Out-of-range levels are clamped into 2..8 before any check, e.g. 1 logs as VERBOSE.
            byte _level = level;
            if (_level < LOG_LEVEL_VERBOSE) {
                _level = LOG_LEVEL_VERBOSE;
            } else if (_level > LOG_LEVEL_NONE) {
                _level = LOG_LEVEL_NONE;
            }

            if (isLevelLoggable(_level)) {
                // A null tag falls back to the default tag and a null message to the empty string,
                // so later concatenation never yields the text "null".
                String _tag = tag == null ? sDefaultTag : tag;
                String _message = message == null ? "" : message;

                if (reportBack) {
                    _message = applyStackTraceTo(_message, _level, throwable);
                }

                android.util.Log.println(_level, _tag, _message);

                // Loggers run while this lock is held, in HashMap iteration order, which is
                // unspecified. They get the same clamped level, resolved tag and message that went
                // to logcat, with any stack trace text already appended.
                synchronized (sLoggers) {
                    for (Logger logger : sLoggers.values()) {
                        try {
                            logger.log(_level, _tag, _message, throwable);
                        } catch (Throwable ignored) {
                            // One failing Logger must not stop the others or reach the caller.
                        }
                    }
                }
            }
        } catch (Throwable t) {
            synchronized (sLoggers) {
                for (Logger logger : sLoggers.values()) {
                    try {
                        logger.log(LOG_LEVEL_ASSERT, tag == null ? sDefaultTag : tag, "", t);
                    } catch (Throwable ignored) {
                        // One failing Logger must not stop the others or reach the caller.
                    }
                }
            }
        }
    }

    /**
     * Trace text is added only when the caller set reportBack and the level also passes the stack
     * trace threshold. If building a trace fails, the error is printed and the message built so
     * far is returned, for example with the normal trace but without the exception handling
     * section.
     */
    private static String applyStackTraceTo(String message, byte level, Throwable t) {
        String message1 = message;
        if (isStackTraceLoggable(level)) {
            try {
                message1 = applyNormalStackTraceTo(message1, t);
                message1 = applyExceptionHandlingStackTrace(message1);
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
        return message1;
    }

    private static String applyExceptionHandlingStackTrace(String message) {
        // This always follows the normal trace, under its own heading line so the two traces can
        // be told apart.
        return message + "\nException handling stacktrace:\n" + stackTraceService.prettyPrintedStackTrace();
    }

    private static String applyNormalStackTraceTo(String message, Throwable t) {
        String message1 = message;
        // An empty message becomes the trace alone. Otherwise a single space joins message and
        // trace, e.g. "boom" becomes "boom " followed by the trace.
        if (Strings.isNullOrEmpty(message)) {
            message1 = stackTraceService.prettyPrintedStackTrace(t);
        } else {
            message1 = message1 + " " + stackTraceService.prettyPrintedStackTrace(t);
        }
        return message1;
    }


}
