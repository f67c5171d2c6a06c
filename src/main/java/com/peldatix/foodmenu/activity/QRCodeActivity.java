/*
 * Shows a payment QR code for a table and lets staff switch between two image URLs supplied by the
 * server. GetQRCode fetches the codes on a worker thread, stores the reply in restJsonBean and
 * signals handler, which parses the list into qrItems and displays the first entry's "weqr" image.
 * Images come from the static IMAGE_SD_CACHE, which stores them in a folder on external storage
 * and calls back with each file's path. The ImageView's tag holds the URL most recently requested,
 * so a late callback for an earlier URL cannot replace the current image. The paid button returns
 * result 1 to the caller.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.net.HttpPostconn;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener  {
	private Activity context =null;
	private ImageView qrcodeImg;
	private TextView qrcodeHint;
	private Button alipayButton,wepayButton;
	private String tablenumString="";
	private String billNoString="";
	
	private RestJsonBean restJsonBean;
	protected CustomProgressDialog progressDialog = null;//加载框...
	/**
	 * One map per JSON element, keyed "weqr" and "aliqr"; only the element at index 0 is ever
	 * displayed.
	 */
	private List<Map<String, Object>> qrItems = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		
		qrcodeImg = (ImageView)findViewById(R.id.qrcode_imageView);
		qrcodeHint=(TextView)findViewById(R.id.qrcode_hite);
		alipayButton=(Button)findViewById(R.id.alipay_button);
		wepayButton=(Button)findViewById(R.id.wepay_button);
		context=this;
		// The cache is static and outlives this activity, so it gets the application context; this
		// must happen before any get call.
		IMAGE_SD_CACHE.setContext(context.getApplicationContext());
		Bundle bundle=getIntent().getExtras();
		tablenumString=bundle.getString("tablenum");
		billNoString=bundle.getString("billno");
		alipayButton.setOnClickListener(this);
		wepayButton.setOnClickListener(this);
		
		GetQRCode();
		
	}
	private void GetQRCode(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
	 				Message msg = handler.obtainMessage();
					try {
						restJsonBean=HttpPostconn.HttpGetQRCodes(tablenumString);
						msg.what=1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=2;
						handler.sendMessage(msg);
					}
				}
			}).start();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { // 消息类型判断
			case 1:
				stopProgressDialog();
				// Code "1" means the request succeeded. Any other code shows the server's message
				// and closes the screen, which returns result 0 to the caller.
				if(restJsonBean.getCode().equals("1")){//正常...
					// An empty list string skips parsing entirely and leaves the layout's default
					// image in place.
					if(!restJsonBean.getList().equals("")){
						try {
							JSONArray jsonArray = new JSONArray(restJsonBean.getList());
							int count = jsonArray.length();  
				              
				            for (int i = 0; i < count; i++) {  
				                  
				                Map<String, Object> map = new HashMap<String, Object>();  
				                // getString throws JSONException when an element lacks either key;
				                // the loop then stops, the maps added so far stay in qrItems, and
				                // no image is set.
				                map.put("weqr", jsonArray.optJSONObject(i).getString("weqr"));  //获得每个json
				                map.put("aliqr", jsonArray.optJSONObject(i).getString("aliqr"));  
				                qrItems.add(map);
				            }  
				            String sUrl="";
					        if(qrItems.size()>0){
					        	sUrl=qrItems.get(0).get("weqr").toString();
					        	
					        }
					        // The tag must be set before get, because the cache callback compares
					        // it with the loaded URL before showing the bitmap.
					        qrcodeImg.setTag(sUrl);
							if (!IMAGE_SD_CACHE.get(sUrl, qrcodeImg)) {
								qrcodeImg.setImageResource(R.drawable.ic_launcher);
								qrcodeHint.setText("抱歉，您的微信收款还没有开放");
							}
					        
							
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }
						
					}
				}else{
					Toast.makeText(QRCodeActivity.this, restJsonBean.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				}
				
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(QRCodeActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Both branches follow the same pattern: the scan instruction is shown first and is
		// replaced by a not-enabled hint and the launcher icon when get returns false.
		String sUrl="";
		if(v==alipayButton){
			qrcodeHint.setText("请使用支付宝扫描二维码完成支付");
			if(qrItems.size()>0){
	        	sUrl=qrItems.get(0).get("aliqr").toString();
	        	
	        }
			qrcodeImg.setTag(sUrl);
			if (!IMAGE_SD_CACHE.get(sUrl, qrcodeImg)) {
				qrcodeImg.setImageResource(R.drawable.ic_launcher);
				qrcodeHint.setText("抱歉，您的支付宝收款还没有开放");
			}
			
		}else if(v==wepayButton){
			qrcodeHint.setText("请使用微信扫描二维码完成支付");
			if(qrItems.size()>0){
		    	sUrl=qrItems.get(0).get("weqr").toString();
		    }
			qrcodeImg.setTag(sUrl);
			if (!IMAGE_SD_CACHE.get(sUrl, qrcodeImg)) {
				qrcodeImg.setImageResource(R.drawable.ic_launcher);
				qrcodeHint.setText("抱歉，您的微信收款还没有开放");
			}
		}
		
	}
	
	public void onBackBtnClick(View v) {
		finish();
	}

	// 顾客已扫码付款
	public void onPaidBtnClick(View v) {
		// OrderShowActivity treats result 1 from request 2 as a payment made and posts it to the
		// server.
		setResult(1);
		finish();
	}

	/**
	 * An existing dialog is reused as it is, so title applies only when a new dialog is created;
	 * stopProgressDialog clears the field so the next call builds a fresh one.
	 */
	public void startProgressDialog(String title) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(title);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	static {
		// 加载完毕图片的回调接口
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,// 图片本地位置
					View view, boolean isInCache) {
				// The bitmap is decoded from the cached file, set only if the view's tag still
				// matches this URL, and faded in over 2000 ms only when it was freshly downloaded
				// rather than already cached.
				ImageView iv = (ImageView) view;
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) iv.getTag();
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						iv.setImageBitmap(bm);
					}
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						iv.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}
		};
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<>());
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1);
	}
	
	/**
	 * 图片的渐变显示动画
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Opacity goes from 0 (transparent) to 1 (opaque) over durationMillis.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
}
