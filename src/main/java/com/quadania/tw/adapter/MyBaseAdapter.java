/*
 * Base for list adapters that keep their rows in a raw, shared items list and only supply getView.
 * addItems appends, removeAllItems clears, and both getters return the same live list; none of
 * them call notifyDataSetChanged, so the caller refreshes afterward.
 */
package com.quadania.tw.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 items 中，子类只实现 getView
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class MyBaseAdapter extends BaseAdapter {

	protected List items = new ArrayList();

	// A null list is ignored.
	public void addItems(List list) {
		if (list != null) {
			items.addAll(list);
		}
	}

	public void removeAllItems() {
		items.clear();
	}

	public List getModles() {
		return items;
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
