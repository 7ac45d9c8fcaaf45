/*
 * Static logger shared by all code in the JVM, holding a level, a target file or none, and a flag
 * for logged errors. init must be called first in each run: it resets all three, then sets the
 * level and file. Each message is ranked against the level and written to the console or appended
 * to the file. error also sets the flag that exitWithStatus reads to end the script as failed or
 * succeeded.
 */
package com.dratatix.util.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.olf.openjvs.OException;
import com.olf.openjvs.Util;

/**
 * Static plugin logger. Messages below the level set by init are dropped; lines go to the console,
 * or to a file when init is given a directory. exitWithStatus ends the script as failed when an
 * error was logged since the last init.
 */
public class PluginLog {

	/**
	 * Level names, compared ignoring case; each level also shows the levels above it, None shows
	 * nothing.
	 */
	public static final class LogLevel {
		public static final String DEBUG = "Debug";
		public static final String INFO = "Info";
		public static final String WARN = "Warn";
		public static final String ERROR = "Error";
		public static final String NONE = "None";

		/**
		 * Position is rank, from Debug 0 up to None 4; a message shows when its rank is at least
		 * that of the current level.
		 */
		private static final String[] ORDER = { DEBUG, INFO, WARN, ERROR, NONE };

		private LogLevel() {
		}

		/** Rank of the level name in ORDER, or -1 when the name is unknown. */
		static int rank(String level) {
			for (int i = 0; i < ORDER.length; i++) {
				if (ORDER[i].equalsIgnoreCase(level))
					return i;
			}
			return -1;
		}
	}

	private static String _logLevel = LogLevel.ERROR;
	/** Null means the console. */
	private static File _logFile = null;
	private static boolean _errorLogged = false;

	private PluginLog() {
	}

	/**
	 * Logs to the console at the given level.
	 */
	public static void init(String level) throws OException {
		init(level, null, null);
	}

	/**
	 * Logs at the given level to dir/file; without a directory, to the console. Resets the error
	 * state. An unknown level leaves the defaults (Error, console) and throws.
	 */
	public static synchronized void init(String level, String dir, String file) throws OException {
		// Reset first, so a failed init below leaves Error on the console with a cleared error
		// flag.
		_logLevel = LogLevel.ERROR;
		_logFile = null;
		_errorLogged = false;

		int rank = LogLevel.rank(level);
		if (rank < 0)
			throw new OException("Unknown log level: " + level);

		if (dir != null && dir.trim().length() > 0) {
			// A directory without a file name is refused instead of being given a file name.
			if (file == null || file.trim().length() == 0)
				throw new OException("No log file given for log directory " + dir);
			File logDir = new File(dir);
			// Missing directories are created, parents included.
			if (!logDir.isDirectory() && !logDir.mkdirs())
				throw new OException("Cannot create log directory " + dir);
			_logFile = new File(logDir, file);
		}
		// Stores the spelling from ORDER, so "debug" is kept as "Debug".
		_logLevel = LogLevel.ORDER[rank];
	}

	/** The current level name, e.g. "Debug". */
	public static synchronized String getLogLevel() {
		return _logLevel;
	}

	public static void debug(String message) {
		log(LogLevel.DEBUG, message);
	}

	public static void info(String message) {
		log(LogLevel.INFO, message);
	}

	public static void warn(String message) {
		log(LogLevel.WARN, message);
	}

	/**
	 * Also marks the run as failed for exitWithStatus, whether or not the level shows the message.
	 */
	public static void error(String message) {
		synchronized (PluginLog.class) {
			// Set before the level check, so an error hidden by level None still fails the run.
			_errorLogged = true;
		}
		log(LogLevel.ERROR, message);
	}

	/**
	 * Ends the script: failed when an error was logged since init, else succeeded.
	 */
	public static void exitWithStatus() throws OException {
		boolean failed;
		synchronized (PluginLog.class) {
			failed = _errorLogged;
		}
		if (failed)
			Util.exitFail();
		else
			Util.exitSucceed();
	}

	private static synchronized void log(String level, String message) {
		// E.g. with level Warn (rank 2), info (rank 1) is dropped and error (rank 3) is written;
		// with None (rank 4) nothing is written.
		if (LogLevel.rank(level) < LogLevel.rank(_logLevel))
			return;

		String line = "[" + level.toUpperCase() + "] " + message;
		if (_logFile == null) {
			System.out.println(line);
			return;
		}
		// The file is opened in append mode for each line, so earlier lines, including those of
		// earlier runs, are kept.
		try (PrintWriter out = new PrintWriter(new FileWriter(_logFile, true))) {
			out.println(line);
		} catch (IOException e) {
			// The message is not lost when the file cannot be written.
			System.out.println(line + " (log file " + _logFile + ": " + e.getMessage() + ")");
		}
	}
}
