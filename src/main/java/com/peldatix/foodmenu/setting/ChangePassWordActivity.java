/*
 * ChangePassWordActivity lets the user change the password. On commit it checks that the new
 * password and its repeat match, shows a progress dialog and sends the old and new passwords on a
 * worker thread through HttpPostconn. The worker stores the reply in restJsonBean and posts
 * what=1, or what=2 if an exception is thrown. sphandler then runs on the main thread, closes the
 * dialog and shows the server's message, finishing the screen only when the reply code is "1".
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
import com.peldatix.foodmenu.net.HttpPostconn;

public class ChangePassWordActivity extends BaseActivity{

	private TextView topText;
	private Button abtitlebtn;
	private EditText passEdit;
	private EditText newpassEdit;
	private EditText repassEdit;
	private Button commitButton;
	private RestJsonBean restJsonBean;

	protected CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_changepwd);
		ViewUtils.inject(this);
		
		topText = (TextView)findViewById(R.id.toptextView);
		abtitlebtn = (Button)findViewById(R.id.ab_title_Button);
		commitButton = (Button)findViewById(R.id.changepass_act_button);
		passEdit =(EditText)findViewById(R.id.changepass_password_text);
		newpassEdit =(EditText)findViewById(R.id.changepass_newpass_text);
		repassEdit =(EditText)findViewById(R.id.changepass_renewpass_text);
		
		topText.setText("我的设置");
		abtitlebtn.setVisibility(View.GONE);
		
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the new password and its repeat are compared, and nothing is checked
				// locally against the old password. On a mismatch the error is shown on the repeat
				// field and no request is sent.
				if (!newpassEdit.getText().toString().equals(repassEdit.getText().toString()) ) {
					repassEdit.setError("两次密码不一样，请重新输入！");
				} else {
					// The dialog is opened before the request starts so that the handler can
					// dismiss it whichever way the request ends.
					startProgressDialog("更改密码");
					ReSetPassWord(passEdit.getText().toString(),newpassEdit.getText().toString());
				}
			}
		});
		
	}
	
	private void ReSetPassWord(final String password,final String newpassword){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The message comes from sphandler, so it is delivered to that handler on the main
				// thread.
				Message msg = sphandler.obtainMessage();
				try {
					// restJsonBean is assigned before the message is sent because the handler
					// reads it when case 1 arrives.
					restJsonBean = HttpPostconn.HttpChangePassWord(password,newpassword);
					msg.what = 1;
					sphandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a network failure, becomes what=2, which shows a
					// generic connection-failed toast.
					msg.what = 2;
					sphandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Built during construction of the activity on the main thread, so the handler is bound to the
	 * main looper and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler sphandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					stopProgressDialog();
					// "1" is the reply code for success. The server message is shown in both
					// branches, and only success closes the screen.
					if(restJsonBean.getCode().equals("1"))
					{
						Toast.makeText(ChangePassWordActivity.this, restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(ChangePassWordActivity.this, restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					stopProgressDialog();
					Toast.makeText(ChangePassWordActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * An existing dialog is reused, and the message is set only when the dialog is created, so a
	 * second call with a new title keeps the old one.
	 */
	public void startProgressDialog(String title){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}
	/**
	 * 停止加载动画
	 */
	public void stopProgressDialog(){
		// Dropping the reference after dismissal makes the next startProgressDialog build a fresh
		// dialog with its own title.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onBackBtnClick(View v) {
		finish();
	}
}
