/*
 * Shows the VIP user list and lets the user add, edit or delete entries. getVipUserList fetches
 * the list on a worker thread, and handler parses the reply on the UI thread into vipUserList, a
 * list of maps keyed "id", "username" and "userno" that backs the adapter. A long press saves the
 * row's id and position. The popup's edit button then opens VIPAddUserActivity with that row's
 * values, and its delete button asks for confirmation and calls DelVipUser, whose delhandler
 * reloads the list on success. The title bar button opens VIPAddUserActivity in add mode, and a
 * result code of 1 from either launch triggers a reload.
 */
package com.peldatix.foodmenu.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.BaseActivity;
import com.peldatix.foodmenu.activity.LogPopupWindow;
import com.peldatix.foodmenu.adapter.VipUserAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.widget.pullrefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * VIP用户设置界面
 * @see VIPAddUserActivity.java
 */
public class VIPUserSettingActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {
    private PullToRefreshLayout ptrl;
    private ListView viplistView;
    private RestJsonBean restJsonBean;
    private VipUserAdapter vipAdapter;
    private TextView topText;
    private Button topleftbutton;
    /**
     * Rows of the current list; long-press positions index into it, so it must match what the
     * adapter shows.
     */
    private List<Map<String, Object>> vipUserList = new ArrayList<Map<String, Object>>();
    private String typeString;
    /**
     * Id of the row last long-pressed, sent with edit and delete requests.
     */
    private String vipUserId;
    /**
     * Position of the row last long-pressed, used by the edit action to read that row's name and
     * phone.
     */
    public Integer selectedPosition;
    /**
     * Reply to a delete request, kept apart from restJsonBean so a list fetch running at the same
     * time does not replace it before delhandler reads it.
     */
    private RestJsonBean delItemBean;
    /**
     * Filled by ViewUtils.inject in onCreate; made visible whenever there are no rows to display.
     */
    @ViewInject(R.id.vip_record_load_result)
    private TextView nodataTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_user);
        ViewUtils.inject(this);
        viplistView = (ListView) findViewById(R.id.vip_list_view);
        topText = (TextView) findViewById(R.id.aboutPageTitleText);
        topleftbutton = (Button) findViewById(R.id.ab_title_Button);
        topleftbutton.setVisibility(View.GONE);
        topText.setText("VIP用户设置");
        topleftbutton.setVisibility(View.VISIBLE);
        ptrl = (PullToRefreshLayout) findViewById(R.id.vip_refreshable_scrollview);

        ptrl.setOnRefreshListener(this);

        viplistView.setOnItemLongClickListener(this);

        topleftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode sends type "0" with a placeholder id of "0". Request code 0 is used for
                // both add and edit launches, and onActivityResult ignores it.
                Intent intent = new Intent(VIPUserSettingActivity.this, VIPAddUserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "0");
                bundle.putString("id", "0");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });

        // Initial load; the list stays empty until handler receives the reply.
        getVipUserList();
    }

    public void onBackBtnClick(View view) {
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1, which VIPAddUserActivity sets after the server accepts the change, reloads
        // the list. Backing out returns a different code and leaves the list as it is.
        if (resultCode == 1) {
            getVipUserList();

        }
    }

    private void getVipUserList() {
        new Thread(new Runnable() {
            public void run() {
                // The message comes from handler, so the reply is handled on the UI thread even
                // though the request runs here.
                Looper.prepare();
                Message msg = handler.obtainMessage();
                try {

                    restJsonBean = HttpPostconn.HttpGetVipUserList();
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
     * Bound to the UI thread's looper. Message 1 means a reply arrived and 2 means the request
     * threw; both first end the pull-to-refresh animation with refreshFinish(0).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ptrl.refreshFinish(0);
                    // A code other than "1", or a list field equal to "", leaves the current rows
                    // and views untouched.
                    if (restJsonBean.getCode().equals("1")) {
                        if(!restJsonBean.getList().equals("")){
                            // Cleared before parsing: if parsing fails partway, vipUserList holds only
                            // the rows parsed so far, so the list view is emptied as well.
                            vipUserList.clear();
                            try {
                                JSONArray jsonArray = new JSONArray(restJsonBean.getList());
                                int count = jsonArray.length();
                                MyLog.i("list","count"+count);
                                for (int i = 0; i < count; i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // getString throws JSONException when a key is missing, and
                                    // the catch below turns that into an empty list view with the
                                    // no-data text.
                                    map.put("id", jsonArray.optJSONObject(i).getString("id"));
                                    map.put("username", jsonArray.optJSONObject(i).getString("username"));
                                    map.put("userno", jsonArray.optJSONObject(i).getString("userno"));
                                    vipUserList.add(map);
                                }
                                // Example: a reply list of "[]" gives count 0, so the adapter is
                                // removed and the no-data text shown. A list with one object
                                // yields one map and a new adapter over vipUserList.
                                if (vipUserList.size() != 0) {
                                    vipAdapter = new VipUserAdapter(VIPUserSettingActivity.this, vipUserList);
                                    viplistView.setAdapter(vipAdapter);
                                    nodataTextView.setVisibility(View.GONE);
                                } else {
                                    viplistView.setAdapter(null);
                                    nodataTextView.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                viplistView.setAdapter(null);
                                nodataTextView.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                    break;
                case 2:
                    ptrl.refreshFinish(0);
                    // After a failed request only the no-data text changes; the list view keeps
                    // whatever adapter it had.
                    nodataTextView.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };
    /**
     * A new popup is made on each long press, and itemsOnClick dismisses it before acting.
     */
    LogPopupWindow menuWindow;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        menuWindow = new LogPopupWindow(VIPUserSettingActivity.this, itemsOnClick);
        // The row's id and position are saved here because the popup's click handler gets only the
        // button view, not the row.
        vipUserId = vipUserList.get(position).get("id").toString();
        selectedPosition = position;
        menuWindow.showAtLocation(findViewById(R.id.vip_list_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        MyLog.i("1111", vipUserList.get(position).get("id").toString());
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {

            menuWindow.dismiss();
            Intent intent;
            switch (v.getId()) {
                // 修改
                case R.id.logbt1:
                    intent = new Intent();
                    intent.setClass(VIPUserSettingActivity.this, VIPAddUserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("id", vipUserId);
                    bundle.putString("username", vipUserList.get(selectedPosition).get("username").toString());
                    bundle.putString("userno", vipUserList.get(selectedPosition).get("userno").toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.logbt2:  // 删除

                    // Only the button labelled as the confirmation, set as the negative button,
                    // starts the delete; the other button just closes the dialog.
                    new AlertDialog.Builder(VIPUserSettingActivity.this)
                            .setTitle("确定删除该VIP用户吗？")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            DelVipUser();
                                        }
                                    })
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                            .show();

                    break;
                default:
                    break;
            }
        }

    };

    private void DelVipUser() {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Message msg = delhandler.obtainMessage();
                try {

                    // Sends the id saved by the last long press.
                    delItemBean = HttpPostconn.HttpDelVipUser(vipUserId);
                    msg.what = 1;
                    delhandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    delhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler delhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // With the constant first, a null code counts as failure instead of throwing.
                    if ("1".equals(delItemBean.getCode())) {
                        typeString = "1";
                        // Reloads by calling onRefresh directly, the same path a pull-down gesture
                        // takes.
                        onRefresh(ptrl);
                        Toast.makeText(VIPUserSettingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VIPUserSettingActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(VIPUserSettingActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getVipUserList();
        // getVipUserList only starts a thread, so this checks the rows from before the reload;
        // handler sets the no-data text again once the reply arrives.
        if(vipUserList.size()>0){
            nodataTextView.setVisibility(View.GONE);
        }else {
            nodataTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // There is no paging: a pull-up is ended at once with argument 0 and loads nothing.
        ptrl.loadmoreFinish(0);
    }
}
