/*
 * Wraps the app's SQLite database for the cart and the search history. The constructor opens a
 * writable database and tries to add three columns to buycar; the instance then keeps that
 * connection until closeDB. Cart reads, updates and deletes are scoped to
 * userdata.getUserString(), so that value must be set first. add writes rows, query loads them
 * into userdata.buycarList, getAmount totals them, and clearData or deleteCartLine remove them.
 * The keyword methods count how often each search term is entered and list the most frequent.
 */
package com.peldatix.foodmenu.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peldatix.foodmenu.activity.IndexActivity;

import java.util.List;

/**
 * 应用数据库管理类
 */
public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	private Context context = null;

	public DBManager(Context context) {
		this.context = context;
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		
		try {
			// The three ALTERs share one transaction and stop at the first exception. Each runs
			// only if the earlier ones succeeded, and a failure rolls back the whole batch.
			db.beginTransaction(); // 手动设置开始事务
			
			// 为旧表补充新增的列，列已存在时会抛出异常
			String addcostprice = "alter table buycar add costprice float;";
			db.execSQL(addcostprice);
			
			String addunit = "alter table buycar add unit varchar(10);";
			db.execSQL(addunit);

			String addedit = "alter table buycar add editable int;";
			db.execSQL(addedit);			

			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		
			
		}catch(Exception ex){
			ex.printStackTrace();
			
		}finally {
            db.endTransaction(); // 处理完成
        }		
	}

	/**
	 * 
	 * @param buyCarNodes
	 */
	public void add(List<Buycarnode> buyCarNodes) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		// Inserts the whole list in one transaction. Any exception escapes after endTransaction,
		// so none of the list is saved. price and costprice are bound as the floats from getPrice
		// and getCostPrice.
		try {
			for (Buycarnode buyCarNode : buyCarNodes) {
				db
						.execSQL(
								"INSERT INTO buycar (foodno,foodname,price,costprice,qty,unit,image,discount,print,cooker,userno,editable)  VALUES( ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] { buyCarNode.getfoodno().toString(),
										buyCarNode.getName().toString(),
										buyCarNode.getPrice(),
										buyCarNode.getCostPrice(),
										buyCarNode.getqty(),
										buyCarNode.getUnit(),
										buyCarNode.getPic().toString(),
										buyCarNode.getDiscount(),
										buyCarNode.getPrint().toString(),
										buyCarNode.getCooker().toString(),
										buyCarNode.getUserno().toString(),
										buyCarNode.getEditable().toString() });
			}

			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	public void add(Buycarnode iNode) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		// Unlike the list version, this catches and logs any failure. A node that fails is simply
		// not inserted, and the caller is not told.
		try {
			db
					.execSQL(
							"INSERT INTO buycar (foodno,foodname,price,costprice,qty,unit,image,discount,print,cooker,userno, editable)  VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { iNode.getfoodno().toString(),
									iNode.getName().toString(), iNode.getPrice(),
									iNode.getCostPrice(),
									iNode.getqty(), iNode.getUnit(), iNode.getPic().toString(),
									iNode.getDiscount(),
									iNode.getPrint().toString(),
									iNode.getCooker().toString(),
									iNode.getUserno(), iNode.getEditable()
									});
			Log.v("insert", "ok.......");
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
		}

	}

	/**
	 * Deletes every buycar row of the current user. userdata.buycarList in memory is left as it
	 * is.
	 */
	public void clearData() {
		db
				.execSQL("delete from buycar where userno=?",
						new Object[] { userdata.getUserString() });
	}
	

	/**
	 * Matches the current user's row of the line's food and portion.
	 */
	public void updateCartLine(Buycarnode aNode) {
		ContentValues cv = new ContentValues();
		db.beginTransaction(); // 开始事务
		try {
		
			// unit is bound both in SET and in WHERE with the same value, so this never changes a
			// row's unit. Zero or several rows may match, and every match gets the same values.
			db.execSQL(
					"update buycar set price=?,costprice=?,qty=?,unit=?,foodname=? where foodno=? and unit=? and userno=?",
					new Object[] {aNode.getPrice(),
						aNode.getCostPrice(), 	aNode.getqty(),	aNode.getUnit(), aNode.getName(), 	aNode.getfoodno().toString(),
						aNode.getUnit(), userdata.getUserString()});
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交		
		} finally {
			db.endTransaction(); // 处理完成
		}
	}	


	/**
	 * Also matches foodname, so a row whose stored name differs from the node's name stays. Runs
	 * as a single statement without an explicit transaction.
	 */
	public void deleteCartLine(Buycarnode buyCarNode) {
		db.execSQL("delete from buycar where foodno=? and foodname=? and unit=? and userno=?",
				new Object[] { buyCarNode.getfoodno(), buyCarNode.getName(), buyCarNode.getUnit(), userdata.getUserString() });
	}

	public Float getAmount() {
		Float retAmount = 0f;
		Cursor c = queryAmount();

		// sum() over no rows yields NULL, not 0, hence the isNull check. With rows of price 12.5 ×
		// qty 2 and price 8 × qty 1, the result is 33.0.
		if (c.moveToFirst() && !c.isNull(c.getColumnIndex("amount"))) {
			retAmount = Float.valueOf(c.getString(c
					.getColumnIndex("amount")));
		}

		c.close();

		return retAmount;
	}

	/**
	 * 读取当前用户的购物车数据到 userdata.buycarList
	 * 
	 * @return 记录条数
	 */
	public int query() {
		// Appends to userdata.buycarList without clearing it, so calling this twice lists every
		// row twice.
		Cursor c = queryTheCursor();

		while (c.moveToNext()) {
			//	对c进行循环，得到每行数据：
			Buycarnode buyCarNode = new Buycarnode();
			buyCarNode.setfoodno(c.getString(c
					.getColumnIndex("foodno")));
			buyCarNode.setName(c.getString(c.getColumnIndex("foodname")));
			// price is a REAL column, so getString returns its text form (for example "12.5"),
			// which getPrice parses again.
			buyCarNode.setPrice(c.getString(c.getColumnIndex("price")));
			buyCarNode.setCostPrice(c.getString(c.getColumnIndex("costprice")));
			buyCarNode.setqty(c.getInt(c.getColumnIndex("qty")));
			buyCarNode.setUnit(c.getString(c.getColumnIndex("unit")));
			buyCarNode.setPic(c.getString(c.getColumnIndex("image")));			
			buyCarNode.setDiscount(c.getString(c.getColumnIndex("discount")));
			buyCarNode.setPrint(c.getString(c.getColumnIndex("print")));
			buyCarNode.setCooker(c.getString(c.getColumnIndex("cooker")));
			buyCarNode.setUserno(c.getString(c.getColumnIndex("userno")));
			buyCarNode.setEditable(c.getString(c.getColumnIndex("editable")));
			
			userdata.buycarList.add(buyCarNode);
		
		}
		// getCount is the size of the whole result set, whatever the cursor position after the
		// loop.
		int retCount = c.getCount();
		IndexActivity.setCartRed();
		c.close();

		return retCount;
	}

	/**
	 * query the current user's cart rows, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery(
				"SELECT * FROM buycar where userno= ? order by _id asc",
				new String[] { userdata.getUserString() });
	}

	/**
	 * query search keywords, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheKeyWord(String keyW) {
		Cursor c ;
		// An empty keyword lists the 40 most-used terms, newest first among equal counts.
		// Otherwise the query matches terms containing the keyword anywhere; a % or _ in the input
		// also acts as a LIKE wildcard. The caller must close the returned cursor.
		if("".equals(keyW)){
			c = db.rawQuery(
					"SELECT * FROM keyword order by qty desc, id desc limit 0,40;",
					null);
		}else{
			c = db.rawQuery(
					"SELECT * FROM keyword where kWord like ?  order by qty desc, id desc limit 0,40;",
					new String[] { "%"+keyW+"%" });
		}
		
		return c;
	}	
	
	/**
	 * query the current user's cart total, return cursor
	 * 
	 * @return Cursor
	 */
	private Cursor queryAmount() {
		return db.rawQuery(
				"SELECT sum(price*qty) as amount FROM buycar where userno= ? ",
				new String[] { userdata.getUserString() });
	}

	public void insertKeyWord(String sKey) {
		// A term's first entry stores qty 0 and each repeat adds 1, so a term entered three times
		// has qty 2. An empty term is ignored. The lookup cursor is closed in finally, after the
		// transaction ends.
		if(!"".equals(sKey)){
			Cursor c = db.rawQuery(
					"SELECT * FROM keyword  where kWord=? ;",
					new String[] { sKey});
			db.beginTransaction(); // 开始事务
			try {
				
				if (c.getCount() > 0) {
					db.execSQL(
							"update keyword set qty=qty+1 where kWord=?",
							new Object[] { sKey});
				} else {
					db.execSQL(
							"insert into keyword(kWord,qty) values(?, 0)",
							new Object[] { sKey});
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
				c.close();
			}		
		}
	}		

	/**
	 * Closes this instance's connection; no later call on the instance can use the database.
	 */
	public void closeDB() {
		db.close();
	}
}
