/*
 * Static helpers that read and write int, String and boolean values in the private preferences
 * file "foodmenu", which is opened by name on every call. Missing keys read as 0 for ints, false
 * for booleans and the caller's default for strings.
 */
package com.peldatix.foodmenu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesLottery {
	public static int getInt(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}
	public static String getString(Context context, String strName,String sdefault) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		return prefs.getString(strName, sdefault);
	}
	public static Boolean getBoolean(Context context, String strName) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		return prefs.getBoolean(strName, false);
	}
	public static void put(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit() writes synchronously on the calling thread, so the value is stored when put
		// returns.
		editor.commit();
	}
	
	public static void put(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
	 */
	public static void put(Context context, String key, Boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
