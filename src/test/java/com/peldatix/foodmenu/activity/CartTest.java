/*
 * Tests adding dishes to the cart from list mode, the type grid, search results and the detail
 * page. Also tests the cart tab's quantity buttons, editing, deleting, clearing and reloading
 * after a restart. Each test logs in as the owner through MenuTest.start and drives the screens
 * with the shared MenuTest helpers. Each one checks the same cart in up to three places: the
 * screen's total bar, the host's cart badge, and the current user's rows in the database via
 * dbRows. The in-memory userdata.buycarList is read directly where a line's own fields matter.
 */
package com.peldatix.foodmenu.activity;

import static com.peldatix.foodmenu.TestServer.until;
import static com.peldatix.foodmenu.activity.MenuTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding dishes to the cart from every screen, and the cart tab's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	@Rule
	public TestServer server = new TestServer();

	/** Adds the single-portion dish at pos of the type at type from the type's grid screen. */
	static void add(IndexActivity host, int type, int pos) throws Exception {
		// Meant for single-portion dishes: a multi-tier dish opens a portion dialog, and this
		// helper never answers it.
		foodGridListActivity g = openType(host, type);
		row((AdapterView<?>) g.findViewById(R.id.food_grid_view), pos).findViewById(R.id.food_grid_imgadd).performClick();
		g.finish();
	}

	/**
	 * Switches the host to the cart tab and returns that tab's screen, looked up by the tag
	 * buycar.
	 */
	static Tab_buyCarActivity cart(IndexActivity host) {
		host.findViewById(R.id.index_tab_buycar).performClick();
		return tab(host, "buycar");
	}

	/** Long-presses cart line pos and taps the popup's button id. */
	static void press(Tab_buyCarActivity c, int pos, int id) throws Exception {
		ListView l = (ListView) c.findViewById(R.id.buycar_listView);
		// Calls the long-click listener directly with the row view, passing pos as both position
		// and id instead of simulating a touch.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, pos), pos, pos);
		// Reads the most recently shown popup window from the application's shadow, so this must
		// run right after the long press that opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	/** Gives the dish at pos of list a fractional rating (the list shows it as such). */
	@SuppressWarnings("unchecked")
	static void rate(AdapterView<?> list, int pos) throws Exception {
		// Waiting for the row first makes sure the adapter holds the item before its map is
		// changed; items are cast to Map<String, Object>.
		row(list, pos);
		((Map<String, Object>) list.getAdapter().getItem(pos)).put("rating", "4.5");
	}

	/** The ball of the last add falls from the tapped button to 5 px above the screen's bottom, and its layer goes. */
	static void ballFalls(Activity a, View button) {
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		// The fly-to-cart layer is taken to be the last child added to the decor view, with the
		// ball as its first child.
		ViewGroup layer = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		AnimationSet set = (AnimationSet) layer.getChildAt(0).getAnimation();
		// The first animation in the set is the vertical move; its end value has no getter, so it
		// is read by reflection.
		TranslateAnimation y = (TranslateAnimation) set.getAnimations().get(0);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		DisplayMetrics m = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(m);
		// The expected drop is the screen height minus 5 px minus the button's top in the window;
		// for example, an 800 px screen and a button at y 300 give 495.
		assertEquals(m.heightPixels - 5 - at[1], (float) ReflectionHelpers.getField(y, "mToYValue"), 0);
		landed(a);
	}

	/** Once the ball has landed, no fly-to-cart layer is left on a's window. */
	static void landed(Activity a) {
		// Advances the main looper's clock by one second, running whatever falls due, such as the
		// end of the fall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The layer is looked up by id Integer.MAX_VALUE, so this check holds only while the layer
		// view carries that id.
		assertNull(a.getWindow().getDecorView().findViewById(Integer.MAX_VALUE));
	}

	@Test
	public void addFromTheListAsksThePortionOfAMultiTierDish() throws Exception {
		IndexActivity host = start();
		Tab_foodsActivity foods = tab(host, "foods");
		// List mode is switched on only after the type list has its adapter, so that the first
		// type's dishes are the ones shown.
		until(() -> ((ListView) foods.findViewById(R.id.classify_mainlist)).getAdapter() != null);
		foods.findViewById(R.id.imageview_list_grid).performClick();
		ListView dishes = (ListView) foods.findViewById(R.id.classify_morelist);
		// Gives the row a fractional rating before its add button is pressed.
		rate(dishes, 1);
		row(dishes, 1).findViewById(R.id.imgmain_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This dish has three price tiers, so the third choice shows the large portion at 88.00
		// and the fourth choice stays hidden.
		assertEquals("大份 : ¥88.00", ((TextView) d.findViewById(R.id.dialog_volume3)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.dialog_volume4).getVisibility());
		portion(R.id.dialog_volume3);
		assertEquals(asList("水煮鱼 大份 1"), dbRows());
		assertEquals("1", badge(host));
		// Adding the same portion a second time raises the existing line to 2 instead of creating
		// a new line.
		row(dishes, 1).findViewById(R.id.imgmain_add).performClick();
		portion(R.id.dialog_volume3);
		assertEquals(asList("水煮鱼 大份 2"), dbRows());
	}

	@Test
	public void addFromTheGridRefusesSoldOutAndUpdatesTheCartBar() throws Exception {
		IndexActivity host = start();
		foodGridListActivity cold = openType(host, 1);
		AdapterView<?> grid = (AdapterView<?>) cold.findViewById(R.id.food_grid_view);
		// The first dish of type 1 has nothing left for sale, so the add is refused with a toast
		// and nothing reaches the database.
		row(grid, 0).findViewById(R.id.food_grid_imgadd).performClick();
		assertEquals("没有可售数量！", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), dbRows());
		rate(grid, 1);
		View addFungus = row(grid, 1).findViewById(R.id.food_grid_imgadd);
		addFungus.performClick();
		// One plate at 15.50 is the whole cart, so the bar shows one portion at ¥15.50.
		assertEquals("共：1份 ￥15.50", text(cold, R.id.food_list_shipping_fee));
		assertEquals(asList("凉拌木耳 盘 1"), dbRows());
		assertEquals("1", badge(host));
		ballFalls(cold, addFungus);
	}

	@Test
	public void addFromSearchResultsAndTheirDetailPage() throws Exception {
		IndexActivity host = start();
		SearchActivity s = search(host, "鱼");
		ListView results = (ListView) s.findViewById(R.id.search_list);
		rate(results, 0);
		row(results, 0).findViewById(R.id.imgmain_add).performClick();
		portion(R.id.dialog_volume2);
		// Only the medium portion at 68.0 is in the cart so far.
		assertEquals("共：1份 ￥68.0", text(s, R.id.food_list_shipping_fee));
		tap(results, 0);
		FoodsShowActivity show = next(s, FoodsShowActivity.class);
		show.findViewById(R.id.btfinish_pro).performClick();
		portion(R.id.dialog_volume1);
		assertTrue(show.isFinishing());
		// The small portion added from the detail page brings 48.0, giving 68.0 + 48.0 = 116.0 for
		// two portions.
		assertEquals("共：2份 ￥116.0", text(s, R.id.food_list_shipping_fee));
		// The line added from the detail page carries its portion in the name as well as the unit,
		// so the two lines of the same dish stay apart.
		assertEquals(asList("水煮鱼 中份 1", "水煮鱼/小份 小份 1"), dbRows());
		assertEquals("2", badge(host));

		// Runs a second search on the same screen; waiting on userdata's search list makes sure
		// the set meal is in the results before its row is used.
		find(s, "套餐");
		until(() -> "双人套餐".equals(userdata.getSearchFoodList().get(0).get("foodname")));
		View addSet = row(results, 0).findViewById(R.id.imgmain_add);
		addSet.performClick();
		ballFalls(s, addSet);
		// The set meal becomes the third line, index 2, and is marked by pack "1".
		assertEquals("1", userdata.buycarList.get(2).getPack());
	}

	@Test
	public void addFromTheDetailPageKeepsOneLinePerPortion() throws Exception {
		IndexActivity host = start();
		foodGridListActivity hot = openType(host, 0);
		AdapterView<?> grid = (AdapterView<?>) hot.findViewById(R.id.food_grid_view);
		rate(grid, 0);
		rate(grid, 1);
		tap(grid, 1);
		next(hot, FoodsShowActivity.class).findViewById(R.id.btfinish_pro).performClick();
		portion(R.id.dialog_volume2);
		// The medium portion is 68.00; the small portion then adds 48.00 and the single-portion
		// dish 28.00, for 144.00 over three lines.
		assertEquals("共：1份 ￥68.00", text(hot, R.id.food_list_shipping_fee));
		tap(grid, 1);
		next(hot, FoodsShowActivity.class).findViewById(R.id.btfinish_pro).performClick();
		portion(R.id.dialog_volume1);
		tap(grid, 0);
		// The single-portion dish opens no portion dialog, so its add button alone adds it.
		next(hot, FoodsShowActivity.class).findViewById(R.id.btfinish_pro).performClick();
		assertEquals(asList("水煮鱼/中份 中份 1", "水煮鱼/小份 小份 1", "宫保鸡丁 份 1"), dbRows());
		assertEquals("共：3份 ￥144.00", text(hot, R.id.food_list_shipping_fee));
		assertEquals("3", badge(host));
		// The single-portion dish's line, index 2, is marked editable.
		assertEquals("1", userdata.buycarList.get(2).getEditable());
	}

	@Test
	public void quantitiesGoUpAndDownWithTheTotals() throws Exception {
		IndexActivity host = start();
		add(host, 0, 0);
		add(host, 1, 1);
		Tab_buyCarActivity c = cart(host);
		// 宫保鸡丁 at 28.00 plus one plate of 凉拌木耳 at 15.50 give 43.50; a second plate brings the
		// total to 59.00.
		assertEquals("总价格：43.50元", text(c, R.id.buycar_total_price));
		assertEquals("总数量：2 份", text(c, R.id.buycar_total_qty));
		ListView l = (ListView) c.findViewById(R.id.buycar_listView);
		row(l, 1).findViewById(R.id.order_node_add_btn).performClick();
		assertEquals("总价格：59.00元", text(c, R.id.buycar_total_price));
		assertEquals(asList("宫保鸡丁 份 1", "凉拌木耳 盘 2"), dbRows());
		row(l, 0).findViewById(R.id.order_node_reduce_btn).performClick();
		assertEquals("已剩下一件产品了！", ShadowToast.getTextOfLatestToast());
		row(l, 1).findViewById(R.id.order_node_reduce_btn).performClick();
		assertEquals("总数量：2 份", text(c, R.id.buycar_total_qty));
		assertEquals(asList("宫保鸡丁 份 1", "凉拌木耳 盘 1"), dbRows());
	}

	@Test
	public void aQuantityChangeLeavesOtherPortionsAndOtherUsersAlone() throws Exception {
		IndexActivity host = start();
		AdapterView<?> grid = (AdapterView<?>) openType(host, 0).findViewById(R.id.food_grid_view);
		row(grid, 1).findViewById(R.id.food_grid_imgadd).performClick();
		portion(R.id.dialog_volume1);
		Buycarnode small = userdata.buycarList.get(0);
		// Stores a copy of the small-portion line under a second account directly in the database,
		// then gives the in-memory line back to the owner. The owner's later adds must leave that
		// row alone.
		small.setUserno("13800000004");
		App.mgr.add(small);
		small.setUserno(OWNER);
		row(grid, 1).findViewById(R.id.food_grid_imgadd).performClick();
		portion(R.id.dialog_volume2);
		row(grid, 1).findViewById(R.id.food_grid_imgadd).performClick();
		portion(R.id.dialog_volume1);
		// The small portion added twice stays one line at 2, and the medium portion keeps its own
		// line.
		assertEquals(asList("水煮鱼 小份 2", "水煮鱼 中份 1"), dbRows());
		userdata.setUserString("13800000004");
		// dbRows reads only the current user's rows, so switching user shows the other account's
		// row still at 1.
		assertEquals(asList("水煮鱼 小份 1"), dbRows());
	}

	@Test
	public void editingALineNeedsTheGestureAndAnEditableDish() throws Exception {
		userdata.setUserString(OWNER);
		// The owner and a draw password are set before the host starts, so editing a line first
		// asks for the gesture.
		HttpPostconn.HttpSaveCommitPassWord("C4AC9C87CEC5382F0865DF61AD2EB6C5"); // MD5 of "1"
		IndexActivity host = start();
		add(host, 0, 0);
		add(host, 3, 0);
		Tab_buyCarActivity c = cart(host);
		press(c, 1, R.id.logbt1);
		// A tab's start of the gesture screen is recorded on the host, so the intent is read from
		// there.
		shadowOf(c).receiveResult(started(host, DrawPassWordActivity.class), 1, null);
		assertEquals("该菜品设置为不可编辑!", ShadowToast.getTextOfLatestToast());
		press(c, 0, R.id.logbt1);
		shadowOf(c).receiveResult(started(host, DrawPassWordActivity.class), 1, null);
		BuyCarEditItemActivity edit = next(host, BuyCarEditItemActivity.class);
		assertEquals("宫保鸡丁", text(edit, R.id.buycaredit_name_text));
		((EditText) edit.findViewById(R.id.buycaredit_price_edit)).setText("30");
		((EditText) edit.findViewById(R.id.buycaredit_qty_edit)).setText("2");
		edit.findViewById(R.id.buycaredit_save_button).performClick();
		assertTrue(edit.isFinishing());
		hostCtl.pause().resume();
		// Pause and resume reload the cart: 2 at 30.00 plus the drink at 5.00 give 65.00.
		until(() -> "总价格：65.00元".equals(text(c, R.id.buycar_total_price)));
		assertEquals(asList("宫保鸡丁 份 2", "可乐 瓶 1"), dbRows());
	}

	@Test
	public void deletedLinesStayDeleted() throws Exception {
		IndexActivity host = start();
		add(host, 0, 0);
		add(host, 3, 0);
		Tab_buyCarActivity c = cart(host);
		press(c, 0, R.id.logbt2);
		// In this delete dialog, the negative button is the one that confirms the delete.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("可乐"), names((ListView) c.findViewById(R.id.buycar_listView), R.id.order_node_name_text, 1));
		assertEquals(asList("可乐 瓶 1"), dbRows());
		press(c, 0, R.id.logbt2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Pause and resume reload the cart, so the deleted lines must not come back from memory or
		// from the database.
		hostCtl.pause().resume();
		assertEquals(0, userdata.buycarList.size());
		assertEquals(Collections.emptyList(), dbRows());
	}

	@Test
	public void clearEmptiesTheCart() throws Exception {
		IndexActivity host = start();
		add(host, 0, 0);
		add(host, 3, 0);
		Tab_buyCarActivity c = cart(host);
		// The top-left button empties the list at once, shows the empty-result view, sets the
		// count to 0 and removes every row.
		c.findViewById(R.id.topleft_buycar_Button).performClick();
		assertEquals(0, ((ListView) c.findViewById(R.id.buycar_listView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, c.findViewById(R.id.buycar_load_result).getVisibility());
		assertEquals("总数量：0 份", text(c, R.id.buycar_total_qty));
		assertEquals(Collections.emptyList(), dbRows());
	}

	@Test
	public void anUnsentCartComesBackAfterARestart() throws Exception {
		IndexActivity host = start();
		foodGridListActivity hot = openType(host, 0);
		AdapterView<?> grid = (AdapterView<?>) hot.findViewById(R.id.food_grid_view);
		row(grid, 1).findViewById(R.id.food_grid_imgadd).performClick();
		portion(R.id.dialog_volume1);
		Tab_buyCarActivity c = cart(host);
		row((ListView) c.findViewById(R.id.buycar_listView), 0).findViewById(R.id.order_node_add_btn).performClick();

		// Destroys the host and empties the in-memory list, so whatever the new host shows can
		// only come from the database.
		hostCtl.pause().stop().destroy();
		userdata.buycarList.clear();
		Tab_buyCarActivity again = cart(start());
		ListView l = (ListView) again.findViewById(R.id.buycar_listView);
		assertEquals(asList("¥48.00/小份"), names(l, R.id.order_node_price_text, 1));
		assertEquals(asList("2"), names(l, R.id.order_node_qty_text, 1));
		// Two small portions at 48.00 give 96.00.
		assertEquals("总价格：96.00元", text(again, R.id.buycar_total_price));
	}
}
