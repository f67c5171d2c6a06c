/*
 * Turns a list of maps into grid cells of food_grid_type_item, each showing the "typename" text
 * and an image from the row's "image" URL or, when that is empty, a numbered built-in icon. URLs
 * go to this class's static image cache, set up once in the static block. Its listener draws a
 * bitmap only if the ImageView's tag still equals the loaded URL, so getView sets that tag before
 * each request. The ViewHolder lives in the cell's tag and the URL in the ImageView's own tag, so
 * neither overwrites the other.
 */
package com.peldatix.foodmenu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.utils.MyLog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class foodGridTypeAdapter extends BaseAdapter {

	private Context context; // 上下文
	/**
	 * 如果图片正在等待队列 中， 启用线程从网络加载
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	static {
		// For each finished load, decodes the file; a null bitmap leaves the cell unchanged. The
		// tag check drops stale results: if a load for URL A finishes after the cell was rebound
		// to URL B, the tag reads B and the bitmap is not applied.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) imageView.getTag();
				// 判断该图片是否与imageView相对应
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}

					// Only fresh downloads fade in, on a cell that still wants them. Images already
					// in the cache show with no animation.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView
								.startAnimation(getInAlphaAnimation(2000L));
					}
				}
			}
		};
		// 设置图片获取回调监听
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// 设置缓存已满时的删除方式
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst());
		// 设置图片文件根目录 ,图片缓存到SD卡上
		IMAGE_SD_CACHE
				.setCacheFolder(new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separator).append("XIERCache")
						.toString());
		// 设置图片文件名的规则,图片的url
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		// 设置可以从队列中取图片的线程,如果加载图片的话必须设置
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		// 设置缓存策略 一直存在
		IMAGE_SD_CACHE.setValidTime(-1);
	}

	private LayoutInflater _inflater;
	/**
	 * getView reads "typename", "icon" and "image" from every row and calls toString on each, so
	 * all three must be present and non-null.
	 */
	private List<Map<String, Object>> typeItemlist = null; // 返回的列表集合

	public foodGridTypeAdapter(Context context,
			List<Map<String, Object>> typeItemlist) {
		super();
		this.typeItemlist = typeItemlist; // 返回的列表集合
		this.context = context;
		// 设置context
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		_inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The caller's list is held by reference, so its changes appear after
		// notifyDataSetChanged.
		return typeItemlist.size();
	}

	public Object getItem(int position) {
		return typeItemlist.get(position);
	}

	public long getItemId(int position) {
		// Ids are only positions, so they shift when rows are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.food_grid_type_item, null);
			holder = new ViewHolder();
			// 显示文字
			holder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			// 显示图片
			holder.iv_menu = (ImageView) convertView
					.findViewById(R.id.iv_menu);

			holder.lin_button = (LinearLayout) convertView
					.findViewById(R.id.lin_button);

			// Storing the holder lets a recycled cell return its child views without another
			// findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_menu.setText(typeItemlist.get(position).get("typename")
				.toString());

		// Runs for every row, so "icon" is read even when an image URL is given.
		MyLog.i("icon", typeItemlist.get(position).get("icon").toString());
		// An empty string selects the built-in icon branch below; any other value is requested
		// from the cache as a URL.
		String imageURL = typeItemlist.get(position).get("image").toString();
		// The tag must be set before the cache request, because the load callback compares
		// against it to decide whether to apply the bitmap. A cell showing a built-in icon gets
		// "" too, so an older download for the reused cell no longer matches.
		holder.iv_menu.setTag(imageURL);
		// 优先加载图片

		if (!"".equals(imageURL)) {
			// 缓存中没有该图片时先显示默认图标
			if (!IMAGE_SD_CACHE.get(imageURL, holder.iv_menu)) {
				// Also clears the bitmap a recycled cell last showed; the listener replaces this
				// placeholder once the load finishes.
				holder.iv_menu.setImageResource(R.drawable.ic_launcher);
			}
		} else {
			// 加载图标
			switch (Integer.valueOf(typeItemlist.get(position).get("icon")
					.toString())) {
			// The "icon" string is parsed as an int, so a non-numeric value throws
			// NumberFormatException. Values -1 through 26 map to their drawables: "5" gives
			// icon05, while any other number, such as 27, falls to the default launcher icon.
			case -1:
				holder.iv_menu.setImageResource(R.drawable.icon_1);
				break;
			case 0:
				holder.iv_menu.setImageResource(R.drawable.icon00);
				break;
			case 1:
				holder.iv_menu.setImageResource(R.drawable.icon01);
				break;
			case 2:
				holder.iv_menu.setImageResource(R.drawable.icon02);
				break;
			case 3:
				holder.iv_menu.setImageResource(R.drawable.icon03);
				break;
			case 4:
				holder.iv_menu.setImageResource(R.drawable.icon04);
				break;
			case 5:
				holder.iv_menu.setImageResource(R.drawable.icon05);
				break;
			case 6:
				holder.iv_menu.setImageResource(R.drawable.icon06);
				break;
			case 7:
				holder.iv_menu.setImageResource(R.drawable.icon07);
				break;
			case 8:
				holder.iv_menu.setImageResource(R.drawable.icon08);
				break;
			case 9:
				holder.iv_menu.setImageResource(R.drawable.icon09);
				break;
			case 10:
				holder.iv_menu.setImageResource(R.drawable.icon10);
				break;
			case 11:
				holder.iv_menu.setImageResource(R.drawable.icon11);
				break;
			case 12:
				holder.iv_menu.setImageResource(R.drawable.icon12);
				break;
			case 13:
				holder.iv_menu.setImageResource(R.drawable.icon13);
				break;
			case 14:
				holder.iv_menu.setImageResource(R.drawable.icon14);
				break;
			case 15:
				holder.iv_menu.setImageResource(R.drawable.icon15);
				break;
			case 16:
				holder.iv_menu.setImageResource(R.drawable.icon16);
				break;
			case 17:
				holder.iv_menu.setImageResource(R.drawable.icon17);
				break;
			case 18:
				holder.iv_menu.setImageResource(R.drawable.icon18);
				break;
			case 19:
				holder.iv_menu.setImageResource(R.drawable.icon19);
				break;
			case 20:
				holder.iv_menu.setImageResource(R.drawable.icon20);
				break;
			case 21:
				holder.iv_menu.setImageResource(R.drawable.icon21);
				break;
			case 22:
				holder.iv_menu.setImageResource(R.drawable.icon22);
				break;
			case 23:
				holder.iv_menu.setImageResource(R.drawable.icon23);
				break;
			case 24:
				holder.iv_menu.setImageResource(R.drawable.icon24);
				break;
			case 25:
				holder.iv_menu.setImageResource(R.drawable.icon25);
				break;
			case 26:
				holder.iv_menu.setImageResource(R.drawable.icon26);
				break;

			default:
				holder.iv_menu.setImageResource(R.drawable.ic_launcher);
				break;
			}
		}

		return convertView;
	}

	/**
	 * Fades from transparent to opaque; the listener passes 2000 ms, a two-second fade.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	/**
	 * 设置数据加载完毕
	 * 
	 * @param imageUrl
	 * @param imagePath
	 *            图片路径
	 * @param view
	 * @param isInCache
	 *            是否在缓存中
	 */
	private void onImageLoaded(String imageUrl, String imagePath, View view,
			boolean isInCache) {
		// Follows the same steps as the static listener: decode the file, apply the bitmap only
		// when the view's tag equals the URL, and fade in only loads that were not already cached.
		ImageView imageView = (ImageView) view;
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		String imageUrlTag = (String) imageView.getTag();
		// 判断该图片是否与imageView相对应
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
	 * Holds the cell's child views found at inflation, so recycled cells skip the lookups.
	 */
	private class ViewHolder {
		private TextView tv_menu;// 显示文字
		private ImageView iv_menu;// 显示图片
		private LinearLayout lin_button;
	}
}
