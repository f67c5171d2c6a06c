/*
 * Turns a list of maps into rows of vip_list_item, each with a fixed drawable and two texts taken
 * from the row's "username" and "userno" entries. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so child lookups run only on first inflation. A static block
 * sets up this class's image cache once, and each constructor hands that shared cache the
 * application context again.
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
 * Adapter for a list of user rows. Each row shows a fixed drawable plus the "username" and
 * "userno" values of its map. The shared static image cache is configured once, when the class
 * loads; each adapter hands it the application context.
 */
public class VipUserAdapter extends BaseAdapter {

	LayoutInflater inflater; // 布局管理器

	private Activity context = null; // 上下文
	/**
	 * Static, so all instances share it; it is a separate object from the grid type adapter's
	 * cache, though both write to the same folder.
	 */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	static {
		// For each finished load, decodes the file; a null bitmap, or a view tag that no longer
		// equals the loaded URL, leaves the view unchanged, so a recycled row never shows another
		// row's image.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				// The cast requires the ImageView's tag to be a String or null.
				String imageUrlTag = (String) imageView.getTag();
				// 判断该图片是否与imageView相对应
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}

					// Fades in only images that were just fetched and still match the view. Images
					// already in the cache appear at once.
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

	private List<Map<String, Object>> userList = null; // 返回的列表集合

	public VipUserAdapter(Activity context, List<Map<String, Object>> pList) {
		this.context = context;
		// 设置context
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		this.userList = pList; // 返回的列表集合
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so its changes appear after
		// notifyDataSetChanged.
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vip_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.vip_imageView);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.vip_name_text);
			holder.userNoText = (TextView) convertView
					.findViewById(R.id.vip_remark_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Resets any image a recycled row last showed.
		holder.imageView.setImageResource(R.drawable.boss);
		// Each map needs non-null "username" and "userno" values, or toString throws
		// NullPointerException.
		holder.userNameText.setText(userList.get(position).get("username").toString());
		holder.userNoText.setText(userList.get(position).get("userno").toString());

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView userNameText, userNoText;
	}

	/**
	 * Fades from transparent to opaque; the listener passes 2000 ms, a two-second fade.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
}
