/*
 * Drives the printer screens end to end under Robolectric against the TestServer rule. Each test
 * logs in through IndexActivity and reaches PrinterConnectDialog or the pre-bill preview by
 * clicking through tabs. It then builds each next activity from the intent the previous one
 * started. Printer state is shared through the static App.printerPorts array,
 * App.getConnectState(), userdata.PrinterEnable and the print0, print1 and print2 preferences, so
 * a test seeds that state before the screen that reads it is opened. Results of child screens are
 * handed back by hand with receiveResult, and the main looper is idled after clicks whose effects
 * are queued.
 */
package com.peldatix.foodmenu.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.io.PortParameters;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.activity.App;
import com.peldatix.foodmenu.activity.IndexActivity;
import com.peldatix.foodmenu.activity.OrderShowActivity;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own TestServer
	 * rule; TestServer.login and TestServer.until are its static helpers.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Used both as the bonded device's address in the pairing flow and for ports opened directly,
	 * so the info row must show this exact text after the connected label.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";

	/** Logs in as the group owner and builds the tab host. */
	private static IndexActivity index() throws Exception {
		// setup() runs create, start and resume, so the tab host is ready to click; the intent is
		// the one TestServer.login returns for the owner account.
		return Robolectric.buildActivity(IndexActivity.class, TestServer.login("13800000001", "123456")).setup().get();
	}

	/** Opens the printer settings from the "my" tab's printer row. */
	private static PrinterConnectDialog printerDialog() throws Exception {
		IndexActivity host = index();
		// The tab's content is a child activity kept by the LocalActivityManager under the id
		// "my", so the row is looked up there, not in the host.
		host.findViewById(R.id.index_tab_my).performClick();
		host.getLocalActivityManager().getActivity("my").findViewById(R.id.my_printer_row).performClick();
		// A child activity's startActivity goes through its parent, which is why the host's
		// shadow, not the tab's, records the started intent.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PrinterConnectDialog.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PrinterConnectDialog.class, started).setup().get();
	}

	/** Opens order S0002 from the order tab and its pre-bill preview; waits for its lines. */
	private static OrderPrinterPreviewActivity preview() throws Exception {
		IndexActivity host = index();
		host.findViewById(R.id.index_tab_order).performClick();
		final Activity tab = host.getLocalActivityManager().getActivity("order");
		// The order list fills asynchronously, so the test waits until the ListView exists and has
		// an adapter before reading rows.
		TestServer.until(() -> {
			ListView lv = (ListView) tab.findViewById(R.id.neworderlistView);
			return lv != null && lv.getAdapter() != null;
		});
		ListView orders = (ListView) tab.findViewById(R.id.neworderlistView);
		// Clicks every row whose billno is S0002; if no row matches, nothing is clicked and no
		// OrderShowActivity intent is recorded.
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			if ("S0002".equals(((Map<?, ?>) orders.getAdapter().getItem(i)).get("billno"))) {
				shadowOf(orders).performItemClick(i);
			}
		}
		// The item click also started from inside a tab, so the host again holds the intent.
		OrderShowActivity show = Robolectric.buildActivity(OrderShowActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		show.findViewById(R.id.order_print_printbtn).performClick();
		final OrderPrinterPreviewActivity preview = Robolectric.buildActivity(OrderPrinterPreviewActivity.class,
				shadowOf(show).getNextStartedActivity()).setup().get();
		// The preview loads its lines asynchronously; an adapter on the list means they have
		// arrived.
		TestServer.until(() -> ((ListView) preview.findViewById(R.id.order_preview_listView)).getAdapter() != null);
		return preview;
	}

	/**
	 * Builds the parameters handed to printerPorts[n].open, so a test can mark a printer as
	 * connected before any screen opens.
	 */
	private static PortParameters bluetooth(String address) {
		PortParameters param = new PortParameters();
		param.setPortType(4);
		param.setBluetoothAddr(address);
		return param;
	}

	/** The view id of printer row n in the settings list, after the main looper has run. */
	private static View row(PrinterConnectDialog dialog, int n, int id) {
		// Drains queued main-thread work first so the list shows the latest state; getChildAt(n)
		// is the nth visible row, which with three rows is also position n.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) dialog.findViewById(R.id.printer_list)).getChildAt(n).findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void printerSettingsEnableConnectAndTestAPrinter() throws Exception {
		PrinterConnectDialog dialog = printerDialog();
		// One row per printer; row 0 is printer 1, as the test page text at the end shows.
		assertEquals(3, ((ListView) dialog.findViewById(R.id.printer_list)).getChildCount());

		// 开关保存到 print0 与 PrinterEnable；未启用时连接按钮不可用
		assertFalse(row(dialog, 0, R.id.btTestConnect).isEnabled());
		row(dialog, 0, R.id.slip_button_printer_enable).performClick();
		assertEquals(1, SharedPreferencesLottery.getInt(dialog, "print0"));
		assertEquals(1, userdata.PrinterEnable[0]);
		assertTrue(row(dialog, 0, R.id.btTestConnect).isEnabled());
		// With the switch on but no connection, the button opens port configuration for a result
		// instead of printing.
		row(dialog, 0, R.id.btTestConnect).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// 端口设置：先打开蓝牙，再从已配对设备中选打印机
		Intent portIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
		PortConfigurationActivity port = Robolectric.buildActivity(PortConfigurationActivity.class, portIntent)
				.setup().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Intent enable = shadowOf(port).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// This plays the user's answer to the enable request: the adapter is turned on,
		// BLUETOOTH_CONNECT is granted and one bonded device is registered before RESULT_OK,
		// because the next screen lists bonded devices.
		shadowOf(adapter).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
		shadowOf(device).setName("GP-58");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(port).receiveResult(enable, Activity.RESULT_OK, null);
		Intent listIntent = shadowOf(port).getNextStartedActivityForResult().intent;
		// Clicking row 0 sets the device list's result, which is then passed back to the port
		// screen by hand with the same request intent.
		BluetoothDeviceList list = Robolectric.buildActivity(BluetoothDeviceList.class, listIntent).setup().get();
		shadowOf((ListView) list.findViewById(R.id.bluetooth_device_list)).performItemClick(0);
		shadowOf(port).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(text(port.findViewById(R.id.tvPortInfo)).endsWith(PRINTER));
		// OK sets the port screen's result, which the dialog receives next.
		port.findViewById(R.id.btOk).performClick();

		// 对话框用端口参数打开打印机 1，再点“测试”打印测试页
		shadowOf(dialog).receiveResult(portIntent, shadowOf(port).getResultCode(), shadowOf(port).getResultIntent());
		// Only index 0 becomes connected and index 1 stays false, so the port goes to the row that
		// launched configuration.
		assertTrue(App.getConnectState()[0]);
		assertFalse(App.getConnectState()[1]);
		assertEquals("已连接：" + PRINTER, text(row(dialog, 0, R.id.tvInfo)));
		assertEquals("测试", text(row(dialog, 0, R.id.btTestConnect)));
		row(dialog, 0, R.id.btTestConnect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getSentText holds what was written to printer 1's port; the check only needs the test
		// page text to be contained in it.
		assertTrue(App.printerPorts[0].getSentText().contains("打印机1测试页"));
	}

	@Test
	public void printerSettingsSwitchOffRefusedBluetoothAndFailedTestPage() throws Exception {
		// The state is seeded before printerDialog(), so the rows must be built from the stored
		// switch and the open port.
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "print2", 1);
		App.printerPorts[1].open(bluetooth(PRINTER));
		PrinterConnectDialog dialog = printerDialog();
		// 已保存的开关：打印机 3 启用，打印机 2 已连接但未启用
		assertTrue(row(dialog, 2, R.id.btTestConnect).isEnabled());
		assertFalse(row(dialog, 1, R.id.btTestConnect).isEnabled());
		assertEquals("已连接：" + PRINTER, text(row(dialog, 1, R.id.tvInfo)));
		// Clicking a switch that is on turns it off: the preference and userdata both drop to 0
		// and the button is disabled.
		row(dialog, 2, R.id.slip_button_printer_enable).performClick();
		assertEquals(0, SharedPreferencesLottery.getInt(dialog, "print2"));
		assertEquals(0, userdata.PrinterEnable[2]);
		assertFalse(row(dialog, 2, R.id.btTestConnect).isEnabled());

		// 不打开蓝牙：提示并关闭端口设置，打印机仍未连接
		row(dialog, 2, R.id.slip_button_printer_enable).performClick();
		row(dialog, 2, R.id.btTestConnect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent portIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
		PortConfigurationActivity port = Robolectric.buildActivity(PortConfigurationActivity.class, portIntent)
				.setup().get();
		// The first request the port screen makes is the Bluetooth enable; answering it with
		// RESULT_CANCELED leads to the toast and finish checked next.
		shadowOf(port).receiveResult(shadowOf(port).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("蓝牙没有打开", ShadowToast.getTextOfLatestToast());
		assertTrue(port.isFinishing());
		// The finished screen's result still goes back to the dialog, which must leave printer 3
		// unconnected.
		shadowOf(dialog).receiveResult(portIntent, shadowOf(port).getResultCode(), shadowOf(port).getResultIntent());
		assertFalse(App.getConnectState()[2]);

		// 测试页发送失败：断开该打印机
		row(dialog, 1, R.id.slip_button_printer_enable).performClick();
		// The switch is turned on first so the already connected button is enabled and sends a
		// test page; setError makes that send fail.
		App.printerPorts[1].setError(true);
		row(dialog, 1, R.id.btTestConnect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连接打印机错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(App.getConnectState()[1]);
		// After the failed send the row falls back to the not-connected text.
		assertEquals("未连接", text(row(dialog, 1, R.id.tvInfo)));
	}

	@Test
	public void printAPreBillToTheConnectedPrinter() throws Exception {
		// Printer 2 (index 1) is both switched on and connected, the combination the next test
		// shows printing needs.
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "print1", 1);
		App.printerPorts[1].open(bluetooth(PRINTER));
		OrderPrinterPreviewActivity preview = preview();
		// The S0002 preview shows three lines.
		assertEquals(3, ((ListView) preview.findViewById(R.id.order_preview_listView)).getAdapter().getCount());
		String title = text(preview.findViewById(R.id.order_preview_title));
		assertEquals("张老板预结单", title);

		// The title-bar button prints; on success it toasts and finishes the preview.
		preview.findViewById(R.id.ab_title_Button).performClick();
		assertEquals("打印完成！", ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
		String receipt = App.printerPorts[1].getSentText();
		// The receipt must start with the preview title and hold the table, the shown date and
		// time, dish names and amount; the message argument prints the receipt on failure.
		assertTrue(receipt, receipt.startsWith(title));
		assertTrue(receipt, receipt.contains("台号：B01"));
		assertTrue(receipt, receipt.contains(text(preview.findViewById(R.id.order_preview_datetime))));
		assertTrue(receipt, receipt.contains("宫保鸡丁") && receipt.contains("水煮鱼/中份"));
		// 米饭 must be absent from the receipt even though the order is S0002.
		assertFalse(receipt, receipt.contains("米饭"));
		assertTrue(receipt, receipt.contains("金额：96.00"));
	}

	@Test
	public void printNeedsAnEnabledConnectedPrinterAndReportsPortErrors() throws Exception {
		// 打印机 1 已连接但未启用，打印机 2 已启用但未连接：没有可用的打印机，打开打印机设置
		App.printerPorts[0].open(bluetooth(PRINTER));
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "print1", 1);
		OrderPrinterPreviewActivity preview = preview();
		preview.findViewById(R.id.ab_title_Button).performClick();
		Intent next = shadowOf(preview).getNextStartedActivity();
		assertEquals(PrinterConnectDialog.class.getName(), next.getComponent().getClassName());
		assertFalse(preview.isFinishing());
		// Printer 1 is connected but switched off, so nothing reached its port.
		assertEquals("", App.printerPorts[0].getSentText());

		// 已启用并已连接的打印机不应答：-4，端口关闭
		App.printerPorts[1].open(bluetooth(PRINTER));
		App.printerPorts[1].setError(true);
		preview.findViewById(R.id.ab_title_Button).performClick();
		assertEquals("连接打印机错误，或请重启手机再试！", ShadowToast.getTextOfLatestToast());
		// The failed send closes port 1, so its connect state turns false while the preview stays
		// open for another try.
		assertFalse(App.getConnectState()[1]);
		assertFalse(preview.isFinishing());
	}
}
