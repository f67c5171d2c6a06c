package com.peldatix.foodmenu.net;

import android.content.SharedPreferences;

/**
 * Keeps the SharedPreferences that Api hands to its CookieStorage.
 */
public class ObjStorage {

	/**
	 * Kept as given; a null preferences object is stored without a check.
	 */
	private SharedPreferences mPreferences;

	public ObjStorage(SharedPreferences preferences) {
		mPreferences = preferences;
	}
}
