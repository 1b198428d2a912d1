/*
 * Shows one comment that the user reached from an @-mention message, together with its replies,
 * and lets the user reply to it or delete their own replies. The comment belongs either to a task
 * or to a square post. onCreate binds the views and reads the GroupAtModel extra. A short delay
 * later, getType picks the task or square fetch. A successful fetch stores the comment in model,
 * calls init to fill the views and the reply adapter, and fills the header with the parent post.
 * The reply adapter talks back through handler, and it and the reply button set the shared fields
 * cmnId, rId, replyName and target, which the send methods read when tvSend is tapped.
 */
package com.quadania.tw.activity.square;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommentPicListAdapter;
import com.quadania.tw.adapter.ReplyCommentAdapter;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomEditText;
import com.quadania.tw.view.CustomListView;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, avatar, reply button and send button, and as the
 * item listener for the picture grid.
 */
public class ViewCommentsAtMessageActivity extends BaseActionBarActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView ivHeadImage ,ivSquareImage;
	private ExpandableHeightGridView img_grid;
	private TextView tvName,tvTime,tvSend,tvSquareTitle,tvSquareName;
	private CustomTextView tvContent;
	private TextView tvShowAllContent;
	private CustomListView listReply;
	private CommentPicListAdapter mPicAdapter;
	private CustomEditText etSend;
	private RelativeLayout layoutSendMsg,layoutSquare,layoutTouch;
	private GroupModel groupModel;
	private LinearLayout layoutPraiseComment,layoutReply;
	private DisplayImageOptions options;
	private SquareCommentModel squareCommentModel;
	private SquareCommentsModel model;
	/**
	 * Local codes returned by getType and compared only inside this class, picking between the
	 * task and square endpoints and detail screens.
	 */
	private final int TYPE_TASK = 9999;
	private final int TYPE_SQUARE = 9998;
	/**
	 * 消息recivevModle
	 */
	private GroupAtModel groupAtModel;
	/**
	 * Reply context. The reply button or a REPLY_COMMENT_REPLY message sets these fields, and the
	 * send methods read them, so one of those must happen before sending. target stays null when
	 * replying to the comment itself and holds a reply id when replying to a reply.
	 */
	private	String target,cmnId,replyName,rId;
	private ReplyCommentAdapter replyCommentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_comments_at);
		getSupportActionBar().setTitle(R.string.view_comments_at_message);
		initView();
		initHandler();
		// The fetch runs on the main looper 100 ms after onCreate, after initView has read
		// groupAtModel. getType decides which endpoint to call.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(getType() == TYPE_TASK){
					getTaskComment();
				}else{
					getSquareComment();
				}
			}
		},100);
	}
	/**
	 * Besides binding views, reads the GroupAtModel stored under the extra "model", which every
	 * later request uses for its task, square and comment ids.
	 */
	private void initView(){
		ivHeadImage = (ImageView) findViewById(R.id.ivHeadImage);
		ivSquareImage = (ImageView) findViewById(R.id.ivSquareImage);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvSquareTitle = (TextView) findViewById(R.id.tvSquareTitle);
		tvSquareName = (TextView) findViewById(R.id.tvSquareName);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvContent = (CustomTextView) findViewById(R.id.tvContent);
		tvShowAllContent= (TextView) findViewById(R.id.showAllContentTv);
		listReply = (CustomListView) findViewById(R.id.listReply);
		etSend = (CustomEditText) findViewById(R.id.edit);
		img_grid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
		layoutSendMsg = (RelativeLayout) findViewById(R.id.layoutSendMsg);
		layoutSquare = (RelativeLayout) findViewById(R.id.layoutSquare);
		layoutTouch = (RelativeLayout) findViewById(R.id.layoutTouch);
		layoutReply = (LinearLayout) findViewById(R.id.layoutReply);
		layoutPraiseComment = (LinearLayout) findViewById(R.id.layoutPraiseComment);
		tvContent.setSelfLinkMask(Linkify.ALL);
		// @-mention spans in the comment text are coloured with tw_cyan, and Linkify.ALL turns
		// links in it into clickable spans.
		tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, this.mContext.getResources().getColor(R.color.tw_cyan)));
		// Both bars start hidden. Only showKeyboard makes the send bar visible again.
		layoutPraiseComment.setVisibility(View.GONE);
		layoutSendMsg.setVisibility(View.GONE);
		groupAtModel  = (GroupAtModel) getIntent().getParcelableExtra("model");
		// The group lookup starts only when the message carries a non-empty group id. Without one,
		// groupModel stays null and the detail screens are opened without a "group" extra.
		if(groupAtModel != null && !TextUtils.isEmpty(groupAtModel.getGroupId())){
			getGroupModel(groupAtModel.getGroupId());
		}
	}
	/**
	 * Both touch targets share touchListener, so tapping the page or the reply list dismisses an
	 * open send bar.
	 */
	private void initHandler(){
		layoutTouch.setOnTouchListener(touchListener);
		listReply.setOnTouchListener(touchListener);
		tvSend.setOnClickListener(this);
		ivHeadImage.setOnClickListener(this);
		layoutReply.setOnClickListener(this);
		layoutSquare.setOnClickListener(this);
		img_grid.setOnItemClickListener(this);
	}

	/**
	 * Needs model to be non-null and is called only from the fetch success callbacks after it has
	 * been parsed. Calling it again rebuilds the options and creates a new reply adapter.
	 */
	private void init(){
		layoutSquare.setVisibility(View.VISIBLE);
		// The options are first built here, and the header icon loaded after init in the fetch
		// callbacks reuses them.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		// The full avatar URL decides whether anything is loaded, but the thumbnail URL is the one
		// displayed.
		if(!StringUtils.isEmpty(model.getUserAvatarUrl())){
			ImageLoader.getInstance().displayImage(model.getThumbUserAvatarUrl(), ivHeadImage,options,imageLoadListener);
		}
		List<AudioModel> listModel = model.getPics();
		// The picture grid shows only for a comment that is not deleted and has at least one
		// picture.
		if(model.getIsDeleted() != 1 && listModel != null && !listModel.isEmpty()){
			img_grid.setVisibility(View.VISIBLE);
			// listPics is the list that onItemClick later reads. A second init clears and refills
			// the same list and notifies the existing adapter instead of creating another one.
			if(listPics == null){
				listPics = new ArrayList<String>();
			}else{
				listPics.clear();				
			}
			for (AudioModel item : listModel) {
				listPics.add(item.getUrl());
			}
			if(mPicAdapter == null){
				mPicAdapter = new CommentPicListAdapter(mContext, listPics);
				img_grid.setAdapter(mPicAdapter);
			}else{
				mPicAdapter.notifyDataSetChanged();
			}
		}else{
			img_grid.setVisibility(View.GONE);
		}
		tvName.setText(model.getUsername());
		// An isDeleted value of 1 swaps the text for a grey placeholder and hides the reply
		// button, so a deleted comment cannot be replied to from this screen.
		if(model.getIsDeleted() == 1){
			tvContent.setText(getString(R.string.comment_is_delete), TextView.BufferType.NORMAL);
			tvContent.setBackgroundResource(R.color.tw_light_more_gray);
			tvContent.setTextColor(getResources().getColorStateList(R.color.tw_dark_gray));
			layoutReply.setVisibility(View.GONE);
		}else{
			layoutReply.setVisibility(View.VISIBLE);
			tvContent.setText(model.getContent(), TextView.BufferType.NORMAL);
			// The "show all" button starts visible and the text is capped at 6 lines. The posted
			// check runs after layout, when getLineCount reflects the real wrapping: 8 lines keeps
			// the button, 4 lines hides it.
			tvShowAllContent.setVisibility(View.VISIBLE);
			tvContent.setMaxLines(6);
			tvContent.post(new Runnable() {
				@Override
				public void run() {
					if (tvContent.getLineCount() > 6) {
						tvShowAllContent.setVisibility(View.VISIBLE);
						tvContent.setMaxLines(6);
					} else {
						tvShowAllContent.setVisibility(View.GONE);
					}
				}
			});
			// Tapping it lifts the line cap and hides the button for good; nothing collapses the
			// text again.
			tvShowAllContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvShowAllContent.setVisibility(View.GONE);
					tvContent.setMaxLines(Integer.MAX_VALUE);
					tvContent.requestLayout();
				}
			});
		}
		if(model.getDtstamp() != null){
			// The stamp is parsed as epoch milliseconds and shown relative to now. A non-numeric
			// stamp makes parseLong throw NumberFormatException.
			tvTime.setText(TimeUtils.genTimeList(Long.parseLong(model.getDtstamp()), System.currentTimeMillis()));
		}
		// A missing replies list becomes an empty one, so the send and delete callbacks can add to
		// and remove from model's list directly.
		if(model.getReplies() == null){
			model.setReplies(new ArrayList<ReplieModel>());
		}
		// An empty list is hidden here and made visible again by the first successful send.
		if(model.getReplies().size() <=0 ){
			listReply.setVisibility(View.GONE);
		}
		// The adapter is given handler so it can post the message codes that handler handles
		// below. It is built on model's own replies list, which is why the send and delete
		// callbacks only need notifyDataSetChanged.
		replyCommentAdapter = new ReplyCommentAdapter(mContext,model.getReplies(),model.getId(),handler,0,model, "task");
		listReply.setAdapter(replyCommentAdapter);
	}
	//----------------------------------------------------- http request ---------------------------------------------------
	/**
	 *  获取任务评论
	 */
	private void getTaskComment(){
		// Does nothing when checkHttp fails. Otherwise it asks for the comment by commentId and
		// taskId from the mention message.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/task/get-comment-by-id.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("commentId", groupAtModel.getCommentId());
			params.put("taskId", groupAtModel.getTaskId());
			XHttpClient.get(url, params, new XHttpHandler(this, true, mContext.getString(R.string.load_ing),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// Only a non-null result from checkError is processed, so an error response
					// leaves the screen empty.
					JSONObject jsonObject = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext,responseBody,true,"must-300016");
					if(jsonObject != null){
						JSONObject contentObject = jsonObject.optJSONObject("content");
						if(contentObject != null){
							// Gson fills a fresh SquareCommentsModel from the "content" object,
							// and init binds it. Without "content", model keeps its old value.
							model = new Gson().fromJson(contentObject.toString(), SquareCommentsModel.class);
							if(model != null){
								init();
							}
						}
						// The task header comes from top-level fields. optString returns an empty
						// string when a field is absent, which blanks the header text and skips
						// the icon.
						String icon =  jsonObject.optString("icon");
						String sender =  jsonObject.optString("sender");
						String title =  jsonObject.optString("title");
						if(!StringUtils.isEmpty(icon)){
							ImageLoader.getInstance().displayImage(icon, ivSquareImage,options,imageLoadListener);
						}
						tvSquareName.setText(sender);
						tvSquareTitle.setText(title);
					}
				}
			});
		}
	}
	/**
	 * 获取随心拍 评论
	 */
	private void getSquareComment(){
		// Same flow as the task fetch, except that the header comes from a nested "square" object
		// kept in squareCommentModel. onClick needs that object to pick the square detail screen.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/square/get-comment-by-id.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("commentId", groupAtModel.getCommentId());
			params.put("squareId", groupAtModel.getSquareId());
			XHttpClient.get(url, params, new XHttpHandler(this, true, mContext.getString(R.string.load_ing),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject jsonObject = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext,responseBody,true,"must-300016");
					if(jsonObject != null){
						JSONObject contentObject = jsonObject.optJSONObject("content");
						if(contentObject != null){
							model = new Gson().fromJson(contentObject.toString(), SquareCommentsModel.class);
							if(model != null){
								init();
							}
						}
						JSONObject squareObject = jsonObject.optJSONObject("square");
						if(squareObject != null){
							squareCommentModel = new Gson().fromJson(squareObject.toString(), SquareCommentModel.class);
							if(!StringUtils.isEmpty(squareCommentModel.getIcon())){
								ImageLoader.getInstance().displayImage(squareCommentModel.getIcon(), ivSquareImage,options,imageLoadListener);
							}
							tvSquareName.setText(squareCommentModel.getFromWho());
							tvSquareTitle.setText(squareCommentModel.getTitle());
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取群组信息
	 */
	private void getGroupModel(final String id){
		// Looks in MemberGroupCache first. On a miss it fetches the group with the key id+"=0" and
		// re-reads the cache in the callback whatever the boolean says, so groupModel can stay
		// null if the fetch stored nothing.
		GroupModel model = MemberGroupCache.getIntance().getGroup(id);
		if(model == null){
			HttpDataHelper.httpGetGroupsByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {			
				@Override
				public void getData(boolean get) {
					groupModel = MemberGroupCache.getIntance().getGroup(id);
				}
			}, false, mContext, mUserId, id+"=0");
		}else{
			groupModel = model;
		}
	}
	
	/**
	 * 发送  任务 “评论” 和 “回复” 请求
	 * @param contents 可能是回复内容，也可能是帖子内容。
	 */
	private void sendTaskReply(final String contents){
		// Posts the typed text as a reply from the logged-in user. rId is the receiver and cmntId
		// the comment, both taken from the reply context.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/task/reply.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("senderId", mLoginModel.getId());
			params.put("taskId", groupAtModel.getTaskId());
			params.put("cmntId", cmnId);
			params.put("rId", rId);
			params.put("content", contents);
			// target is sent only when replying to another reply; a reply to the comment itself
			// leaves it out.
			if(target != null){
				params.put("target", target);
			}
			XHttpClient.post(url, params, true,true, new XHttpHandler(this, true, mContext.getString(R.string.operating),true) {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject data = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext, responseBody);
					if (data != null) {
						String id = data.optString("id");
						LogUtils.d("cq", id);
						etSend.setText("");
						hidenKeyborad();
						// The new reply is built locally from the returned id, the sent text, the
						// reply context and the current time, and appended instead of being
						// refetched. The list then holds at least one item, so it is shown.
						ReplieModel rModle = new ReplieModel();
						rModle.setCmntId(cmnId);
						rModle.setContent(contents);
						rModle.setId(id);
						rModle.setReceiverId(rId);
						rModle.setReceiverName(replyName);
						rModle.setSenderId(mLoginModel.getId());
						rModle.setSenderName(mLoginModel.getName());
						rModle.setTarget(target);
						rModle.setDtstamp(System.currentTimeMillis()+"");
						model.getReplies().add(rModle);
						replyCommentAdapter.notifyDataSetChanged();
						// Clearing target means a later tap on the reply button or on a reply
						// starts from a fresh context.
						target = null;
						if(model.getReplies().size() <=0){
							listReply.setVisibility(View.GONE);
						}else{
							listReply.setVisibility(View.VISIBLE);
						}
						ToastUtils.show(ViewCommentsAtMessageActivity.this.mContext, "评论成功", Toast.LENGTH_SHORT);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}
		/**
		 * 发送 随心拍 “评论” 和 “回复” 请求
		 * @param contents  可能是回复内容，也可能是帖子内容。
		 */
		private void sendSquareReply(final String contents){
			// Same flow as sendTaskReply. The endpoint is the group share one whenever
			// groupAtModel is non-null and the square one otherwise, and squareId comes from
			// groupAtModel.
			if(XHttpHelper.checkHttp(mContext)){
				String url = null;
				if (groupAtModel != null) {
					url= URLList.getFullUrl("/rest/group/share/reply.json");
				}else{
					url = URLList.getFullUrl("/rest/square/reply.json");
				}
				XHttpParams params = new XHttpParamsWithToken(mContext);
				params.put("userId", mLoginModel.getId());
				params.put("squareId",  groupAtModel.getSquareId());
				params.put("cmntId", cmnId);
				params.put("rId", rId);
				params.put("content", contents);	
				if(target != null){
					params.put("target", target);
				}
				XHttpClient.post(url, params, true,true, new XHttpHandler(this, true, mContext.getString(R.string.operating),true) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] header, String responseBody) {
						super.onSuccess(statusCode, header, responseBody);
						JSONObject data = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext, responseBody);
						if (data != null) {
							String id = data.optString("id");
							LogUtils.d("cq", id);
							etSend.setText("");
							hidenKeyborad();
							ReplieModel rModle = new ReplieModel();
							rModle.setCmntId(cmnId);
							rModle.setContent(contents);
							rModle.setId(id);
							rModle.setReceiverId(rId);
							rModle.setReceiverName(replyName);
							rModle.setSenderId(mLoginModel.getId());
							rModle.setSenderName(mLoginModel.getName());
							rModle.setTarget(target);
							rModle.setDtstamp(System.currentTimeMillis()+"");
							model.getReplies().add(rModle);
							replyCommentAdapter.notifyDataSetChanged();
							target = null;
							if(model.getReplies().size() <=0){
								listReply.setVisibility(View.GONE);
							}else{
								listReply.setVisibility(View.VISIBLE);
							}
							ToastUtils.show(ViewCommentsAtMessageActivity.this.mContext, "评论成功", Toast.LENGTH_SHORT);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
						super.onFailure(statusCode, header, responseBody, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			}
		}
	/**
	 * 删除任务  “回复” 
	 */
	private void deleteTaskComentReply(String replyId,final int position){
		// position is the list index carried by the adapter message. After the server confirms,
		// the same index is removed from model's replies, so it must still match that list.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/task/delete-reply.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("taskId", groupAtModel.getTaskId());
			params.put("replyId", replyId);
			XHttpClient.post(url, params, true,false, new XHttpHandler(this, true, mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject data = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext, responseBody);
					if (data != null) {
						model.getReplies().remove(position);
						replyCommentAdapter.notifyDataSetChanged();
						target = null;
						if(model.getReplies().size() <=0){
							listReply.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	/**
	 * 删除随心拍 “回复”
	 */
	private void deleteSquareComentReply(String replyId,final int position){
		// The endpoint follows the same groupAtModel rule as sendSquareReply. On success the reply
		// at position is removed, and the list is hidden once none remain.
		if(XHttpHelper.checkHttp(mContext)){
			String url = null;
			if(groupAtModel!=null){
				url = URLList.getFullUrl("/rest/group/share/delete-reply.json");
			}else{
				url = URLList.getFullUrl("/rest/square/delete-reply.json");
			}
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("squareId", groupAtModel.getSquareId());
			params.put("replyId", replyId);
			XHttpClient.post(url, params, true,false, new XHttpHandler(this, true, mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject data = XHttpHelper.checkError(ViewCommentsAtMessageActivity.this.mContext, responseBody);
					if (data != null) {
						model.getReplies().remove(position);
						replyCommentAdapter.notifyDataSetChanged();
						target = null;
						if(model.getReplies().size() <=0){
							listReply.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		
	}
	//-----------------------------------------------------listening ---------------------------------------------------
	
	@Override
	public void onClick(View v) {
		// The header tap opens the parent post. For a task it passes the task id, and when
		// groupModel is known it also passes the group and come_from 1.
		switch (v.getId()) {
		case R.id.layoutSquare:
			if(getType() == TYPE_TASK){
				Intent intent = new Intent(mContext,TaskDetailActivity.class);
				intent.putExtra("id", groupAtModel.getTaskId());
				if(groupModel != null){
					intent.putExtra("group", groupModel);
					intent.putExtra("come_from", 1);
				}
				startActivity(intent);
			}else if(getType() == TYPE_SQUARE){
				// Nothing happens until the square fetch has filled squareCommentModel.
				if(squareCommentModel != null){
					Intent it = null;
					// The theme type picks the screen: "ACTIVITY" opens the square detail,
					// "SURVEY" the vote detail, and "ARTICLE" or any other value, null included,
					// the article screen after setting the FindConstant static flags.
					if("ACTIVITY".equals(squareCommentModel.getThemeType())){
						it = new Intent(mContext, SquareDetailActivity.class);
					} else if ("ARTICLE".equals(squareCommentModel.getThemeType())) {
						FindConstant.FROM_WHERE = 3;
						FindConstant.IS_ANNOUNCEMENT = false;
						it = new Intent(mContext, SquareDetailArticleActivity.class);
					} else if ("SURVEY".equals(squareCommentModel.getThemeType())) {
						it = new Intent(mContext, VoteDisplayDetailActivity.class);
					} else {
						FindConstant.FROM_WHERE = 3;
						FindConstant.IS_ANNOUNCEMENT = false;
						it = new Intent(mContext, SquareDetailArticleActivity.class);
					}
					if(it != null){
						it.putExtra("category", squareCommentModel.getCategory());
						it.putExtra("squareId", squareCommentModel.getId());
						it.putExtra("type", squareCommentModel.getThemeType());
						if(groupModel !=null){
							it.putExtra("group", groupModel);
						}
					}
					startActivity(it);
				
				}
			}
			break;
		case R.id.ivHeadImage:
			// Opens the profile of the comment author. model is null until a fetch succeeds, and
			// the tap does nothing until then.
			if (model != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, MemberDetailActivity.class);
				intent.putExtra("id", model.getUserId());
				mContext.startActivity(intent);
			}
			break;
		// Replying to the comment itself: the receiver is the comment author, cmnId is the comment
		// id and target is cleared, so no reply id is sent.
		case R.id.layoutReply:
			// 回复
			target = null;
			layoutPraiseComment.setVisibility(View.GONE);
			replyName =  model.getUsername();
			cmnId = model.getId();
			rId=  model.getUserId();
			etSend.setHint(getResources().getString(R.string.reply));
			showKeyboard();
			break;
		case R.id.tvSend:
			// Double taps are dropped. Text that is empty or only whitespace, such as "   ", trims
			// to "" and shows a toast instead of sending.
			if (!Utils.isFastDoubleClick()) {
				String content = etSend.getText().toString();
				if (content == null || content.length() <= 0 || "".equals(content.trim())) {
					Toast.makeText(this, getResources().getString(R.string.empty_comment_content), Toast.LENGTH_SHORT).show();
				} else {
					if(getType() == TYPE_SQUARE){
						// 发送随心拍   评论或回复
						sendSquareReply(content);
					}else{
						// 发送任务   评论或回复
						sendTaskReply(content);
					}
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any touch on the page or the list hides an open send bar and the keyboard. Returning false
	 * lets the view still handle the touch, so scrolling keeps working.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (layoutSendMsg.getVisibility() == View.VISIBLE) {
				hidenKeyborad();
			}
			return false;
		}
	};
	/**
	 * 适配器用 回调事件
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// REPLY_COMMENT_REPLY replies to an existing reply: the receiver is that reply's
			// sender, target is its id, and the hint appends the sender's name.
			// DELETE_OWN_REPLY_COMMENT reads the list position from arg2 and asks for
			// confirmation.
			switch (msg.what) {
			case REPLY_COMMENT_REPLY:
				// 回复 显示键盘
				ReplieModel rModel =(ReplieModel) msg.obj;
				replyName = rModel.getSenderName();
				cmnId = rModel.getCmntId();
				rId = rModel.getSenderId();
				target = rModel.getId();
				etSend.setHint(getResources().getString(R.string.reply) + replyName);
				showKeyboard();
				break;
			case DELETE_OWN_REPLY_COMMENT:
				// 删除 自己的回复
				rModel =(ReplieModel) msg.obj;
				showDeleteComentReplyDialog(rModel.getId(),msg.arg2);
				hidenKeyborad();
				break;
			case REPLY_COMMENT_REPLY_MODEL:
				break;

			default:
				break;
			}
		}
		
	};
	/** 回复评论 */
	private final int REPLY_COMMENT_REPLY = 6;
	/** 删除自己的 回复评论 */
	private final int DELETE_OWN_REPLY_COMMENT = 60;

	/**
	 * Code 61 is accepted by handler and ignored.
	 */
	private final int REPLY_COMMENT_REPLY_MODEL = 61;
	
	/**
	 * 自己的 评论的、回复  长按   删除对话框
	 */
	private void showDeleteComentReplyDialog(final String replyId,final int position){
		// Confirming deletes through the endpoint for the current type; cancelling does nothing.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.delete_reply_comment), null, mContext.getResources().getString(R.string.sure),new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(getType() == TYPE_SQUARE){
					deleteSquareComentReply(replyId,position);
				}else{
					deleteTaskComentReply(replyId,position);
				}
			}
		}, mContext.getResources().getString(R.string.cancel), new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		// The send bar is made visible before focusing the edit text, because a hidden view cannot
		// take focus. SHOW_FORCED then opens the soft keyboard.
		layoutSendMsg.setVisibility(View.VISIBLE);
		etSend.requestFocus();
		InputMethodManager imm = (InputMethodManager) etSend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etSend, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 */
	private void hidenKeyborad() {
		// The bar is always hidden. The keyboard is hidden only when the input method manager
		// reports itself active.
		layoutSendMsg.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) etSend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(etSend.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * 获取评论类型，
	 * @return   跳转到任务详情： 9999  ，     跳转到随心拍：9998 
	 */
	private int getType(){
		// analyzeType runs before the type is read. A type of 1 gives TYPE_TASK (9999), while 2,
		// any other value or a null groupAtModel gives TYPE_SQUARE (9998).
		int type = TYPE_SQUARE ;
		if(groupAtModel != null){
			groupAtModel.analyzeType();
			if(groupAtModel.getType() == 1){
				// 跳转到任务详情
				type = TYPE_TASK;
			}else if(groupAtModel.getType() == 2){
				// 跳转到随心拍
				type = TYPE_SQUARE;
			}
		}
		return type;
	}

	//--------------------------------comentPiclisterner---------------------------
	ArrayList<String> listPics ;
	/**
	 * Shared by the avatar and header icon loads. Once a bitmap arrives, the view's drawable is
	 * replaced with the one ImageUtils.getTWMiddleDrawable returns; the other callbacks do
	 * nothing.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

	    @Override
	    public void onLoadingStarted(String s, View view) {

	    }

	    @Override
	    public void onLoadingFailed(String s, View view, FailReason failReason) {

	    }

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

	    	((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(bitmap));

	    }

	    @Override
	    public void onLoadingCancelled(String s, View view) {

	    }
	};

	//---------------------外部图片-----------------------------------------------//
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


		ArrayList<String> bigURLS = new ArrayList<String>();
		for (String url : listPics) {
			if (StringUtils.isStartWithHttp(url)) {
				bigURLS.add(StringUtils.getFormatUrl(url));
			} else {
				if (url.startsWith("file://")) {
					bigURLS.add(url);
				} else {
					bigURLS.add("file://" + url);
				}

			}
		}

		Intent intent = ConstantParams.getBigImageListIntent(mContext, bigURLS, listPics, 255, 255, position);
		mContext.startActivity(intent);

	}


	}
