/*
 * Shows a list of groups as single-line text rows labelled with each group's name, using the same
 * row layout as the member list adapter. The list is swapped whole through updateData, and a null
 * list yields no rows.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.tw.R;
import com.quadania.tw.model.GroupModel;

import java.util.List;

public class CommendTagListAdapter extends BaseAdapter
{

	private List<GroupModel> mDataList;
	private final LayoutInflater mInflater;
	private GroupModel mModel;
	private final DisplayImageOptions options;

	public CommendTagListAdapter(Context context, List<GroupModel> dataList)
	{
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

	public void updateData(List<GroupModel> data)
	{
		// Assigning null empties the list, since getCount then returns 0.
		mDataList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Must only be called with a position below getCount, as the list is read without a null
		// check.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so it does not follow a group when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		mModel = mDataList.get(position);
		View view = mInflater.inflate(R.layout.twoway_item_commend_text,
				parent, false);

		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(mModel.getName());
		return view;
	}

	public class ViewHolder
	{
		ViewGroup root;
		TextView text;
	}

}
