package com.telrera.animalsounds;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Tells whether the app was built debuggable.
 */
public class myDebugClass {

	/**
	 * Returns true when the application's flags mark it debuggable.
	 * @param context Context of the calling activity
	 * @param logTag Logcat tag of the caller
	 */
	public static boolean isDebugMode(Context context, String logTag) {
		boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Log.d(logTag, "debuggable " + debug);
		return debug;
	}
}
