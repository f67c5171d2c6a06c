/*
 * Shows a pre-settlement receipt for one order and prints it on request. onCreate reads the order
 * fields from the intent extras and starts a worker thread that fetches the dish lines by bill
 * number. It then fills the header views and reloads the three printer enable flags. The worker
 * stores the response in restJsonBean and posts message 1 or 2 to handler, which builds the list
 * adapter on the main thread. The print button passes the order fields to App.sendOrderReceipt and
 * reacts to its return code.
 */
package com.peldatix.foodmenu.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.App;
import com.peldatix.foodmenu.adapter.OrderPreviewAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderPrinterPreviewActivity extends Activity implements
		View.OnClickListener {

	// 声明控件
	private LinearLayout layout;

	private Button printButton;
	private ListView mListView;

	private TextView topView;

	private TextView textTitle;

	private TextView textTableNum;

	private TextView textBilldate;

	private TextView textBillno;

	private TextView textAmount;

	private TextView textTel;

	private TextView textAddress;

	private Bitmap bitmap;

	// 声明数组及适配器等
	private RestJsonBean restJsonBean;
	private OrderPreviewAdapter mAdpter;
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();

	/**
	 * The bill number keys the detail fetch; the other fields go to the receipt print.
	 */
	private String sOrderId, sBillno, sTableNum, sUserNo, sBillDate, sAmount;
	private Bundle bundle;
	
	private App app;
	
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_print_preview);
		// 调入ViewUtils类
		ViewUtils.inject(this);

		// The launching intent must carry extras; a missing key reads as null.
		bundle = getIntent().getExtras();
		sOrderId = bundle.getString("id");
		sBillno = bundle.getString("billno");
		sUserNo = bundle.getString("userno");
		sTableNum = bundle.getString("tablenum");
		sBillDate = bundle.getString("billdate");
		sAmount = bundle.getString("amount");

		// Starting the fetch before the views are found works because its result is applied only
		// through handler on the main thread, which cannot run until onCreate returns.
		getOrderDetails();
		// findView初始化内容
		topView = (TextView) findViewById(R.id.aboutPageTitleText);
		printButton = (Button) findViewById(R.id.ab_title_Button);
		textTitle = (TextView) findViewById(R.id.order_preview_title);
		textTableNum = (TextView) findViewById(R.id.order_preview_tablenum);
		textBilldate = (TextView) findViewById(R.id.order_preview_datetime);
		textBillno = (TextView) findViewById(R.id.order_preview_billno);
		textAmount = (TextView) findViewById(R.id.order_preview_amount);
		textTel = (TextView) findViewById(R.id.order_preview_tel);
		textAddress = (TextView) findViewById(R.id.order_preview_address);
		layout = (LinearLayout) findViewById(R.id.order_preview_layout);
		// 为列表控件赋值
		mListView = (ListView) findViewById(R.id.order_preview_listView);

		textTitle.setText(userdata.getUsername() + "预结单");
		textTableNum.setText("台号：" + bundle.getString("tablenum"));
		textBilldate.setText(bundle.getString("billdate"));

		textBillno.setText(bundle.getString("billno"));
		textAmount.setText(bundle.getString("amount"));
		textTel.setText(userdata.getUsertelString());
		textAddress.setText(userdata.getUseraddString());

		topView.setText("打印订单");

		printButton.setText("打印");
		printButton.setVisibility(View.VISIBLE);
		printButton.setOnClickListener(this);
		// Reload slot flags 0 to 2 so the shared flags match the switch states last saved before
		// any print.
		userdata.PrinterEnable[0]=SharedPreferencesLottery.getInt(getApplicationContext(), "print0");
		userdata.PrinterEnable[1]=SharedPreferencesLottery.getInt(getApplicationContext(), "print1");
		userdata.PrinterEnable[2]=SharedPreferencesLottery.getInt(getApplicationContext(), "print2");
		app = (App) getApplication();
		
	}
	@Override
	public void onClick(View v) {

		if (v == printButton) {
			
			try {

				// A return of 1 shows a toast and closes the screen. A return of -1 opens
				// PrinterConnectDialog with the connect states under "connect.status", and -4
				// shows an error toast. Any other code gives no feedback and keeps the screen
				// open.
				int iret = App.sendOrderReceipt(sOrderId, sUserNo, sTableNum, sBillDate, sAmount);
				
				Log.i("printButton", String.valueOf(iret));
				if (iret == 1)
				{
					Toast.makeText(getApplicationContext(), "打印完成！",	Toast.LENGTH_SHORT).show();
					finish();
				}
				if (iret ==-1) {// 提示连接打印机
				
					Intent intent = new Intent(this, PrinterConnectDialog.class);
					boolean[] state = App.getConnectState();
					intent.putExtra("connect.status", state);
					startActivity(intent);
				}
				if (iret ==-4) {// 提示连接打印机错误
					
										
					Toast.makeText(getApplicationContext(), "连接打印机错误，或请重启手机再试！",Toast.LENGTH_SHORT) .show();
				}	
				   
					
			
			} catch (Exception sendex) {
				// Any exception from the print call is logged and shown as a generic printer
				// error, leaving the screen open.
				sendex.printStackTrace();
				Toast.makeText(getApplicationContext(), "打印机错误！",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	//返回上级页面
	public void onBackBtnClick(View view) {
		finish();
	}

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so it is
	 * bound to the main looper and may touch views; the worker only posts to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Rows are replaced only when the code is "1" and the list string is non-empty;
				// otherwise the list keeps what it showed.
				if (restJsonBean.getCode().equals("1")) {
					if (!restJsonBean.getList().equals("")) {
						detailList.clear();
						try {
							JSONArray array = new JSONArray(
									restJsonBean.getList());
							int count = array.length();
							Log.i("list", "count" + count);

							// Each item must have all six string fields; a missing one throws
							// JSONException, which leaves detailList partly filled and skips the
							// adapter update.
							for (int i = 0; i < count; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("id", array.optJSONObject(i)
										.getString("id"));
								item.put("price", array.optJSONObject(i)
										.getString("price"));
								item.put("qty", array.optJSONObject(i)
										.getString("qty"));
								item.put("discount", array.optJSONObject(i)
										.getString("discount"));
								item.put("foodname", array.optJSONObject(i)
										.getString("foodname"));
								item.put("status", array.optJSONObject(i)
										.getString("status"));
								detailList.add(item);
							}

							userdata.setPrintOrderDetailsList(detailList);
						
							// An empty array clears the adapter, leaving the list blank.
							if (detailList.size() != 0) {// 如果有订单菜品记录
								mAdpter = new OrderPreviewAdapter(
										OrderPrinterPreviewActivity.this, detailList);
								mListView.setAdapter(mAdpter);
							} else {
								mListView.setAdapter(null);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Message 2, sent when the fetch throws, is ignored, so a failed fetch leaves the list
			// empty without notice.
			case 2:
				break;
			}
		}
	};

	private void getOrderDetails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a looper; the result is still delivered on the main
				// thread through handler.
				Looper.prepare();
				// Obtained before the request so the success and failure paths send the same
				// message, with what set to 1 or 2.
				Message msg = handler.obtainMessage();
				try {

					// restJsonBean is written here on the worker and read in case 1 only after the
					// message is sent.
					restJsonBean = HttpPostconn.GetOrderDetails(sBillno);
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

	/**
	 * Draws v into a new ARGB_8888 bitmap of its current size. v must already be laid out, since a
	 * zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
	 */
	public Bitmap createViewBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
}
