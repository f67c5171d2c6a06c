/*
 * Shows category names, taken from each map's "typename", as TextViews. The row at selectItem gets
 * screens_selected and every other row gets screens_normal. setSelectItem only stores the index;
 * the caller must call notifyDataSetChanged for the highlight to move.
 */
package com.peldatix.foodmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldatix.foodmenu.R;

import java.util.List;
import java.util.Map;

/**
 * 列表模式左边的菜品类别列表（"typename"），选中的一行高亮
 */
public class typeListAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	private List<Map<String, Object>> typeItemlist = null;
	// 选中的行，开始时是第一个类别
	private int selectItem = 0;

	public typeListAdapter(Context context, List<Map<String, Object>> typeItemlist) {
		super();
		this.typeItemlist = typeItemlist;
		_inflater = LayoutInflater.from(context);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getCount() {
		return typeItemlist.size();
	}

	public Object getItem(int position) {
		return typeItemlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.type_list_item, parent, false);
		}
		TextView typeText = (TextView) convertView;
		typeText.setText(typeItemlist.get(position).get("typename").toString());
		// The background is set on every bind because a recycled view still carries the previous
		// row's color.
		typeText.setBackgroundResource(position == selectItem ? R.color.screens_selected : R.color.screens_normal);
		return convertView;
	}
}
