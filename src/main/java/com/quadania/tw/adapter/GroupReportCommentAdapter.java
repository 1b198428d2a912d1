/*
 * Binds a list of group report comments to list rows, showing each author's name and avatar, the
 * comment text or a deleted placeholder, a relative time, an image grid and a list of other
 * attachments. getView reuses rows through a ViewHolder and resets visibility and styling for each
 * comment. Taps on a row open the member detail screen, the large-image viewer or the file preview
 * screen. A delete link, shown only on the signed-in user's own undeleted comments, opens a
 * confirmation dialog that calls deleteComment, which posts to the server and, on success, marks
 * the row deleted in place and refreshes the list.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.group.GroupReportCommentModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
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
 * comment adapter
 */
public class GroupReportCommentAdapter extends BaseAdapter{
	/**
	 * Signed-in user, read once in the constructor; getView compares its id with each comment's
	 * user id to decide whether the delete link appears.
	 */
	private final LoginModel mLoginModel;
	private final Context mContext;
	private final LayoutInflater mLInflater;
	/**
	 * Held by reference, not copied, so changes made by the caller or by deleteComment appear
	 * after notifyDataSetChanged; a null list gives a count of zero.
	 */
	private ArrayList<GroupReportCommentModel> listModel;// 评论列表	
	/**
	 * Replaced each time a row with non-image attachments is bound, so it only refers to the
	 * adapter of the most recently bound such row.
	 */
	private AttachAdapter otherMediaAdapter;
	
	/**
	 * Replaced on every bind that has images, like otherMediaAdapter, so it refers to the latest
	 * row's picture adapter.
	 */
	private CommentPicListAdapter mPicAdapter;
	
    /**
     * Avatar options: the default logo shows while loading and for an empty URI, and the view is
     * reset before loading so a recycled row does not briefly keep an earlier avatar.
     */
    private final DisplayImageOptions options;
	
	private  boolean isPraise;//赞是否有效
	
	private ListView listView;
	
	private String squareId ;
	
	private final List<String> listPraised = new ArrayList<String>();
	
	private String commentTag;
	
	public String getCommentTag() {
		return commentTag;
	}

	public void setCommentTag(String commentTag) {
		this.commentTag = commentTag;
	}

	/**
	 * Builds the avatar display options once and reads the signed-in user, which getView relies on
	 * being present.
	 */
	public GroupReportCommentAdapter(Context mContext,ArrayList<GroupReportCommentModel> listModel) {
		this.mContext = mContext;
		this.listModel = listModel;		
		mLInflater = LayoutInflater.from(mContext);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		this.mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
	}
	
