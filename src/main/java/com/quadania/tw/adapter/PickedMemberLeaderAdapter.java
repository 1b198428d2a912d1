/*
 * Shows picked members in a grid, with a leader badge on the first cell and a delete mode that any
 * model with neither a thumbnail nor a name switches on and off when tapped. The list passed in is
 * kept by reference and changed in place when a member is deleted, so the caller sees each
 * removal. Before each removal the member's id is posted to the supplied Handler as a message with
 * what 11. Avatars load through ImageLoader with disk caching only, and the finished bitmap is
 * redrawn by ImageUtils.getTWMiddleDrawable.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

public class PickedMemberLeaderAdapter extends BaseAdapter {
	class ViewHolder{
		ImageView ivLeader;
		ImageView ivAvatar;
		ImageView ivDelete;
		TextView tvName;
	}
	private final List<MemberModel> listModel;
	private final LayoutInflater mLInflater;
	private final Context mContext;
	private final android.os.Handler handler;
	/**
	 * Replaced on every getView call, so it only ever refers to the holder of the most recently
	 * built cell.
	 */
	ViewHolder viewHolder = null;
	/**
	 * Flipped by the toggle cell and reset when deletions leave too few members; getView reads it
	 * to decide which cells show a delete icon.
	 */
	boolean isDelete = false;
	/**
	 * When true, position 0 gets no leader badge and, in delete mode, does get a delete icon.
	 */
	boolean isHidenLeader = false;
	private final DisplayImageOptions options;
	private boolean isCanCancel = true;
 
	public PickedMemberLeaderAdapter(Context mContext, List<MemberModel> listModel,//
			android.os.Handler handler) {
		super();
		this.mContext = mContext;
		this.listModel = listModel;
		this.mLInflater = LayoutInflater.from(mContext);
		this.handler = handler;
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_logo) // 设置图片Uri为空或是错误的时候显示的图片
				.resetViewBeforeLoading(true) // 设置图片在下载前重置，迫使回收和显示占位图
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return listModel == null ? 0 : listModel.size();
	}

	@Override
	public Object getItem(int position) {
		return listModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	public boolean isHidenLeader() {
		return isHidenLeader;
	}

	public void setHidenLeader(boolean isHidenLeader) {
		this.isHidenLeader = isHidenLeader;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new cell and ignores convertView, so nothing set on an earlier
		// cell can carry over.
		viewHolder = new ViewHolder();
		convertView = mLInflater.inflate(R.layout.grid_picked_item, null);
		viewHolder.ivLeader =(ImageView) convertView.findViewById(R.id.ivLeader);
		viewHolder.tvName = (TextView)  convertView.findViewById(R.id.tvName);
		viewHolder.ivAvatar = (ImageView)  convertView.findViewById(R.id.ivAvatar);
		viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
		convertView.setTag(viewHolder);
		if (position == 0) {
			if (isHidenLeader) {
				viewHolder.ivLeader.setVisibility(View.GONE);
			} else {
				viewHolder.ivLeader.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.ivLeader.setVisibility(View.GONE);
		}
		if (isDelete) {
			// Position 0 and the last position hide the delete icon, except that position 0 shows
			// it when the leader is hidden. With 5 members and the leader shown, only positions 1
			// to 3 show it.
			if (position == 0 || position == listModel.size() - 1) {
				if(isHidenLeader && position == 0) { //当不显示聊天群主的时候，其他地方就是 0+1 
					viewHolder.ivDelete.setVisibility(View.VISIBLE);
				}else {
					viewHolder.ivDelete.setVisibility(View.GONE);
				}
			} else {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.ivDelete.setVisibility(View.GONE);
		}

		final MemberModel model = listModel.get(position);
		if (model != null) {
			// An empty show name leaves the layout's own text in place.
			if(!TextUtils.isEmpty(model.getShowName())){
				viewHolder.tvName.setText(model.getShowName());
			}
			if (!StringUtils.isEmpty(model.getThumbAvatar())) {//设置头像
				ImageLoader.getInstance().displayImage(model.getThumbAvatar(),//
						viewHolder.ivAvatar, options, imageLoadListener);
				viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//显示人员信息界面
						mContext.startActivity(new Intent(mContext,MemberDetailActivity.class).putExtra("model", model));
					}
				});
			} 
			else if (StringUtils.isEmpty(model.getThumbAvatar()) && StringUtils.isEmpty(model.getName())) {//切换删除状态的按钮
				viewHolder.ivAvatar.setImageDrawable(null);
				viewHolder.ivAvatar.setBackgroundResource(R.drawable.group_detail_minus_normal);
				viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isDelete){
							isDelete = false;
						}else{
							isDelete = true;
						}
						notifyDataSetChanged();
					}
				});
			}else{
				viewHolder.ivAvatar.setOnClickListener(null);
			}
		}
		// The id is sent before the removal, because after remove the same position refers to
		// another member or is out of range.
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessages(listModel.get(position).getId());
				listModel.remove(position);
				// With the leader hidden, one or no members left ends delete mode and empties the
				// list, so removing one of two leaves nothing. With the leader shown, two or fewer
				// only ends delete mode and keeps the members.
				if (isHidenLeader) {
					if(listModel.size() <= 1){
						isDelete = false ;
						listModel.clear();
					}
				}else{
					if(listModel.size() <= 2){
						isDelete = false;
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * The Handler given to the constructor gets what 11 with the member id as obj; this runs on
	 * every delete tap, so it must not be null.
	 */
	private void sendMessages(String id) {
		Message message = new Message();
		message.what = 11;
		message.obj = id;
		handler.sendMessage(message);
	}

	/**
	 * Only completion does anything: it swaps the loaded bitmap for the reshaped drawable on the
	 * same ImageView.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView mImageView = (ImageView) view;
			mImageView.setImageDrawable(ImageUtils.getTWMiddleDrawable(loadedImage));

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
}
