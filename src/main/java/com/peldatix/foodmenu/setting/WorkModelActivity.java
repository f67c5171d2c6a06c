/*
 * Lets the user switch between fixed meal selection mode and ordering service mode with a slide
 * switch, and in fixed mode pick a room from a list loaded from the server. onCreate shows the
 * stored mode and starts the room fetch on a worker thread; the result reaches roomHandler on the
 * main thread and fills roomNames for the picker. Commit sends the mode flag and room text on
 * another worker thread, and handler stores both in userdata only when the server answers with
 * code "1", then closes the screen. The workers write restJsonBean and roomJsonBean before posting
 * a message, and each handler reads that bean only after its message arrives.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.CustomProgressDialog;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.widget.SlipButton;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkModelActivity extends Activity implements View.OnClickListener{

	private SlipButton mSlpButton;
	private LinearLayout lay_workModel,lay_message;
	private TextView topText;
	private Button topleftbutton;
	private Button commitButton;
	private TextView roomNameText;
	private TextView showText;
	private RestJsonBean restJsonBean;
	private RestJsonBean roomJsonBean;
	/**
	 * Pending mode choice: it starts from the stored mode, follows the switch, and reaches
	 * userdata only after a successful save.
	 */
	private Boolean b_CheckState;
	/**
	 * Room names for the picker; null until the room list has been parsed.
	 */
	private String[] roomNames;
	/**
	 * One dialog shared by both requests; it is non-null only while shown, since
	 * stopProgressDialog clears it.
	 */
	protected CustomProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workmodel);
		ViewUtils.inject(this);
		topText = (TextView)findViewById(R.id.aboutPageTitleText);
		topleftbutton = (Button)findViewById(R.id.ab_title_Button);
		mSlpButton = (SlipButton)findViewById(R.id.slip_work_model);
		lay_workModel = (LinearLayout)findViewById(R.id.workmodel_lay);
		lay_message = (LinearLayout)findViewById(R.id.workmodel_message_lay);
		commitButton = (Button)findViewById(R.id.workmodel_save_button);
		roomNameText = (TextView)findViewById(R.id.workmode_room);
		showText = (TextView) findViewById(R.id.workmodel_show_text);
		topText.setText("工作模式设置");
		topleftbutton.setVisibility(View.GONE);
		lay_workModel.setOnClickListener(this);
		roomNameText.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		b_CheckState = userdata.getWorkModel();
		// The switch position, mode label and room panels follow the stored mode; the switch
		// listener below repeats the same two branches for later toggles.
		if(!userdata.getWorkModel()){
			mSlpButton.setCheck(false);
			showText.setText("点菜服务模式");
			lay_workModel.setVisibility(View.GONE);
			lay_message.setVisibility(View.GONE);
		}else{
			mSlpButton.setCheck(true);
			showText.setText("固定选餐模式");
			lay_workModel.setVisibility(View.VISIBLE);
			lay_message.setVisibility(View.VISIBLE);
		}
		roomNameText.setText(userdata.getFixRoomString());
		// Starts the room list fetch, which shows the progress dialog; until it returns,
		// roomNames stays null.
		GetRoomList();
		mSlpButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					showText.setText("固定选餐模式");
					lay_workModel.setVisibility(View.VISIBLE);
					lay_message.setVisibility(View.VISIBLE);
				} else {
					showText.setText("点菜服务模式");
					lay_workModel.setVisibility(View.GONE);
					lay_message.setVisibility(View.GONE);
				}
				// Only the pending choice changes here; nothing is saved until a commit succeeds.
				b_CheckState = CheckState;
			}
		});
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// Code "1" is success, so both the mode and the shown room text are persisted; a
				// refused save leaves the stored settings untouched.
				if(restJsonBean.getCode().equals("1")){
					Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
					userdata.setWorkModel(b_CheckState);
					userdata.setFixRoomString(roomNameText.getText().toString());
					finish();
				}else{
					Toast.makeText(getApplicationContext(),
							restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	final Handler roomHandler = new Handler() {

		@SuppressLint("HandlerLeak") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				if(roomJsonBean.getCode().equals("1")){
					// An empty list string leaves roomNames as it was, so the picker may have
					// no items.
					if(!roomJsonBean.getList().equals("")){
						try {
							// The list is a JSON array of objects with a "roomname" field, e.g.
							// [{"roomname":"A1"},{"roomname":"B2"}] gives {"A1","B2"}; if a
							// JSONException stops the loop early, the later slots stay null.
							JSONArray jsonArray = new JSONArray(roomJsonBean.getList());
							int count = jsonArray.length(); //获取JSONArray长度（数量）
							roomNames = new String[count];
							int n;
							for(n=0;n<count;n++){
								//再使用optJSONObject方法根据索引n来获取到具体的某一个JSONObject对象
								roomNames[n] = jsonArray.optJSONObject(n).getString("roomname");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), roomJsonBean.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		if(v==roomNameText){
			showRoomPicker();
		}
		if(commitButton==v){
			// In fixed mode an empty room is refused; in the other mode the room text is sent
			// whatever it holds, even when it is empty.
			if(b_CheckState){
				if("".equals(roomNameText.getText().toString())){
					Toast.makeText(getApplicationContext(), "请选择固定的房台号！", Toast.LENGTH_SHORT).show();
				}else{
					setWorkModel();
				}
			}else{
				setWorkModel();
			}
			
		}
	}
	/**
	 * Sends "1" for fixed mode or "0" otherwise, together with the room text; the response goes to
	 * restJsonBean before what 1 is posted, and any exception posts what 2 instead.
	 */
	private void setWorkModel(){
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				String strModel;
				try {
					if(b_CheckState){
						strModel = "1";
					}else{
						strModel = "0";
					}
					restJsonBean = HttpPostconn.HttpSetWorkModel(roomNameText.getText().toString(),strModel);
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
	/**
	 * Shows the progress dialog, then fetches rooms for the stored admin string on a worker thread
	 * and reports through roomHandler.
	 */
	private void GetRoomList(){
		
		startProgressDialog("更新信息..");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Message msg = roomHandler.obtainMessage();
				try {
					roomJsonBean = HttpPostconn.HttpGetRoomList(userdata.getUserAdminString());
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
	 * Lists roomNames as it stands at the moment of the click; choosing an item only sets the room
	 * text, which is saved on commit.
	 */
	private void showRoomPicker() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setTitle("请选择房间号");
		localBuilder.setItems(roomNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which){
						roomNameText.setText(roomNames[which]);
					}
				});

		localBuilder.create().show();
	}
	public void onBackBtnClick(View view) {
		finish();
	}
	/**
	 * Reuses a dialog that is already showing, so the message only takes effect when a new dialog
	 * is created.
	 */
	public void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next start create a fresh dialog with its own message.
			progressDialog = null;
		}
	}
}
