/*
 * Renders a sticky-header search result list over SquareDetailModle rows and lets task rows be
 * completed or restarted from the list. Each row's header id does two jobs: it picks the section
 * label in getHeaderView and the row layout in getView. Rows with hasMore 1 or 2 become "more"
 * footers instead of content. A tap on a task's status area looks up the matching ScheduleModel in
 * mScheduleModels to learn which action its menus allow, then posts the request. On success the
 * row in mListData and the matching schedule model are replaced, and a calendar task-update
 * broadcast is sent. updateData must first supply the schedule models, since a null list makes
 * those taps do nothing.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.MyBorderImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The value getHeaderId returns is the same one getItemViewType returns, so a section's label and
 * the layout of its rows are always chosen from one number.
 */
public class GroupSearchItemAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so the in-place remove/add done after a task
	 * request or by updateData(ScheduleModel, ...) also changes the caller's list.
	 */
	private List<SquareDetailModle> mListData;
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Read once at construction; its id is sent as userId in both task requests.
	 */
	private final LoginModel loginModel;
	/**
	 * Pixel width of the important and clock drawables plus 5; the task row subtracts each one
	 * from the title's max width when that icon is visible.
	 */
	private final int clockImgWidth,improtantImgWidth;

	/**
	 * Null until updateData supplies it; while null, status taps find no menu keys and the update
	 * helpers skip their work.
	 */
	private List<ScheduleModel> mScheduleModels;

	/**
	 * default_logo is shown while loading, for an empty URI and on failure. resetViewBeforeLoading
	 * clears a recycled ImageView before its new image arrives, and images are cached in memory
	 * and on disk.
	 */
	private final DisplayImageOptions options;
	public GroupSearchItemAdapter(Context context, final List<SquareDetailModle> listModel) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mListData = listModel;
		loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)
		.showImageForEmptyUri(R.drawable.default_logo)
		.showImageOnFail(R.drawable.default_logo)
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.build();

		// BitmapFactory fills opts.outWidth with the decoded pixel width of the last resource it
		// decoded. Each width is read right after its own resource is decoded; for example, a 40
		// px wide drawable gives 45.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.important, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.important, opts);
		improtantImgWidth = opts.outWidth + 5;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.clock, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.clock, opts);
		clockImgWidth = opts.outWidth+5;
	}

	private String mLabel;
	private String mkeyWord;
	/**
	 * Swaps in a new result set, its schedule models and the label and keyword, then redraws. The
	 * list reference is kept as given.
	 */
	public void updateData(final List<SquareDetailModle> listModel, List<ScheduleModel> scheduleModels, String label, String keyWord) {
		mListData = listModel;
		mScheduleModels = scheduleModels;
		mLabel = label;
		mkeyWord = keyWord;
		GroupSearchItemAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows before updateData or the
		// constructor supplies one.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) { return mListData.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	/**
	 * ListView requires every getItemViewType result to be below this count, so header ids used as
	 * types must stay within 0 to 7.
	 */
	@Override
	public int getViewTypeCount() { return 8; }

	/**
	 * The header id doubles as the view type, so a recycled convertView always comes from a row of
	 * the same header id.
	 */
	@Override
	public int getItemViewType(int position) { return mListData.get(position).getHeaderId(); }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getItemViewType reads the same list entry, so detailModle and type always describe the
		// same row.
		final SquareDetailModle detailModle = mListData.get(position);
		final int type = getItemViewType(position);
		ViewHolder2 holder2;
		// Types 1 and 4 share the announcement layout and differ only in the footer text. Type 2
		// is a task row. Types 3 and 5 are work-circle rows. Type 6 is news and type 7 is the
		// notes layout.
		if (type == 1 || type == 4) {// 公告
			ViewHolder1 holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.group_common_anno_list_item, null);
				holder = new ViewHolder1();
				holder.getView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
				// 安全措施的判断
				if (holder == null) {
					convertView = mLayoutInflater.inflate(R.layout.group_common_anno_list_item, null);
					holder = new ViewHolder1();
					holder.getView(convertView);
					convertView.setTag(holder);
				}
			}
			if (detailModle != null) {
				// hasMore 1 shows the footer with a type-specific "look more" text. hasMore 2 adds
				// the footer but hides its more_layout. Any other value shows the normal content.
				if(detailModle.getHasMore() == 1 || detailModle.getHasMore() == 2) {
					holder.topRoot.setVisibility(View.GONE);
					holder.moreRoot.setVisibility(View.VISIBLE);
					holder.moreTv.setVisibility(View.GONE);
					View mMoreRootView = mLayoutInflater.inflate(R.layout.more_data_root_layout, null);
					if(detailModle.getHasMore() == 1) {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
						TextView moreTipTv = mMoreRootView.findViewById(R.id.more_data_tip_tv);
						if(type == 1) {
							moreTipTv.setText(R.string.look_more_notice);
						} else if(type == 4) {
							moreTipTv.setText(R.string.look_more_group_notice);
						}
					} else {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.GONE);
					}
					// A freshly inflated footer is added to moreRoot on every bind, after the
					// footers of earlier binds are cleared.
					holder.moreRoot.removeAllViews();
					holder.moreRoot.addView(mMoreRootView);
				} else {
					holder.topRoot.setVisibility(View.VISIBLE);
					holder.moreRoot.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(detailModle.getTitle())) {
					holder.title.setText(detailModle.getTitle());
				}
				final long createTimeStamp = detailModle.getCreateDatetime();
				// TimeUtils.genTimeData3 gets both the creation timestamp and the current time, so
				// the shown text is relative to the moment of binding.
				final String createDate = TimeUtils.genTimeData3(createTimeStamp, System.currentTimeMillis());
				// The sender name, when present, is followed by one space so that it reads as
				// "fromWho date". With no sender, only the date is shown.
				String s = TextUtils.isEmpty(detailModle.getFromWho()) ? "" : detailModle.getFromWho() + " ";
				holder.create.setText(s + createDate);
				holder.content.setText(detailModle.getAbstrt());
			}
		} else if (type == 2) {// 任务
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
				holder2 = new ViewHolder2();
				holder2.getView(convertView);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
				// 安全措施的判断
				if (holder2 == null) {
					convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
					holder2 = new ViewHolder2();
					holder2.getView(convertView);
					convertView.setTag(holder2);
				}
			}
			if (detailModle != null) {
				// Same footer rules as the announcement rows, with a single task-specific text for
				// hasMore 1.
				if(detailModle.getHasMore() == 1 || detailModle.getHasMore() == 2) {
					holder2.moreRoot.setVisibility(View.VISIBLE);
					holder2.topRoot.setVisibility(View.GONE);
					holder2.moreTv.setVisibility(View.GONE);
					View mMoreRootView = mLayoutInflater.inflate(R.layout.more_data_root_layout, null);
					if(detailModle.getHasMore() == 1) {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
						TextView moreTipTv = mMoreRootView.findViewById(R.id.more_data_tip_tv);
						moreTipTv.setText(R.string.look_more_task);
					} else {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.GONE);
					}
					holder2.moreRoot.removeAllViews();
					holder2.moreRoot.addView(mMoreRootView);
				} else {
					holder2.topRoot.setVisibility(View.VISIBLE);
					holder2.moreRoot.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(detailModle.getTitle())) {
						holder2.tvDesc.setText(detailModle.getTitle());
					}
					if (!TextUtils.isEmpty(detailModle.getFromWho())) {
						holder2.tvCreater.setText(detailModle.getFromWho() + " ");
					}
					// The group label comes from groupName when it is set, otherwise from the
					// first entry of groupList. With neither, the label is hidden.
					if(!TextUtils.isEmpty(detailModle.getGroupName())) {
						if(!TextUtils.isEmpty(detailModle.getGroupName())) {
							holder2.tvGroups.setText(detailModle.getGroupName());
						}
						holder2.tvGroups.setVisibility(View.VISIBLE);
					} else if(detailModle.getGroupList() != null && detailModle.getGroupList().size() > 0) {
						if(!TextUtils.isEmpty(detailModle.getGroupList().get(0).getName())) {
							holder2.tvGroups.setText(detailModle.getGroupList().get(0).getName());
						}
						holder2.tvGroups.setVisibility(View.VISIBLE);
					} else {
						holder2.tvGroups.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(detailModle.getAbstrt())) {
						holder2.tvDate.setText(detailModle.getAbstrt());
					}
					if(detailModle.isHotspot()){
						holder2.ivImportant.setVisibility(View.VISIBLE);
					} else {
						holder2.ivImportant.setVisibility(View.GONE);
					}
					// The clock shows only for a non-empty, non-"0" value that Long.parseLong
					// reads as a millisecond time later than now. The value must therefore be
					// numeric text.
					if(!TextUtils.isEmpty(detailModle.getLastUpdateDatetime()) && !"0".equals(detailModle.getLastUpdateDatetime()) && Long.parseLong(detailModle.getLastUpdateDatetime()) > System.currentTimeMillis()) {
						holder2.tvClock.setVisibility(View.VISIBLE);
					} else {
						holder2.tvClock.setVisibility(View.GONE);
					}

					holder2.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
					// The icon widths are counted only for icons made visible just above, so this
					// must run after both visibility decisions.
					int tmp1 = 0, tmp2 = 0;
					if(holder2.ivImportant.getVisibility() == View.VISIBLE) {
						tmp1 = improtantImgWidth;
					}
					if(holder2.tvClock.getVisibility() == View.VISIBLE){
						tmp2 = clockImgWidth;
					}
					// The title width is the screen width less a 97 dp margin, 60 px and each
					// visible icon's width. For example, 1080 px wide, dip2px giving 291, and only
					// the important icon at 45: 1080 - 291 - 60 - 45 - 0 = 684 px.
					final int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext,97.0F) - 60 - tmp1 - tmp2;
					holder2.tvDesc.setMaxWidth(nameRootWidth);
				}

				// The status icon and title colour are chosen in order. First, NOT_APPRAISED when
				// the current user's id differs from companyId gives the done look. Second, TONGBU
				// gives the own-doing look. Third, when the current user's id equals topicId, DONE
				// gives the done look and anything else the own-doing look. Otherwise, DONE gives
				// the done look and anything else the friend-doing look. A NOT_APPRAISED row whose
				// companyId is the user's id falls through to the later branches.
				if (!TextUtils.isEmpty(detailModle.getTopicId())) {
					if ("NOT_APPRAISED".equals(detailModle.getThemeType()) && !MyApplication
						.getAppInstance().getMineModel(mContext).getId()
						.equals(detailModle.getCompanyId())) {
						holder2.ivStatus.setBackgroundResource(R.drawable.schedule_done);
						holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					} else if ("TONGBU".equals(detailModle.getThemeType())){//同部门
						holder2.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
						holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
					} else if (MyApplication
						.getAppInstance().getMineModel(mContext).getId()
						.equals(detailModle.getTopicId())) {
						if (detailModle.getThemeType().equals("DONE")) {
							holder2.ivStatus.setBackgroundResource(R.drawable.schedule_done);
							holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
						} else {
							holder2.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
							holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
						}
					} else {
						if (detailModle.getThemeType().equals("DONE")) {
							holder2.ivStatus.setBackgroundResource(R.drawable.schedule_done);
							holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
						} else {
							holder2.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
							holder2.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
						}
					}
				}
				// The listener is set again on every bind, so it always captures this row's model
				// and position rather than those of an earlier row that used the same view.
				holder2.layoutStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Fast repeated taps are dropped so that one tap sends at most one
						// request. NOT_APPRAISED tasks send none.
						if(!Utils.isFastDoubleClick()){
							if (detailModle != null && detailModle.getId() != null) {
								if(!"NOT_APPRAISED".equals(detailModle.getThemeType())) {
									// When the matching schedule model allows both actions,
									// restart wins over completion. When no schedule model has
									// this id, both checks are false and the tap does nothing.
									if(checkHasResetKey(detailModle)) {
										doHttpRestart(detailModle, position);
									} else if(checkHasComplateKey(detailModle)) {
										doHttpDone(detailModle, position);
									}
								}
							}
						}
					}
				});
				// The expandable menu parts of the schedule layout stay hidden in search results
				// on every bind.
				holder2.layoutMoreAction.setVisibility(View.GONE);
				holder2.menuLayout.setVisibility(View.GONE);
			}

		} else if (type == 3 || type == 5) {// 工作圈
			// This branch builds its holder by hand and has no null-tag fallback, so it relies on
			// recycled views of this type always carrying a ViewHolder tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.find_uncompany_list_item, null);
				holder.root = convertView.findViewById(R.id.root);
				holder.ivLogo = convertView.findViewById(R.id.ivLogo);
				holder.tvTitle = convertView.findViewById(R.id.tvTitle);
				holder.tvBrief = convertView.findViewById(R.id.tvBrief);
				holder.ivThumb = convertView.findViewById(R.id.ivThumb);
				holder.tvThumbCount = convertView.findViewById(R.id.tvThumbCount);
				holder.ivMsg = convertView.findViewById(R.id.ivMsg);
				holder.tvMsgCount = convertView.findViewById(R.id.tvMsgCount);
				holder.tvFromWho = convertView.findViewById(R.id.tvFromWho);
				holder.moreRoot = convertView.findViewById(R.id.more_root);
				holder.moreTv = convertView.findViewById(R.id.more_data_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (detailModle != null) {
				// Footer rules match the other types; type 3 and type 5 get different "look more"
				// texts.
				if(detailModle.getHasMore() == 1 || detailModle.getHasMore() == 2) {
					holder.root.setVisibility(View.GONE);
					holder.moreRoot.setVisibility(View.VISIBLE);
					holder.moreTv.setVisibility(View.GONE);
					View mMoreRootView = mLayoutInflater.inflate(R.layout.more_data_root_layout, null);
					if(detailModle.getHasMore() == 1) {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
						TextView moreTipTv = mMoreRootView.findViewById(R.id.more_data_tip_tv);
						if(type == 3) {
							moreTipTv.setText(R.string.look_more_share);
						} else if(type == 5)
							moreTipTv.setText(R.string.look_more_group_share);
					} else {
						mMoreRootView.findViewById(R.id.more_layout).setVisibility(View.GONE);
					}
					holder.moreRoot.removeAllViews();
					holder.moreRoot.addView(mMoreRootView);
				} else {
					holder.root.setVisibility(View.VISIBLE);
					holder.moreRoot.setVisibility(View.GONE);

					if (detailModle.getAbstrt() == null || "".equals(detailModle.getAbstrt())) {
						holder.tvBrief.setText("");
					} else {
						holder.tvBrief.setText(detailModle.getAbstrt());
					}
					long createTime = detailModle.getCreateDatetime();
					// genTimeList, not genTimeData3, formats the date for work-circle rows.
					String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());
					if (detailModle.getFromWho() != null && !"".equals(detailModle.getFromWho())) {  //去掉发布者名字的前后空格
						String from = detailModle.getFromWho().trim();
						holder.tvFromWho.setText(from + " " + createDate);
					} else {
						holder.tvFromWho.setText("");
					}
					if (!TextUtils.isEmpty(detailModle.getTitle())) {
						holder.tvTitle.setText(detailModle.getTitle());
					}
					if(detailModle.isHotspot()){
						// setCompoundDrawables draws a drawable at its own bounds, so the bounds
						// are set to its intrinsic minimum size first or the icon would not
						// appear.
						final Drawable drawable = mContext.getResources().getDrawable(R.drawable.square_hot);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.tvTitle.setCompoundDrawables(null, null, drawable, null);
					}else{
						holder.tvTitle.setCompoundDrawables(null, null, null, null);
					}
					// Share-type categories show the sender's avatar thumbnail, and tapping it
					// opens MemberDetailActivity with the sender id as "id". COMPANY rows have no
					// avatar click. Any other or null category changes neither the image nor the
					// listener.
					if (detailModle.getCategory() != null && ("GROUP_SHARE".equals(detailModle.getCategory()) || "INDIVIDUAL".equals(detailModle.getCategory()) || "TECHNOLOGY".equals(detailModle.getCategory()))) {
						//头像
						if (detailModle.getSenderAvatarUrl() != null) {
							ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(detailModle.getSenderAvatarUrl()), holder.ivLogo, options,imageLoadListener);
						} else {
							// Cancelling the pending load keeps an earlier request for this
							// recycled ImageView from overwriting the default logo.
							ImageLoader.getInstance().cancelDisplayTask(holder.ivLogo);
							holder.ivLogo.setImageResource(R.drawable.default_logo);
						}
						holder.ivLogo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String userId = detailModle.getSenderId();
								Intent intent = new Intent(mContext, MemberDetailActivity.class);
								intent.putExtra("id", userId);
								mContext.startActivity(intent);
							}
						});

					} else if (detailModle.getCategory() != null && "COMPANY".equals(detailModle.getCategory())) {
						// Clears an avatar click listener that a share row may have left on this
						// recycled view.
						holder.ivLogo.setOnClickListener(null);
						// A non-empty edge graph URL wins. Otherwise the themeType picks a
						// placeholder drawable, falling back to the default logo.
						if (detailModle.getEdgeGraphUrl() != null && !"".equals(detailModle.getEdgeGraphUrl())) {
							ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(), holder.ivLogo, options);
						} else if (detailModle.getThemeType() != null && "COLLECTION".equals(detailModle.getThemeType())) {  //集合
							holder.ivLogo.setImageResource(R.drawable.square_collectionbg);
						}  else if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {  //活动
							holder.ivLogo.setImageResource(R.drawable.square_activitybg);
						}  else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {  //调查
							holder.ivLogo.setImageResource(R.drawable.square_surveybg);
						}  else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {  //公告
							holder.ivLogo.setImageResource(R.drawable.square_announmentbg);
						} else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {  //新闻
							holder.ivLogo.setImageResource(R.drawable.square_articlebg);
						} else {
							holder.ivLogo.setImageResource(R.drawable.default_logo);
						}
					}
					// 公告不显示点赞和评论数
					if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) { //公告
						// INVISIBLE rather than GONE keeps the counters' space, so announcement
						// rows keep the same layout as other rows.
						holder.ivThumb.setVisibility(View.INVISIBLE);
						holder.tvThumbCount.setVisibility(View.INVISIBLE);
						holder.ivMsg.setVisibility(View.INVISIBLE);
						holder.tvMsgCount.setVisibility(View.INVISIBLE);
					} else {
						holder.ivThumb.setVisibility(View.VISIBLE);
						holder.tvThumbCount.setVisibility(View.VISIBLE);
						holder.ivMsg.setVisibility(View.VISIBLE);
						holder.tvMsgCount.setVisibility(View.VISIBLE);

						if (detailModle != null){
							// A count that is null or empty clears the recycled view's text.
							if (detailModle.getComentCnt() != null && !"".equals(detailModle.getComentCnt())) {
								// Counts go through toGetFormatDate, so large numbers are
								// shortened, for example "12345" becomes "1.2万".
								holder.tvMsgCount.setText(toGetFormatDate(detailModle.getComentCnt()));
							} else {
								holder.tvMsgCount.setText("");
							}
							if (detailModle.getPraiseCnt() != null && !"".equals(detailModle.getPraiseCnt())) {
								holder.tvThumbCount.setText(toGetFormatDate(detailModle.getPraiseCnt()));
							} else {
								holder.tvThumbCount.setText("");
							}
						}
					}
				}
			}

		} else if (type == 6) { //新闻
			// News rows use their own layout but the same ViewHolder fields as work-circle rows.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.find_company_list_item, null);
				holder = new ViewHolder();
				holder.root = convertView.findViewById(R.id.root);
				holder.ivLogo = convertView.findViewById(R.id.ivLogo);
				holder.tvTitle = convertView.findViewById(R.id.tvTitle);
				holder.tvBrief = convertView.findViewById(R.id.tvBrief);
				holder.ivThumb = convertView.findViewById(R.id.ivThumb);
				holder.tvThumbCount = convertView.findViewById(R.id.tvThumbCount);
				holder.ivMsg = convertView.findViewById(R.id.ivMsg);
				holder.tvMsgCount = convertView.findViewById(R.id.tvMsgCount);
				holder.tvFromWho = convertView.findViewById(R.id.tvFromWho);
				holder.moreRoot = convertView.findViewById(R.id.more_root);
				holder.moreTv = convertView.findViewById(R.id.more_data_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (detailModle != null) {
				// Only hasMore 1 turns a news row into a footer. A value of 2 is shown as a normal
				// row here.
				final View mMoreRootView = mLayoutInflater.inflate(R.layout.more_data_root_layout, null);
				if(detailModle.getHasMore() == 1) {
					holder.root.setVisibility(View.GONE);
					holder.moreRoot.setVisibility(View.VISIBLE);
					holder.moreTv.setVisibility(View.GONE);
					TextView moreTipTv = mMoreRootView.findViewById(R.id.more_data_tip_tv);
					moreTipTv.setText(R.string.look_more_news);
					holder.moreRoot.removeAllViews();
					holder.moreRoot.addView(mMoreRootView);
				} else {
					holder.root.setVisibility(View.VISIBLE);
					holder.moreRoot.setVisibility(View.GONE);

					if (detailModle.getAbstrt() == null || "".equals(detailModle.getAbstrt())) {
						holder.tvBrief.setText("");
					} else {
						if(!TextUtils.isEmpty(detailModle.getAbstrt())) {
							holder.tvBrief.setText(detailModle.getAbstrt());
						}
					}

					final long createTime = detailModle.getCreateDatetime();
					final String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());
					if (detailModle.getFromWho() != null && !"".equals(detailModle.getFromWho())) {  //去掉发布者名字的前后空格
						final String from = detailModle.getFromWho().trim();
						holder.tvFromWho.setText(from + " " + createDate);
					}

					if (!TextUtils.isEmpty(detailModle.getTitle())) {
						holder.tvTitle.setText(detailModle.getTitle());
					}
					if(detailModle.isHotspot()){
						final Drawable drawable = mContext.getResources().getDrawable(R.drawable.square_hot);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.tvTitle.setCompoundDrawables(null, null, drawable, null);
					}else{
						holder.tvTitle.setCompoundDrawables(null, null, null, null);
					}
					if (detailModle.getCategory() != null && "COMPANY".equals(detailModle.getCategory())) {
						if (detailModle.getEdgeGraphUrl() != null && !"".equals(detailModle.getEdgeGraphUrl())) {
							// Company logos go through imageLoadListener, which swaps the loaded
							// bitmap for ImageUtils' small drawable.
							ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(), holder.ivLogo, options,imageLoadListener);
						} else if (detailModle.getThemeType() != null && "COLLECTION".equals(detailModle.getThemeType())) { //集合
							holder.ivLogo.setImageResource(R.drawable.square_collectionbg);
						} else if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) { //活动
							holder.ivLogo.setImageResource(R.drawable.square_activitybg);
						} else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) { //调查
							holder.ivLogo.setImageResource(R.drawable.square_surveybg);
						} else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {  //公告
							holder.ivLogo.setImageResource(R.drawable.square_announmentbg);
						} else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {  //新闻
							holder.ivLogo.setImageResource(R.drawable.square_articlebg);
						} else {
							holder.ivLogo.setImageResource(R.drawable.default_logo);
						}
					}
				}
			}

			// 公告不显示点赞和评论数
			if (detailModle != null && detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) { //公告
				holder.ivThumb.setVisibility(View.INVISIBLE);
				holder.tvThumbCount.setVisibility(View.INVISIBLE);
				holder.ivMsg.setVisibility(View.INVISIBLE);
				holder.tvMsgCount.setVisibility(View.INVISIBLE);
			} else {
				holder.ivThumb.setVisibility(View.VISIBLE);
				holder.tvThumbCount.setVisibility(View.VISIBLE);
				holder.ivMsg.setVisibility(View.VISIBLE);
				holder.tvMsgCount.setVisibility(View.VISIBLE);

				if (detailModle != null){
					if (detailModle.getComentCnt() != null && !"".equals(detailModle.getComentCnt())) {
						holder.tvMsgCount.setText(toGetFormatDate(detailModle.getComentCnt()));
					}
					if (detailModle.getPraiseCnt() != null && !"".equals(detailModle.getPraiseCnt())) {
						holder.tvThumbCount.setText(toGetFormatDate(detailModle.getPraiseCnt()));
					}
				}
			}
		} else if (type == 7) { //记事
			// Notes rows use list_item_collect through DiaryViewHolder.initView, which inflates
			// and binds the view in one call.
			DiaryViewHolder viewHold = null;
			if(convertView == null){
				viewHold = new DiaryViewHolder();
				convertView = viewHold.initView(mLayoutInflater);
				convertView.setTag(viewHold);
			}else{
				viewHold = (DiaryViewHolder) convertView.getTag();
			}
			View mMoreRootView = mLayoutInflater.inflate(R.layout.more_data_root_layout, null);
			if (detailModle != null) {
				// As with news rows, only hasMore 1 gives a footer.
				if(detailModle.getHasMore() == 1) {
					viewHold.root.setVisibility(View.GONE);
					viewHold.moreRoot.setVisibility(View.VISIBLE);
					viewHold.moreTv.setVisibility(View.GONE);
					final TextView moreTipTv = mMoreRootView.findViewById(R.id.more_data_tip_tv);
					moreTipTv.setText(R.string.look_more_diary);
					viewHold.moreRoot.removeAllViews();
					viewHold.moreRoot.addView(mMoreRootView);
				} else {
					viewHold.root.setVisibility(View.VISIBLE);
					viewHold.moreRoot.setVisibility(View.GONE);
					// The avatar URL is passed straight to the image loader; DisplayImageOptions
					// shows default_logo when it is empty or fails to load.
					ImageLoader.getInstance().displayImage(detailModle.getSenderAvatarUrl(),viewHold.ivHead, options,imageLoadListener);
					viewHold.tvName.setText(detailModle.getFromWho());
					long createTime = detailModle.getCreateDatetime();
					String tvTimeStr = TimeUtils.genTimeList(createTime,System.currentTimeMillis());
					viewHold.tvTime.setText(tvTimeStr);

					if(!TextUtils.isEmpty(detailModle.getEdgeGraphUrl())) {
						viewHold.ivImage.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(),viewHold.ivImage, options);
					} else {
						viewHold.ivImage.setVisibility(View.GONE);
					}

					// The title is shown in tvContent1 while tvTitle is hidden. tvContent is
					// hidden on every content bind.
					if(!TextUtils.isEmpty(detailModle.getTitle())) {
						viewHold.tvTitle.setVisibility(View.GONE);
						viewHold.tvContent1.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(detailModle.getTitle())) {
							viewHold.tvContent1.setText(detailModle.getTitle());
						}
					}
					viewHold.tvContent.setVisibility(View.GONE);
				}
			}
		} else {
			// A header id outside the handled types gets a freshly inflated, unbound schedule
			// layout each time, so the row is never reused.
			convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The section label depends only on the row's header id, so every row with the same id
		// shows the same label.
		final SquareDetailModle mod = mListData.get(position);
		ViewHeaderHolder mHeaderHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.group_search_list_item_header, null);
			mHeaderHolder = new ViewHeaderHolder();
			mHeaderHolder.section = convertView.findViewById(R.id.section);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
		}
		// Ids 1, 2 and 4 to 7 use fixed text; 3 uses the work_circle string resource. Any other id
		// leaves the text of the recycled header as it was.
		if (mod.getHeaderId() == 1) {
			mHeaderHolder.section.setText("公告");
		} else if (mod.getHeaderId() == 2) {
			mHeaderHolder.section.setText("任务");
		} else if (mod.getHeaderId() == 3) {
			mHeaderHolder.section.setText(R.string.work_circle);
		} else if(mod.getHeaderId() == 5){
			mHeaderHolder.section.setText("群组文档");
		} else if(mod.getHeaderId() == 4){
			mHeaderHolder.section.setText("群组公告");
		} else if(mod.getHeaderId() == 6){
			mHeaderHolder.section.setText("新闻");
		} else if(mod.getHeaderId() == 7){
			mHeaderHolder.section.setText("记事");
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return mListData.get(position).getHeaderId();
	}

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section, mHeaderRightBtn;
	}

	/**
	 * Holder for the announcement layout, filled once by getView from the inflated row.
	 */
	static class ViewHolder1 {
		LinearLayout topRoot;
		RelativeLayout moreRoot;
		TextView moreTv;
		TextView title, create, content, allContent;

		public void getView(final View v){
			title = v.findViewById(R.id.title);
			create = v.findViewById(R.id.create);
			content = v.findViewById(R.id.content);
			allContent = v.findViewById(R.id.allContent);

			topRoot = v.findViewById(R.id.top_root);
			moreRoot = v.findViewById(R.id.more_root);
			moreTv = v.findViewById(R.id.more_data_tv);
		}
	}

	/**
	 * Holder for the task row layout. Its getView looks up every child once, so binding never has
	 * to call findViewById again.
	 */
	static class ViewHolder2{
		RelativeLayout topRoot, moreRoot;
		TextView tvDesc;
		TextView tvDate;
		TextView tvCreater;
		TextView tvGroups;
		TextView tvComment;
		ImageView ivStatus;
		RelativeLayout layoutStatus;

		ImageView ivImportant;
		TextView tvClock;

		LinearLayout layoutMoreAction;
		ImageView ivMoreAction;
		TextView moreTv;

		LinearLayout menuLayout;

		public void getView(final View v){
			ivStatus = v.findViewById(R.id.ivStatus);
			tvDesc = v.findViewById(R.id.tvDesc);
			tvCreater = v.findViewById(R.id.tvCreater);
			tvDate = v.findViewById(R.id.tvDate);

			layoutStatus = v.findViewById(R.id.layoutStatus);
			ivImportant = v.findViewById(R.id.ivImportant);
			tvClock = v.findViewById(R.id.tvClock);

			tvComment = v.findViewById(R.id.tvComment);
			tvGroups = v.findViewById(R.id.tvGroups);

			layoutMoreAction = v.findViewById(R.id.more_action);
			ivMoreAction = v.findViewById(R.id.more_action_img);
			menuLayout = v.findViewById(R.id.task_layout_menu);

			topRoot = v.findViewById(R.id.root);

			moreRoot = v.findViewById(R.id.more_root);
			moreTv = v.findViewById(R.id.more_data_tv);

			// Storing the arrow image as the menu layout's tag lets code that holds only
			// menuLayout reach that image.
			menuLayout.setTag(ivMoreAction);
		}

	}

	/**
	 * Shared by work-circle and news rows; the fields are assigned by hand in the adapter's
	 * getView.
	 */
	static class ViewHolder{
		LinearLayout root;
		RelativeLayout moreRoot;
		ImageView ivLogo, ivThumb, ivMsg;
		TextView tvTitle,tvBrief, tvThumbCount, tvMsgCount, tvFromWho, tvHot, moreTv;
	}

	/**
	 * Inflates the notes row and keeps references to its children. The caller stores the holder as
	 * the view's tag.
	 */
	public class DiaryViewHolder{
		private RelativeLayout root, moreRoot;
		private ImageView ivHead;
		private MyBorderImageView ivImage;
		private TextView tvName,tvTime,tvTitle,tvContent,tvContent1, moreTv;
		public View initView(LayoutInflater mInflater){
			View convertView = mInflater.inflate(R.layout.list_item_collect, null);
			ivHead =  convertView.findViewById(R.id.ivHead);
			ivImage =  convertView.findViewById(R.id.ivImage);
			tvName = convertView.findViewById(R.id.tvName);
			tvTime = convertView.findViewById(R.id.tvTime);
			tvTitle = convertView.findViewById(R.id.tvTitle);
			tvContent = convertView.findViewById(R.id.tvContent);
			tvContent1 = convertView.findViewById(R.id.tvContent1);
			moreRoot = convertView.findViewById(R.id.more_root);
			moreTv = convertView.findViewById(R.id.more_data_tv);
			root = convertView.findViewById(R.id.root);
			return convertView;
		}
	}

	/**
	 * Only onLoadingComplete acts. Loading failures are left to the showImageOnFail default from
	 * options.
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
			// A null bitmap falls back to default_logo. Otherwise the bitmap is replaced by
			// ImageUtils.getTWSmallDrawable before display. The view is cast to ImageView, which
			// holds for every call that passes this listener.
			if (loadedImage == null) {
				((ImageView) view).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) view).setImageDrawable(ImageUtils
						.getTWSmallDrawable(loadedImage));
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Shortens a numeric count string. Values below 10000 are returned as given, 10000 gives
	 * "1.0万", values between 10000 and 100000 give tenths of 万, and 100000 or more gives "10万多".
	 * Null or non-numeric input gives "0".
	 */
	private String toGetFormatDate(String data) {
		String tip = "";
		if (data != null && CommonMethod.isNum(data)) {
			final Double tempDate = Double.parseDouble(data);
			if (tempDate < 10000) {
				tip = data;
			} else if (tempDate.doubleValue() == 10000) {
				tip = "1.0万";
			} else if (tempDate > 10000 && tempDate < 100000) {
				// The value is cut, not rounded, to one decimal. For example, 12345 * 10 / 10000 =
				// 12.345, int gives 12, and 12 / 10.0 gives 1.2, so the text is "1.2万". 99999
				// gives 9.9.
				final Double mDate = (int) (tempDate * 10 / 10000) / 10.0;
				tip = mDate.toString() + "万";
			} else {
				tip = "10万多";
			}
		} else {
			tip = "0";
		}
		return tip;
	}

	private void setKeyWordText(TextView textView, String txt, String label, String keyworks){
		final SpannableStringBuilder mBuilder = new SpannableStringBuilder(txt);
		if(!TextUtils.isEmpty(keyworks)) {
			final Pattern mPattern = Pattern.compile(keyworks, Pattern.CASE_INSENSITIVE);
			final Matcher matcher = mPattern.matcher(mBuilder);
			while (matcher.find()) {
				final ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.keywork_match_red));
				mBuilder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		textView.setText(mBuilder);
	}

	/**
	 * Finds the first schedule model whose id equals the row's id and asks TaskUtils whether its
	 * menus3 allow a restart. No match or a null list gives false.
	 */
	private boolean checkHasResetKey(SquareDetailModle squareDetailModle) {
		if(mScheduleModels != null) {
			for (ScheduleModel m : mScheduleModels) {
				if (m.getId().equals(squareDetailModle.getId())) {
					return TaskUtils.checkHasResetKey(m.getMenus3());
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup as checkHasResetKey, but asks whether the menus allow completion.
	 */
	private boolean checkHasComplateKey(SquareDetailModle squareDetailModle) {
		if(mScheduleModels != null) {
			for (ScheduleModel m : mScheduleModels) {
				if (m.getId().equals(squareDetailModle.getId())) {
					return TaskUtils.checkHasComplateKey(m.getMenus3());
				}
			}
		}
		return false;
	}

	/**
	 * Posts the completion request for this task when XHttpHelper.checkHttp allows it. On success,
	 * the returned task is rebuilt into a ScheduleModel with the row's header id and a new
	 * SquareDetailModle, which replaces the old row.
	 */
	private void doHttpDone(SquareDetailModle squareDetailModle, int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
			XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
			xHttpParams.put("userId", loginModel.getId());
			xHttpParams.put("taskId", squareDetailModle.getId());
			xHttpParams.put("isNewVersion", 1);
			XHttpClient.post(url, xHttpParams, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					// A null result from checkError leaves the list, the schedule models and the
					// broadcasts untouched.
					final JSONObject jo = XHttpHelper.checkError(mContext, content);
					if (jo != null) {
						final JSONObject mjo = jo.optJSONObject("task");
						final Gson mGson = new Gson();
						final TaskModel mTaskModel = mGson.fromJson(mjo.toString(), TaskModel.class);

						// Keeping the old row's header id keeps the new row in the same section
						// and with the same view type.
						final ScheduleModel scheduleModel = ScheduleModel.task2Schedule(mTaskModel, squareDetailModle.getHeaderId());
						SquareDetailModle mSquareDetailModle  = ScheduleModel.convertScheduleToSquareModel(scheduleModel);
						final int index = mListData != null ? mListData.indexOf(squareDetailModle) : -1;
						if(mSquareDetailModle != null && index >= 0) {
							// The row is looked up again here, since the list may change while
							// the request is in flight.
							mListData.remove(index);
							mListData.add(index, mSquareDetailModle);
							updateScheduleModels(scheduleModel);
							// Flag 3 is sent as change_type 3 together with the row's current
							// index, not the position captured at tap time.
							modifySchedule(3, index, scheduleModel);
						}
					}
				}
			});
		}
	}

	/**
	 * Same flow as doHttpDone against the restart endpoint, ending with change_type 8.
	 */
	private void doHttpRestart(SquareDetailModle squareDetailModle, int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/restart.json");
			XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
			xHttpParams.put("userId", loginModel.getId());
			xHttpParams.put("taskId", squareDetailModle.getId());
			xHttpParams.put("isNewVersion", 1);
			XHttpClient.post(url, xHttpParams, true, true,
					new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating),true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							final JSONObject jo = XHttpHelper.checkError(mContext, content);
							if (jo != null) {
								final JSONObject mjo =jo.optJSONObject("task");
								final Gson mGson = new Gson();
								final TaskModel mTaskModel = mGson.fromJson(mjo.toString(), TaskModel.class);
								final ScheduleModel scheduleModel = ScheduleModel.task2Schedule(mTaskModel, squareDetailModle.getHeaderId());
								SquareDetailModle mSquareDetailModle  = ScheduleModel.convertScheduleToSquareModel(scheduleModel);
								// The index is found again by indexOf, so the replacement lands on
								// the row even if the list shifted while the request ran. A row
								// that is no longer present changes nothing.
								final int index = mListData != null ? mListData.indexOf(squareDetailModle) : -1;
								if(mSquareDetailModle != null && index >= 0) {
									mListData.remove(index);
									mListData.add(index, mSquareDetailModle);
									updateScheduleModels(scheduleModel);
									modifySchedule(8, index, scheduleModel);
								}
							}
						}
					});
		}
	}

	/**
	 * Replaces the row at pos with one built from scheduleModel and updates the matching schedule
	 * model. This method does not redraw by itself; the redraw comes from updateScheduleModels
	 * when an id matches. pos must be a valid index of mListData.
	 */
	public void updateData(ScheduleModel scheduleModel, int pos, int changetype) {
		SquareDetailModle mSquareDetailModle  = ScheduleModel.convertScheduleToSquareModel(scheduleModel);
		if(mSquareDetailModle != null && mListData != null) {
			mListData.remove(pos);
			mListData.add(pos, mSquareDetailModle);
			updateScheduleModels(scheduleModel);
		}
	}

	/**
	 * Broadcasts a calendar task update whose "bundle" extra holds the schedule model as
	 * "taskModel", the row index as "position" and "change_type". Flags 1 to 9 are copied into
	 * change_type unchanged, for example flag 3 gives change_type 3. Any other flag leaves
	 * change_type out.
	 */
	private void modifySchedule(int mFlag, int position,ScheduleModel scheduleModel) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putParcelable("taskModel",scheduleModel);
		bundle.putInt("position",position);
		switch (mFlag) {
			case 1:
				bundle.putInt("change_type", 1);
				break;
			case 2:
				bundle.putInt("change_type", 2);
				break;
			case 3://完成任务
				bundle.putInt("change_type", 3);
				break;
			case 4:
				bundle.putInt("change_type", 4);
				break;
			case 5:
				bundle.putInt("change_type", 5);
				break;
			case 6:
				bundle.putInt("change_type", 6);
				break;
			case 7:
				bundle.putInt("change_type", 7);
				break;
			case 8:
				bundle.putInt("change_type", 8);
				break;
			case 9:
				bundle.putInt("change_type", 9);
				break;
			default:
				break;
		}
		intent.putExtra("bundle",bundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Replaces every entry whose id matches, not just the first, and redraws only when at least
	 * one matched. A null list does nothing.
	 */
	public void updateScheduleModels(ScheduleModel scheduleModel) {
		boolean needRefresh = false;
		if(mScheduleModels != null) {
			for(int i = 0; i < mScheduleModels.size(); i++) {
				if(mScheduleModels.get(i).getId().equals(scheduleModel.getId())) {
					mScheduleModels.remove(i);
					mScheduleModels.add(i, scheduleModel);
					needRefresh = true;
				}
			}
			if(needRefresh) notifyDataSetChanged();
		}
	}

	/**
	 * Change type 11 sets the matching model's remind time to "0"; 12 copies the remind time from
	 * the given model. Any other type changes no remind time but still rebuilds the row. Only the
	 * first model with a matching id is handled, and it is written back at position.
	 */
	public synchronized void updateTaskAlarmIcon(ScheduleModel scheduleModel, int position, int changType) {
		if(mScheduleModels != null && mScheduleModels.size() > 0) {
			for(ScheduleModel m : mScheduleModels) {
				if(m.getId().equals(scheduleModel.getId())) {
					if(changType == 11) {
						m.setRemindTime("0");
					} else if(changType == 12) {
						m.setRemindTime(scheduleModel.getRemindTime());
					}
					// m comes from mScheduleModels, so updateScheduleModels inside updateData
					// finds its id and the list redraws.
					updateData(m, position, changType);
					break;
				}
			}
		}
	}

	/**
	 * Updates the comment count of every schedule model with this id, then redraws whenever the id
	 * and the list are non-empty, even if nothing matched.
	 */
	public void updateCommentCnt(String taskId) {
		if(!TextUtils.isEmpty(taskId) && mScheduleModels != null && mScheduleModels.size() > 0) {
			for(ScheduleModel m : mScheduleModels) {
				if(m.getId().equals(taskId)) {
					m.setComentCnt(m.getComentCnt() + 1);
				}
			}
			notifyDataSetChanged();
		}
	}

}
