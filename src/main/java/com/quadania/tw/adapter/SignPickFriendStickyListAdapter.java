/*
 * Backs a sticky-header list of members with a side index and pick-by-tap check marks. setSections
 * records, for each first letter, the position of the first member that has it.
 * getPositionForSection maps a label from the constructor's section array to that position. Rows
 * are grouped under headers by getHeaderId, and members flagged isOften share one header. Checked
 * ids live in mCheckSet and locked ids in mExistIdSet. check and setCheck change only unlocked
 * ids, pass the member and its state to OnItemActionListener, and then refresh. Tapping an avatar
 * opens MemberDetailActivity.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignPickFriendStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    private List<MemberModel> mMembers;
    /**
     * Section labels supplied by the caller. getSections returns this array, and both section
     * lookups index into it rather than into the sections array built from the data.
     */
    private final String[] mSection;
    private final DisplayImageOptions mOptions;
    private final Set<String> mCheckSet;
    /**
     * Maps a first letter to the position of the first member with that letter. setSections
     * rebuilds it.
     */
    private HashMap<String, Integer> mIndexer;
    /**
     * The distinct first letters found in the data, sorted, rebuilt by setSections alongside
     * mIndexer.
     */
    private String[] sections;
    private Set<String> mExistIdSet;
    private OnItemActionListener onItemActionListener;

    /**
     * Called after check or setCheck changes an unlocked member. It receives the member and the
     * state that was applied or reported.
     */
    public static interface OnItemActionListener {
        public void onActionCheck(MemberModel model, boolean state);
    }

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

    public SignPickFriendStickyListAdapter(Context context, List<MemberModel> members, String[] section) {
        mContext = context;
        mMembers = members;
        mSection = section;
        mCheckSet = new HashSet<String>();
        mExistIdSet = new HashSet<String>();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // With a null list no index is built, and mIndexer stays null until updateData supplies
        // members.
        if (mMembers != null) {
            setSections();
        }
    }

    private void setSections() {
        mIndexer = new HashMap<String, Integer>();
        String fristLetter = null;
        // Only the first occurrence of each letter is stored. For members A1, A2, B1 the map
        // becomes A→0 and B→2. If the same letter appears again after another letter, that later
        // run is not indexed.
        for (int i = 0; i < mMembers.size(); i++) {
            fristLetter = mMembers.get(i).getFristLetter();
            if (!mIndexer.containsKey(fristLetter)) {
                mIndexer.put(fristLetter, i);
            }
        }
        Set<String> sectionLetters = mIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Labels are ordered by String natural order, so uppercase letters sort before lowercase
        // ones.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * members must be non-null, because setSections iterates over it before the refresh.
     */
    public void updateData(List<MemberModel> members) {
        mMembers = members;
        setSections();
        notifyDataSetChanged();
    }

    public void setExistIds(String existIds) {
        Set<String> existSet = StringUtils.getSetFromIds(existIds);
        if (existSet != null) {
            mExistIdSet.addAll(existSet);
            notifyDataSetChanged();
        }
    }

    /**
     * Pre-checks the given ids by adding them to the checked set without calling the listener. Ids
     * already checked stay checked.
     */
    public void setVisiableIds(String visiableIds) {
        Set<String> visiableSet = StringUtils.getSetFromIds(visiableIds);
        if (visiableSet != null) {
            mCheckSet.addAll(visiableSet);
            notifyDataSetChanged();
        }
    }

    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    @Override
    public int getCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public MemberModel getItem(int i) {
        return mMembers.get(i);
    }

    public OnItemActionListener getOnItemActionListener() {
        return onItemActionListener;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The listener receives the requested state even when the id was already in that state. Locked
     * members trigger neither the callback nor a refresh.
     */
    public void setCheck(MemberModel model, boolean whetherCheck) {
        if (!mExistIdSet.contains(model.getId())) {
            if (whetherCheck) {
                mCheckSet.add(model.getId());
            } else {
                mCheckSet.remove(model.getId());
            }
            if (onItemActionListener != null) {
                onItemActionListener.onActionCheck(model, whetherCheck);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the member and reports the resulting state. An unchecked id is added and true is
     * passed. A checked id is removed and false is passed.
     */
    public void check(MemberModel model) {
        String id = model.getId();
        if (!mExistIdSet.contains(id)) {
            boolean check = false;
            if (mCheckSet.contains(id)) {
                mCheckSet.remove(id);
                check = false;
            } else {
                mCheckSet.add(id);
                check = true;
            }
            if (onItemActionListener != null) {
                onItemActionListener.onActionCheck(model, check);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set, so callers see later changes and their own edits affect the check
     * marks.
     */
    public Set<String> getCheckedSet() {
        return mCheckSet;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final MemberModel mModel = mMembers.get(i);
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_sign_pick_friend, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.actionRoot = view.findViewById(R.id.check_root);
            holder.checkImg = (ImageView) view.findViewById(R.id.checkImg);
            // Created once per inflated row. The listener reads the position from the avatar's
            // tag, which getView rewrites on every bind.
            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    MemberModel model = getItem(position);
                    Intent intent = new Intent(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    mContext.startActivity(intent);
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String id = mModel.getId();
        // A locked id shows done_false even if setVisiableIds or another path also put it in
        // mCheckSet.
        if (mExistIdSet.contains(id)) {
            holder.checkImg.setImageResource(R.drawable.done_false);
        } else if (mCheckSet.contains(id)) {
            holder.checkImg.setImageResource(R.drawable.done_true);
        } else {
            holder.checkImg.setImageResource(R.drawable.icon_uncheck);
        }
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(mModel.getName());
        // Tags are set after binding. The check area carries the position too, though this adapter
        // attaches no listener to it.
        holder.img.setTag(i);
        holder.actionRoot.setTag(i);
        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        ViewHeaderHolder vHolder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_view_header, null);
            vHolder = new ViewHeaderHolder();
            vHolder.sectionRoot = view.findViewById(R.id.section_root);
            vHolder.section = (TextView) view.findViewById(R.id.section);
            view.setTag(vHolder);
        } else {
            vHolder = (ViewHeaderHolder) view.getTag();
        }
        // The header for position i takes its text from that row's member: common_use for isOften
        // members, otherwise the member's first letter.
        final MemberModel mModel = mMembers.get(i);
        if (mModel.isOften()) {
            vHolder.section.setText(R.string.common_use);
        } else {
            vHolder.section.setText(mModel.getFristLetter());
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        MemberModel model = mMembers.get(i);
        String letter = model.getLetter();
        // isOften members share id -1. Others use the code of the first character of getLetter(),
        // e.g. "C" gives 67. An empty or null letter gives 0. Consecutive rows with equal ids sit
        // under one header.
        return model.isOften() ? -1 : TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return mSection;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 if the caller's label has no entry in the indexer.
        String letter = mSection[section];
        // mIndexer holds positions only for letters that occur in the data.
        Integer position = mIndexer.get(letter);
        return position == null ? -1 : position;
    }

    @Override
    public int getSectionForPosition(int position) {
        MemberModel model = mMembers.get(position);
        String fristLetter = model.getFristLetter();
        // Linear scan with equals. A member whose first letter matches no label falls back to
        // section 0.
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(fristLetter)) {
                return i;
            }
        }
        return 0;
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        View actionRoot;
        ImageView checkImg;
    }

    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }
}
