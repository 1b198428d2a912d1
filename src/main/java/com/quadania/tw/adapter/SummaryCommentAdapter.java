/*
 * RecyclerView adapter for the comments under a work summary. setItemData binds each comment's
 * author, floor label, text, time, avatar, image grid and other attachments, and shows the delete
 * control only on the signed-in user's comments that are not yet deleted. Deletion runs from the
 * delete control through a confirmation dialog (showDeleteDialog) to a server call
 * (deleteComment). On success, the comment is marked deleted in place and all rows are rebound, so
 * the deleted styling in setItemData takes over.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quadania.tw.model.summary.SummaryCommentModel;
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
 * 总结评论适配器
 *
 */
public class SummaryCommentAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, used as given. deleteComment changes its elements in place, so the caller
     * sees those changes.
     */
    private final ArrayList<SummaryCommentModel> listModel;
    private final LayoutInflater mLayoutInflater;
    /**
     * Read once in the constructor. Its id is compared with each comment's user id to decide
     * whether the delete control shows.
     */
    private final LoginModel mLoginModel;
    /**
     * Replaced with a new adapter on every bind that has images. It holds only the most recently
     * bound row's adapter.
     */
    private CommentPicListAdapter mPicAdapter;
    private final Context mContext;

    /**
     * Like mPicAdapter, this is overwritten on each bind and holds only the last row's attachment
     * adapter.
     */
    private AttachAdapter otherMediaAdapter;
    private String squareId;
    private boolean isPraise;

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

    /**
     * The default logo shows while an avatar loads and when the URI is empty. Resetting before
     * loading keeps a recycled avatar view from briefly showing the previous user's picture.
     * Results are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    public String getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    public SummaryCommentAdapter(Context context, ArrayList<SummaryCommentModel> listModel) {
        this.mContext = context;
        this.listModel = listModel;
        mLayoutInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, as RecyclerView attaches item views
        // itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.list_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        setItemData(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return listModel == null ? 0 : listModel.size();
    }

    private void setItemData(ViewHolder viewHolder, final int position) {
        // The position always comes from onBindViewHolder within getItemCount, so get does not run
        // past the end.
        final SummaryCommentModel model = listModel.get(position);

        if (model != null) {
            final List<AudioModel> otherMediaModels;
            final ArrayList<String> listPics = getPics(model);
            if (listPics != null && listPics.size() > 0) {
                viewHolder.img_grid.setVisibility(View.VISIBLE);
                mPicAdapter = new CommentPicListAdapter(mContext,
                        listPics);
                viewHolder.img_grid.setAdapter(mPicAdapter);

                // The inner position is the index of the tapped image within this comment, not the
                // comment's row.
                viewHolder.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Builds a thumbnail URL for each full image in the same order, so index i
                        // in both lists refers to the same picture.
                        ArrayList<String> smallPics = new ArrayList<>();
                        for (String s : listPics) {
                            smallPics.add(ImageUtils.squaresUrl(mContext, s));
                        }
                        Intent intent = ConstantParams.getBigImageListIntent(mContext, listPics, smallPics, 255, 255, position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.img_grid.setVisibility(View.GONE);
            }


            viewHolder.tvName.setText(model.getUsername());
            viewHolder.tvStoreyName.setText(model.getStoreyName());
            // Both branches below set color, background and padding, because a recycled holder may
            // carry the other state.
            if (model.getContent() != null && !"".equals(model.getContent())) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                if (model.getIsDeleted() == 1) {
                    viewHolder.tvContent
                            .setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                    viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(
                            R.color.tw_bg_gray));
                    // setPadding takes pixels, so deleted comments get a fixed 8-pixel side inset
                    // regardless of screen density.
                    viewHolder.tvContent.setPadding(8, 1, 8, 1);
                    viewHolder.tvDelete.setVisibility(View.GONE);
                } else {
                    viewHolder.tvContent
                            .setTextColor(mContext.getResources().getColor(R.color.tw_blacks));
                    viewHolder.tvContent.setBackgroundColor(mContext.getResources().getColor(
                            R.color.tw_null));
                    viewHolder.tvContent.setPadding(0, 0, 0, 0);
                    // The delete control is decided here and again at the end of setItemData. The
                    // later block is the one that covers comments with empty content.
                    if (mLoginModel.getId().equals(model.getUserId())) {
                        viewHolder.tvDelete.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvDelete.setVisibility(View.GONE);
                    }
                }
                viewHolder.tvContent.setText(model.getContent(), TextView.BufferType.NORMAL);
            } else {
                viewHolder.tvContent.setVisibility(View.GONE);
            }

            // A zero or negative timestamp clears the time text, so a recycled row does not
            // show the previous item's time.
            if (model.getDtstamp() > 0) {
                viewHolder.tvTime.setText(TimeUtils.genTimeList(
                        model.getDtstamp(), System.currentTimeMillis()));
            } else {
                viewHolder.tvTime.setText("");
            }

            // Whether a load starts depends on the full avatar URL, but the image loaded is the
            // thumbnail URL.
            if (!StringUtils.isEmpty(model.getUserAvatarUrl())) {
                ImageLoader.getInstance().displayImage(model.getThumbUserAvatarUrl(), viewHolder.ivAvatar, options,
                        imageLoadListener);
            } else {
                // Cancelling any pending load stops a late result for a previous user from
                // replacing the default logo on this recycled view.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvatar);
                viewHolder.ivAvatar.setImageResource(R.drawable.default_logo);
            }

            // The listener captures the bind-time position and comment id and passes both to the
            // confirmation dialog.
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position, model.getId());
                }
            });


            // The avatar and the name both open the member detail screen with the comment author's
            // id.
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


            // Collects only attachments whose media type is "OTHERS". Images are shown separately
            // through getPics.
            otherMediaModels = classifyAttachment(model, "OTHERS");
            if (otherMediaModels != null
                    && otherMediaModels.size() > 0) {
                viewHolder.attachListView.setVisibility(View.VISIBLE);
                otherMediaAdapter = new AttachAdapter(mContext, otherMediaModels);
                viewHolder.attachListView.setAdapter(otherMediaAdapter);
                viewHolder.attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Here position is the attachment's index in this comment's list, which
                        // matches the order classifyAttachment returned.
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

            // Runs after the grid and attachment setup, so for a deleted comment it hides the
            // delete control, images and attachments that were shown above. For other comments, it
            // decides the delete control regardless of whether the content is empty.
            if (model.getIsDeleted() == 1) {
                viewHolder.tvDelete.setVisibility(View.GONE);
                viewHolder.img_grid.setVisibility(View.GONE);
                viewHolder.attachListView.setVisibility(View.GONE);
            } else {
                if (mLoginModel.getId().equals(model.getUserId())) {
                    viewHolder.tvDelete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvDelete.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns a new list, never null. Only the type "OTHERS" (any case) is matched; any other type
     * returns an empty list. A null model or null pics also gives an empty list.
     */
    private List<AudioModel> classifyAttachment(SummaryCommentModel model, String type) {
        List<AudioModel> listData = new ArrayList<AudioModel>();
        if (model != null && model.getPics() != null) {
            if (type.equalsIgnoreCase("OTHERS")) {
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
     * Only a successful load does anything here: the bitmap is replaced by the drawable from
     * ImageUtils.getTWMiddleDrawable. Failed or cancelled loads leave whatever the display options
     * put in place.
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
            // The null checks cover loads that finish without a bitmap or without a target view.
            if (loadedImage != null && view != null) {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(loadedImage));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Keeps, in their original order, the URLs of attachments typed "IMAGE" (any case), skipping
     * null or empty URLs. It never returns null, so an empty result hides the grid.
     */
    private ArrayList<String> getPics(SummaryCommentModel model) {
        ArrayList<String> pics = new ArrayList<String>();
        if (model != null && model.getPics() != null) {
            for (AudioModel tempModel : model.getPics()) {
                if ("IMAGE".equalsIgnoreCase(tempModel
                        .getMediaType())) {
                    if (!TextUtils.isEmpty(tempModel.getUrl())) {
                        pics.add(tempModel.getUrl());
                    }
                }
            }
        }
        return pics;
    }

    /**
     * Looks up all child views once per holder and configures the content view's links and mention
     * highlighting at creation, so bindings do not repeat that work.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivAvatar;
        CustomTextView tvContent;
        MyEditListView attachListView;
        TextView tvTime;
        TextView tvDelete;
        ExpandableHeightGridView img_grid;
        LinearLayout layoutReply;
        LinearLayout layoutZan;
        ImageView ivReply;
        ImageView ivZan;
        TextView tvReply;
        TextView tvZan;
        CustomListView listReply;
        TextView tvStoreyName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivHeadImage);
            tvContent = (CustomTextView) itemView.findViewById(R.id.tvContent);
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
            // Makes email addresses, phone numbers, web URLs and map addresses in the comment text
            // clickable.
            tvContent.setSelfLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS |
                    Linkify.MAP_ADDRESSES); //设置超链接
            // Mention strings in the text are matched and colored with the cyan theme color.
            tvContent.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext.getResources().getColor(R.color.tw_cyan)));
            // The reply list and reply layout are hidden here and are not touched by setItemData,
            // so they stay hidden on every row.
            listReply.setVisibility(View.GONE);
            layoutReply.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog(final int position,
                                  final String contentId) {
        // Only the confirm button is given a listener, so only confirming leads to deleteComment.
        DialogUtils.createNormalDialog(mContext, 0, mContext.getResources()
                        .getString(R.string.kindly_reminder),
                mContext.getResources().getString(R.string.comment_delete),
                mContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(position, contentId);
                    }
                }, mContext.getResources().getString(R.string.cancel), null).show();
    }

    /**
     * 删除评论
     */
    public void deleteComment(final int position,
                              final String contentId) {
        // When checkHttp fails, no request is sent and the list stays unchanged.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/work-summary/delete-comment.json");
            // The server identifies the comment only by this id. The position is kept solely for
            // the local update after success.
            params.put("commentId", contentId);
            XHttpClient.post(url, params, true, true, new
                    XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            // The local list changes only when checkError returns a payload, so a
                            // response it rejects leaves the comment as it was.
                            JSONObject payload = XHttpHelper.checkError(
                                    mContext, responseBody);
                            if (payload != null) {
                                // The comment is marked deleted instead of removed, so every other
                                // row keeps its position. The content becomes the "comment
                                // deleted" text, and the rebind below applies the gray deleted
                                // styling.
                                listModel.get(position).setIsDeleted(1);
                                listModel.get(position).setContent("该评论已删除");
                                notifyDataSetChanged();
                            }

                        }
                    });
        }

    }
}
