/*
 * Adapter that shows a list of picture URLs as image cells, one per URL, reusing the
 * grid_item_member_count layout with its count text hidden. Images load through the shared
 * ImageLoader with its default options.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;

import java.util.List;

/**
 * 个人资料页的相册：一排照片
 */
public class MemberAlbumListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mPicUrls;

	public MemberAlbumListAdapter(Context context, List<String> picUrls) {
		mContext = context;
		mPicUrls = picUrls;
	}

	@Override
	public int getCount() {
		// The URL list passed to the constructor must be non-null, since its size is read
		// directly.
		return mPicUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grid_item_member_count, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The layout is shared with count cells, so the count view is hidden on every bind,
		// recycled cells included.
		convertView.findViewById(R.id.count).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(mPicUrls.get(position), img);
		return convertView;
	}
}
