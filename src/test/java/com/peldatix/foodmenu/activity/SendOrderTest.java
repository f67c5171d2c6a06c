/*
 * Sends the cart as an order from the cart tab's order button, covering the gesture-password step,
 * the table picker, fixed-table mode and adding dishes to an existing order. Afterwards it reads
 * the server's records through HttpPostconn to check what was stored. Unqualified helpers such as
 * start, started, answer, names and dbRows come from the static imports of MenuTest and CartTest.
 * Activity results are handed back by hand with receiveResult, and until waits for asynchronous
 * loads and animations.
 */
package com.peldatix.foodmenu.activity;

import static com.peldatix.foodmenu.activity.CartTest.add;
import static com.peldatix.foodmenu.activity.CartTest.cart;
import static com.peldatix.foodmenu.TestServer.until;
import static com.peldatix.foodmenu.activity.MenuTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending the cart as an order for a table, and what the stand-in then holds. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {
	/**
	 * Gives each test a server with the same starting orders and rooms.
	 */
	@Rule
	public TestServer server = new TestServer();

	/** The stand-in's newest order of today at table, with its line names under "names". */
	static JSONObject orderAt(String table) throws Exception {
		// Scans heads in the order the server lists them and stops at the first one at the table.
		// Its lines' food names are added as a List.toString string such as "[a, b]". Returns null
		// when no order is at the table.
		JSONArray heads = new JSONArray(HttpPostconn.Getorderhead("0").getList());
		for (int i = 0; i < heads.length(); i++) {
			JSONObject o = heads.getJSONObject(i);
			if (table.equals(o.getString("tablenum"))) {
				JSONArray lines = new JSONArray(HttpPostconn.GetOrderDetails(o.getString("billno")).getList());
				List<String> names = new ArrayList<String>();
				for (int j = 0; j < lines.length(); j++) {
					names.add(lines.getJSONObject(j).getString("foodname"));
				}
				// put returns the same head object, now carrying "names".
				return o.put("names", names.toString());
			}
		}
		return null;
	}

	/** Waits for the done screen the cart tab starts and answers its message. */
	static String done(IndexActivity host) throws Exception {
		// The done screen is started asynchronously after the send, so this polls until an Intent
		// is queued on the host.
		until(() -> shadowOf(host).peekNextStartedActivity() != null);
		return text(next(host, DoneActivity.class), R.id.done_msg_text);
	}

	static String dialogText(int id) {
		// Reads a TextView of the latest alert dialog, such as the chosen table's name.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	static void pullDown(View v) {
		// All three events share one timestamp, and a single move goes straight from y 10 to 400.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void sendingTheCartPicksATableAndStoresTheOrder() throws Exception {
		// Sets the owner as the user before the host starts, so the gesture password saved next
		// belongs to that user.
		userdata.setUserString(OWNER);
		HttpPostconn.HttpSaveCommitPassWord("C4AC9C87CEC5382F0865DF61AD2EB6C5"); // MD5 of "1"
		IndexActivity host = start();
		add(host, 0, 0);
		add(host, 1, 1);
		Tab_buyCarActivity c = cart(host);
		c.findViewById(R.id.btn_order).performClick();
		// Result code 1 from the password screen lets the send go on to table picking.
		shadowOf(c).receiveResult(started(host, DrawPassWordActivity.class), 1, null);

		Intent pick = started(host, SelectTableActivity.class);
		SelectTableActivity t = Robolectric.buildActivity(SelectTableActivity.class, pick).setup().get();
		AdapterView<?> rooms = (AdapterView<?>) t.findViewById(R.id.get_table_gvword);
		// names reads the given number of rows; all six rooms are listed before any filter.
		assertEquals(asList("A01", "A02", "A03", "B01", "B02", "B03"), names(rooms, R.id.grid_roomname_text, 6));
		// The paid filter leaves only B02, and tapping it is refused with a toast instead of a
		// dialog.
		t.findViewById(R.id.tabselect_paid).performClick();
		assertEquals(asList("B02"), names(rooms, R.id.grid_roomname_text, 1));
		tap(rooms, 0);
		assertEquals("不能选择，正在清台中，请稍候！", ShadowToast.getTextOfLatestToast());
		pullDown(t.findViewById(R.id.table_refreshable_scrollview));
		// A non-zero translation shows the grid was pulled. The wait ends once it has sprung back
		// and all six rooms are loaded again.
		assertNotEquals(0f, rooms.getTranslationY());
		until(() -> rooms.getTranslationY() == 0f && rooms.getAdapter().getCount() == 6);
		t.findViewById(R.id.tabselect_free).performClick();
		// The free filter leaves A01 and A02, and the tap picks A02 at position 1.
		assertEquals(asList("A01", "A02"), names(rooms, R.id.grid_roomname_text, 2));
		tap(rooms, 1);
		assertEquals("A02", dialogText(R.id.dialog_noticetexta));
		// The dialog's check box is ticked before confirming; the stored remark is asserted
		// further down.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_select_check).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(t.isFinishing());

		// Result code 2 with the picker's Intent makes the cart send the order for A02.
		shadowOf(c).receiveResult(pick, 2, shadowOf(t).getResultIntent());
		assertEquals("桌号：A02 点餐，已成功提交！", done(host));
		JSONObject order = orderAt("A02");
		assertEquals("[宫保鸡丁, 凉拌木耳]", order.getString("names"));
		// The stored total covers the two dishes added at the start.
		assertEquals("43.50", order.getString("amount"));
		assertEquals("叫上", order.getString("remark"));
		assertEquals(0, ((ListView) c.findViewById(R.id.buycar_listView)).getAdapter().getCount());
		// After a successful send both the cart list and the local database rows are empty.
		assertEquals(Collections.emptyList(), dbRows());
	}

	@Test
	public void fixedTableModeSendsToTheFixedRoom() throws Exception {
		userdata.setUserString(OWNER);
		// In fixed-table mode with A03 no picker opens, and the order button goes straight to a
		// confirm dialog naming A03.
		HttpPostconn.HttpSetWorkModel("A03", "1");
		IndexActivity host = start();
		add(host, 3, 0);
		Tab_buyCarActivity c = cart(host);
		c.findViewById(R.id.btn_order).performClick();
		assertEquals("A03", dialogText(R.id.dialog_noticetexta));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("桌号：A03 点餐，已成功提交！", done(host));
		assertEquals("[可乐]", orderAt("A03").getString("names"));
	}

	@Test
	public void addingDishesToAnOrderSendsThemForItsTable() throws Exception {
		IndexActivity host = start();
		host.findViewById(R.id.index_tab_order).performClick();
		Tab_orderActivity orders = tab(host, "order");
		until(() -> orders.findViewById(R.id.neworderlistView) != null);
		ListView news = (ListView) orders.findViewById(R.id.neworderlistView);
		// Finds B01's row among the two new orders by reading the table column.
		int b01 = names(news, R.id.neworder_tablenum, 2).indexOf("B01");
		tap(news, b01);
		OrderShowActivity show = next(host, OrderShowActivity.class);
		show.findViewById(R.id.Lay_order_print_detials).performClick();
		Intent details = started(show, OrderDetailsActivity.class);
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
		// The details list is loaded into userdata's global list; the add-dish button is pressed
		// only once all three lines are there.
		until(() -> userdata.getglobDataOrderDetailsList() != null
				&& userdata.getglobDataOrderDetailsList().size() == 3);
		d.findViewById(R.id.ab_title_Button).performClick();
		shadowOf(show).receiveResult(details, 2, shadowOf(d).getResultIntent());
		// The result sends the user back to the foods tab to pick more dishes.
		assertEquals("foods", host.getLocalActivityManager().getCurrentId());

		add(host, 3, 0);
		Tab_buyCarActivity c = cart(host);
		// The cart title changes to B01 with the add-dish label only after the add-dish state
		// reaches the cart tab.
		until(() -> "B01 加菜".equals(text(c, R.id.top_buycar_textView)));
		c.findViewById(R.id.btn_order).performClick();
		assertEquals("桌号：B01 点餐，已成功提交！", done(host));
		JSONObject order = orderAt("B01");
		assertEquals("[可乐]", order.getString("names"));
		// The new order points back to S0002 through mbillno, and the add-dish flag is cleared
		// after the send.
		assertEquals("S0002", order.getString("mbillno"));
		assertTrue(!userdata.getFoodPlusTag());
	}
}
