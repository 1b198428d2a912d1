/*
 * RecyclerView adapter showing each MemberModel as an avatar and display name, read straight from
 * the list given to the constructor. Avatars load through ImageLoader with options that show a
 * default member icon while loading and for an empty URL, cached in memory and on disk. A tap on a
 * row goes to the OnItemClickListener set through setOnItemClickListener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.MemberModel;

import java.util.List;

/**
 * 横向排列的已选成员（头像和名字），点一项通知监听者（通常是取消选择）。
 */
public class MemberHorizontalListAdapter extends RecyclerView.Adapter<MemberHorizontalListAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private final Context mContext;
	private final List<MemberModel> mMembers;
	private OnItemClickListener mListener;
	private final DisplayImageOptions mOptions;

	public MemberHorizontalListAdapter(Context context, List<MemberModel> members) {
		mContext = context;
		mMembers = members;
		// The options are built once here and shared by every bind instead of being rebuilt per
		// row.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon2)
				.showImageForEmptyUri(R.drawable.default_member_icon2).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(View.inflate(mContext, R.layout.list_item_member_horizontal, null));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		MemberModel model = mMembers.get(position);
		holder.name.setText(model.getShowName());
		ImageLoader.getInstance().displayImage(model.getThumbAvatar(), holder.img, mOptions);
		// A new listener is set on each bind. It asks the holder for its adapter position at click
		// time instead of capturing the bound position, so the index still matches the list after
		// insertions or removals; during a pending layout change getAdapterPosition can return
		// NO_POSITION (-1).
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null member list shows no items.
		return mMembers == null ? 0 : mMembers.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView img;
		final TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			name = (TextView) itemView.findViewById(R.id.name);
		}
	}
}
