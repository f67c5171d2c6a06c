/*
 * Red rounded count badge attached to an existing view. The constructor removes the target from
 * its parent and puts a FrameLayout at the same child index with the target's original layout
 * params. The target then fills the frame, and the badge wraps its content at the top-right corner
 * above it. The badge starts GONE; show and hide only toggle visibility, and the count is set with
 * the usual TextView setText.
 */
package com.peldatix.foodmenu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色数字角标：把 target 换成一个 FrameLayout（原位置、原布局参数），角标放在它的右上角。
 * 新建时隐藏，show() 后显示
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// This is 4 dp in pixels; the corner radius is three times it and the minimum width five
		// times, e.g. 8, 24 and 40 px at density 2.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 3);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setMinWidth(pad * 5);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		// The target must already have a parent ViewGroup; index and params are read before
		// removal so the frame takes exactly its slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
