/*
 * Shows members in a list with fast-scroll sections. mIndexer maps each first letter to the first
 * position that has it, and getPositionForSection and getSectionForPosition translate between
 * positions and entries of mSection. A row shows its pick mark when the member's id is in
 * mCheckSet. The caller shares that set, so changing it and calling notifyDataSetChanged updates
 * the marks. Loaded avatars pass through imageLoadListener, which swaps in
 * ImageUtils.getTWSmallDrawable.
 */
package com.quadania.tw.adapter;

import android.content.Context;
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
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PickMemberLeaderListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Holds the row currently being bound. It is meaningful only during getView.
     */
    private MemberModel mModel;
    private List<MemberModel> mDataList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final String[] mSection;
    /**
     * Shared with the caller rather than copied, and matched against member ids.
     */
    private final Set<String> mCheckSet;
    /**
     * Maps each letter to its first position. It is filled by indexLetters and read by
     * getPositionForSection.
     */
    private final HashMap<String, Integer> mIndexer;

    private final DisplayImageOptions mOptions;

    public PickMemberLeaderListAdapter(Context context, List<MemberModel> list, String[] section, Set<String> set) {
        super();
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(mContext);
        mSection = section;
        mCheckSet = set;

        mIndexer = new HashMap<String, Integer>();
        indexLetters(list);
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    /**
     * Swaps the data, rebuilds mIndexer and calls notifyDataSetChanged.
     */
    public void updateData(List<MemberModel> data) {
        this.mDataList = data;
        // Cleared before reindexing so that letters from the old list do not point at stale
        // positions.
        mIndexer.clear();
        if (data != null) {
            indexLetters(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Records the first position of each letter, so it assumes the list is already sorted by
     * first letter. It is rebuilt by updateData.
     */
    private void indexLetters(List<MemberModel> list) {
        // Example: letters A, A, B, D give {A:0, B:2, D:3}. A later repeat never overwrites the
        // first position.
        for (int i = 0; i < list.size(); i++) {
            String currentStr = list.get(i).getFristLetter();
            if (!mIndexer.containsKey(currentStr)) {
                mIndexer.put(currentStr, i);
            }
        }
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
        mModel = mDataList.get(position);
        ViewHolder holder;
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
        // The listener replaces the loaded bitmap, so the shown avatar is the drawable built by
        // ImageUtils rather than the raw image.
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(mModel.getShowName());

        if (mCheckSet.contains(mModel.getId())) {
            holder.pick.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is
            // picked.
            holder.pick.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        View sectionRoot;
        TextView section;
        ImageView img;
        TextView name;
        ImageView pick;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when a section letter has no members.
        String letter = mSection[sectionIndex];
        // A sectionIndex outside mSection throws. Example: sections {A, B, C} with indexer {A:0,
        // C:5} give -1 for index 1.
        Integer position = mIndexer.get(letter);
        return position == null ? -1 : position.intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        // A letter not found in mSection falls back to section 0.
        String currentStr = mDataList.get(position).getFristLetter();
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(currentStr)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSection;
    }

    /**
     * A single listener is shared by all rows. The view it receives is the target ImageView passed
     * to displayImage.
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
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
