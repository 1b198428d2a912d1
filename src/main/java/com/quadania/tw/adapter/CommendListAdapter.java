/*
 * Shows a list of members as single-line text rows, each labelled with the member's getShowName
 * value. The whole list is replaced through updateData, which triggers a redraw, and a null list
 * counts as empty.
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
import com.quadania.tw.model.MemberModel;

import java.util.List;

public class CommendListAdapter extends BaseAdapter{

	private List<MemberModel> mDataList;
    private final LayoutInflater mInflater;
    private MemberModel mModel;
    private final DisplayImageOptions options;
    
    public CommendListAdapter(Context context, List<MemberModel> dataList)
    {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
 
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_logo)
        .showImageForEmptyUri(R.drawable.default_logo)
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        
    }
	
    public void updateData(List<MemberModel> data)
    {
    	// Stored as given; passing null gives zero rows, because getCount treats null as empty.
    	mDataList = data;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so the position must be below getCount and the list must not be
		// null.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a member, and can refer to
		// another member after updateData.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mModel = mDataList.get(position);
		View view = mInflater.inflate(R.layout.twoway_item_commend_text, parent, false);

        TextView text = (TextView)view.findViewById(R.id.text);
        // The row shows only the display name; no image is loaded here.
        text.setText(mModel.getShowName());
        return view;
	}

    public class ViewHolder
    {
        ViewGroup root;
        TextView text;
    }

	
}
