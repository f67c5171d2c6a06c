/*
 * Shows the shared cart in userdata.buycarList as an editable list where the user can change
 * quantities, edit or delete lines, clear the cart and submit it as an order. Submitting goes
 * through onActivityResult with request code 1. An optional password screen, table selection or a
 * fixed-room dialog leads to result code 2, which builds a JSON head and body in commitOrder and
 * posts it on a worker thread in saveorder. saveHandler then reads the reply on the main thread.
 * Cart state lives in static userdata lists and is mirrored to a database through app.mgr, so each
 * cart change updates both. BuycarAdapter.calculateSUM writes totalPrice and totalQty and
 * commitOrder reads them, so totals must be recomputed before an order is built.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache.OnImageSDCallbackListener;
import cn.trinea.android.common.service.impl.RemoveTypeEnterTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.adapter.OrderDetialsAdapter;
import com.peldatix.foodmenu.data.Buycarnode;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.utils.StringUtils;
import com.peldatix.foodmenu.widget.pullrefresh.PullToRefreshLayout;
import com.peldatix.foodmenu.widget.pullrefresh.PullToRefreshLayout.OnRefreshListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself only as the list's long-click listener and the pull-to-refresh
 * listener. Its own onClick and onItemClick bodies are empty.
 */
public class Tab_buyCarActivity extends Activity implements OnClickListener,OnItemClickListener,OnRefreshListener,OnItemLongClickListener{

	/**
	 * commitOrder overwrites this, and saveHandler puts it in the success message shown on
	 * DoneActivity.
	 */
	private String selectedTableNum = "1";
	private App app;	
	private PullToRefreshLayout ptrl;
	@ViewInject(R.id.top_buycar_textView)
	private TextView topView ;
	@ViewInject(R.id.buycar_listView)
	private ListView buycarListView;
	private LinearLayout buycarListLayout;
	private Button btnCommit;
	@ViewInject(R.id.buycar_total_qty)
	private TextView txtTotalQty;    //总数量    
	@ViewInject(R.id.buycar_total_price)
	private TextView txtTotalPrice;  //总定价
	
