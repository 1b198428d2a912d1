/*
 * Shows the comments of a square post in a RecyclerView, one row per SquareCommentsModel, with
 * pictures, file attachments, nested replies, a praise count and a delete action. setItemData
 * fills each row and wires its clicks. Taps either start other activities, post a REPLY_COMMENT
 * message to the owner's Handler, or send praise and delete requests. Request URLs are chosen from
 * FindConstant.FROM_WHERE and then commentTag. Successful responses change the shared listModel in
 * place and refresh the whole list, so setSquareId, setCommentTag and setCompany must be called
 * before any request is sent.
 */
package com.quadania.tw.adapter;

import android.app.Dialog;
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
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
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
 * 广场详情的评论列表
 */
public class SquareCommentNewAdapter extends RecyclerView.Adapter{
    /**
     * Created once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions options;// 设置DisplayImageOption类用于设置图片下载显示的选项
    private final Context mContext;
    /**
     * The caller's list, kept by reference; the delete and praise callbacks change its entries
     * directly.
     */
    private final ArrayList<SquareCommentsModel> listModel;
    /**
     * Receives REPLY_COMMENT messages from sendReplyEvent and is also passed on to every
     * ReplyCommentAdapter.
     */
    private final Handler handler;
    /**
     * Read once at construction; its id decides which rows show the delete action and is sent as
     * userId with each request.
     */
    private final LoginModel mLoginModel;
    private ListView listView;
    /**
     * Overwritten on each bind that has replies, so it only ever holds the adapter of the row
     * bound most recently.
     */
    private ReplyCommentAdapter adapter;
    private boolean isPraise;
    /**
     * Ids of comments whose praise request succeeded here. The praise click is ignored for an id
     * in this list, and the success callback never counts an id twice.
     */
    private final List<String> listPraised = new ArrayList<>();
    /**
     * Compared with "COMPANY" in addCommentPraise to decide whether companyId is sent.
     */
    private String category;
    private String companyId;
    private AttachAdapter otherMediaAdapter;
    private String squareId;
    private CommentPicListAdapter mPicAdapter;
    private String commentTag;  //任务模块
    /**
     * Value of Message.what in sendReplyEvent, so the owning Handler can tell reply requests from
     * other messages.
     */
    public final int REPLY_COMMENT = 5;

    public String getSquareId() {
        return squareId;
    }

    public SquareCommentNewAdapter(Context context, ArrayList<SquareCommentsModel> listModel,
                                   Handler handler) {
        mContext = context;
        this.listModel = listModel;
        this.handler = handler;
        mLayoutInflater = LayoutInflater.from(context);
        // One options object shared by every avatar load; the default logo covers both the loading
        // state and an empty URI, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
    }

