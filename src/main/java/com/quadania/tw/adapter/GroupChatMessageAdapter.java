/*
 * Renders a group chat's messages into a ListView, one recycled row per ChatMessageModel, and
 * wires each row's taps and long presses to detail screens, option menus and server actions.
 * getView picks the row form (time header, system or card notice, recall notice, own bubble or
 * received bubble). showMessage then maps the content type to one of the holder's view kinds,
 * fills images, audio, video, cards or attachments, and attaches handlers through the inject
 * helpers. Those handlers capture list positions and re-read the message through getItem when they
 * fire, so they see whatever list is current then. Shared state covers the message list, a member
 * cache filled lazily from the database, the flashed selection position and the id of the voice
 * message now playing.
 */
package com.quadania.tw.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.yixia.camera.util.DeviceUtils;
import com.quadania.component.at.AtStringBuilder;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.component.emoji.EmojiManager;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.MineDetailActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.GroupReportDemandDetailActivity;
import com.quadania.tw.activity.chat.GroupReportDetailActivity;
import com.quadania.tw.activity.chat.GroupSignDemandDetailActivity;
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
import com.quadania.tw.activity.square.ViewCommentsAtMessageActivity;
import com.quadania.tw.activity.square.ViewCommentsMessageActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.fragment.CommonGroupChatFragment;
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
import com.quadania.tw.model.CardReportDemand;
import com.quadania.tw.model.CardSignDemand;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.CardWebUrl;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.ChatSysCardModel;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ShadowProgressFrescoImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class GroupChatMessageAdapter extends BaseAdapter {

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000). getView shows a time header when two
     * neighbouring messages' id-derived timestamps differ by more than this, and doMessageRevoke
     * refuses a recall once the message's own timestamp is further than this from now.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    /**
     * Host activity. It supplies the login model in the constructor, inflates rows, parents every
     * dialog, starts every detail screen, and receives the group-file result started with
     * startActivityForResult.
     */
    private final BaseActionBarActivity context;
    /**
     * Messages in display order. getView, the gallery built in injectImageClick and
     * getLastReadMessageIndex read it, and doMessageDel removes from this same list object, so a
     * caller that passed its own list sees the removal too.
     */
    private List<ChatMessageModel> chatModelList;
    /**
     * Logged-in user's id. It is compared with each sender id to choose the own or received
     * layout, to decide which option menus to offer, and to decide which profile screen an avatar
     * or name opens.
     */
    private final String mUserId;
    private final LoginModel mLoginModel;
    /**
     * The four image-loader option sets differ only in their loading and empty-URI placeholders:
     * mOptions for image-style thumbnails (videos, mixed cards, system cards), mLocationOptions
     * for static map cards, mHeaderOptions for avatars, and mCardOptions for member and group card
     * icons.
     */
    private final DisplayImageOptions mOptions;
    private final DisplayImageOptions mLocationOptions;
    private final DisplayImageOptions mHeaderOptions;
    private final DisplayImageOptions mCardOptions;
    /**
     * Group being displayed. Its show-nickname flag decides whether received bubbles show sender
     * names, its id goes into comment-view models and message deletion, and it is passed as the
     * "group" extra to task, square and video screens.
     */
    private GroupModel mGroupModel;
    /**
     * Cache from member id to member, filled by getMember on database hits. The constructor
     * replaces a null map with an empty one, but updateDataAndMap stores whatever it is given.
     */
    private Map<String, MemberModel> mMemberMap;
    /**
     * Position whose row plays the selection flash on its next draw; -1 means none.
     * setSelectedItem sets it, and a runnable posted by getView puts it back to -1 600 ms later.
     */
    private int mSelectedPotion = -1;
    /**
     * Master switch for the new-messages divider: a row shows the divider only when this is true
     * and its message carries the hint flag.
     */
    private boolean showNewHintTag;
    /**
     * 播放时的key
     */
    private String isPlayingKey = null;
    /**
     * Scratch values rewritten on every getView call. usedTime holds the timestamp derived from
     * the previous row's message id (0 for the first row) and lastTime the current row's, so their
     * difference decides the time header.
     */
    private long lastTime;
    private long usedTime;
    /**
     * Message ids whose rows passed the five-minute gap test in getView. An id is added even when
     * the formatted time text was empty and no header was shown.
     */
    private Set<String> timeShowContainer;

    //播放音频
    private ChatMessageModel model;
    private ImageView image;
    private boolean from;

    /**
     * Set by the host. The resend button in own bubbles passes the message captured at bind time
     * to it, and a null listener makes that button do nothing.
     */
    private OnReSendClickListener onReSendClickListener;

    /**
     * Notified at the start of each tap on a voice bubble, before playAudio decides whether to
     * start or stop playback.
     */
    private OnAudioPlayListener onAudioPlayListener;

    /**
     * Receives the member id and name when another member's avatar is long-pressed; own avatars
     * get no long-click handler at all.
     */
    private OnAvatarLongClickListener onAvatarLongClickListener;

    /**
     * Receives the "name:content" text built by the reply option of the text menu; with no
     * listener set, the reply option does nothing.
     */
    private OnReplyClickListener onReplyClickListener;

    /**
     * Handed to both message text views only when a row is first inflated, so it must be set
     * before the list creates rows; rows inflated earlier keep whatever listener they got.
     */
    private OnAtStringMatchingListener onAtStringMatchingListener;

    /**
     * Created once and reused for every recall started from this adapter. doMessageRevoke shows it
     * and only dismissProgressDialog hides it, so the host must call that when the recall outcome
     * arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Precondition: context.getLoginModel() must return a non-null model, since its id is read
     * right away and kept for the adapter's lifetime. A null member map is replaced with an empty
     * one so getMember can cache without checks.
     */
    public GroupChatMessageAdapter(BaseActionBarActivity context, GroupModel groupModel, List<ChatMessageModel> chatModelList,
        Map<String, MemberModel> memberMap) {
        this.context = context;
        this.chatModelList = chatModelList;
        this.mGroupModel = groupModel;
        this.mMemberMap = memberMap;
        this.mLoginModel = context.getLoginModel();
        this.mUserId = mLoginModel.getId();
        // All four option sets decode to RGB_565 (2 bytes per pixel instead of 4), honour EXIF
        // rotation, cache both in memory and on disk, and keep the old image in the view while the
        // new one loads.
        mOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.color.tw_dark_chat_default) //加载过程中
              .showImageForEmptyUri(R.color.tw_dark_chat_default) //为空时显示
              .resetViewBeforeLoading(false)
              .considerExifParams(true) //旋转角
              .bitmapConfig(Bitmap.Config.RGB_565) //配置
              .cacheInMemory(true) //缓存到内存
              .cacheOnDisk(true)
              .build();

        mLocationOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.default_chat_img)
              .showImageForEmptyUri(R.drawable.default_chat_img)
              .resetViewBeforeLoading(false)
              .considerExifParams(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .build();
        mHeaderOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.default_member_icon)
              .showImageForEmptyUri(R.drawable.default_member_icon)
              .resetViewBeforeLoading(false)
              .considerExifParams(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .build();

        mCardOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.default_logo) //加载过程中显示的图片
              .showImageForEmptyUri(R.drawable.default_logo) //为空时显示
              .resetViewBeforeLoading(false)
              .considerExifParams(true) //开启和支持EXIf参数
              .bitmapConfig(Bitmap.Config.RGB_565) //Bitmap.config
              .cacheInMemory(true) // 缓存于内存
              .cacheOnDisk(true) //缓存与本地硬盘
              .build();

        lastTime = 0;
        usedTime = 0;
        timeShowContainer = new HashSet<String>();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("消息撤回中...");
        if (mMemberMap == null) {
            mMemberMap = new HashMap<String, MemberModel>();
        }
    }

    /**
     * Stores the flag only. Rows change on the next redraw, so call notifyDataSetChanged or wait
     * for one.
     */
    public void setShowNewHintTag(boolean showNewHintTag) {
        this.showNewHintTag = showNewHintTag;
    }

    /**
     * Swaps the list without redrawing, so the caller must call notifyDataSetChanged. Handlers
     * already bound to rows will read their captured positions from the new list.
     */
    public void updateData(List<ChatMessageModel> list) {
        this.chatModelList = list;
    }

    /**
     * Replaces group, list and member map together and redraws. The map is kept as given, so pass
     * a non-null one, because getMember reads and writes it directly.
     */
    public void updateDataAndMap(GroupModel groupModel, List<ChatMessageModel> list, Map<String, MemberModel> memberModelMap) {
        this.mGroupModel = groupModel;
        this.chatModelList = list;
        this.mMemberMap = memberModelMap;
        notifyDataSetChanged();
    }

    public OnReSendClickListener getOnReSendClickListener() {
        return onReSendClickListener;
    }

    public void setOnReSendClickListener(OnReSendClickListener onReSendClickListener) {
        this.onReSendClickListener = onReSendClickListener;
    }

    public OnAudioPlayListener getOnAudioPlayListener() {
        return onAudioPlayListener;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener onAudioPlayListener) {
        this.onAudioPlayListener = onAudioPlayListener;
    }

    public OnAvatarLongClickListener getOnAvatarLongClickListener() {
        return onAvatarLongClickListener;
    }

    public void setOnAvatarLongClickListener(OnAvatarLongClickListener onAvatarLongClickListener) {
        this.onAvatarLongClickListener = onAvatarLongClickListener;
    }

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener;
    }

    public OnAtStringMatchingListener getOnAtStringMatchingListener() {
        return onAtStringMatchingListener;
    }

    public void setOnAtStringMatchingListener(OnAtStringMatchingListener onAtStringMatchingListener) {
        this.onAtStringMatchingListener = onAtStringMatchingListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws nothing instead of failing.
        return (chatModelList == null) ? 0 : chatModelList.size();
    }

    @Override
    public ChatMessageModel getItem(int position) {
        // Positions past the end are clamped to the last item, for handlers whose captured
        // position outlived a shrinking list: with 3 items, position 5 reads index 2. An empty
        // list gives index -1, which makes get throw IndexOutOfBoundsException.
        if (position >= chatModelList.size()) {
            position = chatModelList.size() - 1;
        }
        return chatModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so item ids shift whenever messages are inserted or
        // removed.
        return position;
    }

    /**
     * Marks one row for the selection flash and redraws; getView's delayed runnable clears the
     * mark again about 600 ms later.
     */
    public void setSelectedItem(int potion) {
        this.mSelectedPotion = potion;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the first inflation of a row does the view lookups, the link masks and the @
        // listener setup; recycled rows take the holder from the view tag and are reset before
        // reuse.
        ChatViewHolder holder = null;
        if (convertView == null) {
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
            holder.tvFromContent = (CustomTextView) convertView.findViewById(R.id.tv_from_msg);
            holder.ivFromImg = (SimpleDraweeView) convertView.findViewById(R.id.from_img);
            holder.fromImg = convertView.findViewById(R.id.from_img_root);
            holder.fromCard = convertView.findViewById(R.id.from_card);
            holder.fromAudio = convertView.findViewById(R.id.from_audio);
            holder.fromVideo = convertView.findViewById(R.id.from_video_root);

            holder.viewSend = convertView.findViewById(R.id.layout_chat_to);
            holder.viewSendMsgRoot = convertView.findViewById(R.id.send_msg_root);
            holder.ivSendAvatar = (ImageView) convertView.findViewById(R.id.iv_send_avatar);
            holder.tvSendContent = (CustomTextView) convertView.findViewById(R.id.tv_send_msg);
            holder.sendImg = convertView.findViewById(R.id.send_img_root);
            holder.sendVideo = convertView.findViewById(R.id.send_video_root);
            holder.sendCard = convertView.findViewById(R.id.send_card);
            holder.sendAudio = convertView.findViewById(R.id.send_audio);
            holder.sendState = (TextView) convertView.findViewById(R.id.send_state);

            // Linkify.ALL lets the custom text views detect web addresses, email addresses, phone
            // numbers and map addresses inside message text.
            holder.tvFromContent.setSelfLinkMask(Linkify.ALL);
            holder.tvSendContent.setSelfLinkMask(Linkify.ALL);

            holder.tvFromContent.setOnAtStringMatchingListener(onAtStringMatchingListener);
            holder.tvSendContent.setOnAtStringMatchingListener(onAtStringMatchingListener);

            // The holder is stored as the row's tag so that recycled rows skip every findViewById
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // Hides the time, system, received and own sections and drops the bubble click handlers,
        // so nothing from the message previously drawn in this recycled row survives unless it is
        // set again below.
        holder.reset();
        ChatMessageModel m = getItem(position);
        // The system sender-name view stays hidden unless genSysSpanView later finds a card notice
        // with a title.
        holder.tvSysName.setVisibility(View.GONE);

        holder.newHintView.setVisibility((m.isHintNewFlag() && showNewHintTag) ? View.VISIBLE : View.GONE);
		/*
         * 发送状态默认取消，在自己发出去的图片上面添加转圈圈效果来显示
		 */
        holder.sendState.setVisibility(View.GONE);
        // Current time, used as the reference point when the header's time text is formatted.
        long time = System.currentTimeMillis();
        if (position == 0) {
            usedTime = 0;
        } else {
            usedTime = TimeUtils.getTimeStampByChatId(getItem(position - 1).getMessageId());
        }
        // Example: the previous message id yields 10:00:00 and this one 10:06:00, so the
        // difference is 360000 ms, above 300000, and a header appears; a gap of exactly five
        // minutes shows none. On the first row usedTime is 0, so any timestamp later than five
        // minutes past the epoch gets a header.
        lastTime = TimeUtils.getTimeStampByChatId(m.getMessageId());
        String sendId = m.getSenderId();
        //间隔5分钟的显示一次
        if (lastTime - usedTime > FIVE_MINUTES) {
            String section = TimeUtils.genTimeDetail(lastTime, time);
            if (!TextUtils.isEmpty(section)) { //为空的不要显示
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(section);
            }
            // The id is recorded even when the formatted text was empty and no header became
            // visible.
            timeShowContainer.add(m.getMessageId());
        }
        // 系统消息
        if (TextUtils.isEmpty(sendId)) {
            // A message with no sender id is a system notice. This check comes before the
            // content-type test, so it wins for system messages of any content type.
            holder.viewSysMsgRoot.setVisibility(View.VISIBLE);
            genSystemMsg(holder.viewSysMsgRoot, m);
        } else if (7 == m.getContentType()) {
            holder.viewSysMsgRoot.setVisibility(View.VISIBLE);
            TextView tvSysMsg = (TextView) holder.viewSysMsgRoot.findViewById(R.id.tv_sys_msg);
            tvSysMsg.setVisibility(View.VISIBLE);

            holder.viewSysMsgRoot.findViewById(R.id.lin_sys_msg).setVisibility(View.GONE);
            holder.viewSysMsgRoot.findViewById(R.id.sys_card).setVisibility(View.GONE);

            // Own recalls use fixed text; other members' recalls are prefixed with the sender's
            // name from the member cache or database.
            if (mUserId.equals(sendId)) {
                tvSysMsg.setText("你撤回了一条消息");
            } else {
                // getMember may open the member database during drawing when the sender is not
                // cached yet.
                MemberModel sender = getMember(sendId);
                // If the sender cannot be found, the name before the notice text is empty.
                tvSysMsg.setText((sender != null ? sender.getName() : "") + "撤回了一条消息");
            }
        }
        // 登陆者的消息
        else if (sendId.equals(mUserId)) {
            // sendId is known to be non-empty here, so equals can be called on it.
            genSendMsg(position, holder);
        }
        // 对方的消息
        else {
            genReceiveMsg(position, holder);
        }
        // Every row sets its background here, either the flash animation for the selected position
        // or the plain tw_null drawable, so a recycled row does not keep the flash background of
        // another position.
        postSelectBgAnimation(holder.root, mSelectedPotion == position);

        // Each drawn row posts its own reset, so the selection survives only about 600 ms of
        // redraws. The runnable only clears the field and does not redraw anything.
        holder.root.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectedPotion = -1;
            }
        }, 600);
        return convertView;
    }

    /**
     * The selection resource must inflate to an AnimationDrawable, because the background is cast
     * to one and started immediately.
     */
    private void postSelectBgAnimation(View view, boolean anim) {
        if (anim) {
            view.setBackgroundResource(R.anim.chat_item_select_anim);
            AnimationDrawable animation = (AnimationDrawable) view.getBackground();
            animation.start();
        } else {
            view.setBackgroundResource(R.drawable.tw_null);
        }
    }

    /**
     * For content type 5 the content is parsed into a ChatSysCardModel and shown as a name span
     * plus a text span in lin_sys_msg; any other type shows the raw content in tv_sys_msg. The
     * sys_card view is hidden on both paths. If parsing returns null, the span views are made
     * visible but nothing is written into them in this pass.
     */
    private void genSystemMsg(View root, ChatMessageModel model) {
        LinearLayout linSysMsg = (LinearLayout) root.findViewById(R.id.lin_sys_msg);
        TextView tvSysMsg = (TextView) root.findViewById(R.id.tv_sys_msg);
        TextView tvSysCardMsg = (TextView) root.findViewById(R.id.tv_sys_card);
        TextView tvSysName = (TextView) root.findViewById(R.id.tv_user_name);
        View card = root.findViewById(R.id.sys_card);
        if (5 == model.getContentType()) {
            tvSysMsg.setVisibility(View.GONE);
            linSysMsg.setVisibility(View.VISIBLE);

            card.setVisibility(View.GONE);
            ChatSysCardModel sysCard = MessageHelper.message2SysCard(model.getContent());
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
     * Picks title and content from the sub-model that matches the card type; a type not listed
     * leaves title null, which shows the unknown-notice hint. Otherwise the operator name becomes
     * a grey clickable span in tvSysName, and the rest of the title plus the content fill
     * tvSysMsg.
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
        } else if (ChatSysCardModel.TYPE_REPORT_DEMAND == type) {
            title = sysCard.getReportDemand().getTitle();
            content = sysCard.getReportDemand().getContent();
        } else if (ChatSysCardModel.TYPE_SIGN_DEMAND == type) {
            title = sysCard.getSignDemand().getTitle();
            content = sysCard.getSignDemand().getContent();
        }
        if (TextUtils.isEmpty(title)) {
            tvSysMsg.setText(context.getString(R.string.chat_msg_sys_unknow_hint));
        } else {
            tvSysName.setVisibility(View.VISIBLE);

            String userName = sysCard.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                // Text up to and including the first occurrence of the user name is cut from the
                // title, because the name is shown separately: title "Ann edited task" with name
                // "Ann" leaves " edited task", and the builder below then starts as " edited task
                // : ".
                int start = title.indexOf(userName);
                if (start > -1) {
                    title = title.substring(start + userName.length());
                }
            }
            SpanBuilder builder = new SpanBuilder(title +" : " );
            SpanBuilder builder1 = new SpanBuilder("");
            // Tapping the name span opens the own-profile screen when the card's user is the
            // logged-in user, otherwise the member detail screen with that user's id.
            builder1.insertSpan(userName, 0, new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // isFastDoubleClick guards against launching the same screen twice from a
                    // quick double tap.
                    if (!Utils.isFastDoubleClick()) {
                        Intent intent = null;
                        String id = sysCard.getUserId();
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
                    // Grey #999999 without underline styles the name span; the content span below
                    // uses orange #F98700.
                    ds.setColor(Color.parseColor("#999999"));
                    ds.setUnderlineText(false);
                }
            });

            // The content of a deleted card is appended as plain text, so it cannot be tapped. A
            // live card, or a deleted one with empty content, gets the orange clickable span
            // instead.
            if (sysCard.isDeleted() && !TextUtils.isEmpty(content)) {
                builder.append(content);
            } else {
                builder.appendSpan(content, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!Utils.isFastDoubleClick()) {
                            Intent it = null;
                            // The destination is chosen from the card type at tap time; types not
                            // handled here leave the intent null and nothing opens.
                            switch (sysCard.getCardType()) {
                                case ChatSysCardModel.TYPE_TASK: {
                                    if (sysCard.getTask() != null) {
                                        // Without a comment id the task detail opens. With one, a
                                        // GroupAtModel carrying comment, group, reply and task ids
                                        // opens the reply view when a reply id exists, otherwise
                                        // the @-mention comment view.
                                        if (TextUtils.isEmpty(sysCard.getCommentId())) {
                                            it = new Intent(context, TaskDetailActivity.class);
                                            it.putExtra("id", sysCard.getTask().getId());
                                            it.putExtra("come_from", 1);
                                            it.putExtra("group", mGroupModel);
                                        } else {
                                            GroupAtModel groupAtModel = new GroupAtModel();
                                            groupAtModel.setCommentId(sysCard.getCommentId());
                                            groupAtModel.setGroupId(mGroupModel.getId());
                                            groupAtModel.setReplyId(sysCard.getReplyId());
                                            groupAtModel.setTaskId(sysCard.getTask().getId());
                                            if (sysCard != null && !TextUtils.isEmpty(sysCard.getReplyId())) {
                                                it = new Intent(context, ViewCommentsMessageActivity.class);
                                            } else {
                                                it = new Intent(context, ViewCommentsAtMessageActivity.class);
                                            }
                                            it.putExtra("model", groupAtModel);
                                        }
                                    }
                                }
                                break;
                                case ChatSysCardModel.TYPE_SQUARE:
                                    CardSquare square = sysCard.getSquare();
                                    // The theme type chooses the screen: ACTIVITY, ARTICLE,
                                    // ANNOUNMNT and SURVEY each have a branch, and any other value
                                    // is treated like ARTICLE. The FindConstant static fields are
                                    // set just before the article screen is launched. A square
                                    // notice with a comment id takes the comment path instead,
                                    // like tasks.
                                    if (square != null && TextUtils.isEmpty(sysCard.getCommentId())) {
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
                                        } else if ("SURVEY".equals(square.getSquareThemeType())) {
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
                                    } else {
                                        GroupAtModel groupAtModel = new GroupAtModel();
                                        groupAtModel.setCommentId(sysCard.getCommentId());
                                        groupAtModel.setGroupId(mGroupModel.getId());
                                        groupAtModel.setReplyId(sysCard.getReplyId());
                                        groupAtModel.setSquareId(sysCard.getSquare().getId());
                                        if (sysCard != null && !TextUtils.isEmpty(sysCard.getReplyId())) {
                                            it = new Intent(context, ViewCommentsMessageActivity.class);
                                        } else {
                                            it = new Intent(context, ViewCommentsAtMessageActivity.class);
                                        }
                                        it.putExtra("model", groupAtModel);
                                    }
                                    break;
                                case ChatSysCardModel.TYPE_REPORT_DEMAND:
                                    CardReportDemand reportDemand = sysCard.getReportDemand();
                                    // Report cards open the submitted report when the action is
                                    // COMMENT and a report id is present; otherwise they open the
                                    // report demand itself by its id.
                                    if ("COMMENT".equals(sysCard.getAction()) && !TextUtils.isEmpty(reportDemand.getReportId())) {
                                        it = new Intent(context, GroupReportDetailActivity.class);
                                        it.putExtra("id", reportDemand.getReportId());
                                    } else {
                                        it = new Intent(context, GroupReportDemandDetailActivity.class);
                                        it.putExtra("id", reportDemand.getId());
                                    }
                                    break;
                                case ChatSysCardModel.TYPE_SIGN_DEMAND:
                                    // Sign-demand cards open the sign-demand detail by id whatever
                                    // the action.
                                    CardSignDemand signDemand = sysCard.getSignDemand();
                                    it = new Intent(context, GroupSignDemandDetailActivity.class);
                                    it.putExtra("id", signDemand.getId());
                                    break;
                            }
                            if (it != null) {
                                context.startActivity(it);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#F98700"));
                        ds.setUnderlineText(false);
                    }
                });
            }
            // SpanLinkMovementMethod is what delivers touches to the ClickableSpans; a TextView
            // without a movement method does not dispatch taps to its spans.
            tvSysName.setText(builder1);
            tvSysName.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
            tvSysMsg.setText(builder);
            tvSysMsg.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());

        }

    }

    /**
     * 接收到聊天信息
     */
    private void genReceiveMsg(int position, ChatViewHolder holder) {
        // Right padding keeps received bubbles off the right edge: a quarter of the screen width
        // minus 12 dp. On a 1080 px screen at density 3 that is 270 − 36 = 234 px, assuming dip2px
        // multiplies by the density.
        holder.viewFrom.setPadding(0, PxUtils.dip2px(context, 8.3f), DeviceUtils.getScreenWidth(context)/4-PxUtils.dip2px(context,12f),
            PxUtils.dip2px(context, 5.0f));
        holder.viewFrom.setVisibility(View.VISIBLE);
        ChatMessageModel msg = getItem(position);
        // showMessage fills the bubble first; when the sender cannot be resolved, the reset below
        // hides the whole row again, including that bubble.
        showMessage(position, holder, true);
        String from = msg.getSenderId();
        MemberModel sender = getMember(from);
        if (sender == null) {
            // 获取不到用户数据，当做脏数据处理
            holder.reset();
        } else {
            String avatarUri = sender.getThumbAvatar();
            // The sender is stored as the avatar tag because the shared click and long-click
            // listeners read the member back from the tag.
            holder.ivFromAvatar.setTag(sender);
            // Nicknames are shown only when the group's show-nickname flag is exactly 1; any other
            // value hides the name line.
            if (mGroupModel.getShowNickName() == 1) {
                holder.tvFromName.setVisibility(View.VISIBLE);
                holder.tvFromName.setText(sender.getShowName());
            } else {
                holder.tvFromName.setVisibility(View.GONE);
            }
            // Avatars go through imageLoadingListener, which wraps the loaded or fallback bitmap
            // with ImageUtils.getTWSmallDrawable.
            ImageLoader.getInstance().displayImage(avatarUri, holder.ivFromAvatar, mHeaderOptions, imageLoadingListener);
            holder.ivFromAvatar.setOnClickListener(click);
            holder.ivFromAvatar.setOnLongClickListener(longClick);
            // 添加语音标记
            View audioRoot = holder.viewFrom.findViewById(R.id.audio_root);
            audioRoot.setVisibility(View.GONE);

            ChatMessageModel model = getItem(position);
            if (3 == model.getContentType()) {
                // Received voice messages (type 3) show the unread dot while getContentRead is 0
                // and a duration label; a duration of 0 is shown as 1, so the label reads 1".
                audioRoot.setVisibility(View.VISIBLE);
                View audioRed = audioRoot.findViewById(R.id.audio_read);
                TextView show = (TextView) audioRoot.findViewById(R.id.show_audio);
                //未读显示， 已读隐藏
                audioRed.setVisibility(model.getContentRead() == 0 ? View.VISIBLE : View.INVISIBLE);
                int size = model.getSizeInfo() == 0 ? 1 : model.getSizeInfo();
                show.setVisibility(View.VISIBLE);
                show.setText(size + "\"");
            }
        }
    }

    /**
     * Looks in the in-memory cache first; on a miss it opens the member database, reads the member
     * and closes the database again. Only found members are cached, so an unknown id queries the
     * database on every call and returns null.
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
     * 登陆者发出聊天信息
     */
    private void genSendMsg(int position, ChatViewHolder holder) {
        // Left padding keeps own bubbles off the left edge: a quarter of the screen width minus 32
        // dp, for example 270 − 96 = 174 px on a 1080 px screen at density 3.
        holder.viewSend
            .setPadding(DeviceUtils.getScreenWidth(context)/4 - PxUtils.dip2px(context, 32f), PxUtils.dip2px(context, 8.3f), 0, PxUtils.dip2px(context, 5.0f));
        holder.viewSend.setVisibility(View.VISIBLE);
        final ChatMessageModel msg = getItem(position);
        showMessage(position, holder, false);
        // The login model is the avatar tag for the shared click listener, which opens the
        // own-profile screen for it; own avatars get no long-click handler.
        holder.ivSendAvatar.setTag(mLoginModel);
        ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(), holder.ivSendAvatar, mHeaderOptions, imageLoadingListener);
        holder.ivSendAvatar.setOnClickListener(click);

        genSendProgressView(msg, holder);
        View send = holder.viewSend.findViewById(R.id.view_resend);
        int success = msg.getSendSuccess();
        TextView show = (TextView) holder.viewSend.findViewById(R.id.text_audio);
        // The duration label for own voice messages is hidden first and shown again only in the
        // send-state 1 branch below.
        show.setVisibility(View.GONE);

        // Send state -1 shows the resend button; 0 shows it only when SocketHelper does not report
        // this message as being sent right now; 1 hides it and, for voice messages, shows the
        // duration with 0 counted as 1.
        switch (success) {
            case -1:
                send.setVisibility(View.VISIBLE);
                break;
            case 0:
                boolean isSending = SocketHelper.checkMessageIsSending(msg);
                send.setVisibility(isSending ? View.GONE : View.VISIBLE);
                break;
            case 1:
                send.setVisibility(View.GONE);
                ChatMessageModel model = getItem(position);
                if (3 == model.getContentType()) {
                    show.setVisibility(View.VISIBLE);
                    int size = model.getSizeInfo() == 0 ? 1 : model.getSizeInfo();
                    show.setText(size + "\"");
                }
                break;
        }
        //重发
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onReSendClickListener != null) {
                    onReSendClickListener.onReSend(msg);
                }
            }
        });

    }

    /**
     * 生成图片发送的的 进度条
     */
    private void genSendProgressView(ChatMessageModel msg, ChatViewHolder holder) {

        // Image messages (type 2) show upload progress as an overlay on the image view keyed by
        // message id, while the plain spinner stays invisible. Every other type uses the spinner,
        // visible only when the send state is 0 and the socket reports the message as being sent.
        ProgressBar p = (ProgressBar) holder.viewSend.findViewById(R.id.progress_send);
        ShadowProgressFrescoImageView progressImageView=(ShadowProgressFrescoImageView)holder.viewSend.findViewById(R.id.send_img);
        int success = msg.getSendSuccess();
        if(msg.getContentType()==2){
            p.setVisibility(View.INVISIBLE);
            // The progress key is bound to this message and the progress reset before the check;
            // when the message is not being sent, the overlay is hidden and the key cleared again.
            progressImageView.setProgressEventKey(msg.getMessageId());
            progressImageView.resetPregress();
            if (success == 0 && SocketHelper.checkMessageIsSending(msg)) {
                progressImageView.setProgressVisible(true);
                progressImageView.setProgressEventKey(msg.getMessageId());
            }else{
                progressImageView.setProgressVisible(false);
                progressImageView.resetProgressEventKey();//清除进度事件
                progressImageView.resetPregress();
            }
        }else{
            switch (success) {
            case -1:
                p.setVisibility(View.INVISIBLE);
                break;
            case 0: {
                boolean isSending = SocketHelper.checkMessageIsSending(msg);
                p.setVisibility(isSending ? View.VISIBLE : View.INVISIBLE);
            }
            break;
            case 1:
                p.setVisibility(View.INVISIBLE);
                break;
        }
      }
    }

    /**
     * 最后一条发送状态为1的自己消息的位置，没有时返回-1
     */
    private int getLastReadMessageIndex() {
        // Scans from the end, so the first match is the newest one; the test reads getSendState, a
        // different field from the getSendSuccess used by the menus and resend button.
        int pos;
        if (!chatModelList.isEmpty()) {
            for (pos = chatModelList.size() - 1; pos >= 0; pos--) {
                ChatMessageModel m = chatModelList.get(pos);
                if (mUserId.equals(m.getSenderId()) && 1 == m.getSendState()) {
                    return pos;
                }
            }
        }
        return -1;
    }

    /**
     * Hides the recall dialog shown by doMessageRevoke; the host calls it once the recall has been
     * handled.
     */
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Caches one row's views. The MSG_ constants are view kinds, not content types: showMessage
     * maps type 1 to MSG_TEXT, 2 to MSG_IMG, 3 to MSG_AUDIO, 4 to MSG_VIDEO, 5 to MSG_CARD
     * (MSG_TEXT when the card cannot be parsed), 6 to MSG_ATTACH, and any other value to MSG_TEXT.
     */
    public static class ChatViewHolder {
        public static final int MSG_NONE = -1;
        public static final int MSG_TEXT = 0;
        public static final int MSG_IMG = 1;
        public static final int MSG_CARD = 2;
        public static final int MSG_AUDIO = 3;
        public static final int MSG_ATTACH = 4;
        public static final int MSG_VIDEO = 5;
        /**
         * These views are found once at inflation and reused for every message the row shows;
         * sub-views inside the content areas are looked up again on each bind.
         */
        View root;
        TextView tvTime;
        //系统消息部分
        View viewSysMsgRoot;
        TextView tvSysName;
        //对方的消息
        View viewFrom;
        View viewFromMsgRoot;
        ImageView ivFromAvatar;
        TextView tvFromName;
        CustomTextView tvFromContent;
        SimpleDraweeView ivFromImg;
        View fromImg;
        View fromCard;
        View fromAudio;
        View fromVideo;
        //自己的消息
        View viewSend;
        View sendImg;
        View sendVideo;
        View viewSendMsgRoot;
        ImageView ivSendAvatar;
        CustomTextView tvSendContent;

        View sendCard;
        View sendAudio;

        TextView sendState;
        View newHintView;

        /**
         * Undoes per-message section visibility and bubble handlers so a recycled row starts
         * blank; handlers on the text views and avatars are not cleared here and are set again by
         * the gen methods.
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
         * Shows the received section, hides the own section and makes at most one content view
         * visible; MSG_ATTACH reuses the card container, and MSG_NONE leaves every content view
         * hidden.
         */
        public void setFromMsg(int msgType) {
            viewFrom.setVisibility(View.VISIBLE);
            viewSend.setVisibility(View.GONE);
            fromAudio.setVisibility(View.GONE);
            tvFromContent.setVisibility(View.GONE);
            fromImg.setVisibility(View.GONE);
            fromCard.setVisibility(View.GONE);
            fromVideo.setVisibility(View.GONE);

            switch (msgType) {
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
                case MSG_ATTACH:
                    fromCard.setVisibility(View.VISIBLE);
                    break;
                case MSG_VIDEO:
                    fromVideo.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Mirror of setFromMsg for own messages, switching the own section on and the received
         * section off.
         */
        public void setSendMsg(int msgType) {
            viewFrom.setVisibility(View.GONE);
            viewSend.setVisibility(View.VISIBLE);
            sendAudio.setVisibility(View.GONE);
            tvSendContent.setVisibility(View.GONE);
            sendImg.setVisibility(View.GONE);
            sendCard.setVisibility(View.GONE);
            sendVideo.setVisibility(View.GONE);
            switch (msgType) {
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
            }
        }
    }

    /**
     * Shared avatar tap handler: the tag holds a MemberModel; the user's own id opens the
     * own-profile screen, any other id opens the member detail screen. A view without a tag does
     * nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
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
     * Always returns true, so the long press is consumed even when no callback runs; long-pressing
     * one's own avatar, or having no listener, does nothing.
     */
    View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MemberModel model = (MemberModel) v.getTag();
            if (model != null) {
                String sendId = model.getId();
                if (!mUserId.equals(sendId)) {
                    if (onAvatarLongClickListener != null) {
                        onAvatarLongClickListener.onLongClick(sendId, model.getName());
                    }
                }
            }
            return true;
        }
    };

    /**
     * 头像长按回调
     */
    public interface OnAvatarLongClickListener {
        /**
         * Called with the id and name of the member stored in the long-pressed avatar's tag.
         */
        void onLongClick(String memberId, String name);
    }

    /**
     * 消息回复回调
     */
    public interface OnReplyClickListener {
        /**
         * The text is "name:content", with any quoted source before the separator line removed.
         */
        void onReply(String messageContent);
    }

    /**
     * 重发消息的接口
     */
    public interface OnReSendClickListener {
        /**
         * Receives the message object captured when the row was bound.
         */
        void onReSend(ChatMessageModel model);
    }

    /**
     * 播放器播放开始回调
     */
    public interface OnAudioPlayListener {
        /**
         * Called before each voice tap is handled, whether that tap starts or stops playback.
         */
        void onPlay();
    }

    /**
     * On a successful load, resizes the target view to wrap its content in both directions and
     * asks for a new layout.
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
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            view.requestLayout();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Avatar loader callbacks: a failure shows default_member_icon2 and a success shows the loaded
     * bitmap, both passed through ImageUtils.getTWSmallDrawable. The view is cast to ImageView, so
     * only image views may use this listener.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null) {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.default_member_icon2)));
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Long-press menu for image bubbles. Own delivered images offer forward, delete, recall, task
     * and group file; own undelivered ones only delete; other members' images everything except
     * recall. The message is re-read at the captured position when pressed.
     */
    private void injectImageLongClick(final int position, View viewRoot) {
        viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String tag = (String) v.getTag();
                final ChatMessageModel model = getItem(position); //当前的位置
                boolean sendOK = model.getSendSuccess() == 1 && mUserId.equals(model.getSenderId());

                final int[] resStrIds;
                if (sendOK) {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_recall,
                        R.string.chat_msg_option_menu_task, R.string.chat_msg_option_menu_groupfile};
                } else {
                    if(mUserId.equals(model.getSenderId())){
                        resStrIds = new int[] {R.string.chat_msg_option_menu_delete};
                    }else{
                        resStrIds = new int[] {R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_task,R.string.chat_msg_option_menu_groupfile };
                    }
                }
                // getResourceStrings turns the ids into labels in the same order, so the dialog
                // index lines up with resStrIds.
                String[] ss = StringUtils.getResourceStrings(context, resStrIds);
                DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped dialog row, so resStrIds[which] recovers the chosen
                        // option whatever its place in the array.
                        switch (resStrIds[which]) {
                            case R.string.chat_msg_option_menu_groupfile:{
                                Intent it = new Intent(context, TaskPickGroupActivity.class);
                                // The message becomes a CardAttachment for the group picker, with
                                // the chat session id passed as the source group.
                                CardAttachment ca= MessageHelper.getMessageAttach(context,model);
                                it.putExtra("model",ca);
                                it.putExtra("groupId",model.getSessionId());
                                // REQ_UPLOAD_FILE is the request code the hosting activity must handle for
                                // the group-file result.
                                context.startActivityForResult(it,CommonGroupChatFragment.REQ_UPLOAD_FILE);
                            }
                            break;
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(position);
                                break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(position);
                                break;
                            case R.string.chat_msg_option_menu_task:
                                doMessageImageTask(position);
                                break;
                            case R.string.chat_msg_option_menu_transpond:
                                // Forwarding hands the whole message object to SendToActivity as
                                // an ACTION_SEND intent.
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra("message", model);
                                context.startActivity(intent);
                                break;
                        }
                    }
                }).show();
                // Returning false leaves the long press unconsumed in the framework's sense, so
                // the view's own click handling can still follow on release.
                return false;
            }
        });
    }

    /**
     * Only image messages (type 2) start a task; the full image URL goes in as imageUrl, together
     * with the group and come_from 1. Other types do nothing.
     */
    private void doMessageImageTask(int position) {
        ChatMessageModel model = getItem(position);
        if (2 == model.getContentType()) {
            Intent intent = new Intent(context, TaskCreateActivity.class);
            intent.putExtra("imageUrl", MessageHelper.getMessageImageUrl(model, mUserId, true));
            intent.putExtra("group", mGroupModel);
            intent.putExtra("come_from", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Long-press menu for text bubbles. The position comes from the view's Integer tag set in
     * showMessage, so that tag must be present before this fires. Own delivered texts add recall
     * to copy, forward, reply, delete and task. Returning true consumes the press.
     */
    private void injectTextLongClick(View viewRoot) {
        viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int pos = (Integer) v.getTag(); //当前的位置
                ChatMessageModel model = getItem(pos);
                boolean sendOK = model.getSendSuccess() == 1 && mUserId.equals(model.getSenderId());

                final int[] resStrIds;
                if (sendOK) {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_copy, R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_reply,
                        R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_recall, R.string.chat_msg_option_menu_task };
                } else {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_copy, R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_reply,
                        R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_task, };
                }
                String[] ss = StringUtils.getResourceStrings(context, resStrIds);
                DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (resStrIds[which]) {
                            case R.string.chat_msg_option_menu_copy:
                                // Copies the raw stored content, including any quoted part, and
                                // confirms with a short toast.
                                ClipboardUtils.copy(context, model.getContent());
                                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                                break;
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(pos);
                                break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(pos);
                                break;
                            case R.string.chat_msg_option_menu_reply:
                                if(onReplyClickListener!=null){
                                    MemberModel sender = getMember(model.getSenderId());//获取发送者名字
                                    String content = "";
                                    // Reply quoting keeps only the text after the last separator
                                    // line: "Bob:hi", the separator, then "sure" gives "sure". If
                                    // the separator is present but splitting yields one piece, for
                                    // example when it ends the content, content stays empty.
                                    if(!TextUtils.isEmpty(model.getContent())){
                                        //去除回复消息的源消息
                                        if(model.getContent().contains("\n - - - - - - - - - - - - - - -\n")){
                                            String[] strArr = model.getContent().split("\n - - - - - - - - - - - - - - -\n");
                                            if(strArr != null && strArr.length > 1){
                                                content = strArr[strArr.length - 1];
                                            }
                                        }else{
                                            content = model.getContent();
                                        }
                                    }
                                    // Own messages are prefixed with the login name; others with
                                    // the member's name, or with nothing when the member is
                                    // unknown, which gives ":content".
                                    if(mLoginModel!=null&&model.getSenderId().equals(mLoginModel.getId())){
                                        onReplyClickListener.onReply(mLoginModel.getName()+":"+content);
                                    }else{
                                        onReplyClickListener.onReply((sender!=null?sender.getName():"")+":"+content);
                                    }
                                }
                                break;
                            case R.string.chat_msg_option_menu_task:
                                doMessageTask(pos);
                                break;
                            case R.string.chat_msg_option_menu_transpond:
                                // Text is forwarded as plain text in EXTRA_TEXT rather than as a
                                // message object, unlike the image, video and audio menus.
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, model.getContent());
                                context.startActivity(intent);
                                break;
                        }
                    }
                }).show();
                return true;
            }
        });
    }

    /**
     * Only text messages (type 1) start a task: emoji are stripped, @ mentions are processed by
     * AtStringBuilder with a default handler, and the result becomes the task description. Other
     * types do nothing.
     */
    private void doMessageTask(int pos) {
        ChatMessageModel model = getItem(pos);
        if (1 == model.getContentType()) {
            String content = EmojiManager.getInstance().removeEmoji(model.getContent());
            AtStringBuilder builder = new AtStringBuilder(content);
            DefaultAtStringMatchingHandler handler = new DefaultAtStringMatchingHandler(context, 0);
            builder.addAtString(handler);

            Intent intent = new Intent(context, TaskCreateActivity.class);
            intent.putExtra("desc", builder.toString());
            intent.putExtra("group", mGroupModel);
            intent.putExtra("come_from", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Asks for confirmation first. On confirm it re-reads the item at pos, deletes its history
     * entry through MessageHelper with the current group id, removes the message from the shared
     * list and redraws. A message without an id is left untouched, and cancelling does nothing.
     */
    private void doMessageDel(final int pos) {
        DialogUtils.createNormalDialog(context, 0, 0, R.string.chat_msg_option_menu_delete_hint, R.string.sure,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String id = mGroupModel.getId();
                    String msgId = null;
                    ChatMessageModel model = getItem(pos);
                    if (model != null) {
                        msgId = model.getMessageId();
                    }
                    if (!TextUtils.isEmpty(msgId)) {
                        MessageHelper.deleteHistoryMessage(context, id, 1, 2, msgId);
                        // Removal uses the object read above rather than the index.
                        chatModelList.remove(model);
                        notifyDataSetChanged();
                    }
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

    }

    /**
     * Recall is allowed only within five minutes of the message's own timestamp, normalised to
     * milliseconds by checkMillTimeStamp. Sent at 10:00:00, a recall at 10:04:59 (299000 ms) goes
     * ahead; at 10:05:01 (301000 ms) a notice refuses it. Math.abs also refuses timestamps more
     * than five minutes in the future. On acceptance the progress dialog shows and the repeal
     * request goes out over the socket.
     */
    private void doMessageRevoke(final int pos) {
        ChatMessageModel model = getItem(pos);
        if (model != null) {
            long time = TimeUtils.checkMillTimeStamp(model.getTimeStamp());
            if (Math.abs(System.currentTimeMillis() - time) > FIVE_MINUTES) {
                DialogUtils.createNormalDialog(context, -1, null, "发送时间超过5分钟的消息，不能被撤回", "确定", null, null, null).show();
            } else {
                progressDialog.show();
                SocketHelper.sendRepealMessage(model);
            }
        }
    }

    /**
     * Adds a voice (type 3) or video (type 4) message to favourites through the REST endpoint. The
     * file name is the current millisecond count, a dot and the extension taken from the content;
     * the URL is the message's HTTP file URL. Voice sends its duration as audioTime, video sends 0
     * plus the content as imFileId. Without a network connection it returns before building the
     * request.
     */
    private void doCollectMessage(final int position) {
        ChatMessageModel model = getItem(position);
        LogUtils.d("collect : " + model.toString());
        String httpUrl = MessageHelper.getMessageHttpFileUrl(model);
        String fileName = String.valueOf(System.currentTimeMillis() + "." + FileUtils.getFileExtension(model.getContent()));
        LogUtils.d("filename" + fileName);
        if (model == null || !XHttpHelper.checkHttp(context))
            return;
        XHttpParams params = new XHttpParamsWithToken(context);
        String url = URLList.getFullUrl("/rest/favourite/add.json");

        if (3 == model.getContentType()) {
            params.put("type", "VOICE");
            params.put("audioTime", "" + model.getSizeInfo());
            params.put("fileName", fileName);
        } else if (4 == model.getContentType()) {
            params.put("type", "VIDEO");
            params.put("audioTime", 0);
            params.put("imFileId", model.getContent());
            params.put("fileName", fileName);
        }
        params.put("url", httpUrl);
        // The handler is created with an operating-in-progress message; the success toast appears
        // only when checkError yields a payload.
        XHttpClient.post(url, params, true, new XHttpHandler(context, false, context.getString(R.string.operating), true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                JSONObject payload = XHttpHelper.checkError(context, responseBody);
                if (payload != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds tap-to-play on a voice bubble; image and from are fixed at bind time and decide which
     * icon animates and with which resources.
     */
    private void injectAudioClick(final int position, View viewRoot, final ImageView image, final boolean from) {
        viewRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onAudioPlayListener != null) {
                    onAudioPlayListener.onPlay();
                }
                // The message is re-read by position at tap time, so the current list decides what
                // plays.
                ChatMessageModel model = getItem(position);
                playAudio(model, image, from);

            }
        });
    }

    /**
     * Saves its arguments for rePlayAudio, then marks an unread voice message read locally and
     * through MessageHelper, redrawing so the unread dot disappears. Tapping the message that is
     * playing stops it; any other message starts playing, and the callbacks drive isPlayingKey and
     * the icon.
     */
    private void playAudio(ChatMessageModel model ,final ImageView image,final boolean from ){
        this.model = model;
        this.image = image;
        this.from = from;

        if (model.getContentRead() == 0) {
            model.setContentRead(1);// 本地先标记为已读
            MessageHelper.readMessageContentSync(context, model.getMessageId());
            notifyDataSetChanged();
        }

        // 正在播放的再次点击则停止
        if (model.getMessageId().equals(isPlayingKey)) {
            // Stopping here does not clear isPlayingKey, unlike stopPlayAudio.
            MessageHelper.stopPlayAudioMessage(context, isPlayingKey);//停止当前播放
        } else {
            MessageHelper.playAudioMessage(context, model, model.getMessageId(), new onPlayerAudioEventLisenter() {
                @Override
                public void onStartAudioPlayer(String paramString) {
                    // The key comes from the player callback; showMessage compares it with each
                    // row's message id to restart the animation on recycled rows.
                    isPlayingKey = paramString;
                    if (from) {
                        image.setImageResource(R.anim.audio_from_anim);
                    } else {
                        image.setImageResource(R.anim.audio_send_anim);
                    }
                    // The animation resources must inflate to AnimationDrawable, since the
                    // drawable is cast and started right away.
                    AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
                    anim.start();
                }

                @Override
                public void onFailAudioPlayer(String paramString) {

                }

                @Override
                public void onEndAudioPlayer(String paramString) {
                    // Ending clears the key and puts back the still icon matching the bubble side.
                    isPlayingKey = null;
                    if (from) {
                        image.setImageResource(R.drawable.ic_from_audio_normal);
                    } else {
                        image.setImageResource(R.drawable.ic_send_audio_normal);
                    }
                }
            });
        }
    }

    /**
     * Stops only when something is playing, then clears the key at once.
     */
    public void stopPlayAudio(){
        if (!TextUtils.isEmpty(isPlayingKey)) {
            MessageHelper.stopPlayAudioMessage(context, isPlayingKey);//停止当前播放
            isPlayingKey = null;
        }
    }

    /**
     * Works only while something is playing: it stops it, clears the key and, after 1000 ms, plays
     * the last model again through playAudio. new Handler() binds to the calling thread's Looper,
     * so call this from a thread that has one, such as the main thread.
     */
    public void rePlayAudio(){
        //停止当前播放后延迟重新播放
        if (!TextUtils.isEmpty(isPlayingKey)) {
            MessageHelper.stopPlayAudioMessage(context, isPlayingKey);//停止当前播放
            isPlayingKey = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAudio(model,image,from);
                }
            },1000);
        }
    }

    /**
     * Long-press menu for card bubbles, reading the card from the view tag and the position from
     * tag_pos_key, both set by genCardView. Task cards without an id return false and show no
     * menu. System-pattern cards offer only delete; own delivered cards add recall to forward and
     * delete.
     */
    private void injectCardLongClick(View viewRoot) {
        viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ChatCardModel model = (ChatCardModel) v.getTag();
                final int pos = (Integer) v.getTag(R.id.tag_pos_key); //当前的位置
                if (model == null)
                    return true;
                switch (model.getType()) {
                    case ChatCardModel.TYPE_TASK:
                        if (model.getTask() == null || TextUtils.isEmpty(model.getTask().getId())) {
                            // 未知类型的任务，不响应长按
                            return false;
                        }
                }
                ChatMessageModel msgModel = getItem(pos);
                boolean sendOK = msgModel.getSendSuccess() == 1 && mUserId.equals(msgModel.getSenderId());

                final int[] resStrIds;
                if (model.isSysPattern()) {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_delete };
                } else if (sendOK) {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_recall };
                } else {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete };
                }
                String[] ss = StringUtils.getResourceStrings(context, resStrIds);
                DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (resStrIds[which]) {
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(pos);
                                break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(pos);
                                break;
                            case R.string.chat_msg_option_menu_transpond:
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // A forwarded card travels as its JSON string in EXTRA_TEXT with a
                                // "type" extra of 5.
                                intent.putExtra(Intent.EXTRA_TEXT, model.toJsonString());
                                intent.putExtra("type", 5);
                                context.startActivity(intent);
                                break;
                        }
                    }
                }).show();
                return true;
            }
        });
    }

    /**
     * Tap handler for card bubbles, rate-limited by isFastDoubleClick. The card type chooses the
     * destination, and the screen opens only when an intent was built and the card's deleted flag
     * is not 1. File cards instead ask the server whether the group file still exists, whatever
     * the deleted flag.
     */
    private void injectCardClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    ChatCardModel card = (ChatCardModel) v.getTag();
                    final int pos = (Integer) v.getTag(R.id.tag_pos_key); //当前的位置
                    Intent it = null;
                    if (card != null) {
                        switch (card.getType()) {
                            case ChatCardModel.TYPE_MEMBER:
                                CardMember member = card.getMember();
                                if (member != null) {
                                    it = new Intent(context, MemberDetailActivity.class);
                                    it.putExtra("id", member.getId());
                                }
                                break;
                            case ChatCardModel.TYPE_GROUP:
                                CardGroup group = card.getGroup();
                                if (group != null) {
                                    it = new Intent(context, GroupSimpleDetailActivity.class);
                                    it.putExtra("id", group.getId());
                                    it.putExtra("shareId", group.getShareId());
                                }
                                break;
                            case ChatCardModel.TYPE_TASK:
                                if (card.getTask() != null && !TextUtils.isEmpty(card.getTask().getId())) {
                                    it = new Intent(context, TaskDetailActivity.class);
                                    it.putExtra("id", card.getTask().getId());
                                    it.putExtra("come_from", 1);
                                    it.putExtra("group", mGroupModel);
                                }
                                break;
                            case ChatCardModel.TYPE_SQUARE:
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
                                    } else if ("SURVEY".equals(square.getSquareThemeType())) {
                                        it = new Intent(context, VoteDisplayDetailActivity.class);
                                    } else {
                                        FindConstant.FROM_WHERE = 3;
                                        FindConstant.IS_ANNOUNCEMENT = false;
                                        it = new Intent(context, SquareDetailArticleActivity.class);
                                    }
                                    if (it != null) {
                                        // Chat square cards also pass the current group, which the
                                        // system-notice square path does not.
                                        it.putExtra("group", mGroupModel);
                                        it.putExtra("companyId", square.getCompanyId());
                                        it.putExtra("category", square.getSquareCategory());
                                        it.putExtra("squareId", square.getId());
                                        it.putExtra("type", square.getSquareThemeType());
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
                            case ChatCardModel.TYPE_MIX:
                                CardMix mix = card.getMsg();
                                String url;
                                // Mixed cards open the big-image viewer only for image content,
                                // passing the original and edge URLs plus the tapped view's size;
                                // other mixed content opens nothing.
                                if (ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()) {
                                    it = ConstantParams.getBigImageIntent(context, mix.getOriFodderImageUrl(), mix.getEdgeFodderImgUrl(), v.getWidth(), v.getHeight());
                                }
                                break;
                            case ChatCardModel.TYPE_WEBURL:
                                CardWebUrl webUrl = card.getWebUrl();
                                if (webUrl != null) {
                                    url = webUrl.getUrl();
                                    it = new Intent(context, CommonWebViewActivity.class);
                                    it.setData(Uri.parse(url));
                                }
                                break;
                            case ChatCardModel.TYPE_FILE:
                                if (card.getFile() != null) {
                                    // The collect model is built with the sender id of the message
                                    // at the tagged position.
                                    getFileInfoByGroupActive(card.getFile().genCollectModel(getItem(pos).getSenderId()));
                                }
                                break;
                            case ChatCardModel.TYPE_ACHIEVEMENT:
                                if (card.getAchievement() != null) {
                                    it = new Intent(context, AchieveDetailActivity.class);
                                    it.putExtra("id", card.getAchievement().getId());
                                }
                                break;
                            case ChatCardModel.TYPE_REPORT_DEMAND:
                                if (card.getReportDemand() != null) {
                                    it = new Intent(context, GroupReportDemandDetailActivity.class);
                                    it.putExtra("id", card.getReportDemand().getId());
                                }
                                break;
                            case ChatCardModel.TYPE_SIGN_DEMAND:
                                if (card.getSignDemand() != null) {
                                    it = new Intent(context, GroupSignDemandDetailActivity.class);
                                    it.putExtra("id", card.getSignDemand().getId());
                                }
                                break;
                        }
                        if (it != null && 1!=card.getIsDeleted()) {
                            context.startActivity(it);
                        }
                    }
                }
            }
        });
    }

    /**
     * Long-press menu for attachment bubbles, reading the CardAttachment tag set by
     * genAttachCardView. Options match the image menu without task: own delivered adds recall, own
     * undelivered gets only delete, others get forward, delete and group file. A missing tag
     * consumes the press without a menu.
     */
    private void injectAttachLongClick(View msgRoot, final int pos) {
        msgRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CardAttachment attach = (CardAttachment) v.getTag();
                if (attach != null) {
                    String title = context.getString(R.string.msg_card_title_attachment);
                    final ChatMessageModel msgModel = getItem(pos);
                    boolean sendOK = msgModel.getSendSuccess() == 1 && mUserId.equals(msgModel.getSenderId());

                    final int[] resStrIds;
                    if (sendOK) {
                        resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_recall,
                            R.string.chat_msg_option_menu_groupfile };
                    } else {
                        if(mUserId.equals(msgModel.getSenderId())){
                            resStrIds = new int[] {R.string.chat_msg_option_menu_delete};
                        }else{
                            resStrIds = new int[] {R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete,R.string.chat_msg_option_menu_groupfile };
                        }
                    }
                    String[] ss = StringUtils.getResourceStrings(context, resStrIds);
                    DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (resStrIds[which]) {
                                case R.string.chat_msg_option_menu_groupfile:{
                                    Intent it = new Intent(context, TaskPickGroupActivity.class);
                                    it.putExtra("model",attach);
                                    it.putExtra("groupId",msgModel.getSessionId());
                                    context.startActivityForResult(it,CommonGroupChatFragment.REQ_UPLOAD_FILE);
                                }
                                break;
                                case R.string.chat_msg_option_menu_delete:
                                    doMessageDel(pos);
                                    break;
                                case R.string.chat_msg_option_menu_recall:
                                    doMessageRevoke(pos);
                                    break;
                                case R.string.chat_msg_option_menu_transpond:
                                    Intent intent = new Intent(context, SendToActivity.class);
                                    intent.setAction(Intent.ACTION_SEND);
                                    ChatMessageModel model = getItem(pos);
                                    intent.putExtra("message", model);
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    }).show();
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Posts the group file id and reads groupFileExists from the checked payload: true parses
     * groupFile with Gson into a GroupFileModel and opens its preview; false shows the
     * deleted-file notice. A malformed payload is only printed. Without a network connection
     * nothing is sent.
     */
    private void getFileInfoByGroupActive(final CollectModel collectModel){
        if (!XHttpHelper.checkHttp(context))
            return;
        XHttpParams params = new XHttpParamsWithToken(context);
        String url = URLList.getFullUrl("/rest/group/file/get-group-file-by-id.json");

        params.put("groupFileId", collectModel.getId());

        XHttpClient.post(url, params, true, new XHttpHandler(context, true, context.getString(R.string.wait_load_ing), true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                JSONObject payload = XHttpHelper.checkError(context, responseBody);
                if (payload != null) {
                    try {
                        boolean isFileExists = payload.getBoolean("groupFileExists");
                        if (isFileExists){
                            GroupFileModel groupFileModel = new Gson().fromJson(payload.getString("groupFile"), GroupFileModel.class);
                            CollectModel collectModel = groupFileModel.genCollectModel();
                            Intent it = new Intent(context, CollectFilePreviewActivity.class);
                            it.putExtra("collect", collectModel);
                            it.putExtra("from", FindConstant.FROM_GROUPACTIVE);
                            context.startActivity(it);
                        }else{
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

    /**
     * Notice dialog telling the user the file has been deleted, with a single confirm button.
     */
    private void fileExistsDialogShow(){
        DialogUtils.createNormalDialog(context, 0, "提示",
            "该文件已删除", "确定", null, "", null).show();
    }

    /**
     * A tap on an attachment opens the preview screen with the tagged attachment's collect model,
     * rate-limited by isFastDoubleClick; an untagged view does nothing.
     */
    private void injectAttachClick(View msgRoot) {
        msgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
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
     * Taps are throttled to the first within each second. Each tap collects every image in the
     * current list into a gallery: originals (imgOri 1) keep their URL and also go into oriMap,
     * others use the big-size URL; thumbnails are 80 dp squares. initPos is the tapped message's
     * gallery index: images at positions 1 and 2, with 2 tapped, give 1.
     */
    private void injectImageClick(final int position, final View view) {
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ArrayList<String> bigImageUrlList = new ArrayList<>();
                ArrayList<String> smallUrlList = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                HashMap<String, ChatMessageModel> oriMap = new HashMap<>();
                int size = PxUtils.dip2px(context, 80);
                int initPos = 0;
                for (int i = 0; i < chatModelList.size(); i++) {
                    ChatMessageModel model = chatModelList.get(i);
                    String url = MessageHelper.getMessageImageUrl(model, mUserId, true);
                    if (!TextUtils.isEmpty(url)) {
                        if (1 == model.getImgOri()) {
                            bigImageUrlList.add(url);
                            oriMap.put(url, model);
                        } else {
                            bigImageUrlList.add(MessageHelper.getMessageBitmapBigSizeUrl(url));
                        }
                        smallUrlList.add(StringUtils.smallIMUrl(url, size, size));
                        if (i == position) {
                            initPos = bigImageUrlList.size() - 1;
                        }
                        // For local file URLs the map links the shown URL to the variant returned
                        // when the last argument is false.
                        if (URLUtil.isFileUrl(url)) {
                            String tmpUrl = MessageHelper.getMessageImageUrl(model, mUserId, false);
                            map.put(url, tmpUrl);
                        }
                    }
                }
                // The gallery also receives an attachment built from the tapped message, and the
                // zoom-in transition starts as it opens.
                Intent intent = ConstantParams.getBigImageListIntentChat(context, bigImageUrlList, smallUrlList, map, oriMap, size, size, initPos,
                    MessageHelper.getMessageAttach(context, getItem(position)));
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.zoom_in, 0);
            }
        });
    }


    /**
     * Maps the content type to a view kind, then fills the received or own side. A card that fails
     * to parse is shown as text carrying the not-supported hint instead of the raw content. Each
     * kind attaches its own tap and long-press handlers to the bubble root.
     */
    private void showMessage(final int position, final ChatViewHolder h, boolean from) {
        ChatMessageModel m = getItem(position);
        int type = ChatViewHolder.MSG_TEXT;
        String url;
        String s = m.getContent();
        ChatCardModel card = null;
        if (m.getContentType() == 2) {
            type = ChatViewHolder.MSG_IMG;
        } else if (m.getContentType() == 3) {
            type = ChatViewHolder.MSG_AUDIO;
        } else if (m.getContentType() == 4) {
            type = ChatViewHolder.MSG_VIDEO;
        } else if (m.getContentType() == 5) {
            card = MessageHelper.message2Card(s);
            if (card != null) {
                type = ChatViewHolder.MSG_CARD;
            } else {
                type = ChatViewHolder.MSG_TEXT;
                s = context.getResources().getString(R.string.chat_msg_version_not_support_hint);
            }
        } else if (m.getContentType() == 6) {
            type = ChatViewHolder.MSG_ATTACH;
        } else if (m.getContentType() == 1) {
            type = ChatViewHolder.MSG_TEXT;
        }

        if (from) {
            h.setFromMsg(type);
            // The bubble selector is set first; image, video and most card kinds then clear
            // background and padding so their content fills the bubble.
            h.viewFromMsgRoot.setBackgroundResource(R.drawable.view_chat_from_selector);
            switch (type) {
                case ChatViewHolder.MSG_TEXT:
                    h.tvFromContent.setText(s);
                    // Integer position tags are what injectTextLongClick reads back when the text
                    // is long-pressed.
                    h.viewFromMsgRoot.setTag(position);
                    h.tvFromContent.setTag(position);
                    injectTextLongClick(h.tvFromContent);
                    injectTextLongClick(h.viewFromMsgRoot);
                    // Received text goes through genExplicitLinkMessage, and when it reports data
                    // the whole list is redrawn.
                    MessageHelper.genExplicitLinkMessage(context, true, mUserId, m, new MessageHelper.OnGetExplicitLinkDataListener() {
                        @Override
                        public void onGetData(String uuid, MessageBase model) {
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case ChatViewHolder.MSG_IMG:
                    // 清空背景图和padding
                    h.viewFromMsgRoot.setBackgroundResource(0);
                    h.viewFromMsgRoot.setPadding(0, 0, 0, 0);
                    url = MessageHelper.getMessageImageUrl(m, mUserId, true);//获取加载的大图的url
                    if (!TextUtils.isEmpty(url)) {
                        String urlStr = MessageHelper.getMessageBitmapThumbUrl(url); //获取加载的小图的url
                        LogUtils.d("load from image : " + urlStr);
                        // The view is sized first from the dimensions stored in the message and
                        // resized in onFinalImageSet from the decoded image, so the bubble has a
                        // size before the image arrives.
                        BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight()); //获取大小
                        LogUtils.d("show from image size : " + size.toString());
                        h.ivFromImg.getLayoutParams().height = size.getHeight();
                        h.ivFromImg.getLayoutParams().width = size.getWidth();
                        h.ivFromImg.requestLayout();
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(urlStr))
                                .setResizeOptions(new ResizeOptions(size.getWidth(), size.getHeight()))
                                .build();
                        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                // On the final image the bubble is resized from the decoded
                                // dimensions through the same thumbnail sizing.
                                BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, imageInfo.getWidth(), imageInfo.getHeight());
                                if (h.ivFromImg != null) {
                                    ViewGroup.LayoutParams params = h.ivFromImg.getLayoutParams();
                                    params.width = size.getWidth();
                                    params.height = size.getHeight();
                                    h.ivFromImg.requestLayout();
                                }
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {

                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {

                            }

                            @Override
                            public void onRelease(String id) {

                            }
                        }).setImageRequest(request).setOldController(h.ivFromImg.getController()).setAutoPlayAnimations(true).build();
                        h.ivFromImg.setController(draweeController);

                        h.viewFromMsgRoot.setTag(url.toString());
                        injectImageClick(position, h.viewFromMsgRoot);
                        injectImageLongClick(position, h.viewFromMsgRoot);
                    }
                    break;
                case ChatViewHolder.MSG_CARD:
                    genCardView(h.fromCard, h.viewFromMsgRoot, card, true, position);
                    break;
                case ChatViewHolder.MSG_AUDIO:
                    ImageView image = (ImageView) h.fromAudio.findViewById(R.id.from_audio_icon);
                    // Bubble width grows with duration: icon width + 10 dp per second + 30 dp,
                    // capped at 150 dp. At density 2 with a 20 px icon, 5 s gives 20 + 100 + 60 =
                    // 180 px; 12 s gives 320 px, capped to 300 px. A duration of 0 counts as one
                    // second.
                    int size = m.getSizeInfo();
                    if (size == 0) {
                        size = 1;
                    }
                    int width = image.getLayoutParams().width + PxUtils.dip2px(context, 10) * size + PxUtils.dip2px(context, 30);
                    int max = PxUtils.dip2px(context, 150);
                    if (width > max) {
                        width = max;
                    }
                    h.fromAudio.getLayoutParams().width = width;
                    h.fromAudio.requestLayout();

                    if (m.getMessageId().equals(isPlayingKey)) {//进入语音消息播放条目的时候判断是否正在播放, 是的话进入设置动画
                        image.setImageResource(R.anim.audio_from_anim);
                        AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
                        anim.start();
                    } else {
                        image.setImageResource(R.drawable.ic_from_audio_normal);
                    }
                    // Voice bubbles get tap-to-play and the literal-label voice menu on the bubble
                    // root.
                    injectAudioClick(position, h.viewFromMsgRoot, image, true);
                    injectAudioLongClick(position, h.viewFromMsgRoot);
                    break;
                case ChatViewHolder.MSG_ATTACH:
                    genAttachCardView(h.fromCard, h.viewFromMsgRoot, position);
                    break;
                case ChatViewHolder.MSG_VIDEO:
                    // 清空背景图和padding
                    h.viewFromMsgRoot.setBackgroundResource(0);
                    h.viewFromMsgRoot.setPadding(0, 0, 0, 0);
                    // Video thumbnails load with the image loader: the view is pre-sized from the
                    // stored dimensions and, on completion, resized from the bitmap and given the
                    // bitmap directly.
                    final ImageView videoView = (ImageView) h.fromVideo.findViewById(R.id.from_video);
                    BitmapSize sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight());
                    LogUtils.d("show from image size : " + sizeVideo.toString());
                    videoView.getLayoutParams().height = sizeVideo.getHeight();
                    videoView.getLayoutParams().width = sizeVideo.getWidth();
                    videoView.requestLayout();
                    String thumbUrl = MessageHelper.getVideoFileThumbUrl(m, mUserId, true);
                    ImageLoader.getInstance().displayImage(thumbUrl, videoView, mOptions, new ImageLoadingListener() {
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
                    injectVideoClick(position, h.viewFromMsgRoot);
                    injectVideoLongClick(position, h.viewFromMsgRoot);
                    break;
            }
        } else {
            // Own text is not passed to genExplicitLinkMessage, unlike received text.
            h.setSendMsg(type);
            h.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_selector);
            switch (type) {
                case ChatViewHolder.MSG_TEXT:
                    h.tvSendContent.setText(s);
                    h.viewSendMsgRoot.setTag(position);
                    h.tvSendContent.setTag(position);
                    injectTextLongClick(h.tvSendContent);
                    injectTextLongClick(h.viewSendMsgRoot);
                    break;
                case ChatViewHolder.MSG_IMG:
                    // 清空背景图和padding
                    h.viewSendMsgRoot.setBackgroundResource(0);
                    h.viewSendMsgRoot.setPadding(0, 0, 0, 0);
                    url = MessageHelper.getMessageImageUrl(m, mUserId, true);// 大图
                    // The thumbnail URL is final because the controller listener reads it again
                    // for the rotation check.
                    final String showUrl = MessageHelper.getMessageBitmapThumbUrl(url);// 缩略图
                    BitmapSize sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight());
                    if (!URLUtil.isNetworkUrl(url)) {
                        //获取原图大小
                        BitmapSize oSize = BitmapUtils.picFineSize(url.replace("file://", ""));
                        if (oSize != null) {
                            sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, oSize.getWidth(), oSize.getHeight());
                        }
                    }
                    final ShadowProgressFrescoImageView iv = (ShadowProgressFrescoImageView) h.sendImg.findViewById(R.id.send_img);
                    LogUtils.d("load send image : " + showUrl);
                    ViewGroup.LayoutParams params = iv.getLayoutParams();
                    params.width = sendSize.getWidth();
                    params.height = sendSize.getHeight();
                    iv.requestLayout();
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(showUrl))
                            .setResizeOptions(new ResizeOptions(sendSize.getWidth(), sendSize.getHeight()))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            BitmapSize size = null;
                            boolean isDegree = false;
                            //如果是file去读取 图片方向
                            if (URLUtil.isFileUrl(showUrl)) {
                                // Local files are checked for EXIF rotation; at 90 or 270 degrees
                                // width and height are swapped, so a 4000×3000 photo rotated 90
                                // degrees is sized as 3000×4000 portrait.
                                int degree = PhotoUtils.readPictureDegree(showUrl);
                                isDegree = (degree == 90 || degree == 270);
                            }
                            if (isDegree) {
                                size = MessageHelper.getMessageBitmapThumbnailSize(context, imageInfo.getHeight(), imageInfo.getWidth());
                            } else {
                                size = MessageHelper.getMessageBitmapThumbnailSize(context, imageInfo.getWidth(), imageInfo.getHeight());
                            }
                            if (iv != null) {
                                ViewGroup.LayoutParams params = iv.getLayoutParams();
                                params.width = size.getWidth();
                                params.height = size.getHeight();
                                iv.requestLayout();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onRelease(String id) {

                        }
                    }).setImageRequest(request).setAutoPlayAnimations(true).build();
                    iv.setController(draweeController);
                    h.viewSendMsgRoot.setTag(url.toString());
                    injectImageClick(position, h.viewSendMsgRoot);
                    injectImageLongClick(position, h.viewSendMsgRoot);
                    break;
                case ChatViewHolder.MSG_CARD:
                    genCardView(h.sendCard, h.viewSendMsgRoot, card, false, position);
                    break;
                case ChatViewHolder.MSG_AUDIO:
                    ImageView image = (ImageView) h.sendAudio.findViewById(R.id.send_audio_icon);
                    int size = m.getSizeInfo();
                    if (size == 0) {
                        size = 1;
                    }
                    int width = image.getLayoutParams().width + PxUtils.dip2px(context, 10) * size + PxUtils.dip2px(context, 30);
                    int max = PxUtils.dip2px(context, 150);
                    if (width > max) {
                        width = max;
                    }
                    h.sendAudio.getLayoutParams().width = width;
                    h.sendAudio.requestLayout();
                    // Own voice rows restart the send-side animation when their message is the one
                    // playing, so scrolling back shows the playing state again.
                    if (m.getMessageId().equals(isPlayingKey)) {
                        image.setImageResource(R.anim.audio_send_anim);
                        AnimationDrawable anim = (AnimationDrawable) image.getDrawable();
                        anim.start();
                    } else {
                        image.setImageResource(R.drawable.ic_send_audio_normal);
                    }
                    injectAudioClick(position, h.viewSendMsgRoot, image, false);
                    injectAudioLongClick(position, h.viewSendMsgRoot);
                    break;
                case ChatViewHolder.MSG_ATTACH:
                    // Own attachments switch to the card-specific selector, replacing the bubble
                    // selector set above.
                    h.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_card_selector);
                    genAttachCardView(h.sendCard, h.viewSendMsgRoot, position);
                    break;
                case ChatViewHolder.MSG_VIDEO:
                    // 清空背景图和padding
                    h.viewSendMsgRoot.setBackgroundResource(0);
                    h.viewSendMsgRoot.setPadding(0, 0, 0, 0);
                    final ImageView videoView = (ImageView) h.sendVideo.findViewById(R.id.send_video);
                    String thumbUrl = MessageHelper.getVideoFileThumbUrl(m, mUserId, true);
                    BitmapSize sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, m.getImgWidth(), m.getImgHeight());

                    // Own video thumbnails on local storage are sized from the file's real
                    // dimensions, as for own images.
                    if (!URLUtil.isNetworkUrl(thumbUrl)) {
                        //获取原图大小
                        BitmapSize oSize = BitmapUtils.picFineSize(thumbUrl.replace("file://", ""));
                        if (oSize != null) {
                            sizeVideo = MessageHelper.getMessageBitmapThumbnailSize(context, oSize.getWidth(), oSize.getHeight());
                        }
                    }

                    LogUtils.d("show from image size : " + sizeVideo.toString());
                    videoView.getLayoutParams().height = sizeVideo.getHeight();
                    videoView.getLayoutParams().width = sizeVideo.getWidth();
                    videoView.requestLayout();
                    ImageLoader.getInstance().displayImage(thumbUrl, videoView, mOptions, new ImageLoadingListener() {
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
                    injectVideoClick(position, h.viewSendMsgRoot);
                    injectVideoLongClick(position, h.viewSendMsgRoot);
                    break;
            }
        }
    }

    /**
     * Video long-press menu: own delivered videos offer forward, delete and recall; own
     * undelivered only delete; others forward and delete. The switch dispatches on the resource id
     * picked from the array shown.
     */
    private void injectVideoLongClick(final int position, View viewSendMsgRoot) {
        viewSendMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChatMessageModel model = getItem(position);
                boolean send = mUserId.equals(model.getSenderId());
                boolean sendOK = model.getSendSuccess() == 1 && send;
                final int[] resStrIds;
                if (sendOK) {
                    resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete, R.string.chat_msg_option_menu_recall };
                } else {
                    if (send) {
                        resStrIds = new int[] { R.string.chat_msg_option_menu_delete };
                    } else {
                        resStrIds = new int[] { R.string.chat_msg_option_menu_transpond, R.string.chat_msg_option_menu_delete };
                    }
                }
                String[] ss = StringUtils.getResourceStrings(context, resStrIds);
                DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (resStrIds[which]) {
                            case R.string.chat_msg_option_menu_collect:
                                doCollectMessage(position);
                                break;
                            case R.string.chat_msg_option_menu_delete:
                                doMessageDel(position);
                                break;
                            case R.string.chat_msg_option_menu_recall:
                                doMessageRevoke(position);
                                break;
                            case R.string.chat_msg_option_menu_transpond:
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                ChatMessageModel model = getItem(position);
                                intent.putExtra("message", model);
                                context.startActivity(intent);
                                break;
                            case R.string.chat_msg_option_menu_groupfile:{
                                ChatMessageModel m= getItem(position);
                                Intent it = new Intent(context, TaskPickGroupActivity.class);
                                CardAttachment ca= MessageHelper.getMessageAttach(context,m);
                                it.putExtra("model",ca);
                                it.putExtra("groupId",m.getSessionId());
                                context.startActivityForResult(it,CommonGroupChatFragment.REQ_UPLOAD_FILE);
                            }
                            break;
                        }
                    }
                }).show();

                return false;
            }
        });
    }

    /**
     * Any tap opens the video preview with a VideoFileModel built for the current user. isSendOk
     * is true for other members' videos and for own delivered ones, and false for own videos in
     * any other send state.
     */
    private void injectVideoClick(final int position, View viewSendMsgRoot) {
        viewSendMsgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessageModel model = getItem(position);
                boolean send = mUserId.equals(model.getSenderId());
                boolean sendOK = (model.getSendSuccess() == 1 && send) || !send;
                    Intent intent = new Intent(context,VideoPreviewActivity.class);
                    VideoFileModel videoFileModel = new VideoFileModel(model,mUserId);
                    intent.putExtra("model",videoFileModel);
                    intent.putExtra("group",mGroupModel);
                    intent.putExtra("from",1);
                    intent.putExtra("isSendOk", sendOK);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.zoom_in,0);
            }
        });
    }

    /**
     * Voice menus use literal labels (delete, collect, forward, recall) and dispatch on the tapped
     * index, so label order must match the cases: 0 delete, 1 collect, 2 forward, 3 recall. Own
     * undelivered voice shows only delete at index 0. Delete and recall first stop whatever audio
     * is playing.
     */
    private void injectAudioLongClick(final int position, View viewFromMsgRoot) {
        viewFromMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChatMessageModel model = getItem(position);
                boolean send = mUserId.equals(model.getSenderId());
                boolean sendOK = model.getSendSuccess() == 1 && send;
                String[] ss;
                if (sendOK) {
                    ss = new String[] { "删除", "收藏", "转发", "撤回" };
                } else {
                    if (send) {
                        ss = new String[] { "删除" };
                    } else {
                        ss = new String[] { "删除", "收藏", "转发", };
                    }
                }
                DialogUtils.createListDialog(context, -1, "", ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                stopPlayAudio();
                                doMessageDel(position);
                                break;
                            case 1:
                                doCollectMessage(position);
                                break;
                            case 2:
                                Intent intent = new Intent(context, SendToActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                ChatMessageModel model = getItem(position);
                                intent.putExtra("message", model);
                                context.startActivity(intent);
                                break;
                            case 3:
                                stopPlayAudio();
                                doMessageRevoke(position);
                                break;
                        }
                    }
                }).show();
                return false;
            }
        });
    }

    /**
     * Shows only the attachment layout in the card container and fills its icon and name from
     * MessageHelper.getMessageAttach. It reads chatModelList by index directly, without getItem's
     * clamp. The tag and both handlers are set only when an attachment is produced.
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
        cardAttachment.setVisibility(View.VISIBLE);
        CardAttachment attach = MessageHelper.getMessageAttach(context, chatModelList.get(pos));
        if (attach != null) {
            cardAttachment.setVisibility(View.VISIBLE);
            ImageView cardImg = (ImageView) cardAttachment.findViewById(R.id.card_img);
            TextView cardTip = (TextView) cardAttachment.findViewById(R.id.card_content);
            cardImg.setImageResource(attach.getImgRes());
            cardTip.setText(attach.getName());
            msgRoot.setTag(attach);
            injectAttachClick(msgRoot);
            injectAttachLongClick(msgRoot, pos);
        }
    }

    /**
     * Fills a system card layout: the operator name opens the own or member profile, and task or
     * square cards show title, content and thumbnail. Other card types leave the texts alone and
     * pass a null URL, which the loader shows as the mOptions empty-URI placeholder. Tapping opens
     * the task or the themed square screen, with announcements going to
     * SquareDetailNoticeActivity.
     */
    private void genSysCardView(View cardRoot, final ChatSysCardModel card, ChatMessageModel m) {
        ImageView cardImg = (ImageView) cardRoot.findViewById(R.id.card_img);
        TextView optName = (TextView) cardRoot.findViewById(R.id.optName);
        optName.setText(card.getUserName());
        // The operator id is kept on the name view, and an empty id makes the tap do nothing.
        optName.setTag(card.getUserId());
        optName.setOnClickListener(new View.OnClickListener() {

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
        int cType = card.getCardType();
        switch (cType) {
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
        }
        ImageLoader.getInstance().displayImage(url, cardImg, mOptions);
        // The card is stored on the root so the tap handler reads the model from the view it
        // receives.
        cardRoot.setTag(card);
        cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSysCardModel card = (ChatSysCardModel) v.getTag();
                Intent it = null;
                int cType = card.getCardType();
                switch (cType) {
                    case ChatSysCardModel.TYPE_TASK:
                        if (card.getTask() != null) {
                            it = new Intent(context, TaskDetailActivity.class);
                            it.putExtra("id", card.getTask().getId());
                            it.putExtra("come_from", 1);
                            it.putExtra("group", mGroupModel);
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
                                FindConstant.FROM_WHERE = 2;
                                FindConstant.IS_ANNOUNCEMENT = true;
                                it = new Intent(context, SquareDetailNoticeActivity.class);
                            } else if ("SURVEY".equals(square.getSquareThemeType())) {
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
                }
                if (it != null) {
                    context.startActivity(it);
                }
            }
        });

    }

    /**
     * Fills the card container for a parsed chat card: every card layout is hidden, then the one
     * matching the type is filled. Most kinds clear the bubble background and padding; location
     * and mixed cards keep them. The card and position are then stored as tags for the tap and
     * long-press handlers, which are attached whatever the type.
     */
    private void genCardView(View cardRoot, View msgRoot, ChatCardModel card, boolean from, int pos) {
        View cardMember = cardRoot.findViewById(R.id.card_member);
        View cardGroup = cardRoot.findViewById(R.id.card_group);
        View cardTask = cardRoot.findViewById(R.id.card_task);
        View cardSquare = cardRoot.findViewById(R.id.card_square);
        View cardLocation = cardRoot.findViewById(R.id.card_location);
        View cardAttachment = cardRoot.findViewById(R.id.card_attachment);
        View cardMix = cardRoot.findViewById(R.id.card_mix);
        View cardFile= cardRoot.findViewById(R.id.card_task);//复用任务卡片的布局
        cardMember.setVisibility(View.GONE);
        cardGroup.setVisibility(View.GONE);
        cardTask.setVisibility(View.GONE);
        cardSquare.setVisibility(View.GONE);
        cardLocation.setVisibility(View.GONE);
        cardAttachment.setVisibility(View.GONE);
        cardMix.setVisibility(View.GONE);
        cardFile.setVisibility(View.GONE);
        int cType = card.getType();
        View rightView=null;
        switch (cType) {
            case ChatCardModel.TYPE_MEMBER:
                CardMember member = card.getMember();
                if (member != null) {
                    // Member cards show name, signature and icon, the icon loaded with the card
                    // options.
                    cardMember.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    ImageView cardImg = (ImageView) cardMember.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardMember.findViewById(R.id.card_name);
                    TextView cardContent = (TextView) cardMember.findViewById(R.id.card_sign);
                    cardTitle.setText(member.getName());
                    cardContent.setText(member.getSign());
                    ImageLoader.getInstance().displayImage(member.getThumbImgUrl(), cardImg, mCardOptions);
                }
                break;
            case ChatCardModel.TYPE_GROUP:
                CardGroup group = card.getGroup();
                if (group != null) {
                    cardGroup.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    ImageView cardImg = (ImageView) cardGroup.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardGroup.findViewById(R.id.card_name);
                    TextView cardContent = (TextView) cardGroup.findViewById(R.id.card_name_tip);
                    cardTitle.setText(group.getName());
                    // The group card's second line is the member count as text.
                    cardContent.setText("" + group.getGroupMemberNum());
                    ImageLoader.getInstance().displayImage(group.getThumbImageUrl(), cardImg, mCardOptions);
                }
                break;
            case ChatCardModel.TYPE_TASK:
                CardTask task = card.getTask();
                if (task != null) {
                    cardTask.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardTask.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardTask.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardTask.findViewById(R.id.card_content);
                    cardTitle.setText(task.getTitle());
                    cardContent.setText(task.getContent());
                    rightView = cardTask.findViewById(R.id.right);
                    String thumbUrl = task.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://" + AppUtils.getPackageName(context) + "/" + thumbUrl.replace("drawable://", "");
                    }
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    // The model's default image is set as the placeholder shown while the
                    // thumbnail loads.
                    imageView.getHierarchy().setPlaceholderImage(task.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_SQUARE:
                CardSquare square = card.getSquare();
                if (square != null) {
                    cardSquare.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardSquare.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardSquare.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardSquare.findViewById(R.id.card_content);
                    cardTitle.setText(square.getTitle());
                    // Square cards with empty content show a fixed no-content string instead.
                    String s = TextUtils.isEmpty(square.getContent()) ? context.getString(R.string.msg_card_square_no_content) : square.getContent();
                    cardContent.setText(s);
                    rightView = cardSquare.findViewById(R.id.right);
                    String thumbUrl = square.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://" + AppUtils.getPackageName(context) + "/" + thumbUrl.replace("drawable://", "");
                    }
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(square.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_LOCATION:
                CardLocation location = card.getLocation();
                if (location != null) {
                    cardLocation.setVisibility(View.VISIBLE);
                    ImageView cardImg = (ImageView) cardLocation.findViewById(R.id.card_img);
                    TextView cardContent = (TextView) cardLocation.findViewById(R.id.card_name);

                    cardContent.setText(location.getLocationName());
                    // The location card loads a static map image of 200 × 120 dp for the stored
                    // coordinates and zoom, using the location-specific placeholder.
                    String url = AMapUtil.getStaticMapUrl(location.getLatitude(), location.getLongitude(),
                        PxUtils.dip2px(context, 200), PxUtils.dip2px(context, 120), location.getZoom());
                    ImageLoader.getInstance().displayImage(url, cardImg, mLocationOptions);
                }
                break;
            case ChatCardModel.TYPE_WEBURL:
                CardWebUrl webUrl = card.getWebUrl();
                if (webUrl != null) {
                    String title = context.getString(R.string.chat_msg_card_link_title);
                    // Web links reuse the square card layout, with a fixed link title and the page
                    // title as content.
                    cardSquare.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardSquare.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardSquare.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardSquare.findViewById(R.id.card_content);
                    cardTitle.setText(title);
                    cardContent.setText(webUrl.getTitle());
                    String thumbUrl = webUrl.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://" + AppUtils.getPackageName(context) + "/" + thumbUrl.replace("drawable://", "");
                    }
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(webUrl.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_MIX:
                CardMix mix = card.getMsg();
                if (mix != null && ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()) {
                    cardMix.setVisibility(View.VISIBLE);
                    ImageView cardImg = (ImageView) cardMix.findViewById(R.id.mix_img);
                    // Mixed images are capped at 120 dp each way and load the edge image URL;
                    // non-image mixed content shows nothing.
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
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardFile.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardFile.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardFile.findViewById(R.id.card_content);
                    cardTitle.setText(file.getTitle());
                    cardContent.setText(file.getContent());
                    rightView = cardFile.findViewById(R.id.right);
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(file.getImgUrl()))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(file.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_ACHIEVEMENT:
                CardAchievement achievement = card.getAchievement();
                if (achievement != null) {
                    // Achievement, report-demand and sign-demand cards all reuse the task layout
                    // and its right-hand indicator.
                    cardTask.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardTask.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardTask.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardTask.findViewById(R.id.card_content);
                    cardTitle.setText(achievement.getTitle());
                    cardContent.setText(achievement.getContent());
                    rightView = cardTask.findViewById(R.id.right);
                    String thumbUrl = achievement.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://" + AppUtils.getPackageName(context) + "/" + thumbUrl.replace("drawable://", "");
                    }
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(achievement.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_REPORT_DEMAND:
                CardReportDemand reportDemand = card.getReportDemand();
                if (reportDemand != null) {
                    cardTask.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardTask.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardTask.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardTask.findViewById(R.id.card_content);
                    cardTitle.setText(reportDemand.getTitle());
                    cardContent.setText(reportDemand.getContent());
                    rightView = cardTask.findViewById(R.id.right);
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(reportDemand.getThumbImgUrl()))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(reportDemand.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
            case ChatCardModel.TYPE_SIGN_DEMAND:
                CardSignDemand signDemand = card.getSignDemand();
                if (signDemand != null) {
                    cardTask.setVisibility(View.VISIBLE);
                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);
                    final SimpleDraweeView cardImg = (SimpleDraweeView) cardTask.findViewById(R.id.card_img);
                    TextView cardTitle = (TextView) cardTask.findViewById(R.id.card_title);
                    TextView cardContent = (TextView) cardTask.findViewById(R.id.card_content);
                    cardTitle.setText(signDemand.getTitle());
                    cardContent.setText(signDemand.getContent());
                    rightView = cardTask.findViewById(R.id.right);
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(signDemand.getThumbImgUrl()))
                            .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 50), PxUtils.dip2px(context, 50)))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    SimpleDraweeView imageView = cardImg;
                    imageView.getHierarchy().setPlaceholderImage(signDemand.getDefaultImageUrl());
                    imageView.setController(draweeController);
                }
                break;
        }
        // Only layouts that set rightView have the right-hand indicator; it is hidden when the
        // card's deleted flag is 1, and injectCardClick opens nothing for such cards.
        if(rightView!=null){
            if (1==card.getIsDeleted()){
                rightView.setVisibility(View.GONE);
            }else{
                rightView.setVisibility(View.VISIBLE);
            }
        }
        // Both tags must be set before the handlers run, because they cast the default tag to
        // ChatCardModel and tag_pos_key to Integer.
        msgRoot.setTag(card);
        msgRoot.setTag(R.id.tag_pos_key, pos);
        injectCardClick(msgRoot);
        injectCardLongClick(msgRoot);
    }
}
