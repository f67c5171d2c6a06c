/*
 * Shows each keyword string in a search_init_item cell, reusing convertView when given. The
 * adapter keeps a reference to the caller's list, so the caller calls notifyDataSetChanged after
 * changing it.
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

/**
 * 搜索界面的历史关键字，每个关键字一格
 */
public class SearchInitAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	private List<String> wordList = null;

	public SearchInitAdapter(Context context, List<String> wordList) {
		super();
		this.wordList = wordList;
		_inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return wordList.size();
	}

	public Object getItem(int position) {
		return wordList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.search_init_item, parent, false);
		}
		((TextView) convertView).setText(wordList.get(position));
		return convertView;
	}
}
