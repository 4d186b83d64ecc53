package tw.com.garvalia.youbike.lib;

public class Strings {

	public static boolean isNullEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotNullEmpty(String s) {
		return !isNullEmpty(s);
	}
}
