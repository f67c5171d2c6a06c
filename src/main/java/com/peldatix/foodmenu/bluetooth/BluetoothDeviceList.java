/*
 * Lists the bonded Bluetooth devices as "name\naddress" and returns the chosen address with
 * RESULT_OK under PortConfigurationActivity.EXTRA_DEVICE_ADDRESS. nameList and addressList are
 * filled in the same loop, so list position i maps to addressList.get(i). With no bonded devices,
 * the empty view is shown.
 */
package com.peldatix.foodmenu.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldatix.foodmenu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已配对的蓝牙设备列表，点击返回设备地址
 */
public class BluetoothDeviceList extends Activity {

	private List<String> addressList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_device_list);

		ListView listView = (ListView) findViewById(R.id.bluetooth_device_list);
		listView.setEmptyView(findViewById(R.id.bluetooth_device_empty));

		List<String> nameList = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			nameList.add(device.getName() + "\n" + device.getAddress());
			addressList.add(device.getAddress());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(PortConfigurationActivity.EXTRA_DEVICE_ADDRESS, addressList.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
