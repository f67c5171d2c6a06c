/*
 * Shows one dish from a shared in-memory menu list and lets the user add it to the cart. onCreate
 * takes a row index and a source type from the intent extras and copies that row's text, price
 * tiers and image URLs into the views. It then builds the image carousel and starts a background
 * request for the dish's package items, whose result comes back through the main-thread handler.
 * Tapping the add button changes the shared cart list and its database straight away for a
 * single-price dish, or first opens a dialog to pick a price tier. Pictures come from a static
 * image cache configured once when the class loads.
 */
package com.peldatix.foodmenu.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.ShopCall;
import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.PackageShowAdapter;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.DBManager;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.widget.ADBean;
import com.peldatix.foodmenu.widget.TuTu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 菜品详情
 */
public class FoodsShowActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Every field marked with ViewInject stays null until ViewUtils.inject(this) runs in onCreate.
	 * None of them may be read or given a listener before that call, and the layout they come from
	 * must be set before injection too.
	 */
	@ViewInject(R.id.ab_title_Button)
	private Button topRightButton;
	@ViewInject(R.id.toptextView)
	private TextView topvView;//标题
	@ViewInject(R.id.top_fh)
	private ImageView backButton;//返回按钮
	@ViewInject(R.id.spshow_titletext)
	private TextView nameText;//菜品名称
	@ViewInject(R.id.spshow_retailpricetext)
	private TextView retailpriceText;//零售价
	@ViewInject(R.id.spshow_pricetext)
	private TextView priceText;//菜品价格
	@ViewInject(R.id.spshow_featuretext)
	private TextView featureText;//菜品特点
	@ViewInject(R.id.spshow_memoText)
	private TextView memoText;//详细信息
	@ViewInject(R.id.spshow_selling)
	private TextView sellingText;//菜品卖点
	/**
	 * onClick compares the clicked view with this reference to choose the add path. Only this
	 * button and the back image get this activity as their listener, so those two views are the
	 * only ones that reach onClick.
	 */
	@ViewInject(R.id.btfinish_pro)
	private Button addButton;//添加按钮
	/**
	 * Lists the package items loaded by GetPackageList. Its height is set by hand in
	 * setListViewHeightBasedOnChildren from the measured rows, so all rows are laid out at full
	 * height rather than in a scrolling window.
	 */
	@ViewInject(R.id.package_list_view)
	private ListView packageList;//套餐列表
	/**
	 * Shown or hidden in onCreate by the selected row's package value. The value "0" hides this
	 * section and any other value shows it, whether or not the package request later returns any
	 * rows.
	 */
	@ViewInject(R.id.package_layout)
	private LinearLayout packageLay;
	/**
	 * Wraps the image carousel. initAD hides the whole layout when all three image URLs are empty,
	 * so no blank pager area is left on screen.
	 */
	@ViewInject(R.id.ad_layout)
	private RelativeLayout ad_layout;
	private Context mContext;
	/**
	 * Index, taken from the id extra, into whichever shared list typeString picks. Every read in
	 * onCreate and in each click path uses it, so the list it points into must not be reordered or
	 * shortened while this screen is open.
	 */
	private Integer splistid;
	/**
	 * Holds "list" or "search". "list" makes every read go to userdata.getFoodItemList() and
	 * "search" to userdata.getSearchFoodList(); both onCreate and onClick branch on it with the
	 * same tests.
	 */
	private String typeString;
	/**
	 * Set from the row's id key just before each cart lookup. Cart nodes are matched on this value
	 * through getfoodno, and a new node is created with it.
	 */
	private String foodId;
	private ImageView img;
	private TextView tv_msg;
	/**
	 * One image cache shared by every instance of this screen, configured once in the static block
	 * below. Because the field is public and static, any class can reach this same cache and its
	 * settings.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	private DisplayMetrics metric;
	private LinearLayout ll_dian;
	private String idString;
	private PackageShowAdapter packageadapter;
	/**
	 * The row's billno value, read in onCreate. GetPackageList sends it with the package request,
	 * so it must be set before that method runs.
	 */
	private String mBillno;
	/**
	 * Rows for the package list, one map per JSON object with the twelve string keys read in the
	 * handler. It is cleared before every refill and handed to PackageShowAdapter as that
	 * adapter's data.
	 */
	private List<Map<String, Object>> packageItemlist = new ArrayList<Map<String, Object>>();
	protected RestJsonBean setxxBean;
	/**
	 * Static reference to the newest instance, set in onCreate. onClick builds its DBManager from
	 * it, and the static block hands it to the image cache when the class loads.
	 */
	private static Activity context=null;
	private App app;
	/**
	 * Carousel helper, created only when initAD finds at least one non-empty image URL. It stays
	 * null otherwise, which is why onDestroy checks it before use.
	 */
	private TuTu tu;
	/**
	 * Created on demand by startProgressDialog and reset to null by stopProgressDialog. Each load
	 * therefore gets a new dialog that carries the message passed to that call.
	 */
	protected CustomProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread in GetPackageList and read by the handler on the main thread.
	 * The handler sees the new value because the message is sent only after the assignment.
	 */
	private RestJsonBean restJsonBean;
	private ViewPager ad_viewPage;
	/**
	 * Carousel image URLs copied from the row's image1, image2 and image3 keys in onCreate. initAD
	 * skips any that is empty and builds one bean for each of the others.
	 */
	private String imageURL1;
	private String imageURL2;
	private String imageURL3;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread because the handler was created with the activity's looper,
			// so views can be touched here. what == 1 (a response came back) updates the screen;
			// 2 (a failed request) closes the dialog and says so.
			switch (msg.what) {
			// A response arrived. The request itself did not throw, but the body may still carry a
			// failure code or no items.
			case 1:
				// The dialog is closed before the code is checked, so it goes away even when the
				// response has no package items or fails to parse.
				stopProgressDialog();
				// Only a code of "1" with a list other than the exact text "[]" is parsed. Any
				// other response leaves the list view and its adapter as they were, with no
				// message to the user.
				if (restJsonBean.getCode().equals("1")
						&& !restJsonBean.getList().equals("[]")) {
					// Emptied first so that a later response replaces the rows of an earlier one
					// instead of adding to them.
					packageItemlist.clear();
					try {
						// getList returns JSON text; it is parsed here into an array with one
						// object per package item.
						JSONArray array = new JSONArray(
								restJsonBean.getList());
						int count = array.length();
						MyLog.i("list", "count" + restJsonBean.getList());
						for (int i = 0; i < count; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// getString throws JSONException when a key is missing. That jumps to
							// the catch below, skips setAdapter, and leaves the rows parsed so far
							// in packageItemlist without showing them.
							map.put("billno", array.optJSONObject(i)
									.getString("billno").toString());
							map.put("foodno", array.optJSONObject(i)
									.getString("foodno").toString());
							map.put("foodname", array.optJSONObject(i)
									.getString("foodname").toString());
							map.put("price", array.optJSONObject(i)
									.getString("price").toString());
							map.put("original", array.optJSONObject(i)
									.getString("original").toString());
							map.put("unit", array.optJSONObject(i)
									.getString("unit").toString());
							map.put("qty", array.optJSONObject(i)
									.getString("qty").toString());
							map.put("discount", array.optJSONObject(i)
									.getString("discount").toString());
							map.put("hobby", array.optJSONObject(i)
									.getString("hobby").toString());
							map.put("image", array.optJSONObject(i)
									.getString("image").toString());
							map.put("print", array.optJSONObject(i)
									.getString("print").toString());
							map.put("remark", array.optJSONObject(i)
									.getString("remark").toString());
							packageItemlist.add(map);
						}
						// A new adapter is built on each successful parse. The list height is set
						// afterwards because it is measured from the rows the adapter produces.
						if (packageItemlist.size() != 0) {
							packageadapter = new PackageShowAdapter(FoodsShowActivity.this,
									packageItemlist);
							packageList.setAdapter(packageadapter);
							// Must follow setAdapter, since the measuring method reads the adapter
							// back from the list view and returns at once when there is none.
							setListViewHeightBasedOnChildren(packageList);
						} else {
							// Reached when the array parses to no items even though its text was
							// not exactly "[]", for example "[ ]" with a space inside. Setting a
							// null adapter clears any earlier rows.
							packageList.setAdapter(null);
						}
					} catch (JSONException e) {
						// A parse failure is only logged. The progress dialog is already closed
						// and no toast is shown, so the screen looks the same as after an empty
						// response.
						e.printStackTrace();
					}

				}
				break;
			case 2:
				// Sent by the worker when the request threw. The dialog is closed and a short
				// toast reports that the connection failed.
				stopProgressDialog();
				Toast.makeText(FoodsShowActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	} ;

	// 图片SD卡缓存配置
	static {
		// Listener the cache calls when an image for a view has finished loading. The view's tag
		// must hold the URL that view currently wants. The bitmap is applied only when the tag
		// still equals the loaded URL, so a view reused for another image is not overwritten by a
		// late result.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath, View view,
					boolean isInCache) {
				ImageView imageView = (ImageView) view;
				// decodeFile returns null when the cached file cannot be decoded. The view is then
				// left unchanged and no animation starts.
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) imageView.getTag();
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}
					// The fade-in plays only for images freshly fetched for this view, not for ones
					// already in the cache, so cached images appear at once.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}
		};
		// The static block runs once, when the class is first loaded, so every instance of this
		// screen shares this listener and configuration.
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// Class loading happens before any onCreate, so at this point the static context field
		// still holds its initial value.
		IMAGE_SD_CACHE.setContext(context);
		// When the cache is full, the entries that entered earliest are removed first, following
		// the rule this type names.
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<>());
		// Cached files go in a folder on external storage under the shown folder name. Each file's
		// name comes from its image URL by the rule set on the next line, so the same URL maps to
		// the same file.
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before ViewUtils.inject, which looks up the annotated views
		// in it.
		setContentView(R.layout.activity_foods_show);
		ViewUtils.inject(this);
		mContext = this;
		// The static context is set before any click can reach onClick, which passes it to
		// DBManager.
		context=this;
		app = (App) this.getApplication();
		
		// The title is given a fixed text first; in the list and search branches below it is
		// replaced with the dish name.
		topvView.setText("菜品详情");
		// Hidden here; only the back image and the add button get this activity as their click
		// listener.
		topRightButton.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 when the id key is absent, which selects the first row of the
		// chosen list.
		splistid = bundle.getInt("id");
		typeString = bundle.getString("type");
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The list branch runs only when the shared food list holds at least one row. With an
		// empty list none of these fields is filled.
		if ("list".equals(typeString)) {
			if (userdata.getFoodItemList().size() != 0) {
				// Kept for GetPackageList, which sends it at the end of onCreate.
				mBillno = userdata.getFoodItemList().get(splistid).get("billno")
						.toString();
				// The dish name fills both the screen title and the name field, replacing the
				// fixed title set above.
				topvView.setText(userdata.getFoodItemList().get(splistid).get("foodname")
						.toString());
				nameText.setText(userdata.getFoodItemList().get(splistid).get("foodname")
						.toString());
				retailpriceText.setText(userdata.getFoodItemList().get(splistid)
						.get("retailprice").toString());
				// volume gives the number of extra price tiers. "0" shows the plain price, and "N"
				// for N from 1 to 9 shows N+1 price/unit pairs joined by a comma and two spaces.
				// For example volume "1" with price 12, unit bowl, price2 20 and unit2 pot gives
				// "12/bowl,  20/pot". A value outside "0" to "9" leaves the price text as the
				// layout set it.
				if("0".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					// Single price: the number alone, without a unit.
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString());
				}else if("1".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					// Two tiers: the base pair, then the pair with the 2 suffix. Each further
					// volume value adds the next numbered pair.
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString());
				}else if("2".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString());
				}else if("3".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString());
				}else if("4".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString());
				}else if("5".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price6").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit6").toString());
				}else if("6".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price6").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit6").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price7").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit7").toString());
				}else if("7".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price6").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit6").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price7").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit7").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price8").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit8").toString());
				}else if("8".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price6").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit6").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price7").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit7").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price8").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit8").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price9").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit9").toString()
							);
				}else if("9".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					// With volume "9" all ten tiers are listed, price through price10, the most
					// this screen shows.
					priceText.setText(userdata.getFoodItemList().get(splistid)
							.get("price").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price2").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit2").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price3").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit3").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price4").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit4").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price5").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit5").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price6").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit6").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price7").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit7").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price8").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit8").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price9").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit9").toString()+",  "+userdata.getFoodItemList().get(splistid)
							.get("price10").toString()+"/"+userdata.getFoodItemList().get(splistid)
							.get("unit10").toString()
							);
				}
				// Package flag: "0" hides the package section; any other value, such as "1", shows
				// it.
				if("0".equals(userdata.getFoodItemList().get(splistid)
						.get("package").toString())){
					packageLay.setVisibility(View.GONE);
				}else{
					packageLay.setVisibility(View.VISIBLE);
				}
				// Each value is taken from the row map and converted with toString(), so the row
				// must contain every key read in this branch.
				sellingText.setText(userdata.getFoodItemList().get(splistid)
						.get("selling").toString());
				featureText.setText(userdata.getFoodItemList().get(splistid)
						.get("feature").toString());
				memoText.setText(userdata.getFoodItemList().get(splistid)
						.get("memo").toString());
				nameText.clearFocus();
				retailpriceText.clearFocus();
				priceText.clearFocus();
				featureText.clearFocus();
				memoText.clearFocus();
				idString = userdata.getFoodItemList().get(splistid)
						.get("id").toString();
				// Saved for initAD, which runs after this branch and checks each URL for
				// emptiness.
				imageURL1 = userdata.getFoodItemList().get(splistid)
						.get("image1").toString();
				imageURL2 = userdata.getFoodItemList().get(splistid)
						.get("image2").toString();
				imageURL3 = userdata.getFoodItemList().get(splistid)
						.get("image3").toString();
			}
		}
		else if ("search".equals(typeString)) {
			// Same steps as the list branch, reading userdata.getSearchFoodList() instead. The
			// price text follows the same volume rule, with N+1 pairs for volume "N".
			mBillno = userdata.getSearchFoodList().get(splistid).get("billno")
					.toString();
			topvView.setText(userdata.getSearchFoodList().get(splistid).get("foodname")
					.toString());
			nameText.setText(userdata.getSearchFoodList().get(splistid).get("foodname")
					.toString());
			retailpriceText.setText(userdata.getSearchFoodList().get(splistid)
					.get("retailprice").toString());
			// Same volume rule as the list branch: "0" shows the plain price and higher values
			// list N+1 tiers.
			if("0".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString());
			}else if("1".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString());
			}else if("2".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString());
			}else if("3".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString());
			}else if("4".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString());
			}else if("5".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price6").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit6").toString());
			}else if("6".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price6").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit6").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price7").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit7").toString());
			}else if("7".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price6").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit6").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price7").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit7").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price8").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit8").toString());
			}else if("8".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price6").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit6").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price7").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit7").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price8").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit8").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price9").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit9").toString()
						);
			}else if("9".equals(userdata.getSearchFoodList().get(splistid)
					.get("volume").toString())){
				priceText.setText(userdata.getSearchFoodList().get(splistid)
						.get("price").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price2").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit2").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price3").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit3").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price4").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit4").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price5").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit5").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price6").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit6").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price7").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit7").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price8").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit8").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price9").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit9").toString()+",  "+userdata.getSearchFoodList().get(splistid)
						.get("price10").toString()+"/"+userdata.getSearchFoodList().get(splistid)
						.get("unit10").toString()
						);
			}
			// Same package rule as the list branch: "0" hides the section and other values show
			// it.
			if("0".equals(userdata.getSearchFoodList().get(splistid)
					.get("package").toString())){
				packageLay.setVisibility(View.GONE);
			}else{
				packageLay.setVisibility(View.VISIBLE);
			}
			sellingText.setText(userdata.getSearchFoodList().get(splistid)
					.get("selling").toString());
			featureText.setText(userdata.getSearchFoodList().get(splistid)
					.get("feature").toString());
			memoText.setText(userdata.getSearchFoodList().get(splistid)
					.get("memo").toString());
			nameText.clearFocus();
			retailpriceText.clearFocus();
			priceText.clearFocus();
			featureText.clearFocus();
			memoText.clearFocus();
			idString = userdata.getSearchFoodList().get(splistid)
					.get("id").toString();
			// These three URLs feed initAD, as in the list branch.
			imageURL1 = userdata.getSearchFoodList().get(splistid)
					.get("image1").toString();
			imageURL2 = userdata.getSearchFoodList().get(splistid)
					.get("image2").toString();
			imageURL3 = userdata.getSearchFoodList().get(splistid)
					.get("image3").toString();
		}
		// initView must run before initAD, which passes the pager, message view and dot container
		// it finds to the carousel. GetPackageList comes last because it needs mBillno from the
		// branches above.
		initView();
		initAD();
		GetPackageList();
		 // Applies the zoomin and zoomout animations to the transition into this screen.
		 overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
	}

	private void initView() {
		// Unlike the injected fields, these views are looked up by id here. initAD passes them on
		// to the carousel.
		ad_viewPage = (ViewPager) findViewById(R.id.ad_viewPage);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		ll_dian = (LinearLayout) findViewById(R.id.ll_dian);
	}

	/**
	 * 广告处理
	 */
	List<ADBean> listADbeans;

	/**
	 * Builds one ADBean per non-empty image URL, with ids "1" to "3" taken from the key's
	 * position. An id keeps its position even when an earlier URL is empty: with only image2 and
	 * image3 set, the beans get ids "2" and "3".
	 */
	private void initAD() {

		// A new list is made on each call, so a second call replaces the beans instead of adding
		// to them.
		listADbeans = new ArrayList<ADBean>();
		// 处理广告数据
		if (!imageURL1.equals("")) {
			ADBean mBean = new ADBean();
			mBean.setAdName("");
			mBean.setId("1");
			mBean.setImgUrl(imageURL1);
			listADbeans.add(mBean);
		}
		if (!imageURL2.equals("")) {
			ADBean mBean = new ADBean();
			mBean.setAdName("");
			mBean.setId("2");
			mBean.setImgUrl(imageURL2);
			listADbeans.add(mBean);
		}
		if (!imageURL3.equals("")) {
			ADBean mBean = new ADBean();
			mBean.setAdName("");
			mBean.setId("3");
			mBean.setImgUrl(imageURL3);
			listADbeans.add(mBean);
		}

		// With at least one bean, the carousel helper takes the pager, message view, dot
		// container, this activity and the beans, and is started with 4000. With none, the whole
		// ad layout is hidden.
		if (listADbeans.size() > 0) {
			tu = new TuTu(ad_viewPage, tv_msg, ll_dian, this, listADbeans);
			tu.startViewPager(4000);
		}else{
			ad_layout.setVisibility(View.GONE);
		}
	}

	public void replyImage() {
		final ViewGroup.LayoutParams lp = img.getLayoutParams();
		final float w = (float) img.getLayoutParams().width;
		final float h = (float) img.getLayoutParams().height;
		final float newW = metric.widthPixels;
		final float newH = metric.widthPixels * 4 / 12;
		ValueAnimator anim = ObjectAnimator.ofFloat(0f, 1.0f).setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				lp.width = (int) (w - (w - newW) * cVal);
				lp.height = (int) (h - (h - newH) * cVal);
				img.setLayoutParams(lp);
			}
		});

		anim.start();
	}
	
	/**
	 * Shows the loading dialog, then runs the network request on a new thread so the main thread
	 * is not blocked. The outcome returns only as a handler message: 1 when the call returns and 2
	 * when it throws.
	 */
	private void GetPackageList() {
		startProgressDialog("正在加载");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Prepares a looper for the worker thread; the thread never calls Looper.loop(),
				// so it ends when run() returns.
				Looper.prepare();
				// The message comes from the main-thread handler, so sendMessage queues it on the
				// main looper where views may be changed.
				Message msg = handler.obtainMessage();
				try {
					// Blocking call. restJsonBean is assigned before the message is sent, so the
					// handler reads this result and not an older one.
					restJsonBean = HttpPostconn.HttpGetPackageList(mBillno);
					MyLog.i("devuser", mBillno);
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
	 * Sets the list view's height to the sum of its rows' measured heights plus the dividers
	 * between them, so every row is laid out at once. For example three rows of 60 px with a 2 px
	 * divider give 180 + 2 × 2 = 184 px. The handler calls it only after filling at least one row.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh by the adapter, with no recycled view. measure(0, 0) passes
			// unspecified specs, so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// count rows have count - 1 dividers between them, so the divider height is added one time
		// fewer than the row count.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}	
	/**
	 * Public, with a View parameter, the signature a layout onClick attribute calls. It closes the
	 * screen the same way the back image does in onClick.
	 */
	public void onBackBtnClick(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// tu exists only when initAD found at least one image URL.
		if(tu!=null){
			tu.destroyView();
		}
		// Cleared only when it still points at this instance, so a newer screen already created
		// keeps its own reference.
		if (context == this) context = null;
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// A new DBManager is built on each click from the static context. The single-price paths
		// write through it, while the tier dialog paths use App.mgr.
		DBManager mgr = new DBManager(context);
		// Add button: the row comes from the list or search source chosen by typeString. The back
		// button is checked separately at the end.
		if(v == addButton){
			if ("list".equals(typeString)) {
				// Single-price dish: it is added straight away, without a dialog.
				if("0".equals(userdata.getFoodItemList().get(splistid)
						.get("volume").toString())){
					foodId = userdata.getFoodItemList().get(splistid)
							.get("id").toString();
					int num=1;
					// The cart is matched here by food id alone. On a match, num becomes 1 plus
					// the existing quantity, for example 1 + 2 = 3, which is stored on the node
					// and written back. With no match, num stays 1 and a new node is created
					// below.
					for (int i = 0; i < userdata.buycarList.size(); i++) {
						if(userdata.buycarList.get(i).getfoodno().equals(foodId)){
							num=num+userdata.buycarList.get(i).getqty();
							userdata.buycarList.get(i).setqty(num);
							mgr.updateCartLine(userdata.buycarList.get(i));
							break;
						}
					}
					// num still being 1 marks that no cart line was found for this food.
					if(num==1){
						// The new node takes its text fields from the row; the price and the cost
						// price both get the row's single price.
						Buycarnode node=new Buycarnode(foodId);
						node.setfoodno(userdata.getFoodItemList().get(splistid).get("id").toString());
						node.setName(userdata.getFoodItemList().get(splistid).get("foodname").toString());
						node.setPrice(userdata.getFoodItemList().get(splistid).get("price").toString());//单份
						node.setCostPrice(userdata.getFoodItemList().get(splistid).get("price").toString());//单份原价
						node.setUnit(userdata.getFoodItemList().get(splistid).get("unit").toString());//单位
						node.setPic(userdata.getFoodItemList().get(splistid).get("image").toString());//图片
						node.setDiscount(userdata.getFoodItemList().get(splistid).get("discount").toString());//打折
						node.setPrint(userdata.getFoodItemList().get(splistid).get("print").toString());//打印机
						node.setCooker(userdata.getFoodItemList().get(splistid).get("cooker").toString());//菜厨
						// The rating is parsed as a float, so "4.5" adds too, and kept as a whole number.
						node.setRating((int) Float.parseFloat(
								userdata.getFoodItemList().get(splistid)
								.get("rating").toString()));//菜评
						node.setEditable(userdata.getFoodItemList().get(splistid).get("editable").toString());
						node.setPack(userdata.getFoodItemList().get(splistid).get("package").toString());
						node.setUserno(userdata.getUserString());
						node.setqty(num);
						// The node goes into both the in-memory cart list and the database, so the
						// two agree.
						userdata.buycarList.add(node);
						mgr.add(node);
					}
					// The amount posted is one unit price, not the line total: adding a dish at
					// 12.5 when two are already in the cart still posts 12.5.
					Float amount=Float.valueOf(
							userdata.getFoodItemList().get(splistid)
							.get("price").toString());				
					// Posts a ShopCall to EventBus with this amount and three fixed arguments,
					// then calls IndexActivity.setCartRed through the class, without an instance.
					EventBus.getDefault().post(new ShopCall(amount,true,1,true));
					IndexActivity.setCartRed();
					Toast.makeText(getApplicationContext(), "已添加", Toast.LENGTH_SHORT).show();
					// The detail screen closes after each successful add.
					finish();
				}else{								
					// Dish with price tiers: the user chooses a tier in a dialog of radio buttons,
					// one per tier, before anything is added.
					LayoutInflater inflater2 = LayoutInflater.from(mContext);
			        // The tier view is inflated without a parent, then handed to the dialog
			        // builder below.
			        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_volume, null);
					final RadioButton rbvolume1= (RadioButton) view.findViewById(R.id.dialog_volume1);
					final RadioButton rbvolume2= (RadioButton) view.findViewById(R.id.dialog_volume2);
					final RadioButton rbvolume3= (RadioButton) view.findViewById(R.id.dialog_volume3);
					final RadioButton rbvolume4= (RadioButton) view.findViewById(R.id.dialog_volume4);
					final RadioButton rbvolume5= (RadioButton) view.findViewById(R.id.dialog_volume5);
					final RadioButton rbvolume6= (RadioButton) view.findViewById(R.id.dialog_volume6);
					final RadioButton rbvolume7= (RadioButton) view.findViewById(R.id.dialog_volume7);
					final RadioButton rbvolume8= (RadioButton) view.findViewById(R.id.dialog_volume8);
					final RadioButton rbvolume9= (RadioButton) view.findViewById(R.id.dialog_volume9);
					final RadioButton rbvolume10= (RadioButton) view.findViewById(R.id.dialog_volume10);
					
					// The first tier is checked in advance, so confirming without touching the
					// dialog adds the base price and unit, and the selection strings below are
					// never left empty.
					rbvolume1.setChecked(true);
					// volume "N" shows buttons 1 to N+1 and hides the rest. Each visible label
					// reads unit, " : ¥", price, for example "bowl : ¥12". A volume above "9"
					// leaves all ten buttons as the layout set them, with no labels filled in.
					if("1".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.GONE);
						rbvolume4.setVisibility(View.GONE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
					}else if("2".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.GONE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
					}else if("3".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
					}else if("4".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
					}else if("5".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getFoodItemList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price6").toString());
					}else if("6".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getFoodItemList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getFoodItemList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price7").toString());
					}else if("7".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getFoodItemList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getFoodItemList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getFoodItemList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price8").toString());
					}else if("8".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.VISIBLE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getFoodItemList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getFoodItemList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getFoodItemList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price8").toString());
						rbvolume9.setText(userdata.getFoodItemList().get(splistid)
								.get("unit9").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price9").toString());
					}else if("9".equals(userdata.getFoodItemList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.VISIBLE);
						rbvolume10.setVisibility(View.VISIBLE);
						rbvolume1.setText(userdata.getFoodItemList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getFoodItemList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getFoodItemList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getFoodItemList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getFoodItemList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getFoodItemList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getFoodItemList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getFoodItemList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price8").toString());
						rbvolume9.setText(userdata.getFoodItemList().get(splistid)
								.get("unit9").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price9").toString());
						rbvolume10.setText(userdata.getFoodItemList().get(splistid)
								.get("unit10").toString()+" : ¥"+userdata.getFoodItemList().get(splistid)
								.get("price10").toString());
					}	
					
				    // The dialog shows the tier view: confirming adds the chosen tier and closes
				    // the screen, and cancelling closes it without adding.
				    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
				    builder.setTitle("选择份量与作法");
				    builder.setView(view);
				    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	      				// Starts empty and is filled from the checked buttons. The tests are
	      				// separate ifs, so a later checked button would overwrite an earlier one.
	      				String sFoodName="";
	      				String sPrice="";
	      				String sUnit="";
	      				foodId = userdata.getFoodItemList().get(splistid)
	      						.get("id").toString();
      					if(rbvolume1.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit").toString();
      						// The cart line's name joins the dish name and the tier's unit with a
      						// slash, for example "Noodles/bowl".
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price").toString();
      					}		       					
      					if(rbvolume2.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit2").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit2").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price2").toString();
      					}
      					if(rbvolume3.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit3").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit3").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price3").toString();
      					}		 
      					if(rbvolume4.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit4").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit4").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price4").toString();
      					}	
      					if(rbvolume5.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit5").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit5").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price5").toString();
      					}	
      					if(rbvolume6.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit6").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit6").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price6").toString();
      					}
      					if(rbvolume7.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit7").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit7").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price7").toString();
      					}
      					if(rbvolume8.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit8").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit8").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price8").toString();
      					}
      					if(rbvolume9.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit9").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit9").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price9").toString();
      					}
      					if(rbvolume10.isChecked()){
      						sUnit=userdata.getFoodItemList().get(splistid)
									.get("unit10").toString();
      						sFoodName=userdata.getFoodItemList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getFoodItemList().get(splistid).get("unit10").toString();
      						sPrice=userdata.getFoodItemList().get(splistid).get("price10").toString();
      					}
      					
      					// When the food is already in the cart in this portion, its node is
      					// incremented. A new node, with this tier's name, price and unit, is
      					// created otherwise.
      					int num=1;
      					for (int i = 0; i < userdata.buycarList.size(); i++) {
      						// The match needs both the food id and the unit, so two tiers of one
      						// dish stay separate lines. A second pot portion raises that line from
      						// 1 to 2 while the bowl line is untouched.
      						if(userdata.buycarList.get(i).getfoodno().equals(foodId) && userdata.buycarList.get(i).getUnit().equals(sUnit)){
      							num=num+userdata.buycarList.get(i).getqty();
      							userdata.buycarList.get(i).setqty(num);
      							// This path writes through App.mgr, not the DBManager built at the
      							// start of onClick.
      							App.mgr.updateCartLine(userdata.buycarList.get(i));
      							break;
      						}
      					}
      					if(num==1){
      						Buycarnode node=new Buycarnode(foodId);
      						node.setfoodno(userdata.getFoodItemList().get(splistid).get("id").toString());
      						// The tier's name, price and unit replace the row's base values; the
      						// other fields still come from the row.
      						node.setName(sFoodName);
      						node.setPrice(sPrice);	//单份
      						node.setCostPrice(sPrice);	//原价
      						node.setUnit(sUnit);	//单位
      						node.setPic(userdata.getFoodItemList().get(splistid).get("image").toString());//图片
      						node.setDiscount(userdata.getFoodItemList().get(splistid).get("discount").toString());//打折
      						node.setPrint(userdata.getFoodItemList().get(splistid).get("print").toString());//打印机
      						node.setCooker(userdata.getFoodItemList().get(splistid).get("cooker").toString());//菜厨
      						// The cast truncates the parsed rating: "4.9" is stored as 4.
      						node.setRating((int) Float.parseFloat(
      								userdata.getFoodItemList().get(splistid)
      								.get("rating").toString()));//菜评
      						node.setEditable(userdata.getFoodItemList().get(splistid).get("editable").toString());
      						node.setPack(userdata.getFoodItemList().get(splistid).get("package").toString());
      						node.setUserno(userdata.getUserString());
      						node.setqty(num);
      						userdata.buycarList.add(node);
      						App.mgr.add(node);
      					}
      					// The posted amount is the chosen tier's single price. Float.valueOf
      					// throws NumberFormatException when that text is not a number.
      					Float amount=Float.valueOf(sPrice);				
      					EventBus.getDefault().post(new ShopCall(amount,true,1,true));
      					IndexActivity.setCartRed();
      					Toast.makeText(getApplicationContext(), "已添加", Toast.LENGTH_SHORT).show();
      					finish();
	                   }

	               });
				   
				    // Cancel shows a short toast and closes the detail screen as well, so the user
				    // returns to the previous screen either way.
				    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

		                   
		                   @Override
		                   public void onClick(DialogInterface dialog, int which) {
		                	   Toast.makeText(getApplicationContext(), "取消添加", Toast.LENGTH_SHORT).show();
		                	   finish();
		                   }
		               });
					// The dialog is built and shown here. The cart is only changed later, in the
					// confirm listener.
					builder.create().show();
				}
			}
			// A separate if, not an else: typeString holds one value, so at most one of the two
			// branches runs on a click.
			if ("search".equals(typeString)) {
				if("0".equals(userdata.getSearchFoodList().get(splistid)
						.get("volume").toString())){
					// Same single-price path as the list branch, but reading
					// userdata.getSearchFoodList(); the cart is again matched by food id alone.
					foodId = userdata.getSearchFoodList().get(splistid)
							.get("id").toString();
					int num=1;
					for (int i = 0; i < userdata.buycarList.size(); i++) {
						if(userdata.buycarList.get(i).getfoodno().equals(foodId)){
							num=num+userdata.buycarList.get(i).getqty();
							userdata.buycarList.get(i).setqty(num);
							mgr.updateCartLine(userdata.buycarList.get(i));
							break;
						}
					}
					// No matching line was found, so a new node is built from the search row with
					// quantity 1 and added to both the cart list and the database.
					if(num==1){
						Buycarnode node=new Buycarnode(foodId);
						node.setfoodno(userdata.getSearchFoodList().get(splistid).get("id").toString());
						node.setName(userdata.getSearchFoodList().get(splistid).get("foodname").toString());
						node.setPrice(userdata.getSearchFoodList().get(splistid).get("price").toString());//单份
						node.setCostPrice(userdata.getSearchFoodList().get(splistid).get("price").toString());//单份原价
						node.setUnit(userdata.getSearchFoodList().get(splistid).get("unit").toString());//单位
						node.setPic(userdata.getSearchFoodList().get(splistid).get("image").toString());//图片
						node.setDiscount(userdata.getSearchFoodList().get(splistid).get("discount").toString());//打折
						node.setPrint(userdata.getSearchFoodList().get(splistid).get("print").toString());//打印机
						node.setCooker(userdata.getSearchFoodList().get(splistid).get("cooker").toString());//菜厨
						node.setRating((int) Float.parseFloat(
								userdata.getSearchFoodList().get(splistid)
								.get("rating").toString()));//菜评
						node.setEditable(userdata.getSearchFoodList().get(splistid).get("editable").toString());
						node.setPack(userdata.getSearchFoodList().get(splistid).get("package").toString());
						node.setUserno(userdata.getUserString());
						node.setqty(num);
						userdata.buycarList.add(node);
						mgr.add(node);
					}
					// As in the list path, one unit price is posted, whatever the line's new
					// quantity.
					Float amount=Float.valueOf(
							userdata.getSearchFoodList().get(splistid)
							.get("price").toString());				
					EventBus.getDefault().post(new ShopCall(amount,true,1,true));
					Toast.makeText(getApplicationContext(), "已添加", Toast.LENGTH_SHORT).show();
					IndexActivity.setCartRed();
					finish();
				}else{								
					// Same tier dialog as the list branch, with labels and prices taken from the
					// search row.
					LayoutInflater inflater2 = LayoutInflater.from(mContext);
			        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_volume, null);
					final RadioButton rbvolume1= (RadioButton) view.findViewById(R.id.dialog_volume1);
					final RadioButton rbvolume2= (RadioButton) view.findViewById(R.id.dialog_volume2);
					final RadioButton rbvolume3= (RadioButton) view.findViewById(R.id.dialog_volume3);
					final RadioButton rbvolume4= (RadioButton) view.findViewById(R.id.dialog_volume4);
					final RadioButton rbvolume5= (RadioButton) view.findViewById(R.id.dialog_volume5);
					final RadioButton rbvolume6= (RadioButton) view.findViewById(R.id.dialog_volume6);
					final RadioButton rbvolume7= (RadioButton) view.findViewById(R.id.dialog_volume7);
					final RadioButton rbvolume8= (RadioButton) view.findViewById(R.id.dialog_volume8);
					final RadioButton rbvolume9= (RadioButton) view.findViewById(R.id.dialog_volume9);
					final RadioButton rbvolume10= (RadioButton) view.findViewById(R.id.dialog_volume10);
					
					// The first tier starts checked here too, so confirming at once adds the base
					// tier.
					rbvolume1.setChecked(true);
					// Same visibility rule as the list dialog: volume "N" shows buttons 1 to N+1.
					if("1".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.GONE);
						rbvolume4.setVisibility(View.GONE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
					}else if("2".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.GONE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
					}else if("3".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.GONE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
					}else if("4".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.GONE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
					}else if("5".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.GONE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price6").toString());
					}else if("6".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.GONE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price7").toString());
					}else if("7".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.GONE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price8").toString());
					}else if("8".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.VISIBLE);
						rbvolume10.setVisibility(View.GONE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price8").toString());
						rbvolume9.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit9").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price9").toString());
					}else if("9".equals(userdata.getSearchFoodList().get(splistid)
							.get("volume").toString())){
						rbvolume1.setVisibility(View.VISIBLE);
						rbvolume2.setVisibility(View.VISIBLE);
						rbvolume3.setVisibility(View.VISIBLE);
						rbvolume4.setVisibility(View.VISIBLE);
						rbvolume5.setVisibility(View.VISIBLE);
						rbvolume6.setVisibility(View.VISIBLE);
						rbvolume7.setVisibility(View.VISIBLE);
						rbvolume8.setVisibility(View.VISIBLE);
						rbvolume9.setVisibility(View.VISIBLE);
						rbvolume10.setVisibility(View.VISIBLE);
						rbvolume1.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price").toString());
						rbvolume2.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit2").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price2").toString());
						rbvolume3.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit3").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price3").toString());
						rbvolume4.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit4").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price4").toString());
						rbvolume5.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit5").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price5").toString());
						rbvolume6.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit6").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price6").toString());
						rbvolume7.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit7").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price7").toString());
						rbvolume8.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit8").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price8").toString());
						rbvolume9.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit9").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price9").toString());
						rbvolume10.setText(userdata.getSearchFoodList().get(splistid)
								.get("unit10").toString()+" : ¥"+userdata.getSearchFoodList().get(splistid)
								.get("price10").toString());
					}	
					
				    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
				    builder.setTitle("选择份量与作法");
				    builder.setView(view);
				    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	      				String sFoodName="";
	      				String sPrice="";
	      				String sUnit="";
	      				// The food id is read again when the user confirms, from the same search
	      				// row, before the cart lookup.
	      				foodId = userdata.getSearchFoodList().get(splistid)
	      						.get("id").toString();
      					if(rbvolume1.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price").toString();
      					}		       					
      					if(rbvolume2.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit2").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit2").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price2").toString();
      					}
      					if(rbvolume3.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit3").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit3").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price3").toString();
      					}		 
      					if(rbvolume4.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit4").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit4").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price4").toString();
      					}	
      					if(rbvolume5.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit5").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit5").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price5").toString();
      					}	
      					if(rbvolume6.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit6").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit6").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price6").toString();
      					}
      					if(rbvolume7.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit7").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit7").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price7").toString();
      					}
      					if(rbvolume8.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit8").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit8").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price8").toString();
      					}
      					if(rbvolume9.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit9").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit9").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price9").toString();
      					}
      					if(rbvolume10.isChecked()){
      						sUnit=userdata.getSearchFoodList().get(splistid)
									.get("unit10").toString();
      						sFoodName=userdata.getSearchFoodList().get(splistid).get("foodname").toString()+
      								"/"+userdata.getSearchFoodList().get(splistid).get("unit10").toString();
      						sPrice=userdata.getSearchFoodList().get(splistid).get("price10").toString();
      					}
      					
      					// Merge rule as above: one cart node per food id and portion, with the
      					// quantity raised when it is already present.
      					int num=1;
      					for (int i = 0; i < userdata.buycarList.size(); i++) {
      						// Matched on both food id and unit, as in the list tier path, so each
      						// tier of a dish keeps its own cart line.
      						if(userdata.buycarList.get(i).getfoodno().equals(foodId) && userdata.buycarList.get(i).getUnit().equals(sUnit)){
      							num=num+userdata.buycarList.get(i).getqty();
      							userdata.buycarList.get(i).setqty(num);
      							App.mgr.updateCartLine(userdata.buycarList.get(i));
      							break;
      						}
      					}
      					if(num==1){
      						Buycarnode node=new Buycarnode(foodId);
      						node.setfoodno(userdata.getSearchFoodList().get(splistid).get("id").toString());
      						node.setName(sFoodName);
      						node.setPrice(sPrice);	//单份
      						node.setCostPrice(sPrice);	//原价
      						node.setUnit(sUnit);	//单位
      						node.setPic(userdata.getSearchFoodList().get(splistid).get("image").toString());//图片
      						node.setDiscount(userdata.getSearchFoodList().get(splistid).get("discount").toString());//打折
      						node.setPrint(userdata.getSearchFoodList().get(splistid).get("print").toString());//打印机
      						node.setCooker(userdata.getSearchFoodList().get(splistid).get("cooker").toString());//菜厨
      						node.setRating((int) Float.parseFloat(
      								userdata.getSearchFoodList().get(splistid)
      								.get("rating").toString()));//菜评
      						node.setEditable(userdata.getSearchFoodList().get(splistid).get("editable").toString());
      						node.setPack(userdata.getSearchFoodList().get(splistid).get("package").toString());
      						node.setUserno(userdata.getUserString());
      						node.setqty(num);
      						userdata.buycarList.add(node);
      						App.mgr.add(node);
      					}
      					// The chosen tier's price is posted to EventBus, then the cart marker is
      					// set, a toast is shown and the screen closes.
      					Float amount=Float.valueOf(sPrice);				
      					EventBus.getDefault().post(new ShopCall(amount,true,1,true));
      					IndexActivity.setCartRed();
      					Toast.makeText(getApplicationContext(), "已添加", Toast.LENGTH_SHORT).show();
      					finish();
	                   }

	               });
				   
				    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

		                   
		                   @Override
		                   public void onClick(DialogInterface dialog, int which) {
		                	   Toast.makeText(getApplicationContext(), "取消添加", Toast.LENGTH_SHORT).show();
		                	   finish();
		                   }
		               });
					builder.create().show();
				}
			}
		}if (v == backButton) {
			finish();
		}
	}
	/***
	 * 加载图片接口
	 */
	public void onImageLoaded(String imageUrl, String imagePath, View view,
			boolean isInCache) {
		ImageView imageView = (ImageView) view;
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		String imageUrlTag = (String) imageView.getTag();
		if (bm != null) {
			if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.setImageBitmap(bm);
			}
			if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.startAnimation(getInAlphaAnimation(2000));
			}
		}
		
	}
	// 无缓存时，透明度0到1
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades from fully transparent to opaque over the given duration; both image callbacks
		// pass 2000 ms.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
	public void startProgressDialog(String title) {
		// The message is set only when the dialog is created, so a call while one already exists
		// shows it again with its first message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}
	public void stopProgressDialog() {
		if (progressDialog != null) {
			// Nulling the field lets the next startProgressDialog create a new dialog and makes a
			// second stop call do nothing.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
