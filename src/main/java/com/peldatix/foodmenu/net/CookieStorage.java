package com.peldatix.foodmenu.net;

/**
 * Api's cookie store, kept in an ObjStorage; nothing in the app reads cookies back.
 */
public class CookieStorage {

	private ObjStorage mStorage;

	/**
	 * Uses the storage it is given; this class makes none of its own.
	 */
	public CookieStorage(ObjStorage storage) {
		mStorage = storage;
	}
}
