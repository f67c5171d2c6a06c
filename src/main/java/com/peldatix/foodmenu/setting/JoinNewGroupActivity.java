/*
 * JoinNewGroupActivity manages the user's work group. onCreate fills read-only fields with the
 * group name, the role (admin or waiter) and the approval status, all taken from userdata. The
 * join button validates a group phone number, refuses the user's own admin number, asks for the
 * login password in a dialog and then posts a join request. The exit button refuses when the user
 * is their own admin, and otherwise asks for the password the same way before posting an exit
 * request. Both requests share the worker-thread pattern, the restJsonBean result, the progress
 * dialog and sphandler, so whichever request finishes is reported the same way.
 */
package com.peldatix.foodmenu.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.CustomProgressDialog;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.utils.StringUtils;

public class JoinNewGroupActivity extends Activity implements View.OnClickListener{

	private TextView topText;
	private Button abtitlebtn;
	private EditText newGroupEdit;
	private Button joinButton;
	private Button exitButton;
	private EditText WorkOnEdit;
	private EditText groupPostEdit;
	private EditText passStatusEdit;
	private RestJsonBean restJsonBean;
	
	protected CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joingroup);
		ViewUtils.inject(this);
		
		topText = (TextView)findViewById(R.id.toptextView);
		abtitlebtn = (Button)findViewById(R.id.ab_title_Button);
		joinButton = (Button)findViewById(R.id.add_to_group_act_button);
		exitButton = (Button)findViewById(R.id.join_group_exit_button);
		groupPostEdit = (EditText)findViewById(R.id.group_post);
		WorkOnEdit = (EditText)findViewById(R.id.group_workon);
		newGroupEdit = (EditText)findViewById(R.id.add_to_group_memo);
		passStatusEdit = (EditText)findViewById(R.id.group_workstatus);
		topText.setText("加入到工作组");
		abtitlebtn.setVisibility(View.GONE);
		
		// The admin flag only changes the placeholder for an empty company name. Admins are told
		// it is their own group, and others that the name is not set yet.
		if(userdata.userIsAdmin){
			if("".equals(userdata.getuserCompany())){
				WorkOnEdit.setText("你自已的工作组");
			}
			else {
				WorkOnEdit.setText(userdata.getuserCompany());
			}
		}
		else {
			if("".equals(userdata.getuserCompany())){
				WorkOnEdit.setText("你的工作组名还没有设置");
			}
			else {
				WorkOnEdit.setText(userdata.getuserCompany());
			}
		}
		
		// The role field shows the admin or waiter label.
		if(userdata.getUserIsAdmin()){
			groupPostEdit.setText("管理员");
		}
		else {
			groupPostEdit.setText("服务员");
		}
		// Membership shows as normal once the group has passed the user, and as awaiting approval
		// otherwise.
		if(userdata.getUserPassGroup()){
			passStatusEdit.setText("正常状态");
		}
		else {
			passStatusEdit.setText("等待通过");
		}
		
		exitButton.setOnClickListener(this);
		
		joinButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The two button checks are separate ifs, but a view can match only one of them.
		if(v == joinButton){
			// The phone-number format check runs first, and any failure stops the flow with a
			// toast.
			if(!StringUtils.isMobileNO(newGroupEdit.getText().toString()))
			{
				Toast.makeText(this, "请正确输入要加入的工作组手机号！", Toast.LENGTH_LONG).show();
			}
			else {
				// An entry equal to the user's own admin number is rejected, because a user cannot
				// join their own admin group.
				if(userdata.getUserAdminString().equals(newGroupEdit.getText().toString()))
				{
					Toast.makeText(JoinNewGroupActivity.this,userdata.getUserAdminString()+"不能加入自已的管理组！",Toast.LENGTH_LONG).show();
				}
				else
				{
					// A new password dialog is inflated on every click, so no typed text carries
					// over between attempts.
					LayoutInflater factory = LayoutInflater.from(JoinNewGroupActivity.this);
					final View view = factory.inflate(R.layout.dialog_pwd, null);
					final EditText edtpassword = (EditText)view.findViewById(R.id.dlgpwd_passwordtext);
					AlertDialog.Builder builder = new AlertDialog.Builder(JoinNewGroupActivity.this);
					builder.setTitle("加入-输入登录密码");
					builder.setView(view);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {// 确定按钮事件
							// The typed text is compared with the login password stored under the
							// "PASSWORD" key. A mismatch shows a toast and sends no request.
							String loginPass = SharedPreferencesLottery.getString(JoinNewGroupActivity.this.getApplicationContext(), "PASSWORD", "");
							if (edtpassword.getText().toString().equals(loginPass)) {
								joinNewGroup();
							} else {
								Toast.makeText(JoinNewGroupActivity.this, "输入的登录农密码错误！", Toast.LENGTH_LONG).show();
							}
						}
					});
					// Cancel only closes the dialog.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}

			}
		}
		// A user whose number equals the admin number is in their own group, so exit is refused
		// before any password is asked for.
		if(exitButton == v){
				if(userdata.userString.equals(userdata.userAdminString))
				{
					Toast.makeText(this, "不用退出自身的工作组！", Toast.LENGTH_LONG).show();
				}
				else{
					LayoutInflater factory = LayoutInflater.from(JoinNewGroupActivity.this);
					final View view = factory.inflate(R.layout.dialog_pwd, null);
					final EditText edtpassword = (EditText)view.findViewById(R.id.dlgpwd_passwordtext);
					AlertDialog.Builder builder = new AlertDialog.Builder(JoinNewGroupActivity.this);
					builder.setTitle("退出-输入登录密码");
					builder.setView(view);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {// 确定按钮事件
							// Exit uses the same password check as join, so a wrong entry sends
							// nothing.
							String loginPass = SharedPreferencesLottery.getString(JoinNewGroupActivity.this.getApplicationContext(), "PASSWORD", "");
							if (edtpassword.getText().toString().equals(loginPass)) {
								ExitGroup();
							} else {
								Toast.makeText(JoinNewGroupActivity.this, "输入的登录农密码错误！", Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();			
				}	
		}
	}
	
	
	/**
	 * The dialog is shown on the main thread before the worker starts, and sphandler closes it.
	 */
	private void joinNewGroup(){
		startProgressDialog("正在提交..");
		new Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				Message msg = sphandler.obtainMessage();
				try{
					// The target number is read again from the field at send time, so the request
					// carries whatever text the field holds then.
					restJsonBean = HttpPostconn.HttpJoinNewGroup(newGroupEdit.getText().toString());
					// The reply is logged before the message is posted.
					MyLog.i("restjson", restJsonBean.toString());
					msg.what = 1;
					sphandler.sendMessage(msg);
				} catch(Exception e){
					e.printStackTrace();
					msg.what = 2;
					sphandler.sendMessage(msg);
				}
			}
			
		}).start();
	}
	
	private void ExitGroup(){
		startProgressDialog("正在提交..");
		new Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				Message msg = sphandler.obtainMessage();
				try{
					// Takes no argument; the request needs no number from this screen.
					restJsonBean = HttpPostconn.HttpExitGroup();
					MyLog.i("restjson", restJsonBean.toString());
					msg.what = 1;
					sphandler.sendMessage(msg);
				} catch(Exception e){
					e.printStackTrace();
					msg.what = 2;
					sphandler.sendMessage(msg);
				}
			}
			
		}).start();
	}

	/**
	 * Join and exit both end here. Code "1" shows the server message and closes the screen, any
	 * other code shows the message and stays, and what=2 reports a connection failure.
	 */
	@SuppressLint("HandlerLeak")
	Handler sphandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					stopProgressDialog();
					if(restJsonBean.getCode().equals("1"))
					{
						// The toasts use the application context so they can still show after
						// finish() has been called.
						Toast.makeText(JoinNewGroupActivity.this.getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(JoinNewGroupActivity.this.getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					stopProgressDialog();
					Toast.makeText(JoinNewGroupActivity.this.getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Same reuse rule as the other screens: an existing dialog keeps its first message.
	 */
	public void startProgressDialog(String title){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}
	/**
	 * Nulling the reference after dismissal lets the next request build a new dialog.
	 */
	public void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void onBackBtnClick(View v) {
		finish();
	}
}
