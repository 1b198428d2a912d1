/*
 * Shows the replies under one comment as styled, clickable text rows and reports taps back through
 * the Handler. Each row's text is either "sender + reply text + receiver: content" or "sender:
 * content", with click spans on the names and one over the whole text. A name tap opens the member
 * detail screen. A tap on the body sends one message to delete the reply if the logged-in user
 * wrote it, or to reply to it otherwise, and then a second message carrying the parent comment. In
 * "task" mode, long replies are cut to six lines, and the model's type field remembers the
 * measurement: 0 means not yet measured, 1 means collapsed and 2 means shown in full.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.ReplieModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LinkMovementClickMethod;

import java.util.List;

/**
 * 评论回复的评论
 */

public class ReplyCommentAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ReplieModel> mListReplieModel;
    private final LayoutInflater mlInflater;
    /**
     * Receives every message built in MyClick. Its what values are REPLY_COMMENT_REPLY,
     * REPLY_COMMENT_REPLY_MODEL and DELETE_OWN_REPLY_COMENT.
     */
    private final Handler handler;
    private final LoginModel mLoginModel;
    /**
     * Index of the parent comment in the outer list, sent as arg1 in every message so the receiver
     * knows which comment the reply belongs to.
     */
    private final int mPosition;
    private final SquareCommentsModel scModel;
    private final String mType;
    //回复评论
    public final int REPLY_COMMENT_REPLY = 6;
    //回复评论所属的评论
    public final int REPLY_COMMENT_REPLY_MODEL = 61;
    //删除自己的回复评论
    public final int DELETE_OWN_REPLY_COMENT = 60;

    /**
     * The cmntId argument is not stored; scmodel is the parent comment and supplies the id written
     * onto a reply when it is tapped.
     */
    public ReplyCommentAdapter(Context mContext, List<ReplieModel> listReplieModel, String cmntId, Handler
            handler, int position, SquareCommentsModel scmodel, String type) {
        this.mContext = mContext;
        this.mListReplieModel = listReplieModel;
        this.handler = handler;
        this.mPosition = position;
        this.scModel = scmodel;
        this.mType = type;
        mlInflater = LayoutInflater.from(mContext);
        mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
    }

    @Override
    public int getCount() {
        return mListReplieModel == null ? 0 : mListReplieModel.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mListReplieModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mlInflater.inflate(R.layout.list_item_reply, null);
            viewHolder = new ViewHolder();
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.tvShowDetail = (TextView) convertView.findViewById(R.id.show_detail_textView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The model is kept final because the posted Runnable and the click listeners below
        // capture it.
        final ReplieModel model = mListReplieModel.get(position);

        final SpannableString msp;
        if (model.getTarget() != null) {//回复评论的评论
            // The span offsets in initReplyCommentColor depend on this exact order of parts.
            msp = new SpannableString((model.getSenderName() + mContext.getResources().getString(R.string.reply) + model.getReceiverName() + ": " + model.getContent()));
            MyClick myClick1 = new MyClick(mContext, viewHolder.tvContent, model, 1, position);//点击第一个人名
            MyClick myClick2 = new MyClick(mContext, viewHolder.tvContent, model, 2, position);//点击第二个人名
            MyClick myClick3 = new MyClick(mContext, viewHolder.tvContent, model, 3, position);//点击评论回复
            initReplyCommentColor(msp, myClick1, myClick2, myClick3, model);
        } else {//评论的评论
            msp = new SpannableString(model.getSenderName() + ": " + model.getContent());
            MyClick myClick1 = new MyClick(mContext, viewHolder.tvContent, model, 1, position);//点击第一个人名
            MyClick myClick3 = new MyClick(mContext, viewHolder.tvContent, model, 3, position);//点击评论回复
            initReplyColor(msp, myClick1, myClick3, model);
        }

        // LinkMovementClickMethod routes touches to the ClickableSpans, and a transparent
        // highlight hides the selection color when a span is pressed.
        viewHolder.tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
        viewHolder.tvContent.setHighlightColor(Color.TRANSPARENT);
        viewHolder.tvContent.setText(msp);
        // Tagging the TextView with its model lets the posted Runnable find out whether the view
        // was recycled for another row before it ran.
        viewHolder.tvContent.setTag(model);

        // Collapsing applies only in "task" mode; in other modes tvShowDetail and maxLines are not
        // touched here.
        if (mType.equals("task")) {
            if (model.getType() == 1) {
                viewHolder.tvShowDetail.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setMaxLines(6);
            } else if (model.getType() == 2) {
                viewHolder.tvShowDetail.setVisibility(View.GONE);
                viewHolder.tvContent.setMaxLines(Integer.MAX_VALUE);
            }
            // Type 0 means the line count is not known yet, so it is measured once after layout
            // and the result is stored as 1 or 2, which later binds reuse without measuring again.
            if (model.getType() == 0) {
                final ViewHolder holder = viewHolder;
                viewHolder.tvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was rebound to another reply before this ran, the
                        // measurement would belong to the wrong row, so it is skipped.
                        if (holder.tvContent.getTag() != model) {
                            return;
                        }
                        // getLineCount is only valid after layout, which is why this check runs
                        // inside post. For example, 9 lines give type 1 with six lines shown, and
                        // 4 lines give type 2.
                        if (holder.tvContent.getLineCount() > 6) {
                            holder.tvShowDetail.setVisibility(View.VISIBLE);
                            holder.tvContent.setMaxLines(6);
                            model.setType(1);
                        } else {
                            holder.tvShowDetail.setVisibility(View.GONE);
                            model.setType(2);
                        }
                    }
                });
            }

            final ViewHolder holder = viewHolder;
            viewHolder.tvShowDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tvContent.setMaxLines(Integer.MAX_VALUE);
                    holder.tvShowDetail.setVisibility(View.GONE);
                    model.setType(2);
                    // Setting type 2 before the refresh makes the rebind take the full-height
                    // branch instead of collapsing the row again.
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * Plain reply to a comment. For sender "Ann" the clickable, reply-colored range is [0,4),
     * which is "Ann:", and the rest, " content", is black. A null or empty sender name adds no
     * spans, so the row has no click handlers.
     */
    private void initReplyColor(SpannableString msp, MyClick myClick1, MyClick myClick3, ReplieModel model) {
        if (!TextUtils.isEmpty(model.getSenderName())) {
            msp.setSpan(myClick1, 0, model.getSenderName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // This span covers the whole text, so a tap anywhere on the row reaches MyClick index
            // 3.
            msp.setSpan(myClick3, 0, msp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_reply)), 0, model.getSenderName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), model.getSenderName().length() + 1, msp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The offsets assume the reply text between the two names is two characters long. With sender
     * "Ann" and receiver "Bo": myClick1 covers [0,3); the gap [3,5) is black; myClick2 and the
     * reply color cover [5,8), which is "Bo:"; and [8,end) is black. Spans are set only when both
     * names are non-empty.
     */
    private void initReplyCommentColor(SpannableString msp, MyClick myClick1, MyClick myClick2, MyClick myClick3, ReplieModel model) {
        if (!TextUtils.isEmpty(model.getSenderName()) && !TextUtils.isEmpty(model.getReceiverName())) {
            msp.setSpan(myClick1, 0, model.getSenderName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//回复人名监听1
            msp.setSpan(myClick2, model.getSenderName().length() + 2, model.getSenderName().length() + 2 + model.getReceiverName().length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//回复别人名称监听
            msp.setSpan(myClick3, 0, msp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//整个textview点击
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_reply)), 0, model.getSenderName().length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);//回复人名变色
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_reply)), model.getSenderName().length() + 2, model.getSenderName().length() + 2 + model.getReceiverName().length() + 1, Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);//回复别人名称变色
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), model.getSenderName().length(), model.getSenderName().length() + 2, Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);//中间的变黑色
            msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tw_blacks)), model.getSenderName().length() + 2 + model.getReceiverName().length() + 1, msp.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);//冒号及内容变黑色
        }
    }

    class ViewHolder {
        TextView tvContent;
        TextView tvShowDetail;
    }

    /**
     * Click span for one part of a reply. index 1 is the sender name, 2 the receiver name and 3
     * the whole text. position is the reply's row in this adapter.
     */
    class MyClick extends ClickableSpan {
        private final ReplieModel model;
        private final Context mContext;
        private final int index;
        private final int position;
        private final TextView textView;

        public MyClick(Context context, TextView textView, ReplieModel model, int index, int position) {
            this.mContext = context;
            this.model = model;
            this.index = index;
            this.position = position;
            this.textView = textView;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the span text red without an underline whenever this span affects the drawing.
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // Stores the tapped TextView in a shared static field so that code outside this
            // adapter can reach it.
            FindConstant.replyTextView = textView;
            Intent intent = null;
            switch (index) {
                case 1:
                    intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getSenderId());
                    mContext.startActivity(intent);
                    textView.setClickable(false);

                    break;
                case 2:
                    intent = new Intent();
                    intent.setClass(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getReceiverId());
                    mContext.startActivity(intent);
                    textView.setClickable(false);

                    break;
                case 3:

                    // Attaches the parent comment id to the reply before it goes out in either
                    // message.
                    model.setCmntId(scModel.getId());
                    // The casts expect this layout nesting: the TextView's parent is a
                    // LinearLayout and its great-grandparent is a RelativeLayout. Any other
                    // nesting throws ClassCastException.
                    LinearLayout linearLayout = (LinearLayout) view.getParent();
                    float textViewY = linearLayout.getY();
                    RelativeLayout relativeLayout = (RelativeLayout) view.getParent().getParent().getParent();
                    float relativeLayoutY = relativeLayout.getY();
                    //父布局的高度
                    int linearLayoutLineHeight = linearLayout.getBottom() - linearLayout.getTop();

                    //获取listview的itemView的top
                    RelativeLayout listItemView = (RelativeLayout) view.getParent().getParent().getParent();
                    // relativeLayout and listItemView are the same ancestor. The offset passed on
                    // is linearLayout Y + 2 × ancestor Y + 2 × the LinearLayout height. For
                    // example, 10 + 200 + 200 + 60 = 470.
                    float listItemViewTop = listItemView.getY();


                    // The user's own reply is deleted instead of answered, decided by comparing
                    // the logged-in id with the sender id.
                    if (mLoginModel.getId().equals(model.getSenderId())) {
                        deleteOwnReply(model);
                    } else {
                        sendReplyEvent(model, (int) (textViewY + listItemViewTop + relativeLayoutY + (2 * linearLayoutLineHeight)));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 发回复事件
         */
        private void sendReplyEvent(ReplieModel model, int top) {
            // Sends the reply message first, with the reply in obj, the parent index in arg1 and
            // the vertical offset in arg2. The parent comment follows in a second message.
            Message msg = new Message();
            msg.what = REPLY_COMMENT_REPLY;
            msg.obj = model;
            msg.arg1 = mPosition;
            msg.arg2 = top;

            handler.sendMessage(msg);

            //回复回复评论
            Message message = new Message();
            message.what = REPLY_COMMENT_REPLY_MODEL;
            message.obj = scModel;
            message.arg1 = mPosition;
            handler.sendMessage(message);
        }

        /**
         * arg2 holds the reply's index in this adapter so the receiver can remove that entry. The
         * parent comment follows in a second message, as in sendReplyEvent.
         */
        private void deleteOwnReply(ReplieModel models) {
            Message msg = new Message();
            msg.what = DELETE_OWN_REPLY_COMENT;
            msg.obj = models;
            msg.arg1 = mPosition;
            msg.arg2 = position;
            handler.sendMessage(msg);

            //删除自己的回复评论
            Message message = new Message();
            message.what = REPLY_COMMENT_REPLY_MODEL;
            message.obj = scModel;
            message.arg1 = mPosition;
            handler.sendMessage(message);
        }
    }
}
