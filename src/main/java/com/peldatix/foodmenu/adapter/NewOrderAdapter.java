/*
 * Turns a list of order maps into list-view rows, one row per map, in list order. getView reuses a
 * recycled row when the list view offers one and reads its cached Holder from the tag. Otherwise
 * it inflates new_order_node, looks up the six child views once and stores them on the row. Each
 * map must hold non-null qty, amount, billdate, tablenum, printed and status values, because each
 * one is read through toString.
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

public class NewOrderAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so changes to it show only after the list view
	 * is asked to redraw.
	 */
	private List<Map<String, Object>> orderList;
	Context context;
	LayoutInflater inflater;

	public NewOrderAdapter(Context context,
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
		// A recycled view always carries a Holder, because every row this method inflates gets one
		// as its tag before it is returned.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.new_order_node,
					null);

			holder.tv1 = (TextView) convertView
					.findViewById(R.id.neworder_buy_qty);
			holder.tv2 = (TextView) convertView
					.findViewById(R.id.neworder_buy_amount);
			holder.tv3 = (TextView) convertView
					.findViewById(R.id.neworder_buy_datetime);
			holder.tv4 = (TextView) convertView
					.findViewById(R.id.neworder_tablenum);
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.neworder_print_status);
			holder.iv2 = (ImageView) convertView
					.findViewById(R.id.neworder_pay_status);

			convertView.setTag(holder);

		}

		holder.tv1.setText(orderList.get(position).get("qty").toString());
		holder.tv2.setText(orderList.get(position).get("amount").toString());
		holder.tv3.setText(orderList.get(position).get("billdate").toString());
		holder.tv4.setText(orderList.get(position).get("tablenum").toString());
		// Each image is set to either visible or gone on every pass, because a recycled row may
		// still show the flags of an earlier order; printed "0" hides iv1 and status "2" shows
		// iv2.
		if (orderList.get(position).get("printed").toString().equals("0"))
			holder.iv1.setVisibility(View.GONE);
		else
			holder.iv1.setVisibility(View.VISIBLE);
		if (orderList.get(position).get("status").toString().equals("2"))
			holder.iv2.setVisibility(View.VISIBLE);
		else
			holder.iv2.setVisibility(View.GONE);
		return convertView;
	}

	class Holder {
		public TextView tv1, tv2, tv3, tv4;

		public ImageView iv1, iv2;

	}

}
