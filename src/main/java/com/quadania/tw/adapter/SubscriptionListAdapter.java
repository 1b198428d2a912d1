/*
 * Feeds a swipeable ListView with subscription sessions. Pinned sessions sort first; within each
 * group, the reverse of SessionModel's own ordering applies. getItemView binds each row: unread
 * badge, time, avatar, and draft or last message. It also wires a right-edge swipe menu whose
 * cancel, top and delete buttons carry the row position as a tag and share one click listener.
 * Menu actions call server or local database helpers, then change mSessionData in place and call
 * notifyDataSetChanged. Deleting a row also keeps the aggregate subscription session up to date.
 * The height animations share curWrapper and lastWrapper, so expanding one menu collapses the
 * previously expanded one.
 */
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.helper.SessionHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SubscriptionMessageModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ViewWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SubscriptionListAdapter extends BaseSwipeAdapter {

	/**
	 * Activity used for strings, dialogs, toasts, broadcasts and the logged-in user id that
	 * decides the "我: " prefix in doMsgDelete.
	 */
	private final BaseActionBarActivity mContext;

	/**
	 * Held by reference and sorted in place, so the caller's list is reordered here and loses
	 * entries when rows are deleted or re-added by menu actions.
	 */
	private List<SessionModel> mSessionData;

	private final LayoutInflater mInflater;

	/**
	 * Row being bound; overwritten on every getItemView call, so it is only meaningful inside that
	 * call.
	 */
	private SessionModel mModel;

	/**
	 * Must be set through setListView before an expand animation in doMenuOperAnim reaches full
	 * height, because that step reads header count and visible positions from it.
	 */
	private ListView listView;

	private String mUserId;

	private Set<String> mAtMeSet;

	/**
	 * Session ids whose cancel-attention action is refused with an information dialog; null means
	 * no id is protected.
	 */
	private List<String> mNoDeleteIds;

	private final DisplayImageOptions options;

	private final DisplayImageOptions optionsGroup;

	private final DisplayImageOptions optionsOther;

	/**
	 * Remembers the menu left fully expanded, so the next expand in doMenuOperAnim can collapse it
	 * first.
	 */
	private final ViewWrapper lastWrapper;

	/**
	 * Wraps the menu view animated right now; ObjectAnimator drives its "height" property.
	 */
	private final ViewWrapper curWrapper;

	/**
	 * Expanded menu height in pixels from the dp70 dimension; getDimensionPixelOffset truncates
	 * any fraction.
	 */
	private final int menuOperHeight;

	/**
	 * Duration in milliseconds shared by every expand and collapse animation.
	 */
	private final int menuOperAnimDur;

	/**
	 * The given list is sorted during construction, before any row is drawn.
	 */
	public SubscriptionListAdapter(BaseActionBarActivity context,
								   List<SessionModel> data, List<String> noDeleteIds, Set<String> atMeSet) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mNoDeleteIds = noDeleteIds;
		mSessionData = data;
		mAtMeSet = atMeSet;

		mUserId = mContext.getUserId_2();

		updateSortList();

		// Avatars for private rows: disk cache only, not memory; default member icon while loading
		// or for an empty URI; failures are handled by imageLoadListener.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon)
				.showImageForEmptyUri(R.drawable.default_member_icon)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).build();

		optionsGroup = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.group_default)
				.showImageForEmptyUri(R.drawable.group_default)
				.showImageOnFail(R.drawable.group_default)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).build();

		optionsOther = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).build();

		lastWrapper = new ViewWrapper();
		curWrapper = new ViewWrapper();
		// Pixel height the menu reaches when expanded.
		menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
		menuOperAnimDur = 200;
	}

	/**
	 * Replaces the list and at-me set and re-sorts; it does not notify the view, so the caller
	 * must trigger the redraw.
	 */
	public void updateData(List<SessionModel> data, Set<String> atMeSet) {
		mSessionData = data;
		mAtMeSet = atMeSet;
		updateSortList();
	}

	/**
	 * Only swaps the set; no re-sort and no redraw.
	 */
	public void updateAtData(Set<String> atMeSet) {
		mAtMeSet = atMeSet;
	}

	/**
	 * Like updateData but keeps the current at-me set.
	 */
	public void updateDataAndSort(List<SessionModel> data) {
		mSessionData = data;
		sortList();
	}

	/**
	 * Pinned rows come first; e.g. compare(A pinned, B not) returns -1, so A precedes B. Two
	 * pinned or two unpinned rows use rhs.compareTo(lhs), i.e. SessionModel's order reversed. A
	 * null on either side counts as equal.
	 */
	Comparator<SessionModel> comparator = new Comparator<SessionModel>() {
		@Override
		public int compare(SessionModel lhs, SessionModel rhs) {
			if (lhs == null || rhs == null) {
				return 0;
			} else {
				if (isSetTop(rhs) && isSetTop(lhs)) {
					return rhs.compareTo(lhs);
				} else if (isSetTop(rhs)) {
					return 1;
				} else if (isSetTop(lhs)) {
					return -1;
				}
				return rhs.compareTo(lhs);
			}
		}
	};

	/**
	 * Collections.sort is stable, so rows the comparator treats as equal keep their relative
	 * order; a null list is left alone.
	 */
	public void updateSortList() {
		if (mSessionData != null) {
			Collections.sort(mSessionData, comparator);
		}
	}

	/**
	 * Only the exact value 1 counts as pinned; any other value sorts as unpinned.
	 */
	private boolean isSetTop(SessionModel key) {
		return 1 == key.getIsTop();
	}


	/**
	 * Returns the saved draft for a group or private chat id, or null for any other session type.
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
	 * Same as updateSortList; kept as a separate entry point for callers.
	 */
	public void sortList() {
		updateSortList();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty ListView rather than failing.
		return mSessionData == null ? 0 : mSessionData.size();
	}

	@Override
	public SessionModel getItem(int position) {
		// No bounds check; an out-of-range position throws from List.get.
		return mSessionData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is re-sorted.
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
		// Tells BaseSwipeAdapter which child of each row is the SwipeLayout.
		return R.id.swipe;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		// Every bind step below reads this field, so it must be assigned first.
		mModel = getItem(position);

		ViewHolder holder;

		// Views are found and listeners attached once per inflated row; the shared clickListener
		// works for recycled rows because the position comes from tags refreshed on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_subscription_center2, parent, false);
			holder = new ViewHolder();

			holder.root = convertView.findViewById(R.id.root);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.red = (TextView) convertView.findViewById(R.id.red);
			holder.sysRed = convertView.findViewById(R.id.sys_red);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (CustomTextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
			holder.nameRoot = convertView.findViewById(R.id.name_root);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);



			holder.viewMenuOper = convertView.findViewById(R.id.view_menu_oper);
			holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);

			holder.vmCancel = convertView.findViewById(R.id.view_cancel);
			holder.vmTop = convertView.findViewById(R.id.view_top);
			holder.vmDelete = convertView.findViewById(R.id.view_del);

			holder.vmTextDelete = (TextView) convertView.findViewById(R.id.text_delete);
			holder.vmTopTitle = (TextView) convertView.findViewById(R.id.top_title);

			holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);

			// The menu is revealed by dragging from the right edge; LayDown keeps it fixed under
			// the sliding row.
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.viewMenu);
			holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

			// The menu view's tag holds the arrow ImageView that the animation listeners read back
			// to swap the up/down icon.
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

		// A recycled row may carry the previous row's pinned background, so the plain selector is
		// restored before binding.
		holder.root.setBackgroundResource(R.drawable.list_item_selector);
		// Positions stored here are what clickListener reads back to pick the session.
		holder.vmCancel.setTag(position);
		holder.vmDelete.setTag(position);
		holder.vmTop.setTag(position);


		// Closing without animation keeps a recycled row from showing the menu that was open on
		// its previous item.
		holder.swipeLayout.close(false);

		// clear start
		holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Clears leftovers from the previous bind before this row's state is applied.
		holder.vmCancel.setVisibility(View.VISIBLE);
		holder.vmDelete.setVisibility(View.VISIBLE);


		// set UI
		String msgType = mModel.getSessionType();
		// Both badges start hidden; one is then made VISIBLE or INVISIBLE below, and INVISIBLE
		// keeps its space in the layout.
		holder.red.setVisibility(View.GONE);
		holder.sysRed.setVisibility(View.GONE);
		holder.typeName.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
		holder.nameRoot.setVisibility(View.VISIBLE);
		holder.time.setVisibility(View.VISIBLE);
		// Silent sessions and subscription accounts get only the plain dot sysRed; other sessions
		// get the numbered red badge sized by initNoReadNum.
		long noReadCnt = mModel.getNoReadCnt();

		if ((1 == mModel.getIsSlient())
				|| (MemberModel.isSubscriptionAccount(mModel.getAccountType()))) {
			// 公众号，会话对方设置消息免打扰
			if (noReadCnt > 0) {
				holder.sysRed.setVisibility(View.VISIBLE);
			} else {
				holder.sysRed.setVisibility(View.INVISIBLE);
			}
		} else {
			if (noReadCnt > 0) {
				holder.red.setVisibility(View.VISIBLE);
			} else {
				holder.red.setVisibility(View.INVISIBLE);
			}

			// Count text and width are refreshed only on the numbered-badge path.
			initNoReadNum(holder.red, noReadCnt);
		}

		// The delete slot is relabelled with the cancel-attention string for every row.
		holder.vmTextDelete.setText(mContext.getString(R.string.oper_cancel_attention));

		// Time text is derived from the chat id relative to the current moment.
		String timeText = TimeUtils.getTimeListByChatId(mModel.getChatId(), System.currentTimeMillis());
		holder.time.setText(timeText);

		// Name, avatar, content and top label are bound only for private sessions.
		if (msgType.equals(MessageBase.TYPE_PRIVATE)) {// 单聊

			String privateId = mModel.getSessionId();

			// Pinned rows swap to the highlighted selector, replacing the plain one set above.
			if (1 == mModel.getIsTop()) {
				holder.root.setBackgroundResource(R.drawable.list_top_item_selector);
			}

			holder.name.setText(mModel.getSessionName());
			ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, options, imageLoadListener);

			// A non-empty draft takes precedence: it shows with the draft icon in place of the
			// last message and its send-state icon.
			String draft = checkDraft(privateId, MessageBase.TYPE_PRIVATE);
			if (!TextUtils.isEmpty(draft)) {
				holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_draft, 0, 0, 0);
				holder.content.setText(draft);
			} else {
				// -1 shows ic_no_send and 0 shows ic_msg_sending; any other value leaves the
				// drawable cleared earlier in this bind.
				int success = mModel.getSendSuccess();
				if (-1 == success) {
					holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_send, 0, 0, 0);
				} else if (0 == success) {
					holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_sending, 0, 0, 0);
				}
				String content;
				// E.g. 3 unread and content "hi" gives "[3条] hi"; with no unread the content is
				// shown as is.
				if(noReadCnt > 0){
					content = "[" + noReadCnt + "条]" + " " + mModel.getContent();
				}else {
					content = mModel.getContent();
				}
				// When the audio flag is 1, the text and the "[语音]" marker go to setReadText
				// instead of plain setText.
				if (mModel.getAudioMessageRed() == 1) {
					holder.content.setReadText(content, "[语音]");
				} else {
					holder.content.setText(content);
				}
			}


			// An unpinned row offers "set top"; a pinned row offers "cancel top".
			holder.setTopState(1 != mModel.getIsTop());
		}

		return convertView;
	}

	/**
	 * Counts above 999 get a fixed width measured from the text "999" plus 25 px and show "···".
	 * Smaller counts revert to WRAP_CONTENT and show the number, e.g. 1200 shows "···" and 42
	 * shows "42". Width is reset every time because badge views are recycled.
	 */
	private void initNoReadNum(TextView textView, long noReadCnt) {
		ViewGroup.LayoutParams lp = textView.getLayoutParams();
		if (noReadCnt > 999) {
			//计算文字宽度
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

	/**
	 * One listener serves all three menu buttons; the view id picks the action and the tag set in
	 * getItemView supplies the position, unboxed from Integer.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int pos = (int) v.getTag();

			switch (v.getId()) {
				case R.id.view_del:
					// A null payload makes doMsgDelete rebuild the aggregate session from the new
					// first local row.
					doMsgDelete(pos, null);

					break;
				case R.id.view_top:
					doMsgTopSet(pos);
					break;
				case R.id.view_cancel: {
					// 不允许被取消关注的公众号列表
					if (mNoDeleteIds != null
							&& mNoDeleteIds.contains(getItem(pos).getSessionId())) {
						// Protected ids close every swiped row and show an explanation dialog
						// instead of the unfollow flow.
						closeAllItems();
						DialogUtils
								.createNormalDialog(
										mContext,
										0,
										mContext.getString(R.string.remind),
										"为了您可以接收到公司最新资讯，"
												+ mSessionData.get(pos).getSessionName()
												+ "被设置为不允许取消关注",
										mContext.getString(R.string.sure), null,
										null, null).show();
					} else {
						// Goes through a confirmation dialog before any server call.
						doDelFriend(pos);
					}
					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * Both success and failure pass the bitmap through ImageUtils.getTWSmallDrawable. On failure,
	 * default_member_icon2 is decoded again each time and used instead.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {
		}

		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
			if (view != null) {
				((ImageView) view).setImageDrawable(ImageUtils
						.getTWSmallDrawable(BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.default_member_icon2)));
			}
		}

		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils
					.getTWSmallDrawable(loadedImage));

		}

		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Sends the opposite of the current pin state to the server. On success, the row is reloaded
	 * from the session table by its key and removed and re-added so the copy in the list matches
	 * the database. It is then re-sorted into its new place and redrawn. Removal of the stale
	 * entry relies on List.remove matching it against the freshly loaded object.
	 */
	private void doMsgTopSet(int pos) {
		SessionModel sessionKey = getItem(pos);
		if (sessionKey != null) {
			final boolean isGroup = MessageBase.TYPE_GROUP.equals(sessionKey.getSessionType());
			HttpDataHelper.httpSetOrCancelChatTop(mContext, true, true, isGroup, 1 != sessionKey.getIsTop(), sessionKey.getSessionId(), new HttpDataHelper.HttpGetDataListener() {
				@Override
				public void getData() {
					SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
					sessionDBHelper.openDatabase();
					SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(sessionKey.generateSessionKey());
					sessionDBHelper.closeDatabase();

					mSessionData.remove(sm);
					mSessionData.add(sm);
					sortList();
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Collapses the menu in curWrapper from its current height to 0 and swaps in the up arrow once
	 * 0 is reached. Does nothing when no menu was targeted or it is already collapsed.
	 */
	public void closeCurrentTaskMenu() {
		if (curWrapper.getViewTarget() != null) {
			int curHeight = curWrapper.getHeight();

			if (curHeight != 0) {
				ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height", curHeight, 0).setDuration(menuOperAnimDur);
				closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (int) animation.getAnimatedValue();
						if (value == 0) {
							((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
						}
					}
				});

				closeAnimator.start();
			}
		}
	}

	/**
	 * Toggles a row menu by its layout height: 0 means expand to menuOperHeight, anything else
	 * means collapse from menuOperHeight.
	 */
	public void doMenuOperAnim(final ViewHolder holder) {

		curWrapper.setViewTarget(holder.viewMenu);

		// Expanding also collapses the previously expanded menu held by lastWrapper, so at most
		// one stays open.
		if (holder.viewMenu.getLayoutParams().height == 0) {
			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", 0, menuOperHeight).setDuration(menuOperAnimDur);

			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (int) animation.getAnimatedValue();
					// At full height this menu becomes lastWrapper's target, and the row is
					// scrolled fully into view if it sits at either visible edge. E.g. with 1
					// header, row 5 and last visible position 6: lastPos is 5, which equals pos,
					// so the list scrolls to 6.
					if (menuOperHeight == value) {
						((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_down);
						lastWrapper.setViewTarget(holder.viewMenu);

						int pos = (int) holder.viewMenuOper.getTag();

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

			// Only a previously expanded menu with a positive height is animated closed; its arrow
			// flips back to up at 0.
			if (lastWrapper.getViewTarget() != null) {
				int height = lastWrapper.getHeight();
				if (height > 0) {

					ObjectAnimator closeAnimator = ObjectAnimator.ofInt(lastWrapper, "height", height, 0).setDuration(menuOperAnimDur);
					closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int value = (int) animation.getAnimatedValue();
							if (value == 0) {
								((ImageView) lastWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
							}
						}
					});

					closeAnimator.start();
				}
			}

			// Starts after the close animator, so both run over the same 200 ms.
			operAnimator.start();
		} else {
			// The collapse always starts from menuOperHeight rather than the current height.
			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", menuOperHeight, 0).setDuration(menuOperAnimDur);

			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (int) animation.getAnimatedValue();
					if (value == 0) {
						((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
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
			MemberDBHelper memberDb = MemberDBHelper.getInstance();
			memberDb.openDatabase();
			MemberModel model = memberDb.getMember(sessionId);
			memberDb.closeDatabase();
			if (model != null) {
				Intent intent = new Intent(mContext, TaskCreateActivity.class);
				intent.putExtra("member", model);
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext,
						R.string.msg_has_not_find_member_note, Toast.LENGTH_SHORT).show();
			}
		} else if (MessageBase.TYPE_GROUP.equals(type)) {
			GroupDBHelper groupDb = GroupDBHelper.getInstance();
			groupDb.openDatabase();
			GroupModel groupModel = groupDb.getGroup(sessionId);
			groupDb.closeDatabase();
			if (groupModel != null) {
				Intent intent = new Intent(mContext, TaskCreateActivity.class);
				intent.putExtra("group", groupModel);
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext,
						R.string.msg_has_not_find_group_note, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void doMsgReaded(int pos) {
		if (pos >= 0 && pos < mSessionData.size()) {

			SessionModel mm = this.getItem(pos);

			// map the session type to the message group type
			int type = -1;
			String id = mm.getSessionId();
			String mmtype = mm.getSessionType();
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
			} else if (MessageBase.TYPE_FLOW.equals(mmtype)) {
				type = ReadDeleteHelper.MSG_TYPE_FLOW;
			} else if (MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
				type = ReadDeleteHelper.MSG_TYPE_OPEN_APP;
			} else if (MessageBase.TYPE_VERIFY.equals(mmtype)) {
				type = ReadDeleteHelper.MSG_TYPE_VERIFY;
			}
			MessageDBHelper messageDb = MessageDBHelper.getInstance();
			messageDb.openDatabase();
			messageDb.readMessage(mContext, mContext.getLoginModel().getId(), type, id);
			messageDb.closeDatabase();

			if (MessageBase.TYPE_PRIVATE.equals(mmtype)) {
				MessageHelper.sendOKReadPrivateMessage(true, mm.getChatId(), id);
			} else if (MessageBase.TYPE_GROUP.equals(mmtype)) {
				MessageHelper.sendOKReadGroupMessage(true, mm.getChatId(), null, mm.getSessionId());
			} else if (MessageBase.TYPE_OPEN_APP.equals(mmtype)) {
				HttpDataHelper.httpReadOpenApp(mContext, true, mm.getSessionId());
			} else if (MessageBase.TYPE_MASS.equals(mmtype)) {
				MessageHelper.sendOKReadSysMessage("SYSTEM", mm.getChatId());
			} else if (MessageBase.TYPE_TASK.equals(mmtype)) {
				MessageHelper.sendOKReadSysMessage("TASK", mm.getChatId());
			}

			mm.setNoReadCnt(0);
			this.notifyDataSetChanged();

			closeCurrentTaskMenu();
		}
	}

	/**
	 * Shows the unfollow confirmation; the negative button only dismisses. The positive button
	 * re-reads the item at pos and looks up the member by session id in the member table. If no
	 * member is found nothing further happens; otherwise the server call follows.
	 */
	private void doDelFriend(final int pos) {
		if (pos >= 0 && pos < mSessionData.size()) {
			DialogUtils
					.createNormalDialog(
							mContext,
							-1,
							"",
							mContext.getString(R.string.oper_cancel_attention_yes)
									+ "“" + getItem(pos).getSessionName() + "”"
									+ mContext.getString(R.string.oper_cancel_attention_title),
							mContext.getString(R.string.oper_cancel_attention_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									SessionModel mm = getItem(pos);

									String id = mm.getSessionId();

									MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
									memberDBHelper.openDatabase();
									MemberModel m = memberDBHelper.getMember(id);
									memberDBHelper.closeDatabase();

									if (null != m) {
										doHttpDeleteFriend(m, pos);
									}
								}
							},
							mContext.getString(R.string.oper_cancel_attention_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).show();
		}
	}

	/**
	 * Removes the session's stored messages and its row, then keeps the aggregate subscription
	 * session consistent with what is left.
	 */
	private void doMsgDelete(int pos, final JSONObject payload) {
		if (pos >= 0 && pos < mSessionData.size()) {
			SessionModel mm = getItem(pos);

			String id = mm.getSessionId();
			String mmtype = mm.getSessionType();

			SessionHelper.doDelSessionMessage(mContext, new MSessionKey(mmtype, id), true);

			mSessionData.remove(pos);
			notifyDataSetChanged();

			final SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
			// No rows left: the aggregate session, keyed by type with a null id, is deleted and a
			// broadcast tells listeners which type went away.
			if (mSessionData.isEmpty()) {
				sessionDBHelper.openDatabase();
				sessionDBHelper.deleteSession(new MSessionKey(MessageBase.TYPE_SUBSCRIPTION, null));
				sessionDBHelper.closeDatabase();

				Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_SESSION);
				intent.putExtra("type", MessageBase.TYPE_SUBSCRIPTION);
				mContext.sendBroadcast(intent);
			} else {
				// Without a server payload, the aggregate is rebuilt from the new first row, the
				// top of the sorted list. Its content gets the prefix "我: " when the logged-in
				// user sent it, otherwise the session name and ": ". Unread is reset to 0.
				if (payload == null) {
					final SessionModel sessionModel = mSessionData.get(0);
					if (sessionModel != null) {
						SessionModel subscriptionModel = new SessionModel();

						String content = sessionModel.getContent();
						if (mContext.getLoginModel().getId().equals(sessionModel.getSenderId())) {
							content = "我: " + content;
						} else {
							content = sessionModel.getSessionName() + ": " + content;
						}

						subscriptionModel.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
						subscriptionModel.setContent(content);
						subscriptionModel.setChatId(sessionModel.getChatId());
						subscriptionModel.setNoReadCnt(0);

						sessionDBHelper.openDatabase();
						sessionDBHelper.updateMessageSession(subscriptionModel);
						sessionDBHelper.closeDatabase();
					}
				} else {
					// With a payload, the aggregate comes from its "updateSubscriptionMessage"
					// JSON; an empty value or "{}" leaves the stored aggregate unchanged.
					String subscriptionJson = payload.optString("updateSubscriptionMessage");
					if (!TextUtils.isEmpty(subscriptionJson) && !subscriptionJson.equals("{}")) {
						SubscriptionMessageModel subscriptionModel = new Gson().fromJson(subscriptionJson, SubscriptionMessageModel.class);
						if (subscriptionModel != null) {
							SessionModel sessionModel = subscriptionModel.toSessionModel(mContext);
							sessionDBHelper.openDatabase();
							sessionDBHelper.updateMessageSession(sessionModel);
							sessionDBHelper.closeDatabase();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only when XHttpHelper.checkHttp passes and posts the user's id and the target member's
	 * id. The handler shows the operating text while the request runs.
	 */
	private void doHttpDeleteFriend(final MemberModel memberModel, final int pos) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/user/delete-contact.json");

			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance()
					.getMineModel(mContext).getId());
			params.put("targetId", memberModel.getId());

			XHttpClient
					.post(url, params,
							new XHttpHandler(mContext, true,
									mContext.getString(R.string.operating),
									true) {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
													  Header[] headers, String content) {
									// checkError returns the parsed reply or null. A non-null
									// reply resets and saves the member locally, then deletes the
									// row using that reply so the aggregate session comes from the
									// server.
									JSONObject obj = XHttpHelper
											.checkError(
													mContext,
													content,
													mContext.getString(R.string.member_del_friend_error));
									if (obj != null) {
										memberModel.reset();
										MemberDBHelper helper = MemberDBHelper
												.getInstance();
										helper.openDatabase();
										helper.updateMember(memberModel);
										helper.closeDatabase();

										doMsgDelete(pos, obj);
									} else {
										ToastUtils.show(mContext, "取消关注失败,请重试", Toast.LENGTH_SHORT);
									}
								}

								@Override
								public void onFailure(int statusCode,
													  Header[] headers, String content,
													  Throwable error) {
									super.onFailure(statusCode, headers, content,
											error);
									// Transport failures toast the same retry message as an error
									// reply.
									ToastUtils.show(mContext, "取消关注失败,请重试", Toast.LENGTH_SHORT);
								}
							});
		}
	}

	/**
	 * Views found once per inflated row and stored as the row's tag for reuse.
	 */
	public static class ViewHolder {
		View root;
		ImageView img;
		ImageView icon;


		TextView red;
		View sysRed;

		TextView name;

		TextView time;

		CustomTextView content;

		TextView typeName;

		View nameRoot;

		View viewMenuOper;
		View viewMenu;

		View vmCancel;
		View vmTop;
		View vmDelete;

		TextView vmTextDelete;
		TextView vmTopTitle;

		SwipeLayout swipeLayout;



		/**
		 * The three menu buttons share one listener and are told apart by view id.
		 */
		public void setMenuClickListener(View.OnClickListener l) {
			vmCancel.setOnClickListener(l);
			vmTop.setOnClickListener(l);
			vmDelete.setOnClickListener(l);
		}

		/**
		 * true shows the "set top" label, false the "cancel top" label.
		 */
		public void setTopState(boolean set) {
			if (set) {
				vmTopTitle.setText(R.string.oper_set_top);
			} else {
				vmTopTitle.setText(R.string.oper_cancel_top);
			}
		}
	}
}
