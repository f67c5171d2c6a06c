/*
 * Api is a lazily created, shared single instance. Once it is given a Context, it keeps the
 * default SharedPreferences and a CookieStorage built on them. checkUpdate builds a GET query from
 * values held in userdata and starts an asynchronous HttpClientUtil request that reports to the
 * caller's callback.
 */
package com.peldatix.foodmenu.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.utils.MyLog;

public class Api {

	/**
	 * Stays null until setContext receives a non-null Context.
	 */
	private SharedPreferences mPreferences = null;
	
	public static final String DOMAIN = "http://app.menu-api.example"; // api base URL
	public static final String PATH = "/";
	public static final String STYLE = "styleid=12";
	
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAIL_LESS_THAN_FIVE = 1;
	public static final int LOGIN_FAIL_MORE_THAN_FIVE = 2;
	
	//save token and cookie storage
	private String mToken = "guest";
	private CookieStorage mCookieStorage = null;
	private static Api mInstance = null; //Api instance for singleton
	
	/**
	 * The instance is created on the first call, and every later call returns that same object,
	 * along with any preferences set on it.
	 */
	public static Api getInstance() {
		if (mInstance == null) {
			mInstance = new Api();
		}
		return mInstance;
	}
	
	public void setContext(Context con) {
		// A null Context is ignored, so the preferences and cookie storage from an earlier call
		// are kept.
		if (con != null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(con);
			mCookieStorage = new CookieStorage(new ObjStorage(mPreferences));
		}
	}
	


	public void checkUpdate(HttpClientUtil.NetClientCallback callback){
		// The base comes from userdata.getHttpURL() and the parameters are appended with "&", so
		// the base must already contain a query part. String.valueOf turns a null base into the
		// text "null".
		String url = new StringBuilder(String.valueOf(userdata.getHttpURL()))
		.append("&app=xier").append("&t=1").append("&uno=").append(userdata.getUserString())
		.append("&v=").append(userdata.getVersion()).toString();
		MyLog.e("url", url);
		// The request runs asynchronously; the result and any failure reach the caller only
		// through callback.
		new HttpClientUtil(url,HttpClientUtil.METHOD_GET,callback).asyncConnect();
	}
	

}
