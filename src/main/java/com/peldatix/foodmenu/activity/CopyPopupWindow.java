/*
 * Behaves like LogPopupWindow but uses the popup_copy layout; any logbt1-logbt3 buttons in that
 * layout report to itemsOnClick.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.view.View;

import com.peldatix.foodmenu.R;

/**
 * 订单长按菜单：logbt1 复制订单，logbt2 换台，logbt3 删除订单
 */
public class CopyPopupWindow extends LogPopupWindow {

	public CopyPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_copy);
	}
}
