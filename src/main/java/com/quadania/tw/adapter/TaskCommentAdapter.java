/*
 * Binds a list of comment models to RecyclerView rows. Each row shows the author, a relative time,
 * text that collapses when long, an image grid, file attachments, nested replies, and praise and
 * reply counts. Taps open other activities, report reply requests to the owning screen through the
 * shared Handler, or post delete and praise requests. The success callbacks of those requests edit
 * listModel in place and call notifyDataSetChanged. squareId and commentTag should be set before a
 * delete or praise tap, because they pick the endpoint and fill the request parameters.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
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
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder must cast the holder back to the
 * private ViewHolder that onCreateViewHolder builds.
 */
public class TaskCommentAdapter extends RecyclerView.Adapter {

	private final Context mContext;
	/**
	 * Held by reference, not copied. The network callbacks index into it by the position captured
	 * at bind time and change the models it holds.
	 */
	private ArrayList<SquareCommentsModel> listModel;
	private final LayoutInflater mLayoutInflater;
	private CommentPicListAdapter mPicAdapter;
	private final DisplayImageOptions options;
	private final LoginModel mLoginModel;
	/**
	 * Receives REPLY_COMMENT messages from reply taps. Each ReplyCommentAdapter is also given this
	 * handler.
	 */
	private final Handler handler;
	/**
	 * Value placed in Message.what by sendReplyEvent, so the receiving handler can tell reply
	 * requests apart from its other messages.
	 */
	public final int REPLY_COMMENT = 5;
	/**
	 * Read only by addComentPraise: companyId is added to the praise request only when this equals
	 * "COMPANY".
	 */
	private String category;
	private String companyId;
	/**
	 * Id of the parent item the comments belong to. It is sent as id, squareId or taskId,
	 * depending on the request.
	 */
	private String squareId;

	/**
	 * Comment ids praised through this adapter instance, kept only in memory. It stops a second
	 * request on a repeated tap and a second count increment on success.
	 */
	private final List<String> listPraised = new ArrayList<String>();
	private boolean isPraise;
	private ListView listView;
	private ReplyCommentAdapter adapter;
	private AttachAdapter otherMediaAdapter;
	/**
	 * When equal to "task", delete and praise use the task endpoints, but only when
	 * FindConstant.FROM_WHERE is neither 2 nor 3.
	 */
	private String commentTag;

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

	public String getCommentTag() {
		return commentTag;
	}

	public void setCommentTag(String commentTag) {
		this.commentTag = commentTag;
	}

