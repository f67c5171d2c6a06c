/*
 * Shows one order's header fields, all passed in as intent extras, and lets staff take payment,
 * preview a printout or open the order's details. Payment runs through onActivityResult: request 1
 * opens a pay dialog, either after the draw-password screen or directly when no password is
 * stored. Cash or card posts the payment with Setpaid; the network option opens QRCodeActivity
 * under request 2, and a result of 1 from it posts the payment. Setpaid calls the server on a
 * worker thread and passes the reply to paidHandler through the shared paidBean field.
 */
package com.peldatix.foodmenu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.bluetooth.OrderPrinterPreviewActivity;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

public class OrderShowActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These views are filled in by ViewUtils.inject in onCreate and stay null until that call, so
	 * no listener or text can be set on them before it.
	 */
	@ViewInject(R.id.order_show_nember_text) private EditText tablenumText;
	@ViewInject(R.id.order_show_qty_text) private EditText qtyText;
	@ViewInject(R.id.order_show_amount_text) private EditText amountText;
	@ViewInject(R.id.order_show_paid_text) private EditText paidText;
	@ViewInject(R.id.order_show_dib_text) private EditText dibText;
	@ViewInject(R.id.order_show_print_text) private EditText printText;
	@ViewInject(R.id.order_show_remark_text) private EditText remarkText;
	@ViewInject(R.id.order_show_username_text) private EditText usernameText;
	@ViewInject(R.id.order_show_datetime_text) private EditText billDateText;
	
	@ViewInject(R.id.order_print_printbtn) private Button printButton;
	@ViewInject(R.id.ordershow_cashier) private Button cashierButton;
	
	@ViewInject(R.id.Lay_order_print_detials) private LinearLayout lay_show_details;
	
	private TextView topText;
	private ImageView topbackButton;

	private String idString;
	private String typeString;
	/**
	 * This default of "0" is overwritten in onCreate by the "billno" extra, which Bundle.getString
	 * returns as null when that extra is absent.
	 */
	private String billnoString="0";
	private String sUserName;
	private String sUserno;
	private String mBillStatus;
	
	/**
	 * paidBean is assigned on the Setpaid worker thread before message 1 is sent, and paidHandler
	 * reads it only after receiving that message.
	 */
	protected RestJsonBean paidBean,setddBean;
	
	/**
	 * Injected like the other annotated views, then hidden in onCreate.
	 */
	@ViewInject(R.id.ab_title_Button) private Button topRightButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_show);
        ViewUtils.inject(this);
        
        topText = (TextView)findViewById(R.id.toptextView);
    	topText.setText("订单详情");

    	topbackButton = (ImageView)findViewById(R.id.top_fh);
    	topRightButton.setVisibility(View.GONE);
    	
    	// The launching intent must carry extras, and "status" must be among them, because
    	// mBillStatus.equals is called on it below.
    	Bundle bundle=getIntent().getExtras();
		typeString=bundle.getString("type");
		idString=bundle.getString("id");
		sUserno=bundle.getString("userno");
		billnoString=bundle.getString("billno");
    	tablenumText.setText(bundle.getString("tablenum"));
    	qtyText.setText(bundle.getString("qty"));
    	amountText.setText(bundle.getString("amount"));
    	paidText.setText(bundle.getString("paid"));
    	dibText.setText(bundle.getString("dib"));
    	billDateText.setText(bundle.getString("billdate"));
    	printText.setText(bundle.getString("print"));
    	usernameText.setText(bundle.getString("username"));
    	remarkText.setText(bundle.getString("remark"));
    	sUserName=bundle.getString("username");
    	mBillStatus=bundle.getString("status");
    	
    	topbackButton.setOnClickListener(this);
    	cashierButton.setOnClickListener(this);
    	printButton.setOnClickListener(this);
    	lay_show_details.setOnClickListener(this);
    	
    	
    	// Each check can only hide buttons, so their order does not matter: cashier stays visible
    	// only when type is "1", status is not "2" and the fix-room flag is not "1".
    	if(!"1".equals(typeString)){
    		cashierButton.setVisibility(View.GONE);
    	}
    	//如果订单状态是已结算的，则不能收银...
    	if(mBillStatus.equals("2")){
    		cashierButton.setVisibility(View.GONE);
    	}
    	if("1".equals(userdata.getFixRoomString())){
    		printButton.setVisibility(View.GONE);
    		cashierButton.setVisibility(View.GONE);
    	}
    }
	
	public void onBackBtnClick(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		if(v==topbackButton){
			finish();
		}
		if(v==cashierButton){
			// An empty stored password skips the password screen by calling onActivityResult(1, 1,
			// null) directly, which is the same path a result code of 1 from DrawPassWordActivity
			// takes; any other result code from that screen opens no pay dialog.
			String pwd=SharedPreferencesLottery.getString(getApplicationContext(), "drawpassword", "");
			if(pwd.length()==0){
				//触发确定事件...
				onActivityResult(1, 1, null);
			}else{
				
				Intent intent = new Intent();
				intent.setClass(OrderShowActivity.this, DrawPassWordActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("str1", "eee");
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
				MyLog.i("menuPoP", "进入收银....");
			}
			
		}
		if(v==printButton){
			// The header values are read from the text fields at click time rather than from the
			// extras, so any edits made in those EditTexts are passed on to the preview.
			Intent intentPreview = new Intent();
  			intentPreview.setClass(OrderShowActivity.this, OrderPrinterPreviewActivity.class);
  			Bundle bundle =new Bundle();
  			bundle.putString("id",idString);
  			bundle.putString("userno",sUserno);
  			bundle.putString("billno",billnoString);
  			bundle.putString("username",usernameText.getText().toString());
  			bundle.putString("tablenum",tablenumText.getText().toString());
  			bundle.putString("qty", qtyText.getText().toString());
  			bundle.putString("amount", amountText.getText().toString());
  			bundle.putString("billdate", billDateText.getText().toString());
  			intentPreview.putExtras(bundle);
  			startActivity(intentPreview);
		}
		if(v==lay_show_details){
  			Intent intent = new Intent();
  			intent.setClass(OrderShowActivity.this, OrderDetailsActivity.class);
  			Bundle bundle =new Bundle();
  			bundle.putString("id",idString);
  			bundle.putString("billno",billnoString);
  			bundle.putString("tablenum",tablenumText.getText().toString());
  			bundle.putString("username",sUserName);
  			bundle.putString("type",typeString);
  			bundle.putString("status",mBillStatus);
  			intent.putExtras(bundle);
  			// Request code 0 is handled in onActivityResult: a result of 2 from the details screen
  			// calls IndexActivity.setFoodPlus and closes this screen.
  			startActivityForResult(intent,0);
  		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		MyLog.i("requestCode..:", String.valueOf(requestCode));
		MyLog.i("resultCode..:", String.valueOf(resultCode));
		// Request codes are 0 for the details screen, 1 for the cashier flow and 2 for the QR
		// payment screen.
		switch (requestCode) {
			case 0:
				//返回的如果是成功...
				if(resultCode==2){
					IndexActivity.setFoodPlus();
					finish();
				}
				break;
			case 1://收银...
				if(resultCode==1){
					//弹出付款框...
					LayoutInflater mLayoutInflater = LayoutInflater.from(this);
					View v = mLayoutInflater.inflate(R.layout.dialog_pay, null);
					final EditText edtPaid=(EditText)v.findViewById(R.id.dialog_pay_value);
			        final RadioButton cashRadioButton = (RadioButton)v.findViewById(R.id.dialog_pay_cash);
			        final RadioButton cardRadioButton = (RadioButton)v.findViewById(R.id.dialog_pay_card);
			        final RadioButton netRadioButton = (RadioButton)v.findViewById(R.id.dialog_pay_net);
			        // The paid field starts as the order amount, so accepting without editing pays
			        // the full amount.
			        edtPaid.setText(amountText.getText().toString());
			        
			        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle("付款..");
			        builder.setView(v);
			        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              // payWay starts as "1", so cash is used when no radio button is checked.
			              String payWay="1";
			              String payValue=edtPaid.getText().toString();
			              if(cashRadioButton.isChecked()){
			            	  payWay="1";//现金
			              }else if(cardRadioButton.isChecked()){
			            	  payWay="2";//刷卡
			              }else if(netRadioButton.isChecked()){
			            	  payWay="3";//网络
			              }
			              
			              // For network payment the amount typed in the dialog is not sent; once
			              // the QR screen reports paid, Setpaid is called with "0.00" instead.
			              if("3".equals(payWay)){
			            	  Intent intent = new Intent();
					  			intent.setClass(OrderShowActivity.this, QRCodeActivity.class);
					  			Bundle bundle =new Bundle();
					  			bundle.putString("tablenum",tablenumText.getText().toString());
					  			intent.putExtras(bundle);
					  			startActivityForResult(intent,2);
			            	  
			              }else{
			            	  Setpaid(billnoString,payValue,payWay);
			              }
			              
						 }
					});
			        
			        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {}
					});
			        builder.create().show();
				}
				break;
			case 2:
				// QRCodeActivity finishes without a result from its back button, which leaves
				// Activity.RESULT_CANCELED (0), so only its paid button, which sets 1, records a
				// payment.
				if(resultCode==0){
					//未付款...
				}else if(resultCode==1){
					//已付款...
					Setpaid(billnoString,"0.00","3");
				}
				break;
			default:
				break;
		}
    }

	@SuppressLint("HandlerLeak")
    Handler paidHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { // 消息类型判断
			case 1:
				if("1".equals(paidBean.getCode())){
					
					Tab_orderActivity.RefreshData();
					Toast.makeText(OrderShowActivity.this,paidBean.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(OrderShowActivity.this,paidBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 2:
				Toast.makeText(OrderShowActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * The message is obtained before the call, and paidBean is set before sendMessage, so the
	 * handler always sees the reply for this request; any exception, including a network failure,
	 * becomes message 2.
	 */
	private void Setpaid(final String billNo,final String payValue,final String payway){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = paidHandler.obtainMessage();
				try {
					paidBean = HttpPostconn.Setpaid(billNo,payValue,payway);//设置已付款
					msg.what = 1;
					paidHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					paidHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
}
