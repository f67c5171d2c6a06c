/*
 * Manages the three printer slots. initList rebuilds one map per slot from App.getConnectState,
 * App.printerPorts and userdata.PrinterEnable, then refreshes the adapter. ListViewAdapter reports
 * row actions through mHandler. A connect action on an open port sends a test page. On a closed
 * port it stores the slot in mPrinterId and starts PortConfigurationActivity; that activity's
 * result opens the port with the returned type and address. userdata.printSettingDialogShowing is
 * true from onCreate until onDestroy.
 */
package com.peldatix.foodmenu.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gprinter.io.PortParameters;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.App;
import com.peldatix.foodmenu.data.userdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印机设置：打印机 0-2 的启用、连接与测试
 */
public class PrinterConnectDialog extends Activity {
	/**
	 * Matched in onActivityResult to recognise the port picker's answer.
	 */
	private static final int REQUEST_PORT_CONFIGURATION = 1;

	private ListView mListView;
	private Button closeButton;
	private ListViewAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	// 正在连接的打印机
	private int mPrinterId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_printer_connect);
		userdata.printSettingDialogShowing = true;

		mListView = (ListView) findViewById(R.id.printer_list);
		closeButton = (Button) findViewById(R.id.printer_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter is built on the same mList object that initList clears and refills, so the
		// ListView shows whatever initList last wrote.
		mAdapter = new ListViewAdapter(this, mList, mHandler);
		initList();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		userdata.printSettingDialogShowing = false;
		super.onDestroy();
	}

	// 按连接状态与启用开关生成列表
	private void initList() {
		boolean[] state = App.getConnectState();
		mList.clear();
		// Fixed at three slots, matching the three ports App.onCreate creates.
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ListViewAdapter.TITEL, "打印机" + (i + 1));
			if (state[i]) {
				map.put(ListViewAdapter.IMG, R.drawable.printer_connected);
				map.put(ListViewAdapter.INFO, "已连接：" + App.printerPorts[i].getPortParameters().getBluetoothAddr());
				map.put(ListViewAdapter.STATUS, "测试");
			} else {
				map.put(ListViewAdapter.IMG, R.drawable.printer_disconnected);
				map.put(ListViewAdapter.INFO, "未连接");
				map.put(ListViewAdapter.STATUS, "连接");
			}
			// The flag is stored as text, e.g. "1" for enabled. App.sendOrderReceipt prints only
			// to slots whose flag is 1.
			map.put(ListViewAdapter.BUTTON_ENABLE, String.valueOf(userdata.PrinterEnable[i]));
			mList.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ListViewAdapter.MESSAGE_CONNECT:
				// arg1 is the slot, 0-2. It is kept in a field because the picker's answer arrives
				// later, in onActivityResult.
				mPrinterId = msg.arg1;
				if (App.printerPorts[mPrinterId].isOpen()) {
					sendTestPrint(mPrinterId);
				} else {
					Intent intent = new Intent(PrinterConnectDialog.this, PortConfigurationActivity.class);
					startActivityForResult(intent, REQUEST_PORT_CONFIGURATION);
				}
				break;
			case ListViewAdapter.MESSAGE_REFRESH:
				initList();
				break;
			}
		}
	};

	// 打印测试页，失败时断开该打印机
	private void sendTestPrint(int id) {
		try {
			App.printerPorts[id].write(("打印机" + (id + 1) + "测试页\n连接正常\n\n\n\n").getBytes("GBK"));
			Toast.makeText(getApplicationContext(), "测试页已发送", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			// Closing the port makes the row show "未连接" and "连接" again after initList.
			App.printerPorts[id].close();
			Toast.makeText(getApplicationContext(), "连接打印机错误！", Toast.LENGTH_SHORT).show();
		}
		initList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the port closed and the list unchanged.
		if (requestCode == REQUEST_PORT_CONFIGURATION && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			PortParameters param = new PortParameters();
			// The keys "port.type" and "bluetooth.addr" must match the ones the picker puts in its
			// result.
			param.setPortType(bundle.getInt("port.type"));
			param.setBluetoothAddr(bundle.getString("bluetooth.addr"));
			if (App.printerPorts[mPrinterId].open(param)) {
				Toast.makeText(getApplicationContext(), "打印机已连接", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "连接打印机失败！", Toast.LENGTH_SHORT).show();
			}
			initList();
		}
	}
}
