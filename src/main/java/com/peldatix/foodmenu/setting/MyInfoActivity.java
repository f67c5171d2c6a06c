/*
 * Loads the signed-in user's profile into five edit fields and posts the edited profile back.
 * onCreate shows a progress dialog and starts GetUserInfo, whose worker thread stores the reply in
 * restJsonBean and signals handler; handler fills the fields from the JSON in the bean's list. The
 * commit button builds a JSON object from the fields and calls SetUserInfo, whose thread keeps the
 * raw reply in resmsg for saveHandler to parse. Both threads send what 1 when a reply arrived and
 * 2 when an exception was thrown. The shared progressDialog field is created by
 * startProgressDialog and cleared by stopProgressDialog.
 */
package com.peldatix.foodmenu.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.BaseActivity;
import com.peldatix.foodmenu.activity.CustomProgressDialog;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
	/**
	 * 控件
	 */
	private EditText usernameEdit, phoneNoEdit,TelEdit,AddressEdit,introductionEdit;
	private Button commitButton;
	private TextView topText;
	private Button  abtitlebtn;
	/**
	 * Raw reply from the edit request, written on the worker thread and read in saveHandler only
	 * after message 1.
	 */
	private String resmsg;
	/**
	 * Shared by both requests; null means no dialog is currently showing.
	 */
	protected CustomProgressDialog progressDialog = null;
	/**
	 * Written by the GetUserInfo thread before it sends message 1, so handler reads a filled bean.
	 */
	private RestJsonBean restJsonBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		topText=(TextView)findViewById(R.id.aboutPageTitleText);
		abtitlebtn=(Button)findViewById(R.id.ab_title_Button);
		
		commitButton = (Button) findViewById(R.id.userinfo_act_button);
		usernameEdit = (EditText) findViewById(R.id.userinfo_username_text);
		phoneNoEdit = (EditText) findViewById(R.id.userinfo_phoneno_text);
		TelEdit = (EditText) findViewById(R.id.userinfo_tel_text);
		AddressEdit = (EditText) findViewById(R.id.userinfo_address_text);
		introductionEdit = (EditText) findViewById(R.id.userinfo_indurction_text);
		topText.setText("我的设置");
		abtitlebtn.setVisibility(View.GONE);
		// Shown before the fetch starts; handler dismisses it on both outcomes.
		startProgressDialog("获取信息");
		GetUserInfo();
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JSONObject json = new JSONObject();
				try {
					// uid and admin come from userdata, not from the form; the other five keys are
					// the same ones handler reads back, with memo holding the introduction text.
					json.put("uid", userdata.getUserString());
					json.put("admin", userdata.getUserAdminString());
					json.put("username", usernameEdit.getText().toString());
					json.put("address", AddressEdit.getText().toString());
					json.put("memo", introductionEdit.getText().toString());
					json.put("phone", phoneNoEdit.getText().toString());
					json.put("tel", TelEdit.getText().toString());
					// If a dialog is still non-null, startProgressDialog reuses it and keeps its
					// earlier message.
					startProgressDialog("正在提交...");
					SetUserInfo(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void SetUserInfo(final String jsonString) {
		new Thread(new Runnable() { // 耗时操作，比如说登录喊网络请求等
			@Override
			public void run() {
				// The message goes to saveHandler, which was created on the UI thread, so
				// handleMessage runs there rather than on this worker.
				Looper.prepare();
				Message msg = saveHandler.obtainMessage();
				try {
					resmsg = HttpPostconn.Httppost(
							"edituser",
							jsonString);
					MyLog.i("qqqq", resmsg);
					// Sent for any reply string, including "error"; saveHandler tells those apart.
					msg.what = 1;
					saveHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					saveHandler.sendMessage(msg);
				}

			}
		}).start();
	}
	private void GetUserInfo() {
		new Thread(new Runnable() { // 耗时操作，比如说登录喊网络请求等
			@Override
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				try {
					restJsonBean = HttpPostconn.HttpGetUserInfo(userdata.getUserString());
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
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// A reply of exactly "error" is shown as a network error and the JSON parse is
				// skipped.
				if (!"error".equals(resmsg)) {
					RestJsonBean restJsonBean = new RestJsonBean();
					JSONObject jsonObject;
					// If a getString throws before setCode runs, the check below sees the new
					// bean's initial code and shows the save-failure toast.
					try {
						jsonObject = new JSONObject(resmsg);
						restJsonBean.setList(jsonObject.getString("data"));
						restJsonBean.setMessage(jsonObject.getString("msg"));
						MyLog.i("qqqq",resmsg);
						restJsonBean.setCode(jsonObject.getString("success"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Putting the literal first keeps a null code from throwing; for example, a
					// reply with "success":"1" shows the success toast and closes the screen.
					if("1".equals(restJsonBean.getCode()))
					{  Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
					   finish();
					}
					else
					{ Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				}

				break;

			case 2:
				// Case 2 means the request itself threw; the dialog is closed and the screen stays
				// open for a retry.
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "异常错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				try {
					// An empty list string leaves the fields as they are. optString returns "" for
					// a missing key, so a list of {"username":"a"} sets the username to "a" and
					// blanks the other four fields.
					if (!"".equals(restJsonBean.getList())) {
						JSONObject jsonObject = new JSONObject(
								restJsonBean.getList());
						usernameEdit.setText(jsonObject.optString("username"));
						phoneNoEdit.setText(jsonObject.optString("phone"));
						TelEdit.setText(jsonObject.optString("tel"));
						AddressEdit.setText(jsonObject.optString("address"));
						introductionEdit.setText(jsonObject.optString("memo"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyInfoActivity.this, "获取信息失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(MyInfoActivity.this, "连接失败", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		};
	};
	/**
	 * The title is applied only when a new dialog is created.
	 */
	public void startProgressDialog(String title) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog build a fresh dialog with its
			// own message.
			progressDialog = null;
		}
	}
	// **********返回按钮函数******************************************
	public void onBackBtnClick(View v) {
		// Leaves without sending any unsaved edits.
		this.finish();
}
}
