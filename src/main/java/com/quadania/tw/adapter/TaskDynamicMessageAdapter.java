/*
 * Feeds a ListView with a task's activity messages. Each row may start with a time header, then
 * shows one of two forms. A message with operate type "CREATE" shows a card that opens
 * TaskDetailActivity. Any other message shows a "name : detail" line whose detail part is an
 * orange clickable span, except for "DELETE" messages. A header appears when a message is more
 * than five minutes after the one before it. The message's id is then kept in timeShowContainer,
 * so the header is shown again whenever that row is redrawn.
 */
package com.quadania.tw.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.square.ViewCommentsAtMessageActivity;
import com.quadania.tw.activity.square.ViewCommentsMessageActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
*               任务动态消息  适配器
*
* */
public class TaskDynamicMessageAdapter extends BaseAdapter {

    private static final long TWO_MINUTES = 1000 * 60 * 2;

    /**
     * 300,000 ms. getView compares it with the gap between a message and the previous message in
     * the list.
     */
    private static final long FIVE_MINUTES = 1000 * 60 * 5;


    /**
     * Kept by reference. When it is null, getCount returns 0, so getItem is never reached through
     * the list view.
     */
    private List<SysMessageModel> chatModelList;

    private BaseActionBarActivity context;
    private String mUserId;
    /**
     * Read from the activity once in the constructor, so getLoginModel must return non-null there
     * because getId is called on it.
     */
    private final LoginModel mLoginModel;

    private boolean showNewHintTag;

    /**
     * Used for card thumbnails, with default_chat_img while loading or when the URI is empty.
     * RGB_565 uses two bytes per pixel and has no alpha channel.
     */
    private final DisplayImageOptions mOptions;

    private final DisplayImageOptions mMixOptions;
    private final DisplayImageOptions mCardOptions;

    private OnAtStringMatchingListener onAtStringMatchingListener;


    /**
     * Scratch values that each getView call rewrites: the previous and current messages' times in
     * milliseconds. They carry no state from one row to the next.
     */
    private long usedTime,lastTime;

    /**
     * Ids of messages that have had a time header. It only grows and is not cleared when the list
     * is replaced. A message keeps its header even if a later list change shrinks the gap before
     * it.
     */
    private Set<String> timeShowContainer;



    public TaskDynamicMessageAdapter(BaseActionBarActivity context, List<SysMessageModel> list) {
        this.context = context;
        this.chatModelList = list;

        mLoginModel = context.getLoginModel();
        mUserId = mLoginModel.getId();

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_chat_img)
                .showImageForEmptyUri(R.drawable.default_chat_img)
                .resetViewBeforeLoading(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mMixOptions= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_mix)
                .showImageForEmptyUri(R.drawable.ic_default_mix)
                .resetViewBeforeLoading(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mCardOptions= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        onAtStringMatchingListener= new DefaultAtStringMatchingHandler(context, context.getResources().getColor(R.color.tw_cyan));

        lastTime=0;
        usedTime=0;
        timeShowContainer=new HashSet<String>();
    }

    /**
     * Swaps the list and refreshes. updateData only swaps, so its caller must call
     * notifyDataSetChanged before the list view uses the new list.
     */
    public void updateDataAndMap(List<SysMessageModel> list) {
        this.chatModelList = list;
        notifyDataSetChanged();
    }

    public void setShowNewHintTag(boolean showNewHintTag) {
        this.showNewHintTag = showNewHintTag;
    }

    public void updateData(List<SysMessageModel> list) {
        this.chatModelList = list;
    }

    @Override
    public int getCount() {
        return chatModelList == null ? 0 : chatModelList.size();
    }

    @Override
    public SysMessageModel getItem(int position) {
        return chatModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        // The card click listener is attached once per new view. It reads the row position from
        // the card's tag, which is reset on every CREATE bind, so a recycled view opens the task
        // of the row it shows now.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_task_dynamic_view, null);
            holder = new ChatViewHolder();

            holder.newHintView = convertView.findViewById(R.id.new_hint_root);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_time);

            holder.root = convertView.findViewById(R.id.root);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            holder.viewSysMsgRoot = convertView.findViewById(R.id.sys_root);
            holder.card= convertView.findViewById(R.id.sys_card);

            holder.sysMsg = (TextView) convertView.findViewById(R.id.tv_sys_msg);
            holder.sysCardMsg = (TextView) convertView.findViewById(R.id.tv_sys_card);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only CREATE rows set this tag, and the card is visible only on those rows,
                    // so a click always finds a position.
                    int p= (int) v.getTag();
                    SysMessageModel m= getItem(p);

                    Intent it=new Intent(context,TaskDetailActivity.class);
                    it.putExtra("id",m.getTaskId());
                    it.putExtra("come_from",1);
                    context.startActivity(it);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        SysMessageModel m = getItem(position);

        // A recycled view may still show the previous row's header, so both hint and time start
        // hidden on every bind.
        holder.newHintView.setVisibility(View.GONE);
        holder.tvTime.setVisibility(View.GONE);
        long time =System.currentTimeMillis();
        // The first row is compared against 0, so it gets a header whenever its timestamp is above
        // 300,000. For later rows, a previous time of 10:00:00 and a current time of 10:06:00 give
        // 360,000 ms, which shows a header. A current time of 10:04:00 gives 240,000, which shows
        // none unless the id is already in the container.
        if(position ==0 ){
            usedTime= 0;
        }else{
            usedTime= TimeUtils.checkMillTimeStamp(getItem(position-1).getTimeStamp());
        }
        lastTime=TimeUtils.checkMillTimeStamp(m.getTimeStamp());

