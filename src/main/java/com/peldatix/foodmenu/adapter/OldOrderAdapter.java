/*
 * Turns a list of order maps into rows built from old_order_node, one row per map, in list order.
 * Rows are reused through a Holder kept in each view's tag, so findViewById runs only when a row
 * is first inflated. The four text fields come straight from the qty, amount, billdate and
 * tablenum values. Both status images depend on the status value alone, and each map must hold
 * non-null values for all five keys.
 */
package com.peldatix.foodmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

import java.util.List;
import java.util.Map;

public class OldOrderAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, so getCount and getView always read its current
	 * contents.
	 */
	private List<Map<String, Object>> orderList;
	Context context;
	LayoutInflater inflater;

	public OldOrderAdapter(Context context,
			List<Map<String, Object>> orderList) {
		super();
		this.context = context;
		this.orderList = orderList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView != null) {
			// A recycled view carries the Holder that was set as its tag when the view was first
			// inflated.
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.old_order_node,
					null);

			holder.tv1 = (TextView) convertView
					.findViewById(R.id.oldorder_buy_qty);
			holder.tv2 = (TextView) convertView
					.findViewById(R.id.oldorder_buy_amount);
			holder.tv3 = (TextView) convertView
					.findViewById(R.id.oldorder_buy_datetime);
			holder.tv4 = (TextView) convertView
					.findViewById(R.id.oldorder_tablenum);
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.oldorder_print_status);
			holder.iv2 = (ImageView) convertView
					.findViewById(R.id.oldorder_pay_status);

			convertView.setTag(holder);

		}

		holder.tv1.setText(orderList.get(position).get("qty").toString());
		holder.tv2.setText(orderList.get(position).get("amount").toString());
		holder.tv3.setText(orderList.get(position).get("billdate").toString());
		holder.tv4.setText(orderList.get(position).get("tablenum").toString());
		// Status "0" hides both icons, "1" shows only iv1, and "2" shows both; for example, status
		// "1" gives one visible icon. A value outside these three changes neither icon, so the row
		// keeps whatever visibility the recycled view already had.
		if (orderList.get(position).get("status").toString().equals("0")) {
			holder.iv1.setVisibility(View.GONE);
			holder.iv2.setVisibility(View.GONE);
		}else if (orderList.get(position).get("status").toString().equals("1")) {
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.GONE);
		}else if (orderList.get(position).get("status").toString().equals("2")) {
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		public TextView tv1, tv2, tv3, tv4;

		public ImageView iv1, iv2;

	}

}
