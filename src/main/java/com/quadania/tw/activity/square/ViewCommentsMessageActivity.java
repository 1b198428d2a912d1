/*
 * Shows one comment from a task or a square post, picked by the GroupAtModel passed in the intent,
 * with one highlighted reply under it, and lets the user reply or delete replies. onCreate reads
 * that model and, after a short delay, getType picks the task or square request; its success
 * callback parses the comment into model and calls init, which fills the views and then calls
 * initReply to find the highlighted reply. The reply bar, or a message from the reply adapter
 * through handler, fills the shared draft fields replyName, cmnId, rId and target. The send
 * methods read these fields. Sends and confirmed deletes then change model's reply list in place
 * and refresh the adapter.
 */
package com.quadania.tw.activity.square;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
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
import com.quadania.tw.utils.LinkMovementClickMethod;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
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
 * The activity is the click listener for its own header, reply and send views and the item
 * listener for the picture grid, and onClick dispatches on view id.
 */
public class ViewCommentsMessageActivity extends BaseActionBarActivity implements OnClickListener, OnItemClickListener {

    private ImageView ivHeadImage, ivSquareImage, ivReplyHeadImage;
    private TextView tvName, tvTime, tvSquareTitle, tvSquareName, tvSend, tvReply, tvShowAll, tvShowAllContent, tvReplyName, tvReplyTime;
    private CustomTextView tvContent;

    /**
     * Internal markers that getType returns; they are only compared with each other and never sent
     * to the server.
     */
    private final int TYPE_TASK = 9999;
    private final int TYPE_SQUARE = 9998;
    private CustomListView listReply;
    private CommentPicListAdapter mPicAdapter;
    private ExpandableHeightGridView img_grid;

    private RelativeLayout layoutSendMsg, layoutTouch, layoutSquare;
    private LinearLayout layoutReply, layoutPraiseComment;

    /**
     * The reply draft. target null means the reply goes to the comment itself, and a non-null
     * target is the id of the reply being answered. The layoutReply click or a REPLY_COMMENT_REPLY
     * message sets these fields, and a successful send clears only target.
     */
    private String replyName, cmnId, rId, target;
    /**
     * Parcelable "model" extra; getType, the fetch, send and delete methods and the layoutSquare
     * click all read its ids.
     */
    private GroupAtModel groupAtModel;
    private CustomEditText etSend;
    /**
     * URLs of the comment's pictures in grid order; onItemClick turns them into full-size image
     * URLs.
     */
    private ArrayList<String> listPics;
    /**
     * Header data for a square post, set only by getSquareComment; the layoutSquare click needs it
     * to choose a detail screen.
     */
    private SquareCommentModel squareCommentModel;

    /**
     * The fetched comment; it stays null until a fetch succeeds, so the ivHeadImage click checks
     * it first.
     */
    private SquareCommentsModel model;
    private DisplayImageOptions options;

    private ReplyCommentAdapter replyCommentAdapter;