        //两条消息之间间隔超过5分钟
        if(lastTime - usedTime > FIVE_MINUTES) {
            // The header text comes from the message time and the current time. An empty result
            // keeps the header hidden, but the id is still recorded.
            String section= TimeUtils.genTimeDetail(lastTime, time);
            if(!TextUtils.isEmpty(section)){
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(section);
            }
            timeShowContainer.add(m.getMessageId());
        }else{
            if(timeShowContainer.contains(m.getMessageId())){
                String section= TimeUtils.genTimeDetail(lastTime, time);
                if(!TextUtils.isEmpty(section)){
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(section);
                }
            }
        }

        // With the constant first, a null operate type falls through to the text form.
        if("CREATE".equals(m.getOperateType())){
            holder.sysMsg.setVisibility(View.GONE);
            holder.sysCardMsg.setVisibility(View.GONE);

            holder.card.setVisibility(View.VISIBLE);
            holder.card.setTag(position);
            genSysCardView(holder.card,m);
        }else{
            holder.sysMsg.setVisibility(View.GONE);
            holder.sysCardMsg.setVisibility(View.VISIBLE);

            holder.card.setVisibility(View.GONE);
            genSysSpanView(holder.sysCardMsg,m);
        }
        return convertView;
    }

    private void genSysCardView(View card, SysMessageModel m){

        TextView title= (TextView) card.findViewById(R.id.title);
        TextView content= (TextView) card.findViewById(R.id.card_content);
        ImageView img= (ImageView) card.findViewById(R.id.card_img);

        title.setText(m.getContent());
        content.setText(m.getTitle());
        // The card image loads asynchronously. imageLoadingListener swaps in a drawable from
        // ImageUtils.getTWSmallDrawable when loading completes. On failure or cancel nothing
        // happens, so mOptions' placeholder stays.
        ImageLoader.getInstance().displayImage(m.getTaskThumbAvatar(),img,mOptions,imageLoadingListener);
    }

    /**
     * One shared instance serves every row. Only onLoadingComplete does anything, and it casts the
     * target view to ImageView.
     */
    ImageLoadingListener imageLoadingListener=new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Builds "content : title" from the message. Java string concatenation turns a null content
     * into the text "null".
     */
    private void genSysSpanView(TextView tvSysMsg,final SysMessageModel sysCard) {

        String name=sysCard.getContent();
        String detail=sysCard.getTitle();

        // An empty title shows the unsupported-type hint in place of the span.
        if (TextUtils.isEmpty(detail)) {  // 缺少名字,则提示不支持类型
            tvSysMsg.setText(context.getString(R.string.chat_msg_sys_unknow_hint));
        } else {
            SpanBuilder builder = new SpanBuilder(name+" : ");
            // DELETE messages get the detail as plain text. Every other type gets a clickable
            // span.
            if("DELETE".equals(sysCard.getOperateType()) && !TextUtils.isEmpty(detail)){
                builder.append(detail);
            }else{
                builder.appendSpan(detail, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Returns early when Utils.isFastDoubleClick reports true, so a quick
                        // second tap does not start the screen twice.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        Intent it=null;

                        // A comment id leads to a comment screen: ViewCommentsAtMessageActivity
                        // when there is no reply id, ViewCommentsMessageActivity when there is
                        // one. Both receive a GroupAtModel under "model". Messages without a
                        // comment id open the task detail instead.
                        if(!TextUtils.isEmpty(sysCard.getCommentId())){
                            if(TextUtils.isEmpty(sysCard.getReplyId())){
                                it=new Intent(context, ViewCommentsAtMessageActivity.class);
                            }else{
                                it=new Intent(context, ViewCommentsMessageActivity.class);
                            }

                            GroupAtModel groupAtModel=new GroupAtModel();
                            groupAtModel.setCommentId(sysCard.getCommentId());
                            groupAtModel.setReplyId(sysCard.getReplyId());
                            groupAtModel.setTaskId(sysCard.getTaskId());
                            it.putExtra("model",groupAtModel);
                        }else{
                            it=new Intent(context,TaskDetailActivity.class);
                            it.putExtra("id",sysCard.getTaskId());
                            it.putExtra("come_from",1);
                        }

                        if(it!=null){
                            context.startActivity(it);
                        }
                     }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the span in orange with no underline, replacing the default link
                        // style.
                        ds.setColor(Color.parseColor("#F98700"));
                        ds.setUnderlineText(false);
                    }
                });
            }
            tvSysMsg.setText(builder);
            // A TextView sends taps to ClickableSpans only when it has a movement method, so
            // without this line the span cannot be clicked.
            tvSysMsg.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
        }
    }

    public class ChatViewHolder {
        View card;
        TextView sysMsg;
        TextView sysCardMsg;
        View newHintView;
        View root;
        TextView tvTime;
        View viewSysMsgRoot;
    }
}
