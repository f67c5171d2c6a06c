/*
 * Drives the food menu screen, which shows categories either as a grid or as a category list
 * beside a food list. Category and food data are fetched on worker threads through HttpPostconn.
 * Each worker stores its result in a field (restJsonBean or foodListBean) and then posts a message
 * to its Handler, so the UI thread reads the field only after it has been written. The handlers
 * parse the JSON rows into string maps, publish them through userdata and bind them to the
 * adapters. A single progressDialog is shared by both loads. A first-login dialog can download an
 * APK into internal storage and hand it to the system installer.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.foodGridTypeAdapter;
import com.peldatix.foodmenu.adapter.foodListAdapter;
import com.peldatix.foodmenu.adapter.typeListAdapter;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Tab_foodsActivity extends Activity{
	private ListView listTypeView;
	private ListView listMainView;
	private GridView foodGridView;
	private LinearLayout foodListLay;
	
	private ImageView findview,listOrGridViewBtn;
	public Integer splistid;
	/**
	 * True shows the category grid; false shows the category list plus the food list for the
	 * selected category.
	 */
	private boolean isGridMode=false;
	/**
	 * Written by the worker threads just before they send a message, and read only inside the
	 * matching handler's success case.
	 */
	private RestJsonBean restJsonBean,foodListBean;
	/**
	 * One shared instance: startProgressDialog creates it lazily and stopProgressDialog dismisses
	 * and nulls it, so overlapping loads share one dialog.
	 */
	protected CustomProgressDialog progressDialog = null;
	/**
	 * Each map holds the string fields typename, sortno, id, billno, image and icon; row positions
	 * in both category adapters index straight into this list.
	 */
	private List<Map<String, Object>> typeItemlist=new ArrayList<Map<String, Object>>();
	/**
	 * Rows for the currently loaded category; cleared and refilled in place on each food load.
	 */
	private List<Map<String, Object>> foodItemlist=new ArrayList<Map<String, Object>>();
	private foodListAdapter foodsAdapter;
	private foodGridTypeAdapter gridAdapter;
	private typeListAdapter typeAdapter;
	/**
	 * spflid and spflbillno track the selected category; typeString becomes "1" once categories
	 * have been bound.
	 */
	private String spflid,spflbillno,typeString;
	private Button topmemobt;
	private Context mContext;
	LogPopupWindow  menuWindow; //弹出窗体
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_foods);
		ViewUtils.inject(this);
		isGridMode = true;
		mContext =this;
		findview=(ImageView)findViewById(R.id.imageview_find);
		listOrGridViewBtn=(ImageView)findViewById(R.id.imageview_list_grid);
		
		 // The icon shows the mode a click will switch to, so grid mode displays the list icon.
		 if(isGridMode)
	        {
	        	listOrGridViewBtn.setImageResource(R.drawable.list_normal);     	
	        }
	        else
	        {
	        	listOrGridViewBtn.setImageResource(R.drawable.grid_normal);
	        }
		listTypeView=(ListView)findViewById(R.id.classify_mainlist);
		listMainView=(ListView)findViewById(R.id.classify_morelist);
		foodGridView=(GridView)findViewById(R.id.food_gridView);
		foodListLay=(LinearLayout)findViewById(R.id.food_list_layout);
		
		findview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent();
				intent1.setClass(Tab_foodsActivity.this, SearchActivity.class);
				startActivity(intent1);
			}
		});
				
		listOrGridViewBtn.setOnClickListener(new  View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		        // Flips the mode, then swaps the icon and the visible container to match.
		        isGridMode=!isGridMode;
				
		        if(!isGridMode)
		        {
		        	listOrGridViewBtn.setImageResource(R.drawable.grid_normal);     	
		        }
		        else
		        {
		        	listOrGridViewBtn.setImageResource(R.drawable.list_normal);
		        }
				if(isGridMode)
				{
					foodGridView.setVisibility(View.VISIBLE);
					foodListLay.setVisibility(View.GONE);
				}
				else
				{
					foodGridView.setVisibility(View.GONE);
					foodListLay.setVisibility(View.VISIBLE);
					// Entering list mode reloads foods for the first category, not the last one
					// clicked; if categories have not arrived yet, the category handler does this
					// fetch once they do.
					if(typeItemlist.size()!=0) GetfoodItemList(typeItemlist.get(0).get("billno").toString());//查询后台数据；类别未到时，到后再查
				}
			}
		});
		listTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the clicked category, starts its food fetch and highlights that row
				// through the adapter's selected position.
				spflid=typeItemlist.get(position).get("id").toString();
				spflbillno= typeItemlist.get(position).get("billno").toString();
				GetfoodItemList(spflbillno);//查询后台数据
				typeAdapter.setSelectItem(position);
				typeAdapter.notifyDataSetChanged();
			}
		});
		listTypeView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Only the row position is passed; the food rows themselves were published to userdata by
		// foodlisthandler.
		listMainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
                	Intent intent1=new Intent();
                    intent1.setClass(Tab_foodsActivity.this, FoodsShowActivity.class);
                    Bundle bundle1=new Bundle();
                    bundle1.putInt("id", position);
                    bundle1.putString("type", "list");
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                }catch(Exception e){
                	e.printStackTrace();
                }
			}
		});
		
		// The position also covers the appended "未分类" cell, which is last and carries id and
		// billno "0000".
		foodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyLog.i("foodGridView", "========================");
				try{
                	Intent intent1=new Intent();
                	intent1.setClass(Tab_foodsActivity.this, foodGridListActivity.class);
                    Bundle bundle1=new Bundle();
                    bundle1.putString("id", typeItemlist.get(position).get("id").toString());
                    bundle1.putString("billno",  typeItemlist.get(position).get("billno").toString());
                    MyLog.i("id", typeItemlist.get(position).get("id").toString());
                    bundle1.putString("typename",  typeItemlist.get(position).get("typename").toString());
                    bundle1.putInt("position", position);
                    bundle1.putString("type", "list");
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                }catch(Exception e){
                	e.printStackTrace();
                }
			}
		});
		// Returns at once; categories arrive later through handler.
		GetTypeList();//查询后台数据
		
		// The tips dialog appears only when the stored login count is zero or less.
		if(userdata.getLoginCount()<=0){
						
			final Dialog dialog=new Dialog(Tab_foodsActivity.this,R.style.activity_translucent);
			dialog.setContentView(R.layout.dialog_tips);
			RelativeLayout rydownload =(RelativeLayout) dialog.getWindow().findViewById(R.id.ry_tips_download  );
			rydownload.setOnClickListener(new View.OnClickListener() {   
		        @Override   
		        public void onClick(View v) {  
		        	//下载应用程序
		        	Toast.makeText(getApplicationContext(), "正在下载大掌柜！", Toast.LENGTH_SHORT).show();
					// The download runs on its own thread because downLoadFile does blocking
					// network I/O; the dialog is dismissed without waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							openFile( downLoadFile("https://downloads.menuvendor.example/download/client.apk"));

						}
					}).start();
					dialog.dismiss();
		        }   
		    }); 
			ImageView imgClose=(ImageView) dialog.getWindow().findViewById(R.id.iv_tips_navigater_close);
			imgClose.setOnClickListener(new View.OnClickListener() {   
		        @Override   
		        public void onClick(View v) {  
		        	dialog.dismiss();
		        }   
		    }); 
			dialog.show();
			
		}
		// Initial visibility matches the grid mode forced above.
		foodGridView.setVisibility(View.VISIBLE);
		foodListLay.setVisibility(View.GONE);
	}
	
	//查询类别
    private void GetTypeList(){
    	// Shows the progress dialog, then fetches on a worker thread; success sends what=1 and any
    	// exception sends what=2 to handler.
    	startProgressDialog("正在加载");
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				try {
					restJsonBean=HttpPostconn.GetTypeList();
					msg.what =1;
                    handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what =2;
					handler.sendMessage(msg);
				}
			}
		}).start();
    }
    //查询食品
    private void GetfoodItemList(final String spfbillno){
    	// Same pattern as GetTypeList, using foodlisthandler; spfbillno is final so the Runnable
    	// can capture it.
    	startProgressDialog("正在加载");
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = foodlisthandler.obtainMessage();
				try {
					foodListBean=HttpPostconn.GetfoodItemList(spfbillno);
					msg.what =1;
					foodlisthandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what =2;
					foodlisthandler.sendMessage(msg);
				}
			}
		}).start();
    }
    
  //json解析类别列表信息
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what=1 means the request returned and restJsonBean is set; what=2 means the request
			// threw.
			switch (msg.what) {
            case 1://列表获取成功
            	stopProgressDialog();
            	// Any code other than "1" is handled as a login from another device (see the else
            	// branch).
            	if(restJsonBean.getCode().equals("1")){
            		// This compares against the literal text "[]", so only an exactly empty array
            		// takes the not-configured branch; for example "[ ]" passes, parses to zero
            		// rows and ends up with just the appended category.
            		if(!restJsonBean.getList().equals("[]"))
            		{
		            	// Clearing first makes a reload replace rows rather than append; if
		            	// parsing fails midway, the list keeps the rows read so far.
		            	typeItemlist.clear();
		            	JSONArray jsonArray =null;
		                try {
		                    jsonArray = new JSONArray(restJsonBean.getList());
		                    int count=jsonArray.length();
		                    MyLog.i("list","count"+restJsonBean.getList());
		                    for (int i = 0; i < count; i++) {
	                        	Map<String,Object> listItem=new HashMap<String,Object>();
	                        	// getString throws JSONException when a key is missing, which
	                        	// aborts the loop and skips all binding below.
	                        	listItem.put("typename",jsonArray.optJSONObject(i).getString("typename").toString());
	                        	listItem.put("sortno", jsonArray.optJSONObject(i).getString("sortno").toString());
	                        	listItem.put("id", jsonArray.optJSONObject(i).getString("id").toString());
	                        	listItem.put("billno",jsonArray.optJSONObject(i).getString("billno").toString());
	                        	listItem.put("image", jsonArray.optJSONObject(i).getString("image").toString());
	                        	listItem.put("icon",jsonArray.optJSONObject(i).getString("icon").toString());
	                            typeItemlist.add(listItem);
	                        }
		                    // 追加“未分类”类别
		                    Map<String,Object> listItem=new HashMap<String,Object>();
		                	listItem.put("typename","未分类");
		                	listItem.put("sortno", "100");
		                	listItem.put("image", "");
		                	listItem.put("icon", "-1");
		                	listItem.put("id", "0000");
		                	listItem.put("billno", "0000");
		                    typeItemlist.add(listItem);
		                    // Published so other screens can read the same category list.
		                    userdata.setSplbList(typeItemlist);
		                    
		                    if(typeItemlist.size()!=0){
		                    	// New adapters are created on each load over the same list object.
		                    	gridAdapter=new foodGridTypeAdapter(Tab_foodsActivity.this, typeItemlist);
	    	        			foodGridView.setAdapter(gridAdapter);	    	        			
	    	        			typeAdapter=new typeListAdapter(Tab_foodsActivity.this, typeItemlist);
	    						listTypeView.setAdapter(typeAdapter);
		                    	// The first category becomes the default selection; in list mode
		                    	// its foods are fetched right away.
		                    	spflid=typeItemlist.get(0).get("id").toString();
		                    	spflbillno=typeItemlist.get(0).get("billno").toString();
		                        typeString="1";
		                        
			                    if(isGridMode)
			                    {
			                    	foodGridView.setVisibility(View.VISIBLE);
		    	        			foodListLay.setVisibility(View.GONE);
			                    }
			                    else{
			                    	foodGridView.setVisibility(View.GONE);
		    	        			foodListLay.setVisibility(View.VISIBLE);
		    	        			GetfoodItemList(spflbillno);//查询后台数据
			                    }
		                    	
		                    }else {
		                    	listTypeView.setAdapter(null);	                    	
		                    }
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }
            		}else{
						// An empty category list offers to download and install the client APK;
						// cancelling only closes the dialog.
						new AlertDialog.Builder(Tab_foodsActivity.this).setTitle("使用提示")
    						.setMessage("餐品分类没配置！您的系统还没有配置好，请下载“大掌柜”APP，完成系统配置后使用！")
    						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
    				            @Override
    				            public void onClick(DialogInterface dialog, int i) {
    				            	//下载应用程序
    								new Thread(new Runnable() {
    									@Override
    									public void run() {
    										openFile( downLoadFile("https://downloads.menuvendor.example/download/client.apk"));
    									}
    								}).start();
    				            }
    					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				            @Override
    				            public void onClick(DialogInterface dialog, int i) {
    				            }
    					}).show();
            			
            			Toast.makeText(getApplicationContext(), "还没有设置菜单类别！", Toast.LENGTH_SHORT).show();
            			
            		
            		}
                    
                        	
				} else {
					// Clears the auto-login flag and returns to the login screen, then closes this
					// screen.
					Toast.makeText(getApplicationContext(), "一个帐号只能在一个设备登录！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(),LoginActivity.class));
					//退出
					SharedPreferencesLottery.put(getApplicationContext(), "AUTO_ISCHECK", false);
					finish();
				}
				break;
			case 2: 
				// The request threw, so restJsonBean is not read here.
				stopProgressDialog();
				Toast.makeText(Tab_foodsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	//json解析食品列表信息
		@SuppressLint("HandlerLeak")
		Handler foodlisthandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					stopProgressDialog();
					// A non-"1" code empties the food list and shows the server's message.
					if(foodListBean.getCode().equals("1")){
						// The check here is against "", not "[]"; a "[]" body parses to zero rows
						// and binds an empty list.
						if(!foodListBean.getList().equals("")){
							foodItemlist.clear();
							JSONArray jsonArray =null;
			                try {
			                    jsonArray = new JSONArray(foodListBean.getList());
			                    int count=jsonArray.length();
			                    // Each row copies 43 string fields; one missing key throws
			                    // JSONException, leaves a partial list and skips the adapter
			                    // update.
			                    for (int i = 0; i < count; i++) {
		                        	Map<String,Object> listItem=new HashMap<String,Object>();
		                        	listItem.put("id", jsonArray.optJSONObject(i).getString("id").toString());
		                        	listItem.put("billno", jsonArray.optJSONObject(i).getString("billno").toString());
		                        	listItem.put("foodname", jsonArray.optJSONObject(i).getString("foodname").toString());
		                        	listItem.put("tno", jsonArray.optJSONObject(i).getString("tno").toString());
		                        	listItem.put("typeno", jsonArray.optJSONObject(i).getString("typeno").toString());
		                        	listItem.put("typename", jsonArray.optJSONObject(i).getString("typename").toString());
		                        	listItem.put("image", jsonArray.optJSONObject(i).getString("image").toString());
		                        	listItem.put("image1", jsonArray.optJSONObject(i).getString("image1").toString());
		                        	listItem.put("image2", jsonArray.optJSONObject(i).getString("image2").toString());
		                        	listItem.put("image3", jsonArray.optJSONObject(i).getString("image3").toString());
		                        	listItem.put("volume", jsonArray.optJSONObject(i).getString("volume").toString());
		                        	listItem.put("price", jsonArray.optJSONObject(i).getString("price").toString());
		                        	listItem.put("price2", jsonArray.optJSONObject(i).getString("price2").toString());
		                        	listItem.put("price3", jsonArray.optJSONObject(i).getString("price3").toString());
		                        	listItem.put("price4", jsonArray.optJSONObject(i).getString("price4").toString());
		                        	listItem.put("price5", jsonArray.optJSONObject(i).getString("price5").toString());
		                        	listItem.put("price6", jsonArray.optJSONObject(i).getString("price6").toString());
		                        	listItem.put("price7", jsonArray.optJSONObject(i).getString("price7").toString());
		                        	listItem.put("price8", jsonArray.optJSONObject(i).getString("price8").toString());
		                        	listItem.put("price9", jsonArray.optJSONObject(i).getString("price9").toString());
		                        	listItem.put("price10", jsonArray.optJSONObject(i).getString("price10").toString());
		                        	listItem.put("unit", jsonArray.optJSONObject(i).getString("unit").toString());
		                        	listItem.put("unit2", jsonArray.optJSONObject(i).getString("unit2").toString());
		                        	listItem.put("unit3", jsonArray.optJSONObject(i).getString("unit3").toString());
		                        	listItem.put("unit4", jsonArray.optJSONObject(i).getString("unit4").toString());
		                        	listItem.put("unit5", jsonArray.optJSONObject(i).getString("unit5").toString());
		                        	listItem.put("unit6", jsonArray.optJSONObject(i).getString("unit6").toString());
		                        	listItem.put("unit7", jsonArray.optJSONObject(i).getString("unit7").toString());
		                        	listItem.put("unit8", jsonArray.optJSONObject(i).getString("unit8").toString());
		                        	listItem.put("unit9", jsonArray.optJSONObject(i).getString("unit9").toString());
		                        	listItem.put("unit10", jsonArray.optJSONObject(i).getString("unit10").toString());
		                        	listItem.put("editable", jsonArray.optJSONObject(i).getString("editable").toString());
		                        	listItem.put("retailprice", jsonArray.optJSONObject(i).getString("retailprice").toString());
		                        	listItem.put("sellqty", jsonArray.optJSONObject(i).getString("sellqty").toString());
		                        	listItem.put("selling", jsonArray.optJSONObject(i).getString("selling").toString());
		                        	listItem.put("discount", jsonArray.optJSONObject(i).getString("discount").toString());
		                        	listItem.put("rating", jsonArray.optJSONObject(i).getString("rating").toString());
		                        	listItem.put("feature", jsonArray.optJSONObject(i).getString("feature").toString());
		                        	listItem.put("memo", jsonArray.optJSONObject(i).getString("memo").toString());
		                        	listItem.put("print", jsonArray.optJSONObject(i).getString("print").toString());
		                        	listItem.put("cooker", jsonArray.optJSONObject(i).getString("cooker").toString());
		                        	listItem.put("cookway", jsonArray.optJSONObject(i).getString("cookway").toString());
		                        	listItem.put("package", jsonArray.optJSONObject(i).getString("package").toString());
		                            foodItemlist.add(listItem);
		                        }
			                    // Published before binding, because the detail screen receives
			                    // only a row position.
			                    userdata.setFoodItemList(foodItemlist); 
                                // The adapter is created on the first load; later loads reattach
                                // it and notify it after foodItemlist has been refilled in place.
                                if(foodsAdapter==null){
                                	foodsAdapter=new foodListAdapter(Tab_foodsActivity.this, foodItemlist);
    	    	                	listMainView.setAdapter(foodsAdapter);
    	    	                	foodsAdapter.notifyDataSetChanged(); 
                                }else{
                                	listMainView.setAdapter(foodsAdapter);
		    	                	foodsAdapter.notifyDataSetChanged(); 
                                }
		    	                			
			                } catch (JSONException e) {
			                    e.printStackTrace();
			                }						
						}else {
							listMainView.setAdapter(null);	
	                    }
					}else{
						listMainView.setAdapter(null);
						Toast.makeText(Tab_foodsActivity.this, foodListBean.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: 
					stopProgressDialog();
					Toast.makeText(Tab_foodsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Called on a worker thread. Saves the response into filesDir/update/updata.apk in
		 * 256-byte chunks until read returns zero or less, and returns null on IOException. On
		 * MalformedURLException it returns the file without downloading.
		 */
		protected File downLoadFile(String httpUrl) {
			File updateDir = new File(getFilesDir(), "update");
			if (!updateDir.exists()) {
				updateDir.mkdir();
			}
			// The directory is made executable for all users, and the file readable for all
			// (below), so the installer process can open the file through a file Uri.
			updateDir.setExecutable(true, false);
			final File file = new File(updateDir, "updata.apk");

			try {
				// The URL is passed through HttpPostconn.toServer before it is opened.
				URL url = new URL(HttpPostconn.toServer(httpUrl));
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[256];
					conn.connect();
					double count = 0;
					// A status of 400 or above writes nothing and leaves the file empty.
					if (conn.getResponseCode() >= 400) {
						Toast.makeText(Tab_foodsActivity.this, "连接超时",
								Toast.LENGTH_SHORT).show();
					} else {
						while (count <= 100 && is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
						}
					}
					conn.disconnect();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Runs on every path that reaches here, including the malformed-URL path.
			file.setReadable(true, false);
			return file;

		}

		/*
		 * 打开文件并安装
		 */
		private void openFile(File file) {
			// A null file means the download failed, so nothing is installed.
			if (file == null) return; // 下载失败
			MyLog.e("OpenFile", file.getName());
			Intent intent = new Intent();
			// Needed because this is called from a worker thread after the download.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			// Closes this screen once the installer has been launched.
			finish();
		}

		public void startProgressDialog(String str){
	  	    // An existing dialog is reused, so its message stays the one set when it was created;
	  	    // a second call with other text keeps the first text.
	  	    if (progressDialog == null){
	  	        progressDialog = CustomProgressDialog.createDialog(this);
	  	        progressDialog.setMessage(str);
	  	    }
	  	    progressDialog.show();
	  	  }
	   public void stopProgressDialog(){
	  	    	// Nulling the field lets the next start create a fresh dialog; with overlapping
	  	    	// loads, the first one to finish closes the dialog for both.
	  	    	if (progressDialog != null){
	  	    		progressDialog.dismiss();
	  	    		progressDialog = null;
	  	    	}
	  	    }
    
}