    /**
     * The reply whose id matches groupAtModel's reply id; null makes initReply show the
     * deleted-reply placeholder.
     */
    private ReplieModel replieModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_comments);

        getSupportActionBar().setTitle(R.string.view_comments_message);

        initView();

        initHandler();

        // The Handler is created on the main thread, so the fetch starts 100 ms later on that
        // thread, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getType() == TYPE_TASK) {
                    getTaskComment();
                } else {
                    getSquareComment();
                }

            }
        }, 100);
    }

    /**
     * Looks up every view and hides the praise/comment row and the send bar until they are needed.
     * It then reads the intent model and starts resolving its group.
     */
    private void initView() {

        ivHeadImage = (ImageView) findViewById(R.id.ivHeadImage);

        ivSquareImage = (ImageView) findViewById(R.id.ivSquareImage);
        ivReplyHeadImage = (ImageView) findViewById(R.id.ivReplyHeadImage);

        tvReplyName = (TextView) findViewById(R.id.tvReplyName);
        tvReplyTime = (TextView) findViewById(R.id.tvReplyTime);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvSquareTitle = (TextView) findViewById(R.id.tvSquareTitle);
        tvSquareName = (TextView) findViewById(R.id.tvSquareName);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvReply = (TextView) findViewById(R.id.tvReply);

        tvShowAll = (TextView) findViewById(R.id.showAllTextView);
        tvShowAllContent = (TextView) findViewById(R.id.showAllContentTv);
        tvContent = (CustomTextView) findViewById(R.id.tvContent);


        listReply = (CustomListView) findViewById(R.id.listReply);

        etSend = (CustomEditText) findViewById(R.id.edit);

        img_grid = (ExpandableHeightGridView) findViewById(R.id.img_grid);

        layoutSendMsg = (RelativeLayout) findViewById(R.id.layoutSendMsg);
        layoutSquare = (RelativeLayout) findViewById(R.id.layoutSquare);
        layoutTouch = (RelativeLayout) findViewById(R.id.layoutTouch);
        layoutReply = (LinearLayout) findViewById(R.id.layoutReply);
        layoutPraiseComment = (LinearLayout) findViewById(R.id.layoutPraiseComment);


        tvContent.setSelfLinkMask(Linkify.ALL);
        tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext.getResources().getColor(R.color.tw_cyan)));

        layoutPraiseComment.setVisibility(View.GONE);
        layoutSendMsg.setVisibility(View.GONE);


        // Without a "model" extra groupAtModel stays null, and getType then falls back to
        // TYPE_SQUARE.
        groupAtModel = (GroupAtModel) getIntent().getParcelableExtra("model");
        // The group is looked up only when a group id is present; otherwise groupModel stays null
        // and the detail screens open without a "group" extra.
        if (groupAtModel != null && !TextUtils.isEmpty(groupAtModel.getGroupId())) {
            getGroupModel(groupAtModel.getGroupId());
        }
    }

    private void initHandler() {

        // Touching the background or the reply list hides an open send bar. touchListener returns
        // false, so the list still scrolls and its rows still get clicks.
        layoutTouch.setOnTouchListener(touchListener);
        listReply.setOnTouchListener(touchListener);

        //发送
        tvSend.setOnClickListener(this);

        ivHeadImage.setOnClickListener(this);

        layoutReply.setOnClickListener(this);

        layoutSquare.setOnClickListener(this);

        ivReplyHeadImage.setOnClickListener(this);
        tvReplyName.setOnClickListener(this);

        img_grid.setOnItemClickListener(this);
    }

    /**
     * Called from a fetch callback once the comment has parsed. It shows the header area, builds
     * the image options and fills the picture grid, text, time and reply list, and finishes with
     * initReply.
     */
    private void init() {
        layoutSquare.setVisibility(View.VISIBLE);
        // options is first built here, so image loads that run before any init call get null
        // options.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The full avatar URL decides whether anything loads, but the thumbnail URL is what gets
        // shown.
        if (!StringUtils.isEmpty(model.getUserAvatarUrl()))
            ImageLoader.getInstance().displayImage(model.getThumbUserAvatarUrl(), ivHeadImage, options, imageLoadListener);

        List<AudioModel> listModel = model.getPics();
        // Pictures are shown only for a comment that is not deleted and has at least one picture.
        // The first call creates the adapter over listPics; later calls clear and refill that same
        // list and only notify the adapter.
        if (model.getIsDeleted() != 1 && listModel != null && !listModel.isEmpty()) {
            img_grid.setVisibility(View.VISIBLE);
            if (listPics == null) {
                listPics = new ArrayList<String>();
            } else {
                listPics.clear();
            }
            for (AudioModel item : listModel) {
                listPics.add(item.getUrl());
            }
            if (mPicAdapter == null) {
                mPicAdapter = new CommentPicListAdapter(mContext, listPics);
                img_grid.setAdapter(mPicAdapter);
            } else {
                mPicAdapter.notifyDataSetChanged();
            }
        } else {
            img_grid.setVisibility(View.GONE);
        }
        tvName.setText(model.getUsername());
        // isDeleted == 1 means deleted: the text becomes a grey placeholder and layoutReply is
        // hidden, so nobody can reply to a deleted comment.
        if (model.getIsDeleted() == 1) {
            tvContent.setText(getString(R.string.comment_is_delete), BufferType.NORMAL);
            tvContent.setBackgroundResource(R.color.tw_light_more_gray);
            tvContent.setTextColor(getResources().getColorStateList(R.color.tw_dark_gray));
            layoutReply.setVisibility(View.GONE);
        } else {
            layoutReply.setVisibility(View.VISIBLE);
            tvContent.setText(model.getContent(), BufferType.NORMAL);
            // The expand link starts visible with the text cut to 6 lines. The posted check runs
            // after layout and keeps the link only when the text needs more than 6 lines, for
            // example 9 lines keeps it and 4 lines hides it.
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

            // Expanding is one-way: the limit goes to Integer.MAX_VALUE, the link hides, and no
            // control collapses the text again.
            tvShowAllContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvShowAllContent.setVisibility(View.GONE);
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                    tvContent.requestLayout();
                }
            });
        }

        // dtstamp holds epoch milliseconds as a string. Long.parseLong throws
        // NumberFormatException on anything non-numeric, and a null stamp leaves the time text
        // unchanged.
        if (model.getDtstamp() != null) {
            tvTime.setText(TimeUtils.genTimeList(Long.parseLong(model.getDtstamp()), System.currentTimeMillis()));
        }


        // A missing reply list becomes an empty list, so the size checks, the adapter and the send
        // and delete callbacks can add or remove replies without null checks.
        if (model.getReplies() == null) {
            model.setReplies(new ArrayList<ReplieModel>());
        }
        if (model.getReplies().size() > 0) {
            listReply.setVisibility(View.VISIBLE);
        } else {
            listReply.setVisibility(View.GONE);
        }
        // The adapter gets the same list instance, so later add and remove calls on
        // model.getReplies() show up after notifyDataSetChanged. It also gets this activity's
        // handler, whose cases read a ReplieModel from msg.obj and a list position from msg.arg2.
        replyCommentAdapter = new ReplyCommentAdapter(mContext, model.getReplies(), model.getId(), handler, 0,model,"task");
        listReply.setAdapter(replyCommentAdapter);

        initReply();
    }

    /**
     * Shows the single reply that groupAtModel points to. It scans for a matching id, and when
     * several match the last one is used. With no match, the reply area turns into a grey deleted
     * placeholder with the name, time and avatar hidden.
     */
    private void initReply() {// 回复

        if (model.getReplies().size() > 0) {
            for (ReplieModel item : model.getReplies()) {
                if (item.getId().equals(groupAtModel.getReplyId())) {
                    replieModel = item;
                }
            }
        }
        if (replieModel != null) {
            SpannableString spannable;

            // A non-null target means the reply answered another reply. The text is then the reply
            // prefix, the receiver name, ": " and the content, with the receiver part opening that
            // profile (index 2). A plain reply gets only a span over the whole text with index 3,
            // which opens nothing.
            if (replieModel.getTarget() != null) {

                spannable = new SpannableString(mContext.getResources().getString(R.string.reply) + replieModel.getReceiverName() + ": " + replieModel.getContent());

                MyClick receiverClick = new MyClick(mContext, tvReply, replieModel, 2);
                MyClick contentClick = new MyClick(mContext, tvReply, replieModel, 3);

                initReplyCommentColor(spannable, receiverClick, contentClick, replieModel);
            } else {

                spannable = new SpannableString(replieModel.getContent());

                MyClick contentClick = new MyClick(mContext, tvReply, replieModel, 3);
                initReplyColor(spannable, contentClick, replieModel);
            }

            tvReply.setMovementMethod(LinkMovementClickMethod.getInstance());
            tvReply.setText(spannable);

            // Same expand pattern as the comment text: link visible and 6 lines at first, then
            // hidden after layout when the text fits.
            tvShowAll.setVisibility(View.VISIBLE);
            tvReply.setMaxLines(6);

            tvReply.post(new Runnable() {
                @Override
                public void run() {
                    if (tvReply.getLineCount() > 6) {
                        tvShowAll.setVisibility(View.VISIBLE);
                        tvReply.setMaxLines(6);
                    } else {
                        tvShowAll.setVisibility(View.GONE);
                    }
                }
            });

            tvShowAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvShowAll.setVisibility(View.GONE);
                    tvReply.setMaxLines(Integer.MAX_VALUE);
                    tvReply.requestLayout();
                }
            });

            tvReplyName.setText(replieModel.getSenderName());

            // The reply time is filled only when the stamp is non-empty, and it is parsed as epoch
            // milliseconds like the comment stamp.
            if (!TextUtils.isEmpty(replieModel.getDtstamp())) {
                tvReplyTime.setText(TimeUtils.genTimeList(Long.parseLong(replieModel.getDtstamp()), System.currentTimeMillis()));
            }

            // Unlike the comment avatar, the sender avatar loads without an empty-URL check.
            ImageLoader.getInstance().displayImage(replieModel.getSenderAvatar(), ivReplyHeadImage, options, imageLoadListener);
        } else {
            tvReply.setBackgroundResource(R.color.tw_light_more_gray);
            tvReply.setText(getString(R.string.back_is_delete));
            tvReplyName.setVisibility(View.GONE);
            tvReplyTime.setVisibility(View.GONE);
            ivReplyHeadImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a task comment by commentId and taskId. A payload that passes checkError gives the
     * comment under "content", which is parsed and shown through init, and the header icon, sender
     * and title are read from the payload's top level. optString returns "" for absent keys, so
     * missing header fields show as empty text.
     */
    private void getTaskComment() {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/get-comment-by-id.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("commentId", groupAtModel.getCommentId());
            params.put("taskId", groupAtModel.getTaskId());
            XHttpClient.get(url, params, new XHttpHandler(this, true, mContext.getString(R.string.load_ing), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    // The extra arguments to checkError include a fixed error code string; what
                    // they change is decided inside XHttpHelper.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, true, "must-300016");
                    if (payload != null) {
                        JSONObject content = payload.optJSONObject("content");
                        if (content != null) {
                            model = new Gson().fromJson(content.toString(), SquareCommentsModel.class);
                            if (model != null) {
                                init();
                            }
                        }

                        String icon = payload.optString("icon");
                        String sender = payload.optString("sender");
                        String title = payload.optString("title");
                        if (!StringUtils.isEmpty(icon))
                            ImageLoader.getInstance().displayImage(icon, ivSquareImage, options, imageLoadListener);

                        tvSquareName.setText(sender);
                        tvSquareTitle.setText(title);
                    }
                }
            });
        }
    }

    /**
     * Same flow as getTaskComment but keyed by squareId. The header comes from a nested "square"
     * object parsed into squareCommentModel, and the layoutSquare click later reads that model.
     */
    private void getSquareComment() {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/get-comment-by-id.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("commentId", groupAtModel.getCommentId());
            params.put("squareId", groupAtModel.getSquareId());
            XHttpClient.get(url, params, new XHttpHandler(this, true, mContext.getString(R.string.load_ing), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, true, "must-300016");
                    if (payload != null) {
                        JSONObject jsonObject = payload.optJSONObject("content");
                        if (jsonObject != null) {
                            model = new Gson().fromJson(jsonObject.toString(), SquareCommentsModel.class);
                            if (model != null) {
                                init();
                            }
                        }
                        JSONObject squareObject = payload.optJSONObject("square");
                        if (squareObject != null) {
                            squareCommentModel = new Gson().fromJson(squareObject.toString(), SquareCommentModel.class);

                            if (!StringUtils.isEmpty(squareCommentModel.getIcon()))
                                ImageLoader.getInstance().displayImage(squareCommentModel.getIcon(), ivSquareImage, options, imageLoadListener);
                            tvSquareName.setText(squareCommentModel.getFromWho());
                            tvSquareTitle.setText(squareCommentModel.getTitle());
                        }
                    }
                }
            });
        }
    }

    /**
     * The group the comment belongs to; it may stay null, or be filled later by the asynchronous
     * callback in getGroupModel.
     */
    private GroupModel groupModel;


    /**
     * Resolves the group from MemberGroupCache. On a cache miss it asks HttpDataHelper to fetch
     * it, and the callback reads the cache again whatever the boolean says, so groupModel stays
     * null if the fetch did not store it. The local model shadows the comment field.
     */
    private void getGroupModel(final String id) {

        GroupModel model = MemberGroupCache.getIntance().getGroup(id);

        if (model == null) {
            HttpDataHelper.httpGetGroupsByIdUpdateDates(true, new HttpDataHelper.HttpGetDataBooleanListener() {

                @Override
                public void getData(boolean get) {
                    groupModel = MemberGroupCache.getIntance().getGroup(id);
                }
            }, false, mContext, mUserId, id + "=0");
        } else {
            groupModel = model;
        }

    }


    /**
     * Posts a task reply built from the draft fields. cmnId and rId are set only by the
     * layoutReply click or a REPLY_COMMENT_REPLY message, so a send before either passes null for
     * them. On success the input is cleared, the bar is hidden and a locally built reply is added
     * to the list.
     */
    private void sendTaskReply(final String contents) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";

            url = URLList.getFullUrl("/rest/task/reply.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("senderId", mLoginModel.getId());
            params.put("taskId", groupAtModel.getTaskId());
            params.put("cmntId", cmnId);
            params.put("rId", rId);
            params.put("content", contents);
            // target is sent only when answering another reply; leaving it out makes the reply go
            // to the comment.
            if (target != null) {
                params.put("target", target);
            }
            XHttpClient.post(url, params, true, true, new XHttpHandler(this, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        String id = payload.optString("id");
                        LogUtils.d("cq", id);
                        etSend.setText("");
                        hidenKeyborad();

                        // The server returns only the new id, so the reply row is rebuilt from the
                        // draft fields and the login model. Its stamp uses the same
                        // millisecond-string format that init and initReply parse.
                        ReplieModel rModle = new ReplieModel();
                        rModle.setCmntId(cmnId);
                        rModle.setContent(contents);
                        rModle.setId(id);
                        rModle.setReceiverId(rId);
                        rModle.setReceiverName(replyName);
                        rModle.setSenderId(mLoginModel.getId());
                        rModle.setSenderName(mLoginModel.getName());
                        rModle.setTarget(target);
                        rModle.setDtstamp(System.currentTimeMillis() + "");

                        model.getReplies().add(rModle);
                        replyCommentAdapter.notifyDataSetChanged();
                        // Only target is reset. replyName, cmnId, rId and the hint keep their
                        // values, so the next send without a new choice goes to the same comment
                        // author.
                        target = null;
                        if (model.getReplies().size() > 0) {
                            listReply.setVisibility(View.VISIBLE);
                        } else {
                            listReply.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }


    /**
     * Square version of sendTaskReply. It uses the group-share endpoint when groupAtModel is
     * non-null and the plain square endpoint otherwise, and it sends squareId without a senderId
     * field.
     */
    private void sendSquareReply(final String contents) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";

            if (groupAtModel != null) {
                url = URLList.getFullUrl("/rest/group/share/reply.json");
            } else {
                url = URLList.getFullUrl("/rest/square/reply.json");
            }

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("squareId", groupAtModel.getSquareId());
            params.put("cmntId", cmnId);
            params.put("rId", rId);
            params.put("content", contents);
            if (target != null) {
                params.put("target", target);
            }
            XHttpClient.post(url, params, true, true, new XHttpHandler(this, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        String id = payload.optString("id");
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
                        rModle.setDtstamp(System.currentTimeMillis() + "");

                        model.getReplies().add(rModle);
                        replyCommentAdapter.notifyDataSetChanged();
                        target = null;
                        if (model.getReplies().size() > 0) {
                            listReply.setVisibility(View.VISIBLE);
                        } else {
                            listReply.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Deletes a task reply by id after the dialog is confirmed. position is the reply's index in
     * model.getReplies(), and it must still point at the same reply when the response arrives,
     * because the local list is trimmed by index, not by id.
     */
    private void deleteTaskComentReply(final String replyId, final int position) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/delete-reply.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("taskId", groupAtModel.getTaskId());
            params.put("replyId", replyId);

            XHttpClient.post(url, params, true, false, new XHttpHandler(this, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        model.getReplies().remove(position);

                        replyCommentAdapter.notifyDataSetChanged();
                        target = null;
                        if (model.getReplies().size() > 0) {
                            listReply.setVisibility(View.VISIBLE);
                        } else {
                            listReply.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Square version of deleteTaskComentReply, with the same endpoint choice on groupAtModel as
     * sendSquareReply.
     */
    private void deleteSquareComentReply(final String replyId, final int position) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";

            if (groupAtModel != null) {
                url = URLList.getFullUrl("/rest/group/share/delete-reply.json");
            } else {
                url = URLList.getFullUrl("/rest/square/delete-reply.json");
            }

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("squareId", groupAtModel.getSquareId());
            params.put("replyId", replyId);

            XHttpClient.post(url, params, true, false, new XHttpHandler(this, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        model.getReplies().remove(position);

                        replyCommentAdapter.notifyDataSetChanged();
                        target = null;
                        if (model.getReplies().size() > 0) {
                            listReply.setVisibility(View.VISIBLE);
                        } else {
                            listReply.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivReplyHeadImage:
                if (replieModel != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", replieModel.getSenderId());
                    mContext.startActivity(intent);
                }
                break;

            case R.id.tvReplyName:
                if (replieModel != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", replieModel.getSenderId());
                    mContext.startActivity(intent);
                }
                break;

            // The header area becomes visible only in init. A task opens TaskDetailActivity with
            // come_from 1 when the group is known. A square post picks its screen by theme type,
            // and an unknown theme type gets the article screen. Nothing happens for a square
            // until squareCommentModel has arrived.
            case R.id.layoutSquare:

                if (getType() == TYPE_TASK) {

                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("id", groupAtModel.getTaskId());
                    if (groupModel != null) {
                        intent.putExtra("group", groupModel);
                        intent.putExtra("come_from", 1);
                    }
                    startActivity(intent);
                } else if (getType() == TYPE_SQUARE) {
                    if (squareCommentModel != null) {
                        Intent it = null;
						/* 活动类型 */
                        if ("ACTIVITY".equals(squareCommentModel.getThemeType()))//活动
                        {
                            it = new Intent(mContext, SquareDetailActivity.class);
						/* 文章类型 */
                        } else if ("ARTICLE".equals(squareCommentModel.getThemeType()))//文章
                        {
                            // For article screens, FindConstant's static fields FROM_WHERE and
                            // IS_ANNOUNCEMENT are set before launching; they are global state
                            // shared with other screens.
                            FindConstant.FROM_WHERE = 3;
                            FindConstant.IS_ANNOUNCEMENT = false;
                            it = new Intent(mContext, SquareDetailArticleActivity.class);
						/* 调查类型 */
                        } else if ("SURVEY".equals(squareCommentModel.getThemeType()))
                        {
                            it = new Intent(mContext, VoteDisplayDetailActivity.class);
						/* 默认进入文章 */
                        } else {
                            FindConstant.FROM_WHERE = 3;
                            FindConstant.IS_ANNOUNCEMENT = false;
                            it = new Intent(mContext, SquareDetailArticleActivity.class);
                        }
                        if (it != null) {
                            it.putExtra("category", squareCommentModel.getCategory());
                            it.putExtra("squareId", squareCommentModel.getId());
                            it.putExtra("type", squareCommentModel.getThemeType());
                            if (groupModel != null) {
                                it.putExtra("group", groupModel);
                            }
                        }
                        startActivity(it);
                    }
                }

                break;

            case R.id.ivHeadImage:
                if (model != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getUserId());
                    mContext.startActivity(intent);
                }

                break;

            // Starts a reply to the comment itself. target is cleared, and the receiver becomes
            // the comment author through cmnId and rId.
            case R.id.layoutReply:

                target = null;// 回复评论
                layoutPraiseComment.setVisibility(View.GONE);

                replyName = model.getUsername();
                cmnId = model.getId();
                rId = model.getUserId();


                etSend.setHint(getResources().getString(R.string.reply));
                showKeyboard();

                break;

            // Fast double taps are ignored. Text that is empty or only whitespace shows a toast
            // instead of sending, for example "   " is rejected. Anything that is not TYPE_SQUARE
            // goes to the task endpoint.
            case R.id.tvSend:

                if (!Utils.isFastDoubleClick()) {

                    String contents = etSend.getText().toString();

                    if (contents != null && (contents.length() > 0) && !"".equals(contents.trim())) {

                        if (getType() == TYPE_SQUARE) {
                            sendSquareReply(contents);
                        } else {
                            sendTaskReply(contents);
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.empty_comment_content), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    /**
     * Asks for confirmation before deleting. Confirm dispatches by getType in the same way as
     * sending, and Cancel runs an empty listener.
     */
    private void showDeleteComentReplyDialog(final String replyId, final int position) {

        DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.delete_reply_comment), null, mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (getType() == TYPE_SQUARE) {
                    deleteSquareComentReply(replyId, position);
                } else {
                    deleteTaskComentReply(replyId, position);
                }

            }
        }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {

        // The send bar is made visible before requesting focus and the forced soft input, so the
        // keyboard opens over a visible field.
        layoutSendMsg.setVisibility(View.VISIBLE);

        etSend.requestFocus();
        InputMethodManager imm = (InputMethodManager) etSend.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSend, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the send bar and closes the soft keyboard. It only asks the input method manager to
     * close the keyboard when the manager reports itself active.
     */
    private void hidenKeyborad() {

        layoutSendMsg.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) etSend.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSend.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Refreshes the type on groupAtModel through analyzeType on every call and maps 1 to
     * TYPE_TASK. Any other value, or a missing groupAtModel, gives TYPE_SQUARE.
     */
    private int getType() {

        int type = TYPE_SQUARE;
        if (groupAtModel != null) {
            groupAtModel.analyzeType();

            if (groupAtModel.getType() == 1) {
                type = TYPE_TASK;
            } else if (groupAtModel.getType() == 2) {
                type = TYPE_SQUARE;
            }
        }

        return type;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        ArrayList<String> bigUrls = new ArrayList<String>();
        for (String string : listPics) {
            if (StringUtils.isStartWithHttp(string)) {
                bigUrls.add(StringUtils.getFormatUrl(string));
            } else if (string.startsWith("file://")) {
                bigUrls.add(string);
            } else {
                bigUrls.add("file://" + string);
            }
        }

        Intent intent = ConstantParams.getBigImageListIntent(mContext, bigUrls, listPics, 255, 255, position);
        mContext.startActivity(intent);
    }

    /**
     * Shared by layoutTouch and listReply. Returning false leaves the touch unconsumed while it
     * closes an open send bar.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (layoutSendMsg.getVisibility() == View.VISIBLE) {
                hidenKeyborad();
            }
            return false;
        }
    };

    /**
     * Only a finished load acts: the bitmap is replaced by ImageUtils.getTWMiddleDrawable of it.
     * Each view loaded with this listener in this activity is an ImageView, which the cast
     * requires.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    // 颜色
    private void initReplyColor(SpannableString spannable, MyClick contentClick, ReplieModel model) {

        spannable.setSpan(contentClick, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    // 颜色
    private void initReplyCommentColor(SpannableString spannable, MyClick receiverClick, MyClick contentClick, ReplieModel model) {


        // The fixed offset 2 is the length the reply prefix is taken to have. The receiver range
        // runs from 2 to 2 + name length + 1, covering the name and its colon, so "Ann" gives
        // [2,6). The content span covers the whole text and overlaps the receiver span.
        spannable.setSpan(receiverClick, 2, 2 + model.getReceiverName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(contentClick, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_reply)), 2, 2 + model.getReceiverName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), 2 + model.getReceiverName().length() + 1, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * msg.what codes that handler switches on.
     */
    private final int REPLY_COMMENT_REPLY = 6;

    private final int DELETE_OWN_REPLY_COMMENT = 60;

    private final int REPLY_COMMENT_REPLY_MODEL = 61;

    /**
     * Created with the activity on the main thread, so its cases can touch views directly.
     * REPLY_COMMENT_REPLY fills the draft so the next send answers that reply.
     * DELETE_OWN_REPLY_COMMENT opens the delete dialog for the reply id at position arg2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case REPLY_COMMENT_REPLY:
                    ReplieModel rModel = (ReplieModel) msg.obj;

                    // Replying to a reply: the receiver is that reply's sender, the comment id
                    // comes from the reply, and target is the reply's own id.
                    replyName = rModel.getSenderName();

                    cmnId = rModel.getCmntId();

                    rId = rModel.getSenderId();
                    target = rModel.getId();

                    etSend.setHint(getResources().getString(R.string.reply) + replyName);

                    showKeyboard();

                    break;

                case DELETE_OWN_REPLY_COMMENT:

                    ReplieModel model = (ReplieModel) msg.obj;

                    showDeleteComentReplyDialog(model.getId(), msg.arg2);

                    hidenKeyborad();

                    break;
            }

        }

    };

    /**
     * A clickable span over reply text. index 1 opens the sender's profile, index 2 opens the
     * receiver's profile, and any other index, such as the 3 used for content, only records the
     * text view. updateDrawState draws red text with no underline.
     */
    class MyClick extends ClickableSpan {

        private final ReplieModel model;

        private final int index;

        private final Context mContext;

        private final TextView textView;

        public MyClick(Context context, TextView textView, ReplieModel model, int index) {
            this.mContext = context;
            this.model = model;
            this.index = index;
            this.textView = textView;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            // The tapped TextView goes into FindConstant.replyTextView on every click, whatever
            // the index.
            FindConstant.replyTextView = textView;

            switch (index) {

                case 1:
                    Intent intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getSenderId());
                    mContext.startActivity(intent);

                    // After a profile screen opens, the text view is made non-clickable.
                    textView.setClickable(false);
                    break;
                case 2:

                    intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getReceiverId());
                    mContext.startActivity(intent);

                    textView.setClickable(false);
                    break;
            }

        }

    }

}
