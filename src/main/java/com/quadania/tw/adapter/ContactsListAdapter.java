/*
 * Fills a sticky-header contact list whose rows are either a contact (avatar, name, checkbox) or a
 * "more" entry. The rows are grouped one of two ways. In recent mode the groups are common-use and
 * recent contacts; otherwise the groups follow the contact type. getHeaderView and getHeaderId
 * read the same fields, so header text and grouping stay in step. Checked state is a set of
 * contact ids that setCheck and check change, and each change redraws the list. updateData swaps
 * the list, the grouping mode and the multi-select flag together.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.ContactsModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private List<ContactsModel> mDataList;
	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * Chooses the grouping: true groups by the often flag, false groups by the type string.
	 */
	private boolean isRecently;
	/**
	 * Holds contact ids, so selection survives updateData as long as ids stay the same.
	 */
	private Set<String> mCheckedSet;
	/**
	 * Only controls whether the checkbox is visible; the checked state is tracked whether it is on
	 * or off.
	 */
	private boolean mMultiMode;
	/**
	 * Scratch value that getView overwrites on each call; it holds no state between rows.
	 */
	private ContactsModel mModel;
	private final DisplayImageOptions mOptions;

	public ContactsListAdapter(Context context, List<ContactsModel> dataList, boolean isRecently) {
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.isRecently = isRecently;
		mCheckedSet = new HashSet<String>();
		mMultiMode = true;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon2).showImageForEmptyUri(R.drawable.default_member_icon2).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public boolean isMultiMode() {
		return mMultiMode;
	}

	public void setMultiMode(boolean mMultiMode) {
		this.mMultiMode = mMultiMode;
	}

	/**
	 * All three values are replaced before a single redraw, so the rows and headers are never
	 * drawn with a mix of old and new settings.
	 */
	public void updateData(List<ContactsModel> dataList, boolean isRecently, boolean isMultiMode) {
		this.mDataList = dataList;
		this.isRecently = isRecently;
		this.mMultiMode = isMultiMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public ContactsModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps a successful load for the ImageUtils.getTWSmallDrawable version of the bitmap; other
	 * events keep the loader's defaults.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mModel = mDataList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_contact, parent, false);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.contactRoot = convertView.findViewById(R.id.root);
			viewHolder.moreRoot = convertView.findViewById(R.id.more_root);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A "more" entry hides the contact content and shows only the more layout; the checkbox
		// below is still bound for it.
		if (mModel.isMore()) {
			viewHolder.moreRoot.setVisibility(View.VISIBLE);
			viewHolder.contactRoot.setVisibility(View.GONE);
		} else {
			viewHolder.moreRoot.setVisibility(View.GONE);
			viewHolder.contactRoot.setVisibility(View.VISIBLE);
			// An empty avatar skips loading and shows the default icon in the recycled row.
			if (!TextUtils.isEmpty(mModel.getAvatar()))
				ImageLoader.getInstance().displayImage(mModel.getAvatar(), viewHolder.img, mOptions, imageLoadListener);
			else {
				// Cancels any load still pending for this recycled view, so it cannot later
				// overwrite the default icon.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.img);
				viewHolder.img.setImageResource(R.drawable.default_member_icon2);
			}
			viewHolder.name.setText(mModel.getName());
		}
		// Bound on every call, because a recycled checkbox would otherwise keep the previous row's
		// state.
		viewHolder.check.setChecked(mCheckedSet.contains(mModel.getId()));
		if (mMultiMode) {
			viewHolder.check.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout is the same
			// in both modes.
			viewHolder.check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Sets the state directly; adding an id that is present, or removing one that is absent,
	 * leaves the set unchanged but still redraws.
	 */
	public void setCheck(ContactsModel model, boolean ischecked) {
		if (ischecked) {
			mCheckedSet.add(model.getId());
		} else {
			mCheckedSet.remove(model.getId());
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips membership for the model's id, then redraws so its checkbox follows.
	 */
	public void check(ContactsModel model) {
		if (mCheckedSet.contains(model.getId())) {
			mCheckedSet.remove(model.getId());
		} else {
			mCheckedSet.add(model.getId());
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live set and not a copy.
	 */
	public Set<String> getCheckedSet() {
		return mCheckedSet;
	}

	public class ViewHolder {
		View contactRoot;
		ImageView img;
		TextView name;
		View moreRoot;
		CheckBox check;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_view_header, parent, false);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}

		// Recent mode splits rows only into common-use and recent headers, matching the ids 1 and
		// 0 from getHeaderId.
		if (isRecently) {
			if (mDataList.get(position).isOften()) {
				holder.section.setText(mContext.getResources().getString(R.string.common_use));
			} else {
				holder.section.setText(mContext.getResources().getString(R.string.chat_recently));
			}
		} else {
			// Type "1" is labelled friend, "2" colleague and "3" task group.
			switch (mDataList.get(position).getType()) {
				case "1":
					holder.section.setText(mContext.getResources().getString(R.string.friend));
					break;
				case "2":
					holder.section.setText(mContext.getResources().getString(R.string.colleague));
					break;
				case "3":
					holder.section.setText(mContext.getResources().getString(R.string.task_group));
					break;
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Recent mode gives 1 for common-use and 0 for the rest; otherwise the id is the code of
		// the type's first character, so type "2" gives 50 and all type-2 rows share one header.
		return isRecently ? (mDataList.get(position).isOften() ? 1 : 0) : mDataList.get(position).getType().charAt(0);
	}

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}
}
