/*
 * Renders chat messages in a list and wires each bubble to the actions a user can take on it.
 * getView reuses a ChatViewHolder per row and resets it. It then decides whether a time header is
 * due by comparing this message's id-derived timestamp with the previous one, and routes the row
 * to the system, recall, sent or received path by sender id. showMessage maps the content type to
 * one view kind, has the holder show only that container, and binds the content plus click and
 * long-click listeners that open detail screens, option menus, revoke, forward, collect or
 * task-creation flows. Rows share the message list, a member map that getMember fills from the
 * database on a miss, the id of the playing audio message and the selected row index.
 */
package com.quadania.tw.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.quadania.component.at.AtStringBuilder;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.component.emoji.EmojiManager;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.MineDetailActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.GroupSimpleDetailActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardAchievement;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.CardFile;
import com.quadania.tw.model.CardGroup;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CardMember;
import com.quadania.tw.model.CardMix;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.CardWebUrl;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.ChatSysCardModel;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.MClickableLink;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ShadowProgressFrescoImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图浏览消息内容适配适配器
 */
public class ChatMessageScanAdapter extends BaseAdapter {
    /** 两分钟的毫秒时间 */
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    /** 5分钟的毫秒时间 */
    private static final long FIVE_MINUTES = 2 * TWO_MINUTES + TWO_MINUTES / 2;
    /** 上下文对象 */
    private final BaseActionBarActivity context;
    /** 当前消息与上一条消息的时间戳 */
    private long lastTime;
    /**
     * Timestamp of the previous row's message, or 0 for the first row. Together with lastTime it
     * is scratch state rewritten on every getView call, so it only has meaning while a single row
     * is being bound.
     */
    private long usedTime;
    /**
     * Message id of the audio clip now playing, or null. The player callbacks in injectAudioClick
     * set and clear it, and showMessage compares each audio row against it so a recycled row for
     * the playing clip restarts its animation instead of showing the idle icon.
     */
    private String isPlayingKey = null;
    /** @ 字符串匹配监听者 */
    private OnAtStringMatchingListener onAtStringMatchingListener;

    /**
     * Returns the listener handed to the text views of newly inflated rows; it may be null if
     * nothing was set.
     */
    public OnAtStringMatchingListener getOnAtStringMatchingListener() {
        return onAtStringMatchingListener;
    }

    /**
     * The listener is copied into a row's two CustomTextViews only when that row is first inflated
     * in getView. Rows already created keep whatever listener was current then, so set it before
     * the list starts showing rows.
     */
    public void setOnAtStringMatchingListener(OnAtStringMatchingListener onAtStringMatchingListener) {
        this.onAtStringMatchingListener = onAtStringMatchingListener;
    }

    /**消息数据列表*/
    private List<ChatMessageModel> chatModelList;

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to refresh
     * the adapter for the new list to appear. Use updateDataAndMap when the member map changes
     * too.
     */
    public void updateData(List<ChatMessageModel> list) {
        chatModelList = list;
    }

    /**成员数据列表*/
    private Map<String, MemberModel> mMemberMap;

