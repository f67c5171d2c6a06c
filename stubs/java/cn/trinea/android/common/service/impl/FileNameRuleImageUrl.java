// Stand-in for trinea android-common's FileNameRuleImageUrl (the library is not available here):
// maps an image URL to the name of its file in the cache folder.
package cn.trinea.android.common.service.impl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNameRuleImageUrl {

	/** The MD5 hex of the URL: stable, one per URL, and safe on any file system. */
	public String getFileName(String imageUrl) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(imageUrl.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xFF));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
