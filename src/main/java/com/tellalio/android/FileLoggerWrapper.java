/*
 * Forwards calls from the app's own Log.Logger interface to a java.util.logging Logger that writes
 * to a file. The constructor turns the process name into a file-name part, then calls
 * swapFileHandler. swapFileHandler detaches and closes the previous file handler and attaches one
 * for a newly named file. log converts the byte level through the static table before forwarding.
 */
package com.tellalio.android;

import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

class FileLoggerWrapper implements Log.Logger {
	/**
	 * Maps byte levels 0–7 to java.util.logging levels: 0 and 1 both give FINEST, and 6 and 7 both
	 * give SEVERE.
	 */
	protected static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL;
	private final Logger mLogger;
	private final String mProcessName;
	private final String mLogPathFormat;
	private FileHandler mFileHandler;

	static {
		final HashMap<Byte, Level> map = new HashMap<Byte, Level>();
		map.put((byte) 0, Level.FINEST);
		map.put((byte) 1, Level.FINEST);
		map.put((byte) 2, Level.FINER);
		map.put((byte) 3, Level.FINE);
		map.put((byte) 4, Level.INFO);
		map.put((byte) 5, Level.WARNING);
		map.put((byte) 6, Level.SEVERE);
		map.put((byte) 7, Level.SEVERE);
		LOG_LEVEL_TO_LOGGER_LEVEL = map;
	}

	public FileLoggerWrapper(final Logger aLoggerToWrap, final String aProcessName, final String aLogPathFormat) {
		mLogPathFormat = aLogPathFormat;
		mLogger = aLoggerToWrap;

		// For example, null or the bare package name gives "main", while "package:sync.worker"
		// gives "sync_worker".
		if ((aProcessName == null) || aProcessName.equals("com.cyvoria.glucosebuddyfree")) {
			mProcessName = "main";
		}
		else {
			String p = aProcessName;
			if (p.startsWith("com.cyvoria.glucosebuddyfree:")) {
				p = p.substring("com.cyvoria.glucosebuddyfree:".length());
			}
			// cannot use any character as part of file names
			mProcessName = p.replaceAll("[^a-zA-Z0-9]", "_");
		}

		swapFileHandler();
	}

	public void swapFileHandler() {
		if (mFileHandler != null) {
			mLogger.removeHandler(mFileHandler);
			mFileHandler.close();
		}

		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		// The format receives three arguments: the process name, a millisecond timestamp and
		// System.nanoTime(). mLogPathFormat decides which of them appear in the path.
		final File theLogFile = new File(String.format(Locale.US, mLogPathFormat, mProcessName, dateFormat.format(new Date()), System.nanoTime()));

		try {
			// The parent directories are created first because FileHandler does not create them.
			theLogFile.getParentFile().mkdirs();

			mFileHandler = new FileHandler(theLogFile.getAbsolutePath(), true);
			mFileHandler.setFormatter(new SimpleFormatter());
			mLogger.addHandler(mFileHandler);
			// With ALL set, the logger itself filters nothing, so every mapped level reaches the
			// file.
			mLogger.setLevel(Level.ALL);
		}
		catch (Throwable theError){}
	}

	@Override
	public void log(byte aLogLevel, String aTag, String aLogMessage, Throwable aThrowable) {
		// The method name is passed empty, and the tag is recorded as the source class.
		mLogger.logp(LOG_LEVEL_TO_LOGGER_LEVEL.get(aLogLevel), aTag, "", aLogMessage, aThrowable);
	}
}
