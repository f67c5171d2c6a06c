/*
 * Edit field that shows a clear icon on its right only while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon is recomputed after construction, after every
 * text change and after every focus change, so it goes away as soon as the field empties or loses
 * focus.
 */
package com.peldatix.foodmenu.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.peldatix.foodmenu.R;

/**
 * 带清除按钮的输入框：有文字且有焦点时右边显示清除图标，点它清空文字（经 setText，TextWatcher 照常收到）
 */
public class AutoClearEditText extends EditText {

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		showClearIcon();
	}

	private void showClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable clear = hasFocus() && length() > 0 ? getResources().getDrawable(R.drawable.edit_clear) : null;
		if (clear != null) {
			clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		}
		// Keeps the left, top and bottom drawables from the layout and replaces only the right
		// one.
		setCompoundDrawables(drawables[0], drawables[1], clear, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts only on release, only while the icon is shown, and only when x falls in the
		// right padding area, which includes the icon; the event is still passed on to EditText
		// afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
