/*
 * Builds a full-width, wrap-height, focusable popup from a layout. Any of logbt1-logbt3 present in
 * the layout go to the caller's listener, and logbt_cancel dismisses the popup. A click on an item
 * does not dismiss the popup by itself, so the caller's listener must call dismiss.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peldatix.foodmenu.R;

/**
 * 长按弹出菜单：logbt1 修改，logbt2 删除，点击交给调用者的监听；取消只关闭菜单。
 * 包着一个 PopupWindow 而不是继承它：调用者传 findViewById(...) 给 showAtLocation，
 * 在 android-all 上它和 PopupWindow 的 showAtLocation(IBinder, ...) 会有歧义
 */
public class LogPopupWindow {

	private PopupWindow popupWindow;

	public LogPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.popup_log);
	}

	/**
	 * Subclasses pass their own layout here. The layout must contain logbt_cancel, because that
	 * lookup has no null check.
	 */
	protected LogPopupWindow(Activity context, View.OnClickListener itemsOnClick, int layoutId) {
		View menuView = LayoutInflater.from(context).inflate(layoutId, null);
		int[] ids = { R.id.logbt1, R.id.logbt2, R.id.logbt3 };
		for (int id : ids) {
			View button = menuView.findViewById(id);
			// Buttons absent from the layout are skipped, so a layout with only logbt1 and logbt2
			// still works.
			if (button != null) {
				button.setOnClickListener(itemsOnClick);
			}
		}
		menuView.findViewById(R.id.logbt_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击菜单外面会关闭菜单
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
