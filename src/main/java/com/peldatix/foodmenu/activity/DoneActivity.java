/*
 * Shows the "msg" extra and closes on the back button. getExtras is used without a null check, so
 * the starter must always pass extras.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

/**
 * 点餐单提交成功的提示，返回到主界面
 */
public class DoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_done);
		((TextView) findViewById(R.id.done_msg_text)).setText(getIntent().getExtras().getString("msg"));
		findViewById(R.id.done_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
