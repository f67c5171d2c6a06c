/*
 * Shows the dishes of one food category in a grid loaded from the server on a background thread,
 * and keeps a cart summary line in step with the shared cart. onCreate reads the category id, bill
 * number and name from the launching intent, starts GetfoodItemList and sizes the grid to the
 * screen. The worker thread stores the reply in restJsonBean and posts message 1 or 2 to
 * foodlisthandler. On the main thread, foodlisthandler parses the JSON rows into maps, publishes
 * them to userdata and binds them to the grid adapter. Cart totals are recomputed at start and on
 * each ShopCall event delivered by EventBus.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.ShopCall;

import com.css.vshidai.view.XListView;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.foodGridAdapter;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles clicks for the search icon and the order button itself; grid item taps use a separate
 * anonymous listener set in onCreate.
 */
public class foodGridListActivity extends BaseActivity implements
        View.OnClickListener {

    private XListView xlistView;
    private GridView foodGridView;
    private foodGridAdapter gridAdapter;
    private RestJsonBean restJsonBean;

    private TextView topText, nodataTextView, commitTextButton, shopcarFeeText;
    private ImageView carShopView, findButton;

    /**
     * Held between startProgressDialog and stopProgressDialog; null means no dialog is showing,
     * which lets stop be called more than once.
     */
    protected CustomProgressDialog progressDialog = null;
    public int buyNum = 0;
    public float amount = 0;
    public float price = 0;
    private String idString, spflbillno;
    /**
     * Rows parsed from the server reply, one map of string fields per dish; cleared and refilled
     * on each successful load.
     */
    private List<Map<String, Object>> foodItemlist = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_grid);
        // Registration happens before any view lookups; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        topText = (TextView) findViewById(R.id.food_grid_btto_textview);
        findButton = (ImageView) findViewById(R.id.food_grid_find);
        carShopView = (ImageView) findViewById(R.id.food_list_order_cart);
        commitTextButton = (TextView) findViewById(R.id.food_list_take_order_button);

        foodGridView = (GridView) findViewById(R.id.food_grid_view);
        nodataTextView = (TextView) findViewById(R.id.food_grid_load_result);
        shopcarFeeText = (TextView) findViewById(R.id.food_list_shipping_fee);
        // The launching intent must carry extras with "billno" and "typename", because toString()
        // is called on each result and a missing key would throw here.
        Bundle bundle = getIntent().getExtras();

        idString = bundle.getString("id");
        spflbillno = bundle.getString("billno").toString();

        topText.setText(bundle.getString("typename").toString());

        // Starts the background load and shows the loading dialog; the grid stays empty until
        // foodlisthandler receives message 1.
        GetfoodItemList();

        findButton.setOnClickListener(this);
        commitTextButton.setOnClickListener(this);
        foodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                MyLog.i("onItemClick", "foodGridView onitemclick");
                try {
                    Intent intent = new Intent();
                    intent.setClass(foodGridListActivity.this, FoodsShowActivity.class);
                    Bundle b = new Bundle();
                    // The grid position is sent under the key "id", not the row's "id" field,
                    // together with the category bill number and the type "list".
                    b.putInt("id", position);
                    b.putString("billno", spflbillno);
                    b.putString("type", "list");
                    intent.putExtras(b);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills the cart summary from the shared cart before any ShopCall event arrives.
        calculateSUM();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕分辨率
        // one grid column per 510 px of screen width, at least one
        int columnCount = dm.widthPixels / 510;
        // For example, a 1080 px wide screen gives 2 columns, while a 480 px screen divides to 0
        // and is raised to 1.
        if (columnCount == 0) {
            columnCount = 1;
        } else {
            columnCount = dm.widthPixels / 510;
        }
        foodGridView.setNumColumns(columnCount);
    }

    /**
     * Sums price times quantity, and the quantities, over every Buycarnode in userdata's cart,
     * shows them as a count and a two-decimal price, and switches the cart icon between empty and
     * full. For example, items priced 12.5 x 2 and 3.0 x 1 give 3 portions and 28.00. Any
     * exception, such as a null cart list, is printed and leaves the text and icon unchanged.
     */
    public void calculateSUM() {
        int sumQty = 0;
        Float sumPrice = Float.valueOf(0);
        try {
            for (Buycarnode item : userdata.getBuycarList()) {
                sumPrice = sumPrice + item.getPrice() * item.getqty();
                sumQty = sumQty + item.getqty();
            }

            // The pattern "0.00" always prints two decimals and at least one integer digit, so an
            // empty cart shows 0.00.
            DecimalFormat df = new DecimalFormat("0.00");
            shopcarFeeText.setText("共：" + String.valueOf(sumQty) + "份" + " ￥"
                    + String.valueOf(df.format(sumPrice)));
            if (sumQty == 0) {
                carShopView.setImageResource(R.drawable.m_index_icon_cart_dark);
            } else {
                carShopView.setImageResource(R.drawable.m_index_icon_cart_full);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both checks run for every click. The order button finishes this screen after
     * IndexActivity.setToCommit(), and the search icon opens SearchActivity on top of it.
     */
    @Override
    public void onClick(View view) {

        if (view == commitTextButton) {
            IndexActivity.setToCommit();
            foodGridListActivity.this.finish();
        }
        if (view == findButton) {

            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ShopCall while the activity is
     * registered, so the summary is redrawn whenever a ShopCall is posted.
     */
    public void onEventMainThread(final ShopCall event) {
        if (event != null) {
            calculateSUM();
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * the main looper and may touch views. A what of 1 means the worker stored a reply in
     * restJsonBean; a what of 2 means the request threw.
     */
    @SuppressLint("HandlerLeak")
    Handler foodlisthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 1:

                    // Only a result code of "1" counts as success; any other code shows the
                    // no-data label, and so does a blank list payload.
                    if (restJsonBean.getCode().equals("1")) {
                        if (!restJsonBean.getList().equals("")) {
                            foodItemlist.clear();
                            JSONArray jsonArray = null;
                            try {
                                // Each element must be a JSON object holding every key read below.
                                // getString throws JSONException for a missing key, which stops
                                // the loop with only the rows read so far in foodItemlist and
                                // skips publishing and binding them.
                                jsonArray = new JSONArray(restJsonBean.getList());

                                int size = jsonArray.length();
                                MyLog.i("list", "count" + size);

                                for (int i = 0; i < size; i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", jsonArray.optJSONObject(i).getString("id")
                                            .toString());
                                    map.put("billno", jsonArray.optJSONObject(i).getString(
                                            "billno").toString());
                                    map.put("foodname", jsonArray.optJSONObject(i).getString(
                                            "foodname").toString());
                                    map.put("tno",
                                            jsonArray.optJSONObject(i).getString("tno")
                                                    .toString());
                                    map.put("typeno", jsonArray.optJSONObject(i).getString(
                                            "typeno").toString());
                                    map.put("typename", jsonArray.optJSONObject(i).getString(
                                            "typename").toString());
                                    map.put("image",
                                            jsonArray.optJSONObject(i).getString("image")
                                                    .toString());
                                    map.put("image1", jsonArray.optJSONObject(i).getString(
                                            "image1").toString());
                                    map.put("image2", jsonArray.optJSONObject(i).getString(
                                            "image2").toString());
                                    map.put("image3", jsonArray.optJSONObject(i).getString(
                                            "image3").toString());
                                    map.put("volume", jsonArray.optJSONObject(i).getString(
                                            "volume").toString());
                                    map.put("price",
                                            jsonArray.optJSONObject(i).getString("price")
                                                    .toString());
                                    map.put("price2", jsonArray.optJSONObject(i).getString(
                                            "price2").toString());
                                    map.put("price3", jsonArray.optJSONObject(i).getString(
                                            "price3").toString());
                                    map.put("price4", jsonArray.optJSONObject(i).getString(
                                            "price4").toString());
                                    map.put("price5", jsonArray.optJSONObject(i).getString(
                                            "price5").toString());
                                    map.put("price6", jsonArray.optJSONObject(i).getString(
                                            "price6").toString());
                                    map.put("price7", jsonArray.optJSONObject(i).getString(
                                            "price7").toString());
                                    map.put("price8", jsonArray.optJSONObject(i).getString(
                                            "price8").toString());
                                    map.put("price9", jsonArray.optJSONObject(i).getString(
                                            "price9").toString());
                                    map.put("price10", jsonArray.optJSONObject(i).getString(
                                            "price10").toString());
                                    map.put("unit",
                                            jsonArray.optJSONObject(i).getString("unit")
                                                    .toString());
                                    map.put("unit2", jsonArray.optJSONObject(i).getString(
                                            "unit2").toString());
                                    map.put("unit3", jsonArray.optJSONObject(i).getString(
                                            "unit3").toString());
                                    map.put("unit4", jsonArray.optJSONObject(i).getString(
                                            "unit4").toString());
                                    map.put("unit5", jsonArray.optJSONObject(i).getString(
                                            "unit5").toString());
                                    map.put("unit6", jsonArray.optJSONObject(i).getString(
                                            "unit6").toString());
                                    map.put("unit7", jsonArray.optJSONObject(i).getString(
                                            "unit7").toString());
                                    map.put("unit8", jsonArray.optJSONObject(i).getString(
                                            "unit8").toString());
                                    map.put("unit9", jsonArray.optJSONObject(i).getString(
                                            "unit9").toString());
                                    map.put("unit10", jsonArray.optJSONObject(i).getString(
                                            "unit10").toString());
                                    map.put("editable", jsonArray.optJSONObject(i).getString(
                                            "editable").toString());
                                    map.put("retailprice", jsonArray.optJSONObject(i)
                                            .getString("retailprice").toString());
                                    map.put("sellqty", jsonArray.optJSONObject(i).getString(
                                            "sellqty").toString());
                                    map.put("selling", jsonArray.optJSONObject(i).getString(
                                            "selling").toString());
                                    map.put("discount", jsonArray.optJSONObject(i).getString(
                                            "discount").toString());
                                    map.put("rating", jsonArray.optJSONObject(i).getString(
                                            "rating").toString());
                                    map.put("feature", jsonArray.optJSONObject(i).getString(
                                            "feature").toString());
                                    map.put("memo",
                                            jsonArray.optJSONObject(i).getString("memo")
                                                    .toString());
                                    map.put("print", jsonArray.optJSONObject(i).getString(
                                            "print").toString());
                                    map.put("cooker",
                                            jsonArray.optJSONObject(i).getString("cooker")
                                                    .toString());
                                    map.put("cookway", jsonArray.optJSONObject(i).getString(
                                            "cookway").toString());
                                    map.put("package", jsonArray.optJSONObject(i).getString(
                                            "package").toString());
                                    foodItemlist.add(map);
                                }


                                // Publishes the parsed rows through userdata before binding the
                                // grid, so code reading userdata sees the rows now shown.
                                userdata.setFoodItemList(foodItemlist);

                                // A new adapter is built on each successful load instead of
                                // updating the previous one.
                                gridAdapter = new foodGridAdapter(
                                        foodGridListActivity.this, foodItemlist);
                                foodGridView.setAdapter(gridAdapter);
                                gridAdapter.notifyDataSetChanged();
                                stopProgressDialog();
                                nodataTextView.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            nodataTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nodataTextView.setVisibility(View.VISIBLE);
                    }

                    // This runs on every case-1 path, so the dialog is closed even when parsing
                    // failed or no data came back. On success the earlier stop call has already
                    // cleared progressDialog, so this one does nothing.
                    MyLog.i("sertet", restJsonBean.getList().toString());
                    stopProgressDialog();

                    break;
                // Sent by the worker when HttpPostconn.GetfoodItemList threw; the grid keeps its
                // previous contents and a short connection-failed toast is shown.
                case 2:
                    stopProgressDialog();
                    Toast.makeText(foodGridListActivity.this, "连接失败", Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Shows the loading dialog on the calling thread, then runs the request on a new thread so the
     * network call stays off the main thread. Results come back only as messages to
     * foodlisthandler.
     */
    private void GetfoodItemList() {

        startProgressDialog("正在加载");

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Looper.loop() is not called here, so the thread ends after run(); replies are
                // handled by foodlisthandler on the main looper.
                Looper.prepare();
                // The message is obtained before the request, so the success path and the failure
                // path both send this same message.
                Message msg = foodlisthandler.obtainMessage();
                try {
                    // restJsonBean is assigned before message 1 is sent, which is what lets the
                    // handler read the reply.
                    restJsonBean = HttpPostconn.GetfoodItemList(spflbillno);

                    MyLog.i("idString", idString);
                    msg.what = 1;
                    foodlisthandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    foodlisthandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call in onCreate, so EventBus stops holding and calling this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishes the screen; it has the public (View) signature that a layout onClick attribute
     * requires.
     */
    public void onBackBtnClick(View view) {

        this.finish();
    }

    /**
     * Reuses the dialog if one already exists, so the message is set only when a dialog is
     * created; a second call with new text keeps the old text.
     */
    public void startProgressDialog(String msg) {

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(msg);

        }

        progressDialog.show();

    }

    /**
     * Dismisses and drops the dialog so the next start builds a new one; with no dialog it does
     * nothing.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
