/*
 * Binds a list of menu rows, each a map from string keys to values, into grid cells that show a
 * picture, a name and a price, and lets a tap on a cell's add icon put that dish into the shared
 * cart. Pictures come from one static SD-card cache shared by every adapter instance; its callback
 * fills a cell only while the cell's tag still equals the loaded URL. getView wires each add icon
 * either to a direct add, when the row's volume is "0", or to a dialog of up to ten size and price
 * options, and both paths end in addFoodToBuyCar. That method starts a falling-ball animation on a
 * new overlay, merges the dish into userdata.buycarList by name and unit or appends a new
 * Buycarnode, then posts a ShopCall event and shows a toast.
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
import com.peldatix.foodmenu.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Row values are read by key with toString(), so each key a method uses must be present and
 * non-null in the row map, or that step throws and is caught by the nearest try block.
 */
public class foodGridAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	/**
	 * The activity this adapter was built for, used for toasts, dialogs and animation layers.
	 */
	private Activity context = null;
	//定义数字用来判断购物车里已有多少菜品
	private int buyNum = 0; 
	private App app;
	// 用来控制动画时view的添加以及删除
	private ViewGroup anim_mask_layout;
	/**
	 * Replaced by a new ImageView on every add, so it only ever refers to the most recent ball.
	 */
	private ImageView ball;
	// 购物车图片
	public ImageView shopCart;
	// 添加到购物车数量提示
	private BadgeView buyNumView;
	/**
	 * Overwritten from the row's "id" on every add and used as the constructor argument of a new
	 * Buycarnode.
	 */
	private String foodId;
	// 缺省列数
	private int column = 0;
	//每列的缺省宽度
	private int width = 0;
	/**
	 * Filled once in the constructor and used only to derive column and width; setAnim reads fresh
	 * metrics of its own.
	 */
	private DisplayMetrics dm;
	/**
	 * The caller's list is kept by reference, so getCount, getItem and getView read whatever it
	 * holds at the time they are called.
	 */
	private List<Map<String, Object>> bookList = null;
	/**
	 * ImageSDCardCache从网络地址获取图片，并保存到设备的SD卡中；SD卡中存在时，直接从SD卡中读取
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	static {
		// 图片从网络端获取完毕后的回调对象
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			
			private static final long serialVersionUID = 1L;

			// The cache calls this with the path of the stored file; the bitmap is decoded from
			// that file rather than passed in, and the tag check keeps a recycled cell from
			// showing a picture requested for an earlier row.
			@Override
			public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				// decodeFile returns null when the file cannot be decoded, and in that case the
				// cell keeps the placeholder it was given in getView.
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) imageView.getTag();
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}
					// Only images that were just fetched, not read from the SD cache, get the 2
					// second fade-in, and only on a view that still shows them.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						// 第一次加载的图片，渐变显示效果
						imageView.startAnimation(foodGridAdapter.getInAlphaAnimation(2000L));
					}
				}
			}
		};
		// 设置图片SD缓存回调对象
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// 设置当缓存满了的时候时间最早的先被清掉
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<String>());
		// 设置图片缓存目录
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
		        + "XIERCache");
		// 设置缓存文件名
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		// 设置是否开启等待队列等待下载
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		// 设置sd卡缓存有效期
		IMAGE_SD_CACHE.setValidTime(-1);
	}

	/**
	 * Every construction points the shared static cache at this activity's application context, so
	 * the most recently built adapter sets the context for all instances.
	 */
	public foodGridAdapter(Activity subActivity, List<Map<String, Object>> typeItemlist) {
		this.bookList = typeItemlist;
		this.context = subActivity;
		// 设置缓存使用的context
		IMAGE_SD_CACHE.setContext(subActivity.getApplicationContext());
		app = (App) subActivity.getApplication();
		this._inflater = LayoutInflater.from(subActivity);
		dm = new DisplayMetrics();
		subActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division gives the column count, e.g. 1080 / 510 = 2, while 480 / 510 = 0, which
		// the next check raises to 1.
		column = dm.widthPixels / 510;
		//取得缺省的列数
		if (column == 0)
			column = 1;
		else
			column = dm.widthPixels / 510;
		// One column gives a width of the screen less 60 px, e.g. 480 - 60 = 420; two or more
		// columns give a fixed 450.
		if(column == 1)
		    width = dm.widthPixels - 60;
		else
			width = 450;

	}

	/**
	 * The count follows the list's current size; an empty list gives an empty grid.
	 */
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	// 负责管理过的项
	private class ViewHolder {
		private TextView nameText;
		private TextView priceText;
		private RatingBar rating;
		private ImageView imageView;
		private ImageView imageAddButton;
	}
	
	/**
	 * Reuses the cell's ViewHolder when the grid recycles a view, then rebinds picture, name,
	 * price and the click listener for this position on every call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout's root parameters are not applied; the
			// picture height set below is the only sizing done here.
			convertView = _inflater.inflate(R.layout.food_grid_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.book_grid_name_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.book_grid_price_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.book_grid_imageview);
			holder.imageAddButton = (ImageView) convertView.findViewById(R.id.food_grid_imgadd);
			// The cast needs the picture's parent in food_grid_item to be a LinearLayout; any
			// other parent throws ClassCastException here.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The height is set only when the cell is first inflated, making the picture square at
			// the computed width, e.g. 450 by 450 on a 1080 px screen.
			params.height = width;
			holder.imageView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			// A recycled cell keeps its old picture height, name and listener until they are
			// overwritten below.
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws from toString; the catch prints it, and the view is returned with
		// only what was bound before the failure.
		try {
			String imageURL = "";
			// The first non-empty of image1, image2 and image3 wins; if all three are empty the
			// URL stays empty.
			if (!"".equals(bookList.get(position).get("image1").toString())) {
				imageURL = bookList.get(position).get("image1").toString();
			} else if (!"".equals(bookList.get(position).get("image2").toString())) {
				imageURL = bookList.get(position).get("image2").toString();
			} else if (!"".equals(bookList.get(position).get("image3").toString())) {
				imageURL = bookList.get(position).get("image3").toString();
			}
			// 以图片地址作为标记
			holder.imageView.setTag(imageURL);
			// get returns true when the picture is already on the SD card and has been handed to
			// the view; otherwise the placeholder shows until the callback in the static block
			// delivers the download.
			if (!IMAGE_SD_CACHE.get(imageURL, holder.imageView)) {
				// 如果图片不在SD卡缓存中，先加载默认图片，等待网络端图片加载完毕，直接显示网络端图片
				holder.imageView.setImageResource(R.drawable.ic_launcher);
			}

			// Name and price strings are shown as stored, with no formatting.
			holder.nameText.setText(bookList.get(position).get("foodname").toString());
			holder.priceText.setText(bookList.get(position).get("price").toString());

			// A new listener is set on every bind so a recycled icon always acts on the row now at
			// this position.
			holder.imageAddButton.setOnClickListener(new View.OnClickListener() {
				// Adding stops with a toast when "sellqty" is not greater than "selling", e.g.
				// sellqty 5 and selling 5 blocks it, while 6 and 5 allow it; both values must
				// parse as integers.
				@Override
				public void onClick(View v) {
					//如果可售数量小于等于售出量的话则不能添加
					if (Integer.valueOf(bookList.get(position).get("sellqty").toString()) <= Integer.valueOf(bookList.get(position).get("selling").toString())){
						Toast.makeText(context, "没有可售数量！", Toast.LENGTH_SHORT).show();
						return;
					}
					// A volume of "0" means a single size, so the row's own unit and price go
					// straight to the cart without a dialog.
					if ("0".equals(bookList.get(position).get("volume").toString())){
						try {
							//若没有份量则直接添加
							String sFoodName = "";
							String sPrice = "";
							String sUnit  = "";
							
							// The base name, price and unit keys are used; failures in the add
							// path are caught here and reported with a toast.
							sFoodName = bookList.get(position).get("foodname").toString();
							sPrice = bookList.get(position).get("price").toString();
							sUnit = bookList.get(position).get("unit").toString();
							
							//调用方法执行真正的添加操作
							addFoodToBuyCar(position , v, sFoodName, sPrice, sUnit);
						} catch (Exception ed) {
							ed.printStackTrace();
							Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
						}			
					}else{
						//有份量则需要弹出菜单以供选择
						//设置布局为dialog_volume
						View cookView = LayoutInflater.from(context).inflate(R.layout.dialog_volume, null);
						// The dialog layout always has ten buttons; the row's volume decides how
						// many are shown and given text below.
						final RadioButton rbvolume1 = (RadioButton) cookView.findViewById(R.id.dialog_volume1);
						final RadioButton rbvolume2 = (RadioButton) cookView.findViewById(R.id.dialog_volume2);
						final RadioButton rbvolume3 = (RadioButton) cookView.findViewById(R.id.dialog_volume3);
						final RadioButton rbvolume4 = (RadioButton) cookView.findViewById(R.id.dialog_volume4);
						final RadioButton rbvolume5 = (RadioButton) cookView.findViewById(R.id.dialog_volume5);
						final RadioButton rbvolume6 = (RadioButton) cookView.findViewById(R.id.dialog_volume6);
						final RadioButton rbvolume7 = (RadioButton) cookView.findViewById(R.id.dialog_volume7);
						final RadioButton rbvolume8 = (RadioButton) cookView.findViewById(R.id.dialog_volume8);
						final RadioButton rbvolume9 = (RadioButton) cookView.findViewById(R.id.dialog_volume9);
						final RadioButton rbvolume10 = (RadioButton) cookView.findViewById(R.id.dialog_volume10);

						//动态设置每个radiobutton的内容和显示情况
						rbvolume1.setChecked(true);
						// Volume n shows n + 1 buttons, labelled from unit/price, unit2/price2 and
						// so on up to unit(n+1)/price(n+1); any volume other than "1" through "9"
						// changes no button's visibility or text.
						try {
							// For example, volume "1" shows two options, "unit : ¥price" and
							// "unit2 : ¥price2", and hides the other eight buttons.
							if ("1".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
							}else if ("2".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
							}else if ("3".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
							}else if ("4".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
							}else if ("5".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
								rbvolume6.setText(bookList.get(position).get("unit6").toString() + " : ¥" + bookList.get(position).get("price6").toString());
							}else if ("6".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
								rbvolume6.setText(bookList.get(position).get("unit6").toString() + " : ¥" + bookList.get(position).get("price6").toString());
								rbvolume7.setText(bookList.get(position).get("unit7").toString() + " : ¥" + bookList.get(position).get("price7").toString());
							}else if ("7".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
								rbvolume6.setText(bookList.get(position).get("unit6").toString() + " : ¥" + bookList.get(position).get("price6").toString());
								rbvolume7.setText(bookList.get(position).get("unit7").toString() + " : ¥" + bookList.get(position).get("price7").toString());
								rbvolume8.setText(bookList.get(position).get("unit8").toString() + " : ¥" + bookList.get(position).get("price8").toString());
							}else if ("8".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
								rbvolume6.setText(bookList.get(position).get("unit6").toString() + " : ¥" + bookList.get(position).get("price6").toString());
								rbvolume7.setText(bookList.get(position).get("unit7").toString() + " : ¥" + bookList.get(position).get("price7").toString());
								rbvolume8.setText(bookList.get(position).get("unit8").toString() + " : ¥" + bookList.get(position).get("price8").toString());
								rbvolume9.setText(bookList.get(position).get("unit9").toString() + " : ¥" + bookList.get(position).get("price9").toString());
							}else if ("9".equals(bookList.get(position).get("volume").toString())){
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
								rbvolume1.setText(bookList.get(position).get("unit").toString() + " : ¥" + bookList.get(position).get("price").toString());
								rbvolume2.setText(bookList.get(position).get("unit2").toString() + " : ¥" + bookList.get(position).get("price2").toString());
								rbvolume3.setText(bookList.get(position).get("unit3").toString() + " : ¥" + bookList.get(position).get("price3").toString());
								rbvolume4.setText(bookList.get(position).get("unit4").toString() + " : ¥" + bookList.get(position).get("price4").toString());
								rbvolume5.setText(bookList.get(position).get("unit5").toString() + " : ¥" + bookList.get(position).get("price5").toString());
								rbvolume6.setText(bookList.get(position).get("unit6").toString() + " : ¥" + bookList.get(position).get("price6").toString());
								rbvolume7.setText(bookList.get(position).get("unit7").toString() + " : ¥" + bookList.get(position).get("price7").toString());
								rbvolume8.setText(bookList.get(position).get("unit8").toString() + " : ¥" + bookList.get(position).get("price8").toString());
								rbvolume9.setText(bookList.get(position).get("unit9").toString() + " : ¥" + bookList.get(position).get("price9").toString());
								rbvolume10.setText(bookList.get(position).get("unit10").toString() + " : ¥" + bookList.get(position).get("price10").toString());
							}						
						}catch (Exception ed) {
							// A missing unit or price key stops the labelling part-way, but the
							// dialog is still built and shown with whatever labels were set.
							ed.printStackTrace();
						}

						// The dialog is shown with the first option pre-checked, so confirming
						// without a change adds the base unit and price.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);  
						builder.setTitle("选择份量与作法"); 
						builder.setView(cookView);
						// The checks below run in order and each one that is checked overwrites
						// the strings, so if several report checked the last wins; if none does,
						// empty strings reach addFoodToBuyCar.
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								//菜品的名称、价格与包装单位
								String sFoodName = "";
								String sPrice = "";
								String sUnit  = "";
								try {
									//根据选择的radiobutton选中情况设置不同的值
									if (rbvolume1.isChecked()){
										sUnit = bookList.get(position).get("unit").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price").toString();
									}
									if (rbvolume2.isChecked()){
										sUnit = bookList.get(position).get("unit2").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price2").toString();
									}
									if (rbvolume3.isChecked()){
										sUnit = bookList.get(position).get("unit3").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price3").toString();
									}
									if (rbvolume4.isChecked()){
										sUnit = bookList.get(position).get("unit4").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price4").toString();
									}
									if (rbvolume5.isChecked()){
										sUnit = bookList.get(position).get("unit5").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price5").toString();
									}
									if (rbvolume6.isChecked()){
										sUnit = bookList.get(position).get("unit6").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price6").toString();
									}
									if (rbvolume7.isChecked()){
										sUnit = bookList.get(position).get("unit7").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price7").toString();
									}
									if (rbvolume8.isChecked()){
										sUnit = bookList.get(position).get("unit8").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price8").toString();
									}
									if (rbvolume9.isChecked()){
										sUnit = bookList.get(position).get("unit9").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price9").toString();
									}
									if (rbvolume10.isChecked()){
										sUnit = bookList.get(position).get("unit10").toString();
										sFoodName = bookList.get(position).get("foodname").toString();
										sPrice = bookList.get(position).get("price10").toString();
									}

									//调用方法执行真正的添加操作
									addFoodToBuyCar(position , v, sFoodName, sPrice, sUnit);
								} catch (Exception ed) {
									// Any failure while reading the chosen option or adding it to
									// the cart ends in this toast.
									ed.printStackTrace();
									Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
						// Cancel adds nothing; the dialog just closes.
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						// The dialog is built anew on each tap, so its buttons always reflect the
						// row at this position.
						builder.create().show();
					}					
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
	
	/** 尝试添加菜品到购物车
	 * @param position 表示lisetview列表的第几个
	 * @param v  view
	 * @param vfoodname 菜品名称
	 * @param vPrice  菜品价格
	 * @param vUnit  菜品单位
	 */
	public void addFoodToBuyCar(Integer position, final View v, String vfoodname,String vPrice,String vUnit){
		// Takes the name, price and unit chosen by the caller; the price must parse as a float for
		// the cart total event, or the caller's catch shows its failure toast.
		Float amount = (float) 0;
		int num = 1;
		//动画
		int[] start_location = new int[2];// 存储点击位置的坐标(x,y),绝对位置 
		// Window coordinates of the tapped icon become the ball's starting point.
		v.getLocationInWindow(start_location);
		// A new ball is made on each add, so quick taps run several animations at once, each on
		// its own overlay.
		ball = new ImageView(context);// 添加一个动画球
		ball.setImageResource(R.drawable.sign);
		// The cart icon is looked up in the activity on every add and may be null, which setAnim
		// only logs.
		shopCart = (ImageView) context.findViewById(R.id.food_list_order_cart);
		// The animation starts before the cart is changed, so it plays even when the steps below
		// throw.
		setAnim(ball, start_location);
		// The cart merge below matches on name and unit only; this id is used only when a new node
		// is created.
		foodId = bookList.get(position).get("id").toString();

		// If a line matches, its quantity goes up by one and is saved with App.mgr.updateCartLine, and
		// the loop stops at the first match. For example, an existing quantity of 2 gives num = 3.
		for (int i=0; i < userdata.buycarList.size(); i++){
			// Lines are matched by name and unit, so the same dish in two sizes stays as two
			// separate lines.
			Boolean equalname = userdata.buycarList.get(i).getName().equals(vfoodname);
			// Both comparisons are evaluated because the non-short-circuit & is used; a null name
			// or unit on a stored line throws.
			if (userdata.buycarList.get(i).getUnit().equals(vUnit) & equalname){
				num = num + userdata.buycarList.get(i).getqty();
				userdata.buycarList.get(i).setqty(num);
				App.mgr.updateCartLine(userdata.buycarList.get(i));
				break;
			}
		}	

		// num stays 1 when no line matched, and also when a matching line held a quantity of 0; in
		// both cases a new line is added.
		if (num == 1){
			// The row's id is passed to the constructor and also stored as the food number.
			Buycarnode node = new Buycarnode(foodId);
			node.setfoodno(bookList.get(position).get("id").toString());
			node.setName(vfoodname);
			node.setPrice(vPrice);
			// Cost price starts equal to the chosen price.
			node.setCostPrice(vPrice);
			MyLog.e("setCostPrice", vPrice);
			node.setUnit(vUnit);
			node.setPic(bookList.get(position).get("image").toString());
			node.setDiscount(bookList.get(position).get("discount").toString());
			node.setPrint(bookList.get(position).get("print").toString());
			node.setCooker(bookList.get(position).get("cooker").toString());
			// The rating is parsed as a float, so "4.5" adds too, and kept as a whole number.
			node.setRating((int) Float.parseFloat(bookList.get(position).get("rating").toString()));
			node.setEditable(bookList.get(position).get("editable").toString());
			node.setPack(bookList.get(position).get("package").toString());
			// The node is tagged with the string userdata returns for the current user.
			node.setUserno(userdata.getUserString());
			node.setqty(num);
			userdata.buycarList.add(node);
			// The node is always added to the in-memory cart, and also persisted when App.mgr
			// exists.
			if (App.mgr != null){
				App.mgr.add(node);
			}else{
				MyLog.v("Mgr", "mgr null.......");
			}

		}

		//更新购物车总金额
		amount = Float.valueOf(vPrice);

		// One unit at the chosen price is announced on the default EventBus; the event is posted
		// for both a new line and a merged one.
		EventBus.getDefault().post(new ShopCall(amount,true,1,true));		
		
		// Called on IndexActivity statically, so it needs no reference to that screen.
		IndexActivity.setCartRed();
		Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 渐变展示布局动画
	 * 
	 * @param durationMillis
	 * @return
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades from fully transparent to fully opaque over the given duration; the cache
		// callbacks use 2000 ms.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	/**
	 * Same decode, tag check and fade as the listener registered in the static block.
	 */
	private void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
		ImageView imageView = (ImageView) view;
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		String imageUrlTag = (String) imageView.getTag();
		if (bm != null) {
			if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				imageView.setImageBitmap(bm);
			}
			if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
				// 第一次加载的图片，渐变显示效果
				imageView.startAnimation(getInAlphaAnimation(2000));
			}
		}
	}

	// 创建动画层  
	private ViewGroup createAnimLayout() {
		// Each call adds a new full-screen, transparent LinearLayout to the window's decor view;
		// onAnimationEnd later removes it.
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();  
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
		        LinearLayout.LayoutParams.MATCH_PARENT,  
		        LinearLayout.LayoutParams.MATCH_PARENT);  
		animLayout.setLayoutParams(lp);  
		// Every overlay gets the same id, so several may share it while animations overlap.
		animLayout.setId(Integer.MAX_VALUE);  
		animLayout.setBackgroundResource(android.R.color.transparent); 
		// Added on top of the activity's content, so the ball draws over the grid and the cart
		// bar.
		rootView.addView(animLayout);  
		return animLayout;  
	}  

	// 设置需要移动的view在动画层中的布局参数 
	private View addViewToAnimLayout(final ViewGroup parent, final View view,  
	        int[] location) {  
	    // location holds window x and y, which become the view's left and top margins inside the
	    // overlay.
	    int x = location[0];  
	    int y = location[1];  
	    //设置view的起始位置  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	            LinearLayout.LayoutParams.WRAP_CONTENT,  
	            LinearLayout.LayoutParams.WRAP_CONTENT);  
	    // Margins in a full-screen overlay place the view's top-left corner at the tap point.
	    lp.leftMargin = x;  
	    lp.topMargin = y;  
	    view.setLayoutParams(lp);  
	    return view;  
	}  
	// 实现view从一个位置晃动到另一个位置  
	private void setAnim(final View v, int[] start_location) {
		// The field is replaced on every call, so it only refers to the latest overlay.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();  
		anim_mask_layout.addView(v);  
		// The ball is already in the overlay; this only gives it the margin layout params for its
		// start point.
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);  
		int[] end_location = new int[2];// 存储购物车图标的坐标绝对位置

		// The cart icon's position is read here, but both coordinates are overwritten a few lines
		// below.
		if (shopCart != null){
			shopCart.getLocationInWindow(end_location);
		}
		else{
			MyLog.i("SHOPCART", "NULL....................");
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// The end point is fixed to the horizontal centre and 5 px above the bottom of the
		// display, e.g. (540, 1915) on a 1080 by 1920 screen.
		end_location[0] = metric.widthPixels / 2;  
		end_location[1] = metric.heightPixels - 5; 
		
		//小球终点的位置
		int endX =  0- start_location[0] + 180;// 动画位移的x坐标
		// The Y shift is the distance from the tap point down to 5 px above the screen's bottom.
		int endY =  end_location[1] - start_location[1];// 动画位移的y坐标 

		//以X和Y绝对位移的方式实现抛物线动画  
		//X方向上为匀速运动  
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0,  
				0);  
		// X moves at a constant speed; with endX = 180 - startX a ball starting at x = 600 shifts
		// by -420 and ends at x = 180.
		translateAnimationX.setInterpolator(new LinearInterpolator());  
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数  
		translateAnimationX.setFillAfter(true);  

		//Y方向上为自由落体运动  
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,  
				endY);  
		// Y speeds up as it goes, which together with the linear X gives a curved, falling path;
		// starting at y = 800 on a 1920 px screen, endY = 1915 - 800 = 1115.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());  
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数  
		translateAnimationX.setFillAfter(true);  


		// false lets each child keep its own interpolator instead of sharing one from the set.
		AnimationSet set = new AnimationSet(false);  
		set.setFillAfter(false);  
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's duration is pushed to both children, so X and Y each run for 800 ms and finish
		// together.
		set.setDuration(800);// 动画的执行时间  
		// fillAfter is false on the set, so the ball would snap back at the end; the end handler
		// hides it first.
		view.startAnimation(set);  
		// 动画监听事件  
		set.setAnimationListener(new Animation.AnimationListener() {  
			// 动画的开始  
			@Override  
			public void onAnimationStart(Animation animation) {  
				// Makes the ball visible when movement begins.
				v.setVisibility(View.VISIBLE);  
			}  

			@Override  
			public void onAnimationRepeat(Animation animation) {  
			}  
			// 动画的结束  
			@Override  
			public void onAnimationEnd(Animation animation) {  
				// Hidden at once so the ball does not jump back to its start when the transform is
				// dropped.
				v.setVisibility(View.GONE);  
				// 移除这次的动画层（post：不在绘制中改动视图树）
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
				// Counts finished ball animations for this adapter.
				buyNum ++;

			}  
		});  

	}

}
