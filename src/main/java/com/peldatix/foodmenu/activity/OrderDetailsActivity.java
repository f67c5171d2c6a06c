/*
 * Shows the line items of one bill in a pull-to-refresh list and lets the user edit or delete a
 * line. Each load runs on a worker thread and posts a message to a Handler, which parses the JSON
 * array into maps, shares them through userdata and rebuilds the adapter. A long press stores the
 * row's id and position and opens a popup. Its buttons either go through a password screen or call
 * onActivityResult directly, which then opens the line editor or confirms a delete. A successful
 * delete, or a result of 1 for request 1, reloads the list, so detailsPosition must still index
 * the current Detailslist when these steps run.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.OrderDetialsAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.widget.pullrefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单明细
 */
public class OrderDetailsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemLongClickListener {

	private TextView topText;
	private Button topRightButton;

	/**
	 * A value of "1" shows the top-right button; "00" refuses the long-press menu.
	 */
	private String typeString;
	private String tablenum;
	private String idString;
	private String billnoString;
	/**
	 * A value of "2" makes both popup actions show a refusal toast instead of editing or deleting.
	 */
	private String mBillStatus;
	private boolean ispay=false;
	private ListView detailslistView;
	private OrderDetialsAdapter detailsAdapter;
	private RestJsonBean restJsonBean;
	/**
	 * Rows rebuilt by handler case 1; indexed by the position saved on long press.
	 */
	private List<Map<String, Object>> Detailslist = new ArrayList<Map<String, Object>>();

