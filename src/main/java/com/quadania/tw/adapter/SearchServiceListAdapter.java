/*
 * List adapter for service accounts: each MemberModel row has an avatar, a display name, and
 * either an add button or an "added" marker depending on getFriend. The adapter is itself the
 * listener for every add button. getView stores the row position in the button's tag, and onClick
 * passes that position and the model at it to OnAddClickListener. updateData only swaps the list
 * reference; the host calls notifyDataSetChanged to redraw.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.MemberModel;

import java.util.List;

/**
 * 可关注的服务号列表：头像、名称和签名；未关注的一行有“添加”按钮。
 */
public class SearchServiceListAdapter extends BaseAdapter implements View.OnClickListener {

	public interface OnAddClickListener {
		void onAddClick(int position, MemberModel model);
	}

	private final Context mContext;
	private List<MemberModel> mDatas;
	private OnAddClickListener mListener;
	private final DisplayImageOptions mOptions;

	public SearchServiceListAdapter(Context context, List<MemberModel> datas) {
		mContext = context;
		mDatas = datas;
		// Built once and shared by every row; a default member icon shows while loading and for an
		// empty URL.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon2)
				.showImageForEmptyUri(R.drawable.default_member_icon2).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void updateData(List<MemberModel> datas) {
		mDatas = datas;
	}

	public void setOnAddClickListener(OnAddClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_search_service, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.add = convertView.findViewById(R.id.btn_add);
			holder.added = convertView.findViewById(R.id.added);
			holder.add.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberModel model = getItem(position);
		holder.name.setText(model.getShowName());
		ImageLoader.getInstance().displayImage(model.getThumbAvatar(), holder.img, mOptions);
		// Only the value 1 counts as followed; any other value, 0 or 2 for example, shows the add
		// button.
		boolean friend = model.getFriend() == 1;
		// Both views are set on every bind, so a recycled row from a followed account does not
		// keep its "added" marker.
		holder.add.setVisibility(friend ? View.GONE : View.VISIBLE);
		holder.added.setVisibility(friend ? View.VISIBLE : View.GONE);
		// The tag is refreshed on every bind because recycled rows move to new positions.
		holder.add.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is registered.
		if (mListener != null) {
			// The model is looked up at click time from the current list, not captured when the
			// row was bound.
			int position = (Integer) v.getTag();
			mListener.onAddClick(position, getItem(position));
		}
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		View add, added;
	}
}
