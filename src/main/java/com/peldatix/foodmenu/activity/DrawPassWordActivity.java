/*
 * Checks a drawn gesture against the stored one. The drawn pattern string is hashed with Md5Utils
 * using an empty salt and compared with the "drawpassword" preference. A match returns result 1
 * and closes the screen. A mismatch marks the pattern as wrong and changes the hint, leaving the
 * screen open for another attempt.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.utils.Md5Utils;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.widget.drawpassword.LocusPassWordView;

/**
 * 验证提交密码（手势密码）：划对了返回 resultCode 1，返回键取消（RESULT_CANCELED）
 */
public class DrawPassWordActivity extends Activity {

	private LocusPassWordView mPwdView;
	private TextView mHintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_pwd);
		mHintText = (TextView) findViewById(R.id.drawpwd_hint_text);
		mPwdView = (LocusPassWordView) findViewById(R.id.drawpwd_view);
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				String drawpassword = SharedPreferencesLottery.getString(getApplicationContext(), "drawpassword", "");
				if (new Md5Utils().toMd5(mPassword, "").equals(drawpassword)) {
					setResult(1);
					finish();
				} else {
					mPwdView.markError();
					mHintText.setText("密码错误，请重新划出提交密码");
				}
			}
		});
	}

	public void onBackBtnClick(View v) {
		finish();
	}
}
