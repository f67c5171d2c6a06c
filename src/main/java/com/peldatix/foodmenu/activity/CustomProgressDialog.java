/*
 * A Dialog in the CustomProgressDialogStyle theme that shows custom_progress_dialog. setMessage
 * can find its text view because the constructor sets the content view, and createDialog is the
 * only way to build one.
 */
package com.peldatix.foodmenu.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

/**
 * 加载进度框：转动的进度条加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialogStyle);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.progress_dialog_msg)).setText(strMessage);
	}
}