    public void setSquareId(String stId) {
        this.squareId = stId;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public String getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    public void setCompany(String category, String companyId) {
        this.category = category;
        this.companyId = companyId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so the viewType is ignored and every holder is this class's
        // ViewHolder.
        return new SquareCommentNewAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.list_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder never returns any other holder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        setItemData(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return listModel==null?0:listModel.size();
    }

    /**
     * Looks up every row view once per inflated layout, so binding a recycled row does no
     * findViewById calls.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvName; // 名字
        ImageView ivAvatar; // 圆型图片
        CustomTextView tvContent; // 标签内容
        MyEditListView attachListView; // 附件
        TextView tvTime; // 时间
        TextView tvDelete; // 删除
        ExpandableHeightGridView img_grid;
        LinearLayout layoutReply; // 快捷回复
        LinearLayout layoutZan; // 赞
        ImageView ivReply; // 回复图标
        ImageView ivZan; // 赞的图标
        TextView tvReply; // 回复数
        TextView tvZan; // 赞数
        CustomListView listReply; // 回复列表
        TextView tvStoreyName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivHeadImage);
            tvContent = (CustomTextView) itemView
                    .findViewById(R.id.tvContent);
            attachListView = (MyEditListView) itemView.findViewById(R.id.lvOtherMedia);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
            img_grid = (ExpandableHeightGridView) itemView.findViewById(R.id.img_grid);
            layoutReply = (LinearLayout) itemView.findViewById(R.id.layoutReply);
            layoutZan = (LinearLayout) itemView.findViewById(R.id.layoutZan);
            ivReply = (ImageView) itemView.findViewById(R.id.ivReply);
            ivZan = (ImageView) itemView.findViewById(R.id.ivZan);
            tvReply = (TextView) itemView.findViewById(R.id.tvReply);
            tvZan = (TextView) itemView.findViewById(R.id.tvZan);
            listReply = (CustomListView) itemView.findViewById(R.id.listReply);
            tvStoreyName = (TextView) itemView.findViewById(R.id.tvStoreyName);
            //选择链接
            tvContent.setSelfLinkMask(Linkify.ALL);
            // Set once per holder, so link and @-mention highlighting in the tw_cyan colour stays
            // on when the holder is reused for another comment.
            tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext.getResources().getColor(R.color.tw_cyan)));
        }
    }

    /**
     * Each branch below sets visibility both ways, because recycled holders still carry the state
     * of the comment they showed before.
     */
    private void setItemData(ViewHolder viewHolder, final int position) {
        // 按照编号设置数据
        final SquareCommentsModel model = listModel.get(position);
        if (model != null) {
            final ArrayList<String> listPics = model.getPicUrls();
            // A new CommentPicListAdapter is built on every bind; with no pictures the grid is
            // hidden and keeps its old adapter unseen.
            if (listPics != null && listPics.size() > 0) {
                viewHolder.img_grid.setVisibility(View.VISIBLE);
                mPicAdapter = new CommentPicListAdapter(mContext, listPics);
                viewHolder.img_grid.setAdapter(mPicAdapter);
                viewHolder.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The lambda's position is the tapped picture, not the row. Thumbnail URLs
                        // are built alongside the full URLs so the viewer gets both lists in the
                        // same order, opening at the tapped index.
                        ArrayList<String> smallPics= new ArrayList<>();
                        for (String url : listPics) {
                            smallPics.add(ImageUtils.squaresUrl(mContext, url));
                        }
                        Intent intent = ConstantParams.getBigImageListIntent(mContext, listPics, smallPics, 255, 255, position);
                        mContext.startActivity(intent);
                    }
                });
            }else{
                viewHolder.img_grid.setVisibility(View.GONE);
            }
            viewHolder.tvName.setText(model.getUsername());
            viewHolder.tvStoreyName.setText(model.getStoreyName());
            if ((model.getContent() != null) && (!"".equals(model.getContent()))) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                // For a deleted comment the placeholder text is drawn grey on a grey background
                // with a small padding, and it cannot be replied to or deleted.
                if (model.getIsDeleted() == 1) {
                    viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                    viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_gray));
                    viewHolder.tvContent.setPadding(8, 1, 8, 1);
                    viewHolder.tvDelete.setVisibility(View.GONE);
                    viewHolder.layoutReply.setVisibility(View.GONE);
                } else {
                    viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
                    viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.tw_null));
                    viewHolder.tvContent.setPadding(0, 0, 0, 0);
                    viewHolder.layoutReply.setVisibility(View.VISIBLE);
                    // Only the author of a comment sees the delete action.
                    if (mLoginModel.getId().equals(model.getUserId())) {
                        viewHolder.tvDelete.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvDelete.setVisibility(View.GONE);
                    }
                }
                viewHolder.tvContent.setText(model.getContent(), BufferType.NORMAL);
            } else {
                viewHolder.tvContent.setVisibility(View.GONE);
            }
            if (model.getDtstamp() != null) {
                // The stamp is parsed as epoch milliseconds. A non-numeric value throws
                // NumberFormatException. A null stamp clears the time text.
                viewHolder.tvTime.setText(TimeUtils.genTimeList(Long.parseLong(model
                        .getDtstamp()), System.currentTimeMillis()));
            } else {
                viewHolder.tvTime.setText("");
            }
            // The null check is on the full avatar URL but the thumbnail URL is what gets loaded.
            // With an empty URL the default avatar is shown.
            if (!StringUtils.isEmpty(model.getUserAvatarUrl())) {
                ImageLoader.getInstance().displayImage(model.getThumbUserAvatarUrl(), viewHolder.ivAvatar,
                        options, imageLoadListener);
            } else {
                ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHolder.ivAvatar, options);
            }
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position and id are captured at bind time and passed through the confirm
                    // dialog to deleteComment.
                    showDeleteDialog(position, model.getId());
                }
            });
            viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar or the name opens the author's member page with the user
                    // id as the "id" extra.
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
            // A copy of the replies is handed to the reply adapter, so that adapter does not hold
            // the model's own list.
            List<ReplieModel> listReplyModel = new ArrayList<ReplieModel>();
            if ((model.getReplies() != null) && model.getReplies().size() > 0) {
                viewHolder.listReply.setVisibility(View.VISIBLE);
                viewHolder.tvReply.setText("" + model.getReplies().size());
                listReplyModel.addAll(model.getReplies());
            } else {
                viewHolder.listReply.setVisibility(View.GONE);
                viewHolder.tvReply.setText("0");
            }
            viewHolder.tvZan.setText("" + model.getPraiserCnt());
            // The reply list gets a new adapter only when there are replies; otherwise it was
            // hidden above.
            if ((listReplyModel != null) && listReplyModel.size() > 0) {
                adapter = new ReplyCommentAdapter(mContext, listReplyModel, model.getId(), handler, position, model,"");
                viewHolder.listReply.setAdapter(adapter);
            }
            viewHolder.layoutZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a comment already praised here send no request.
                    if (!listPraised.contains(model.getId())) {
                        addCommentPraise(position, model.getId(), model.getUserId());
                    }
                }
            });
            //快捷回复
            viewHolder.layoutReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply target offset is 10 + the parent RelativeLayout's y + the view's y
                    // + three view heights. For example y1 = 40, height 30 and y2 = 500 give 10 +
                    // 500 + 40 + 90 = 640, sent as msg.arg2.
                    float y1 = v.getY();
                    float heightV = v.getBottom()-v.getTop();
                    float y2 = ((RelativeLayout)v.getParent()).getY();
                    float dis = 10;
                    float addY = dis+y2+y1+3.f*heightV;
                    sendReplyEvent(model, position,(int)addY);
                }
            });
            // 以下是其他类型附件
            final List<AudioModel> otherMediaModels = classifyAttachment(model,
                    "OTHERS");
            // Only attachments whose media type is "OTHERS" (any case) are listed here; tapping
            // one opens the file preview with FROM_SQUARE as its source.
            if ((otherMediaModels != null) && otherMediaModels.size() > 0) {
                viewHolder.attachListView.setVisibility(View.VISIBLE);
                otherMediaAdapter = new AttachAdapter(mContext, otherMediaModels);
                viewHolder.attachListView.setAdapter(otherMediaAdapter);
                viewHolder.attachListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                AudioModel audioModel = otherMediaModels.get(position);
                                Intent fileIntent = new Intent();
                                fileIntent.setClass(mContext,
                                        CollectFilePreviewActivity.class);
                                fileIntent.putExtra("collect",
                                        CommonMethod.getCollectModel(audioModel));
                                fileIntent.putExtra("from",FindConstant.FROM_SQUARE);
                                mContext.startActivity(fileIntent);
                            }
                        });
            } else {
                viewHolder.attachListView.setVisibility(View.GONE);
            }
            // Runs after every earlier visibility decision, so a deleted comment always ends with
            // its delete action, reply button, pictures, attachments and replies hidden, including
            // when its content is empty.
            if (model.getIsDeleted() == 1) {
                viewHolder.tvDelete.setVisibility(View.GONE);
                viewHolder.layoutReply.setVisibility(View.GONE);
                viewHolder.img_grid.setVisibility(View.GONE);
                viewHolder.attachListView.setVisibility(View.GONE);
                viewHolder.listReply.setVisibility(View.GONE);
            } else {
                viewHolder.layoutReply.setVisibility(View.VISIBLE);
                if (mLoginModel.getId().equals(model.getUserId())) {
                    viewHolder.tvDelete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvDelete.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * 筛选附件
     */
    private List<AudioModel> classifyAttachment(
            SquareCommentsModel collectionModel, String type) {
        List<AudioModel> listData = new ArrayList<AudioModel>();
        if (collectionModel == null || collectionModel.getPics() == null)
            return listData;

        if (type.equalsIgnoreCase("IMAGE")) {
            for (AudioModel tempModel : collectionModel.getPics()) {
                if (type.equalsIgnoreCase(tempModel.getMediaType())) {
                    listData.add(tempModel);
                }
            }

        } else if (type.equalsIgnoreCase("OTHERS")) {
            for (AudioModel tempModel : collectionModel.getPics()) {
                if (type.equalsIgnoreCase(tempModel.getMediaType())) {
                    listData.add(tempModel);
                }
            }
        }

        return listData;
    }
    /**
     * Hands the reply request to the owning Handler as a Message: what = REPLY_COMMENT, obj = the
     * comment model, arg1 = its row position, arg2 = the vertical offset worked out in the reply
     * click.
     */
    private void sendReplyEvent(SquareCommentsModel model, int position, int y) {
        Message msg = new Message();
        msg.what = REPLY_COMMENT;
        //回复内容
        msg.obj = model;
        //在列表中的编号位置
        msg.arg1 = position;
        //纵向位置
        msg.arg2 = y;
        handler.sendMessage(msg);
    }
    /**
     * Asks for confirmation first; only the confirm button calls deleteComment, and cancel just
     * closes the dialog.
     */
    private void showDeleteDialog(final int position, final String contentId) {
        final Dialog alertDialog = DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder),
                mContext.getResources().getString(R.string.comment_delete), mContext.getResources().getString(R.string.sure), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteComment(position, contentId);
                            }
                        }, mContext.getResources().getString(R.string.cancel), null);
        alertDialog.show();
    }
    /**
     * Does nothing when XHttpHelper.checkHttp fails. The endpoint follows FROM_WHERE first (2
     * announcement, 3 share) and then commentTag "task"; anything else uses the square endpoint.
     * Every request carries id, commentId and userId, and the task endpoint also gets taskId and
     * replyId.
     */
    public void deleteComment( final int position, String contentId) {
        LogUtils.i("deleteComment===" + squareId);
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url;
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/del-self-comment.json");
            } else if (FindConstant.FROM_WHERE == 3){
                url = URLList.getFullUrl("/rest/group/share/del-self-comment.json");
            }else if ("task".equals(commentTag)){
                url = URLList.getFullUrl("/rest/task/del-self-comment.json");
                params.put("taskId", squareId);
                params.put("replyId", contentId);
            }else{
                url = URLList.getFullUrl("/rest/square/del-self-comment.json");
            }
            params.put("id", squareId);
            params.put("commentId", contentId);
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating)
                    , true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject response = XHttpHelper.checkError(mContext,
                            responseBody);
                    // On a response that passes checkError, the entry at the position captured
                    // when the row was bound is marked deleted and its text replaced, so it stays
                    // in the list and the next bind shows it in the deleted style.
                    if (response != null) {
                        listModel.get(position).setIsDeleted(1);
                        listModel.get(position).setContent("该评论已删除");
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
    /**
     * Linear search by comment id. It returns -1 for a null id or when no entry matches, and null
     * entries are skipped.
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
     * Chooses the endpoint in the same order as deleteComment (FROM_WHERE 2 or 3, then commentTag
     * "task", then square). It sends squareId, userId, cmntId and cmnUserId, plus taskId for tasks
     * and companyId only when category is "COMPANY".
     */
    private void addCommentPraise(final int position, final String contentId,final String cmnUserId) {
        LogUtils.i("addComentPraise===" + squareId);
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url;
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/cmnt-praise.json");
            } else if (FindConstant.FROM_WHERE == 3){
                url = URLList.getFullUrl("/rest/group/share/cmnt-praise.json");
            }else if ("task".equals(commentTag)){
                url = URLList.getFullUrl("/rest/task/cmnt-praise.json");
                params.put("taskId", squareId);
            }else{
                url = URLList.getFullUrl("/rest/square/cmnt-praise.json");
            }
            params.put("squareId", squareId);
            params.put("userId", mLoginModel.getId());
            params.put("cmntId", contentId);
            if ("COMPANY".equals(category)){
                params.put("companyId", companyId);
            }
            params.put("cmnUserId", cmnUserId);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating),
                    true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject response = XHttpHelper.checkError(mContext,
                            responseBody);
                    // The comment is looked up again by id, since the list may have changed
                    // while the request was pending.
                    final int index = indexOfComment(contentId);
                    if (response != null && index >= 0) {
                        SquareCommentsModel temp = listModel.get(index);
                        // The entry is removed, its count raised by one (for example 4 becomes 5)
                        // and put back at the same index, so the order of the list stays the same.
                        if (!listPraised.contains(temp.getId())) {
                            listPraised.add(temp.getId());
                            listModel.remove(index);
                            temp.setPraiserCnt(temp.getPraiserCnt() + 1);
                            listModel.add(index, temp);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
    /**
     * Used only for the thumbnail avatar load; on success it replaces the loaded bitmap with the
     * drawable from ImageUtils.getTWMiddleDrawable, and the other callbacks do nothing.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // do nothing here
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if ((bitmap != null) && (view != null)) {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(bitmap));
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}
