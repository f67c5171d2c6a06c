/*
 * Holds app-wide state that every screen shares: one DBManager for the cart and three Bluetooth
 * printer ports, both created in onCreate. getConnectState reports which ports are open.
 * sendOrderReceipt builds a pre-settlement receipt from userdata and writes it, GBK-encoded, to
 * each printer that has PrinterEnable set to 1 and an open port. The static fields stay null until
 * onCreate has run, so the static methods need the Application to exist first.
 */
package com.peldatix.foodmenu.activity;

import android.app.Application;

import com.gprinter.io.PrinterPort;
import com.peldatix.foodmenu.data.DBManager;
import com.peldatix.foodmenu.data.userdata;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 应用程序类：购物车数据库与三台蓝牙打印机的端口
 */
public class App extends Application {

	public static DBManager mgr;

	// 打印机端口 0-2，由 PrinterConnectDialog 连接
	public static PrinterPort[] printerPorts;

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = new DBManager(this);
		// Indices 0-2 match the PrinterEnable indices and the three rows in PrinterConnectDialog.
		printerPorts = new PrinterPort[] { new PrinterPort(), new PrinterPort(), new PrinterPort() };
	}

	/**
	 * 每台打印机是否已连接
	 */
	public static boolean[] getConnectState() {
		boolean[] state = new boolean[printerPorts.length];
		for (int i = 0; i < printerPorts.length; i++) {
			state[i] = printerPorts[i].isOpen();
		}
		return state;
	}

	/**
	 * 打印预结单到每台已启用并已连接的打印机。
	 * 返回 1 已打印，-1 没有已连接的打印机，-4 打印机端口错误。
	 */
	public static int sendOrderReceipt(String id, String userno, String tablenum, String billdate, String amount) {
		StringBuilder sb = new StringBuilder();
		sb.append(userdata.getUsername() + "预结单\n");
		sb.append("台号：" + tablenum + "\n");
		sb.append("点菜员：" + userno + "\n");
		sb.append(billdate + "\n");
		sb.append("--------------------------------\n");
		List<Map<String, Object>> list = userdata.getPrintOrderDetailsList();
		if (list != null) {
			for (Map<String, Object> item : list) {
				// 已取消的菜品不打印
				if ("-1".equals(item.get("status").toString()))
					continue;
				// The price is printed as given and only the line total is formatted to two
				// decimals. For example, qty 3 and price "12.5" print "  3 x 12.5 = 37.50".
				float fPrice = Float.parseFloat(item.get("price").toString());
				int qty = Integer.parseInt(item.get("qty").toString());
				sb.append(item.get("foodname").toString() + "\n");
				sb.append("  " + qty + " x " + item.get("price").toString() + " = " + new DecimalFormat("0.00").format(qty * fPrice) + "\n");
			}
		}
		sb.append("--------------------------------\n");
		sb.append("金额：" + amount + "\n");
		sb.append("电话：" + userdata.getUsertelString() + "\n");
		sb.append("地址：" + userdata.getUseraddString() + "\n\n\n\n");

		int printed = 0;
		boolean error = false;
		// An IOException on one printer closes that port and records the error, but the loop still
		// tries the remaining printers.
		for (int i = 0; i < printerPorts.length; i++) {
			if (userdata.PrinterEnable[i] == 1 && printerPorts[i].isOpen()) {
				try {
					printerPorts[i].write(sb.toString().getBytes("GBK"));
					printed++;
				} catch (IOException e) {
					e.printStackTrace();
					printerPorts[i].close();
					error = true;
				}
			}
		}
		// The error result wins over the others: the method returns -4 even if another printer
		// printed successfully.
		if (error)
			return -4;
		if (printed == 0)
			return -1;
		return 1;
	}
}
