/*
 * Lists members for picking a single leader and supports fast scroll by first letter through
 * SectionIndexer. The constructor maps each first letter to the first position where it appears.
 * getPositionForSection looks up a section's letter in that map, and getSectionForPosition scans
 * the caller's section array for a row's letter. A row's pick icon is visible only when its id
 * equals the current leader's id; updateLeader changes the leader and refreshes. The index is
 * built once from the constructor list, and updateData neither rebuilds it nor refreshes.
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
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;

public class TaskPickLeaderListAdapter extends BaseAdapter implements SectionIndexer {
    private final DisplayImageOptions mOptions;
    private final BaseActionBarActivity mContext;
    private final LayoutInflater mInflater;
    private List<MemberModel> mDataList;
    /**
     * Keyed by first letter, holding the position where that letter first appears; for example,
     * letters [A, A, B] give {A:0, B:2}.
     */
    private final HashMap<String, Integer> mIndexer;
    private final String[] mSection;
    private MemberModel mModel;
    private MemberModel mLeaderModel;

    /**
     * A null leader clears every pick icon on the next bind.
     */
    public void updateLeader(MemberModel leaderModel) {
        mLeaderModel = leaderModel;
        notifyDataSetChanged();
    }

    public TaskPickLeaderListAdapter(BaseActionBarActivity context, List<MemberModel> dataList, String[] section,
            MemberModel leaderModel) {
        this.mContext = context;
        this.mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        this.mSection = section;
        mLeaderModel = leaderModel;
        mIndexer = new HashMap<String, Integer>();
        // The constructor list must not be null; containsKey keeps only the first position for
        // each letter.
        for (int i = 0; i < dataList.size(); i++) {
            // 得到首字符.
            String key = dataList.get(i).getFristLetter();
            if (!mIndexer.containsKey(key)) {
                mIndexer.put(key, i);
            }
        }

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).cacheOnDisk(true).build();

    }

    /**
     * Returns the live map built in the constructor.
     */
    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    public void updateData(List<MemberModel> data) {
        this.mDataList = data;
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
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);

        holder.name.setText(mModel.getShowName());

        // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is picked.
        if (mLeaderModel != null) {
            if (mLeaderModel.getId().equals(mModel.getId())) {
                holder.pick.setVisibility(View.VISIBLE);
            } else {
                holder.pick.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.pick.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView section;
        View sectionRoot;
        ImageView pick;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must be within the section array. For example, with sections ["A","B","C"]
        // and no member under "C", index 2 finds no entry and returns -1.
        String lett = mSection[sectionIndex];
        Integer position = mIndexer.get(lett);
        return position == null ? -1 : position;
    }

    @Override
    public int getSectionForPosition(int position) {
        String key = mDataList.get(position).getFristLetter();
        // Linear search for the row's letter; a letter absent from the sections falls back to
        // section 0.
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(key)) {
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
     * Only onLoadingComplete acts, swapping the loaded bitmap for its small drawable.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }
    };
}
