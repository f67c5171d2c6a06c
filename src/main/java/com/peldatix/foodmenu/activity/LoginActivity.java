/*
 * Signs a user in and sets up the session before the main screens open. On create it loads or
 * creates a device UUID and restores the saved username, password and checkbox states from
 * SharedPreferencesLottery, starting a login at once when both saved flags are set. Each network
 * call (login, company info, room list, exit group) runs on its own background thread. That thread
 * stores the RestJsonBean result in a field and posts what=1 on success or what=2 on an exception
 * to a matching Handler, which reads the field on the main thread. The login handler saves
 * preferences, copies the returned profile into the static userdata store and sets HttpPostconn's
 * base URL. It then either offers to leave the work group or opens the next activity and finishes.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Static so that the static Setuser and clearPasswordAndAutoLogin can reach the field without
	 * an instance.
	 */
	@ViewInject(R.id.password_edittext)
	private static EditText passwordEditText;

	@ViewInject(R.id.user_edittext)
	private static EditText userEditText;

	@ViewInject(R.id.login_button)
	private Button loginButton;

	@ViewInject(R.id.checkBox_savepass)
	private CheckBox savepassCheckBox;

	/**
	 * Static for the same reason as the text fields, so clearPasswordAndAutoLogin can uncheck it.
	 */
	@ViewInject(R.id.checkBox_autologin)
	private static CheckBox autologinCheckBox;

	/**
	 * Bound to R.id.sz_Button; its click listener opens RegActivity.
	 */
	@ViewInject(R.id.sz_Button)
	private Button registerButton;
	
	@ViewInject(R.id.register_Button)
	private Button setButton;
	
	/**
	 * Holds the last login or exit-group result; a worker thread writes it before posting, and
	 * handler or exitGroupHandler reads it after the message arrives, so both calls share this one
	 * field.
	 */
	private RestJsonBean restJsonBean;

	/**
	 * Company-info result, written by getCompanyInfo's thread and read only by InfoHandler.
	 */
	private RestJsonBean InfoBean;

	private RestJsonBean roomJsonBean;

	/**
	 * Null whenever no dialog is showing; startProgressDialog creates it lazily and
	 * stopProgressDialog dismisses it and sets it back to null.
	 */
	protected CustomProgressDialog progressDialog = null;

	/**
	 * One map per room with keys id, roomname and remark, rebuilt on each successful room-list
	 * response and then handed to userdata.
	 */
	private List<Map<String, Object>> roomItemlist = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Fills every @ViewInject field; all view access below depends on this running after
		// setContentView.
		ViewUtils.inject(this);
		// An empty default means no UUID was saved, so a random one is generated and stored,
		// keeping the same id on later launches.
		userdata.setUUID(SharedPreferencesLottery.getString(getApplicationContext(), "UUID", ""));
		if (userdata.getUUID().equals("")) {
			userdata.setUUID(UUID.randomUUID().toString());
			SharedPreferencesLottery.put(getApplicationContext(), "UUID", userdata.getUUID());
		}
		userEditText.setText(SharedPreferencesLottery.getString(getApplicationContext(), "USER_NAME", ""));
		// Auto-login is nested inside the saved-password check, so it only fires when ISCHECK and
		// AUTO_ISCHECK are both true; this path shows no progress dialog, so the later
		// stopProgressDialog does nothing.
		if (SharedPreferencesLottery.getBoolean(getApplicationContext(), "ISCHECK").equals(true)) {
			savepassCheckBox.setChecked(true);
			passwordEditText.setText(SharedPreferencesLottery.getString(getApplicationContext(), "PASSWORD", ""));
			if (SharedPreferencesLottery.getBoolean(getApplicationContext(), "AUTO_ISCHECK").equals(true)) {
				autologinCheckBox.setChecked(true);
				Getlogin();
			}
		}
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is checked for emptiness; an empty password is still sent to
				// the server.
				if ("".equals(userEditText.getText().toString())) {
					userEditText.setError("请输入帐号");
					userEditText.requestFocus();
				} else {
					startProgressDialog("正在登录");
					Getlogin();
				}
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Puts userdata's getZcuserString value into the username field and clears the password.
	 */
	public static void Setuser() {
		userEditText.setText(userdata.getZcuserString());
		passwordEditText.setText("");
	}

	public static void clearPasswordAndAutoLogin() {
		passwordEditText.setText("");
		autologinCheckBox.setChecked(false);
	}

	/**
	 * Created on the main thread, so handleMessage runs there; what=1 means the login call
	 * returned and what=2 means it threw.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// A code of "1" counts as success; any other code shows the server's message as a
				// toast.
				if (restJsonBean.getCode().equals("1")) {
					userdata.setUserString(userEditText.getText().toString());

					// The username is always stored; the password is kept only when save-password
					// is checked, and ISCHECK records which case applied for onCreate to read.
					if (savepassCheckBox.isChecked()) {
						SharedPreferencesLottery.put(getApplicationContext(), "PASSWORD",
								passwordEditText.getText().toString());
						SharedPreferencesLottery.put(getApplicationContext(), "USER_NAME",
								userEditText.getText().toString());
						SharedPreferencesLottery.put(getApplicationContext(), "ISCHECK", true);
					} else {
						SharedPreferencesLottery.put(getApplicationContext(), "PASSWORD", "");
						SharedPreferencesLottery.put(getApplicationContext(), "USER_NAME",
								userEditText.getText().toString());
						SharedPreferencesLottery.put(getApplicationContext(), "ISCHECK", false);
					}
					if (autologinCheckBox.isChecked()) {
						SharedPreferencesLottery.put(getApplicationContext(), "AUTO_ISCHECK", true);
					} else {
						SharedPreferencesLottery.put(getApplicationContext(), "AUTO_ISCHECK", false);
					}
					try {
						// An empty list skips all profile handling, leaving the user on this
						// screen with the dialog already closed.
						if (!"".equals(restJsonBean.getList())) {
							JSONObject jsonObject = new JSONObject(restJsonBean.getList());
							userdata.setUserImage(jsonObject.get("image").toString());
							userdata.setUseraddString(jsonObject.getString("address"));
							userdata.setUsername(jsonObject.getString("username"));
							userdata.setUsertelString(jsonObject.getString("phone"));
							userdata.setUsermemoString(jsonObject.getString("memo"));
							userdata.setUserAdminString(jsonObject.getString("admin"));
							userdata.setSupportPhone(jsonObject.getString("saler"));
							userdata.setUserCompany(jsonObject.getString("nickname"));

							// Work model is true only when the model field is exactly "1"; any
							// other value gives false.
							userdata.setWorkModel(jsonObject.getString("model").equals("1"));
							userdata.setFixRoomString(jsonObject.getString("fix"));

							userdata.setPubKeyString(jsonObject.getString("pubkey").toString());
							userdata.setLoginCount(Integer.valueOf(jsonObject.getString("logincnt")));
							SharedPreferencesLottery.put(getApplicationContext(),"drawpassword",jsonObject.getString("commitpass") );
							// Sets MyLog.DEBUG from the wlog field, true only for "1".
							MyLog.DEBUG =jsonObject.getString("wlog").equals("1");

							// A free value of "0" selects the first base URL; any other value
							// selects the second, and both are written to the static
							// HttpPostconn.strURL.
							if("0".equals(jsonObject.getString("free"))){
								HttpPostconn.strURL = "https://svr.menuhost.example/foodmenu.php?a=";	
							}else{
								HttpPostconn.strURL = "https://json.menuhost.example/foodmenu.php?a=";
							}
							
							// When allow is not "1", the user stays here; only the "确定" button
							// calls ExitGroup, and the other button just closes the dialog.
							if (!"1".equals(jsonObject.getString("allow"))) {
								new AlertDialog.Builder(LoginActivity.this).setTitle("你的工作组禁止你使用，是否退出该工作组？")
										.setNegativeButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												ExitGroup();
											}
										}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
											
											}
										}).show();
							} else {
								// With an empty admin field and isadmin "1", the user's own name
								// becomes the admin string, so GetRoomList below asks for this
								// user's rooms.
								if ("".equals(jsonObject.getString("admin"))) {
									if ("1".equals(jsonObject.getString("isadmin"))) {
										userdata.setUserIsAdmin(true);
										userdata.setUserAdminString(userEditText.getText().toString());
									} else {
										// Non-admins with no admin still get company info fetched.
										// The pass-group flag set just after is replaced by the
										// pass/isadmin check below.
										userdata.setUserIsAdmin(false);
										getCompanyInfo();
									}
									userdata.setUserPassGroup(true);
								} else {
									if ("1".equals(jsonObject.getString("isadmin"))) {
										userdata.setUserIsAdmin(true);
									} else {
										userdata.setUserIsAdmin(false);
									}
									getCompanyInfo();
								}

								// Admins and approved members go to the index; everyone else to the account tab
								if ("1".equals(jsonObject.getString("pass")) | "1".equals(jsonObject.getString("isadmin"))) {
									userdata.setUserPassGroup(true);
									GetRoomList(userdata.getUserAdminString());
									startActivity(new Intent(getApplicationContext(), IndexActivity.class));
									finish();
								} else {
									userdata.setUserPassGroup(false);
									startActivity(new Intent(getApplicationContext(), Tab_myActivity.class));
									finish();

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(LoginActivity.this, restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached when the worker thread threw, whether from the request itself or from
			// logging a null field.
			case 2:
				stopProgressDialog();
				Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void Getlogin() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// The message comes from handler, so sending it delivers handleMessage on the main
				// thread, not on this worker thread.
				Message msg = handler.obtainMessage();
				try {
					userdata.setUserString(userEditText.getText().toString());
					restJsonBean = HttpPostconn.Getlogin(userEditText.getText().toString(),
							passwordEditText.getText().toString());

					// These logs dereference list, message and code, so a null in any of them
					// turns a returned response into the what=2 failure path.
					MyLog.i("log", restJsonBean.getList().toString());
					MyLog.i("log2", restJsonBean.getMessage().toString());
					MyLog.i("log3", restJsonBean.getCode().toString());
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
	final Handler InfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only the nickname is applied, replacing the company name set from the login
				// response; no progress dialog is involved.
				if (InfoBean.getCode().equals("1")) {
					if (!"".equals(InfoBean.getList())) {
						try {
							JSONObject jsonObject = new JSONObject(InfoBean.getList());

						userdata.setUserCompany(jsonObject.getString("nickname"));
							MyLog.i("hello", jsonObject.getString("nickname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	/**
	 * Fetches company info with no arguments and reports through InfoHandler.
	 */
	private void getCompanyInfo() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = InfoHandler.obtainMessage();
				try {
					InfoBean = HttpPostconn.HttpGetCompanyInfo();
					MyLog.i("log", InfoBean.getList().toString());
					MyLog.i("log2", InfoBean.getMessage().toString());
					MyLog.i("log3", InfoBean.getCode().toString());
					msg.what = 1;
					InfoHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					InfoHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	final Handler roomHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				if (roomJsonBean.getCode().equals("1")) {
					if (!roomJsonBean.getList().equals("")) {

						// Cleared before parsing so a repeated response replaces the rooms instead
						// of appending; a JSON error partway leaves a partial list and skips
						// setGlobDataRoomList.
						roomItemlist.clear();
						try {
							JSONArray jsonArray = new JSONArray(roomJsonBean.getList());
							int count = jsonArray.length();

							MyLog.i("list", "count" + count);
							// For example, a three-element array yields three maps, each copying
							// id, roomname and remark from its element.
							for (int i = 0; i < count; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", jsonArray.optJSONObject(i).getString("id"));
								map.put("roomname", jsonArray.optJSONObject(i).getString("roomname"));
								map.put("remark", jsonArray.optJSONObject(i).getString("remark"));
								roomItemlist.add(map);
							}
							userdata.setGlobDataRoomList(roomItemlist);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, roomJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Fetches the rooms for the given admin string and reports through roomHandler.
	 */
	private void GetRoomList(String strUser) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Message msg = roomHandler.obtainMessage();
				try {
					roomJsonBean = HttpPostconn.HttpGetRoomList(strUser);
					MyLog.i("log", roomJsonBean.getList().toString());
					MyLog.i("log2", roomJsonBean.getMessage().toString());
					MyLog.i("log3", roomJsonBean.getCode().toString());
					msg.what = 1;
					roomHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					roomHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Both result codes show the server's message; the user stays on this screen either way.
	 */
	@SuppressLint("HandlerLeak")
	Handler exitGroupHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				if (restJsonBean.getCode().equals("1")) {
					Toast.makeText(getApplicationContext(), restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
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
	 * The dialog opens before the thread starts; the result replaces restJsonBean, which
	 * exitGroupHandler then reads.
	 */
	private void ExitGroup() {
		startProgressDialog("正在提交..");

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Message msg = exitGroupHandler.obtainMessage();
				try {
					restJsonBean = HttpPostconn.HttpExitGroup();
					MyLog.i("restjson", restJsonBean.toString());
					msg.what = 1;
					exitGroupHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					exitGroupHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * The title is applied only when a new dialog is built; if one already exists, the title
	 * argument is ignored and that dialog is shown again.
	 */
	public void startProgressDialog(String title) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}

		progressDialog.show();

	}

	/**
	 * 停止效果
	 */
	public void stopProgressDialog() {
		// Does nothing when no dialog exists, so handlers can call it whether or not a dialog was
		// started.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// The back key goes to the home screen instead of closing the login screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		// Finds the current default home activity. Back launches it and returns true, so this
		// activity stays unfinished underneath; other keys use the default handling.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so the home activity starts in its own task; a missing activity
	 * or a permission error shows a short toast instead of throwing.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}

	}
}
