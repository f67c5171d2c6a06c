/*
 * Shows the lines of an order as rows that each have a picture, a name, a price per unit, a
 * quantity and two flag icons. Pictures come from a static ImageSDCardCache that a static block
 * sets up once, when the class loads. getView tags each image view with its URL and asks the cache
 * for the image, showing the launcher icon until the cache has it. The static listener then checks
 * that tag before it draws, so a recycled row never gets the image of a row it no longer shows.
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

public class OrderDetialsAdapter extends BaseAdapter {
	private Activity context = null;
	private List<Map<String, Object>> detailsList = null;

	LayoutInflater inflater;
	/**
	 * A single cache is shared by every instance of this adapter, and each constructor call
	 * updates its context.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	// 定义监听事件，用于处理获取网络图片
	static {
		// The cache calls this listener with the image URL, the local file path and the view that
		// asked for the image. It decodes the file and draws the bitmap only if the view's tag
		// still equals that URL, and it does nothing if the file cannot be decoded.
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
					// Only freshly downloaded images of the row that still wants them fade in.
					// Cache hits appear at once.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView
								.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}
		};

		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<>());
		// Files are stored in an XIERCache folder under external storage, and FileNameRuleImageUrl
		// names each file after its image URL.
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory()
                .getAbsolutePath()+ File.separator+"XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1L);

	}

	public OrderDetialsAdapter(Activity context,
			List<Map<String, Object>> detailslist) {
		this.context = context;
		// The static cache gets the application context rather than the activity, so it does not
		// hold a reference to a single screen.
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		this.detailsList = detailslist;
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return detailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.details_list_item, null);

			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.details_imageView);
			holder.imagestatus = (ImageView) convertView
					.findViewById(R.id.details_del_status);
			holder.imagesprint = (ImageView) convertView
					.findViewById(R.id.details_print_status);
			holder.title = (TextView) convertView
					.findViewById(R.id.details_title_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.details_price_text);
			holder.qtyText = (TextView) convertView
					.findViewById(R.id.details_qty_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imageURL = detailsList.get(position).get("image").toString();
		// The tag has to be set before get, because the load listener compares it with the URL it
		// has just loaded.
		holder.imageView.setTag(imageURL);
		// When get returns false, the launcher icon is shown as a placeholder until the listener
		// draws the bitmap.
		if (!IMAGE_SD_CACHE.get(imageURL, holder.imageView)) {
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}
		// Status "-1" shows the details_del_status icon, and any other value hides it.
		if (detailsList.get(position).get("status").toString().equals("-1")) {
			holder.imagestatus.setVisibility(View.VISIBLE);
		}else{
			holder.imagestatus.setVisibility(View.GONE);
		}

		// Putting the literal first means the comparison only shows the print icon for exactly
		// "1"; a missing printed value still fails earlier, at toString.
		if ("1".equals(detailsList.get(position).get("printed").toString())) {
			holder.imagesprint.setVisibility(View.VISIBLE);
		}else{
			holder.imagesprint.setVisibility(View.GONE);
		}
		holder.title.setText(detailsList.get(position).get("foodname")
				.toString());
		// The price and unit are joined with a slash, so price 12.5 and unit "plate" show as
		// "12.5/plate".
		holder.priceText.setText(detailsList.get(position).get("price").toString()
				+ "/"
				+ detailsList.get(position).get("unit").toString());
		holder.qtyText.setText(detailsList.get(position).get("qty").toString());
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView, imagestatus, imagesprint;

		TextView title, priceText, qtyText;
	}

	/**
	 * Fades a view from fully transparent to opaque over durationMillis; the load listener passes
	 * 2000 for a two-second fade.
	 */
	public static AlphaAnimation getInAlphaAnimation(final long durationMillis) {
		AlphaAnimation mInAlphaAnimation = new AlphaAnimation(0, 1);
		mInAlphaAnimation.setDuration(durationMillis);
		return mInAlphaAnimation;
	}
}
