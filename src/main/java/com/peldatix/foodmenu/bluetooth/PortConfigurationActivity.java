/*
 * Lets the user pick a Bluetooth printer and returns its port settings to the caller. onCreate
 * sets the port type and calls getBluetoothDevice. That call either asks the system to enable
 * Bluetooth or opens BluetoothDeviceList. onActivityResult chains those screens and reveals the
 * address and OK button once a device is chosen. okButtonClicked packs the port parameters into a
 * result intent and finishes with RESULT_OK.
 */
package com.peldatix.foodmenu.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.io.PortParameters;
import com.peldatix.foodmenu.R;

public class PortConfigurationActivity extends Activity {
	/**
	 * Extra key under which the device list's result carries the chosen address.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final int REQUEST_USB_DEVICE = 4;
	public static final int REQUEST_ENABLE_BT = 2;
	public static final int REQUEST_CONNECT_DEVICE = 3;
	private static final String DEBUG_TAG = "PortConfigurationActivity";

	private RadioButton rbUSB = null;
	private RadioButton rbBluetooth = null;
	private RadioButton rbEhternet = null;
	private TextView tvPortInfo = null;
	private Button btConnect = null;
	private PortParameters mPortParam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dialog_port_configuration);
		mPortParam = new PortParameters();
		setTitle("选择蓝牙打印机");
		initView();
	}

	private void initView() {
		

		tvPortInfo = (TextView) findViewById(R.id.tvPortInfo);

		// The address label and OK button stay hidden until a device is chosen, so OK cannot be
		// pressed without an address.
		btConnect = (Button) findViewById(R.id.btOk);
		btConnect.setVisibility(View.GONE);

		tvPortInfo.setVisibility(View.GONE);
		// 端口类型：蓝牙
		mPortParam.setPortType(4);

		getBluetoothDevice();
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}



	private void messageBox(String err) {
		Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
	}

	public void getBluetoothDevice() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter only a toast is shown, and the screen stays open with nothing to select.
		if (bluetoothAdapter == null) {
			messageBox("Bluetooth is not supported by the device");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Intent serverIntent = new Intent(this,BluetoothDeviceList.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(DEBUG_TAG, "requestCode" + requestCode + "\n" + "resultCode"
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Once Bluetooth is enabled, the device list opens, the same step getBluetoothDevice takes
		// when Bluetooth is already on.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				Intent serverIntent = new Intent(this,
						BluetoothDeviceList.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				Toast.makeText(this, R.string.bluetooth_is_not_enabled,
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CONNECT_DEVICE) {
			if (resultCode == Activity.RESULT_OK) {
				// Stored in mPortParam so okButtonClicked can return it.
				String address = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
				tvPortInfo.setVisibility(View.VISIBLE);
				tvPortInfo.setText(getString(R.string.bluetooth_address) + address);
				btConnect.setVisibility(View.VISIBLE);
				mPortParam.setBluetoothAddr(address);
			}
		}
		// A cancelled result from either request, such as declining to enable Bluetooth or backing
		// out of the list, closes this screen without calling setResult.
		if (resultCode == Activity.RESULT_CANCELED)
			finish();
	}

	public void okButtonClicked(View view) {
		Intent intent = new Intent(this, PrinterConnectDialog.class);
		Bundle bundle = new Bundle();
		// Only the port type and Bluetooth address are set here; the IP address, port number and
		// USB name are whatever mPortParam held from construction.
		bundle.putInt("port.type", mPortParam.getPortType());
		bundle.putString("port.addr", mPortParam.getIpAddr());
		bundle.putInt("port.number", mPortParam.getPortNumber());
		bundle.putString("bluetooth.addr", mPortParam.getBluetoothAddr());
		bundle.putString("usb.devicename", mPortParam.getUsbDeviceName());
		intent.putExtras(bundle);

		setResult(Activity.RESULT_OK, intent);

		finish();
	}

}
