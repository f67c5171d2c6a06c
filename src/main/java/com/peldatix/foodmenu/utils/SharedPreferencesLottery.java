package com.peldatix.foodmenu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrappers around the private "foodmenu" preferences file, which every getter and setter here
 * shares.
 */
public class SharedPreferencesLottery {
	public static int getInt(Context context, String appName) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		// A missing key reads as 0, and a missing boolean key reads as false.
		return isFirstRunSharedPreferences.getInt(appName, 0);
	}
	public static String getString(Context context, String strName,String sdefault) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		return isFirstRunSharedPreferences.getString(strName, sdefault);
	}
	public static Boolean getBoolean(Context context, String strName) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		return isFirstRunSharedPreferences.getBoolean(strName, false);
	}
	public static void put(Context context, String key, int value) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = isFirstRunSharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes to disk synchronously before returning, so calls on the main thread block
		// until the write is done.
		editor.commit();
	}
	
	public static void put(Context context, String key, String value) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = isFirstRunSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void put(Context context, String key, Boolean value) {
		SharedPreferences isFirstRunSharedPreferences = context.getSharedPreferences("foodmenu",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = isFirstRunSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
