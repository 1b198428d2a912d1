/*
 * Binds a list of comments to rows of list_item_comment, each showing author, text, relative time,
 * a picture grid, other attachments, a reply sub-list and praise and reply counts. Taps on the
 * avatar, name, pictures or attachments open other activities directly. Reply taps and successful
 * deletes are passed to the caller through the Handler given to the constructor. A confirmed
 * delete and a praise each post to a server endpoint chosen from FindConstant.FROM_WHERE and
 * commentTag, so setSquareId, setCommentTag and setCompany should be called before rows are
 * tapped. The list given to the constructor is changed in place by delete and praise results.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomListView;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SquareCommentAdapter extends BaseAdapter {
    /**
     * The what codes this adapter sends to the caller's handler. DELETE_COMMENT carries the
     * removed index in arg1. REPLY_COMMENT carries the model in obj, the row index in arg1 and a y
     * offset in arg2.
     */
    public final int DELETE_COMMENT = 7;
    public final int ADD_COMMENT_PRAISE = 2;
    public final int CANCEL_COMMENT_PRAISE = 3;
    public final int REPLY_COMMENT = 5;

    private final int NEW_PIC_ADAPTER = 1;
    private final int NEW_REPLY_ADAPTER = 2;

    private final MyHandler myHandler;

    /**
     * Replaced on every bind of a row that has replies, so it only refers to the most recently
     * bound reply list.
     */
    private ReplyCommentAdapter adapter;

    private String squareId;

    private boolean isPraise;

    private final LoginModel mLoginModel;

    private CommentPicListAdapter mPicAdapter;

    private String category;

    private String companyId;

    private AttachAdapter otherMediaAdapter;

    private ListView listView;

    /**
     * Shared by all getView calls and reassigned on each one. The click listeners do not read it;
     * they use the captured model and position instead.
     */
    ViewHolder viewHolder = null;

    boolean isDelete = false;

    /**
     * The value "task" switches delete and praise to the task endpoints and adds taskId, but only
     * when FROM_WHERE is neither 2 nor 3.
     */
    private String commentTag;

    public String getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    /**
     * A category of exactly "COMPANY" makes addComentPraise send companyId as well.
     */
    public void setCompany(String category, String companyId) {
        this.category = category;
        this.companyId = companyId;
    }

    /** Assigned to list_item_comment. */
    static class ViewHolder {
        TextView tvName, tvContent, tvTime, tvDelete, tvZan, tvReply, tvStoreyName;
        ImageView ivAvatar, ivReply, ivZan;

        LinearLayout layoutReply, layoutZan;

        ExpandableHeightGridView img_grid;

        MyEditListView attachListView;

        CustomListView listReply;
    }

    /**
     * The caller's own list, kept as given. deleteComment removes from it and addComentPraise
     * replaces entries in it. getCount tolerates null, but getItem and getView index into it
     * directly.
     */
    private final ArrayList<SquareCommentsModel> listModel;

    private final LayoutInflater mLInflater;

    private final Context mContext;

    /**
     * Ids of comments praised successfully through this adapter. Entries are only added, never
     * removed, so each comment id is praised at most once per adapter.
     */
    private final List<String> listPraised = new ArrayList<String>();

    /**
     * Receives REPLY_COMMENT and DELETE_COMMENT, and is also handed to every ReplyCommentAdapter
     * built for a row's replies.
     */
    private final Handler handler;

    /**
     * The login model is read once here and kept in a final field. Image options show default_logo
     * while loading and for an empty URI, clear the view before loading, and cache both in memory
     * and on disk.
     */
    public SquareCommentAdapter(Context context, ArrayList<SquareCommentsModel> listModel, Handler handler,
            boolean isSkip) {
        this.mContext = context;
        this.listModel = listModel;
        this.handler = handler;

        mLInflater = LayoutInflater.from(context);

        myHandler = new MyHandler();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Standard view recycling: a new row is inflated only when none is offered, and the holder
        // travels with it as the view's tag. Every bind below must therefore set or hide each
        // view, or stale content from another row would remain.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.list_item_comment, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivHeadImage);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            viewHolder.img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.img_grid);

            viewHolder.attachListView = (MyEditListView) convertView.findViewById(R.id.lvOtherMedia);
            viewHolder.layoutReply = (LinearLayout) convertView.findViewById(R.id.layoutReply);
            viewHolder.layoutZan = (LinearLayout) convertView.findViewById(R.id.layoutZan);
            viewHolder.ivReply = (ImageView) convertView.findViewById(R.id.ivReply);
            viewHolder.ivZan = (ImageView) convertView.findViewById(R.id.ivZan);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tvZan);
            viewHolder.listReply = (CustomListView) convertView.findViewById(R.id.listReply);

            viewHolder.tvStoreyName = (TextView) convertView.findViewById(R.id.tvStoreyName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SquareCommentsModel model = listModel.get(position);

        if (model != null) {
            final ArrayList<String> listPics = model.getPicUrls();
            // A fresh CommentPicListAdapter is built on each bind because the grid may be recycled
            // from a different comment.
            if (listPics != null && listPics.size() > 0) {
                viewHolder.img_grid.setVisibility(View.VISIBLE);
                mPicAdapter = new CommentPicListAdapter(mContext, listPics);
                viewHolder.img_grid.setAdapter(mPicAdapter);
                viewHolder.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        ArrayList<String> bigUrls = new ArrayList<String>();
                        for (String string : listPics) {
                            if (string.startsWith("http://") || string.startsWith("https://")) {
                                bigUrls.add(PhotoUtils.getBigUrl(string));
                            } else if (string.startsWith("file://")) {
                                bigUrls.add(string);
                            } else {
                                bigUrls.add("file://" + string);
                            }
                        }
                        Intent intent = ConstantParams.getBigImageListIntent(mContext, bigUrls, listPics, 255, 255,
                                index);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.img_grid.setVisibility(View.GONE);
            }

            viewHolder.tvName.setText(model.getUsername());
            viewHolder.tvStoreyName.setText(model.getStoreyName());

            // Both null and empty content hide the text view, so the row closes up instead of
            // leaving a blank line.
            if (model.getContent() != null && !"".equals(model.getContent())) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(model.getContent());
            } else {
                viewHolder.tvContent.setVisibility(View.GONE);
            }

            viewHolder.tvZan.setText("" + model.getPraiserCnt());
            if (model.getDtstamp() != null) {
                // The timestamp is parsed as epoch milliseconds and shown relative to now. A
                // non-numeric value throws NumberFormatException. When it is null, the text is
                // cleared.
                viewHolder.tvTime.setText(TimeUtils.genTimeList(Long.parseLong(model.getDtstamp()),
                        System.currentTimeMillis()));
            } else {
                viewHolder.tvTime.setText("");
            }

            // The listener is attached only for a non-empty URL, so ImageUtils.getTWMiddleDrawable
            // is applied only to real loads. An empty URL just shows default_logo through
            // showImageForEmptyUri.
            if (!StringUtils.isEmpty(model.getUserAvatarUrl())) {
                ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHolder.ivAvatar, options,
                        imageLoadListener);
            } else {
                ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHolder.ivAvatar, options);
            }

            // The delete label is visible only when the comment's user id equals the logged-in
            // user's id. Its click listener is set either way, but it cannot be tapped while
            // hidden.
            if (mLoginModel.getId().equals(model.getUserId())) {
                viewHolder.tvDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDelete.setVisibility(View.GONE);
            }

            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a confirmation dialog; the request is only sent from its confirm
                    // button.
                    showDeleteDialog(position, model.getId());
                }
            });

            // The avatar and the name both open MemberDetailActivity, passing the comment author's
            // user id as "id".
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
                    intent.putExtra("id", model.getUserId());
                    mContext.startActivity(intent);
                }
            });

            // The reply count text is the number of replies, and "0" when the list is null or
            // empty. The replies are copied into a new list before being handed to the reply
            // adapter.
            List<ReplieModel> listReplyModel = new ArrayList<ReplieModel>();
            if (model.getReplies() != null && model.getReplies().size() > 0) {
                viewHolder.listReply.setVisibility(View.VISIBLE);
                viewHolder.tvReply.setText("" + model.getReplies().size());
                listReplyModel.addAll(model.getReplies());
            } else {
                viewHolder.listReply.setVisibility(View.GONE);
                viewHolder.tvReply.setText("0");
            }
            // When a row has no replies, no adapter is set; the recycled list keeps its old
            // adapter but stays hidden.
            if (listReplyModel != null && listReplyModel.size() > 0) {
                adapter = new ReplyCommentAdapter(mContext, listReplyModel, model.getId(), handler, position, model, "");
                viewHolder.listReply.setAdapter(adapter);
            }

            viewHolder.layoutZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A comment already in listPraised is ignored silently, with no request sent.
                    // There is no unpraise path in this adapter.
                    if (!listPraised.contains(model.getId())) {
                        addComentPraise(position, model.getId(), model.getUserId());
                    }

                }
            });

            viewHolder.layoutReply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The y sent with REPLY_COMMENT is 10 plus the parent layout's y, this view's
                    // y, and three times this view's height. For example, paY 200, y1 40 and
                    // height 30 give 10 + 200 + 40 + 90 = 340. The parent is cast to
                    // RelativeLayout, so another parent type in the layout would throw
                    // ClassCastException.
                    float y1 = v.getY();
                    // height of v
                    float vValue = v.getBottom() - v.getTop();
                    View paView = (RelativeLayout) v.getParent();
                    float paY = paView.getY();

                    sendReplyEvent(model, position, (int) (10 + paY + y1 + vValue * 3));
                }
            });

            // 其他类型附件
            final List<AudioModel> otherMediaModels = classifyAttachment(model, "OTHERS");
            // Only attachments whose media type matches "OTHERS", ignoring case, appear here. In
            // the click listener the inner position is the attachment index and shadows the row
            // position.
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                viewHolder.attachListView.setVisibility(View.VISIBLE);
                otherMediaAdapter = new AttachAdapter(mContext, otherMediaModels);
                viewHolder.attachListView.setAdapter(otherMediaAdapter);
                viewHolder.attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AudioModel audioModel = otherMediaModels.get(position);
                        Intent fileIntent = new Intent();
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

        return convertView;
    }

    /**
     * 根据类型分类附件
     */
    private List<AudioModel> classifyAttachment(SquareCommentsModel model, String type) {
        // Always returns a list, empty when the model or its attachment list is null. Only "IMAGE"
        // and "OTHERS" are recognised; any other type yields an empty list. A null media type
        // never matches, since equalsIgnoreCase returns false for null.
        List<AudioModel> listData = new ArrayList<AudioModel>();
        if (model != null && model.getPics() != null) {
            if (type.equalsIgnoreCase("IMAGE")) {
                for (AudioModel tempModel : model.getPics()) {
                    if (type.equalsIgnoreCase(tempModel.getMediaType())) {
                        listData.add(tempModel);
                    }
                }
            } else if (type.equalsIgnoreCase("OTHERS")) {
                for (AudioModel tempModel : model.getPics()) {
                    if (type.equalsIgnoreCase(tempModel.getMediaType())) {
                        listData.add(tempModel);
                    }
                }
            }
        }
        return listData;
    }

    /**
     * Delivered to the caller's handler, not to MyHandler; the receiver gets the whole model plus
     * the row index and the computed y.
     */
    private void sendReplyEvent(SquareCommentsModel model, int position, int y) {
        android.os.Message msg = new android.os.Message();
        msg.what = REPLY_COMMENT;
        msg.obj = model;
        msg.arg1 = position;
        msg.arg2 = y;
        handler.sendMessage(msg);
    };

    private final DisplayImageOptions options;

    /**
     * Only a completed load changes the view, replacing the loaded bitmap with the drawable built
     * by ImageUtils.getTWMiddleDrawable. Start, failure and cancel leave the options' placeholder
     * behaviour in place.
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

    /**
     * The confirm button runs deleteComment with the captured index and comment id. Cancel has no
     * listener, so it only dismisses the dialog.
     */
    private void showDeleteDialog(final int position, final String contentId) {
        DialogUtils.createNormalDialog(mContext, 0,
                mContext.getResources().getString(R.string.comment_delete), null,
                mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(position, contentId);
                    }
                }, mContext.getResources().getString(R.string.cancel), null).show();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }

    }

    /**
     * Does nothing unless XHttpHelper.checkHttp passes. FROM_WHERE 2 selects the announcement
     * endpoint and 3 the group share endpoint. Otherwise the task endpoint, with taskId and
     * replyId added, is used when commentTag is "task", and the square endpoint in every other
     * case. id, commentId and userId are sent on every path.
     */
    public void deleteComment(final int position, final String contentId) {
        LogUtils.i("deleteComment===" + squareId);
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/del-self-comment.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/del-self-comment.json");
            } else {
                // 如果是任务发起评论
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
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);

                            // The item is removed only when checkError returns a payload; an error
                            // response leaves the list untouched.
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                // Removal uses the index captured when the row was bound, not the
                                // comment id. This method does not call notifyDataSetChanged, so
                                // the list view refreshes only if the handler's receiver does it
                                // after DELETE_COMMENT.
                                listModel.remove(position);
                                Message msg = new Message();
                                msg.arg1 = position;
                                msg.what = DELETE_COMMENT;
                                handler.sendMessage(msg);
                            }
                        }

                    });
        }
    }

    /**
     * Linear search returning the index of the first comment with this id. Null entries are
     * skipped, and a null id, or no match, gives -1.
     */
    private int indexOfComment(String id) {
        for (int i = 0; i < listModel.size(); i++) {
            SquareCommentsModel item = listModel.get(i);
            if (item != null && id != null && id.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The endpoint is chosen the same way as in deleteComment, with taskId added for task
     * comments. squareId, userId, cmntId and cmnUserId, the comment author's id, are always sent.
     * companyId is sent only for the COMPANY category.
     */
    private void addComentPraise(final int position, final String contentId, String cmnUserId) {
        LogUtils.i("addComentPraise===" + squareId);
        if (XHttpHelper.checkHttp(mContext)) {
            String url = null;
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/cmnt-praise.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/cmnt-praise.json");
            } else {
                // 如果是任务发起评论
                if ("task".equals(commentTag)) {
                    url = URLList.getFullUrl("/rest/task/cmnt-praise.json");
                    params.put("taskId", squareId);
                } else {
                    url = URLList.getFullUrl("/rest/square/cmnt-praise.json");
                }
            }

            params.put("squareId", squareId);
            params.put("userId", mLoginModel.getId());
            params.put("cmntId", contentId);
            if ("COMPANY".equals(category)) {
                params.put("companyId", companyId);
            }
            params.put("cmnUserId", cmnUserId);
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            final int index = indexOfComment(contentId);
                            if (payload != null && index >= 0) {
                                // The comment is looked up again by id on success, since the list
                                // may have changed while the request was pending.
                                SquareCommentsModel model = listModel.get(index);
                                // Checked again here because two requests for the same comment can
                                // both be sent before either succeeds. The first success records
                                // the id, and the later one changes nothing.
                                if (!listPraised.contains(model.getId())) {
                                    listPraised.add(model.getId());
                                    // The same model object is removed and reinserted at the same
                                    // index with its count raised by one, for example from 4 to 5.
                                    // notifyDataSetChanged then rebinds the rows, so tvZan shows
                                    // the new count.
                                    listModel.remove(index);
                                    model.setPraiserCnt(model.getPraiserCnt() + 1);
                                    listModel.add(index, model);
                                    notifyDataSetChanged();
                                }
                            }
                        }

                    });
        }
    }
}
