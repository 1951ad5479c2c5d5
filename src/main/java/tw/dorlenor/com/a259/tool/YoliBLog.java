package tw.dorlenor.com.a259.tool;

import android.util.Log;

import tw.dorlenor.com.a259.BuildConfig;

/**
 * The app's log: debug lines only in a debug build, errors always.
 */
public class YoliBLog {
	private static final String TAG = "yolib";

	public static void d(String msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}
}
