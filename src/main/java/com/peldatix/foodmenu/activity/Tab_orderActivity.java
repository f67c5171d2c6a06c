/*
 * Shows the restaurant's orders on two swipeable pages: current orders (fetched with
 * Getorderhead("0")) and past orders (fetched with Getorderhead("1")). Each fetch runs on a new
 * worker thread, stores the reply in a field and posts what=1 (reply received) or what=2
 * (exception) to a Handler built on the main thread; that handler parses the JSON rows into maps
 * and rebinds the list. A long-press on a current order records that row's bill numbers, position
 * and table, then opens a popup offering copy, switch table or delete. Copy and switch may pass
 * through a password screen, then a table picker, a confirm dialog and an HTTP call, with the
 * results returned via onActivityResult. Every successful copy, switch or delete, and every
 * successful current-order load, rebuilds the pager from newlist.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.NewOrderAdapter;
import com.peldatix.foodmenu.adapter.OldOrderAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// 订单列表
@SuppressLint("Registered")
public class Tab_orderActivity extends Activity {
    /**
     * Static so RefreshData can reach the injected views without an instance; ViewUtils.inject
     * fills it on each onCreate, so it holds the most recently created activity's button.
     */
    @ViewInject(R.id.xxradio1)
    private static RadioButton rb1;
    /**
     * Hidden in onCreate; its click listener is still what RefreshData fires through performClick.
     */
    @ViewInject(R.id.top_bt_Button)
    private static Button topButton;
    @ViewInject(R.id.xxradio2)
    private RadioButton rb2;
    @ViewInject(R.id.top_bt_textView)
    private TextView topView;

    private ViewPager myViewPager;
    private List<View> list;
    private View newInflaterview;
    private View oldInflaterview;
    private ListView newOrderView;
    private ListView oldOrderView;
    private String fidString;
    private Handler handler = new Handler();
    /**
     * Bill number of the last long-pressed current order; switch and delete always send it, and
     * copy sends it when strmBillno is empty.
     */
    private String strOrderNo;
    /**
     * The long-pressed row's "mbillno"; copy prefers it over strOrderNo when it is not empty.
     */
    private String strmBillno;
    /**
     * Index into newlist as it stood at the last long-press, and that row's table, which the copy
     * and switch dialogs show after the list may have been reloaded.
     */
    private int longPressedPosition;
    private String strTableNum;
    /**
     * Only the value "1" makes a successful current-order load call IndexActivity.setOrderRed;
     * every successful load resets it to "00", and the refresh button sets "13", which never
     * matches.
     */
    private String redString = "00";

    private NewOrderAdapter newListAdapter;
    private OldOrderAdapter oldListAdapter;

    /**
     * One dialog shared by every request; start creates it only when null, and stop dismisses it
     * and nulls it, so a single reply closes it even if other requests are still running.
     */
    protected CustomProgressDialog progressDialog = null;

    private RestJsonBean newJsonBean;
    private RestJsonBean oldJsonBean;
    /**
     * Holds the copy reply between the worker thread and copyhandler.
     */
    private RestJsonBean copyBean;
    /**
     * Written by both the switch and the delete worker and read by both their handlers, so those
     * two requests share this one slot.
     */
    private RestJsonBean switchBean;
    /**
     * Rows of current orders, one map per order keyed by the JSON field names; cleared and
     * refilled by newhandler and read by the list adapter and the long-press menu.
     */
    private List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> oldlist = new ArrayList<Map<String, Object>>();

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_order);
        // The load is asynchronous: its reply reaches newhandler only after onCreate returns, by
        // which time the views below have been injected.
        startProgressDialog("正在加载");
        Getneworderhead();
        // Must run before topView, rb1, rb2 and topButton are used below, since they are null
        // until injected.
        ViewUtils.inject(this);
        topView.setText("订单管理");
        myViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // With the button gone, a refresh can only come from RefreshData calling performClick.
        topButton.setVisibility(View.GONE); // 刷新

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(0);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(1);
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "13" differs from "1", so a refresh through this button reloads the list without
                // calling IndexActivity.setOrderRed.
                redString = "13";
                Getneworderhead();
            }
        });
    }

    /**
     * Reloads current orders in whichever instance last injected the static topButton, by
     * simulating its click.
     */
    public static void RefreshData() {
        topButton.performClick();
    }

    public void onResume() {
        super.onResume();
        // Runs after onCreate on first start too, so opening the screen starts two current-order
        // loads; each reply rebuilds the pager.
        Getneworderhead();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity goes, so it does not outlive the
        // activity window.
        stopProgressDialog();
    }

    /**
     * Called after every successful current-order load: inflates two fresh page views, installs a
     * new adapter and checks rb1; installing the new adapter returns the pager to the first page.
     */
    @SuppressWarnings("deprecation")
    private void initViewPager() {
        myViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        list = new ArrayList<View>();
        rb1.setChecked(true);
        LayoutInflater inflater = getLayoutInflater();
        newInflaterview = inflater.inflate(R.layout.new_order_list, null);
        oldInflaterview = inflater.inflate(R.layout.old_order_list, null);

        list.add(newInflaterview);
        list.add(oldInflaterview);
        myViewPager.setAdapter(new OrderPagerAdapter(list));
        // Selecting a page loads its data: page 0 reloads current orders, which calls
        // initViewPager again, while page 1 fetches past orders. The radio buttons reach here
        // through setCurrentItem.
        myViewPager.setOnPageChangeListener(new MyPagerChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        Getneworderhead();
                        rb2.setChecked(false);
                        rb1.setChecked(true);
                        break;
                    case 1:
                        Getoldorderhead();
                        rb1.setChecked(false);
                        rb2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 选桌回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Code 1 means "go on to table selection", either
        // from the password screen or from a direct call with null data. Codes 2 and 3 carry the
        // chosen table in data and lead to the copy and switch confirms.
        switch (resultCode) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(Tab_orderActivity.this, SelectTableActivity.class);
                Bundle bundle = new Bundle();
                // The same request codes are reused through both steps: 1 marks a copy and 2 a
                // switch, both for the password screen and for SelectTableActivity.
                if (requestCode == 1) {
                    bundle.putString("req", "copy");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (requestCode == 2) {
                    bundle.putString("req", "switch");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                break;
            case 2: {
                // Only cases 2 and 3 read data, which is why the direct calls with resultCode 1
                // may pass null.
                Bundle bundle1 = data.getExtras();
                final String selectTableName = bundle1.getString("tablenum");
                // The source table is the long-pressed row's.
                new AlertDialog.Builder(Tab_orderActivity.this).setTitle("确定复制订单").setMessage("复制：" + strTableNum + " 订单到 ：" + selectTableName + " ?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        commitCopyOrder(selectTableName);
                    }
                }).show();
                break;
            }
            case 3: {
                Bundle bundle1 = data.getExtras();
                final String selectTableName = bundle1.getString("tablenum");
                new AlertDialog.Builder(Tab_orderActivity.this).setTitle("确定换台").setMessage("将：" + strTableNum + " 换到 ：" + selectTableName + " ?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        commitSwitchOrder(selectTableName);
                    }
                }).show();
                break;
            }
            default:
                break;
        }
    }

    // 提交数据
    private void commitCopyOrder(final String stablenum) {
        startProgressDialog("正在提交..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // copyhandler was built during construction on the main thread, so the message is
                // handled there, where the toasts and list updates must run.
                Message msg = copyhandler.obtainMessage();
                try {
                    // Sends mbillno when the long-pressed row has one, otherwise its billno; for
                    // example billno "A1" with mbillno "" copies "A1".
                    if (strmBillno.equals("")) copyBean = HttpPostconn.HttpCopyOrder(strOrderNo, stablenum);
                    else copyBean = HttpPostconn.HttpCopyOrder(strmBillno, stablenum);
                    msg.what = 1;
                    copyhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    copyhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    final Handler copyhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    // Only code "1" counts as success; any other code closes the dialog without a
                    // message or a reload.
                    if (copyBean.getCode().equals("1")) {
                        Toast.makeText(Tab_orderActivity.this,
                                "复制成功", Toast.LENGTH_SHORT).show();
                        Getneworderhead();
                    }
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(Tab_orderActivity.this,
                            "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 提交数据
    private void commitSwitchOrder(final String stablenum) {
        startProgressDialog("正在提交..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Message msg = switchhandler.obtainMessage();
                try {
                    switchBean = HttpPostconn.HttpSwitchTable(strOrderNo, stablenum);
                    msg.what = 1;
                    switchhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    switchhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    final Handler switchhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    // Reads switchBean, which commitDeleteOrder also writes.
                    if (switchBean.getCode().equals("1")) {
                        Toast.makeText(Tab_orderActivity.this,
                                "换台成功", Toast.LENGTH_SHORT).show();
                        Getneworderhead();
                    }
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(Tab_orderActivity.this,
                            "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 提交数据
    private void commitDeleteOrder() {
        startProgressDialog("正在提交..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Message msg = delhandler.obtainMessage();
                try {
                    switchBean = HttpPostconn.HttpDeleteOrder(strOrderNo);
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

    final Handler delhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    if (switchBean.getCode().equals("1")) {
                        Toast.makeText(Tab_orderActivity.this,
                                "删除成功", Toast.LENGTH_SHORT).show();
                        Getneworderhead();
                    }
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(Tab_orderActivity.this,
                            "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 定义一个Adpter
    class OrderPagerAdapter extends PagerAdapter {
        public List<View> mListViews;
        /**
         * Replaced on every long-press; itemsOnClick dismisses whichever popup was shown last.
         */
        CopyPopupWindow menuWindow;

        public OrderPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        /**
         * Runs for each page but binds the current-order list every time. The list is looked up
         * through the activity, which finds it because the page view has just been added to the
         * attached pager.
         */
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            // When newlist is empty the list's adapter is cleared, so rows from an earlier load
            // disappear.
            if (newlist.size() > 0) {
                newOrderView = (ListView) findViewById(R.id.neworderlistView);
                newListAdapter = new NewOrderAdapter(Tab_orderActivity.this, newlist);
                newOrderView.setAdapter(newListAdapter);
                newOrderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the order detail with type "1" and every field of the tapped row.
                        // The past-order list sends type "00" and no mbillno.
                        fidString = newlist.get(position).get("id").toString();
                        Intent intent = new Intent();
                        intent.setClass(Tab_orderActivity.this, OrderShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        bundle.putString("id", fidString);
                        bundle.putString("billno", newlist.get(position).get("billno").toString());
                        bundle.putString("mbillno", newlist.get(position).get("mbillno").toString());
                        bundle.putString("userno", newlist.get(position).get("userno").toString());
                        bundle.putString("username", newlist.get(position).get("username").toString());
                        bundle.putString("tablenum", newlist.get(position).get("tablenum").toString());
                        bundle.putString("qty", newlist.get(position).get("qty").toString());
                        bundle.putString("amount", newlist.get(position).get("amount").toString());
                        bundle.putString("billdate", newlist.get(position).get("billdate").toString());
                        bundle.putString("paid", newlist.get(position).get("paid").toString()); // 付款类型
                        bundle.putString("dib", newlist.get(position).get("dib").toString());
                        bundle.putString("print", newlist.get(position).get("print").toString()); // 是否允许打印
                        bundle.putString("printed", newlist.get(position).get("printed").toString()); // 已经打印过

                        bundle.putString("status", newlist.get(position).get("status").toString());
                        bundle.putString("remark", newlist.get(position).get("remark").toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                newOrderView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Records the row's bill numbers, position and table before the popup
                        // appears, because its buttons act on these fields rather than on the row
                        // itself.
                        menuWindow = new CopyPopupWindow(Tab_orderActivity.this, itemsOnClick);
                        strOrderNo = newlist.get(position).get("billno").toString();
                        strmBillno = newlist.get(position).get("mbillno").toString();
                        longPressedPosition = position;
                        strTableNum = newlist.get(position).get("tablenum").toString();
                        menuWindow.showAtLocation(findViewById(R.id.neworderlistView),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // Returning true consumes the long-press, so the row's normal click does
                        // not also open the detail screen.
                        return true;
                    }
                });
            } else {
                newOrderView = (ListView) findViewById(R.id.neworderlistView);
                newOrderView.setAdapter(null);
            }
            return mListViews.get(position);
        }

        /**
         * 弹出菜单点击事件
         */
        private View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                // An empty stored password skips the password screen. onActivityResult is then
                // called directly with resultCode 1, the same code that leads on to table
                // selection.
                String pwd = SharedPreferencesLottery.getString(
                        getApplicationContext(), "drawpassword", "");
                switch (v.getId()) {
                    // Copy is offered for any status; switch and delete below refuse orders whose
                    // status is "2".
                    case R.id.logbt1:
                        if (pwd.length() == 0) onActivityResult(1, 1, null);
                        else {
                            Intent intent = new Intent();
                            intent.setClass(Tab_orderActivity.this, DrawPassWordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("str1", "1222");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    case R.id.logbt2:
                        // Status "2" is rejected with a toast saying cashiered orders do not
                        // support this; any other status proceeds toward table selection.
                        if(!"2".equals(newlist.get(longPressedPosition).get("status").toString())) {
                            if (pwd.length() == 0) onActivityResult(2, 1, null);
                            else {
                                Intent intent = new Intent();
                                intent.setClass(Tab_orderActivity.this, DrawPassWordActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("str1", "1222");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 2);
                            }
                        } else Toast.makeText(getApplicationContext(), "已收银订单不支持此操作！", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.logbt3:
                        // The delete confirm takes the table name straight from newlist at the
                        // stored position, not from strTableNum.
                        if(!"2".equals(newlist.get(longPressedPosition).get("status").toString())) {
                            new AlertDialog.Builder(Tab_orderActivity.this).setTitle("确定删除订单").setMessage("删除：" + newlist.get(longPressedPosition).get("tablenum").toString() + " 订单数据 ?")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    commitDeleteOrder();
                                }
                            }).show();
                        } else Toast.makeText(getApplicationContext(), "已收银订单不支持此操作！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public int getCount() {
            // Always two pages: the current list and the past list.
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so a page matches only its own view,
            // by identity.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state; restoreState ignores what it is given.
            return null;
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    // 定义一个Change监听器
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
        }
    }

    // 定义一个任务
    private void Getneworderhead() {
        startProgressDialog("正在加载");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Message msg = newhandler.obtainMessage();
                try {
                    // "0" asks for current orders, while Getoldorderhead passes "1" for past ones.
                    newJsonBean = HttpPostconn.Getorderhead("0");
                    msg.what = 1;
                    newhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    newhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    final Handler newhandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    // Code "1" with a non-empty list string is parsed; any other code, or an empty
                    // list, clears newlist, so the pager then shows an empty current-order list.
                    if (newJsonBean.getCode().equals("1")) {
                        if (!newJsonBean.getList().equals("")) {
                            newlist.clear();
                            JSONArray jArray = null;
                            try {
                                // Rows are added one at a time, so a JSONException stops parsing
                                // midway and keeps the rows already read: with three rows where
                                // the second lacks "remark", newlist holds only the first.
                                jArray = new JSONArray(newJsonBean.getList());
                                int length = jArray.length();
                                for (int i = 0; i < length; i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // getString throws JSONException when a key is absent, so
                                    // every row must carry all fifteen fields to be listed.
                                    map.put("id", jArray.optJSONObject(i).getString("id").toString());
                                    map.put("billno", jArray.optJSONObject(i).getString("billno").toString());
                                    map.put("mbillno", jArray.optJSONObject(i).getString("mbillno").toString());
                                    map.put("userno", jArray.optJSONObject(i).getString("userno").toString());
                                    map.put("username", jArray.optJSONObject(i).getString("username").toString());
                                    map.put("billdate", jArray.optJSONObject(i).getString("billdate").toString());
                                    map.put("tablenum", jArray.optJSONObject(i).getString("tablenum").toString());
                                    map.put("amount", jArray.optJSONObject(i).getString("amount").toString());
                                    map.put("qty", jArray.optJSONObject(i).getString("qty").toString());
                                    map.put("paid", jArray.optJSONObject(i).getString("paid").toString());
                                    map.put("dib", jArray.optJSONObject(i).getString("dib").toString());
                                    map.put("print", jArray.optJSONObject(i).getString("print").toString());
                                    map.put("printed", jArray.optJSONObject(i).getString("printed").toString());
                                    map.put("status", jArray.optJSONObject(i).getString("status").toString());
                                    map.put("remark", jArray.optJSONObject(i).getString("remark").toString());
                                    newlist.add(map);
                                }
                                if ("1".equals(redString)) {
                                    IndexActivity.setOrderRed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else newlist.clear();
                    } else newlist.clear();
                    // Reset and rebuild run for every reply received, success or not. A what=2
                    // failure skips them and leaves the previous list on screen.
                    redString = "00";
                    initViewPager();
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(Tab_orderActivity.this,
                            "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 定义一个任务
    private void Getoldorderhead() {
        startProgressDialog("正在加载");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Message msg = oldhandler.obtainMessage();
                try {
                    oldJsonBean = HttpPostconn.Getorderhead("1");
                    msg.what = 1;
                    oldhandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    oldhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    final Handler oldhandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopProgressDialog();
                    // Same parsing as for current orders, except the past rows carry no "mbillno".
                    if (oldJsonBean.getCode().equals("1")) {
                        if (!oldJsonBean.getList().equals("")) {
                            oldlist.clear();
                            JSONArray jArray = null;
                            try {
                                jArray = new JSONArray(oldJsonBean.getList());
                                int length = jArray.length();
                                for (int i = 0; i < length; i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", jArray.optJSONObject(i).getString("id").toString());
                                    map.put("billno", jArray.optJSONObject(i).getString("billno").toString());
                                    map.put("userno", jArray.optJSONObject(i).getString("userno").toString());
                                    map.put("username", jArray.optJSONObject(i).getString("username").toString());
                                    map.put("billdate", jArray.optJSONObject(i).getString("billdate").toString());
                                    map.put("tablenum", jArray.optJSONObject(i).getString("tablenum").toString());
                                    map.put("amount", jArray.optJSONObject(i).getString("amount").toString());
                                    map.put("qty", jArray.optJSONObject(i).getString("qty").toString());
                                    map.put("paid", jArray.optJSONObject(i).getString("paid").toString());
                                    map.put("dib", jArray.optJSONObject(i).getString("dib").toString());
                                    map.put("print", jArray.optJSONObject(i).getString("print").toString());
                                    map.put("printed", jArray.optJSONObject(i).getString("printed").toString());
                                    map.put("status", jArray.optJSONObject(i).getString("status").toString());
                                    map.put("remark", jArray.optJSONObject(i).getString("remark").toString());
                                    oldlist.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else oldlist.clear();
                    } else oldlist.clear();
                    // Found through the activity; page 1 is already attached because the pager
                    // keeps the page next to the current one in place, and with two pages that
                    // covers both.
                    oldOrderView = (ListView) findViewById(R.id.oldorderistView);
                    // Past orders get a tap action only; they have no long-press menu, so copy,
                    // switch and delete apply only to current orders.
                    if (oldlist.size() != 0) {
                        oldListAdapter = new OldOrderAdapter(Tab_orderActivity.this, oldlist);
                        oldOrderView.setAdapter(oldListAdapter);
                        oldOrderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                fidString = oldlist.get(position).get("id").toString();
                                Intent intent = new Intent();
                                intent.setClass(Tab_orderActivity.this, OrderShowActivity.class);
                                Bundle bundle = new Bundle();
                                // Type "00" tells the detail screen that this is a past order, as
                                // opposed to "1" for current ones.
                                bundle.putString("type", "00");
                                bundle.putString("id", fidString);
                                bundle.putString("billno", oldlist.get(position).get("billno").toString());
                                bundle.putString("userno", oldlist.get(position).get("userno").toString());
                                bundle.putString("username", oldlist.get(position).get("username").toString());
                                bundle.putString("tablenum", oldlist.get(position).get("tablenum").toString());
                                bundle.putString("qty", oldlist.get(position).get("qty").toString());
                                bundle.putString("amount", oldlist.get(position).get("amount").toString());
                                bundle.putString("billdate", oldlist.get(position).get("billdate").toString());
                                bundle.putString("paid", oldlist.get(position).get("paid").toString()); // 付款类型
                                bundle.putString("dib", oldlist.get(position).get("dib").toString());
                                bundle.putString("print", oldlist.get(position).get("print").toString()); // 是否允许打印
                                bundle.putString("printed", oldlist.get(position).get("printed").toString()); // 已经打印过

                                bundle.putString("status", oldlist.get(position).get("status").toString());
                                bundle.putString("remark", oldlist.get(position).get("remark").toString());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    } else oldOrderView.setAdapter(null);
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(Tab_orderActivity.this,
                            "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 自定义dialog
    public void startProgressDialog(String sStr) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(Tab_orderActivity.this);
            progressDialog.setMessage(sStr);
        }
        progressDialog.show();
    }

    // 关闭dialog
    public void stopProgressDialog() {
        // Nulling the field lets the next start build a fresh dialog with its own message.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 屏蔽系统按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        final PackageManager packageManager = getPackageManager();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = packageManager.resolveActivity(homeIntent, 0);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = res.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the home activity starts in its own task. If the launch fails
     * because no activity matches or permission is denied, a short toast is shown instead of the
     * exception propagating.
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