	@Override
	public int getCount() {
		return listModel == null ? 0 : listModel.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Unlike getCount there is no null check here, so callers must only pass positions below
		// getCount.
		return  listModel.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed
		// before a row.
		return position;
	}
	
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

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied from a parent.
			convertView = mLInflater.inflate(R.layout.list_item_comment, null);
			
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivHeadImage);
			viewHolder.tvContent = (CustomTextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvShowDetail = (TextView) convertView.findViewById(R.id.show_detail_content);
			viewHolder.attachListView = (MyEditListView) convertView.findViewById(R.id.lvOtherMedia);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			viewHolder.img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.img_grid);
			
			viewHolder.layoutReply = (LinearLayout) convertView.findViewById(R.id.layoutReply);
			viewHolder.layoutZan = (LinearLayout) convertView.findViewById(R.id.layoutZan);
			viewHolder.ivReply = (ImageView) convertView.findViewById(R.id.ivReply);
			viewHolder.ivZan = (ImageView) convertView.findViewById(R.id.ivZan);
			viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tvZan);
			viewHolder.listReply = (CustomListView) convertView.findViewById(R.id.listReply);
			viewHolder.tvStoreyName = (TextView) convertView.findViewById(R.id.tvStoreyName);
			
			// This setup runs only on first inflation: links of every kind are detected,
			// @-mentions are coloured cyan, and the reply, praise, attachment and image sections
			// start hidden while the floor name is shown.
			viewHolder.tvContent.setSelfLinkMask(Linkify.ALL);
			viewHolder.tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext,mContext.getResources().getColor(R.color.tw_cyan)));
			
			viewHolder.layoutReply.setVisibility(View.GONE);
			viewHolder.listReply.setVisibility(View.GONE);
			viewHolder.layoutZan.setVisibility(View.GONE);
			viewHolder.attachListView.setVisibility(View.GONE);
			viewHolder.img_grid.setVisibility(View.GONE);
			viewHolder.tvStoreyName.setVisibility(View.VISIBLE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		final GroupReportCommentModel model = listModel.get(position);
		// A null entry skips all binding and the row is returned unchanged.
		if (model != null) {
			
			viewHolder.tvName.setText(model.getName());
			
			// Every styling property is set in both the deleted and the normal branch because rows
			// are recycled; a deleted comment (isDel 1) gets grey text on a grey background with
			// padding and never a delete link.
			if(model.getContent() != null && !"".equals(model.getContent())){
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				if(model.getIsDel() == 1){
					viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_gray));
					viewHolder.tvContent.setPadding(8, 1, 8, 1);
					viewHolder.tvDelete.setVisibility(View.GONE);
					viewHolder.tvContent.setText("该评论已删除",BufferType.NORMAL);
				}
				else{
					viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
					viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
					viewHolder.tvContent.setPadding(0, 0, 0, 0);
					// The delete link appears only when the signed-in user's id equals the
					// comment's user id, so users can delete only their own comments.
					if(mLoginModel.getId().equals(model.getUserId())){
						viewHolder.tvDelete.setVisibility(View.VISIBLE);
					}
					else{
						viewHolder.tvDelete.setVisibility(View.GONE);
					}
					viewHolder.tvContent.setText(model.getContent(),BufferType.NORMAL);
				}
			}
			else{
				viewHolder.tvContent.setVisibility(View.GONE);
				viewHolder.tvDelete.setVisibility(View.GONE);
			}
			
			// A stamp of 0 clears the time text, and the label is relative to the
			// current clock.
			if(model.getDtstamp() != 0){
				viewHolder.tvTime.setText(TimeUtils.genTimeList(model.getDtstamp(), System.currentTimeMillis()));
			} else {
				viewHolder.tvTime.setText("");
			}

			// The check is on the full avatar URL, but the thumbnail URL is what gets loaded. With
			// no avatar URL the view shows the default logo.
			if (!StringUtils.isEmpty(model.getAvatarUrl())) {
				ImageLoader.getInstance().displayImage(model.getThumbAvatarUrl(),viewHolder.ivAvatar, options, imageLoadListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvatar);
				viewHolder.ivAvatar.setImageResource(R.drawable.default_logo);
			}
			
			// Deleted comments hide both attachment views; otherwise the grid gets the URLs of the
			// IMAGE attachments.
			if(model.getIsDel() == 1){
				viewHolder.img_grid.setVisibility(View.GONE);
				viewHolder.attachListView.setVisibility(View.GONE);
			}
			else{
				List<AudioModel> listData =classifyAttachment(model, "IMAGE");
				final ArrayList<String> listPics = new ArrayList<String>();
				// classifyAttachment always returns a list, so an empty one reaches the else
				// branch and hides the grid.
				if (listData != null) {
					for(AudioModel audioModel:listData){
						listPics.add(audioModel.getUrl());
					}
					
					if(listPics != null && listPics.size()>0){
						viewHolder.img_grid.setVisibility(View.VISIBLE);
						// A fresh picture adapter is built on each bind, holding only this row's
						// URLs.
						mPicAdapter=new CommentPicListAdapter(mContext, listPics);
						viewHolder.img_grid.setAdapter(mPicAdapter);
						
						viewHolder.img_grid.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								final ArrayList<String> bigUrls = new ArrayList<String>();
								for(String string:listPics){
									if(StringUtils.isStartWithHttp(string)) {
										bigUrls.add(StringUtils.getFormatUrl(string));
									} else if(string.startsWith("file://")) {
										bigUrls.add(string);
									} else {
										bigUrls.add("file://" + string);
									}
								}
								Intent intent = ConstantParams.getBigImageListIntent(mContext,
										bigUrls, listPics, 255, 255, position);
								mContext.startActivity(intent);
							}
						});
						
					}
					else{
						viewHolder.img_grid.setVisibility(View.GONE);
					}
				}
				
				// Only attachments whose media type equals OTHERS, ignoring case, go to this list;
				// a tap opens the file preview with the attachment converted to a collect model
				// and the square source flag.
				final List<AudioModel> otherMediaModels =classifyAttachment(model, "OTHERS");
				if (otherMediaModels != null && otherMediaModels.size()>0) {
					viewHolder.attachListView.setVisibility(View.VISIBLE);
					otherMediaAdapter = new AttachAdapter(mContext,otherMediaModels);
					viewHolder.attachListView.setAdapter(otherMediaAdapter);
					viewHolder.attachListView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							AudioModel audioModel = otherMediaModels.get(position);
							Intent fileIntent=new Intent();
							fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
							fileIntent.putExtra("collect", CommonMethod.getCollectModel(audioModel));
							fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
							mContext.startActivity(fileIntent);
						}
					});
				} else {
					viewHolder.attachListView.setVisibility(View.GONE);
				}
			}
			
			// The listener is set again on every bind so that a recycled row deletes the comment
			// it currently shows, by its position and uuid.
			viewHolder.tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position,model.getUuid());
				}
			});
			
			// The avatar and the name both open the member detail screen with the commenter's user
			// id under the "id" extra.
			viewHolder.ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberDetailActivity.class);
					intent.putExtra("id",model.getUserId());
					mContext.startActivity(intent);
				}
			});
			
			viewHolder.tvName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberDetailActivity.class);
					intent.putExtra("id",model.getUserId());
					mContext.startActivity(intent);
					
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the view lookups of one inflated row; the reply, praise and detail fields are only
	 * hidden at inflation and are not bound per comment.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvStoreyName;
		ImageView ivAvatar;
		CustomTextView tvContent;
		TextView tvDelete;
		TextView tvShowDetail;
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
	 * Every message, including NEW_PIC_ADAPTER and NEW_REPLY_ADAPTER, is consumed without any
	 * action.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEW_PIC_ADAPTER:
				break;
			case NEW_REPLY_ADAPTER:
				break;

			default:
				break;
			}
		}
	}
	

	private final int NEW_PIC_ADAPTER = 1;
	private final int NEW_REPLY_ADAPTER = 2;

	/**
	 * Only a completed load does anything: the bitmap is replaced with the drawable from
	 * ImageUtils.getTWMiddleDrawable, while the other callbacks leave the display options'
	 * placeholder behaviour in effect.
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
			((ImageView) view).setImageDrawable(ImageUtils
					.getTWMiddleDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	
	/**
	 * The confirm button calls deleteComment with the row position and comment id; the cancel
	 * button is given no listener.
	 */
	private void showDeleteDialog(final int position,final String contentId) {
		DialogUtils.createNormalDialog(
				mContext, 0,
				mContext.getResources().getString(R.string.kindly_reminder),
				mContext.getResources().getString(R.string.comment_delete),
				mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						deleteComment(position, contentId);
					}
				},
				mContext.getResources().getString(R.string.cancel), null).show();
	}
	
	/**
	 * 删除评论
	 */
	public void deleteComment(final int position,String contentId) {
		// Without a usable connection, as judged by XHttpHelper.checkHttp, it returns before any
		// request, and the row is left unchanged.
		if (!XHttpHelper.checkHttp(mContext))
			return;
		// The token-carrying params add the session credentials, and the comment's uuid is sent as
		// commentId.
		XHttpParams params = new XHttpParamsWithToken(mContext);
		String url = URLList.getFullUrl("/rest/group/report/delete-report-comment.json");
		
		params.put("commentId", contentId);
		
		XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
				true, mContext.getString(R.string.operating), true) {

			@Override
			public void onSuccess(int statusCode, Header[] header,String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				
				// checkError gives a non-null object only for a successful response; the row is
				// then marked deleted by position, so that position must still point at the same
				// comment when the response arrives.
				JSONObject jsonObject = XHttpHelper.checkError(mContext,responseBody);
				if (null != jsonObject) {
					listModel.get(position).setIsDel(1);
					listModel.get(position).setContent("该评论已删除");
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 从评论内容中分类出图片、语音、其他等附件
	 * 
	 * @param model
	 *            评论内容
	 * @param flag
	 *            需要查找附件的类别
	 * @return List<AudioModel> 查找任务评论中指定类别的附件
	 */
	private List<AudioModel> classifyAttachment(GroupReportCommentModel model,
			String flag) {
		// Returns a new list that is empty when the model or its media list is null or the flag is
		// neither IMAGE nor OTHERS; both branches keep entries whose media type equals the flag
		// ignoring case, so "image" is kept under IMAGE and "AUDIO" matches neither.
		List<AudioModel> listData = new ArrayList<AudioModel>();
		if (model != null && model.getMediaList() != null) {
			if (flag.equalsIgnoreCase("IMAGE")) {
				for (AudioModel tempModel : model.getMediaList()) {
					if (flag.equalsIgnoreCase(tempModel.getMediaType())) {
						listData.add(tempModel);// 实际是拿到所有的图片附件
					}
				}
			} else if (flag.equalsIgnoreCase("OTHERS")) {
				for (AudioModel tempModel : model.getMediaList()) {
					if (flag.equalsIgnoreCase(tempModel.getMediaType())) {
						listData.add(tempModel);
					}
				}
			}
		}
		return listData;
	}
}
