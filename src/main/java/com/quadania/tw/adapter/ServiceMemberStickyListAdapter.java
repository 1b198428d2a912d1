/*
 * Binds a list of MemberModel entries to swipeable rows grouped under sticky letter headers, with
 * a fast-scroll index keyed by each member's first letter. setSections maps each first letter to
 * the position of the first member that has it, so these positions only mark section starts when
 * the list is ordered by letter. updateData swaps the list and rebuilds that map. Tapping a row
 * opens a private chat, while the swiped-out cancel action asks for confirmation and then posts an
 * unfollow request. On success the member record is reset and saved, the member's private session
 * is deleted and the row is removed, and the subscription session summary is either dropped or
 * refreshed and broadcast.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SessionHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SubscriptionMessageModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 联系人列表
 */
public class ServiceMemberStickyListAdapter extends BaseSwipeAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    private List<MemberModel> mMembers;
    /**
     * Maps a first letter to the position of the first member with that letter; setSections
     * rebuilds it, and it stays null until a non-null list arrives.
     */
    private HashMap<String, Integer> mIndexer;
    /**
     * Section labels supplied by the caller; getSections returns this array rather than the
     * computed sections, and index lookups match these labels against mIndexer keys.
     */
    private final String[] mSection;
    /**
     * Shows the default member icon while loading and for an empty URI, clears the view before
     * each load so recycled rows do not flash an old avatar, and caches on disk only.
     */
    private final DisplayImageOptions mOptions;
    private final String mUserId;
    /**
     * Sorted, distinct first letters of the current list, rebuilt together with mIndexer.
     */
    private String[] sections;
    /**
     * Member ids whose cancel action shows a notice instead of the unfollow dialog; null means no
     * such members.
     */
    private List<String> mNoDeleteIds;

    /**
     * The section array passed in is what the fast-scroll index shows; an entry that is no first
     * letter in the member list gives -1 from getPositionForSection. A null member list leaves the
     * indexer unset until updateData is called.
     */
    public ServiceMemberStickyListAdapter(Context ctx, List<MemberModel> memberList, List<String> noDeleteIds, String mineId, String section[]) {
        mContext = ctx;
        mMembers = memberList;
        mSection = section;
        mUserId = mineId;
        mNoDeleteIds = noDeleteIds;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_member_icon2)
                .showImageForEmptyUri(R.drawable.default_member_icon2)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        if (mMembers != null) {
            setSections();
        }
    }

    /**
     * Walks the list once and stores only the first index seen for each letter. For example,
     * letters A, A, B give A->0 and B->2. It then sorts the keys into sections, and requires
     * mMembers to be non-null.
     */
    private void setSections() {
        mIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < mMembers.size(); i++) {
            String letter = mMembers.get(i).getFristLetter();
            if (!mIndexer.containsKey(letter)) {
                mIndexer.put(letter, i);
            }
        }
        Set<String> sectionLetters = mIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * When true, rows hide the department and job line; getItemView reads it on every bind, so
     * callers should refresh the list after changing it.
     */
    private boolean isOnlyShowName;

    public void setOnlyShowName(boolean isOnlyShowName) {
        this.isOnlyShowName = isOnlyShowName;
    }

    /**
     * The list must be non-null, because setSections iterates it before the refresh.
     */
    public void updateData(List<MemberModel> data) {
        this.mMembers = data;
        this.setSections();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map, which the next updateData replaces; null if no list has been
     * given yet.
     */
    public HashMap<String, Integer> getIndexer() {
        return mIndexer;
    }

    @Override
    public int getCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public MemberModel getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Rows are recycled: the holder, the swipe drag edge and the shared click listener are set up
     * only when a row is inflated, while tags, avatar and text are rebound on every call.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MemberModel mModel = mMembers.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_service_member, null);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.department = (TextView) convertView.findViewById(R.id.department);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.root);

            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            holder.vmCancel = convertView.findViewById(R.id.view_cancel);
            holder.vmTextDelete = (TextView) convertView.findViewById(R.id.text_delete);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            //添加滑动的子view和初始状态
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.viewMenu);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // One adapter-level listener serves both the cancel view and the row root; it tells
            // them apart by view id and reads the position from the tags set on each bind.
            holder.setMenuClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags must be refreshed on every bind, or a recycled row would report the position it was
        // first inflated for.
        holder.vmCancel.setTag(position);
        holder.root.setTag(position);
        //切换view时关闭之前展开的
        holder.swipeLayout.close(false);
        // imageLoadListener replaces the loaded bitmap with the drawable that
        // ImageUtils.getTWSmallDrawable returns once loading completes.
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions,
                imageLoadListener);

        holder.name.setText(mModel.getFullName());
        if (isOnlyShowName) {
            holder.department.setVisibility(View.GONE);
        } else {
            holder.department.setVisibility(View.VISIBLE);
        }
        holder.vmTextDelete.setText(mContext.getString(R.string.oper_cancel_attention));
        // Builds the second line from department and job: "Sales" and "Manager" give "Sales
        // Manager", an empty department with "Manager" gives "Manager", and "Sales" with an empty
        // job gives "Sales " with a trailing space.
        String departJob = mModel.getDepartment();
        String job = mModel.getJobTitle();
        if (TextUtils.isEmpty(departJob)) {
            departJob = job;
        } else {
            if (!TextUtils.isEmpty(departJob)) {
                departJob = departJob + " ";
            }
            if (!TextUtils.isEmpty(job)) {
                departJob = departJob + job;
            }
        }
        holder.department.setText(departJob);
        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView department;
        RelativeLayout root;

        SwipeLayout swipeLayout;
        View viewMenu;
        View vmCancel;
        TextView vmTextDelete;

        public void setMenuClickListener(View.OnClickListener l) {
            vmCancel.setOnClickListener(l);
            root.setOnClickListener(l);
        }

    }

    /**
     * Ignores positions outside the list. Otherwise it shows a confirmation dialog that quotes the
     * member's display name; the positive button starts the delete request and the negative button
     * only dismisses.
     */
    private void doDelFriend(final int pos) {
        if (pos >= 0 && pos < mMembers.size() && getItem(pos) != null) {
            DialogUtils.createNormalDialog(mContext, -1, "", mContext.getString(R.string.oper_cancel_attention_yes) + "“" + getItem(pos).getShowName() + "”" + mContext.getString(R.string.oper_cancel_attention_title), mContext.getString(R.string.oper_cancel_attention_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The member is read again at confirm time, so it is whatever sits at pos when
                    // the button is pressed.
                    MemberModel mm = getItem(pos);
                    if (mm != null) {
                        doHttpDeleteFriend(mm, pos);
                    }
                }
            }, mContext.getString(R.string.oper_cancel_attention_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer position stored in getItemView for both the cancel view and
            // the root.
            int pos = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.view_cancel: {
                    //有些人,是不能设置为取消关注的
                    if (mNoDeleteIds != null && mNoDeleteIds.contains(getItem(pos).getId())) {
                        // Open swipe menus are closed first, so the protected row does not stay
                        // swiped open behind the notice dialog.
                        closeAllItems();
                        DialogUtils.createNormalDialog(mContext, 0, mContext.getString(R.string.remind), "为了您可以接收到公司最新资讯，" + getItem(pos).getShowName() + "被设置为不允许取消关注", mContext.getString(R.string.sure), null, null, null).show();

                    } else {
                        doDelFriend(pos);
                    }
                }
                break;
                case R.id.root: {
                    // System admin ids open nothing; any other member starts ChatPrivateActivity
                    // with the member id under the "id" extra.
                    MemberModel model = getItem(pos);
                    if (model != null) {
                        if (!MemberModel.isSysAdminId(model.getId())) {
                            Intent it = new Intent(mContext, ChatPrivateActivity.class);
                            it.putExtra("id", model.getId());
                            mContext.startActivity(it);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Only completion is handled, by swapping in the converted drawable; start, failure and cancel
     * leave the placeholder from mOptions in place.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    @Override
    public Object[] getSections() {
        return mSection;
    }

    /**
     * Converts a caller label back to a list position through mIndexer, so labels must match
     * getFristLetter values exactly; sectionIndex must lie within mSection.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // A letter with no indexer entry gives -1.
        String letter = mSection[sectionIndex];
        Integer position = mIndexer.get(letter);
        return position == null ? -1 : position;
    }

    /**
     * Searches mSection linearly for the row's first letter; a letter that is not in mSection maps
     * to section 0, the first label.
     */
    @Override
    public int getSectionForPosition(int position) {
        String key = mMembers.get(position).getFristLetter();
        for (int i = 0; i < mSection.length; i++) {
            if (mSection[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The header is reused like a row view and shows the getFristLetter value of the row it is
     * asked about.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
            holder = new ViewHeaderHolder();
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }
        MemberModel mModel = mMembers.get(position);
        holder.section.setText(mModel.getFristLetter());
        return convertView;
    }

    /**
     * The header id is the char code of the first character of getLetter; for example, "B" gives
     * 66. Consecutive rows with equal ids share one sticky header, and all rows with an empty
     * letter share id 0.
     */
    @Override
    public long getHeaderId(int position) {
        String letter = mMembers.get(position).getLetter();
        return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
    }

    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }

    /**
     * 删除好友
     */
    private void doHttpDeleteFriend(final MemberModel memberModel, final int pos) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/delete-contact.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("targetId", memberModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true,
                    mContext.getString(R.string.operating), true) {

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseBody) {
                    // checkError yields the parsed payload, or null when the response reports an
                    // error, in which case the same failure toast as a network failure is shown.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.member_del_friend_error));
                    if (payload != null) {
                        // The local member record is reset and saved before any session cleanup,
                        // and each database use is wrapped in its own open and close.
                        memberModel.reset();
                        MemberDBHelper helper = MemberDBHelper.getInstance();
                        helper.openDatabase();
                        helper.updateMember(memberModel);
                        helper.closeDatabase();
                        doMsgDelete(memberModel, pos, payload);
                    } else {
                        ToastUtils.show(mContext, "取消关注失败,请重试", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    ToastUtils.show(mContext, "取消关注失败,请重试", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }

    /**
     * 执行删除消息
     *
     * @param memberModel
     */
    private void doMsgDelete(MemberModel memberModel, int pos, JSONObject payload) {
        if (pos >= 0 && pos < mMembers.size() && memberModel != null) {
            SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
            sessionDBHelper.openDatabase();
            // The private session is looked up by type and member id. Its stored type and id then
            // form the key for SessionHelper.doDelSessionMessage.
            SessionModel mm = sessionDBHelper.getSessionModelBySessionKey(new MSessionKey(MessageBase.TYPE_PRIVATE, memberModel.getId()));
            sessionDBHelper.closeDatabase();
            if (mm != null) {
                String id = mm.getSessionId();
                String mmtype = mm.getSessionType();
                //删除会话
                SessionHelper.doDelSessionMessage(mContext, new MSessionKey(mmtype, id), true);
            }
            // The unfollowed member's row goes whether or not a private session existed.
            mMembers.remove(pos);
            this.notifyDataSetChanged();
            //判断之前订阅号的消息，是否还存在
            sessionDBHelper.openDatabase();
            // The remaining subscription sessions decide the outcome: if there are none, the
            // aggregated subscription session is deleted and a delete-session broadcast carrying
            // its type is sent.
            List<SessionModel> sessionModels = sessionDBHelper.getSubscriptionSessionModelList();
            sessionDBHelper.closeDatabase();
            if (sessionModels.isEmpty()) {//没有订阅消息了
                sessionDBHelper.openDatabase();
                sessionDBHelper.deleteSession(new MSessionKey(MessageBase.TYPE_SUBSCRIPTION, null));
                sessionDBHelper.closeDatabase();
                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_SESSION);
                intent.putExtra("type", MessageBase.TYPE_SUBSCRIPTION);
                mContext.sendBroadcast(intent);
            } else {
                // Without a payload, the summary is rebuilt from the first remaining subscription
                // session. Its content is prefixed with "我" when the logged-in user sent it,
                // otherwise with the session name. This cast requires mContext to be a
                // BaseActionBarActivity.
                if (payload == null) {
                    SessionModel sessionModel = sessionModels.get(0);
                    if (sessionModel != null) {
                        SessionModel subscriptionModel = new SessionModel();

                        String content = sessionModel.getContent();
                        if (((BaseActionBarActivity) mContext).getLoginModel().getId().equals(sessionModel.getSenderId())) {
                            content = "我" + ": " + content;
                        } else {
                            content = sessionModel.getSessionName() + ": " + content;
                        }
                        subscriptionModel.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        subscriptionModel.setContent(content);
                        subscriptionModel.setChatId(sessionModel.getChatId());
                        subscriptionModel.setNoReadCnt(0L);
                        sessionDBHelper.openDatabase();
                        sessionDBHelper.updateMessageSession(subscriptionModel);
                        sessionDBHelper.closeDatabase();
                    }
                } else {
                    // With a payload, the server's updateSubscriptionMessage JSON is parsed and
                    // stored; an empty string or "{}" leaves the stored summary untouched.
                    String subscriptionJson = payload.optString("updateSubscriptionMessage");
                    if (!TextUtils.isEmpty(subscriptionJson) && !subscriptionJson.equals("{}")) {
                        SubscriptionMessageModel subscriptionModel = new Gson().fromJson(subscriptionJson,
                                SubscriptionMessageModel.class);
                        if (subscriptionModel != null) {
                            SessionModel sessionModel = subscriptionModel.toSessionModel(mContext);
                            sessionDBHelper.openDatabase();
                            sessionDBHelper.updateMessageSession(sessionModel);
                            sessionDBHelper.closeDatabase();
                        }
                    }
                }
                // Both branches end by broadcasting the subscription key, so message listeners
                // reload that summary.
                MSessionKey key = new MSessionKey(MessageBase.TYPE_SUBSCRIPTION, null);
                sendMessageSession(key);
            }

        }

    }

    /**
     * Wraps the single key in a list and broadcasts it on the message filter with "atMe" set to
     * true.
     */
    public void sendMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<>();
        sessionKeyArrayList.add(sessionKey);
        Intent intent = new Intent(
                MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intent.putExtra("atMe", true);
        intent.putParcelableArrayListExtra("sessionList", sessionKeyArrayList);
        mContext.sendBroadcast(intent);
    }
}
