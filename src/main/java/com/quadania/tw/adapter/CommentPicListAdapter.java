/*
 * Grid adapter showing one image per URL of a comment. Universal Image Loader loads each image
 * into the cell's ivPic view.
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
 * 评论中的图片网格
 */
public class CommentPicListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mUrls;

	public CommentPicListAdapter(Context context, List<String> urls) {
		this.mContext = context;
		this.mUrls = urls;
	}

	@Override
	public int getCount() {
		// A null URL list yields no cells.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are. The image view is looked up on every call because
		// no holder is kept.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_comment_pic, null);
		}
		ImageLoader.getInstance().displayImage(mUrls.get(position), (ImageView) convertView.findViewById(R.id.ivPic));
		return convertView;
	}
}
