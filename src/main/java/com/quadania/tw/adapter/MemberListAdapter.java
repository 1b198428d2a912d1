/*
 * Shows a pickable member list with avatars, checkboxes and an alphabet index for fast scrolling.
 * The checkbox of each row is checked when the member's id is in listSelect, which setListSelect
 * fills with the leader's id first and then the given ids. mIndexer maps each first letter to its
 * first row, and the SectionIndexer methods translate between rows and positions in the mSection
 * array. Avatars load through Universal Image Loader, and a loading listener swaps each finished
 * bitmap for a drawable from ImageUtils.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberListAdapter extends BaseAdapter implements SectionIndexer {

    private final LayoutInflater mInflater;
    private List<MemberModel> mDataList;
    /**
     * Section labels as passed in; their order defines section indexes for the fast-scroll index.
     */
    private final String[] mSection;
    private final HashMap<String, Integer> mIndexer;
    private final DisplayImageOptions mOptions;

    private final Context mContext;
    private final List<String> listSelect = new ArrayList<String>();
    /**
     * Scratch field set to the current row's member on every getView call.
     */
    private MemberModel mModel;
    private MemberModel mLeader;

    public MemberModel getmLeader() {
        return mLeader;
    }

    public void setmLeader(MemberModel mLeader) {
        this.mLeader = mLeader;
    }

    public MemberListAdapter(Context context, List<MemberModel> dataList, String[] section) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        mSection = section;
        mIndexer = new HashMap<String, Integer>();
        indexLetters(dataList);
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon2)
                .showImageForEmptyUri(R.drawable.default_member_icon2).cacheInMemory(true).cacheOnDisk(true).build();

    }

    /**
     * Returns the live selection list, so a caller's changes show up the next time rows are drawn.
     */
    public List<String> getListSelect() {
        return listSelect;
    }

    /**
     * Clears the selection, puts the leader's id first when the leader and its id are set, then
     * appends the given ids, which may repeat the leader's.
     */
    public void setListSelect(List<String> listSelecta) {
        listSelect.clear();
        if(mLeader != null && mLeader.getId() != null){
            listSelect.add(mLeader.getId());
        }
        listSelect.addAll(listSelecta);

    }

    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    public void updateData(List<MemberModel> data) {
        this.mDataList = data;
        // The index must be cleared first because indexLetters only adds letters not already
        // present, so old positions would otherwise remain.
        mIndexer.clear();
        // A null list leaves the index empty and the count at 0.
        if (data != null) {
            indexLetters(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Maps each first letter to its first row index. This is built from the constructor
     * list and rebuilt by updateData. Example: with
     * letters A, A, B, the map is A to 0 and B to 2.
     */
    private void indexLetters(List<MemberModel> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            String tmp = dataList.get(i).getFristLetter();
            // remember the first position of each letter
            if (!mIndexer.containsKey(tmp)) {
                mIndexer.put(tmp, i);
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

    public class ViewHolder {
        ImageView img;
        TextView name, section;
        CheckBox pick;
        View sectionRoot;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        mModel = mDataList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pick, parent, false);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.pick = (CheckBox) convertView.findViewById(R.id.pick);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(mModel.getShowName());

        String id = mModel.getId();
        // The checkbox state is set on every bind, so a recycled row never keeps another member's
        // check.
        if (listSelect.contains(id)) {
            holder.pick.setChecked(true);
        } else {
            holder.pick.setChecked(false);
        }

        return convertView;
    }

    /**
     * Only completion is handled: the loaded bitmap is replaced by the drawable built by
     * ImageUtils.getTWSmallDrawable.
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

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A letter with no entry in the indexer uses the next one that has, else the last row.
        for (int i = sectionIndex; i < mSection.length; i++) {
            // Example: sections A, B, C with A at row 0 and C at row 5; asking for B skips to C
            // and returns 5.
            Integer position = mIndexer.get(mSection[i]);
            if (position != null) {
                return position;
            }
        }
        return Math.max(getCount() - 1, 0);
    }

    /**
     * Linear scan of mSection for the row's first letter; a letter not in the array maps to
     * section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        String key = mDataList.get(position).getFristLetter();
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

}
