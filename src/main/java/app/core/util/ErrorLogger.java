/*
 * Writes a caught exception with its stack trace to the Android error log.
 */
package app.core.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Exception ex) {
		Log.e("Forum", "Error", ex);
	}
}
