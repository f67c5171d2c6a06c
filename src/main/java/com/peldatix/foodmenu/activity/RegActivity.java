/*
 * Checks the mobile number and a non-empty password, then registers on a worker thread through
 * HttpPostconn.HttpRegister. The worker stores the reply in restJsonBean and posts what 1, or what
 * 2 on an exception. handler, on the main thread, shows the server message. If the code is "1", it
 * also stores the number with userdata.setZcuserString, calls LoginActivity.Setuser and closes.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.StringUtils;

/**
 * 注册帐号（手机号 + 密码），成功后把新帐号填进登录界面
 */
public class RegActivity extends Activity {

	private EditText userEditText;
	private EditText passwordEditText;
	private String userno;
	private RestJsonBean restJsonBean;
	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		userEditText = (EditText) findViewById(R.id.reg_user_edittext);
		passwordEditText = (EditText) findViewById(R.id.reg_password_edittext);
		findViewById(R.id.reg_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, which gets the error and
				// the focus.
				if (!StringUtils.isMobileNO(userEditText.getText().toString())) {
					userEditText.setError("请正确输入手机号");
					userEditText.requestFocus();
				} else if ("".equals(passwordEditText.getText().toString())) {
					passwordEditText.setError("请输入密码");
					passwordEditText.requestFocus();
				} else {
					register(userEditText.getText().toString(), passwordEditText.getText().toString());
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				// The server message is toasted for both success and failure; only code "1" goes
				// on to fill in the login screen.
				if (restJsonBean.getCode().equals("1")) {
					userdata.setZcuserString(userno);
					LoginActivity.Setuser();
					finish();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void register(final String user, final String password) {
		// The number is saved before the thread starts so handler can pass it on after success.
		userno = user;
		startProgressDialog("正在注册..");
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				try {
					restJsonBean = HttpPostconn.HttpRegister(user, password);
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void startProgressDialog(String title) {
		// The dialog is created once and reused until stopProgressDialog clears it. The title is
		// set only when the dialog is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onBackBtnClick(View v) {
		finish();
	}
}
