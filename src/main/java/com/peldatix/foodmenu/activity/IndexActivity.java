/*
 * Hosts four tab screens in one frame. showTab starts or resumes the tab's embedded activity by
 * tag, swaps that activity's decor view into tabContent, and refreshes the badges. The static
 * index field points at the live instance so other screens can call the static helpers to switch
 * tabs or update the cart count and new-order dot. onDestroy clears index only while it still
 * points at this instance, so destroying an older instance cannot unset a newer one.
 */
package com.peldatix.foodmenu.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.widget.BadgeView;

/**
 * 主界面：底部四个标签（菜单、点餐单、订单管理、我的）。每个标签是一个由 LocalActivityManager
 * 嵌入的 Activity，所以标签里 startActivityForResult 的结果会回到该标签。
 * 静态方法在主界面还没创建或已销毁时什么也不做
 */
public class IndexActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * TAGS, TABS and tabViews are parallel arrays: position i in each is the tag, activity class
	 * and button of the same tab.
	 */
	private static final String[] TAGS = { "foods", "buycar", "order", "my" };
	private static final Class<?>[] TABS = { Tab_foodsActivity.class, Tab_buyCarActivity.class,
			Tab_orderActivity.class, Tab_myActivity.class };

	private static IndexActivity index = null;
	private FrameLayout tabContent;
	private TextView[] tabViews = new TextView[4];
	private BadgeView carBadge, orderBadge;
	/**
	 * Stays -1 until the first showTab, so setOrderRed can show the dot before any tab is chosen.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		tabContent = (FrameLayout) findViewById(R.id.index_tab_content);
		tabViews[0] = (TextView) findViewById(R.id.index_tab_foods);
		tabViews[1] = (TextView) findViewById(R.id.index_tab_buycar);
		tabViews[2] = (TextView) findViewById(R.id.index_tab_order);
		tabViews[3] = (TextView) findViewById(R.id.index_tab_my);
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}
		carBadge = new BadgeView(this, tabViews[1]);
		orderBadge = new BadgeView(this, tabViews[2]);
		// 标签页创建时就会读购物车（DBManager.query 调用 setCartRed），所以先设好
		index = this;
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 下单成功等会清空购物车而不调用 setCartRed
		setCartRed();
	}

	@Override
	protected void onDestroy() {
		if (index == this) {
			index = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == tab);
		}
		// 同一标签再次启动时沿用原来的 Activity，只把它恢复到前台
		View view = getLocalActivityManager().startActivity(TAGS[tab], new Intent(this, TABS[tab])).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Opening the order tab clears the new-order dot, and setOrderRed keeps it hidden while
		// currentTab is 2.
		if (tab == 2) {
			orderBadge.hide();
		}
		setCartRed();
	}

	/**
	 * 点餐单标签的角标：购物车里的菜品条数，空时隐藏
	 */
	public static void setCartRed() {
		if (index == null) {
			return;
		}
		// The badge counts cart lines, not quantities: two lines with qty 3 each show "2".
		if (userdata.buycarList.size() > 0) {
			index.carBadge.setText(String.valueOf(userdata.buycarList.size()));
			index.carBadge.show();
		} else {
			index.carBadge.hide();
		}
	}

	/**
	 * 切换到点餐单标签，由用户提交
	 */
	public static void setToCommit() {
		if (index != null) {
			index.showTab(1);
		}
	}

	/**
	 * 有新订单：订单管理标签上显示红点，打开该标签时清除
	 */
	public static void setOrderRed() {
		if (index != null && index.currentTab != 2) {
			index.orderBadge.show();
		}
	}

	/**
	 * 加菜：切换到菜单标签选菜
	 */
	public static void setFoodPlus() {
		if (index != null) {
			index.showTab(0);
		}
	}
}
