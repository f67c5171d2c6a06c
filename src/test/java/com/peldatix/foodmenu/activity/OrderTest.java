/*
 * Drives the order tab and the screens it opens end to end under Robolectric, against the
 * TestServer rule, and checks both the widgets and what the server stores afterwards through
 * HttpPostconn queries. Each test logs in as the owner through orders() or details(). It then
 * walks from screen to screen by taking the next started Intent from the starting activity's
 * shadow and building that activity. Results go back by hand with receiveResult. settle() follows
 * every action that may start app worker threads, so assertions only run once background requests
 * and their main-thread callbacks are done. The helpers share the host field and the static
 * add-dish flag in userdata, which @After resets.
 */
package com.peldatix.foodmenu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Starts the test server for each test; server.port is read in the QR test to build the
	 * expected image URLs.
	 */
	@Rule public TestServer server = new TestServer();

	/**
	 * Tabs run inside this host, and the tests read what a tab started from the host's shadow with
	 * next(host).
	 */
	private IndexActivity host;

	@After
	public void leaveAddDishMode() {
		// The add-dish test leaves userdata in add-dish mode, and userdata is static, so without
		// this reset the flag would leak into the next test.
		userdata.setFoodPlusTag(false);
	}

	/** Logs in as the group owner and opens the order tab with its new-order list loaded. */
	private Tab_orderActivity orders() throws Exception {
		// setup() takes the host through create, start and resume with the owner's login Intent.
		host = Robolectric.buildActivity(IndexActivity.class, TestServer.login("13800000001", "123456")).setup().get();
		host.findViewById(R.id.index_tab_order).performClick();
		settle();
		// The tab is looked up by its id "order" in the host's LocalActivityManager, so it exists
		// only after the tab click above.
		return (Tab_orderActivity) host.getLocalActivityManager().getActivity("order");
	}

	/** Runs the main looper until no worker thread of the app is left and nothing is queued. */
	private static void settle() throws Exception {
		// Idling is refused while an app thread is busy, so no callback runs before its request
		// has returned. The check is repeated after idling because the callbacks just run may have
		// started new worker threads or queued more work.
		TestServer.until(() -> {
			if (appThreads()) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			return !appThreads() && shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/**
	 * Looks at every live thread but the caller's for a stack frame in the app's packages or the
	 * cn.trinea library. Any such frame counts as background work still running; thread names play
	 * no part.
	 */
	private static boolean appThreads() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() != Thread.currentThread()) {
				for (StackTraceElement f : t.getValue()) {
					if (f.getClassName().startsWith("com.peldatix.") || f.getClassName().startsWith("cn.trinea.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Position of the row whose map holds value under key. */
	private static int pos(AbsListView lv, String key, String value) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (value.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key))) {
				return i;
			}
		}
		throw new AssertionError(value + " not listed");
	}

	private static View row(ListView lv, int i) {
		// getChildAt counts only views on screen, so the adapter position is shifted by the first
		// visible position; a row scrolled off gives null.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static void tap(AbsListView lv, int i) {
		// Same offset as row; the position is also passed as the item id to the click listener.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView newList(Activity tab) {
		return (ListView) tab.findViewById(R.id.neworderlistView);
	}

	/** Long-presses a row and clicks a button of the menu that pops up. */
	private static void menu(ListView lv, int i, int button) throws Exception {
		// Takes the latest PopupWindow Robolectric tracked, so it relies on the long press being
		// the last thing that opened one.
		row(lv, i).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		settle();
	}

	private static void press(int button) throws Exception {
		// Acts on whichever alert dialog was shown last, so callers press right after the action
		// that opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity consumes the queued Intent, so two calls never return the same
		// one, and null means nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T build(Class<T> c, Intent intent) throws Exception {
		// settle() lets the new screen's loads finish before the caller reads its widgets.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	/** Opens an order of the new list in OrderShowActivity. */
	private OrderShowActivity show(Tab_orderActivity tab, String billno) throws Exception {
		ListView lv = newList(tab);
		// Finds S0002 or another billno by its map key rather than by row order, which changes as
		// orders are copied or moved.
		tap(lv, pos(lv, "billno", billno));
		return build(OrderShowActivity.class, next(host));
	}

	/** Opens the lines of an order of the new list. */
	private OrderDetailsActivity details(String billno) throws Exception {
		OrderShowActivity header = show(orders(), billno);
		// The print-details area on the order header opens the line list.
		header.findViewById(R.id.Lay_order_print_detials).performClick();
		return build(OrderDetailsActivity.class, next(header));
	}

	private static ListView lines(Activity details) {
		return (ListView) details.findViewById(R.id.orderdetials_list_view);
	}

	/** Picks a table in the SelectTableActivity the tab started and hands its result to the tab. */
	private void pickTable(Activity tab, String table) throws Exception {
		// The request is kept so that the same Intent object goes back to receiveResult and
		// matches the tab's pending request.
		Intent request = next(host);
		SelectTableActivity select = build(SelectTableActivity.class, request);
		GridView grid = (GridView) select.findViewById(R.id.get_table_gvword);
		tap(grid, pos(grid, "roomname", table));
		press(AlertDialog.BUTTON_POSITIVE);
		// Result code and data are copied from the picker's shadow after the confirm dialog made
		// it set them.
		shadowOf(tab).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** What the stand-in holds: today's orders as "billno@table:status", and a room's status. */
	private static String heads() throws Exception {
		// Builds "billno@table:status" for each head of Getorderhead("0"). Bill numbers not
		// starting with S print as "new", so expected strings do not depend on a generated number.
		// For example, a copy at A01 with status 0 gives new@A01:0.
		JSONArray a = new JSONArray(HttpPostconn.Getorderhead("0").getList());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			b.append(o.getString("billno").startsWith("S") ? o.getString("billno") : "new").append('@')
					.append(o.getString("tablenum")).append(':').append(o.getString("status")).append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * Reads the "statu" field of the named room from the owner's room list; null when no room has
	 * that name.
	 */
	private static String room(String table) throws Exception {
		JSONArray a = new JSONArray(HttpPostconn.HttpGetRoomList(userdata.getUserAdminString()).getList());
		for (int i = 0; i < a.length(); i++) {
			if (table.equals(a.getJSONObject(i).getString("roomname"))) {
				return a.getJSONObject(i).getString("statu");
			}
		}
		return null;
	}

	/**
	 * Fetches the order's lines from the server and returns the one with the given id, or null.
	 */
	private static JSONObject line(String billno, String id) throws Exception {
		JSONArray a = new JSONArray(HttpPostconn.GetOrderDetails(billno).getList());
		for (int i = 0; i < a.length(); i++) {
			if (id.equals(a.getJSONObject(i).getString("id"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void listsNewAndOldOrdersAndOpensAnOrder() throws Exception {
		Tab_orderActivity tab = orders();
		ListView news = newList(tab);
		// The owner starts with two new orders. S0002 at B01 shows no pay mark, while S0003 shows
		// one.
		assertEquals(2, news.getAdapter().getCount());
		View b01 = row(news, pos(news, "billno", "S0002"));
		assertEquals("B01", text(b01, R.id.neworder_tablenum));
		assertEquals("96.00", text(b01, R.id.neworder_buy_amount));
		assertEquals(View.GONE, b01.findViewById(R.id.neworder_pay_status).getVisibility());
		assertEquals(View.VISIBLE, row(news, pos(news, "billno", "S0003")).findViewById(R.id.neworder_pay_status).getVisibility());

		// The second radio button switches the tab to the old-orders list, which holds only A02.
		tab.findViewById(R.id.xxradio2).performClick();
		settle();
		ListView olds = (ListView) tab.findViewById(R.id.oldorderistView);
		assertEquals(1, olds.getAdapter().getCount());
		assertEquals("A02", text(row(olds, 0), R.id.oldorder_tablenum));

		tap(olds, 0);
		OrderShowActivity header = build(OrderShowActivity.class, next(host));
		assertEquals("A02", ((EditText) header.findViewById(R.id.order_show_nember_text)).getText().toString());
		assertEquals("61.00", ((EditText) header.findViewById(R.id.order_show_amount_text)).getText().toString());
		// For this old order the cashier button is hidden, unlike the new S0002 in the cash-up
		// test.
		assertEquals(View.GONE, header.findViewById(R.id.ordershow_cashier).getVisibility());
	}

	@Test
	public void showsTheLinesAndRefreshesThemOnPull() throws Exception {
		OrderDetailsActivity details = details("S0002");
		ListView lv = lines(details);
		assertEquals(3, lv.getAdapter().getCount());
		View rice = row(lv, pos(lv, "id", "105"));
		assertEquals("米饭", text(rice, R.id.details_title_text));
		assertEquals("2.00/碗", text(rice, R.id.details_price_text));
		assertEquals(View.VISIBLE, rice.findViewById(R.id.details_del_status).getVisibility());
		assertEquals(View.GONE, row(lv, pos(lv, "id", "103")).findViewById(R.id.details_del_status).getVisibility());

		HttpPostconn.DelOrderDetails("103", "S0002");
		View ptrl = details.findViewById(R.id.orderdetails_refreshable_scrollview);
		// Press at y 10, move to 40 and then 400, and release at 400: a downward drag of 390
		// pixels on the pull-to-refresh view.
		float[] ys = { 10, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
		}
		settle();
		lv = lines(details);
		assertEquals(View.VISIBLE, row(lv, pos(lv, "id", "103")).findViewById(R.id.details_del_status).getVisibility());
	}

	@Test
	public void editsALinePriceBehindTheGesturePassword() throws Exception {
		OrderDetailsActivity details = details("S0002");
		// With a gesture password stored, the edit first starts DrawPassWordActivity. Result code
		// 1 handed back below lets the edit go on.
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "drawpassword", "abc"); // after login
		menu(lines(details), pos(lines(details), "id", "103"), R.id.logbt1);
		Intent draw = next(details);
		assertEquals(DrawPassWordActivity.class.getName(), draw.getComponent().getClassName());
		shadowOf(details).receiveResult(draw, 1, null);

		Intent edit = next(details);
		BuyCarEditItemActivity editor = build(BuyCarEditItemActivity.class, edit);
		EditText price = (EditText) editor.findViewById(R.id.buycaredit_price_edit);
		assertEquals("28.00", price.getText().toString());
		price.setText("25.50");
		editor.findViewById(R.id.buycaredit_save_button).performClick();
		settle();
		assertTrue(editor.isFinishing());
		// Only the result code is passed back. The new price must reach the list by reloading from
		// the server, as the next asserts check.
		shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		settle();

		assertEquals("25.50", line("S0002", "103").getString("price"));
		ListView lv = lines(details);
		assertEquals("25.50/份", text(row(lv, pos(lv, "id", "103")), R.id.details_price_text));
	}

	@Test
	public void refusesToEditLockedLinesAndPaidOrders() throws Exception {
		OrderDetailsActivity details = details("S0002");
		menu(lines(details), pos(lines(details), "id", "104"), R.id.logbt1);
		assertEquals("该菜品不充许修改价格！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "drawpassword", "abc");
		menu(lines(details), pos(lines(details), "id", "104"), R.id.logbt1);
		assertEquals("该菜品不充许修改价格！", ShadowToast.getTextOfLatestToast());
		assertNull(next(details));

		OrderDetailsActivity paid = details("S0003");
		// S0003 is a paid order: both edit (logbt1) and delete (logbt2) are refused with their own
		// toasts.
		menu(lines(paid), 0, R.id.logbt1);
		assertEquals("收银订单不能修改！", ShadowToast.getTextOfLatestToast());
		menu(lines(paid), 0, R.id.logbt2);
		assertEquals("已收银订单不能删除！", ShadowToast.getTextOfLatestToast());
		assertNull(next(paid));
		assertEquals("68.00", line("S0002", "104").getString("price"));
	}

	@Test
	public void cancelsALineOnce() throws Exception {
		OrderDetailsActivity details = details("S0002");
		menu(lines(details), pos(lines(details), "id", "103"), R.id.logbt2);
		press(AlertDialog.BUTTON_NEGATIVE); // 确定
		assertEquals("成功删除", ShadowToast.getTextOfLatestToast());
		// Status "-1" is what the server holds for the cancelled line, and the list shows the
		// cancel mark for it.
		assertEquals("-1", line("S0002", "103").getString("status"));
		ListView lv = lines(details);
		assertEquals(View.VISIBLE, row(lv, pos(lv, "id", "103")).findViewById(R.id.details_del_status).getVisibility());

		// Kept so the second attempt can be shown to open no new confirm dialog, only a toast.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		menu(lines(details), pos(lines(details), "id", "103"), R.id.logbt2);
		assertEquals("无需重复删除！", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void addDishesGoesBackToTheMenuForTheTable() throws Exception {
		Tab_orderActivity tab = orders();
		OrderShowActivity header = show(tab, "S0002");
		header.findViewById(R.id.Lay_order_print_detials).performClick();
		Intent request = next(header);
		OrderDetailsActivity details = build(OrderDetailsActivity.class, request);
		// The title button asks for adding dishes. Its result goes back through the header, which
		// finishes, and the host then shows the foods tab.
		details.findViewById(R.id.ab_title_Button).performClick();
		assertTrue(details.isFinishing());
		shadowOf(header).receiveResult(request, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		settle();

		assertTrue(header.isFinishing());
		assertTrue(host.findViewById(R.id.index_tab_foods).isSelected());
		host.findViewById(R.id.index_tab_buycar).performClick();
		settle();
		// The cart tab's title shows the order's table followed by the add-dish label.
		assertEquals("B01 加菜", text(host.getLocalActivityManager().getActivity("buycar").getWindow().getDecorView(),
				R.id.top_buycar_textView));
	}

	@Test
	public void copiesAnOrderToAnotherTable() throws Exception {
		Tab_orderActivity tab = orders();
		menu(newList(tab), pos(newList(tab), "billno", "S0002"), R.id.logbt1);
		pickTable(tab, "A01");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// The copy is a new order at A01 listed first, and S0002 stays at B01. The new top row
		// shows A01 with the same 96.00 amount.
		assertEquals("new@A01:0 S0003@B02:2 S0002@B01:0", heads());
		assertEquals("1", room("A01"));
		assertEquals("A01", text(row(newList(tab), 0), R.id.neworder_tablenum));
		assertEquals("96.00", text(row(newList(tab), 0), R.id.neworder_buy_amount));
	}

	@Test
	public void switchesAnOrderToAnotherTable() throws Exception {
		Tab_orderActivity tab = orders();
		menu(newList(tab), pos(newList(tab), "billno", "S0002"), R.id.logbt2);
		pickTable(tab, "A01");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("换台成功", ShadowToast.getTextOfLatestToast());
		// Switching moves S0002 itself to A01. Room A01 takes status 1 and B01 goes back to -1.
		assertEquals("S0003@B02:2 S0002@A01:0", heads());
		assertEquals("1", room("A01"));
		assertEquals("-1", room("B01"));
		assertEquals("A01", text(row(newList(tab), pos(newList(tab), "billno", "S0002")), R.id.neworder_tablenum));
	}

	@Test
	public void deletesAnOrder() throws Exception {
		Tab_orderActivity tab = orders();
		menu(newList(tab), pos(newList(tab), "billno", "S0002"), R.id.logbt3);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete only S0003 is left on the server and in the list, and room B01 is set
		// to -1.
		assertEquals("S0003@B02:2", heads());
		assertEquals("-1", room("B01"));
		assertEquals(1, newList(tab).getAdapter().getCount());
	}

	@Test
	public void cashesUpAnOrderWhichIsThenLocked() throws Exception {
		Tab_orderActivity tab = orders();
		OrderShowActivity header = show(tab, "S0002");
		header.findViewById(R.id.ordershow_cashier).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		EditText value = (EditText) pay.findViewById(R.id.dialog_pay_value);
		// The amount is prefilled with the order total, and 90.00 is typed to show that the stored
		// paid value is what the user entered.
		assertEquals("96.00", value.getText().toString());
		value.setText("90.00");
		((RadioButton) pay.findViewById(R.id.dialog_pay_card)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("收银成功", ShadowToast.getTextOfLatestToast());
		assertTrue(header.isFinishing());

		// Index 1 because S0003 is listed before S0002, as the heads string at the end of the test
		// shows.
		JSONObject head = new JSONArray(HttpPostconn.Getorderhead("0").getList()).getJSONObject(1);
		assertEquals("S0002", head.getString("billno"));
		assertEquals("2", head.getString("status"));
		assertEquals("90.00", head.getString("paid"));
		assertEquals("2", room("B01"));
		int i = pos(newList(tab), "billno", "S0002");
		assertEquals(View.VISIBLE, row(newList(tab), i).findViewById(R.id.neworder_pay_status).getVisibility());

		// Once cashed up, switch (logbt2) and delete (logbt3) are both refused, and no table
		// picker is started.
		menu(newList(tab), i, R.id.logbt2);
		assertEquals("已收银订单不支持此操作！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(newList(tab), i, R.id.logbt3);
		assertEquals("已收银订单不支持此操作！", ShadowToast.getTextOfLatestToast());
		assertNull(next(host));
		assertEquals("S0003@B02:2 S0002@B01:2", heads());
		// A reopened header for the paid order no longer offers the cashier button.
		assertEquals(View.GONE, show(tab, "S0002").findViewById(R.id.ordershow_cashier).getVisibility());
	}

	@Test
	public void showsTheWeChatAndAlipayCodes() throws Exception {
		OrderShowActivity header = show(orders(), "S0002");
		header.findViewById(R.id.ordershow_cashier).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) pay.findViewById(R.id.dialog_pay_net)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent request = next(header);
		assertEquals("B01", request.getStringExtra("tablenum"));
		QRCodeActivity qr = build(QRCodeActivity.class, request);
		ImageView code = (ImageView) qr.findViewById(R.id.qrcode_imageView);
		// Image URLs point at the test server's port, so the tag shows which code was requested.
		String base = "http://127.0.0.1:" + server.port + "/images/";
		assertEquals(base + "weqr.png", code.getTag());
		// The colour of the pixel at (80, 80) tells which of the two images was actually drawn.
		assertEquals(0xff1aad19, ((BitmapDrawable) code.getDrawable()).getBitmap().getPixel(80, 80));

		qr.findViewById(R.id.alipay_button).performClick();
		settle();
		assertEquals(base + "aliqr.png", code.getTag());
		assertEquals(0xff1677ff, ((BitmapDrawable) code.getDrawable()).getBitmap().getPixel(80, 80));
		qr.findViewById(R.id.wepay_button).performClick();
		// No settle before this check: switching back is expected to show the first image at once.
		assertEquals(0xff1aad19, ((BitmapDrawable) code.getDrawable()).getBitmap().getPixel(80, 80));
		assertEquals("请使用微信扫描二维码完成支付", text(qr.getWindow().getDecorView(), R.id.qrcode_hite));

		qr.findViewById(R.id.qrcode_paid_button).performClick();
		assertTrue(qr.isFinishing());
		shadowOf(header).receiveResult(request, shadowOf(qr).getResultCode(), null);
		settle();
		assertTrue(header.isFinishing());
		assertEquals("S0003@B02:2 S0002@B01:2", heads());
	}

	@Test
	public void anUnreachableServerIsReportedAndLeavesTheScreensUsable() throws Exception {
		// Kept so the working server address can be restored halfway through.
		String up = System.getProperty("foodmenu.server");
		host = Robolectric.buildActivity(IndexActivity.class, TestServer.login("13800000001", "123456")).setup().get();
		// Set after the host is built, so the login still works but the order tab's first load
		// cannot connect.
		System.setProperty("foodmenu.server", "http://127.0.0.1:1");
		host.findViewById(R.id.index_tab_order).performClick();
		settle();
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		Tab_orderActivity tab = (Tab_orderActivity) host.getLocalActivityManager().getActivity("order");
		// Toggling between both lists after the failed load must not throw.
		tab.findViewById(R.id.xxradio2).performClick();
		tab.findViewById(R.id.xxradio1).performClick();

		System.setProperty("foodmenu.server", up);
		// Reloads the tab through its static refresh once the address is good again.
		Tab_orderActivity.RefreshData();
		settle();
		OrderShowActivity header = show(tab, "S0002");
		header.findViewById(R.id.ordershow_cashier).performClick();
		ShadowToast.reset();
		// Only the pay request fails now. The header must stay open so the user can try again.
		System.setProperty("foodmenu.server", "http://127.0.0.1:1");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!header.isFinishing());
	}
}
