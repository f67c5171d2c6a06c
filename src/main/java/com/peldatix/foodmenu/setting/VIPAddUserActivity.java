/*
 * Lets the user create a VIP user or change an existing one, depending on the "type" extra from
 * the launching screen ("0" to add; "1" to edit, with "username" and "userno" filling the form).
 * The commit button checks the name and phone fields. It then has addVipUser or editVIPUser send
 * the form on a worker thread, store the server reply in restJsonBean and post message 1 or 2 to
 * handler, which runs on the UI thread. On a reply code of "1" the screen finishes with result
 * code 1, which VIPUserSettingActivity takes as its signal to reload the list.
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
import com.peldatix.foodmenu.utils.StringUtils;

/**
 * 添加或修改VIP用户
 * @see VIPUserSettingActivity.java
 */
public class VIPAddUserActivity extends BaseActivity{

    private TextView topText;
    private Button abtitlebtn;
    private Button commitButton;
    private EditText vipUserNameText;
    private EditText vipPhoneText;
    /**
     * Copy of the "type" extra, read again at commit time to choose between addVipUser and
     * editVIPUser.
     */
    private String typeString;
    /**
     * Server id of the record being edited; only editVIPUser sends it, and add launches pass "0".
     */
    private String vipUserId;
    /**
     * Reply to the last add or edit request, written by the worker thread before it sends message
     * 1. A request that throws leaves the previous value here, which is why case 2 never reads it.
     */
    private RestJsonBean restJsonBean;
    protected CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_add);
        ViewUtils.inject(this);
        topText = (TextView) findViewById(R.id.aboutPageTitleText);
        abtitlebtn = (Button) findViewById(R.id.ab_title_Button);
        commitButton = (Button) findViewById(R.id.vip_add_act_button);
        vipUserNameText = (EditText) findViewById(R.id.vip_add_name_text);
        vipPhoneText = (EditText) findViewById(R.id.vip_add_remark_text);
        // getExtras returns null for an intent without extras, so this screen must be started with
        // at least the "type" and "id" extras, as VIPUserSettingActivity does.
        Bundle bundle = this.getIntent().getExtras();
        typeString = bundle.getString("type");
        vipUserId =bundle.getString("id");
        // 0 添加   1 修改
        if("0".equals(typeString)){
            topText.setText("添加VIP用户信息");
            abtitlebtn.setVisibility(View.GONE);
        }
        if("1".equals(typeString)){

            topText.setText("修改VIP用户信息");
            abtitlebtn.setVisibility(View.GONE);
            vipUserNameText.setText( bundle.getString("username"));
            vipPhoneText.setText( bundle.getString("userno"));
        }


        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked only once the name is non-empty, so at most one field shows
                // an error at a time.
                if("".equals(vipUserNameText.getText().toString())){
                    vipUserNameText.setError("请输入会员名");
                    vipUserNameText.requestFocus();
                }else {
                    if(StringUtils.isTelphone(vipPhoneText.getText().toString())){
                        // Anything other than "0" is sent as an edit, so an unknown type edits the
                        // user with id vipUserId.
                        if("0".equals(typeString)){
                            addVipUser();
                        }else {
                            editVIPUser();
                        }
                    }else {
                        vipPhoneText.setError("请输入正确的手机号");
                    }
                }
            }
        });
    }
    private void addVipUser(){
        new Thread(new Runnable() {
            public void run() {
                // The reply still reaches the UI thread, because the message comes from handler,
                // which was created on the UI thread.
                Looper.prepare();
                Message msg = handler.obtainMessage();
                try {

                    // The result is stored before sendMessage, so handler finds it in place when
                    // message 1 arrives.
                    restJsonBean = HttpPostconn.HttpAddVipUser(vipUserNameText.getText().toString(), vipPhoneText.getText().toString());
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // Any exception thrown by the request becomes message 2, shown as a
                    // connection-failure toast.
                    e.printStackTrace();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the UI thread's looper; both request methods report here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    // Only a code of "1" counts as success; any other code shows the server's own
                    // message and leaves the form open for another try.
                    if (restJsonBean.getCode().equals("1")) {
                        Toast.makeText(VIPAddUserActivity.this,"成功",Toast.LENGTH_SHORT).show();
                        // Result code 1 makes VIPUserSettingActivity.onActivityResult reload its
                        // list; that method checks only the code.
                        setResult(1, getIntent());
                        finish();
                    } else {
                        Toast.makeText(VIPAddUserActivity.this, restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(VIPAddUserActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    // 修改VIP用户
    private void editVIPUser(){
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Message msg = handler.obtainMessage();
                try {

                    // Same flow as addVipUser, except vipUserId goes with the request so the
                    // server knows which record to change.
                    restJsonBean = HttpPostconn.HttpEditVipUser(vipUserId, vipUserNameText.getText().toString(), vipPhoneText.getText().toString());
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
    public void onBackBtnClick(View view){
        finish();
    }

    /**
     * An existing dialog is reused as is, so the title applies only when a new dialog is created.
     */
    public void startProgressDialog(String title){
        if (progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(title);
        }

        progressDialog.show();
    }

    /**
     * Does nothing when there is no dialog; clearing the field makes the next startProgressDialog
     * build a new one.
     */
    public void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
