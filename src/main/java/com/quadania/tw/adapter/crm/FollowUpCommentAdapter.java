/*
 * Binds follow-up comments to list rows and handles deleting them. getView reuses rows through
 * ViewHolder and fills in the name, content, relative time and avatar. It shows the delete control
 * only on the logged-in user's own comments that are not already deleted. A delete tap opens a
 * confirm dialog through showDeleteDialog, which calls deleteComment. On a successful reply the
 * entry stays in the shared listModel, is marked deleted and given placeholder text, and
 * notifyDataSetChanged redraws it in the gray deleted style. Avatar and name taps both open the
 * author's member detail screen.
 */
package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.crm.FollowUpCommentModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomListView;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论适配器
 */
public class FollowUpCommentAdapter extends BaseAdapter {

	/**
	 * The caller's list, stored by reference; deleteComment changes its entries in place by index,
	 * so the caller sees those changes too.
	 */
	private ArrayList<FollowUpCommentModel> listModel;
	private final LayoutInflater mLInflater;
	private final DisplayImageOptions options;
	private final Context mContext;
	/**
	 * The logged-in user; its id is compared with each comment's user id to decide whether the
	 * delete control is shown.
	 */
	private final LoginModel mLoginModel;
	private ListView listView;
	private String squareId;
	private boolean isPraise;
	private final List<String> listPraised = new ArrayList<String>();
	private String commentTag;

	public String getCommentTag() {
		return commentTag;
	}

	public void setCommentTag(String commentTag) {
		this.commentTag = commentTag;
	}

