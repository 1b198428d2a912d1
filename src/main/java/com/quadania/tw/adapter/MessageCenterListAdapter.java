/*
 * Supplies the rows of a swipeable list of message sessions, one per key of the
 * session-to-latest-message map, with pinned sessions placed first. The constructor and updateData
 * store the member, group, unread and mention collections by reference and rebuild mSortKeyList,
 * which maps each list position to a session key. getItemView fills each row by message type and
 * tags the four swipe-menu buttons with the row position. One shared click listener reads that tag
 * and calls the delete, create-task, mark-read or pin handler. Those handlers update the database
 * or server, change the shared maps in place, and call notifyDataSetChanged.
 */
package com.quadania.tw.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ViewWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getItemView builds each row, and getSwipeLayoutResourceId tells the base adapter which child of
 * the row is the SwipeLayout.
 */
public class MessageCenterListAdapter extends BaseSwipeAdapter {
    private final BaseActionBarActivity mContext;
    /**
     * Member cache keyed by member id, filled lazily by getMember from the database when a lookup
     * misses.
     */
    private HashMap<String, MemberModel> mMemberMap;
    /**
     * Group cache keyed by group id; unlike members, group lookups here read only this map, except
     * the pin callback, which reloads one entry from the database.
     */
    private HashMap<String, GroupModel> mGroupMap;
    /**
     * Latest message per session; its key set is what updateSortList orders, so a session absent
     * here has no row.
     */
    private Map<MSessionKey, MessageBase> mDataMap;
    /**
     * Unread counts per session key; a missing key means zero, and doMsgReaded removes the key
     * rather than storing zero.
     */
    private Map<MSessionKey, Long> mNoReadMap;
    /**
     * Group ids, compared as plain strings and not as session keys, for groups where the current
     * user is mentioned.
     */
    private Set<String> mAtMeSet;
    private final LayoutInflater mInflater;
    /**
     * The message of the row currently being bound; getItemView overwrites it on every call, so it
     * is only meaningful inside that call.
     */
    private MessageBase mModel;
    /**
     * Shows default_logo while loading and for a null or empty URI, so a missing member or group
     * still gets a placeholder avatar; images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    /**
     * Wraps the menu view that was last fully expanded, so opening another menu can collapse this
     * one first.
     */
    private final ViewWrapper lastWrapper;
    /**
     * Wraps the menu view currently being animated; ObjectAnimator changes its "height" property
     * through the wrapper rather than the view itself.
     */
    private final ViewWrapper curWrapper;
    /**
     * Expanded height of a row's operation menu in pixels, taken from the dp70 dimension.
     */
    private final int menuOperHeight;
    /**
     * Length of each open or close animation in milliseconds.
     */
    private final int menuOperAnimDur;
    /**
     * Display order of the sessions; positions passed to getItem, getModel and stored in
     * menu-button tags index into this list, and it stays null until a non-null data map arrives.
     */
    private List<MSessionKey> mSortKeyList;
    /**
     * Only the menu-open animation uses this, to scroll, so it must be set before a menu is
     * expanded.
     */
    private ListView listView;


    /**
     * The maps and set are kept as given, not copied, so later in-place changes here (reads
     * removed, deletes, cache fills) are visible to whoever passed them in.
     */
    public MessageCenterListAdapter(BaseActionBarActivity context, Map<MSessionKey,
            MessageBase> dataMap, HashMap<String, MemberModel> memberMap,
                                    HashMap<String, GroupModel> groupMap, Map<MSessionKey, Long> noReadMap,
                                    Set<String> atMeSet) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mMemberMap = memberMap;
        mGroupMap = groupMap;
        mDataMap = dataMap;
        mNoReadMap = noReadMap;
        mAtMeSet = atMeSet;
        // Sorting happens before anything else so getCount and getItem are usable as soon as the
        // adapter exists.
        updateSortList();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .build();