	/**
	 * The saveorder worker thread writes the server reply here before it posts to saveHandler,
	 * which then reads it on the main thread. The value "error" marks a request that threw.
	 */
	private String resmsg;
	/**
	 * calculateSUM writes these two totals and commitOrder copies them into the order head as
	 * strings.
	 */
	private float totalPrice = 0;
	private int totalQty = 0;
	private BuycarAdapter mBuycarAdapter = null; 
	private static Activity context = null;
	private android.view.ViewGroup.LayoutParams buycarlistlayoutParam;
	private ProgressBar progressbar;
	private TextView nodataTextView,detailnodataTextView ;
	private LinearLayout detailLayout;
	private ListView detailslistView;
	private TextView detailMsgTextView,detailAmountTextView;
	private OrderDetialsAdapter detailsAdapter;
	private long lastClick;
	private List<Map<String,Object>> detailsList = new ArrayList<Map<String,Object>>();	
	protected CustomProgressDialog progressDialog = null;
	// =================== 图片缓存 ====================
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	/**
	 * Set on long-press. selectedPosition is the list index that the later edit and delete actions
	 * act on.
	 */
	private String buycarId ;         //菜id
	private int selectedPosition ;	
	LogPopupWindow menuWindow;        //弹出窗口
	@ViewInject(R.id.topleft_buycar_Button)   
	private Button clearButton;

	
	static {
		// =================== 图片缓存实例 ====================
		OnImageSDCallbackListener imageCallBack = new OnImageSDCallbackListener() {
			// The listener is stored in a cache object, so it declares its own serialization id.
			private static final long serialVersionUID = 1L;

			// The cache calls this when an image file is ready. The row's tag holds the URL that
			// getView last bound to it. A reused row may have moved on to another URL, so the
			// bitmap is applied only when the tag still matches.
			public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
				ImageView imageView = (ImageView) view;
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String imageUrlTag = (String) imageView.getTag();
				if (bm != null) {
					if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.setImageBitmap(bm);
					}
					// Only freshly downloaded images of a view that still wants them fade in.
					// Images already on the SD card appear at once.
					if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}
		};
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setContext(context);
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeEnterTimeFirst<>());
		// Cached image files are kept in a folder under external storage and named from their URLs
		// by FileNameRuleImageUrl.
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "XIERCache");
		IMAGE_SD_CACHE.setFileNameRule(new FileNameRuleImageUrl());
		IMAGE_SD_CACHE.setOpenWaitingQueue(true);
		IMAGE_SD_CACHE.setValidTime(-1);
	}

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_tab_buycar);
	        // Fills topView, buycarListView, txtTotalQty, txtTotalPrice and clearButton from their
	        // @ViewInject ids. These fields are null before this call.
	        ViewUtils.inject(this);
	        topView.setText("点餐单");
	        
	        app = (App) getApplication();
	        
	        //上下滑动
	        ptrl = ((PullToRefreshLayout) findViewById(R.id.buycar_refreshable_scrollview));
	        ptrl.setOnRefreshListener(this);
	        
			btnCommit = (Button) findViewById(R.id.btn_order);
	        buycarListLayout = (LinearLayout) findViewById(R.id.buycar_list_layout);
	        buycarlistlayoutParam = buycarListLayout.getLayoutParams();
	    	progressbar = (ProgressBar) findViewById(R.id.buycar__progressbar);
	    	nodataTextView = (TextView)findViewById(R.id.buycar_load_result);
	    	detailLayout = (LinearLayout)findViewById(R.id.buycar_detail_layout);
	    	detailMsgTextView = (TextView)findViewById(R.id.buycar_order_detail);
	    	detailAmountTextView = (TextView)findViewById(R.id.buycar_order_detail_amount);
	    	detailnodataTextView = (TextView)findViewById(R.id.buycar_detail_load_result);
	    	detailslistView = (ListView) findViewById(R.id.buycar_order_detail_list);
	        if (mBuycarAdapter != null) {
	        	mBuycarAdapter.notifyDataSetChanged();
			}
	        // A long-press opens the edit/delete popup. A plain tap does nothing.
	        buycarListView.setOnItemLongClickListener(this);
	        
	        buycarListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});

	        
	        // Clearing leaves add-dish mode, empties both the list and the database, and rebinds
	        // the adapter so the list redraws. refreshData then resets the totals and hides the
	        // placed-order panel, because the add-dish tag is now false.
	        clearButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						userdata.setFoodPlusTag(false);
						userdata.setFoodPlusTab("");
						userdata.buycarList.clear();  	//购物车清空
						app.mgr.clearData();
						buycarListView.setAdapter(mBuycarAdapter);  //刷新列表					
						refreshData();
				}
			});	
	        
	        // Totals are recomputed first so the head gets current values, and an empty cart stops
	        // with a toast. Outside work model, a stored draw password sends the user to
	        // DrawPassWordActivity and its result returns under request code 1. With no password,
	        // or in work model, the same path is entered directly with result code 1.
	        btnCommit.setOnClickListener(new OnClickListener() {		//功能按钮监听
				public void onClick(View v) {
					mBuycarAdapter.calculateSUM();    //计算金额
					if (userdata.buycarList.size()<=0) {
						Toast.makeText(getApplicationContext(), "点餐单为空不能提交！", Toast.LENGTH_SHORT).show();
				    	return;
					}
					if (!userdata.getWorkModel()) {
				        String drawPassword =  SharedPreferencesLottery.getString(getApplicationContext(), "drawpassword", "");
				        if (drawPassword.length()==0){
				        	onActivityResult(1, 1, null);
						}else {
							Intent intent = new Intent();
					        intent.setClass(Tab_buyCarActivity.this, DrawPassWordActivity.class) ; 
					        Bundle bundle = new Bundle() ; 
					        bundle.putString("str1", "1222") ;
					        intent.putExtras(bundle) ; 
						    startActivityForResult(intent, 1);
						    }
					}else {
						onActivityResult( 1, 1, null);
					}
				}
			});
	        // An empty in-memory cart asks app.mgr to query the database before the adapter is
	        // bound to userdata.buycarList.
	        if (userdata.buycarList.size()<=0) {
	        	MyLog.i("从数据库取数据", "从数据库取数据");
	            app.mgr.query();
	        }   
	        // The adapter keeps the same list object as userdata.buycarList, so changes made to
	        // the shared list appear after notifyDataSetChanged. setMenus also computes the
	        // totals.
	        mBuycarAdapter = new BuycarAdapter();
	        mBuycarAdapter.setMenus(userdata.buycarList);
	        buycarListView.setAdapter(mBuycarAdapter);	        
	    }
	 /**
	  * Returning from another screen, such as the edit screen, reloads from the database if the
	  * cart is empty and then refreshes through refreshProcedure.
	  */
	 @Override
	    public void onResume() {
		    super.onResume();	
		    if (userdata.buycarList.size()<=0) {
		    	MyLog.i("从数据库取数据", "从数据库取数据");
		        app.mgr.query();
		    }
		    refreshProcedure();				
		}

		/**
		 * Recomputes totals and shows the empty-cart text only when the cart has no lines. In
		 * add-dish mode it also shows the order already placed for the current table, from
		 * globDataOrderDetailsList, with its amount summed as qty times price per row. For
		 * example, rows of 2 × 12.5 and 1 × 8 give 33.0, shown as "33.00". A row whose qty or
		 * price does not parse is logged and left out of the sum.
		 */
		public void refreshData() {
	    	try {        	
		        mBuycarAdapter .calculateSUM();
		        if (userdata.buycarList.size()>0) {
		    		nodataTextView.setVisibility(View.GONE);	
		    	} else {
		    		nodataTextView.setVisibility(View.VISIBLE);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        if (userdata.getFoodPlusTag()) {
	        	detailLayout.setVisibility(View.VISIBLE);
	        	topView.setText(userdata.getFoodPlusTab()+" 加菜");
	        	detailMsgTextView.setText(userdata.getFoodPlusTab()+" 已下订单详细");
	        	float famount = 0;
	        	for (int i=0;i<userdata.globDataOrderDetailsList.size();i++) {
	    			try {
						int iqty = Integer.valueOf(userdata.globDataOrderDetailsList.get(i).get("qty").toString());
						float fprice = Float.valueOf(userdata.globDataOrderDetailsList.get(i).get("price").toString());
						famount += iqty * fprice ;
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	        	// The "0.00" pattern always prints an integer digit, so an empty order shows
	        	// "0.00".
	        	DecimalFormat decimalFormat=new java.text.DecimalFormat("0.00");
	        	detailAmountTextView.setText("金额："+decimalFormat.format(famount)+"元");
	        	// A fresh detail adapter is built only when there are placed lines. Otherwise the
	        	// list is emptied and its placeholder text is shown.
	        	if(userdata.getglobDataOrderDetailsList().size()!=0) {
	        		detailsAdapter = new OrderDetialsAdapter(Tab_buyCarActivity.this, userdata.globDataOrderDetailsList);
	        		detailslistView.setAdapter(detailsAdapter);
	        		detailnodataTextView.setVisibility(View.GONE);
	        	} else {
	        		detailslistView.setAdapter(null);
	        		detailnodataTextView.setVisibility(View.VISIBLE);
	        	}
	        } else {
	        	topView.setText("点餐单");
	        	detailLayout.setVisibility(View.GONE);
			}

	    }
		 /**
		  * This is both the real result callback and a routine the code calls directly with
		  * made-up codes, sometimes with a null intent. Request code 1 is the submit flow and
		  * request code 3 is the edit flow started from the long-press popup.
		  */
		 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 MyLog.i("requestCode..:", String.valueOf(requestCode));
			 MyLog.i("resultCode..:", String.valueOf(resultCode));
	        if (requestCode==1) {//提交点餐单
	        	switch (resultCode) {	
	                case 1:
	                	MyLog.i("-------", String.valueOf(userdata.getWorkModel()));
	                	// Outside work model, add-dish mode commits straight to the table already
	                	// in use. Otherwise SelectTableActivity is started with req "car" and its
	                	// result comes back under request code 1.
	                	if (!userdata.getWorkModel()) {
								if (userdata.getFoodPlusTag()) {
									commitOrder(userdata.getFoodPlusTab(), "","");
									//+菜不需要再选台了
								} else {		
								Intent intent = new Intent() ; 
					        	intent.setClass(Tab_buyCarActivity.this, SelectTableActivity.class) ; 
					        	Bundle mBundle1 = new Bundle() ; 
					        	mBundle1.putString("req", "car") ; 
					        	intent.putExtras(mBundle1) ; 
							    startActivityForResult(intent, 1);
						     
								}
						}else {
							// In work model the table is fixed. The dialog shows the fixed room,
							// and confirming builds the tablenum, print and callup extras that
							// case 2 reads. It passes them by calling onActivityResult(1, 2,
							// intent) directly, so the intent is never started.
							View myview = LayoutInflater.from(Tab_buyCarActivity.this).inflate(R.layout.dialog_selectable, null);
							final TextView noticeText = (TextView) myview.findViewById(R.id.dialog_noticetexta);
					        final CheckBox callupCheck = (CheckBox) myview.findViewById(R.id.dialog_select_check);
					        noticeText.setText(userdata.getFixRoomString());
							AlertDialog.Builder  builder = new AlertDialog.Builder(Tab_buyCarActivity.this);
					        builder.setTitle("确定房/台号");
					        builder.setView(myview);
					        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Tab_buyCarActivity.this,
											Tab_buyCarActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tablenum", userdata.getFixRoomString());
									bundle.putString("print", "");					
									if (callupCheck.isChecked()) {
										bundle.putString("callup", "叫上");	
									} else {
										bundle.putString("callup", "");								
									}
									intent.putExtras(bundle);
									onActivityResult(1, 2, intent);
								}
							});
							builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {					
								public void onClick(DialogInterface dialog,	int which) {

								}
							});
							builder.create().show();
						}
	                	break;
	                case 2:	                	
	                	// data must not be null here. Both the fixed-room dialog and a returning
	                	// selection screen supply the three extras.
	                	Bundle bundle = data.getExtras();
						String selectTableName = bundle.getString("tablenum");
						String selectPrint = bundle.getString("print");
						String callup = bundle.getString("callup");
						commitOrder(selectTableName,selectPrint,callup);
						break;
	            }
	        }	        
	        // Only result code 1 is handled, either from the password screen or from a direct call
	        // when no password is set.
	        if (requestCode==3) {//修改信息
	        	switch (resultCode) {	
                case 1:
                	// selectedPosition is the row index saved by the last long-press. Only items whose
                	// editable flag is "1" may be opened for editing.
                	if (userdata.buycarList.get(selectedPosition).getEditable().equals("1")) {
                		// The id extra is the list position, not the food number. refreshData runs
                		// as soon as startActivity returns, before the edit finishes, and onResume
                		// refreshes again when the user comes back.
                		Intent intent = new Intent(Tab_buyCarActivity.this, BuyCarEditItemActivity.class);
	        			Bundle bundle1 = new Bundle();
	        			bundle1.putString("type", "buycar");
	        			bundle1.putInt("id", selectedPosition);
	        			intent.putExtras(bundle1);
	        			startActivity(intent);
	        			refreshData();
					}else {
					 	Toast.makeText(getApplicationContext(), "该菜品设置为不可编辑!", Toast.LENGTH_SHORT).show();
					}
                	break;
	            }
	        }
	    }
		 
		/**
		 * Shows the progress dialog, then builds the order. The head carries the table, print
		 * flag, user fields, the totals from the last calculateSUM, the callup text and a fixed
		 * discount. The body holds one object per cart line. A JSONException while building the
		 * head is only logged, so the head may be sent with fewer fields.
		 */
		private void commitOrder(String stablenum,String stprint,String callup) {
			startProgressDialog("正在提交..");
			selectedTableNum = stablenum;
			JSONObject jsonHead = new JSONObject();	
			try {
				jsonHead.put("tablenum", stablenum);
				jsonHead.put("print", stprint);
				jsonHead.put("userno", userdata.getUserString());
				jsonHead.put("username", userdata.getUsername());
				jsonHead.put("admin", userdata.getUserAdminString());
				jsonHead.put("qty", String.valueOf(totalQty));
				jsonHead.put("amount", String.valueOf(totalPrice));	
				jsonHead.put("callup", callup);	
				jsonHead.put("discount", "100");	
			} catch (JSONException e7) {
				e7.printStackTrace();
			}
			// The progress dialog stays up until saveHandler gets the reply and dismisses it.
			detailsList.clear();
			JSONArray jsonBody = new JSONArray();
			for (int i=0;i<userdata.buycarList.size();i++) {			
				try {
					JSONObject jo = new JSONObject();	
					Buycarnode node = userdata.buycarList.get(i) ;
					// Each line gets its own bill number: "B", then the current time to the minute
					// as twelve digits, then whatever StringUtils.getFixLenthString(3) returns.
					// Lines built within the same minute differ only in that suffix.
					SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
					String nbillno = "B"+ft.format(new Date()) + StringUtils.getFixLenthString(3);
					jo.put("billno", nbillno);	
					jo.put("orderno", "1");	
					jo.put("foodno", node.getfoodno().toString());
					jo.put("foodname", node.getName().toString());
					jo.put("price", node.getPrice());
					jo.put("costprice", node.getCostPrice());
					jo.put("qty", node.getqty().toString());	
					jo.put("unit", node.getUnit());
					jo.put("image", node.getPic().toString());	
					jo.put("discount", node.getDiscount().toString());	
					jo.put("hobby", "");	
					jo.put("userno", userdata.getUserString().toString());
					jo.put("admin", userdata.getUserAdminString());
					jo.put("print", node.getPrint().toString());
					jo.put("cooker", node.getCooker().toString());	
					jo.put("editable", node.getEditable());
					jo.put("package", node.getPack());
					// Lines are put at index i, so a line skipped by the catch leaves a null slot
					// instead of shifting later lines down.
					jsonBody.put(i, jo);
					MyLog.i("json", jo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			} 
			// The request body is one object with "head" and "body" keys, sent as a string to
			// saveorder.
			JSONObject mjson = new JSONObject();
			try {
				mjson.put("head", jsonHead);
				mjson.put("body", jsonBody);
				saveorder(mjson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

		@Override
	    protected void onDestroy() {
		  super.onDestroy();
		}
	    /**
	     * Runs on the main thread. What 1 reruns refreshData, closes any progress dialog and ends
	     * the pull-to-refresh state. What 2 only ends that state.
	     */
	    @SuppressLint("HandlerLeak")
	    Handler refreshHandler =new Handler() {  //UIHandler
			@Override
	        public   void handleMessage(Message msg){
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 1:
	                	try {
	                		refreshData(); 
		        	        stopProgressDialog();      //-- 停止 			
						} catch (Exception e) {
							e.printStackTrace();
						}
	                	ptrl.refreshFinish(0);
	                	break;
	                case 2:
	                	ptrl.refreshFinish(0);
	                	break;
	            }
	        }
	    };
		
	 /**
	  * Runs on the main thread after saveorder has set resmsg. The reply is parsed for "data",
	  * "msg" and "success". A success of "1" means the order was saved, "2" means a duplicate
	  * order, and any other value means the save failed.
	  */
	 @SuppressLint("HandlerLeak")
			Handler saveHandler =new Handler() {  //UIHandler
		        @Override
		        public void handleMessage(Message msg){
		            super.handleMessage(msg);
		            switch (msg.what) {
		                case 1:
		                	stopProgressDialog();
		                	if (!"error".equals(resmsg)) {
		                		RestJsonBean bean = new RestJsonBean();
		                        try {
		                            JSONObject job = new JSONObject(resmsg);
		                            bean.setList(job.getString("data"));
		                            bean.setMessage(job.getString("msg"));
		                            bean.setCode(job.getString("success"));                  			                          
		                        } catch (JSONException e) {
		                        	e.printStackTrace();
		                        }		                                                     	
			                	if (bean.getCode().equals("1")) {
			                		//下单成功
			                		//清除
			                		app.mgr.clearData();
			                		userdata.buycarList.clear();  	//购物车清空
			                		buycarListView.setAdapter(mBuycarAdapter);  //刷新列表
			                		mBuycarAdapter.calculateSUM();
			        		    	Intent intent = new Intent() ; 
			        	        	intent.setClass(getApplicationContext(), DoneActivity.class) ; 
			        	        	Bundle mBundle = new Bundle() ; 
			        	        	mBundle.putString("msg", "桌号："+String.valueOf(selectedTableNum)+" "+"点餐，已成功提交！") ; 
			        	        	intent.putExtras(mBundle) ; 
			        			    startActivity(intent);	        	       				
			        			    userdata.setFoodPlusTab("");   //没有台
			        			    userdata.setFoodPlusTag(false);   //取消加菜状态			        			    
								}
			                	else if (bean.getCode().equals("2")) {
								Toast.makeText(getApplicationContext(),"订单重复", Toast.LENGTH_SHORT).show();
			                	}else {
			                		Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
							}	                	
		                	break;
		                case 2:
		                	stopProgressDialog();
		                	Toast.makeText(getApplicationContext(), "异常错误", Toast.LENGTH_SHORT).show();
		                	break;
		            }
		        }
		    };

		    /**
		     * The worker thread does no work of its own. It only posts what 1 so that refreshData
		     * runs on the main thread. sendMessage retargets the message to refreshHandler even though
		     * it was obtained from saveHandler.
		     */
		    private void refreshProcedure(){    //---启动一个刷新线程----	     
		    	new Thread(new Runnable(){
		    	           public void run() {
		    	        	    // Looper.prepare gives the worker thread its own Looper, and loop
		    	        	    // is never called. Sending to the handlers needs no loop, because
		    	        	    // they are bound to the main thread.
		    	        	    Looper.prepare();		  					
		    	        	    Message msg = saveHandler.obtainMessage();
		    	        	    try{	
		    	        	    		msg.what = 1;
		    							refreshHandler.sendMessage(msg);
		    	        	    }catch (Exception e){
		                                e.printStackTrace();
		                                msg.what = 2;
		                                saveHandler.sendMessage(msg);     //往UIHandler发送刷新信息
		                            }
		    	             }
		    	       }).start();
		    		}
		    
		    /**
		     * The POST to the "setorder" endpoint runs off the main thread, since Android forbids
		     * network calls on it. resmsg is always set before the message is sent. If the request
		     * returns null, resmsg.toString() throws and the outer catch sends what 2 instead of
		     * what 1.
		     */
		    private void saveorder(final String jstr) {   //---保存点餐单---
		    	new Thread(new Runnable(){
		    	           public void run() {
		    	        	    Looper.prepare();		  					
		    	        	    Message msg = saveHandler.obtainMessage();
		    	        	    try{	
		    	        	    	// If the request throws, the reply counts as "error", a
		    	        	    	// network failure.
		    	        	    	try {
		    	        	    		resmsg =HttpPostconn.requestByPost("setorder",jstr);
		    						} catch (Throwable e) {
		    							e.printStackTrace();
		    							resmsg = "error";
		    						}
		    	        	    		msg.what = 1;
		    	        	    		MyLog.i("saveorder--", resmsg.toString());
		    							saveHandler.sendMessage(msg);
		    	        	    }catch (Exception e){
		                                e.printStackTrace();
		                                msg.what = 2;
		                                saveHandler.sendMessage(msg);     //往UIHandler发送刷新信息
		                            }
		    	             }
		    	       }).start();
			}
		
	    /**
	     * Does the same work as the anonymous listener in the static block. The cache is
	     * registered with that listener, not with this method.
	     */
	    public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
	            ImageView imageView = (ImageView) view;
	            Bitmap bm = BitmapFactory.decodeFile(imagePath);
	            String imageUrlTag = (String) imageView.getTag();
	            if (bm != null) {
	                if (ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
	                    imageView.setImageBitmap(bm);
	                }
	                if (!isInCache && ObjectUtils.isEquals(imageUrlTag, imageUrl)) {
	                    imageView.startAnimation(getInAlphaAnimation(2000));
	                }
	            }
	    }
		/** 渐显动画（透明度 0.0f 到 1.0f） */
	    public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
	        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	        inAlphaAnimation.setDuration(durationMillis);
	        return inAlphaAnimation;
	    }

	    /**
	     * The title is applied only when a new dialog is created. A second call while a dialog is
	     * still showing keeps the old text.
	     */
	    public void startProgressDialog(String stitle) {
	    	if (progressDialog == null) { 
	    		progressDialog = CustomProgressDialog.createDialog(this); 
	    		progressDialog.setMessage(stitle); 
			} 
	    	progressDialog.show(); 
		}
	    /**
	     * The dialog is dropped after dismissal, so the next start creates a fresh one with the
	     * new title.
	     */
	    public void stopProgressDialog() {
	    	if (progressDialog != null) { 
	    		progressDialog.dismiss(); 
	    		progressDialog = null; 
			} 

		}	

	//拦截物理按键	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key does not close this screen. It launches the device's home activity
			// instead, which sends the app to the background, and returns true so the default back
			// handling is skipped. Every other key gets the default handling.
			PackageManager pm  = this.getPackageManager();  
	        ResolveInfo homeInfo =  
	            pm.resolveActivity(new Intent(Intent.ACTION_MAIN)  
	                                   .addCategory(Intent.CATEGORY_HOME), 0);
			boolean bret = false;


	        if (keyCode==KeyEvent.KEYCODE_BACK) {  //返回键 屏蔽
	        	ActivityInfo ai = homeInfo.activityInfo;  
	            Intent startIntent = new Intent(Intent.ACTION_MAIN);  
	            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
	            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));  
	            startActivitySafely(startIntent);  
				bret = true ;
			}else {
				bret = super.onKeyDown(keyCode, event);
			}
			return bret ;
		}

	    /**
	     * FLAG_ACTIVITY_NEW_TASK starts the home activity in its own task. If the launch is
	     * refused or the activity is not found, a toast appears and no exception propagates.
	     */
	    private void startActivitySafely(Intent intent) {  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        try {  
	            startActivity(intent);  
	        } catch (ActivityNotFoundException e) {  
	            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();  
	        } catch (SecurityException e) {  
	            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();  
	        }  
	    }

		@Override
		public void onClick(View v) {
			
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

	    
	    //---------------------- 订单适配器 ----------------------//
		//订单item布局
	    class ViewHolder {
	    	/**
	    	 * getView caches these row views in the row's tag, so a recycled row skips the
	    	 * findViewById lookups.
	    	 */
	    	public TextView txtName;
			public TextView txt_amount;
			public TextView txt_price;
			public EditText num;
			public ImageButton add;
			public ImageButton reduce;
			public ImageView pic;
	    }
	    //订单适配类
	    public class BuycarAdapter extends BaseAdapter {

			/**
			 * After setMenus this is the same list object as userdata.buycarList, so row indices
			 * match the shared list.
			 */
			private List<Buycarnode> menus;

			public BuycarAdapter(List<Buycarnode> menus) {
				this.menus = menus;
			}

			public BuycarAdapter() {
			}

			public List<Buycarnode> getMenus() {
				return menus;
			}

			/**
			 * Setting the list recomputes the totals right away, which refreshes both total labels
			 * and the list.
			 */
			public void setMenus(List<Buycarnode> menus) {
				this.menus = menus;
				calculateSUM();
			}	

			/**
			 * Sums price times qty and the quantities over all lines. For example, 2 × 12.5 plus 1
			 * × 8 gives a price of 33.0 and a qty of 3. Any exception, such as a null list, is
			 * logged and leaves the partial sums. The list is notified and the refresh state ended
			 * either way.
			 */
			public void calculateSUM() {                //---金额计算---
				try {
					totalPrice = 0;
					totalQty = 0;
					for (Buycarnode node : menus) {
						totalPrice += node.getPrice()*node.getqty();
						totalQty += node.getqty();
					}
					// The ".00" pattern has no minimum integer digit, so 12.5 prints as "12.50"
					// while 0 prints as ".00".
					DecimalFormat decimalFormat=new java.text.DecimalFormat(".00");
					txtTotalPrice.setText("总价格："+decimalFormat.format(totalPrice) +"元");
					txtTotalQty.setText("总数量："+String.valueOf(totalQty) +" 份");	
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.notifyDataSetChanged();
				ptrl.refreshFinish(0);
			}

			public int getCount() {
				return menus.size();
			}

			public Object getItem(int position) {
				return menus.get(position);
			}

			/**
			 * The row id is just the position.
			 */
			public long getItemId(int id) {
				return id;
			}

			/**
			 * A recycled convertView keeps its ViewHolder in its tag, and a new row is inflated
			 * and tagged once. If price or quantity fails, the amount and price fields fall back
			 * to zero, and the quantity field is set again in the catch.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				View view = null;
				ViewHolder holder;
				if(null != convertView) {
					view = convertView;
				} else {
					view = LayoutInflater.from(Tab_buyCarActivity.this).inflate(R.layout.buycar_list_item, null);
					holder = new ViewHolder();
					holder.pic = (ImageView) view.findViewById(R.id.order_node_imageView);
					holder.txtName = (TextView) view.findViewById(R.id.order_node_name_text);
					holder.txt_amount = (TextView) view.findViewById(R.id.order_node_amount_text);
					holder.txt_price = (TextView) view.findViewById(R.id.order_node_price_text);
					holder.add = (ImageButton) view.findViewById(R.id.order_node_add_btn);
					holder.reduce = (ImageButton) view.findViewById(R.id.order_node_reduce_btn);
					holder.num = (EditText) view.findViewById(R.id.order_node_qty_text);
					view.setTag(holder);
				}
				holder = (ViewHolder) view.getTag();
				holder.txtName.setText("" + menus.get(position).getName());				
				try {					
					float fsum = menus.get(position).getPrice()*menus.get(position).getqty() ;
					DecimalFormat decimalFormat=new java.text.DecimalFormat(".00");
					String amountText=decimalFormat.format(fsum);
					holder.txt_amount.setText("¥" + amountText);
					String priceText=decimalFormat.format(menus.get(position).getPrice());
					holder.txt_price.setText("¥" + priceText + "/" + menus.get(position).getUnit());
					holder.num.setText("" + menus.get(position).getqty());
				} catch (Exception e) {
					holder.txt_amount.setText("¥" + " 0.00");
					holder.txt_price.setText("¥0.00");
					holder.num.setText("" + menus.get(position).getqty());
				}

				String imageURL = menus.get(position).getPic();
				// The tag is set before the cache lookup so the load callback can check that this
				// row still wants this URL. If get returns false, the launcher icon fills in until
				// the callback sets the real picture.
				holder.pic.setTag(imageURL);
                if (!IMAGE_SD_CACHE.get(imageURL, holder.pic)) {           //sd不存在图片则请求
                	holder.pic.setImageResource(R.drawable.ic_launcher);		
				}
				
				// The listener is recreated on every bind, so it captures this row's current
				// position. It raises qty by one, adds one unit price to the value from
				// getPriceSum and stores it with setAmount, writes the node back to the list and
				// the database, and recomputes the totals through setMenus.
				holder.add.setOnClickListener(new OnClickListener() {			//数量增加
					public void onClick(View v) {
							Buycarnode node = menus.get(position);
							node.setqty(node.getqty()+1);
							node.setAmount(node.getPriceSum()+node.getPrice());
							userdata.buycarList.set(position, node);   //  更新集合
							app.mgr.updateCartLine(node);  //更新数据库
							mBuycarAdapter.setMenus(userdata.buycarList);
							mBuycarAdapter.notifyDataSetChanged();
					}
				});
				holder.reduce.setOnClickListener(new OnClickListener() {		//数量减少			
					public void onClick(View v) {
							Buycarnode node = menus.get(position);
							// Quantity never goes below 1. At 1 a toast is shown instead, and a
							// line is removed only through the long-press delete.
							if (node.getqty()>1) {
								node.setqty(node.getqty()-1);
								node.setAmount(node.getPriceSum()-node.getPrice());
								userdata.buycarList.set(position, node);   //  更新集合
								app.mgr.updateCartLine(node);  //更新数据库
								mBuycarAdapter.setMenus(userdata.buycarList);
								mBuycarAdapter.notifyDataSetChanged();
							}else {
								Toast.makeText(getApplicationContext(), "已剩下一件产品了！", Toast.LENGTH_SHORT).show();
							}								
					}
				});			
				return view;
			}
		}

		/**
		 * Remembers the pressed position and food number for the popup actions, then shows the
		 * popup at the bottom of the screen. Returning true stops a plain click from following.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			menuWindow = new LogPopupWindow(Tab_buyCarActivity.this, itemsOnClick);
			buycarId = userdata.buycarList.get(position).getfoodno().toString() ;
			selectedPosition = position;
			menuWindow.showAtLocation(this.findViewById(R.id.buycar_listView),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);			   
	        return true;
		}
		//弹出窗口事件监听
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {

			// The popup closes first. logbt1 (edit) uses the same password check as submitting,
			// under request code 3. logbt2 (delete) asks for confirmation first.
			public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.logbt1:  //修改	
			        String drawPassword =  SharedPreferencesLottery.getString(getApplicationContext(), "drawpassword", "");
					if (drawPassword.length()==0) {
						onActivityResult(3, 1, null);
					}else {
						Intent intent = new Intent();
				        intent.setClass(Tab_buyCarActivity.this, DrawPassWordActivity.class) ; 
				        Bundle bundle = new Bundle() ; 
				        bundle.putString("str1", "1222") ;
				        intent.putExtras(bundle) ; 
					    startActivityForResult(intent, 3);
					}
					break;
				case R.id.logbt2: //删除	

					
					// The confirm label sits on the negative button and the cancel label on the
					// positive one, so deletion runs from the negative button.
					new AlertDialog.Builder(Tab_buyCarActivity.this)
					.setTitle("确定删除条项吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The item is removed by the index saved at long-press, from the
							// list and from the database.
							app.mgr.deleteCartLine(userdata.buycarList.get(selectedPosition));
							userdata.buycarList.remove(selectedPosition);
							Toast.makeText(getApplicationContext(), "点菜删除成功!", Toast.LENGTH_SHORT).show();
							refreshData();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
						}
					}).show();
					break;
				default:
					break;
				}

			}

		};
		/**
		 * Pull-to-refresh reruns refreshData through the worker and handler path.
		 */
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			refreshProcedure();
		}

		/**
		 * There is never more to load, so the load-more state is ended at once.
		 */
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			ptrl.loadmoreFinish(0);
		}
	}
