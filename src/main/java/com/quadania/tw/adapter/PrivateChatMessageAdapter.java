/*
 * Backs a one-to-one chat ListView, turning each ChatMessageModel into one reusable row. getView
 * recycles a row through ChatViewHolder, decides on a time header and on system, recall or
 * public-account article content, then hands normal messages to genSendMsg or genReceiveMsg. Both
 * of those call showMessage, which fills the view for the content type and attaches click and
 * long-click handlers. The handlers open activities, build option dialogs, and call MessageHelper
 * and SocketHelper for deleting, recalling, collecting and playing audio. The list, the peer model
 * and the current-audio fields (isPlayingKey, model, image, from) are shared across rows. After a
 * recall starts, the host must call dismissProgressDialog.
 */
package com.quadania.tw.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.fragment.CommonPrivateChatFragment;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardAchievement;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.CardGroup;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CardMember;
import com.quadania.tw.model.CardMix;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.CardTask;
import com.quadania.tw.model.CardWebUrl;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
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
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Uses a single row layout, list_item_private_chat_view, that holds every variant: time header,
 * system text, received bubble, sent bubble and article block. Each bind hides all of them and
 * then shows only the parts the current message needs.
 */
public class PrivateChatMessageAdapter extends BaseAdapter {

	private static final long TWO_MINUTES = 120000L;
	/**
	 * 300000 ms is five minutes. It sets both the gap between messages that starts a new time
	 * header and the window in which a sent message can still be recalled.
	 */
	private static final long FIVE_MINUTES = 300000L;

	/**
	 * Also the source of the login model. Used to inflate rows, start activities and resolve
	 * resources.
	 */
	private final BaseActionBarActivity context;
	/**
	 * Holds the caller's list by reference, not a copy. Deleting a row removes the item from that
	 * same list, and the image gallery reads it directly.
	 */
	private List<ChatMessageModel> chatModelList;

	/**
	 * Set once from the login model in the constructor. Each row compares it with the sender id to
	 * choose the sent or received layout and to decide which menu options appear.
	 */
	private final String mUserId;
	private final LoginModel mLoginModel;
	/**
	 * The chat peer. Supplies the received avatar and name, the id used when deleting history, and
	 * the account type that decides whether read and arrival labels show.
	 */
	private MemberModel mPrivateModel;

	/**
	 * Shown when a recall is sent over the socket. Only dismissProgressDialog closes it, so the
	 * host must call that once the recall result arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The five option sets differ only in their loading and empty-URI placeholder. All decode to
	 * RGB_565, which uses half the memory per pixel of ARGB_8888 at the cost of alpha, and all
	 * cache in memory and on disk.
	 */
	private final DisplayImageOptions mOptions;
	private final DisplayImageOptions mLocationOptions;
	private final DisplayImageOptions mHeaderOptions;
	private final DisplayImageOptions mCardOptions;
	private final DisplayImageOptions mMixOptions;
	private OnReSendClickListener onReSendClickListener;
	/**
	 * Works together with each message's hint flag: the "new messages" divider shows only when
	 * both are true.
	 */
	private boolean showNewHintTag;

	/**
	 * Receives the quoted text built by the Reply menu item in the text long-press dialog. If it
	 * is null, Reply does nothing.
	 */
	private GroupChatMessageAdapter.OnReplyClickListener onReplyClickListener;

	private OnAtStringMatchingListener onAtStringMatchingListener;
	private OnAudioPlayListener onAudioPlayListener;

	/**
	 * Scratch values written by getView: lastTime is the current message's timestamp and usedTime
	 * the previous one's. They carry no meaning between calls.
	 */
	private long lastTime, usedTime;
	/**
	 * Collects the ids of messages that were given a time header; getView only ever adds to it.
	 */
	private Set<String> timeShowContainer;
	/**
	 * Message id of the audio now playing, or null. The player's start callback sets it; the end
	 * callback, stopPlayAudio and rePlayAudio clear it. Rows compare against it to keep the
	 * playing animation on recycled views.
	 */
	private String isPlayingKey = null;
	/**
	 * model, image and from hold the last arguments passed to playAudio, so rePlayAudio can
	 * restart the same clip on the same icon.
	 */
	private ChatMessageModel model;
	private ImageView image;
	private boolean from;

	/**
	 * The activity must already hold a login model with an id, because mUserId is read from it
	 * here and compared on every bind.
	 */
	public PrivateChatMessageAdapter(BaseActionBarActivity context,
									 MemberModel privateModel, List<ChatMessageModel> list) {
		super();
		this.context = context;
		this.chatModelList = list;
		mPrivateModel = privateModel;
		mLoginModel = context.getLoginModel();
		mUserId = mLoginModel.getId();

		// resetViewBeforeLoading(false) keeps whatever a recycled ImageView last showed until the
		// new image arrives, instead of flashing the placeholder.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.tw_dark_chat_default)
				.showImageForEmptyUri(R.color.tw_dark_chat_default)
				.resetViewBeforeLoading(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		mLocationOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_chat_img)
				.showImageForEmptyUri(R.drawable.default_chat_img)
				.resetViewBeforeLoading(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		mHeaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon)
				.showImageForEmptyUri(R.drawable.default_member_icon)
				.resetViewBeforeLoading(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		mMixOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_mix)
			.showImageForEmptyUri(R.drawable.ic_default_mix)
			.resetViewBeforeLoading(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();
		mCardOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		// The title reads "recalling message..."; the dialog appears while a recall request is
		// pending.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("消息撤回中...");

		// Mentions in message text are highlighted in the tw_cyan colour.
		onAtStringMatchingListener = new DefaultAtStringMatchingHandler(
				context, context.getResources().getColor(R.color.tw_cyan));

		lastTime = 0;
		usedTime = 0;

		timeShowContainer = new HashSet<String>();
	}

	/**
	 * Replaces both the peer and the list and redraws at once. Use this when the peer model itself
	 * changed, since received avatars and names read from it.
	 */
	public void updateDataAndMap(MemberModel privateModel,
			List<ChatMessageModel> list) {
		mPrivateModel = privateModel;
		chatModelList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Only stores the flag; it takes effect the next time rows are bound.
	 */
	public void setShowNewHintTag(boolean isFirstContentHintTagShown) {
		showNewHintTag = isFirstContentHintTagShown;
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view itself.
	 */
	public void updateData(List<ChatMessageModel> list) {
		chatModelList = list;
	}

	public OnReSendClickListener getOnReSendClickListener() {
		return onReSendClickListener;
	}

	public void setOnReplyClickListener(GroupChatMessageAdapter.OnReplyClickListener onReplyClickListener) {
		this.onReplyClickListener = onReplyClickListener;
	}

	public void setOnReSendClickListener(
			OnReSendClickListener onReSendClickListener) {
		this.onReSendClickListener = onReSendClickListener;
	}

	public OnAudioPlayListener getOnAudioPlayListener() {
		return onAudioPlayListener;
	}

	public void setOnAudioPlayListener(OnAudioPlayListener onAudioPlayListener) {
		this.onAudioPlayListener = onAudioPlayListener;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows rather than failing.
		return chatModelList == null ? 0 : chatModelList.size();
	}

	@Override
	public ChatMessageModel getItem(int position) {
		// No range or null check. Callers rely on a position that is valid in the current list,
		// including the positions captured earlier by click handlers.
		return chatModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever a message is removed.
		return position;
	}

	/**
	 * Binds one row. It resets the recycled holder, shows the new-message divider and the time
	 * header, then chooses between a system line, a recall notice, a special card and a normal
	 * bubble. The special cases return early, so they never get an avatar or a bubble.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		// Views are looked up only when a row is first inflated and are cached in the holder
		// through the view tag. Recycled rows reuse those references.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.list_item_private_chat_view, null);
			holder = new ChatViewHolder();
			holder.newHintView = convertView.findViewById(R.id.new_hint_root);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvSysMsg = (TextView) convertView
					.findViewById(R.id.tv_sys_msg);

			holder.viewFrom = convertView
					.findViewById(R.id.layout_chat_from);
			holder.viewFromMsgRoot = convertView.findViewById(R.id.from_msg_root);
			holder.ivFromAvatar = (ImageView) convertView
					.findViewById(R.id.iv_from_avatar);
			holder.tvFromName = (TextView) convertView
					.findViewById(R.id.from_name);
			holder.tvFromContent = (CustomTextView) convertView
					.findViewById(R.id.tv_from_msg);
			holder.ivFromImg = (SimpleDraweeView) convertView
					.findViewById(R.id.from_img);
			holder.fromImg = convertView
					.findViewById(R.id.from_img_root);
			holder.fromCard = convertView.findViewById(R.id.from_card);
			holder.fromAudio = convertView.findViewById(R.id.from_audio);
			holder.fromVideo = convertView.findViewById(R.id.from_video_root);

			holder.viewSend = convertView
					.findViewById(R.id.layout_chat_to);
			holder.viewSendMsgRoot = convertView.findViewById(R.id.send_msg_root);
			holder.ivSendAvatar = (ImageView) convertView
					.findViewById(R.id.iv_send_avatar);
			holder.tvSendContent = (CustomTextView) convertView
					.findViewById(R.id.tv_send_msg);
			holder.viewSendImg = convertView
					.findViewById(R.id.send_img_root);
			holder.sendCard = convertView.findViewById(R.id.send_card);
			holder.sendAudio = convertView.findViewById(R.id.send_audio);
            holder.sendVideo = convertView.findViewById(R.id.send_video_root);

			holder.sendState = (TextView) convertView
					.findViewById(R.id.send_state);

			holder.viewMix = convertView.findViewById(R.id.layout_chat_mix);
			
			holder.viewMixRoot = convertView.findViewById(R.id.mix_root);
			
			holder.viewMixMoreRoot = convertView.findViewById(R.id.mix_more_root);
			
			// These settings do not depend on the message, so they are applied once per inflated
			// row rather than on every bind.
			holder.tvFromContent
					.setOnAtStringMatchingListener(onAtStringMatchingListener);
			holder.tvSendContent
					.setOnAtStringMatchingListener(onAtStringMatchingListener);

			// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
			// into tappable links.
			holder.tvFromContent.setSelfLinkMask(Linkify.ALL);
			holder.tvSendContent.setSelfLinkMask(Linkify.ALL);

			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}

		// Required because a recycled row keeps the visibility and listeners of the message it
		// showed before. Without this, a text row could still carry an image's click handler.
		holder.reset();

		ChatMessageModel msg = getItem(position);
		holder.newHintView
				.setVisibility(msg.isHintNewFlag() && showNewHintTag ? View.VISIBLE
						: View.GONE);

		// The current wall-clock time is passed to genTimeDetail so it can format the header
		// relative to now.
		long currentTime = System.currentTimeMillis();

		// The first row is compared against 0, so it gets a header whenever genTimeDetail returns
		// text. Every other row compares against the message just above it.
		if (position == 0) {
			usedTime = 0;
		} else {
			// Timestamps are derived from the message ids through TimeUtils, not from
			// getTimeStamp. Ids therefore need to carry a time for headers to appear.
			usedTime = TimeUtils.getTimeStampByChatId(getItem(position - 1)
					.getMessageId());
		}

		lastTime = TimeUtils.getTimeStampByChatId(msg.getMessageId());

		String senderID = msg.getSenderId();

		// Example: previous message at t, this one at t + 6 min, so 360000 > 300000 and a header
		// shows. At t + 4 min, 240000 is not greater and no header shows.
		if (lastTime - usedTime > FIVE_MINUTES) {
			String currentTimeStr = TimeUtils.genTimeDetail(lastTime,
					currentTime);
			// An empty formatted string leaves the header hidden, but the id is still recorded
			// below.
			if (!TextUtils.isEmpty(currentTimeStr)) {
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(currentTimeStr);
			}

			timeShowContainer.add(msg.getMessageId());
		}

		// A message without a sender is a system line: its raw content goes straight into the
		// centred text view.
		if (TextUtils.isEmpty(senderID)) {
			holder.tvSysMsg.setVisibility(View.VISIBLE);
			holder.tvSysMsg.setText(msg.getContent());
		} else {
			// Content type 7 is shown as a recall notice: "you recalled a message" for your own
			// messages, or the peer's display name followed by "recalled a message".
			if (7 == msg.getContentType()) {
				if (mUserId.equals(senderID)) {
					holder.tvSysMsg.setVisibility(View.VISIBLE);
					holder.tvSysMsg.setText("你撤回了一条消息");
				} else {
					holder.tvSysMsg.setVisibility(View.VISIBLE);
					holder.tvSysMsg.setText(mPrivateModel.getShowName()
							+ "撤回了一条消息");
				}
			} else {
				int contentType = msg.getContentType();
				// Type 5 is a card. With chat type 1, a mix card with mix content, or a card of
				// type 12, is drawn as an article block by genMixMsg or genMixMoreMsg, and the row
				// is returned without a bubble.
				if (5 == contentType) {
					ChatCardModel card = MessageHelper.message2Card(msg
							.getContent());
					if (card != null) {
						if (card.getChatType() == 1) {
							if (ChatCardModel.TYPE_MIX == card.getType()
									&& ChatCardModel.CONTENT_TYPE_MIX == card.getContentType()) {
								genMixMsg(position, card, holder);
								return convertView;
							}
							if (card != null
									&& 12 == card.getType()) {
								genMixMoreMsg(position, card, holder);
								return convertView;
							}
						} else {
							// For other chat types, a type 12 card shows the friend-added hint,
							// and a member-please-add card shows the "message" field of the raw
							// JSON. If that JSON fails to parse, the message drops through to the
							// normal bubble.
							if (12 == card.getType()) {
								holder.tvSysMsg.setVisibility(View.VISIBLE);
								holder.tvSysMsg
										.setText(R.string.chat_msg_friend_add_hint);
								return convertView;
							}
							if (ChatCardModel.TYPE_MEMBER_PLEASE_ADD == card.getType()) {

								try {
									JSONObject json = new JSONObject(
											msg.getContent());
									holder.tvSysMsg.setVisibility(View.VISIBLE);
									holder.tvSysMsg.setText(json
											.optString("message"));
									return convertView;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// All remaining messages are placed by sender: your own on the sent side, the
				// peer's on the received side.
				if (senderID.equals(mUserId)) {
					genSendMsg(position, holder);
				} else {
					genReceiveMsg(position, holder);
				}
			}
		}

		return convertView;
	}

	/**
	 * Draws one article in the mix block: title and big image. The article URL is stored on the
	 * root's tag, and a tap opens CommonWebViewActivity with that URL and, if present, the title
	 * extra.
	 */
	private void genMixMsg(int position, ChatCardModel card,
			ChatViewHolder holder) {
		// The single-article root and the multi-article root share the viewMix container, so the
		// other one must be hidden explicitly.
		holder.viewMix.setVisibility(View.VISIBLE);

		holder.viewMixRoot.setVisibility(View.VISIBLE);

		holder.viewMixMoreRoot.setVisibility(View.GONE);

		TextView title = (TextView) holder.viewMix.findViewById(R.id.title);
		ImageView img = (ImageView) holder.viewMix.findViewById(R.id.img);

		final CardMix mix = card.getMsg();

		title.setText(mix.getTitle());

		mix.getFodderCreateDate();

		String imgeUrl = mix.getBigFodderImgUrl();

		ImageLoader.getInstance().displayImage(imgeUrl, img, mMixOptions);

		holder.viewMixRoot.setTag(mix.getUrl());
		holder.viewMixRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is read back from the tapped view's tag, so it is the value stored on
				// the last bind of this view.
				String url = (String) v.getTag();
				Intent it = new Intent(context, CommonWebViewActivity.class);
				it.setData(Uri.parse(url));

				if (!TextUtils.isEmpty(mix.getTitle())) {
					it.putExtra("title", mix.getTitle());
				}

				context.startActivity(it);
			}
		});
	}

