/*
 * Fills a grid of tables. Each cell shows a roomname, with a background colour chosen from the
 * table's statu value. Cells are reused through a Holder kept in the view's tag. updateListView
 * swaps in a new list and tells the grid to redraw.
 */
package com.peldatix.foodmenu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

import java.util.List;
import java.util.Map;

/**
 * 选桌页面，GRIDVIEW用
 * 
 */
public class SelectTableAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private TextView grid_roomname;

	public SelectTableAdapter(Activity context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	// 用于刷新GRIDVIEW用
	public void updateListView(List<Map<String, Object>> list) {

		// The new list replaces the old one, and notifyDataSetChanged makes the grid ask for its
		// count and cells again.
		this.list = list;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// View.inflate uses the stored context, and the cell is created with no parent.
			convertView = View.inflate(context, R.layout.gridview_table_item,
					null);
			holder.tv1 = (TextView) convertView
					.findViewById(R.id.grid_roomname_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv1.setText(list.get(position).get("roomname").toString());
		// Statu "-1" gives green, "0" yellow, "1" red, "2" blue, "3" or "4" pink, and any other
		// value white. For example, "4" gives a pink cell. Because every branch sets a background,
		// a recycled cell never keeps its old colour.
		if ("-1".equals(list.get(position).get("statu").toString())) {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_gree);
		} else if ("0".equals(list.get(position).get("statu").toString())) {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_yellow);
		} else if ("1".equals(list.get(position).get("statu").toString())) {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_red);
		} else if ("2".equals(list.get(position).get("statu").toString())) {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_blue);
		} else if ("3".equals(list.get(position).get("statu").toString())
				|| "4".equals(list.get(position).get("statu").toString())) {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_pink);
		} else {
			holder.tv1.setBackgroundResource(R.drawable.tv_bg_white);
		}

		return convertView;
	}

	class Holder {
		public TextView tv1;
		public TextView tv2;

	}
}
