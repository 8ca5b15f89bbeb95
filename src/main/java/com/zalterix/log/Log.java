package com.zalterix.log;

/**
 * Tag-less logger of the log module: every message goes to android.util.Log under one fixed tag.
 * A null message is logged as "null" (android.util.Log refuses null).
 */
public class Log {

	private static final String TAG = "zalterix";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * showPlace prefixes the message with the caller's class, method and line.
	 */
	public static void e(String msg, boolean showPlace) {
		if (showPlace) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			msg = caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getFileName() + ":"
					+ caller.getLineNumber() + ") " + msg;
		}
		e(msg);
	}
}