	public FollowUpCommentAdapter(Context context, ArrayList<FollowUpCommentModel> listModel) {
		mContext = context;
		this.listModel = listModel;
		mLInflater = LayoutInflater.from(mContext);

		// The default logo shows while loading and for an empty URL; resetViewBeforeLoading clears
		// a recycled avatar so it does not briefly show the previous row's image.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Read once here, so every row is compared against the user who was logged in when the
		// adapter was built.
		mLoginModel = MyApplication.getAppInstance().getMineModel(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never calls getView on it.
		return listModel == null ? 0 : listModel.size();
	}

	@Override
	public Object getItem(int position) {
		return listModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int NEW_PIC_ADAPTER = 1;
	private final int NEW_REPLY_ADAPTER = 2;

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		};
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the ListView attaches
			// it.
			view = mLInflater.inflate(R.layout.list_item_comment, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.ivHeadImage);
			viewHolder.tvContent = (CustomTextView) view.findViewById(R.id.tvContent);
			viewHolder.tvShowDetail = (TextView) view.findViewById(R.id.show_detail_content);
			viewHolder.attachListView = (MyEditListView) view.findViewById(R.id.lvOtherMedia);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			viewHolder.tvDelete = (TextView) view.findViewById(R.id.tvDelete);
			viewHolder.img_grid = (ExpandableHeightGridView) view.findViewById(R.id.img_grid);

			viewHolder.layoutReply = (LinearLayout) view.findViewById(R.id.layoutReply);
			viewHolder.layoutZan = (LinearLayout) view.findViewById(R.id.layoutZan);
			viewHolder.ivReply = (ImageView) view.findViewById(R.id.ivReply);
			viewHolder.ivZan = (ImageView) view.findViewById(R.id.ivZan);
			viewHolder.tvReply = (TextView) view.findViewById(R.id.tvReply);
			viewHolder.tvZan = (TextView) view.findViewById(R.id.tvZan);
			viewHolder.listReply = (CustomListView) view.findViewById(R.id.listReply);

			viewHolder.tvStoreyName = (TextView) view.findViewById(R.id.tvStoreyName);

			// 超链接可用
			viewHolder.tvContent.setSelfLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES
					| Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
			// 设置@消息点击监听，可不设置。
			viewHolder.tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext
					.getResources().getColor(R.color.tw_cyan)));
			// 初始为隐藏
			viewHolder.layoutReply.setVisibility(View.GONE);
			// These sections are hidden only when a row is first created, and nothing below makes
			// them visible, so both new and recycled rows keep them hidden.
			viewHolder.listReply.setVisibility(View.GONE);
			viewHolder.layoutZan.setVisibility(View.GONE);
			viewHolder.attachListView.setVisibility(View.GONE);
			viewHolder.img_grid.setVisibility(View.GONE);

			// Caching the holder in the tag lets recycled rows skip the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final FollowUpCommentModel model = listModel.get(position);
		if (model == null) {
			// A null entry returns the view untouched, so a recycled row keeps the previous row's
			// contents.
			return view;
		}

		viewHolder.tvName.setText(model.getUserName());
		// 如果回复模型里的模型content不为空，那么显示出来
		if (model.getContent() != null && !"".equals(model.getContent())) {
			viewHolder.tvContent.setVisibility(View.VISIBLE);

			// 判断该回复是否被删除，如果被删除，那么设置背景颜色，隐藏删除按钮
			if (model.isDeleted()) {
				viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
				viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_gray));
				viewHolder.tvContent.setPadding(8, 1, 8, 1);
				viewHolder.tvDelete.setVisibility(View.GONE);
			} else {
				// Each branch sets color, background and padding, because a recycled row may still
				// carry the other style.
				viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
				viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
				viewHolder.tvContent.setPadding(0, 0, 0, 0);
				// 只有自己才能删除自己的评论
				if (mLoginModel.getId().equals(model.getUserId())) {
					viewHolder.tvDelete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvDelete.setVisibility(View.GONE);
				}
			}
			viewHolder.tvContent.setText(model.getContent(), TextView.BufferType.NORMAL);
		} else { // 如果回复里的模型content为空
			viewHolder.tvContent.setVisibility(View.GONE);
			// Without text the same delete rule applies, folded into one expression: shown only
			// for an undeleted comment owned by the current user.
			viewHolder.tvDelete.setVisibility(!model.isDeleted() && mLoginModel.getId().equals(model.getUserId())
					? View.VISIBLE : View.GONE);
		}

		// A dtstamp of 0 means there is no time, so the text is cleared. Non-zero times are
		// formatted relative to the current clock.
		if (model.getDtstamp() != 0) {
			viewHolder.tvTime.setText(TimeUtils.genTimeList(model.getDtstamp(), System.currentTimeMillis()));
		} else {
			viewHolder.tvTime.setText("");
		}
		// 加载头像
		if (!StringUtils.isEmpty(model.getAvatarUrl())) {
			// Only non-empty URLs go through imageLoadListener, which replaces the bitmap with the
			// middle-size TW drawable; an empty URL gets the plain default logo.
			ImageLoader.getInstance().displayImage(model.getAvatarUrl(), viewHolder.ivAvatar, options, imageLoadListener);
		} else {
			ImageLoader.getInstance().displayImage(model.getAvatarUrl(), viewHolder.ivAvatar, options);
		}
		// Listeners are set again on every bind so the captured position and model match the row
		// now shown, not the row the view was first built for.
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(position, model.getUuid());
			}
		});
		// 查看用户详情
		viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MemberDetailActivity.class);
				intent.putExtra("id", model.getUserId());
				mContext.startActivity(intent);
			}
		});
		// 跟头像的功能一样
		viewHolder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MemberDetailActivity.class);
				intent.putExtra("id", model.getUserId());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	private void showDeleteDialog(final int position, final String contentId) {
		// Confirm runs deleteComment with the captured position and id; cancel has a null
		// listener, so it only closes the dialog.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.comment_delete), mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(position,contentId);
			}
		}, mContext.getResources().getString(R.string.cancel), null).show();
		;
	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivAvatar;
		CustomTextView tvContent;
		TextView tvShowDetail;
		TextView tvTime;
		TextView tvDelete;
		TextView tvStoreyName;

		MyEditListView attachListView;
		ExpandableHeightGridView img_grid;

		LinearLayout layoutReply;
		LinearLayout layoutZan;
		ImageView ivReply;
		ImageView ivZan;
		TextView tvReply;
		TextView tvZan;
		CustomListView listReply;
	}

	/**
	 * Only onLoadingComplete acts; the cast holds because this listener is only passed with an
	 * ImageView avatar.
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
			((ImageView) arg1).setImageDrawable(ImageUtils.getTWMiddleDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}
	};
	
	/**
	 * 删除评论
	 */
	public void deleteComment(final int position, final String contentId) {
		// With no connection it returns before building any request, and the list is left
		// unchanged.
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		// Token-carrying params; the comment's uuid is sent as customerFollowCommentId.
		XHttpParams mRequestParams = new XHttpParamsWithToken(mContext);
		String mUrl = URLList.getFullUrl("/rest/crm/follow-comment/del.json");
		mRequestParams.put("customerFollowCommentId", contentId);
		XHttpClient.post(mUrl, mRequestParams, true, true, new XHttpHandler(mContext, true,
				mContext.getString(R.string.operating), true) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				super.onSuccess(statusCode, headers, body);
				// checkError returning null leaves the row untouched; only a non-null result marks
				// the comment deleted.
				JSONObject json = XHttpHelper.checkError(mContext, body);
				if (json != null) {
					
					//删除后不要remove掉，将其状态设置为被删除状态
					listModel.get(position).setDeleted(true);
					// The placeholder keeps the content non-empty, so on redraw getView takes the
					// deleted branch: gray text and background, and the delete button hidden.
					listModel.get(position).setContent("该评论已删除");
					//评论删除之后，更新删除按钮的消失
					notifyDataSetChanged();

				}
			}

		});

	}

}
