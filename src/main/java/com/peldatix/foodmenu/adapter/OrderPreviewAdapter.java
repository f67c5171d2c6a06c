/*
 * Lists the lines of an order for preview, with one row per detail map showing name, quantity,
 * unit price and line amount. Rows are reused through a Holder kept in each view's tag, and the
 * child views are looked up only when a row is first inflated. The line amount is worked out here,
 * from the price and qty strings, rather than read from the map.
 */
package com.peldatix.foodmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/***
 * 订单页面DETAILS表
 * 
 *
 */
public class OrderPreviewAdapter extends BaseAdapter {
	/**
	 * Each map needs status, foodname, qty and price values; a missing one stops getView with a
	 * NullPointerException.
	 */
	private List<Map<String, Object>> detailsList;
	Context context;
	LayoutInflater inflater;

	public OrderPreviewAdapter(Context context,
			List<Map<String, Object>> detailsList) {
		super();
		this.context = context;
		this.detailsList = detailsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.order_preview_list,
					null);

			holder.tv2 = (TextView) convertView
					.findViewById(R.id.orderpreview_item_name);
			holder.tv3 = (TextView) convertView
					.findViewById(R.id.orderpreview_item_qty);
			holder.tv4 = (TextView) convertView
					.findViewById(R.id.orderpreview_item_price);
			holder.tv5 = (TextView) convertView
					.findViewById(R.id.orderpreview_item_amount);

			convertView.setTag(holder);

		}
		// A line with status "-1" keeps its row, but a bracketed marker is added after its name.
		if(!"-1".equals(detailsList.get(position).get("status").toString())){
		holder.tv2.setText(detailsList.get(position).get("foodname").toString());
		}else{
			holder.tv2.setText(detailsList.get(position).get("foodname").toString()+"【已取消】");
		}
		holder.tv3.setText(detailsList.get(position).get("qty").toString());
		holder.tv4.setText(detailsList.get(position).get("price").toString());
		// The price must parse as a float and the quantity as an int; text such as "2.0" for qty
		// throws NumberFormatException.
		float fPrice=Float.parseFloat(detailsList.get(position).get("price").toString());
		
		int qty=Integer.parseInt(detailsList.get(position).get("qty").toString());
		// The amount is shown with two decimals, for example 3 × 12.5 gives "37.50".
		holder.tv5.setText(new DecimalFormat("0.00").format(qty*fPrice));
		return convertView;
	}

	class Holder {
		public TextView tv1, tv2, tv3, tv4, tv5;
		public Button pause;

	}

}
