/*
 * Opens the local SQLite database and, when the file is first created, builds the buycar cart
 * table and the keyword search-history table.
 */
package com.peldatix.foodmenu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * SQlite3数据库帮助类，包含创建数据库和建立两张表的操作
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "xier.db";
	/**
	 * The version stays 1 and onUpgrade does nothing. The later buycar columns (costprice, unit,
	 * editable) are therefore added at runtime by DBManager's constructor, not through an upgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DBHelper mInstance = null;
	

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Returns one shared helper bound to the application context rather than the caller's.
	 * DBManager does not use it; it builds its own DBHelper.
	 */
	public static DBHelper getInstance(Context context) {
	      if (mInstance == null) {
	    	   mInstance = new DBHelper(context.getApplicationContext());
	      }
	    	  return mInstance;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS buycar(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "foodno VARCHAR, foodname VARCHAR, price REAL, qty INT,image VARCHAR,\tdiscount INT,"
						+ "userno VARCHAR, admin VARCHAR,print VARCHAR, cooker VARCHAR)");
		
		db
		.execSQL("CREATE TABLE IF NOT EXISTS keyword( id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "kWord VARCHAR,qty INTEGER default 0 )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
