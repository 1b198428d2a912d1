/*
 * Backs a member-picking list with a letter index: each row shows a member's avatar and display
 * name, plus a pick mark when the member's id is in the checked set the activity passes in. The
 * constructor records, for each first letter, the position of the first member carrying it. The
 * SectionIndexer methods translate between that map, the section array and list positions, so a
 * fast-scroll or letter bar can jump to a letter. Avatars load through the shared ImageLoader and
 * are redrawn by a completion listener.
 */
package com.quadania.tw.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.task.TaskPickMemberActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 任务新增参与人
 *
 */
public class TaskPickMemberListAdapter extends BaseAdapter implements SectionIndexer {
	private final TaskPickMemberActivity mContext;
	private final LayoutInflater mInflater;
	private List<MemberModel> mDataList;
	private MemberModel mModel;
	private final String[] mSection;
	/**
	 * Maps a first letter to the position of the first member having it; this marks the start of
	 * each letter group only when the list arrives ordered by letter.
	 */
	private final HashMap<String, Integer> mIndexer;
	private final Set<String> mCheckSet;
	private final DisplayImageOptions mOptions;

	public TaskPickMemberListAdapter(TaskPickMemberActivity context,
			List<MemberModel> dataList, String[] section, Set<String> set) {
		mContext = context;
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);
		mSection = section;
		// Kept by reference, so ids the activity adds to or removes from this set show on the next
		// getView.
		mCheckSet = set;
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < dataList.size(); i++) {
			String letter = dataList.get(i).getFristLetter();
			// Only the first occurrence is stored; for letters A, A, B at positions 0 to 2 the map
			// is {A=0, B=2}.
			if (!mIndexer.containsKey(letter)) {
				mIndexer.put(letter, i);
			}
		}
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true)
				.cacheOnDisk(true).build();

	}

	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	/**
	 * Replaces only the list reference: the letter map stays as built in the constructor, and no
	 * redraw is requested here.
	 */
	public void updateData(List<MemberModel> data) {
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// mModel holds whichever row was bound last and is overwritten on every call.
		mModel = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_pick, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.pick = (ImageView) convertView.findViewById(R.id.pick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		holder.name.setText(mModel.getShowName());
		if (mCheckSet.contains(mModel.getId())) {
			holder.pick.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or
			// not a row is picked.
			holder.pick.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			ImageView contentImage = (ImageView) arg1;
			// Swaps the loaded bitmap for the drawable ImageUtils.getTWSmallDrawable builds from
			// it, so the row shows that version instead of the raw image.
			contentImage.setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};

	/*
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	@Override
	public int getPositionForSection(int section) {
		// A section letter that no member has gives -1.
		String l = mSection[section];
		Integer position = mIndexer.get(l);
		return position == null ? -1 : position;
	}

	/*
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	@Override
	public int getSectionForPosition(int position) {
		String l = mDataList.get(position).getFristLetter();
		// Linear scan of the section array; with sections {A, B, C} and a member whose letter is B
		// the result is 1, and a letter missing from the array falls back to section 0.
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(l)) {
				return i;
			}
		}
		return 0;
	}

	/*
	 * @see android.widget.SectionIndexer#getSections()
	 */
	@Override
	public Object[] getSections() {
		return mSection;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView section;
		View sectionRoot;
		ImageView pick;
	}
}