	/**
	 * The image options show default_logo while loading and for an empty URI. They reset the view
	 * first, so a recycled row does not flash the previous avatar, and they cache in memory and on
	 * disk.
	 */
	public TaskCommentAdapter(Context context, ArrayList<SquareCommentsModel> listModel,Handler handler) {
		this.mContext = context;
		this.listModel = listModel;
		this.handler = handler;
		this.mLayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Read once here. Its id decides whether the delete action appears on each row and is sent
		// as userId in every request.
		mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ViewHolder(mLayoutInflater.inflate(
				R.layout.list_item_comment,viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		SquareCommentsModel viewModel = listModel.get(position);
		ViewHolder holder = (ViewHolder)viewHolder;
		// setItemData reads the model again by position, so the model fetched above is not passed
		// along.
		setItemData(holder,position);
	}

	@Override
	public int getItemCount() {
		// A null list shows as zero rows rather than throwing.
		return listModel == null ? 0 :listModel.size();
	}

	/**
	 * Every visibility and style is set on both branches, because holders are recycled and would
	 * otherwise keep the previous comment's state. The deleted-comment block at the end must stay
	 * last so it can override the earlier visibility choices.
	 */
	private void setItemData(final ViewHolder viewHolder, final int position){
		final SquareCommentsModel model = listModel.get(position);
		if (model != null) {
			// Only attachments classified as "IMAGE" feed the grid; the "OTHERS" group is handled
			// further down.
			List<AudioModel> listData = TaskUtils.classifyAttachment(model.getPics(), "IMAGE");
			final ArrayList<String> listPics = new ArrayList<String>();
			if (listData != null) {
				for (AudioModel audioModel : listData) {
					listPics.add(audioModel.getUrl());
				}
				// The grid gets a fresh CommentPicListAdapter on every bind. The click listener
				// captures this bind's listPics, so a tap opens this comment's images.
				if ((listPics != null) && (listPics.size() > 0)) {
					viewHolder.img_grid.setVisibility(View.VISIBLE);
					mPicAdapter = new CommentPicListAdapter(mContext, listPics);
					viewHolder.img_grid.setAdapter(mPicAdapter);
					viewHolder.img_grid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
														View arg1, int position, long arg3) {
									ArrayList<String> bigUrls = new ArrayList<String>();
									ArrayList<String> smallUrls = new ArrayList<String>();
									for (String string : listPics) {
										if (StringUtils.isStartWithHttp(string)) {
											bigUrls.add(StringUtils
													.getFormatUrl(string));
											smallUrls
													.add(ImageUtils
															.squaresUrl(mContext,
																	string));
										} else {
											if (string.startsWith("file://")) {
												bigUrls.add(string);
												smallUrls.add(string);
											} else {
												bigUrls.add("file://" + string);
												smallUrls.add("file://" + string);
											}
										}
									}
									Intent intent = ConstantParams
											.getBigImageListIntent(mContext,
													bigUrls, smallUrls, 255, 255,
													position);
									mContext.startActivity(intent);
								}
							});
				} else {
					viewHolder.img_grid.setVisibility(View.GONE);
				}
			}
			viewHolder.tvName.setText(model.getUsername());
			viewHolder.tvStoreyName.setText(model.getStoreyName());
			// A null or empty content hides the text view entirely.
			if ((model.getContent() != null)
					&& !"".equals(model.getContent())) {
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				// Deleted comments use gray text on a gray background with a little padding. Live
				// ones reset all three properties, so styling does not leak between recycled rows.
				if (model.getIsDeleted() == 1) {
					viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_gray));
					viewHolder.tvContent.setPadding(8, 1, 8, 1);
				} else {
					viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
					viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
					viewHolder.tvContent.setPadding(0, 0, 0, 0);
				}
				viewHolder.tvContent.setText(model.getContent(), TextView.BufferType.NORMAL);
			} else {
				viewHolder.tvContent.setVisibility(View.GONE);
			}
			// The stamp is parsed as a long and formatted against the current time. A non-numeric
			// stamp makes Long.parseLong throw NumberFormatException out of the bind.
			if (model.getDtstamp() != null) {
				viewHolder.tvTime.setText(TimeUtils.genTimeList(
						Long.parseLong(model.getDtstamp()),
						System.currentTimeMillis()));
			}

			// The check is made on the full avatar URL, but the thumbnail URL is what gets loaded.
			if (!StringUtils.isEmpty(model.getUserAvatarUrl())) {
				ImageLoader.getInstance().displayImage(model.getThumbUserAvatarUrl(),
						viewHolder.ivAvatar, options, imageLoadListener);
			} else {
				// Cancelling first stops a still-running load for the previous row from replacing
				// the default image set next.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvatar);
				viewHolder.ivAvatar.setImageResource(R.drawable.default_logo);
			}
			// The position and id captured here are the ones the delete dialog and request use
			// later.
			viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position,model.getId());
				}
			});
			viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberDetailActivity.class);
					intent.putExtra("id", model.getUserId());
					mContext.startActivity(intent);
				}
			});
			viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberDetailActivity.class);
					intent.putExtra("id",model.getUserId());
					mContext.startActivity(intent);
				}
			});
			// The count is shown as text by concatenating it with an empty string.
			viewHolder.tvZan.setText(model.getPraiserCnt() + "");
			List<ReplieModel> listReplyModel =new ArrayList<ReplieModel>();
			// Replies are copied into a new list, and the reply count shows their number. With no
			// replies, the list is hidden and the count reads "0".
			if (model.getReplies() != null && model.getReplies().size() > 0) {
				viewHolder.listReply.setVisibility(View.VISIBLE);
				viewHolder.tvReply.setText(model.getReplies().size()+"");
				for(int i=0;i<model.getReplies().size();i++) {
					listReplyModel.add(model.getReplies().get(i));
				}
			} else{
				viewHolder.listReply.setVisibility(View.GONE);
				viewHolder.tvReply.setText("0");
			}
			// A new ReplyCommentAdapter is attached only when replies exist. Otherwise the list
			// stays hidden with whatever adapter it had.
			if (listReplyModel != null && listReplyModel.size() >0 ) {
				adapter = new ReplyCommentAdapter(mContext, listReplyModel, model.getId(),handler,position,model,"task");
				viewHolder.listReply.setAdapter(adapter);
			}
			viewHolder.layoutZan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids already in listPraised send nothing, so each comment can be praised at
					// most once per adapter instance.
					if (!listPraised.contains(model.getId())) {
						addComentPraise(position, model.getId(), model.getUserId());
					}
				}
			});
			viewHolder.layoutReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reported offset is 10 plus the parent's y, plus the view's y within it,
					// plus three view heights. For example, parent y 300, view y 40 and height 20
					// give 10+300+40+60 = 410, sent as arg2.
					float y = v.getY();
					float height = v.getBottom() - v.getTop();
					float y1 = ((RelativeLayout)v.getParent()).getY();

					sendReplyEvent(model, position, 0 + (int)(10 + y1 + y + 3*height));
				}
			});

			final ViewHolder myHolder = viewHolder;
			// The tag lets the posted Runnable read the model bound to this holder when it runs,
			// rather than a captured one.
			myHolder.tvContent.setTag(model);

			// type 0: not measured yet, 1: collapsed to 6 lines, 2: shown in full
			if(model.getType() ==1){
				// Type 1 reapplies the 6-line limit and shows the expand label. Type 2 removes the
				// limit.
				viewHolder.tvShowDetail.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setMaxLines(6);
			}else if(model.getType() ==2){
				viewHolder.tvShowDetail.setVisibility(View.GONE);
				viewHolder.tvContent.setMaxLines(Integer.MAX_VALUE);
			}else if(model.getType() ==0) {
				// Posting defers the check until after layout, so getLineCount reflects the
				// wrapped text. The result is stored in the model's type, so later binds skip the
				// measurement.
				myHolder.tvContent.post(new Runnable() {
					@Override
					public void run() {
						SquareCommentsModel model = (SquareCommentsModel) myHolder.tvContent.getTag();
						if (myHolder.tvContent.getLineCount() > 6) {
							myHolder.tvShowDetail.setVisibility(View.VISIBLE);
							myHolder.tvContent.setMaxLines(6);
							model.setType(1);
						} else {
							myHolder.tvShowDetail.setVisibility(View.GONE);
							model.setType(2);
						}
					}
				});
			}
			// Storing type 2 keeps the comment expanded when the row is rebound after scrolling.
			myHolder.tvShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myHolder.tvContent.setMaxLines(Integer.MAX_VALUE);
					myHolder.tvShowDetail.setVisibility(View.GONE);
					model.setType(2);
				}
			});
			// Non-image attachments are listed separately. A tap opens the preview activity with a
			// collect model built from the attachment, marked as coming from
			// FindConstant.FROM_SQUARE.
			final List<AudioModel> otherMediaModels = TaskUtils.classifyAttachment(model.getPics(),"OTHERS");
			if(otherMediaModels != null && otherMediaModels.size()>0){
				viewHolder.attachListView.setVisibility(View.VISIBLE);
				otherMediaAdapter = new AttachAdapter(mContext,otherMediaModels);
				viewHolder.attachListView.setAdapter(otherMediaAdapter);
				viewHolder.attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view,int position,long id){
						AudioModel audioModel = otherMediaModels.get(position);
						Intent fileIntent = new Intent();
						fileIntent.setClass(mContext,CollectFilePreviewActivity.class);
						fileIntent.putExtra("collect", CommonMethod.getCollectModel(audioModel));
						fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
						mContext.startActivity(fileIntent);
					}
				});
			}else{
				viewHolder.attachListView.setVisibility(View.GONE);
			}
			// A deleted comment hides delete, reply, images, attachments and replies, overriding
			// the visibility set earlier in this method.
			if (model.getIsDeleted()==1){
				viewHolder.tvDelete.setVisibility(View.GONE);
				viewHolder.layoutReply.setVisibility(View.GONE);
				viewHolder.img_grid.setVisibility(View.GONE);
				viewHolder.attachListView.setVisibility(View.GONE);
				viewHolder.listReply.setVisibility(View.GONE);
			} else {
				viewHolder.layoutReply.setVisibility(View.VISIBLE);
				// Delete appears only when the logged-in user's id equals the comment author's id.
				if (mLoginModel.getId().equals(model.getUserId())) {
					viewHolder.tvDelete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvDelete.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Packs the comment into obj, its position into arg1 and the computed offset into arg2 for the
	 * owning screen's handler.
	 */
	private void sendReplyEvent(SquareCommentsModel model,int position, int y){
		Message msg = new Message();
		msg.what = REPLY_COMMENT;
		msg.obj = model;
		msg.arg1 = position;
		msg.arg2 = y;
		handler.sendMessage(msg);
	}

	/**
	 * Only the confirm button triggers the delete. The cancel button has a null listener, so it
	 * just closes the dialog.
	 */
	private void showDeleteDialog(final int position,final String contentId) {
		DialogUtils.createNormalDialog(
				mContext,
				0,
				mContext.getResources().getString(R.string.kindly_reminder),
				mContext.getResources().getString(R.string.comment_delete),
				mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						deleteComment(position,contentId);
					}
				},mContext.getResources().getString(R.string.cancel),null).show();
	}

	/**
	 * Does nothing unless XHttpHelper.checkHttp passes. FROM_WHERE 2 and 3 select the announcement
	 * and share endpoints, and any other value falls through to the task or square endpoint by
	 * commentTag. Task deletes also send taskId and replyId, and every branch sends id, commentId
	 * and userId.
	 */
	public void deleteComment(final int position,final String contentId){
		LogUtils.i("deleteComment===" + squareId);
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url;
			if (FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/del-self-comment.json");
			} else if (FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/del-self-comment.json");
			} else {
				if ("task".equals(commentTag)) {
					url = URLList.getFullUrl("/rest/task/del-self-comment.json");
					params.put("taskId", squareId);
					params.put("replyId", contentId);
				} else {
					url = URLList.getFullUrl("/rest/square/del-self-comment.json");
				}
			}
			params.put("id", squareId);
			params.put("commentId", contentId);
			params.put("userId", mLoginModel.getId());
			XHttpClient
					.post(url,
							params, true, true,
							new XHttpHandler(mContext, true,
									mContext.getString(R.string.operating), true) {
								@Override
								public void onSuccess(int statusCode,
													  Header[] header, String responseBody) {
									super.onSuccess(statusCode, header,
											responseBody);
									JSONObject object = XHttpHelper
											.checkError(mContext, responseBody);
									// A non-null result from checkError counts as success. The
									// comment is then marked deleted, its content is replaced with
									// a fixed placeholder text, and it is set to type 2 so that
									// text shows in full.
									if (object != null) {
										listModel.get(position)
												.setIsDeleted(1);
										listModel.get(position)
												.setContent("该评论已删除");
										listModel.get(position).setType(2);
										notifyDataSetChanged();
									}

								}
							});
		}
	}

	/**
	 * Picks the endpoint the same way deleteComment does; the task endpoint also sends taskId.
	 * Every branch sends squareId, userId, cmntId and cmnUserId.
	 */
	private void addComentPraise(final int position,final String contentId,final String cmnUserId){
		LogUtils.i("addComentPraise===" + squareId);
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url;
			if (FindConstant.FROM_WHERE == 2) {
				url = URLList.getFullUrl("/rest/group/announcement/cmnt-praise.json");
			} else if (FindConstant.FROM_WHERE == 3) {
				url = URLList.getFullUrl("/rest/group/share/cmnt-praise.json");
			} else {
				if ("task".equals(commentTag)) {
					url = URLList.getFullUrl("/rest/task/cmnt-praise.json");
					params.put("taskId",squareId);
				} else {
					url = URLList.getFullUrl("/rest/square/cmnt-praise.json");
				}
			}
			params.put("squareId",squareId);
			params.put("userId", mLoginModel.getId());
			params.put("cmntId",contentId);
			if ("COMPANY".equals(category)) {
				params.put("companyId", companyId);
			}
			params.put("cmnUserId",cmnUserId);
			XHttpClient
					.post(url,
							params, true, true,
							new XHttpHandler(mContext, true,
									mContext.getString(R.string.operating), true) {
								@Override
								public void onSuccess(int statusCode,
													  Header[] header, String responseBody) {
									super.onSuccess(statusCode, header,
											responseBody);
									JSONObject object = XHttpHelper
											.checkError(mContext, responseBody);
									// The listPraised check is repeated here because the tap guard
									// runs before the request finishes. Two quick taps could
									// otherwise add two to the count.
									if (object != null) {
										SquareCommentsModel model = listModel.get(position);
										if (!listPraised.contains(model
												.getId())) {
											listPraised.add(model.getId());
											// The model is removed and reinserted at the same
											// index around the increment, so the list order stays
											// unchanged, e.g. a count of 3 at index 2 becomes 4 at
											// index 2.
											listModel.remove(position);
											model.setPraiserCnt(model.getPraiserCnt() + 1);
											listModel.add(position, model);
											notifyDataSetChanged();
										}

									}

								}
							});
		}
	}

	/**
	 * Shared by every avatar load. On completion, it replaces the loaded bitmap with the drawable
	 * from ImageUtils.getTWMiddleDrawable; the other callbacks do nothing.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(bitmap));
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	};



	/**
	 * Looks up the row's views once per holder, so binding only sets data and listeners.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvName;
		TextView tvTime;
		TextView tvDelete;
		TextView tvReply;
		TextView tvZan;
		TextView tvShowDetail;
		ExpandableHeightGridView img_grid;
		LinearLayout layoutReply;
		LinearLayout layoutZan;
		ImageView ivAvatar;
		ImageView ivZan;
		ImageView ivReply;
		CustomTextView tvContent;
		MyEditListView attachListView;
		CustomListView listReply;
		TextView tvStoreyName;

		public ViewHolder(View convertView){
			super(convertView);

			tvName = (TextView) convertView.findViewById(R.id.tvName);
			ivAvatar = (ImageView) convertView.findViewById(R.id.ivHeadImage);
			tvContent = (CustomTextView) convertView.findViewById(R.id.tvContent);
			tvShowDetail = (TextView)convertView.findViewById(R.id.show_detail_content);
			attachListView = (MyEditListView)convertView.findViewById(R.id.lvOtherMedia);
			tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.img_grid);
			layoutReply = (LinearLayout) convertView.findViewById(R.id.layoutReply);
			layoutZan = (LinearLayout) convertView.findViewById(R.id.layoutZan);
			ivReply = (ImageView) convertView.findViewById(R.id.ivReply);
			ivZan = (ImageView) convertView.findViewById(R.id.ivZan);
			tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			tvZan = (TextView) convertView.findViewById(R.id.tvZan);
			listReply = (CustomListView)convertView.findViewById(R.id.listReply);
			tvStoreyName = (TextView)convertView.findViewById(R.id.tvStoreyName);
			// The link mask and the @-matching handler (tinted with tw_cyan) are set once here,
			// not on every bind, because they stay the same for every comment.
			tvContent.setSelfLinkMask(Linkify.ALL);
			tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext.getResources().getColor(R.color.tw_cyan)));

		}
	}

}
