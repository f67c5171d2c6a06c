/*
 * Shows one image full screen, read from the app's assets at the path given by the "imagePath"
 * intent extra; tapping the image or pressing back opens RegActivity and closes this screen.
 */
package com.peldatix.foodmenu.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.activity.RegActivity;

import java.io.IOException;
import java.io.InputStream;

public class ImageActivity extends Activity{
	 @Override
	 public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
	        
	         // Hide the status bar.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        
	        setContentView(R.layout.activity_image);  
	        ImageView iv = (ImageView) findViewById(R.id.iv); 
	        try {  
	              // The path is relative to the assets folder; if opening fails, the exception is
	              // printed and the ImageView stays empty, while the tap listener is still
	              // attached.
	              InputStream is = getAssets().open(getIntent().getStringExtra("imagePath"));  
		            
	              Bitmap bmp = BitmapFactory.decodeStream(is);  
	              is.close();
	                 
	              iv.setImageBitmap(bmp);  
	         } catch (IOException e) {  
	                  e.printStackTrace();  
	         } 
		 iv.setOnClickListener(new View.OnClickListener() {
			 @Override
				public void onClick(View v) {
					Intent i =new Intent (ImageActivity.this,RegActivity.class);  
					startActivity(i);
					finish();			
				}
         });
		
	 }
	 @Override
		public boolean onPrepareOptionsMenu(Menu menu) {
		 	invalidateOptionsMenu();    
		    return true;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {	
			boolean isback = false;
			// Back is taken over so that it goes to RegActivity instead of the previous screen;
			// every other key keeps the default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				Intent intent=new Intent(this,RegActivity.class);
	       		startActivity(intent);
	       		finish();
	       		isback = true;
			}else{
				isback =  super.onKeyDown(keyCode, event);
			}
			return isback;
		}
	 
}
