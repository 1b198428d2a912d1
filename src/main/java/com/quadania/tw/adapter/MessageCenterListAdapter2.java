package com.quadania.tw.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextPaint;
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
import com.quadania.tw.helper.SessionHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ViewWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class MessageCenterListAdapter2 extends BaseSwipeAdapter {
    // ////////////////////////////////////////////////////////////////////////////////
    // Define
    // ////////////////////////////////////////////////////////////////////////////////
    public static final int MENU_ACTION_TYPE_DEL = 1;
    public static final int MENU_ACTION_TYPE_TOP = 2;
    public static final int MENU_ACTION_TYPE_READ = 3;
    public static final int MENU_ACTION_TYPE_TASK = 4;

    public static class ViewHolder {
        View root;
        ImageView img;
        TextView name;
        TextView red;
        TextView typeName;
        CustomTextView content;
        TextView time;
        SwipeLayout swipeLayout;
        View sysRed;

        View nameRoot;
        ImageView icon; // 菜单展开箭头

        View viewMenuOper; // 展开菜单
        View viewMenu; // 菜单
        View vmCreate;
        View vmReaded;
        View vmTop;
        View vmDelete;
        TextView vmTopTitle; // 置顶菜单title

        public void setMenuClickListener(View.OnClickListener l) {
            vmCreate.setOnClickListener(l);
            vmReaded.setOnClickListener(l);
            vmTop.setOnClickListener(l);
            vmDelete.setOnClickListener(l);
        }

        public void setTopState(boolean set) {
            if (set) {
                vmTopTitle.setText(R.string.oper_set_top);
            } else {
                vmTopTitle.setText(R.string.oper_cancel_top);
            }
        }
    }

    private final BaseActionBarActivity mContext;
    private final LayoutInflater mInflater;
    private List<SessionModel> mSessionData;
    private String mUserId;
    private Set<String> mAtMeSet;

    private SessionModel mModel;
    private final DisplayImageOptions options;
    private final DisplayImageOptions optionsGroup;
    private final DisplayImageOptions optionsOther;

    private final ViewWrapper lastWrapper; // 上一次展开的菜单view
    private final ViewWrapper curWrapper; // 当前展开的菜单view
    private final int menuOperHeight;
    private final int menuOperAnimDur;

    private ListView listView;

    public MessageCenterListAdapter2(
            final BaseActionBarActivity context, List<SessionModel> data,
            Set<String> atMeSet) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSessionData = data;
        mAtMeSet = atMeSet;
        mUserId = mContext.getUserId_2();
        updateSortList();

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_member_icon)
                .showImageForEmptyUri(R.drawable.default_member_icon)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();

        optionsGroup = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.group_default)
                .showImageForEmptyUri(R.drawable.group_default)
                .showImageOnFail(R.drawable.group_default)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();

        optionsOther = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();

        lastWrapper = new ViewWrapper();
        curWrapper = new ViewWrapper();
        menuOperHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.dp70);
        // Animation length in milliseconds for opening and closing the menu.
        menuOperAnimDur = 200;
    }

    public void updateData(List<SessionModel> data, Set<String> atMeSet) {
        mSessionData = data;
        mAtMeSet = atMeSet;
        updateSortList();
    }

    public void updateAtData(Set<String> atMeSet) {
        mAtMeSet = atMeSet;
    }

    public void updateDataAndSort(List<SessionModel> data) {
        mSessionData = data;
        sortList();
    }

    /**
     * 对数据进行排序
     */
    public void updateSortList() {
        if (null != mSessionData) {
            // Sorts in place on the caller's list, so the caller sees the new order too. Pinned
            // sessions (isTop == 1) come first, and within each group rhs.compareTo(lhs) gives
            // descending SessionModel order. A null on either side compares as 0, so nulls stay
            // wherever the stable merge sort leaves them.
            Collections.sort(mSessionData, new Comparator<SessionModel>() {
                @Override
                public int compare(SessionModel lhs, SessionModel rhs) {
                    if (lhs != null && rhs != null) {
                        if (isSetTop(rhs) && isSetTop(lhs)) {
                            return rhs.compareTo(lhs);
                        } else if (isSetTop(rhs)) {
                            return 1;
                        } else if (isSetTop(lhs)) {
                            return -1;
                        } else {
                            return rhs.compareTo(lhs);
                        }
                    }
                    return 0;
                }
            });
        }
    }

    private boolean isSetTop(SessionModel key) {
        return 1 == key.getIsTop();
    }

    private String checkDraft(String id, String type) {
        String draft = null;
        // 群聊
        if (MessageBase.TYPE_GROUP.equals(type)) {
            draft = SharedUtils.getGroupChat(mContext, id);
        }
        // 私聊
        else if (MessageBase.TYPE_PRIVATE.equals(type)) {
            draft = SharedUtils.getPrivateChat(mContext, id);
        }
        return draft;
    }

    /**
     * 对数据进行排序
     */
    public void sortList() {
        this.updateSortList();
    }

    @Override
    public int getCount() {
        return mSessionData == null ? 0 : mSessionData.size();
    }

    @Override
    public SessionModel getItem(int position) {
        return mSessionData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // mModel is shared adapter state, overwritten on every bind. It is only valid inside this
        // call.
        mModel = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_item_message_center2, parent, false);

            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.red = (TextView) convertView.findViewById(R.id.red);
            holder.sysRed = convertView.findViewById(R.id.sys_red);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (CustomTextView) convertView
                    .findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.typeName = (TextView) convertView
                    .findViewById(R.id.type_name);
            holder.nameRoot = convertView.findViewById(R.id.name_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            holder.viewMenuOper = convertView.findViewById(R.id.view_menu_oper);
            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);

            holder.vmCreate = convertView.findViewById(R.id.view_create);
            holder.vmReaded = convertView.findViewById(R.id.view_readed);
            holder.vmTop = convertView.findViewById(R.id.view_top);
            holder.vmDelete = convertView.findViewById(R.id.view_del);
            holder.vmTopTitle = (TextView) convertView
                    .findViewById(R.id.top_title);

            holder.swipeLayout = (SwipeLayout) convertView
                    .findViewById(R.id.swipe);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
                    holder.viewMenu);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            holder.viewMenu.setTag(holder.icon);
            holder.setMenuClickListener(clickListener);

            holder.content
                    .setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(
                            mContext));
            holder.content.setEmojiText(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets the background on every bind, so a recycled row from a pinned session does not
        // keep the top-item selector. Pinned private and group rows set it again below.
        holder.root.setBackgroundResource(R.drawable.list_item_message_selector);
        // The menu buttons carry the adapter position as their tag. clickListener casts it back to
        // Integer, so every bind must refresh it on recycled rows.
        holder.vmCreate.setTag(position);
        holder.vmReaded.setTag(position);
        holder.vmTop.setTag(position);
        holder.vmDelete.setTag(position);
        // Closes the swipe menu without animation so a recycled row never shows up already open.
        holder.swipeLayout.close(false);

        // Clears the draft or send-state icons a recycled row may still carry. Only the private
        // and group branches set them again.
        holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);

        // Delete is visible by default. Only the "9" branch hides it, so every bind must restore
        // it.
        holder.vmDelete.setVisibility(View.VISIBLE);
        String msgType = mModel.getSessionType();

        // Both badges start hidden. Each branch then shows the red count badge, or the plain
        // sysRed dot for silent sessions.
        holder.red.setVisibility(View.GONE);
        holder.sysRed.setVisibility(View.GONE);
        // getSessionType must not be null here, because equals is called on it.
        if (msgType.equals(MessageBase.TYPE_TASK)) {
            // 系统消息布局与名字去掉
            holder.typeName.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);

            holder.typeName.setText(R.string.msg_task_edit);
            ImageLoader.getInstance().displayImage(
                    ImageUtils.drawableUrl(R.drawable.msg_task_edit_icon),
                    holder.img, optionsOther);

            // With no content the row keeps the single-line type-name layout. With content it
            // switches to the name, time and content layout.
            if (!TextUtils.isEmpty(mModel.getContent())) {
                // 修改名字与布局
                holder.content.setVisibility(View.VISIBLE);
                holder.typeName.setVisibility(View.GONE);
                holder.nameRoot.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.name.setText(R.string.msg_task_edit);
                String timeText = TimeUtils.getTimeListByChatId(
                        mModel.getChatId(), System.currentTimeMillis());
                holder.time.setText(timeText);
                holder.content.setText(mModel.getContent());
            }

            long noReadCnt = mModel.getNoReadCnt();

            // Silent sessions get the dot without a number. Otherwise the red badge shows the
            // count.
            if (1 == mModel.getIsSlient()) {
                if (noReadCnt > 0) {
                    holder.sysRed.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.sysRed.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
            } else {
                if (noReadCnt > 0) {
                    holder.red.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.red.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
                initNoReadNum(holder.red, noReadCnt);
            }
            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_FLOW)) {
            // 流程消息布局与名字去掉
            holder.content.setVisibility(View.VISIBLE);
            holder.typeName.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.name.setText(mModel.getSessionName());
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);

            // 有头像时加载头像，否则显示默认图标
            if (!TextUtils.isEmpty(mModel.getSessionAvatar())) {
                ImageLoader.getInstance().displayImage(
                        mModel.getSessionAvatar(), holder.img, optionsOther,
                        imageLoadListener);
            } else {
                ImageLoader.getInstance().displayImage(
                        ImageUtils.drawableUrl(R.drawable.msg_flow_icon),
                        holder.img, optionsOther);
            }

            holder.content.setText(mModel.getContent());

            long noReadCnt = mModel.getNoReadCnt();

            if (1 == mModel.getIsSlient()) {
                if (noReadCnt > 0) {
                    holder.sysRed.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.sysRed.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
            } else {
                if (noReadCnt > 0) {
                    holder.red.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.red.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
                initNoReadNum(holder.red, noReadCnt);
            }
            holder.vmDelete.setVisibility(View.GONE);
            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_OPEN_APP)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.typeName.setVisibility(View.GONE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.name.setText(mModel.getSessionName());
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);

            // 有头像时加载缩略头像，否则显示默认图标
            if (!TextUtils.isEmpty(mModel.getSessionAvatar())) {
                ImageLoader.getInstance().displayImage(
                        mModel.getThumbAvatar(), holder.img, optionsOther,
                        imageLoadListener);
            } else {
                ImageLoader.getInstance().displayImage(
                        ImageUtils.drawableUrl(R.drawable.msg_flow_icon),
                        holder.img, optionsOther);
            }

            holder.content.setText(mModel.getContent());
            long noReadCnt = mModel.getNoReadCnt();
            if (noReadCnt > 0) {
                holder.red.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.red.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }
            initNoReadNum(holder.red, noReadCnt);

            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_MASS)) {
            // 系统消息布局与名字去掉
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.name.setText(R.string.msg_mass);

            holder.content.setText(mModel.getContent());

            long noReadCnt = mModel.getNoReadCnt();

            if (1 == mModel.getIsSlient()) {
                if (noReadCnt > 0) {
                    holder.sysRed.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.sysRed.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
            } else {
                if (noReadCnt > 0) {
                    holder.red.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.red.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
                initNoReadNum(holder.red, noReadCnt);
            }

            ImageLoader.getInstance().displayImage(
                    ImageUtils.drawableUrl(R.drawable.msg_system_icon),
                    holder.img, optionsOther);
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);

            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_VERIFY)
                || msgType
                .equals(MessageBase.TYPE_VERIFY_GROUP)) {
            // 验证消息
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.name.setText(R.string.msg_verify);
            holder.content.setText(mModel.getContent());
            ImageLoader.getInstance().displayImage(
                    ImageUtils.drawableUrl(R.drawable.ic_verify_message),
                    holder.img, optionsOther);
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);

            if (mModel.getNoReadCnt() > 0) {
                holder.sysRed.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.sysRed.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }

            holder.vmTop.setVisibility(View.GONE);
        } else if (msgType.equals(MessageBase.TYPE_SUBSCRIPTION)) {
            // 订阅消息
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.name.setText(R.string.msg_subscription);

            if (mModel.getAudioMessageRed() == 1) {
                holder.content.setReadText(mModel.getContent(), "[语音]");
            } else {
                holder.content.setText(mModel.getContent());
            }

            ImageLoader.getInstance().displayImage(
                    ImageUtils.drawableUrl(R.drawable.ic_subscription_message),
                    holder.img, optionsOther);
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);

            if (mModel.getNoReadCnt() > 0) {
                holder.sysRed.setVisibility(View.VISIBLE);
                holder.vmReaded.setVisibility(View.VISIBLE);
            } else {
                holder.sysRed.setVisibility(View.INVISIBLE);
                holder.vmReaded.setVisibility(View.GONE);
            }
            holder.vmTop.setVisibility(View.GONE);
        } else {
            holder.typeName.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.nameRoot.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            long noReadCnt = mModel.getNoReadCnt();

            // Subscription accounts are treated like silent sessions and get the plain dot instead
            // of a count.
            if (1 == mModel.getIsSlient()
                    || MemberModel.isSubscriptionAccount(mModel
                    .getAccountType())) {
                if (noReadCnt > 0) {
                    holder.sysRed.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.sysRed.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
            } else {
                if (noReadCnt > 0) {
                    holder.red.setVisibility(View.VISIBLE);
                    holder.vmReaded.setVisibility(View.VISIBLE);
                } else {
                    holder.red.setVisibility(View.INVISIBLE);
                    holder.vmReaded.setVisibility(View.GONE);
                }
                initNoReadNum(holder.red, noReadCnt);
            }

            holder.vmTop.setVisibility(View.VISIBLE);
            String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(),
                    System.currentTimeMillis());
            holder.time.setText(timeText);
            // 私聊
            if (msgType.equals(MessageBase.TYPE_PRIVATE)) {
                String privateId = mModel.getSessionId();

                if (1 == mModel.getIsTop()) {
                    holder.root
                            .setBackgroundResource(R.drawable.list_top_item_selector);
                }
                holder.name.setText(mModel.getSessionName());

                ImageLoader.getInstance().displayImage(
                        mModel.getThumbAvatar(),
                        holder.img,
                        options,
                        imageLoadListener);

                // 是否有草稿,草稿显示[草稿]:
                String draft = checkDraft(privateId, MessageBase.TYPE_PRIVATE);
                if (!TextUtils.isEmpty(draft)) {
                    holder.content
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_msg_draft, 0, 0, 0);
                    holder.content.setText(draft);
                } else {
                    // 发送成功标志
                    int success = mModel.getSendSuccess();
                    // -1 shows the failed-send icon and 0 the sending icon. Any other value shows
                    // no icon.
                    if (-1 == success) {
                        holder.content
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_no_send, 0, 0, 0);
                    } else if (success == 0) {
                        holder.content
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_msg_sending,
                                        0, 0, 0);
                    }

                    if (mModel.getAudioMessageRed() == 1) {
                        holder.content.setReadText(mModel.getContent(), "[语音]");
                    } else {
                        holder.content.setText(mModel.getContent());
                    }
                }
                // true means the menu offers "set top", which happens when the session is not
                // pinned yet.
                holder.setTopState(1 != mModel.getIsTop());
            } else if (msgType.equals(MessageBase.TYPE_GROUP)) {
                String groupId = mModel.getSessionId();
                if (1 == mModel.getIsTop()) {
                    holder.root
                            .setBackgroundResource(R.drawable.list_top_item_selector);
                }
                holder.setTopState(1 != mModel.getIsTop());
                holder.name.setText(mModel.getSessionName());

                if (mModel.getIsSlient() == 1) {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_silent_flag, 0);
                } else {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                            0);
                }

                // 是否有草稿,草稿显示[草稿]:
                String draft = checkDraft(groupId, MessageBase.TYPE_GROUP);
                if (!TextUtils.isEmpty(draft)) {
                    holder.content
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_msg_draft, 0, 0, 0);
                    holder.content.setText(draft);
                } else {
                    // 发送成功标志
                    int success = mModel.getSendSuccess();
                    if (-1 == success) {
                        holder.content
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_no_send, 0, 0, 0);
                    } else if (success == 0) {
                        holder.content
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_msg_sending,
                                        0, 0, 0);
                    }

                    boolean isAt = false;
                    // AT

                    if (mAtMeSet != null && !mAtMeSet.isEmpty()) {
                        for (final String item : mAtMeSet) {
                            // startsWith(groupId) alone would also match a longer group id sharing
                            // the prefix. The exact equals against "groupId,6" is what picks the
                            // notify-all hint.
                            if (item.startsWith(groupId)) {
                                // Entries in mAtMeSet are expected in the form "groupId,flag",
                                // where flag 6 selects the notify-all hint.
                                if (item.equals(groupId + "," + 6)) {

                                    holder.content
                                            .setText(mModel.getContent(),
                                                    mContext.getResources()
                                                            .getString(
                                                                    R.string.sb_at_notify));
                                } else {
                                    // Once any entry has set the "at me" hint, a later plain entry
                                    // does not overwrite it. A later ",6" entry still replaces it,
                                    // because that branch has no isAt check.
                                    if (!isAt) {
                                        holder.content
                                                .setText(
                                                        mModel.getContent(),
                                                        mContext.getResources()
                                                                .getString(
                                                                        R.string.sb_at_me));
                                    }
                                }
                                isAt = true;
                            }
                        }
                    }
                    // The normal content text and the voice marker are only written when no @
                    // entry matched. Otherwise they would overwrite the @ hint set above.
                    if (!isAt) {
                        if (mModel.getAudioMessageRed() == 1) {
                            holder.content.setReadText(mModel.getContent(),
                                    "[语音]");
                        } else {
                            holder.content.setText(mModel.getContent());
                        }
                    }
                }

                ImageLoader.getInstance().displayImage(
                        mModel.getThumbAvatar(),
                        holder.img,
                        optionsGroup,
                        imageLoadListener);
            }
        }

        return convertView;
    }

    private void initNoReadNum(TextView textView, long noReadCnt) {
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        // Counts above 999 are shown as "···". The badge width is fixed from the measured bounds
        // of "999" plus 25px, so the badge does not shrink around the shorter dot string. Below
        // that, the width returns to WRAP_CONTENT. Because rows are recycled, the fixed width must
        // be cleared here.
        if (noReadCnt > 999) {
            Rect bounds = new Rect();
            String text = "999";
            TextPaint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            lp.width = bounds.width() + 25;
            textView.setLayoutParams(lp);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(lp);
        }
        textView.setText(noReadCnt > 999 ? "···" : String.valueOf(noReadCnt));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in getItemView. This cast assumes every view routed here
            // had its tag set there.
            int pos = (Integer) v.getTag();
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
                default:
                    break;
            }
        }
    };

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            // On failure the member fallback icon is shown for every row type that uses this
            // listener, including group rows, and it is rounded the same way as loaded images.
            if (view != null) {
                ((ImageView) view)
                        .setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory
                                .decodeResource(mContext.getResources(),
                                        R.drawable.default_member_icon2)));
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils
                    .getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private void doMsgTopSet(int pos) {
        SessionModel sessionKey = getItem(pos);
        if (null != sessionKey) {
            boolean isGroup = false;
            // Only type "8" counts as a group for the pin request. Everything else is sent as a
            // private chat.
            if (MessageBase.TYPE_GROUP.equals(sessionKey.getSessionType())) {
                isGroup = true;
            }

            HttpDataHelper.httpSetOrCancelChatTop(mContext, true, true,
                    isGroup, !(1 == sessionKey.getIsTop()),
                    sessionKey.getSessionId(),
                    new HttpDataHelper.HttpGetDataListener() {
                        @Override
                        public void getData() {
                            SessionDBHelper sessionDBHelper = SessionDBHelper
                                    .getInstance();
                            sessionDBHelper.openDatabase();

                            SessionModel sm = sessionDBHelper
                                    .getSessionModelBySessionKey(sessionKey
                                            .generateSessionKey());

                            sessionDBHelper.closeDatabase();

                            // Removes the stale list entry by equals() and appends the freshly
                            // read row, then sortList puts it back in pinned order. If the session
                            // row is no longer in the database, sm is null: a null is appended and
                            // later getItemView will fail on it.
                            mSessionData.remove(sm);
                            mSessionData.add(sm);

                            sortList();

                            notifyDataSetChanged();

                            // 回调
                            if (null != onMenuItemClickListener) {
                                // pos is the index from before the re-sort. After a pin toggle the
                                // same session may now sit at a different index.
                                onMenuItemClickListener.onItemClick(pos,
                                        MENU_ACTION_TYPE_TOP);
                            }
                        }
                    });
        }
    }

    public void closeCurrentTaskMenu() {
        if (curWrapper.getViewTarget() != null) {
            int curHeight = curWrapper.getHeight();
            // A menu already at height 0 is left alone, so the arrow icon is not reset again.
            if (curHeight == 0) {
                return;
            }
            ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper,
                    "height", curHeight, 0).setDuration(menuOperAnimDur);
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int height = (Integer) animation.getAnimatedValue();
                    // The arrow flips only on the final frame, when the height reaches 0.
                    if (height == 0) {
                        ((ImageView) curWrapper.getViewTarget().getTag())
                                .setImageResource(R.drawable.ic_task_oper_enter_up);
                    }
                }
            });
            closeAnimator.start();
        }
    }

    /**
     * Toggles the menu of this row. It opens from 0 to menuOperHeight and first collapses the last
     * opened menu. It closes if the height is not 0. The viewMenu tag must hold the arrow
     * ImageView.
     */
    public void doMenuOperAnim(final ViewHolder holder) {
        // 取出当前view
        curWrapper.setViewTarget(holder.viewMenu);
        if (holder.viewMenu.getLayoutParams().height == 0) {
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper,
                    "height", 0, menuOperHeight).setDuration(menuOperAnimDur);
            operAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (Integer) animation.getAnimatedValue();
                            if (menuOperHeight == height) {
                                ((ImageView) curWrapper.getViewTarget()
                                        .getTag())
                                        .setImageResource(R.drawable.ic_task_oper_enter_down);
                                lastWrapper.setViewTarget(holder.viewMenu);
                                // 展开时回到可见区域
                                int pos = (Integer) holder.viewMenuOper
                                        .getTag();
                                int headerCnt = getListView()
                                        .getHeaderViewsCount();
                                // Visible positions are converted to data indexes by subtracting
                                // the header count, then converted back for the scroll target. For
                                // example, with 1 header, first visible 3 means data index 2 and
                                // target pos + 1.
                                int lastPos = getListView()
                                        .getLastVisiblePosition()
                                        - headerCnt;
                                int firstPos = getListView()
                                        .getFirstVisiblePosition()
                                        - headerCnt;
                                int target = pos + headerCnt;
                                // 展开的是可见区域首尾的item时，滚动到该item
                                if (lastPos == pos || firstPos == pos) {
                                    getListView().smoothScrollToPosition(
                                            target);
                                }
                            }
                        }
                    });

            if (lastWrapper.getViewTarget() != null) {
                int height = lastWrapper.getHeight();
                if (height > 0) {
                    ObjectAnimator closeAnimator = ObjectAnimator.ofInt(
                            lastWrapper, "height", height, 0).setDuration(
                            menuOperAnimDur);
                    closeAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {

                                    int height = (Integer) animation
                                            .getAnimatedValue();
                                    if (height == 0) {
                                        ((ImageView) lastWrapper
                                                .getViewTarget().getTag())
                                                .setImageResource(R.drawable.ic_task_oper_enter_up);
                                    }
                                }
                            });
                    closeAnimator.start();
                }
            }
            operAnimator.start();
        } else {
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper,
                    "height", menuOperHeight, 0).setDuration(menuOperAnimDur);
            operAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (Integer) animation.getAnimatedValue();
                            if (height == 0) {
                                ((ImageView) curWrapper.getViewTarget()
                                        .getTag())
                                        .setImageResource(R.drawable.ic_task_oper_enter_up);
                            }
                        }
                    });
            operAnimator.start();
        }
    }

    private void doMsgCreate(int pos) {
        SessionModel sessionModel = getItem(pos);
        String sessionId = sessionModel.getSessionId();
        String type = sessionModel.getSessionType();

        if (MessageBase.TYPE_PRIVATE.equals(type)) {
            // 私聊
            MemberDBHelper memberDb = MemberDBHelper.getInstance();
            memberDb.openDatabase();
            MemberModel model = memberDb.getMember(sessionId);
            memberDb.closeDatabase();
            // A missing member or group shows a toast and returns without calling the listener.
            // Other session types fall through and still report MENU_ACTION_TYPE_TASK without
            // opening anything.
            if (null != model) {
                // 启动创建任务界面
                Intent intent = new Intent(mContext, TaskCreateActivity.class);
                intent.putExtra("member", model);
                mContext.startActivity(intent);
            } else {
                // 提示联系人不存在
                Toast.makeText(mContext,
                        R.string.msg_has_not_find_member_note,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (MessageBase.TYPE_GROUP.equals(type)) {
            // 群聊
            GroupDBHelper groupDb = GroupDBHelper.getInstance();
            groupDb.openDatabase();
            GroupModel groupModel = groupDb.getGroup(sessionId);
            groupDb.closeDatabase();
            if (null != groupModel) {
                // 启动创建任务界面
                Intent intent = new Intent(mContext, TaskCreateActivity.class);
                intent.putExtra("group", groupModel);
                mContext.startActivity(intent);
            } else {
                // 提示群组不存在
                Toast.makeText(mContext,
                        R.string.msg_has_not_find_group_note,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 回调
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onItemClick(pos, MENU_ACTION_TYPE_TASK);
        }
    }

    /**
     * 标记已读
     */
    private void doMsgReaded(int pos) {
        // Guards against a stale position after the list has changed.
        if (pos >= 0 && pos < mSessionData.size()) {
            SessionModel mm = getItem(pos);
            // 已读范围类型
            int type = -1;
            String id = mm.getSessionId();
            String mmtype = mm.getSessionType();
            if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_PRIVATE;
            } else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_GROUP;
            } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
                // For the "6" and "5" session types the id is cleared, so readMessage gets a null
                // id for these aggregate sessions.
                type = ReadDeleteHelper.MSG_TYPE_MASS;
                id = null;
            } else if (MessageBase.TYPE_TASK.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_TASK;
                id = null;
            } else if (MessageBase.TYPE_FLOW.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_FLOW;
            } else if (MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_OPEN_APP;
            } else if (MessageBase.TYPE_VERIFY.equals(mmtype)) {
                type = ReadDeleteHelper.MSG_TYPE_VERIFY;
            }

            MessageDBHelper messageDb = MessageDBHelper.getInstance();
            messageDb.openDatabase();
            messageDb.readMessage(mContext, mContext.getLoginModel().getId(),
                    type, id);
            messageDb.closeDatabase();

            // 发送已读确认处理
            if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
                // id is still the session id here, because only types "6" and "5" null it.
                MessageHelper.sendOKReadPrivateMessage(true, mm.getChatId(), id);
            } else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
                MessageHelper.sendOKReadGroupMessage(true, mm.getChatId(), null,
                        mm.getSessionId());
            } else if (MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
                HttpDataHelper.httpReadOpenApp(mContext, true,
                        mm.getSessionId());
            } else if (MessageBase.TYPE_MASS.equals(mmtype)) {
                MessageHelper.sendOKReadSysMessage("SYSTEM", mm.getChatId());
            } else if (MessageBase.TYPE_TASK.equals(mmtype)) {
                MessageHelper.sendOKReadSysMessage("TASK", mm.getChatId());
            }

            // Sets the count to 0 in memory so the badge hides on the next redraw without a
            // reload.
            mm.setNoReadCnt(0L);

            MessageCenterListAdapter2.this.notifyDataSetChanged();

            // Collapses any expanded menu after the list refresh.
            closeCurrentTaskMenu();

            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onItemClick(pos, MENU_ACTION_TYPE_READ);
            }
        }
    }

    /**
     * 删除会话
     */
    private void doMsgDelete(final int pos) {
        DialogUtils.createNormalDialog(
                mContext,
                0,
                mContext.getResources().getString(R.string.kindly_reminder),
                mContext.getResources().getString(
                        R.string.session_message_delete),
                mContext.getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() { // 确定
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is checked again when the dialog is confirmed, because the
                        // list may have shrunk while the dialog was open.
                        if (pos >= 0 && pos < mSessionData.size()) {
                            SessionModel mm = getItem(pos);
                            String id = mm.getSessionId();
                            String mmtype = mm.getSessionType();

                            SessionHelper.doDelSessionMessage(mContext,
                                    new MSessionKey(mmtype, id), false);
                            // Removes by index, relying on pos still matching the row the menu was
                            // opened on. A list swap via updateData while the dialog is open would
                            // remove a different session.
                            mSessionData.remove(pos);
                            MessageCenterListAdapter2.this
                                    .notifyDataSetChanged();

                            closeCurrentTaskMenu();

                            // 回调
                            if (null != onMenuItemClickListener) {
                                onMenuItemClickListener.onItemClick(pos,
                                        MENU_ACTION_TYPE_DEL);
                            }
                        }
                    }
                },
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() { // 取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 刷新列表
                        MessageCenterListAdapter2.this.notifyDataSetChanged();
                    }
                }, true).show();
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    private OnMenuItemClickListener onMenuItemClickListener;

    public interface OnMenuItemClickListener {
        public void onItemClick(int position, int operType);
    }
}
