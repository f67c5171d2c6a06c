/*
 * Shows a list of dishes, each a map of string-keyed values, as rows with a name, a rating, a
 * price/unit and a picture loaded through a shared SD-card image cache. Tapping a row's add button
 * checks stock first. It then either adds the dish straight away (volume "0") or opens a dialog of
 * up to ten portion options and adds the one chosen. addFoodToBuyCar merges the pick into the
 * shared userdata.buycarList by name and unit, writes the change through App.mgr, and flies a ball
 * image across the window using setAnim, createAnimLayout and addViewToAnimLayout. The static
 * cache is set up once when the class loads, and each new adapter rebinds its context.
 */
package com.peldatix.foodmenu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.App;
import com.peldatix.foodmenu.activity.IndexActivity;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.widget.BadgeView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class foodListAdapter extends BaseAdapter {

	/**
	 * Activity used to inflate rows and dialogs, show toasts, find the cart view and host the
	 * animation layer added to its decor view.
	 */
	private Activity context = null;
	/**
	 * One cache shared by every adapter instance. The static block configures it once, and each
	 * constructor call replaces its context.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	private BadgeView buyNumView;
	/**
	 * Looked up from the activity on each add. setAnim reads its window location only when it is
	 * non-null.
	 */
	public ImageView shopCart;
	private ImageView ball;
	/**
	 * Counts finished ball animations. onAnimationEnd increments it, not addFoodToBuyCar.
	 */
	private int buyNum = 0;
	/**
	 * Holds the "id" of the dish most recently added. addFoodToBuyCar uses it as the key of a new
	 * cart node.
	 */
	private String foodId;
	/**
	 * Dish rows keyed by column names such as "foodname", "price", "volume" and "sellqty". The
	 * caller's list reference is stored as given.
	 */
	private List<Map<String, Object>> bookList = null;
	/**
	 * Layer created by the latest setAnim call. It is replaced on every call, so the
	 * end-of-animation code removes the ball's own parent rather than reading this field.
	 */
	private ViewGroup anim_mask_layout;
	private App app;

	static {
		// Runs when the cache has an image file for a requested view. It decodes the file and
		// places the bitmap only if the view still asks for that URL.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				// 为图片添加进入动画
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				// Rows are recycled, so a late load can arrive for a view that now shows another
				// item. The bitmap is set, and a freshly downloaded one fades in, only when the
				// view's tag still equals the loaded URL.
				String imageUrlTag = (String) imageView.getTag();
				// decodeFile gives null when the file cannot be decoded. In that case the view
				// keeps whatever it showed, such as the placeholder set in getView.
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}
					// A fade is started only for images that were not already cached, so rows
					// scrolled back into view show their picture at once.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView
								.startAnimation(getInAlphaAnimation(2000L));
					}
				}
			}
		};

		// Set during class loading, so the listener is in place before any adapter calls get.
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// When the cache is full, the entries that entered first are removed first.
		IMAGE_SD_CACHE
				.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<String>());
		// The folder is "XIERCache" under the external storage root. For example, a root of
		// /sdcard gives /sdcard/XIERCache.
		IMAGE_SD_CACHE.setCacheFolder(new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append("XIERCache")
				.toString());
		// Cached file names are derived from the image URL, so the same URL maps to the same file
		// across runs.
		IMAGE_SD_CACHE
				.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE
				.setOpenWaitingQueue(true);
		// A negative valid time keeps cached images from expiring. Files then leave only under the
		// full-cache removal rule.
		IMAGE_SD_CACHE.setValidTime(-1L);
	}

	/**
	 * Stores the list and the activity, and may show a notice about a restored order. Construct it
	 * on the UI thread, because it can show a dialog.
	 */
	public foodListAdapter(Activity context, List<Map<String, Object>> foodList) {
		this.context = context;
		// Rebinds the shared cache to the application context, which outlives this one activity.
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		this.bookList = foodList;
		app = (App) context.getApplication();
		// The notice appears only when the in-memory cart is empty while App.mgr.query() reports
		// more than zero stored rows. The dialog only informs the user; this constructor loads
		// nothing.
		if ((userdata.buycarList.size() <= 0)&&(App.mgr.query() > 0)) {
			// The OK button's handler is empty, so the button only dismisses the dialog.
			new AlertDialog.Builder(context)
					.setTitle("点菜单数据已恢复！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}

	/**
	 * Row count is the list size. A null list passed to the constructor makes this throw.
	 */
	public int getCount() {
		return bookList.size();
	}

	public Object getItem(int position) {
		return bookList.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the position, not the dish, when the list
	 * changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row when one is given, then rebinds the stock state, click listener, image
	 * and texts for this position. Every field is set again on each call, because a reused row
	 * still carries the previous item's values.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated only when none is recycled. Its child views are looked up once and
		// cached in a ViewHolder stored as the row's tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.food_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.book_list_imageView);
			holder.imageAddButton = (ImageButton) convertView
					.findViewById(R.id.imgmain_add);
			holder.layAdd = (LinearLayout) convertView.findViewById(R.id.foodlist_lay_add);
			holder.title = (TextView) convertView
					.findViewById(R.id.spmainlist_name_text);
			holder.ratingText = (TextView) convertView
					.findViewById(R.id.mainnode_introduction_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.mainnode_price_text);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.foodsitem_ratingbar);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// Sold out when sellqty is at or below selling. Both values must be integer strings,
		// or valueOf throws. The greyed button image is chosen on every bind, as rows are reused.
		if (Integer.valueOf(bookList.get(position).get("sellqty")
				.toString()) <= Integer.valueOf(bookList.get(position)
				.get("selling").toString())) {
			holder.imageAddButton
					.setImageResource(R.drawable.btn_add_food_disable);
		} else {
			holder.imageAddButton.setImageResource(R.drawable.btn_add_food);
		}

		// A fresh listener is attached on each bind so it captures this row's position. It reads
		// bookList when clicked, not when bound.
		holder.imageAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Stock is checked again at click time, so data changed after binding still blocks
				// the add. For example, sellqty "5" with selling "5" shows the "no quantity"
				// toast.
				if (Integer.valueOf(bookList.get(position).get("sellqty")
						.toString()) <= Integer.valueOf(bookList.get(position)
						.get("selling").toString())) {
					Toast.makeText(context, "没有可售数量！",
							Toast.LENGTH_SHORT).show();
				} else {
					// Volume "0" means a single portion. The dish is added directly with its base
					// "unit" and "price".
					if ("0".equals(bookList.get(position).get("volume")
							.toString())) {
						try {
							String sFoodName = bookList.get(position)
									.get("foodname").toString();
							String sPrice = bookList.get(position).get("price")
									.toString();
							String sUnit = bookList.get(position).get("unit")
									.toString();
							addFoodToBuyCar(position, v, sFoodName, sPrice,
									sUnit);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 适用于对话框的布局Layout
						final View view = LayoutInflater.from(context).inflate(
								R.layout.dialog_volume, null);
						RadioButton rbvolume1 = (RadioButton) view
								.findViewById(R.id.dialog_volume1);
						RadioButton rbvolume2 = (RadioButton) view
								.findViewById(R.id.dialog_volume2);
						RadioButton rbvolume3 = (RadioButton) view
								.findViewById(R.id.dialog_volume3);
						RadioButton rbvolume4 = (RadioButton) view
								.findViewById(R.id.dialog_volume4);
						RadioButton rbvolume5 = (RadioButton) view
								.findViewById(R.id.dialog_volume5);
						RadioButton rbvolume6 = (RadioButton) view
								.findViewById(R.id.dialog_volume6);
						RadioButton rbvolume7 = (RadioButton) view
								.findViewById(R.id.dialog_volume7);
						RadioButton rbvolume8 = (RadioButton) view
								.findViewById(R.id.dialog_volume8);
						RadioButton rbvolume9 = (RadioButton) view
								.findViewById(R.id.dialog_volume9);
						RadioButton rbvolume10 = (RadioButton) view
								.findViewById(R.id.dialog_volume10);
						// The first option starts checked, so pressing OK without touching
						// anything adds the base unit and price.
						rbvolume1.setChecked(true);
						MyLog.i("volume.......", bookList.get(position)
								.get("volume").toString());
						// Volume "n" shows n+1 options, each labelled with its unit and price; for
						// example, "1" shows two and "9" shows all ten. Any other value changes no
						// visibility or text. An exception here only prints a trace, and the
						// dialog still opens.
						try {
							if ("1".equals(bookList.get(position).get("volume")
									.toString())) {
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
								// The label joins unit and price. For example, unit "bowl" and
								// price "12" give "bowl : ¥12".
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
							} else if ("2".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
							} else if ("3".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
							} else if ("4".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
							} else if ("5".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
								rbvolume6.setText(bookList.get(position)
										.get("unit6").toString()
										+ " : ¥"
										+ bookList.get(position).get("price6")
												.toString());
							} else if ("6".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
								rbvolume6.setText(bookList.get(position)
										.get("unit6").toString()
										+ " : ¥"
										+ bookList.get(position).get("price6")
												.toString());
								rbvolume7.setText(bookList.get(position)
										.get("unit7").toString()
										+ " : ¥"
										+ bookList.get(position).get("price7")
												.toString());
							} else if ("7".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
								rbvolume6.setText(bookList.get(position)
										.get("unit6").toString()
										+ " : ¥"
										+ bookList.get(position).get("price6")
												.toString());
								rbvolume7.setText(bookList.get(position)
										.get("unit7").toString()
										+ " : ¥"
										+ bookList.get(position).get("price7")
												.toString());
								rbvolume8.setText(bookList.get(position)
										.get("unit8").toString()
										+ " : ¥"
										+ bookList.get(position).get("price8")
												.toString());
							} else if ("8".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
								rbvolume6.setText(bookList.get(position)
										.get("unit6").toString()
										+ " : ¥"
										+ bookList.get(position).get("price6")
												.toString());
								rbvolume7.setText(bookList.get(position)
										.get("unit7").toString()
										+ " : ¥"
										+ bookList.get(position).get("price7")
												.toString());
								rbvolume8.setText(bookList.get(position)
										.get("unit8").toString()
										+ " : ¥"
										+ bookList.get(position).get("price8")
												.toString());
								rbvolume9.setText(bookList.get(position)
										.get("unit9").toString()
										+ " : ¥"
										+ bookList.get(position).get("price9")
												.toString());
							} else if ("9".equals(bookList.get(position)
									.get("volume").toString())) {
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
								rbvolume1.setText(bookList.get(position)
										.get("unit").toString()
										+ " : ¥"
										+ bookList.get(position).get("price")
												.toString());
								rbvolume2.setText(bookList.get(position)
										.get("unit2").toString()
										+ " : ¥"
										+ bookList.get(position).get("price2")
												.toString());
								rbvolume3.setText(bookList.get(position)
										.get("unit3").toString()
										+ " : ¥"
										+ bookList.get(position).get("price3")
												.toString());
								rbvolume4.setText(bookList.get(position)
										.get("unit4").toString()
										+ " : ¥"
										+ bookList.get(position).get("price4")
												.toString());
								rbvolume5.setText(bookList.get(position)
										.get("unit5").toString()
										+ " : ¥"
										+ bookList.get(position).get("price5")
												.toString());
								rbvolume6.setText(bookList.get(position)
										.get("unit6").toString()
										+ " : ¥"
										+ bookList.get(position).get("price6")
												.toString());
								rbvolume7.setText(bookList.get(position)
										.get("unit7").toString()
										+ " : ¥"
										+ bookList.get(position).get("price7")
												.toString());
								rbvolume8.setText(bookList.get(position)
										.get("unit8").toString()
										+ " : ¥"
										+ bookList.get(position).get("price8")
												.toString());
								rbvolume9.setText(bookList.get(position)
										.get("unit9").toString()
										+ " : ¥"
										+ bookList.get(position).get("price9")
												.toString());
								rbvolume10.setText(bookList.get(position)
										.get("unit10").toString()
										+ " : ¥"
										+ bookList.get(position).get("price10")
												.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog reads the radio buttons only when OK is pressed, so the
						// captured button references must be the ones in this dialog's view.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("选择份量与作法");
						builder.setView(view);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Each checked test overwrites the three strings, so if
										// more than one button were checked, the highest-numbered
										// one would win. All ten tests read the same "foodname".
										String sFoodName = "", sPrice = "", sUnit = "";
										try {
											if (rbvolume1.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit").toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price")
														.toString();
											}
											if (rbvolume2.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit2")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price2")
														.toString();
											}
											if (rbvolume3.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit3")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price3")
														.toString();
											}
											if (rbvolume4.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit4")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price4")
														.toString();
											}
											if (rbvolume5.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit5")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price5")
														.toString();
											}
											if (rbvolume6.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit6")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price6")
														.toString();
											}
											if (rbvolume7.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit7")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price7")
														.toString();
											}
											if (rbvolume8.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit8")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price8")
														.toString();
											}
											if (rbvolume9.isChecked()) {
												sUnit = bookList.get(position)
														.get("unit9")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price9")
														.toString();
											}
											if (rbvolume10.isChecked()) {
												sUnit = bookList
														.get(position)
														.get("unit10")
														.toString();
												sFoodName = bookList
														.get(position)
														.get("foodname")
														.toString();
												sPrice = bookList.get(position)
														.get("price10")
														.toString();
											}
											// v is the add button captured from the outer click,
											// so the ball starts from the row's button, not from
											// the dialog.
											addFoodToBuyCar(position, v,
													sFoodName, sPrice, sUnit);
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
						// Cancel has an empty handler: the dialog closes and nothing is added.
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				}
			}
		});
		// The holder is copied into a local that is not reassigned, so the anonymous listener
		// below can capture it.
		ViewHolder holderFinal = holder;
		holder.layAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				holderFinal.layAdd.hasOnClickListeners();
			}
		});
		// The URL is set as the tag before requesting the image, because the cache callback
		// compares this tag to decide whether the bitmap still belongs here.
		String imageURL = bookList.get(position).get("image").toString();
		holder.imageView.setTag(imageURL);
		// When the cache cannot give the image right away, the launcher icon is shown as a
		// placeholder. The callback replaces it once the file is available.
		if (!IMAGE_SD_CACHE.get(imageURL, holder.imageView)) {
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}
		holder.title.setText(bookList.get(position).get("foodname").toString());
		holder.ratingText.setText(bookList.get(position).get("rating").toString());
		// The price is shown with its unit. For example, "12" and "bowl" give "12/bowl".
		holder.priceText.setText(bookList.get(position).get("price").toString()
				+ "/" + bookList.get(position).get("unit").toString());
		// The rating must parse as a float. For example, "4.5" shows four and a half stars. A
		// non-numeric value throws out of getView.
		holder.rating.setRating(Float.parseFloat(bookList.get(position)
				.get("rating").toString()));
		return convertView;
	}

	/**
	 * Starts the ball animation from v, then either raises the quantity of a matching cart line or
	 * appends a new one. Finally it refreshes the cart badge and shows a toast. position indexes
	 * bookList, and the name, price and unit are those of the chosen portion.
	 */
	public void addFoodToBuyCar(Integer position, final View v, String vfoodname,String vPrice, String vUnit) {
		int[] startLocation = new int[2];
		v.getLocationInWindow(startLocation);// 得到点击控件在整个窗口（不是Activity）中的x,y

		ball = new ImageView(context);// ball是动画的图片，一个小球（R.drawable.sign）
		ball.setImageResource(R.drawable.sign);
		// The cart view is looked up on each call. It is null when the activity's layout has no
		// view with that id.
		shopCart = (ImageView) context
				.findViewById(R.id.shopping_img_cart);// 购物车的控件
		// The animation starts before the cart changes, so it plays even if a later step throws.
		setAnim(ball, startLocation);// 开始执行动画
		foodId = bookList.get(position).get("id").toString();
		// num stays 1 unless a line with the same name and the same unit is found. So "small" and
		// "large" portions of one dish become separate lines.
		int num = 1;
		for (int i = 0;  i< userdata.buycarList.size(); i++) {
			final boolean sameName =userdata.buycarList.get(i).getName().equals(vfoodname);
			// The single & evaluates both comparisons on every iteration.
			if ((userdata.buycarList.get(i).getUnit().equals(vUnit)) & sameName) {
				int qty = userdata.buycarList.get(i).getqty();
				// For example, an existing quantity of 2 becomes 3. The line is updated in memory
				// and through App.mgr, and the loop stops at the first match.
				num = qty + 1;
				userdata.buycarList.get(i).setqty(num);
				App.mgr.updateCartLine(userdata.buycarList.get(i));
				break;
			}
		}
		// Reached with num 1 when no line matched. A new node is built from the row's columns plus
		// the chosen name, price and unit.
		if (num == 1) {
			MyLog.i("addFoodToBuyCar ", vPrice + "");
			Buycarnode node = new Buycarnode(foodId);
			node.setfoodno(bookList.get(position).get("id").toString());
			node.setName(vfoodname);
			node.setPrice(vPrice);
			// The cost price starts equal to the chosen portion's price.
			node.setCostPrice(vPrice);
			node.setUnit(vUnit);
			node.setPic(bookList.get(position).get("image").toString());
			node.setDiscount(bookList.get(position).get("discount")
					.toString());
			node.setPrint(bookList.get(position).get("print").toString());
			node.setCooker(bookList.get(position).get("cooker").toString());
			// rating is parsed as a float, as getView shows it, and kept as a whole number.
			node.setRating((int) Float.parseFloat(bookList.get(position)
					.get("rating").toString()));
			node.setEditable(bookList.get(position).get("editable")
					.toString());
			node.setPack(bookList.get(position).get("package").toString());
			// Stamps the line with the current user string from userdata.
			node.setUserno(userdata.getUserString());
			node.setqty(num);
			userdata.buycarList.add(node);
			// A new line is stored through App.mgr only when App.mgr is set. Otherwise it is
			// logged and stays in memory only.
			if (App.mgr != null) {
				App.mgr.add(node);
			} else {
				MyLog.v("Mgr", "mgr null.......");
			}
		}
		// The cart badge is refreshed after every add, whether a line was merged or appended.
		IndexActivity.setCartRed();// 有加菜就會更新購物車小紅點
		Toast.makeText(context, "已添加",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Makes the row's picture show the dish name in a long toast when tapped. The position is
	 * copied into a final local so the click listener can capture it.
	 */
	public void addListener(View convertView, Integer pos) {
		final Integer post = pos;
		final ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.book_list_imageView);
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(context, bookList.get(post).get("foodname").toString(),Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 加载图片进入动画
	 * 
	 * @param duration
	 *            动画时间
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration) {
		// Fades from fully transparent (0) to fully opaque (1). The static cache listener uses it
		// with 2000 ms.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(duration);
		return inAlphaAnimation;
	}

	/**
	 * 图片加载成功后进行设置
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param imagePath
	 *            图片路径
	 * @param view
	 *            图片填充对象
	 * @param isInCache
	 *            是否是缓存图片
	 */
	private void onImageLoaded(String imageUrl, String imagePath, View view,
			boolean isInCache) {
		// Same steps as the static cache listener: decode the file, set the bitmap only while the
		// tag still matches the URL, and fade in only freshly loaded images.
		ImageView imageView = (ImageView) view;
		// 为图片添加进入动画
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		String imageUrlTag = (String) imageView.getTag();
		if (bm != null) {
			if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.setImageBitmap(bm);
			}
			if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.startAnimation(getInAlphaAnimation(2000L));
			}
		}
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private class ViewHolder {
		ImageView imageView;
		ImageButton imageAddButton;
		TextView title;
		TextView ratingText;
		TextView priceText;
		RatingBar rating;
		LinearLayout layAdd;
	}

	/**
	 * Adds a new transparent, full-window LinearLayout to the decor view each time it is called.
	 * setAnim removes it again when the ball's animation ends.
	 */
	private ViewGroup createAnimLayout() {
		// The layer goes into the window's decor view, so the ball can fly over every part of the
		// activity and is not clipped by the list.
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
		// 创建一个 将要添加到 android 窗口的 分层动画 显示的 LinearLayout
		LinearLayout animLayout = new LinearLayout(context);
		// 给LinearLayout 的 各项 LayoutParams 赋值 ，MATCH_PARENT 全屏 ，WRAP_CONTENT 由内容决定 ，为 ANDROID SDK 里的常量
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Added as the last child of the decor view, so it draws above the activity content.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view inside the full-window layer by using margins equal to the window
	 * coordinates. For example, location {120, 640} gives leftMargin 120 and topMargin 640. It
	 * returns the same view.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Adds v to a new full-window layer at startLocation and moves it with two translations
	 * lasting 800 ms. When the animation ends, the ball is hidden and its layer is removed.
	 * startLocation must hold window coordinates, as getLocationInWindow gives them.
	 */
	private void setAnim(final View v, int[] startLocation) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// The ball is attached before its layout params are set. The later setLayoutParams call
		// then moves it to the start point.
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);
		int[] endLocation = new int[2];// 存储动画结束位置的X，Y坐标
		if (shopCart != null) {
			shopCart.getLocationInWindow(endLocation);// shopCart是购物车的ImageView
		} else {
			MyLog.i("SHOPCART", "NULL....................");
		}
		// 計算位移
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);// 得到高、宽

		// For example, on a 1080 by 1920 display this gives (540, 1915).
		endLocation[0] = metric.widthPixels / 2;// 動畫結束後停留下來的X坐標
		endLocation[1] = metric.heightPixels - 5;// 動畫結束後停留下來的Y坐標

		// Horizontal travel brings the ball to a quarter of the width plus 20. For example, a
		// 1080-wide display and a start x of 900 give -900 + 270 + 20 = -610, so the ball ends at
		// x 290.
		int endX = 0 - startLocation[0] + metric.widthPixels / 4 + 20;// 动画位移的X坐标
		// Vertical travel runs from the start to the end point. For example, an end y of 1915 and
		// a start y of 600 give 1315.
		int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
		// A linear horizontal move combined with an accelerating vertical move makes the ball fall
		// along a curve rather than a straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		// false lets each child keep its own interpolator. The set's 800 ms duration applies to
		// both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				// The ball is made visible when the flight begins.
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// This ball's layer goes once it lands, posted so the tree is not changed while it draws.
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
				// The counter rises only after a flight completes, not when the dish is added.
				buyNum++;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

}
