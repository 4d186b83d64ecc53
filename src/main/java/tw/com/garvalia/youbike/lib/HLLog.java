package tw.com.garvalia.youbike.lib;

import android.util.Log;

/**
 * Log helper: the tag is the calling class, the message starts with the calling method.
 */
public class HLLog {

	public static void v() {
		String[] w = where();
		Log.v(w[0], w[1]);
	}

	public static void v(String msg) {
		String[] w = where();
		Log.v(w[0], w[1] + ": " + msg);
	}

	public static void d() {
		String[] w = where();
		Log.d(w[0], w[1]);
	}

	public static void d(String msg) {
		String[] w = where();
		Log.d(w[0], w[1] + ": " + msg);
	}

	public static void e(String msg) {
		String[] w = where();
		Log.e(w[0], w[1] + ": " + msg);
	}

	// [0] = where(), [1] = the HLLog method, [2] = its caller
	private static String[] where() {
		StackTraceElement el = new Throwable().getStackTrace()[2];
		String cls = el.getClassName();
		cls = cls.substring(cls.lastIndexOf('.') + 1);
		return new String[] { cls, el.getMethodName() + "()" };
	}
}
