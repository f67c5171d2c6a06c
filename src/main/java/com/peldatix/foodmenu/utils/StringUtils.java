/*
 * Static string helpers: stream reading, file size formatting, e-mail and phone format checks,
 * random strings, blank checks, date conversion, a digit-by-digit table lookup for integer
 * amounts, and a device identifier with its MD5 hash. No method keeps state; each one builds its
 * own Pattern, Random, formatter or digest per call.
 */
package com.peldatix.foodmenu.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class StringUtils {

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes with the
	 * platform default charset; an IOException returns null, and the stream is not closed here.
	 */
	public static String streamToString(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String str = null;
		try {
			byte[] b = new byte[1024];
			int length = 0;
			while ((length = is.read(b)) != -1) {
				baos.write(b, 0, length);
			}
			str = baos.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * The unit is picked by thresholds of 1024, 1024^2 and 1024^3 and printed with two decimals,
	 * e.g. 1536 gives 1.5, shown as "1.50KB", and 500 gives "500.00B"; zero is "0B".
	 */
	public static String formatFileSize(long fileS) {
		// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	public static int getBitmapSize(Bitmap bitmap) {
		// getByteCount exists from API 12 onward; older versions compute row bytes times height,
		// e.g. 400 bytes per row × 300 rows = 120000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			return bitmap.getByteCount();
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 判断电子邮箱格式是否正确
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmailAddress(String strEmail) {
		boolean isMatchedEmail;
		String checkemail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regexemail = Pattern.compile(checkemail);
		Matcher matcheremail = regexemail.matcher(strEmail);
		isMatchedEmail = matcheremail.matches();
		System.out.println(isMatchedEmail);
		return isMatchedEmail;
	}

	// 电话是否正确
	public static boolean isTelphone(String strPhone) {
		// Only checks for exactly 11 characters that are all digits; unlike isMobileNO, there is
		// no prefix rule.
		if (strPhone.length() != 11) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(strPhone);
		return match.matches();
	}

	// 电话是否正确
	public static boolean isMobileNO(String mobiles) {
		boolean flag;
		try {
			// Accepts 11 digits beginning with 13, 15, 17 or 18; an exception, such as a null
			// argument reaching matcher, is logged and reported as false.
			Pattern p = Pattern
					.compile("^((17[0-9])|(13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
			Log.e("错误的手机号码", e.toString());
		}
		return flag;
	}

	/**
	 * 随機生成需要位數的字母與數字的組合
	 * */
	public static String getRandomString(int length) {
		// 长度为几就是几位的字符串
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		// Each character is drawn uniformly from the 36 lowercase letters and digits; a length of
		// zero or less gives an empty string.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * 获取固定长度的随机数
	 * */
	public static String getFixLenthString(int strLength) {
		// (1 + r) × 10^n lies in [10^n, 2×10^n), so its plain digits start with '1' and the next n
		// digits are kept, e.g. n=3, r=0.4567 → 1456.7 → "456".
		Random rm = new Random();
		// 获得随机数 0-1
		double randomValue = (1 + rm.nextDouble()) * Math.pow(10, strLength);
		// 将获得的随机数转换为字符串
		String fixLenthString = new BigDecimal(randomValue).toPlainString();
		// 返回固定的长度的随机数
		return fixLenthString.substring(1, strLength + 1);
	}

	/**
	 * 判断给定字符串是否空白串 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
	 * 等同于 trim().equals("")
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isBlank(String str) {
		return str == null || (str != null && str.trim().equals(""));
	}

	public static String getStringValue(String str) {
		// Returns "" for null or whitespace-only input, and otherwise the original untrimmed
		// string, e.g. "  a " stays "  a ".
		return (str == null || (str != null && str.trim().equals("")) ? ""
				: str);
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* also matches empty spans, so every whitespace run is removed, e.g. "a b\tc" →
			// "abc"; null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 是否是非空字符串
	 * 
	 * @return
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 是否是null字符串 通常用来判断因为一些特殊原因而获取的字符串是否为空，null字符串是空的一种具体体现，具体是其字符串为null
	 * 对null字符串执行trim()、equal()等处理方法后会发生空指针异常
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNullPointer(String str) {
		return str == null;
	}

	/**
	 * 判断给定字符串是否全是字母或数字
	 * 
	 * @param str
	 *            给定字符串
	 * @return 空字符串返回true
	 */
	public static boolean isLetterOrDigit(String str) {
		// Character.isLetterOrDigit also accepts non-ASCII letters and digits; a null argument
		// throws NullPointerException.
		char[] con = str.toCharArray();
		for (char c : con) {
			if (!Character.isLetterOrDigit(c))
				return false;
		}
		return true;
	}

	public static String cutStr(String str, int maxLength) {
		// The ellipsis is added after maxLength characters, so the output can be maxLength + 3
		// long, e.g. ("abcdef", 4) → "abcd...".
		return str.length() > maxLength ? str.substring(0, maxLength) + "..."
				: str;
	}

	public static String DateToString(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(date.getTime());
	}

	public static Date StringToDate(String strDate) {
		// A string not in yyyy-MM-dd HH:mm:ss form is logged and replaced by the current time, so
		// callers cannot tell a failed parse from a real date.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = f.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	public static String formatTo(int money) {

		// Each decimal digit is looked up in moneyMap and followed by the moneyMap2 entry for its
		// position counted from the right, so 305 yields map(3)+map2(3), map(0)+map2(2),
		// map(5)+map2(1). Three regex passes then rewrite runs in that text. Amounts of zero or
		// less return a fixed string.
		if (money > 0) {
			System.out.print(money + "\t=\t");
			Map<Integer, String> moneyMap = new HashMap<Integer, String>();
			Map<Integer, String> moneyMap2 = new HashMap<Integer, String>();
			StringBuffer sb = new StringBuffer();
			moneyMap.put(1, "\u04bc");
			moneyMap.put(2, "\ufffd\ufffd");
			moneyMap.put(3, "\ufffd\ufffd");
			moneyMap.put(4, "\ufffd\ufffd");
			moneyMap.put(5, "\ufffd\ufffd");
			moneyMap.put(6, "\u00bd");
			moneyMap.put(7, "\ufffd\ufffd");
			moneyMap.put(8, "\ufffd\ufffd");
			moneyMap.put(9, "\ufffd\ufffd");
			moneyMap.put(0, "\ufffd\ufffd");

			moneyMap2.put(1, "\u052a\ufffd\ufffd");
			moneyMap2.put(2, "\u02b0");
			moneyMap2.put(3, "\ufffd\ufffd");
			moneyMap2.put(4, "\u01ea");
			moneyMap2.put(5, "\ufffd\ufffd");
			moneyMap2.put(6, "\u02b0");
			moneyMap2.put(7, "\ufffd\ufffd");
			moneyMap2.put(8, "\u01ea");
			moneyMap2.put(9, "\ufffd\ufffd");
			moneyMap2.put(10, "\u02b0");
			moneyMap2.put(11, "\ufffd\ufffd");
			moneyMap2.put(12, "\u01ea");
			moneyMap2.put(13, "\ufffd\ufffd");

			String moneyString = Integer.toString(money);
			int moneyLength = moneyString.length();
			int num = moneyLength;
			for (int i = 0; i < moneyLength; i++) {
				Character c = moneyString.charAt(i);
				Integer key = Character.getNumericValue(c);
				if (i < moneyLength) {
					sb.append(moneyMap.get(key)).append(moneyMap2.get(num));
					num--;
				}
			}
			String result = sb
					.toString()
					.replaceAll(
							"(\ufffd\ufffd[\u02b0|\ufffd\ufffd|\u01ea|\ufffd\ufffd])*\ufffd\ufffd\ufffd\ufffd",
							"\ufffd\ufffd")
					.replaceAll(
							"(\ufffd\ufffd[\u02b0|\ufffd\ufffd|\u01ea|\ufffd\ufffd|\ufffd\ufffd])*\ufffd\ufffd\u052a\ufffd\ufffd",
							"\u052a\ufffd\ufffd")
					.replaceAll(
							"(\ufffd\ufffd[\u02b0|\ufffd\ufffd|\u01ea|\ufffd\ufffd|\ufffd\ufffd])+",
							"\ufffd\ufffd");

			System.out
					.println(result.equals("\u052a\ufffd\ufffd") ? "\ufffd\ufffd\u052a\ufffd\ufffd"
							: result);
			return result;
		} else {
			return "\ufffd\ufffd\u052a\ufffd\ufffd";
		}
	}

	/**
	 * 取手机相关信息、生成唯一用户ID
	 * 
	 * @param context
	 * @return 拼接后的设备信息字符串
	 * */
	@SuppressWarnings("static-access")
	public static String GetPhoneParaInfoEx(Context context) {
		// 移动设备国际身份码标准 International Mobile Equipment Identity (IMEI)
		String m_szImei;
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		m_szImei = TelephonyMgr.getDeviceId();
		// "35" is followed by 13 digits, each the length mod 10 of a Build field (a 12-character
		// field adds '2'), so this part is always 15 characters.
		String m_szDevIDShort = "35" +
			Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
			Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
			Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
			Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
			Build.PRODUCT.length() % 10
			+
			Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
			Build.USER.length() % 10;
		String m_szAndroidID = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();


		// String concatenation turns any null part, such as a missing device ID or MAC, into the
		// text "null".
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
		return m_szLongID;
	}

	/**
	 * 取出字符串中的MD5值
	 * 
	 * @param m_szLongID
	 *            字符串
	 * @return m_szUniqueID MD5值
	 * */
	public static String getMD5Value(String m_szLongID) {
		MessageDigest m = null;

		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] input = m_szLongID.getBytes();
		m.update(input, 0, input.length);
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking with 0xFF gives 0–255, and single hex digits get a leading zero, e.g. 0x0A →
			// "0a" → "0A" after upper-casing; the 16 digest bytes give 32 characters.
			int b = (0xFF & p_md5Data[i]);
			if (b <= 0xF)
				// 小于等于 0xF 的话，在前面补 0
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b); // 转成16进位
		}
		return m_szUniqueID.toUpperCase();
	}
}
