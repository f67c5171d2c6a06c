/*
 * Edits the price of one item, and also the quantity for a cart line. onCreate reads the extras
 * and fills the fields from userdata.buycarList or from userdata's order detail list, at index id.
 * For cart lines, save writes the result straight back through App.mgr. For order details, it
 * posts the new price on a worker thread. The worker hands its outcome to handler as what 1 (reply
 * in restJsonBean) or what 2 (exception). handler runs on the main thread, closes the progress
 * dialog, and finishes with result 1 only when the server code is "1".
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;

import java.util.Map;

/**
 * 修改一个菜品的价格。"type"="buycar"：点餐单第 "id" 条，可同时改数量，存到本地数据库；
 * "type"="order"：订单 "orderno" 的第 "id" 条明细，提交到服务器，成功返回 resultCode 1
 */
public class BuyCarEditItemActivity extends Activity {

	private boolean isBuycar;
	private int id;
	private String orderno;
	private EditText priceEdit;
	private EditText qtyEdit;
	private RestJsonBean restJsonBean;
	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycar_edit);
		Bundle bundle = getIntent().getExtras();
		// Any other type value, including a missing one, takes the order-detail path.
		isBuycar = "buycar".equals(bundle.getString("type"));
		id = bundle.getInt("id");
		orderno = bundle.getString("orderno");
		TextView nameText = (TextView) findViewById(R.id.buycaredit_name_text);
		priceEdit = (EditText) findViewById(R.id.buycaredit_price_edit);
		qtyEdit = (EditText) findViewById(R.id.buycaredit_qty_edit);
		if (isBuycar) {
			Buycarnode node = userdata.buycarList.get(id);
			nameText.setText(node.getName());
			priceEdit.setText(String.valueOf(node.getPrice()));
			qtyEdit.setText(String.valueOf(node.getqty()));
		} else {
			Map<String, Object> item = userdata.getglobDataOrderDetailsList().get(id);
			nameText.setText(item.get("foodname").toString());
			priceEdit.setText(item.get("price").toString());
			// 订单明细只能改价格
			findViewById(R.id.buycaredit_qty_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.buycaredit_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String price = priceEdit.getText().toString();
		int qty = 0;
		try {
			// This only validates the price. The text itself is stored and sent, not the parsed
			// float, so "8.50" stays "8.50".
			Float.parseFloat(price);
		} catch (NumberFormatException e) {
			priceEdit.setError("请输入正确的价格");
			return;
		}
		if (isBuycar) {
			try {
				qty = Integer.parseInt(qtyEdit.getText().toString());
			} catch (NumberFormatException e) {
				// 不是数字时 qty 仍为 0
			}
			// This one check rejects both non-numeric input (qty left at 0) and numbers of 0 or
			// less.
			if (qty < 1) {
				qtyEdit.setError("数量至少为1");
				return;
			}
			Buycarnode node = userdata.buycarList.get(id);
			// This changes the node held in the shared buycarList, so other screens reading the
			// list see the new values as well as the database.
			node.setPrice(price);
			node.setqty(qty);
			App.mgr.updateCartLine(node);
			finish();
		} else {
			// The server needs the detail row's own "id" field, not the list position held in id.
			editOrderDetail(userdata.getglobDataOrderDetailsList().get(id).get("id").toString(), price);
		}
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				if (restJsonBean.getCode().equals("1")) {
					setResult(1);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void editOrderDetail(final String detailId, final String price) {
		startProgressDialog("正在提交..");
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				try {
					// restJsonBean is assigned before sendMessage, so when handler receives what 1
					// it reads the reply to this request.
					restJsonBean = HttpPostconn.HttpEditOrderDetail(detailId, orderno, price);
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

	public void startProgressDialog(String title) {
		// The dialog is created once and reused until stopProgressDialog clears it. The title is
		// set only when the dialog is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onBackBtnClick(View v) {
		finish();
	}
}
