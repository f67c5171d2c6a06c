/*
 * Shows the rooms and tables fetched from the server in a grid, lets the user filter them by
 * status and pick one, and hands the pick back to the calling screen as an activity result.
 * GetRoomList fetches on a worker thread and posts a message to roomHandler, which parses the JSON
 * into sourceItemlist on the main thread. copytofilterlist then copies the matching entries into
 * roomItemlist, which the adapter, the status tabs and the grid click handler all use. A confirmed
 * pick puts the room name, print value and an optional call-up flag into the result and finishes
 * the screen.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.SelectTableAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.widget.pullrefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择房间或桌号
 */
public class SelectTableActivity extends Activity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
	protected CustomProgressDialog progressDialog = null;
	private Context mContext;
	private GridView tableGrid;
	private Button topButton;
	private TextView topText,nodataTextView,selectall,selectfree,selectperch,selectbusy,selectpaid,selectbooking;
	/**
	 * Taken from the "req" extra; "car", "copy" or "switch" decides which result code a confirmed
	 * pick returns.
	 */
	private String requestStr;
	private RestJsonBean restJsonBean, roomJsonBean;
	private PullToRefreshLayout ptrl;

	private SelectTableAdapter tableAdapter;

	/**
	 * The filtered list shown in the grid; grid positions index into this list, not into
	 * sourceItemlist.
	 */
	private List<Map<String, Object>> roomItemlist = new ArrayList<Map<String, Object>>();
	/**
	 * Every entry from the last successful parse; filters are rebuilt from it without another
	 * request.
	 */
	private List<Map<String, Object>> sourceItemlist = new ArrayList<Map<String, Object>>();

	/**
	 * Time in milliseconds of the last accepted confirm; only accepted confirms update it.
	 */
	long lastClick = 0;

	@SuppressLint("HandlerLeak")
	final Handler roomHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 成功
				stopProgressDialog();
				ptrl.refreshFinish(0);
				if (roomJsonBean.getCode().equals("1")) {
					// If the list string is empty, sourceItemlist keeps the entries from the
					// previous load.
					if (!roomJsonBean.getList().equals("")) {
						sourceItemlist.clear();
						try {
							JSONArray jsonArray = new JSONArray(roomJsonBean.getList());
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("roomname", jsonArray.optJSONObject(i).getString("roomname"));
								map.put("statu", jsonArray.optJSONObject(i).getString("statu"));
								map.put("roomtype", jsonArray.optJSONObject(i).getString("roomtype"));
								map.put("print", jsonArray.optJSONObject(i).getString("print"));
								sourceItemlist.add(map);
							}
							tableAdapter = new SelectTableAdapter(SelectTableActivity.this, sourceItemlist);
							tableGrid.setAdapter(tableAdapter);
							// An empty status means no filter, so each refresh resets the grid to
							// show all tables.
							copytofilterlist("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.i("没有数据", roomJsonBean.getMessage());
					Toast.makeText(getApplicationContext(), roomJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Checks sourceItemlist, not the filtered list, so this message means the server
				// returned no tables at all.
				if (sourceItemlist.size() > 0){
					nodataTextView.setVisibility(View.GONE);
				}else {
					nodataTextView.setText("台桌资料还没有设置，请用“大掌柜”APP设置!");
					nodataTextView.setVisibility(View.VISIBLE);
				}
				break;
			case 2: // 失败
				stopProgressDialog();
				ptrl.refreshFinish(0);
				// A failed request keeps the data already loaded, so the empty message appears
				// only if nothing has ever loaded.
				if (sourceItemlist.size() > 0){
					nodataTextView.setVisibility(View.GONE);
				}else {
					nodataTextView.setText("台桌资料还没有设置，请用“大掌柜”APP设置!");
					nodataTextView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_table);
		topText = (TextView) findViewById(R.id.aboutPageTitleText);
		topButton = (Button) findViewById(R.id.ab_title_Button);
		tableGrid = (GridView) findViewById(R.id.get_table_gvword);
		ptrl = (PullToRefreshLayout) findViewById(R.id.table_refreshable_scrollview);
		nodataTextView = (TextView) findViewById(R.id.selesct_table_load_result);
		mContext = this;

		selectall = (TextView) findViewById(R.id.tabselect_all);
		selectfree = (TextView) findViewById(R.id.tabselect_free);
		selectperch = (TextView) findViewById(R.id.tabselect_perch);
		selectbusy = (TextView) findViewById(R.id.tabselect_busy);
		selectpaid = (TextView) findViewById(R.id.tabselect_paid);
		selectbooking = (TextView) findViewById(R.id.tabselect_booking);

		selectall.setOnClickListener(this);
		selectfree.setOnClickListener(this);
		selectperch.setOnClickListener(this);
		selectbusy.setOnClickListener(this);
		selectpaid.setOnClickListener(this);
		selectbooking.setOnClickListener(this);

		topText.setText("选择房间或桌号");
		topButton.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras(); // 获得加菜、购物单的请求
		// The value is read once here and used for every later confirm.
		requestStr = bundle.getString("req");

		ptrl.setOnRefreshListener(SelectTableActivity.this);

		tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
					// Items with status "2" cannot be picked; the toast says the table is being
					// cleared.
					if ("2".equals(roomItemlist.get(position).get("statu").toString())){
					Toast.makeText(getApplicationContext(), "不能选择，正在清台中，请稍候！", Toast.LENGTH_SHORT).show();
			 	}else {
					LayoutInflater factory = LayoutInflater
							.from(SelectTableActivity.this);
					final View dialogView = factory.inflate(
							R.layout.dialog_selectable, null);

					TextView noticeText = (TextView) dialogView
							.findViewById(R.id.dialog_noticetexta);
					final CheckBox callupCheck = (CheckBox) dialogView
							.findViewById(R.id.dialog_select_check);
					noticeText.setText(roomItemlist.get(position).get("roomname")
							.toString());

					AlertDialog.Builder builder = new AlertDialog.Builder(SelectTableActivity.this);
					builder.setTitle("确定房/桌号");
					builder.setView(dialogView);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Blocks repeat confirms for three seconds. For example, a confirm at
							// 10000 ms sets lastClick, and a second confirm at 12500 ms gives
							// 2500, which is at most 3000, so only the toast is shown.
							if (System.currentTimeMillis() - lastClick <= 3000) {
								Toast.makeText(getApplicationContext(), "订单已提交处理，请稍候！", Toast.LENGTH_SHORT).show();
							} else {
								lastClick = System.currentTimeMillis();
								if ("car".equals(requestStr)) {
									Intent intent = new Intent(SelectTableActivity.this,
											Tab_buyCarActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tablenum", roomItemlist.get(
											position).get("roomname").toString());
									bundle.putString("print", roomItemlist.get(
											position).get("print").toString());
									// "callup" is added only when the box is ticked, so the caller
									// must treat a missing key as unticked.
									if (callupCheck.isChecked()){
										bundle.putString("callup", "叫上");
									}
									intent.putExtras(bundle);
									// "car" and "copy" both return code 2, and "switch" returns
									// code 3. The Intent's target class is not started; the caller
									// reads the result in its own handler.
									setResult(2, intent); // 设置回传
								} else if ("copy".equals(requestStr)) {
									Intent intent = new Intent(SelectTableActivity.this,
											Tab_orderActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tablenum", roomItemlist.get(
											position).get("roomname").toString());
									bundle.putString("print", roomItemlist.get(
											position).get("print").toString());
									if (callupCheck.isChecked()){
										bundle.putString("callup", "叫上");
									}
									intent.putExtras(bundle);
									setResult(2, intent); // 设置回传
								} else if ("switch".equals(requestStr)) {
									Intent intent = new Intent(SelectTableActivity.this,
											Tab_orderActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tablenum", roomItemlist.get(
											position).get("roomname").toString());
									bundle.putString("print", roomItemlist.get(
											position).get("print").toString());
									if (callupCheck.isChecked()){
										bundle.putString("callup", "叫上");
									}
									intent.putExtras(bundle);
									setResult(3, intent); // 设置回传
								}
								// Runs for any req value, so other values close the screen without
								// setting a result.
								finish();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					// 显示对话框
					builder.create().show();
				}
			}
		});

		GetRoomList();
	}
	@Override
	public void onClick(View v) {
		// The adapter exists only after the first successful parse, so tab clicks before then do
		// nothing.
		if (tableAdapter != null) {
			if (v == selectall) {
				// Tab-to-status codes: all "", free "-1", perch "0", busy "1", paid "2", booking
				// "3".
				copytofilterlist("");
			}
			if (v == selectfree) {
				copytofilterlist("-1");
			}
			if (v == selectperch) {
				copytofilterlist("0");
			}
			if (v == selectbusy) {
				copytofilterlist("1");
			}
			if (v == selectpaid) {
				copytofilterlist("2");
			}
			if (v == selectbooking) {
				copytofilterlist("3");
			}
			// Unlike the handler, this checks the filtered list, so an empty filter shows a
			// different message.
			if (roomItemlist.size() > 0){
				nodataTextView.setVisibility(View.GONE);
			}else {
				nodataTextView.setText("没有可选择的台桌!");
				nodataTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	private void copytofilterlist(String status){
		this.roomItemlist.clear();
		for (int i=0;i< sourceItemlist.size();i++){
			// Matches statuses by string equality. For example, status "1" with entries of status
			// "1", "-1" and "1" keeps the first and third.
			if (status.equals(this.sourceItemlist.get(i).get("statu").toString()) || "".equals(status)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("roomname", this.sourceItemlist.get(i).get("roomname").toString());
				map.put("statu", this.sourceItemlist.get(i).get("statu").toString());
				map.put("roomtype", this.sourceItemlist.get(i).get("roomtype").toString());
				map.put("print", this.sourceItemlist.get(i).get("print").toString());
				roomItemlist.add(map);
			}
		}
		// Publishes the filtered list through userdata, so other code reading it sees the current
		// filter.
		userdata.setGlobDataRoomList(roomItemlist);
		// Needs tableAdapter to be non-null; both callers create or check it first.
		tableAdapter.updateListView(roomItemlist);
		tableGrid.setAdapter(tableAdapter);
	}
	public void onBackBtnClick(View v) {
		finish();
	}
	private void GetRoomList() {
		startProgressDialog("更新信息..");
		new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread its own Looper. The result still reaches the main thread
				// only through roomHandler.
				Looper.prepare();
				// The message comes from roomHandler, so it is delivered to the main thread
				// whichever branch sends it.
				Message msg = roomHandler.obtainMessage();
				try {
					// The result is stored in the field before sendMessage, so the handler reads
					// the finished bean.
					roomJsonBean = HttpPostconn.HttpGetRoomList(userdata.getUserAdminString());
					msg.what = 1;
					roomHandler.sendMessage(msg);
				} catch (Exception e) {
					// 出错，往主线程发送失败标记
					e.printStackTrace();
					msg.what = 2;
					roomHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * A refresh without arguments reloads the list the same way as the pull-to-refresh callback
	 * below.
	 */
	public void onRefresh() {
		GetRoomList();
	}

	public void startProgressDialog(String title) {
		// Reuses an open dialog. The title is applied only when a new dialog is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared to null so the next load creates a new dialog with its own title.
			progressDialog = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		GetRoomList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		ptrl.loadmoreFinish(0);
	}
}
