/*
 * Lists contacts under sticky letter headers with a fast-scroll section index, and each row also
 * carries a phone button. The constructor (when given a list) and updateData sort the list and
 * build mIndexer, which maps each first letter to its first row. getPositionForSection and
 * getSectionForPosition translate between the caller-supplied mSection letters and row positions.
 * Rows bind as in a plain contact list: the phone button's tag holds the row's model, and onClick
 * passes it to callPhone. setListSelect refills the selected-id list, with the leader's uuid ahead
 * of the given ones when a leader with a uuid is set.
 */
package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.content.DialogInterface;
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
import com.quadania.tw.model.crm.ContactsModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactsStickyListAdapter extends BaseAdapter
        implements StickyListHeadersAdapter, SectionIndexer, View.OnClickListener {

    private final Context mContext;
    private final DisplayImageOptions mOptions;
    private List<ContactsModel> mDataList;
    private ContactsModel mModel;
    /**
     * When set with a non-null uuid, setListSelect places that uuid first in listSelect.
     */
    private ContactsModel mLeader;
    private final List<String> listSelect = new ArrayList<String>();
    /**
     * Caller-supplied section letters. getSections returns them, and both section lookups index
     * into them.
     */
    private final String[] mSection;
    /**
     * Holds the sorted letters that actually occur in the data; nothing else in this class reads
     * it.
     */
    private String[] sections;
    /**
     * Maps each first letter to the position of its first row in the sorted list. It stays null
     * until a list has been sorted, so section lookups need a list from the constructor or
     * updateData first.
     */
    private HashMap<String, Integer> mIndexer;

    public List<String> getListSelect() {
        return listSelect;
    }

    //组长  组员
    public void setListSelect(List<String> listSelect) {
        // The list is cleared, then the leader is added, then the given ids. Duplicates stay:
        // leader "u1" with given ["u1","u2"] gives ["u1","u1","u2"].
        this.listSelect.clear();
        if (mLeader != null && mLeader.getUuid() != null) {
            this.listSelect.add(mLeader.getUuid());
        }
        // The ids are copied in, so later changes to the argument list do not reach this one.
        this.listSelect.addAll(listSelect);
    }

    public ContactsStickyListAdapter(Context context, List<ContactsModel> params
            , String[] section) {
        this.mContext = context;
        mDataList = params;
        mSection = section;

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // A null list skips sectioning and leaves mIndexer null.
        if (mDataList != null) {
            setSections();
        }
    }

    private void setSections() {
        // Sorts the caller's list in place by ContactsModel's natural order. The indexing below
        // depends on this sort putting rows that share a first letter next to each other.
        Collections.sort(mDataList);

        mIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < mDataList.size(); i++) {
            String index = mDataList.get(i).getFirstLetter();
            // Only the first row seen for each letter is kept. Sorted letters A, A, B give A→0 and
            // B→2.
            if (!mIndexer.containsKey(index)) {
                mIndexer.put(index, i);
            }
        }
        Set<String> sectionLetters = mIndexer.keySet();

        List<String> sectionList = new ArrayList<String>(sectionLetters);
        // The letters are sorted here because HashMap key order is arbitrary.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * Unlike the constructor, this sorts the list straight away, so params must be non-null.
     */
    public void updateData(List<ContactsModel> params) {
        mDataList = params;
        setSections();
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, which is null while no list has been sorted.
     */
    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ContactsModel getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        mModel = mDataList.get(position);
        if (view == null) {
            view = View.inflate(mContext,
                    R.layout.list_sticky_contacts_item, null);
            holder = new ViewHolder();
            holder.image_header = (ImageView) view.findViewById(R.id.image_header);
            holder.text_name = (TextView) view.findViewById(R.id.text_name);
            holder.text_company = (TextView) view.findViewById(R.id.text_company);
            holder.text_position = (TextView) view.findViewById(R.id.text_position);

            holder.view_model_phone = view.findViewById(R.id.view_model_phone);
            holder.view_model_phone.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.view_model_phone.setTag(mModel);

        ImageLoader.getInstance().displayImage(mModel.getImgUrl(), holder.image_header,
                mOptions, imageLoadListener);

        holder.text_name.setText(mModel.getContactName());
        holder.text_company.setText(mModel.getCustomerName());

        if (TextUtils.isEmpty(mModel.getContactJob()) && TextUtils.isEmpty(mModel.getContactDept())) {
            holder.text_position.setVisibility(View.GONE);
        } else {
            String positionStr = "";
            if (!TextUtils.isEmpty(mModel.getContactDept()))
                positionStr += mModel.getContactDept();
            if (!TextUtils.isEmpty(mModel.getContactJob()))
                positionStr += (TextUtils.isEmpty(positionStr) ?
                        mModel.getContactJob() : "/" + mModel.getContactJob());

            holder.text_position.setVisibility(View.VISIBLE);
            holder.text_position.setText(positionStr);
        }

        if (TextUtils.isEmpty(mModel.getContactTel()) && TextUtils.isEmpty(mModel.getContactMob())) {
            holder.view_model_phone.setVisibility(View.GONE);
        } else {
            holder.view_model_phone.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        ContactsModel mModel = (ContactsModel) v.getTag();
        callPhone(mModel);
    }

    @Override
    public Object[] getSections() {
        return mSection;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A letter that no contact begins with maps to the next section that has contacts, or to
        // the last row when none follows.
        for (int i = sectionIndex; i < mSection.length; i++) {
            String letter = mSection[i];
            // A letter with no contacts falls through to the next one that has some. With mSection
            // ["A","B","C"] and mIndexer A→0, C→5, section 1 ("B") gives 5. If no later letter has
            // contacts, the result is the last row, or 0 for an empty list.
            Integer position = mIndexer.get(letter);
            if (position != null) {
                return position;
            }
        }
        return Math.max(getCount() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear search; a first letter missing from mSection maps to section 0.
        String key = mDataList.get(position).getFirstLetter();
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 用来生成stickylist的header
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.list_item_view_header, null);
            holder = new ViewHeaderHolder();
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.section = (TextView) convertView.findViewById(R.id.section);

            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }
        // The header text comes from the first letter of the contact at this position.
        ContactsModel mModel = mDataList.get(position);

        // A header with an empty first letter shows no text.
        if (!TextUtils.isEmpty(mModel.getFirstLetter())) {
            // Any first letter beginning with '*' shows the common_use string instead of the
            // letter.
            if (mModel.getFirstLetter().charAt(0) == "*".charAt(0)) {
                holder.section.setText(R.string.common_use);
            } else {
                holder.section.setText(mModel.getFirstLetter());
            }
        } else {
            holder.section.setText("");
        }


        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String letter = mDataList.get(position).getFirstLetter();
        // The header id is the first character's code, so "A" gives 65 and an empty letter gives
        // 0. Rows whose letters start with the same character share one header.
        return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
    }


    /**
     * 用来记录列表项的视图
     */
    public class ViewHolder {
        ImageView image_header;
        TextView text_name;
        TextView text_company;
        TextView text_position;

        View view_model_phone;
    }

    /**
     * 用来记录headerview和它的内容
     */
    public class ViewHeaderHolder {

        View sectionRoot;
        TextView section;
    }

    /**
     * 拨打电话
     */
    private void callPhone(final ContactsModel mModel) {
        // With both numbers present, a list dialog lets the user pick; index 0 is the landline,
        // any other index the mobile.
        if (!TextUtils.isEmpty(mModel.getContactTel()) && !TextUtils.isEmpty(mModel.getContactMob())) {
            DialogUtils.createListDialog(mContext, 0,
                    mContext.getString(R.string.crm_contacts_create_phone),
                    new String[]{mModel.getContactTel(), mModel.getContactMob()},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                PhoneUtils.toCall(mContext, mModel.getContactTel());
                            } else {
                                PhoneUtils.toCall(mContext, mModel.getContactMob());
                            }

                        }
                    }).show();
        } else if (!TextUtils.isEmpty(mModel.getContactTel())) {
            PhoneUtils.toCall(mContext, mModel.getContactTel());
        } else {
            // The landline is empty here, and the button is only visible when some number exists.
            PhoneUtils.toCall(mContext, mModel.getContactMob());
        }
    }

    /**
     * Replaces each loaded avatar bitmap with ImageUtils.getTWSmallDrawable's drawable; the cast
     * relies on only ImageViews being passed to displayImage.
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
        public void onLoadingCancelled(final String arg0, final View arg1) {
        }
    };
}
