package es.lorlavan.paysys.Utils;

/** The library's log: debug and info lines only once setLogDebug(true) was called; warnings and errors always. */
public class Log {

	private static boolean logDebug = false;

	public static void setLogDebug(boolean logDebug) {
		Log.logDebug = logDebug;
	}

	public static void d(String tag, String msg) {
		if (logDebug) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (logDebug) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
