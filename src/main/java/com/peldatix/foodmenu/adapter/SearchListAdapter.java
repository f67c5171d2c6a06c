/*
 * Binds a list of food records, each a map of string keys to values, into rows that show a
 * picture, name, rating text, price and rating bar, and lets the user add a food to the shared
 * cart. Pictures come through one static SD-card image cache that the static block configures
 * once. Its callback paints a bitmap only on a view whose tag still holds the same URL, so
 * recycled rows keep the right picture. A row's add button either adds the base portion at once or
 * opens a dialog of portion choices, and the dialog's confirm button passes the chosen unit and
 * price to addFoodToBuyCar. That method flies a ball image across a temporary overlay in the
 * window's decor view, merges the choice into the static userdata.buycarList and App.mgr, and
 * posts a ShopCall on the default EventBus.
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

import cn.trinea.android.common.entity.ShopCall;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
	/**
	 * The records shown, held as the same list the caller passed rather than a copy. getView calls
	 * toString on "image", "foodname", "rating" and "price" for every row. The add path also reads
	 * "volume", "id", "discount", "print", "cooker", "editable", "package" and the numbered unit
	 * and price keys. A missing key at any of these throws NullPointerException.
	 */
	private List<Map<String, Object>> bookList = null;
	/**
	 * The Activity this adapter was built for. The constructor also hands its application context
	 * to the image cache below.
	 */
	private Activity context = null;

	/**
	 * One cache shared by every instance of this adapter. The static block applies its settings
	 * once, and each constructor call sets its context again.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	/**
	 * Cart icon, looked up in the host activity on each add. setAnim reads its window location
	 * only when it is not null.
	 */
	public ImageView shopCart;
	private App app;
	private ImageView ball;
	/**
	 * Id of the last food added, copied from the record's "id" and passed to the constructor of
	 * the new Buycarnode.
	 */
	private String foodId;

	static {

		// Runs when the cache has an image file ready. It decodes the file and sets the bitmap
		// only if the view's tag still equals the URL. getView tags each recycled ImageView with
		// its current row's URL, so a row that has been reused for another food is left alone. A
		// file that fails to decode gives a null bitmap and changes nothing.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			//异步加载图片的回调方法
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) imageView.getTag();
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}
					// Only images that were just fetched, not ones already in the cache, fade in
					// over 2000 ms, and only on a view still showing them. This keeps scrolling back
					// over rows from flashing.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView
								.startAnimation(getInAlphaAnimation(2000L));
					}
				}
			}
		};
		// Files go under a XIERCache folder on external storage and are named by the
		// FileNameRuleImageUrl rule. When the cache is full, the RemoveTypeEnterTimeFirst rule
		// decides what is removed. The waiting queue is switched on.
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE
				.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<String>());
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1L);
	}

	/**
	 * Keeps the Activity because the dialogs, the toasts, the cart lookup and the animation
	 * overlay all need it. The cast to App throws ClassCastException if the application is of any
	 * other class.
	 */
	public SearchListAdapter(Activity context, List<Map<String, Object>> foodList) {
		this.context = context;
		// Because the static cache gets the application context, it never holds a reference to
		// this Activity.
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		bookList = foodList;

		app = (App) context.getApplication();
	}

	/**
	 * Reads the live list size, so the list passed to the constructor must not be null.
	 */
	public int getCount() {
		return bookList.size();
	}

	public Object getItem(int position) {
		return bookList.get(position);
	}

	/**
	 * The position serves as the id, so an item's id changes when the list order changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new row or reuses an old one. A new row is inflated, and its child views are cached
	 * in a ViewHolder stored as the row's tag; a recycled row gets that holder back. Everything
	 * specific to a row is set again on each call, because a recycled row still shows the food it
	 * held before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.food_list_item, null);
			holder = new ViewHolder();

			//取得内容项
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.book_list_imageView);
			holder.imageAddButton = (ImageButton) convertView
					.findViewById(R.id.imgmain_add);
			holder.layAdd = (LinearLayout) convertView
					.findViewById(R.id.foodlist_lay_add);

			holder.title = (TextView) convertView
					.findViewById(R.id.spmainlist_name_text);
			holder.ratingText = (TextView) convertView
					.findViewById(R.id.mainnode_introduction_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.mainnode_price_text);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.foodsitem_ratingbar);

			// The else branch below depends on every row from this adapter carrying this holder as
			// its tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind, so the position it captures belongs to the row's
		// current food. A "volume" of "0" adds the base unit and price directly; any other value
		// opens the portion dialog. This read of "volume" sits outside any try block, so a missing
		// key throws here.
		holder.imageAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("0".equals(bookList.get(position).get("volume").toString())) {

					// Any exception from reading the record or from addFoodToBuyCar, such as one
					// caused by a non-numeric price, is reported with the "添加失败" toast.
					try {
						String sFoodName = bookList.get(position)
								.get("foodname").toString();
						String sPrice = bookList.get(position).get("price")
								.toString();
						String sUnit = bookList.get(position).get("unit")
								.toString();
						addFoodToBuyCar(position, v, sFoodName, sPrice, sUnit);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					}

				} else {

					// The dialog view holds ten radio buttons, one per portion. Button 1 shows
					// "unit" and "price". Button N, for N from 2 to 10, shows "unitN" and
					// "priceN". Each label is written as the unit, then " : ¥", then the price.
					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.dialog_volume, null);
					final RadioButton rbvolume1 = (RadioButton) view
							.findViewById(R.id.dialog_volume1);
					final RadioButton rbvolume2 = (RadioButton) view
							.findViewById(R.id.dialog_volume2);
					final RadioButton rbvolume3 = (RadioButton) view
							.findViewById(R.id.dialog_volume3);
					final RadioButton rbvolume4 = (RadioButton) view
							.findViewById(R.id.dialog_volume4);
					final RadioButton rbvolume5 = (RadioButton) view
							.findViewById(R.id.dialog_volume5);
					final RadioButton rbvolume6 = (RadioButton) view
							.findViewById(R.id.dialog_volume6);
					final RadioButton rbvolume7 = (RadioButton) view
							.findViewById(R.id.dialog_volume7);
					final RadioButton rbvolume8 = (RadioButton) view
							.findViewById(R.id.dialog_volume8);
					final RadioButton rbvolume9 = (RadioButton) view
							.findViewById(R.id.dialog_volume9);
					final RadioButton rbvolume10 = (RadioButton) view
							.findViewById(R.id.dialog_volume10);

					// Button 1 is checked up front, which makes the base portion the default
					// choice.
					rbvolume1.setChecked(true);
					try {
						// A volume of N from "1" to "9" shows buttons 1 through N+1 and hides the
						// rest. For example, "3" shows buttons 1 to 4, labelled from unit/price,
						// unit2/price2, unit3/price3 and unit4/price4. Any other value leaves the
						// buttons' visibility and text as the layout inflated them.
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
							rbvolume1.setText(bookList.get(position)
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
									.get("unit").toString() + " : ¥"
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
					} catch (Exception ex) {
						// A missing key stops the labelling at that point, but the dialog is still
						// shown with whatever labels were already set.
						ex.printStackTrace();
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("选择份量与作法");
					builder.setView(view);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Each button is tested in turn, and a checked one overwrites
									// the unit, name and price. If more than one reported checked,
									// the highest-numbered would win. If none is checked, the
									// three strings stay empty; the empty price then makes
									// Float.valueOf in addFoodToBuyCar throw, and the catch below
									// handles it.
									String sFoodName = "";
									String sPrice = "";
									String sUnit = "";
									try {
										if (rbvolume1.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price").toString();
										}
										if (rbvolume2.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit2").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price2").toString();
										}
										if (rbvolume3.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit3").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price3").toString();
										}
										if (rbvolume4.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit4").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price4").toString();
										}
										if (rbvolume5.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit5").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price5").toString();
										}
										if (rbvolume6.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit6").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price6").toString();
										}
										if (rbvolume7.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit7").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price7").toString();
										}
										if (rbvolume8.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit8").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price8").toString();
										}
										if (rbvolume9.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit9").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price9").toString();
										}
										if (rbvolume10.isChecked()) {
											sUnit = bookList.get(position)
													.get("unit10").toString();
											sFoodName = bookList.get(position)
													.get("foodname").toString();
											sPrice = bookList.get(position)
													.get("price10").toString();
										}
										// v is the row's add button, captured by the outer
										// listener, so the ball starts from that button even
										// though this call comes from the dialog.
										addFoodToBuyCar(position, v, sFoodName,
												sPrice, sUnit);
									} catch (Exception ex) {
										ex.printStackTrace();
										Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
									}
								}
							});

					// Cancel only closes the dialog; nothing is added to the cart.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				}

			}
		});

		// The URL is stored as the ImageView's tag before the cache lookup, so the load callback
		// can tell whether this view still belongs to the same row.
		String imageURL = bookList.get(position).get("image").toString();
		holder.imageView.setTag(imageURL);
		// When the cache's get reports false, the launcher icon is shown as a placeholder,
		// replacing any picture left from the previous row.
		if (!IMAGE_SD_CACHE.get(imageURL, holder.imageView)) {
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}

		holder.title.setText(bookList.get(position).get("foodname").toString());
		// The rating value is used twice: as text here, and parsed as a float for the rating bar
		// below. A non-numeric rating makes parseFloat throw out of getView.
		holder.ratingText.setText(bookList.get(position).get("rating").toString());
		holder.priceText.setText(bookList.get(position).get("price").toString());

		holder.rating.setRating(Float.parseFloat(bookList.get(position)
				.get("rating").toString()));

		return convertView;
	}

	/**
	 * Adds one unit of the chosen portion to the cart. It starts the ball animation from v, then
	 * either raises the quantity of an existing cart line or appends a new line, and finally
	 * notifies listeners. Cart lines are matched by name and unit only, not by id.
	 */
	public void addFoodToBuyCar(Integer position, View v, String vfoodname,
			String vPrice, String vUnit) {
		Float needQuantity = 0.0F;
		// Window coordinates of the tapped view, used as the ball's starting point.
		int[] startLocation = new int[2];
		v.getLocationInWindow(startLocation);
		// A new ball ImageView with the sign drawable is made for every add, so several quick taps
		// run several flights at once.
		ball = new ImageView(context);
		ball.setImageResource(R.drawable.sign);
		// The cart icon is looked up in the host activity. setAnim reads its place when found, but
		// then aims at the screen's bottom whatever it holds.
		shopCart = (ImageView) context.findViewById(R.id.food_list_order_cart);

		setAnim(ball, startLocation);
		foodId = bookList.get(position).get("id").toString();

		//update quantity;
		int num = 1;

		// Looks for a line whose name and unit both match. For example, a line with quantity 2
		// gives num = 1 + 2 = 3. That value is stored on the line and saved with updateCartLine,
		// and the loop stops at the first match.
		for (int i = 0; i < userdata.buycarList.size(); i++) {
			boolean sameName = userdata.buycarList.get(i).getName()
					.equals(vfoodname);
			if (userdata.buycarList.get(i).getUnit().equals(vUnit) & sameName) {
				num = num + userdata.buycarList.get(i).getqty();

				userdata.buycarList.get(i).setqty(num);
				App.mgr.updateCartLine(userdata.buycarList.get(i));
				break;
			}
		}
		// num is still 1 when no line matched, and also when a matched line held quantity 0; only
		// in those cases is a new line built. The new node takes its id and food number from the
		// record's "id", and both its price and cost price from the chosen price.
		if (num == 1) {
			Buycarnode node = new Buycarnode(foodId);
			node.setfoodno(bookList.get(position).get("id").toString());
			node.setName(vfoodname);
			node.setPrice(vPrice);
			node.setCostPrice(vPrice);
			MyLog.e("setCostPrice", vPrice);
			node.setUnit(vUnit);

			node.setPic(bookList.get(position).get("image").toString());
			node.setDiscount(bookList.get(position).get("discount")
					.toString());
			node.setPrint(bookList.get(position).get("print").toString());
			node.setCooker(bookList.get(position).get("cooker").toString());
			// The rating is parsed as a float, as getView does, and kept as a whole number.
			node.setRating((int) Float.parseFloat(bookList.get(position).get("rating").toString()));
			node.setEditable(bookList.get(position).get("editable")
					.toString());
			node.setPack(bookList.get(position).get("package").toString());
			// The line is tagged with the current user string from userdata and then added to both
			// the in-memory list and App.mgr.
			node.setUserno(userdata.getUserString());
			node.setqty(num);
			userdata.buycarList.add(node);
			App.mgr.add(node);
		}

		/**更新购物车信息**/
		Float amount = Float.valueOf(vPrice);
		// Float.valueOf throws NumberFormatException on a non-numeric or empty price, and both
		// callers catch it and show the failure toast. Otherwise a ShopCall carrying the price is
		// posted on the default EventBus, and IndexActivity.setCartRed is called.
		EventBus.getDefault().post(new ShopCall(amount, true, 1, true));
		IndexActivity.setCartRed();
		Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets a click listener on a row's picture that shows the food's name in a long toast. The
	 * list is read only when the click happens, so pos must still be a valid index at that moment.
	 */
	public void addListener(View convertView, final Integer pos) {
		final Integer post = pos;
		ImageView btn = (ImageView) convertView.findViewById(R.id.book_list_imageView);
		btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(context,
								bookList.get(post).get("foodname").toString(),
								Toast.LENGTH_LONG).show();
					}
				});
	}
	/**
	 * 淡入动画
	 * 
	 * @param durationMillis 时间
	 * @return
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades from fully transparent (0) to fully opaque (1) over the given time; the cache
		// callback passes 2000 ms.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	/**
	 * Repeats the steps of the static cache callback. It decodes the file, sets it only if the
	 * view's tag still equals the URL, and fades it in over 2000 ms only when the image was not
	 * already in the cache.
	 */
	private void onImageLoaded(String imageUrl, String imagePath, View view,
			boolean isInCache) {
		ImageView imageView = (ImageView) view;
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		String imageUrlTag = (String) imageView.getTag();
		if (bm != null) {
			if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.setImageBitmap(bm);
			}
			if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView
						.startAnimation(getInAlphaAnimation(2000L));
			}
		}
	}

	/**
	 * Overlay made by the latest setAnim call; each call replaces this reference with a new layer.
	 */
	private ViewGroup anim_mask_layout;//动画层

	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is added to the window's decor view so it covers the whole screen above the
		// list, letting the ball fly across any part of it.
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();

		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Every overlay gets the id Integer.MAX_VALUE, so overlays that exist at the same time
		// share that id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at location by giving it left and top margins equal to those coordinates.
	 * Because the overlay fills the decor view, window coordinates map directly onto margins
	 * inside it.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * 小球运动
	 * 
	 * @param v
	 * @param startLocation
	 */
	private void setAnim(final View v, int[] startLocation) {

		// Each animation builds a fresh overlay and adds it to the decor view; it goes at the end.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);

		// The ball is already a child of the overlay, and the margins set here are what put it
		// over the tapped button.
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);

		int[] endLocation = new int[2];

		// The cart's location is read only when the icon exists. The target coordinates are
		// overwritten just below either way, so the flight never depends on this value.
		if (shopCart != null) {
			shopCart.getLocationInWindow(endLocation);
		} else {
			MyLog.i("SHOPCART", "NULL....................");
		}

		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		// The target is fixed at the horizontal middle of the screen and 5 px above its bottom
		// edge.
		endLocation[0] = width / 2;
		endLocation[1] = height - 5;

		// endX is an offset from the start point, so the ball ends at x = width/4 + 20. For
		// example, a width of 1080 and a button at x 900 give endX = -900 + 270 + 20 = -610,
		// ending at x 290.
		int endX = 0 - startLocation[0] + width / 4 + 20;
		// endY is the vertical distance from the button down to 5 px above the screen's bottom.
		int endY = endLocation[1] - startLocation[1];

		// The horizontal move is linear while the vertical one accelerates, so together they trace
		// a curve. For endY, a height of 1920 and a start y of 600 give 1915 - 600 = 1315 px
		// downward.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);

		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The 800 ms duration set on the AnimationSet is applied to both child translations.
		set.setDuration(800);
		view.startAnimation(set);

		// The ball is made visible when the flight starts and hidden when it ends.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The ball is hidden at the end. Because fillAfter is false on the set, it would
				// otherwise jump back to its start. Its layer is then removed, posted so the tree
				// is not changed while it draws.
				v.setVisibility(View.GONE);
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
			}
		});
	}

	/**
	 * Holds one row's child views, found once at inflation, so that each later bind can reuse them
	 * without searching the row again.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView ratingText;
		TextView priceText;
		LinearLayout layAdd;
		RatingBar rating;
		ImageButton imageAddButton;
	}

}
