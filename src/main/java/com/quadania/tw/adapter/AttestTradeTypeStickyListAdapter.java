/*
 * Backs a sticky-header list of trade types: each row shows a type's name, and rows are grouped
 * under headers keyed by their type id. The sticky list calls getHeaderId to decide where a header
 * starts and getHeaderView to draw it, so consecutive rows with the same id share one header. Rows
 * whose type id is 0 get a header view that is hidden, so they appear with no visible group title.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.TradeTypeModel;

import java.util.List;

public class AttestTradeTypeStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context mContext;

	private List<TradeTypeModel> mMembers;

	public AttestTradeTypeStickyListAdapter(Context context, List<TradeTypeModel> list) {
		mContext = context;
		mMembers = list;
	}

	/**
	 * Replaces the list reference and redraws; a null list reads as empty through getCount.
	 */
	public void updateData(List<TradeTypeModel> data) {
		mMembers = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mMembers ? 0 : mMembers.size();
	}

	@Override
	public TradeTypeModel getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeTypeModel mModel = mMembers.get(position);
		ViewHolder holder;
		if (null == convertView) {
			// Reuses the city row layout, of which only the name view is filled.
			convertView = View.inflate(mContext, R.layout.list_item_city, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mModel.getName());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		TradeTypeModel mModel = mMembers.get(position);
		String letter = mModel.getTypeName();
		holder.section.setText(letter);
		// The header text is set before the visibility check, so a recycled header that becomes
		// visible again shows the new type name. Type id 0 hides both the root and the text.
		if (0 == mModel.getTypeId()) {
			holder.sectionRoot.setVisibility(View.GONE);
			holder.section.setVisibility(View.GONE);
		} else {
			holder.sectionRoot.setVisibility(View.VISIBLE);
			holder.section.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

	@Override
	public long getHeaderId(int position) {
		// Example: rows with type ids 3, 3 and 7 give one header above position 0 and a second one
		// above position 2.
		return mMembers.get(position).getTypeId();
	}

	public class ViewHolder {
		TextView name;
	}

}
