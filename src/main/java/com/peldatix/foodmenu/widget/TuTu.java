/*
 * Image carousel built on a ViewPager. The constructor makes one ImageView page and one indicator
 * dot per ADBean, starts a background download for each image, and installs an adapter over that
 * fixed page list. It also adds a listener that updates the caption and dots on every page change.
 * Auto-advance runs on a Handler: startViewPager schedules nextPage, which reschedules itself each
 * run, and destroyView removes it.
 */
package com.peldatix.foodmenu.widget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.net.HttpPostconn;

/**
 * 图片轮播：每张图一页，下面一排点表示当前页，定时自动翻页
 */
public class TuTu {

	private ViewPager viewPager;
	private TextView tvMsg;
	private List<ADBean> listADbeans;
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Bound to the looper of the thread that constructs TuTu; loadImage posts through it to set
	 * bitmaps on that thread.
	 */
	private Handler handler = new Handler();
	private int interval;

	// 翻到下一页，最后一页后回到第一页
	private Runnable nextPage = new Runnable() {
		public void run() {
			// Wraps with modulo: with 3 ads, index 2 goes to (2+1)%3 = 0.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % listADbeans.size());
			handler.postDelayed(this, interval);
		}
	};

	public TuTu(ViewPager viewPager, TextView tvMsg, LinearLayout dotsLayout, Context context, List<ADBean> listADbeans) {
		this.viewPager = viewPager;
		this.tvMsg = tvMsg;
		this.listADbeans = listADbeans;
		final List<ImageView> pages = new ArrayList<ImageView>();
		for (ADBean bean : listADbeans) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Placeholder shown until the download finishes; it stays if the download fails or
			// decodes to null.
			image.setImageResource(R.drawable.ic_launcher);
			loadImage(image, bean.getImgUrl());
			pages.add(image);
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 4, 4, 4);
			dotsLayout.addView(dot);
			dots.add(dot);
		}
		// The pages list is built once, so the page count stays the number of ADBeans given to the
		// constructor.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the prebuilt view and returns that same view as the key, which
				// isViewFromObject compares by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Sets caption and dots for the first page before any page change has happened.
		showPage(0);
	}

	private void showPage(int position) {
		// The caption comes from the same index in listADbeans, whose order matches pages and
		// dots.
		tvMsg.setText(listADbeans.get(position).getAdName());
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.tutu_dot_on : R.drawable.tutu_dot_off);
		}
	}

	// 后台线程下载图片，下载完在主线程显示
	private void loadImage(final ImageView image, final String imgUrl) {
		new Thread() {
			public void run() {
				try {
					// Any IOException only prints a stack trace, leaving the placeholder image in
					// place.
					InputStream is = new URL(HttpPostconn.toServer(imgUrl)).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						// Views must be updated on the UI thread, so the bitmap is handed over
						// through handler.
						handler.post(new Runnable() {
							public void run() {
								image.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void startViewPager(int time) {
		interval = time;
		// Removing first keeps a repeated call from running two nextPage chains, which would
		// advance twice per interval.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, interval);
	}

	public void destroyView() {
		handler.removeCallbacks(nextPage);
	}
}
