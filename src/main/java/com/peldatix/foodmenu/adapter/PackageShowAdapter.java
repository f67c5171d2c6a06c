/*
 * Shows package items as rows, each with a picture, a name, a price and a quantity. The static
 * block sets up a separate static ImageSDCardCache for this class, using the same XIERCache
 * folder, file naming and load listener as the order details adapter. getView tags each image view
 * with its URL before asking the cache, and the listener draws only into a view whose tag still
 * matches. Until then the row shows the launcher icon.
 */
package com.peldatix.foodmenu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.peldatix.foodmenu.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 *套餐显示适配器
 */
public class PackageShowAdapter extends BaseAdapter {
	private Activity context = null;
	private List<Map<String, Object>> packageList = null;
	LayoutInflater inflater;
	/**
	 * Every instance of this adapter shares this one cache, so each new adapter replaces the
	 * cache's context.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	// 定义监听事件，用于处理获取网络图片
	static {
		// After a load, the listener decodes the cached file and draws the bitmap only when the
		// view's tag still matches the loaded URL, since the list may have recycled the view for
		// another package. It does nothing when the file cannot be decoded.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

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
					// Only newly downloaded images get the 2-second fade-in, on a view still
					// showing them.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}
		};

		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE
				.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<>());
		// Images are cached under XIERCache in external storage and named from their URL, the same
		// place used by the order details adapter's cache.
		IMAGE_SD_CACHE.setCacheFolder(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1L);

	}

	public PackageShowAdapter(Activity context,
			List<Map<String, Object>> pList) {
		this.context = context;
		// The application context is given to the static cache so that it keeps no single activity
		// alive.
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		this.packageList = pList;
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return packageList.size();
	}

	@Override
	public Object getItem(int position) {
		return packageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.package_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.package_node_imageView);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.package_node_name_text);
			// introText is looked up but never given text, so the introduction view keeps whatever
			// text the layout defines.
			holder.introText = (TextView) convertView
					.findViewById(R.id.package_node_introduction_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.package_node_price_text);
			holder.qtyText = (TextView) convertView
					.findViewById(R.id.package_node_qty_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageURL = packageList.get(position).get("image").toString();
		// The tag is set before get, because the listener compares it with the URL it has just
		// loaded.
		holder.imageView.setTag(imageURL);
		// When get returns false, the launcher icon stays as a placeholder; a cached or downloaded
		// picture replaces it later through the listener.
		if (!IMAGE_SD_CACHE.get(imageURL, holder.imageView)) {
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}
		holder.nameText.setText(packageList.get(position).get("foodname")
				.toString());
		// Price and quantity are shown exactly as their toString gives them, with no formatting.
		holder.priceText.setText(packageList.get(position).get("price").toString());
		holder.qtyText.setText(packageList.get(position).get("qty").toString());

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;

		TextView nameText, introText, priceText, qtyText;
	}

	/**
	 * Builds a fade from alpha 0 to 1 that lasts durationMillis; the load listener uses 2000 ms.
	 */
	public static AlphaAnimation getInAlphaAnimation(final long durationMillis) {
		AlphaAnimation mInAlphaAnimation = new AlphaAnimation(0, 1);
		mInAlphaAnimation.setDuration(durationMillis);
		return mInAlphaAnimation;
	}
}
