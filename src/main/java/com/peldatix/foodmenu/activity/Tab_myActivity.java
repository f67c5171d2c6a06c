/*
 * Shows the current account, group and role from userdata and opens a settings screen for each
 * row. A click on ROWS[i] starts SCREENS[i]; the printer row opens PrinterConnectDialog. Logout
 * starts LoginActivity, sets the "AUTO_ISCHECK" preference to false and finishes this screen.
 */
package com.peldatix.foodmenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.bluetooth.PrinterConnectDialog;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.setting.AboutPage;
import com.peldatix.foodmenu.setting.ChangePassWordActivity;
import com.peldatix.foodmenu.setting.HelpActivity;
import com.peldatix.foodmenu.setting.JoinNewGroupActivity;
import com.peldatix.foodmenu.setting.MyInfoActivity;
import com.peldatix.foodmenu.setting.SetDrawPassWordActivity;
import com.peldatix.foodmenu.setting.VIPUserSettingActivity;
import com.peldatix.foodmenu.setting.WorkModelActivity;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

/**
 * “我的”标签：当前帐号和各设置界面的入口、退出登录。
 * 等待工作组审核的成员登录后直接打开本界面（没有 IndexActivity）
 */
public class Tab_myActivity extends Activity implements View.OnClickListener {

	// 每一行打开的界面
	private static final int[] ROWS = { R.id.my_info_row, R.id.my_changepwd_row, R.id.my_drawpwd_row,
			R.id.my_joingroup_row, R.id.my_workmodel_row, R.id.my_vip_row, R.id.my_printer_row, R.id.my_help_row,
			R.id.my_about_row };
	/**
	 * Must keep the same length and order as ROWS. A row id in ROWS past the end of this array
	 * would throw ArrayIndexOutOfBoundsException when clicked.
	 */
	private static final Class<?>[] SCREENS = { MyInfoActivity.class, ChangePassWordActivity.class,
			SetDrawPassWordActivity.class, JoinNewGroupActivity.class, WorkModelActivity.class,
			VIPUserSettingActivity.class, PrinterConnectDialog.class, HelpActivity.class, AboutPage.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_my);
		((TextView) findViewById(R.id.my_username_text)).setText(userdata.getUsername());
		((TextView) findViewById(R.id.my_user_text)).setText("帐号：" + userdata.getUserString());
		((TextView) findViewById(R.id.my_company_text)).setText("当前工作组：" + userdata.getuserCompany());
		((TextView) findViewById(R.id.my_role_text)).setText(userdata.getUserIsAdmin() ? "职务：管理员" : "职务：服务员");
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.my_logout_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_logout_button) {
			// Logout returns here, so the row loop below never sees the logout button.
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			// 退出
			SharedPreferencesLottery.put(getApplicationContext(), "AUTO_ISCHECK", false);
			finish();
			return;
		}
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
