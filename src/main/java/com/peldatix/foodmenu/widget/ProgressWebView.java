/*
 * WebView with a thin horizontal progress bar laid over its top edge. Progress comes from the
 * WebChromeClient installed in the constructor, so a later setWebChromeClient call replaces it and
 * stops both the bar and the finish callback. A WebViewClient can be set without affecting either.
 */
package com.peldatix.foodmenu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView；进度由自己的 WebChromeClient 更新，所以调用者可以另设 WebViewClient。
 * 进度到 100 时隐藏进度条并通知 LoadFinishListener
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	private LoadFinishListener loadFinishListener;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar spans the full width at offset 0,0 and is 3 dp tall, e.g. 6 px at density 2; it
		// uses AbsoluteLayout params because WebView is an AbsoluteLayout.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides and the listener fires; any lower value shows the bar
				// again, so it reappears when a new load starts.
				if (newProgress == 100) {
					progressbar.setVisibility(GONE);
					if (loadFinishListener != null) {
						loadFinishListener.OnLoadfinish();
					}
				} else {
					progressbar.setVisibility(VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void setOnLoadFinishListener(LoadFinishListener listener) {
		loadFinishListener = listener;
	}

	public interface LoadFinishListener {
		void OnLoadfinish();
	}
}
