/*
 * Binds search results of several kinds into a list with sticky section headers. Each QueryModel's
 * type picks which one of five sections in the shared row layout is shown and filled, while an
 * item marked "more" shows only a hint line. getHeaderId returns that same type, so items of one
 * type fall under one header, and getHeaderView picks the title from the type and hides the header
 * for group members. Rows are recycled through a ViewHolder kept in the view tag, and every bind
 * hides all sections before showing one, so a recycled row never shows a section from its earlier
 * type.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.OnAtStringMatchingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.KeyWordTextView;

import java.util.List;

public class QueryAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<QueryModel> mQueryDatas;
	private final DisplayImageOptions mOptions;
	
	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	/**
	 * Holds the views of every section at once, because all result types share one row layout;
	 * getView must fill it before setShow or writeData are called.
	 */
	public class ViewHolder {
		//member type contain colleague and one user, 'cause they have a same viewType.
		View memberRoot;
		ImageView memberImg;
		KeyWordTextView memberName;
		KeyWordTextView memberDesc;
		
		//org group type
		View orgGroupRoot;
		KeyWordTextView orgName;
		KeyWordTextView orgDesc;
		
		//group type
		View groupRoot;
		ImageView groupImg;
		KeyWordTextView groupName;
		KeyWordTextView groupDesc;
		KeyWordTextView groupMemberCnt;

		View msgRoot;
		ImageView msgImg;
		TextView sessionName;
		KeyWordTextView msgContent;

		View moreRoot;
		TextView lookMoreHint;

		/**
		 * Unknown types leave all five sections hidden; a more item shows only moreRoot, whatever
		 * its type. Types 0, 3 and 4 share the member section.
		 */
		public void setShow(int type, boolean more) {
			memberRoot.setVisibility(View.GONE);
			orgGroupRoot.setVisibility(View.GONE);
			groupRoot.setVisibility(View.GONE);
			msgRoot.setVisibility(View.GONE);
			moreRoot.setVisibility(View.GONE);
			if (!more) {
				switch (type) {
				case 0://同事
				case 4://群组成员
					memberRoot.setVisibility(View.VISIBLE);
					break;
				case 1://群组
					groupRoot.setVisibility(View.VISIBLE);
					break;
				case 2://组织群组
					orgGroupRoot.setVisibility(View.VISIBLE);
					break;
				case 3://用户
					memberRoot.setVisibility(View.VISIBLE);
					break;
				case 5://聊天讯息
					msgRoot.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				moreRoot.setVisibility(View.VISIBLE);
			}
		}

		public void getView(View root) {
			memberRoot = root.findViewById(R.id.member_root);
			memberImg = (ImageView) root.findViewById(R.id.member_img);
			memberName = (KeyWordTextView) root.findViewById(R.id.member_name);
			memberDesc = (KeyWordTextView) root.findViewById(R.id.member_desc);
			
			orgGroupRoot = root.findViewById(R.id.org_group_root);
			orgName = (KeyWordTextView) root.findViewById(R.id.org_group_name);
			orgDesc = (KeyWordTextView) root.findViewById(R.id.org_group_desc);
			
			groupRoot = root.findViewById(R.id.group_root);
			groupImg = (ImageView) root.findViewById(R.id.group_img);
			groupName = (KeyWordTextView) root.findViewById(R.id.group_name);
			groupDesc = (KeyWordTextView) root.findViewById(R.id.group_desc);
			groupMemberCnt = (KeyWordTextView) root.findViewById(R.id.group_member_count);

			msgRoot = root.findViewById(R.id.msg_root);
			msgImg = (ImageView) root.findViewById(R.id.msg_image);
			sessionName = (TextView) root.findViewById(R.id.session_name);
			msgContent = (KeyWordTextView) root.findViewById(R.id.msg_content);

			moreRoot = root.findViewById(R.id.more_root);
			lookMoreHint = (TextView) root.findViewById(R.id.look_hint);
			
			// The listener is read when the holder is built, so setting a new one later reaches
			// only rows inflated after that.
			msgContent.setOnAtStringMatchingListener(onAtStringMatchingListener);
		}

		@SuppressWarnings("unused")
		private void setState(String state, ImageView stateImg) {
			if ("1".equals(state)) {
				stateImg.setVisibility(View.VISIBLE);
				stateImg.setImageResource(R.drawable.ic_state_online);
			} else if ("0".equals(state)) {
				stateImg.setVisibility(View.VISIBLE);
				stateImg.setImageResource(R.drawable.ic_state_offline);
			} else if ("-1".equals(state)) {
				stateImg.setVisibility(View.INVISIBLE);
			} else {
				stateImg.setVisibility(View.INVISIBLE);
			}
			// 去掉了状态显示
			stateImg.setVisibility(View.GONE);
		}

		/**
		 * A null item writes nothing. For a more item a zero hint resource leaves the hint text as
		 * it was.
		 */
		public void writeData(QueryModel item) {
			if (item != null) {
				if (item.isMore()) {// write the more hint
					int res = item.getMoreHintRes();
					if (res != 0)
						lookMoreHint.setText(res);
				} else {
					switch (item.getType()) {
					case 0://同事
					case 4://群组成员
						QueryModel.Colleague c = item.getColleague();
						ImageLoader.getInstance().displayImage(
								ImageUtils.thumUrl(c.avatarUrl), memberImg,
								mOptions, imageLoadListener);
						memberName.setText(c.name);
						// Department and job title are joined, for example "Sales" and "Lead"
						// become "Sales  |  Lead"; if either one is empty, only the other is
						// shown.
						String cDepartJob = c.department;
						String cJob = c.jobTitle;
						if (TextUtils.isEmpty(cDepartJob))
							cDepartJob = cJob;
						else if (!TextUtils.isEmpty(cJob))
							cDepartJob += "  |  " + cJob;
						memberDesc.setVisibility(View.VISIBLE);
						memberDesc.setText(cDepartJob);
						// TODO: 设置状态...
						break;
					case 1://群组
						QueryModel.Group g = item.getGroup();
						// The pending load is cancelled before the fixed icon is set, so an avatar
						// requested for this recycled row earlier cannot replace the icon later.
						if (TextUtils.isEmpty(g.avatarUrl)) {
							ImageLoader.getInstance().cancelDisplayTask(groupImg);
							groupImg.setImageResource(R.drawable.ic_friend_group);
						} else {
							ImageLoader.getInstance().displayImage(
									ImageUtils.thumUrl(g.avatarUrl), groupImg,
									mOptions, imageLoadListener);
						}
						groupName.setText(g.name);
						// The badge is cleared for other group types so a recycled row does not
						// keep an earlier group's badge.
						if ("OFFICIAL".equals(g.groupType)) {
							groupName.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.ic_group_official, 0);
						} else if ("ORG".equals(g.groupType)) {
							groupName.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.ic_group_org, 0);
						} else {
							groupName.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						}
						String gDesc = "";
						// Without an org path the description is the creator label, the creator's
						// name and the time from TimeUtils.genTimeList measured against now;
						// otherwise it is the org path.
						if (TextUtils.isEmpty(g.orgPath)) {
							String date = TimeUtils.genTimeList(g.createDate,//
									System.currentTimeMillis());
							gDesc = mContext.getString(R.string.creater)+ " : "+g.creatorName + " " + date;
						}else{
							gDesc = g.orgPath;
						}
						groupDesc.setText(gDesc);
						// The count is written in parentheses, for example "(12)"; when members is
						// null the count view is left as it was.
						if (g.members != null)
							groupMemberCnt.setText("(" + g.members.length + ")");
						break;
					case 2://组织群组
						QueryModel.Org o = item.getOrg();
						orgName.setText(o.name);
						orgDesc.setText(o.treeName);
						break;
					case 3://用户
						QueryModel.User u = item.getUser();
						ImageLoader.getInstance().displayImage(
								ImageUtils.thumUrl(u.avatarUrl), memberImg,
								mOptions, imageLoadListener);
						memberName.setText(u.name);
						memberDesc.setVisibility(View.GONE);
						// TODO:设置在线状态.
						break;
					case 5://聊天讯息
						QueryModel.Msg msg = item.getMsg();
						if (TextUtils.isEmpty(msg.avatar)) {
							ImageLoader.getInstance().cancelDisplayTask(msgImg);
							// Session type "1" gets the single-person icon; any other value, or
							// null, gets the group icon.
							if ("1".equals(msg.sessionType)) {//私聊
								msgImg.setImageResource(R.drawable.single_people_img_hover);
							} else {//群组.
								msgImg.setImageResource(R.drawable.ic_friend_group);
							}
						} else {
							ImageLoader.getInstance().displayImage(
									ImageUtils.thumUrl(msg.avatar), msgImg,
									mOptions, imageLoadListener);
						}
						sessionName.setText(msg.sessionName);
						int size = msg.msgCount;
						// When more than one message matched, the row shows the formatted count;
						// otherwise MessageHelper renders the last message with "我" as the sender
						// name, and a null last message leaves the text unchanged.
						if (size > 1) {
							msgContent.setText(String.format(mContext
									.getString(R.string.query_msg_hint_format),
									size));
						} else {
							if (msg.lastMsg != null) {
								String content = MessageHelper
										.getRemindCustomMessage(mContext, "我",
												null, msg.lastMsg);
								msgContent.setText(content);
							}
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * Unlike the picked-member grid, loaded images here are cached in memory as well as on disk.
	 */
	public QueryAdapter(Context c, List<QueryModel> queryData) {
		mContext = c;
		mQueryDatas = queryData;
		mInflater = LayoutInflater.from(c);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_logo)
				// 设置图片Uri为空或是错误的时候显示的图片
				.resetViewBeforeLoading(true)
				// 设置图片在下载前重置，迫使回收和显示占位图
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}
	
	/**
	 * Only the reference is replaced; the list redraws when notifyDataSetChanged is called.
	 */
	public void updateData(List<QueryModel> data){
		mQueryDatas = data;
	}

	/**
	 * Attached to each row's message content when that row's holder is built.
	 */
	private OnAtStringMatchingListener onAtStringMatchingListener;
	
	public OnAtStringMatchingListener getOnAtStringMatchListener() {
		return onAtStringMatchingListener;
	}

	public void setOnAtStringMatchingListener(OnAtStringMatchingListener onAtStringMatchListener) {
		this.onAtStringMatchingListener = onAtStringMatchListener;
	}

	private String mKeyWord;
	
	public String getKeyWord() {
		return mKeyWord;
	}

	public void setKeyWord(String mKeyWord) {
		this.mKeyWord = mKeyWord;
	}

	@Override
	public int getCount() {
		return mQueryDatas == null ? 0 : mQueryDatas.size();
	}

	@Override
	public QueryModel getItem(int position) {
		return mQueryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the tag; setShow runs before writeData so that only
		// the section being filled is visible.
		QueryModel mModel = mQueryDatas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_querymodel_item,//
					parent, false);
			holder = new ViewHolder();
			holder.getView(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.setShow(mModel.getType(), mModel.isMore());
		holder.writeData(getItem(position));
		return convertView;
	}
	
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
			// A null view or bitmap is ignored; otherwise the image is redrawn with
			// ImageUtils.getTWSmallDrawable.
			if(view == null || loadedImage == null)
				return;
			ImageView mImageView = (ImageView) view;
			mImageView.setImageDrawable(ImageUtils
					.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		QueryModel mModel = mQueryDatas.get(position);
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_member_search_view_header, parent, false);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section );
			convertView.setTag(holder);
		} else
			holder = (ViewHeaderHolder) convertView.getTag();
		
		// Both views are made visible first, because a recycled header may have been hidden for a
		// group-member item.
		holder.sectionRoot.setVisibility(View.VISIBLE);
		holder.section.setVisibility(View.VISIBLE);
		
		// Group members (type 4) get no visible header; a type outside 0 to 5 falls back to the
		// generic title.
		switch (mModel.getType()) {
		case 0://同事
			holder.section.setText(R.string.query_colleague_title);
			break;
		case 1://群组
			holder.section.setText(R.string.query_group_title);
			break;
		case 4://群组成员
			holder.sectionRoot.setVisibility(View.GONE);
			holder.section.setVisibility(View.GONE);
			break;
		case 5://聊天讯息.
			holder.section.setText(R.string.query_msg_title);
			break;
		case 2://组织群组
			holder.section.setText(R.string.query_org_group_title);
			break;
		case 3://用户.
			holder.section.setText(R.string.query_user_title);
			break;
		default:
			holder.section.setText(R.string.query_other_title);
			break;
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		final QueryModel model = mQueryDatas.get(position);
		return model.getType();	//用类型作为分割标题
	}
	
}