    /**
     * The login model is read from the activity once, and its id becomes mUserId. That id decides
     * on every row whether a message is drawn as sent or received and which long-press menu
     * entries are offered, so the activity must already hold a logged-in model here.
     */
    public ChatMessageScanAdapter(BaseActionBarActivity context, List<ChatMessageModel> chatModelList, Map<String, MemberModel> memberMap) {
        this.context = context;
        this.chatModelList = chatModelList;
        mMemberMap = memberMap;
        mLoginModel = context.getLoginModel();
        mUserId = mLoginModel.getId();
        // Options for video thumbnails: a dark colour placeholder while loading or for an empty
        // URI, EXIF orientation applied, RGB_565 bitmaps (two bytes per pixel instead of four for
        // ARGB_8888), and both memory and disk caching.
        mVideoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.tw_dark_chat_default)
                .showImageForEmptyUri(R.color.tw_dark_chat_default).resetViewBeforeLoading(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        // Options shared by avatars and card images. They match the video options except that the
        // placeholder is the default chat image drawable instead of a flat colour.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_chat_img)
                .showImageForEmptyUri(R.drawable.default_chat_img).resetViewBeforeLoading(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        // Both timestamps start at 0; getView overwrites them before each use, so these values
        // matter only until the first row binds.
        lastTime = 0;
        usedTime = 0;
    }

    /**
     * Replaces both the message list and the member map, then refreshes the list. Later getMember
     * misses are cached into the new map, not the old one.
     */
    public void updateDataAndMap(List<ChatMessageModel> memberModelList, Map<String, MemberModel> memberModelMap) {
        chatModelList = memberModelList;
        this.mMemberMap = memberModelMap;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing instead of failing. getItem
        // does not guard against null the same way.
        return chatModelList == null ? 0 : chatModelList.size();
    }

    @Override
    public ChatMessageModel getItem(int position) {
        // No bounds or null check. Click listeners capture a position at bind time and call this
        // when tapped, so they act on whatever message sits at that index at click time.
        return chatModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they are not stable when messages are inserted or
        // removed.
        return position;
    }

    /**
     * Row index that gets the highlight animation on its next bind, or -1 for none. getView
     * schedules a reset to -1 about 600 ms after each bind so later refreshes do not replay the
     * highlight.
     */
    private int mSelectedPotion = -1;

    /**
     * Marks a row and refreshes the whole list so that row's next getView runs the highlight
     * animation.
     */
    public void setSelectedItem(int position) {
        mSelectedPotion = position;
        this.notifyDataSetChanged();
    }

    /**
     * Inflates list_item_group_chat_view only when no recycled view is offered and caches its
     * children in a ChatViewHolder stored as the view tag. Every bind then runs holder.reset(),
     * the time header check, one of the system, recall, send or receive paths, and finally the
     * selection highlight, in that order.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        // A fresh row needs its holder filled once. The later branch only reads the holder back
        // from the tag, which is why setTag at the end of this block is required.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.list_item_group_chat_view, null);
            holder = new ChatViewHolder();
            holder.newHintView = convertView.findViewById(R.id.new_hint_root);
            holder.root = convertView.findViewById(R.id.root);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            holder.viewSysMsgRoot = convertView.findViewById(R.id.sys_root);

            holder.viewFrom = convertView.findViewById(R.id.layout_chat_from);
            holder.viewFromMsgRoot = convertView.findViewById(R.id.from_msg_root);
            holder.tvSysName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.ivFromAvatar = (ImageView) convertView.findViewById(R.id.iv_from_avatar);
            holder.tvFromName = (TextView) convertView.findViewById(R.id.from_name);
            holder.ivFromImg = (SimpleDraweeView) convertView.findViewById(R.id.from_img);
            holder.fromImg = convertView.findViewById(R.id.from_img_root);
            holder.fromCard = convertView.findViewById(R.id.from_card);
            holder.fromAudio = convertView.findViewById(R.id.from_audio);
            holder.fromVideo = convertView.findViewById(R.id.from_video_root);

            holder.viewSend = convertView.findViewById(R.id.layout_chat_to);
            holder.viewSendMsgRoot = convertView.findViewById(R.id.send_msg_root);
            holder.ivSendAvatar = (ImageView) convertView.findViewById(R.id.iv_send_avatar);
            holder.sendImg = convertView.findViewById(R.id.send_img_root);
            holder.sendVideo = convertView.findViewById(R.id.send_video_root);
            holder.sendCard = convertView.findViewById(R.id.send_card);
            holder.sendAudio = convertView.findViewById(R.id.send_audio);
            holder.sendState = (TextView) convertView.findViewById(R.id.send_state);
            // WEB_URLS auto-linking makes plain web addresses in message text tappable without any
            // extra span work in this adapter.
            holder.tvFromContent = (CustomTextView) convertView.findViewById(R.id.tv_from_msg);
            holder.tvFromContent.setAutoLinkMask(Linkify.WEB_URLS);

            holder.tvSendContent = (CustomTextView) convertView.findViewById(R.id.tv_send_msg);
            holder.tvSendContent.setAutoLinkMask(Linkify.WEB_URLS);

            // The at-string listener is attached only here, at inflation, so rows created before
            // setOnAtStringMatchingListener was called keep the old value.
            holder.tvFromContent.setOnAtStringMatchingListener(onAtStringMatchingListener);
            holder.tvSendContent.setOnAtStringMatchingListener(onAtStringMatchingListener);
            // The new-message hint is hidden once when the row is created; nothing in this adapter
            // shows it again.
            holder.newHintView.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else{
            holder = (ChatViewHolder) convertView.getTag();
        }

        // Hides the time header, the system row and both bubbles and drops the bubble click
        // listeners. This keeps a recycled row from showing the previous message's layout or
        // running its handlers.
        holder.reset();
        ChatMessageModel m = getItem(position);

        // The system name and send-state views are outside what reset() touches, so they are
        // hidden here explicitly on each bind.
        holder.tvSysName.setVisibility(View.GONE);
        holder.sendState.setVisibility(View.GONE);

        // The current wall-clock time is the reference genTimeDetail uses to phrase the header for
        // this message.
        long time = System.currentTimeMillis();
        // The first row compares against 0, so the gap is always larger than five minutes and it
        // gets a header whenever genTimeDetail returns text. Other rows compare against the
        // message just above.
        if (position == 0) {
            usedTime = 0;
        } else {
            usedTime = TimeUtils.getTimeStampByChatId(getItem(position - 1).getMessageId());
        }
        lastTime = TimeUtils.getTimeStampByChatId(m.getMessageId());

        String sendId = m.getSenderId();
        // FIVE_MINUTES is 2 * 120000 + 60000 = 300000 ms. With the previous message at 10:00:00
        // and this one at 10:06:00, the gap is 360000 ms and the header is shown. At 10:04:00 the
        // gap is 240000 ms and it stays hidden.
        if (lastTime - usedTime > FIVE_MINUTES) {
            String section = TimeUtils.genTimeDetail(lastTime, time);
            if (!TextUtils.isEmpty(section)) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(section);
            }
        }

        // A message with no sender id is treated as a system message and drawn in the centred
        // system row instead of a bubble.
        if(TextUtils.isEmpty(sendId)){
            holder.viewSysMsgRoot.setVisibility(View.VISIBLE);
            genSystemMsg(holder.viewSysMsgRoot, m);
        }else{
            // Content type 7 is a recall notice and uses the system row. If the sender is not the
            // current user and cannot be found, the notice is shown without a name.
            if (7 == m.getContentType()) {
                holder.viewSysMsgRoot.setVisibility(View.VISIBLE);
                TextView tvSysMsg = (TextView) holder.viewSysMsgRoot.findViewById(R.id.tv_sys_msg);
                tvSysMsg.setVisibility(View.VISIBLE);
                holder.viewSysMsgRoot.findViewById(R.id.lin_sys_msg).setVisibility(View.GONE);
                holder.viewSysMsgRoot.findViewById(R.id.sys_card).setVisibility(View.GONE);
                if (mUserId.equals(sendId)) {
                    tvSysMsg.setText("你撤回了一条消息");
                } else {
                    MemberModel sender = getMember(sendId);
                    tvSysMsg.setText((sender != null ? sender.getName() : "") + "撤回了一条消息");
                }
            } else if(sendId.equals(mUserId)) {
                // Messages whose sender id equals the logged-in user's id use the outgoing bubble.
                // Any other sender uses the incoming one.
                genSendMsg(position, holder);
            }else{
                genReceiveMsg(position, holder);
            }
        }

        // 给item根布局添加选中背景
        postSelectBgAnimation(holder.root, mSelectedPotion == position);
        // Posted for every bound row, so after about 600 ms the selection is cleared whatever row
        // bound last. A later refresh then draws all rows without the highlight.
        holder.root.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectedPotion = -1;
            }
        }, 600);
        return convertView;
    }

    /**
     * With anim set, the row background becomes the chat_item_select_anim resource and is cast to
     * AnimationDrawable, so that resource has to be an animation list. Otherwise the background is
     * cleared to tw_null, which also wipes a highlight left on a recycled view.
     */
    private void postSelectBgAnimation(View view, boolean anim) {
        if (anim) {
            // 添加背景动画
            view.setBackgroundResource(R.anim.chat_item_select_anim);
            AnimationDrawable animation = (AnimationDrawable) view.getBackground();
            animation.start();
        } else {
            // 清除背景
            view.setBackgroundResource(R.drawable.tw_null);
        }
    }

    /**
     * Fills the centred system row. Content type 5 is parsed as a system card and shown as name
     * and text spans. Anything else is shown as plain text with the card and span areas hidden.
     */
    private void genSystemMsg(View root, ChatMessageModel model) {
        LinearLayout linSysMsg = (LinearLayout) root.findViewById(R.id.lin_sys_msg);
        TextView tvSysMsg = (TextView) root.findViewById(R.id.tv_sys_msg);
        TextView tvSysCardMsg = (TextView) root.findViewById(R.id.tv_sys_card);
        TextView tvSysName = (TextView) root.findViewById(R.id.tv_user_name);
        View card = root.findViewById(R.id.sys_card);
        // Card layout: the plain text view and the card view are hidden and the span line is
        // shown.
        if (5 == model.getContentType()) {
            tvSysMsg.setVisibility(View.GONE);
            linSysMsg.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
            ChatSysCardModel sysCard = MessageHelper.message2SysCard(model.getContent());
            // If the content does not parse into a system card, the span line stays visible with
            // whatever text the recycled views already held.
            if (sysCard != null) {
                genSysSpanView(tvSysName, tvSysCardMsg, sysCard, model);
            }
        } else {
            tvSysMsg.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
            linSysMsg.setVisibility(View.GONE);
            tvSysMsg.setText(model.getContent());
        }
    }

    /**
     * Builds the system-card line: a clickable user name in one view and "title : content" in the
     * other. Only task, square and file card types yield a title. For any other type the title
     * stays null and neither view is changed.
     */
    private void genSysSpanView(TextView tvSysName, TextView tvSysMsg, final ChatSysCardModel sysCard, ChatMessageModel model) {
        int type = sysCard.getCardType();
        String title = null;
        String content = null;
        if (ChatSysCardModel.TYPE_TASK == type) {
            title = sysCard.getTask().getTitle();
            content = sysCard.getTask().getContent();
        } else if (ChatSysCardModel.TYPE_SQUARE == type) {
            title = sysCard.getSquare().getTitle();
            content = sysCard.getSquare().getContent();
        } else if (ChatSysCardModel.TYPE_FILE == type) {
            title = sysCard.getFile().getTitle();
            content = sysCard.getFile().getContent();
        }
        // An empty title means nothing is bound and tvSysName stays hidden.
        if (!TextUtils.isEmpty(title)) {
            tvSysName.setVisibility(View.VISIBLE);
            String userName = sysCard.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                // Pattern.quote makes the user name match literally even if it contains regex
                // characters. With userName "Ann" and title "Ann created a task", the title
                // becomes " created a task" and the line starts " created a task : ".
                title = title.replaceFirst(Pattern.quote(userName), "");
            }
            SpanBuilder builder = new SpanBuilder(title + " : ");
            SpanBuilder builder1 = new SpanBuilder("");
            // The name is inserted at index 0 of an empty builder, so the name view holds only the
            // clickable name.
            builder1.insertSpan(userName, 0, new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if(!Utils.isFastDoubleClick()){
                        String id = sysCard.getUserId();
                        Intent intent;
                        // The user's own id opens their own profile screen. Any other id opens the
                        // member detail screen with that id.
                        if (mUserId.equals(id)) {
                            intent = new Intent(context, MineDetailActivity.class);
                        } else {
                            intent = new Intent(context, MemberDetailActivity.class);
                            intent.putExtra("id", id);
                        }
                        context.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Grey name text without underline, so the span does not look like a standard
                    // link.
                    ds.setColor(Color.parseColor("#999999"));
                    ds.setUnderlineText(false);
                }

            });
            // A deleted card keeps its content as plain, non-clickable text. When the content is
            // empty, the clickable branch is used even for deleted cards.
            if (sysCard.isDeleted() && !TextUtils.isEmpty(content)) {
                builder.append(content);
            } else {
                builder.appendSpan(content, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(!Utils.isFastDoubleClick()){
                            Intent it = null;
                            // Only task and square types lead anywhere; a file system card builds
                            // no intent, and the tap does nothing.
                            switch (sysCard.getCardType()) {
                            case ChatSysCardModel.TYPE_TASK:
                                if (sysCard.getTask() != null) {
                                    it = new Intent(context, TaskDetailActivity.class);
                                    it.putExtra("id", sysCard.getTask().getId());
                                    it.putExtra("come_from", 1);
                                }
                                break;
                            case ChatSysCardModel.TYPE_SQUARE:
                                if (sysCard.getSquare() != null) {
                                    CardSquare square = sysCard.getSquare();
                                    if (square != null) {
                                        // The square theme type picks the screen: ACTIVITY opens
                                        // the activity detail, ARTICLE and ANNOUNMNT open the
                                        // article detail, SURVEY opens the vote screen, and any
                                        // other value falls back to the article detail.
                                        if ("ACTIVITY".equals(square.getSquareThemeType())) {
                                            it = new Intent(context, SquareDetailActivity.class);
                                        } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                                            // FindConstant fields are static, so these values stay
                                            // set after this tap for every later reader, not just
                                            // the screen started here.
                                            FindConstant.FROM_WHERE = 3;
                                            FindConstant.IS_ANNOUNCEMENT = false;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        } else if ("ANNOUNMNT".equals(square.getSquareThemeType())) {
                                            FindConstant.FROM_WHERE = 2;
                                            FindConstant.IS_ANNOUNCEMENT = true;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        } else if("SURVEY".equals(square.getSquareThemeType())){
                                            it = new Intent(context, VoteDisplayDetailActivity.class);
                                        }else {
                                            FindConstant.FROM_WHERE = 3;
                                            FindConstant.IS_ANNOUNCEMENT = false;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        }
                                        // Every square route gets the same extras: company id,
                                        // category, square id and the raw theme type string.
                                        if (it != null){
                                            it.putExtra("companyId", square.getCompanyId());
                                            it.putExtra("category", square.getSquareCategory());
                                            it.putExtra("squareId", square.getId());
                                            it.putExtra("type", square.getSquareThemeType());
                                        }
                                    }
                                }
                                break;
                            }
                            if (it != null)
                                context.startActivity(it);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#F98700"));
                        ds.setUnderlineText(false);
                    }
                });

            }

            // Both span views need SpanLinkMovementMethod, or the ClickableSpans would draw but
            // not respond to taps.
            tvSysName.setText(builder1);
            tvSysName.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());

            tvSysMsg.setText(builder);
            tvSysMsg.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
        }
    }

    /**
     * Shows the incoming bubble, binds its content through showMessage, then fills the sender
     * name, avatar and audio extras from the member record.
     */
    private void genReceiveMsg(int position, ChatViewHolder holder) {
        holder.viewFrom.setVisibility(View.VISIBLE);
        ChatMessageModel msg = getItem(position);
        showMessage(position, holder, true);
        String from = msg.getSenderId();
        MemberModel sender = getMember(from);
        // When the sender cannot be found in the map or the database, reset() hides the whole row,
        // including the bubble and listeners showMessage just set, so that message shows as an
        // empty row.
        if (sender == null) {
            holder.reset();
        } else {
            String avatarUri = sender.getThumbAvatar();
            holder.ivFromAvatar.setTag(sender);
            holder.tvFromName.setText(sender.getShowName());
            // The avatar view carries the MemberModel as its tag, which the shared click listener
            // reads to open the profile.
            ImageLoader.getInstance().displayImage(avatarUri, holder.ivFromAvatar, mOptions, imageLoadingListener);
            holder.ivFromAvatar.setOnClickListener(click);

            View audioRoot =  holder.viewFrom.findViewById(R.id.audio_root);
            audioRoot.setVisibility(View.GONE);
            ChatMessageModel model = getItem(position);
            // Content type 3 is audio. Only then does the row show the unread dot and the duration
            // label beside the bubble.
            if(3 == model.getContentType()){
                audioRoot.setVisibility(View.VISIBLE);
                View audioRed =  audioRoot.findViewById(R.id.audio_read);
                TextView show = (TextView) audioRoot.findViewById(R.id.show_audio);
                // A contentRead of 0 shows the red dot; any other value keeps its space but hides
                // it (INVISIBLE, not GONE).
                audioRed.setVisibility(model.getContentRead() == 0? View.VISIBLE:View.INVISIBLE);
                // A recorded length of 0 is shown as 1, so a clip of 0 seconds reads 1" and never
                // 0".
                int i = model.getSizeInfo() == 0? 1 :model.getSizeInfo();
                show.setVisibility(View.VISIBLE);
                show.setText(i+"\"");
            }
        }
    }
    /**
     * Shared avatar listener. It reads the tag as a MemberModel and ignores taps when the tag is
     * null. The user's own id opens their own profile screen and any other id opens member detail.
     */
    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MemberModel model = (MemberModel) v.getTag();
            if (model != null) {
                String senderId = model.getId();
                Intent intent;
                if (mUserId.equals(senderId)) {
                    intent = new Intent(context, MineDetailActivity.class);
                } else {
                    intent = new Intent(context, MemberDetailActivity.class);
                    intent.putExtra("id", senderId);
                }
                context.startActivity(intent);
            }
        }
    };

    /**
     * Avatar listener that swaps the bitmap Universal Image Loader just displayed for the drawable
     * ImageUtils.getTWSmallDrawable builds from it. The other callbacks do nothing, so
     * placeholders stay on failure or cancel.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView iv = ((ImageView) view);
            iv.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    /**
     * Looks in the in-memory map first and falls back to the member database on a miss, opening
     * and closing it around a single lookup. Hits from the database are written back into the same
     * map the caller passed in. Misses are not cached, so an unknown id queries the database on
     * every bind.
     */
    public MemberModel getMember(String id) {
        MemberModel member = mMemberMap.get(id);
        if (member == null) {
            MemberDBHelper memberDb = MemberDBHelper.getInstance();
            memberDb.openDatabase();
            member = memberDb.getMember(id);
            memberDb.closeDatabase();
            if (member != null) {
                mMemberMap.put(id, member);
            }
        }
        return member;
    }

    /**
     * Shows the outgoing bubble with the user's own avatar, binds content through showMessage, and
     * then sets the progress, resend and duration views from the message's send state.
     */
    private void genSendMsg(int position, ChatViewHolder holder) {
        holder.viewSend.setVisibility(View.VISIBLE);
        ChatMessageModel msg = getItem(position);
        showMessage(position, holder, false);
        // The avatar tag is the login model, and the shared avatar click listener reads it to
        // decide which profile to open.
        holder.ivSendAvatar.setTag(mLoginModel);
        ImageLoader.getInstance()
                .displayImage(mLoginModel.getThumbAvatar(), holder.ivSendAvatar, mOptions, imageLoadingListener);
        holder.ivSendAvatar.setOnClickListener(click);

        genSendProgressView(msg, holder);
        View send = holder.viewSend.findViewById(R.id.view_resend);
        int success = msg.getSendSuccess();

        TextView show = (TextView) holder.viewSend.findViewById(R.id.text_audio);
        show.setVisibility(View.GONE);
        // A send state of -1 shows the resend view, 0 hides it while sending is under way, and 1
        // hides it and shows the duration for audio. Any other value leaves the resend view as the
        // recycled row had it.
        switch (success) {
        case -1:
            send.setVisibility(View.VISIBLE);
            break;
        case 0:
        	send.setVisibility(View.GONE);
            break;
        case 1:
        	send.setVisibility(View.GONE);
            ChatMessageModel model = getItem(position);
            if(3 == model.getContentType()){
                show.setVisibility(View.VISIBLE);
                int i = model.getSizeInfo() == 0? 1 :model.getSizeInfo();
                show.setText(i+"\"");
            }
            break;
        }
    }

    /**
     * Image messages report progress on the image itself, keyed by message id, while other types
     * use the small spinner beside the bubble. For images the spinner is hidden outright.
     */
    private void genSendProgressView(ChatMessageModel msg, ChatViewHolder holder) {
        ProgressBar p = (ProgressBar) holder.viewSend.findViewById(R.id.progress_send);
        ShadowProgressFrescoImageView progressImageView = (ShadowProgressFrescoImageView) holder.viewSend.findViewById(R
                .id.send_img);
        int success = msg.getSendSuccess();
        if (msg.getContentType() == 2) {
            p.setVisibility(View.INVISIBLE);

            //设置进度
            progressImageView.setProgressEventKey(msg.getMessageId());
            // The progress shown is cleared on every bind, so a recycled view never carries
            // another message's upload progress.
            progressImageView.resetPregress();
            // Only state 0 keeps the progress overlay visible and bound to this message id. States
            // -1 and 1 hide it, clear the key and reset it.
            switch (success) {
                case -1:
                    progressImageView.setProgressVisible(false);
                    progressImageView.resetProgressEventKey();
                    progressImageView.resetPregress();
                    break;
                case 0:
                    progressImageView.setProgressVisible(true);
                    progressImageView.setProgressEventKey(msg.getMessageId());
                    break;
                case 1:
                    progressImageView.setProgressVisible(false);
                    progressImageView.resetProgressEventKey();
                    progressImageView.resetPregress();
                    break;
            }
        } else {
            // Non-image messages: the spinner is visible only while the send state is 0. States -1
            // and 1 make it INVISIBLE, so the layout does not shift.
            switch (success) {
                case -1:
                    p.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    p.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    p.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Long-press menu for image bubbles. The entries depend on whether the user sent the message
     * and whether sending finished, and the chosen entry is dispatched by string resource id, not
     * by list index.
     */
    private void injectImageLongClick(final int position, View viewRoot) {
        viewRoot.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String tag = (String) v.getTag();
            	ChatMessageModel model = getItem(position);
 		        boolean send = mUserId.equals(model.getSenderId());
 		        boolean sendOK = false;
 		        // sendOK holds only for the user's own message with send state 1. Other states of
 		        // the user's own message lose the save-to-group-file and recall entries.
 		        if(model.getSendSuccess()==1 && send){
 		        	sendOK = true;
 		        }
             int[] menuIds ;
             if(sendOK){
                 menuIds = new int[]{R.string.chat_msg_option_menu_groupfile,
                         R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall,R.string.chat_msg_option_menu_task};

             }else{
             	if(mUserId.equals(model.getSenderId())){
             		 menuIds = new int[]{R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_task};
             		
             	}else{
                 menuIds = new int[]{R.string.chat_msg_option_menu_groupfile,
                         R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall,R.string.chat_msg_option_menu_task};
             	}

             }
             String[] listItems = StringUtils.getResourceStrings(context, menuIds);
             final int[] resStrIds = menuIds;
             // resStrIds[which] turns the tapped row back into its string resource id, so
             // reordering a menu array does not change what each entry does.
             DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     switch (resStrIds[which]) {
                         case R.string.chat_msg_option_menu_recall:
                             doMessageRevoke(position);
                             break;
                         case R.string.chat_msg_option_menu_task:
                             doMessageImageTask(position);
                             break;
                         case R.string.chat_msg_option_menu_transpond:

                             Intent intent = new Intent(context, SendToActivity.class);
                             intent.setAction(Intent.ACTION_SEND);
                             // Forwarding hands the whole message model to the send-to screen as
                             // an ACTION_SEND intent, without a MIME type.
                             intent.putExtra("message",model);
                             context.startActivity(intent);
                             break;
                         case R.string.chat_msg_option_menu_delete:
                             doMessageDel(position);
                             break;
                         // The message is turned into an attachment and passed with its session id
                         // to the group picker, started for a result under request code 10029.
                         case R.string.chat_msg_option_menu_groupfile:
                             LogUtils.d("ZXY:"+model.toString());
                             Intent it = new Intent(context,TaskPickGroupActivity.class);
                             it.putExtra("model", MessageHelper.getMessageAttach(context, model));
                             it.putExtra("groupId", model.getSessionId());
                             context.startActivityForResult(it, 10029);
                             break;
                         default:
                             break;
                     }
                 }
             };
             // Returning true consumes the long press, so no click fires after the dialog opens.
             DialogUtils.createListDialog(context, -1, "图片", listItems, onClickListener).show();
             return true;
            }
        });
    }

    /**
     * Only content type 2 (image) starts task creation, passing the image URL under "imageUrl".
     * Other types do nothing.
     */
    private void doMessageImageTask(int position) {
        ChatMessageModel model = getItem(position);
        if (2 == model.getContentType()) {
            Intent intent = new Intent(context, TaskCreateActivity.class);
            intent.putExtra("imageUrl", MessageHelper.getMessageImageUrl(model, mUserId, true));
            intent.putExtra("come_from", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Long-press menu for text bubbles. The position comes from the view tag, so both the bubble
     * root and its text view must be tagged with the Integer position before this is attached.
     */
    private void injectTextLongClick(final View viewRoot) {
        viewRoot.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The cast needs an Integer tag. showMessage sets it on the text path, and a
                // non-Integer tag here would throw.
                final int pos = (Integer) v.getTag();
                final ChatMessageModel model = getItem(pos);
                String title = "文字";
                int[] menuIds ;
    	        boolean sendOK = false;
    	        if(model.getSendSuccess()==1 && mUserId.equals(model.getSenderId())){
    	        	sendOK = true;
    	        }
                // Recall is offered only for the user's own text that finished sending. Every
                // other case gets copy, forward, delete and task.
                if(sendOK){
                     menuIds = new int[]{R.string.chat_msg_option_menu_copy,R.string.chat_msg_option_menu_transpond
                             ,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall,R.string.chat_msg_option_menu_task};

                }else{
                      menuIds = new int[]{R.string.chat_msg_option_menu_copy,R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_task};
                }
                String[] listItems = StringUtils.getResourceStrings(context, menuIds);
                final int[] resStrIds = menuIds;
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (resStrIds[which]) {
                            case R.string.chat_msg_option_menu_copy:
                                // Copies the raw stored content, so any emoji or mention markup in
                                // the stored text is copied as it is, not as displayed.
                                ClipboardUtils.copy(context, model.getContent());
                                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                                break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(pos);
                                break;
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(pos);
                                break;
                            case R.string.chat_msg_option_menu_transpond:
                                // Text is forwarded as plain text under EXTRA_TEXT, unlike images
                                // and files, which pass the whole message model.
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, model.getContent());
                                context.startActivity(intent);
                                break;
                            case R.string.chat_msg_option_menu_task:
                                doMessageTask(pos);
                                break;
                            default:
                                break;
                        }
                    }

                };
                DialogUtils.createListDialog(context, -1, title, listItems, onClickListener).show();
                return true;
            }
        });
    }

    /**
     * Only content type 1 turns into a task. Emoji are removed, mention markup is run through
     * AtStringBuilder with the default handler, and the result goes to task creation as "desc".
     */
    private void doMessageTask(int pos) {
        ChatMessageModel model = getItem(pos);
        if (1 == model.getContentType()) {
            String content = EmojiManager.getInstance().removeEmoji(model.getContent());
            AtStringBuilder builder = new AtStringBuilder(content);
            // The default matching handler controls how @ mentions in the text are rewritten
            // before it becomes the task description.
            builder.addAtString(new DefaultAtStringMatchingHandler(context, 0));
            Intent intent = new Intent(context, TaskCreateActivity.class);
            intent.putExtra("desc", builder.toString());
            intent.putExtra("come_from", 1);
            context.startActivity(intent);
        }
    }
    private void doMessageDel(int pos) {}

    /**
     * Sends a recall request over the socket only for messages at most five minutes old. Older
     * ones get an explanatory dialog instead.
     */
    private void doMessageRevoke(int pos) {
        ChatMessageModel model = getItem(pos);
        if(model!=null){
            // checkMillTimeStamp turns the stored timestamp into milliseconds before comparing it
            // with System.currentTimeMillis().
            long time = TimeUtils.checkMillTimeStamp(model.getTimeStamp());
            // The age is compared as an absolute value, so a clock ahead of the server also
            // counts. A message sent 6 minutes ago gives 360000 > 300000 and is refused; at 4
            // minutes, 240000 passes.
            if (Math.abs(System.currentTimeMillis() - time) > FIVE_MINUTES) {
                DialogUtils.createNormalDialog(context, -1, null, "发送时间超过5分钟的消息，不能被撤回", "确定", null, null, null).show();
                return;
            }
            SocketHelper.sendRepealMessage(model);
        }
    }
    
    /**
     * Posts the media message to the favourites endpoint with the user's token. The payload type
     * follows the content type: audio sends VOICE with its length, video sends VIDEO with the
     * stored file id.
     */
    private void doCollectMessage(int position) {
        ChatMessageModel model = getItem(position);
        LogUtils.d("collect : "+ model.toString());
        String httpUrl = MessageHelper.getMessageHttpFileUrl(model);
        // The saved name is the current time in milliseconds plus the content's file extension. An
        // extension of "amr" at time 1000 gives "1000.amr".
        String fileName = System.currentTimeMillis() + "." + FileUtils.getFileExtension(model.getContent());
        LogUtils.d("filename" + fileName);
        if (model != null && XHttpHelper.checkHttp(context)) {
            XHttpParams params = new XHttpParamsWithToken(context);
            String url = URLList.getFullUrl("/rest/favourite/add.json");
            // For audio, audioTime is the recorded length as a string. For video, the same key is
            // sent as 0.
            if (3 == model.getContentType()) {
                params.put("type", "VOICE");
                params.put("audioTime", model.getSizeInfo() + "");
                params.put("fileName", fileName);	
            } else if (4 == model.getContentType()) {
                params.put("type", "VIDEO");
                params.put("audioTime", 0);
                params.put("imFileId",model.getContent());
                params.put("fileName",fileName);
                
            }
            params.put("url", httpUrl);
            // The toast appears only when XHttpHelper.checkError yields a payload. A failed check
            // or an error response shows no success message.
            XHttpClient.post(url, params, true, new XHttpHandler(context, false, context.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(context, responseBody);
                    if (null != payload) {

                        Toast.makeText(context, context.getResources().getString(R.string.collect_success),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Tapping an audio bubble marks it read and then toggles playback. Tapping the clip that is
     * playing stops it, and tapping any other clip starts it with a listener that animates the
     * given icon.
     */
    private void injectAudioClick(final int position, View viewRoot, final ImageView image , final boolean from) {
        viewRoot.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   final ChatMessageModel model = getItem(position);
                   // The read flag is set on the model, written through MessageHelper, and
                   // followed by a refresh, so the unread dot disappears at once.
                   if(model.getContentRead() == 0){
                       model.setContentRead(1);
                       MessageHelper.readMessageContentSync(context, model.getMessageId());
					notifyDataSetChanged();
                   }
                    // Comparing with isPlayingKey turns a second tap on the same clip into a stop.
                    if(model.getMessageId().equals(isPlayingKey)){
                        MessageHelper.stopPlayAudioMessage(context,isPlayingKey);
                    }else{
                        // The start callback stores the key and switches the icon to the incoming
                        // or outgoing animation by the from flag. The end callback clears the key
                        // and restores the static icon. Failure changes nothing.
                        onPlayerAudioEventLisenter playerListener =  new onPlayerAudioEventLisenter() {
                            @Override
                            public void onStartAudioPlayer(String key) {
                                isPlayingKey = key;
                                if(from){
                                    image.setImageResource(R.anim.audio_from_anim);
                                }else{
                                    image.setImageResource(R.anim.audio_send_anim);
                                }
                                AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
                                anim.start();
                            }

                            @Override
                            public void onEndAudioPlayer(String paramString) {
                                isPlayingKey = null;
                                if(from){
                                    image.setImageResource(R.drawable.ic_from_audio_normal);
                                }else{
                                    image.setImageResource(R.drawable.ic_send_audio_normal);
                                }
                            }

                            @Override
                            public void onFailAudioPlayer(String paramString){}
                        };
                        MessageHelper.playAudioMessage(context,model,model.getMessageId(),playerListener);
                    }
               }
           }
        );
    }
    /**
     * 长按卡片事件
     * @param viewRoot
     */
    private void injectCardLongClick(View viewRoot) {

        // Long-press menu for card bubbles. The card comes from the view tag and its position from
        // tag_pos_key, both set by genCardView. The dialog title names the card kind and stays
        // null for unknown types.
        viewRoot.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                
                // The position tag is unboxed before the null check, so it has to be present on
                // every view this listener is attached to.
                ChatCardModel model = (ChatCardModel) v.getTag();
                int pos = (Integer)v.getTag(R.id.tag_pos_key);
                if(model==null){
                    return true;
                }
                
                int type = model.getType();
                String title = null;
                switch (type) {
                case ChatCardModel.TYPE_MEMBER:
                    title = "个人名片";
                    break;
                case ChatCardModel.TYPE_GROUP:
                    title = "群组名片";
                    break;
                    
                case ChatCardModel.TYPE_TASK:
                    title = "任务";
                    break;
                case ChatCardModel.TYPE_SQUARE:
                    title = "发现";
                    break;
                case ChatCardModel.TYPE_LOCATION:
                    title = "位置";
                    break;
                case ChatCardModel.TYPE_WEBURL:
                    title = "链接";
                    break;
                    
                case ChatCardModel.TYPE_MIX:
                    title = "图片";
                    break;
                case ChatCardModel.TYPE_FILE:
                    title = "文件";
                    break;
                case ChatCardModel.TYPE_ACHIEVEMENT:
                    title = "记事";
                    break;
                default:
                    break;
                }
                //空任务不显示操作选项
                if(type == 2 && (model.getTask()==null  || TextUtils.isEmpty(model.getTask().getId()))){
                    // A task card with no task or an empty task id returns false, which leaves the
                    // long press unconsumed and shows no menu.
                    return false;
                }
 		        // sendOK, and with it the recall entry, requires the user's own message with send
 		        // state 1.
 		        ChatMessageModel msgModel = getItem(pos);
 		        boolean send = mUserId.equals(msgModel.getSenderId());
 		        boolean sendOK = false;
 		        if(msgModel.getSendSuccess()==1 && send){
 		        	sendOK = true;
 		        }
                int[] menuIds ;
                
                // Cards in system pattern offer only delete, whoever sent them.
                if(model.isSysPattern()){
                    menuIds= new int[]{R.string.chat_msg_option_menu_delete
                        };
               }else if(sendOK){
                    menuIds = new int[]{R.string.chat_msg_option_menu_transpond
                            ,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall};

                }else{
                    menuIds = new int[]{R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete};
                }
                
                String[] listItems = StringUtils.getResourceStrings(context, menuIds);
                final int[] resStrIds = menuIds;
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                   @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int res = resStrIds[which];
                        switch (res) {
                            case R.string.chat_msg_option_menu_transpond: {
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // Cards are forwarded as their JSON form with type 5, so the
                                // receiver can rebuild the card instead of showing raw text.
                                intent.putExtra(Intent.EXTRA_TEXT, model.toJsonString());
                                intent.putExtra("type", 5);
                                context.startActivity(intent);
                            } break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(pos);
                                break;
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(pos);
                                break;
                            default:
                                break;
                        }
                    }
                };
                DialogUtils.createListDialog(context, -1, title, listItems, onClickListener).show();
                return true;
            }
        });
    }
    
    /**
     * 点击卡片事件
     * @param view
     */
    private void injectCardClick(View view) {
        // Tap handler for card bubbles. It opens the screen matching the card type, or for file
        // cards asks the server whether the group file still exists.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastDoubleClick guards against a quick second tap launching the same screen
                // twice.
                if(!Utils.isFastDoubleClick()){
                    ChatCardModel card = (ChatCardModel) v.getTag();
                    int pos = (Integer)v.getTag(R.id.tag_pos_key);
                    if (card != null) {
                        Intent it = null;
                        switch (card.getType()) {
                            case ChatCardModel.TYPE_MEMBER:
                                if (card.getMember() != null) {
                                    it = new Intent(context, MemberDetailActivity.class);
                                    it.putExtra("id", card.getMember().getId());
                                }
                                break;
                            case ChatCardModel.TYPE_GROUP:
                                if (card.getGroup() != null) {
                                    it = new Intent(context, GroupSimpleDetailActivity.class);
                                    it.putExtra("id", card.getGroup().getId());
                                    it.putExtra("shareId", card.getGroup().getShareId());
                                }
                                break;
                            case ChatCardModel.TYPE_TASK:
                                // A task card opens only when it has a non-empty task id.
                                if (card.getTask() != null && !TextUtils.isEmpty(card.getTask().getId())) {
                                    it = new Intent(context, TaskDetailActivity.class);
                                    it.putExtra("id", card.getTask().getId());
                                    it.putExtra("come_from", 1);
                                }
                                break;
                            case ChatCardModel.TYPE_SQUARE:
                                if (card.getSquare() != null) {
                                    CardSquare square = card.getSquare();
                                    if (square != null) {
                                        if ("ACTIVITY".equals(square.getSquareThemeType())) {
                                            it = new Intent(context, SquareDetailActivity.class);
                                        } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                                            FindConstant.FROM_WHERE = 3;
                                            FindConstant.IS_ANNOUNCEMENT = false;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        } else if ("ANNOUNMNT".equals(square.getSquareThemeType())) {
                                            FindConstant.FROM_WHERE = 2;
                                            FindConstant.IS_ANNOUNCEMENT = true;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        } else if("SURVEY".equals(square.getSquareThemeType())){
                                            it = new Intent(context, VoteDisplayDetailActivity.class);
                                        }else {
                                            FindConstant.FROM_WHERE = 3;
                                            FindConstant.IS_ANNOUNCEMENT = false;
                                            it = new Intent(context, SquareDetailArticleActivity.class);
                                        }
                                        if (it != null){
                                            it.putExtra("companyId", square.getCompanyId());
                                            it.putExtra("category", square.getSquareCategory());
                                            it.putExtra("squareId", square.getId());
                                            it.putExtra("type", square.getSquareThemeType());
                                        }
                                    }
                                }
                                break;
                            case ChatCardModel.TYPE_LOCATION:
                                CardLocation location = card.getLocation();
                                if (location != null) {
                                    it = new Intent(context, MapLocationShowActivity.class);
                                    it.putExtra("location", location);
                                }
                                break;
                            case ChatCardModel.TYPE_WEBURL:
                                CardWebUrl webUrl = card.getWebUrl();
                                if (webUrl != null) {
                                    it = new Intent(context, CommonWebViewActivity.class);
                                    // The web card's URL is set as the intent data for the in-app
                                    // web view screen.
                                    it.setData(Uri.parse(webUrl.getUrl()));
                                }
                                break;
                            case ChatCardModel.TYPE_MIX:
                                CardMix mix = card.getMsg();
                                // Mixed cards open the big-image viewer only when their content
                                // type is image. The original and edge image URLs and the tapped
                                // view's size go to ConstantParams.
                                if(ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()){
                                    it= ConstantParams.getBigImageIntent(context,mix.getOriFodderImageUrl(),mix.getEdgeFodderImgUrl(),v.getWidth(),v.getHeight()
                                            );
                                }
                                break;
                            case ChatCardModel.TYPE_FILE:
                                if (card.getFile() != null) {
                                    CardFile cardFile = card.getFile();
                                    // The sender of the message at this position is needed to
                                    // build the collect model that the file lookup uses.
                                    String senderId = getItem(pos).getSenderId();
                                    getFileInfoByGroupActive(cardFile.genCollectModel(senderId));
                                }
                                break;
                            case ChatCardModel.TYPE_ACHIEVEMENT:
                            	if (card.getAchievement() != null) {
                            		it = new Intent(context,AchieveDetailActivity.class);
                            		it.putExtra("id",card.getAchievement().getId());
                            	}
                            	break;
                            default:
                                break;
                        }
                        // A card whose isDeleted is 1 builds an intent but never starts it. File
                        // cards skip this check because they start through the server lookup
                        // instead.
                        if (it!=null && 1 != card.getIsDeleted())
                            context.startActivity(it);
                    }
                }
            }
        });
    }

    /**
     * Long-press menu for attachment bubbles, using the CardAttachment tag genAttachCardView set.
     * Without that tag the press is still consumed but shows nothing.
     */
    private void injectAttachLongClick(View msgRoot, final int pos) {
        msgRoot.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                CardAttachment attach = (CardAttachment) v.getTag();
                if(attach!=null){
                    final String title = context.getString(R.string.msg_card_title_attachment);
                    final CardAttachment attachment=attach;
                    ChatMessageModel msgModel = getItem(pos);
                    boolean send = mUserId.equals(msgModel.getSenderId());
                	boolean sendOK = false;
                	if(msgModel.getSendSuccess()==1 && send){
                		sendOK = true;
                	}
                    int[] menuIds;
                    // When sendOK holds, or the sender is someone else, the menu offers save to
                    // group file, forward, delete and recall. The user's own message that has not
                    // finished sending gets only forward and delete.
                    if(sendOK){
                         menuIds = new int[]{R.string.chat_msg_option_menu_groupfile,R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall};

                    }else{
                    	if(mUserId.equals(msgModel.getSenderId())){
                    		 menuIds = new int[]{R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete};
                    	}else{
                        menuIds = new int[]{R.string.chat_msg_option_menu_groupfile,R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall};
                    	}
                    }
                    String[] listItems = StringUtils.getResourceStrings(context, menuIds);
                    final int[] resStrIds = menuIds;
                    final ChatMessageModel msgModelFinal = msgModel;
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (resStrIds[which]) {
                                case R.string.chat_msg_option_menu_recall:
                                    doMessageRevoke(pos);
                                    break;
                                case R.string.chat_msg_option_menu_transpond:

                                    Intent intent = new Intent(context, SendToActivity.class);
                                    intent.setAction(Intent.ACTION_SEND);
                                    ChatMessageModel model = getItem(pos);
                                    intent.putExtra("message",model);
                                    context.startActivity(intent);
                                    break;
                                case R.string.chat_msg_option_menu_delete:
                                    doMessageDel(pos);
                                    break;
                                case R.string.chat_msg_option_menu_groupfile:
                                    Intent it = new Intent(context,TaskPickGroupActivity.class);
                                    // Unlike the image menu, the group picker receives the tagged
                                    // attachment directly instead of rebuilding it from the
                                    // message.
                                    it.putExtra("model", attachment);
                                    it.putExtra("groupId", msgModelFinal.getSessionId());
                                    context.startActivityForResult(it, 10029);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    DialogUtils.createListDialog(context, -1, title, listItems, onClickListener).show();
                    return true;
                }
                // A long press is consumed even without a tag, so no click follows it.
                return true;
            }
        });
    }
    
    /**
     * Asks the server for a group file by id. If the server reports it exists, parses it and opens
     * the preview screen marked as coming from group activity; otherwise shows the deleted-file
     * dialog.
     */
    private void getFileInfoByGroupActive(CollectModel collectModel){
        if (XHttpHelper.checkHttp(context)) {
            XHttpParams params = new XHttpParamsWithToken(context);
            String url = URLList.getFullUrl("/rest/group/file/get-group-file-by-id.json");
            params.put("groupFileId", collectModel.getId());
            // The handler shows a loading message while the request runs; its onFinish only calls
            // up to the base class.
            XHttpClient.post(url, params, true, new XHttpHandler(context, true, context.getString(R.string.wait_load_ing), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(context, responseBody);
                    if (null != payload) {
                        boolean isFileExists;
                        try {
                            // getBoolean throws JSONException if groupFileExists is absent or not
                            // boolean, and the catch below then just prints the trace.
                            isFileExists = payload.getBoolean("groupFileExists");
                            if (isFileExists) {
                                String json = payload.getString("groupFile");
                                // Gson maps the groupFile JSON string onto GroupFileModel, whose
                                // genCollectModel produces what the preview screen expects.
                                GroupFileModel groupFile = new Gson().fromJson(json, GroupFileModel.class);
                                CollectModel collectModel = groupFile.genCollectModel();
                                Intent it = new Intent(context, CollectFilePreviewActivity.class);
                                it.putExtra("collect", collectModel);
                                it.putExtra("from", FindConstant.FROM_GROUPACTIVE);
                                context.startActivity(it);
                            }else {
                                fileExistsDialogShow();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }
    
    /**
     * Shows a one-button dialog saying the file has been deleted.
     */
    private void fileExistsDialogShow(){
        DialogUtils.createNormalDialog(context, 0, "提示", "该文件已删除", "确定", null, "", null).show();
        
    }
    /**
     * Tapping an attachment opens the file preview with the tag's collect model, marked as coming
     * from chat files. Quick second taps are ignored.
     */
    private void injectAttachClick(View msgRoot) {
        msgRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    CardAttachment attach = (CardAttachment) v.getTag();
                    if (attach != null) {
                        Intent it = new Intent(context, CollectFilePreviewActivity.class);
                          it.putExtra("collect", attach.getCollectModel());
                          it.putExtra("from", FindConstant.FROM_CHATFILE);
                        context.startActivity(it);
                    }
                }
            }
        });
    }
    /**
     * Tapping an image gathers every image in the list into a gallery and opens it at the tapped
     * image. bigUrls and smallUrls stay in step, one entry per message that has an image URL.
     */
    private void injectImageClick(final int position, View view) {
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> bigUrls = new ArrayList<String>();
                ArrayList<String> smallUrls = new ArrayList<String>();
                HashMap<String, ChatMessageModel> oriMap = new HashMap<String, ChatMessageModel>();
                HashMap<String, String> map = new HashMap<String, String>();
                // 80 dp converted to pixels is used as both thumbnail edges for the small gallery
                // URLs.
                int side = PxUtils.dip2px(context, 80);
                int intitPos = 0;
                for (int i = 0; i < chatModelList.size(); i++) {
                    ChatMessageModel model = chatModelList.get(i);
                    String u = MessageHelper.getMessageImageUrl(model, mUserId, true);
                    if (!TextUtils.isEmpty(u)) {
                        // Messages flagged imgOri 1 keep their URL as the large version and are
                        // recorded in oriMap. Others use the big-size variant MessageHelper
                        // derives from the URL.
                        if(1 == model.getImgOri()){
                            bigUrls.add(u);
                            oriMap.put(u, model);
                        }else{
                            bigUrls.add(MessageHelper.getMessageBitmapBigSizeUrl(u));
                        }
                        smallUrls.add(StringUtils.smallIMUrl(u, side, side));
                        // The start index counts images, not rows. With images at rows 1 and 3,
                        // tapping row 3 gives intitPos 1. If the tapped row has no image URL, the
                        // gallery opens at 0.
                        if(i == position){
                            intitPos = bigUrls.size()-1;
                        }
                        // Local file URLs are also mapped to the message's other image URL (the
                        // false flag), so the viewer can pair a local copy with it.
                        if(URLUtil.isFileUrl(u)){
                            map.put(u, MessageHelper.getMessageImageUrl(chatModelList.get(i), mUserId, false));
                        }
                    }
                }
                Intent intent = ConstantParams.getBigImageListIntentChat(context, bigUrls, smallUrls, map,oriMap, side, side,intitPos,
                        MessageHelper.getMessageAttach(context, getItem(position)));
                context.startActivity(intent);
                // zoom_in plays as the gallery opens, and the leaving screen has no animation.
                context.overridePendingTransition(R.anim.zoom_in, 0);
            }

        });
    }

    /**
     * Maps the content type to a view kind: 2 image, 3 audio, 4 video, 5 card, 6 attachment,
     * anything else text. The holder then shows only that container, and the matching branch binds
     * content and listeners for the incoming or outgoing side.
     */
    private void showMessage(int position, ChatViewHolder h, boolean from) {
        final ChatMessageModel m = getItem(position);
       
        String content = m.getContent();
        int msgType = ChatViewHolder.MSG_NONE;
        ChatCardModel card = null;

        if (m.getContentType() == 2) {
            msgType = ChatViewHolder.MSG_IMG;
        } else if (m.getContentType() == 3) {
            msgType = ChatViewHolder.MSG_AUDIO;
        } else if (m.getContentType() == 4) {
            msgType = ChatViewHolder.MSG_VIDEO;
        } else if (m.getContentType() == 5) {
            // 卡片消息可能会有新的样式
            card = MessageHelper.message2Card(content);
            // A card that fails to parse falls back to text with the version-not-supported string
            // instead of the raw content.
            if (card != null) {
                msgType = ChatViewHolder.MSG_CARD;
                // Card type 12 and mixed cards are shown as the same not-supported text, so they
                // get text menus instead of card handlers.
                if (12 == card.getType() || ChatCardModel.TYPE_MIX == card.getType()) {
                    msgType = ChatViewHolder.MSG_TEXT;
                    content = context.getResources().getString(R.string.chat_msg_version_not_support_hint);
                }
            } else {
                msgType = ChatViewHolder.MSG_TEXT;
                content = context.getResources().getString(R.string.chat_msg_version_not_support_hint);
            }
        } else if (m.getContentType() == 6) {
            msgType = ChatViewHolder.MSG_ATTACH;
        } else {
            msgType = ChatViewHolder.MSG_TEXT;

        }
        // setFromMsg must run before binding, because it hides every incoming container but the
        // one for msgType.
        if (from) {// 开始处理from
            h.setFromMsg(msgType);
            // The bubble selector is set on each bind because the image, video and several card
            // branches clear the background and padding on the shared root.
            h.viewFromMsgRoot.setBackgroundResource(R.drawable.view_chat_from_selector);
            switch (msgType) {
            case ChatViewHolder.MSG_TEXT:
                h.tvFromContent.setText(content);
                // The Integer position tag is what injectTextLongClick reads; the image and card
                // branches replace it with other tag types.
                h.viewFromMsgRoot.setTag(position);
                // MClickableLink adds its click handling to the text view after the content is
                // set.
                MClickableLink.getInstance().addClick(context, h.tvFromContent);
                h.tvFromContent.setTag(position);
                injectTextLongClick(h.tvFromContent);
                // The long press is attached to both the text and its bubble, so pressing text or
                // padding opens the same menu.
                injectTextLongClick(h.viewFromMsgRoot);
                // Explicit link data is fetched for this message, and the callback refreshes the
                // list so the row is redrawn once it arrives.
                MessageHelper.genExplicitLinkMessage(context, true, mUserId, m,
                        new MessageHelper.OnGetExplicitLinkDataListener() {

                            @Override
                            public void onGetData(String uuid, MessageBase model) {
                            	
                                notifyDataSetChanged();
            				}

                            });
                break;
            case ChatViewHolder.MSG_IMG:
                // Images drop the bubble background and padding so the picture fills the bubble.
                h.viewFromMsgRoot.setBackgroundResource(0);
                h.viewFromMsgRoot.setPadding(0, 0, 0, 0);
                String url = MessageHelper.getMessageImageUrl(m, mUserId, true);
                if (!TextUtils.isEmpty(url)) {
                    // 此处显示第一版， 即点击查看大图时，使用第二版
                    String urlStr = MessageHelper.getMessageBitmapThumbUrl(url);

                    LogUtils.d("load from image : " + urlStr);
                    // The first layout size comes from the width and height stored on the message,
                    // so the row has a size before the picture loads.
                    final BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(),m.getImgHeight());
                    LogUtils.d("show from image size : " + size.toString());
                    h.ivFromImg.getLayoutParams().height = size.getHeight();
                    h.ivFromImg.getLayoutParams().width = size.getWidth();
                    h.ivFromImg.requestLayout();

                    // The decode is resized to the thumbnail size, which limits the memory each
                    // list image takes.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urlStr))
                            .setResizeOptions(new ResizeOptions(size.getWidth(), size.getHeight())).build();
                    DraweeController draweeController = Fresco
                            .newDraweeControllerBuilder()
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                // Once the image is set, the view is resized from the decoded
                                // picture's real size, which corrects stored dimensions that were
                                // missing or wrong.
                                @Override
                                public void onFinalImageSet(
                                        String id,
                                        ImageInfo imageInfo,
                                        Animatable animatable) {
                                    BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context,
                                            imageInfo.getWidth(), imageInfo.getHeight());
                                    if (h.ivFromImg != null) {
                                        ViewGroup.LayoutParams params = h.ivFromImg.getLayoutParams();
                                        params.width = size.getWidth();
                                        params.height = size.getHeight();
                                        h.ivFromImg.requestLayout();
                                    }
                                }
                            })
                            .setImageRequest(request)
                            .setOldController(h.ivFromImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    // setOldController above lets Fresco reuse the recycled view's controller.
                    h.ivFromImg.setController(draweeController);
                    
                    // The image bubble is tagged with its URL string.
                    h.viewFromMsgRoot.setTag(url.toString());
                    injectImageClick(position, h.viewFromMsgRoot);
                    injectImageLongClick(position, h.viewFromMsgRoot);
                }
                break;
            case ChatViewHolder.MSG_CARD:
                // Card and attachment kinds both draw into the fromCard container, and genCardView
                // sets tags and listeners on the bubble root.
                genCardView(h.fromCard, h.viewFromMsgRoot, card, true, position);
                break;
            case ChatViewHolder.MSG_AUDIO:
            	ImageView image = (ImageView) h.fromAudio.findViewById(R.id.from_audio_icon);
            	int size = m.getSizeInfo();
            	size = size == 0 ? 1 : size;
            	// Width = icon width + 10 dp per second + 30 dp, capped at 150 dp, with 0 seconds
            	// counted as 1. With a 20 dp icon, 5 seconds gives 100 dp and 15 seconds gives 200
            	// dp, capped to 150.
            	int width = image.getLayoutParams().width  +  PxUtils.dip2px(context, 10) * size +  PxUtils.dip2px(context, 30);
            	int max = PxUtils.dip2px(context, 150);
            	if(width>max){
            		width = max;
            	}
            	h.fromAudio.getLayoutParams().width = width;
            	h.fromAudio.requestLayout();
            	
            	// A recycled row for the clip still playing restarts the animation, so the
            	// playback state survives scrolling.
            	if(m.getMessageId().equals(isPlayingKey)){
	           		image.setImageResource(R.anim.audio_from_anim);
	           		AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
	        		anim.start();
            	}else{
            		image.setImageResource(R.drawable.ic_from_audio_normal);
            	}
               injectAudioClick(position, h.viewFromMsgRoot,image,true);
               injectAudioLongClick(position,h.viewFromMsgRoot);
                break;
            case ChatViewHolder.MSG_ATTACH:
                // Attachments reuse the card container, and genAttachCardView shows only the
                // attachment view in it.
                genAttachCardView(h.fromCard, h.viewFromMsgRoot, position);
                break;
            case ChatViewHolder.MSG_VIDEO:
            	 // Video bubbles also drop background and padding, and are sized from the stored
            	 // dimensions until the thumbnail loads.
            	 h.viewFromMsgRoot.setBackgroundResource(0);
                 h.viewFromMsgRoot.setPadding(0, 0, 0, 0);
                 ImageView videoView =  (ImageView) h.fromVideo.findViewById(R.id.from_video);
            		BitmapSize sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight());

                   videoView.getLayoutParams().height = sizeVideo.getHeight();
                   videoView.getLayoutParams().width = sizeVideo.getWidth();
                   videoView.requestLayout();
                   // The thumbnail URL comes from the video message, and the load callback resizes
                   // the view to the real bitmap and sets it.
                   String thumbUrl = MessageHelper.getVideoFileThumbUrl(m, mUserId, true);
                   ImageLoader.getInstance().displayImage(thumbUrl, videoView, mVideoOptions, new ImageLoadingListener() {
            		    @Override
            		    public void onLoadingStarted(String imageUri, View view) {
            		    }

            		    @Override
            		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            		    }

            		    @Override
            		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            		            BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, loadedImage);
                                if (videoView != null) {
                                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                                    params.width = size.getWidth();
                                    params.height = size.getHeight();
                                    videoView.setImageBitmap(loadedImage);
                                    videoView.requestLayout();
                                }
                          
            		    }

            		    @Override
            		    public void onLoadingCancelled(String imageUri, View view) {
            		    }
            		});
                   // Tapping plays the video; a long press opens the video menu.
                   injectVideoClick(position,h.viewFromMsgRoot);
                   injectVideoLongClick(position,h.viewFromMsgRoot);
            	break;
            }
            
        } else {// 开始处理send
            // Outgoing side: same kinds as incoming, but the bubble selector and the containers
            // belong to the send layout.
            h.setSendMsg(msgType);
            h.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_selector);
            switch (msgType) {
            case ChatViewHolder.MSG_TEXT:
                h.tvSendContent.setText(content);
                h.viewSendMsgRoot.setTag(position);
                // Outgoing text gets the same click handling and long-press menus, but no
                // explicit-link lookup.
                MClickableLink.getInstance().addClick(context, h.tvSendContent);
                h.tvSendContent.setTag(position);
                injectTextLongClick(h.tvSendContent);
                injectTextLongClick(h.viewSendMsgRoot);
                break;
            case ChatViewHolder.MSG_IMG:
                h.viewSendMsgRoot.setBackgroundResource(0);
                h.viewSendMsgRoot.setPadding(0, 0, 0, 0);
                String url = MessageHelper.getMessageImageUrl(m, mUserId, true);
                // The thumbnail URL is derived from the full image URL the same way as for
                // incoming images.
                String showUrl = MessageHelper.getMessageBitmapThumbUrl(url);
                BitmapSize sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(),m.getImgHeight());
                
                if (!URLUtil.isNetworkUrl(url)) {
                    BitmapSize oSize = BitmapUtils.picFineSize(url.replace("file://", ""));
                    if (null != oSize) {
                        sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, oSize.getWidth(), oSize.getHeight());
                    }
                }

                final ShadowProgressFrescoImageView iv = (ShadowProgressFrescoImageView) h.sendImg.findViewById(R.id.send_img);
                LogUtils.d("load send image : " + showUrl);

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = sendSize.getWidth();
                layoutParams.height = sendSize.getHeight();
                iv.requestLayout();

                ImageRequest request_send = ImageRequestBuilder.newBuilderWithSource(Uri.parse(showUrl))
                        .setResizeOptions(new ResizeOptions(sendSize.getWidth(), sendSize.getHeight()))
                        .build();
                DraweeController draweeController_send = Fresco
                        .newDraweeControllerBuilder()
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    ImageInfo imageInfo,
                                    Animatable animatable) {
                                // Local files rotated 90 or 270 degrees have width and height
                                // swapped before sizing. A 4000x3000 photo rotated 90 degrees is
                                // laid out as 3000 wide by 4000 tall.
                                boolean isDegree = false;
                                if (URLUtil.isFileUrl(showUrl)) {//针对本地路径的图片
                                    int degree = PhotoUtils.readPictureDegree(showUrl);
                                    if (degree == 90 || degree == 270)
                                        isDegree = true;
                                }

                                BitmapSize size = isDegree ? MessageHelper.getMessageBitmapThumbnailSize(context,
                                        imageInfo.getHeight(), imageInfo.getWidth()) : MessageHelper.getMessageBitmapThumbnailSize(context,
                                        imageInfo.getWidth(), imageInfo.getHeight());
                                if (iv != null) {
                                    ViewGroup.LayoutParams params = iv.getLayoutParams();
                                    params.width = size.getWidth();
                                    params.height = size.getHeight();
                                    iv.requestLayout();
                                }

                            }
                        })
                        .setImageRequest(request_send)
                        .setAutoPlayAnimations(true)
                        .build();
                iv.setController(draweeController_send);
                
                // The outgoing image bubble is tagged with its URL string, like the incoming one.
                h.viewSendMsgRoot.setTag(url.toString());
                injectImageClick(position, h.viewSendMsgRoot);
                injectImageLongClick(position, h.viewSendMsgRoot);
                break;
            case ChatViewHolder.MSG_CARD:
                genCardView(h.sendCard, h.viewSendMsgRoot, card, false, position);
                break;
            case ChatViewHolder.MSG_AUDIO:
                ImageView image = (ImageView) h.sendAudio.findViewById(R.id.send_audio_icon);
                // Same width rule as incoming audio: icon + 10 dp per second + 30 dp, at most 150
                // dp.
                int size1 = m.getSizeInfo();
                size1 = size1 == 0 ? 1 : size1;
                int width1 = image.getLayoutParams().width  +  PxUtils.dip2px(context, 10) * size1 +  PxUtils.dip2px(context, 30);
                int max = PxUtils.dip2px(context, 150);
                if(width1>max){
                    width1 = max;
                }
                h.sendAudio.getLayoutParams().width = width1;
                h.sendAudio.requestLayout();
                if(m.getMessageId().equals(isPlayingKey)){
                	image.setImageResource(R.anim.audio_send_anim);
                	AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
                   anim.start();
                }else{
               	 image.setImageResource(R.drawable.ic_send_audio_normal);
                }
                injectAudioClick(position, h.viewSendMsgRoot,image,false);
                injectAudioLongClick(position,h.viewSendMsgRoot);
                break;

            case ChatViewHolder.MSG_ATTACH:
                // Outgoing attachments swap the plain bubble selector for the card selector after
                // it was set above.
                h.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_card_selector);
                genAttachCardView(h.sendCard, h.viewSendMsgRoot, position);
                break;
            case ChatViewHolder.MSG_VIDEO:
              h.viewSendMsgRoot.setBackgroundResource(0);
              h.viewSendMsgRoot.setPadding(0, 0, 0, 0);
              ImageView videoView =  (ImageView) h.sendVideo.findViewById(R.id.send_video); 
              // The local url variable from the image branch is reused here; it now holds the
              // video thumbnail URL.
              url = MessageHelper.getVideoFileThumbUrl(m, mUserId, true);
              BitmapSize sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight());
              // Local thumbnails are measured from disk as for images, and otherwise the stored
              // dimensions are used.
              if (!URLUtil.isNetworkUrl(url)) {
                  BitmapSize oSize = BitmapUtils.picFineSize(url.replace("file://", ""));
                  if (null != oSize) {
                      sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, oSize.getWidth(), oSize.getHeight());
                  }
              }
              LogUtils.d("show from image size : " + sizeVideo.toString());
              
              videoView.getLayoutParams().height = sizeVideo.getHeight();
              videoView.getLayoutParams().width = sizeVideo.getWidth();
              videoView.requestLayout();
              
              ImageLoader.getInstance().displayImage(url, videoView, mVideoOptions, new ImageLoadingListener() {
     		    @Override
     		    public void onLoadingStarted(String imageUri, View view) {
     		    }

     		    @Override
     		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
     		    }
     		    @Override
     		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
     		            BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, loadedImage);
                         if (videoView != null) {
                             ViewGroup.LayoutParams params = videoView.getLayoutParams();
                             params.width = size.getWidth();
                             params.height = size.getHeight();
                             videoView.setImageBitmap(loadedImage);
                             videoView.requestLayout();
                         }
     		    }

     		    @Override
     		    public void onLoadingCancelled(String imageUri, View view) {
     		    }
     		});
     		injectVideoClick(position,h.viewSendMsgRoot);
			injectVideoLongClick(position,h.viewSendMsgRoot);
            	break;
            }
        }
    }

	/**
	 * Long-press menu for video bubbles. The user's own finished video adds recall to forward and
	 * delete, and every other case offers forward and delete.
	 */
	private void injectVideoLongClick(final int position, View viewSendMsgRoot) {
		viewSendMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final ChatMessageModel model = getItem(position);
				String[] listItems = null;
				boolean send = mUserId.equals(model.getSenderId());
				boolean sendOK = false;
				if(model.getSendSuccess()==1 && send){
					sendOK = true;
				}
				
				int[] menuIds ;
				if(sendOK){
					menuIds = new int[]{R.string.chat_msg_option_menu_transpond
							,R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_recall};
				}else{
					if(send){
						menuIds = new int[]{R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete};
		
					}else{
						menuIds = new int[]{R.string.chat_msg_option_menu_transpond,R.string.chat_msg_option_menu_delete};
					}
				}			
				
				listItems = StringUtils.getResourceStrings(context, menuIds);
				final int[] resStrIds = menuIds;
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (resStrIds[which]) {
						case R.string.chat_msg_option_menu_transpond:

							Intent intent = new Intent(context, SendToActivity.class);
							intent.setAction(Intent.ACTION_SEND);
							ChatMessageModel model = getItem(position);
							intent.putExtra("message",model);
							context.startActivity(intent);
							break;
						case R.string.chat_msg_option_menu_recall:
							doMessageRevoke(position);
							break;
						// Collect is handled here, but only the entries in menuIds reach this
						// switch, since resStrIds holds exactly those ids.
						case R.string.chat_msg_option_menu_collect:
							doCollectMessage(position);
							break;
						case R.string.chat_msg_option_menu_delete:
							doMessageDel(position);
							break;
						default:
							break;
						}
					}
				};
				// The dialog title is the fixed short-video label.
				DialogUtils.createListDialog(context, -1, "小视频", listItems, onClickListener).show();
				return true;
			}
		});
	}

	/**
	 * Opens the video preview with a VideoFileModel built from the message and the user id,
	 * passing from 1 and isSendOk true, with a zoom-in transition.
	 */
	private void injectVideoClick(final int position, View viewSendMsgRoot) {
		viewSendMsgRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChatMessageModel model = getItem(position);
				Intent intent = new Intent(context,VideoPreviewActivity.class);
				 VideoFileModel videoFileModel = new VideoFileModel(model,mUserId);
				 intent.putExtra("model", videoFileModel); 
				 intent.putExtra("from", 1);
				 intent.putExtra("isSendOk",true);
				 context.startActivity(intent);
				 context.overridePendingTransition(R.anim.zoom_in, 0);
			}
		});
	}

	/**
	 * Long-press menu for audio bubbles. Unlike the other menus it dispatches on the row index, so
	 * each list relies on its fixed order: 0 delete, 1 collect, 2 forward, 3 recall.
	 */
	private void injectAudioLongClick(final int position,View viewFromMsgRoot) {
		
		viewFromMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final ChatMessageModel model = getItem(position);
				String[] listItems = null;
				boolean send = mUserId.equals(model.getSenderId());
				boolean sendOK = false;
				if(model.getSendSuccess()==1 && send){
					sendOK = true;
				}
				// The user's own finished clip gets all four entries. The user's own unfinished
				// clip gets only delete. Clips from others get delete, collect and forward.
				if(sendOK){
					listItems = new String[] {"删除","收藏","转发","撤回"};
				}else{
					if(send){
					listItems = new String[] {"删除"};
					}else{
						listItems = new String[] {"删除","收藏","转发"};
					}
				}
		        DialogUtils.createListDialog(context, -1, "语音", listItems,  new DialogInterface.OnClickListener()  {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Because the shorter lists are prefixes of the full order, index 0 is
						// delete in every variant and index 1 is collect wherever it appears.
						switch (which) {
						case 0:
							doMessageDel(position);
							break;
						case 1:
							doCollectMessage(position);
							break;
						case 2:
							Intent intent = new Intent(context, SendToActivity.class);
							intent.setAction(Intent.ACTION_SEND);
							ChatMessageModel model = getItem(position);
							intent.putExtra("message",model);
							context.startActivity(intent);
							break;
						case 3:
							doMessageRevoke(position);
							break;
						default:
							break;
						}
					}
				}).show();
		        return true;
			}
		});
	}

	/**
	 * Shows only the attachment view inside the card container and fills its icon and name from
	 * the attachment MessageHelper builds for this row.
	 */
	private void genAttachCardView(View cardRoot, View msgRoot, int pos) {
        View cardMember = cardRoot.findViewById(R.id.card_member);
        View cardGroup = cardRoot.findViewById(R.id.card_group);
        View cardTask = cardRoot.findViewById(R.id.card_task);
        View cardSquare = cardRoot.findViewById(R.id.card_square);
        View cardLocation = cardRoot.findViewById(R.id.card_location);
        View cardAttachment = cardRoot.findViewById(R.id.card_attachment);
        View cardMix = cardRoot.findViewById(R.id.card_mix);

        cardMember.setVisibility(View.GONE);
        cardGroup.setVisibility(View.GONE);
        cardTask.setVisibility(View.GONE);
        cardSquare.setVisibility(View.GONE);
        cardLocation.setVisibility(View.GONE);
        cardMix.setVisibility(View.GONE);
        // The attachment view is made visible before the lookup, so a null attachment leaves an
        // empty view with the recycled icon and name.
        cardAttachment.setVisibility(View.VISIBLE);

        CardAttachment attach = MessageHelper.getMessageAttach(context, chatModelList.get(pos));
        if (attach != null) {
            cardAttachment.setVisibility(View.VISIBLE);
            ((ImageView) cardAttachment.findViewById(R.id.card_img)).setImageResource(attach.getImgRes());
            ((TextView) cardAttachment.findViewById(R.id.card_content)).setText(attach.getName());
            // The CardAttachment tag is what the attachment click and long-press listeners read.
            msgRoot.setTag(attach);
            injectAttachClick(msgRoot);
            injectAttachLongClick(msgRoot, pos);
        }
    }

    /**
     * Fills a system card with an operator name that opens a profile, a title, content and
     * thumbnail, and a tap that opens the task or square behind it.
     */
    private void genSysCardView(View cardRoot, final ChatSysCardModel card, ChatMessageModel m) {
        ImageView cardImg = (ImageView) cardRoot.findViewById(R.id.card_img);
        TextView optName = (TextView) cardRoot.findViewById(R.id.optName);
        optName.setText(card.getUserName());
        // The user id rides on the name view's tag; empty ids make the name tap do nothing.
        optName.setTag(card.getUserId());
        optName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
                if (!TextUtils.isEmpty(id)) {
                    if (mUserId.equals(id)) {
                        context.startActivity(new Intent(context, MineDetailActivity.class));
                    } else {
                        Intent it = new Intent(context, MemberDetailActivity.class);
                        it.putExtra("id", id);
                        context.startActivity(it);
                    }
                }
            }
        });

        TextView option = (TextView) cardRoot.findViewById(R.id.option);
        TextView content = (TextView) cardRoot.findViewById(R.id.card_content);
        String url = null;
        switch (card.getCardType()) {
        case ChatSysCardModel.TYPE_TASK:
            CardTask task = card.getTask();
            if (task != null) {
                option.setText(task.getTitle());
                content.setText(task.getContent());
                url = task.getThumbImgUrl();
            }
            break;
        case ChatSysCardModel.TYPE_SQUARE:
            CardSquare square = card.getSquare();
            if (square != null) {
                option.setText(square.getTitle());
                content.setText(square.getContent());
                url = square.getThumbImgUrl();
            }
            break;
        default:
            break;
        }
        // For card types other than task or square the URL stays null, and the loader shows the
        // empty-URI placeholder from mOptions.
        ImageLoader.getInstance().displayImage(url, cardImg, mOptions);

        // The whole card is tagged with its model so the tap handler below reads the card from the
        // view and not from the method's variable.
        cardRoot.setTag(card);
        cardRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSysCardModel card = (ChatSysCardModel) v.getTag();
                Intent it = null;
                switch (card.getCardType()) {
                case ChatSysCardModel.TYPE_TASK:
                    if (card.getTask() != null) {
                        it = new Intent(context, TaskDetailActivity.class);
                        it.putExtra("id", card.getTask().getId());
                        it.putExtra("come_from", 1);
                    }
                    break;
                case ChatSysCardModel.TYPE_SQUARE:
                    CardSquare square = card.getSquare();
                    if (square != null) {
                        if ("ACTIVITY".equals(square.getSquareThemeType())) {
                            it = new Intent(context, SquareDetailActivity.class);
                        } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                            FindConstant.FROM_WHERE = 3;
                            FindConstant.IS_ANNOUNCEMENT = false;
                            it = new Intent(context, SquareDetailArticleActivity.class);
                        } else if ("ANNOUNMNT".equals(square.getSquareThemeType())) {
                            // Here announcements open the notice screen, while genSysSpanView and
                            // injectCardClick send announcements to the article screen.
                            FindConstant.FROM_WHERE = 2;
                            FindConstant.IS_ANNOUNCEMENT = true;
                            it = new Intent(context, SquareDetailNoticeActivity.class);
                        } else if("SURVEY".equals(square.getSquareThemeType())){
                            it = new Intent(context, VoteDisplayDetailActivity.class);
                        } else {
                            FindConstant.FROM_WHERE = 3;
                            FindConstant.IS_ANNOUNCEMENT = false;
                            it = new Intent(context, SquareDetailArticleActivity.class);
                        }
                        if (it != null) {
                            it.putExtra("companyId", square.getCompanyId());
                            it.putExtra("category", square.getSquareCategory());
                            it.putExtra("squareId", square.getId());
                            it.putExtra("type", square.getSquareThemeType());
                        }
                    }
                    break;
                default:
                    break;
                }
                if (it != null)
                    context.startActivity(it);
            }
        });
    }

    /**
     * Hides every card sub-view, then shows and fills the one for the card type, tags the bubble
     * root with the card and position, and attaches the card tap and long-press handlers.
     */
    private void genCardView(final View cardRoot, final View msgRoot, ChatCardModel card, boolean from, int pos) {
        View cardMember = cardRoot.findViewById(R.id.card_member);
        View cardGroup = cardRoot.findViewById(R.id.card_group);
        View cardTask = cardRoot.findViewById(R.id.card_task);
        View cardSquare = cardRoot.findViewById(R.id.card_square);
        View cardLocation = cardRoot.findViewById(R.id.card_location);
        View cardAttachment = cardRoot.findViewById(R.id.card_attachment);
        View cardMix = cardRoot.findViewById(R.id.card_mix);
        // cardFile looks up the same card_task view as cardTask, so file and task cards share one
        // layout.
        View cardFile= cardRoot.findViewById(R.id.card_task);

        cardMember.setVisibility(View.GONE);
        cardGroup.setVisibility(View.GONE);
        cardTask.setVisibility(View.GONE);
        cardSquare.setVisibility(View.GONE);
        cardLocation.setVisibility(View.GONE);
        cardAttachment.setVisibility(View.GONE);
        cardMix.setVisibility(View.GONE);
        cardFile.setVisibility(View.GONE);

        // Card types with a missing payload show nothing in the container but still get tags and
        // listeners below.
        int cType = card.getType();
        View rightView = null;
        switch (cType) {
        case ChatCardModel.TYPE_MEMBER:
            CardMember member = card.getMember();
            if (member != null) {
                cardMember.setVisibility(View.VISIBLE);
                // Most card kinds clear the bubble background and padding so the card's own frame
                // is the visible edge.
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardMember.findViewById(R.id.card_img);
                ((TextView) cardMember.findViewById(R.id.card_name)).setText(member.getName());
                ((TextView) cardMember.findViewById(R.id.card_sign)).setText(member.getSign());
                ImageLoader.getInstance().displayImage(member.getThumbImgUrl(), cardImg, mOptions);
            }

            break;
        case ChatCardModel.TYPE_GROUP:
            CardGroup group = card.getGroup();
            if (group != null) {
                cardGroup.setVisibility(View.VISIBLE);
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardGroup.findViewById(R.id.card_img);
                ((TextView) cardGroup.findViewById(R.id.card_name)).setText(group.getName());
                ((TextView) cardGroup.findViewById(R.id.card_name_tip)).setText(""+group.getGroupMemberNum());
                ImageLoader.getInstance().displayImage(group.getThumbImageUrl(), cardImg, mOptions);
            }
            break;
        case ChatCardModel.TYPE_TASK:
            CardTask task = card.getTask();
            if (task != null) {
                cardTask.setVisibility(View.VISIBLE);
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardTask.findViewById(R.id.card_img);
                ((TextView) cardTask.findViewById(R.id.card_title)).setText(task.getTitle());
                ((TextView) cardTask.findViewById(R.id.card_content)).setText(task.getContent());
                // rightView is the card's right-side element that is hidden for deleted cards
                // further down.
                rightView = cardTask.findViewById(R.id.right);
                ImageLoader.getInstance().displayImage(task.getThumbImgUrl(), cardImg, mOptions);
            }

            break;
        case ChatCardModel.TYPE_SQUARE:
            CardSquare square = card.getSquare();
            if (square != null) {
                cardSquare.setVisibility(View.VISIBLE);
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardSquare.findViewById(R.id.card_img);
                ((TextView) cardSquare.findViewById(R.id.card_title)).setText(square.getTitle());
                // A square card with empty content shows a placeholder string instead of a blank
                // line.
                String s = TextUtils.isEmpty(square.getContent()) ? context.getString(R.string.msg_card_square_no_content)
                        : square.getContent();
                ((TextView) cardSquare.findViewById(R.id.card_content)).setText(s);
                rightView = cardSquare.findViewById(R.id.right);
                ImageLoader.getInstance().displayImage(square.getThumbImgUrl(), cardImg, mOptions);
            }
            break;
        case ChatCardModel.TYPE_LOCATION:
            CardLocation location = card.getLocation();
            if (location != null) {
                // Location cards keep the bubble background and padding, unlike most other kinds.
                cardLocation.setVisibility(View.VISIBLE);

                ImageView cardImg = (ImageView) cardLocation.findViewById(R.id.card_img);
                ((TextView) cardLocation.findViewById(R.id.card_name)).setText(location.getLocationName());
                // The thumbnail is a static map image for the location's latitude, longitude and
                // zoom, requested at 200x120 dp.
                String staticMapUrl = AMapUtil.getStaticMapUrl(location.getLatitude(), location.getLongitude(),
                        PxUtils.dip2px(context, 200), PxUtils.dip2px(context, 120), location.getZoom());
                ImageLoader.getInstance().displayImage(staticMapUrl, cardImg, mOptions);
            }
            break;
        case ChatCardModel.TYPE_WEBURL:
            CardWebUrl webUrl = card.getWebUrl();
            if (webUrl != null) {
                // Web links reuse the square layout, with a fixed link title and the page title as
                // content.
                String title = context.getString(R.string.chat_msg_card_link_title);
                cardSquare.setVisibility(View.VISIBLE);
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardSquare.findViewById(R.id.card_img);
                ((TextView) cardSquare.findViewById(R.id.card_title)).setText(title);
                ((TextView) cardSquare.findViewById(R.id.card_content)).setText(webUrl.getTitle());
                ImageLoader.getInstance().displayImage(webUrl.getThumbImgUrl(), cardImg, mOptions);
            }
            break;
        case ChatCardModel.TYPE_MIX:
            CardMix mix = card.getMsg();
            // Mixed cards show only when they carry a payload and their content type is image,
            // with the picture capped at 120 dp on each side.
            if(mix !=null&& ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()){
                cardMix.setVisibility(View.VISIBLE);
                ImageView cardImg = (ImageView) cardMix.findViewById(R.id.mix_img);
                cardImg.setMaxHeight(PxUtils.dip2px(context, 120));
                cardImg.setMaxWidth(PxUtils.dip2px(context, 120));
                String imgeUrl = card.getMsg().getEdgeFodderImgUrl();
                ImageLoader.getInstance().displayImage(imgeUrl, cardImg, mOptions);
            }
            
            break;
        case ChatCardModel.TYPE_FILE:
            CardFile file = card.getFile();
            if (file != null) {
                cardFile.setVisibility(View.VISIBLE);
                msgRoot.setBackgroundResource(0);
                msgRoot.setPadding(0, 0, 0, 0);

                ImageView cardImg = (ImageView) cardFile.findViewById(R.id.card_img);
                ((TextView) cardFile.findViewById(R.id.card_title)).setText(file.getTitle());
                ((TextView) cardFile.findViewById(R.id.card_content)).setText(file.getContent());
                rightView = cardFile.findViewById(R.id.right);
                ImageLoader.getInstance().displayImage(file.getImgUrl(), cardImg, mOptions);
            }

            break;
        case ChatCardModel.TYPE_ACHIEVEMENT:
        	CardAchievement achievement = card.getAchievement();
        	if (achievement!=null) {
        		// Achievement cards reuse the task layout for title, content and thumbnail.
        		cardTask.setVisibility(View.VISIBLE);
        		msgRoot.setBackgroundResource(0);
        		msgRoot.setPadding(0, 0, 0, 0);
        		
        		ImageView cardImg = (ImageView) cardTask.findViewById(R.id.card_img);
        		((TextView) cardTask.findViewById(R.id.card_title)).setText(achievement.getTitle());
        		((TextView) cardTask.findViewById(R.id.card_content)).setText(achievement.getContent());
        		rightView = cardTask.findViewById(R.id.right);
        		ImageLoader.getInstance().displayImage(achievement.getThumbImgUrl(), cardImg, mOptions);
        	}
        	break;
        default:
            break;
        }
        // Only task, square, file and achievement cards set rightView, so only those hide it when
        // isDeleted is 1.
        if (rightView != null){
            if(1 == card.getIsDeleted()){
                rightView.setVisibility(View.GONE);
            }else{
                rightView.setVisibility(View.VISIBLE);
                
            }
        }
       
        // Tag order matters: the plain tag holds the card, the keyed tag holds the Integer
        // position, and the card listeners read both.
        msgRoot.setTag(card);
        msgRoot.setTag(R.id.tag_pos_key,pos);
       
        injectCardClick(msgRoot);
        injectCardLongClick(msgRoot);
    }

    /**
     * 获取最后一条已读消息的索引
     */
    private int getLastReadMessageIndex() {
        // Scans from the newest message down and returns the index of the latest message sent by
        // the user with send state 1, or -1 when none matches or the list is empty.
        if (!chatModelList.isEmpty()) {
            for (int i = chatModelList.size() - 1; i >= 0; i--) {
                ChatMessageModel m = chatModelList.get(i);
                if (mUserId.equals(m.getSenderId()) && 1 == m.getSendState()) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }
    /** 登陆账号*/
    private final LoginModel mLoginModel;
    /** 登陆账号Id*/
    private final String mUserId;

    /**
     * Holds the child views of one list_item_group_chat_view row so binding skips repeated
     * findViewById calls. The MSG_ constants are the view kinds showMessage picks and setFromMsg
     * or setSendMsg turn into visible containers.
     */
    public static class ChatViewHolder {
        /**
         * MSG_NONE shows no content container in either bubble, since both switches leave every
         * container hidden for it.
         */
        public static final int MSG_NONE = -1;
        public static final int MSG_TEXT = 0;
        public static final int MSG_IMG = 1;
        public static final int MSG_CARD = 2;
        public static final int MSG_AUDIO = 3;
        public static final int MSG_ATTACH = 4;
        public static final int MSG_VIDEO = 5;

        View newHintView;
        View root;
        ImageView ivSendAvatar;
        View viewSysMsgRoot;
        TextView tvSysName;
        TextView tvTime;

        View viewFrom;
        TextView tvFromName;
        ImageView ivFromAvatar;
        SimpleDraweeView ivFromImg;
        CustomTextView tvFromContent;

        View viewSend;
        CustomTextView tvSendContent;
        TextView sendState;
        View viewSendMsgRoot;
        View viewFromMsgRoot;// inner;
        View fromImg;
        View fromCard;
        View fromAudio;
        View sendImg;

        View fromVideo;
        View sendVideo;
        View sendCard;
        View sendAudio;
        /**
         * Called at the start of every bind. It hides the time header, system row and both bubbles
         * and drops bubble click listeners, so nothing from the previous message carries over.
         */
        public void reset() {
            tvTime.setVisibility(View.GONE);
            viewSysMsgRoot.setVisibility(View.GONE);

            viewFrom.setVisibility(View.GONE);
            viewSend.setVisibility(View.GONE);

            viewFromMsgRoot.setOnLongClickListener(null);
            viewFromMsgRoot.setOnClickListener(null);
            viewSendMsgRoot.setOnLongClickListener(null);
            viewSendMsgRoot.setOnClickListener(null);
        }

        /**
         * Shows the incoming bubble, hides the outgoing one, and makes exactly one incoming
         * content container visible for the kind.
         */
        public void setFromMsg(int type) {
            viewFrom.setVisibility(View.VISIBLE);
            viewSend.setVisibility(View.GONE);

            fromAudio.setVisibility(View.GONE);
            tvFromContent.setVisibility(View.GONE);
            fromImg.setVisibility(View.GONE);
            fromCard.setVisibility(View.GONE);
            fromVideo.setVisibility(View.GONE);
            switch (type) {
            case MSG_NONE:
                break;
            case MSG_TEXT:
                tvFromContent.setVisibility(View.VISIBLE);
                break;
            case MSG_IMG:
                fromImg.setVisibility(View.VISIBLE);
                break;
            case MSG_CARD:
                fromCard.setVisibility(View.VISIBLE);
                break;
            case MSG_AUDIO:
            	fromAudio.setVisibility(View.VISIBLE);
                break;
            // Attachments share fromCard with cards; which child inside it shows is decided by
            // genAttachCardView or genCardView.
            case MSG_ATTACH:
                fromCard.setVisibility(View.VISIBLE);
                break;
            case MSG_VIDEO:
            	fromVideo.setVisibility(View.VISIBLE);
            	break;
            default:
                break;
            }
        }

        /**
         * Mirror of setFromMsg for the outgoing bubble: hides the incoming side and shows one send
         * container for the kind.
         */
        public void setSendMsg(int type) {
            viewFrom.setVisibility(View.GONE);
            viewSend.setVisibility(View.VISIBLE);

            sendAudio.setVisibility(View.GONE);
            tvSendContent.setVisibility(View.GONE);
            sendImg.setVisibility(View.GONE);
            sendCard.setVisibility(View.GONE);
            sendVideo.setVisibility(View.GONE);
            
           
            switch (type) {
            case MSG_NONE:
                break;
            case MSG_TEXT:
                tvSendContent.setVisibility(View.VISIBLE);
                break;
            case MSG_IMG:
                sendImg.setVisibility(View.VISIBLE);
                break;
            case MSG_CARD:
                sendCard.setVisibility(View.VISIBLE);
                break;
            case MSG_AUDIO:
            	sendAudio.setVisibility(View.VISIBLE);
                break;
            case MSG_ATTACH:
                sendCard.setVisibility(View.VISIBLE);
                break;
            case MSG_VIDEO:
            	sendVideo.setVisibility(View.VISIBLE);
            	break;
            default:
                break;
            }
            
        }
    }

    /**
     * Listener that, once an image has loaded, sets the view's size to wrap_content so the view
     * takes the bitmap's own size. The other callbacks do nothing.
     */
    ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Reads the view's existing layout params and changes them in place, so the view must
            // already be attached to a layout that gave it params.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    // 视频缩略图的展示
    private final DisplayImageOptions mVideoOptions;
    // 头像的简单展示
    private final DisplayImageOptions mOptions;
}