	/**
	 * Null means no dialog is open; stopProgressDialog resets it so the next start builds a fresh
	 * dialog.
	 */
	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detials);
		ViewUtils.inject(this);

		// The launching intent must carry extras; with none, getExtras() returns null and the
		// reads below throw.
		Bundle bundle = getIntent().getExtras();
		idString = bundle.getString("id");
		billnoString = bundle.getString("billno");
		tablenum = bundle.getString("tablenum");
		typeString = bundle.getString("type");
		mBillStatus=bundle.getString("status");
		detailslistView = (ListView) findViewById(R.id.orderdetials_list_view);
		detailslistView.setOnItemLongClickListener(this);
		topText = (TextView) findViewById(R.id.aboutPageTitleText);
		topRightButton = (Button) findViewById(R.id.ab_title_Button);
		nodataTextView = (TextView) findViewById(R.id.orderdetails_record_load_result);
		ptrl = (PullToRefreshLayout) findViewById(R.id.orderdetails_refreshable_scrollview);
		ptrl.setOnRefreshListener(this);

		topText.setText("订单明细");
		topRightButton.setText("加菜");
		if (!"1".equals(bundle.getString("type"))) {
			topRightButton.setVisibility(View.GONE);
		} else {
			topRightButton.setVisibility(View.VISIBLE);
		}

		topRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // Stores the flag and table number in userdata, then finishes with result code 2
                // for the calling activity.
                userdata.setFoodPlusTag(true);
                userdata.setFoodPlusTab(tablenum);
				Intent intent = new Intent(OrderDetailsActivity.this,
						OrderShowActivity.class);
				setResult(2, intent);
				finish();
			}
		});

		getOrderDetialsList();
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// A code other than "1" still ends the refresh below but leaves the rows and empty
				// label unchanged.
				if (restJsonBean.getCode().equals("1")) {

					// An empty list string shows the empty label without clearing rows from an
					// earlier load.
					if (!restJsonBean.getList().equals("")) {
						// Cleared before parsing so a reload replaces the rows; if parsing throws
						// partway, the rows read so far stay in the list and the adapter is not
						// rebuilt.
						Detailslist.clear();
						try {
							JSONArray jsonArray = new JSONArray(
									restJsonBean.getList());
							int count = jsonArray.length();
							MyLog.i("list", "count" + String.valueOf(count));
							for (int i = 0; i < count; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// getString throws JSONException for a missing key, ending the
								// whole parse; optJSONObject gives null for a non-object element,
								// which would throw a NullPointerException instead.
								map.put("id", jsonArray.optJSONObject(i)
										.getString("id").toString());
								map.put("billno", jsonArray.optJSONObject(i)
										.getString("billno").toString());
								map.put("price", jsonArray.optJSONObject(i)
										.getString("price").toString());
								map.put("qty", jsonArray.optJSONObject(i)
										.getString("qty").toString());
								map.put("unit", jsonArray.optJSONObject(i)
										.getString("unit").toString());
								map.put("image", jsonArray.optJSONObject(i)
										.getString("image").toString());
								map.put("discount", jsonArray.optJSONObject(i)
										.getString("discount").toString());
								map.put("foodname",
										jsonArray.optJSONObject(i)
												.getString("foodname")
												.toString());
								map.put("hobby", jsonArray.optJSONObject(i)
										.getString("hobby").toString());
								map.put("status", jsonArray.optJSONObject(i)
										.getString("status").toString());
								map.put("printed", jsonArray.optJSONObject(i)
										.getString("printed").toString());
								map.put("editable", jsonArray.optJSONObject(i)
										.getString("editable").toString());
								map.put("remark", jsonArray.optJSONObject(i)
										.getString("remark").toString());

								Detailslist.add(map);
							}

				            // Runs after every complete parse, including an empty result, so
				            // userdata always receives the latest rows.
				            userdata.setglobDataOrderDetailsList(Detailslist);

							// A new adapter is built on each load rather than notifying the old
							// one.
							if (Detailslist.size() != 0) {

								detailsAdapter = new OrderDetialsAdapter(
										OrderDetailsActivity.this, Detailslist);
								detailslistView.setAdapter(detailsAdapter);
								nodataTextView.setVisibility(View.GONE);

							} else {
								detailslistView.setAdapter(null);
								nodataTextView.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						nodataTextView.setVisibility(View.VISIBLE);
					}

				}

				// 服务器数据加载成功或失败，结束刷新
				ptrl.refreshFinish(0);
				break;
			case 2:
				stopProgressDialog();

				// 服务器数据加载成功或失败，结束刷新
				ptrl.refreshFinish(0);
				nodataTextView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * restJsonBean is written by the worker and read by the handler only after the message
	 * arrives; the dialog is closed in both handler cases.
	 */
	private void getOrderDetialsList() {
		startProgressDialog("正在加载");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Prepares a Looper for the worker thread; loop() is never called, so it takes no
				// messages.
				Looper.prepare();
				// Obtained before the request so both the success and exception paths send the
				// same message.
				Message msg = handler.obtainMessage();
				try {
					restJsonBean = HttpPostconn.GetOrderDetails(billnoString);
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			switch (resultCode) {
			case 1:
				getOrderDetialsList();
				break;
			default:
				break;
			}
		} else if (requestCode == 2) {
			switch (resultCode) {
			case 1:
				Intent intent1 = new Intent();
				intent1.setClass(this, BuyCarEditItemActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("type", "order");
				bundle1.putString("orderno", idString);
				// The list position, not the row id, goes out as "id", and the bill id goes out as
				// "orderno"; a result of 1 from this editor reloads through request 1.
				bundle1.putInt("id",detailsPosition);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 1);
				break;
			default:
				break;
			}
		}else if (requestCode == 3) {
			switch (resultCode) {
			case 1:
				// detailsPosition is the position from the last long press; a reload that shortens
				// the list before this runs can put it out of range.
				if (!"-1".equals(Detailslist.get(detailsPosition).get("status").toString())) {
					// Rows with status "-1" get a toast saying there is no need to delete again,
					// instead of the dialog.
					new AlertDialog.Builder(OrderDetailsActivity.this)
					.setTitle("确定删除条项吗？")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

										DelOrderDetails();
								}
							})

					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				}else{
					Toast.makeText(OrderDetailsActivity.this, "无需重复删除！", Toast.LENGTH_SHORT).show();

				}

				break;
			default:
				break;
			}
		}
	}

	/* 显示Progress弹出框 */
	public void startProgressDialog(String mess) {
		// The message is applied only when the dialog is created; while one is already open, a new
		// message is ignored.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(mess);
		}

		progressDialog.show();

	}

	/* 关闭Progress弹出框 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Replaced on every long press; the click listener always dismisses the most recent one.
	 */
	LogPopupWindow menuWindow;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();

			switch (v.getId()) {
			case R.id.logbt1:

				// Example: status "2" shows the cashier refusal toast, and neither the password
				// screen nor the editor opens.
				if (!mBillStatus.equals("2")) {
					String str = SharedPreferencesLottery.getString(
							getApplicationContext(), "drawpassword", "");
					// With no saved draw password the password screen is skipped, and the same
					// result path is called directly as if the check had passed. A line not marked
					// editable goes to the else branch either way and is refused there.
					if (str.length() == 0 && Detailslist.get(detailsPosition).get("editable").toString()
							.equals("1")) {
						onActivityResult(2, 1, null);
						MyLog.i("menuPoP", "没设密码，返回");
					} else {
						if (Detailslist.get(detailsPosition).get("editable").toString()
								.equals("1")) {
							Intent intent = new Intent();
							intent.setClass(OrderDetailsActivity.this,
									DrawPassWordActivity.class);
							Bundle bundle = new Bundle();

							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
							MyLog.i("menuPoP", "进入修改....");
						} else {
							Toast.makeText(OrderDetailsActivity.this,
									"该菜品不充许修改价格！", Toast.LENGTH_SHORT).show();

						}
					}
				} else {
					Toast.makeText(OrderDetailsActivity.this, "收银订单不能修改！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.logbt2:
				if (!mBillStatus.equals("2")) {
					String str = SharedPreferencesLottery.getString(
							getApplicationContext(), "drawpassword", "");

					// Deleting, unlike editing, checks no editable flag; with no saved password it
					// goes straight to the confirm step.
					if (str.length() == 0) {
						onActivityResult(3, 1, null);

					} else {
						Intent intent = new Intent();
						intent.setClass(OrderDetailsActivity.this,
								DrawPassWordActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("str1", "ddd");
						intent.putExtras(bundle);

						startActivityForResult(intent, 3);
					}
				} else {
					Toast.makeText(OrderDetailsActivity.this,
							"已收银订单不能删除！", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler delhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// No progress dialog is shown for a delete; code "1" triggers a reload, which
				// shows its own.
				if ("1".equals(delBean.getCode())) {
					Toast.makeText(OrderDetailsActivity.this, "成功删除",
							Toast.LENGTH_SHORT).show();
					getOrderDetialsList();
				} else {
					Toast.makeText(OrderDetailsActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				Toast.makeText(OrderDetailsActivity.this, "连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private String detailsId;
	protected RestJsonBean delBean;
	private int detailsPosition;

	/**
	 * Returning true consumes the press, so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MyLog.i("typeStringtypeString", typeString);
		if (!"00".equals(typeString)) {
			menuWindow = new LogPopupWindow(OrderDetailsActivity.this,
					itemsOnClick);
			// Saves both id and position for the popup actions; the delete request uses the id,
			// while the editor and the status check use the position.
			detailsId = Detailslist.get(position).get("id").toString();
			detailsPosition = position;
			// 显示窗口
			menuWindow.showAtLocation(
					OrderDetailsActivity.this
							.findViewById(R.id.orderdetials_list_view),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			MyLog.i("1111", Detailslist.get(position).get("id").toString());
		} else {
			Toast.makeText(OrderDetailsActivity.this, "结帐订单不能再编辑",
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Sends the saved row id with the bill number; delhandler reports the result on the UI thread.
	 */
	private void DelOrderDetails() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Message msg = delhandler.obtainMessage();
				try {
					delBean = HttpPostconn.DelOrderDetails(detailsId,
							billnoString);
					msg.what = 1;
					delhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					delhandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private TextView nodataTextView;
	private PullToRefreshLayout ptrl;
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The load is asynchronous, so this check sees the rows from before the reload; handler
		// case 1 or 2 sets the label again when data arrives.
		getOrderDetialsList();
		if (Detailslist.size()>0) {
			nodataTextView.setVisibility(View.GONE);
		} else {
			nodataTextView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	
		// No paging exists, so load-more ends at once.
		ptrl.loadmoreFinish(0);
	}
}