	/**
	 * Draws a multi-item block. The first item fills the header title and image, and each
	 * remaining item is inflated as a child row. Two content types are handled: multi-news
	 * (CardMix, opened in a web view) and multi-square (CardSquare, routed through doSquareClick).
	 */
	private void genMixMoreMsg(final int position, ChatCardModel card,
			ChatViewHolder holder) {
		holder.viewMix.setVisibility(View.VISIBLE);

		holder.viewMixRoot.setVisibility(View.GONE);

		holder.viewMixMoreRoot.setVisibility(View.VISIBLE);

		TextView title = (TextView) holder.viewMix
				.findViewById(R.id.more_title);
		ImageView img = (ImageView) holder.viewMix.findViewById(R.id.more_image);
		LinearLayout lin_more = (LinearLayout) holder.viewMix
				.findViewById(R.id.lin_more);
		// Any other content type leaves the block visible without filling it.
		if (card.getContentType() == ChatCardModel.CONTENT_TYPE_MUTINEWS) {
			List<CardMix> mixs = card.getMultiPictextMsg();
			// A null or empty list returns before anything is bound.
			if (mixs == null || mixs.isEmpty()) {
				return;
			}
			final CardMix mix = mixs.get(0);

			title.setText(mix.getTitle());

			String imgeUrl = mix.getBigFodderImgUrl();

			ImageLoader.getInstance().displayImage(imgeUrl, img, mMixOptions);

			// URL and title go on keyed tags, so both the tap and the long press can read them
			// without capturing the loop variable.
			holder.viewMixMoreRoot.setTag(R.id.tag1, mix.getUrl());
			holder.viewMixMoreRoot.setTag(R.id.tag2, mix.getTitle());
			holder.viewMixMoreRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = (String) v.getTag(R.id.tag1);
					String titleStr = (String) v.getTag(R.id.tag2);
					Intent it = new Intent(context, CommonWebViewActivity.class);
					it.setData(Uri.parse(url));

					if (!TextUtils.isEmpty(titleStr)) {
						it.putExtra("title", titleStr);
					}

					context.startActivity(it);
				}
			});
			holder.viewMixMoreRoot
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String url = (String) v.getTag(R.id.tag1);
							String titleStr = (String) v.getTag(R.id.tag2);
							// A long press wraps the article URL as a web-url card (type 5) and
							// offers it for forwarding. Returning false leaves the long press
							// unconsumed.
							ChatCardModel model = ChatCardModel
									.newWebUrlInstance(url, titleStr, url, null);
							injectMixMoreLongClick(model, 5);
							return false;
						}
					});

			// Clearing is required because a recycled row still holds the child rows of the
			// previous message.
			lin_more.removeAllViews();
			// Starts at 1 because item 0 is shown in the header. For example, four items give one
			// header and three child rows.
			for (int i = 1; i < mixs.size(); i++) {
				final CardMix card1 = mixs.get(i);
				View childView = View.inflate(context,
						R.layout.view_item_more_square, null);
				RelativeLayout linearLayout = (RelativeLayout) childView
						.findViewById(R.id.lin_more_item);
				TextView textView = (TextView) childView
						.findViewById(R.id.text_more_content);
				ImageView imageView = (ImageView) childView
						.findViewById(R.id.image_more);

				// The plain tag holding the position is separate from the keyed tags. These
				// listeners only read tag1 and tag2.
				linearLayout.setTag(position);
				linearLayout.setTag(R.id.tag1, card1.getUrl());
				linearLayout.setTag(R.id.tag2, card1.getTitle());
				linearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = (String) v.getTag(R.id.tag1);
						String titleStr = (String) v.getTag(R.id.tag2);
						Intent it = new Intent(context,
								CommonWebViewActivity.class);
						it.setData(Uri.parse(url));

						if (!TextUtils.isEmpty(titleStr)) {
							it.putExtra("title", titleStr);
						}

						context.startActivity(it);
					}
				});
				linearLayout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								String url = (String) v.getTag(R.id.tag1);
								String titleStr = (String) v.getTag(R.id.tag2);
								ChatCardModel model = ChatCardModel
										.newWebUrlInstance(url, titleStr, url,
												null);
								injectMixMoreLongClick(model, 5);// type 5 is
																	// webUrl
								return false;
							}
						});
				textView.setText(card1.getTitle());
				ImageLoader.getInstance().displayImage(
						card1.getBigFodderImgUrl(), imageView, mMixOptions);
				lin_more.addView(childView);

			}
		} else if (card.getContentType() == ChatCardModel.CONTENT_TYPE_MUTISQUARE) {
			// Square variant. tag1 holds the whole CardSquare, which the tap hands to
			// doSquareClick. The long press forwards it as type 6, which becomes a square card.
			List<CardSquare> mixs = card.getMultiSquareMsg();
			if (mixs == null || mixs.isEmpty()) {
				return;
			}
			final CardSquare mix = mixs.get(0);

			title.setText(mix.getTitle());

			String imgeUrl = mix.getCoverPicUrl();

			ImageLoader.getInstance().displayImage(imgeUrl, img, mMixOptions);

			holder.viewMixMoreRoot.setTag(R.id.tag1, mix);
			holder.viewMixMoreRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CardSquare square = (CardSquare) v.getTag(R.id.tag1);
					// doSquareClick builds the intent and sets the FindConstant flags before the
					// detail screen opens.
					Intent it = doSquareClick(square);
					context.startActivity(it);
				}
			});
			holder.viewMixMoreRoot
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							CardSquare square = (CardSquare) v.getTag(R.id.tag1);
							injectMixMoreLongClick(square, 6);
							return false;
						}
					});
			lin_more.removeAllViews();
			for (int i = 1; i < mixs.size(); i++) {
				final CardSquare card1 = mixs.get(i);
				View childView = View.inflate(context,
						R.layout.view_item_more_square, null);
				RelativeLayout linearLayout = (RelativeLayout) childView
						.findViewById(R.id.lin_more_item);
				TextView textView = (TextView) childView
						.findViewById(R.id.text_more_content);
				ImageView imageView = (ImageView) childView
						.findViewById(R.id.image_more);
				linearLayout.setTag(position);
				linearLayout.setTag(R.id.tag1, card1);
				linearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CardSquare square = (CardSquare) v.getTag(R.id.tag1);
						Intent it = doSquareClick(square);
						context.startActivity(it);
					}
				});
				linearLayout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								CardSquare square = (CardSquare) v.getTag(R.id.tag1);
								injectMixMoreLongClick(square, 6);
								return false;
							}
						});
				textView.setText(card1.getTitle());
				ImageLoader.getInstance().displayImage(card1.getCoverPicUrl(),
						imageView, mMixOptions);
				lin_more.addView(childView);

			}
		}
	}

	/**
	 * Lays out a received message. showMessage fills the content first; then the peer avatar, tap
	 * handler and audio extras are bound.
	 */
	private void genReceiveMsg(final int position, ChatViewHolder holder) {
		// The right padding keeps received bubbles off the last quarter of the screen. For
		// example, a 1080 px screen at density 3 gives 270 − 36 = 234 px.
		holder.viewFrom.setPadding(
				0,
				PxUtils.dip2px(context, 8.3f),
				DeviceUtils.getScreenWidth(context) / 4 - PxUtils.dip2px(context, 12),
				PxUtils.dip2px(context, 5));

		holder.viewFrom.setVisibility(View.VISIBLE);
		showMessage(position, holder, true);
		String imgUrl = mPrivateModel.getThumbAvatar();
		// The avatar tag holds the peer id, which the shared click listener reads to open the
		// member page.
		holder.ivFromAvatar.setTag(mPrivateModel.getId());
		// In a one-to-one chat the sender is obvious, so the name label is always hidden.
		holder.tvFromName.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(imgUrl, holder.ivFromAvatar,
				mHeaderOptions, imageLoadingListener);

		holder.ivFromAvatar.setOnClickListener(click);

		// Hidden by default and shown only for audio (content type 3), because the recycled row
		// may hold audio extras from another message.
		View audioRoot = holder.viewFrom.findViewById(R.id.audio_root);
		audioRoot.setVisibility(View.GONE);

		ChatMessageModel chatModel = getItem(position);
		if (3 == chatModel.getContentType()) {
			audioRoot.setVisibility(View.VISIBLE);
			View audioRed = holder.viewFrom
					.findViewById(R.id.audio_read);
			TextView show = (TextView) audioRoot.findViewById(R.id.show_audio);
			int state = chatModel.getContentRead();
			// A content-read value of 0 shows the unread dot. INVISIBLE keeps its space, so the
			// duration text does not shift once the message is played.
			audioRed.setVisibility(state == 0 ? View.VISIBLE
					: View.INVISIBLE);

			// A duration of 0 is shown as 1, so the label never reads 0". A 5-second clip shows
			// 5".
			int size = chatModel.getSizeInfo() == 0 ? 1 : chatModel
					.getSizeInfo();
			show.setVisibility(View.VISIBLE);
			show.setText(size + "\"");
		}
	}

	/**
	 * Lays out your own message. The padding mirrors the received side, with a left inset of a
	 * quarter screen minus 32 dp. It also binds the send progress and the resend button from the
	 * message's send-success state.
	 */
	private void genSendMsg(final int position, ChatViewHolder holder) {
		holder.viewSend.setPadding(
				DeviceUtils.getScreenWidth(context) / 4 - PxUtils.dip2px(context, 32),
				PxUtils.dip2px(context, 8.3f),
				0,
				PxUtils.dip2px(context, 5));

		holder.viewSend.setVisibility(View.VISIBLE);
		final ChatMessageModel msg = getItem(position);
		showMessage(position, holder, false);
		// Your own user id on the tag makes the shared avatar listener open MineDetailActivity.
		holder.ivSendAvatar.setTag(mUserId);
		ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(),
				holder.ivSendAvatar, mHeaderOptions, imageLoadingListener);
		holder.ivSendAvatar.setOnClickListener(click);

		genSendProgressView(msg, holder);

		View resend = holder.viewSend.findViewById(R.id.view_resend);

		// The switch reads send-success as 0 for pending, 1 for delivered and −1 for failed.
		// Pending shows resend only when SocketHelper says it is not actively sending, delivered
		// shows the audio duration, and failed shows resend.
		final int success = msg.getSendSuccess();

		TextView show = (TextView) holder.viewSend
				.findViewById(R.id.text_audio);
		// The audio duration is hidden first and re-shown only for delivered audio, so recycled
		// rows do not keep a stale label.
		show.setVisibility(View.GONE);
		switch (success) {
		case 0:
			resend.setVisibility(SocketHelper.checkMessageIsSending(msg) ? View.GONE
					: View.VISIBLE);
			break;
		case 1:
			resend.setVisibility(View.GONE);// none
			ChatMessageModel chatModel = getItem(position);
			if (3 == chatModel
					.getContentType()) {
				show.setVisibility(View.VISIBLE);

				int size = chatModel.getSizeInfo() == 0 ? 1 : chatModel
						.getSizeInfo();
				show.setText(size + "\"");
			}
			break;
		case -1:
			resend.setVisibility(View.VISIBLE);// show(button)
			break;
		default:
			break;
		}

		// The listener is always attached; the visibility set above decides whether it can be
		// tapped.
		resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onReSendClickListener != null) {
					onReSendClickListener.onReSend(msg);
				}
			}
		});
	}

	/**
	 * Chooses the pending indicator. Images (content type 2) use the overlay progress inside the
	 * Fresco image, keyed by message id, and keep the spinner invisible. Every other type uses the
	 * spinner.
	 */
	private void genSendProgressView(final ChatMessageModel msg,
			ChatViewHolder holder) {
		ProgressBar progress = (ProgressBar) holder.viewSend
				.findViewById(R.id.progress_send);

		ShadowProgressFrescoImageView imageView = (ShadowProgressFrescoImageView) holder.viewSend
				.findViewById(R.id.send_img);
		
		final int success = msg.getSendSuccess();
		if (2 == msg.getContentType()) {
			
			progress.setVisibility(View.INVISIBLE);


			// Setting the key and resetting progress before the state check stops a recycled image
			// from showing another message's upload progress.
			imageView.setProgressEventKey(msg.getMessageId());
			imageView.resetPregress();
			
			// Only an image that is pending and still being sent keeps its progress key. Otherwise
			// the key is cleared, so progress events for this id are not drawn on this view.
			if (success == 0 && SocketHelper.checkMessageIsSending(msg)) {
				imageView.setProgressVisible(true);
				imageView.setProgressEventKey(msg.getMessageId());
			} else {
				imageView.setProgressVisible(false);
				imageView.resetProgressEventKey();
				imageView.resetPregress();
				
			}
			
		} else {
			// Non-image types show the spinner only while pending and actively sending. Delivered
			// and failed messages hide it.
			switch (success) {
			case 0:
				progress.setVisibility(SocketHelper
						.checkMessageIsSending(msg) ? View.VISIBLE
						: View.INVISIBLE);
				break;
			case 1:
				progress.setVisibility(View.INVISIBLE);// none
				break;
			case -1:
				progress.setVisibility(View.INVISIBLE);// none
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Long-press menu for image messages. The menu depends on who sent the message and whether it
	 * was delivered. resStrIds holds the resource ids used for the labels and is also the dispatch
	 * key, so each tapped index maps back through resStrIds[which].
	 */
	private void injectImageLongClick(final int position, View viewRoot) {
		viewRoot.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String url = (String) v.getTag();

				final ChatMessageModel model = getItem(position);

				// Only delivered messages that you sent can be recalled.
				boolean sendOK = model.getSendSuccess() == 1
						&& mUserId.equals(model.getSenderId());
				
				final int[] resStrIds;
				String[] listItems;
				// Own and delivered: forward, delete, recall, task, group file. Own but not
				// delivered: delete only. Peer's: forward, delete, task, group file.
				if (sendOK) {
				    resStrIds = new int[] {
					    	R.string.chat_msg_option_menu_transpond,
					        R.string.chat_msg_option_menu_delete,
					        R.string.chat_msg_option_menu_recall,
					        R.string.chat_msg_option_menu_task,
                            R.string.chat_msg_option_menu_groupfile};
			    } else if (mUserId.equals(model.getSenderId())){ 
			    	resStrIds = new int[] {
			        	R.string.chat_msg_option_menu_delete
			            };
			    } else {  
			    	resStrIds = new int[] {
				    	R.string.chat_msg_option_menu_transpond,
				        R.string.chat_msg_option_menu_delete,
                        R.string.chat_msg_option_menu_task,
                        R.string.chat_msg_option_menu_groupfile};
			    }
				listItems = StringUtils.getResourceStrings(context,
							resStrIds);

				DialogUtils
						.createListDialog(context, -1, "", listItems,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										switch (resStrIds[which]) {
										case R.string.chat_msg_option_menu_task:
											// Creates a task from the image. doMessageImageTask
											// ignores non-image messages.
											doMessageImageTask(position);
											break;

										case R.string.chat_msg_option_menu_transpond:
											Intent intent = new Intent(context,
													SendToActivity.class);
											intent.setAction(Intent.ACTION_SEND);
											// Forwarding passes the whole message model, not just
											// its URL.
											intent.putExtra("message", model);
											context.startActivity(intent);
											break;
										case R.string.chat_msg_option_menu_delete:
											doMessageDel(position);
											break;
										case R.string.chat_msg_option_menu_recall:
											doMessageRevoke(position);
											break;
                                            case R.string.chat_msg_option_menu_groupfile: {
                                                Intent it = new Intent(context, TaskPickGroupActivity.class);
                                                it.putExtra("model", MessageHelper.getMessageAttach(context, model));
                                                // REQ_UPLOAD_FILE is the request code the hosting activity
                                                // receives when the group-file pick returns.
                                                context.startActivityForResult(it, CommonPrivateChatFragment.REQ_UPLOAD_FILE);
                                                break;
                                            }

                                            default:
											break;
										}
									}
								}).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Long-press menu for text. The position is read from the pressed view's Integer tag, which
	 * showMessage sets on both the text view and the bubble root, so the menu works from either.
	 */
	private void injectTextLongClick(View viewRoot) {
		viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int pos = (Integer) v.getTag();
				final ChatMessageModel model = getItem(pos);

				boolean sendOK = model.getSendSuccess() == 1
						&& mUserId.equals(model.getSenderId());

				final int[] resStrIds;
				String[] listItems;
				// Recall is added only for your own delivered messages. Copy, forward, reply,
				// delete and task are always offered.
				if (sendOK) {
				    resStrIds = new int[] {
				    	R.string.chat_msg_option_menu_copy,
				    	R.string.chat_msg_option_menu_transpond,
                        R.string.chat_msg_option_menu_reply,
				        R.string.chat_msg_option_menu_delete,
				        R.string.chat_msg_option_menu_recall,
				        R.string.chat_msg_option_menu_task
			            };		        
			    } else {
				    resStrIds = new int[] {
				    	R.string.chat_msg_option_menu_copy,
				    	R.string.chat_msg_option_menu_transpond,
                        R.string.chat_msg_option_menu_reply,
				        R.string.chat_msg_option_menu_delete,
				        R.string.chat_msg_option_menu_task
				        };
			    }
				listItems = StringUtils.getResourceStrings(context,
							resStrIds);

				DialogUtils
						.createListDialog(context, -1, "", listItems,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										switch (resStrIds[which]) {
										case R.string.chat_msg_option_menu_copy:
											// Copies the raw content, including any quoted part,
											// and shows a "copied" toast.
											ClipboardUtils.copy(context, model.getContent());
											Toast.makeText(context, "已复制",
													Toast.LENGTH_SHORT).show();
											break;
                                        // Builds a quote as "name:text". If the content already
                                        // contains the dashed separator line, only the part after
                                        // the last separator is quoted. For example, "A:hi\n - - -
                                        // ... -\nok" quotes just "ok". Empty content quotes an
                                        // empty string.
                                        case R.string.chat_msg_option_menu_reply:
                                            if (onReplyClickListener != null) {
                                                String replyContent = "";
                                                if (!TextUtils.isEmpty(model.getContent())) {
                                                    if (model.getContent().contains("\n - - - - - - - - - - - - - - -\n")) {
                                                        String[] groups = model.getContent().split("\n - - - - - - - - - - - - - - -\n");
                                                        if (groups != null && groups.length > 1) {
                                                            replyContent = groups[groups.length - 1];
                                                        }
                                                    } else {
                                                        replyContent = model.getContent();
                                                    }
                                                }
                                                // The name prefix is your own login name for your
                                                // own message, and otherwise the peer's name, or
                                                // empty if the peer is null.
                                                if (mLoginModel != null && model.getSenderId().equals(mLoginModel.getId())) {
                                                	onReplyClickListener.onReply(mLoginModel.getName() + ":" + replyContent);
                                                } else {
                                                	onReplyClickListener.onReply((mPrivateModel != null ? mPrivateModel.getName() : "") + ":" + replyContent);
                                                }
                                            }
                                            break;
										case R.string.chat_msg_option_menu_task:
											// doMessageTask acts only on plain text (content type
											// 1).
											doMessageTask(pos);
											break;

										case R.string.chat_msg_option_menu_transpond:
											Intent intent = new Intent(context,
													SendToActivity.class);
											intent.setAction(Intent.ACTION_SEND);
											// Text is forwarded as a text/plain ACTION_SEND,
											// unlike images, which pass the message model.
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, model.getContent());
											context.startActivity(intent);
											break;
										case R.string.chat_msg_option_menu_delete:
											doMessageDel(pos);
											break;
										case R.string.chat_msg_option_menu_recall:
											doMessageRevoke(pos);
											break;
										default:
											break;
										}
									}
								}).show();

				return false;
			}
		});
	}

	/**
	 * Shared avatar tap handler. The view tag holds a user id: your own id opens
	 * MineDetailActivity, and any other id opens MemberDetailActivity with that id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String id = (String) v.getTag();
			Intent intent;
			if (mUserId.equals(id)) {
				intent = new Intent(context, MineDetailActivity.class);
			} else {
				intent = new Intent(context, MemberDetailActivity.class);
				intent.putExtra("id", id);
			}
			context.startActivity(intent);
		}
	};

	/**
	 * Avatar loader callback. A successful bitmap, or the default_member_icon2 resource on
	 * failure, is passed through ImageUtils.getTWSmallDrawable before being set. Only the failure
	 * path checks the view for null.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (view != null) {
				((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory
						.decodeResource(context.getResources(), R.drawable.default_member_icon2)));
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
	 * Clamps a loaded bitmap to 30–120 dp on each side separately and applies the size to the
	 * loaded view and to the view stored in its tag. At density 3, a 500×100 px bitmap becomes
	 * 360×100 px. The aspect ratio is not kept.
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
			Object tag = view.getTag();

			int imgMaxSize = PxUtils.dip2px(context, 120);
			int imgMinSize = PxUtils.dip2px(context, 30);
			int width = imgMinSize;
			int height = imgMinSize;
			if (loadedImage != null) {
				width = loadedImage.getWidth();
				if (width > imgMaxSize) {
					width = imgMaxSize;
				} else if (width < imgMinSize) {
					width = imgMinSize;
				}

				height = loadedImage.getHeight();
				if (height > imgMaxSize) {
					height = imgMaxSize;
				} else if (height < imgMinSize) {
					height = imgMinSize;
				}
			}

			// Without a tag, the view is left at its current size.
			if (tag != null) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = width;
				params.height = height;

				view.requestLayout();

				ViewGroup.LayoutParams lp = ((View) tag).getLayoutParams();
				lp.width = width;
				lp.height = height;
				((View) tag).requestLayout();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Tapping an audio bubble first tells the host through onPlay, so it can react before
	 * playback, and then plays or stops this row's clip with its icon.
	 */
	private void injectAudioClick(final int position, View viewRoot,
			final ImageView image, final boolean from) {
		viewRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onAudioPlayListener != null) {
					onAudioPlayListener.onPlay();
				}

				ChatMessageModel model = getItem(position);
				playAudio(model, image, from);
			}
		});
	}

	/**
	 * Toggles playback. The arguments are stored for rePlayAudio. A first play marks the message
	 * read, saves that through MessageHelper and refreshes so the unread dot disappears. If this
	 * message is the one playing, playback stops; otherwise a new clip starts.
	 */
	private void playAudio(ChatMessageModel model, final ImageView image,
                           final boolean from) {

		this.model = model;
		this.image = image;
		this.from = from;

		if (model.getContentRead() == 0) {
			model.setContentRead(1);
			MessageHelper.readMessageContentSync(context, model.getMessageId());
			notifyDataSetChanged();
		}

		// isPlayingKey matches only while this message's clip is running, so a second tap on the
		// same bubble stops it.
		if (model.getMessageId().equals(isPlayingKey)) {
			MessageHelper.stopPlayAudioMessage(context, isPlayingKey);
		} else {

			MessageHelper.playAudioMessage(context, model,
					model.getMessageId(), new onPlayerAudioEventLisenter() {
						@Override
						public void onStartAudioPlayer(String playID) {
							isPlayingKey = playID;
							if (from) {
								image.setImageResource(R.anim.audio_from_anim);
							} else {
								image.setImageResource(R.anim.audio_send_anim);
							}
							// The cast assumes the audio_from_anim and audio_send_anim resources
							// are animation-list drawables.
							AnimationDrawable animation = (AnimationDrawable) image
									.getDrawable();

							animation.start();
						}

						@Override
						public void onEndAudioPlayer(String paramString) {
							isPlayingKey = null;
							if (from) {
								image.setImageResource(R.drawable.ic_from_audio_normal);
							} else {
								image.setImageResource(R.drawable.ic_send_audio_normal);
							}
						}

						@Override
						public void onFailAudioPlayer(String paramString) {
						}
					});
		}
	

	}

	/**
	 * Clears the key at once, so the next bind shows the static icon even before any end callback.
	 */
	public void stopPlayAudio() {
		if (!TextUtils.isEmpty(isPlayingKey)) {
			MessageHelper.stopPlayAudioMessage(context, isPlayingKey);
			isPlayingKey = null;
		}
	}

	/**
	 * Has an effect only while a clip is playing. It stops the clip and, after 1000 ms, plays the
	 * last clip again on the same icon. new Handler() binds to the calling thread's Looper, so
	 * call this from the main thread.
	 */
	public void rePlayAudio() {
		if (!TextUtils.isEmpty(isPlayingKey)) {
			MessageHelper.stopPlayAudioMessage(context, isPlayingKey);
			isPlayingKey = null;
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					playAudio(model, image, from);
					
				}
			}, 1000);
		}
	}

	/**
	 * Shows a one-item "forward" dialog straight away. Type 6 turns a CardSquare into a square
	 * card with a heading chosen by its theme; type 5 forwards an existing web-url card. Both put
	 * the serialised card in EXTRA_TEXT with a "type" extra of 5.
	 */
	private void injectMixMoreLongClick(final Object square, final int type) {
		String[] listItems = new String[] { context
				.getString(R.string.chat_msg_option_menu_transpond) };
		DialogUtils.createListDialog(context, -1, "", listItems,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 6) {
							CardSquare model = (CardSquare) square;
							String cardTitle;
							// ACTIVITY, ARTICLE and SURVEY get their own headings; any other
							// theme, such as ANNOUNMNT, falls back to the article heading.
							if ("ACTIVITY".equals(model.getSquareThemeType())) {
								cardTitle = context
										.getResources()
										.getString(
												R.string.chat_msg_card_activity_title);
							} else if ("ARTICLE".equals(model
									.getSquareThemeType())) {
								cardTitle = context
										.getResources()
										.getString(
												R.string.chat_msg_card_article_title);
							} else if ("SURVEY".equals(model
									.getSquareThemeType())) {
								cardTitle = context
										.getResources()
										.getString(
												R.string.chat_msg_card_vote_title);
							} else {
								cardTitle = context
										.getResources()
										.getString(
												R.string.chat_msg_card_article_title);
							}
							// This changes the shared CardSquare: its title moves into content,
							// and the heading replaces the title. It runs before the card is
							// serialised for sending, and content and title are put back after.
							String oldContent = model.getContent();
							String oldTitle = model.getTitle();
							model.setContent(model.getTitle());
							model.setTitle(cardTitle);
							// The image URL is set to the cover picture and, unlike content and
							// title, is not restored.
							model.setImgUrl(model.getCoverPicUrl());

							ChatCardModel cardModel = new ChatCardModel();
							cardModel.setType(ChatCardModel.TYPE_SQUARE);
							cardModel.setSquare((CardSquare) square);
							Intent intent = new Intent(context,
									SendToActivity.class);
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									cardModel.toJsonString());
							model.setContent(oldContent);
							model.setTitle(oldTitle);
							intent.putExtra("type", 5);
							context.startActivity(intent);

						} else if (5 == type) {
							ChatCardModel model = (ChatCardModel) square;
							Intent intent = new Intent(context,
									SendToActivity.class);
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									model.toJsonString());
							intent.putExtra("type", 5);
							context.startActivity(intent);
						}
					}
				}).show();

	}

	/**
	 * Long press on a card bubble. The card comes from the tag set by genCardView. With no card,
	 * the press is consumed and nothing happens.
	 */
	private void injectCardLongClick(View viewRoot, final int pos) {
		viewRoot.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final ChatCardModel model = (ChatCardModel) v.getTag();

				
				if (model == null) {
					return true;
				}

				int[] menusIds;
				String[] listItems;

				switch (model.getType()) {

				// A task card without an id returns false and shows no menu. A task with an id
				// falls through into the default branch.
				case ChatCardModel.TYPE_TASK:
					if (model.getTask() == null
							|| TextUtils.isEmpty(model.getTask().getId())) {
						return false;
					}
				default:
					
					final ChatMessageModel msgModel = getItem(pos);
					boolean sendOK = msgModel.getSendSuccess() == 1
							&& mUserId.equals(msgModel.getSenderId());

					// System-pattern cards offer only delete. Other cards offer forward and
					// delete, plus recall when you sent the message and it was delivered.
					if (model.isSysPattern()) {
						menusIds = new int[] {
								R.string.chat_msg_option_menu_delete };
					} else {
						if (sendOK) {
							menusIds = new int[] {
									R.string.chat_msg_option_menu_transpond,
									R.string.chat_msg_option_menu_delete,
									R.string.chat_msg_option_menu_recall };

						} else {
							menusIds = new int[] {
									R.string.chat_msg_option_menu_transpond,
									R.string.chat_msg_option_menu_delete, };
						}
					}

					final int[] resStrIds = menusIds;

					listItems = StringUtils.getResourceStrings(context,
							resStrIds);
					DialogUtils.createListDialog(context, -1, "", listItems,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (resStrIds[which]) {
									case R.string.chat_msg_option_menu_transpond:
										Intent intent = new Intent(context,
												SendToActivity.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.setType("text/plain");
										intent.putExtra(Intent.EXTRA_TEXT,
												model.toJsonString());
										intent.putExtra("type", 5);
										context.startActivity(intent);
										break;
									case R.string.chat_msg_option_menu_delete:
										doMessageDel(pos);
										break;
									case R.string.chat_msg_option_menu_recall:
										doMessageRevoke(pos);
										break;
									default:
										break;
									}
								}
							}).show();

					// Returns true, so no tap follows the long press.
					return true;

				}

			}
		});
	}

	/**
	 * Only image messages (content type 2) start task creation, with the image URL and the peer as
	 * extras.
	 */
	private void doMessageImageTask(int position) {
		ChatMessageModel model = getItem(position);
		if (2 == model.getContentType()) {
			Intent it = new Intent(context, TaskCreateActivity.class);
			it.putExtra("imageUrl", MessageHelper.getMessageImageUrl(model,
					mUserId, true));
			it.putExtra("member", mPrivateModel);
			context.startActivity(it);
		}
	}

	/**
	 * Only plain text (content type 1) starts a task. Emoji are removed, and @-mention markup is
	 * rewritten by an AtStringBuilder with colour 0 before being passed as the task description.
	 */
	private void doMessageTask(int pos) {
		ChatMessageModel model = getItem(pos);

		if (1 == model.getContentType()) {
			String str = EmojiManager.getInstance().removeEmoji(
					model.getContent());
			AtStringBuilder builder = new AtStringBuilder(str);
			builder.addAtString(new DefaultAtStringMatchingHandler(context, 0));
			Intent it = new Intent(context, TaskCreateActivity.class);
			it.putExtra("desc", builder.toString());
			it.putExtra("member", mPrivateModel);
			context.startActivity(it);
		}
	}

	/**
	 * Asks for confirmation, then deletes the message from stored history under the peer's id,
	 * removes it from the list and redraws. Nothing happens if the message id is empty.
	 */
	private void doMessageDel(final int pos) {
		DialogUtils.createNormalDialog(context, 0, 0,
				R.string.chat_msg_option_menu_delete_hint, R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String id = mPrivateModel.getId();
						String msgId = null;
						ChatMessageModel getModel = getItem(pos);
						if (getModel != null) {
							msgId = getModel.getMessageId();
						}
						if (!TextUtils.isEmpty(msgId)) {
							MessageHelper.deleteHistoryMessage(context, id,
									1, 1, msgId);
							chatModelList.remove(pos);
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
	 * Recall is allowed within five minutes of sending. The stored timestamp is first normalised
	 * by checkMillTimeStamp. Sent 4 min ago: 240000 ≤ 300000, so the progress dialog shows and a
	 * repeal message goes out over the socket. Sent 6 min ago: a dialog says messages older than 5
	 * minutes cannot be recalled.
	 */
	private void doMessageRevoke(int pos) {

		ChatMessageModel model = getItem(pos);

		if (model != null) {
			long timeM = model.getTimeStamp();

			long caluTime = TimeUtils.checkMillTimeStamp(timeM);

			long cTime = System.currentTimeMillis();

			if (Math.abs(cTime - caluTime) > FIVE_MINUTES) {
				DialogUtils.createNormalDialog(context, -1, null,
						"发送时间超过5分钟的消息，不能被撤回", "确定", null, null, null).show();
			} else {
				progressDialog.show();
				SocketHelper.sendRepealMessage(model);
			}
		}
	}

	/**
	 * Adds a voice (content type 3) or video (content type 4) message to favourites. It posts the
	 * file's HTTP URL and a generated file name, current milliseconds plus the content's
	 * extension, to the favourite-add endpoint. It does nothing when XHttpHelper reports no
	 * network.
	 */
	private void doCollectMessage(int position) {
		final ChatMessageModel model = getItem(position);
		LogUtils.d("collect : " + model.toString());

		final String httpUrl = MessageHelper.getMessageHttpFileUrl(model);

		final String fileName = String.valueOf(System.currentTimeMillis()) + "."
				+ FileUtils.getFileExtension(model.getContent());

		LogUtils.d("filename" + fileName);

		if (model != null && XHttpHelper.checkHttp(context)) {
			XHttpParams params = new XHttpParamsWithToken(context);
			String url = URLList.getFullUrl("/rest/favourite/add.json");

			// Voice sends its duration as audioTime. Video sends audioTime 0 and the content as
			// imFileId. Other types post only the URL.
			if (3 == model.getContentType()) {
				params.put("type", "VOICE");
				params.put("audioTime", model.getSizeInfo() + "");
				params.put("fileName", fileName);
			} else if (4 == model.getContentType()) {
				params.put("type", "VIDEO");
				params.put("audioTime", 0);
				params.put("imFileId", model.getContent());
				params.put("fileName", fileName);
			}

			params.put("url", httpUrl);

			XHttpClient.post(url, params, true, new XHttpHandler(context, false,
					context.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);

					// The success toast appears only when checkError returns a parsed JSON object.
					JSONObject json = XHttpHelper.checkError(context, response);

					if (json != null) {
						Toast.makeText(
								context,
                                context.getResources().getString(
										R.string.collect_success),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Opens the video preview with a VideoFileModel, the peer and from = 1, using a zoom-in
	 * transition.
	 */
	private void injectVideoClick(final int position, View viewSendMsgRoot) {
		viewSendMsgRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatMessageModel model = getItem(position);
                boolean send = mUserId.equals(model.getSenderId());
                // True for the peer's messages and for your own delivered ones. Only your own
                // undelivered video is passed as not OK.
                boolean isSendOk = model.getSendSuccess() == 1 && send || !send;
               
                Intent intent = new Intent(context, VideoPreviewActivity.class);
                VideoFileModel videoFileModel = new VideoFileModel(model, mUserId);
                intent.putExtra("model", videoFileModel);
                intent.putExtra("from", 1);
                intent.putExtra("member", mPrivateModel);
                intent.putExtra("isSendOk", isSendOk);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.zoom_in, 0);
			}
		});
	}

	/**
	 * Video long-press menu. Own and delivered: forward, delete, recall. Own and undelivered:
	 * delete only. Peer's: forward and delete. Dispatch goes through resStrIds[which], as in the
	 * image menu.
	 */
	private void injectVideoLongClick(final int position,
                                      View viewSendMsgRoot) {
		viewSendMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ChatMessageModel msgModel = getItem(position);

				boolean isSend = mUserId.equals(msgModel.getSenderId());
				boolean isSendOk = msgModel.getSendSuccess() == 1 && isSend;

				final int[] resStrIds;
				String[] listItems;
				if (isSendOk) {
					resStrIds = new int[]{R.string.chat_msg_option_menu_transpond,
							R.string.chat_msg_option_menu_delete,
							R.string.chat_msg_option_menu_recall};
				} else if (isSend) {
					resStrIds = new int[]{
							R.string.chat_msg_option_menu_delete};
				} else {
					resStrIds = new int[]{R.string.chat_msg_option_menu_transpond,
							R.string.chat_msg_option_menu_delete};
				}
				listItems = StringUtils.getResourceStrings(context,
						resStrIds);

				DialogUtils
						.createListDialog(context, -1, "", listItems,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										switch (resStrIds[which]) {
											case R.string.chat_msg_option_menu_transpond:
												Intent intent = new Intent(context,
														SendToActivity.class);
												intent.setAction(Intent.ACTION_SEND);
												ChatMessageModel model = getItem(position);
												intent.putExtra("message", model);
												context.startActivity(intent);
												break;
											case R.string.chat_msg_option_menu_collect:
											        doCollectMessage(position);
													break;
											case R.string.chat_msg_option_menu_delete:
												doMessageDel(position);
												break;
											case R.string.chat_msg_option_menu_recall:
												doMessageRevoke(position);
												break;
                                            case R.string.chat_msg_option_menu_groupfile: {
                                                ChatMessageModel m = getItem(position);
                                                Intent it = new Intent(context, TaskPickGroupActivity.class);
                                                it.putExtra("model", MessageHelper.getMessageAttach(context, m));
                                                context.startActivityForResult(it, CommonPrivateChatFragment.REQ_UPLOAD_FILE);
                                                break;
                                            }
                                            default:
											break;
										}
									}
								}).show();
				return false;
			}
		});
	}

	/**
	 * Audio long-press menu built from literal labels: delete, collect, forward and recall.
	 * Dispatch uses the raw index, so the order of labels must match the switch cases: 0 delete, 1
	 * collect, 2 forward, 3 recall. Your own undelivered clip gets only index 0.
	 */
	private void injectAudioLongClick(final int position,
			View viewFromMsgRoot) {
		viewFromMsgRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ChatMessageModel msgModel = getItem(position);

				boolean isSend = mUserId.equals(msgModel.getSenderId());
				boolean isSendOk =msgModel.getSendSuccess() == 1 && isSend ;
				
				
				String[] listItems = isSendOk ? new String[] { "删除", "收藏", "转发", "撤回" }
						: isSend ? new String[] { "删除" } : new String[] { "删除",
								"收藏", "转发" };
				DialogUtils
						.createListDialog(context, -1, "", listItems,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// Playback is stopped before deleting or recalling, so
											// the removed message is not left playing.
											stopPlayAudio();
											doMessageDel(position);
											break;
										case 1:
											doCollectMessage(position);
											break;

										case 2:
											Intent intent = new Intent(context,
													SendToActivity.class);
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
	 * Shows the attachment card for a file message (content type 6) and hides the other card
	 * kinds. The attachment is built by MessageHelper; when it is non-null, it is placed on the
	 * bubble's tag for the tap and long-press handlers.
	 */
	private void genAttachCardView(View cardRoot, View msgRoot,
			final int pos) {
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

		ChatMessageModel message = chatModelList.get(pos);
		CardAttachment attach = MessageHelper.getMessageAttach(context, message);
		// A null attachment leaves the card visible without content or handlers; reset already
		// cleared the bubble's listeners.
		if (attach != null) {
			cardAttachment.setVisibility(View.VISIBLE);

			ImageView cardImg = (ImageView) cardAttachment
					.findViewById(R.id.card_img);
			TextView cardName = (TextView) cardAttachment
					.findViewById(R.id.card_content);

			cardImg.setImageResource(attach.getImgRes());
			cardName.setText(attach.getName());

            msgRoot.setTag(attach);

            injectAttachClick(msgRoot);
            injectAttachLongClick(msgRoot, pos);
		}
	}

	/**
	 * File long-press menu. Without an attachment on the tag, the press is consumed. Group file
	 * passes this attachment to TaskPickGroupActivity for a result.
	 */
	private void injectAttachLongClick(View msgRoot, final int pos) {
        msgRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CardAttachment attach = (CardAttachment) v.getTag();

                if (attach != null) {
                    String title = context.getString(R.string.msg_card_title_attachment);

                    final ChatMessageModel msgModel = getItem(pos);
                    boolean sendOK = msgModel.getSendSuccess() == 1
                            && mUserId.equals(msgModel.getSenderId());

                    final int[] resStrIds;
                    String[] listItems;
                    // Own and delivered adds recall. Own and undelivered allows only delete. A
                    // peer's file offers forward, delete and group file.
                    if (sendOK) {
                        resStrIds = new int[]{
                                R.string.chat_msg_option_menu_transpond,
                                R.string.chat_msg_option_menu_delete,
                                R.string.chat_msg_option_menu_recall,
                                R.string.chat_msg_option_menu_groupfile,
                        };
                    } else if (mUserId.equals(msgModel.getSenderId())) {
                        resStrIds = new int[]{
                                R.string.chat_msg_option_menu_delete
                        };
                    } else {
                        resStrIds = new int[]{
                                R.string.chat_msg_option_menu_transpond,
                                R.string.chat_msg_option_menu_delete,
                                R.string.chat_msg_option_menu_groupfile,
                        };
                    }
                    listItems = StringUtils.getResourceStrings(context,
                            resStrIds);

                    DialogUtils.createListDialog(context, -1, "",
                            listItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (resStrIds[which]) {
                                        case R.string.chat_msg_option_menu_transpond:
                                            Intent intent = new Intent(
                                                    context,
                                                    SendToActivity.class);
                                            intent.setAction(Intent.ACTION_SEND);
                                            ChatMessageModel model = getItem(pos);
                                            intent.putExtra("message", model);
                                            context.startActivity(intent);
                                            break;
                                        case R.string.chat_msg_option_menu_delete:
                                            doMessageDel(pos);
                                            break;
                                        case R.string.chat_msg_option_menu_recall:
                                            doMessageRevoke(pos);
                                            break;
                                        case R.string.chat_msg_option_menu_groupfile: {
                                            Intent it = new Intent(context, TaskPickGroupActivity.class);
                                            it.putExtra("model", attach);
                                            context.startActivityForResult(it, CommonPrivateChatFragment.REQ_UPLOAD_FILE);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Taps are filtered by Utils.isFastDoubleClick. The attachment's collect model opens
     * CollectFilePreviewActivity, with FROM_CHATFILE as the source.
     */
    private void injectAttachClick(View msgRoot) {
            msgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    CardAttachment attach = (CardAttachment) v.getTag();

                    if (attach != null) {
                        Intent it = new Intent(context,
                                CollectFilePreviewActivity.class);
                        it.putExtra("collect",
                                attach.getCollectModel());
                        it.putExtra("from", FindConstant.FROM_CHATFILE);
                        context.startActivity(it);
                    }
                }
            }
        });
    }

    /**
     * Hides every card kind, then shows the one matching card.getType(). Most kinds clear the
     * bubble background and padding so the card draws its own frame. Location and mix keep the
     * bubble. The card is then placed on the tag, and tap and long-press handlers are attached.
     */
    private void genCardView(View cardRoot, View msgRoot,
                             final ChatCardModel card, final int pos) {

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

        cardAttachment.setVisibility(View.GONE);
        
        cardMix.setVisibility(View.GONE); 

		switch (card.getType()) {
		case ChatCardModel.TYPE_MEMBER:
			CardMember member = card.getMember();

			if (member != null) {
				cardMember.setVisibility(View.VISIBLE);

				msgRoot.setBackgroundResource(0);
				msgRoot.setPadding(0, 0, 0, 0);

				ImageView cardImg = (ImageView) cardMember
						.findViewById(R.id.card_img);
				TextView cardName = (TextView) cardMember
						.findViewById(R.id.card_name);
				TextView cardSign = (TextView) cardMember
						.findViewById(R.id.card_sign);

				cardName.setText(member.getName());
				cardSign.setText(member.getSign());

				ImageLoader.getInstance().displayImage(
						member.getThumbImgUrl(), cardImg, mCardOptions);
			}

			break;
		case ChatCardModel.TYPE_GROUP:
			CardGroup group = card.getGroup();

			if (group != null) {
				cardGroup.setVisibility(View.VISIBLE);

				msgRoot.setBackgroundResource(0);
				msgRoot.setPadding(0, 0, 0, 0);

				ImageView cardImg = (ImageView) cardGroup
						.findViewById(R.id.card_img);
				TextView cardName = (TextView) cardGroup
						.findViewById(R.id.card_name);
				TextView cardSign = (TextView) cardGroup
						.findViewById(R.id.card_name_tip);

				cardName.setText(group.getName());
				// The member count is converted to text by concatenating it with an empty string.
				cardSign.setText("" + group.getGroupMemberNum());

				ImageLoader.getInstance().displayImage(
						group.getThumbImageUrl(), cardImg, mCardOptions);
			}

			break;
		case ChatCardModel.TYPE_TASK:
			CardTask task = card.getTask();

			if (task != null) {
				cardTask.setVisibility(View.VISIBLE);

				msgRoot.setBackgroundResource(0);
				msgRoot.setPadding(0, 0, 0, 0);

				SimpleDraweeView cardImg = (SimpleDraweeView) cardTask
						.findViewById(R.id.card_img);
				TextView cardName = (TextView) cardTask
						.findViewById(R.id.card_title);
				TextView cardSign = (TextView) cardTask
						.findViewById(R.id.card_content);

				cardName.setText(task.getTitle());
				cardSign.setText(task.getContent());

				String thumbUrl = task.getThumbImgUrl();
				if (thumbUrl.startsWith("drawable://")) {
					thumbUrl = "res://"
							+ AppUtils.getPackageName(context)
							+ "/"
							+ thumbUrl
									.replace("drawable://", "");
				}

				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse(thumbUrl))
						.setResizeOptions(
								new ResizeOptions(PxUtils.dip2px(
										context, 50),
										PxUtils.dip2px(
												context, 50))).build();
				// setOldController lets Fresco reuse the recycled view's controller rather than
				// building a new pipeline for each bind.
				DraweeController controller = Fresco
						.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setOldController(cardImg.getController())
						.setAutoPlayAnimations(true).build();
				cardImg.getHierarchy().setPlaceholderImage(
                        task.getDefaultImageUrl());
				cardImg.setController(controller);
			}

			break;
            case ChatCardModel.TYPE_SQUARE:
                CardSquare square = card.getSquare();

                if (square != null) {
                    cardSquare.setVisibility(View.VISIBLE);

                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);

                    SimpleDraweeView cardImg = (SimpleDraweeView) cardSquare
                            .findViewById(R.id.card_img);
                    TextView cardName = (TextView) cardSquare
                            .findViewById(R.id.card_title);
                    TextView cardSign = (TextView) cardSquare
                            .findViewById(R.id.card_content);

                    cardName.setText(square.getTitle());

                    String content = (TextUtils
                            .isEmpty(square.getContent()) ? context
                            .getString(R.string.msg_card_square_no_content)
                            : square.getContent());

                    cardSign.setText(content);

                    String thumbUrl = square.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://"
                                + AppUtils.getPackageName(context)
                                + "/"
                                + thumbUrl
                                .replace("drawable://", "");
                    }

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(
                                    new ResizeOptions(PxUtils.dip2px(
                                            context, 50),
                                            PxUtils.dip2px(
                                                    context, 50)))
                            .build();
                    DraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true).build();

                    cardImg.getHierarchy().setPlaceholderImage(
                            square.getDefaultImageUrl());
                    cardImg.setController(controller);
                }

                break;
            case ChatCardModel.TYPE_LOCATION:
                CardLocation location = card.getLocation();

                if(location != null) {
                    cardLocation.setVisibility(View.VISIBLE);

                    ImageView cardImg = (ImageView) cardLocation
                            .findViewById(R.id.card_img);
                    TextView cardName = (TextView) cardLocation
                            .findViewById(R.id.card_name);
                    cardName.setText(location.getLocationName());

                    // The location thumbnail is a static map image sized 200×120 dp at the card's
                    // zoom, loaded through Universal Image Loader.
                    String thumbUrl = AMapUtil.getStaticMapUrl(location.getLatitude(), location.getLongitude(),
                            PxUtils.dip2px(context, 200), PxUtils.dip2px(context, 120), location.getZoom());

                    ImageLoader.getInstance().displayImage(thumbUrl, cardImg, mLocationOptions);
                }
                break;
            case ChatCardModel.TYPE_WEBURL:

                CardWebUrl webUrl = card.getWebUrl();

                if (webUrl != null) {
                    // Web links reuse the square card layout. The title is the fixed link heading,
                    // and the content line is the page title.
                    cardSquare.setVisibility(View.VISIBLE);

                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);

                    String title = context
                            .getString(R.string.chat_msg_card_link_title);

                    SimpleDraweeView cardImg = (SimpleDraweeView) cardSquare
                            .findViewById(R.id.card_img);
                    TextView cardName = (TextView) cardSquare
                            .findViewById(R.id.card_title);
                    TextView cardSign = (TextView) cardSquare
                            .findViewById(R.id.card_content);

                    cardName.setText(title);

                    cardSign.setText(webUrl.getTitle());

                    String thumbUrl = webUrl.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://"
                                + AppUtils.getPackageName(context)
                                + "/"
                                + thumbUrl
                                .replace("drawable://", "");
                    }

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(
                                    new ResizeOptions(PxUtils.dip2px(
                                            context, 50),
                                            PxUtils.dip2px(
                                                    context, 50)))
                            .build();
                    DraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true).build();

                    cardImg.getHierarchy().setPlaceholderImage(
                            webUrl.getDefaultImageUrl());
                    cardImg.setController(controller);
                }
                break;
            case ChatCardModel.TYPE_MIX:
            	CardMix mix = card.getMsg();
                
            	// A mix card is drawn only for image content. Other mix content types leave every
            	// card view hidden.
            	if (mix != null && ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()) {
            		
            		cardMix.setVisibility(View.VISIBLE);
            		ImageView cardImg = (ImageView) cardMix
                            .findViewById(R.id.mix_img);
            		cardImg.setMaxHeight(PxUtils.dip2px(context, 120));
            		cardImg.setMaxWidth(PxUtils.dip2px(context, 120));
            		String imgeUrl = card.getMsg().getCoverFodderImgUrl();
            		
            		ImageLoader.getInstance().displayImage(imgeUrl, cardImg, mOptions);
            	}
            	break;
            case ChatCardModel.TYPE_ACHIEVEMENT:

                CardAchievement achievement = card.getAchievement();

                if (achievement != null) {
                    // Achievements reuse the task card layout.
                    cardTask.setVisibility(View.VISIBLE);

                    msgRoot.setBackgroundResource(0);
                    msgRoot.setPadding(0, 0, 0, 0);

                    SimpleDraweeView cardImg = (SimpleDraweeView) cardTask
                            .findViewById(R.id.card_img);
                    TextView cardName = (TextView) cardTask
                            .findViewById(R.id.card_title);
                    TextView cardSign = (TextView) cardTask
                            .findViewById(R.id.card_content);

                    cardName.setText(achievement.getTitle());
                    cardSign.setText(achievement.getContent());

                    String thumbUrl = achievement.getThumbImgUrl();
                    if (thumbUrl.startsWith("drawable://")) {
                        thumbUrl = "res://"
                                + AppUtils.getPackageName(context)
                                + "/"
                                + thumbUrl
                                .replace("drawable://", "");
                    }

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(thumbUrl))
                            .setResizeOptions(
                                    new ResizeOptions(PxUtils.dip2px(
                                            context, 50),
                                            PxUtils.dip2px(
                                                    context, 50))).build();
                    DraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(cardImg.getController())
                            .setAutoPlayAnimations(true).build();
                    cardImg.getHierarchy().setPlaceholderImage(
                            achievement.getDefaultImageUrl());
                    cardImg.setController(controller);
                }

                break;
		}

		msgRoot.setTag(card);

		injectCardClick(msgRoot);
		injectCardLongClick(msgRoot, pos);
	}

	/**
	 * Tap handler for cards, filtered by isFastDoubleClick. Each type builds an intent from the
	 * card's nested model. A missing nested model leaves the intent null, and nothing opens.
	 */
	private void injectCardClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					ChatCardModel card = (ChatCardModel) v.getTag();
					if (card != null) {
						Intent it = null;
						switch (card.getType()) {
						case ChatCardModel.TYPE_MEMBER:
							if (card.getMember() != null) {
								it = new Intent(context,
										MemberDetailActivity.class);
								it.putExtra("id", card.getMember().getId());
							}
							break;
						case ChatCardModel.TYPE_GROUP:
							if (card.getGroup() != null) {
								it = new Intent(context,
                                        GroupSimpleDetailActivity.class);
								it.putExtra("id", card.getGroup().getId());
                                it.putExtra("shareId", card.getGroup().getShareId());
								}
							break;
						case ChatCardModel.TYPE_TASK:
							if (card.getTask() != null && !TextUtils.isEmpty(card.getTask().getId())) {
								it = new Intent(context, TaskDetailActivity.class);
								it.putExtra("id", card.getTask().getId());
                            }
                            break;

                        case ChatCardModel.TYPE_SQUARE:
                            // FROM_WHERE is set to 4 first, but doSquareClick overwrites it with 3
                            // or 2 for every theme except ACTIVITY and SURVEY. Only those two keep
                            // 4.
                            FindConstant.FROM_WHERE = 4;
                            CardSquare square = card.getSquare();
                            it = doSquareClick(square);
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
                                it.setData(Uri.parse(webUrl.getUrl()));
                            }
                            break;
                        case ChatCardModel.TYPE_MIX:
                        	CardMix mix = card.getMsg();
                        	// An image mix opens the big-image viewer with the original and cover
                        	// URLs and the bubble's current size.
                        	if (ChatCardModel.CONTENT_TYPE_IMG == card.getContentType()) {
                        		it = ConstantParams.getBigImageIntent(
            							context, mix.getOriFodderImageUrl(),
            							mix.getCoverFodderImgUrl(),
            							v.getWidth(), v.getHeight());
                        	}
                        	
                            break;
							case ChatCardModel.TYPE_ACHIEVEMENT:
								if (card.getAchievement() != null) {
									it = new Intent(context, AchieveDetailActivity.class);
									it.putExtra("id", card.getAchievement().getId());
								}
								break;
						}

						if (it != null) {
							context.startActivity(it);
						}
					}
				}
			}
		});
	}

    /**
     * Maps a square's theme type to a detail screen. ACTIVITY opens SquareDetailActivity, SURVEY
     * opens VoteDisplayDetailActivity, and ARTICLE, ANNOUNMNT and anything else open the article
     * screen. The article routes also set the static FindConstant flags. A null square returns
     * null.
     */
    private Intent doSquareClick(CardSquare square) {
        Intent it = null;
        if (square != null) {
            if ("ACTIVITY".equals(square.getSquareThemeType())) {
                it = new Intent(context, SquareDetailActivity.class);
            } else if ("ARTICLE".equals(square.getSquareThemeType())) {
                FindConstant.FROM_WHERE = 3;
                FindConstant.IS_ANNOUNCEMENT = false;
                it = new Intent(context, SquareDetailArticleActivity.class);
            } else if ("ANNOUNMNT".equals(square
                    .getSquareThemeType())) {
                FindConstant.FROM_WHERE = 2;
                FindConstant.IS_ANNOUNCEMENT = true;
                it = new Intent(context, SquareDetailArticleActivity.class);
            } else if ("SURVEY".equals(square.getSquareThemeType())) {
                it = new Intent(context,
                        VoteDisplayDetailActivity.class);
            } else {
                FindConstant.FROM_WHERE = 3;
                FindConstant.IS_ANNOUNCEMENT = false;
                it = new Intent(context, SquareDetailArticleActivity.class);

            }


            if (it != null) {
                // Every route receives the same four extras: company id, category, square id and
                // theme type.
                it.putExtra("companyId",
                        square.getCompanyId());
                it.putExtra("category",
                        square.getSquareCategory());
                it.putExtra("squareId",
                        square.getId());
                it.putExtra("type",
                        square.getSquareThemeType());
            }
        }

        return it;
    }

    /**
     * Opens a gallery of every image in the conversation, starting at the tapped one.
     * throttleFirst drops further taps within one second. For example, if the list is [text,
     * image, text, tapped image], the gallery has two entries and starts at index 1.
     */
    private void injectImageClick(final int position, View viewFromMsgRoot) {
		RxView.clicks(viewFromMsgRoot).throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						ArrayList<String> images = new ArrayList<String>();
						ArrayList<String> showImages = new ArrayList<String>();
						HashMap<String, ChatMessageModel> oriMap = new HashMap<String, ChatMessageModel>();
						HashMap<String, String> map = new HashMap<String, String>();

						int side = PxUtils.dip2px(context, 80);
						int pos = 0;
						for (int i = 0; i < chatModelList.size(); i++) {
							ChatMessageModel msgModel = chatModelList.get(i);
							String image = MessageHelper.getMessageImageUrl(
									msgModel, mUserId, true);
							if (!TextUtils.isEmpty(image)) {

								// When getImgOri() is 1 the URL is used as is and the message is
								// recorded in oriMap. Otherwise the big-size variant is shown.
								// Thumbnails are always requested at 80 dp.
								if (1 == msgModel
										.getImgOri()) {
									images.add(image);
									oriMap.put(image, msgModel);
								} else {
									String showImage = MessageHelper
											.getMessageBitmapBigSizeUrl(image);
									images.add(showImage);
								}

								String showImage = StringUtils.smallIMUrl(image,
										side, side);
								showImages.add(showImage);
								if (i == position) {
									pos = images.size() - 1;
								}

								// Local file images also map to their local path, fetched with the
								// last flag false, so the viewer can open the file directly.
								if (URLUtil.isFileUrl(image)) {
									String localPath = MessageHelper
											.getMessageImageUrl(chatModelList
													.get(i), mUserId, false);
									map.put(image, localPath);
								}

							}
						}

						Intent intent = ConstantParams
								.getBigImageListIntentChat(
										context,
										images,
										showImages,
										map,
										oriMap,
										side,
										side,
										pos,
										MessageHelper.getMessageAttach(context,
												getItem(position)));
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.zoom_in, 0);
					}
				});

	}

	/**
	 * Fills the bubble for one message. The content type is first mapped to a holder type: 2
	 * image, 3 audio, 4 video, 5 card, 6 file, and 1 or anything else text. A card whose JSON does
	 * not parse is shown as text using the version-not-supported hint.
	 */
	private void showMessage(final int position, final ChatViewHolder holder,
			final boolean from) {
		ChatMessageModel msg = getItem(position);
		String content = msg.getContent();

		int msgType = ChatViewHolder.MSG_NONE;
		ChatCardModel card = null;
		if (msg.getContentType() == 2) {
			msgType = ChatViewHolder.MSG_IMG;
		} else if (msg.getContentType() == 3) {
			msgType = ChatViewHolder.MSG_AUDIO;
		} else if (msg.getContentType() == 4) {
			msgType = ChatViewHolder.MSG_VIDEO;
		} else if (msg.getContentType() == 5) {
			card = MessageHelper.message2Card(content);

			if (card != null) {
				msgType = ChatViewHolder.MSG_CARD;
			} else {
				msgType = ChatViewHolder.MSG_TEXT;
				content = context.getResources().getString(
						R.string.chat_msg_version_not_support_hint);
			}
		} else if (msg.getContentType() == 6) {// file
			msgType = ChatViewHolder.MSG_ATTACH;
		} else if (msg.getContentType() == 1){
			msgType = ChatViewHolder.MSG_TEXT;
		} else {
			msgType = ChatViewHolder.MSG_TEXT;
		}

		// Received side. setFromMsg shows only the matching child, the bubble selector is applied,
		// and each case may then strip the background for image-like content.
		if (from) {
			holder.setFromMsg(msgType);
			holder.viewFromMsgRoot.setBackgroundResource(R.drawable.view_chat_from_selector);

			switch (msgType) {
			case ChatViewHolder.MSG_NONE:

			case ChatViewHolder.MSG_TEXT:
				holder.tvFromContent.setText(content);

				// The position goes on both the bubble and the text view, because
				// injectTextLongClick reads an Integer tag from whichever view is pressed.
				holder.viewFromMsgRoot.setTag(position);
				holder.tvFromContent.setTag(position);

				injectTextLongClick(holder.tvFromContent);
				injectTextLongClick(holder.viewFromMsgRoot);

				// Received text is passed to genExplicitLinkMessage. When link data comes back,
				// the whole list is redrawn.
				MessageHelper.genExplicitLinkMessage(context, true, mUserId, msg, 
						new MessageHelper.OnGetExplicitLinkDataListener() {
					
					@Override
					public void onGetData(String msgID, final MessageBase model) {
						notifyDataSetChanged();
					}
				});
				
				break;
			case ChatViewHolder.MSG_IMG:
				holder.viewFromMsgRoot.setBackgroundResource(0);
				holder.viewFromMsgRoot.setPadding(0, 0, 0, 0);
				
				String imgStr = MessageHelper.getMessageImageUrl(msg, mUserId,
						true);
				if (!TextUtils.isEmpty(imgStr)) {
					String url = MessageHelper.getMessageBitmapThumbUrl(imgStr);
					LogUtils.d("load from image : " + url);
					
					// The row is sized from the stored image dimensions before loading, so the
					// list does not jump. onFinalImageSet then resizes from the decoded image.
					BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context, msg.getImgWidth(),msg.getImgHeight());
					
					(holder.ivFromImg.getLayoutParams()).height = size.getHeight();
					(holder.ivFromImg.getLayoutParams()).width = size.getWidth();
					
					holder.ivFromImg.requestLayout();
					
					ImageRequest imageRequest = ImageRequestBuilder
							.newBuilderWithSource(Uri.parse(url))
							.setResizeOptions(
									new ResizeOptions(size.getWidth(), size
											.getHeight())).build();
				
					
					DraweeController controller = Fresco
							.newDraweeControllerBuilder()
							.setControllerListener(
									new ControllerListener<ImageInfo>() {
										@Override
										public void onSubmit(String id,
												Object callerContext) {

										}

										@Override
										public void onFinalImageSet(String id,
																	ImageInfo imageInfo,
																	Animatable anim) {
											BitmapSize fSize = MessageHelper
													.getMessageBitmapThumbnailSize(
															context,
															imageInfo.getWidth(),
															imageInfo.getHeight());

											if (holder.ivFromImg != null) {
												ViewGroup.LayoutParams params = holder.ivFromImg.getLayoutParams();
												params.width = fSize.getWidth();
												params.height = fSize.getHeight();
												
												holder.ivFromImg.requestLayout();
											}
										}

										@Override
										public void onIntermediateImageSet(
												String id, ImageInfo imageInfo) {

										}

										@Override
										public void onIntermediateImageFailed(
												String id, Throwable throwable) {

										}

										@Override
										public void onFailure(String id,
												Throwable throwable) {

										}

										@Override
										public void onRelease(String id) {

										}
									})
							.setImageRequest(imageRequest)
							.setOldController(holder.ivFromImg.getController())
							.setAutoPlayAnimations(true).build();
					holder.ivFromImg.setController(controller);

					// The image URL on the tag is what the image long-press handler reads.
					holder.viewFromMsgRoot.setTag(imgStr.toString());
					injectImageClick(position, holder.viewFromMsgRoot);
					injectImageLongClick(position, holder.viewFromMsgRoot);
				}
				break;
			case ChatViewHolder.MSG_CARD:
				genCardView(holder.fromCard, holder.viewFromMsgRoot, card,
						position);
				break;
			
			case ChatViewHolder.MSG_ATTACH:
                genAttachCardView(holder.fromCard,holder.viewFromMsgRoot,  position);
                break;
			case ChatViewHolder.MSG_VIDEO:
			    holder.viewFromMsgRoot.setBackgroundResource(0);
			    holder.viewFromMsgRoot.setPadding(0,0,0,0);
                // The video thumbnail is loaded with Universal Image Loader. When it completes,
                // the view is resized to MessageHelper's thumbnail size and the bitmap is set.
                final ImageView videoView = (ImageView) holder.fromVideo.findViewById(R.id.from_video);

                String thumbUrl = MessageHelper.getVideoFileThumbUrl(msg, mUserId, true);

                ImageLoader.getInstance().displayImage(thumbUrl, videoView, mOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context,
                                loadedImage);

                        if (videoView != null) {
                            ViewGroup.LayoutParams params = videoView
                                    .getLayoutParams();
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

                injectVideoClick(position, holder.viewFromMsgRoot);
                injectVideoLongClick(position, holder.viewFromMsgRoot);
			    break;
			case ChatViewHolder.MSG_AUDIO:

				final ImageView image = (ImageView) holder.fromAudio
						.findViewById(R.id.from_audio_icon);

				// Bubble width grows with duration: icon width + 10 dp per second + 30 dp, capped
				// at 150 dp. With a 20 dp icon, a 5 s clip gives 100 dp, and 15 s would give 200
				// dp, capped to 150.
				int size = msg.getSizeInfo() == 0 ? 1 : msg.getSizeInfo();
				int width = image.getLayoutParams().width
						+ PxUtils.dip2px(context, 10) * size
						+ PxUtils.dip2px(context, 30);
				int max = PxUtils.dip2px(context, 150);
				if (width > max) {
					width = max;
				}
				ViewGroup.LayoutParams param = holder.fromAudio
						.getLayoutParams();
				param.width = width;
				holder.fromAudio.requestLayout();

				// Restores the animation when this row is rebound while its clip is playing;
				// otherwise the static icon is shown.
				if (msg.getMessageId().equals(isPlayingKey)) {
					image.setImageResource(R.anim.audio_from_anim);
					AnimationDrawable animation = (AnimationDrawable) image
							.getDrawable();

					animation.start();
				} else {
					image.setImageResource(R.drawable.ic_from_audio_normal);
				}

				injectAudioClick(position, holder.viewFromMsgRoot, image, true);
				injectAudioLongClick(position, holder.viewFromMsgRoot);
				
				break;
			default:
				break;
			}

		} else {
			// Sent side. Read and arrival labels are computed only when the peer's account type is
			// "ORDINARY".
			holder.setSendMsg(msgType);
			if ("ORDINARY".equals(mPrivateModel
					.getAccountType()))
				holder.setSendMsgState(position);

			holder.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_selector);
			
			switch (msgType) {
			case ChatViewHolder.MSG_NONE:

			case ChatViewHolder.MSG_TEXT:
				holder.tvSendContent.setText(content);

				holder.viewSendMsgRoot.setTag(position);
				holder.tvSendContent.setTag(position);

				injectTextLongClick(holder.tvSendContent);
				injectTextLongClick(holder.viewSendMsgRoot);
				break;
			case ChatViewHolder.MSG_IMG:
				holder.viewSendMsgRoot.setBackgroundResource(0);
				holder.viewSendMsgRoot.setPadding(0, 0, 0, 0);
				String url = MessageHelper.getMessageImageUrl(msg, mUserId,
						true);
				final String showUrl = MessageHelper.getMessageBitmapThumbUrl(url);
				
				
				BitmapSize sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, msg.getImgWidth(),msg.getImgHeight());
				
				if (!URLUtil.isNetworkUrl(url)) {
					BitmapSize oSize = BitmapUtils.picFineSize(url.replace("file://", ""));
					if (oSize != null) {
						sendSize = MessageHelper.getMessageBitmapThumbnailSize(context, oSize.getWidth(),oSize.getHeight());
					}
				}
				final ShadowProgressFrescoImageView iv = (ShadowProgressFrescoImageView) holder.viewSendImg.findViewById(R.id.send_img);

				LogUtils.d("load send image : " + showUrl);

				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = sendSize.getWidth();
				layoutParams.height = sendSize.getHeight();
				
				iv.requestLayout();
				
				ImageRequest imageRequest = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse(showUrl))
						.setResizeOptions(
								new ResizeOptions(sendSize.getWidth(), sendSize
										.getHeight())).build();
				
				DraweeController controller = Fresco
						.newDraweeControllerBuilder()
						.setControllerListener(
								new ControllerListener<ImageInfo>() {
									@Override
									public void onSubmit(String id,
											Object callerContext) {

									}

									@Override
									public void onFinalImageSet(String id,
																ImageInfo imageInfo,
																Animatable anim) {
										// For local files, the EXIF rotation is read. At 90 or 270
										// degrees, width and height are swapped before sizing, so
										// a 4000×3000 decode is sized as 3000×4000.
										boolean changeHW = false;
										if (URLUtil.isFileUrl(showUrl)) {

											int degress = PhotoUtils
													.readPictureDegree(showUrl);
											if (degress == 90 || degress == 270) {
												changeHW = true;
											}
										
										}

										BitmapSize fSize = null;

										if (changeHW) {
											fSize = MessageHelper
													.getMessageBitmapThumbnailSize(
															context,
															imageInfo.getHeight(),
															imageInfo.getWidth());
										} else {
											fSize = MessageHelper
													.getMessageBitmapThumbnailSize(
															context,
															imageInfo.getWidth(),
															imageInfo.getHeight());
										}

										if (iv != null) {
											ViewGroup.LayoutParams params = iv.getLayoutParams();
											params.width = fSize.getWidth();
											params.height = fSize.getHeight();
											
											iv.requestLayout();
										}
									}

									@Override
									public void onIntermediateImageSet(
											String id, ImageInfo imageInfo) {

									}

									@Override
									public void onIntermediateImageFailed(
											String id, Throwable throwable) {

									}

									@Override
									public void onFailure(String id,
											Throwable throwable) {

									}

									@Override
									public void onRelease(String id) {

									}
								})
						.setImageRequest(imageRequest).setAutoPlayAnimations(true)
						.build();
				iv.setController(controller);

				holder.viewSendMsgRoot.setTag(url.toString());
				injectImageClick(position, holder.viewSendMsgRoot);
				injectImageLongClick(position, holder.viewSendMsgRoot);
				break;
			case ChatViewHolder.MSG_CARD:
				genCardView(holder.sendCard, holder.viewSendMsgRoot, card,
						position);
				break;
			case ChatViewHolder.MSG_VIDEO:
                holder.viewSendMsgRoot.setBackgroundResource(0);
                holder.viewSendMsgRoot.setPadding(0,0,0,0);

                final ImageView videoView = (ImageView) holder.sendVideo.findViewById(R.id.send_video);

                String thumbUrl = MessageHelper.getVideoFileThumbUrl(msg, mUserId, true);

                ImageLoader.getInstance().displayImage(thumbUrl, videoView, mOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        BitmapSize size = MessageHelper.getMessageBitmapThumbnailSize(context,
                                loadedImage);

                        if (videoView != null) {
                            ViewGroup.LayoutParams params = videoView
                                    .getLayoutParams();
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

                injectVideoClick(position, holder.viewSendMsgRoot);
                injectVideoLongClick(position, holder.viewSendMsgRoot);
                break;
			case ChatViewHolder.MSG_AUDIO:
				final ImageView image = (ImageView) holder.sendAudio
						.findViewById(R.id.send_audio_icon);

				int size = msg.getSizeInfo() == 0 ? 1 : msg.getSizeInfo();
				int width = image.getLayoutParams().width
						+ PxUtils.dip2px(context, 10) * size
						+ PxUtils.dip2px(context, 30);
				int max = PxUtils.dip2px(context, 150);
				if (width > max) {
					width = max;
				}
				ViewGroup.LayoutParams param = holder.sendAudio
						.getLayoutParams();
				param.width = width;
				holder.sendAudio.requestLayout();
				if (msg.getMessageId().equals(isPlayingKey)) {
					image.setImageResource(R.anim.audio_send_anim);
					AnimationDrawable animation = (AnimationDrawable) image
							.getDrawable();

					animation.start();
				} else {
					image.setImageResource(R.drawable.ic_send_audio_normal);
				}

				injectAudioClick(position, holder.viewSendMsgRoot, image,false);
				injectAudioLongClick(position, holder.viewSendMsgRoot);
				break;
			case ChatViewHolder.MSG_ATTACH:
                // File messages on the sent side use the card selector instead of the plain bubble
                // background.
                holder.viewSendMsgRoot.setBackgroundResource(R.drawable.view_chat_to_card_selector);
                genAttachCardView(holder.sendCard,holder.viewSendMsgRoot, position);
                break;
			}
		}
	}

	/** Index of the newest own message the peer has read, or -1. **/
	private int getLastReadMessageIndex() {
		// Scans from newest to oldest. It returns the first own message marked read (send state
		// 1), or the first own message found after a peer message has been seen, since the peer
		// writing back implies earlier messages were read. For example, [own A, peer B, own C
		// unread] returns 0.
		if (!chatModelList.isEmpty()) {
			ChatMessageModel fromModel = null;
			ChatMessageModel m = null;
			String senderID;
			for (int i = chatModelList.size() - 1; i >= 0; i--) {
				m = chatModelList.get(i);
				senderID = m.getSenderId();
				if (mUserId.equals(senderID)) {
					if (1 == m.getSendState()) 
						return i;
					else if (null != fromModel) {
						return i;
					}
				}
				if (mPrivateModel.getId().equals(senderID)) {
					fromModel = m;
				}
			}
		}

		return -1;
	}

	/**
	 * Inner, non-static class, so setSendMsgState can use getItem, context and
	 * getLastReadMessageIndex. The MSG_ constants are the holder types chosen in showMessage.
	 */
	public class ChatViewHolder {
		public static final int MSG_NONE = -1;
		public static final int MSG_TEXT = 0;
		public static final int MSG_IMG = 1;
		public static final int MSG_CARD = 2;
		public static final int MSG_AUDIO = 3;
		public static final int MSG_ATTACH = 4;
		public static final int MSG_VIDEO = 5;

		/** 中间时间显示布局 **/
		TextView tvTime;
		TextView tvSysMsg;

		/** 来源信息布局 **/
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

		/** 发送信息布局 **/
		View viewSend;
		View viewSendMsgRoot;
		ImageView ivSendAvatar;
		CustomTextView tvSendContent;
		View viewSendImg;
		View sendCard;
		View sendAudio;
        View sendVideo;
		TextView sendState;

		View viewMix;
		View viewMixRoot;
		View viewMixMoreRoot;

		View newHintView;

		/**
		 * Hides the top-level sections and removes bubble listeners that a previous message may
		 * have attached.
		 */
		public void reset() {
			tvTime.setVisibility(View.GONE);
			tvSysMsg.setVisibility(View.GONE);
			viewFrom.setVisibility(View.GONE);

			viewSend.setVisibility(View.GONE);
			viewMix.setVisibility(View.GONE);

			viewFromMsgRoot.setOnLongClickListener(null);
			viewFromMsgRoot.setOnClickListener(null);

			viewSendMsgRoot.setOnLongClickListener(null);
			viewSendMsgRoot.setOnClickListener(null);
			
		}

		/**
		 * Shows the received side and only the child for the type. Cards and files share the
		 * fromCard container.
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
			case MSG_TEXT:
				tvFromContent.setVisibility(View.VISIBLE);
				break;
			case MSG_AUDIO:
				fromAudio.setVisibility(View.VISIBLE);
				break;
			case MSG_IMG:
				fromImg.setVisibility(View.VISIBLE);
				break;
			case MSG_CARD:
				fromCard.setVisibility(View.VISIBLE);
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
		 * Mirror of setFromMsg for the sent side. Cards and files share sendCard.
		 */
		public void setSendMsg(int type) {
			viewFrom.setVisibility(View.GONE);
			viewSend.setVisibility(View.VISIBLE);

			sendAudio.setVisibility(View.GONE);
			tvSendContent.setVisibility(View.GONE);
			viewSendImg.setVisibility(View.GONE);
			sendCard.setVisibility(View.GONE);
            sendVideo.setVisibility(View.GONE);

			switch (type) {
			case MSG_TEXT:
				tvSendContent.setVisibility(View.VISIBLE);
				break;

			case MSG_AUDIO:
				sendAudio.setVisibility(View.VISIBLE);
				break;
			case MSG_IMG:
				viewSendImg.setVisibility(View.VISIBLE);
				break;
			case MSG_CARD:
				sendCard.setVisibility(View.VISIBLE);
				break;
			case MSG_ATTACH:
				sendCard.setVisibility(View.VISIBLE);
				break;
            case MSG_VIDEO:
                sendVideo.setVisibility(View.VISIBLE);
                break;
			}

		}

		/**
		 * Labels a delivered own message. Send state −1 hides the label. Otherwise the position is
		 * compared with the last read index: equal shows "read" in grey, older hides, newer shows
		 * "arrived" in blue. With the last read at 5, row 5 reads "read", row 3 shows nothing, and
		 * row 7 shows "arrived". With −1, every delivered message shows "arrived".
		 */
		public void setSendMsgState(int pos) {

			ChatMessageModel m = getItem(pos);

			int sendState = m.getSendSuccess();
			if (1 == sendState) {

				if (-1 == m.getSendState()) {
					this.sendState.setVisibility(View.GONE);
					return;
				}

				int i = getLastReadMessageIndex();
				if (pos == i) {
					this.sendState.setVisibility(View.VISIBLE);
					this.sendState.setText(R.string.send_msg_state_read);
					this.sendState.setTextColor(context.getResources().getColor(R.color.tw_dark_gray));
				} else if (pos < i) {
					this.sendState.setVisibility(View.GONE);
				} else {
					this.sendState.setVisibility(View.VISIBLE);
					this.sendState.setText(R.string.send_msg_state_arrive);
					this.sendState.setTextColor(context.getResources().getColor(R.color.tw_dark_blue));
				}
			} else {
				this.sendState.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when the resend button is tapped, with the message to send again.
	 */
	public interface OnReSendClickListener {
		void onReSend(ChatMessageModel msg);
	}
	
	/**
	 * Called before each playback tap, so the host can react before the clip starts or stops.
	 */
	public  interface OnAudioPlayListener{
		void onPlay();
	}
	
	/**
	 * The host calls this when the recall result arrives, to close the dialog shown in
	 * doMessageRevoke.
	 */
	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}

}
