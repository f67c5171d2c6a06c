// Stand-in for trinea android-common's ObjectUtils (the library is not available here).
package cn.trinea.android.common.util;

public class ObjectUtils {

	/** Null-safe equality: true if both are null or a.equals(b). */
	public static boolean isEquals(Object actual, Object expected) {
		return actual == expected || (actual != null && actual.equals(expected));
	}
}
