/*
 * AboutPage shows the about screen with the support phone line and the app version read from the
 * package manager. A share icon in the top bar opens a one-key share sheet with fixed title, text,
 * image and links. The back button closes the screen.
 */
package com.peldatix.foodmenu.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.themes.classic.OnekeyShare;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.BaseActivity;
import com.peldatix.foodmenu.data.userdata;

public class AboutPage extends BaseActivity implements View.OnClickListener{

	private TextView companyText;
	private TextView supporttext;
	private ImageView mImageShare;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so this comes ahead
		// of super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		
		companyText = (TextView)findViewById(R.id.companynametext);
		supporttext = (TextView)findViewById(R.id.supportteltext);
		
		mImageShare = (ImageView)findViewById(R.id.top_share);
		mImageShare.setOnClickListener(this);
		mImageShare.setVisibility(View.VISIBLE);
		// The company line is always blanked, whatever the layout holds.
		companyText.setText("");
		supporttext.setText("专线经理："+userdata.getSupportPhone());
		try {
			// The version name comes from this app's own PackageInfo. If the lookup throws, the
			// exception is printed and the version text keeps its layout value.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			TextView tv = (TextView) findViewById(R.id.aboutPageVerText);
			tv.setText("v"+pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills every field of the share sheet (title, title link, text, image, comment, site name and
	 * site link) before show(), which opens the sheet over this activity.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle("小二点菜");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("https://www.vendor-site.example/xe.html");
		// text是分享文本
		oks.setText("小二点菜--您的高端点菜APP！020、智慧餐饮解决方案，手机点菜，二维码点菜应用！");
		//分享网络图片
		oks.setImageUrl("http://www.vendor-site.example/share/logo.jpg");
		// url是分享链接
		oks.setUrl("https://www.vendor-site.example/xe.html");
		// comment是我对这条分享的评论
		oks.setComment("您的高端点菜应用！");
		// site是分享此内容的网站名称
		oks.setSite("ShareSDK");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("https://www.vendor-site.example/xe.html");

		// 启动分享GUI
		oks.show(this);
		}	
	
	/**
	 * Closes the screen. It takes a View so it matches the click-handler signature.
	 */
	public void onBackBtnClick(View v) {
		this.finish();	
	}

	@Override
	public void onClick(View v) {
		// The match is by identity; the share icon is the only view that registers this listener.
		if(v == mImageShare){
			showShare();
		}
	}

}
