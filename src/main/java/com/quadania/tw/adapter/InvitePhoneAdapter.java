/*
 * Backs a contact list with sticky letter headers and a section index, showing each contact's
 * name, phone, and avatar or last name character, plus either an action button or a status text
 * chosen by the contact's type. updateIndexer maps each uppercase first letter to the first row
 * carrying it, and the SectionIndexer methods use that map against the section array given to the
 * constructor. updateDatas must be used to swap the list so the map is rebuilt before the view
 * refreshes. Button taps go through doHttp, which forwards add or invite requests to the
 * registered OnOperationClickListener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.List;
import java.util.Set;

public class InvitePhoneAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private List<ContactModel> mDataList;
    /**
     * Section labels supplied by the caller, returned by getSections and scanned by both position
     * lookups; they must not be null.
     */
    private final String[] mSection;
    private final LayoutInflater mInflater;
    /**
     * Maps an uppercase first letter to the index of the first contact whose letter starts with
     * it.
     */
    private final HashMap<String, Integer> mIndexer;
    private String[] sections;
    private final Context mContext;
    /**
     * Holds the contact of the row most recently bound in getView.
     */
    private ContactModel mModel;
    private final DisplayImageOptions mOptions;
    private OnOperationClickListener onOperationClickListener;


    public InvitePhoneAdapter(Context context, List<ContactModel> dataList, String[] sections) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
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
     * Scans in list order, so for letters "b", "a", "B" the index maps B to 0 and A to 1, and the
     * sorted letters "A", "B" go into sections. Contacts with an empty letter are left out, and a
     * null list leaves the previous index untouched.
     */
    private void updateIndexer() {
        if (mDataList != null) {
            // positions from a previous list would otherwise stay in the index
            mIndexer.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                String letter = mDataList.get(i).getLetter();
                if (!TextUtils.isEmpty(letter)) {
                    String first = letter.substring(0,1).toUpperCase();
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
        // The index is rebuilt before notifying so header and section lookups during the redraw
        // see the new rows.
        notifyDataSetChanged();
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

    /**
     * 点击监听器
     */
    public OnOperationClickListener getOnOperationClickListener(){
        return onOperationClickListener;
    }

    /**
     * 设置监听器
     */
    public void setOnOperationClickListener(OnOperationClickListener onOperationClickListener){
        this.onOperationClickListener = onOperationClickListener;
    }

    public class ViewHolder {
        Button add;
        TextView name;
        TextView phone;
        RoundImageView img;
        TextView tvFirstName;
        TextView added;

        public void showButton(String strBtn) {
            this.add.setVisibility(View.VISIBLE);
            this.add.setText(strBtn);
            this.added.setVisibility(View.GONE);
        }

        public void showText(String str) {
            this.add.setVisibility(View.GONE);
            this.added.setText(str);
            this.added.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        mModel = mDataList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_invite_phone, parent, false);
            holder = new ViewHolder();
            holder.img = (RoundImageView) convertView.findViewById(R.id.img);
            holder.tvFirstName = (TextView) convertView.findViewById(R.id.tvFirstName);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.added = (TextView) convertView.findViewById(R.id.added);
            holder.add = (Button) convertView.findViewById(R.id.add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mModel.getName());
        holder.phone.setText(mModel.getPhone());
        // The button's tag carries this row's position so the shared click code finds the right
        // contact even after the view is recycled.
        holder.add.setTag(position);
        int type = mModel.getType();//0 未发 1已加 2已邀 3可邀
        // Types 0 and 3 show a tappable button, and 2 and 1 show a fixed status text; any other
        // value leaves the button and text as the recycled view last had them.
        if(type==0){
            holder.showButton(mContext.getResources().getString(R.string.add));
        }else if(type==3){
            holder.showButton(mContext.getResources().getString(R.string.invited));
        }else if(type==2){
            holder.showText(mContext.getResources().getString(R.string.invited_already));
        }else if(type==1){
            holder.showText(mContext.getResources().getString(R.string.added));
        }
        // The placeholder shows the name's last character, for example "Anna" gives "a"; an empty
        // name leaves the previous text in place.
        if (!StringUtils.isEmpty(mModel.getName()) && mModel.getName().length() > 0) {
            holder.tvFirstName.setText(mModel.getName().substring(mModel.getName().length() - 1));
        }
        if (!StringUtils.isEmpty(mModel.getAvatar())) {
            ImageLoader.getInstance().displayImage(mModel.getAvatar(), holder.img, mOptions);
            holder.tvFirstName.setVisibility(View.GONE);
        } else {
            // Cancelling first stops a load started for this view's previous contact from filling
            // it in after the image is cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
            holder.tvFirstName.setVisibility(View.VISIBLE);
        }
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                doHttp(pos);
            }
        });
        return convertView;
    }

    /**
     * 执行相加逻辑
     */
    private void doHttp(int pos){
        // Only types 0 and 3 lead to a callback, matching the rows that show a button; other types
        // and a missing listener make the tap do nothing.
        ContactModel model = (ContactModel) getItem(pos);
        int type = model.getType();//0 未发 1已加 2已邀 3可邀
        if(type==0){
            if(onOperationClickListener!=null){
                onOperationClickListener.onAdd(model);
            }
        }else if(type==3){
            if(onOperationClickListener!=null){
                onOperationClickListener.onInvite(model);
            }
        }
    }
    @Override
    public Object[] getSections() {

        return mSection;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks forward from the requested section to the first one that has contacts; with
        // sections A, B, C and an index of A at 0 and C at 5, section 1 gives 5. If none of the
        // remaining sections has contacts it returns the last row, or 0 for an empty list.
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
        // Matches the contact's first letter against the section labels exactly, so a letter that
        // isn't among them, or differs in case, maps to section 0.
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
        String letter = mDataList.get(position).getFristLetter();
        // The header id is the letter's character code, so 'A' gives 65 and all rows sharing a
        // first letter share one header; an empty letter gives 0.
        return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
    }

    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
    }
    //0 未发 1已加 2已邀 3可邀
    /**
     * 点击监听
     */
    public interface OnOperationClickListener{
        //加
        void onAdd(ContactModel model);
        //邀
        void onInvite(ContactModel model);
    }

}
