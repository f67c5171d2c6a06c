/*
 * Sets, checks and clears a drawn unlock pattern. The pattern's MD5 hash is kept in shared
 * preferences under "drawpassword"; oldpass holds either that stored hash or a first-drawn
 * candidate, and drawStep records which draw is expected next. Every completed draw is hashed and
 * compared with oldpass, and once two matching draws confirm a new pattern, its hash is stored
 * locally and sent by posttosavepass on a worker thread, whose result sphandler shows. The clear
 * button asks for the login password stored under "PASSWORD" and, if it matches, empties the
 * stored hash, resets the state and posts an empty password.
 */
package com.peldatix.foodmenu.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.CustomProgressDialog;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.Md5Utils;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.widget.drawpassword.LocusPassWordView;

public class SetDrawPassWordActivity extends Activity {
	private LocusPassWordView mPwdView;
	private Button clearButton;
	private Context mContext;
	private Md5Utils md5;
	/**
	 * Empty means no pattern is set yet; otherwise a hash compared with each new draw.
	 */
	private String oldpass = "";
	private String newpass = "";
	/**
	 * 0 checks the stored pattern (or starts a new one when none is stored), 1 confirms the first
	 * new draw when none was stored, 2 expects a new pattern after the old one passed, and 3
	 * confirms that new pattern.
	 */
	private Integer drawStep=0;
	private RestJsonBean restJsonBean;
	private TextView mTitleText;
	 protected CustomProgressDialog progressDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_pwd_set);
		mContext = getApplicationContext();
		clearButton = (Button) findViewById(R.id.drawpwd_rigthbt_Button);
		mPwdView = (LocusPassWordView) findViewById(R.id.msetPassWordView);
		mTitleText = (TextView) findViewById(R.id.drawpwd_set_titile_hint);
		md5 = new Md5Utils();
		// The "" default makes a missing key look the same as a cleared pattern.
		oldpass =SharedPreferencesLottery.getString(getApplicationContext(), "drawpassword", "");
		if (oldpass.length() == 0) {
			
			mTitleText.setText("请划出你新的解锁密码");
		} else {
			mTitleText.setText("请划出你原来的解锁密码");
		}
		mPwdView.clearPassword();
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {

				Log.d("hcjstatr..:", String.valueOf(drawStep));
				// Each draw is hashed the same way as the stored value, so equals compares hash to
				// hash.
				newpass = md5.toMd5(mPassword, "");
				//最初为空密码时，第一次输入密码
				if (oldpass.length()==0)
				{ 
					// With no stored pattern the first draw becomes the candidate and drawStep
					// moves from 0 to 1.
					drawStep++;
					oldpass = md5.toMd5(mPassword, "");
					mPwdView.clearPassword();
					mTitleText.setText("请再次划出你新的解锁密码");
				}
				else{
				//重新设置密码
				if (drawStep==1)
				{if (oldpass.equals(newpass)) {
					SharedPreferencesLottery.put(getApplicationContext(), "drawpassword", newpass);
					posttosavepass(newpass);
					Toast.makeText(
							mContext,
							mContext.getString(R.string.pwd_setted),
							Toast.LENGTH_LONG).show();
					// drawStep stays 1, so any further draw is compared with the same confirmed
					// hash again.
					mPwdView.clearPassword(3000L);
				} else {
					// A mismatch keeps oldpass and drawStep, so the next draw is checked against
					// the same first draw.
					mPwdView.markError();
				}
				}
				//修改密码，先验证原来密码
				if (drawStep==0){
					   // The return is needed: without it the drawStep==2 branch below would take
					   // this same draw as the new pattern.
					   if (oldpass.equals(newpass)){
						   drawStep=2;
						   Toast.makeText(mContext,mContext.getString(R.string.pwd_old_pass),Toast.LENGTH_LONG).show();
						   mTitleText.setText("请划出你的新密码");
						   mPwdView.clearPassword();
						   return;
					   } else{
						   // A wrong old pattern leaves drawStep at 0, so the next draw is checked
						   // against the stored hash again.
						   mPwdView.markError();
						   Toast.makeText(mContext,mContext.getString(R.string.pwd_old_error),Toast.LENGTH_LONG).show();
					   }
				}
				if (drawStep==2)
				{ drawStep=3;
				// oldpass now holds the first draw of the new pattern; for example, old pattern A
				// verified, then B drawn, moves drawStep from 2 to 3 with oldpass set to hash(B).
				oldpass = newpass;
				 mTitleText.setText("请再次划出你的新密码");
				mPwdView.clearPassword();
				}
				else if(drawStep==3)
				{if (oldpass.equals(newpass)) {
					MyLog.i("savepasstointernet", "saving draw password");
					SharedPreferencesLottery.put(getApplicationContext(), "drawpassword", newpass);
					posttosavepass(newpass);
					Toast.makeText(
							mContext,
							mContext.getString(R.string.pwd_setted),
							Toast.LENGTH_LONG).show();
					mPwdView.clearPassword(3000L);
				} else {
					mPwdView.markError();
				}
				}
			}
			}

		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(SetDrawPassWordActivity.this);
				View textEntryView = inflater.inflate(R.layout.dialog_pwd, null);
				final EditText edtpassword = (EditText)textEntryView.findViewById(R.id.dlgpwd_passwordtext);
				AlertDialog.Builder builder = new AlertDialog.Builder(SetDrawPassWordActivity.this); // 先得到构造器
				builder.setTitle("清空提交密码");
				builder.setView(textEntryView);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String loginPass=SharedPreferencesLottery.getString(
										SetDrawPassWordActivity.this.getApplicationContext(), "PASSWORD", "");
								// Compared as plain text with the value stored under "PASSWORD".
								if (edtpassword.getText().toString().equals(loginPass))
								{SharedPreferencesLottery.put(SetDrawPassWordActivity.this.getApplicationContext(), "drawpassword", "");
								Toast.makeText(
										mContext,
										"密码清空完成！",
										Toast.LENGTH_LONG).show();
								// Resetting both fields sends the next draw down the empty-start
								// path.
								oldpass="";
								drawStep=0;
								mTitleText.setText("请划出你新的解锁密码");
								// An empty string is posted so the server copy is cleared as well.
								posttosavepass("");
								}
								else
								{
									Toast.makeText(
											mContext,
											"输入的登录农密码错误！",
											Toast.LENGTH_LONG).show();
								}
								
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				 
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	// Cancel closes the whole activity, not just the dialog.
				    	SetDrawPassWordActivity.this.finish();
				    }
				});
				builder.create().show();
			}
		});
		


	}

	
	
	
	public void onBackBtnClick(View v) {
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@SuppressLint("HandlerLeak")
	Handler sphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// A code of "1" closes the screen after a save or a clear; any other code shows
				// the server's message and keeps it open.
				if (restJsonBean.getCode().equals("1")){
					Toast.makeText(getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}	
		}
	};
	/**
	 * The progress dialog is shown before the thread starts, and sphandler dismisses it on both
	 * outcomes.
	 */
	private void posttosavepass(final String password) {
		startProgressDialog("正在保存..");
		new Thread(new Runnable() { // 耗时操作，比如说登录喊网络请求等
			@Override
			public void run() {
				Looper.prepare();
				// The message is bound to sphandler, which was created on the UI thread, so the
				// toasts and finish run there.
				Message msg = sphandler.obtainMessage();
				try {
					// restJsonBean is written here on the worker thread, before message 1 is sent.
					restJsonBean = HttpPostconn.HttpSaveCommitPassWord(password);
					MyLog.i("restjson",restJsonBean.toString());
					msg.what = 1;
					sphandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					sphandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * The title is applied only when a new dialog is created; an existing one keeps its earlier
	 * message.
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
			// Nulling the field lets the next save create a fresh dialog.
			progressDialog = null;
		}
	}

}
