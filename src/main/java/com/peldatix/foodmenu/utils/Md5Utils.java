package com.peldatix.foodmenu.utils;

/**
 * MD5 of the draw (gesture) password, as stored in the "drawpassword" pref and on the server.
 */
public class Md5Utils {
	/** MD5 of text followed by salt, as 32 upper-case hex digits. */
	public String toMd5(String text, String salt) {
		// The salt is appended, not prepended: toMd5("1234", "s") hashes "1234s".
		return StringUtils.getMD5Value(text + salt);
	}
}
