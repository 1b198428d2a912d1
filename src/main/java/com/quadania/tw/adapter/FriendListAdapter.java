/*
 * Binds a list of MemberModel rows to a sticky-header list with fast-scroll letter sections. The
 * constructor and updateData build mIndexer, which maps each first letter to its first row.
 * getPositionForSection reads that map using the section array the caller supplies, and
 * getSectionForPosition goes the other way by a linear search. getView fills recycled row views.
 * Five reserved member IDs get fixed icons. Other rows get an avatar loaded through ImageLoader,
 * an online-state label from mUserStateMap, and a phone view that opens a confirm dialog before
 * calling. getHeaderView and getHeaderId group rows by letter and hide the header for the reserved
 * IDs.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.UserState;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Rows; may be null after updateData(null), in which case getCount reports 0.
     */
    private List<MemberModel> mData;
    private final LayoutInflater mInflater;
    /**
     * Section labels supplied by the caller; getSections returns this array and both section
     * lookups index into it, so its strings must match getFristLetter values.
     */
    private final String[] mSection;
    /**
     * Row being bound by the current getView call; it is overwritten on each call, so the phone
     * click handler reads its member from the view tag instead.
     */
    private MemberModel mModel;
    private final Context mContext;
    /**
     * Shared image options: default_logo while loading and for an empty URI, the view reset before
     * each load, and memory and disk caching.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Member ID to presence; when null, getView hides every state label and never shows the cover
     * image.
     */
    private Map<String, UserState> mUserStateMap;

    /**
     * Child views of one row, cached in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView img;
        TextView name;
        View phone;
        TextView stateDetail;
        TextView noRead;
        ImageView imgCover;
    }

    /**
     * Child views of one sticky header, cached in the header view's tag.
     */
    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }

    /**
     * First letter to the position of the first row with that letter; final, so updateData clears
     * and refills it rather than replacing it, which keeps the map returned by getIndexer current.
     */
    private final HashMap<String, Integer> mIndexer;
    /**
     * Sorted copy of the indexer keys, taken once in the constructor.
     */
    private final String[] sections;

    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    public FriendListAdapter(Context context, List<MemberModel> data, Map<String, UserState> userStateMap, String[] section) {
        super();
        mData = data;
        mInflater = LayoutInflater.from(context);
        mSection = section;
        mContext = context;
        mUserStateMap = userStateMap;

        mIndexer = new HashMap<String, Integer>();
        // Must run before the sections array is built below, which reads the indexer keys.
        indexLetters(data);

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Example: first letters A, C, B yield {A, B, C}; the order is natural String order, so a
        // '★' key sorts after the ASCII letters.
        Set<String> sectionSet = mIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionSet);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * Swaps the rows and rebuilds the letter index; unlike updateUserStateMap it does not notify,
     * so a list refresh has to be triggered separately.
     */
    public void updateData(List<MemberModel> data) {
        mData = data;
        mIndexer.clear();
        if (data != null) {
            indexLetters(data);
        }
    }

    /**
     * Maps each first letter to the index of its first row. Only the first occurrence is kept,
     * so letters A, A, B give A=0 and B=2.
     */
    private void indexLetters(List<MemberModel> data) {
        for (int i = 0; i < data.size(); i++) {
            String letter = data.get(i).getFristLetter();
            if (!mIndexer.containsKey(letter)) {
                mIndexer.put(letter, i);
            }
        }
    }

    /**
     * Replaces the presence map and redraws at once, so state labels and covers refresh without
     * touching row data or the indexer.
     */
    public void updateUserStateMap(Map<String, UserState> userStateMap) {
        this.mUserStateMap = userStateMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not follow a member across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        mModel = mData.get(position);
        // Inflate and cache child views only for a fresh row; a recycled row reuses its holder
        // from the tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_friend2, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.noRead = (TextView) convertView.findViewById(R.id.noRead);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.stateDetail = (TextView) convertView.findViewById(R.id.state_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset first, because a recycled row may still show another member's unread badge; only
        // the reserved branch below shows it again.
        holder.noRead.setVisibility(View.GONE);
        String memberId = mModel.getId();
        // These five reserved IDs are drawn with fixed icons instead of a loaded avatar and get no
        // presence label or cover.
        if ("-9999".equals(memberId) || "-9998".equals(memberId) || "-9997".equals(memberId)
                || "-9996".equals(memberId) || "-9994".equals(memberId)) {
            // Cancel any pending avatar load on this recycled ImageView so that it cannot
            // overwrite the fixed icon when it finishes.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            if ("-9999".equals(memberId)) {// 自建群
                holder.img.setImageResource(R.drawable.ic_friend_group);
            } else if ("-9998".equals(memberId)) {// 系统消息
                holder.img.setImageResource(R.drawable.ic_verify_message);
                // For this ID the label field carries the badge text; an empty label leaves the
                // badge hidden.
                String noread = mModel.getLabel();
                if (!TextUtils.isEmpty(noread)) {
                    holder.noRead.setVisibility(View.VISIBLE);
                    holder.noRead.setText(noread);
                }

            } else if ("-9997".equals(memberId) || "-9996".equals(memberId)) {// 群组
                holder.img.setImageResource(R.drawable.ic_org_group);
            } else if ("-9994".equals(memberId)) {// 官方服务
                holder.img.setImageResource(R.drawable.ic_friend_service);
            }
            holder.stateDetail.setVisibility(View.GONE);
            holder.imgCover.setVisibility(View.GONE);
        } else {
            // Drives the cover image; stays false when there is no presence map.
            boolean isInLine = false;
            if (mUserStateMap != null) {
                UserState userState = mUserStateMap.get(mModel.getId());
                String onLineState = userState != null ? userState.getOnLineState() : null;
                String onLineStateDetail = userState != null ? userState.getOnLineStateDetail() : null;
                // Any state other than 1 and 3, including a missing entry (null), turns the cover
                // on. Example: state 0 sets it and shows the offline text; state 3 leaves it false
                // and shows the leave text.
                if (!"1".equals(onLineState) && !"3".equals(onLineState)) {
                    isInLine = true;
                }

                // A detail supplied with the state takes priority; otherwise the code is mapped to
                // a string, and an unknown or null code falls back to the offline text.
                if (TextUtils.isEmpty(onLineStateDetail)) {
                    if ("1".equals(onLineState)) {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_online);
                    } else if ("0".equals(onLineState)) {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_offline);
                    } else if ("-1".equals(onLineState)) {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_uninstall);
                    } else if ("2".equals(onLineState)) {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_leaveOffice);
                    } else if ("3".equals(onLineState)) {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_leave);
                    } else {
                        onLineStateDetail = mContext.getResources().getString(R.string.chat_member_state_offline);
                    }
                }

                // Shown in brackets, e.g. [text]; INVISIBLE rather than GONE keeps the label's
                // space in the row layout.
                if (!TextUtils.isEmpty(onLineStateDetail)) {
                    holder.stateDetail.setVisibility(View.VISIBLE);
                    holder.stateDetail.setText(String.format("[%s]", onLineStateDetail));
                } else {
                    holder.stateDetail.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.stateDetail.setVisibility(View.INVISIBLE);
            }

            // Loads the thumbnail with the shared options, which show default_logo until the load
            // completes, and with the listener below.
            ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);

            holder.imgCover.setVisibility(isInLine ? View.VISIBLE : View.GONE);
        }

        // The phone view is shown only when checkMobileNO returns non-null, and the member is
        // stored in its tag for the click handler.
        String tel = mModel.getPhone();
        if (StringUtils.checkMobileNO(tel) != null) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setTag(mModel);
        } else {
            holder.phone.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind; it reads the member from the tag, not mModel,
        // because by click time mModel points at whichever row was bound last.
        holder.phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final MemberModel m = (MemberModel) v.getTag();
                String msg = mContext.getString(R.string.phone_call_hint) + m.getShowName() + "?";
                // Confirm dialog: the positive button calls the member's phone and the negative
                // one only closes it.
                DialogUtils
                        .createNormalDialog(mContext, -1, mContext.getString(R.string.phone_call_title), msg,
                                mContext.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        PhoneUtils.toCall(mContext, m.getPhone());

                                    }
                                }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();

            }
        });

        // Prefer the comment name; fall back to the show name when it is empty or null.
        String showName = mModel.getCommentName();
        if (TextUtils.isEmpty(showName)) {
            showName = mModel.getShowName();
        }
        holder.name.setText(showName);

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Looks up the caller's label in the indexer; a label with no rows gives -1, and a section
        // outside mSection throws from the array access.
        String key = mSection[section];
        Integer position = mIndexer.get(key);
        return position == null ? -1 : position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear scan of mSection; a letter not found in the array maps to section 0.
        String letter = mData.get(position).getFristLetter();
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(letter)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSection;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        ViewHeaderHolder headerHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_view_header, parent, false);

            headerHolder = new ViewHeaderHolder();
            headerHolder.sectionRoot = convertView.findViewById(R.id.section_root);
            headerHolder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (ViewHeaderHolder) convertView.getTag();
        }
        // set header text as the member's first letter
        MemberModel m = mData.get(position);
        String headerText = m.getFristLetter();
        String memberId = m.getId();
        // The star letter gets a title appended: '★ ' followed by the friend_star_title string.
        if ("★".equals(headerText)) {
            headerText = "★ " + mContext.getString(R.string.friend_star_title);
            headerHolder.section.setText(headerText);
        } else {
            headerHolder.section.setText(headerText);
        }

        // Reserved rows hide the header entirely, and every other row makes it visible again,
        // because header views are recycled between positions.
        if ("-9999".equals(memberId) || "-9998".equals(memberId) || "-9997".equals(memberId)
                || "-9996".equals(memberId) || "-9994".equals(memberId)) {
            headerHolder.sectionRoot.setVisibility(View.GONE);
            headerHolder.section.setVisibility(View.GONE);
        } else {
            headerHolder.sectionRoot.setVisibility(View.VISIBLE);
            headerHolder.section.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Returns a stable header ID for the given position.
     */
    @Override
    public long getHeaderId(int position) {
        // All reserved IDs share header ID 0, as does any member with an empty letter.
        String memberId = mData.get(position).getId();
        if ("-9999".equals(memberId) || "-9998".equals(memberId) || "-9997".equals(memberId)
                || "-9996".equals(memberId) || "-9994".equals(memberId)) {
            return 0;
        } else {
            // otherwise, return the first character of the letter as ID
            String letter = mData.get(position).getLetter();
            if (TextUtils.isEmpty(letter)) {
                return 0;
            } else {
                // The char code is the ID; for example, a letter starting with 'B' gives 66, so
                // rows whose letters share a first character fall under one header.
                return letter.charAt(0);
            }
        }

    }

    /**
     * Only completion does work: it swaps the loaded bitmap for the drawable from
     * ImageUtils.getTWSmallDrawable, while start, failure and cancel leave the view to the display
     * options.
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