        lastWrapper = new ViewWrapper();
        curWrapper = new ViewWrapper();
        // getDimensionPixelOffset truncates the scaled dimension to a whole pixel count.
        menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
        menuOperAnimDur = 200;
    }

    /**
     * Rebuilds the order from a fresh snapshot of the data map's keys; when the map is null the
     * previous list is kept unchanged, and updateDataRead does not call this, so unread changes
     * alone never reorder rows.
     */
    public void updateSortList() {
        if (mDataMap != null) {
            mSortKeyList = new ArrayList<MSessionKey>(mDataMap.keySet());
            // pinned sessions first, each group ordered by key descending
            Collections.sort(mSortKeyList, new Comparator<MSessionKey>() {
                @Override
                public int compare(MSessionKey lhs, MSessionKey rhs) {
                    // Example: with pinned A and B and unpinned C, compare(C, A) hits the
                    // rhs-pinned case and returns 1, so C goes after A, while A against B falls to
                    // rhs.compareTo(lhs), which reverses MSessionKey's own ordering.
                    if(isSetTop(rhs) && isSetTop(lhs)){
                        return rhs.compareTo(lhs);
                    }else if(isSetTop(rhs)){
                        return 1;
                    }else if(isSetTop(lhs)){
                        return -1;
                    }

                    return rhs.compareTo(lhs);
                }
            });
        }
    }

    private long getTopDate(MSessionKey key) {
        if (MessageBase.TYPE_GROUP.equals(key.getSessionType())) {
            GroupModel model = mGroupMap.get(key.getSessionId());
            if(model != null){
                return model.getChatTopDate();
            }
        } else if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())) {
            MemberModel mm = getMember(key.getSessionId());
            if(mm != null){
                return mm.getChatTopDate();
            }
        }

        return 0;
    }

    /**
     * A session counts as pinned only when its cached model reports isChatTop equal to 1; unknown
     * session types and models not found give false, and the private lookup goes through
     * getMember, so sorting may read the member database.
     */
    private boolean isSetTop(MSessionKey key) {
        if (MessageBase.TYPE_GROUP.equals(key.getSessionType())) {
            GroupModel model = mGroupMap.get(key.getSessionId());
            if(model != null){
                return 1 == model.getIsChatTop();
            }
        } else if (MessageBase.TYPE_PRIVATE.equals(key.getSessionType())) {
            MemberModel model = getMember(key.getSessionId());
            if(model != null){
                return 1 == model.getIsChatTop();
            }
        }

        return false;
    }

    /**
     * Returns the unsent text saved through SharedUtils for this session, or null for types other
     * than group and private; callers treat null and empty the same, as no draft.
     */
    private String checkDraft(String id, String type) {
        String draft = null;
        if (MessageBase.TYPE_GROUP.equals(type)) {
            draft = SharedUtils.getGroupChat(mContext, id);
        } else if (MessageBase.TYPE_PRIVATE.equals(type)) {
            draft = SharedUtils.getPrivateChat(mContext, id);
        }
        return draft;
    }

    /**
     * Replaces every collection and re-sorts, but does not itself call notifyDataSetChanged, so
     * the list keeps showing old rows until that is called.
     */
    public void updateData(Map<MSessionKey, MessageBase> dataMap, HashMap<String,
            MemberModel> memberMap, HashMap<String, GroupModel> groupMap,
                           Map<MSessionKey, Long> noReadMap, Set<String> atMeSet) {
        mDataMap = dataMap;
        mNoReadMap = noReadMap;
        mMemberMap = memberMap;
        mGroupMap = groupMap;
        mAtMeSet = atMeSet;
        updateSortList();
    }

    public HashMap<String, MemberModel> getMemberMap() {
        return mMemberMap;
    }

    public void setMemberMap(HashMap<String, MemberModel> mMemberMap) {
        this.mMemberMap = mMemberMap;
    }

    /**
     * Checks the cache first and falls back to one open/query/close cycle on the member database;
     * only a found member is cached, so an id with no record is queried again on every call.
     */
    public MemberModel getMember(String id) {
        MemberModel mm = mMemberMap.get(id);
        if (mm == null) {
            MemberDBHelper memberDb = MemberDBHelper.getInstance();
            memberDb.openDatabase();
            mm = memberDb.getMember(id);
            memberDb.closeDatabase();
            if (mm != null) {
                mMemberMap.put(id, mm);
            }
        }
        return mm;
    }

    public HashMap<String, GroupModel> getGroupMap() {
        return mGroupMap;
    }

    public void setGroupMap(HashMap<String, GroupModel> mGroupMap) {
        this.mGroupMap = mGroupMap;
    }

    /**
     * Public entry to re-sort, used by the pin callbacks after they reload a cached model.
     */
    public void sortList() {
        updateSortList();
    }

    /**
     * Swaps the unread counts and mention set without re-sorting, since neither affects row order.
     */
    public void updateDataRead(Map<MSessionKey, Long> noReadMap, Set<String> groupAt) {
        mNoReadMap = noReadMap;
        mAtMeSet = groupAt;
    }

    @Override
    public int getCount() {
        return mSortKeyList == null ? 0 : mSortKeyList.size();
    }

    @Override
    public MSessionKey getItem(int position) {
        return mSortKeyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is re-sorted or a row is
        // deleted.
        return position;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Returns null when the key at this position has no entry in mDataMap.
     */
    public MessageBase getModel(int postion) {
        MSessionKey key = mSortKeyList.get(postion);
        return mDataMap.get(key);
    }

    /**
     * A key absent from the unread map reads as zero, which is how rows marked read by doMsgReaded
     * drop their red dot.
     */
    private long getNoReadCount(int position) {
        MSessionKey key = getItem(position);
        if (!mNoReadMap.containsKey(key)) {
            return 0;
        }

        return mNoReadMap.get(key);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id from list_item_message_center.
        return R.id.swipe;
    }

    /**
     * Binds in three stages: build or reuse the ViewHolder, reset state a recycled row may carry
     * from another session, then fill the row according to the message type.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        mModel = getModel(position);
        final ViewHolder holder;

        // One-time wiring happens only for newly inflated views; recycled views reuse the holder
        // kept in the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_message_center, parent, false);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.red = (TextView) convertView.findViewById(R.id.red);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (CustomTextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            holder.nameRoot = convertView.findViewById(R.id.name_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            //menu
            holder.viewMenuOper = convertView.findViewById(R.id.view_menu_oper);
            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            holder.vmCreate = convertView.findViewById(R.id.view_create);
            holder.vmReaded = convertView.findViewById(R.id.view_readed);
            holder.vmTop = convertView.findViewById(R.id.view_top);
            holder.vmDelete = convertView.findViewById(R.id.view_del);
            holder.vmTopTitle = (TextView) convertView.findViewById(R.id.top_title);

            //swipe
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // The menu layout is revealed by dragging from the right edge, and LayDown mode keeps
            // it fixed underneath while the surface slides over it.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.viewMenu);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // The menu view carries the arrow ImageView as its tag; the animation listeners read
            // it back through the wrapper target to switch the arrow image when a menu finishes
            // opening or closing.
            holder.viewMenu.setTag(holder.icon);
            // All rows share one listener, which tells the buttons apart by view id and the rows
            // by the position tags set below.
            holder.setMenuClickListener(clickListener);

            holder.content.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row can arrive swiped open, with the pinned background, old drawables or
        // hidden buttons, so it is closed and restored here; each type branch then hides only what
        // it does not offer.
        holder.swipeLayout.close();
        holder.root.setBackgroundResource(R.drawable.list_item_selector);
        // These position tags are what clickListener casts back to int, so they must be refreshed
        // on every bind, not only at inflation.
        holder.vmCreate.setTag(position);
        holder.vmReaded.setTag(position);
        holder.vmTop.setTag(position);
        holder.vmDelete.setTag(position);
        holder.red.setText("");
        holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.vmCreate.setVisibility(View.VISIBLE);
        holder.vmDelete.setVisibility(View.VISIBLE);

        // The type must not be null, because equals is called on it directly.
        String msgType = mModel.getType();

        // Task rows show only the fixed label when the message has no content and switch to the
        // full name/time/content layout when it does; the create and top actions are hidden,
        // leaving read and delete.
        if (msgType.equals(MessageBase.TYPE_TASK)) {
            holder.typeName.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);

            // Cancelling any pending load for this ImageView stops an earlier avatar request from
            // the recycled row from replacing the fixed icon when it completes.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.typeName.setText(R.string.msg_task_edit);
            holder.img.setImageResource(R.drawable.msg_task_edit_icon);

            if (!TextUtils.isEmpty(mModel.getContent())) {
                holder.content.setVisibility(View.VISIBLE);
                holder.typeName.setVisibility(View.GONE);
                holder.nameRoot.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);

                holder.name.setText(R.string.msg_task_edit);
                String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
                holder.time.setText(timeText);

                holder.content.setText(mModel.getContent());
            }

            // INVISIBLE rather than GONE keeps the dot's space in the layout, and the mark-read
            // action is shown only while there is something unread.
            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }

            holder.vmCreate.setVisibility(View.GONE);
            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_FLOW)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.typeName.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.name.setText(mModel.getTitle());
            String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
            holder.time.setText(timeText);
            if (!TextUtils.isEmpty(mModel.getAvatar())) {
                ImageLoader.getInstance().displayImage(mModel.getAvatar(), holder.img, options, imageLoadListener);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.img);
                holder.img.setImageResource(R.drawable.msg_flow_icon);
            }
            holder.content.setText(mModel.getContent());
            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }

            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_OPEN_APP)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.typeName.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.name.setText(mModel.getTitle());
            String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
            holder.time.setText(timeText);
            if (!TextUtils.isEmpty(mModel.getAvatar())) {
                ImageLoader.getInstance().displayImage(mModel.getAvatar(), holder.img, options, imageLoadListener);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.img);
                holder.img.setImageResource(R.drawable.msg_flow_icon);
            }
            holder.content.setText(mModel.getContent());
            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }
            holder.vmCreate.setVisibility(View.GONE);
            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_MASS)) {
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.name.setText(R.string.msg_mass);
            holder.content.setText(mModel.getContent());

            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageResource(R.drawable.msg_system_icon);

            String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
            holder.time.setText(timeText);

            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }
            holder.vmCreate.setVisibility(View.GONE);
            holder.vmTop.setVisibility(View.GONE);
        }else if(msgType.equals(MessageBase.TYPE_VERIFY)) {
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.name.setText(R.string.msg_verify);
            holder.content.setText(mModel.getContent());
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageResource(R.drawable.ic_verify_message);

            String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
            holder.time.setText(timeText);

            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
            }
            holder.vmReaded.setVisibility(View.GONE);
            holder.vmTop.setVisibility(View.GONE);
        } else {
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            if (getNoReadCount(position) > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }
            holder.vmTop.setVisibility(View.VISIBLE);

            String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());
            holder.time.setText(timeText);

            // Private sessions take their name and avatar from the member record, loading it from
            // the database on a cache miss.
            if (msgType.equals(MessageBase.TYPE_PRIVATE)) {
                String privateId = mModel.getSessionId();
                MemberModel model = getMember(privateId);
                if(model != null && 1 == model.getIsChatTop()){
                    holder.root.setBackgroundResource(R.drawable.list_top_item_selector);
                }

                // With no member record the name is empty and the image URI is null, which the
                // display options turn into the default_logo placeholder.
                holder.name.setText(model != null ? model.getShowName() : "");
                ImageLoader.getInstance().displayImage(model != null ? model.getThumbAvatar() : null, holder.img, options,
                        imageLoadListener);

                // A saved draft takes precedence over the last message and is marked with the
                // draft icon.
                String draft = checkDraft(privateId, MessageBase.TYPE_PRIVATE);
                if (!TextUtils.isEmpty(draft)) {
                    holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_draft,
                            0, 0, 0);
                    holder.content.setText(draft);
                } else {
                    // A value of -1 shows the failed-send icon and 0 the sending icon; other
                    // values leave the drawable cleared by the reset step.
                    int success = mModel.getSendSuccess();
                    if (-1 == success) {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_send, 0, 0, 0);
                    } else if (success == 0) {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_sending, 0, 0, 0);
                    }
                    if (model != null) {
                        holder.content.setText(MessageHelper.getRemindMessage(mContext, mModel, model,
                                mContext.getLoginModel().getId()));
                    } else {
                        holder.content.setText("");
                    }
                }

                // Passing true shows the label for pinning, so an unknown member is offered
                // pinning; a member with isChatTop 1 is offered unpinning.
                holder.setTopState(model == null || 1 != model.getIsChatTop());
            } else if (msgType.equals(MessageBase.TYPE_GROUP)) {
                String groupId = mModel.getSessionId();
                GroupModel model = mGroupMap.get(groupId);
                // A missing group is only logged; the row still renders with an empty name and the
                // placeholder avatar.
                if (model == null) {
                    LogUtils.e("group id is null --" + groupId);
                }
                if(model != null && 1 == model.getIsChatTop()){
                    holder.root.setBackgroundResource(R.drawable.list_top_item_selector);
                }

                holder.setTopState(model == null || 1 != model.getIsChatTop());

                holder.name.setText(model != null ? model.getName() : "");
                // A group with silent set to 1 gets a flag on the right of its name, and other
                // groups have it cleared explicitly.
                if (model != null && model.getSilent() == 1) {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_silent_flag, 0);
                } else {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The sender of the last message, used for the preview text; a cache miss reads
                // the member database.
                MemberModel mm = getMember(mModel.getSenderId());

                String draft = checkDraft(groupId, MessageBase.TYPE_GROUP);
                if (!TextUtils.isEmpty(draft)) {
                    holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_draft,
                            0, 0, 0);
                    holder.content.setText(draft);
                } else {
                    int success = mModel.getSendSuccess();
                    if (-1 == success) {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_send, 0, 0, 0);
                    } else if (success == 0) {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_sending, 0, 0, 0);
                    }
                    // An empty sender id sends the preview through getRemindSysMessage; the
                    // mention label is passed as a second argument to setText only when this group
                    // is in the mention set and still has unread messages.
                    if (TextUtils.isEmpty(mModel.getSenderId())) {
                        if(mAtMeSet != null && mAtMeSet.contains(groupId) && getNoReadCount(position) > 0){
                            holder.content.setText(MessageHelper.getRemindSysMessage(mContext, mModel), mContext.getResources().getString(R.string.sb_at_me));
                        }else{
                            holder.content.setText(MessageHelper.getRemindSysMessage(mContext, mModel));
                        }
                    } else if (mm != null) {
                        // The mention label is shown only while the group has unread messages;
                        // once read, the plain preview is shown even if the group is still in the
                        // mention set.
                        if (getNoReadCount(position) > 0) {
                            if(mAtMeSet != null && mAtMeSet.contains(groupId)){
                                holder.content.setText(MessageHelper.getRemindMessage(mContext,
                                                mModel, mm, mContext.getLoginModel().getId()),
                                        mContext.getResources().getString(R.string.sb_at_me));
                            }else{
                                holder.content.setText(MessageHelper.getRemindMessage(mContext,
                                        mModel, mm, mContext.getLoginModel().getId()));
                            }
                        } else {
                            holder.content.setText(MessageHelper.getRemindMessage(mContext,
                                    mModel, mm, mContext.getLoginModel().getId()));
                        }
                    } else {
                        // A sender that can't be found in the cache or database leaves the preview
                        // blank instead of showing stale text from a recycled row.
                        holder.content.setText("");
                    }
                }

                // As with private rows, a null URI for a missing group falls back to the
                // default_logo placeholder.
                ImageLoader.getInstance().displayImage(model != null ? model.getThumAvatar() : null, holder.img,
                        options, imageLoadListener);
            }
        }
        return convertView;
    }

    /**
     * Toggles pinning: the request asks for the opposite of the cached isChatTop, so 1 asks to
     * unpin and anything else asks to pin. The cached model is only reloaded from the database in
     * the success callback, which then re-sorts and refreshes, so the new order comes from the
     * stored record.
     */
    private void doMsgTopSet(int pos) {
        final MSessionKey sessionKey = getItem(pos);
        if (MessageBase.TYPE_PRIVATE.equals(sessionKey.getSessionType())) {
            MemberModel model = getMember(sessionKey.getSessionId());
            if (model != null) {
                HttpDataHelper.httpSetOrCancelChatTop(mContext, true, true,
                        false, 1 != model.getIsChatTop(), sessionKey.getSessionId(),
                        new HttpDataHelper.HttpGetDataListener() {
                            @Override
                            public void getData() {
                                MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
                                memberDBHelper.openDatabase();
                                mMemberMap.put(sessionKey.getSessionId(), memberDBHelper.getMember(sessionKey.getSessionId()));
                                memberDBHelper.closeDatabase();
                                sortList();
                                notifyDataSetChanged();
                            }
                        });
            }
        } else if (MessageBase.TYPE_GROUP.equals(sessionKey.getSessionType())) {
            GroupModel model = mGroupMap.get(sessionKey.getSessionId());
            if (model != null) {
                HttpDataHelper.httpSetOrCancelChatTop(mContext, true, true,
                        true, 1 != model.getIsChatTop(), sessionKey.getSessionId(),
                        new HttpDataHelper.HttpGetDataListener() {
                            @Override
                            public void getData() {
                                GroupDBHelper groupDbHelper = GroupDBHelper.getInstance();
                                groupDbHelper.openDatabase();
                                mGroupMap.put(sessionKey.getSessionId(), groupDbHelper.getGroup(sessionKey.getSessionId()));
                                groupDbHelper.closeDatabase();
                                sortList();
                                notifyDataSetChanged();
                            }
                        });
            }
        }
    }

    /**
     * The int cast depends on each button's tag having been set to the row position in
     * getItemView; positions refer to the order at the last bind.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) (v.getTag());
            switch (v.getId()) {
                case R.id.view_del:
                    doMsgDelete(pos);
                    break;
                case R.id.view_create:
                    doMsgCreate(pos);
                    break;
                case R.id.view_readed:
                    doMsgReaded(pos);
                    break;
                case R.id.view_top:
                    doMsgTopSet(pos);
                    break;
            }
        }
    };

    /**
     * Collapses the menu held by curWrapper; it does nothing when no menu has been animated yet or
     * when its height is already 0.
     */
    public void closeCurrentTaskMenu() {
        if (curWrapper.getViewTarget() != null) {
            int curHeight = curWrapper.getHeight();
            if (curHeight != 0) {
                ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[]{curHeight, 0}).setDuration(menuOperAnimDur);
                closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The final frame of an int animator reports the end value, so this image
                        // swap runs once, when the close completes.
                        if ((Integer) animation.getAnimatedValue() == 0) {
                            ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                        }
                    }
                });
                closeAnimator.start();
            }
        }
    }

    /**
     * Opens the menu when its layout height is 0 and otherwise closes it. Opening first collapses
     * the previously opened menu held by lastWrapper, in parallel with the new one.
     */
    public void doMenuOperAnim(final ViewHolder holder) {
        curWrapper.setViewTarget(holder.viewMenu);
        if (holder.viewMenu.getLayoutParams().height == 0) {
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height",
                    new int[]{0, menuOperHeight}).setDuration(menuOperAnimDur);
            operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (menuOperHeight == (Integer) animation.getAnimatedValue()) {
                        ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(
                                R.drawable.ic_task_oper_enter_down);
                        lastWrapper.setViewTarget(holder.viewMenu);

                        // Visible positions from ListView count header views, so headerCnt is
                        // subtracted to compare them with adapter positions and added back for the
                        // scroll target. Example: with 1 header and the row at adapter position 5
                        // partly shown as the last visible child at 6, lastPos is 5 and the list
                        // scrolls to 6 to reveal the opened menu.
                        int pos = (int) (holder.viewMenuOper.getTag());
                        int headerCnt = getListView().getHeaderViewsCount();
                        int lastPos = getListView().getLastVisiblePosition() - headerCnt;
                        int firstPos = getListView().getFirstVisiblePosition() - headerCnt;

                        int target = pos + headerCnt;
                        if (lastPos == pos || firstPos == pos) {
                            getListView().smoothScrollToPosition(target);
                        }
                    }
                }
            });

            if (lastWrapper.getViewTarget() != null) {
                final int height = lastWrapper.getHeight();
                if (height > 0) {
                    ObjectAnimator closeAnimator = ObjectAnimator.ofInt(lastWrapper, "height",
                            new int[]{height, 0}).setDuration(menuOperAnimDur);
                    closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if ((Integer) animation.getAnimatedValue() == 0) {
                                ((ImageView) lastWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                            }
                        }
                    });
                    closeAnimator.start();
                }
            }
            operAnimator.start();
        } else {
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height",
                    new int[]{menuOperHeight, 0}).setDuration(menuOperAnimDur);
            operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if ((Integer) animation.getAnimatedValue() == 0) {
                        ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                    }
                }
            });
            operAnimator.start();
        }
    }

    /**
     * Reads the member or group straight from the database, not the cache, and passes it under the
     * "member" or "group" extra to TaskCreateActivity; other session types do nothing, and a
     * missing record shows a toast.
     */
    private void doMsgCreate(int pos) {
        String sessionId = getModel(pos).getSessionId();
        String type = getModel(pos).getType();
        if (MessageBase.TYPE_PRIVATE.equals(type)) {
            MemberDBHelper memberDb = MemberDBHelper.getInstance();
            memberDb.openDatabase();
            MemberModel mm = memberDb.getMember(sessionId);
            memberDb.closeDatabase();
            if (mm != null) {
                Intent intent = new Intent(mContext, TaskCreateActivity.class);
                intent.putExtra("member", mm);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.msg_has_not_find_member_note, Toast.LENGTH_SHORT).show();
            }
        } else if (MessageBase.TYPE_GROUP.equals(type)) {
            GroupDBHelper groupDb = GroupDBHelper.getInstance();
            groupDb.openDatabase();
            GroupModel mm = groupDb.getGroup(sessionId);
            groupDb.closeDatabase();
            if (mm != null) {
                Intent intent = new Intent(mContext, TaskCreateActivity.class);
                intent.putExtra("group", mm);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.msg_has_not_find_group_note, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the session type to a ReadDeleteHelper constant, with types not listed left at -1.
     * Group-send and task sessions pass a null id to readMessage instead of their session id. The
     * database is updated first, then the in-memory message and unread map, and finally the open
     * menu is closed.
     */
    private void doMsgReaded(int pos) {
        MessageBase mm = getModel(pos);
        int type = -1;
        String id = mm.getSessionId();
        String mmtype = mm.getType();

        if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_PRIVATE;
        } else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_GROUP;
        } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_MASS;
            id = null;
        } else if (MessageBase.TYPE_TASK.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_TASK;
            id = null;
        } else if(MessageBase.TYPE_FLOW.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_FLOW;
        } else if(MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_OPEN_APP;
        }

        MessageDBHelper messageDb = MessageDBHelper.getInstance();
        messageDb.openDatabase();
        messageDb.readMessage(mContext, mContext.getLoginModel().getId(), type, id);
        messageDb.closeDatabase();

        mm.setRead(1);

        MSessionKey key = getItem(pos);
        // This removes the key from the same map object passed in by the owner, and getNoReadCount
        // then returns 0 for the row.
        mNoReadMap.remove(key);
        notifyDataSetChanged();

        closeCurrentTaskMenu();
    }

    /**
     * Private and group sessions send a chat-top request with the pin flag false, while
     * group-send, task, open-app and verification sessions call httpDeleteChatList with codes 0 to
     * 3; flow sessions are only deleted locally. imType 1 (private) or 2 (group) is passed to
     * SocketHelper only when the message has a non-empty id.
     */
    private void doMsgDelete(int pos) {
        MessageBase mm = getModel(pos);
        int type = -1;
        int imType = 0;
        String id = mm.getSessionId();
        String mmtype = mm.getType();

        if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_PRIVATE;
            imType = 1;
            HttpDataHelper.httpSetOrCancelChatTop(mContext, true, false, false, false, id, null);
        } else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_GROUP;
            imType = 2;
            HttpDataHelper.httpSetOrCancelChatTop(mContext, true, false, true, false, id, null);
        } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_MASS;
            id = null;
            HttpDataHelper.httpDeleteChatList(mContext, true, null, 0);
        }else if (MessageBase.TYPE_TASK.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_TASK;
            id = null;
            HttpDataHelper.httpDeleteChatList(mContext, true, null, 1);
        }else if(MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_OPEN_APP;
            HttpDataHelper.httpDeleteChatList(mContext, true, id, 2);
        }else if(MessageBase.TYPE_FLOW.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_FLOW;
        }else if(MessageBase.TYPE_VERIFY.equals(mmtype)) {
            type = ReadDeleteHelper.MSG_TYPE_VERIFY;
            HttpDataHelper.httpDeleteChatList(mContext, true, null, 3);
        }

        MessageDBHelper messageDb = MessageDBHelper.getInstance();
        messageDb.openDatabase();
        messageDb.deleteMessage(mContext, mContext.getLoginModel().getId(), type, id);
        messageDb.closeDatabase();
        String msgId = mm.getMessageId();
        if (!TextUtils.isEmpty(msgId)) {
            if(imType != 0){
                SocketHelper.setNonActiveRelation(id, imType);
            }
        }
        // The key is read with getItem before the list entry is removed by index; reversed,
        // getItem(pos) would return the next session's key. Removing from both the map and the
        // list keeps them in step.
        mDataMap.remove(getItem(pos));
        mSortKeyList.remove(pos);
        notifyDataSetChanged();

        closeCurrentTaskMenu();
    }

    /**
     * Only load completion is handled; it replaces the loaded bitmap with the drawable
     * ImageUtils.getTWSmallDrawable builds from it, for every avatar loaded through this listener.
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
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Caches a row's child views and is stored in the row's tag so recycled views skip the
     * findViewById calls.
     */
    public static class ViewHolder {
        View root;
        ImageView img;
        TextView red;
        TextView name;
        CustomTextView content;
        TextView time;
        View nameRoot;
        TextView typeName;
        ImageView icon;

        SwipeLayout swipeLayout;
        View viewMenuOper;
        View viewMenu;
        View vmCreate;
        View vmReaded;
        View vmTop;
        View vmDelete;
        TextView vmTopTitle;

        /**
         * The four menu buttons share one listener, which dispatches on view id.
         */
        public void setMenuClickListener(View.OnClickListener l) {
            vmCreate.setOnClickListener(l);
            vmReaded.setOnClickListener(l);
            vmTop.setOnClickListener(l);
            vmDelete.setOnClickListener(l);
        }

        /**
         * true sets the label to pin the session and false sets it to unpin, matching the request
         * doMsgTopSet will send.
         */
        public void setTopState(boolean set){
            if(set){
                vmTopTitle.setText(R.string.oper_set_top);
            }else{
                vmTopTitle.setText(R.string.oper_cancel_top);
            }
        }
    }
}
