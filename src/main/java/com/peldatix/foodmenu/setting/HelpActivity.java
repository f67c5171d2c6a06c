/*
 * HelpActivity shows the help page full screen in a ProgressWebView with JavaScript on, and links
 * open inside the same view. Both the hardware back key and the on-screen back button step back
 * through the page history and close the activity only when no history is left. The close button
 * exits at once.
 */
package com.peldatix.foodmenu.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.BaseActivity;
import com.peldatix.foodmenu.widget.ProgressWebView;

public class HelpActivity extends BaseActivity{

	private ProgressWebView webview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate and setContentView, because window features can't be
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help);
		
		webview = (ProgressWebView)findViewById(R.id.helpwebview);
		webview.loadUrl("http://vendor-site.example/common/help/");
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.requestFocus();
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside the
				// app instead of handing the URL to another app.
				view.loadUrl(url);
				return true; // 在本页面中打开网页
			}

		});
		// The listener is registered with an empty body, so the end of a load triggers nothing.
		webview.setOnLoadFinishListener(new ProgressWebView.LoadFinishListener() {

			@Override
			public void OnLoadfinish() {
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the page has history, the back key goes back one page and the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// With no history, back closes the activity. Returning false leaves the default handling
		// to every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	
	public void onBackBtnClick(View v) {
		if(webview.canGoBack()){
			webview.goBack();
		}
		else{
			finish();	
		}
	}
	
	/**
	 * Unlike onBackBtnClick, this ignores page history and always closes the screen.
	 */
	public void onCloseBtnClick(View v) {
		finish();	
	}
}
