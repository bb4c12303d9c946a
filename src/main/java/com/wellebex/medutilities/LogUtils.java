package com.wellebex.medutilities;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Info lines are written only after enableLog(true); errors
 * are always written.
 */
public class LogUtils {

	private static volatile boolean sEnabled = false;

	public static void enableLog(boolean enable) {
		sEnabled = enable;
	}

	public static void logInfo(String tag, String msg) {
		if (sEnabled) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void logError(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
