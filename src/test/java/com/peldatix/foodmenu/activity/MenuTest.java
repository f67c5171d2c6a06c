/*
 * Tests browsing the menu: the type grid, list mode, dish detail pages, search with its keyword
 * history, loading without a server, and screens leaving the event bus. CartTest reuses the static
 * helpers. start logs in as the owner and keeps the host controller in hostCtl. tab, started and
 * next find or build the screens that a tab starts. row, tap and names wait for adapters to fill.
 * answer and portion drive dialogs, while dbRows and badge read the cart back. Helpers act only on
 * the screens passed to them, so calls follow the order in which screens are opened.
 */
package com.peldatix.foodmenu.activity;

import static com.peldatix.foodmenu.TestServer.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.adapter.foodGridTypeAdapter;
import com.peldatix.foodmenu.data.userdata;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Menu by type, dish detail and search, from the tab host as the owner. Helpers shared with the cart tests. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The group owner's account, used by every test here and by the cart tests.
	 */
	static final String OWNER = "13800000001";
	/**
	 * The controller of the host last built by start, kept so tests can pause, resume or destroy
	 * that host; each call to start replaces it.
	 */
	static ActivityController<IndexActivity> hostCtl;

	@Rule
	public TestServer server = new TestServer();

	/** Logs in as the owner and builds the tab host from the intent login starts. */
	static IndexActivity start() throws Exception {
		// Sets these two userdata fields to false and empty before each login, so a previous
		// test's values do not carry over into the new host.
		userdata.setFoodPlusTag(false);
		userdata.setFoodPlusTab("");
		hostCtl = Robolectric.buildActivity(IndexActivity.class, TestServer.login(OWNER, "123456")).setup();
		return hostCtl.get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(IndexActivity host, String tag) {
		// An unchecked cast: the caller's expected type must match the class of the tab's screen.
		return (T) host.getLocalActivityManager().getActivity(tag);
	}

	/** The intent of the screen c that from started next (a tab's starts show on the host). */
	static Intent started(Activity from, Class<?> c) {
		// Takes the next started intent off the queue, so each start can be read only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails if the next started screen is of any other class.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Builds the screen c that from started next. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		return Robolectric.buildActivity(c, started(from, c)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row at pos once the list has it: the laid-out one, or one from the adapter when off screen. */
	static View row(final AdapterView<?> list, final int pos) throws Exception {
		// Waits until the adapter holds at least pos + 1 items.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// Uses the child at index pos, which is the right row only while the list starts at its
		// first row; otherwise the adapter builds a detached view.
		return pos < list.getChildCount() ? list.getChildAt(pos) : list.getAdapter().getView(pos, null, list);
	}

	static void tap(AdapterView<?> list, int pos) throws Exception {
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** The text of view id (0: the row itself) in each row, once the list has count rows. */
	static List<String> names(final AdapterView<?> list, int id, final int count) throws Exception {
		// Waits for exactly count items, so a list still holding its previous contents is not
		// read.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each view is built fresh from the adapter, so rows that are off screen are read too.
			View v = list.getAdapter().getView(i, null, list);
			out.add(((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString());
		}
		return out;
	}

	/** Taps button which of the open alert dialog (the dialog hands the tap on through the looper). */
	static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Without draining the main looper, the button's handler would not have run by the time
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the portion radio button id in the open portion dialog and confirms it. */
	static void portion(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The current user's cart rows in the database: "name unit qty". */
	static List<String> dbRows() {
		List<String> out = new ArrayList<String>();
		// The rows come from App.mgr's cursor, and the cursor is closed once all rows are read.
		Cursor c = App.mgr.queryTheCursor();
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex("foodname")) + " " + c.getString(c.getColumnIndex("unit")) + " "
					+ c.getInt(c.getColumnIndex("qty")));
		}
		c.close();
		return out;
	}

	/** The cart badge on the host's 点餐单 tab, or "" when hidden. */
	static String badge(IndexActivity host) {
		// The badge is taken to be the second child of the cart tab button's parent.
		TextView b = (TextView) ((ViewGroup) host.findViewById(R.id.index_tab_buycar).getParent()).getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	/** Opens the type at pos of the foods tab's type grid. */
	static foodGridListActivity openType(IndexActivity host, int pos) throws Exception {
		Tab_foodsActivity foods = tab(host, "foods");
		tap((AdapterView<?>) foods.findViewById(R.id.food_gridView), pos);
		// A tab's start is recorded on the host, so the grid screen is built from the host's next
		// intent.
		return next(host, foodGridListActivity.class);
	}

	static SearchActivity search(IndexActivity host, String word) throws Exception {
		tab(host, "foods").findViewById(R.id.imageview_find).performClick();
		SearchActivity s = next(host, SearchActivity.class);
		find(s, word);
		return s;
	}

	static void find(SearchActivity s, String word) {
		((EditText) s.findViewById(R.id.search_etword)).setText(word);
		// Sets the word and taps search on the same screen, so repeated calls reuse one
		// SearchActivity.
		s.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void typeGridOpensTheDishesOfTheTypeAndUntypedOnes() throws Exception {
		IndexActivity host = start();
		foodGridListActivity hot = openType(host, 0);
		assertEquals("热菜", text(hot, R.id.food_grid_btto_textview));
		assertEquals(asList("宫保鸡丁", "水煮鱼"), names((AdapterView<?>) hot.findViewById(R.id.food_grid_view),
				R.id.book_grid_name_text, 2));
		// Position 4 is the untyped group, which holds dishes that have no type.
		foodGridListActivity untyped = openType(host, 4);
		assertEquals("未分类", text(untyped, R.id.food_grid_btto_textview));
		assertEquals(asList("米饭"), names((AdapterView<?>) untyped.findViewById(R.id.food_grid_view),
				R.id.book_grid_name_text, 1));

		// A type cell reused for a type with a built-in icon keeps the icon when its old picture lands.
		Adapter types = ((AdapterView<?>) tab(host, "foods").findViewById(R.id.food_gridView)).getAdapter();
		// Changing type 0's image address makes its picture load again.
		@SuppressWarnings("unchecked")
		Map<String, Object> hotType = (Map<String, Object>) types.getItem(0);
		hotType.put("image", hotType.get("image") + "?again"); // a picture not on the card yet
		// Builds position 1's view by reusing position 0's view, as a scrolling grid would.
		ImageView cell = (ImageView) types.getView(1, types.getView(0, null, null), null).findViewById(R.id.iv_menu);
		Drawable icon = cell.getDrawable();
		Map<?, ?> loading = ReflectionHelpers.getField(foodGridTypeAdapter.IMAGE_SD_CACHE, "waiting");
		// Waits until the cache's map of pending loads is empty, meaning the old picture has come
		// in.
		until(() -> loading.isEmpty()); // the picture landed
		// The built-in icon must survive, not be replaced by the picture that arrived late.
		assertSame(icon, cell.getDrawable());
	}

	@Test
	public void listModeShowsTheDishesOfTheTappedType() throws Exception {
		IndexActivity host = start();
		Tab_foodsActivity foods = tab(host, "foods");
		ListView types = (ListView) foods.findViewById(R.id.classify_mainlist);
		ListView dishes = (ListView) foods.findViewById(R.id.classify_morelist);
		until(() -> types.getAdapter() != null);
		foods.findViewById(R.id.imageview_list_grid).performClick();
		assertEquals(View.VISIBLE, foods.findViewById(R.id.food_list_layout).getVisibility());
		assertEquals(asList("宫保鸡丁", "水煮鱼"), names(dishes, R.id.spmainlist_name_text, 2));
		tap(types, 1);
		// Waits until the food list holds type 1's dishes before reading its rows.
		until(() -> "拍黄瓜".equals(userdata.getFoodItemList().get(0).get("foodname")));
		assertEquals(asList("拍黄瓜", "凉拌木耳"), names(dishes, R.id.spmainlist_name_text, 2));
		// List rows show the price and unit together, as in 15.50/盘.
		assertEquals("15.50/盘", names(dishes, R.id.mainnode_price_text, 2).get(1));
	}

	@Test
	public void dishDetailShowsPhotosPriceTiersAndSetMealLines() throws Exception {
		IndexActivity host = start();
		foodGridListActivity hot = openType(host, 0);
		AdapterView<?> grid = (AdapterView<?>) hot.findViewById(R.id.food_grid_view);
		tap(grid, 1);
		final FoodsShowActivity fish = next(hot, FoodsShowActivity.class);
		assertEquals("水煮鱼", text(fish, R.id.spshow_titletext));
		// A dish with three tiers lists each price with its portion, and the set-meal area stays
		// hidden.
		assertEquals("48.00/小份,  68.00/中份,  88.00/大份", text(fish, R.id.spshow_pricetext));
		assertEquals(View.GONE, fish.findViewById(R.id.package_layout).getVisibility());
		final ViewPager pager = (ViewPager) fish.findViewById(R.id.ad_viewPage);
		assertEquals(1, pager.getAdapter().getCount());
		// Waits until the pager has its single page and the photo has loaded into it as a bitmap.
		until(() -> pager.getChildCount() == 1
				&& ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

		Tab_foodsActivity foods = tab(host, "foods");
		// Position 2 of the type grid holds the set meals.
		tap((AdapterView<?>) foods.findViewById(R.id.food_gridView), 2);
		foodGridListActivity sets = next(host, foodGridListActivity.class);
		tap((AdapterView<?>) sets.findViewById(R.id.food_grid_view), 0);
		FoodsShowActivity set = next(sets, FoodsShowActivity.class);
		assertEquals("58.00", text(set, R.id.spshow_pricetext));
		// A set meal shows no photo pager; instead it lists its lines with their quantities.
		assertEquals(View.GONE, set.findViewById(R.id.ad_layout).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.package_layout).getVisibility());
		AdapterView<?> lines = (AdapterView<?>) set.findViewById(R.id.package_list_view);
		assertEquals(asList("宫保鸡丁", "凉拌木耳", "可乐"), names(lines, R.id.package_node_name_text, 3));
		assertEquals(asList("1", "1", "2"), names(lines, R.id.package_node_qty_text, 3));
	}

	@Test
	public void searchFindsByKeywordListsMostUsedKeywordsFirstAndOrdersFromTheCart() throws Exception {
		IndexActivity host = start();
		SearchActivity s = search(host, "鱼");
		ListView results = (ListView) s.findViewById(R.id.search_list);
		assertEquals(asList("水煮鱼"), names(results, R.id.spmainlist_name_text, 1));
		find(s, "鸡");
		// Waits for the second word's results before searching the first word again, so both words
		// are stored.
		until(() -> "宫保鸡丁".equals(userdata.getSearchFoodList().get(0).get("foodname")));
		find(s, "鱼");
		((EditText) s.findViewById(R.id.search_etword)).setText("");
		AdapterView<?> history = (AdapterView<?>) s.findViewById(R.id.search_gvword);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		// With the field emptied, the history grid shows 鱼, searched twice, ahead of 鸡, searched
		// once.
		assertEquals(asList("鱼", "鸡"), names(history, 0, 2));
		tap(history, 1);
		until(() -> "宫保鸡丁".equals(userdata.getSearchFoodList().get(0).get("foodname")));
		assertEquals(asList("宫保鸡丁"), names(results, R.id.spmainlist_name_text, 1));
		assertEquals(View.VISIBLE, results.getVisibility());

		// Ordering from the search screen closes it and switches the host to the cart tab.
		s.findViewById(R.id.food_list_take_order_button).performClick();
		assertTrue(s.isFinishing());
		assertEquals("buycar", host.getLocalActivityManager().getCurrentId());
	}

	@Test
	public void listModeTappedBeforeTheTypesArriveShowsTheFirstTypeOnceTheyDo() throws Exception {
		// created only: the main looper has not yet run the type list's answer
		IndexActivity host = Robolectric.buildActivity(IndexActivity.class, TestServer.login(OWNER, "123456")).create().get();
		// After create alone, the foods tab exists but its types have not arrived yet.
		Tab_foodsActivity foods = tab(host, "foods");
		foods.findViewById(R.id.imageview_list_grid).performClick();
		ListView dishes = (ListView) foods.findViewById(R.id.classify_morelist);
		// names waits until the dishes appear, which happens once the types arrive.
		assertEquals(asList("宫保鸡丁", "水煮鱼"), names(dishes, R.id.spmainlist_name_text, 2));
	}

	@Test
	public void withoutTheServerTheDishPageEndsItsLoadingAndTheClientIsNotInstalled() throws Exception {
		IndexActivity host = start();
		foodGridListActivity hot = openType(host, 0);
		AdapterView<?> grid = (AdapterView<?>) hot.findViewById(R.id.food_grid_view);
		// Waits for the grid to fill while the server can still be reached.
		row(grid, 0);
		Dialog tips = null;
		// Finds the download tips dialog if one is showing, and keeps it to tap once the server is
		// gone.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.ry_tips_download) != null) {
				tips = d;
			}
		}
		// From here on, every request fails to connect.
		System.setProperty("foodmenu.server", "http://127.0.0.1:1");
		tap(grid, 0);
		next(hot, FoodsShowActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The detail page's loading dialog must close after the failure instead of staying up.
		until(() -> !loading.isShowing());
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());

		tips.findViewById(R.id.ry_tips_download).performClick();
		// Gives the download time to fail and drains the looper; no install screen may start, and
		// the foods tab stays open.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(tab(host, "foods").isFinishing());
	}

	@Test
	public void closedMenuScreensLeaveTheEventBus() throws Exception {
		IndexActivity host = start();
		tap((AdapterView<?>) tab(host, "foods").findViewById(R.id.food_gridView), 0);
		ActivityController<foodGridListActivity> grid = Robolectric.buildActivity(foodGridListActivity.class,
				started(host, foodGridListActivity.class)).setup();
		grid.get().findViewById(R.id.food_grid_find).performClick();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
				started(grid.get(), SearchActivity.class)).setup();
		// Destroys the search screen before the grid, the reverse of the order they were opened
		// in.
		search.pause().stop().destroy();
		grid.pause().stop().destroy();
		// Destroyed screens must no longer be registered on the default EventBus.
		assertFalse(EventBus.getDefault().isRegistered(search.get()));
		assertFalse(EventBus.getDefault().isRegistered(grid.get()));
	}
}
