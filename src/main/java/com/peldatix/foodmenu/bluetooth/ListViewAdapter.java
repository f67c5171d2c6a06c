/*
 * Binds a list of printer rows, each a map of values under the keys below, to a layout with an
 * icon, title, info text, test button and enable switch. User input goes to the owner's Handler
 * rather than being handled here: a button tap sends MESSAGE_CONNECT, and a switch flip sends
 * MESSAGE_REFRESH. The switch also writes the shared userdata.PrinterEnable flag and the stored
 * "print"+position value, which the constructor reloads for slots 0 to 2. Row position therefore
 * doubles as the printer slot number.
 */
package com.peldatix.foodmenu.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.utils.MyLog;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.widget.SlipButton;

import java.util.List;
import java.util.Map;

/**
 * 打印机列表 ListView 适配器
 */
public class ListViewAdapter extends BaseAdapter

{
	// 列表项文本标识
	public static final String TITEL = "titel";
	public static final String INFO = "info";
	public static final String STATUS = "status";
	public static final String IMG = "img";
	public static final String BT_ENABLE = "btenable";

	public static final String DEBUG_TAG = "MyAdapter";
	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";
	/**
	 * Value a row must hold under the map key "1" for its test button to be enabled and its switch
	 * shown on.
	 */
	public static final String BUTTON_ENABLE = "1";
	private Handler mHandler = null;

	private LayoutInflater inflater;

	private List<Map<String, Object>> listItems;

	public static final int MESSAGE_CONNECT = 1;
	public static final int MESSAGE_REFRESH = 2;
	ListItemView listItemView = null;
	private static Context context = null;

	public ListViewAdapter(Context context,
			List<Map<String, Object>> listItems, Handler mHandler) {
		ListViewAdapter.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.mHandler = mHandler;
		
		// Reload slots 0 to 2 from preferences so the shared flags match what the switches last
		// saved.
		userdata.PrinterEnable[0]=SharedPreferencesLottery.getInt(context.getApplicationContext(), "print0");
		userdata.PrinterEnable[1]=SharedPreferencesLottery.getInt(context.getApplicationContext(), "print1");
		userdata.PrinterEnable[2]=SharedPreferencesLottery.getInt(context.getApplicationContext(), "print2");
	}

	@Override
	public int getCount()

	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)

	{
		// Rows are read straight from listItems by position, so getItem and getItemId carry no row
		// data.
		return null;
	}

	@Override
	public long getItemId(int position)

	{
		return 0;
	}

	// ListView 需要显示的视图，通过返回convertView为这个View进行数据填充
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)

	{
		// 自定义视图
		if (convertView == null)

		{
			// A new row's views are looked up once and kept in a holder set as the view's tag;
			// recycled views get the holder back instead.
			listItemView = new ListItemView();

			// 获取 main_screen_list_item.xml 的布局并赋值给 convertView
			convertView = inflater.inflate(R.layout.main_screen_list_item,
					null);
			// 为控件赋值
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.ivOperationItem);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.tvOperationItem);
			listItemView.info = (TextView) convertView
					.findViewById(R.id.tvInfo);
			listItemView.button = (Button) convertView
					.findViewById(R.id.btTestConnect);
			listItemView.slpEnable = (SlipButton) convertView
					.findViewById(R.id.slip_button_printer_enable);
			convertView.setTag(listItemView);

		}
		// 视图复用
		else
		{

			listItemView = (ListItemView) convertView.getTag();
		}

		final int itemIndex = position;
		
		//为控件设置数据
		listItemView.image.setBackgroundResource((Integer) listItems.get(position).get(IMG));
		listItemView.title.setText((String) listItems
				.get(position).get(TITEL));
		listItemView.info.setText((String) listItems.get(position)
				.get(INFO));
		listItemView.button.setText((String) listItems
				.get(position).get(STATUS));
		// The value under key "1" must be a non-null String: "1" enables the button and turns the
		// switch on, any other value disables the button and turns it off.
		if(((String) listItems
				.get(position).get("1")).equals(BUTTON_ENABLE))
		{
			listItemView.button.setEnabled(true);
			listItemView.slpEnable.setCheck(true);
		}
		else
		{
			listItemView.button.setEnabled(false);
			listItemView.slpEnable.setCheck(false);
		}
		// Listeners are replaced on every bind, so a recycled view reports the position it is
		// showing now.
		listItemView.button.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v)

			{
				Log.d(DEBUG_TAG, "arg1 "  + itemIndex);

				Message msg = new Message();
				// The tapped row's position goes in arg1; for example, a tap on the second row
				// sends what=1, arg1=1.
				msg.what = MESSAGE_CONNECT;
				msg.arg1 = itemIndex;
				MyLog.i(DEBUG_TAG, "arg1 "  + itemIndex);
				// 发送消息
				listItemView.button.getTag();
				mHandler.sendMessage(msg);
			}
		});

		listItemView.slpEnable.SetOnChangedListener(new SlipButton.OnChangedListener()

		{

			@Override
			public void OnChanged(boolean CheckState)

			{
				// Turning off row 2, for example, writes PrinterEnable[2]=0 and "print2"=0, the
				// key the constructor reads back.
				if (CheckState) {
				userdata.PrinterEnable[position]=1;
				SharedPreferencesLottery.put(context.getApplicationContext(), "print"+position,1);
				}
				else
				{
				userdata.PrinterEnable[position]=0;
				SharedPreferencesLottery.put(context.getApplicationContext(), "print"+position,0);
				}
				
				  // Once the flag is saved, MESSAGE_REFRESH is sent with the changed row in arg1.
				  Message msg = new Message();
				  msg.what = MESSAGE_REFRESH;
				  msg.arg1 = position;
				  mHandler.sendMessage(msg);
				

			}
		});
		return convertView;
	}

	public final class ListItemView

	{
		// 自定义控件集合
		public ImageView image;
		public TextView title;
		public TextView info;
		public Button button;
		public SlipButton slpEnable;
	}
}
