/*
 * Backs a contact list with sticky letter headers and a section index, where each row carries a
 * checkbox and the chosen contacts are kept in a set that outlives view recycling. Row taps,
 * checkAll, checkNone and checkAllNoneSwitch all change that set and then call the registered
 * OnItemCheckListener so the owner can react, while getView redraws each checkbox from the set.
 * updateIndexer rebuilds the letter index whenever updateDatas swaps the list. The SectionIndexer
 * methods look positions up in that index against the section labels given to the constructor.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.ContactModel;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvitePhoneAdapter2 extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private List<ContactModel> mDataList;
    private final String[] mSection;
    private final LayoutInflater mInflater;
    private final HashMap<String, Integer> mIndexer;
    private String[] sections;
    private final Context mContext;
    private ContactModel mModel;
    private final DisplayImageOptions mOptions;

    /**
     * Holds the chosen contacts; membership follows ContactModel's equals and hashCode, so a
     * contact equal to a checked one also shows as checked.
     */
    private Set<ContactModel> mCheckSet;
    private OnItemCheckListener onItemCheckListener;


    public InvitePhoneAdapter2(Context context, List<ContactModel> dataList, String[] sections) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
        this.mCheckSet = new HashSet<>();
        this.mSection = sections;
        this.mIndexer = new HashMap<>();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        updateIndexer();
    }


    /**
     * Scans in list order, keeping for each uppercase first letter the first row that has it;
     * letters "c", "C", "a" give C at 0 and A at 2, and the sorted letters are then stored in
     * sections. Empty letters are skipped, and a null list keeps the old index.
     */
    private void updateIndexer() {
        if (mDataList != null) {
            // positions from a previous list would otherwise stay in the index
            mIndexer.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                String letter = mDataList.get(i).getLetter();
                if (!TextUtils.isEmpty(letter)) {
                    String first = letter.substring(0, 1).toUpperCase();
                    if (!mIndexer.containsKey(first)) {
                        mIndexer.put(first, i);
                    }
                }
            }

            Set<String> sectionLetters = mIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
    }

    public void updateDatas(List<ContactModel> list) {
        this.mDataList = list;
        updateIndexer();
        // Rebuilding before notifying keeps section and header lookups consistent with the rows
        // being redrawn; checked contacts stay in the set even if they are no longer in the list.
        notifyDataSetChanged();
    }

    public Set<ContactModel> getCheckSet() {
        return mCheckSet;
    }

    /**
     * Copies the given contacts into the adapter's own set, so later changes to the caller's set
     * don't leak in, and null just clears. Neither the rows nor the listener are notified here.
     */
    public void setCheckSet(Set<ContactModel> checkSet) {
        mCheckSet.clear();
        if (checkSet != null) {
            mCheckSet.addAll(checkSet);
        }
    }
    public void checkAll(){
        // With no list nothing changes and the listener is not called.
        if(mDataList!=null){
            for(ContactModel model:mDataList){
                mCheckSet.add(model);
            }
            notifyDataSetChanged();
            if(onItemCheckListener!=null){
                onItemCheckListener.onCheck();
            }
        }
    }

    public void checkNone(){
        // Unlike checkAll, this always notifies and calls the listener, even when nothing was
        // checked.
        mCheckSet.clear();
        notifyDataSetChanged();
        if(onItemCheckListener!=null){
            onItemCheckListener.onCheck();
        }
    }
    /**
     * Selects all unless every contact of the current list is already checked, in which case it
     * clears.
     */
    public void checkAllNoneSwitch(){
        if(mCheckSet.isEmpty()){
            checkAll();
        }else{
            // A set that holds other contacts but misses some of the current rows still counts as
            // not all checked, so the tap selects the rest.
            if(!mCheckSet.containsAll(mDataList)){
                checkAll();
            }else{
                checkNone();
            }
        }
    }

    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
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
        TextView name;
        TextView phone;
        RoundImageView img;
        TextView tvFirstName;
        CheckBox check;
        View root;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // Read first so every binding step below uses this row's contact.
        mModel = mDataList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_invite_phone2, parent, false);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.img = (RoundImageView) convertView.findViewById(R.id.img);
            holder.tvFirstName = (TextView) convertView.findViewById(R.id.tvFirstName);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            // Set once per inflated view; it reads the row's position from the root's tag at click
            // time and updates the checkbox directly instead of redrawing the list.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    ContactModel cm = mDataList.get(pos);
                    if (mCheckSet.contains(cm)) {
                        mCheckSet.remove(cm);

                        holder.check.setChecked(false);
                    } else {
                        mCheckSet.add(cm);
                        holder.check.setChecked(true);
                    }
                    if(onItemCheckListener!=null){
                        onItemCheckListener.onCheck();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind so the listener attached at inflation acts on the row the view
        // now shows.
        holder.root.setTag(position);
        String showName = mModel.getName();
        // A registered name takes the lead with the contact name in parentheses, for example
        // "Lee(Anna)"; otherwise the contact name shows alone.
        if(!TextUtils.isEmpty(mModel.getRegistName())){
            showName = mModel.getRegistName() + "(" + showName + ")";
        }
        holder.name.setText(showName);
        holder.phone.setText(mModel.getPhone());
        // Set from the check set on every bind because a recycled row still carries the previous
        // contact's check state.
        holder.check.setChecked(mCheckSet.contains(mModel));
        if (!StringUtils.isEmpty(mModel.getName()) && mModel.getName().length() > 0) {
            // Shows the name's last character, so "Anna" gives "a"; an empty name keeps the text
            // from the previous binding.
            holder.tvFirstName.setText(mModel.getName().substring(mModel.getName().length() - 1));
        }
        if (!StringUtils.isEmpty(mModel.getAvatar())) {
            ImageLoader.getInstance().displayImage(mModel.getAvatar(), holder.img, mOptions);
            holder.tvFirstName.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            // Without an avatar the image view is hidden rather than cleared, and the letter
            // placeholder takes its place.
            holder.img.setVisibility(View.GONE);
            holder.tvFirstName.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    @Override
    public Object[] getSections() {

        return mSection;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks forward from the requested section to the first label present in the index; with
        // labels A, B, C and an index of A at 0 and C at 4, section 1 returns 4. Failing that, it
        // returns the last row, or 0 when the list is empty.
        for (int i = sectionIndex; i < mSection.length; i++) {
            Integer position = mIndexer.get(mSection[i]);
            if (position != null) {
                return position;
            }
        }
        return Math.max(getCount() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Matches exactly against the labels, so an unknown letter, or one in another case, falls
        // to section 0.
        String key = mDataList.get(position).getFristLetter();
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(key)) {
                return i;
            }
        }
        return 0;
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
        ContactModel m = mDataList.get(position);
        String currentLetter = m.getFristLetter();
        holder.section.setText(currentLetter);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the end of the list get id 0 instead of failing. Otherwise the id is the
        // first letter's character code, 'A' giving 65, so rows with the same letter share a
        // header.
        if (mDataList.size() > position) {
            String letter = mDataList.get(position).getFristLetter();
            return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
        }
        return 0;
    }

    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
    }

    public OnItemCheckListener getOnItemCheckListener() {
        return onItemCheckListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    /**
     * Called with no arguments after any change to the checked set, so the current selection has
     * to be read back through getCheckSet.
     */
    public interface OnItemCheckListener {
        void onCheck();
    }
}
