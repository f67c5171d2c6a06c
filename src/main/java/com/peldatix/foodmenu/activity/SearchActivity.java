/*
 * Android screen that searches food items by keyword and lets the user go on to commit the cart.
 * Stored keywords fill a grid that is re-filtered as the user types. Picking a keyword or pressing
 * the search button saves the keyword and starts a worker thread that fetches matches.
 * foodlisthandler then parses the result on the main thread, publishes it through userdata and
 * shows it in the list. The keyword grid and the result list with its commit bar are shown in
 * turn, never together. The cart summary is recomputed at creation and on every ShopCall event.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.ShopCall;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.SearchInitAdapter;
import com.peldatix.foodmenu.adapter.SearchListAdapter;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.widget.AutoClearEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends Activity {
	// 初始化要用到的控件
	private AutoClearEditText mEditText = null;
	private ImageButton mImageButton = null;
	private ListView listMainView;

	private com.peldatix.foodmenu.data.RestJsonBean restJsonBean;
	/**
	 * Written by the worker thread in GetfoodItemList and read by foodlisthandler only after the
	 * worker's message arrives.
	 */
	private com.peldatix.foodmenu.data.RestJsonBean foodListBean;

	/**
	 * One list instance is reused for every search: it is cleared and refilled on each non-empty
	 * result, then handed to both userdata and the adapter.
	 */
	private List<Map<String, Object>> foodItemlist = new ArrayList<Map<String, Object>>();

	private SearchListAdapter searchAdapter;
	private ImageView carShopView;

	private GridView keywordGrid;
	private SearchInitAdapter keywordAdapter;
	/**
	 * Replaced with a new list on each text change; the grid click listener reads this field, so a
	 * clicked position indexes the list the grid currently shows.
	 */
	private List<String> keywordList;
	private LinearLayout commitLayout;

	private TextView commitTextButton;
	private TextView shopcarFeeText;

	/**
	 * Created lazily and set back to null when dismissed, so each start builds a new dialog with
	 * the given title.
	 */
	protected CustomProgressDialog progressDialog = null;// 进度loading
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Registration lets this activity receive ShopCall events until onDestroy unregisters it.
		EventBus.getDefault().register(this);
		app = (App) getApplication();
		keywordGrid = (GridView) findViewById(R.id.search_gvword);
		mEditText = (AutoClearEditText) findViewById(R.id.search_etword);
		mImageButton = (ImageButton) findViewById(R.id.search_button);
		listMainView = (ListView) findViewById(R.id.search_list);
		carShopView = (ImageView) findViewById(R.id.food_list_order_cart);
		shopcarFeeText = (TextView) findViewById(R.id.food_list_shipping_fee);
		commitLayout = (LinearLayout) findViewById(R.id.search_commit_bottom);
		commitTextButton = (TextView) findViewById(R.id.food_list_take_order_button);
		commitTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The commit step itself is left to IndexActivity; this screen only signals it and
				// closes.
				IndexActivity.setToCommit();
				SearchActivity.this.finish();
			}
		});
		mEditText.addTextChangedListener(watcher);
		initView();
		// Start in keyword mode: the grid is visible and the results and commit bar are hidden
		// until a search runs.
		listMainView.setVisibility(View.GONE);
		commitLayout.setVisibility(View.GONE);
		keywordList = new ArrayList<String>();
		// An empty filter fills the initial grid; each row's kWord column becomes one grid entry.
		Cursor c = App.mgr.queryTheKeyWord("");
		while (c.moveToNext()) {
			keywordList.add(c.getString(c.getColumnIndex("kWord")));
		}
		c.close();
		keywordAdapter = new SearchInitAdapter(this, keywordList);
		keywordGrid.setAdapter(keywordAdapter);
		keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires the watcher, which rebuilds the grid and hides the list. The
				// visibility changes below must come after it, or the results would stay hidden.
				mEditText.setText(keywordList.get(position));
				String sKeyWord = mEditText.getText().toString();
				// Returns at once; results show up later through foodlisthandler.
				GetfoodItemList(sKeyWord);
				keywordGrid.setVisibility(View.GONE);
				commitLayout.setVisibility(View.VISIBLE);
				listMainView.setVisibility(View.VISIBLE);
				App.mgr.insertKeyWord(sKeyWord);
			}
		});
		// Shows the cart summary as it stands on entry, before any ShopCall event arrives.
		calculateSUM();
	}

	/**
	 * 初始化，绑定事件
	 */
	protected void initView() {
		mEditText.requestFocus();
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sKeyWord = mEditText.getText().toString();
				GetfoodItemList(sKeyWord);
				keywordGrid.setVisibility(View.GONE);
				commitLayout.setVisibility(View.VISIBLE);
				listMainView.setVisibility(View.VISIBLE);
				App.mgr.insertKeyWord(sKeyWord);
			}
		});
		listMainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this,FoodsShowActivity.class);
					Bundle bundle = new Bundle();
					// The extra named id carries the row position, not the item's id field. It
					// matches the index in foodItemlist, which was passed to
					// userdata.setSearchFoodList.
					bundle.putInt("id", position);
					bundle.putString("type", "search");
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable editable) {

			// Spaces are encoded before filtering keywords, e.g. "hot pot" is queried as
			// "hot%20pot".
			String str = mEditText.getText().toString().replace(" ", "%20");
			if (str == null)
				str = "";
			keywordList = new ArrayList<String>();
			Cursor c = App.mgr.queryTheKeyWord(str);
			while (c.moveToNext()) {
				keywordList.add(c.getString(c.getColumnIndex("kWord")));
			}
			c.close();
			// A new adapter is set on each edit rather than notifying the old one, because
			// keywordList is a new instance.
			keywordAdapter = new SearchInitAdapter(SearchActivity.this, keywordList);
			keywordGrid.setAdapter(keywordAdapter);
			// Any edit, including setText from a grid click, switches the screen back to keyword
			// mode.
			keywordGrid.setVisibility(View.VISIBLE);
			commitLayout.setVisibility(View.GONE);
			listMainView.setVisibility(View.GONE);
		}
	};

	/**
	 * 计算购物车价格数据
	 */
	public void calculateSUM() {
		// Total price in sum and piece count in sumNumer. Example: nodes (price 12.5, qty 2) and
		// (price 8, qty 1) give sum 33.0 and count 3, shown as "共：3份 ￥33.0".
		Float sum = (float) 0.00;
		int sumNumer = 0;
		try {
			for (Buycarnode node : userdata.getBuycarList()) {
				sum = sum + node.getPrice() * node.getqty();
				sumNumer = sumNumer + node.getqty();
			}
			shopcarFeeText.setText("共：" + String.valueOf(sumNumer) + "份"
					+ " ￥" + sum);
			// The cart icon reflects the quantity count, not the price, so items priced zero still
			// show a full cart.
			if (sumNumer == 0) {
				carShopView.setImageResource(R.drawable.m_index_icon_cart_dark);
			} else {
				carShopView.setImageResource(R.drawable.m_index_icon_cart_full);
			}
		} catch (Exception ex) {
			// On an exception the text and icon keep their previous values.
			ex.printStackTrace();
		}
	}

	/**
	 * Under EventBus's naming convention this runs on the main thread, so it may update views
	 * directly.
	 */
	public void onEventMainThread(ShopCall event) {
		if (event != null) {
			calculateSUM();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the activity is torn down so no later ShopCall reaches a destroyed
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 返回
	 */
	public void onBackBtnClick(View v) {
		this.finish();
	}

	private void GetfoodItemList(final String keyWord) {
		// Shown before the thread starts; both handler cases dismiss it.
		startProgressDialog("正在加载");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The message goes to foodlisthandler, so handling happens on that handler's
				// thread. what=1 means the request returned and what=2 means it threw.
				Message msg = foodlisthandler.obtainMessage();
				try {
					foodListBean = HttpPostconn.GetfoodByKeyWord(keyWord);
					msg.what = 1;
					foodlisthandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					foodlisthandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler foodlisthandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// Reached only after GetfoodItemList's worker thread has assigned foodListBean, so
				// the bean is set here; a code other than "1" clears the list by detaching its
				// adapter.
				if (foodListBean.getCode().equals("1")) {
					// An empty list string clears the result list; anything else is parsed as a
					// JSON array.
					if (!foodListBean.getList().equals("")) {
						foodItemlist.clear();
						try {
							// Each element's fields are copied as strings under the same keys. A
							// missing key throws JSONException and ends the loop: elements already
							// added stay in foodItemlist, but userdata and the adapter are not
							// updated.
							JSONArray jsonArray = new JSONArray(foodListBean.getList());
							int iCount = jsonArray.length();
							for (int i = 0; i < iCount; ++i) {
								Map<String, Object> mapData = new HashMap<String, Object>();
								mapData.put("id", jsonArray.optJSONObject(i).getString("id").toString());
								mapData.put("billno", jsonArray.optJSONObject(i).getString("billno").toString());
								mapData.put("foodname", jsonArray.optJSONObject(i).getString("foodname").toString());
								mapData.put("tno", jsonArray.optJSONObject(i).getString("tno").toString());
								mapData.put("typeno", jsonArray.optJSONObject(i).getString("typeno").toString());
								mapData.put("typename", jsonArray .optJSONObject(i).getString("typename").toString());
								mapData.put("image", jsonArray.optJSONObject(i).getString("image").toString());
								mapData.put("image1", jsonArray.optJSONObject(i).getString("image1").toString());
								mapData.put("image2", jsonArray.optJSONObject(i).getString("image2").toString());
								mapData.put("image3", jsonArray.optJSONObject(i).getString("image3").toString());
								mapData.put("volume", jsonArray.optJSONObject(i).getString("volume").toString());
								mapData.put("price", jsonArray.optJSONObject(i).getString("price").toString());
								mapData.put("price2", jsonArray.optJSONObject(i).getString("price2").toString());
								mapData.put("price3", jsonArray.optJSONObject(i).getString("price3").toString());
								mapData.put("price4", jsonArray.optJSONObject(i).getString("price4").toString());
								mapData.put("price5", jsonArray.optJSONObject(i).getString("price5").toString());
								mapData.put("price6", jsonArray.optJSONObject(i).getString("price6").toString());
								mapData.put("price7", jsonArray.optJSONObject(i).getString("price7").toString());
								mapData.put("price8", jsonArray.optJSONObject(i).getString("price8").toString());
								mapData.put("price9", jsonArray.optJSONObject(i).getString("price9").toString());
								mapData.put("price10", jsonArray.optJSONObject(i).getString("price10").toString());
								mapData.put("unit", jsonArray.optJSONObject(i).getString("unit").toString());
								mapData.put("unit2", jsonArray.optJSONObject(i).getString("unit2").toString());
								mapData.put("unit3", jsonArray.optJSONObject(i).getString("unit3").toString());
								mapData.put("unit4", jsonArray.optJSONObject(i).getString("unit4").toString());
								mapData.put("unit5", jsonArray.optJSONObject(i).getString("unit5").toString());
								mapData.put("unit6", jsonArray.optJSONObject(i).getString("unit6").toString());
								mapData.put("unit7", jsonArray.optJSONObject(i).getString("unit7").toString());
								mapData.put("unit8", jsonArray.optJSONObject(i).getString("unit8").toString());
								mapData.put("unit9", jsonArray.optJSONObject(i).getString("unit9").toString());
								mapData.put("unit10", jsonArray.optJSONObject(i).getString("unit10").toString());
								mapData.put("editable", jsonArray.optJSONObject(i).getString("editable").toString());
								mapData.put("retailprice", jsonArray.optJSONObject(i).getString("retailprice").toString());
								mapData.put("discount", jsonArray.optJSONObject(i).getString("discount").toString());
								mapData.put("rating", jsonArray.optJSONObject(i).getString("rating").toString());
								mapData.put("sellqty", jsonArray.optJSONObject(i).getString("sellqty").toString());
								mapData.put("selling", jsonArray.optJSONObject(i).getString("selling").toString());
								mapData.put("feature", jsonArray.optJSONObject(i).getString("feature").toString());
								mapData.put("memo", jsonArray.optJSONObject(i).getString("memo").toString());
								mapData.put("print", jsonArray.optJSONObject(i).getString("print").toString());
								mapData.put("cooker", jsonArray.optJSONObject(i).getString("cooker").toString());
								mapData.put("cookway", jsonArray.optJSONObject(i).getString("cookway").toString());
								mapData.put("package", jsonArray.optJSONObject(i).getString("package").toString());
								foodItemlist.add(mapData);
							}
							// Publishes the parsed results so another screen can look them up by
							// the position sent in the row click.
							userdata.setSearchFoodList(foodItemlist);
							// A fresh adapter is bound to the refilled list, replacing any earlier
							// or null one.
							searchAdapter = new SearchListAdapter(SearchActivity.this, foodItemlist);
							listMainView.setAdapter(searchAdapter);
							searchAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						listMainView.setAdapter(null);
					}
				} else {
					listMainView.setAdapter(null);
				}
				break;
			case 2:
				// On failure only a toast is shown; the list keeps whatever the previous search
				// produced.
				stopProgressDialog();
				Toast.makeText(SearchActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void startProgressDialog(String title) {
		// The title is applied only when a dialog is created, so a second start call while one is
		// showing keeps the old message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	/**
	 * 取消进度对话框
	 */
	public void stopProgressDialog() {
		// Safe to call when no dialog exists, as both handler cases do unconditionally.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
